package com.elvalia.imagesavelib;

import gov.galtaria.makefiltre.R;

/**
 * Resource ids used by SelectDialogAnimator.
 */
public class ImageSaveResIds {

    public static class AnimationResIds {
        public static final int slide_in_left = R.anim.slide_in_left;
        public static final int slide_in_right = R.anim.slide_in_right;
    }

    public static class ViewResIds {
        public static final int select_image_container = R.id.select_image_container;
        public static final int select_dialog_button_gallery = R.id.select_dialog_button_gallery;
        public static final int select_dialog_button_camera = R.id.select_dialog_button_camera;
    }
}
