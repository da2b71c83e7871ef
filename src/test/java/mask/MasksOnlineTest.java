/*
 * Runs FaceCameraActivity in Robolectric against a local MaskServer that serves the app's masks_v3
 * assets. It checks the online mask list, downloading and unpacking a mask, listing masks already
 * on disk, a failed download, and deletion. Each test gets a fresh server, one front camera,
 * camera, storage and audio permissions, and the masks folder from MaskDetailFragment. Every test
 * must call startCamera, because tearDown uses the controller it sets. Downloads, thumbnails and
 * frame making run on real threads, so waitFor polls conditions while the looper clock moves on,
 * and several checks read private or static fields by reflection.
 */
package mask;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.facearlib.FaceARLibJNI;
import com.elvalia.facearlib.FaceCameraActivity;
import com.elvalia.facearlib.R;
import com.elvalia.facearlib.gl.UlsRenderer;

import example.assets.MaskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The face camera's online masks, with the mask server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasksOnlineTest {

    // the fourth in the server's list, with two .dat files: face and scene
    static final String MASK = "blinking_stars_online";

    MaskServer server;
    ActivityController<FaceCameraActivity> controller;
    FaceCameraActivity activity;
    File masksDir;

    @Before
    public void setUp() throws Exception {
        // The server's own url(), not a fixed address, goes to the app through the mask.server
        // property, which tearDown clears again.
        server = MaskServer.start(0, new File("src/main/assets/masks_v3"));
        System.setProperty("mask.server", server.url());
        // Clearing first drops any earlier camera entries, so the activity sees exactly one
        // camera, id 0, facing front.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The MakeFiltre folder on external storage is made before the activity starts. mkdirs
        // does nothing if it already exists.
        new File(Environment.getExternalStorageDirectory(), "MakeFiltre").mkdirs();
        // An empty mask name gives the folder that holds list.txt and one subfolder per mask.
        // Every test reads and writes mask files under it.
        masksDir = MaskDetailFragment.getMaskDir(RuntimeEnvironment.getApplication(), "");
    }

    @After
    public void tearDown() {
        // The activity is taken down in order through pause, stop and destroy, and the posted work
        // is drained before the server stops.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        server.stop();
        System.clearProperty("mask.server");
    }

    // The camera downloads list.txt as it starts.
    void startCamera() throws Exception {
        controller = Robolectric.buildActivity(FaceCameraActivity.class).setup();
        activity = controller.get();
        // Also waits for the static UlsRenderer.cameraThread to be set, so later steps never run
        // before the camera thread exists.
        waitFor(() -> new File(masksDir, "list.txt").isFile() && UlsRenderer.cameraThread != null);
    }

    // Real threads (the server, the HTTP client, Picasso, ffmpeg) work while the clock of the main
    // looper moves on in steps, so that delayed messages come due.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs at most 1000 rounds of a 10 ms sleep plus 20 ms of looper time, about 10 s of wall
        // time and 20 s of looper time, before the final assert fails. The condition is checked
        // before the first sleep, so the wait ends at once if it already holds.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // A last full idle runs whatever is due. Then the condition is checked once more, so a
        // timeout fails on this assert.
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    void showOnline() {
        activity.findViewById(R.id.mask_fragment).performClick();
        ShadowLooper.idleMainLooper();
    }

    View row(int recyclerId, int pos) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        // Rows exist only after a layout pass. findViewByPosition returns null for a position that
        // is not laid out, so pos must fit in 1200 px of rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    MaskDetailFragment openDetail() {
        showOnline();
        // Position 3 opens the detail page for MASK. The fragment is found by its tag and is null
        // if the click opened nothing.
        row(R.id.recycler_view_pattern_online, 3).performClick();
        ShadowLooper.idleMainLooper();
        return (MaskDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("MaskDetailFragment");
    }

    List<String> cameraLabels() {
        List<String> labels = new ArrayList<>();
        // effectItems is a private field, so it is read by reflection. Its labels are the camera's
        // styles in order, and downloaded masks appear from index 8 on.
        for (EffectAndFilterItemView item : ReflectionHelpers.<List<EffectAndFilterItemView>>getField(activity, "effectItems")) {
            labels.add(item.getLabel());
        }
        return labels;
    }

    @Test
    public void maskButtonShowsOnlineListWithThumbnails() throws Exception {
        startCamera();
        showOnline();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MaskOnlineFragment").isVisible());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_pattern_online);
        assertEquals(26, list.getAdapter().getItemCount());
        // scrolled to its end in a short list, whose rows are reused: each row's views belong to one mask
        for (int position : new int[]{0, 25}) {
            // Scrolling to 0 and then to 25 in a list only 300 px high makes rows get recycled and
            // bound again. Rebinding is when one row's views could end up held by two masks.
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 300);
        }
        Set<View> views = new HashSet<>();
        // items is the adapter's own field. Each progressView that is set must be added to the set
        // for the first time, so two items sharing one view fail.
        for (MaskItem item : ((MaskOnlineAdapter) list.getAdapter()).items) {
            assertTrue(item.progressView == null || views.add(item.progressView));
        }
        final ImageView image = (ImageView) row(R.id.recycler_view_pattern_online, 0).findViewById(R.id.pattern_online_image_view);
        // the server's 96 px thumbnail, not the 16 px placeholder
        waitFor(() -> {
            Drawable d = image.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
        });
    }

    @Test
    public void downloadedMaskIsUnpackedListedAndCanBePicked() throws Exception {
        startCamera();
        final MaskDetailFragment detail = openDetail();
        assertEquals(MASK, ((TextView) detail.getView().findViewById(R.id.text_view_name_pattern_detail)).getText().toString());
        View button = detail.getView().findViewById(R.id.button_pattern_download);
        button.performClick();
        // The progress shows as soon as the button is clicked, before any bytes arrive.
        assertEquals(View.VISIBLE, detail.progressContainer.getVisibility());
        // The download runs off the main thread, so needsDownload is polled until it turns false.
        waitFor(() -> !detail.needsDownload);
        assertEquals("100%", detail.downloadText.getText().toString());
        assertTrue(new File(masksDir, MASK + "/mask.json").isFile());
        assertTrue(new File(masksDir, MASK + "/face.dat").isFile());
        // in the camera's list as style 6, its frames made from both of its .dat files
        assertEquals(MASK, cameraLabels().get(8));
        // Frames appear after the mask is listed, so they are waited for on their own. One face
        // and one scene file show that both .dat files were converted.
        waitFor(() -> new File(masksDir, MASK + "/face3.png").isFile() && new File(masksDir, MASK + "/scene3.png").isFile());
        // the button now closes the detail page and the online list
        button.performClick();
        ShadowLooper.idleMainLooper();
        // An empty back stack means the detail page and the online list were both popped.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        for (int i = 0; i < 5; i++) {
            activity.onNextMask();
        }
        // The sticker slot is cleared just before the last step, so a non-null value afterwards
        // was set by that step. Its first frame must be 64 px wide.
        UlsRenderer.stickers[0] = null;
        activity.onNextMask();
        // 100 ms of looper time lets work posted with a short delay run before the check.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertNotNull(UlsRenderer.stickers[0]);
        assertEquals(64, FaceARLibJNI.getFrame(UlsRenderer.stickers[0].handle).getWidth());
    }

    @Test
    public void earlierMasksAreListedConvertedAndPickedAgain() throws Exception {
        // Last-modified times 3, 2 and 1 s in the past give the masks an order, oldest first:
        // aicecream, then MASK, then angel. The labels are expected in that order.
        long now = System.currentTimeMillis();
        earlierMask("aicecream_online", "aicecream", now - 3000, "mask.json", "face.dat");
        // MASK is built from the blinking_stars asset with both .dat files, so it can make both
        // face and scene frames.
        earlierMask(MASK, "blinking_stars", now - 2000, "mask.json", "face.dat", "scene.dat");
        // the newest, unpacked only in part, is left out, and the others still come
        earlierMask("angel_online", "angel", now - 1000, "mask.json");
        startCamera();
        List<String> labels = cameraLabels();
        // The downloaded masks follow the built-in styles at indexes 8 and 9. angel is absent even
        // though it is the newest.
        assertEquals(Arrays.asList("aicecream_online", MASK), labels.subList(8, 10));
        assertFalse(labels.contains("angel_online"));
        // frames from both of its .dat files, one ffmpeg command after the other
        waitFor(() -> new File(masksDir, MASK + "/face3.png").isFile() && new File(masksDir, MASK + "/scene3.png").isFile());
        // downloaded again, it is the style that the camera takes
        final MaskDetailFragment detail = openDetail();
        detail.getView().findViewById(R.id.button_pattern_download).performClick();
        waitFor(() -> !detail.needsDownload);
        // The label index is styleIndex + 2; for example, styleIndex 7 reads labels.get(9), which
        // is MASK here. This proves the downloaded mask is the selected style.
        assertEquals(MASK, labels.get(ReflectionHelpers.<Integer>getField(activity, "styleIndex") + 2));
    }

    // A mask downloaded before the camera starts: files of an asset mask and an icon, made at time.
    File earlierMask(String name, String asset, long time, String... files) throws Exception {
        File mask = new File(masksDir, name);
        mask.mkdir();
        for (String file : files) {
            // Files.copy without options throws if the target exists, so each name can be set up
            // only once per test. The paths are relative to the working directory.
            Files.copy(new File("src/main/assets/masks_v3/" + asset + "/" + file).toPath(), new File(mask, file).toPath());
        }
        // The icon is named after the folder, not after the asset it was copied from.
        Files.copy(new File("src/main/res/drawable/pattern_place_holder.png").toPath(), new File(mask, name + "_icon.png").toPath());
        // The time is set after the copies, because copying files into the folder would otherwise
        // change its last-modified time.
        mask.setLastModified(time);
        return mask;
    }

    @Test
    public void failedDownloadLeavesListsUnchangedAndButtonUsable() throws Exception {
        startCamera();
        List<String> labels = cameraLabels();
        final MaskDetailFragment detail = openDetail();
        // The server is stopped after the detail page has loaded, so only the download request
        // fails.
        server.stop();
        // Counted before the click, so any partial folder or file left behind would change the
        // count.
        String[] before = masksDir.list();
        final View button = detail.getView().findViewById(R.id.button_pattern_download);
        button.performClick();
        // Waits for the button to be visible again after the failed attempt, then checks that the
        // state went back to before the download.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertTrue(detail.needsDownload);
        assertEquals(View.INVISIBLE, detail.progressContainer.getVisibility());
        assertEquals(before.length, masksDir.list().length);
        // The labels must match in the same order, which shows the failure added nothing to the
        // camera's list.
        assertEquals(labels, cameraLabels());
    }

    @Test
    public void deletePageRemovesDownloadedMaskAfterConfirm() throws Exception {
        // a mask downloaded earlier, which the camera lists as it starts
        File mask = earlierMask(MASK, "aicecream", System.currentTimeMillis(), "mask.json", "face.dat");
        startCamera();
        assertTrue(cameraLabels().contains(MASK));
        showOnline();
        // The delete page lists only downloaded masks, so the one folder gives exactly one row.
        activity.findViewById(R.id.button_pattern_delete).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        row(R.id.my_recycler_view, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is clicked, the posted work is drained before the folder, the
        // list and the camera labels are checked.
        ShadowLooper.idleMainLooper();
        assertFalse(mask.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(cameraLabels().contains(MASK));
    }
}
