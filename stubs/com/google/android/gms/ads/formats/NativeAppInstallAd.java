// Plain stand-in for Google Mobile Ads: a native app-install ad with plain test assets (no price,
// store, star rating or video).
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    private final Image icon;

    public NativeAppInstallAd(String headline, String body, String callToAction, Image icon, List<Image> images) {
        super(headline, body, callToAction, images);
        this.icon = icon;
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Always null here, as are the store and price; real ads give them when they have them.
     */
    public Double getStarRating() {
        return null;
    }

    public CharSequence getStore() {
        return null;
    }

    public CharSequence getPrice() {
        return null;
    }
}
