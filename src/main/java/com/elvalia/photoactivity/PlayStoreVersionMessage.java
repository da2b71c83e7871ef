/*
 * Plain data holder with getters only; the fields are set by reflection when the JSON is read, so
 * a key missing from the file leaves its getter returning null.
 */
package com.elvalia.photoactivity;

/**
 * One message of the store-version file: the name it is picked by (a language) and the title and
 * text that the version dialog shows. Filled by Gson from the file's JSON keys.
 */
public class PlayStoreVersionMessage {
    private String name;
    private String title;
    private String message;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
