/*
 * Threads meet here through static fields: camera, tracker and UI code set sizes, flags, the mask
 * and the sticker slots, and the render thread reads them in drawFace. Mask and sticker state is
 * guarded by the class lock, which the static setters take by being synchronized static methods
 * and drawFace takes with an explicit block. On each frame, updateFace stores the latest landmarks
 * and pose. drawFace then uploads a changed mask and each present sticker frame into one shared
 * texture and computes each sticker's rectangle and angle.
 */
package com.elvalia.facearlib.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.elvalia.facearlib.FaceARLibJNI;
import com.elvalia.facearlib.tracker.CameraThread;
import com.elvalia.facearlib.tracker.FaceTrackerThread;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import java.io.InputStream;

/**
 * The state the camera, tracker and render threads share, and a plain stand-in for the face
 * renderer (a renderer is not rebuilt here): for a tracked face it uploads the mask image and each
 * sticker's current frame as a texture and records where the frame goes, but draws no geometry.
 * GL calls run on the render thread.
 */
public class UlsRenderer {

    /** Pixel formats of published frames; the code travels in messages. */
    public enum ImageDataType {
        I420(0), NV21(1), ARGB(2);

        private final int code;

        ImageDataType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        public int getValue() {
            return code;
        }
    }

    /** Loads a model into a running render session. */
    public interface ModelLoader {
        void load(InputStream inputStream);
    }

    /** A render session started on a frame source. */
    public interface Session {
        ModelLoader getModelLoader();

        void start(Object input);
    }

    public interface Source {
        Object getInput();
    }

    public static UlsMultiTracker tracker;
    public static FaceTrackerThread faceTracker;
    public static CameraThread cameraThread;
    public static UlsRenderer renderer;
    public static Session session;
    public static Source source;

    // camera image as the screen shows it (portrait) and as the camera delivers it (landscape)
    public static int imageWidth = 480;
    /**
     * The defaults describe a 640x480 landscape camera frame shown upright as 480x640; place()
     * scales landmarks by the view size over previewWidth and previewHeight.
     */
    public static int imageHeight = 640;
    public static int previewWidth = 640;
    public static int previewHeight = 480;

    // published frames
    public static int targetWidth = 360;
    public static int targetHeight = 640;
    public static int outputWidth;
    public static int outputHeight;
    public static Bitmap outputBitmap;
    public static Bitmap frameInfo;
    public static float aspectRatio = 1;
    public static boolean cropSquare = false;
    public static boolean rotateOutput = false;

    public static boolean useRecordingHint = false;
    public static volatile boolean cameraRunning = false;
    public static volatile boolean renderingStarted = false;

    /** One sticker frame to draw, set by FaceLib from the activity's sticker loop. */
    public static class Sticker {
        /**
         * A handle into FaceARLibJNI's frame store; the frame is looked up again on every draw, so
         * reloading that slot changes the picture without touching this object.
         */
        public long handle;
        public int width;
        public int height;
        /**
         * The index of the landmark to anchor on; a negative index, or one past the end of the
         * shape array, makes the sticker use pointX and pointY as view pixels instead.
         */
        public int pointIndex;
        public int pointX;
        public int pointY;
        public boolean rotationNeeded;
        public float scale;
        /** Where the last draw put the frame, in view pixels, and its turn in degrees. */
        public final RectF placement = new RectF();
        public float angle;
        public int drawCount;
    }

    public static final int MAX_STICKERS = 8;
    public static final Sticker[] stickers = new Sticker[MAX_STICKERS];
    public static float eyeBulge;
    public static String scene;

    /**
     * Decoded on the caller's thread and uploaded later on the render thread; maskChanged records
     * that a new upload is due.
     */
    private static Bitmap maskBitmap;
    private static boolean maskChanged;

    private final Context context;
    private int viewWidth;
    private int viewHeight;
    private boolean frontFacing = true;
    private float[] faceShape;
    private float[] facePose;
    private final int[] textures = new int[1];

    public UlsRenderer(Context context) {
        this.context = context;
    }

    /** The mask image drawn over the whole face; null removes it. */
    public static synchronized void loadTexture(String path) {
        // A path that fails to decode leaves maskBitmap null, which has the same effect as
        // removing the mask.
        maskBitmap = path == null ? null : BitmapFactory.decodeFile(path);
        maskChanged = true;
    }

    /** Options for the mask renderer: whether a mask image is loaded. */
    public static synchronized boolean getMaskOptions() {
        return maskBitmap != null;
    }

    public static synchronized void setSticker(int slot, long handle, int[] size, int pointIndex, int pointX, int pointY,
                                               boolean rotationNeeded, float scale) {
        if (slot < 0 || slot >= MAX_STICKERS) {
            return;
        }
        Sticker sticker = stickers[slot];
        if (sticker == null) {
            // Slots are created on first use and then reused, so the placement RectF and drawCount
            // carry over across later setSticker calls on the same slot.
            sticker = stickers[slot] = new Sticker();
        }
        sticker.handle = handle;
        // size is read as {width, height}, the layout that FaceARLibJNI.a fills when it loads a
        // frame.
        sticker.width = size[0];
        sticker.height = size[1];
        sticker.pointIndex = pointIndex;
        sticker.pointX = pointX;
        sticker.pointY = pointY;
        sticker.rotationNeeded = rotationNeeded;
        sticker.scale = scale;
    }

