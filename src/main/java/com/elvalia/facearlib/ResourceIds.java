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
    }

    public static final class Drawables {
    }
}
