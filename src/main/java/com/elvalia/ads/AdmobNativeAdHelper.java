/*
 * Loads an AdMob native ad, either app-install or content, and fits it into a LinearLayout of the
 * host activity. The constructor measures the screen and finds out once whether the device has
 * soft navigation keys, caching the answer in default shared preferences. It then turns the
 * height-to-width ratio into a maximum image height and starts the ad request right away. When an
 * ad arrives, it is inflated, filled by one of the two populate methods and swapped into the
 * container. Load results are forwarded to an optional AdLoadListener.
 */
package com.elvalia.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.elvalia.adlib.R;

import java.util.List;

public class AdmobNativeAdHelper {
    /**
     * Receives a plain loaded or failed signal, with no ad object and no error code.
     */
    public interface AdLoadListener {
        void onAdLoaded();
        void onAdFailed();
    }

    /**
     * Four height dimensions used when extra is true, ordered from the lowest screen-ratio band to
     * the highest; computeMaxHeight indexes them 0 to 3.
     */
    private static final int[] backImageDimens = new int[] {
            R.dimen.admob_native_ad_image_extra_dimen_1_back,
            R.dimen.admob_native_ad_image_extra_dimen_2_back,
            R.dimen.admob_native_ad_image_extra_dimen_3_back,
            R.dimen.admob_native_ad_image_extra_dimen_4_back};

    /**
     * Default set of four height dimensions, in the same band order as backImageDimens.
     */
    private static final int[] imageDimens = new int[] {
            R.dimen.admob_native_ad_image_extra_dimen_1,
            R.dimen.admob_native_ad_image_extra_dimen_2,
            R.dimen.admob_native_ad_image_extra_dimen_3,
            R.dimen.admob_native_ad_image_extra_dimen_4};

    private String adUnitId;
    private Activity activity;
    private int containerId;
    private AdLoadListener adListener;
    private int screenWidth;
    private int screenHeight;

    /**
     * Points to either imageDimens or backImageDimens, depending on the extra flag given to setUp.
     */
    private int[] dimenIds;
    /**
     * Screen height divided by width, so a portrait screen gives a value above 1 and a landscape
     * screen a value below 1.
     */
    private float screenRatio = 1f;
    /**
     * Pixel cap for the ad image and for video height; set once in setUp and then read by both
     * populate methods.
     */
    int maxImageHeight;
    boolean hasSoftKeys = false;

    /**
     * 197 works as a marker for no override: the populate methods recolor headline and body only
     * when another color was passed in.
     */
    int textColor = 197;
    public void setAdListener(AdLoadListener listener) {
        adListener = listener;
    }
    /**
     * adUnitId is a string resource id, not the unit string itself. The ad request starts inside
     * this constructor, so a listener set later only hears callbacks that arrive after it is set.
     */
    public AdmobNativeAdHelper(Activity activity, int adUnitId, int containerId, int layoutAppInstall, int layoutContent, boolean extra, int textColor) {
        this.textColor = textColor;
        setUp(activity, adUnitId, containerId, layoutAppInstall, layoutContent, extra);
    }

    /**
     * The order matters: activity, screen size, soft-key flag and dimenIds must all be set before
     * computeMaxHeight, because it reads every one of them.
     */
    void setUp(Activity activity, final int addUnitId, int containerId, int layoutAppInstall, int layoutContent, boolean extra) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        this.activity = activity;
        this.containerId = containerId;
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The soft-key check runs only on the first construction per install. Later runs reuse the
        // stored result even if the display changes.
        boolean alreadyChecked = preferences.getBoolean("hasSoftKeyChecked", false);
        if (alreadyChecked)  {
            hasSoftKeys = preferences.getBoolean("hasSoftKeys", true);
            Log.e("AdmobNativeAdvHelper", "from prefs hasSoftKeys " + hasSoftKeys);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            // Measured once here and then written with commit, which writes synchronously before
            // the method continues.
            hasSoftKeys = detectSoftKeys(activity, display);
            editor.putBoolean("hasSoftKeyChecked", true);
            editor.putBoolean("hasSoftKeys", hasSoftKeys);
            editor.commit();
        }
        dimenIds = imageDimens;
        if (extra) {
            dimenIds = backImageDimens;
        }
        // Example: a 1080 by 1920 screen gives 1920/1080 = 1.778.
        screenRatio = (float)screenHeight/screenWidth;
        Log.e("AdmobNativeAdvHelper", "screenRatio " + screenRatio) ;
        Log.e("AdmobNativeAdvHelper", "hasSoftKeys " + hasSoftKeys) ;
        maxImageHeight = computeMaxHeight(screenRatio, extra);
        Log.e("AdmobNativeAdvHelper", "max height " + maxImageHeight);

