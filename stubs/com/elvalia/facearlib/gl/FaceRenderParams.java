package com.elvalia.facearlib.gl;

/**
 * Plain stand-in for the renderer's per-frame face texture parameters (a renderer is not rebuilt
 * here): the texture scale, and the time and orientation that configure takes, are dropped.
 */
public class FaceRenderParams {
    public FaceRenderParams(float scaleX, float scaleY) {
    }

    public void configure(long time, int rotation, int orientation) {
    }
}
