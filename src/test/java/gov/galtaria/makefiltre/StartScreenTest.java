/*
 * Checks the photo selection screen of SelectPhotoActivity: its first layout, the source dialog
 * drawn over it, and which editor each kind of pick leads to. Each test starts from the @Before
 * state: a freshly set-up activity with its main looper drained, and a 40x30 PNG in the cache
 * directory to hand back as the picked photo. No real gallery or camera runs. ShadowActivity
 * records each startActivityForResult, and receiveResult feeds an answer into the activity, whose
 * next started intent names the editor. getNextStartedActivityForResult takes entries off a queue,
 * so each call returns the next start in order, and null once none is left.
 */
package gov.galtaria.makefiltre;

import com.elvalia.HostReset;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalia.ads.MyViewPager;
import com.elvalia.instasquare.lib.SquareActivity;
import com.elvalia.maquiagem.layout.MaqLayoutActivity;
import com.elvalia.mirrorlib.MirrorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    SelectPhotoActivity activity;
    ShadowActivity shadow;
    File photo;

    @Before
    public void start() throws Exception {
        HostReset.fileProviderRoots();
        activity = Robolectric.buildActivity(SelectPhotoActivity.class).setup().get();
        // Drains the work posted during set-up, so the asserts see the screen after it has run.
        shadowOf(Looper.getMainLooper()).idle();
        shadow = shadowOf(activity);
        // A real file, so a gallery answer naming it by file uri leads to a path that the editor
        // must receive unchanged.
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void startScreenShowsItsPartsAndTheSourceDialog() {
        assertNotNull(((ImageView) activity.findViewById(R.id.montagens_show_case)).getDrawable());
        assertNotNull(activity.getSupportActionBar());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.montagens_promo_button).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.promo_button_text)).getText().length() > 0);
        // The native ad (stand-in) fills its page, and the pager turns to it.
        assertEquals(1, ((MyViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(((ViewGroup) activity.findViewById(R.id.nativeAdContainer)).getChildCount() > 0);

        // select_image_container is the source dialog, kept as a view in the layout rather than a
        // Dialog. It starts INVISIBLE, montagens_size shows it, and back hides it again instead of
        // finishing the activity.
        View dialog = activity.findViewById(R.id.select_image_container);
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        activity.findViewById(R.id.montagens_size).performClick();
        assertEquals(View.VISIBLE, dialog.getVisibility());
        activity.onBackPressed();
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void picksGoToTheirEditors() throws Exception {
        activity.findViewById(R.id.montagens_size).performClick();
        // The gallery button inside the dialog picks a photo and also closes the dialog. The other
        // buttons sit on the main screen and start their own pick. Mirror, rate and the square
        // buttons each lead to their own editor class.
        assertEquals(SquareActivity.class.getName(), pickAndRoute(R.id.select_dialog_button_gallery));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.select_image_container).getVisibility());
        assertEquals(MirrorActivity.class.getName(), pickAndRoute(R.id.montagens_mirror));
        assertEquals(MaqLayoutActivity.class.getName(), pickAndRoute(R.id.montagens_rate));
        assertEquals(SquareActivity.class.getName(), pickAndRoute(R.id.montagens_collage));
        assertEquals(SquareActivity.class.getName(), pickAndRoute(R.id.montagens_shape));

        // A cancelled pick opens no editor.
        activity.findViewById(R.id.montagens_mirror).performClick();
        // The answer is RESULT_CANCELED with no data. An empty queue afterwards shows that no
        // editor was started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void cameraPhotoGoesToTheSquareEditor() throws Exception {
        activity.findViewById(R.id.montagens_size).performClick();
        activity.findViewById(R.id.select_dialog_button_camera).performClick();
        // Taking the capture intent off the queue means the next entry read is the editor started
        // for the camera result.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo into the file behind the uri it was given.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera gets a content uri, not a file path. The test writes the photo into the
        // external Pictures folder under the uri's last path segment, which is where the activity
        // looks for it.
        assertEquals("content", output.getScheme());
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The answer carries no data intent, so the activity must recall the file from its own
        // earlier state. The editor then gets that file's path as selectedImagePath.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SquareActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(file.getPath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void promoButtonOpensThePromoDialog() {
        activity.findViewById(R.id.montagens_promo_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The promo dialog's title must match the promo button's label text.
        assertEquals(((TextView) activity.findViewById(R.id.promo_button_text)).getText().toString(),
                shadowOf(dialog).getTitle().toString());
    }

    /**
     * Clicks the button, answers the gallery with the photo and returns the editor it opens.
     */
    String pickAndRoute(int buttonId) {
        // Every route starts its editor with request code 45, so only the component class tells
        // the routes apart. MAX_SIZE is read with a default of 0, so a missing extra fails the
        // positive check.
        activity.findViewById(buttonId).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(45, editor.requestCode);
        assertEquals(photo.getPath(), editor.intent.getStringExtra("selectedImagePath"));
        assertTrue(editor.intent.getIntExtra("MAX_SIZE", 0) > 0);
        return editor.intent.getComponent().getClassName();
    }
}
