// Plain stand-in for Google Mobile Ads: a banner view that shows a plain "Test ad" text once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored and a fixed text banner is posted to the main thread; the real view
     * fetches an ad over the network.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView banner = new TextView(getContext());
                banner.setText("Test ad");
                banner.setTextColor(Color.BLACK);
                banner.setBackgroundColor(0xFFFFE082);
                banner.setGravity(Gravity.CENTER);
                banner.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
                removeAllViews();
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
