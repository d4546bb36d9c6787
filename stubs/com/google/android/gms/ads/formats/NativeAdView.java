// Stand-in for Google Mobile Ads' NativeAdView: a plain FrameLayout holding a native ad's views
// (usable from layout XML); it adds nothing of its own to the screen.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The stand-in tracks no impressions or clicks, so the ad is not kept. */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
