/*
 * Shows an AdMob interstitial behind a short splash screen, at most once every 15 seconds across
 * the app. A shown ad, or one found not yet loaded, is asked to load again.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class InterstitialAdManager {
    /**
     * shortDelay is public for callers; closeDelay is the wait between starting the splash and
     * showing the ad.
     */
    public static int shortDelay = 300;
    public static int closeDelay = 800;
    /**
     * Shared by all callers, so the 15-second gap applies across every ad, not per ad.
     */
    public static long lastShownTime = 0;

    public static void showAd(final InterstitialAd ad, final Activity activity, final int index, final String adName) {
        if (ad == null || activity == null) {
            return;
        }
        final WeakReference<Activity> activityHolder = new WeakReference<Activity>( activity);
        // Replaces any earlier listener on this ad; its only action is to reload the ad after it
        // is closed.
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                loadAd(ad);
            }

        });
        if (ad!=null && ad.isLoaded()) {
            // Example: an ad shown 10 seconds ago gives 10000, which is not above 15000, so only a
            // log line is written.
            if (System.currentTimeMillis() - lastShownTime > 1000 * 15) {
                activity.startActivity(new Intent(activity, AdSplashActivity.class));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks isLoaded again after the delay, because the ad may have changed
                        // state while the splash was up.
                        showLoadedAd(ad);
                    }
                }, closeDelay);
            } else {
                Log.e("AdUtility", "Too frequent ad for " + adName);
            }
        }
    }

    private static void showLoadedAd(InterstitialAd interstitialAd) {
        if (interstitialAd!=null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            // The time is set only on the branch that calls show(), so the reload branch does not
            // start a new 15 second window.
            lastShownTime = System.currentTimeMillis();
        } else {
            if (interstitialAd!=null && !interstitialAd.isLoaded()) {
                loadAd(interstitialAd);
            }
        }
    }

    /**
     * Sends a fresh request with no extras.
     */
    private static void loadAd(InterstitialAd interstitialAd) {
        if (interstitialAd != null) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            interstitialAd.loadAd(adRequest);
        }
    }

}
