/*
 * Runs a TrackerFragmentImage inside a Robolectric FragmentActivity on one fixed photo and checks
 * the Bundles it posts to a main-looper Handler. Each test first seeds UlsMultiTracker with the
 * faces to find, then startTracker adds the fragment, and await idles the main looper until a
 * message with the wanted what code arrives. The handler records every message in received and
 * answers the two surface codes by calling FaceEngine.onTrackerEvent. tearDown destroys the
 * activity and clears the seeded faces, so the next test starts with none.
 */
package com.elvalia.facearlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.masktryon.TrackerFragmentImage;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.LandmarkPoint;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The still-image tracker in an activity: a TrackerFragmentImage on a photo starts its render
 * thread, which finds the faces that the tracking SDK stand-in is handed and reports them to the
 * handler, as the makeup editor's handler receives them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    /**
     * 400 by 300 and filled with one colour; the fragment tracks it and the editor model's bounds
     * check uses its size.
     */
    private final Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    /**
     * Holds the latest data Bundle for each what code. A later message with the same code replaces
     * the earlier one.
     */
    private final Map<Integer, Bundle> received = new HashMap<>();
    private ActivityController<FragmentActivity> controller;

    {
        // Instance initializers run in textual order, so photo already exists here and is filled
        // before the fragment ever sees it.
        photo.eraseColor(0xFFE0B090);
    }

    /** Like the editor's handler: a sized surface (-999, -998) asks the engine to track. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs only when await idles the main looper, so received is read and written on the
            // test thread alone.
            received.put(msg.what, msg.getData());
            if (msg.what == -999 || msg.what == -998) {
                FaceEngine.onTrackerEvent();
            }
        }
    };

    /** 99 landmarks on a grid filling the box, and the two pupils. */
    private static UlsMultiTracker.Face face(float left, float top, float size) {
        // The 198 floats are 99 x,y pairs. Point i sits in column i % 10 and row i / 10, one step
        // being size / 9, so face(120, 60, 150) puts point 0 at (120, 60), point 9 at (270, 60)
        // and point 98 at about (253.3, 210).
        float[] shape = new float[198];
        for (int i = 0; i < 99; i++) {
            shape[i * 2] = left + size * (i % 10) / 9;
            shape[i * 2 + 1] = top + size * (i / 10) / 9;
        }
        // Pupils form one flat x,y,x,y array: a third of the box down, and a third and two thirds
        // across.
        return new UlsMultiTracker.Face(shape, new float[] {left + size / 3, top + size / 3, left + 2 * size / 3, top + size / 3});
    }

    private void startTracker() {
        // setup() takes the activity to resumed before any fragment exists.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(android.R.id.custom);
        activity.setContentView(container);
        // commitNow adds the fragment synchronously, rather than on a later looper pass, so it is
        // in place when startTracker returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.custom, TrackerFragmentImage.newInstance(activity.getString(R.string.key), photo, handler))
                .commitNow();
    }

    private Bundle await(int what) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about five seconds in all. Each pass idles the main
        // looper first, so messages posted since the last pass reach handler before the map is
        // checked.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Removing the entry means a second await on the same code waits for a new message.
            if (received.containsKey(what)) return received.remove(what);
            Thread.sleep(10);
        }
        // fail throws AssertionError, so the null return is never reached.
        fail("no message " + what);
        return null;
    }

    @After
    public void tearDown() {
        // Null when the test never reached startTracker; otherwise the activity is taken down in
        // lifecycle order.
        if (controller != null) controller.pause().stop().destroy();
        // Called with no faces, which leaves the tracker with nothing seeded for the next test.
        UlsMultiTracker.setTestFaces();
    }

    @Test
    public void noFaceIsReportedWhenTheRefusedTrackerIsHandedNone() throws Exception {
        UlsMultiTracker.setTestFaces();
        startTracker();
        Bundle result = await(-1001);
        // Whatever the string resource holds, the recorded activation key is no-key, and
        // activating with it returns false.
        assertEquals("no-key", UlsMultiTracker.getLastActivationKey());
        assertFalse(FaceTracker.multiTracker.activate(UlsMultiTracker.getLastActivationKey()));
        // With no face found, the result Bundle carries neither landmarks nor faceCount.
        assertFalse(result.containsKey("landmarks"));
        assertFalse(result.containsKey("faceCount"));
    }

    @Test
    public void oneFaceIsReportedInThePhotosPixels() throws Exception {
        // The box spans (120, 60) to (270, 210), wholly inside the 400 by 300 photo.
        UlsMultiTracker.Face face = face(120, 60, 150);
        UlsMultiTracker.setTestFaces(face);
        startTracker();
        Bundle result = await(-1001);
        assertEquals(1, result.getInt("faceCount"));
        float[] landmarks = result.getFloatArray("landmarks");
        // Zero tolerance: the reported landmarks are the seeded ones in photo pixels, unscaled.
        assertArrayEquals(face.shape, landmarks, 0f);
        assertArrayEquals(face.pupils, result.getFloatArray("pupils"), 0f);
        // Builds the editor's model from the reported arrays and requires every point it keeps,
        // including any it moves, to stay within the photo.
        FaceLandmarks editorFace = new FaceLandmarks(landmarks, result.getFloatArray("pupils"), photo);
        for (LandmarkPoint point : editorFace.getPoints()) {
            assertTrue(new RectF(0, 0, photo.getWidth(), photo.getHeight()).contains(point.getPosition().x, point.getPosition().y));
        }
    }

    @Test
    public void twoFacesAreReportedAndTheEditorsCommandsReachTheThread() throws Exception {
        UlsMultiTracker.Face first = face(20, 40, 120);
        UlsMultiTracker.Face second = face(230, 80, 140);
        UlsMultiTracker.setTestFaces(first, second);
        startTracker();
        Bundle result = await(-1001);
        assertEquals(2, result.getInt("faceCount"));
        // the wider second face is the one chosen
        assertEquals(1, result.getInt("faceIndex"));
        // Both faces' 198 floats are joined, first face first, giving 396; index 198 is therefore
        // the second face's first x, 230.
        assertEquals(396, result.getFloatArray("landmarks").length);
        assertEquals(second.shape[0], result.getFloatArray("landmarks")[198], 0f);
        // Two pupil pairs, four floats each.
        assertEquals(8, result.getFloatArray("pupils").length);

        // a moved landmark lasts until the chosen face's results are sent again
        FaceTracker.instance.getRenderer().setLandmark(1, 0, new PointF(5, 5));
        // Only the arrival of this message is awaited; its content is not checked.
        await(-1005);
        FaceEngine.selectFace(1);
        // Zero tolerance, so the (5, 5) set on point 0 must be gone from the resent shape.
        assertArrayEquals(second.shape, await(-1004).getFloatArray("landmarks"), 0f);

        FaceTracker.instance.getRenderer().setStrength(1, 0.5f);
        // After a strength change the message carries 28 floats, 14 points, not the 198 of a whole
        // face.
        assertEquals(28, await(-1002).getFloatArray("landmarks").length);

        FaceEngine.refresh();
        FaceTracker.instance.getRenderer().requestRender();
        // refresh and then requestRender make the thread post a rendered frame under data; its
        // width must equal the photo's 400.
        Bitmap frame = await(-1000).getParcelable("data");
        assertNotNull(frame);
        assertEquals(photo.getWidth(), frame.getWidth());
    }
}
