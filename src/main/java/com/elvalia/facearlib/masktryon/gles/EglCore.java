/*
 * Sets up EGL for one render thread: the default display, an RGBA8888 recordable config and a
 * context, optionally shared with another context. Window surfaces are created from the same
 * config. The package-private helpers let EglSurface make those surfaces current, swap, query and
 * destroy them against this display. The core must outlive its surfaces, and release tears down
 * the context and the display.
 */
package com.elvalia.facearlib.masktryon.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;

/**
 * The EGL display, config and context that a render thread draws with. flags 2 asks for GLES2,
 * flags 3 for GLES3 with a fall back to GLES2.
 */
public class EglCore
{
    EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    EGLContext context = EGL14.EGL_NO_CONTEXT;
    EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags)
    {
        // A null shared context means no sharing.
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        this.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor version go into slots 0 and 1 of one array.
        if (!EGL14.eglInitialize(this.display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // With flags 3, a missing GLES3 config or a failed context creation leaves the context as
        // EGL_NO_CONTEXT, which starts the GLES2 attempt below; flags 2 goes there directly.
        if (flags >= 3) {
            this.config = chooseConfig(3);
            if (this.config != null) {
                this.context = EGL14.eglCreateContext(this.display, this.config, sharedContext,
                        new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE}, 0);
            }
        }
        if (this.context == null || this.context == EGL14.EGL_NO_CONTEXT) {
            this.config = chooseConfig(2);
            this.context = EGL14.eglCreateContext(this.display, this.config, sharedContext,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        }
        // eglGetError reports the last EGL call, so a GLES3 failure followed by a GLES2 success
        // does not throw.
        checkEglError("eglCreateContext");
    }

    private EGLConfig chooseConfig(int version)
    {
        int renderableType = version >= 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                // recordable, so the same config serves a video encoder's input surface
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config; a failed call or zero matches gives null.
        if (!EGL14.eglChooseConfig(this.display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            Log.w("EglCore", "no RGBA8888 config for GLES" + version);
            return null;
        }
        return configs[0];
    }

    /**
     * Uses the config chosen in the constructor, so the surface matches the context.
     */
    EGLSurface createWindowSurface(Object surface)
    {
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(this.display, this.config, surface,
                new int[] {EGL14.EGL_NONE}, 0);
        checkEglError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
        return eglSurface;
    }

    void makeCurrent(EGLSurface eglSurface)
    {
        // The same surface is bound for both drawing and reading.
        if (!EGL14.eglMakeCurrent(this.display, eglSurface, eglSurface, this.context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void makeNothingCurrent()
    {
        if (!EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    boolean swapBuffers(EGLSurface eglSurface)
    {
        return EGL14.eglSwapBuffers(this.display, eglSurface);
    }

    void releaseSurface(EGLSurface eglSurface)
    {
        EGL14.eglDestroySurface(this.display, eglSurface);
    }

    int querySurface(EGLSurface eglSurface, int what)
    {
        int[] value = new int[1];
        // If the query fails, the array keeps its initial 0 and 0 is returned.
        EGL14.eglQuerySurface(this.display, eglSurface, what, value, 0);
        return value[0];
    }

    /**
     * The display and context are released once; later calls do nothing.
     */
    public void release()
    {
        // The context is unbound before it is destroyed and the display is terminated.
        if (this.display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(this.display, this.context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(this.display);
        }
        this.display = EGL14.EGL_NO_DISPLAY;
        this.context = EGL14.EGL_NO_CONTEXT;
        this.config = null;
    }

    private static void checkEglError(String op)
    {
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            // The code is printed in hex, so for example error 12291 prints as 0x3003.
            throw new RuntimeException(op + ": EGL error: 0x" + Integer.toHexString(error));
        }
    }
}
