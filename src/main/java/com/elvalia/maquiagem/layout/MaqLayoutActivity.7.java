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
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.elvalia.maquiagem.FaceLines;
import com.elvalia.maquiagem.MakeupDrawer;
import com.elvalia.maquiagem.MakeupImageUtils;
import com.elvalia.maquiagem.MakeupItemList;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.IndexedValue;
import com.elvalia.maquiagem.model.LandmarkPoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MaqLayoutActivity extends AppCompatActivity
{
    Context context = this;

    ViewFlipper viewFlipper;

    ArrayList<TextView> textViews = new ArrayList<>();

    LayoutController layoutController;

    MaquiagemView maquiagemView;

    MakeupItemList makeupItems = new MakeupItemList();

    List<IndexedValue> drawItems = new ArrayList<>();

    boolean isReady = true;

    IndexedValue acneMarker = new IndexedValue(null, 27);
    IndexedValue clearAction = new IndexedValue(null, 26);
    IndexedValue defaultAction = new IndexedValue(defaultIndex, 25);

    Matrix leftMatrix = new Matrix();
    Matrix rightMatrix2 = new Matrix();

    Bitmap eyeBitmap = null;
    Bitmap browBitmap = null;

    double eyeWidth;
    double referenceLength = 0;

    float scale;

    Bitmap cachedBitmap;
    Bitmap sourceBitmap;

    private void applyLayout(FaceLandmarks face, Bitmap bitmap, FaceRegion region)
    {
        // A start of 0 hides the layer. Any other value indexes eyelinerDrawables.
        if(region.getStart() == 0)
        {
            maquiagemView.showThirdLayer = false;

            isReady = true;
        }
        else
        {
            if(region.enabled)
            {
                leftMatrix = new Matrix();

                List<LandmarkPoint> cPoints = face.getContourPoints();

                Path path = MakeupImageUtils.buildUpperCurve(cPoints);

                Rect eyeRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                // Eye width is the straight-line distance between contour points 0 and 3. A zero
                // width (coincident points) makes scale infinite.
                eyeWidth = Math.sqrt(Math.pow(cPoints.get(0).getPosition().x - cPoints.get(3).getPosition().x, 2) + Math.pow(cPoints.get(0).getPosition().y - cPoints.get(3).getPosition().y, 2));

                // This is the template's reference span, sqrt(156² + 20²) = sqrt(24736) ≈ 157.28.
                // All template points below are in the same pixel space.
                referenceLength = Math.sqrt(Math.pow(156, 2) + Math.pow(20, 2));

                // Scales the detected eye up or down to template size. For example, an eyeWidth of
                // 78.64 gives a scale of about 2.0.
                scale = (float) referenceLength / (float) eyeWidth;

                Matrix matrix = new Matrix();

                matrix.setScale(scale, scale, eyeRect.centerX(), eyeRect.centerY());

                path.transform(matrix);

                // bounds of the scaled contour, shifted by the template anchor
                Rect scaledRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                // (79, 107) is the same point as marker and f8, where the template loop starts and
                // closes. Shifting by it lines the landmark offsets up with template coordinates.
                scaledRect.left -= 79;
                scaledRect.top -= 107;

                float[] marker = {79f, 107f};

                cachedBitmap = BitmapFactory.decodeResource(context.getResources(), MakeupDrawer.eyelinerDrawables[region.getStart()]);

                // copy(..., true) yields a mutable bitmap for the mask fill, while cachedBitmap
                // stays unaltered for the mirrored right-hand copy.
                eyeBitmap = cachedBitmap.copy(cachedBitmap.getConfig(), true);

                float[] f1 = {
                        (float) cPoints.get(0).getPosition().x,
                        (float) cPoints.get(0).getPosition().y};
                matrix.mapPoints(f1);

                float[] f2 = {
                        (float) cPoints.get(1).getPosition().x,
                        (float) cPoints.get(1).getPosition().y};
                matrix.mapPoints(f2);

                // Offsets left of or above the shifted rectangle are clamped to 0, so no segment
                // starts outside the bitmap.
                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                f2[0] = (float) ((f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left);
                f2[1] = (float) ((f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top);

                FaceLines faceLines = new FaceLines();

                // Each array holds six segments forming a closed loop. lines1 follows landmarks
                // 0→1→2→3→4→5→0 and lines2 follows the fixed template points, built in the same
                // index order.
                FaceLines.LineSegment[] lines1 = new FaceLines.LineSegment[6];
                FaceLines.LineSegment[] lines2 = new FaceLines.LineSegment[6];

                // LineSegment receives the float values, so f1 and f2 can be overwritten
                // afterwards without changing segments already built. Each new segment must still
                // be created before its array is reused.
                lines1[0] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);
                f1[0] = (float) cPoints.get(2).getPosition().x;
                f1[1] = (float) cPoints.get(2).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                float[] f3 = {115f, 83f};

                lines2[0] = new FaceLines.LineSegment(marker[0], marker[1], f3[0], f3[1]);

                lines1[1] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);
                f2[0] = (float) cPoints.get(3).getPosition().x;
                f2[1] = (float) cPoints.get(3).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (float) ((f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left);
                f2[1] = (float) ((f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top);

                float[] f4 = {179f, 87f};

                lines2[1] = new FaceLines.LineSegment(f3[0], f3[1], f4[0], f4[1]);

                lines1[2] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f5 = {235f, 127f};

                lines2[2] = new FaceLines.LineSegment(f4[0], f4[1], f5[0], f5[1]);

                f1[0] = (float) cPoints.get(4).getPosition().x;
                f1[1] = (float) cPoints.get(4).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                lines1[3] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f6 = {173f, 137f};

                lines2[3] = new FaceLines.LineSegment(f5[0], f5[1], f6[0], f6[1]);

                f2[0] = (float) cPoints.get(5).getPosition().x;
                f2[1] = (float) cPoints.get(5).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (float) ((f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left);
                f2[1] = (float) ((f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top);

                lines1[4] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f7 = {126f, 137f};

                lines2[4] = new FaceLines.LineSegment(f6[0], f6[1], f7[0], f7[1]);

                f1[0] = (float) cPoints.get(0).getPosition().x;
                f1[1] = (float) cPoints.get(0).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                lines1[5] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f8 = {79f, 107f};

                lines2[5] = new FaceLines.LineSegment(f7[0], f7[1], f8[0], f8[1]);

                faceLines.setLeftLines(lines1);
                faceLines.setRightLines(lines2);

                if(faceLines.getRightLines() == null || faceLines.getLeftLines() == null)
                {
                    return;
                }

                faceLines.fillMask(eyeBitmap, eyeBitmap.getWidth(), eyeBitmap.getHeight());

                if (eyeBitmap == null || eyeBitmap.isRecycled())
                {
                    isReady = true;

                    return;
                }

                // Inverse of the earlier scale, mapping the template back down to the face's size.
                scale = (float) eyeWidth / (float) referenceLength;
                leftMatrix.preScale(scale, scale);

                // On a pure scale matrix, mapRadius returns the scaled length. With scale 0.5 the
                // anchor offset becomes (39.5, 53.5), which the translate subtracts so the anchor
                // lands at eyeRect's top-left.
                float x = leftMatrix.mapRadius(79f);
                float y = leftMatrix.mapRadius(107f);

                leftMatrix.postTranslate(eyeRect.left - x, eyeRect.top - y);
            }

            // Runs even when region.enabled is false. In that case only the paint changes, and the
            // matrices and bitmaps from the last enabled call are shown again.
            Paint paint1 = new Paint();
            // Maps a 0–100 count to 0–255 alpha, truncating. For example, 50 gives 127.
            paint1.setAlpha((int) (region.getCount() * 2.55f));
            // SRC_ATOP tints only the pixels the bitmap already covers, using the colour picked by
            // getEnd().
            paint1.setColorFilter(new PorterDuffColorFilter(MakeupDrawer.eyeshadowColors[region.getEnd()], PorterDuff.Mode.SRC_ATOP));

            maquiagemView.thirdLeftMatrix = leftMatrix;
            maquiagemView.showThirdLayer = true;
            maquiagemView.thirdImageLeft = eyeBitmap;
            maquiagemView.thirdPaint = paint1;

            if(region.enabled)
            {
                rightMatrix2 = new Matrix();

                List<LandmarkPoint> cPoints = face.getRightEyePoints();

                Path path = MakeupImageUtils.buildUpperCurve(cPoints);

                Rect eyeRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                eyeWidth = Math.sqrt(Math.pow(cPoints.get(0).getPosition().x - cPoints.get(3).getPosition().x, 2) + Math.pow(cPoints.get(0).getPosition().y - cPoints.get(3).getPosition().y, 2));

                scale = (float) referenceLength / (float) eyeWidth;

                Matrix matrix = new Matrix();

                matrix.setScale(scale, scale, eyeRect.centerX(), eyeRect.centerY());

                path.transform(matrix);

                Rect scaledRect = MakeupImageUtils.computeClippedBounds(path, bitmap, 0);

                scaledRect.left -= 79;
                scaledRect.top -= 107;

                // mirrors the template horizontally for the other eye
                Matrix transform = new Matrix();

                // Mirror about x = 150. Each template point maps as x' = 300 - x, so the anchor
                // (79, 107) becomes (221, 107) and (115, 83) becomes (185, 83).
                transform.preScale(-1, 1, 150, 100);
                float[] marker = {79f, 107f};
                transform.mapPoints(marker);

                // The mirrored copy is made from cachedBitmap, which is decoded only in the
                // left-hand branch above. Both branches share the region.enabled test, so this
                // branch always runs after that decode. referenceLength is also set only there.
                browBitmap = Bitmap.createBitmap(cachedBitmap, 0, 0, cachedBitmap.getWidth(), cachedBitmap.getHeight(), transform, true);

                float[] f1 = new float[2];
                float[] f2 = new float[2];

                // The landmarks are walked 3→2→1→0→5→4→3, the reverse of the left eye, so that
                // they follow the mirrored template loop.
                f1[0] = (float) cPoints.get(3).getPosition().x;
                f1[1] = (float) cPoints.get(3).getPosition().y;
                matrix.mapPoints(f1);

                f2[0] = (float) cPoints.get(2).getPosition().x;
                f2[1] = (float) cPoints.get(2).getPosition().y;
                matrix.mapPoints(f2);

                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                f2[0] = (float) ((f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left);
                f2[1] = (float) ((f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top);

                FaceLines faceLines = new FaceLines();

                FaceLines.LineSegment[] lines1 = new FaceLines.LineSegment[6];
                FaceLines.LineSegment[] lines2 = new FaceLines.LineSegment[6];

                lines1[0] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                f1[0] = (float) cPoints.get(1).getPosition().x;
                f1[1] = (float) cPoints.get(1).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                float[] f3 = {115f, 83f};
                transform.mapPoints(f3);

                lines2[0] = new FaceLines.LineSegment(marker[0], marker[1], f3[0], f3[1]);

                lines1[1] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                f2[0] = (float) cPoints.get(0).getPosition().x;
                f2[1] = (float) cPoints.get(0).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (float) ((f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left);
                f2[1] = (float) ((f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top);

                float[] f4 = {179f, 87f};
                transform.mapPoints(f4);

                lines2[1] = new FaceLines.LineSegment(f3[0], f3[1], f4[0], f4[1]);

                lines1[2] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f5 = {235f, 127f};
                transform.mapPoints(f5);

                lines2[2] = new FaceLines.LineSegment(f4[0], f4[1], f5[0], f5[1]);

                f1[0] = (float) cPoints.get(5).getPosition().x;
                f1[1] = (float) cPoints.get(5).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                lines1[3] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f6 = {173f, 137f};
                transform.mapPoints(f6);

                lines2[3] = new FaceLines.LineSegment(f5[0], f5[1], f6[0], f6[1]);

                f2[0] = (float) cPoints.get(4).getPosition().x;
                f2[1] = (float) cPoints.get(4).getPosition().y;
                matrix.mapPoints(f2);
                f2[0] = (float) ((f2[0] - scaledRect.left) < 0 ? 0 : f2[0] - scaledRect.left);
                f2[1] = (float) ((f2[1] - scaledRect.top) < 0 ? 0 : f2[1] - scaledRect.top);

                lines1[4] = new FaceLines.LineSegment(f1[0], f1[1], f2[0], f2[1]);

                float[] f7 = {126f, 137f};
                transform.mapPoints(f7);

                lines2[4] = new FaceLines.LineSegment(f6[0], f6[1], f7[0], f7[1]);

                f1[0] = (float) cPoints.get(3).getPosition().x;
                f1[1] = (float) cPoints.get(3).getPosition().y;
                matrix.mapPoints(f1);
                f1[0] = (float) ((f1[0] - scaledRect.left) < 0 ? 0 : f1[0] - scaledRect.left);
                f1[1] = (float) ((f1[1] - scaledRect.top) < 0 ? 0 : f1[1] - scaledRect.top);

                lines1[5] = new FaceLines.LineSegment(f2[0], f2[1], f1[0], f1[1]);

                float[] f8 = {79f, 107f};
                transform.mapPoints(f8);

                lines2[5] = new FaceLines.LineSegment(f7[0], f7[1], f8[0], f8[1]);

                faceLines.setLeftLines(lines1);
                faceLines.setRightLines(lines2);

                if(faceLines.getRightLines() == null || faceLines.getLeftLines() == null)
                {
                    isReady = true;

                    return;
                }

                faceLines.fillMask(browBitmap, browBitmap.getWidth(), browBitmap.getHeight());

                if (browBitmap == null || browBitmap.isRecycled())
                {
                    isReady = true;

                    return;
                }

                scale = (float) eyeWidth / (float) referenceLength;
                rightMatrix2.preScale(scale, scale);

                float x = rightMatrix2.mapRadius(79f);
                float y = rightMatrix2.mapRadius(107f);

                rightMatrix2.postTranslate(eyeRect.left - x, eyeRect.top - y);
            }

            maquiagemView.thirdRightMatrix = rightMatrix2;
            maquiagemView.showThirdLayer = true;
            maquiagemView.thirdImageRight = browBitmap;
            // The same paint is applied to both sides.
            maquiagemView.thirdPaint = paint1;

            isReady = true;
        }
    }

    List<FaceRegion> historyList = new ArrayList<>();

    /**
     * Appends to drawItems without clearing it. The order is clear action, source bitmap, default
     * action, the sorted regions before the one whose index matches, then acneMarker. If no region
     * matches, every region is added before the marker.
     */
    public void addItemsBefore(int index)
    {
        // ordered items
        List<FaceRegion> items = makeupItems.getItems();

        // Sorting a separate list leaves the order of makeupItems' own list unchanged.
        historyList.clear();
        historyList.addAll(items);
        Collections.sort(historyList, FaceRegion.orderComparator);

        maquiagemView.showFirstLayer = false;
        drawItems.add(clearAction);
        drawItems.add(new IndexedValue(sourceBitmap, 24));
        drawItems.add(defaultAction);
        for (FaceRegion item : historyList)
        {
            if (item.getIndex() == index)
                break;

            addRegion(item);
        }
        drawItems.add(acneMarker);
    }

    /**
     * Appends the 30 marker, then the matching region and every region after it in sorted order.
     * If no region matches, only the marker is added.
     */
    public void addItemsFrom(int index)
    {
        List<FaceRegion> items = makeupItems.getItems();

        historyList.clear();
        historyList.addAll(items);
        Collections.sort(historyList, FaceRegion.orderComparator);

        drawItems.add(new IndexedValue(null, 30));

        boolean writing = false;
        for (FaceRegion item : historyList)
        {
            if (item.getIndex() == index)
                writing = true;
            else if (!writing)
                continue;

            addRegion(item);
        }
    }

    /**
     * Together the two calls replay every region exactly once. The region at index and those after
     * it come after acneMarker and the 30 marker.
     */
    public void refreshItems(int index)
    {
        addItemsBefore(index);
        addItemsFrom(index);
    }


}
