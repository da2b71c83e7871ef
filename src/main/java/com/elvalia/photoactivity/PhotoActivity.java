/*
 * Subclasses supply views and images through the abstract hooks and the feature switches, which
 * default to off or hidden. onCreate builds the screen and the ad; onResume and onPause start and
 * stop a timer that cycles the show case. A pick starts in openGallery, openCamera or openCollage,
 * all going through startPick, which remembers the request code. onActivityResult accepts only
 * that code, turns the result into a file path, and fills imageSelection.path and
 * selectedRequestCode before it calls startEditorActivity, which reads them.
 */
package com.elvalia.photoactivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalia.promodialog.ButtonPromoEntity;
import com.elvalia.util.ConnectionUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

import mask.ImagePathResolver;

/**
 * Base of a start screen: sets up its layout, toolbar, banner ad, show case and promo button
 * from the hooks below, picks a photo from the gallery or the camera, and hands it to
 * startEditorActivity() with imageSelection.path and selectedRequestCode set.
 */
public abstract class PhotoActivity extends AppCompatActivity {

    /**
     * openCollage has no editor of its own; its photo comes back under this code.
     */
    public static final int COLLAGE_REQUEST_CODE = 121;
    /**
     * Milliseconds between show-case images.
     */
    static final long SHOW_CASE_INTERVAL = 3000;

    public static class ImageSelection {
        public String path;
    }

    protected Activity activity;
    protected int selectedRequestCode;
    /**
     * Shared with subclasses: startEditorActivity reads path from here.
     */
    protected ImageSelection imageSelection = new ImageSelection();
    protected ButtonPromoEntity[] buttonPromoEntities;
    /**
     * Index of the promo chosen by setupPromoButton. updatePromoBadge reads it, so it matches the
     * shown promo only when called after setupPromoButton; before that it is 0.
     */
    protected int currentPromoIndex;

    /**
     * -1 until the first pick, so no result is accepted before one starts. Each pick overwrites
     * it, so only the latest pick's result counts.
     */
    int pickRequestCode = -1;
    /**
     * Set only by openCamera and cleared by openGallery, so a gallery result without data never
     * falls back to an older camera file.
     */
    File cameraFile;
    AdView adView;
    ImageView showCaseView;
    int showCaseIndex;
    Handler showCaseHandler = new Handler(Looper.getMainLooper());
    Runnable nextShowCase = new Runnable() {
        @Override
        public void run() {
            int[] images = getShowCaseImages();
            // Wraps around: with three images, index 2 is followed by 0. The runnable reposts
            // itself, so it keeps running until onPause removes it.
            showCaseIndex = (showCaseIndex + 1) % images.length;
            showCaseView.setImageResource(images[showCaseIndex]);
            showCaseHandler.postDelayed(this, SHOW_CASE_INTERVAL);
        }
    };

    protected abstract int getLayoutId();

    protected abstract int getToolbarId();

    protected abstract int getAdViewId();

    protected abstract int getShowCaseId();

    protected abstract int[] getShowCaseImages();

    protected abstract void startEditorActivity();

    protected int getGalleryFragmentContainerId() {
        return 0;
    }

    protected View getSelectImageView() {
        return null;
    }

    protected boolean isAdEnabled() {
        return false;
    }

    public boolean isNativeAdEnabled() {
        return false;
    }

    public boolean isShowCaseHidden() {
        return true;
    }

    public boolean isPromoButtonEnabled() {
        return false;
    }

    /**
     * The layout's android:onClick handler.
     */
    public void myClickHandler(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The layout brings its own toolbar.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        setSupportActionBar((Toolbar) findViewById(getToolbarId()));

        showCaseView = (ImageView) findViewById(getShowCaseId());
        if (isShowCaseHidden()) {
            showCaseView.setVisibility(View.GONE);
        } else {
            showCaseView.setImageResource(getShowCaseImages()[0]);
        }

        adView = (AdView) findViewById(getAdViewId());
        // The ad loads only when the subclass enables ads and ConnectionUtils does not report them
        // disabled; otherwise the view is hidden.
        if (isAdEnabled() && !ConnectionUtils.isAdsDisabled(this)) {
            adView.loadAd(new AdRequest.Builder().build());
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isShowCaseHidden()) {
            // Posted only from onResume and removed in onPause, so at most one chain runs, and it
            // stops while the screen is not in front.
            showCaseHandler.postDelayed(nextShowCase, SHOW_CASE_INTERVAL);
        }
    }