    public static synchronized void clearSticker(int slot) {
        if (slot >= 0 && slot < MAX_STICKERS) {
            // Clearing drops the Sticker object, so its drawCount and placement start over if the
            // slot is set again; the frame in FaceARLibJNI is not freed here.
            stickers[slot] = null;
        }
    }

    public static synchronized void clearStickers() {
        for (int i = 0; i < MAX_STICKERS; i++) {
            stickers[i] = null;
        }
    }

    public void onCreated(Object gl, Object config) {
        // One texture name is generated and reused for the mask and for every sticker frame, so
        // each upload replaces the image before it.
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public void onSizeChanged(Object gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void onCameraSwitched(boolean frontFacing, int width, int height) {
        this.frontFacing = frontFacing;
        onSizeChanged(null, width, height);
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    /** Keeps the landmarks (x,y pairs in preview pixels) and pose of the face drawn next. */
    public void updateFace(int previewWidth, int previewHeight, float[] shape, float[] confidence, float[] pupils,
                           float[] gaze, float[] pose, float poseQuality, boolean frontFacing, int rotation) {
        // Only the array references are kept, not copies, so the supplier must not refill them
        // while drawFace runs; the previewWidth and previewHeight parameters do not update the
        // static fields that place() uses.
        faceShape = shape;
        facePose = pose;
        this.frontFacing = frontFacing;
    }

    /**
     * Uploads the mask and the sticker frames for the face last given to updateFace and places
     * each sticker on it. Without a face nothing happens.
     */
    public void drawFace(Object gl, int faceIndex, float ratio, boolean hasFace, boolean forImage) {
        // Locals keep the same arrays for the whole call even if updateFace replaces the fields in
        // the meantime.
        float[] shape = faceShape;
        float[] pose = facePose;
        if (!hasFace || shape == null) {
            return;
        }
        synchronized (UlsRenderer.class) {
            // The mask is uploaded only when it has changed and is present; maskChanged is cleared
            // in both cases, so removing the mask just stops further uploads.
            if (maskChanged && maskBitmap != null) {
                uploadTexture(maskBitmap);
            }
            maskChanged = false;
            for (int slot = 0; slot < MAX_STICKERS; slot++) {
                Sticker sticker = stickers[slot];
                if (sticker == null) {
                    continue;
                }
                // A freed or not-yet-loaded handle yields null, and the sticker is skipped for
                // this frame.
                Bitmap frame = FaceARLibJNI.getFrame(sticker.handle);
                if (frame == null) {
                    continue;
                }
                place(sticker, shape, pose);
                uploadTexture(frame);
                sticker.drawCount++;
            }
        }
    }

    /**
     * Centres the frame on its landmark (or on its fixed point). A landmark sticker spans the face
     * width (pose[5], in preview pixels) times its scale; a fixed one keeps its own size times its
     * scale. It turns with the head (roll, pose[2]) when asked.
     */
    private void place(Sticker sticker, float[] shape, float[] pose) {
        // Scales preview pixels to view pixels; before the first onSizeChanged the view size is 0,
        // and landmarks are used unscaled.
        float sx = viewWidth > 0 ? (float) viewWidth / previewWidth : 1;
        float sy = viewHeight > 0 ? (float) viewHeight / previewHeight : 1;
        float cx;
        float cy;
        // Landmarks are stored as x,y pairs, so index i reads shape[2i] and shape[2i+1]; the bound
        // check keeps the y value inside the array.
        if (sticker.pointIndex >= 0 && sticker.pointIndex * 2 + 1 < shape.length) {
            cx = shape[sticker.pointIndex * 2] * sx;
            cy = shape[sticker.pointIndex * 2 + 1] * sy;
        } else {
            cx = sticker.pointX;
            cy = sticker.pointY;
        }
        float width = sticker.width * sticker.scale;
        // Example: pose[5] of 200 preview pixels, with a view 1280 wide over a previewWidth of 640
        // (sx 2) and scale 1.2, gives a width of 480 view pixels.
        if (sticker.pointIndex >= 0 && pose != null && pose.length > 5 && pose[5] > 0) {
            width = pose[5] * sx * sticker.scale;
        }
        float halfWidth = width / 2f;
        // The height keeps the frame's aspect ratio: a 300x150 frame at width 480 gets a half
        // height of 480 * 150 / 300 / 2 = 120; a frame of zero width is treated as square.
        float halfHeight = sticker.width > 0 ? width * sticker.height / sticker.width / 2f : halfWidth;
        sticker.placement.set(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
        // The roll is copied unchanged from pose[2]; without rotationNeeded, or with a pose
        // shorter than three values, the angle is 0.
        sticker.angle = sticker.rotationNeeded && pose != null && pose.length > 2 ? pose[2] : 0;
    }

    private void uploadTexture(Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // A bitmap recycled by FaceARLibJNI after a reload or a free is skipped, which leaves the
        // texture's previous image in place.
        if (!bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}
