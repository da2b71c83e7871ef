/*
 * Wraps one EGL window surface created through an EglCore. Every operation goes through that
 * core's display, so the core must stay alive until release. Typical use is makeCurrent, draw,
 * optionally setPresentationTime for an encoder, then swapBuffers.
 */
package com.elvalia.facearlib.masktryon.gles;

import android.opengl.EGL14;
import android.opengl.EGLExt;
import android.view.Surface;

/**
 * An EGL window surface on a Surface or SurfaceTexture, drawn with an EglCore. With
 * releaseSurface set, release also releases the Surface (an encoder's input surface).
 */
public class EglSurface
{
    private EglCore eglCore;
    private android.opengl.EGLSurface eglSurface;
    private Object surface;
    private boolean releaseSurface;

    public EglSurface(EglCore eglCore, Object surface, boolean releaseSurface)
    {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        this.eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent()
    {
        this.eglCore.makeCurrent(this.eglSurface);
    }

    /**
     * False when the surface is lost, for example when the view behind it is gone.
     */
    public boolean swapBuffers()
    {
        return this.eglCore.swapBuffers(this.eglSurface);
    }

    /**
     * The time, in nanoseconds, that an encoder records for the next frame.
     */
    public void setPresentationTime(long nanoseconds)
    {
        // Must be called before swapBuffers so that the time applies to that frame.
        EGLExt.eglPresentationTimeANDROID(this.eglCore.display, this.eglSurface, nanoseconds);
    }

    public int getWidth()
    {
        // Queried from EGL on each call, so it follows the window's current size.
        return this.eglCore.querySurface(this.eglSurface, EGL14.EGL_WIDTH);
    }

    public int getHeight()
    {
        return this.eglCore.querySurface(this.eglSurface, EGL14.EGL_HEIGHT);
    }

    public void release()
    {
        this.eglCore.releaseSurface(this.eglSurface);
        this.eglSurface = EGL14.EGL_NO_SURFACE;
        // Only a Surface is released here; a SurfaceTexture is not released, even with
        // releaseSurface set.
        if (this.releaseSurface && this.surface instanceof Surface) {
            ((Surface) this.surface).release();
        }
        this.surface = null;
    }
}
