/*
 * Shows and hides an image-source selection dialog, and slides its gallery and camera buttons in
 * from opposite sides each time it opens. The constructor loads both animations and looks up the
 * two buttons in the activity's current layout, so it should run after that layout is set;
 * otherwise the buttons are null and showWithAnimation fails. Visibility is changed only on the
 * dialog view passed in, never stored here.
 */
package com.elvalia.imagesavelib;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import gov.galtaria.makefiltre.R;

public class SelectDialogAnimator {
  public static int MODE_OPEN = 1;
  public static int MODE_CLOSED = 0;

  View galleryButton;
  View cameraButton;

  private Animation slideInLeftAnimation;
  private Animation slideInRightAnimation;

  public SelectDialogAnimator(Activity activity) {
    slideInLeftAnimation =
        AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
    slideInRightAnimation =
        AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
    cameraButton = activity.findViewById(R.id.select_dialog_button_camera);
    galleryButton = activity.findViewById(R.id.select_dialog_button_gallery);
  }

  /**
   * Chooses what to hide by the clicked id: the image container hides only itself, either dialog
   * button hides the whole dialog, and any other id changes nothing.
   */
  public void hideOtherViews(View dialogView, View clickedView, int id) {
    if (id == R.id.select_image_container) {
      clickedView.setVisibility(View.INVISIBLE);
    } else if (id == R.id.select_dialog_button_gallery) {
      dialogView.setVisibility(View.INVISIBLE);
    } else if (id == R.id.select_dialog_button_camera) {
      dialogView.setVisibility(View.INVISIBLE);
    }
  }

  public void showWithAnimation(View dialogView) {
    dialogView.setVisibility(View.VISIBLE);
    // Raising the dialog keeps it drawn above sibling views that overlap it.
    dialogView.bringToFront();

    galleryButton.startAnimation(slideInLeftAnimation);
    cameraButton.startAnimation(slideInRightAnimation);
  }

  /**
   * Returns true only when this call actually hid the dialog; an already invisible or gone dialog
   * is left alone and gives false.
   */
  public boolean hideIfVisible(View dialogView) {
    boolean result = false;
    if (dialogView.getVisibility() == View.VISIBLE) {
      dialogView.setVisibility(View.INVISIBLE);
      result = true;
    }

    return result;
  }
}
