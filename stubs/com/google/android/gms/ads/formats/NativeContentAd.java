// Plain stand-in for Google Mobile Ads: a native content ad with plain test assets (no video).
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    private final Image logo;

    public NativeContentAd(String headline, String body, String callToAction, Image logo, List<Image> images) {
        super(headline, body, callToAction, images);
        this.logo = logo;
    }

    public Image getLogo() {
        return logo;
    }
}
