package com.elvalia.facearlib;

/** Resource ids of the face-camera library, by kind. */
public final class ResourceIds {

    public static final class Ids {
    }

    public static final class LayoutIds {
    }

    public static final class Layouts {
    }

    public static final class Strings {
        public static final int permission_warn_storage = R.string.permission_warn_storage;
        public static final int ok = R.string.ok;
    }

    public static final class Drawables {
    }
}
