// Stand-in for Google Mobile Ads' VideoController: takes the lifecycle callbacks of a native ad's
// video; the stand-in plays no video, so they are never kept or called.
package com.google.android.gms.ads;

public final class VideoController {

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
