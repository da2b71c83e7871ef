/*
 * Exercises the makeup editor end to end under Robolectric with native graphics, so bitmaps hold
 * real pixels that can be compared. Each test builds faces with face(), paints them into a PNG
 * with photo(), hands the same faces to UlsMultiTracker.setTestFaces and opens MaqLayoutActivity
 * on that file through open(). settle() then runs the main looper and the background work until
 * the draw queue is empty. Results are read as pixels of editBitmap, or of shown() for what the
 * view draws. The static helpers are shared with MakeupToolsTest, which reuses open() and
 * tearDown() through an instance of this class.
 */
package com.elvalia.maquiagem.layout;

import com.elvalia.HostReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvalia.facebook.FacebookLike;
import com.elvalia.imagesavelib.SaveImageActivity;
import com.elvalia.maquiagem.R;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The makeup editor as a user meets it: it opens a photo, the tracker stand-in is handed the
 * faces, and the editor finds none, one or two of them; edits are undone, redone, reset and
 * compared; landmarks are moved by hand; the photo is saved; the entry screen picks the photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupEditorTest {
    /**
     * Colours painted into the photo and compared exactly later, so a changed pixel at a landmark
     * means a tool drew there.
     */
    static final int SKIN = 0xFFE0AC8C;
    static final int LIPS = 0xFFB06070;

    /**
     * Set only by open(), so tests that never open the editor leave it null and tearDown skips it.
     */
    ActivityController<MaqLayoutActivity> controller;

    @After
    public void tearDown() {
        // Runs the lifecycle down in order so each test's editor is destroyed before the next one
        // is built.
        if (controller != null) controller.pause().stop().destroy();
        // Called with no faces, as open() does in the no-face test, so faces from this test do not
        // reach the next one.
        UlsMultiTracker.setTestFaces();
    }

    /**
     * A face as the tracker reports it: the 81 guide points of the landmark screen (79 landmarks
     * and the two pupils), scaled by k and moved to (left, top); source landmarks 66 to 85, which
     * the editor skips, sit on the nose.
     */
    static UlsMultiTracker.Face face(float left, float top, float k) {
        // The landmark screen's guide points serve as a template face; indices up to 80 are read,
        // so the array has at least 81 entries.
        PointF[] guide = new ManualLandmarkFragment().landmarkPoints;
        // 99 points, x then y, one pair per landmark.
        float[] shape = new float[198];
        for (int i = 0; i < 99; i++) {
            // Source points 0 to 65 copy guide points 0 to 65, points 66 to 85 all reuse guide
            // point 30, and 86 to 98 take guide points 66 to 78 (i - 20, so i = 86 gives 66 and i
            // = 98 gives 78).
            PointF p = guide[i < 66 ? i : i < 86 ? 30 : i - 20];
            // The guide point (312, 222) lands on (left, top) and distances from it are scaled by
            // k; with left = 80, k = 0.4 and a guide x of 412, x becomes 80 + 100 * 0.4 = 120.
            shape[i * 2] = left + (p.x - 312) * k;
            shape[i * 2 + 1] = top + (p.y - 222) * k;
        }
        // The two pupils come from guide points 79 and 80 through the same shift and scale as the
        // shape.
        float[] pupils = {left + (guide[79].x - 312) * k, top + (guide[79].y - 222) * k,
                left + (guide[80].x - 312) * k, top + (guide[80].y - 222) * k};
        return new UlsMultiTracker.Face(shape, pupils);
    }

    /**
     * Landmark n is stored at shape[2n] and shape[2n + 1].
     */
    static PointF point(UlsMultiTracker.Face face, int landmark) {
        return new PointF(face.shape[landmark * 2], face.shape[landmark * 2 + 1]);
    }

    /** A grey photo with a skin-coloured face, dark eyes and pink lips where the face's landmarks are. */
    static File photo(UlsMultiTracker.Face... faces) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Any pixel left this colour is background, which the details tests read back.
        bitmap.eraseColor(0xFF708090);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (UlsMultiTracker.Face face : faces) {
            paint.setColor(SKIN);
            // One closed outline: point 97, the jaw from 0 to 16, point 98, then 96 down to 86,
            // filled with SKIN.
            canvas.drawPath(path(face, 97, 98, 0, 17, 98, 99, 96, 85), paint);
            // shadows under the eyes and a spot on the right cheek
            paint.setColor(0xFFA07060);
            // shape[72] and shape[78] are the x of points 36 and 39 and shape[83] is the y of
            // point 41, so the oval spans the left eye's width from 1 to 9 pixels below it; the
            // next line does the same with points 42, 45 and 47.
            canvas.drawOval(face.shape[72], face.shape[83] + 1, face.shape[78], face.shape[83] + 9, paint);
            canvas.drawOval(face.shape[84], face.shape[95] + 1, face.shape[90], face.shape[95] + 9, paint);
            canvas.drawCircle(spot(face).x, spot(face).y, 4, paint);
            paint.setColor(0xFF3A2A20);
            // Points 36 to 41 and 42 to 47 fill the eyes, and points 48 to 59 fill the outer lip
            // with LIPS.
            canvas.drawPath(path(face, 36, 42), paint);
            canvas.drawPath(path(face, 42, 48), paint);
            paint.setColor(LIPS);
            canvas.drawPath(path(face, 48, 60), paint);
        }
        // PNG is lossless, so the editor decodes exactly SKIN and LIPS and the exact-colour
        // assertions hold.
        File file = File.createTempFile("face", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Where the photo has a spot: on the right cheek, between the jaw and the nose. */
    static PointF spot(UlsMultiTracker.Face face) {
        // The midpoint of landmarks 13 and 35.
        return new PointF((face.shape[13 * 2] + face.shape[35 * 2]) / 2, (face.shape[13 * 2 + 1] + face.shape[35 * 2 + 1]) / 2);
    }

    /**
     * ranges is read in pairs (start, end) with end excluded, counting up or down; every point
     * after the first is joined with lineTo, so all ranges form one polygon. For example (96, 85)
     * visits 96, 95, and so on down to 86.
     */
    private static Path path(UlsMultiTracker.Face face, int... ranges) {
        Path path = new Path();
        for (int r = 0; r < ranges.length; r += 2) {
            // Picks the direction so that a pair given high to low still stops at its end.
            int step = ranges[r + 1] > ranges[r] ? 1 : -1;
            for (int i = ranges[r]; i != ranges[r + 1]; i += step) {
                if (path.isEmpty()) path.moveTo(face.shape[i * 2], face.shape[i * 2 + 1]);
                else path.lineTo(face.shape[i * 2], face.shape[i * 2 + 1]);
            }
        }
        // Closing joins the last point back to the first, which the fill relies on.
        path.close();
        return path;
    }

    /** Opens the editor on a photo of the faces, handed to the tracker stand-in. */
    MaqLayoutActivity open(UlsMultiTracker.Face... faces) throws Exception {
        // The faces are set before the activity is built, because detection may begin during
        // setup().
        UlsMultiTracker.setTestFaces(faces);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaqLayoutActivity.class)
                .putExtra("selectedImagePath", photo(faces).getAbsolutePath());
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(MaqLayoutActivity.class, intent).setup();
        MaqLayoutActivity activity = controller.get();
        // the tracker's thread answers in its own time: a face found, or the toast that none was
        for (int i = 0; i < 1000 && !activity.faceDetected && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // idleFor only advances the main looper's clock, so a real sleep is needed to let the
            // background thread make progress.
            Thread.sleep(5);
        }
        return activity;
    }

    /** Lets the tracker thread and the draw queue run until the editor is idle. */
    static void settle(MaqLayoutActivity activity) throws InterruptedException {
        // Counts consecutive idle rounds; ten in a row are required so that a brief empty gap
        // between two queued draws does not count as done.
        int quiet = 0;
        for (int i = 0; i < 1500 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Idle means the editor is ready, nothing is left in drawItems and no tracking is
            // running.
            boolean idle = activity.isReady && activity.drawItems.isEmpty() && !activity.isTracking;
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(2);
        }
        // If the loop runs out after 1500 rounds, the test fails here instead of reading
        // half-drawn pixels.
        assertTrue("the draw queue stalled", quiet >= 10);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        // performClick runs the view's click listener directly, with no touch event involved.
        view.performClick();
    }

    static int pixel(MaqLayoutActivity activity, PointF at) {
        // The coordinates are truncated to whole pixels of the edited bitmap, not of the screen.
        return activity.editBitmap.getPixel((int) at.x, (int) at.y);
    }

    @Test
    public void withNoFaceItSaysTheFaceWasNotFound() throws Exception {
        // With no faces given, detection has to fail.
        MaqLayoutActivity activity = open();
        settle(activity);
        assertFalse(activity.faceDetected);
        assertEquals(activity.getString(R.string.detectFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withOneFaceItIsReadyForEditing() throws Exception {
        UlsMultiTracker.Face face = face(80, 40, 0.4f);
        MaqLayoutActivity activity = open(face);
        settle(activity);
        assertTrue(activity.faceDetected);
        // The editor keeps the tracker's landmark 48 at the same bitmap coordinates, with no
        // rescaling.
        assertEquals(point(face, 48).x, activity.currentFace.getPoints().get(48).getPosition().x, 0.01f);
        // With a single face, no face select screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the editor's own header is on top, with no title bar, and no tool panel covers the photo
        assertNull(activity.getSupportActionBar());
        assertEquals(0, activity.findViewById(R.id.beauty_view_flipper).getHeight());

        click(activity, R.id.beauty_button_lips);
        settle(activity);
        // Choosing the lips tab applies a lipstick at once, so the lip pixel no longer shows the
        // painted colour.
        assertNotEquals(LIPS, pixel(activity, lipCentre(face)));
    }

    static PointF lipCentre(UlsMultiTracker.Face face) {
        // The x is the middle between points 51 and 57, moved 3 pixels right, and the y is 4
        // pixels below point 51, which puts the point inside the painted lips.
        return new PointF((face.shape[51 * 2] + face.shape[57 * 2]) / 2 + 3, face.shape[51 * 2 + 1] + 4);
    }

    @Test
    public void withTwoFacesTheFacePickedOnTheSelectScreenIsEdited() throws Exception {
        // Two small faces, one on each half of the 400-pixel photo, so neither overlaps the other.
        UlsMultiTracker.Face left = face(10, 60, 0.28f);
        UlsMultiTracker.Face right = face(215, 80, 0.28f);
        MaqLayoutActivity activity = open(left, right);
        settle(activity);
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceSelectActivity.class.getName(), select.getComponent().getClassName());
        // Four ints per face, so two faces give 8.
        assertEquals(8, select.getIntArrayExtra("rectFs").length);

        // the select screen: Accept returns the face that is tapped, Cancel returns none
        FaceSelectActivity chooser = Robolectric.buildActivity(FaceSelectActivity.class, select).setup().get();
        // The tap is replaced by setting the index the view would set.
        chooser.faceView.selectedIndex = 1;
        click(chooser, R.id.maq_accept_face_selection);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // The result carries the chosen index, so 1 is the right face.
        assertEquals(1, result.getIntExtra("result", -1));
        // A second screen is built from the same intent to check Cancel separately.
        FaceSelectActivity cancelled = Robolectric.buildActivity(FaceSelectActivity.class, select).setup().get();
        click(cancelled, R.id.maq_cancel_face_selection);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        // The accepted result is delivered to the editor as if it came back from the select
        // screen.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, result);
        settle(activity);
        click(activity, R.id.beauty_button_lips);
        settle(activity);
        assertEquals(point(right, 48).x, activity.currentFace.getPoints().get(48).getPosition().x, 0.01f);
        assertNotEquals(LIPS, pixel(activity, lipCentre(right)));
        // Only the chosen face is edited; the left face's lips keep their painted colour.
        assertEquals(LIPS, pixel(activity, lipCentre(left)));
    }

    @Test
    public void aChangeIsUndoneRedoneResetAndComparedWithTheOriginal() throws Exception {
        UlsMultiTracker.Face face = face(80, 40, 0.4f);
        MaqLayoutActivity activity = open(face);
        settle(activity);
        PointF lips = lipCentre(face);
        click(activity, R.id.beauty_button_lips);
        settle(activity);
        // Saved so that redo can be checked against the exact lipstick colour.
        int lipstick = pixel(activity, lips);
        assertNotEquals(LIPS, lipstick);

        click(activity, R.id.maq_button_undo);
        settle(activity);
        // Undo restores the painted pixel exactly.
        assertEquals(LIPS, pixel(activity, lips));
        click(activity, R.id.maq_button_redo);
        settle(activity);
        assertEquals(lipstick, pixel(activity, lips));

        // the original shows only while compare is held
        View compare = activity.findViewById(R.id.maq_button_compare);
        // One timestamp serves both events; the down and up are sent by hand because holding is
        // not a click.
        long now = SystemClock.uptimeMillis();
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // While the button is held, the view draws the original photo.
        assertEquals(LIPS, shown(activity).getPixel((int) lips.x, (int) lips.y));
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // Releasing the button brings the edit back.
        assertEquals(lipstick, shown(activity).getPixel((int) lips.x, (int) lips.y));

        click(activity, R.id.maq_button_reset);
        // Reset does nothing until it is confirmed in the dialog it opens.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(activity);
        assertEquals(LIPS, pixel(activity, lips));
        // Reset clears the list of applied items as well as the pixels.
        assertTrue(activity.makeupItems.getItems().isEmpty());
    }

    /** Opens the landmark screen and lays its view out 400 pixels square. */
    static ManualLandmarkView landmarkView(MaqLayoutActivity activity) throws InterruptedException {
        // The landmark editor is a fragment that the editor puts into
        // maq_manual_landmark_container.
        click(activity, R.id.maq_button_landmarks);
        settle(activity);
        ManualLandmarkView view = ((ManualLandmarkFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.maq_manual_landmark_container)).landmarkView;
        // Without a measure and layout the view has no size and imageMatrix does not match the
        // 400-pixel photo, so mapped touches would miss.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    @Test
    public void aLandmarkMovedByHandMovesTheMakeup() throws Exception {
        UlsMultiTracker.Face face = face(80, 40, 0.4f);
        MaqLayoutActivity activity = open(face);
        settle(activity);
        click(activity, R.id.beauty_button_lips);
        settle(activity);
        ManualLandmarkView view = landmarkView(activity);

        // drag the lower lip's middle point 12 pixels down
        PointF lower = point(face, 57);
        PointF below = new PointF(lower.x, lower.y + 12);
        // Before the drag, two pixels above the target is skin, below the lips.
        assertEquals(SKIN, pixel(activity, new PointF(below.x, below.y - 2)));
        float[] from = {lower.x, lower.y};
        float[] to = {below.x, below.y};
        // Landmark coordinates are in bitmap space, so they go through imageMatrix to become touch
        // coordinates on the view.
        view.imageMatrix.mapPoints(from);
        view.imageMatrix.mapPoints(to);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to[0], to[1], 0));
        settle(activity);
        // The moved point is read back in bitmap space, within half a pixel of the target.
        assertEquals(below.y, activity.currentFace.getPoints().get(57).getPosition().y, 0.5f);
        // The lips were redrawn around the new point, so the skin pixel is now covered.
        assertNotEquals(SKIN, pixel(activity, new PointF(below.x, below.y - 2)));
    }

    @Test
    public void saveWritesAJpegAndOpensTheSaveScreenAndBackAsksToSave() throws Exception {
        HostReset.fileProviderRoots();
        MaqLayoutActivity activity = open(face(80, 40, 0.4f));
        settle(activity);
        click(activity, R.id.maq_button_save_image);
        Intent saved = null;
        // The save runs in the background, so this polls for up to 500 rounds until the save
        // screen is started.
        for (int i = 0; i < 500 && saved == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            saved = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(2);
        }
        assertNotNull(saved);
        assertEquals(SaveImageActivity.class.getName(), saved.getComponent().getClassName());
        File file = new File(saved.getStringExtra("imagePath"));
        // The file sits in a folder named after R.string.directory with its slashes removed.
        assertEquals(activity.getString(R.string.directory).replace("/", ""), file.getParentFile().getName());
        Bitmap jpeg = mask.ImageUtils.decodeOrientedBitmap(file.getPath(), 1200);
        // The saved JPEG keeps the edited bitmap's full width.
        assertEquals(activity.editBitmap.getWidth(), jpeg.getWidth());

        // the save screen shows the image, shares it and opens the follow page
        SaveImageActivity screen = Robolectric.buildActivity(SaveImageActivity.class, saved).setup().get();
        assertNotNull(((ImageView) screen.findViewById(gov.galtaria.makefiltre.R.id.save_image_view)).getDrawable());
        click(screen, gov.galtaria.makefiltre.R.id.save_image_share);
        // Share starts a chooser, and the send intent is wrapped inside it as EXTRA_INTENT.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        click(screen, gov.galtaria.makefiltre.R.id.save_image_follow);
        assertEquals(FacebookLike.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // After a save, back does not leave at once but asks with R.string.saveAlert.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.saveAlert), ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The neutral button finishes the editor.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSaveThatCannotWriteOpensNoSaveScreen() throws Exception {
        MaqLayoutActivity activity = open(face(80, 40, 0.4f));
        settle(activity);
        // a file where the save folder should be, so the photo cannot be written
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.directory));
        assertTrue(folder.createNewFile());
        try {
            // Clears activities started earlier so the null check below only sees what this save
            // starts.
            shadowOf(activity).clearNextStartedActivities();
            click(activity, R.id.maq_button_save_image);
            Dialog saving = ShadowDialog.getLatestDialog();
            // Waits for up to 500 rounds for the progress dialog to close, which it does even when
            // writing fails.
            for (int i = 0; i < 500 && saving.isShowing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(2);
            }
            assertFalse(saving.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // The file is removed even if an assertion fails, so later saves in the same run can
            // make the folder.
            folder.delete();
        }
    }

    @Test
    public void theEntryScreenAsksForStorageOpensThePickerAndTheEditor() throws Exception {
        SelectPhotoActivity entry = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        // The entry screen asks for write storage as soon as it is created.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(entry).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is delivered directly with request code 786, with no dialog involved.
        entry.onRequestPermissionsResult(786, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picker is asked for images in external storage.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        File photo = photo(face(80, 40, 0.4f));
        // The picker answers with a file Uri, and the editor is started with that file's absolute
        // path.
        shadowOf(entry).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editor = shadowOf(entry).getNextStartedActivity();
        assertEquals(MaqLayoutActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void detailsShowsTheTwoImagesItIsGiven() throws Exception {
        UlsMultiTracker.Face face = face(80, 40, 0.4f);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("selectedImagePath", photo().getPath()).putExtra("imagePath", photo(face).getPath());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        DetailsActivity.ZoomImageView view = (DetailsActivity.ZoomImageView)
                ((android.view.ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        // At (200, 200) the empty photo is background and the face photo is skin.
        assertEquals(0xFF708090, view.leftBitmap.getPixel(200, 200));
        assertEquals(SKIN, view.rightBitmap.getPixel(200, 200));
    }

    @Test
    public void theLandmarkScreenRestoredInANewProcessTakesItselfOffTheBackStack() throws Exception {
        MaqLayoutActivity activity = open(face(80, 40, 0.4f));
        settle(activity);
        // the landmark screen as the editor opens it, on a plain host
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FrameLayout box = new FrameLayout(host.get());
        box.setId(R.id.maq_manual_landmark_container);
        host.get().setContentView(box);
        host.get().getSupportFragmentManager().beginTransaction().replace(R.id.maq_manual_landmark_container,
                ManualLandmarkFragment.newInstance(activity.editBitmap, activity.maquiagemView, activity.currentFace,
                        activity.makeupItems.getItems(), activity.activeTool)).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        // Saves the fragment and its back stack entry into the bundle, as the system does before
        // killing a process.
        host.pause().stop().saveInstanceState(saved).destroy();
        // a new process, where newInstance never ran
        ManualLandmarkFragment.faceModel = null;
        ManualLandmarkFragment.sourceBitmap = null;
        ManualLandmarkFragment.maquiagemView = null;
        ManualLandmarkFragment.landmarkEdits = null;

        host = Robolectric.buildActivity(FragmentActivity.class).setup(saved);
        shadowOf(Looper.getMainLooper()).idle();
        // The restored fragment pops itself, so the back stack ends up empty.
        assertEquals(0, host.get().getSupportFragmentManager().getBackStackEntryCount());
        host.pause().stop().destroy();
    }

    @Test
    public void theFaceFramesFollowTheFacesWhenTheSelectScreenIsResized() throws Exception {
        Intent select = new Intent(RuntimeEnvironment.getApplication(), FaceSelectActivity.class)
                .putExtra("selectedImagePath", photo().getPath()).putExtra("rectFs", new int[] {10, 60, 110, 160})
                .putExtra("faceIndex", 0);
        FaceSelectView view = Robolectric.buildActivity(FaceSelectActivity.class, select).setup().get().faceView;
        // At 200 by 400 the 400-pixel photo is scaled by 0.5 and centred vertically with 100
        // pixels above it, so (10, 60, 110, 160) becomes (5, 130, 55, 180).
        view.layout(0, 0, 200, 400);
        assertEquals(new android.graphics.RectF(5, 130, 55, 180), view.faces[0]);
        // Laid out again at 400 square, the scale is 1 with no offset, so the frames are
        // recomputed from the photo and not from the previous layout.
        view.layout(0, 0, 400, 400);
        assertEquals(new android.graphics.RectF(10, 60, 110, 160), view.faces[0]);
    }

    @Test
    public void detailsKeepsEachImageInItsPanelWhileItIsDragged() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("selectedImagePath", photo().getPath()).putExtra("imagePath", photo(face(80, 40, 0.4f)).getPath());
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        View view = ((android.view.ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        view.layout(0, 0, 400, 400);
        // both 200-pixel panels move 50 pixels right, with the finger still down
        long now = SystemClock.uptimeMillis();
        // The finger stays down, so the drag is still in progress when the view is drawn.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 100, 0));
        Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // x 150 is inside the left panel and x 225 inside the right one, so each pixel checks that
        // an image was kept to its own panel after the 50-pixel move.
        assertEquals(0xFF708090, screen.getPixel(150, 100));
        assertEquals(0xFF777777, screen.getPixel(225, 100));
    }

    @Test
    public void aDragLeftForASecondFingerPansOnlyByTheFingersNextMove() throws Exception {
        UlsMultiTracker.Face face = face(80, 40, 0.4f);
        MaqLayoutActivity activity = open(face);
        settle(activity);
        ManualLandmarkView view = landmarkView(activity);
        // Landmark 57 in bitmap space, mapped through imageMatrix to touch coordinates on the
        // view.
        float[] at = {face.shape[57 * 2], face.shape[57 * 2 + 1]};
        view.imageMatrix.mapPoints(at);

        // drag a landmark 40 pixels down, then a second finger comes and goes
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, at[0], at[1]));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0], at[1] + 40));
        // The pointer index is shifted into the action, so this is the second finger (index 1)
        // going down at (20, 20).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at[0], at[1] + 40, 20, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at[0], at[1] + 40, 20, 20));
        // The matrix is read just before and just after the next move, so only that move's pan is
        // measured.
        float[] before = new float[9], after = new float[9];
        view.imageMatrix.getValues(before);
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, at[0], at[1] + 41));
        view.imageMatrix.getValues(after);
        // A 1-pixel move pans by exactly 1, so the 40-pixel landmark drag and the second finger
        // leave no jump behind.
        assertEquals(1, after[android.graphics.Matrix.MTRANS_Y] - before[android.graphics.Matrix.MTRANS_Y], 0.01f);
    }

    /** A touch of one finger, or of two when four coordinates are given. */
    static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair; an odd trailing value is dropped.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the index, so the second pair is pointer 1, matching the index
            // shifted into the action.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pointer count and arrays, then meta and button state 0, precision 1 on both axes, and
        // device, edge flags, source and flags all 0.
        return MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The edited photo as the editor shows and saves it: the picture and the overlay layers. */
    static Bitmap shown(MaqLayoutActivity activity) {
        // Same size as editBitmap, and drawn with an identity matrix, so its pixels line up with
        // editBitmap coordinates.
        Bitmap screen = Bitmap.createBitmap(activity.editBitmap.getWidth(), activity.editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        activity.maquiagemView.drawImage(new Canvas(screen), new android.graphics.Matrix(), new Paint());
        return screen;
    }
}
