/*
 * Starts one activity of the app in Robolectric as a manual launcher, not a check: it asserts
 * nothing and only prints and saves what it sees. It chooses the activity and adds two camera
 * entries. It grants the permissions named in -Dgrant and turns -Dextras into a typed intent. It
 * then starts the activity, alternating each click with settle(), which moves the main looper on
 * while real threads get wall time. At the end the window is laid out at 720x1280, drawn to a PNG,
 * and printTexts walks the same view tree to list the visible texts.
 */
package gov.galtaria.makefiltre;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start in its host (Robolectric): starts an activity, lets the main looper settle,
 * clicks the views named in -Dclicks, saves a PNG of the window and prints the texts on screen.
 * -Dgrant names the permissions that the user allows when the app asks (CAMERA,WRITE_EXTERNAL_STORAGE,...).
 * mvn -q test -Dtest=Start [-Dactivity=class] [-Dextras=key=value,...] [-Dgrant=PERMISSION,...] [-Dclicks=id,...] [-Dpng=target/start.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // With no -Dactivity, the launcher activity of the app's own package is looked up. get(0)
        // throws if the manifest declares none, and if there are several, the first one returned
        // is used.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, PackageManager.MATCH_ALL).get(0).activityInfo;
            name = info.name;
        }
        // the host's phone has a back and a front camera
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so the loop index
            // serves as both the camera id and its facing. The back camera gets 90 degrees and the
            // front one 270.
            info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // An empty property splits into one empty string, which the isEmpty check skips. Names are
        // given in short form, so CAMERA is granted as android.permission.CAMERA.
        for (String permission : System.getProperty("grant", "").split(",")) {
            if (!permission.isEmpty()) {
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission." + permission);
            }
        }
        Intent intent = new Intent();
        // Values are typed by their shape: count=3 becomes the int 3, debug=true becomes a
        // boolean, and anything else stays a String. A pair with no '=', or one that starts with
        // '=' (eq <= 0), is dropped. Digits too long for an int make parseInt throw. A value
        // cannot hold a comma.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.matches("-?\\d+")) intent.putExtra(pair.substring(0, eq), Integer.parseInt(value));
                else if (value.equals("true") || value.equals("false")) intent.putExtra(pair.substring(0, eq), Boolean.parseBoolean(value));
                else intent.putExtra(pair.substring(0, eq), value);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() runs create, start, post-create, resume and visible, so the first screen is
        // already built before the looper is settled.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.isEmpty()) continue;
            // Clicks are resource entry names. getIdentifier returns 0 for an unknown name, and
            // when no view is found, the click is only reported as not on screen.
            int id = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            View view = activity.getWindow().getDecorView().findViewById(id);
            System.out.println("click " + click + (view == null ? ": not on screen" : ""));
            if (view != null) view.performClick();
            // Each click is settled before the next one, so a later click can reach a view that
            // the earlier click brought up in the activity's window.
            settle();
        }
        View root = activity.getWindow().getDecorView();
        // The explicit measure and layout fix the drawing at 720x1280 px whatever the emulated
        // display is. The bitmap has the same size, so nothing is clipped or left blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path resolves against the working directory, and FileOutputStream throws if
        // the folder does not exist.
        String png = System.getProperty("png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("started " + name + ", screen saved to " + png);
        printTexts(root);
    }

    /**
     * Twenty rounds give about one second of looper time and about one second of wall time. Work
     * posted further ahead than that stays pending.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            // The clock moves on with the wall, so what the app posts for later runs too.
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            // The sleep lets the app's own threads run between rounds, so results they post back
            // are handled in a later round.
            Thread.sleep(50);
        }
    }

    /**
     * Walks the tree depth-first in child order. A parent that is not VISIBLE hides its whole
     * subtree, and empty texts are skipped. Buttons and edit fields are TextViews, so their labels
     * print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
