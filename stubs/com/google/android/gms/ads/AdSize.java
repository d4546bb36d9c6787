// Stand-in for Google Mobile Ads' AdSize: the banner sizes the app asks for. The stand-in banner
// shows nothing, so a size is only a name.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
