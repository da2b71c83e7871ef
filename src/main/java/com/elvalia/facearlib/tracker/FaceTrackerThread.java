/*
 * Draws camera preview frames through face filters and face masks with OpenGL ES on its own looper
 * thread, and tracks faces in each camera preview frame. onPreviewFrame runs the tracker, fills
 * the per-face shape, pose, gaze and pupil arrays, pushes normalized feature points to
 * FilterRenderer.faceFilter, then asks the RenderHandler to update the source texture and draw.
 * drawFrame renders to the preview surface, and on request to a video encoder surface and an
 * ImageReader surface. The reader's listener turns the frame into a bitmap that is saved as a JPEG
 * or converted to I420, NV21 or raw pixels and sent to a caller's Handler. run() must have started
 * and waitUntilReady() returned before getRenderHandler() is usable, and initGl() is expected to
 * run before resize() and drawing; much state is shared through UlsRenderer's static fields, and
 * frameLock orders the image listener against the publishing tasks.
 */
package com.elvalia.facearlib.tracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;

import app.TextureDrawer;
import app.filter.FilterRenderer;
import com.elvalia.facearlib.FaceCameraActivity;
import com.elvalia.facearlib.capture.CaptureOutputWriter;
import com.elvalia.facearlib.capture.CaptureSession;
import com.elvalia.facearlib.capture.CaptureSurfaceWriter;
import com.elvalia.facearlib.gl.GlRenderHelper;
import com.elvalia.facearlib.gl.UlsRenderer;
import com.elvalia.facearlib.StatusListener;
import com.elvalia.facearlib.masktryon.PictureListener;
import com.elvalia.facearlib.masktryon.gles.EglCore;
import com.elvalia.facearlib.masktryon.gles.EglSurface;
import com.elvalia.facearlib.utils.OrientationHelper;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FaceTrackerThread extends Thread implements SurfaceTexture.OnFrameAvailableListener, Camera.PreviewCallback {

    /**
     * Records which preview request was sent last: true after a resume request, false after a
     * pause request; setRotation can also set it directly.
     */
    private boolean previewing;
    /**
     * Display rotation in degrees; the render methods draw the camera texture only for 0, 90, 180
     * or 270, and any other value skips that draw.
     */
    private int rotation;
    private SurfaceHolder surfaceHolder;
    private Context context;
    private EglCore eglCore;
    private EglSurface previewSurface;
    private EglSurface recordSurface;
    /**
     * When true, onPreviewFrame pauses and resumes the camera preview by face count instead of
     * starting background detection runs.
     */
    private boolean faceDetectionEnabled = false;

    /**
     * Stays -1 until createSourceTexture gets a texture name from GL.
     */
    private int srcTextureId = -1;

    /**
     * Receives camera frames; updateSourceTexture latches them into srcTextureId, which the face
     * filter samples.
     */
    private SurfaceTexture sourceTexture;

    /**
     * End time of the last background detection, used to space detection runs at least 500 ms
     * apart while a face is tracked.
     */
    private long lastDetectTime = 0;
    /**
     * True while a background detection thread runs, so onPreviewFrame starts at most one at a
     * time.
     */
    private boolean detecting = false;

    private int viewWidth;
    private int viewHeight;

    private GlRenderHelper glHelper;

    /**
     * Guards ready between run() and waitUntilReady().
     */
    private Object lock = new Object();
    private boolean ready = false;
    /**
     * Written on the render thread and read from others; null before run() creates it and again
     * after the looper quits.
     */
    private volatile RenderHandler renderHandler;
    /**
     * When true and a capture session exists, drawFrame also draws each frame into recordSurface.
     */
    private boolean recording;
    /**
     * Set by requestSnapshot; drawFrame turns it into pendingSave when it renders the image
     * surface.
     */
    private boolean snapshotRequested = false;
    private String pendingPath;

    private boolean frontFacing = true;

    private OrientationHelper orientation;

    /**
     * Passed to the tracker's activate call in initGl and resetTrackers; the constructor replaces
     * this initial text.
     */
    private String activationKey = "Activation Key";

    CaptureSession captureSession;
    private File outputFile;
    /**
     * Viewport and scissor area for drawing into the recording surface; startCapture sets it to
     * 0,0 to 720x1280.
     */
    private Rect cropRect;

    /**
     * Caller-owned array; publishFrame stores the converted frame in slot 0 before messaging
     * callbackHandler.
     */
    private ByteBuffer[] frameBuffers;
    private Handler callbackHandler;

    /**
     * Set by setFrameData; drawFrame turns it into pendingPublish when it renders the image
     * surface.
     */
    private boolean pendingFrame = false; //New Frame

    private UlsRenderer.ImageDataType dataType;
    /**
     * Number of tracker slots; sizes every per-face array, and each feature array holds one x,y
     * pair per slot.
     */
    private int maxFaces;
    /**
     * Single-image RGBA reader that resize() replaces for each new view size.
     */
    private ImageReader imageReader = null;
    private EglSurface imageSurface = null;

    private ThreadPoolExecutor executor = null;
    /**
     * Serializes the image listener's writes to frameBitmap with the publish tasks that read it
     * and the shared output buffers.
     */
    private final Object frameLock = new Object();

    /**
     * pendingPublish and pendingSave are set on the render thread when a frame goes to the image
     * surface and consumed by the image listener for the next image it gets.
     */
    private boolean pendingPublish = false;
    private boolean pendingSave = false;

    /**
     * Set to 3 by setFrontFacing; while above zero, drawFrame draws no effects and onPreviewFrame
     * skips tracking, each drawFrame counting it down by one.
     */
    private int warmupFrames = 0; //Warming up before start the first frame

    /**
     * Plane layout and surface size that frameBitmap was made for; when any of them changes, the
     * image listener makes a new bitmap.
     */
    int pixelStride;
    int rowStride;
    int surfaceWidth;
    int surfaceHeight;
    /**
     * Holds the latest image-surface pixels, possibly wider than surfaceWidth by the row padding
     * of the plane.
     */
    Bitmap frameBitmap;
    int marginX;
    int marginY;

    /**
     * Draws into UlsRenderer.outputBitmap; recreated with that bitmap when the target size
     * changes.
     */
    Canvas frameCanvas;
    /**
     * pixelBuffer and yuvBuffer are reused across published frames and dropped by publishFrame
     * when the output size changes.
     */
    int[] pixelBuffer;
    byte[] yuvBuffer;

    /**
     * Set to 1 by renderTarget, so drawToScreen samples FilterRenderer.textureIds[0].
     */
    private int targetIndex;
    /**
     * drawCount and drawTimeTotal average drawFrame time: drawCount starts at 1, so the log fires
     * after 10 draws, prints the total divided by 10 and resets both.
     */
    int drawCount = 1;
    long drawTimeTotal = 0;

    /**
     * When true, drawing, texture updates and preview processing return at once.
     */
    public boolean paused;
    /**
     * Counts onFrameAvailable calls since attachSourceTexture; only the first 10 draw directly
     * from that callback.
     */
    int frameCount;
    /**
     * Faces the tracker reported for the latest preview frame.
     */
    int detectedCount;

    /**
     * Only stores the arguments and sizes the per-face arrays; GL, tracker and renderer setup wait
     * for initGl on the render thread. marginX and marginY widen saved snapshots on each side.
     */
    public FaceTrackerThread(SurfaceHolder surfaceHolder, Context context, String activationKey, int maxFaces, int marginX, int marginY) {
        this.activationKey = activationKey;
        this.maxFaces = maxFaces;
        this.marginX = marginX;
        this.marginY = marginY;
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        cropRect = new Rect();

        // Each array has one slot per face, filled or cleared by every processed preview frame.
        shapes = new float[maxFaces][];
        confidences = new float[maxFaces][];
        poses = new float[maxFaces][];
        poseQuality = new float[maxFaces];
        pupils = new float[maxFaces][];
        gaze = new float[maxFaces][];

        orientation = new OrientationHelper(context);
    }

    /**
     * Body of the render thread: sets up the looper, handler and EGL core, serves handler messages
     * until quitRenderer, then frees GL resources.
     */
    @Override
    public void run() {
        // Looper.prepare comes first so Looper.loop can run here and quitRenderer can reach this
        // thread's looper through Looper.myLooper().
        Looper.prepare();
        renderHandler = new RenderHandler(this);
        // The EGL core is made on this thread so every surface made current later belongs to this
        // thread's context.
        eglCore = new EglCore(null, 3);
        // ready is set only after the handler and EGL core exist, so a caller woken from
        // waitUntilReady finds both.
        synchronized (lock) {
            ready = true;
            lock.notify(); // signal waitUntilReady()
        }
        Log.d("TrackerFragment", "render looper started");
        // Blocks here, serving messages, until quitRenderer quits the looper.
        Looper.loop();
        Log.d("TrackerFragment", "render looper quit");
        // Surfaces are released before the EGL core that created them.
        release();
        eglCore.release();

        renderHandler = null;

        synchronized (lock) {
            ready = false;
        }
    }

    /**
     * Blocks the caller until run() has set ready; the loop guards against spurious wakeups, and
     * an interrupt is swallowed so the wait goes on.
     */
    public void waitUntilReady() {
        synchronized (lock) {
            while (!ready) {
                try {
                    lock.wait();
                } catch (Exception e) {

                }
            }
        }
    }

    public RenderHandler getRenderHandler() {
        return renderHandler;
    }

    /**
     * Must run on the render thread: Looper.myLooper() belongs to the calling thread, so only
     * there does this end run()'s loop and let it release GL resources.
     */
    void quitRenderer() {
        for (int i = 0; i < com.uls.b.a_2.E.length; i++) {
            com.uls.b.a_2.E[i] = 0;
        }
        Looper.myLooper().quit();
    }

    /**
     * Runs on the render thread: makes the preview window surface current first, since the
     * texture, tracker setup and renderers need a current GL context; any failure is logged and
     * skips the remaining steps.
     */
    void initGl() {
        try {
            previewSurface = new EglSurface(eglCore, surfaceHolder.getSurface(), false);
            previewSurface.makeCurrent();
            // A false result is turned into an exception so the catch below stops the setup.
            if (!createSourceTexture()) {
                throw new RuntimeException("Error creating source texture");
            }
            sourceTexture.setOnFrameAvailableListener(this);

            // The tracker is activated with the key before it is initialised.
            UlsRenderer.tracker.activate(activationKey);
            UlsRenderer.tracker.initialise();
            glHelper = new GlRenderHelper(context);
            maskRenderer = new com.uls.c.a_2(context);

            UlsRenderer.renderer = new UlsRenderer(context);
            UlsRenderer.renderer.onCreated(null, null);

            // The camera is asked to preview into the texture last, once the renderers exist to
            // draw its frames.
            attachSourceTexture();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the camera thread to start previewing into sourceTexture when both exist, and resets
     * frameCount so the next 10 frames draw straight from onFrameAvailable.
     */
    public void attachSourceTexture() {
        if (sourceTexture != null && UlsRenderer.cameraThread != null) {
            CameraHandler cameraHandler = UlsRenderer.cameraThread.getCameraHandler();
            if (cameraHandler != null) {
                cameraHandler.requestStartPreview(sourceTexture);
            }
        }
        frameCount = 0;
    }

    /**
     * Records the view size, updates renderer and viewport, remakes the snapshot reader and its
     * EGL surface at that size, then sets up FilterRenderer; failures are only logged.
     */
    void resize(int width, int height) {
        try {
            this.viewWidth = width;
            this.viewHeight = height;

            UlsRenderer.renderer.onSizeChanged(null, width, height);
            GLES20.glViewport(0, 0, viewWidth, viewHeight);

            // the reader and its surface of an earlier size are let go
            if (imageSurface != null) {
                imageSurface.release();
                imageReader.close();
            }
            if (UlsRenderer.cropSquare) {
                // With cropSquare the reader is made with width and height swapped, and drawFrame
                // sizes its viewport from the image surface.
                imageReader = ImageReader.newInstance(viewHeight, viewWidth, PixelFormat.RGBA_8888, 1);
            } else {
                imageReader = ImageReader.newInstance(viewWidth, viewHeight, PixelFormat.RGBA_8888, 1);
            }

            // With a null handler the listener runs on the looper of the thread calling this,
            // which is the render thread when resize runs there.
            imageReader.setOnImageAvailableListener(imageListener, null);
            // drawFrame renders snapshot and publish frames into this surface, which hands each
            // swapped frame to the reader.
            imageSurface = new EglSurface(eglCore, imageReader.getSurface(), false);

            FilterRenderer.setContext(context);
            FilterRenderer.setup(width, height);
        } catch (Exception e) {
            Log.e("MENG", e.getStackTrace().toString());
        }
    }

    /**
     * Loads curve filter data from the stream and prepares it; the stream is not closed here.
     */
    public void loadModel(InputStream filterModelIS) {
        FilterRenderer.curveFilter.load(filterModelIS);
        FilterRenderer.curveFilter.prepare();
    }

    /**
     * Starts a warm-up of three frames during which drawing and tracking skip effects, while the
     * helper and renderer learn of the camera switch.
     */
    void setFrontFacing(boolean frontFacing) {
        warmupFrames = 3;
        this.frontFacing = frontFacing;
        if (glHelper != null) {
            glHelper.setFrontFacing(frontFacing);
        }
        if (UlsRenderer.renderer != null) {
            UlsRenderer.renderer.onCameraSwitched(frontFacing, viewWidth, viewHeight);
        }
    }

    /**
     * Called from run() after the looper quits: frees the preview and snapshot surfaces, stops the
     * executor, drops renderers, then detaches the context so eglCore.release can follow.
     */
    private void release() {
        try {
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
            if (imageSurface != null) {
                imageSurface.release();
                imageReader.close();
            }
            if (executor != null) {
                executor.shutdown();
            }
            glHelper = null;
            maskRenderer = null;

            UlsRenderer.renderer = null;
            eglCore.makeNothingCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generates one GL texture and wraps it in a SurfaceTexture; on a GL error it logs, leaves
     * srcTextureId at -1 and returns false.
     */
    private boolean createSourceTexture() {
        boolean ok = false;
        srcTextureId = -1;
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        com.uls.b.b_2.a("glGenTextures");
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            Log.e("TrackerFragment", "glGenTextures failed creating srcTexture");
        } else {
            srcTextureId = textures[0];
            Log.e("MENG1:", srcTextureId + "");
            sourceTexture = new SurfaceTexture(srcTextureId);
            ok = true;
        }
        return ok;
    }

    /**
     * Only the flag is stored; onPreviewFrame reads it for each frame.
     */
    void setFaceDetectionEnabled(boolean enabled, int drawImageId) {
        this.faceDetectionEnabled = enabled;
    }

    /**
     * Both values are plain fields read on the render thread and in onPreviewFrame.
     */
    void setRotation(int rotation, boolean previewing) {
        this.rotation = rotation;
        this.previewing = previewing;
    }

    /**
     * Counts frames reaching the texture; after the first 10, frames are drawn only when
     * onPreviewFrame asks the handler for a draw.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        ++frameCount;
        if (frameCount <= 10) {
            drawFrame();
        }
    }

    /**
     * Latches the newest camera image into srcTextureId; SurfaceTexture requires the GL context to
     * be current on the calling thread.
     */
    void updateSourceTexture() {
        if (paused) return;
        sourceTexture.updateTexImage();
    }

    /**
     * Draws one frame on the render thread: the preview, then the recording target, then the
     * snapshot target, each after making its surface current and returning to the preview surface
     * afterwards.
     */
    void drawFrame() {
        if (paused) return;
        long previousTime = System.currentTimeMillis();

        try {
            long timestamp;


            // Draw to preview screen
            timestamp = System.nanoTime();
            // During warm-up nothing is drawn, yet the surface is still swapped and the countdown
            // goes down once per call.
            if (warmupFrames > 0) {
                --warmupFrames;
            }else{
                renderTarget(false);
            }

            // The result is checked only at the end, so recording and snapshot targets still get
            // this frame.
            boolean swapResult = previewSurface.swapBuffers();

            // a session that could not be made leaves the flag set but no session
            if (recording && captureSession != null) {
                // The encoder is told of the frame before it is drawn into its input surface.
                captureSession.getVideoEncoder().frameAvailable();
                recordSurface.makeCurrent();
                GLES20.glClearColor(0f, 0f, 0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                // Crop before drawing
                GLES20.glViewport(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                GLES20.glScissor(cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
                // The recording surface gets only a clear while warm-up runs.
                if (warmupFrames == 0) {
                    renderToSize(false,cropRect.width(),cropRect.height());
                }
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                // The timestamp comes from before the preview draw, so one nanoTime value dates
                // the recorded frame.
                recordSurface.setPresentationTime(timestamp);
                recordSurface.swapBuffers();
                // The viewport is set back to the preview size before the preview surface is
                // current again.
                GLES20.glViewport(0, 0, previewSurface.getWidth(), previewSurface.getHeight());
                previewSurface.makeCurrent();
            }

            // One draw serves both requests; each flag becomes a pending flag the image listener
            // consumes when the frame arrives at the reader.
            if (pendingFrame || snapshotRequested) { // Snapshot
                if (pendingFrame) {
                    pendingFrame = false;
                    pendingPublish = true;
                }
                if (snapshotRequested) {
                    snapshotRequested = false;
                    pendingSave = true;
                }

                imageSurface.makeCurrent();
                GLES20.glClearColor(0f, 0f, 0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                GLES20.glViewport(0, 0, imageSurface.getWidth(), imageSurface.getHeight());

                if (warmupFrames == 0) {
                    renderTarget(true);
                }

                // Swapping hands the frame to the ImageReader, which calls imageListener.
                imageSurface.swapBuffers();
                GLES20.glViewport(0, 0, previewSurface.getWidth(), previewSurface.getHeight());
                previewSurface.makeCurrent();
            }

            // A failed preview swap quits the looper after this frame, which ends run().
            if (!swapResult) {
                Log.e("TrackerFragment", "swapBuffers failed, killing renderer thread");
                quitRenderer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Timing is counted even when the draw threw or returned early by failure.
        drawTimeTotal += System.currentTimeMillis() - previousTime;
        ++drawCount;
        if (drawCount > 10) {
            Log.e("MediaRecorder", "Draw Time = " + (drawTimeTotal / 10));
            drawCount = 1;
            drawTimeTotal = 0;
        }
    }


    /**
     * Per face, a flat array of x,y pairs in preview pixel coordinates, point k at 2k and 2k+1;
     * null when the slot holds no face.
     */
    private float[][] shapes = null;

    private float[][] confidences = null;
    /**
     * Per face: three rotation angles, image x and y translation, and image scale; null when the
     * tracker gives no translation.
     */
    private float[][] poses = null;
    /**
     * 0 for cleared slots; renderFace draws a mask only when it is above 0.
     */
    private float[] poseQuality = null;
    private float[][] pupils = null;
    private float[][] gaze = null;

    /**
     * Holds whether the last processed frame had any face, so the listener hears only of changes.
     */
    public boolean faceFound = false;

    /**
     * xComponent and yComponent are passed to midpointAxis to choose the coordinate it averages.
     */
    private static boolean xComponent = true;

    private static boolean yComponent = false;

    /**
     * Static, so one listener is shared by every instance.
     */
    public static StatusListener detectionListener = null;

    public static void setDetectionListener(StatusListener detectionListener) {
        FaceTrackerThread.detectionListener = detectionListener;
    }

    /**
     * Runs per camera preview frame: requests a texture update, tracks faces, reports found or
     * lost faces, handles detection or preview pausing, copies per-face data, pushes features, and
     * requests a draw.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (paused) return;

        // The texture update is requested before the warm-up check, so the preview keeps moving
        // while tracking is skipped.
        if (getRenderHandler() != null) {
            getRenderHandler().requestUpdateSourceTexture();
        }

        if (warmupFrames > 0) return;

        // The tracker is given the NV21 frame at the preview size from UlsRenderer.
        detectedCount = UlsRenderer.tracker.update(data, UlsRenderer.previewWidth, UlsRenderer.previewHeight, UlsMultiTracker.ImageDataType.NV21);
        if (camera != null) {
            // Returns the byte array to the camera's callback buffer queue for reuse.
            camera.addCallbackBuffer(data);
        }

        // The listener fires only on transitions: onReady when the count goes from 0 to above 0,
        // onReleased when it falls back to 0.
        if (!faceFound && detectedCount > 0) {
            if (detectionListener != null){
                detectionListener.onReady();
            }
            faceFound = true;
        }else if (faceFound && detectedCount == 0){
            if (detectionListener != null){
                detectionListener.onReleased();
            }
            faceFound = false;
        }

        // With detection on, the preview is resumed once while a face slot is free and paused once
        // when every slot is filled. previewing records which request was sent last, so each is sent
        // once per change.
        if (detectedCount < maxFaces) {
            if (faceDetectionEnabled) {
                if (!previewing) {
                    try {
                        CameraHandler cameraHandler = UlsRenderer.cameraThread.getCameraHandler();
                        if (cameraHandler != null) {
                            cameraHandler.requestResumePreview();
                        }
                        previewing = true;
                    } catch (Exception e) {
                    }
                }
            } else if ((detectedCount == 0 || System.currentTimeMillis() - lastDetectTime >= 500) && !detecting) {
                detecting = true;
                int angle = 0;
                if (frontFacing) {
                    // Example: rotation 90 and device orientation 270 give (90 + 360 - 270) % 360
                    // = 180 for the front camera and (90 + 270) % 360 = 0 for the back camera.
                    angle = (rotation + 360 - orientation.getOrientation()) % 360;
                } else {
                    angle = (rotation + orientation.getOrientation()) % 360;
                }
                final int orientationAngle = angle;
                // Detection runs on its own thread so this callback does not wait for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        UlsRenderer.tracker.findFacesAndAdd(data, UlsRenderer.previewWidth, UlsRenderer.previewHeight, orientationAngle, UlsMultiTracker.ImageDataType.NV21);
                        lastDetectTime = System.currentTimeMillis();
                        detecting = false;
                    }
                }).start();
            }
        } else if (previewing && faceDetectionEnabled) {
            try {
                CameraHandler cameraHandler = UlsRenderer.cameraThread.getCameraHandler();
                if (cameraHandler != null) {
                    cameraHandler.requestPausePreview();
                }
                previewing = false;
            } catch (Exception e) {
            }
        }

        // All maxFaces slots are copied from the tracker, including slots it did not fill this
        // frame.
        if (detectedCount > 0) {
            for (int i = 0; i < maxFaces; ++i) {
                shapes[i] = UlsRenderer.tracker.getShape(i);
                confidences[i] = UlsRenderer.tracker.getConfidence(i);
                float[] trans = UlsRenderer.tracker.getTranslationInImage(i);
                if (trans != null) {
                    poses[i] = new float[6];
                    float[] rot = UlsRenderer.tracker.getRotationAngles(i);
                    poses[i][0] = rot[0];
                    poses[i][1] = rot[1];
                    poses[i][2] = rot[2];
                    poses[i][3] = trans[0];
                    poses[i][4] = trans[1];
                    poses[i][5] = UlsRenderer.tracker.getScaleInImage(i);
                } else {
                    poses[i] = null;
                }
                poseQuality[i] = UlsRenderer.tracker.getPoseQuality(i);
                gaze[i] = UlsRenderer.tracker.getGaze(i);
                pupils[i] = UlsRenderer.tracker.getPupils(i);
            }
        } else {
            for (int i = 0; i < maxFaces; ++i) {
                shapes[i] = null;
                confidences[i] = null;
                poses[i] = null;
                poseQuality[i] = 0;
                gaze[i] = null;
                pupils[i] = null;
            }
        }

        FilterRenderer.faceFilter.setFaceCount(detectedCount);


        // Each push writes one x,y pair per slot, -100 marking a slot without face data.
        this.pushEyeFeatures();
        this.pushNoseFeatures();
        this.pushMouthFeatures();
        this.pushBrowFeatures();
        this.pushCheekFeatures();

        // The draw is requested last so it uses this frame's features.
        if (getRenderHandler() != null) {
            getRenderHandler().requestDrawFrame();
        }

    }

    /**
     * Each value is a point's x divided by preview width or its y divided by preview height; a
     * slot without pose gets -100 in every field.
     */
    private void pushMouthFeatures(){
        float[] mouthLeft = new float[this.maxFaces*2];
        float[] mouthRight = new float[this.maxFaces*2];
        float[] mouthTop = new float[this.maxFaces*2];
        float[] mouthCenter = new float[this.maxFaces*2];
        float[] mouthBottom = new float[this.maxFaces*2];

        for(int i = 0; i< this.maxFaces; ++i) {
            if (poses[i] != null) {
                mouthLeft[i*2] = shapes[i][48*2] / UlsRenderer.previewWidth;
                mouthLeft[i*2+1] = shapes[i][48*2+1] / UlsRenderer.previewHeight;
                mouthRight[i*2] = shapes[i][54*2] / UlsRenderer.previewWidth;
                mouthRight[i*2+1] = shapes[i][54*2+1] / UlsRenderer.previewHeight;
                mouthTop[i*2] = midpointAxis(i,50,58,xComponent) ;
                mouthTop[i*2+1] = midpointAxis(i,50,58,yComponent);
                mouthBottom[i*2] = midpointAxis(i,52,56,xComponent) ;
                mouthBottom[i*2+1] = midpointAxis(i,52,56,yComponent);
                mouthCenter[i*2] = midpointAxis(i,51,57,xComponent) ;
                mouthCenter[i*2+1] = midpointAxis(i,51,57,yComponent);

            }else{
                mouthLeft[i*2] = -100;
                mouthLeft[i*2+1] = -100;
                mouthRight[i*2] = -100;
                mouthRight[i*2+1] = -100;
                mouthTop[i*2] = -100;
                mouthTop[i*2+1] = -100;
                mouthBottom[i*2] = -100;
                mouthBottom[i*2+1] = -100;
                mouthCenter[i*2] = -100;
                mouthCenter[i*2+1] = -100;

            }
        }
        FilterRenderer.faceFilter.setMouthLeft(mouthLeft);
        FilterRenderer.faceFilter.setMouthTop(mouthTop);
        FilterRenderer.faceFilter.setMouthCenter(mouthCenter);
        FilterRenderer.faceFilter.setMouthBottom(mouthBottom);
        FilterRenderer.faceFilter.setMouthRight(mouthRight);

    }


    /**
     * eyeDiameter holds two values per face: the distance from point 36 to 39 and from point 42 to
     * 45, as computed by pointDistance.
     */
    private void pushEyeFeatures(){

        float[] eyeLeftCenter = new float[this.maxFaces*2];
        float[] eyeRightCenter = new float[this.maxFaces*2];
        float[] eyeDiameter = new float[this.maxFaces*2];

        for(int i = 0; i< this.maxFaces; ++i) {
            if (poses[i] != null) {
                eyeLeftCenter[i*2] = midpointAxis(i,36,39,xComponent);
                eyeLeftCenter[i*2+1] = midpointAxis(i,36,39,yComponent);
                eyeRightCenter[i*2] = midpointAxis(i,42,45,xComponent);
                eyeRightCenter[i*2+1] = midpointAxis(i,42,45,yComponent);


                eyeDiameter[i*2] = pointDistance(i,36,39);
                eyeDiameter[i*2+1] = pointDistance(i,42,45);

            }else{
                eyeLeftCenter[i*2] = -100;
                eyeLeftCenter[i*2+1] = -100;
                eyeRightCenter[i*2] = -100;
                eyeRightCenter[i*2+1] = -100;

                eyeDiameter[i*2] = -100;
                eyeDiameter[i*2+1] = -100;
            }
        }
        FilterRenderer.faceFilter.setLeftEyeCenters(eyeLeftCenter);
        FilterRenderer.faceFilter.setRightEyeCenters(eyeRightCenter);
        FilterRenderer.faceFilter.setEyeDiameters(eyeDiameter);

    }

    /**
     * Example: points at x 300 and 340 with preview width 640 give (300 + 340) / 2 / 640 = 0.5; a
     * slot without shape gives -100.
     */
    private float midpointAxis(int face, int p1, int p2, boolean isXComponent){
        float midpoint = -100;
        if(shapes[face]==null){
            return midpoint;
        }
        if(isXComponent){
            midpoint = (shapes[face][p1*2] + shapes[face][p2*2]) /2 / UlsRenderer.previewWidth;
        }else{
            midpoint = (shapes[face][p1*2+1] + shapes[face][p2*2+1]) /2 / UlsRenderer.previewHeight;
        }
        return midpoint;
    }

    /**
     * Both differences are divided by previewWidth before the Euclidean length is taken; example:
     * dx 64 and dy 48 with width 640 give 0.1 and 0.075, so 0.125. No shape gives -100.
     */
    private float pointDistance(int face, int p1, int p2){
        float distance = -100;
        if(shapes[face]==null){
            return distance;
        }

        float cord1 =  (shapes[face][p1*2] - shapes[face][p2*2]) / UlsRenderer.previewWidth;
        float cord2 =  (shapes[face][p1*2+1] - shapes[face][p2*2+1]) / UlsRenderer.previewWidth;

        distance = (float)Math.sqrt( cord1 * cord1 + cord2 *cord2);
        return distance;
    }

    /**
     * Unlike the mouth and eye pushes, slots are chosen by shape, not pose; the second loop widens
     * each left-right pair and then derives widths.
     */
    private void pushNoseFeatures(){
        float[] noseIn = new float[this.maxFaces*2];
        float[] noseLeft = new float[this.maxFaces*2];
        float[] noseRight = new float[this.maxFaces*2];
        float[] noseWidth = new float[this.maxFaces*2];

        for(int i = 0; i< this.maxFaces; ++i) {
            if (shapes[i] != null) {
                noseIn[i*2] = shapes[i][33*2] / UlsRenderer.previewWidth;
                noseIn[i*2+1] = shapes[i][33*2+1] / UlsRenderer.previewHeight;
                noseLeft[i*2] = shapes[i][31*2] / UlsRenderer.previewWidth;
                noseLeft[i*2+1] = shapes[i][31*2+1] / UlsRenderer.previewHeight;
                noseRight[i*2] = shapes[i][35*2] / UlsRenderer.previewWidth;
                noseRight[i*2+1] = shapes[i][35*2+1] / UlsRenderer.previewHeight;

            }else{
                noseIn[i*2] = -100;
                noseIn[i*2+1] = -100;
                noseLeft[i*2] = -100;
                noseLeft[i*2+1] = -100;
                noseRight[i*2] = -100;
                noseRight[i*2+1] = -100;
            }

        }
        // Example: left x 0.40 and right x 0.50 differ by 0.1, so each moves out by 0.015 to 0.385
        // and 0.515. For -100 slots the difference is 0 and the markers stay.
        for(int i = 0; i< this.maxFaces; ++i) {
            float noseXDiff = noseRight[i*2] - noseLeft[i*2];
            float noseYDiff = noseRight[i*2+1] - noseLeft[i*2+1];

            noseXDiff = noseXDiff * 0.15f;
            noseYDiff = noseYDiff * 0.15f;

            noseLeft[i*2] = noseLeft[i*2] - noseXDiff ;
            noseLeft[i*2+1] = noseLeft[i*2+1] - noseYDiff ;

            noseRight[i*2] = noseRight[i*2] + noseXDiff ;
            noseRight[i*2+1] = noseRight[i*2+1] + noseYDiff ;

            // x values are scaled by 1280/720 before the distance, then multiplied by 1.8; for a
            // -100 slot both points match, so the width is 0.
            noseWidth[i*2] = distance2d(noseLeft[i*2] * 1280.0f / 720.0f,noseLeft[i*2+1],noseIn[i*2] * 1280.0f / 720.0f,noseIn[i*2+1])*1.8f;
            noseWidth[i*2+1] =  distance2d(noseRight[i*2] * 1280.0f / 720.0f,noseRight[i*2+1],noseIn[i*2] * 1280.0f / 720.0f,noseIn[i*2+1])*1.8f;
        }
        FilterRenderer.faceFilter.setNoseCenters(noseIn);
        FilterRenderer.faceFilter.setNoseLeft(noseLeft);
        FilterRenderer.faceFilter.setNoseRight(noseRight);
        FilterRenderer.faceFilter.setNoseWidths(noseWidth);
    }

    /**
     * Plain Euclidean distance between two points.
     */
    private float distance2d(float x1, float y1, float x2, float y2){
        return (float)Math.sqrt( (x1-x2) * (x1-x2) + (y1-y2) *(y1-y2));
    }

    /**
     * Uses points 4 and 12 per face; the diameter is their distance with x scaled by 1280/720,
     * times 0.7, and comes out 0 for a slot without pose because both markers match.
     */
    private void pushCheekFeatures(){
        float[] cheekLeft = new float[this.maxFaces*2];
        float[] cheekRight = new float[this.maxFaces*2];
        float[] cheekDiameter = new float[this.maxFaces];

        for(int i = 0; i< this.maxFaces; ++i) {
            if (poses[i] != null) {
                cheekLeft[i*2] = shapes[i][4*2] / UlsRenderer.previewWidth;
                cheekLeft[i*2+1] = shapes[i][4*2+1] / UlsRenderer.previewHeight;
                cheekRight[i*2] = shapes[i][12*2] / UlsRenderer.previewWidth;
                cheekRight[i*2+1] = shapes[i][12*2+1] / UlsRenderer.previewHeight;
            }else{
                cheekLeft[i*2] = -100;
                cheekLeft[i*2+1] = -100;
                cheekRight[i*2] = -100;
                cheekRight[i*2+1] = -100;
            }
            cheekDiameter[i] = distance2d(cheekLeft[i*2] * 1280.0f / 720.0f,cheekLeft[i*2 +1],cheekRight[i*2] * 1280.0f / 720.0f,cheekRight[i*2 +1]) * 0.7f;

        }
        FilterRenderer.faceFilter.setCheekLeft(cheekLeft);
        FilterRenderer.faceFilter.setCheekRight(cheekRight);
        FilterRenderer.faceFilter.setCheekDiameters(cheekDiameter);

    }

    /**
     * Uses points 8 and 57 of each shape; the diameter is their distance with x scaled by
     * 1280/720, times 0.7, and comes out 0 for a slot without shape.
     */
    private void pushBrowFeatures(){
        float[] browLeft = new float[this.maxFaces*2];
        float[] browRight = new float[this.maxFaces*2];
        float[] browDiameter = new float[this.maxFaces];

        for(int i = 0; i< this.maxFaces; ++i) {
            if (shapes[i] != null) {
                browLeft[i*2] = shapes[i][8*2] / UlsRenderer.previewWidth;
                browLeft[i*2+1] = shapes[i][8*2+1] / UlsRenderer.previewHeight;
                browRight[i*2] = shapes[i][57*2] / UlsRenderer.previewWidth;
                browRight[i*2+1] = shapes[i][57*2+1] / UlsRenderer.previewHeight;
            }else{
                browLeft[i*2] = -100;
                browLeft[i*2+1] = -100;
                browRight[i*2] = -100;
                browRight[i*2+1] = -100;

            }
            browDiameter[i] = distance2d(browRight[i*2] * 1280.0f / 720.0f,browRight[i*2+1],browLeft[i*2] * 1280.0f / 720.0f,browLeft[i*2+1]) * 0.7f;

        }
        FilterRenderer.faceFilter.setBrowLeft(browLeft);
        FilterRenderer.faceFilter.setBrowRight(browRight);
        FilterRenderer.faceFilter.setBrowDiameters(browDiameter);

    }

    private com.uls.c.a_2 maskRenderer;
    /**
     * Notified when a requested snapshot is saved or fails to save.
     */
    PictureListener maskListener;



    /**
     * Binds framebuffer 0, the current EGL surface, clears it and draws textureIds[1 -
     * targetIndex] with the given filter over the full quad.
     */
    private void drawToScreen(TextureDrawer filter) {
        GLES20.glBindFramebuffer( GLES20.GL_FRAMEBUFFER,0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                | GLES20.GL_DEPTH_BUFFER_BIT);
        filter.draw(FilterRenderer.textureIds[1 - targetIndex], FilterRenderer.quadPositionBuffer, FilterRenderer.meshTexCoordBuffer);

    }


    /**
     * Two passes: the face filter draws the camera texture into FilterRenderer framebuffer 0 at
     * view size, then the curve filter draws that result to the current surface, then each face
     * slot is drawn on top.
     */
    public void renderTarget(boolean forImage) {

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, FilterRenderer.framebufferIds[0]);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        targetIndex = 1;
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        com.uls.b.b_2.a("Clear target");


        // The mask angle keeps 90 and 270 and maps 0 to 180 and 180 to 0.
        int orientation = rotation;
        if (orientation != 90 && orientation != 270) {
            orientation = 180 - rotation;
        }
        // Chooses the texture coordinate buffer by rotation and camera facing.
        switch (rotation) {
            case 0:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.quadPositionBuffer, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsA, FilterRenderer.meshTexCoordBuffer);
                }
                break;
            case 90:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsE, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsB, FilterRenderer.meshTexCoordBuffer);
                }
                break;
            case 180:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsF, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsC, FilterRenderer.meshTexCoordBuffer);
                }
                break;
            case 270:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsG, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsD, FilterRenderer.meshTexCoordBuffer);
                }
                break;
        }
        if (forImage) {
            // the image surface is drawn with its own viewport, which drawFrame set before the
            // view-sized one above
            GLES20.glViewport(0, 0, imageSurface.getWidth(), imageSurface.getHeight());
        }
        this.drawToScreen(FilterRenderer.curveFilter);



        // Every slot is visited, so renderFace also runs for empty ones.
        for (int i = 0; i < maxFaces; ++i) {
            renderFace(i, orientation,forImage);
        }
    }


    /**
     * Draws a frame for the recording surface at the given size; unlike renderTarget it binds no
     * framebuffer first, and drawToScreen then samples the texture that renderTarget filled
     * earlier in the same drawFrame.
     */
    public void renderToSize(boolean forImage,int width ,int height) {


        GLES20.glViewport(0, 0, width, height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        com.uls.b.b_2.a("Clear target");


        int orientation = rotation;
        if (orientation != 90 && orientation != 270) {
            orientation = 180 - rotation;
        }
        switch (rotation) {
            case 0:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.quadPositionBuffer, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsA, FilterRenderer.meshTexCoordBuffer);
                }
                break;
            case 90:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsE, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsB, FilterRenderer.meshTexCoordBuffer);
                }
                break;
            case 180:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsF, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsC, FilterRenderer.meshTexCoordBuffer);
                }
                break;
            case 270:
                if (frontFacing) {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsG, FilterRenderer.meshTexCoordBuffer);
                } else {
                    FilterRenderer.faceFilter.draw(srcTextureId, FilterRenderer.cubeTexCoordsD, FilterRenderer.meshTexCoordBuffer);
                }
                break;
        }
        this.drawToScreen(FilterRenderer.curveFilter);

        for (int i = 0; i < maxFaces; ++i) {
            renderFace(i, orientation,forImage);
        }
    }

    /**
     * A slot without shape still calls drawFace with false; a shaped slot with positive pose
     * quality is handed to the mask renderer, updated and drawn, and every shaped slot gets a
     * further face update.
     */
    private void renderFace(int i, int orientation,boolean forImage) {
        if (shapes[i] == null) {
            UlsRenderer.renderer.setFrontFacing(frontFacing);
            UlsRenderer.renderer.drawFace(null, i, 0.5625f, false,forImage);
        } else {
            if (poses != null && poseQuality[i] > 0) {
                maskRenderer.a(shapes[i], confidences[i], 5.0f, orientation,
                        UlsRenderer.previewWidth, UlsRenderer.previewHeight, UlsRenderer.getMaskOptions(), frontFacing);
                if (frontFacing) {
                    UlsRenderer.renderer.updateFace(UlsRenderer.previewWidth, UlsRenderer.previewHeight, shapes[i],
                            confidences[i], pupils[i], gaze[i], poses[i],
                            poseQuality[i], frontFacing, rotation);
                } else {
                    // For the back camera the shape is mirrored in both axes before the renderer
                    // gets it.
                    float[] flippedShape = new float[99 * 2];
                    flipShape(flippedShape, shapes[i]);
                    UlsRenderer.renderer.updateFace(UlsRenderer.previewWidth, UlsRenderer.previewHeight, flippedShape,
                            confidences[i], pupils[i], gaze[i], poses[i],
                            poseQuality[i], frontFacing, rotation);
                }
                UlsRenderer.renderer.drawFace(null, i, 0.5625f, true,forImage);
            }
            if (frontFacing) {
                UlsRenderer.renderer.updateFace(UlsRenderer.previewWidth, UlsRenderer.previewHeight, shapes[i],
                        confidences[i], pupils[i], gaze[i], poses[i],
                        poseQuality[i], frontFacing, rotation);
            } else {
                float[] flippedShape = new float[99 * 2];
                flipShape(flippedShape, shapes[i]);
                UlsRenderer.renderer.updateFace(UlsRenderer.previewWidth, UlsRenderer.previewHeight, flippedShape,
                        confidences[i], pupils[i], gaze[i], poses[i],
                        poseQuality[i], frontFacing, rotation);
            }
        }
        // The flush sends this face's commands to GL before the next slot or the swap.
        GLES20.glFlush();
    }

    /**
     * Maps each of 99 points to previewWidth minus x and previewHeight minus y; example: width 640
     * turns x 100 into 540. With a null source, dst keeps its zeros.
     */
    private void flipShape(float[] dst, float[] src) {
        if (src != null) {
            for (int i = 0; i < 99; ++i) {
                dst[2 * i] = UlsRenderer.previewWidth
                        - src[2 * i];
                dst[2 * i + 1] = UlsRenderer.previewHeight
                        - src[2 * i + 1];
            }
        }
    }

    /**
     * The next drawFrame renders the image surface, and the image listener then saves a JPEG to
     * path and notifies maskListener.
     */
    public void requestSnapshot(String path, PictureListener maskListener) {
        this.maskListener = maskListener;
        snapshotRequested = true;
        pendingPath = path;
    }

    /**
     * Resets every tracker slot, then activates the tracker again with the stored key; failures
     * are only logged.
     */
    void resetTrackers(int orientation, RectF faceRect) {
        try {
            for (int i = 0; i < maxFaces; ++i) {
                UlsRenderer.tracker.resetTracker(i);
            }
            UlsRenderer.tracker.activate(activationKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * With a source bitmap, as the image listener passes, it draws into a bitmap grown by
     * expansionX on left and right and expansionY on top and bottom; example: 720x1280 with
     * margins 10 and 20 gives 740x1320. Without one, pixels are read from the current GL
     * framebuffer.
     */
    private void saveBitmap(String path, int width, int height, Bitmap sourceBitmap, int expansionX, int expansionY) {
        Bitmap bmp;
        if (sourceBitmap == null) {
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            buf.rewind();
            Date start = new Date();
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            Date middle = new Date();
            flipVertically(buf, width, height);
            Date end = new Date();
            Log.e("MENG", "width:" + width + "height:" + height + "时间：" + (middle.getTime() - start.getTime()) + "-" + (end.getTime() - middle.getTime()));
            Bitmap sourceBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            buf.rewind();
            sourceBmp.copyPixelsFromBuffer(buf);
            bmp = Bitmap.createBitmap(sourceBmp, -expansionX, -expansionY,
                    sourceBmp.getWidth() + expansionX * 2, sourceBmp.getHeight() + expansionY * 2);
            if (sourceBmp != null && !sourceBmp.isRecycled()) {
                sourceBmp.recycle();
            }
        } else {
            // The source rect starts at minus the margins, so the margins of the output stay empty
            // and the image is drawn unscaled.
            bmp = Bitmap.createBitmap(expansionX * 2 + width, expansionY * 2 + height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Rect src = new Rect(-expansionX, -expansionY, width + expansionX, height + expansionY);
            Rect dst = new Rect(0, 0, expansionX * 2 + width, expansionY * 2 + height);
            canvas.drawBitmap(sourceBitmap, src, dst, null);
        }

        // The bitmap is written as a JPEG at quality 90, then recycled; maskListener hears success
        // or failure.
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(new File(path)));
            boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bmp.recycle();
            // the whole file is written before the listener may open it
            bos.close();
            if (!saved) {
                throw new IOException("JPEG compression failed");
            }
            if (maskListener != null){
                maskListener.onSuccess();
            }
        }
        catch (Exception e) {
            // Any exception, including a failed compression, reports failure.
            if (maskListener != null){
                maskListener.onFailure();
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Swaps rows of the top half with their mirrored rows of the bottom half through rowBuffer,
     * then rewinds the buffer for reading.
     */
    private void flipVertically(ByteBuffer buf, int width, int height) {
        byte[] rowBuffer = new byte[width * 4];
        for (int i = 0; i < height / 2; i++) {
            buf.get(rowBuffer);
            System.arraycopy(buf.array(), buf.limit() - buf.position(), buf.array(), buf.position() - width * 4, width * 4);
            // Now put the temp back into the 'original' array.
            System.arraycopy(rowBuffer, 0, buf.array(), buf.limit() - buf.position(), width * 4);
        }
        buf.rewind();
    }

    /**
     * Acts only on a change of state. A paused recording has the flag cleared but its session
     * still open, so a stop then still ends the session.
     */
    public void setRecording(boolean recording, String path) {
        // Example: after pauseRecording the flag is false but the session is open, so
        // setRecording(false, path) still reaches stopCapture.
        if (recording != this.recording || !recording && captureSession != null) {
            if (recording) {
                outputFile = new File(path);
                startCapture();
            } else {
                stopCapture(path);
            }
            this.recording = recording;
        }
    }

    /**
     * Clearing the flag makes drawFrame stop feeding the encoder while the session is paused.
     */
    public void pauseRecording() {
        recording = false;
        if (captureSession != null) {
            captureSession.setPaused(true);
        }
    }

    /**
     * Setting the flag makes drawFrame feed the encoder again.
     */
    public void resumeRecording() {
        recording = true;
        if (captureSession != null) {
            captureSession.setPaused(false);
        }
    }

    /**
     * Makes a capture session at a fixed 720x1280 with surface and output writers, starts it, and
     * wraps the encoder's input surface for drawFrame; an IOException is only logged.
     */
    private void startCapture() {
        int width = 720;
        int height = 1280;
        cropRect.set(0, 0, width, height);

        try {
            captureSession = new CaptureSession(outputFile.getAbsolutePath());
            // The writers are made with the session and not kept; the video writer is fetched back
            // through getVideoEncoder.
            new CaptureSurfaceWriter(captureSession, null, width, height);
            new CaptureOutputWriter(captureSession, null);
            captureSession.prepare();
            captureSession.startRecording();
        } catch (IOException e) {
            Log.e("MediaRecorder", "startCapture:", e);
        }
        if (captureSession != null) {
            recordSurface = new EglSurface(eglCore, ((CaptureSurfaceWriter) captureSession.getVideoEncoder()).getInputSurface(), true);
        }
    }

    /**
     * Stops and drops the session, releases the recording surface, and with an empty path asks the
     * activity to finish, so context must then be a FaceCameraActivity.
     */
    private void stopCapture(String path) {
        if (captureSession != null) {
            captureSession.stopRecording();
            captureSession = null;
        }
        if (recordSurface != null) {
            recordSurface.release();
            recordSurface = null;
        }
        if (path.equals("")) {
            ((FaceCameraActivity) context).scheduleFinish();
        }
    }

    public void attachCamera(Camera camera) {
        camera.setPreviewCallback(this);
    }

    /**
     * Requests one published frame: the next drawFrame renders the image surface, the listener
     * converts the frame to dataType, stores it in frameBuffers[0] and messages callbackHandler.
     */
    public void setFrameData(UlsRenderer.ImageDataType dataType, ByteBuffer[] frameBuffers, Handler callbackHandler) {
        this.frameBuffers = frameBuffers;
        this.callbackHandler = callbackHandler;
        pendingFrame = true;
        this.dataType = dataType;
    }

    /**
     * Copies the newest reader image into frameBitmap, then serves a pending save and a pending
     * publish.
     */
    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                image = reader.acquireLatestImage();
                // The plane is copied to a heap buffer so the image can be closed in finally.
                ByteBuffer[] buffers = {duplicateBuffer(image.getPlanes()[0].getBuffer())};

                // publishFrame's task reads frameBitmap, so it is rewritten only between tasks
                synchronized (frameLock) {
                    if (frameBitmap == null
                            || pixelStride != image.getPlanes()[0].getPixelStride()
                            || rowStride != image.getPlanes()[0].getRowStride()
                            || surfaceWidth != surfaceHolder.getSurfaceFrame().width()
                            || surfaceHeight != surfaceHolder.getSurfaceFrame().height()) {
                        pixelStride = image.getPlanes()[0].getPixelStride();
                        rowStride = image.getPlanes()[0].getRowStride();
                        surfaceWidth = surfaceHolder.getSurfaceFrame().width();
                        surfaceHeight = surfaceHolder.getSurfaceFrame().height();
                        // The bitmap width includes row padding: example: surfaceWidth 720,
                        // pixelStride 4 and rowStride 2944 give (2944 - 2880) / 4 = 16 extra
                        // pixels, so 736.
                        frameBitmap = Bitmap.createBitmap(surfaceWidth + (rowStride - pixelStride * surfaceWidth) / pixelStride, surfaceHeight, Bitmap.Config.ARGB_8888);
                    }
                    buffers[0].rewind();
                    frameBitmap.copyPixelsFromBuffer(buffers[0]);

                    if (pendingSave) {
                        pendingSave = false;
                        // The save runs on the listener's thread while frameLock is held.
                        saveBitmap(pendingPath, surfaceHolder.getSurfaceFrame().width(), surfaceHolder.getSurfaceFrame().height(), frameBitmap, marginX, marginY);
                    }
                    if (pendingPublish) {
                        pendingPublish = false;
                        // publishFrame only submits a task; that task waits on frameLock until
                        // this block exits.
                        publishFrame();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (image != null) {
                    // Closing the image frees the reader's only slot for the next frame.
                    image.close();
                }
            }
        }
    };


    /**
     * Converts frameBitmap on an executor thread into the requested format, stores it in
     * frameBuffers[0] and sends message -1000 with type and size to callbackHandler.
     */
    private void publishFrame() {
        submitTask(new Runnable() {
            @Override
            public void run() {
                // one task at a time: the tasks share the output bitmap, its canvas and the
                // pixel and YUV buffers
                synchronized (frameLock) {
                    // A new target size remakes the output bitmap and canvas and drops the
                    // conversion buffers so they are made again at the new size.
                    if (UlsRenderer.outputBitmap == null || frameCanvas == null || UlsRenderer.outputWidth != UlsRenderer.targetWidth || UlsRenderer.outputHeight != UlsRenderer.targetHeight) {
                        if (UlsRenderer.outputBitmap != null) {
                            UlsRenderer.outputBitmap.recycle();
                        }
                        pixelBuffer = null;
                        yuvBuffer = null;
                        UlsRenderer.outputWidth = UlsRenderer.targetWidth;
                        UlsRenderer.outputHeight = UlsRenderer.targetHeight;
                        UlsRenderer.outputBitmap = Bitmap.createBitmap(UlsRenderer.outputWidth, UlsRenderer.outputHeight, Bitmap.Config.ARGB_8888);
                        frameCanvas = new Canvas(UlsRenderer.outputBitmap);
                    }

                    if (UlsRenderer.cropSquare) {
                        int croppedSide = 0;
                        if (UlsRenderer.aspectRatio > 1) {
                            // Example: aspectRatio 1.5 and surfaceHeight 1000 (width 1500) give
                            // croppedSide 250, so the source rect spans x 250 to 1250 over the full
                            // height.
                            croppedSide = (int) ((UlsRenderer.aspectRatio - 1) / 2.0 * surfaceHeight);
                        }
                        frameCanvas.drawBitmap(frameBitmap, new Rect(croppedSide, 0, surfaceWidth - croppedSide, surfaceHeight), new Rect(0, 0, UlsRenderer.outputWidth, UlsRenderer.outputHeight), null);
                    } else {
                        // The source rect spans surfaceWidth only, so the row padding of
                        // frameBitmap is left out and the frame is scaled to the output size.
                        frameCanvas.drawBitmap(frameBitmap, new Rect(0, 0, surfaceWidth, surfaceHeight), new Rect(0, 0, UlsRenderer.outputWidth, UlsRenderer.outputHeight), null);
                    }

                    byte[] buffer;
                    if (dataType == UlsRenderer.ImageDataType.I420) {
                        buffer = FaceTrackerThread.this.toI420();
                    } else if (dataType == UlsRenderer.ImageDataType.NV21) {
                        buffer = FaceTrackerThread.this.toNV21();
                    } else {
                        buffer = FaceTrackerThread.this.bitmapToBytes();
                    }

                    // Wraps the array without copying; for I420 and NV21 it is the shared
                    // yuvBuffer, which the next task writes again.
                    frameBuffers[0] = ByteBuffer.wrap(buffer);
                    Bundle messageBundle = new Bundle();
                    messageBundle.putInt("frame data type", dataType.getValue());
                    // With rotateOutput the reported width and height are swapped to match the
                    // rotated frame.
                    if (UlsRenderer.rotateOutput) {
                        messageBundle.putInt("frame width", UlsRenderer.outputHeight);
                        messageBundle.putInt("frame height", UlsRenderer.outputWidth);
                    } else {
                        messageBundle.putInt("frame width", UlsRenderer.outputWidth);
                        messageBundle.putInt("frame height", UlsRenderer.outputHeight);
                    }
                    Message message = Message.obtain(callbackHandler, -1000);
                    message.setData(messageBundle);
                    message.sendToTarget();
                }
            }
        });

    }

    /**
     * Returns the raw ARGB_8888 pixel bytes of the possibly rotated output bitmap, rowBytes times
     * height long.
     */
    private byte[] bitmapToBytes() {
        Bitmap targetBitmap = getRotatedBitmap();
        if (targetBitmap == null) {
            return null;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocate(targetBitmap.getRowBytes() * targetBitmap.getHeight());
        targetBitmap.copyPixelsToBuffer(byteBuffer);
        targetBitmap.recycle();
        return byteBuffer.array();
    }

    /**
     * Returns a new bitmap the caller recycles: the output bitmap turned by -90 degrees, so width
     * and height swap, when rotateOutput is set, or a plain copy.
     */
    private Bitmap getRotatedBitmap() {
        Bitmap targetBitmap;
        if (UlsRenderer.rotateOutput) {
            Matrix bitmapMatrix = new Matrix();
            bitmapMatrix.postRotate(-90);
            targetBitmap = Bitmap.createBitmap(UlsRenderer.outputBitmap, 0, 0, UlsRenderer.outputBitmap.getWidth(), UlsRenderer.outputBitmap.getHeight(), bitmapMatrix, true);
        } else {
            targetBitmap = Bitmap.createBitmap(UlsRenderer.outputBitmap);
        }
        return targetBitmap;
    }

    /**
     * Converts the bitmap of the latest composited frame to a byte array in I420
     * format.
     * <p>
     * I420 format is also known as YUV 4:2:0 and is a standard YUV format where
     * each 2x2 pixel block shares the same U and V value. Thus, it takes 3 bytes
     * (8 bits each) to represent each 4-pixel block, i.e. 12 bits per pixel. The
     * bytes are structured as a single block of Y values, one for each pixel,
     * followed by a single block of U values (one for each 2x2 block of the
     * image), then a single block of V values (one for each 2x2 block of the
     * image).
     *
     * @return A byte array containing the latest composited frame in I420 format
     * or {@code null} if the bitmap corresponding to that frame is not
     * available.
     */
    private byte[] toI420() {
        Bitmap targetBitmap = getRotatedBitmap();

        if (targetBitmap == null) {
            return null;
        }

        // Setting up resources and arguments for bitmap serialization.
        if (pixelBuffer == null || UlsRenderer.outputWidth != UlsRenderer.targetWidth || UlsRenderer.outputHeight != UlsRenderer.targetHeight) {
            UlsRenderer.outputWidth = UlsRenderer.targetWidth;
            UlsRenderer.outputHeight = UlsRenderer.targetHeight;
            pixelBuffer = new int[UlsRenderer.outputWidth * UlsRenderer.outputHeight];
        }

        // The rotated bitmap is outputHeight wide, so that is its row stride and width.
        if (UlsRenderer.rotateOutput) {
            targetBitmap.getPixels(pixelBuffer, 0, UlsRenderer.outputHeight, 0, 0, UlsRenderer
                    .outputHeight, UlsRenderer.outputWidth);
        } else {
            targetBitmap.getPixels(pixelBuffer, 0, UlsRenderer.outputWidth, 0, 0, UlsRenderer
                    .outputWidth, UlsRenderer.outputHeight);
        }
        targetBitmap.recycle();

        // The format I420 requires width and height to be even b/c it is
        // structured as blocks of 2x2 pixels.

        int uOffset = UlsRenderer.outputWidth * UlsRenderer.outputHeight;
        // Example: 640x480 gives uOffset 307200 and vOffset 307200 + 76800 = 384000, and the whole
        // buffer is 460800 bytes.
        int vOffset = UlsRenderer.outputWidth * UlsRenderer.outputHeight + (UlsRenderer.outputWidth * UlsRenderer.outputHeight) / 4;
        int r, g, b;
        int y, u, v;

        int size = UlsRenderer.outputWidth * UlsRenderer.outputHeight * 3 / 2;
        // Made only when missing; publishFrame drops it when the output size changes.
        if (yuvBuffer == null) {
            yuvBuffer = new byte[size];
        }

        int index = 0;
        int yIndex = 0, uIndex = uOffset, vIndex = vOffset;

        // rowCount and size become the row count and row length of the possibly rotated image.
        int rowCount;
        if (UlsRenderer.rotateOutput) {
            rowCount = UlsRenderer.outputWidth;
            size = UlsRenderer.outputHeight;
        } else {
            rowCount = UlsRenderer.outputHeight;
            size = UlsRenderer.outputWidth;
        }

        for (int row = 0; row < rowCount; ++row) {
            for (int column = 0; column < size; ++column) {
                r = (pixelBuffer[index] & 0xff0000) >> 16;
                g = (pixelBuffer[index] & 0xff00) >> 8;
                b = (pixelBuffer[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // U and V are sampled every other pixel AND every other scanline.
                yuvBuffer[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // Chroma is written when the row is even and the running pixel index is even.
                if (row % 2 == 0 && index % 2 == 0) {
                    yuvBuffer[uIndex++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                    yuvBuffer[vIndex++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                }

                index++;
            }
        }

        return yuvBuffer;
    }

    /**
     * Converts the bitmap of the latest composited frame to a byte array in NV21
     * format.
     * <p>
     * NV21 format is a standard YUV format where each 2x2 pixel block shares the
     * same U and V value. Thus, it takes 3 bytes (8 bits each) to represent each
     * 4-pixel block, i.e. 12 bits per pixel. The bytes are structured as a single
     * block of Y values, one for each pixel, followed by interleaved V and U
     * values, one pair for each 2x2 block of the image.
     *
     * @return A byte array containing the latest composited frame in NV21 format
     * or {@code null} if the bitmap corresponding to that frame is not
     * available.
     */
    private byte[] toNV21() {

        Bitmap targetBitmap = getRotatedBitmap();

        if (targetBitmap == null) {
            return null;
        }
        // Setting up resources and arguments for bitmap serialization.
        if (pixelBuffer == null || UlsRenderer.outputWidth != UlsRenderer.targetWidth || UlsRenderer.outputHeight != UlsRenderer.targetHeight) {
            UlsRenderer.outputWidth = UlsRenderer.targetWidth;
            UlsRenderer.outputHeight = UlsRenderer.targetHeight;
            pixelBuffer = new int[UlsRenderer.outputWidth * UlsRenderer.outputHeight];
        }

        if (UlsRenderer.rotateOutput) {
            targetBitmap.getPixels(pixelBuffer, 0, UlsRenderer.outputHeight, 0, 0, UlsRenderer
                    .outputHeight, UlsRenderer.outputWidth);
        } else {
            targetBitmap.getPixels(pixelBuffer, 0, UlsRenderer.outputWidth, 0, 0, UlsRenderer
                    .outputWidth, UlsRenderer.outputHeight);
        }
        targetBitmap.recycle();

        // The buffer holds 1.5 bytes per pixel, so width and height should be even.
        int size = UlsRenderer.outputWidth * UlsRenderer.outputHeight * 3 / 2;
        if (yuvBuffer == null) {
            yuvBuffer = new byte[size];
        }

        // The rotated image is outputHeight wide and outputWidth high.
        if (UlsRenderer.rotateOutput) {
            convertArgbToYuv(yuvBuffer, pixelBuffer, UlsRenderer.outputHeight, UlsRenderer
                    .outputWidth);
        } else {
            convertArgbToYuv(yuvBuffer, pixelBuffer, UlsRenderer.outputWidth, UlsRenderer
                    .outputHeight);
        }

        return yuvBuffer;
    }

    /**
     * Writes a full Y plane from index 0, then V,U byte pairs from frameSize onward; example:
     * 640x480 puts the first V at 307200 and its U at 307201.
     */
    private void convertArgbToYuv(byte[] yuv420, int[] argb, int width, int height) {
        // the number of pixels in the image
        final int frameSize = width * height;
        int yIndex = 0;
        int uvIndex = frameSize;

        // convert ARGB to RGB
        int a, r, g, b;
        int y, u, v;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                a = (argb[index] & 0xff000000) >> 24;
                r = (argb[index] & 0xff0000) >> 16;
                g = (argb[index] & 0xff00) >> 8;
                b = (argb[index] & 0xff) >> 0;

                // well known RGB to YUV algorithm
                y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each
                // sampled by a factor of 2
                // meaning for every 4 Y pixels there are 1 V and 1 U. Note the
                // sampling is every other
                // pixel AND every other scanline.
                yuv420[yIndex++] = (byte) ((y < 0) ? 0 : ((y > 255) ? 255 : y));
                // V is written before U, which is the NV21 order.
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420[uvIndex++] = (byte) ((v < 0) ? 0 : ((v > 255) ? 255 : v));
                    yuv420[uvIndex++] = (byte) ((u < 0) ? 0 : ((u > 255) ? 255 : u));
                }

                index++;
            }
        }
    }

    /**
     * Runs a task on the pool; the pool has at most two threads and a SynchronousQueue that holds
     * nothing, so a task arriving with both threads busy would be rejected, and a new pool is made
     * instead.
     */
    private void submitTask(Runnable runnable) {
        if (executor == null) {
            createExecutor();
        }

        /*
         * Recreate the pool if it is shut down or all of its threads are busy.
         */
        if (!executor.isShutdown()
                && executor.getActiveCount() != executor.getMaximumPoolSize()) {
            executor.submit(runnable);
        } else {
            Log.e("TrackerFragment", "Thread pool failed.");
            // shutdown lets running tasks finish; the new pool's task then waits on frameLock
            // behind them.
            executor.shutdown();
            createExecutor();
            executor.submit(runnable);
        }
    }

    /**
     * One core thread, up to two threads, and an idle extra thread ends after one minute.
     */
    private void createExecutor() {
        executor = new ThreadPoolExecutor(1, 2, 1, TimeUnit.MINUTES,
                new SynchronousQueue<Runnable>());
    }

    /**
     * Copies the whole capacity of the buffer into a heap buffer, rewinding the source before and
     * after, and flips the copy so it reads from 0.
     */
    private ByteBuffer duplicateBuffer(ByteBuffer buffer) {
        ByteBuffer output = ByteBuffer.allocate(buffer.capacity());
        buffer.rewind();
        output.put(buffer);
        buffer.rewind();
        output.flip();
        return output;
    }
}
