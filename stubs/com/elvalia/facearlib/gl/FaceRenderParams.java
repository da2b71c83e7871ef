package com.elvalia.facearlib.gl;

/**
 * Plain stand-in for the renderer's per-frame face texture parameters (a renderer is not rebuilt
 * here): the texture scale, and the time and orientation that configure sets.
 */
public class FaceRenderParams {
    public float scaleX;
    public float scaleY;
    public long time;
    public int rotation;
    public int orientation;

    public FaceRenderParams(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void configure(long time, int rotation, int orientation) {
        this.time = time;
        this.rotation = rotation;
        this.orientation = orientation;
    }
}
