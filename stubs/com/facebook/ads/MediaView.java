// Plain stand-in for Facebook Audience Network: shows the native ad's cover image (a plain colour).
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library can play the ad's video or show its downloaded image. This stub shows only a
     * plain-colour cover.
     */
    public void setNativeAd(NativeAd ad) {
        removeAllViews();
        ImageView cover = new ImageView(getContext());
        cover.setScaleType(ImageView.ScaleType.FIT_XY);
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), cover);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
