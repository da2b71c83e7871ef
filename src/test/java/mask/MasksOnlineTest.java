package mask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.facearlib.ResourceIds;

import example.assets.MaskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasksOnlineTest {

    MaskServer server;
    FragmentActivity activity;
    List<String> events = new ArrayList<>();
    File masksDir;

    @Before
    public void setUp() throws Exception {
        server = MaskServer.start(0, new File("src/main/assets/masks_v3"));
        System.setProperty("mask.server", server.url());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        masksDir = MaskDetailFragment.getMaskDir(activity, "");
        final boolean[] loaded = {false};
        ImageUtils.downloadImage(activity, MaskHttpClient.SERVER_URL + "list.txt", "/masks_v3/", new ImageUtils.ImageLoadCallback() {
            public void onLoaded(String imagePath) { loaded[0] = true; }
            public void onFailure2() { }
        });
        waitFor(() -> loaded[0]);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("mask.server");
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Real threads (the server, the HTTP client, Picasso) work while the clock of the main
        // looper moves on in steps, so that delayed messages come due.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.call());
    }

    MaskOnlineFragment showOnline() {
        MaskOnlineFragment fragment = new MaskOnlineFragment();
        fragment.setListener(new MaskOnlineFragment.MaskSelectionListener() {
            public void onMaskSelected(String pathWithoutName, String name, boolean added) { events.add("selected " + pathWithoutName + name); }
            public void onMaskRemoved(String pathWithoutName) { events.add("removed " + pathWithoutName); }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "MaskOnlineFragment")
                .addToBackStack("MaskOnlineFragment").commit();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    View row(int recyclerId, int pos) {
        RecyclerView list = (RecyclerView) activity.findViewById(recyclerId);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    MaskDetailFragment openDetail() {
        showOnline();
        row(ResourceIds.Ids.recycler_view_pattern_online, 0).performClick();
        ShadowLooper.idleMainLooper();
        return (MaskDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("MaskDetailFragment");
    }

    @Test
    public void onlineListShowsThumbnails() throws Exception {
        showOnline();
        final ImageView image = (ImageView) row(ResourceIds.Ids.recycler_view_pattern_online, 0).findViewById(ResourceIds.Ids.pattern_online_image_view);
        waitFor(() -> {
            Drawable d = image.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 96;
        });
    }

    @Test
    public void detailDownloadsAndUnpacksMask() throws Exception {
        final MaskDetailFragment detail = openDetail();
        assertEquals("aicecream_online", ((TextView) detail.getView().findViewById(ResourceIds.Ids.text_view_name_pattern_detail)).getText().toString());
        detail.getView().findViewById(ResourceIds.Ids.button_pattern_download).performClick();
        waitFor(() -> !detail.needsDownload);
        assertEquals("100%", detail.downloadText.getText().toString());
        assertTrue(new File(masksDir, "aicecream_online/mask.json").isFile());
        assertTrue(new File(masksDir, "aicecream_online/aicecream_online_icon.png").isFile());
        assertEquals(Arrays.asList("selected " + new File(masksDir, "aicecream_online").getAbsolutePath()), events);
        // The button now leaves the detail page and the online list.
        detail.getView().findViewById(ResourceIds.Ids.button_pattern_download).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void failedDownloadLeavesButtonUsable() throws Exception {
        final MaskDetailFragment detail = openDetail();
        server.stop();
        String[] before = masksDir.list();
        View button = detail.getView().findViewById(ResourceIds.Ids.button_pattern_download);
        button.performClick();
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertTrue(detail.needsDownload);
        assertEquals(View.INVISIBLE, detail.progressContainer.getVisibility());
        assertEquals(Arrays.asList(before), Arrays.asList(masksDir.list()));
        assertTrue(events.isEmpty());
    }

    @Test
    public void deletePageRemovesMaskAfterConfirm() throws Exception {
        new File(masksDir, "dog_online").mkdir();
        Files.write(new File(masksDir, "dog_online/mask.json").toPath(), "{}".getBytes());
        MaskOnlineFragment.addUniqueName(MaskController.paths, new File(masksDir, "dog_online").getAbsolutePath());
        showOnline();
        activity.findViewById(ResourceIds.Ids.button_pattern_delete).performClick();
        ShadowLooper.idleMainLooper();
        row(ResourceIds.Ids.my_recycler_view, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(new File(masksDir, "dog_online").exists());
        assertTrue(MaskController.paths.isEmpty());
        assertEquals(0, ((RecyclerView) activity.findViewById(ResourceIds.Ids.my_recycler_view)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("removed " + new File(masksDir, "dog_online").getAbsolutePath()), events);
    }
}
