/*
 * Shows the camera preview with face tracking and masks, and owns the two worker threads behind
 * it. onResume starts a camera thread and a FaceTrackerThread, publishes both in UlsRenderer's
 * static fields, and queues init, resize and camera open on them. onPause quits and joins them
 * again, so nothing runs while the fragment is paused. Size changes from the layout or the surface
 * go to the render thread as resize requests. The public methods pass pictures, recordings and
 * camera switches to whichever threads are running, and do nothing when none are.
 */
package com.elvalia.facearlib.masktryon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.elvalia.facearlib.gl.UlsRenderer;
import com.elvalia.facearlib.tracker.CameraHandler;
import com.elvalia.facearlib.tracker.CameraThread;
import com.elvalia.facearlib.tracker.FaceTrackerThread;
import com.elvalia.facearlib.tracker.RenderHandler;
import com.uls.multifacetrackerlib.UlsMultiTracker;

/**
 * The live camera view with face tracking. While resumed it runs a camera thread and a render
 * thread that tracks faces in the preview frames and draws the filtered picture with the masks;
 * it passes on pictures, recordings and camera switches, and reports taps and swipes.
 */
public class TrackerFragment extends Fragment implements SurfaceHolder.Callback {

    /** Faces tracked at once (at most 5, the activity keeps 5 shape slots). */
    public static int maxFaces = 1;

    /**
     * Bundle keys under which newInstance stores its values; onCreate reads them back.
     */
    private static final String ARG_KEY = "key";
    private static final String ARG_MARGIN_X = "marginX";
    private static final String ARG_MARGIN_Y = "marginY";

