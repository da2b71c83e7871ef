/*
 * Drives the start screen of a photo app built on PhotoActivity. onCreate sets the shared
 * PhotoUtility flavor, a pager that flips to a native ad once one loads, the promo button and the
 * makeup entry. Clicks in myClickHandler either toggle the image-source dialog through
 * SelectDialogAnimator or start a gallery, camera or collage pick. For a pick, the request code
 * later decides in startEditorActivity which editor receives the chosen image path. Back first
 * closes an open dialog before leaving the screen.
 */
package gov.galtaria.makefiltre;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.ads.AdmobNativeAdHelper;
import com.elvalia.ads.MyViewPager;
import com.elvalia.ads.ViewPagerAdapter;
import com.elvalia.imagesavelib.SelectDialogAnimator;
import com.elvalia.instasquare.lib.SquareActivity;
import com.elvalia.mirrorlib.MirrorActivity;
import com.elvalia.photoactivity.PhotoActivity;
import com.elvalia.photolib.PhotoUtility;
import com.elvalia.promodialog.ButtonPromoEntity;
import com.elvalia.promodialog.PromoDialogHelper;

public class SelectPhotoActivity extends PhotoActivity {

    View selectImageContainer;
    SelectDialogAnimator selectHelper;
    int[] showCaseImages = new int[]{R.drawable.show_0, R.drawable.show_1, R.drawable.show_2};
    ButtonPromoEntity promoEntity;

    /**
     * Used both to fill two slots of promoEntities and as the index handed to selectPromoEntity.
     */
    int promoIndex = 8;


    /**
     * Four entries, with the second and fourth the same; onCreate installs this array as the
     * inherited buttonPromoEntities.
     */
    ButtonPromoEntity[] promoEntities = new ButtonPromoEntity[]{ButtonPromoEntity.BUTTON_PROMO_ENTITIES[6],
            ButtonPromoEntity.BUTTON_PROMO_ENTITIES[promoIndex], ButtonPromoEntity.BUTTON_PROMO_ENTITIES[20],
            ButtonPromoEntity.BUTTON_PROMO_ENTITIES[promoIndex]};

    /**
     * Page 1 is nativeAdContainer, the page that onAdLoaded switches to.
     */
    int adContainerIds[] = new int[]{R.id.pip_show_case_container, R.id.nativeAdContainer};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set early, since startEditorActivity reads PhotoUtility.flavor when sizing the image;
        // the literal checks below compare against the same value.
        PhotoUtility.flavor = "honey";

        initSelectHelper();

