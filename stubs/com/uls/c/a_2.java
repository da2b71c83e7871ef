package com.uls.c;

import android.content.Context;

/**
 * Plain stand-in for the face-tracking SDK's mask renderer (no public name). It would draw the
 * mask over a tracked face with OpenGL ES; there is no GPU here, so it draws nothing.
 */
public class a_2 {
    public a_2(Context context) {
    }

    public void a(float[] shape, float[] confidence, float threshold, int orientation,
                  int width, int height, boolean masked, boolean frontFacing) {
    }
}