        String appId = activity.getString(R.string.admob_app_id);
        // Turns the resource id passed in as addUnitId into the ad unit string that AdLoader
        // needs.
        adUnitId = activity.getString(addUnitId);
        MobileAds.initialize(activity, appId);

        // Both ad formats are requested, so whichever format the network returns gets shown.
        loadAds(true, true, layoutAppInstall, layoutContent);
    }

    /**
     * Maps the screen ratio to one of four bands and reads that band's dimension from dimenIds. In
     * the two middle bands, when extra is set and soft keys exist, it subtracts the navigation bar
     * height. Example: ratio 1.778 falls above 1.7717777 but not above 1.794, so it uses index 2.
     */
    private int computeMaxHeight(float ratio, boolean extra) {
        int result;
        int navigationBarHeight = getNavigationBarHeight(activity);
        Log.e("AdmobNativeAdvHelper", "size of nav " + navigationBarHeight);
        // A ratio of 2160/1080 = 2.0 lands here and uses index 3, with no navigation-bar
        // subtraction.
        if (ratio > 1.793999999947846) {
            Log.e("AdmobNativeAdvHelper", "ratio 1.8");
            result = (int)activity.getResources().getDimension(dimenIds[3]);
        } else if (ratio > 1.7717777f) {
            result = (int)activity.getResources().getDimension(dimenIds[2]);
            Log.e("AdmobNativeAdvHelper", "result " + result);
            Log.e("AdmobNativeAdvHelper", "ratio 16/9");
            if (extra && hasSoftKeys) {
                result -= navigationBarHeight;
            }
        } else if (ratio > 1.6606666f) {
            result = (int)activity.getResources().getDimension(dimenIds[1]);
            Log.e("AdmobNativeAdvHelper", "ratio 5/3");
            if (extra && hasSoftKeys) {
                result -= navigationBarHeight;
            }
        } else {
            Log.e("AdmobNativeAdvHelper", "ratio else");
            result = (int)activity.getResources().getDimension(dimenIds[0]);
        }
        return result;
    }

    /**
     * Binds the install ad's assets to the views with the appinstall ids. It shows either the
     * video MediaView sized to the screen width, or the first static image capped at
     * maxImageHeight. It hides the optional views for assets the ad lacks, then attaches the ad to
     * the view.
     */
    private void populateAppInstallAd(final NativeAppInstallAd appInstallAd, final NativeAppInstallAdView adView) {

        boolean hasVideo        = appInstallAd.getVideoController().hasVideoContent();
        Log.e("AdmobNativeAdvHelper", "has video? = " + hasVideo);
        // The casts below expect these ids to exist in the inflated layout; a missing headline,
        // body, button or icon view makes the casts and setText calls fail.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setMediaView((MediaView)adView.findViewById(R.id.appinstall_media));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView)adView.getHeadlineView()).setText(appInstallAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(appInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.getIcon().getDrawable());
        // Only applied when a color other than the 197 marker was passed to the constructor.
        if (textColor != 197)  {
            ((TextView) adView.getHeadlineView()).setTextColor(textColor);
            ((TextView) adView.getBodyView()).setTextColor(textColor);
        }
        final MediaView mediaView = adView.getMediaView();
        if (hasVideo) {
            if (mediaView != null) {
                mediaView.setVisibility(View.VISIBLE);
                mediaView.bringToFront();
                // Height follows width divided by the video aspect ratio. Example: 1080 / 1.778
                // gives 607 pixels, then the cap applies. A zero ratio gives Infinity, which the
                // int cast turns into Integer.MAX_VALUE, so the cap replaces it.
                float ratio = appInstallAd.getVideoController().getAspectRatio();
                int newHeight = (int) (screenWidth / ratio);
                if (newHeight > maxImageHeight) {
                    newHeight = maxImageHeight;
                }
                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        newHeight);
                mediaView.setLayoutParams(layoutParams);
            }
        } else {
            if (mediaView != null) {
                mediaView.setVisibility(View.GONE);
            }
            // With no video, the MediaView is hidden and the first image from the ad's list is
            // used instead; any other images are ignored.
            List<NativeAd.Image> images = appInstallAd.getImages();
            Log.e("AdmobNativeAdvHelper", "images size = " + images.size());
            if (images.size() > 0)  {
                ImageView imageView = (ImageView) adView.getImageView();
                if (imageView != null) {
                    imageView.bringToFront();
                    imageView.setImageDrawable(images.get(0).getDrawable());
                    // A zero or negative maxImageHeight leaves the ImageView without a height cap.
                    if (maxImageHeight > 0) {
                        imageView.setMaxHeight(maxImageHeight);
                    }
                }
            }
            if (mediaView != null) {
                // Limits any ImageView that the SDK later adds inside the MediaView to the front
                // max-height dimension, with bounds adjusted so the aspect ratio is kept.
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        Log.e("AdmobNativeAdvHelper", "child added ");
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                            // Stays -1 when the activity is null, and then no cap is set.
                            int maxHeight = -1;
                            if (AdmobNativeAdHelper.this.activity != null) {
                                maxHeight = (int)AdmobNativeAdHelper.this.activity.getResources().getDimension(R.dimen.admob_native_ad_image_front_max_height);
                            }
                            if (maxHeight > 0) {
                                imageView.setMaxHeight(maxHeight);
                            }
                            Log.e("AdmobNativeAdvHelper", "child is imageview");
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                        Log.e("AdmobNativeAdvHelper", "child removed");
                    }
                });
            }
        }
        // Missing price, store or rating leaves that view INVISIBLE, which keeps its space in the
        // layout; nothing changes when the layout has no such view.
        if (appInstallAd.getPrice()==null) {
            View price = adView.getPriceView();
            if (price!=null) {
                price.setVisibility(View.INVISIBLE);
            }
        }
        if (appInstallAd.getStore() == null) {
            View store = adView.getStoreView();
            if (store!=null) {
                store.setVisibility(View.INVISIBLE);
            }
        }
        if (appInstallAd.getStarRating() == null) {
            View star = adView.getStarRatingView();
            if (star!=null) {
                star.setVisibility(View.INVISIBLE);
            }
        }
        // Called last, after every asset view has been assigned and filled.
        adView.setNativeAd(appInstallAd);
    }

    /**
     * Works like populateAppInstallAd but for content ads. It reuses the appinstall ids, so the
     * content layout must use the same ids, and it fills a logo view in place of an icon.
     */
    private void populateContentAd(NativeContentAd contentAd, final NativeContentAdView adView) {
        boolean hasVideo        = contentAd.getVideoController().hasVideoContent();
        Log.e("AdmobNativeAdvHelper", "has video ? = " + hasVideo);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setMediaView((MediaView)adView.findViewById(R.id.appinstall_media));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        // The logo goes into the view with the appinstall_app_icon id.
        adView.setLogoView(adView.findViewById(R.id.appinstall_app_icon));

        ((TextView)adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView)adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        if (textColor != 197)  {
            ((TextView) adView.getHeadlineView()).setTextColor(textColor);
            ((TextView) adView.getBodyView()).setTextColor(textColor);
        }
        final MediaView mediaView = adView.getMediaView();
        if (hasVideo) {
            if (mediaView != null) {
                mediaView.setVisibility(View.VISIBLE);
                mediaView.bringToFront();
                float ratio = contentAd.getVideoController().getAspectRatio();
                int newHeight = (int) (screenWidth / ratio);
                if (newHeight > maxImageHeight) {
                    newHeight = maxImageHeight;
                }
                ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        newHeight);
                mediaView.setLayoutParams(layoutParams);
            }
        } else {
            if (mediaView != null) {
                mediaView.setVisibility(View.GONE);
            }
            List<NativeAd.Image> images = contentAd.getImages();
            Log.e("AdmobNativeAdvHelper", "images size = " + images.size());
            if (images.size() > 0)  {
                ImageView imageView = (ImageView) adView.getImageView();
                if (imageView != null) {
                    imageView.bringToFront();
                    imageView.setImageDrawable(images.get(0).getDrawable());
                    if (maxImageHeight > 0) {
                        imageView.setMaxHeight(maxImageHeight);
                    }
                }
            }
            if (mediaView != null) {
                mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        Log.e("AdmobNativeAdvHelper", "child added ");
                        if (child instanceof ImageView) {
                            ImageView imageView = (ImageView) child;
                            imageView.setAdjustViewBounds(true);
                            int maxHeight = -1;
                            if (AdmobNativeAdHelper.this.activity != null) {
                                maxHeight = (int)AdmobNativeAdHelper.this.activity.getResources().getDimension(R.dimen.admob_native_ad_image_front_max_height);
                            }
                            if (maxHeight > 0) {
                                imageView.setMaxHeight(maxHeight);
                            }
                            Log.e("AdmobNativeAdvHelper", "child is imageview");
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {
                        Log.e("AdmobNativeAdvHelper", "child removed");
                    }
                });
            }
        }
        // When a logo exists, it is set and the view is made VISIBLE explicitly; when none exists,
        // the view is hidden and keeps its space.
        NativeAd.Image icon = contentAd.getLogo();
        if (icon == null) {
            View logo = adView.getLogoView();
            if (logo!=null) {
                logo.setVisibility(View.INVISIBLE);
            }
        } else {
            ImageView imageView = (ImageView) adView.getLogoView();
            if (imageView != null) {
                imageView.setImageDrawable(icon.getDrawable());
            }
            View logo = adView.getLogoView();
            if (logo!=null) {
                logo.setVisibility(View.VISIBLE);
            }
        }

        adView.setNativeAd(contentAd);
    }

    /**
     * Builds one AdLoader for the requested formats. Each loaded ad is inflated from its layout,
     * populated and placed as the only child of the container. Returns without a request when
     * neither format is requested.
     */
    private void loadAds(boolean loadAppinstall, boolean loadContent, final int layoutAppInstall, final int layoutContent) {
        if (!loadAppinstall && !loadContent) {
            return;
        }
        AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);
        if (loadAppinstall) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // The container is looked up on each load and must be a LinearLayout, or the
                    // cast fails.
                    LinearLayout container =
                            (LinearLayout) activity.findViewById(containerId);
                    NativeAppInstallAdView adView = (NativeAppInstallAdView) activity.getLayoutInflater().inflate(layoutAppInstall, null);
                    populateAppInstallAd(appInstallAd, adView);
                    // Clearing first means a new ad replaces the previous one instead of stacking
                    // below it.
                    container.removeAllViews();
                    container.addView(adView);
                }
            });
        }
        if (loadContent) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    LinearLayout container =
                            (LinearLayout) activity.findViewById(containerId);
                    NativeContentAdView adView = (NativeContentAdView) activity.getLayoutInflater().inflate(layoutContent, null);
                    populateContentAd(contentAd, adView);
                    container.removeAllViews();
                    container.addView(adView);
                }
            });
        }
        // Reads the helper's listener field at callback time, so a listener set after construction
        // still receives the result; the error code is dropped.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (AdmobNativeAdHelper.this.adListener != null)  {
                    AdmobNativeAdHelper.this.adListener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (AdmobNativeAdHelper.this.adListener != null)  {
                    AdmobNativeAdHelper.this.adListener.onAdFailed();
                }

            }
        };
        // Each call sends a single request; nothing here retries after a failure.
        builder.withAdListener(adListener).build().loadAd(new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, null).build());
    }

    /**
     * Guesses whether navigation keys are drawn on screen. On API 17 and above it compares the
     * full display size with the area given to the app. On older versions it reports soft keys
     * only when the device has neither a permanent menu key nor a hardware back key.
     */
    public static boolean detectSoftKeys(Context context, Display display) {
        boolean hasSoftKeys = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            display.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // Example: real 1080 by 1920 against usable 1080 by 1794 differs by 126 rows, so the
            // result is true.
            hasSoftKeys =  (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            hasSoftKeys = !hasMenuKey && !hasBackKey;
        }
        return hasSoftKeys;
    }

    /**
     * Reads the platform's navigation_bar_height dimension in pixels, returning 0 when the
     * resource is absent or the lookup throws, so callers subtract nothing.
     */
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = 0;
        int height = 0;
        try  {
            resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e)  {

        }
        return height;
    }
}
