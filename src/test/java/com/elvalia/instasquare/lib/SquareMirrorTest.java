/*
 * Drives the square and mirror editors end to end under Robolectric with native graphics, so
 * drawing, decoding and getPixel work on real pixels. Each test writes a solid-colour PNG to the
 * cache dir and opens the activity with the selectedImagePath and MAX_SIZE extras. It then acts on
 * views by id and decodes the file the save button wrote, whose path savedPath reads from the
 * latest toast. assertClose allows small channel differences in saved pixels.
 */
package com.elvalia.instasquare.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.elvalia.mirrorlib.MirrorActivity;

import gov.galtaria.makefiltre.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SquareMirrorTest {

  @Test
  public void squareEditorTakesPatternTurnsPhotoAndSavesSquare() throws Exception {
    // A wide red photo: fitted in the square it is a horizontal band through the centre.
    String path = writePhoto(200, 100, 0);
    SquareActivity activity = Robolectric.buildActivity(SquareActivity.class,
        new Intent().putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 400)).setup().get();
    // Runs posted main-looper work so the preview is drawn before its pixels are read.
    ShadowLooper.idleMainLooper();
    ImageView square = (ImageView) activity.findViewById(R.id.square_view);
    // The top-left pixel of each pattern drawable stands for its colour. The two must differ or
    // the click check below would prove nothing.
    int firstPattern = patternColor(PatternTable.patternIds[0][0]);
    int pickedPattern = patternColor(PatternTable.patternIds[0][3]);
    assertNotEquals(firstPattern, pickedPattern);
    assertEquals(firstPattern, preview(square).getPixel(0, 0));
    // (200, 40) lies above the horizontal band, so before any turn it shows the background
    // pattern.
    assertEquals(firstPattern, preview(square).getPixel(200, 40));

    RecyclerView patterns = (RecyclerView) activity.findViewById(R.id.square_patterns);
    // The fourth child is pattern [0][3]; its click redraws the preview with no looper idle in
    // between.
    patterns.getChildAt(3).performClick();
    assertEquals(pickedPattern, preview(square).getPixel(0, 0));

    // The second finger goes from the right of the first to below it: a quarter turn clockwise.
    long now = SystemClock.uptimeMillis();
    square.dispatchTouchEvent(touch(now, MotionEvent.ACTION_DOWN, 100, 200));
    // Pointer index 1 goes in the action's pointer index bits, so this event reads as the second
    // finger going down.
    square.dispatchTouchEvent(touch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
    // Relative to finger one, the second moves from (100, 0) to (0, 100). With y pointing down
    // that is +90 degrees, a clockwise quarter turn, and the distance stays 100.
    square.dispatchTouchEvent(touch(now, MotionEvent.ACTION_MOVE, 100, 200, 100, 300));
    Bitmap turned = preview(square);
    // The band is now vertical through the centre: (200, 40) falls in it, while (40, 200) at the
    // left middle shows the pattern.
    assertEquals(Color.RED, turned.getPixel(200, 40));
    assertEquals(pickedPattern, turned.getPixel(40, 200));

    activity.findViewById(R.id.square_save).performClick();
    Bitmap saved = BitmapFactory.decodeFile(savedPath());
    // The saved square is 200 on a side, the photo's longer side, not MAX_SIZE.
    assertEquals(200, saved.getWidth());
    assertEquals(200, saved.getHeight());
    // (5, 5) is a corner outside the turned band; (100, 20) is on the centre column inside it.
    assertClose(pickedPattern, saved.getPixel(5, 5));
    assertClose(Color.RED, saved.getPixel(100, 20));
  }

  @Test
  public void mirrorEditorSavesLeftHalfMirrored() throws Exception {
    // Red on the left quarter, green elsewhere.
    String path = writePhoto(100, 50, 25);
    MirrorActivity activity = Robolectric.buildActivity(MirrorActivity.class,
        new Intent().putExtra("selectedImagePath", path).putExtra("MAX_SIZE", 400)).setup().get();
    activity.findViewById(R.id.mirror_save).performClick();
    Bitmap saved = BitmapFactory.decodeFile(savedPath());
    assertEquals(100, saved.getWidth());
    assertClose(Color.RED, saved.getPixel(10, 25));
    assertClose(Color.GREEN, saved.getPixel(50, 25));
    // x 89 mirrors x 10 (99 - 89 = 10), so it repeats the red quarter; x 50 mirrors x 49, which is
    // green.
    assertClose(Color.RED, saved.getPixel(89, 25));
  }

  static String writePhoto(int width, int height, int redColumns) throws Exception {
    Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(photo);
    // redColumns 0 gives an all-red photo. Otherwise the photo is green and the clip limits the
    // second fill to the first redColumns columns.
    canvas.drawColor(redColumns == 0 ? Color.RED : Color.GREEN);
    canvas.clipRect(0, 0, redColumns, height);
    canvas.drawColor(Color.RED);
    // The name is fixed, so each call overwrites the previous photo.
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      photo.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file.getPath();
  }

  static int patternColor(int resourceId) {
    return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), resourceId).getPixel(0, 0);
  }

  static Bitmap preview(ImageView view) {
    return ((BitmapDrawable) view.getDrawable()).getBitmap();
  }

  static String savedPath() {
    String text = ShadowToast.getTextOfLatestToast();
    // Fails, with the toast text as the message, when the latest toast is not a save notice; the
    // path is everything after the prefix.
    assertTrue(text, text.startsWith("Saved to "));
    return text.substring("Saved to ".length());
  }

  static void assertClose(int expected, int actual) {
    // Sums the absolute R, G and B differences and ignores alpha. 0xFFFF0000 against 0xFFF00505
    // gives 15 + 5 + 5 = 25, which passes the limit of 40.
    int difference = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
        + Math.abs(Color.blue(expected) - Color.blue(actual));
    assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), difference < 40);
  }

  static MotionEvent touch(long time, int action, float... xy) {
    // xy holds x,y pairs, and pointer ids run 0, 1, … in that order; an odd trailing value is
    // ignored.
    int count = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    // Down time equals event time; meta state, buttons, device, edge flags, source and flags are
    // all 0, and precision is 1.
    return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
  }
}
