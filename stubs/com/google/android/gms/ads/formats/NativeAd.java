// Stand-in for Google Mobile Ads' native ad base class: the assets both kinds of native ad have, and
// the Image asset. The stand-in loader never delivers a native ad, so no instance is ever made by the
// stand-in itself.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {

    public abstract CharSequence getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
