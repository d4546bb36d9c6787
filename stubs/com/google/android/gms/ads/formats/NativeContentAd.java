// Stand-in for Google Mobile Ads' NativeContentAd: the assets of a content native ad beyond those of
// NativeAd, and the listener that receives one (never called, since the stand-in loader has no fill).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {

    public abstract NativeAd.Image getLogo();

    public abstract CharSequence getAdvertiser();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