        {
            MyViewPager viewPager = (MyViewPager) findViewById(R.id.view_pager);

            // Page order follows adContainerIds, so page 0 is the show-case and page 1 the native
            // ad.
            viewPager.setAdapter(new ViewPagerAdapter(this, adContainerIds));


            new AdmobNativeAdHelper(this, R.string.admob_native_front, R.id.nativeAdContainer, R.layout.admob_native_ad_app_install_front, R.layout.admob_native_ad_content_front, false, 197).setAdListener(new AdmobNativeAdHelper.AdLoadListener() {
                @Override
                public void onAdLoaded() {
                    // viewPager is a local captured by this listener; the pager moves to the ad
                    // page only once an ad has loaded, and a failure leaves it on the show-case.
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1);
                    }
                }

                @Override
                public void onAdFailed() {

                }
            });
        }

        // Assigned before selectPromoEntity receives it and before the promo button is set up; the
        // promo click later indexes this same array with currentPromoIndex.
        buttonPromoEntities = promoEntities;
        promoEntity = PromoDialogHelper.selectPromoEntity(getApplicationContext(), "/montagens/", buttonPromoEntities, promoIndex);


        setupPromoButton(R.style.montagen_promo_style, R.id.promo_button_text, R.id.promo_button_image,
                0, null);


        // Both sides compare the fixed string "honey", so this condition is always true and the
        // rate slot always shows the makeup image and label.
        if ("honey".equals("chocolate") || "honey".equals("honey")) {
            ImageView imageView = (ImageView) findViewById(R.id.montagens_rate_iv);
            TextView textView = (TextView) findViewById(R.id.montagens_rate_tv);

            imageView.setImageResource(R.drawable.montagens_makeup);
            textView.setText(R.string.maq_makeup);
        }
    }

    void initSelectHelper() {
        selectHelper = new SelectDialogAnimator(this);
    }

    /**
     * When the caller passes null, which happens while the field selectImageContainer is still
     * unset, the container is looked up here; the result stays local and is not stored in the
     * field. MODE_CLOSED hides the views around the clicked one, MODE_OPEN shows the container
     * animated, and any other mode does nothing.
     */
    void handleSelection(View container, View view, int viewId, int mode) {

        if (container == null) {
            container = findViewById(R.id.select_image_container);
        }

        if (selectHelper == null) {
            initSelectHelper();
        }

        if (selectHelper != null) {
            if (mode == SelectDialogAnimator.MODE_CLOSED) {
                selectHelper.hideOtherViews(container, view, viewId);
            }
            if (mode == SelectDialogAnimator.MODE_OPEN) {
                selectHelper.showWithAnimation(container);
            }

        }

    }

    @Override
    protected int getToolbarId() {
        return R.id.my_awesome_toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_photo;
    }

    @Override
    protected int getAdViewId() {
        return R.id.montagens_main_ad_id;
    }

    @Override
    public boolean isNativeAdEnabled() {
        return true;
    }

    @Override
    protected void startEditorActivity() {
        // Size cap for the editor, derived from available memory and the flavor set in onCreate;
        // it travels to the editor as MAX_SIZE.
        int max = PhotoUtility.maxSizeForMemory(activity, 1, 1500f, false, PhotoUtility.flavor);
        Intent intent;
        // These codes match those passed to openGallery: 103 from the mirror button and 117 from
        // the rate button. Any other code, such as 102 from the dialog's gallery button or 54 from
        // the camera, falls through to SquareActivity.
        if (selectedRequestCode == 103) {
            intent = new Intent(getApplicationContext(), MirrorActivity.class);
        } else if (selectedRequestCode == 117) {
            // Always true, so code 117 opens the makeup layout screen through LayoutIntents.
            if ("honey".equals("chocolate") || "honey".equals("honey")) {
                intent = LayoutIntents.makeLayoutIntent(activity);
            } else {
                intent = new Intent(getApplicationContext(), MirrorActivity.class);
            }
        } else {
            intent = new Intent(getApplicationContext(), SquareActivity.class);
        }

        // imageSelection must already hold the picked image, because its path is the only image
        // data handed to the editor.
        intent.putExtra("selectedImagePath", imageSelection.path);

        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", max);
        startActivityForResult(intent, 45);

    }

    @Override
    protected int getGalleryFragmentContainerId() {
        return R.id.montagens_gallery_fragment_container;
    }

    @Override
    protected boolean isAdEnabled() {
        // Compares two fixed literals, so it always returns true.
        return !"honey".equals("broccoli");
    }

    @Override
    protected int getShowCaseId() {
        return R.id.montagens_show_case;
    }

    @Override
    protected int[] getShowCaseImages() {
        return showCaseImages;
    }

    @Override
    public boolean isShowCaseHidden() {
        return false;
    }

    @Override
    protected View getSelectImageView() {
        return findViewById(R.id.montagen_select_image);
    }

    @Override
    public boolean isPromoButtonEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        updatePromoBadge(R.id.promo_button_image, R.id.im_ad_badge_house);
    }

    @Override
    public void onBackPressed() {
        // The field is filled lazily here; myClickHandler passes it as it stands and relies on
        // handleSelection to look the view up while it is still null.
        if (selectImageContainer == null) {
            selectImageContainer = findViewById(R.id.select_image_container);
        }

        if (selectHelper == null) {
            initSelectHelper();
        }

        // A false result from hideIfVisible means no dialog was open to close, and only then does
        // back run the default behavior and leave the screen.
        if (!selectHelper.hideIfVisible(selectImageContainer)) {
            super.onBackPressed();
        }

    }

    @Override
    public void myClickHandler(View view) {

        int buid = view.getId();

        if (buid == R.id.montagens_size) {
            handleSelection(selectImageContainer, view, buid, SelectDialogAnimator.MODE_OPEN);
        } else if (buid == R.id.select_dialog_button_gallery) {
            handleSelection(selectImageContainer, view, buid, SelectDialogAnimator.MODE_CLOSED);
            openGallery(102);
        } else if (buid == R.id.select_dialog_button_camera) {
            handleSelection(selectImageContainer, view, buid, SelectDialogAnimator.MODE_CLOSED);
            // The condition is always false, so the camera button always calls openCamera(54).
            if ("honey".equals("chocolate")) {
                LayoutIntents.prepare(activity);
            } else {
                openCamera(54);
            }

        } else if (buid == R.id.select_image_container) {
            handleSelection(selectImageContainer, view, buid, SelectDialogAnimator.MODE_CLOSED);
        } else if (buid == R.id.montagens_mirror) {
            // Code 103 makes startEditorActivity open MirrorActivity for the picked image.
            openGallery(103);
        } else if (buid == R.id.montagens_collage) {
            openCollage(false, false, false);
        } else if (buid == R.id.montagens_shape) {
            openCollage(true, false, true);
        } else if (buid == R.id.montagens_rate) {
            if ("honey".equals("chocolate") || "honey".equals("honey")) {
                // The condition is always true, so this button picks from the gallery with code
                // 117, which startEditorActivity routes to the makeup layout screen.
                openGallery(117);
            } else {
                openRate();
            }



        } else if (buid == R.id.montagens_promo_button) {
            // Shows the entry at currentPromoIndex from the array installed in onCreate.
            PromoDialogHelper.showPromo(buttonPromoEntities[currentPromoIndex], this);
        }
    }


}
