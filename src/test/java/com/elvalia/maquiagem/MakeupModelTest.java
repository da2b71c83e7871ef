/*
 * Calls the makeup model's geometry and pixel helpers directly on small bitmaps, with no activity.
 * It covers the spline through eye points, FaceLines warps and mask fitting, the native blur, how
 * FaceLandmarks splits 99 tracker points into regions, and drawing helpers given regions past the
 * image edge. dot builds the common input, a white square with a 5x5 red block, so each check can
 * look for where the red lands. Native graphics mode makes Path flattening and pixel reads real.
 */
package com.elvalia.maquiagem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import com.elvalia.maquiagem.FaceLines.LineSegment;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.LandmarkPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeupModelTest {

    @Test
    public void splineCurvePassesThroughItsPoints() {
        float[][] eye = {{10, 50}, {20, 40}, {30, 37}, {40, 45}, {30, 58}, {20, 60}};
        List<LandmarkPoint> points = new ArrayList<>();
        for (float[] p : eye) points.add(new LandmarkPoint(new PointF(p[0], p[1]), points.size()));
        Path path = MakeupImageUtils.buildUpperCurve(points);
        // approximate returns (fraction, x, y) triples, so in each step of 3 the x is at v + 1 and
        // the y at v + 2; 0.1 is the allowed error.
        float[] vertices = path.approximate(0.1f);
        for (int i = 0; i < eye.length; i++) {
            boolean found = false;
            for (int v = 0; v < vertices.length; v += 3) {
                // Each input point must be some vertex within 0.01, so the curve passes through
                // the points and does not merely come near them.
                found |= Math.abs(vertices[v + 1] - eye[i][0]) < 0.01f && Math.abs(vertices[v + 2] - eye[i][1]) < 0.01f;
            }
            assertTrue("curve misses point " + i, found);
        }
    }

    @Test
    public void warpMovesPixelsAlongItsLines() {
        // every line moved by (6, 3): the whole picture moves by (6, 3)
        Bitmap bitmap = dot(60, 12, 12);
        FaceLines lines = new FaceLines();
        lines.setBaseLines(new LineSegment[]{new LineSegment(5, 5, 30, 5), new LineSegment(5, 5, 5, 30)});
        lines.setTargetLines(new LineSegment[]{new LineSegment(11, 8, 36, 8), new LineSegment(11, 8, 11, 33)});
        lines.warp(bitmap, 60, 60);
        // The red block's centre moves from (12, 12) to (18, 15), and its old centre is white
        // again.
        assertEquals(Color.RED, bitmap.getPixel(18, 15));
        assertEquals(Color.WHITE, bitmap.getPixel(12, 12));

        // a moved line pulls the pixels near it; the fixed image edges hold the corners
        bitmap = dot(60, 30, 30);
        lines = new FaceLines();
        lines.setOuterLines(new LineSegment[]{new LineSegment(30, 20, 30, 40), new LineSegment(0, 0, 60, 0),
                new LineSegment(60, 0, 60, 60), new LineSegment(60, 60, 0, 60), new LineSegment(0, 60, 0, 0)});
        // Only the first line differs, moved 4 px right; the four image border lines are the same
        // in both sets.
        lines.setInnerLines(new LineSegment[]{new LineSegment(34, 20, 34, 40), new LineSegment(0, 0, 60, 0),
                new LineSegment(60, 0, 60, 60), new LineSegment(60, 60, 0, 60), new LineSegment(0, 60, 0, 0)});
        lines.warp(bitmap, 60, 60);
        // The block spanning x 28 to 32 beside the line now covers x 33 but no longer x 30, so it
        // has moved right with the line.
        assertEquals(Color.RED, bitmap.getPixel(33, 30));
        assertEquals(Color.WHITE, bitmap.getPixel(30, 30));

        // a mask template is fitted in place, right (template) lines onto left (face) lines
        bitmap = dot(60, 12, 12);
        lines = new FaceLines();
        lines.setRightLines(new LineSegment[]{new LineSegment(10, 10, 20, 10), new LineSegment(20, 10, 20, 20)});
        lines.setLeftLines(new LineSegment[]{new LineSegment(10, 30, 20, 30), new LineSegment(20, 30, 20, 40)});
        lines.fillMask(bitmap, 60, 60);
        assertEquals(Color.RED, bitmap.getPixel(12, 32));
        assertEquals(Color.WHITE, bitmap.getPixel(12, 12));
    }

    @Test
    public void blurSpreadsAPixel() {
        // a region cut out of the picture, as the acne tool blurs it
        Bitmap bitmap = Bitmap.createBitmap(dot(40, 20, 20), 10, 10, 20, 20);
        MaquiagemJNI.blur(bitmap, 2, 3);
        int center = bitmap.getPixel(10, 10);
        // Pure red has green 0, so any green in the centre means white has blended in.
        assertTrue(Color.green(center) > 0 && Color.green(center) < 255);
        // (13, 10) sits just right of the block and has lost some green, so red spread outward;
        // the far corner (0, 0) stays pure white.
        assertTrue(Color.green(bitmap.getPixel(13, 10)) < 255);
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
    }

    @Test
    public void faceLandmarksSplitTrackerPointsIntoRegions() {
        float[] tracker = new float[198];
        for (int i = 0; i < 99; i++) {
            // Each point's x is 100 plus its source index, so an x read back names the source
            // point: 136 is point 36, 142 is point 42 and 197 is point 97.
            tracker[i * 2] = 100 + i;
            tracker[i * 2 + 1] = 200 + (i % 10) * 5;
        }
        Bitmap image = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 150, 120));
        FaceLandmarks face = new FaceLandmarks(tracker, new float[]{1, 2, 3, 4}, image);

        // points 66 to 85 are dropped, 86 to 98 follow 65
        assertEquals(79, face.getPoints().size());
        assertEquals(136, face.getLeftEyePoints().get(0).getPosition().x, 0);
        assertEquals(6, face.getLeftEyePoints().size());
        assertEquals(142, face.getRightEyePoints().get(0).getPosition().x, 0);
        assertEquals(197, face.getContourPoints().get(0).getPosition().x, 0);
        assertEquals(30, face.getContourPoints().size());
        assertEquals(18, face.getLipPoints().size());
        // The thirteenth lip point carries index -1 instead of a source index.
        assertEquals(-1, face.getLipPoints().get(12).getIndex());
        // The pupils array is read as one x,y pair and then another; the second pair, (3, 4), is
        // the right pupil.
        assertEquals(new PointF(3, 4), face.getRightPupil());
        // on even skin the brow points (source 86 to 96) are pushed away from point 30
        assertTrue(Math.abs(face.getPoints().get(66).getPosition().x - 130) > 186 - 130);
    }

    @Test
    public void regionsAtTheImageEdgeDrawNothingAndDoNotThrow() {
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 150, 120));
        // the shadow region shifted wholly past the right or the bottom edge has no colour
        assertEquals(0, MakeupImageUtils.averageColor(image, new Rect(100, 40, 110, 60), false));
        assertEquals(0, MakeupImageUtils.averageColor(image, new Rect(40, 100, 60, 104), true));
        // A rect half past the corner still averages its inside part, 90 to 100 on each axis, and
        // on even colour that gives the fill colour exactly.
        assertEquals(Color.rgb(200, 150, 120), MakeupImageUtils.averageColor(image, new Rect(90, 90, 110, 110), true));

        // an eye left of the image clips to zero width: no eye-bag cover or highlight is drawn
        float[][] eye = {{-40, 50}, {-30, 40}, {-20, 37}, {-10, 45}, {-20, 58}, {-30, 60}};
        List<LandmarkPoint> points = new ArrayList<>();
        for (float[] p : eye) points.add(new LandmarkPoint(new PointF(p[0], p[1]), points.size()));
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        MakeupDrawer.drawEyeBagCover(image, points, 200, new Canvas(out), false);
        MakeupDrawer.drawHighlight(points, image, new FaceRegion(7, 50), new Canvas(out));
        // A new ARGB bitmap is all 0, so 0 at (0, 50), beside where the eye would be, shows
        // nothing was drawn.
        assertEquals(0, out.getPixel(0, 50));
    }

    /**
     * Draws a 5x5 red block centred on (x, y) over white. x and y must be at least 2 from every
     * edge, or setPixel throws.
     */
    private static Bitmap dot(int size, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) bitmap.setPixel(x + dx, y + dy, Color.RED);
        }
        return bitmap;
    }
}
