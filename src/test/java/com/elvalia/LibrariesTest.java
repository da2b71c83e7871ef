/*
 * Robolectric tests for the crop fragment, the sampled bitmap decoder, the version-file model and
 * its store dialog. hostCrop puts a FragmentCrop holding a given bitmap into a fresh activity and
 * copies the callback's result into a four-int array. The tests click the fragment's buttons and
 * then read that array. Native graphics mode gives the bitmaps real pixels.
 */
package com.elvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalia.cropimages.BitmapUtils;
import com.elvalia.cropimages.FragmentCrop;
import com.elvalia.dialogs.R;
import com.elvalia.message.PlayStoreVersionDialog;
import com.elvalia.message.VersionModel;
import com.elvalia.photoactivity.PlayStoreVersionMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibrariesTest {

    /**
     * The caller owns rect: onApply writes left, top, right and bottom into it, and onCancel
     * writes -1 into slot 0. commitNow attaches the fragment at once, so its views can be looked
     * up as soon as this returns.
     */
    private static ActivityController<FragmentActivity> hostCrop(Bitmap bitmap, final int[] rect) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FragmentCrop crop = new FragmentCrop();
        crop.setBitmap(bitmap);
        crop.setCallback(new FragmentCrop.CropCallback() {
            public void onApply(int left, int top, int right, int bottom) {
                rect[0] = left; rect[1] = top; rect[2] = right; rect[3] = bottom;
            }
            public void onCancel() {
                rect[0] = -1;
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, crop).commitNow();
        return controller;
    }

    @Test
    public void cropFragmentReturnsASquareInBitmapPixels() {
        final int[] rect = new int[4];
        ActivityController<FragmentActivity> controller = hostCrop(Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888), rect);
        FragmentActivity activity = controller.get();
        // leaving the app and coming back keeps one crop view
        controller.pause().stop().restart().start().resume();
        // A single child after a full stop and restart shows the crop view is not added again on
        // each start.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildCount());

        activity.findViewById(R.id.button2).performClick(); // 1:1
        activity.findViewById(R.id.button_ok).performClick();
        // For 800x500 the largest square is 500 on a side and centred, so left = (800 - 500) / 2 =
        // 150; a tolerance of 2 allows for rounding between view and bitmap pixels.
        assertEquals(rect[2] - rect[0], rect[3] - rect[1], 2);
        assertEquals(500, rect[3] - rect[1], 2);
        assertEquals(150, rect[0], 2);

        activity.findViewById(R.id.button3).performClick(); // 2:1
        activity.findViewById(R.id.button_apply_action).performClick();
        // At 2:1 the width is twice the height, and the box reaches the bitmap's right edge at
        // 800.
        assertEquals(2 * (rect[3] - rect[1]), rect[2] - rect[0], 2);
        assertEquals(800, rect[2], 2);

        activity.findViewById(R.id.button_cancel_action).performClick();
        // Cancel reaches onCancel, which sets rect[0] to -1.
        assertEquals(-1, rect[0]);
    }

    @Test
    public void freeCropOfTheWholeBitmapStaysInsideIt() {
        // 600x900 on the default screen scales so that the far edges round one pixel past the bitmap
        Bitmap bitmap = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
        final int[] rect = new int[4];
        FragmentActivity activity = hostCrop(bitmap, rect).get();
        activity.findViewById(R.id.button1).performClick(); // free
        activity.findViewById(R.id.button_ok).performClick();
        // Bitmap.createBitmap throws if the rectangle goes past the 600x900 source, so reaching
        // the size checks proves the crop stays inside it.
        Bitmap cropped = Bitmap.createBitmap(bitmap, rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        assertEquals(600, cropped.getWidth(), 1);
        assertEquals(900, cropped.getHeight(), 1);
    }

    @Test
    public void decodesCloseTheirFilesAndACropWithoutBitmapDraws() throws Exception {
        File png = File.createTempFile("crop", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Counts this process's open file descriptors in /proc/self/fd before the decodes.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) {
            assertEquals(40, BitmapUtils.decodeSampled(png, 1000, new int[1]).getWidth());
        }
        // After 50 decodes at most 10 more descriptors may be open; leaking one per decode would
        // exceed that.
        assertEquals(open, new File("/proc/self/fd").list().length, 10);
        // no memory to spare (a size of 0) samples as far as it goes instead of halving for good
        final Bitmap[] smallest = new Bitmap[1];
        // A daemon thread with a 10 s join means a decode that never ends leaves smallest[0] null
        // and fails, instead of holding up the JVM.
        Thread decode = new Thread(() -> smallest[0] = BitmapUtils.decodeSampled(png, 0, new int[1]));
        decode.setDaemon(true);
        decode.start();
        decode.join(10000);
        // With a size of 0 the 40x30 image is sampled all the way down to a width of 1.
        assertEquals(1, smallest[0].getWidth());

        // a crop given no bitmap still draws, takes a touch and a ratio
        FragmentActivity activity = hostCrop(null, new int[4]).get();
        View cropView = ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildAt(0);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        cropView.draw(canvas);
        // A touch at (10, 10) and a ratio change must not throw when the crop has no bitmap.
        cropView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.findViewById(R.id.button2).performClick();
        cropView.draw(canvas);
    }

    @Test
    public void versionFileLoadsAndTheDialogShowsItsMessage() throws Exception {
        File file = File.createTempFile("version", ".json");
        FileWriter writer = new FileWriter(file);
        writer.write("{\"versionCode\": 12, \"errorCode\": 0,\n \"playStoreVersionMessages\": [\n"
                + "{\"name\": \"en\", \"title\": \"New version\", \"message\": \"Please update.\"},\n"
                + "{\"name\": \"pt\", \"title\": \"Nova versão\", \"message\": \"Atualize, por favor.\"}]}");
        writer.close();
        VersionModel model = VersionModel.loadFromJson(file.getPath());
        assertEquals(12, model.getVersionCode());
        assertEquals("Nova versão", model.getPlayStoreMessage("pt").getTitle());
        // A language with no entry, "de", falls back to the "en" message.
        assertEquals("en", model.getPlayStoreMessage("de").getName());
        // A missing file yields null rather than an exception.
        assertNull(VersionModel.loadFromJson(file.getPath() + ".missing"));

        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        PlayStoreVersionMessage message = model.getPlayStoreMessage("pt");
        PlayStoreVersionDialog.newInstance(message.getTitle(), message.getMessage(), model.getErrorCode())
                .show(activity.getSupportFragmentManager(), "version");
        // show() commits asynchronously; idling the main looper lets the dialog be created before
        // it is looked up by tag.
        ShadowLooper.idleMainLooper();
        PlayStoreVersionDialog dialog = (PlayStoreVersionDialog) activity.getSupportFragmentManager().findFragmentByTag("version");
        TextView text = (TextView) dialog.getDialog().findViewById(R.id.md_styled_dialog_description);
        assertEquals("Atualize, por favor.", text.getText().toString());

        // the update button opens the store page; a fatal update (error 0) closes the app's screen
        dialog.getDialog().findViewById(R.id.md_positive_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The started intent carries a market: URI for the app's store page.
        assertEquals("market://details?id=gov.galtaria.makefiltre", store.getDataString());
        assertTrue(activity.isFinishing());
    }
}