    @Override
    protected void onPause() {
        showCaseHandler.removeCallbacks(nextShowCase);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // adView stays null when onCreate did not reach the line that finds it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the promo button (the parent of textId) with the next of buttonPromoEntities: each
     * start takes the following entry. textColor 0 and a null typeface keep the style's.
     */
    protected void setupPromoButton(int textAppearance, int textId, int imageId, int textColor, Typeface typeface) {
        TextView textView = (TextView) findViewById(textId);
        View button = (View) textView.getParent();
        // Climbs from the text's parent to the nearest clickable ancestor, stopping at the top
        // view, and treats that as the button.
        while (button.getParent() instanceof View && !button.isClickable()) {
            button = (View) button.getParent();
        }
        if (!isPromoButtonEnabled() || buttonPromoEntities == null || buttonPromoEntities.length == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is the next index, never above the array length, and the modulo wraps
        // it: with three entries, a stored 3 shows entry 0 and stores 1.
        currentPromoIndex = preferences.getInt("promo_button_index", 0) % buttonPromoEntities.length;
        preferences.edit().putInt("promo_button_index", currentPromoIndex + 1).apply();

        ButtonPromoEntity entity = buttonPromoEntities[currentPromoIndex];
        TextViewCompat.setTextAppearance(textView, textAppearance);
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        textView.setText(entity.title);
        ((ImageView) findViewById(imageId)).setImageDrawable(new ColorDrawable(entity.color));
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the current promo's image, with the house-ad badge while the promoted app is not
     * installed.
     */
    protected void updatePromoBadge(int imageId, int badgeId) {
        View badge = findViewById(badgeId);
        if (!isPromoButtonEnabled() || buttonPromoEntities == null || buttonPromoEntities.length == 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        boolean installed;
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed; that
            // exception is the test.
            getPackageManager().getPackageInfo(buttonPromoEntities[currentPromoIndex].packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        ((ImageView) findViewById(imageId)).setImageDrawable(new ColorDrawable(buttonPromoEntities[currentPromoIndex].color));
        badge.setVisibility(installed ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets the user pick a photo in the system's gallery; the pick comes back under requestCode.
     */
    protected void openGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        cameraFile = null;
        startPick(intent, requestCode);
    }

    /**
     * Lets the system's camera take a photo into a file of this app; it comes back under
     * requestCode.
     */
    protected void openCamera(int requestCode) {
        // getExternalFilesDir returns null when shared storage is unavailable; the app's internal
        // files folder is used then.
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = getFilesDir();
        }
        // The millisecond timestamp gives each shot its own file name.
        cameraFile = new File(folder, "camera_" + System.currentTimeMillis() + ".jpg");
        // The camera app gets a content URI from the FileProvider whose authority is the package
        // name plus ".provider"; the flags let it write the photo there.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".provider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startPick(intent, requestCode);
    }

    /**
     * There is no collage module: the photo is picked from the gallery under
     * COLLAGE_REQUEST_CODE and goes to the editor that startEditorActivity() gives other codes.
     */
    protected void openCollage(boolean isShape, boolean isScrapBook, boolean isSquare) {
        // The three flags are not used; each call leads to the same gallery pick.
        openGallery(COLLAGE_REQUEST_CODE);
    }

    /**
     * Opens this app's page in the store, or on the store's web site when no store app is there.
     */
    protected void openRate() {
        try {
            // With no app for market: links, startActivity throws ActivityNotFoundException, and
            // the store's web page opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    void startPick(Intent intent, int requestCode) {
        pickRequestCode = requestCode;
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can do this", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, and cancelled or failed picks, are ignored.
        if (requestCode != pickRequestCode || resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        // A gallery pick returns a URI, which ImagePathResolver turns into a path. A camera shot
        // taken with EXTRA_OUTPUT may return no URI, so the camera file is used instead; length()
        // is 0 for a missing file, so a camera that wrote nothing is caught.
        if (data != null && data.getData() != null) {
            path = new ImagePathResolver(this).getPath(this, data.getData());
        } else if (cameraFile != null && cameraFile.length() > 0) {
            path = cameraFile.getPath();
        }
        if (path == null) {
            Toast.makeText(this, "The photo could not be opened", Toast.LENGTH_SHORT).show();
            return;
        }
        imageSelection.path = path;
        selectedRequestCode = requestCode;
        startEditorActivity();
    }
}
