// Plain stand-in for Bugsnag crash reporting: only logs that it was started.
package com.bugsnag.android;

import android.content.Context;
import android.util.Log;

public class Bugsnag {
    /**
     * Unlike Bugsnag, whose init starts crash reporting, this stub only writes a log line.
     */
    public static void init(Context context) {
        Log.i("Bugsnag", "stand-in started for " + context.getPackageName());
    }
}
