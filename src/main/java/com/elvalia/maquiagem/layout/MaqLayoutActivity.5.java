package com.elvalia.maquiagem.layout;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvalia.facearlib.FaceLib;
import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.facearlib.masktryon.TrackerFragmentImage;
import com.elvalia.maquiagem.FaceLines;
import com.elvalia.maquiagem.MakeupDrawer;
import com.elvalia.maquiagem.MakeupImageUtils;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.LandmarkPoint;
import java.util.ArrayList;
import java.util.List;

public class MaqLayoutActivity extends AppCompatActivity {

    ViewFlipper viewFlipper;
    ProgressDialog progressDialog;
    Canvas canvas;
    LayoutController layoutController;
    MaquiagemView maquiagemView;
    Bitmap sourceBitmap;
    Bitmap editBitmap;
    Bitmap previewBitmap;
    Bitmap faceBitmap;
    TrackerFragmentImage trackerFragment;
    Handler handler;
    ArrayList<TextView> toggleList = new ArrayList<>();
    Context context = this;
    /**
     * Each apply method sets this back to true when it finishes or bails out.
     */
    boolean isReady = true;
    boolean isTracking = false;
    boolean isSaved = false;


    private void applyContourAndHighlight(final FaceLandmarks faceLandmarks, Bitmap bitmap, FaceRegion faceRegion) {
        // Both start and end must be non-zero. Start picks the template resources and end picks
        // the colour row; otherwise nothing is drawn.
        if (faceRegion.getEnd() != 0 && faceRegion.getStart() != 0) {
            Bitmap contourBitmap;

            // This local bitmap shadows the field editBitmap. The local one receives the
            // black-backed template, and the field supplies the photo pixels. Both must have the
            // dimensions of sourceBitmap, because the arrays and strides below mix the two sizes.
            Bitmap editBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(editBitmap);
            canvas2.drawColor(Color.BLACK);
            // The drawable name is built from start, such as "contour3". A null decode result is
            // handled by the check below.
            contourBitmap = BitmapFactory.decodeResource(getResources(),
                       getResources().getIdentifier("contour" + faceRegion.getStart(), "drawable", getPackageName()));

            // Every exit path, including this early one, sets isReady back to true.
            if (contourBitmap == null || contourBitmap.isRecycled() || editBitmap == null || editBitmap.isRecycled() || sourceBitmap == null || sourceBitmap.isRecycled())   {
                isReady = true;
                return;
            }
            Matrix matrix = new Matrix();

            // Scale the template to the distance between the outer jaw points and centre it on point 28
            float x1 = faceLandmarks.getPoints().get(0).getPosition().x,
                    y1 = faceLandmarks.getPoints().get(0).getPosition().y,
                    x2 = faceLandmarks.getPoints().get(16).getPosition().x,
                    y2 = faceLandmarks.getPoints().get(16).getPosition().y;
            // This is the jaw width between points 0 and 16. For example, (100,300) and (400,300)
            // give 300; a 600-wide template then gives ratio 0.5 and ratioY 0.6.
            float distance = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
            float ratio = distance / contourBitmap.getWidth();

            // The template is stretched 1.2 times vertically relative to its horizontal scale.
            float ratioX = ratio, ratioY = ratio * 1.2f;
            float matrixCenterS[] = {faceLandmarks.getPoints().get(28).getPosition().x,
                    faceLandmarks.getPoints().get(28).getPosition().y};
            // The order is scale first, then translate, then rotate about point 28. Changing it
            // moves the pivot or scales the offset.
            matrix.preScale(ratioX, ratioY);
            // This centres the scaled template on point 28. For example, with point 28 at
            // (250,320), a 600x500 template and ratio 0.5, the offset is (250-150, 320-0.6*500/2)
            // = (100,170).
            matrix.postTranslate(matrixCenterS[0] - ratioX * contourBitmap.getWidth() / 2, matrixCenterS[1] - ratioY * contourBitmap.getHeight() / 2);
            // The template is rotated about point 28 by getAngle of the two jaw points less 90
            // degrees.
            matrix.postRotate(getAngle(faceLandmarks.getPoints().get(0).getPosition(), faceLandmarks.getPoints().get(16).getPosition()) - 90, matrixCenterS[0], matrixCenterS[1]);
            canvas2.drawBitmap(contourBitmap, matrix, null);

            int[] lightPixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];
            int[] editLightPixels = new int[sourceBitmap.getWidth() * sourceBitmap.getHeight()];

            // lightPixels gets the current image from the field editBitmap, and editLightPixels
            // gets the drawn template mask. Swapping the two sources inverts the blend.
            this.editBitmap.getPixels(lightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            editBitmap.getPixels(editLightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            // Count maps linearly to blend strength: 75 gives 0.5 and 150 gives 1.0.
            float alpha = faceRegion.getCount() / 150f;

            // Column 1 of contourColors[end] is the contour colour, and column 0 is the highlight
            // colour.
            MakeupImageUtils.blendContour(lightPixels, editLightPixels,
                    MakeupDrawer.contourColors[faceRegion.getEnd()][1], alpha);
            editBitmap.setPixels(lightPixels, 0, editBitmap.getWidth(), 0, 0,
                    editBitmap.getWidth(), editBitmap.getHeight());

            canvas.drawBitmap(editBitmap, 0, 0, null);

            // Second pass: the highlight template with the same transform
            canvas2.drawColor(Color.BLACK);
            contourBitmap = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("highlight" + faceRegion.getStart(), "drawable", getPackageName()));

            // The same matrix is reused, so the highlight lands exactly over the contour.
            canvas2.drawBitmap(contourBitmap, matrix, null);

            editBitmap.getPixels(editLightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            this.editBitmap.getPixels(lightPixels, 0, this.editBitmap.getWidth(), 0, 0,
                    this.editBitmap.getWidth(), this.editBitmap.getHeight());

            MakeupImageUtils.blendHighlight(lightPixels, editLightPixels,
                    MakeupDrawer.contourColors[faceRegion.getEnd()][0], alpha);
            editBitmap.setPixels(lightPixels, 0, editBitmap.getWidth(), 0, 0,
                    editBitmap.getWidth(), editBitmap.getHeight());
            canvas.drawBitmap(editBitmap, 0, 0, null);
            editBitmap.recycle();
            contourBitmap.recycle();

            isReady = true;
        } else
            isReady = true;

    }

    private void applyBlurredMask(FaceLandmarks faceLandmarks, Bitmap bitmap, int alpha) {
        Paint lipMask, lipPaint;
        lipMask = new Paint(Paint.ANTI_ALIAS_FLAG);
        lipMask.setColor(Color.WHITE);
        lipMask.setStyle(Paint.Style.FILL_AND_STROKE);
        BlurMaskFilter filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);
        lipMask.setMaskFilter(filter);
        Path lipPoint = MakeupImageUtils.createPath(faceLandmarks.getLipPoints());
        Rect bounds  = MakeupImageUtils.getPathBounds(lipPoint,bitmap, 5);

        // The path is shifted into the local coordinates of bm, and the patch is drawn back at
        // bounds.left and bounds.top.
        lipPoint.offset(-bounds.left,-bounds.top);


        // Bitmap.createBitmap throws when the width or height is zero, so an empty bounds fails
        // here.
        Bitmap bm = Bitmap.createBitmap(bounds.width(),bounds.height(), Bitmap.Config.ARGB_8888);

        if(bm == null || bm.isRecycled())   {
            isReady = true;
            return;
        }
        Canvas c = new Canvas(bm);
        c.drawPath(lipPoint, lipMask);
        lipPaint = new Paint();
        int[] lightPixels = new int[bounds.width()*bounds.height()];
        // Only the bounds region of the source is read, with the row stride equal to the bounds
        // width.
        bitmap.getPixels(lightPixels, 0, bounds.width(), bounds.left, bounds.top, bounds.width(), bounds.height());
        int[] editLightPixels = new int[bounds.width()*bounds.height()];
        bm.getPixels(editLightPixels, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());

        // The masked result is expected in editLightPixels, since that array is written back into
        // bm.
        MakeupImageUtils.applyAlphaMask(lightPixels, editLightPixels);
        bm.setPixels(editLightPixels, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());
        // Paint alpha runs from 0 to 255.
        lipPaint.setAlpha(alpha);
        if (bm != null && !bm.isRecycled()){
            // The full image is redrawn first, so the lip patch is painted over a clean base
            // rather than stacking.
            canvas.drawBitmap(bitmap, 0, 0, null);
            canvas.drawBitmap(bm, bounds.left, bounds.top, lipPaint);
        }

        isReady = true;


    }

