/*
 * Static entry points that pass editor requests to the current still-image worker handler. Each
 * one reads the volatile worker and does nothing when it is null. Calls made before the photo
 * fragment's view exists, or after it is destroyed, are dropped without an answer.
 */
package com.elvalia.facearlib.tracker;

import android.graphics.Bitmap;

/**
 * What the makeup editor asks of the still-image tracker. Each call is queued on the render thread
 * of the TrackerFragmentImage that is running; the answer comes back to the editor's handler as a
 * message (see TrackerRenderThread).
 */
public class FaceEngine
{
    /**
     * The running render thread's queue, set by TrackerFragmentImage; null while none runs.
     */
    public static volatile TrackerWorkerHandler worker;

    /**
     * The surface is sized (-999 or -998): find the faces in the photo, answered by -1001.
     */
    public static void onTrackerEvent()
    {
        if (worker != null) {
            worker.requestTrack();
        }
    }

    /**
     * The next rendered frame is read back and sent under -1000.
     */
    public static void refresh()
    {
        if (worker != null) {
            worker.requestCapture();
        }
    }

    /**
     * Sends the chosen face's landmarks and pupils again, under -1004.
     */
    public static void selectFace(int faceIndex)
    {
        if (worker != null) {
            worker.requestFrameResults(faceIndex);
        }
    }

    /** Answered by -1005. */
    public static void setSourceBitmap(Bitmap bitmap)
    {
        if (worker != null) {
            // Slots 0, 1 and 2 are the source, result and mask bitmaps; TrackerWorkerHandler sends
            // any other slot to the third texture.
            worker.requestTexture(0, bitmap);
        }
    }

    /** Answered by -1008. */
    public static void setResultBitmap(Bitmap bitmap)
    {
        if (worker != null) {
            worker.requestTexture(1, bitmap);
        }
    }

    /** Answered by -1006. */
    public static void setMaskBitmap(Bitmap bitmap)
    {
        if (worker != null) {
            worker.requestTexture(2, bitmap);
        }
    }
}
