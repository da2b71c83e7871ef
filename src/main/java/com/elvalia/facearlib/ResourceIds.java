package com.elvalia.facearlib;

/** Resource ids of the face-camera library, by kind. */
public final class ResourceIds {

    public static final class Ids {
        public static final int face_banner_ad_id = R.id.face_banner_ad_id;
        public static final int image_view = R.id.image_view;
        public static final int video_view = R.id.video_view;
        public static final int item_icon = R.id.item_icon;
        public static final int item_text = R.id.item_text;
        public static final int item_progress = R.id.item_progress;
        public static final int pattern_fragment_container = R.id.pattern_fragment_container;
    }

    public static final class LayoutIds {
        public static final int fragment_save = R.layout.fragment_save;
        public static final int effect_and_filter_item_view = R.layout.effect_and_filter_item_view;
    }

    public static final class Layouts {
    }

    public static final class Strings {
        public static final int changelog_title = R.string.changelog_title;
        public static final int changelog_text = R.string.changelog_text;
        public static final int permission_warn_storage = R.string.permission_warn_storage;
        public static final int ok = R.string.ok;
    }

    public static final class Drawables {
    }
}
