// Plain stand-in for Google Mobile Ads (the ad service is not rebuilt here): MobileAds only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs; the real call starts the SDK.
     */
    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "stand-in initialized for " + applicationCode);
    }
}
