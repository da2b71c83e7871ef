package com.elvalia.facearlib.masktryon;

/**
 * Result of a picture request: the file was written, or it failed.
 */
public interface MaskTryOnListener2 {
    void onSuccess();

    void onFailure();
}
