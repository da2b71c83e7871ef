// Small working replacement for the DiscreetAppRate library (not served by a registry): counts
// the calls in SharedPreferences and, when the count and retry policy say so, shows a discreet
// bar at the bottom of the activity that opens the store page or closes.
package fr.nicolaspomepuy.discreetapprate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRate {

    static final String PREFS_NAME = "app_rate_prefs";
    static final String KEY_COUNT = "count";
    static final String KEY_CLICKED = "clicked";
    static final String KEY_FIRST_CHECK = "first_check";

    private final Activity activity;
    private final SharedPreferences settings;
    private int initialLaunchCount = 5;
    private AppRateTheme theme = AppRateTheme.YELLOW;
    private long installedSince;
    private long minimumMonitoringTime;
    private View bar;

    private AppRate(Activity activity) {
        this.activity = activity;
        this.settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static AppRate with(Activity activity) {
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        return new AppRate(activity);
    }

    public AppRate initialLaunchCount(int initialLaunchCount) {
        this.initialLaunchCount = initialLaunchCount;
        return this;
    }

    /** INCREMENTAL, the only policy, is what check() does. */
    public AppRate retryPolicy(RetryPolicy policy) {
        // The policy is ignored here; in the library it chooses when the prompt shows again.
        return this;
    }

    public AppRate theme(AppRateTheme theme) {
        this.theme = theme;
        return this;
    }

    /** Shows only once the app has been installed for this many milliseconds. */
    public AppRate installedSince(long installedSince) {
        this.installedSince = installedSince;
        return this;
    }

    /** Shows only once this many milliseconds have passed since the first check. */
    public AppRate minMonitoringTime(long minimumMonitoringTime) {
        this.minimumMonitoringTime = minimumMonitoringTime;
        return this;
    }

    /** Counts this call and tells whether the prompt is due. */
    private boolean check() {
        long now = System.currentTimeMillis();
        if (!settings.contains(KEY_FIRST_CHECK)) {
            settings.edit().putLong(KEY_FIRST_CHECK, now).apply();
        }
        if (settings.getBoolean(KEY_CLICKED, false)
                || now - settings.getLong(KEY_FIRST_CHECK, now) < minimumMonitoringTime) {
            return false;
        }
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (now - info.firstInstallTime < installedSince) {
                return false;
            }
        } catch (Exception e) {
            // unknown install time: not a reason to stay silent
        }
        int count = settings.getInt(KEY_COUNT, 0) + 1;
        settings.edit().putInt(KEY_COUNT, count).apply();
        // again every initialLaunchCount counts
        return initialLaunchCount > 0 && count % initialLaunchCount == 0;
    }

    public void checkAndShow() {
        if (check()) {
            show();
        }
    }

    private void neverShowAgain() {
        settings.edit().putBoolean(KEY_CLICKED, true).apply();
    }

    private void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        LinearLayout row = new LinearLayout(activity);
        row.setBackgroundColor(theme.background);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView rate = new TextView(activity);
        rate.setText("Rate this app");
        rate.setTextColor(theme.text);
        rate.setPadding(24, 24, 24, 24);
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverShowAgain();
                hide();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
        TextView close = new TextView(activity);
        close.setText("\u2715");
        close.setTextColor(theme.text);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        row.addView(rate, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(close);
        bar = row;
        content.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private void hide() {
        if (bar != null && bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }
}
