/*
 * Runs a dedicated looper thread that owns an EGL context, draws a source bitmap through the
 * filter renderer onto a surface, and runs multi-face tracking on that same bitmap. Callers start
 * the thread, block in waitUntilReady until run has built the looper, the TrackerWorkerHandler and
 * the EglCore, and then post work through getWorker. GL work has to happen on this thread, because
 * initGl makes the surface current here. trackFaces fills per-face result arrays and keeps deep
 * copies in the saved arrays, which sendFrameResults restores before it reports. Landmarks are
 * normalised by the source size and pushed into FilterRenderer.EffectSettings, and results reach
 * the caller as Messages with negative codes on resultHandler.
 */
package com.elvalia.facearlib.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import app.filter.FilterRenderer;

import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.masktryon.gles.EglCore;
import com.elvalia.facearlib.masktryon.gles.EglSurface;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TrackerRenderThread extends Thread
{
    /**
     * Created inside run so it binds to this thread's looper. It is volatile so that callers on
     * other threads see it once waitUntilReady returns, and it reads null again after the loop has
     * quit.
     */
    private volatile TrackerWorkerHandler worker;
    /**
     * Slots 0 to 2 hold the source textures from createSourceTextures and slot 3 holds the overlay
     * texture from createOverlayTexture. A value of -1 marks a slot that has not been generated
     * yet. The whole array is handed to the effect renderer on every frame.
     */
    private int[] textureIds = {-1, -1, -1, -1};
    private EglCore glContext;
    private EglSurface eglSurface;

    /**
     * Guards ready, and is the monitor that run notifies and waitUntilReady waits on.
     */
    private final Object lock = new Object();

    private boolean ready = false;
    private String activationKey = "Activation Key";
    /**
     * Starts true, so the first frame drawn by renderFrame or renderOverlay is read back and
     * posted without any call to requestCapture. Both render paths share this one flag, so
     * whichever renders first after a request consumes it.
     */
    private boolean captureRequested = true;

    private Bitmap sourceBitmap;
    private int sourceWidth;
    private int sourceHeight;
    private int overlayWidth;
    private int overlayHeight;

    private SurfaceHolder surfaceHolder;
    private Handler resultHandler;
    private Context context;

    private int viewWidth;
    private int viewHeight;

    private int clearState;
    /**
     * Checked at the top of renderFrame, renderOverlay, trackFaces and sendFrameResults, each of
     * which returns at once while it is true. No method in this class sets it.
     */
    public boolean stopped;

    private int maxFaces;
    /**
     * Current per-face results, indexed by face slot from 0 to maxFaces - 1. A null row means
     * there is no data for that slot. updateLandmark edits rows of shapes and pupils in place.
     */
    private float[][] shapes;
    private float[][] confidences;
    private float[][] transforms;
    private float[] poseQualities;
    private float[][] pupils;
    private float[][] gazes;

    /**
     * Deep copies taken at the end of trackFaces. sendFrameResults copies them back over the
     * current arrays, which discards any edits made since tracking.
     */
    private float[][] savedShapes;
    private float[][] savedConfidences;
    private float[][] savedTransforms;
    private float[] savedPoseQualities;
    private float[][] savedPupils;
    private float[][] savedGazes;

    private boolean faceFound = false;
    private boolean drawingOverlay = false;
    /**
     * Seven x,y pairs per eye: the left eye fills entries 0 to 13 and the right eye fills 14 to
     * 27. sendEyePoints writes them only while drawingOverlay is true.
     */
    private float[] overlayLandmarks = new float[28];

    // Axis selectors for averageCoordinate
    private static boolean useXAxis = true;
    private static boolean useYAxis = false;

    /**
     * Only stores the arguments and sizes the per-face arrays to maxFaces; it touches no GL or
     * tracker state, since the EGL context is created later in run on the new thread. The source
     * bitmap's size is read once here and used to normalise every landmark, so sourceBitmap must
     * be non-null and must keep these dimensions.
     */
    public TrackerRenderThread(SurfaceHolder holder, Context context, String activationKey, int maxFaces, Bitmap sourceBitmap, Handler resultHandler)
    {
        this.activationKey = activationKey;
        this.maxFaces = maxFaces;
        this.sourceBitmap = sourceBitmap;
        this.resultHandler = resultHandler;
        this.sourceWidth = this.sourceBitmap.getWidth();
        this.sourceHeight = this.sourceBitmap.getHeight();

        this.surfaceHolder = holder;
        this.context = context;

        shapes = new float[this.maxFaces][];
        confidences = new float[this.maxFaces][];
        transforms = new float[this.maxFaces][];
        poseQualities = new float[this.maxFaces];
        pupils = new float[this.maxFaces][];
        gazes = new float[this.maxFaces][];
        savedShapes = new float[this.maxFaces][];
        savedConfidences = new float[this.maxFaces][];
        savedTransforms = new float[this.maxFaces][];
        savedPoseQualities = new float[this.maxFaces];
        savedPupils = new float[this.maxFaces][];
        savedGazes = new float[this.maxFaces][];
    }

    /**
     * Prepares a looper, then creates the handler and the EGL context before setting ready, so a
     * caller released from waitUntilReady finds both in place. Looper.loop blocks until
     * releaseLooper quits it. Only then are the surface and the context released on the thread
     * that owned them, and worker and ready are cleared so that getWorker returns null afterwards.
     */
    @Override
    public void run()
    {
        Looper.prepare();
        this.worker = new TrackerWorkerHandler(this);
        this.glContext = new EglCore(null, 3);
        synchronized (this.lock)
        {
            this.ready = true;
            this.lock.notify();
        }
        Log.d("TrackerFragment", "render looper started");
        Looper.loop();
        Log.d("TrackerFragment", "render looper quit");
        this.releaseGl();
        this.glContext.release();

        this.worker = null;
        synchronized (this.lock)
        {
            this.ready = false;
        }

    }

    /**
     * Blocks the caller until run has set ready. The while loop rechecks the flag after every
     * wake-up, and an interrupt is printed and the wait resumes, so this returns only once ready
     * is true.
     */
    public void waitUntilReady()
    {
        synchronized (this.lock)
        {
            while (!this.ready)
            {
                try
                {
                    this.lock.wait();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null before run has created the handler and again after the loop has quit, so
     * callers go through waitUntilReady first.
     */
    public TrackerWorkerHandler getWorker() {
        return worker;
    }

    /**
     * Looper.myLooper returns the looper of the calling thread, so this ends run's loop only when
     * it is called on this render thread, as renderFrame and renderOverlay do after a failed swap.
     */
    void releaseLooper()
    {
        // zero the shared array of the tracker library
        for (int index = 0; index < com.uls.b.a_2.E.length; index++)
        {
            com.uls.b.a_2.E[index] = 0;
        }

        Looper.myLooper().quit();
    }

    /**
     * Must run on this thread before any drawing. It wraps the holder's surface in an EglSurface
     * and makes it current, because the GL calls in createSourceTextures need a current context.
     * The tracker is then activated with activationKey and initialised, in that order, before a
     * new FaceTracker replaces the static instance. Any exception is printed and stops the
     * sequence at that step, so the later steps do not run.
     */
    void initGl()
    {
        try {
            this.eglSurface =
                    new EglSurface(this.glContext, this.surfaceHolder.getSurface(), false);

            this.eglSurface.makeCurrent();
            if (!this.createSourceTextures())
            {
                throw new RuntimeException("Error creating source texture");
            }

            FaceTracker.multiTracker.activate(this.activationKey);
            FaceTracker.multiTracker.initialise();
            //initialize FaceTracker
            FaceTracker.instance = new FaceTracker(this.context);
            FaceTracker.instance.initialize(null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Records the view size that renderSourceTarget and the readback in renderFrame use, then
     * resizes the face tracker, sets the GL viewport and sets up FilterRenderer with the same
     * size. The caller learns of completion through -998 when masked is true and through -999
     * otherwise; for example, resize(720, 1280, true) posts -998.
     */
    void resize(int w, int h, boolean masked)
    {
        try {
            this.viewWidth = w;
            this.viewHeight = h;
            FaceTracker.instance.resize(null, w, h);
            GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);

            FilterRenderer.setContext(this.context);
            FilterRenderer.setup(w, h);

            Message msg = masked ?
                    Message.obtain(this.resultHandler, -998) :
                    Message.obtain(this.resultHandler, -999);

            msg.sendToTarget();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Called from run after the loop ends. It releases the window surface first and then detaches
     * the context with makeNothingCurrent, leaving run to release the EglCore itself. It also
     * drops the static FaceTracker instance.
     */
    private void releaseGl()
    {
        try {
            if (this.eglSurface != null) {
                this.eglSurface.release();
                this.eglSurface = null;
            }

            //destroy face tracker
            FaceTracker.instance = null;

            this.glContext.makeNothingCurrent();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Generates three texture names into slots 0 to 2 and gives each one the full source bitmap as
     * RGBA with nearest filtering, so all three start at sourceWidth by sourceHeight. The later
     * updates use texSubImage2D at offset 0,0, which in GL must fit inside that size, so update
     * bitmaps cannot be larger than the source. Returns false only when glGetError reports a
     * failure right after generation.
     */
    private boolean createSourceTextures()
    {
        // Set up the texture.
        GLES20.glGenTextures(3, this.textureIds, 0);
        // Check if textures generated correctly.
        com.uls.b.b_2.a("glGenTextures");

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            Log.e("TrackerFragment", "glGenTextures failed creating srcTexture");
            return false;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);

        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.sourceBitmap, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);

        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.sourceBitmap, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[2]);

        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.sourceBitmap, 0);

        return true;
    }

    /**
     * Replaces the pixels of texture slot 0 in place, without reallocating it, and posts -1005.
     * The two methods that follow do the same for slots 1 and 2, posting -1008 and -1006.
     */
    void updateFirstTexture(Bitmap bitmap)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        Message.obtain(this.resultHandler, -1005).sendToTarget();
    }

    void updateSecondTexture(Bitmap bitmap)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[1]);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        Message.obtain(this.resultHandler, -1008).sendToTarget();
    }

    void updateThirdTexture(Bitmap bitmap)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[2]);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        Message.obtain(this.resultHandler, -1006).sendToTarget();
    }

    /**
     * Allocates texture slot 3 from the overlay bitmap. The overlay bitmap's size, not the
     * source's, then drives the viewport and readback in renderOverlay. On a GL error it logs and
     * returns without uploading or posting -1005, but the overlay size has already been recorded.
     */
    void createOverlayTexture(Bitmap sourceBitmap)
    {
        this.overlayWidth = sourceBitmap.getWidth();
        this.overlayHeight = sourceBitmap.getHeight();

        int[] buffer = new int[1];
        GLES20.glGenTextures(1, buffer, 0);
        this.textureIds[3] = buffer[0];
        // Check if the texture generated correctly.
        com.uls.b.b_2.a("glGenTextures");

        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            Log.e("TrackerFragment", "glGenTextures failed creating srcTexture");
            return;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[3]);

        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_NEAREST);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_NEAREST);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, sourceBitmap, 0);
        Message.obtain(this.resultHandler, -1005).sendToTarget();
    }

    /**
     * Overwrites slot 3 from offset 0,0, so the bitmap must fit the size given to
     * createOverlayTexture. Posts the same -1005 code that texture creation posts.
     */
    void updateOverlayTexture(Bitmap bitmap)
    {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[3]);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        Message.obtain(this.resultHandler, -1005).sendToTarget();
    }

    /**
     * Draws one frame of the source textures, optionally reads it back, then presents it. The
     * readback has to come before swapBuffers, because EGL does not define the back buffer's
     * content after a swap. The buffer holds viewWidth * viewHeight * 4 bytes, so 720 x 1280 gives
     * 3,686,400 bytes, and glReadPixels fills it starting from the bottom row. A failed swap quits
     * the looper, which ends run and releases GL.
     */
    void renderFrame()
    {
        if (this.stopped)
        {
            // keep rendering loop closed
            return;
        }

        try {
            this.renderSourceTarget();

            if (this.captureRequested) {
                ByteBuffer buffer =
                        ByteBuffer.allocateDirect(this.viewWidth * this.viewHeight * 4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.rewind();
                GLES20.glReadPixels(
                        0,
                        0,
                        this.viewWidth,
                        this.viewHeight,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        buffer);
                final Bitmap bmp =
                        Bitmap.createBitmap(
                                this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                buffer.rewind();
                bmp.copyPixelsFromBuffer(buffer);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", bmp);
                Message msg = Message.obtain(this.resultHandler, -1000);
                msg.setData(bundle);
                msg.sendToTarget();

                // Cleared only after the message is posted, so a readback that throws leaves the
                // request armed for the next frame.
                this.captureRequested = false;
            }

            if (!this.eglSurface.swapBuffers()) {
                Log.e("TrackerFragment", "swapBuffers failed, killing renderer thread");
                this.releaseLooper();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Follows the same flow as renderFrame, but draws texture slot 3 through the mask filter and
     * reads back overlayWidth by overlayHeight pixels. The bitmap is posted under -1007 instead of
     * -1000. createOverlayTexture must have run first; otherwise the overlay size is zero and slot
     * 3 still holds -1.
     */
    void renderOverlay()
    {
        if (this.stopped)
        {
            // keep rendering loop closed
            return;
        }

        try {
            this.renderOverlayTarget();

            if (this.captureRequested) {
                ByteBuffer buffer =
                        ByteBuffer.allocateDirect(this.overlayWidth * this.overlayHeight * 4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.rewind();
                GLES20.glReadPixels(
                        0,
                        0,
                        this.overlayWidth,
                        this.overlayHeight,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        buffer);
                final Bitmap bmp =
                        Bitmap.createBitmap(
                                this.overlayWidth, this.overlayHeight, Bitmap.Config.ARGB_8888);
                buffer.rewind();
                bmp.copyPixelsFromBuffer(buffer);
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", bmp);
                Message msg = Message.obtain(this.resultHandler, -1007);
                msg.setData(bundle);
                msg.sendToTarget();

                this.captureRequested = false;
            }

            if (!this.eglSurface.swapBuffers()) {
                Log.e("TrackerFragment", "swapBuffers failed, killing renderer thread");
                this.releaseLooper();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Detects and tracks faces in sourceBitmap, fills the per-face arrays, snapshots them into the
     * saved arrays and posts the outcome under -1001. Every slot is rewritten on each call, with
     * null or zero where no face was found, so results from an earlier call do not carry over.
     * When slot 0 has a transform, the largest face is chosen and its points are pushed to the
     * effect settings before the bundle is filled.
     */
    void trackFaces()
    {
        if (this.stopped)
        {
            // keep rendering loop closed
            return;
        }

        // getPixels yields one packed ARGB int per pixel. Writing those ints through an IntBuffer
        // view of a heap ByteBuffer, which is big-endian by default, lays each pixel out as the
        // bytes A, R, G, B, matching the ARGB type passed to the tracker.
        int[] pixels = new int[this.sourceWidth * this.sourceHeight];
        this.sourceBitmap.getPixels(pixels, 0, this.sourceWidth, 0, 0, this.sourceWidth, this.sourceHeight);
        ByteBuffer byteBuffer = ByteBuffer.allocate(pixels.length * 4);
        final IntBuffer intBuffer = byteBuffer.asIntBuffer();
        intBuffer.put(pixels);
        final byte[] data = byteBuffer.array();

        // Detection runs first, and only a positive count leads to the update passes below.
        boolean facesFound = FaceTracker.multiTracker.findFacesAndAdd(data, this.sourceWidth, this.sourceHeight, 0, UlsMultiTracker.ImageDataType.ARGB) > 0;

        if (!faceFound && facesFound)
        {
            faceFound = true;
        }

        if (facesFound)
        {
            // refine the tracking up to five times while faces are still tracked
            int trackedCount = 5;
            int iter = 0;
            // Stops after five passes or as soon as update reports zero tracked faces.
            // trackedCount starts at 5 only so that the first pass runs.
            while (iter < 5 && trackedCount != 0)
            {
                trackedCount = FaceTracker.multiTracker.update(data, this.sourceWidth, this.sourceHeight, UlsMultiTracker.ImageDataType.ARGB);
                Log.d("MediaRecorder", "Tracked faces: " + String.valueOf(trackedCount));
                iter++;
            }

            for (int index = 0; index < this.maxFaces; index++)
            {
                this.shapes[index] = FaceTracker.multiTracker.getShape(index);
                this.confidences[index] = FaceTracker.multiTracker.getConfidence(index);
                float[] translation = FaceTracker.multiTracker.getTranslationInImage(index);
                if (translation != null)
                {
                    // Per-face layout: entries 0 to 2 are the three rotation angles, entries 3 and
                    // 4 are the translation, and entry 5 is the scale. The largest-face search
                    // below compares entry 5.
                    this.transforms[index] = new float[6];
                    float[] angles = FaceTracker.multiTracker.getRotationAngles(index);
                    this.transforms[index][0] = angles[0];
                    this.transforms[index][1] = angles[1];
                    this.transforms[index][2] = angles[2];
                    this.transforms[index][3] = translation[0];
                    this.transforms[index][4] = translation[1];
                    this.transforms[index][5] = FaceTracker.multiTracker.getScaleInImage(index);
                }
                else {
                    this.transforms[index] = null;
                }

                this.poseQualities[index] = FaceTracker.multiTracker.getPoseQuality(index);
                this.gazes[index] = FaceTracker.multiTracker.getGaze(index);
                this.pupils[index] = FaceTracker.multiTracker.getPupils(index);
            }
        }
        else
        {
            for (int index = 0; index < this.maxFaces; index++)
            {
                this.shapes[index] = null;
                this.confidences[index] = null;
                this.transforms[index] = null;
                this.poseQualities[index] = 0f;
                this.gazes[index] = null;
                this.pupils[index] = null;
            }
        }

        // These are deep copies, so later edits to the current rows by updateLandmark leave this
        // snapshot intact for sendFrameResults.
        this.savedShapes = this.copyArray(this.shapes);
        this.savedConfidences = this.copyArray(this.confidences);
        this.savedTransforms = this.copyArray(this.transforms);
        this.savedPoseQualities = Arrays.copyOf(this.poseQualities, this.maxFaces);
        this.savedGazes = this.copyArray(this.gazes);
        this.savedPupils = this.copyArray(this.pupils);

        Bundle bundle = new Bundle();

        // A transform in slot 0 gates all of the output below; without one, the -1001 message
        // carries an empty bundle.
        if (this.transforms[0] != null)
        {
            if (this.shapes != null) {
                // Picks the face with the greatest scale, starting from slot 0, and a tie keeps
                // the lower slot. For example, scales of 1.2, null and 1.5 select slot 2.
                float scaleX = this.transforms[0][5];
                int largestFaceIndex = 0;
                for (int i = 0; i < this.maxFaces; i++) {
                    if (this.transforms[i] != null && this.transforms[i][5] > scaleX) {
                        scaleX = this.transforms[i][5];
                        largestFaceIndex = i;
                    }
                }

                FilterRenderer.EffectSettings.setMode(1);
                sendEyePoints(largestFaceIndex, 0);
                sendJawPoints(largestFaceIndex);
                sendFeaturePoints(largestFaceIndex);
                sendJawWidth(largestFaceIndex);
                sendCheekPoints(largestFaceIndex);

                // Counts the non-null shape rows; the landmark array below holds 198 floats for
                // each counted face.
                int faceCount = 0;
                for (float[] shape : this.shapes)
                {
                    if (shape != null)
                    {
                        faceCount++;
                    }
                }

                // For a faceCount of 2 this allocates 396 floats, with row n copied to offset n *
                // 198; rows are read from slots 0 up to faceCount - 1.
                float[] landmarks = new float[faceCount * 198];
                for (int index = 0; index < faceCount; index++)
                {
                    if (this.shapes[index] != null)
                    {
                        System.arraycopy(this.shapes[index], 0, landmarks, index * 198, 198);
                    }
                }

                // Four floats per face, copied from the first four entries of each pupil row.
                // sendEyePoints reads entries 0 and 1 as the left pupil and entries 2 and 3 as the
                // right pupil.
                float[] pupils = null;
                if (this.pupils != null)
                {
                    pupils = new float[faceCount * 4];
                    for (int index = 0; index < faceCount; index++)
                    {
                        if (this.pupils[index] != null)
                        {
                            System.arraycopy(this.pupils[index], 0, pupils, index * 4, 4);
                        }
                    }
                }

                if (this.shapes != null) {
                    bundle.putFloatArray("landmarks", landmarks);
                    bundle.putFloatArray("pupils", pupils);
                    bundle.putInt("faceCount", faceCount);
                    bundle.putInt("faceIndex", largestFaceIndex);
                }
            }
        }

        // Posted on every call that is not stopped, whether or not any faces were found.
        Message msg = Message.obtain(this.resultHandler, -1001);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Replaces the current arrays with fresh ones of maxFaces slots, with every row null and every
     * quality 0.
     */
    private void resetResults()
    {
        this.shapes = new float[this.maxFaces][];
        this.confidences = new float[this.maxFaces][];
        this.transforms = new float[this.maxFaces][];
        this.poseQualities = new float[this.maxFaces];
        this.pupils = new float[this.maxFaces][];
        this.gazes = new float[this.maxFaces][];
    }

    /**
     * Reports one chosen face from the last tracking snapshot. Copying the saved arrays back
     * discards any landmark edits made by updateLandmark since trackFaces, and the effect settings
     * are recomputed from that snapshot. The landmarks and pupils put under -1004 are the rows for
     * faceIndex alone, and either may be null if that slot held no face.
     */
    void sendFrameResults(int faceIndex)
    {
        if (this.stopped)
        {
            // keep rendering loop closed
            return;
        }

        this.resetResults();
        this.shapes = this.copyArray(this.savedShapes);
        this.confidences = this.copyArray(this.savedConfidences);
        this.transforms = this.copyArray(this.savedTransforms);
        this.poseQualities = Arrays.copyOf(this.savedPoseQualities, this.maxFaces);
        this.gazes = this.copyArray(this.savedGazes);
        this.pupils = this.copyArray(this.savedPupils);

        Bundle bundle = new Bundle();

        // As in trackFaces, output depends on slot 0 having a transform, even when faceIndex
        // selects another slot.
        if (this.transforms[0] != null)
        {
            FilterRenderer.EffectSettings.setMode(1);
            sendEyePoints(faceIndex, 0);
            sendJawPoints(faceIndex);
            sendFeaturePoints(faceIndex);
            sendJawWidth(faceIndex);
            sendCheekPoints(faceIndex);

            float[] landmarks = this.shapes[faceIndex];
            float[] pupils = this.pupils[faceIndex];
            if (this.shapes != null) {
                bundle.putFloatArray("landmarks", landmarks);
                bundle.putFloatArray("pupils", pupils);
            }
        }

        Message msg = Message.obtain(this.resultHandler, -1004);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Setting drawingOverlay around these calls makes sendEyePoints also fill overlayLandmarks,
     * with eye points shifted by -0.4 * mod. For a mod of 1, points near an eye's centre move
     * outward by up to 40 percent of their offset. The flag is lowered again after -1002 is
     * posted. This method reads the current arrays, so edits made by updateLandmark show up here.
     */
    void sendLandmarkOverlay(int faceIndex, float mod)
    {
        this.drawingOverlay = true;
        Bundle bundle = new Bundle();
        if (this.transforms[faceIndex] != null)
        {
            sendEyePoints(faceIndex, -0.4f * mod);
            sendJawPoints(faceIndex);
            sendFeaturePoints(faceIndex);
            sendJawWidth(faceIndex);
            sendCheekPoints(faceIndex);

            if (this.overlayLandmarks != null) {
                bundle.putFloatArray("landmarks", this.overlayLandmarks);
            }
        }

        Message msg = Message.obtain(this.resultHandler, -1002);
        msg.setData(bundle);
        msg.sendToTarget();

        this.drawingOverlay = false;
    }

    /**
     * Moves one point of face faceIndex and posts -1005 with an empty bundle. Indices 0 to 78
     * address shape entries index * 2 and index * 2 + 1, so index 36 writes entries 72 and 73.
     * Indices 79 and 80 address pupil entries 0,1 and 2,3. The message is posted even when the
     * target row is empty and nothing changed.
     */
    void updateLandmark(int faceIndex, int index, PointF point)
    {
        // indices from 79 on address the pupils
        if (index < 79 && (this.shapes != null & this.shapes[faceIndex] != null)) {
            if (this.shapes[faceIndex].length != 0) {
                this.shapes[faceIndex][index * 2] = point.x;
                this.shapes[faceIndex][index * 2 + 1] = point.y;
            }
        }

        if (index >= 79 && (this.pupils != null & this.pupils[faceIndex] != null)) {
            if (this.pupils[faceIndex].length != 0) {
                this.pupils[faceIndex][(index-79) * 2] = point.x;
                this.pupils[faceIndex][(index-79) * 2 + 1] = point.y;
            }
        }

        Bundle bundle = new Bundle();
        Message msg = Message.obtain(this.resultHandler, -1005);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Publishes five mouth points to the effect settings, each normalised to the source size: the
     * corners come from landmarks 48 and 54, and the midpoints of the pairs 50/58, 52/56 and 51/57
     * come from averageCoordinate. Without a transform for the face, every coordinate is the -100
     * sentinel. For example, on a 720-wide source, x values of 300 and 340 for landmarks 51 and 57
     * give a lip centre x of 320 / 720, about 0.444.
     */
    private void sendFeaturePoints(int i) {
        // Landmark points for Mouth
        float leftMouth[] = new float[2];// from 48
        float rightMouth[] = new float[2]; // from 54
        float lipCenter[] = new float[2];// between 51 and 57
        float upperLipLeft[] = new float[2];
        float upperLipRight[] = new float[2];
        if(transforms[i] != null){
            leftMouth[0] = shapes[i][48 * 2] / sourceWidth;
            leftMouth[1] = shapes[i][48 * 2 + 1] / sourceHeight;
            rightMouth[0] = shapes[i][54 * 2] / sourceWidth;
            rightMouth[1] = shapes[i][54 * 2 + 1] / sourceHeight;
            upperLipLeft[0] = averageCoordinate(i, 50, 58,useXAxis);
            upperLipLeft[1] = averageCoordinate(i, 50, 58,useYAxis);
            upperLipRight[0] = averageCoordinate(i, 52, 56,useXAxis);
            upperLipRight[1] = averageCoordinate(i, 52, 56,useYAxis);
            lipCenter[0] = averageCoordinate(i, 51, 57,useXAxis);
            lipCenter[1] = averageCoordinate(i, 51, 57,useYAxis);
        } else {
            leftMouth[0] = -100;
            leftMouth[1] = -100;
            rightMouth[0] = -100;
            rightMouth[1] = -100;
            upperLipLeft[0] = -100;
            upperLipLeft[1] = -100;
            upperLipRight[0] = -100;
            upperLipRight[1] = -100;
            lipCenter[0] = -100;
            lipCenter[1] = -100;
        }
        FilterRenderer.EffectSettings.setLeftMouth(leftMouth);
        FilterRenderer.EffectSettings.setUpperLipLeft(upperLipLeft);
        FilterRenderer.EffectSettings.setLipCenter(lipCenter);
        FilterRenderer.EffectSettings.setUpperLipRight(upperLipRight);
        FilterRenderer.EffectSettings.setRightMouth(rightMouth);
    }

    /**
     * Publishes each eye's centre as the midpoint of its corner landmarks (36 and 39, 42 and 45)
     * and each eye's width as the normalised distance between them, or -100 sentinels when there
     * is no transform. When drawingOverlay is set, it also gathers the six eye landmarks plus the
     * pupil for each eye, pushes them relative to the eye centre by eyeShift, and stores the seven
     * results per eye in overlayLandmarks. A missing pupil row contributes a point at 0,0.
     */
    private void sendEyePoints(int i, float eyeShift){
        float[] leftEye = new float[2];
        float[] rightEye = new float[2];
        float[] eyeWidth = new float[2];
        if(transforms[i] != null) {
            leftEye[0] = averageCoordinate(i, 36, 39,useXAxis);
            leftEye[1] = averageCoordinate(i, 36, 39,useYAxis);
            rightEye[0] = averageCoordinate(i, 42, 45,useXAxis);
            rightEye[1] = averageCoordinate(i, 42, 45,useYAxis);
            eyeWidth[0] = eyeDistance(i, 36, 39);
            eyeWidth[1] = eyeDistance(i, 42, 45);
        } else {
            leftEye[0] = -100;
            leftEye[1] = -100;
            rightEye[0] = -100;
            rightEye[1] = -100;
            eyeWidth[0] = -100;
            eyeWidth[1] = -100;
        }
        FilterRenderer.EffectSettings.setLeftEye(leftEye);
        FilterRenderer.EffectSettings.setRightEye(rightEye);
        FilterRenderer.EffectSettings.setEyeWidths(eyeWidth);

        if (this.drawingOverlay) {

            List<PointF> leftEyeLandmarks = new ArrayList<>();
            for (int index = 36; index < 42; index++)
            {
                leftEyeLandmarks.add(
                        new PointF(
                                this.shapes[i][index * 2] / this.sourceWidth,
                                this.shapes[i][index * 2 + 1] / this.sourceHeight));
            }

            leftEyeLandmarks.add(
                    this.pupils != null && this.pupils[i] != null
                        ? new PointF(
                            this.pupils[i][0] / this.sourceWidth,
                            this.pupils[i][1] / this.sourceHeight)
                        : new PointF());

            List<PointF> rightEyeLandmarks = new ArrayList<>();
            for (int index = 42; index < 48; index++)
            {
                rightEyeLandmarks.add(
                        new PointF(
                                this.shapes[i][index * 2] / this.sourceWidth,
                                        this.shapes[i][index * 2 + 1] / this.sourceHeight));
            }

            rightEyeLandmarks.add(
                    this.pupils != null && this.pupils[i] != null
                            ? new PointF(
                            this.pupils[i][2] / this.sourceWidth,
                            this.pupils[i][3] / this.sourceHeight)
                            : new PointF());

            // Passing height over width as the aspect ratio makes distances comparable on both
            // axes. On a 720 x 1280 source, y is scaled by about 1.778, so equal pixel offsets in
            // x and y give equal distances.
            List<PointF> leftResult = this.pushPointsAwayFromCenter(leftEyeLandmarks, leftEye, eyeWidth[0], eyeShift, (float)this.sourceHeight / this.sourceWidth);
            List<PointF> rightResult = this.pushPointsAwayFromCenter(rightEyeLandmarks, rightEye, eyeWidth[1], eyeShift, (float)this.sourceHeight / this.sourceWidth);

            for (int index = 0; index < 7; index++)
            {
                this.overlayLandmarks[index * 2] = leftResult.get(index).x;
                this.overlayLandmarks[index * 2 + 1] = leftResult.get(index).y;
                this.overlayLandmarks[index * 2 + 14] = rightResult.get(index).x;
                this.overlayLandmarks[index * 2 + 15] = rightResult.get(index).y;
            }
        }
    }

    /**
     * Measures each point's distance to center after scaling both y values by aspectRatio. A point
     * within eyeRadius is shifted along the vector toward center by multiplier * mod, where
     * multiplier falls linearly from 1 at the centre to 0 at the radius, so a negative mod pushes
     * points outward. For example, a radius of 0.05, a distance of 0.025 and a mod of -0.4 give a
     * multiplier of 0.5 and move the point 20 percent of its offset away from the centre. The
     * output keeps the input order and length.
     */
    private List<PointF> pushPointsAwayFromCenter(
            List<PointF> points, float[] center,float eyeRadius, float mod, float aspectRatio)
    {
        List<PointF> output = new ArrayList<>();
        for (PointF point : points)
        {
            float[] nextPoint = new float[] {point.x, point.y};
            float[] modNextPoint = new float[]
                    {nextPoint[0], nextPoint[1] * aspectRatio};

            float[] modCenter =
                    new float[] {center[0], center[1] * aspectRatio};

            double distanceFromEye =
                    Math.sqrt(
                            Math.pow(modNextPoint[0] - modCenter[0], 2) +
                                    Math.pow(modNextPoint[1] - modCenter[1], 2));

            // only points inside the radius are moved and scaled to pixels
            if (distanceFromEye < eyeRadius)
            {
                float[] direction = new float[]
                        {center[0] - nextPoint[0], center[1] - nextPoint[1]};
                float multiplier = (float)(1 - (distanceFromEye / (eyeRadius)));

                nextPoint[0] += multiplier * mod * direction[0];
                nextPoint[0] *= this.sourceWidth;
                nextPoint[1] += multiplier * mod * direction[1];
                nextPoint[1] *= this.sourceHeight;
            }

            output.add(new PointF(nextPoint[0], nextPoint[1]));
        }

        return output;
    }

    /**
     * Returns the midpoint of landmarks x and y of face i on one axis, normalised by the source
     * size. An isX of true selects the x axis and false selects the y axis, which is how useXAxis
     * and useYAxis are set. Returns -100 when the face has no shape.
     */
    private float averageCoordinate(int i, int x, int y,boolean isX) {
        if (shapes[i] == null){
            return -100;
        }
        if (isX){
            return ((shapes[i][x*2] + shapes[i][y*2]) / 2) / sourceWidth;
        } else {
            return ((shapes[i][x*2 + 1] + shapes[i][y*2 + 1]) / 2) / sourceHeight;
        }
    }

    /**
     * Straight-line distance between two landmarks, with x normalised by width and y by height
     * separately, or -100 when there is no shape. For a 720 x 1280 source with corners 60 pixels
     * apart horizontally, this gives 60 / 720, about 0.083.
     */
    private float eyeDistance(int i, int point1, int point2){
        if(shapes[i] == null){
            return -100;
        } else {
            float dx = (shapes[i][point1*2] - shapes[i][point2*2]) / sourceWidth;
            float dy = (shapes[i][point1*2 + 1] - shapes[i][point2*2 + 1]) / sourceHeight;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }

    /**
     * Publishes landmarks 33, 31 and 35 in normalised form, then spreads 31 and 35 apart by 15
     * percent of their offset in each direction; for example, x values of 0.40 and 0.60 become
     * 0.37 and 0.63. Each width is 1.8 times the distance from a spread point to landmark 33, with
     * x values multiplied by 1280 / 720 first. Without a shape all the sentinels are -100, so the
     * offset is zero and both widths come out as 0.
     */
    private void sendJawPoints(int i)
    {
        // Landmark Points for Jaw
        float noseBase[] = new float[2];
        float jawUp[] = new float[2];
        float jawDown[] = new float[2];
        float jawWidth[] = new float[2];
        // noseBase = 33 jawUp = 31 jawDown = 35
        if(shapes[i] != null){
            noseBase[0] = shapes[i][33*2] / sourceWidth;
            noseBase[1] = shapes[i][33*2+1] / sourceHeight;
            jawUp[0] = shapes[i][31*2] / sourceWidth;
            jawUp[1] = shapes[i][31*2+1] / sourceHeight;
            jawDown[0] = shapes[i][35*2] / sourceWidth;
            jawDown[1] = shapes[i][35*2+1] / sourceHeight;
        }else{
            noseBase[0] = -100;
            noseBase[1] = -100;
            jawUp[0] = -100;
            jawUp[1] = -100;
            jawDown[0] = -100;
            jawDown[1] = -100;
        }

        float dX = ((jawDown[0] - jawUp[0]) * 0.15f);
        float dY = ((jawDown[1] - jawUp[1]) * 0.15f);

        jawUp[0] = jawUp[0] - dX;
        jawUp[1] = jawUp[1] - dY;

        jawDown[0] = jawDown[0] + dX;
        jawDown[1] = jawDown[1] + dY;

        jawWidth[0] = 1.8f *(pointDistance(jawUp[0] * 1280.0f/720.0f, jawUp[1], noseBase[0] * 1280.0f/720.0f, noseBase[1]));
        jawWidth[1] = 1.8f *(pointDistance(jawDown[0] * 1280.0f/720.0f, jawDown[1], noseBase[0] * 1280.0f/720.0f, noseBase[1]));

        FilterRenderer.EffectSettings.setNoseBase(noseBase);
        FilterRenderer.EffectSettings.setJawLeft(jawUp);
        FilterRenderer.EffectSettings.setJawRight(jawDown);
        FilterRenderer.EffectSettings.setJawWidths(jawWidth);
    }

    /**
     * Plain Euclidean distance. The callers multiply x by 1280 / 720 before passing it in.
     */
    private float pointDistance(float p1x, float p1y, float p2x, float p2y){
        return (float) Math.sqrt((p1x - p2x) * (p1x - p2x) + (p1y - p2y) * (p1y - p2y));
    }

    /**
     * Publishes landmarks 4 and 12 through the brow setters, and 0.7 times their distance, with x
     * multiplied by 1280 / 720, as the brow width. With no transform both points are -100, so
     * their distance is zero and the width is 0.
     */
    private void sendCheekPoints(int i)
    {
        // Landmark Points for Cheek
        float orig_cheek_1[] = new float[2];
        float orig_cheek_2[] = new float[2];
        float orig_cheek_size[] = new float[1];

        if(transforms[i] != null){
            orig_cheek_1[0] = shapes[i][4 * 2] / sourceWidth;
            orig_cheek_1[1] = shapes[i][4 * 2 + 1] / sourceHeight;
            orig_cheek_2[0] = shapes[i][12 * 2] / sourceWidth;
            orig_cheek_2[1] = shapes[i][12 * 2 + 1] / sourceHeight;
        } else {
            orig_cheek_1[0] = -100;
            orig_cheek_1[1] = -100;
            orig_cheek_2[0] = -100;
            orig_cheek_2[1] = -100;
        }
        orig_cheek_size[0] = 0.7f * pointDistance(orig_cheek_1[0] * 1280.0f/720.0f, orig_cheek_1[1], orig_cheek_2[0] * 1280.0f/720.0f, orig_cheek_2[1]);

        FilterRenderer.EffectSettings.setBrowLeft(orig_cheek_1);
        FilterRenderer.EffectSettings.setBrowRight(orig_cheek_2);
        FilterRenderer.EffectSettings.setBrowWidth(orig_cheek_size);
    }

    /**
     * Publishes landmarks 8 and 57 through the ear setters, and 0.7 times their x-scaled distance
     * as the jaw spread. It follows the same pattern as sendCheekPoints but is guarded on the
     * shape row rather than on the transform.
     */
    private void sendJawWidth(int i)
    {
        // Landmarks points for Jaw width
        float orig_jaw_1[] = new float[2];
        float orig_jaw_2[] = new float[2];
        float orig_jaw_size[] = new float[1];
        if(shapes[i] != null) {
            orig_jaw_1[0] = shapes[i][8 * 2] / sourceWidth;
            orig_jaw_1[1] = shapes[i][8 * 2 + 1] / sourceHeight;
            orig_jaw_2[0] = shapes[i][57 * 2] / sourceWidth;
            orig_jaw_2[1] = shapes[i][57 * 2 + 1] / sourceHeight;
        } else {
            orig_jaw_1[0] = -100;
            orig_jaw_1[1] = -100;
            orig_jaw_2[0] = -100;
            orig_jaw_2[1] = -100;
        }
        orig_jaw_size[0] = 0.7f * (pointDistance(orig_jaw_2[0] * 1280.0f/720.0f, orig_jaw_2[1], orig_jaw_1[0] * 1280.0f/720.0f, orig_jaw_1[1]));

        FilterRenderer.EffectSettings.setEarLeft(orig_jaw_1);
        FilterRenderer.EffectSettings.setEarRight(orig_jaw_2);
        FilterRenderer.EffectSettings.setJawSpread(orig_jaw_size);
    }

    // Source target
    public void renderSourceTarget() {
        // clear the surface and draw the source textures on it
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clears colour and depth over the full view size and hands all four texture slots,
        // together with the filter renderer's quad buffers, to the effect renderer. The viewport
        // is reset here because renderOverlayTarget leaves it at the overlay size.
        this.clearState = 1;
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        com.uls.b.b_2.a("Clear target");

        FilterRenderer.EffectSettings.render(this.textureIds, FilterRenderer.quadPositionBuffer, FilterRenderer.meshTexCoordBuffer);
    }

    public void renderOverlayTarget()
    {
        // clear the surface and draw the overlay texture on it
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        this.clearState = 1;
        // The viewport matches the overlay texture, so the readback in renderOverlay covers
        // exactly the drawn area.
        GLES20.glViewport(0, 0, this.overlayWidth, this.overlayHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        com.uls.b.b_2.a("Clear target");

        FilterRenderer.maskFilter.drawMask(
                this.textureIds[3], FilterRenderer.gridVbo[0], FilterRenderer.gridVertexBuffer);
    }

    /**
     * Arms a one-shot readback that the next renderFrame or renderOverlay consumes and clears.
     */
    void requestCapture() {
        this.captureRequested = true;
    }

    /**
     * Two-level copy: a new outer array of the same length, with each non-null row copied by
     * Arrays.copyOf, so changes on either side do not reach the other. Null rows stay null, and a
     * null input returns null.
     */
    private float[][] copyArray(float[][] in)
    {
        float[][] output;
        if (in == null)
        {
            output = null;
        }
        else
        {
            output = new float[in.length][];
            for (int index = 0; index < in.length; index++)
            {
                if (in[index] != null)
                {
                    output[index] = Arrays.copyOf(in[index], in[index].length);
                }
            }
        }

        return output;
    }
}
