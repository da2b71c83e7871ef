/*
 * Each public request method packs its arguments into a Message for the render thread's looper.
 * handleMessage unpacks it there and calls the matching TrackerRenderThread method. Because one
 * looper runs them all, requests run strictly in the order sent; for instance, INIT queued before
 * RESIZE sets up GL first.
 */
package com.elvalia.facearlib.tracker;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Queues commands onto the TrackerRenderThread's looper, so every GL call runs there. It is also
 * the renderer that FaceTracker.getRenderer() hands the editor. The weak reference lets the thread
 * be collected while messages are still queued.
 */
public class TrackerWorkerHandler extends Handler
{
    /**
     * Message codes; each needs a case in handleMessage, which throws on any other code.
     */
    private static final int INIT = 0;
    private static final int RESIZE = 1;
    private static final int TRACK = 2;
    private static final int CAPTURE = 3;
    private static final int RENDER = 4;
    private static final int FRAME_RESULTS = 5;
    private static final int LANDMARK_OVERLAY = 6;
    private static final int UPDATE_LANDMARK = 7;
    private static final int TEXTURE = 8;
    private static final int RELEASE = 9;

    private WeakReference<TrackerRenderThread> threadRef;

    public TrackerWorkerHandler(TrackerRenderThread thread)
    {
        this.threadRef = new WeakReference<>(thread);
    }

    public void requestInit()
    {
        sendMessage(obtainMessage(INIT));
    }

    /** Answered by -998 when masked, else -999. */
    public void requestResize(int width, int height, boolean masked)
    {
        // The boolean is boxed into obj and cast back to Boolean on the render thread.
        sendMessage(obtainMessage(RESIZE, width, height, masked));
    }

    /** Answered by -1001. */
    public void requestTrack()
    {
        sendMessage(obtainMessage(TRACK));
    }

    public void requestCapture()
    {
        sendMessage(obtainMessage(CAPTURE));
    }

    /** Draws the frame; answered by -1000 when a capture was requested. */
    public void requestRender()
    {
        sendMessage(obtainMessage(RENDER));
    }

    /** The filter reads its settings on each draw, so it is reloaded by drawing the frame again. */
    public void reloadFilter()
    {
        requestRender();
    }

    /** Answered by -1004. */
    public void requestFrameResults(int faceIndex)
    {
        sendMessage(obtainMessage(FRAME_RESULTS, faceIndex, 0));
    }

    /** The eye-enlarging strength of a face, -1..1; answered by -1002 with the moved eye points. */
    public void setStrength(int faceIndex, float strength)
    {
        // The float travels boxed in obj as a Float.
        sendMessage(obtainMessage(LANDMARK_OVERLAY, faceIndex, 0, strength));
    }

    /** Moves landmark index (79, 80: the pupils) of a face, in photo pixels; answered by -1005. */
    public void setLandmark(int faceIndex, int index, PointF point)
    {
        sendMessage(obtainMessage(UPDATE_LANDMARK, faceIndex, index, point));
    }

    /** Texture 0, 1 or 2 is answered by -1005, -1008 or -1006. */
    public void requestTexture(int slot, Bitmap bitmap)
    {
        sendMessage(obtainMessage(TEXTURE, slot, 0, bitmap));
    }

    public void requestRelease()
    {
        sendMessage(obtainMessage(RELEASE));
    }

    @Override
    public void handleMessage(Message message)
    {
        TrackerRenderThread thread = this.threadRef.get();
        // Once the thread is collected, queued messages are dropped with a warning instead of run.
        if (thread == null) {
            Log.w("TrackerFragment", "TrackerWorkerHandler.handleMessage: weak ref is null");
            return;
        }
        switch (message.what)
        {
        case INIT:
            thread.initGl();
            break;
        case RESIZE:
            thread.resize(message.arg1, message.arg2, (Boolean) message.obj);
            break;
        case TRACK:
            thread.trackFaces();
            break;
        case CAPTURE:
            thread.requestCapture();
            break;
        case RENDER:
            thread.renderFrame();
            break;
        case FRAME_RESULTS:
            thread.sendFrameResults(message.arg1);
            break;
        case LANDMARK_OVERLAY:
            thread.sendLandmarkOverlay(message.arg1, (Float) message.obj);
            break;
        case UPDATE_LANDMARK:
            thread.updateLandmark(message.arg1, message.arg2, (PointF) message.obj);
            break;
        case TEXTURE:
            // Slots 0 and 1 pick the first and second texture; every other value, such as 5,
            // updates the third.
            if (message.arg1 == 0) {
                thread.updateFirstTexture((Bitmap) message.obj);
            } else if (message.arg1 == 1) {
                thread.updateSecondTexture((Bitmap) message.obj);
            } else {
                thread.updateThirdTexture((Bitmap) message.obj);
            }
            break;
        case RELEASE:
            // Handled like any other message, so requests queued before it still run first.
            thread.releaseLooper();
            break;
        default:
            throw new RuntimeException("TrackerWorkerHandler - unknown message " + message.what);
        }
    }
}
