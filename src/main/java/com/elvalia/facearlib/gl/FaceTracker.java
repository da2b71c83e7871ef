/*
 * Holds static state for still-image tracking and does the render thread's basic GL setup: a
 * transparent clear colour, no depth test, and a viewport that matches the surface on each resize.
 * The editor reaches the render command queue through getRenderer, which returns the worker held
 * by FaceEngine rather than anything built here.
 */
package com.elvalia.facearlib.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.facearlib.tracker.TrackerWorkerHandler;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The still-image face tracker's GL side. instance exists while the render thread's GL is set up;
 * multiTracker is the tracking SDK's tracker that TrackerFragmentImage creates; imageWidth and
 * imageHeight are the size of the photo being edited.
 */
public class FaceTracker {
    public static FaceTracker instance;
    public static UlsMultiTracker multiTracker;
    public static int imageWidth;
    public static int imageHeight;

    /**
     * The context is not kept, so construction has no side effects.
     */
    public FaceTracker(Context context) {
    }

    /**
     * Called on the render thread once its surface is current.
     */
    public void initialize(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    public void resize(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * The render thread's command queue: what the editor asks of the renderer goes through it.
     */
    public TrackerWorkerHandler getRenderer() {
        return FaceEngine.worker;
    }
}
