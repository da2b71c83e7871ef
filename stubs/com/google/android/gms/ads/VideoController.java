// Plain stand-in for Google Mobile Ads: the test ads carry no video.
package com.google.android.gms.ads;

public class VideoController {
    /**
     * Always false here; real ads with video report true.
     */
    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }
}
