package com.elvalia.facearlib.gl;

import android.content.Context;

/**
 * Plain stand-in for the OpenGL ES drawing helper of the face camera (a renderer is not rebuilt
 * here): it is told which camera faces the user and draws nothing.
 */
public class GlRenderHelper {
    public GlRenderHelper(Context context) {
    }

    public void setFrontFacing(boolean frontFacing) {
    }
}
