package com.elvalia.facearlib.gl;

import android.content.Context;

/**
 * Plain stand-in for the OpenGL ES drawing helper of the face camera (a renderer is not rebuilt
 * here): it keeps which camera faces the user.
 */
public class GlRenderHelper {
    private boolean frontFacing = true;

    public GlRenderHelper(Context context) {
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }
}
