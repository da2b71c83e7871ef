/*
 * Answers two yes-or-no questions for the app: whether a network is up, and whether ads are paid
 * off, which is read from one static flag.
 */
package com.elvalia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the ad-free (purchase) state.
 */
public class ConnectionUtils {
    /**
     * The purchase state. This build has no billing, so nothing in the app sets it: ads are not
     * paid off unless a test sets this flag.
     */
    public static boolean adsDisabled = false;

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service means no connection.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAdsDisabled(Context context) {
        return adsDisabled;
    }

    public static boolean isAdFree(Context context) {
        // Both ad checks read the same flag, and context is not used.
        return isAdsDisabled(context);
    }
}
