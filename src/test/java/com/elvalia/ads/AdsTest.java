/*
 * Robolectric tests for the ad library: native ads from two ad networks placed into containers,
 * the interstitial manager with its splash screen and 15 s gap, the view pager adapter, the
 * connectivity helper and the rating prompt. Each test builds its own plain Activity. The helpers
 * deliver loads and callbacks on the main looper, so assertions always come after an idle. Static
 * state such as InterstitialAdManager.lastShownTime is reset where a test depends on it.
 */
package com.elvalia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalia.adlib.R;
import com.elvalia.ratelib.AppiraterBase;
import com.elvalia.util.ConnectionUtils;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs every task due now on the main looper, where ad loads and listener callbacks arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void admobNativeAdFillsContainerWithAppInstallAndContentAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        final int[] loaded = {0};
        boolean sawAppInstall = false;
        boolean sawContent = false;
        // Two loads in a row: the test expects one app-install ad and one content ad between them.
        for (int i = 0; i < 2; i++) {
            new AdmobNativeAdHelper(activity, R.string.admob_native_front, container.getId(),
                    R.layout.admob_native_ad_app_install_front, R.layout.admob_native_ad_content_front, false, Color.BLUE)
                    .setAdListener(new AdmobNativeAdHelper.AdLoadListener() {
                        @Override
                        public void onAdLoaded() {
                            loaded[0]++;
                        }

                        @Override
                        public void onAdFailed() {
                        }
                    });
            idle();
            // Exactly one child after each load means the new ad replaces the previous one instead
            // of being added next to it.
            assertEquals(1, container.getChildCount());
            View ad = container.getChildAt(0);
            // Both layouts use the appinstall_* ids, so the same lookups work for either ad type.
            TextView headline = ad.findViewById(R.id.appinstall_headline);
            TextView body = ad.findViewById(R.id.appinstall_body);
            TextView callToAction = ad.findViewById(R.id.appinstall_call_to_action);
            if (ad instanceof NativeAppInstallAdView) {
                sawAppInstall = true;
                assertEquals("Test app", headline.getText().toString());
                assertEquals("A test app-install ad.", body.getText().toString());
                assertEquals("Install", callToAction.getText().toString());
            } else {
                assertTrue(ad instanceof NativeContentAdView);
                sawContent = true;
                assertEquals("Test content", headline.getText().toString());
                assertEquals("A test content ad.", body.getText().toString());
                assertEquals("Open", callToAction.getText().toString());
            }
            // The colour passed to the helper, Color.BLUE, ends up on the headline text.
            assertEquals(Color.BLUE, headline.getCurrentTextColor());
            assertNotNull(((ImageView) ad.findViewById(R.id.appinstall_image)).getDrawable());
            assertNotNull(((ImageView) ad.findViewById(R.id.appinstall_app_icon)).getDrawable());
            // The media view is hidden, while the image view still gets a drawable.
            assertEquals(View.GONE, ad.findViewById(R.id.appinstall_media).getVisibility());
        }
        assertTrue(sawAppInstall && sawContent);
        // onAdLoaded ran once for each helper.
        assertEquals(2, loaded[0]);

        // a layout without the media view takes both ads too
        activity.getLayoutInflater().setFactory2(new LayoutInflater.Factory2() {
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                // Returning null hands every other tag back to normal inflation.
                return name.endsWith(".MediaView") ? new View(context) : null;
            }

            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return null;
            }
        });
        for (int i = 0; i < 2; i++) {
            // No listener is set on these helpers, and they still fill the container.
            new AdmobNativeAdHelper(activity, R.string.admob_native_front, container.getId(),
                    R.layout.admob_native_ad_app_install_front, R.layout.admob_native_ad_content_front, false, Color.BLUE);
            idle();
            assertNull(container.getChildAt(0).findViewById(R.id.appinstall_media));
            assertNotNull(((ImageView) container.getChildAt(0).findViewById(R.id.appinstall_image)).getDrawable());
        }
    }

    @Test
    public void interstitialShowsOnceBehindTheSplashAndNotAgainWithin15s() {
        // Resets the static last-show time so a show from another test cannot block this first
        // show through the 15 s gap.
        InterstitialAdManager.lastShownTime = 0;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(activity.getString(R.string.interstital_ad_id));
        ad.loadAd(new AdRequest.Builder().build());
        idle();

        // The first show starts AdSplashActivity ahead of the ad.
        InterstitialAdManager.showAd(ad, activity, InterstitialAdManager.shortDelay, "test");
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdSplashActivity.class.getName(), splash.getComponent().getClassName());
        // Advancing the looper by closeDelay runs the delayed show, which stamps lastShownTime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAdManager.closeDelay));
        long shownAt = InterstitialAdManager.lastShownTime;
        assertTrue(shownAt > 0);
        // closed at once and loaded again for the next show
        assertTrue(ad.isLoaded());

        // A second show within 15 s starts no splash, and after the same delay lastShownTime is
        // unchanged, so nothing was shown.
        InterstitialAdManager.showAd(ad, activity, InterstitialAdManager.shortDelay, "test");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(InterstitialAdManager.closeDelay));
        assertEquals(shownAt, InterstitialAdManager.lastShownTime);

        // the splash screen closes by itself
        AdSplashActivity splashActivity = Robolectric.buildActivity(AdSplashActivity.class, splash).setup().get();
        // The splash activity is built from the captured intent and, after splashDelay of looper
        // time, finishes by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdSplashActivity.splashDelay));
        assertTrue(splashActivity.isFinishing());
    }

    @Test
    public void facebookNativeAdIsInflatedAndBound() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The parent holds a placeholder and the hidden ad layout; on load the helper swaps their
        // visibility.
        FrameLayout parent = new FrameLayout(activity);
        View placeholder = new View(activity);
        placeholder.setId(View.generateViewId());
        LinearLayout adLayout = new LinearLayout(activity);
        adLayout.setVisibility(View.GONE);
        parent.addView(placeholder);
        parent.addView(adLayout);
        activity.setContentView(parent);
        final boolean[] loaded = {false};
        FacebookNativeAdHelper helper = new FacebookNativeAdHelper(adLayout, activity, parent, placeholder.getId(), "test_placement", R.layout.fan_native_ad);
        helper.setListener(new FacebookNativeAdHelper.AdLoadListener() {
            @Override
            public void onAdLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onAdFailed() {
            }
        });
        idle();
        // A successful load calls the listener, shows the ad layout and hides the placeholder.
        assertTrue(loaded[0]);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        assertEquals(View.GONE, placeholder.getVisibility());
        assertEquals("Test ad", ((TextView) adLayout.findViewById(R.id.nativeAdTitle)).getText().toString());
        assertTrue(((TextView) adLayout.findViewById(R.id.nativeAdBody)).getText().length() > 0);
        TextView callToAction = adLayout.findViewById(R.id.nativeAdCallToAction);
        assertEquals("Learn more", callToAction.getText().toString());
        assertEquals(View.VISIBLE, callToAction.getVisibility());
        assertNotNull(((ImageView) adLayout.findViewById(R.id.nativeAdIcon)).getDrawable());
        // The choices view is added as the second child of adUnit, after the layout's own content.
        assertTrue(((FrameLayout) adLayout.findViewById(R.id.adUnit)).getChildAt(1) instanceof AdChoicesView);
        // The media view is given a positive height once the ad is bound.
        assertTrue(adLayout.findViewById(R.id.nativeAdMedia).getLayoutParams().height > 0);
    }

    @Test
    public void viewPagerAdapterPagesBetweenItsViews() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyViewPager pager = new MyViewPager(activity);
        View first = new View(activity);
        first.setId(View.generateViewId());
        View second = new View(activity);
        second.setId(View.generateViewId());
        pager.addView(first);
        pager.addView(second);
        activity.setContentView(pager);
        // The adapter pages the views that are already inside the pager, found by their ids.
        pager.setAdapter(new ViewPagerAdapter(activity, new int[]{first.getId(), second.getId()}));
        idle();
        assertEquals(2, pager.getAdapter().getCount());
        // On page 0 the pager's scroll offset equals the first view's left edge.
        assertEquals(pager.getScrollX(), first.getLeft());

        // false jumps without a smooth scroll, so the position is final after one idle.
        pager.setCurrentItem(1, false);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(second.getLeft() > first.getLeft());
        assertEquals(pager.getScrollX(), second.getLeft());
    }

    @Test
    public void connectionUtilsAnswersNotPaidAndFollowsTheNetwork() {
        // The activity is only created, not set up, which is enough for a Context.
        Context context = Robolectric.buildActivity(Activity.class).get();
        // On a fresh app state both ad-free and ads-disabled answer false.
        assertFalse(ConnectionUtils.isAdFree(context));
        assertFalse(ConnectionUtils.isAdsDisabled(context));
        assertTrue(ConnectionUtils.isConnected(context));
        // Robolectric's default active network counts as connected; clearing it makes isConnected
        // false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ConnectionUtils.isConnected(context));
    }

    @Test
    public void appiraterAsksForARatingFromTheFifthLaunchUntilDeclined() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Four launches stay below the threshold, so no dialog appears; the fifth launch shows it.
        for (int i = 0; i < 4; i++) {
            AppiraterBase.appLaunched(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppiraterBase.appLaunched(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button declines; after the shadow is reset, a sixth launch shows nothing,
        // so the refusal is remembered.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowAlertDialog.reset();
        AppiraterBase.appLaunched(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
