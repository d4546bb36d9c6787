// Stand-in for Google Mobile Ads' native ad base class and its Image asset. The stand-in loader
// never delivers a native ad, so no instance is ever made by the stand-in itself.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
