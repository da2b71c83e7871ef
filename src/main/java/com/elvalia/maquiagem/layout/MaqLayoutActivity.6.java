package com.elvalia.maquiagem.layout;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;

import com.elvalia.facearlib.FaceLib;
import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.maquiagem.FaceLines;
import com.elvalia.maquiagem.MakeupDrawer;
import com.elvalia.maquiagem.MakeupImageUtils;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.LandmarkPoint;
import java.util.List;

/**
 * Keeps the overlay state between calls: both matrices, the warped bitmaps, the unwarped template
 * and the last scale factors.
 */
public class MaqLayoutActivity extends AppCompatActivity {
    Context context = this;
    boolean isReady = true;
    MaquiagemView maquiagemView;

    Matrix imageMatrix = new Matrix();
    Matrix rightMatrix = new Matrix();
    Bitmap faceMaskBitmap = null;
    Bitmap lipBitmap = null;
    double faceWidth;
    double referenceLength = 0.0;
    float scale;
    Bitmap cachedBitmap;


    /**
     * Bands: 0–9 → 0, 10–24 → 1, 25–49 → 2, 50–74 → 3, 75–89 → 4, 90–100 → 5. Negative values and
     * values above 100 fall to 0.
     */
    private void applyIntensity(int val) {
        final int intensityLevel;

        // map 0..100 onto the levels 0..5
        if (val >= 0 && val < 10) {
            intensityLevel = 0;
        } else if (val >= 10 && val < 25) {
            intensityLevel = 1;
        } else if (val >= 25 && val < 50) {
            intensityLevel = 2;
        } else if (val >= 50 && val < 75) {
            intensityLevel = 3;
        } else if (val >= 75 && val < 90) {
            intensityLevel = 4;
        } else if (val >= 90 && val < 101) {
            intensityLevel = 5;
        } else {
            intensityLevel = 0;
        }

        // The offsets are reset and auto-adjust is turned off before the level is set, so only the
        // level drives the result.
        FaceLib.setOffsetX(0.0f);
        FaceLib.setOffsetY(0.0f);

        FaceLib.setAutoAdjust(false);
        FaceLib.setIntensityLevel(intensityLevel);


        // The engine is refreshed first. The filter is then reloaded only when a tracker instance
        // exists.
        FaceEngine.refresh();
        // now reload current filter
        if (FaceTracker.instance != null) {
            FaceTracker.instance.getRenderer().reloadFilter();
        }

    }


    /**
     * Builds the left and right overlays for the selected style. The left one is warped from the
     * style's template bitmap; the right one is warped from a horizontally mirrored copy of that
     * template. The results are stored on maquiagemView.
     */
    private void applyMakeupLayout(FaceLandmarks lm, Bitmap currentImage, FaceRegion faceRegion) {


        // nothing selected: hide the overlay
        if (faceRegion.getStyleIndex() == 0){
            // Style 0 means nothing is selected. The method returns before any landmark is read.
            maquiagemView.drawOverlay = false;
            isReady = true;
            return;
        }
        // When needsUpdate is false, the previous matrices and bitmaps are reused and only the
        // paint is rebuilt. This method never clears the flag.
        if (faceRegion.needsUpdate){

            // make it empty
            imageMatrix = new Matrix();

            // Indices 0 through 5 are read below, so at least six points are required.
            List<LandmarkPoint> mPoints = lm.getLeftRegionPoints();

            Path faceBounds = MakeupImageUtils.createPath((mPoints));
            Rect boundsFull = MakeupImageUtils.getBounds(faceBounds,currentImage, 0);

            // distance between the first and the fourth landmark
            faceWidth = Math.sqrt(Math.pow(mPoints.get(0).getPoint().x - mPoints.get(3).getPoint().x,2) + Math.pow(mPoints.get(0).getPoint().y - mPoints.get(3).getPoint().y, 2));

            //set scale
            referenceLength = Math.sqrt(Math.pow(156,2) + Math.pow(20,2));
            // This maps landmark space into template pixels. referenceLength = sqrt(156² + 20²) ≈
            // 157.3, so a faceWidth of 314.6 gives a scale of about 0.5. If landmarks 0 and 3
            // coincide, faceWidth is 0 and the float division yields Infinity instead of throwing.
            scale =  (float) referenceLength / (float)faceWidth;

            Matrix scaleMT = new Matrix();
            scaleMT.setScale(scale,scale,boundsFull.centerX(),boundsFull.centerY());
            faceBounds.transform(scaleMT);
            Rect boundsFullScaled = MakeupImageUtils.getBounds(faceBounds,currentImage, 0);

            // shift by the template's anchor point
            boundsFullScaled.left -=79;
            boundsFullScaled.top -=107;

            float[] points1 = {79,107};
            float[] points2 = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];
            float[] points6 = new float[2];
            float[] points7 = new float[2];
            float[] points8 = new float[2];

            // The template is decoded on every update. A mutable copy is warped, and cachedBitmap
            // is kept unwarped because the mirrored right side is built from it below.
            cachedBitmap = BitmapFactory.decodeResource(context.getResources(), MakeupDrawer.overlayDrawables[faceRegion.getStyleIndex()]);
            faceMaskBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);

