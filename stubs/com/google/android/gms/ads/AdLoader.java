// Plain stand-in for Google Mobile Ads: an AdLoader that serves a plain test native ad on the main
// thread, app-install and content ads in turn when both are asked for, and then reports
// onAdLoaded to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;

public class AdLoader {
    private static int servedCount;

    private final Context context;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    AdLoader(Builder builder) {
        context = builder.context;
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
        adListener = builder.adListener;
    }

    /**
     * The library sends the request to the network. This stub ignores the request and never fails
     * while a native-ad listener is set.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // When both ad types are asked for, the static count makes every AdLoader
                // alternate. With count 0 an app-install ad is served and the count becomes 1, so
                // the next load serves a content ad. The library leaves that choice to the server.
                boolean appInstall = appInstallListener != null
                        && (contentListener == null || servedCount++ % 2 == 0);
                if (appInstall) {
                    appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd("Test app",
                            "A test app-install ad.", "Install", plainImage(0xFFF5A623, 48, 48),
                            Collections.singletonList(plainImage(0xFF4A90D9, 320, 180))));
                } else if (contentListener != null) {
                    contentListener.onContentAdLoaded(new NativeContentAd("Test content",
                            "A test content ad.", "Open", plainImage(0xFF7ED321, 48, 48),
                            Collections.singletonList(plainImage(0xFF9013FE, 320, 180))));
                } else {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                    return;
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    private NativeAd.Image plainImage(final int color, final int widthDp, final int heightDp) {
        final float density = context.getResources().getDisplayMetrics().density;
        return new NativeAd.Image() {
            @Override
            public android.graphics.drawable.Drawable getDrawable() {
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(color);
                drawable.setSize((int) (widthDp * density), (int) (heightDp * density));
                return drawable;
            }
        };
    }

    public static class Builder {
        private final Context context;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        /**
         * The library needs a valid ad unit id. This stub ignores it.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
