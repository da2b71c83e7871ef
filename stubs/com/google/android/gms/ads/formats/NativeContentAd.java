// Plain stand-in for Google Mobile Ads: a native content ad with plain test assets (no video).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image logo;
    private final List<Image> images;
    private final VideoController videoController = new VideoController();

    public NativeContentAd(String headline, String body, String callToAction, Image logo, List<Image> images) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.logo = logo;
        this.images = images;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public List<Image> getImages() {
        return images;
    }

    public CharSequence getBody() {
        return body;
    }

    public Image getLogo() {
        return logo;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
