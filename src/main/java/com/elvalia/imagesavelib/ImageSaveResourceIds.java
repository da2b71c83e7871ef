package com.elvalia.imagesavelib;

import gov.galtaria.makefiltre.R;

/**
 * Resource ids used by the image save library.
 */
public class ImageSaveResourceIds {

    public static class string {
        public static final int facebook_redirect_url = R.string.facebook_redirect_url;
    }
}