    private String key;
    private int marginX;
    private int marginY;
    private MaskTryOnListener listener;
    /**
     * Read only in startThreads, so a change takes effect at the next resume, when the tracker
     * thread is built with maxFaces or with 0 faces.
     */
    private boolean trackingEnabled;
    /**
     * Flipped by switchCamera and read by openCamera; it keeps its value across pause and resume.
     */
    private boolean frontFacing = true;
    private SurfaceView surfaceView;
    /**
     * Both threads are non-null only between startThreads and stopThreads; faceTracker also serves
     * as the started flag.
     */
    private CameraThread cameraThread;
    private FaceTrackerThread faceTracker;
    /**
     * Delivers snapshot results on the main thread, whatever thread the tracker reports them from.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The values go into the arguments bundle, so a fragment that the system recreates gets them
     * back in onCreate.
     */
    public static TrackerFragment newInstance(String key, int marginX, int marginY) {
        TrackerFragment fragment = new TrackerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        args.putInt(ARG_MARGIN_X, marginX);
        args.putInt(ARG_MARGIN_Y, marginY);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(MaskTryOnListener listener) {
        this.listener = listener;
    }

    /** With tracking off the camera still shows, but no face is searched for. */
    public void setTrackingEnabled(boolean enabled) {
        this.trackingEnabled = enabled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from newInstance; a fragment made with the bare constructor has
        // none, and the next line fails.
        Bundle args = getArguments();
        key = args.getString(ARG_KEY);
        marginX = args.getInt(ARG_MARGIN_X);
        marginY = args.getInt(ARG_MARGIN_Y);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        surfaceView = new SurfaceView(getActivity());
        surfaceView.getHolder().addCallback(this);
        final GestureDetector gestures = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            // Claiming the down event makes the touch listener return true, so the view keeps
            // getting the rest of the gesture and taps and flings can be detected.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once no second tap follows, so a double tap gives no click.
                if (listener != null) {
                    listener.onClick();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mostly vertical flings, and flings without a start event, are left unhandled.
                // For example, velocities of -1200 and 300 pass, and an end point left of the
                // start picks the next mask.
                if (listener == null || e1 == null || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                // a swipe to the left brings the next mask, to the right the previous one
                if (e2.getX() < e1.getX()) {
                    listener.onNextMask();
                } else {
                    listener.onPreviousMask();
                }
                return true;
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestures.onTouchEvent(event);
            }
        });
        surfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change of size is passed on; a view that merely moves keeps its render
                // size.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    resize(right - left, bottom - top);
                }
            }
        });
        return surfaceView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The threads live only between resume and pause, so the camera is given up while the
        // fragment is in the background.
        startThreads();
    }

    @Override
    public void onPause() {
        stopThreads();
        super.onPause();
    }

    private void startThreads() {
        // A second resume without a pause in between must not start another pair of threads.
        if (faceTracker != null) {
            return;
        }
        Activity activity = getActivity();
        // The native tracker is built once and kept in UlsRenderer across pauses; a later change
        // of maxFaces does not rebuild it.
        if (UlsRenderer.tracker == null) {
            UlsRenderer.tracker = new UlsMultiTracker(activity.getApplicationContext(), maxFaces);
        }
        cameraThread = new CameraThread(activity);
        cameraThread.start();
        // The camera handler exists only once the thread's looper runs, and openCamera relies on
        // it.
        cameraThread.waitForLooper();
        UlsRenderer.cameraThread = cameraThread;

        // the margins widen the saved picture back to what the screen shows
        faceTracker = new FaceTrackerThread(surfaceView.getHolder(), activity, key, trackingEnabled ? maxFaces : 0, marginX, marginY);
        faceTracker.start();
        // Waits for the render thread to be ready before its handler is used below.
        faceTracker.waitUntilReady();
        UlsRenderer.faceTracker = faceTracker;

        // Init is queued before the resize and the camera attach, and the looper runs messages in
        // order, so GL is set up first.
        faceTracker.getRenderHandler().requestInit();
        // resize dropped any layout that happened before the thread existed, so the current size
        // is sent again here. A view that is not laid out yet (size 0) waits for the layout or
        // surface callbacks.
        if (surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0) {
            resize(surfaceView.getWidth(), surfaceView.getHeight());
        }
        openCamera();
    }

    /** Opens the camera of the current facing and hands its preview to the render thread. */
    private void openCamera() {
        // Nothing is opened while the camera thread has no handler.
        CameraHandler cameraHandler = cameraThread.getCameraHandler();
        if (cameraHandler == null) {
            return;
        }
        cameraHandler.requestOpenCamera(UlsRenderer.previewWidth, UlsRenderer.previewHeight, frontFacing);
        // runs on the camera thread after the camera is open
        cameraHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is copied because stopThreads on the main thread may set it to null
                // while this runs; if any check fails, the attach is skipped.
                FaceTrackerThread tracker = faceTracker;
                if (tracker != null && cameraThread != null && cameraThread.getCamera() != null) {
                    tracker.attachCamera(cameraThread.getCamera());
                    UlsRenderer.cameraRunning = true;
                    RenderHandler renderHandler = tracker.getRenderHandler();
                    if (renderHandler != null) {
                        // attaches the preview texture to the new camera
                        renderHandler.requestAttachSourceTexture();
                    }
                }
            }
        });
    }

    private void resize(int width, int height) {
        // A size of zero, or a call before the threads run, is ignored; startThreads sends the
        // size again.
        if (faceTracker != null && faceTracker.getRenderHandler() != null && width > 0 && height > 0) {
            faceTracker.getRenderHandler().requestResize(width, height);
        }
    }

    private void stopThreads() {
        // The render thread is stopped before the camera thread it takes frames from.
        if (faceTracker != null) {
            RenderHandler renderHandler = faceTracker.getRenderHandler();
            if (renderHandler != null) {
                // a recording running now ends without its save screen
                renderHandler.requestStopRecording(false);
                renderHandler.requestQuit();
            }
            // The fields and the UlsRenderer statics are cleared even when the join times out, so
            // a later resume always builds new threads.
            join(faceTracker);
            faceTracker = null;
            UlsRenderer.faceTracker = null;
        }
        if (cameraThread != null) {
            CameraHandler cameraHandler = cameraThread.getCameraHandler();
            if (cameraHandler != null) {
                cameraHandler.requestQuit();
            }
            join(cameraThread);
            cameraThread = null;
            UlsRenderer.cameraThread = null;
        }
    }

    /**
     * Waits at most 2000 ms. An interrupt ends the wait early and is set again on the current
     * thread, so callers can still see it.
     */
    private static void join(Thread thread) {
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void switchCamera() {
        // Also flips while paused, so the next resume opens the other camera; while running, the
        // camera is reopened at once with the new facing.
        frontFacing = !frontFacing;
        if (cameraThread != null) {
            openCamera();
        }
    }

    /** The mask image drawn over the whole face. */
    public void setMaskImage(String path) {
        // Goes straight to UlsRenderer, whether or not the threads are running.
        UlsRenderer.loadTexture(path);
    }

    public void startRecording(String path) {
        // Ignored while the threads are not running.
        if (faceTracker != null && faceTracker.getRenderHandler() != null) {
            faceTracker.getRenderHandler().requestStartRecording(path);
        }
    }

    /** Stops the recording; with showResult the activity then shows the saved video. */
    public void stopRecording(boolean showResult) {
        if (faceTracker != null && faceTracker.getRenderHandler() != null) {
            faceTracker.getRenderHandler().requestStopRecording(showResult);
        }
    }

    /**
     * Saves the next drawn frame to path. The listener hears the result on the main thread.
     */
    public void takePicture(String path, final PictureListener pictureListener) {
        // Without a running tracker, the failure is reported at once on the caller's thread, not
        // posted; pictureListener must not be null.
        if (faceTracker == null) {
            pictureListener.onFailure();
            return;
        }
        // The wrapper reposts both outcomes to the main looper, so the caller may touch views in
        // its callbacks.
        faceTracker.requestSnapshot(path, new PictureListener() {
            @Override
            public void onSuccess() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pictureListener.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pictureListener.onFailure();
                    }
                });
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface size reaches the render thread here as well as through the layout listener.
        resize(width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
