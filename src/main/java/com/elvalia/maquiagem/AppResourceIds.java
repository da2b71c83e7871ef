package com.elvalia.maquiagem;

/** Resource ids of the makeup editor, by kind, as the editor's files name them. */
public final class AppResourceIds {

    public static final class Ids {
        public static final int customSeekBar = R.id.customSeekBar;
        public static final int maq_recycle_color_picker = R.id.maq_recycle_color_picker;
        public static final int maq_recycler_image_view = R.id.maq_recycler_image_view;
        public static final int maq_recycler_none_image_view = R.id.maq_recycler_none_image_view;
        public static final int maq_seekbar_multi_1 = R.id.maq_seekbar_multi_1;
        public static final int maq_seekbar_multi_2 = R.id.maq_seekbar_multi_2;
        public static final int maq_seekbar_single = R.id.maq_seekbar_single;
    }

    public static final class id {
        public static final int beauty_acne_help_layout = R.id.beauty_acne_help_layout;
        public static final int beauty_button_acne = R.id.beauty_button_acne;
        public static final int beauty_button_base = R.id.beauty_button_base;
        public static final int beauty_button_blush = R.id.beauty_button_blush;
        public static final int beauty_button_brighten = R.id.beauty_button_brighten;
        public static final int beauty_button_contour = R.id.beauty_button_contour;
        public static final int beauty_button_enlarge = R.id.beauty_button_enlarge;
        public static final int beauty_button_eye_bag = R.id.beauty_button_eye_bag;
        public static final int beauty_button_eyecolor = R.id.beauty_button_eyecolor;
        public static final int beauty_button_eyelash = R.id.beauty_button_eyelash;
        public static final int beauty_button_eyeline = R.id.beauty_button_eyeline;
        public static final int beauty_button_lips = R.id.beauty_button_lips;
        public static final int beauty_button_nose = R.id.beauty_button_nose;
        public static final int beauty_button_skin = R.id.beauty_button_skin;
        public static final int beauty_button_slim = R.id.beauty_button_slim;
        public static final int beauty_button_teeth = R.id.beauty_button_teeth;
        public static final int landmark_view_container = R.id.landmark_view_container;
        public static final int maq_back = R.id.maq_back;
        public static final int maq_blush_color_label = R.id.maq_blush_color_label;
        public static final int maq_blush_pattern_label = R.id.maq_blush_pattern_label;
        public static final int maq_button_save_image = R.id.maq_button_save_image;
        public static final int maq_contour_color_label = R.id.maq_contour_color_label;
        public static final int maq_contour_pattern_label = R.id.maq_contour_pattern_label;
        public static final int maq_eyelash_color_label = R.id.maq_eyelash_color_label;
        public static final int maq_eyelash_pattern_label = R.id.maq_eyelash_pattern_label;
        public static final int maq_eyeline_color_label = R.id.maq_eyeline_color_label;
        public static final int maq_eyeline_pattern_label = R.id.maq_eyeline_pattern_label;
        public static final int maq_help = R.id.maq_help;
        public static final int maq_landmark_apply = R.id.maq_landmark_apply;
        public static final int maq_landmark_preview = R.id.maq_landmark_preview;
        public static final int maq_main_layout = R.id.maq_main_layout;
        public static final int maq_recycle_color_picker = R.id.maq_recycle_color_picker;
        public static final int maq_recycler_image_view = R.id.maq_recycler_image_view;
        public static final int maq_recycler_none_image_view = R.id.maq_recycler_none_image_view;
        public static final int maq_switch_mouth = R.id.maq_switch_mouth;
        public static final int maq_switch_mouth_label = R.id.maq_switch_mouth_label;
    }

    public static final class ResourceIds {
        public static final int maq_recycler_item_border = R.drawable.maq_recycler_item_border;
        public static final int maq_recycler_item_border_rect = R.drawable.maq_recycler_item_border_rect;
        public static final int maq_recycler_item_border_selected = R.drawable.maq_recycler_item_border_selected;
        public static final int maq_recycler_item_border_selected_rect = R.drawable.maq_recycler_item_border_selected_rect;
        public static final int maq_recycler_item_none_selected_border = R.drawable.maq_recycler_item_none_selected_border;
    }

    public static final class color {
        public static final int beauty_color_recylcer_bg = R.color.beauty_color_recylcer_bg;
    }

    public static final class Colors {
        public static final int colorAccent = R.color.colorAccent;
    }

    public static final class layout {
        public static final int activity_manuel_landmark = R.layout.activity_manuel_landmark;
        public static final int maq_acne_help = R.layout.maq_acne_help;
        public static final int maq_image_view_item = R.layout.maq_image_view_item;
    }

    public static final class Layouts {
        public static final int maq_color_view_item = R.layout.maq_color_view_item;
    }

    public static final class string {
        public static final int detectFailed = R.string.detectFailed;
        public static final int mouth_closed = R.string.mouth_closed;
        public static final int mouth_open = R.string.mouth_open;
    }

    public static final class drawable {
        public static final int beauty_lens = R.drawable.beauty_lens;
    }

    public static final class Dimens {
        public static final int maq_start_point_seekbar_height = R.dimen.maq_start_point_seekbar_height;
    }
}
