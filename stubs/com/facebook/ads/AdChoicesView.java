// Plain stand-in for Facebook Audience Network: the AdChoices mark, a small "AdChoices" label.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdChoicesView extends FrameLayout {
    /**
     * The library shows the AdChoices icon here. This stub shows only a grey text label.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        TextView label = new TextView(context);
        label.setText("AdChoices");
        label.setTextSize(10);
        label.setTextColor(Color.DKGRAY);
        addView(label);
    }
}
