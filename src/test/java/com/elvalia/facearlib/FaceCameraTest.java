/*
 * Drives FaceCameraActivity end to end under Robolectric: permissions, camera opening, mask
 * listing and frame conversion, sticker placement on a tracked face, photo and video capture,
 * camera switching and the exit screen. The activity works on its own camera and render threads.
 * The helpers therefore synchronise by posting a latch to each thread's handler and by idling the
 * main looper, often in bounded polling loops with real sleeps. UlsRenderer and CameraThread keep
 * static state shared by all tests; setup registers the two cameras and the tracker's faces again,
 * and teardown destroys the activity.
 */
package com.elvalia.facearlib;

import com.elvalia.HostReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvalia.facearlib.gl.UlsRenderer;
import com.elvalia.facearlib.tracker.CameraThread;
import com.elvalia.facearlib.tracker.FaceTrackerThread;
import com.elvalia.facearlib.tracker.RenderHandler;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import mask.EffectAndFilterItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The face camera on Robolectric's camera, with the tracker stand-in handed a face. The host has
 * no GPU: where a frame would reach the picture reader from the GPU, the test posts it, and the
 * host's preview surface, which has no frame, is given the view's size as a device's has.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceCameraTest {

    /**
     * Set by start(); when it is non-null, close() tears the activity down.
     */
    private ActivityController<FaceCameraActivity> controller;
    private FaceCameraActivity activity;

    @Before
    public void cameras() throws Exception {
        // Each test gets new storage folders, and provider roots cached by an earlier test would
        // point at old ones.
        HostReset.fileProviderRoots();
        ShadowCamera.clearCameraInfo();
        // Two cameras: id 0 faces back at 90 degrees and id 1 faces front at 270. The tests expect
        // the front camera, facing 1, to open first.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Called with no faces; the sticker test later passes a Face of its own.
        UlsMultiTracker.setTestFaces();
    }

    @After
    public void close() {
        if (controller != null) {
            // A full teardown so the next test starts from a fresh activity; idling runs what the
            // teardown posts to the main looper.
            controller.pause().stop().destroy();
            idle();
        }
    }

    @Test
    public void asksCameraThenStoragePermissionThenOpensCameraAndListsMasks() throws Exception {
        // Without granted permissions the activity asks for the camera first.
        start(false);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.CAMERA);
        // Request code 1 answers the camera request. The storage request follows, and no camera
        // thread exists until storage is also granted under code 2.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(UlsRenderer.cameraThread);
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        waitForCamera();
        // The front camera, facing 1, opens first.
        assertEquals(1, CameraThread.cameraFacing);

        RecyclerView styles = (RecyclerView) activity.findViewById(R.id.recycler_styles);
        // 26 masks, "none" and the four padding items
        assertEquals(31, styles.getAdapter().getItemCount());
        File dog = new File(FaceCameraActivity.baseDir + "/masks_v3/dog/mask.json");
        // Waits up to 100 x 50 ms = 5 s for the asset copy to reach the dog mask's file in
        // storage.
        for (int i = 0; i < 100 && !dog.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(dog.exists());
        // every .dat of every mask becomes frames in this one start, one ffmpeg command after another
        for (String mask : activity.getAssets().list("masks_v3")) {
            for (String file : activity.getAssets().list("masks_v3/" + mask)) {
                if (file.endsWith(".dat")) {
                    // Each X.dat is expected to yield X1.png, its first frame, in the same folder.
                    File first = new File(FaceCameraActivity.baseDir + "/masks_v3/" + mask + "/" + file.replace(".dat", "1.png"));
                    // Up to 400 rounds of 50 ms looper time plus 50 ms real sleep, about 20 s of
                    // real time for all conversions to finish.
                    for (int i = 0; i < 400 && !first.exists(); i++) {
                        // a conversion that met a running one is tried again 100 ms later
                        idleFor(50);
                        sleep(50);
                    }
                    assertTrue(first.getPath(), first.exists());
                }
            }
        }
    }

    @Test
    public void deniedCameraPermissionEndsTheCamera() {
        start(false);
        // A denial under code 1 shows a dialog; its positive button finishes the activity, and the
        // camera thread is never created.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(UlsRenderer.cameraThread);
    }

    @Test
    public void pickedMaskFramesAreDrawnOnTheTrackedFace() throws Exception {
        start(true);
        // Takes a mask whose frames already exist, then steps onNextMask style times to move from
        // none to that mask.
        String label = waitForConvertedMask();
        int style = styleOf(label);
        for (int i = 0; i < style; i++) {
            activity.onNextMask();
        }
        idleFor(100);
        UlsRenderer.Sticker sticker = UlsRenderer.stickers[0];
        assertNotNull(sticker);
        // the first frame that ffmpeg made from the mask's .dat
        assertEquals(64, FaceARLibJNI.getFrame(sticker.handle).getWidth());

        // a face 200 px wide with landmark 27 at (320, 200) of the 640x480 preview
        float[] shape = new float[198];
        // 99 landmarks stored as x,y pairs: x runs evenly from 220 to 420 (i = 98 gives 220 +
        // 200), so the face is 200 px wide, and y varies from 150 to 169.
        for (int i = 0; i < 99; i++) {
            shape[2 * i] = 220 + i * 200f / 98;
            shape[2 * i + 1] = 150 + i % 20;
        }
        // Slots 54 and 55 hold landmark 27's x and y (2 * 27 = 54), which are moved to (320, 200).
        shape[54] = 320;
        shape[55] = 200;
        UlsMultiTracker.setTestFaces(new UlsMultiTracker.Face(shape, new float[]{280, 190, 360, 190}));
        warmUp();
        // the first frame starts the face search, the next ones track and draw the face
        for (int i = 0; i < 50 && sticker.drawCount == 0; i++) {
            // Each round feeds one preview frame, waits for the render thread to handle it and
            // gives the other threads 20 ms, for up to 50 rounds.
            previewFrame();
            waitForRenderThread();
            Thread.sleep(20);
        }
        assertTrue(sticker.drawCount > 0);
        View view = trackerView();
        // Placement is in view pixels: preview coordinates are scaled by the view size over
        // 640x480. For example, a 1080-wide view puts x 320 at 540, and the 200 px width scales
        // the same way; the tolerance is 1 pixel.
        assertEquals(320f / 640 * view.getWidth(), sticker.placement.centerX(), 1);
        assertEquals(200f / 480 * view.getHeight(), sticker.placement.centerY(), 1);
        assertEquals(200f / 640 * view.getWidth(), sticker.placement.width(), 1);

        // back to "none": the stickers go
        for (int i = 0; i < style; i++) {
            activity.onPreviousMask();
        }
        idleFor(100);
        for (UlsRenderer.Sticker left : UlsRenderer.stickers) {
            assertNull(left);
        }
    }

    @Test
    public void shutterSavesPhotoAndShowsSaveScreenWithShare() throws Exception {
        start(true);
        warmUp();
        activity.findViewById(R.id.toggleCapture_button).performClick();
        // The media path is chosen when the shutter is pressed and lies under baseDir.
        String path = activity.mediaPath;
        assertTrue(path.startsWith(FaceCameraActivity.baseDir));
        // the snapshot pass renders into the picture reader; the GPU's frame is posted here
        renderHandler().requestDrawFrame();
        waitForRenderThread();
        // The picture reader is read by reflection. Posting a blue frame through its surface
        // delivers the image the snapshot pass waits for, after which the file is written and the
        // save screen opens.
        ImageReader reader = ReflectionHelpers.getField(UlsRenderer.faceTracker, "imageReader");
        Surface surface = reader.getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        waitForRenderThread();
        idle();
        assertTrue(new File(path).length() > 0);
        Fragment save = activity.getSupportFragmentManager().findFragmentByTag("save");
        assertTrue(save.isVisible());
        assertNotNull(((ImageView) save.getView().findViewById(R.id.image_view)).getDrawable());
        // online, the banner shows its ad
        assertTrue(((ViewGroup) save.getView().findViewById(R.id.face_banner_ad_id)).getChildCount() > 0);

        // Share sends the photo as image/jpeg with a content: URI, which relies on the
        // FileProvider roots reset in setup.
        save.getView().findViewById(R.id.fragment_save_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
    }

    /** Video and audio encoders that hand their input on as output. */
    static void passThroughEncoders() {
        // The same pass-through config is registered for both the H.264 and the AAC MIME types, so
        // the recorder can create both encoders on the host.
        ShadowMediaCodec.CodecConfig passThrough = new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // Copies each input buffer to the output unchanged.
                        out.put(in);
                    }
                });
        ShadowMediaCodec.addEncoder("video/avc", passThrough);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", passThrough);
    }

    @Test
    public void recordButtonRecordsFifteenSecondsToMp4AndShowsSaveScreen() throws Exception {
        passThroughEncoders();
        start(true);
        warmUp();
        activity.findViewById(R.id.toggleRecording_button).performClick();
        // The recording toggle switches to video mode; the shutter then starts recording to an
        // .mp4 file.
        assertFalse(activity.photoMode);
        activity.findViewById(R.id.toggleCapture_button).performClick();
        assertTrue(activity.recording);
        String path = activity.mediaPath;
        assertTrue(path.endsWith(".mp4"));
        waitForRenderThread();
        renderHandler().requestDrawFrame();

        // Recording lasts fifteen seconds: it is still on after 14 s of looper time and off after
        // 16 s.
        idleFor(14000);
        assertTrue(activity.recording);
        idleFor(2000);
        assertFalse(activity.recording);
        waitForRenderThread();
        // Another 3.1 s lets the file be completed and the save screen open; its arguments mark a
        // video at this path.
        idleFor(3100);
        assertTrue(new File(path).exists());
        Fragment save = activity.getSupportFragmentManager().findFragmentByTag("save");
        assertTrue(save.isVisible());
        assertFalse(save.getArguments().getBoolean("isPhoto"));
        assertEquals(path, save.getArguments().getString("path"));
    }

    @Test
    public void backWhileRecordingStopsWithoutSaveScreen() throws Exception {
        start(true);
        warmUp();
        activity.findViewById(R.id.toggleRecording_button).performClick();
        activity.findViewById(R.id.toggleCapture_button).performClick();
        assertTrue(activity.recording);
        waitForRenderThread();
        // Back stops the recording at once; even after 4 s neither the save screen nor the exit
        // screen appears.
        activity.onBackPressed();
        assertFalse(activity.recording);
        waitForRenderThread();
        idleFor(4000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("save"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_admob_native_exit).getVisibility());
    }

    @Test
    public void stopAfterThePauseOfTheRendererEndsTheRecordingWithSaveScreen() throws Exception {
        passThroughEncoders();
        start(true);
        warmUp();
        activity.findViewById(R.id.toggleRecording_button).performClick();
        activity.findViewById(R.id.toggleCapture_button).performClick();
        waitForRenderThread();
        renderHandler().requestDrawFrame();
        // the renderer's pause (code 19), then the shutter stops the recording
        renderHandler().sendEmptyMessage(19);
        waitForRenderThread();
        // Stopping after the renderer has paused still completes the file and shows the save
        // screen.
        activity.findViewById(R.id.toggleCapture_button).performClick();
        assertFalse(activity.recording);
        waitForRenderThread();
        idleFor(3100);
        Fragment save = activity.getSupportFragmentManager().findFragmentByTag("save");
        assertNotNull(save);
        assertTrue(new File(activity.mediaPath).exists());
    }

    @Test
    public void publishedSquareCropOfAWideFrameIsItsMiddleSquare() throws Exception {
        // A static flag, restored in finally together with aspectRatio so that later tests see the
        // defaults.
        UlsRenderer.cropSquare = true;
        try {
            start(true);
            // the picture reader of a square crop has the view's sides swapped: a wide frame
            ImageReader reader = ReflectionHelpers.getField(UlsRenderer.faceTracker, "imageReader");
            // The reader is wider than tall; for example, a 1080x1920 view would give a 1920x1080
            // reader.
            final int width = reader.getWidth();
            final int height = reader.getHeight();
            assertTrue(width > height);
            // The surface frame matches the wide reader, and aspectRatio is width over height, so
            // the renderer treats the frame as wide.
            ReflectionHelpers.setField(UlsRenderer.faceTracker, "surfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Rect getSurfaceFrame() {
                    return new Rect(0, 0, width, height);
                }
            });
            UlsRenderer.aspectRatio = (float) width / height;
            warmUp();
            final CountDownLatch published = new CountDownLatch(1);
            // The handler counts down on the main looper once the renderer publishes the frame as
            // ARGB into the one-slot buffer array.
            UlsRenderer.faceTracker.setFrameData(UlsRenderer.ImageDataType.ARGB, new ByteBuffer[1], new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    published.countDown();
                }
            });
            renderHandler().requestDrawFrame();
            waitForRenderThread();
            // the GPU's frame: red, with blue on its right quarter, which the middle square reaches
            Surface surface = reader.getSurface();
            Canvas canvas = surface.lockHardwareCanvas();
            canvas.drawColor(Color.RED);
            Paint blue = new Paint();
            blue.setColor(Color.BLUE);
            // Blue covers x from three quarters of the width to the edge. The middle square spans
            // (w - h) / 2 to (w + h) / 2, and its right end passes 3w / 4 whenever w < 2h, so the
            // output's left column is red and its right column is blue.
            canvas.drawRect(width * 3 / 4f, 0, width, height, blue);
            surface.unlockCanvasAndPost(canvas);
            waitForRenderThread();
            // Polls up to 300 rounds of idle plus 10 ms for the publish.
            for (int i = 0; i < 300 && published.getCount() > 0; i++) {
                idle();
                sleep(10);
            }
            assertEquals(0, published.getCount());
            Bitmap output = UlsRenderer.outputBitmap;
            assertEquals(Color.RED, output.getPixel(0, output.getHeight() / 2));
            assertEquals(Color.BLUE, output.getPixel(output.getWidth() - 1, output.getHeight() / 2));
        } finally {
            UlsRenderer.cropSquare = false;
            UlsRenderer.aspectRatio = 1;
        }
    }

    @Test
    public void switchButtonSwitchesCamerasInPhotoAndVideoMode() throws Exception {
        start(true);
        assertEquals(1, CameraThread.cameraFacing);
        // One tap switches from the front camera (1) to the back camera (0) and opens camera id 0.
        tap(R.id.switch_camera);
        waitForCameraThread();
        assertEquals(0, CameraThread.cameraFacing);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // the video mode's progress ring leaves the controls where they are
        activity.findViewById(R.id.toggleRecording_button).performClick();
        // In video mode the same tap position still hits the switch, which goes back to camera 1.
        tap(R.id.switch_camera);
        waitForCameraThread();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void backShowsExitScreenWithNativeAd() throws Exception {
        start(true);
        // The first back shows the exit screen with a native ad. Cancel hides it, and a second
        // back followed by OK finishes the activity.
        activity.onBackPressed();
        idle();
        View exit = activity.findViewById(R.id.layout_admob_native_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(R.id.exit_nativeAdContainer)).getChildCount() > 0);
        activity.findViewById(R.id.exit_screen_cancel).performClick();
        assertEquals(View.INVISIBLE, exit.getVisibility());
        activity.onBackPressed();
        activity.findViewById(R.id.exit_screen_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    // --- helpers

    private void start(boolean granted) {
        // Permissions are granted before the activity is built, so it skips the requests and opens
        // the camera during setup.
        if (granted) {
            grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        }
        controller = Robolectric.buildActivity(FaceCameraActivity.class).setup();
        activity = controller.get();
        idle();
        if (granted) {
            waitForCamera();
            // the host's preview surface has no frame; a device's has the view's size
            final View view = trackerView();
            // Set on the face tracker by reflection; the frame reads the view's size at each call,
            // so later layout changes are picked up.
            ReflectionHelpers.setField(UlsRenderer.faceTracker, "surfaceHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Rect getSurfaceFrame() {
                    return new Rect(0, 0, view.getWidth(), view.getHeight());
                }
            });
        }
    }

    /** A touch at the view's centre, through the window as a finger's. */
    private void tap(int id) {
        idle();
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, dispatched through the decor view so that hit-testing
        // finds the view as it would for a finger.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point completes a click.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void grant(String... permissions) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(permissions);
    }

    private static void idle() {
        // Five passes, so work posted by tasks that ran in an earlier pass also runs.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis, running the delayed tasks that fall due, and
        // then drains what they posted.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    private void waitForCamera() {
        // Up to 100 rounds of idle plus 20 ms real sleep, about 2 s, for the camera thread to
        // exist and open a camera.
        for (int i = 0; i < 100 && (UlsRenderer.cameraThread == null || UlsRenderer.cameraThread.getCamera() == null); i++) {
            idle();
            sleep(20);
        }
        assertNotNull(UlsRenderer.cameraThread.getCamera());
        waitForCameraThread();
    }

    private static void waitForCameraThread() {
        // The second round trip waits for tasks the camera thread queued while handling the ones
        // ahead of the first latch.
        await(UlsRenderer.cameraThread.getCameraHandler());
        await(UlsRenderer.cameraThread.getCameraHandler());
    }

    private static void waitForRenderThread() {
        await(UlsRenderer.faceTracker.getRenderHandler());
    }

    private static void await(android.os.Handler handler) {
        // The latch runs only after all work already queued on the handler's thread; a wait longer
        // than 10 s fails the test.
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue(done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static RenderHandler renderHandler() {
        return UlsRenderer.faceTracker.getRenderHandler();
    }

    /** The draws after a camera opens only warm up; the camera would draw them itself. */
    private static void warmUp() {
        for (int i = 0; i < 3; i++) {
            // Three draw requests, then a single wait for the render thread to handle them all.
            renderHandler().requestDrawFrame();
        }
        waitForRenderThread();
    }

    private static void previewFrame() {
        Camera camera = UlsRenderer.cameraThread.getCamera();
        // An empty buffer of width * height * 3 / 2 bytes, the size of a YUV 4:2:0 preview frame;
        // 640x480 gives 460800.
        shadowOf(camera).invokePreviewCallback(new byte[UlsRenderer.previewWidth * UlsRenderer.previewHeight * 3 / 2]);
    }

    private View trackerView() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
        // The tracker view is the container's first child.
        return container.getChildAt(0);
    }

    /** The first mask whose frames ffmpeg has made, waiting for the copy and the conversion. */
    private String waitForConvertedMask() {
        // Up to 300 rounds of 50 ms looper time and 50 ms sleep. A folder holding face3.png counts
        // as converted, and 200 ms more gives the remaining frames time to be written.
        for (int i = 0; i < 300; i++) {
            idleFor(50);
            File[] dirs = new File(FaceCameraActivity.baseDir + "/masks_v3").listFiles();
            if (dirs != null) {
                for (File dir : dirs) {
                    if (new File(dir, "face3.png").exists()) {
                        sleep(200);
                        return dir.getName();
                    }
                }
            }
            sleep(50);
        }
        throw new AssertionError("no mask converted");
    }

    /** The mask's style in the camera's list, whose two padding items come before style 0. */
    private int styleOf(String label) {
        List<EffectAndFilterItemView> items = ReflectionHelpers.getField(activity, "effectItems");
        // Index 2 is style 0, none, so the search starts past it and item i maps to style i - 2;
        // for example, item 3 is style 1.
        for (int i = 3; i < items.size(); i++) {
            if (items.get(i).getLabel().equals(label)) {
                return i - 2;
            }
        }
        throw new AssertionError(label);
    }

    private static void sleep(long millis) {
        try {
            // An interruption becomes a test failure instead of a checked exception.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