    private void applyEyeRegion(FaceLandmarks faceLandmarks, Bitmap bitmap, FaceRegion faceRegion) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        MakeupDrawer.drawEyeRegion(faceLandmarks.getLeftEyePoints(), bitmap, faceRegion, canvas);
        MakeupDrawer.drawEyeRegion(faceLandmarks.getRightEyePoints(), bitmap, faceRegion, canvas);
        isReady = true;
    }

    public void applyEyeColor(FaceLandmarks faceLandmarks, Bitmap srcBitmap, FaceRegion region) {
        // An end of 0 switches eye colour off and draws nothing.
        if (region.getEnd() == 0) {
            maquiagemView.eyeColorEnabled = false;
            isReady = true;
            return;
        }
        canvas.drawBitmap(srcBitmap, 0, 0, null);
        // The eye bitmaps are kept on the landmarks object for later use.
        faceLandmarks.setRectBitmapArrayList(MakeupDrawer.createEyeBitmaps(faceBitmap, faceLandmarks.getLeftEyePoints(), faceLandmarks.getLeftPupil(),
                faceLandmarks.getRightEyePoints(), faceLandmarks.getRightPupil(),
                srcBitmap, region, maquiagemView));
        isReady = true;
    }

    private void applyEyeEffect(FaceLandmarks faceLandmarks, Bitmap bitmap, int alpha) {
        canvas.drawBitmap(bitmap, 0, 0, null);

        // The flag is true for the left eye and false for the right.
        MakeupDrawer.drawEyeEffect(bitmap, faceLandmarks.getLeftEyePoints(), alpha, canvas, true);
        MakeupDrawer.drawEyeEffect(bitmap, faceLandmarks.getRightEyePoints(), alpha, canvas, false);

        isReady = true;
    }

    /**
     * A new previewBitmap is created on every call, and only when srcBitmap is usable.
     */
    private void warpPreview(FaceLandmarks faceLandmarks, Bitmap srcBitmap) {
        FaceLines faceLines = new FaceLines();

        buildFaceLines(faceLandmarks, faceLines);
        buildLineSegments(faceLines, faceLandmarks);

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            previewBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(previewBitmap);
            c.drawBitmap(srcBitmap, 0, 0, null);

            // The warp is skipped when initBaseLines returned early for empty nose or cheek lists.
            if(faceLines.getBaseLines() != null && faceLines.getTargetLines() != null && previewBitmap != null){
                faceLines.warp(previewBitmap,previewBitmap.getWidth(),previewBitmap.getHeight());
            }
        }
    }

    /**
     * While tracking, this only shows the dialog and sets flags, and the value is not applied.
     */
    private void applyFaceLift(final float value) {
        if (isTracking && progressDialog != null) {
            progressDialog.show();
            isSaved = true;
            isReady = true;
        } else {
            // Values of 0-100 map to 0-1, and the shape amount is zeroed so only the lift acts.
            FaceLib.setLiftAmount(value / 100);
            FaceLib.setShapeAmount(0f);
            FaceLib.setEffectMode(0);
            FaceLib.setOriginal(false);
            if(FaceTracker.instance != null && FaceTracker.instance.getRenderer() != null)  {
                FaceEngine.refresh();
                FaceTracker.instance.getRenderer().requestRender();
            }
        }
    }


    private void buildFaceLines(FaceLandmarks faceLandmarks, FaceLines faceLines) {
        initBaseLines(faceLines, faceLandmarks);
        initTargetLines(faceLines, faceLandmarks);
    }

    private void initBaseLines(FaceLines faceLines, FaceLandmarks faceLandmarks) {
        List<LandmarkPoint> noseConturPoints = faceLandmarks.getNosePoints();
        List<LandmarkPoint> cheekConturPoints = faceLandmarks.getCheekPoints();

        if (noseConturPoints == null || noseConturPoints.size() == 0 || cheekConturPoints == null || cheekConturPoints.size() == 0) {
            return;
        }

        // There are 13 segments in a fixed order: nose 0-2, landmarks 36-48, cheek 4-6, landmarks
        // 45-54, landmarks 17-26, then the four image edges. Targets at the same indices in
        // buildLineSegments must match this order. The nose and cheek lists need at least 4
        // points.
        faceLines.setBaseLines(new FaceLines.LineSegment[]{
                new FaceLines.LineSegment(noseConturPoints.get(0).getPosition().x, noseConturPoints.get(0).getPosition().y,
                        noseConturPoints.get(1).getPosition().x, noseConturPoints.get(1).getPosition().y),

                new FaceLines.LineSegment(noseConturPoints.get(1).getPosition().x, noseConturPoints.get(1).getPosition().y,
                        noseConturPoints.get(2).getPosition().x, noseConturPoints.get(2).getPosition().y),

                new FaceLines.LineSegment(noseConturPoints.get(2).getPosition().x, noseConturPoints.get(2).getPosition().y,
                        noseConturPoints.get(3).getPosition().x, noseConturPoints.get(3).getPosition().y),

                new FaceLines.LineSegment(faceLandmarks.getPoints().get(36).getPosition().x, faceLandmarks.getPoints().get(36).getPosition().y,
                        faceLandmarks.getPoints().get(48).getPosition().x, faceLandmarks.getPoints().get(48).getPosition().y),

                new FaceLines.LineSegment(cheekConturPoints.get(0).getPosition().x, cheekConturPoints.get(0).getPosition().y,
                        cheekConturPoints.get(1).getPosition().x, cheekConturPoints.get(1).getPosition().y),

                new FaceLines.LineSegment(cheekConturPoints.get(1).getPosition().x, cheekConturPoints.get(1).getPosition().y,
                        cheekConturPoints.get(2).getPosition().x, cheekConturPoints.get(2).getPosition().y),

                new FaceLines.LineSegment(cheekConturPoints.get(2).getPosition().x, cheekConturPoints.get(2).getPosition().y,
                        cheekConturPoints.get(3).getPosition().x, cheekConturPoints.get(3).getPosition().y),

                new FaceLines.LineSegment(faceLandmarks.getPoints().get(45).getPosition().x, faceLandmarks.getPoints().get(45).getPosition().y,
                        faceLandmarks.getPoints().get(54).getPosition().x, faceLandmarks.getPoints().get(54).getPosition().y),
                new FaceLines.LineSegment(faceLandmarks.getPoints().get(17).getPosition().x, faceLandmarks.getPoints().get(17).getPosition().y,
                        faceLandmarks.getPoints().get(26).getPosition().x, faceLandmarks.getPoints().get(26).getPosition().y),
                new FaceLines.LineSegment(0, 0, sourceBitmap.getWidth(), 0),
                new FaceLines.LineSegment(sourceBitmap.getWidth(), 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new FaceLines.LineSegment(sourceBitmap.getWidth(), sourceBitmap.getHeight(), 0, sourceBitmap.getHeight()),
                new FaceLines.LineSegment(0, sourceBitmap.getHeight(), 0, 0)
        });
    }

    private void initTargetLines(FaceLines faceLines, FaceLandmarks faceLandmarks) {
        List<LandmarkPoint> noseConturPoints = faceLandmarks.getNosePoints();
        List<LandmarkPoint> cheekConturPoints = faceLandmarks.getCheekPoints();

        if (noseConturPoints == null || noseConturPoints.size() == 0 || cheekConturPoints == null || cheekConturPoints.size() == 0) {
            return;
        }

        // Thirteen empty slots, equal to the base line count, are filled later by
        // buildLineSegments.
        FaceLines.LineSegment[] intersectionLines = new FaceLines.LineSegment[13];

        faceLines.setTargetLines(intersectionLines);
    }

    public void buildLineSegments(FaceLines faceLines, FaceLandmarks faceLandmarks) {

        List<LandmarkPoint> noseConturPoints = faceLandmarks.getNosePoints();
        List<LandmarkPoint> cheekConturPoints = faceLandmarks.getCheekPoints();
        // Each nose chain point after the first is pulled a tenth of the way toward landmarks 31,
        // 58 and 57. Point 0 stays fixed so the chain keeps its start.
        PointF p1 = interpolatePoint(faceLandmarks, noseConturPoints, 31, 1);
        FaceLines.LineSegment nose1 = new FaceLines.LineSegment(noseConturPoints.get(0).getPosition().x, noseConturPoints.get(0).getPosition().y,
                p1.x, p1.y);

        PointF p2 = interpolatePoint(faceLandmarks, noseConturPoints, 58, 2);
        FaceLines.LineSegment nose2 = new FaceLines.LineSegment(p1.x, p1.y,
                p2.x, p2.y);

        PointF p3 = interpolatePoint(faceLandmarks, noseConturPoints, 57, 3);
        FaceLines.LineSegment nose3 = new FaceLines.LineSegment(p2.x, p2.y,
                p3.x, p3.y);


        // Cheek points 1-3 are pulled toward landmarks 35, 56 and 57 in the same way.
        PointF cheekPoint1 = interpolatePoint(faceLandmarks, cheekConturPoints, 35, 1);
        FaceLines.LineSegment cheek1 = new FaceLines.LineSegment(cheekConturPoints.get(0).getPosition().x, cheekConturPoints.get(0).getPosition().y,
                cheekPoint1.x, cheekPoint1.y);

        PointF cheekPoint2 = interpolatePoint(faceLandmarks, cheekConturPoints, 56, 2);
        FaceLines.LineSegment cheek2 = new FaceLines.LineSegment(cheekPoint1.x, cheekPoint1.y,
                cheekPoint2.x, cheekPoint2.y);

        PointF cheekPoint3 = interpolatePoint(faceLandmarks, cheekConturPoints, 57, 3);
        FaceLines.LineSegment cheek3 = new FaceLines.LineSegment(cheekPoint2.x, cheekPoint2.y,
                cheekPoint3.x, cheekPoint3.y);


        if (faceLines == null) {
            faceLines = new FaceLines();
            initBaseLines(faceLines, faceLandmarks);
            initTargetLines(faceLines, faceLandmarks);
        } else {
            // The line arrays are rebuilt when the first slot is still empty.
            if (faceLines.getTargetLines()[0] == null || faceLines.getBaseLines()[0] == null) {
                initBaseLines(faceLines, faceLandmarks);
                initTargetLines(faceLines, faceLandmarks);
            }
        }
        // Only the nose and cheek chains differ from the base lines. The 36-48, 45-54 and 17-26
        // segments and the image border are copied unchanged.
        faceLines.getTargetLines()[0] = nose1;
        faceLines.getTargetLines()[1] = nose2;
        faceLines.getTargetLines()[2] = nose3;
        faceLines.getTargetLines()[3] = new FaceLines.LineSegment(faceLandmarks.getPoints().get(36).getPosition().x, faceLandmarks.getPoints().get(36).getPosition().y,
                faceLandmarks.getPoints().get(48).getPosition().x, faceLandmarks.getPoints().get(48).getPosition().y);

        faceLines.getTargetLines()[4] = cheek1;
        faceLines.getTargetLines()[5] = cheek2;
        faceLines.getTargetLines()[6] = cheek3;


        faceLines.getTargetLines()[7] = new FaceLines.LineSegment(faceLandmarks.getPoints().get(45).getPosition().x, faceLandmarks.getPoints().get(45).getPosition().y,
                faceLandmarks.getPoints().get(54).getPosition().x, faceLandmarks.getPoints().get(54).getPosition().y);
        faceLines.getTargetLines()[8] = new FaceLines.LineSegment(faceLandmarks.getPoints().get(17).getPosition().x, faceLandmarks.getPoints().get(17).getPosition().y,
                faceLandmarks.getPoints().get(26).getPosition().x, faceLandmarks.getPoints().get(26).getPosition().y);
        faceLines.getTargetLines()[9] = new FaceLines.LineSegment(0, 0, sourceBitmap.getWidth(), 0);
        faceLines.getTargetLines()[10] = new FaceLines.LineSegment(sourceBitmap.getWidth(), 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        faceLines.getTargetLines()[11] = new FaceLines.LineSegment(sourceBitmap.getWidth(), sourceBitmap.getHeight(), 0, sourceBitmap.getHeight());
        faceLines.getTargetLines()[12] = new FaceLines.LineSegment(0, sourceBitmap.getHeight(), 0, 0);
    }


    // Moves the contour point a tenth of the way towards the given landmark
    private PointF interpolatePoint(FaceLandmarks faceLandmarks, List<LandmarkPoint> points, int i1, int i2) {
        // For example, contour point (100,200) and landmark (200,100) give (110,190).
        float dx = faceLandmarks.getPoints().get(i1).getPosition().x - points.get(i2).getPosition().x;
        float dy = faceLandmarks.getPoints().get(i1).getPosition().y - points.get(i2).getPosition().y;
        PointF point = new PointF(points.get(i2).getPosition().x + dx / 10, points.get(i2).getPosition().y + dy / 10);
        return point;
    }

    private void applyFaceShape(int value) {
        // A slider value of 0-100 is centred: 0 gives -1, 50 gives 0 and 100 gives 1. Lift is
        // zeroed so only the shape acts.
        FaceLib.setShapeAmount((value - 50f) / 50);
        FaceLib.setEffectMode(0);
        FaceLib.setLiftAmount(0f);
        FaceLib.setOriginal(false);
        FaceEngine.refresh();
        if(FaceTracker.instance != null)  {
            FaceTracker.instance.getRenderer().requestRender();
        }
    }

    private void resetFaceShape() {
        FaceLib.setShapeAmount(0f);
        FaceLib.setEffectMode(0);
        FaceLib.setLiftAmount(0f);
        // Unlike the other setters, this switches the render back to the original face.
        FaceLib.setOriginal(true);
        FaceEngine.refresh();
        if(FaceTracker.instance != null)  {
            FaceTracker.instance.getRenderer().requestRender();
        }
    }
}
