package com.elvalia.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.elvalia.adlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates layoutId into the given LinearLayout and starts loading a Facebook native ad from the
 * constructor; a listener set later still gets the callbacks.
 */
public class FacebookNativeAdHelper implements AdListener {
    private LinearLayout adContainer;
    private Context context;
    private ViewGroup parent;
    private ViewGroup adLayout;
    private NativeAd nativeAd;
    protected static final String logTag = FacebookNativeAdHelper.class
            .getSimpleName();
    private AdChoicesView adChoicesView;
    private int placeholderId;
    private String placementId;
    private FacebookNativeAdHelper.AdLoadListener listener;

    public void setListener(FacebookNativeAdHelper.AdLoadListener listener) {
        this.listener = listener;
    }
    public interface AdLoadListener {
        void onAdLoaded();
        void onAdFailed();
    }

    public FacebookNativeAdHelper(LinearLayout adLayout, Context context, ViewGroup parent, int placeholderId, String placementId, int layoutId) {
        this.context = context;
        this.parent = parent;
        this.adLayout = adLayout;
        this.placeholderId = placeholderId;
        this.placementId = placementId;
        inflateAndLoad(adLayout, context, layoutId);
    }

    public void inflateAndLoad(LinearLayout adLayout, Context context, int viewId) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root, so
        // adContainer is adLayout itself.
        adContainer = (LinearLayout) inflater
                .inflate(viewId, adLayout );

        // Create a native ad request with the placement ID.
        nativeAd = new NativeAd(context, this.placementId);

        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(this);

        // Initiate a request to load an ad.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError error) {
        Log.e(logTag, "facebook native onError");
        if (listener != null) {
            listener.onAdFailed();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // A stale or foreign ad is ignored, so only the current nativeAd is bound to the views.
        if (nativeAd == null || nativeAd != ad) {
            // Ignore callbacks for an ad other than the current one
            return;
        }

        // Unregister last ad
        nativeAd.unregisterView();
        // Add the Ad view into the ad container.
        // Create native UI using the ad metadata.
        adLayout.setVisibility(View.VISIBLE);
        // Created only on the first load and reused afterwards. It is inserted at index 1, so the
        // adUnit FrameLayout must already have at least one child, or addView throws.
        if (adChoicesView == null)  {
            adChoicesView = new AdChoicesView(context, nativeAd, true);
            // Fully transparent white
            adChoicesView.setBackgroundColor(0x00FFFFFF);

            FrameLayout adUnit = (FrameLayout)
                    adContainer.findViewById(R.id.adUnit);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.fan_ad_choices_width), FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            adUnit.addView(adChoicesView, 1, layoutParams);

        }
        bindAdViews(nativeAd, adContainer, context, adLayout);
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                    if (id == R.id.nativeAdCallToAction) {
                        Log.d(logTag, "Call to action button clicked");
                    } else if (id == R.id.nativeAdMedia) {
                        Log.d(logTag, "Main image clicked");
                    } else {
                        Log.d(logTag, "Other ad component clicked");
                    }
                }

                // Returning false lets the touch continue to the ad's own click handling; this
                // listener only logs.
                return false;
            }
        });

        // A placeholderId of -1 means there is no placeholder to hide.
        if(placeholderId != View.NO_ID && parent != null) {
            View placeHolder = parent.findViewById(placeholderId);
            placeHolder.setVisibility(View.GONE);
        }
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * adView must contain all five ids, and the cover image size is used to set the media
     * view's height.
     */
    public static void bindAdViews(NativeAd ad, View adView, Context context, View root) {
               ImageView nativeAdIcon = (ImageView)adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);

        // Setting the Text
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdBody.setText(ad.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = ad.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Getting the cover image.
        NativeAd.Image adCoverImage = ad.getAdCoverImage();

        // get image sizes
        int actualImageWidth = adCoverImage.getWidth();
        int actualImageHeight = adCoverImage.getHeight();
        // get screen sizes
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        // calculate height to display full image but not fill too much vertical space
        int displayHeight = (int)((double)screenWidth / actualImageWidth * actualImageHeight);
        // Example: with a screen height of 1920 the cap is 640, so 565 px is kept.
        int actualHeight = Math.min(displayHeight, screenHeight / 3); // No more than a third of the screen height

        // actually display the adCoverImage
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                screenWidth,actualHeight);

        nativeAdMedia.setLayoutParams(p);
        nativeAdMedia.setNativeAd(ad);

        // Register the root view and the clickable views with the ad
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdMedia);

        // Only the title, call to action and media are clickable; the body and icon are not.
        ad.registerViewForInteraction(root, clickableViews);
    }
}
