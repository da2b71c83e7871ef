package com.uls.b;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Plain stand-in for an internal class of the face-tracking SDK (no public name): its GL error
 * check, which logs the pending GL error after the named operation.
 */
public class b_2 {
    public static void a(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("UlsGl", op + ": glError " + error);
        }
    }
}
