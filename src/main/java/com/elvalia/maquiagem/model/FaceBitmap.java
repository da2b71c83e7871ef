/*
 * Pairs a bitmap with a FaceRegion. Both are set in the constructor, and there are no setters.
 */
package com.elvalia.maquiagem.model;

import android.graphics.Bitmap;

public class FaceBitmap {
    private Bitmap bitmap;
    private FaceRegion face;

    public FaceBitmap(Bitmap bitmap, FaceRegion face) {
        this.bitmap = bitmap;
        this.face = face;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public FaceRegion getFace() {
        return face;
    }
}
