package com.elvalia.lyrebirdlibrary;

import gov.galtaria.makefiltre.R;

/**
 * Resource ids used by the crop library.
 */
public class AppResources {

    public static class Layout {
        public static final int fragment_crop = R.layout.fragment_crop;
    }

    public static class Id {
        public static final int crop_view_container = R.id.crop_view_container;
        public static final int button1 = R.id.button1;
        public static final int button2 = R.id.button2;
        public static final int button3 = R.id.button3;
        public static final int button4 = R.id.button4;
        public static final int button5 = R.id.button5;
        public static final int button6 = R.id.button6;
        public static final int button7 = R.id.button7;
        public static final int button8 = R.id.button8;
        public static final int button9 = R.id.button9;
        public static final int button10 = R.id.button10;
        public static final int button11 = R.id.button11;
        public static final int button_ok = R.id.button_ok;
        public static final int button_apply_action = R.id.button_apply_action;
        public static final int button_cancel_action = R.id.button_cancel_action;
    }

    public static class Drawable {
        public static final int crop_border = R.drawable.crop_border;
        public static final int crop_border_selected = R.drawable.crop_border_selected;
    }

    public static class dimen {
        public static final int crop_button_size = R.dimen.crop_button_size;
        public static final int toolbar_height = R.dimen.toolbar_height;
    }
}
