/*
 * Callback pair that reports whether a requested snapshot file was saved.
 */
package com.elvalia.facearlib.masktryon;

/**
 * Result of a picture request: the file was written, or it failed.
 */
public interface PictureListener {
    void onSuccess();

    void onFailure();
}
