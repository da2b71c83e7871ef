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
        // masks online
        public static final int my_recycler_view = R.id.my_recycler_view;
        public static final int button_pattern_online_back = R.id.button_pattern_online_back;
        public static final int button_pattern_delete = R.id.button_pattern_delete;
        public static final int recycler_view_pattern_online = R.id.recycler_view_pattern_online;
        public static final int recycler_view_pattern_detail = R.id.recycler_view_pattern_detail;
        public static final int image_view_pattern_detail = R.id.image_view_pattern_detail;
        public static final int text_view_name_pattern_detail = R.id.text_view_name_pattern_detail;
        public static final int text_view_pattern_download = R.id.text_view_pattern_download;
        public static final int progress_bar_pattern_download = R.id.progress_bar_pattern_download;
        public static final int button_pattern_download = R.id.button_pattern_download;
        public static final int pattern_detail_progress_container = R.id.pattern_detail_progress_container;
        public static final int button_pattern_detail_back = R.id.button_pattern_detail_back;
        public static final int pattern_online_image_view = R.id.pattern_online_image_view;
        public static final int circle_progressbar = R.id.circle_progressbar;
        public static final int download_button_item = R.id.download_button_item;
        public static final int mask_detail_image_view = R.id.mask_detail_image_view;
        public static final int mask_delete_image_view = R.id.mask_delete_image_view;
        public static final int mask_delete_text_view = R.id.mask_delete_text_view;
    }

    public static final class LayoutIds {
        public static final int fragment_save = R.layout.fragment_save;
        public static final int effect_and_filter_item_view = R.layout.effect_and_filter_item_view;
        // masks online
        public static final int fragment_mask_online = R.layout.fragment_mask_online;
        public static final int fragment_mask_delete = R.layout.fragment_mask_delete;
        public static final int fragment_mask_detail = R.layout.fragment_mask_detail;
    }

    public static final class Layouts {
        // masks online
        public static final int mask_online_row_layout = R.layout.mask_online_row_layout;
        public static final int mask_detail_row_layout = R.layout.mask_detail_row_layout;
        public static final int mask_delete_row_layout = R.layout.mask_delete_row_layout;
    }

    public static final class Strings {
        public static final int changelog_title = R.string.changelog_title;
        public static final int changelog_text = R.string.changelog_text;
        public static final int permission_warn_storage = R.string.permission_warn_storage;
        public static final int ok = R.string.ok;
        public static final int directory = R.string.directory;
    }

    public static final class Drawables {
        // masks online
        public static final int selector_pattern_downloaded = R.drawable.selector_pattern_downloaded;
        public static final int pattern_place_holder = R.drawable.pattern_place_holder;
    }
}