            points2[0] = mPoints.get(0).getPoint().x;
            points2[1] = mPoints.get(0).getPoint().y;

            scaleMT.mapPoints(points2);
            points3[0] = mPoints.get(1).getPoint().x;
            points3[1] = mPoints.get(1).getPoint().y;
            scaleMT.mapPoints(points3);
            // Offsets below 0 are clamped to 0. Offsets beyond the template size are not clamped.
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;
            FaceLines faceLines = new FaceLines();
            FaceLines.LineSegment[] inner = new FaceLines.LineSegment[6];
            FaceLines.LineSegment[] outer = new FaceLines.LineSegment[6];
            // inner[i] and outer[i] are built index-aligned. Inner chains landmarks 0→1→2→3→4→5→0.
            // Outer chains the fixed template points
            // (79,107)→(115,83)→(179,87)→(235,127)→(173,137)→(126,137)→back. Reordering one array
            // without the other breaks the pairing.
            inner[0] = new FaceLines.LineSegment(points2[0],points2[1], points3[0], points3[1]);


            // points2 and points3 take turns as rolling endpoints: each new landmark overwrites
            // the buffer that is no longer needed. The order of these reassignments has to stay as
            // it is.
            points2[0] = mPoints.get(2).getPoint().x;
            points2[1] = mPoints.get(2).getPoint().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            points4[0] = 115; // Reference key point for bitmap (outer lines)
            points4[1] = 83;
            outer[0] = new FaceLines.LineSegment(points1[0],points1[1], points4[0],points4[1]);

