/*
 * Applies each makeup tool to the same 400-pixel face photo and checks where the shown image
 * changed. open() snapshots the image with shown() before a tool is chosen; assertChanged then
 * demands more than 20 changed pixels inside the landmark box from around() and none outside that
 * box grown by a margin. After a colour, pattern or slider change, assertOtherResult compares
 * against the previous result inside the box only. The last tests check single widgets, and the
 * renderer tools are checked through FilterRenderer's static fields and the activity's mask,
 * offsets and landmarks.
 */
package com.elvalia.maquiagem.layout;

import static com.elvalia.maquiagem.layout.MakeupEditorTest.click;
import static com.elvalia.maquiagem.layout.MakeupEditorTest.face;
import static com.elvalia.maquiagem.layout.MakeupEditorTest.settle;
import static com.elvalia.maquiagem.layout.MakeupEditorTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.elvalia.maquiagem.MakeupDrawer;
import com.elvalia.maquiagem.R;
import com.uls.multifacetrackerlib.UlsMultiTracker;

import app.filter.FilterRenderer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each of the editor's tools, chosen by its tab and committed by its slider or picker, on a photo
 * whose face the tracker stand-in is handed: the photo changes where the tool works and nowhere
 * else, and another colour or strength gives another result. The tools whose pixels the renderer
 * makes (base, skin, slim, enlarge) are followed to the renderer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupToolsTest {
    /**
     * Reuses the editor test's open() and tearDown(), and through it the controller that tearDown
     * destroys.
     */
    private final MakeupEditorTest editor = new MakeupEditorTest();
    /**
     * The same face and scale the editor tests use, so its landmarks fall where the photo was
     * painted.
     */
    private final UlsMultiTracker.Face face = face(80, 40, 0.4f);
    private MaqLayoutActivity activity;
    private Bitmap before;

    @After
    public void tearDown() {
        editor.tearDown();
    }

    private void open() throws Exception {
        activity = editor.open(face);
        settle(activity);
        // The snapshot is taken after settling, so anything drawn on open is not counted as the
        // tool's change.
        before = shown(activity);
    }

    /** The box around the landmarks. */
    private Rect around(int... landmarks) {
        // The box starts as a 1-pixel square at the first landmark and grows with union; with no
        // landmarks it stays null.
        Rect box = null;
        for (int i : landmarks) {
            int x = (int) face.shape[i * 2], y = (int) face.shape[i * 2 + 1];
            if (box == null) box = new Rect(x, y, x + 1, y + 1);
            else box.union(x, y);
        }
        return box;
    }

    /**
     * Counts differing pixels inside the box when in is true and outside it when in is false; both
     * bitmaps must have the same size.
     */
    private static int changed(Bitmap a, Bitmap b, Rect inside, boolean in) {
        int count = 0;
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                if (inside.contains(x, y) == in && a.getPixel(x, y) != b.getPixel(x, y)) count++;
            }
        }
        return count;
    }

    /** The tool changed the photo inside region and nowhere outside the region grown by margin. */
    private Bitmap assertChanged(Rect region, int margin) throws Exception {
        settle(activity);
        Bitmap after = shown(activity);
        // More than 20 changed pixels, so a few pixels of edge noise do not pass as a real change.
        assertTrue("no change in the tool's region", changed(before, after, region, true) > 20);
        Rect near = new Rect(region);
        // A negative inset grows the box by margin on every side, to cover soft edges around the
        // landmarks.
        near.inset(-margin, -margin);
        assertEquals("change far from the tool's region", 0, changed(before, after, near, false));
        return after;
    }

    private Bitmap assertOtherResult(Bitmap first, Rect region) throws Exception {
        settle(activity);
        Bitmap after = shown(activity);
        // Only the region is compared, since a new colour or strength changes the same place.
        assertTrue("the same result again", changed(first, after, region, true) > 20);
        return after;
    }

    /** Moves a slider and lets it go, as a finger does. */
    private void slide(int id, int progress) {
        SeekBar bar = (SeekBar) activity.findViewById(id);
        // The listener is called directly in the order a finger gives, start, change marked
        // fromUser, then stop, since a tool's commit may wait for the stop.
        activity.seekBarListener.onStartTrackingTouch(bar);
        activity.seekBarListener.onProgressChanged(bar, progress, true);
        activity.seekBarListener.onStopTrackingTouch(bar);
    }

    @Test
    public void lips() throws Exception {
        open();
        click(activity, R.id.beauty_button_lips);
        // The outer lip's corners and middles.
        Rect lips = around(48, 50, 52, 54, 57);
        Bitmap red = assertChanged(lips, 12);
        activity.lipColorAdapter.selectItem(20, true);
        assertOtherResult(red, lips);
    }

    @Test
    public void blush() throws Exception {
        open();
        click(activity, R.id.beauty_button_blush);
        // Cheek box from the jaw to the eyes, nose and mouth corners, grown by 40 for the soft
        // blush edge.
        Rect cheeks = around(0, 3, 41, 31, 48, 16, 13, 46, 35, 54);
        Bitmap pink = assertChanged(cheeks, 40);
        activity.blushColorAdapter.selectItem(10, true);
        assertOtherResult(pink, cheeks);
    }

    @Test
    public void teeth() throws Exception {
        open();
        click(activity, R.id.beauty_button_teeth);
        Rect mouth = around(48, 54, 61, 64);
        Bitmap white = assertChanged(mouth, 12);
        slide(R.id.maq_seekbar_single, 20);
        assertOtherResult(white, mouth);
    }

    @Test
    public void eyeColour() throws Exception {
        open();
        click(activity, R.id.beauty_button_eyecolor);
        Rect eyes = around(36, 39, 42, 45, 38, 40);
        Bitmap blue = assertChanged(eyes, 12);
        activity.eyeColorAdapter.selectItem(5, true);
        assertOtherResult(blue, eyes);
    }

    @Test
    public void eyeBag() throws Exception {
        open();
        click(activity, R.id.beauty_button_eye_bag);
        Rect under = around(36, 39, 40, 42, 45, 47);
        Bitmap smooth = assertChanged(under, 50);
        slide(R.id.maq_seekbar_single, 20);
        assertOtherResult(smooth, under);
    }

    @Test
    public void brighten() throws Exception {
        open();
        click(activity, R.id.beauty_button_brighten);
        Rect eyes = around(36, 39, 42, 45, 38, 40);
        Bitmap bright = assertChanged(eyes, 12);
        slide(R.id.maq_seekbar_single, 100);
        assertOtherResult(bright, eyes);
    }

    @Test
    public void nose() throws Exception {
        open();
        click(activity, R.id.beauty_button_nose);
        Rect nose = around(21, 22, 27, 31, 35, 39, 42);
        Bitmap shaded = assertChanged(nose, 20);
        slide(R.id.maq_seekbar_single, 100);
        assertOtherResult(shaded, nose);
    }

    @Test
    public void contour() throws Exception {
        open();
        click(activity, R.id.beauty_button_contour);
        // Point 91 comes from guide point 71 through face(); the box spans the jaw and grows by
        // only 5.
        Rect inside = around(0, 16, 8, 91);
        Bitmap shaded = assertChanged(inside, 5);
        // selectColor on the pattern adapter picks a pattern by index.
        activity.contourPatternAdapter.selectColor(4, true); // another pattern
        Bitmap pattern = assertOtherResult(shaded, inside);
        activity.contourColorAdapter.selectColor(7, true);
        assertOtherResult(pattern, inside);
    }

    @Test
    public void eyelash() throws Exception {
        open();
        click(activity, R.id.beauty_button_eyelash);
        Rect eyes = around(36, 37, 39, 42, 44, 45);
        Bitmap lashes = assertChanged(eyes, 25);
        activity.eyelashPatternAdapter.selectColor(6, true); // another pattern
        Bitmap pattern = assertOtherResult(lashes, eyes);
        activity.eyelashColorAdapter.selectItem(12, true);
        assertOtherResult(pattern, eyes);
    }

    @Test
    public void eyeliner() throws Exception {
        open();
        click(activity, R.id.beauty_button_eyeline);
        Rect eyes = around(36, 37, 39, 42, 44, 45);
        Bitmap lined = assertChanged(eyes, 25);
        activity.eyelinePatternAdapter.selectColor(5, true); // another pattern
        Bitmap pattern = assertOtherResult(lined, eyes);
        activity.eyelineColorAdapter.selectItem(12, true);
        assertOtherResult(pattern, eyes);
    }

    @Test
    public void acne() throws Exception {
        open();
        click(activity, R.id.beauty_button_acne);
        PointF spot = MakeupEditorTest.spot(face);
        View view = activity.maquiagemView;
        // Laid out at 400 square so touch coordinates fall on the matching photo pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        // The finger goes down 30 pixels to the right and lifts on the spot, so the spot is where
        // the touch ends.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, spot.x + 30, spot.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, spot.x, spot.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, spot.x, spot.y, 0));
        Rect tapped = new Rect((int) spot.x - 10, (int) spot.y - 10, (int) spot.x + 10, (int) spot.y + 10);
        // A margin of 0 means nothing outside the 20-pixel square around the spot may change.
        assertChanged(tapped, 0);
        // The spot was painted with less red than SKIN, so a higher red value shows it was covered
        // towards skin.
        assertTrue(Color.red(activity.editBitmap.getPixel((int) spot.x, (int) spot.y)) > Color.red(before.getPixel((int) spot.x, (int) spot.y)));
    }

    @Test
    public void theCentredSliderMadeInCodeDrawsItsCentreMark() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One bar from each constructor, so the mark is drawn whichever way the bar is made.
        StartPositionSeekBar[] bars = {new StartPositionSeekBar(host), new StartPositionSeekBar(host, null, android.R.attr.seekBarStyle)};
        for (StartPositionSeekBar bar : bars) {
            bar.setProgress(90);
            bar.layout(0, 0, 400, 40);
            Bitmap drawn = Bitmap.createBitmap(400, 40, Bitmap.Config.ARGB_8888);
            bar.draw(new Canvas(drawn));
            // the grey circle that marks the centre, around the track
            assertEquals(0xFFAAAAAA, drawn.getPixel(200, 14));
        }
    }

    @Test
    public void aColourPickedInAScrolledListBordersNoOtherRow() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ColorAdapter colours = new ColorAdapter(MakeupDrawer.lipColors);
        ColorPickerAdapter patterns = new ColorPickerAdapter(MakeupDrawer.blushDrawables, true);
        for (RecyclerView.Adapter<?> adapter : new RecyclerView.Adapter<?>[] {colours, patterns}) {
            RecyclerView list = new RecyclerView(host);
            list.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.HORIZONTAL, false));
            list.setAdapter(adapter);
            list.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(56, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 150, 56);
            list.scrollBy(112, 0); // rows 2 to 4 on screen, so child 1 is row 3
            // Position 1 is scrolled off screen, while child view 1 now holds row 3.
            if (adapter == colours) colours.selectItem(1, false);
            else patterns.selectColor(1, false);
            // Laid out again so the rows are rebound after the selection.
            list.layout(0, 0, 150, 56);
            View row3 = list.getLayoutManager().findViewByPosition(3), row2 = list.getLayoutManager().findViewByPosition(2);
            if (adapter == colours) {
                // A colour row that is not selected has no background, so row 3 must not carry the
                // selection border.
                assertEquals(null, row3.findViewById(R.id.maq_recycle_color_picker).getBackground());
            } else {
                // A pattern row that is not selected has the same background as row 2, which is
                // also not selected.
                assertEquals(row2.findViewById(R.id.maq_recycler_image_view).getBackground().getConstantState(),
                        row3.findViewById(R.id.maq_recycler_image_view).getBackground().getConstantState());
            }
        }
    }

    @Test
    public void theVerticalSliderReportsNoValuePastItsEnds() {
        VerticalSeekBar bar = new VerticalSeekBar(Robolectric.buildActivity(Activity.class).setup().get());
        bar.setMax(100);
        bar.layout(0, 0, 40, 400);
        final List<Integer> told = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { told.add(progress); }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // the finger goes above the top, further up, then below the bottom
        long now = SystemClock.uptimeMillis();
        // Above the top is the maximum, further up stays at it and is not reported again, and
        // below the bottom is 0.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, -40, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20, -80, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 440, 0));
        assertEquals(Arrays.asList(100, 0), told);
    }

    @Test
    public void rendererToolsReachTheRenderer() throws Exception {
        open();
        // base: the face mask goes to the tracker, the colour and the mask's bounds to the renderer
        click(activity, R.id.beauty_button_base);
        settle(activity);
        // The base tab applies foundationColors[1] when it opens.
        assertEquals(MakeupDrawer.foundationColors[1], FilterRenderer.EffectSettings.mode);
        // 15 pixels inside the jaw at point 3 lies on the face, so the mask is opaque there, while
        // the corner (5, 5) is off the face and clear.
        assertTrue(Color.alpha(activity.maskBitmap.getPixel((int) face.shape[3 * 2] + 15, (int) face.shape[3 * 2 + 1])) > 0);
        assertEquals(0, Color.alpha(activity.maskBitmap.getPixel(5, 5)));
        // The renderer gets the very offsets the activity computed.
        assertArrayEquals(activity.offsets, FilterRenderer.EffectSettings.points);
        activity.baseColorPicker.selectItem(6, true);
        settle(activity);
        assertEquals(MakeupDrawer.foundationColors[6], FilterRenderer.EffectSettings.mode);

        // skin: the slider picks the smoothing level
        click(activity, R.id.beauty_button_skin);
        settle(activity);
        // Opening the skin tab sets level 3, and a slider at 95 gives level 5.
        assertEquals(3, FilterRenderer.EffectStrength.level);
        slide(R.id.maq_seekbar_single, 95);
        settle(activity);
        assertEquals(5, FilterRenderer.EffectStrength.level);

        // slim: the centred slider is the lift amount
        click(activity, R.id.beauty_button_slim);
        // The centred slider at 150 gives a lift of 0.5.
        slide(R.id.customSeekBar, 150);
        settle(activity);
        assertEquals(0.5f, FilterRenderer.EffectSettings.liftAmount, 0.001f);

        // enlarge: the shape amount, and the tracker moves the eye points outwards
        PointF corner = new PointF(face.shape[36 * 2], face.shape[36 * 2 + 1]);
        click(activity, R.id.beauty_button_enlarge);
        settle(activity);
        // Enlarge applies a shape amount of 0.5 as soon as its tab opens, without any slider.
        assertEquals(0.5f, FilterRenderer.EffectSettings.shapeAmount, 0.001f);
        PointF moved = activity.currentFace.getPoints().get(36).getPosition();
        // The outer corner of the left eye moves to a smaller x, away from the eye's centre.
        assertTrue(moved.x < corner.x);
    }
}
