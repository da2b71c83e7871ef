// Plain stand-in for Facebook Audience Network: a native ad that "loads" plain test assets on the
// main thread and reports onAdLoaded; its images are plain colours, nothing is downloaded.
package com.facebook.ads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        NONE, ICON, IMAGE, VIDEO;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    public static class Image {
        private final int color;
        private final int width;
        private final int height;

        Image(int color, int width, int height) {
            this.color = color;
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        GradientDrawable toDrawable() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setSize(width, height);
            return drawable;
        }
    }

    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private View.OnTouchListener touchListener;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The library fetches the ad over the network and may report onError. This stub ignores the
     * flags, never fails and always reports onAdLoaded on the main thread.
     */
    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Test ad" : null;
    }

    public String getAdBody() {
        return loaded ? "A test native ad for " + placementId + "." : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn more" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(0xFFF5A623, 128, 128) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(0xFF4A90D9, 1200, 628) : null;
    }

    /**
     * The library downloads the image from its URL. This stub only sets a plain-colour drawable,
     * and does nothing when the image is null, for example before the ad has loaded.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            imageView.setImageDrawable(image.toDrawable());
        }
    }

    /**
     * The library also tracks clicks and impressions for the registered views. This stub only
     * attaches the touch listener set through setOnTouchListener, and it first detaches the views
     * registered before.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        registeredViews.addAll(clickableViews);
        for (View clickable : registeredViews) {
            clickable.setOnTouchListener(touchListener);
        }
    }

    public void unregisterView() {
        for (View clickable : registeredViews) {
            clickable.setOnTouchListener(null);
        }
        registeredViews.clear();
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
        for (View clickable : registeredViews) {
            clickable.setOnTouchListener(listener);
        }
    }
}