            inner[1] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);



            points3[0] = mPoints.get(3).getPoint().x;
            points3[1] = mPoints.get(3).getPoint().y;
            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            points5[0] = 179;
            points5[1] = 87;
            outer[1] = new FaceLines.LineSegment(points4[0], points4[1], points5[0], points5[1]);


            inner[2] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);

            points6[0] = 235;
            points6[1] = 127;

            outer[2] = new FaceLines.LineSegment(points5[0], points5[1], points6[0], points6[1]);

            points2[0] = mPoints.get(4).getPoint().x;
            points2[1] = mPoints.get(4).getPoint().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            inner[3] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            points7[0] = 173;
            points7[1] = 137;

            outer[3] = new FaceLines.LineSegment(points6[0], points6[1], points7[0], points7[1]);



            points3[0] = mPoints.get(5).getPoint().x;
            points3[1] = mPoints.get(5).getPoint().y;

            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            inner[4] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);


            points8[0] = 126;
            points8[1] = 137;

            outer[4] = new FaceLines.LineSegment(points7[0], points7[1], points8[0], points8[1]);


            points2[0] = mPoints.get(0).getPoint().x;
            points2[1] = mPoints.get(0).getPoint().y;

            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;


            inner[5] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            outer[5] = new FaceLines.LineSegment(points8[0], points8[1], points1[0], points1[1]);

            faceLines.setInnerLines(inner);
            faceLines.setOuterLines(outer);



            if (faceLines.getOuterLines() == null || faceLines.getInnerLines() == null){
                return;
            }

            faceLines.warp(faceMaskBitmap, faceMaskBitmap.getWidth(), faceMaskBitmap.getHeight());

            if (faceMaskBitmap == null || faceMaskBitmap.isRecycled()) {
                isReady = true;
                return;
            }

            // This is the inverse of the earlier scale, so the warped template is drawn back at
            // face size. For example, faceWidth 314.6 gives about 2.0.
            scale = (float) faceWidth / (float) referenceLength;

            imageMatrix.preScale(scale, scale);

            // With a uniform scale, mapRadius is just 79·scale. At scale 2, x = 158 and y = 214,
            // so the translation puts template point (79,107) onto boundsFull's top-left corner.
            float x = imageMatrix.mapRadius(79);
            float y = imageMatrix.mapRadius(107);

            // The translation is applied after the scale, so it moves in output pixels, not
            // template pixels.
            imageMatrix.postTranslate(boundsFull.left - x, boundsFull.top - y);

        }

        Paint overlayColor = new Paint();

        // Opacity 0..100 is mapped to alpha 0..255: 100 → 255, and 50 → 127 because the cast
        // truncates 127.5.
        overlayColor.setAlpha((int) (faceRegion.getOpacity() * 2.55f));
        // SRC_ATOP replaces the colour only where the template has pixels and keeps the template's
        // alpha.
        overlayColor.setColorFilter(new PorterDuffColorFilter(
                MakeupDrawer.colors[faceRegion.getColorIndex()],
                PorterDuff.Mode.SRC_ATOP));

        // now set all the data
        maquiagemView.leftMatrix = imageMatrix;
        maquiagemView.drawOverlay = true;
        maquiagemView.leftBitmap = faceMaskBitmap;
        maquiagemView.overlayPaint = overlayColor;



        // rebuild the mirrored overlay for the other side
        if (faceRegion.needsUpdate){

            // make it empty
            rightMatrix = new Matrix();

            // Right-side landmarks are walked in the order 3,2,1,0,5,4,3 instead of 0..5. This
            // keeps each inner segment paired with its mirrored outer counterpart.
            List<LandmarkPoint> mPoints = lm.getRightRegionPoints();

            Path faceBounds = MakeupImageUtils.createPath((mPoints));
            Rect boundsFull = MakeupImageUtils.getBounds(faceBounds,currentImage, 0);

            // distance between the first and the fourth landmark
            faceWidth = Math.sqrt(Math.pow(mPoints.get(0).getPoint().x - mPoints.get(3).getPoint().x,2) + Math.pow(mPoints.get(0).getPoint().y - mPoints.get(3).getPoint().y, 2));

            //set scale

            scale =  (float) referenceLength / (float)faceWidth;

            Matrix scaleMT = new Matrix();
            scaleMT.setScale(scale,scale,boundsFull.centerX(),boundsFull.centerY());
            faceBounds.transform(scaleMT);
            Rect boundsFullScaled = MakeupImageUtils.getBounds(faceBounds,currentImage, 0);

            // shift by the template's anchor point
            boundsFullScaled.left -=79;
            boundsFullScaled.top -=107;


            Matrix scaleXOnly = new Matrix();
            // This mirrors around x = 150 and leaves y unchanged: x' = 300 − x, so 79 → 221, 115 →
            // 185 and 235 → 65.
            scaleXOnly.preScale(-1,1, 150, 100);

            float[] points1 = {79,107};
            // The anchor and every outer template point go through the same flip, so the outer
            // outline follows the mirrored template.
            scaleXOnly.mapPoints(points1);
            final Bitmap mirroredBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), scaleXOnly, true);

            float[] points2 = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];
            float[] points6 = new float[2];
            float[] points7 = new float[2];
            float[] points8 = new float[2];

            // lipBitmap is the same object as mirroredBitmap, so the warp below also changes what
            // lipBitmap shows.
            lipBitmap = mirroredBitmap;

            points2[0] = mPoints.get(3).getPoint().x;
            points2[1] = mPoints.get(3).getPoint().y;

            scaleMT.mapPoints(points2);
            points3[0] = mPoints.get(2).getPoint().x;
            points3[1] = mPoints.get(2).getPoint().y;
            scaleMT.mapPoints(points3);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;
            FaceLines faceLines = new FaceLines();
            FaceLines.LineSegment[] inner = new FaceLines.LineSegment[6];
            FaceLines.LineSegment[] outer = new FaceLines.LineSegment[6];
            inner[0] = new FaceLines.LineSegment(points2[0],points2[1], points3[0], points3[1]);


            points2[0] = mPoints.get(1).getPoint().x;
            points2[1] = mPoints.get(1).getPoint().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            points4[0] = 115;
            points4[1] = 83;
            scaleXOnly.mapPoints(points4);
            outer[0] = new FaceLines.LineSegment(points1[0],points1[1], points4[0],points4[1]);


            inner[1] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);



            points3[0] = mPoints.get(0).getPoint().x;
            points3[1] = mPoints.get(0).getPoint().y;
            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            points5[0] = 179;
            points5[1] = 87;
            scaleXOnly.mapPoints(points5);
            outer[1] = new FaceLines.LineSegment(points4[0], points4[1], points5[0], points5[1]);


            inner[2] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);

            points6[0] = 235;
            points6[1] = 127;
            scaleXOnly.mapPoints(points6);

            outer[2] = new FaceLines.LineSegment(points5[0], points5[1], points6[0], points6[1]);

            points2[0] = mPoints.get(5).getPoint().x;
            points2[1] = mPoints.get(5).getPoint().y;
            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;

            inner[3] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            points7[0] = 173;
            points7[1] = 137;
            scaleXOnly.mapPoints(points7);

            outer[3] = new FaceLines.LineSegment(points6[0], points6[1], points7[0], points7[1]);



            points3[0] = mPoints.get(4).getPoint().x;
            points3[1] = mPoints.get(4).getPoint().y;

            scaleMT.mapPoints(points3);
            points3[0] = points3[0] - boundsFullScaled.left < 0 ? 0 : points3[0] - boundsFullScaled.left;
            points3[1] = points3[1] - boundsFullScaled.top < 0 ? 0 : points3[1] - boundsFullScaled.top;

            inner[4] = new FaceLines.LineSegment(points2[0], points2[1], points3[0], points3[1]);


            points8[0] = 126;
            points8[1] = 137;
            scaleXOnly.mapPoints(points8);

            outer[4] = new FaceLines.LineSegment(points7[0], points7[1], points8[0], points8[1]);


            points2[0] = mPoints.get(3).getPoint().x;
            points2[1] = mPoints.get(3).getPoint().y;

            scaleMT.mapPoints(points2);
            points2[0] = points2[0] - boundsFullScaled.left < 0 ? 0 : points2[0] - boundsFullScaled.left;
            points2[1] = points2[1] - boundsFullScaled.top < 0 ? 0 : points2[1] - boundsFullScaled.top;


            inner[5] = new FaceLines.LineSegment(points3[0], points3[1], points2[0], points2[1]);

            outer[5] = new FaceLines.LineSegment(points8[0], points8[1], points1[0], points1[1]);

            faceLines.setInnerLines(inner);
            faceLines.setOuterLines(outer);


            if (faceLines.getOuterLines() == null || faceLines.getInnerLines() == null){
                isReady = true;
                return;
            }

            faceLines.warp(mirroredBitmap, mirroredBitmap.getWidth(), mirroredBitmap.getHeight());

            if (lipBitmap == null || lipBitmap.isRecycled()) {
                isReady = true;
                return;
            }

            scale = (float) faceWidth / (float) referenceLength;

            rightMatrix.preScale(scale, scale);

            float x = rightMatrix.mapRadius(79);
            float y = rightMatrix.mapRadius(107);

            rightMatrix.postTranslate(boundsFull.left - x, boundsFull.top - y);

        }


        // now set all the data
        maquiagemView.rightMatrix = rightMatrix;
        maquiagemView.drawOverlay = true;
        maquiagemView.rightBitmap = lipBitmap;
        maquiagemView.overlayPaint = overlayColor;
        isReady = true;
    }

}
