package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.elvalia.facearlib.FaceLib;
import com.elvalia.facearlib.tracker.FaceEngine;
import com.elvalia.facearlib.masktryon.TrackerFragmentImage;
import com.elvalia.maquiagem.MaquiagemJNI;
import com.elvalia.maquiagem.AppResourceIds;
import com.elvalia.maquiagem.MakeupPainter;
import com.elvalia.maquiagem.MakeupUtils;
import com.elvalia.maquiagem.face.Face;
import com.elvalia.maquiagem.face.FacePoint;
import com.elvalia.maquiagem.face.MakeupOption;
import interpolation.analysis.fitting.SplineFitter;
import interpolation.analysis.polynomials.SplineCurve;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawing methods paint onto the shared canvas field and set isReady when they finish. canvas
 * must be set before any of them runs.
 */
public class MaqLayoutActivity extends AppCompatActivity {

    Context context = this;
    boolean isReady = true;
    TrackerFragmentImage trackerFragment;
    /**
     * Four values handed to MaquiagemJNI.a and FaceLib.setPoints.
     */
    int[] offsets = new int[4];

    Bitmap editBitmap;

    ArrayList<TextView> textViews = new ArrayList<>();
    Bitmap maskBitmap;
    ViewFlipper viewFlipper;
    EyePointSet leftEyePoints;
    Face currentFace;
    Canvas canvas;

    /**
     * Shows the detection failure message centred, using half of the toast's default offsets.
     */
    private void showDetectFailed() {
        final Toast detectToast = Toast.makeText(context, getString(AppResourceIds.string.detectFailed), Toast.LENGTH_SHORT);
        detectToast.setGravity(Gravity.CENTER, detectToast.getXOffset() / 2, detectToast.getYOffset() / 2);
        detectToast.show();
    }

    private void faceStepOne(Bitmap maskBitmap) {
        FaceEngine.setSourceBitmap(maskBitmap);
    }

    private void faceStepTwo(Bitmap maskBitmap) {
        FaceEngine.setResultBitmap(maskBitmap);
    }

    private void faceStepThree(Bitmap maskBitmap) {
        FaceEngine.setMaskBitmap(maskBitmap);
    }

    /**
     * The bitmap is drawn as the base and both eyebrows go over it. isReady is set once both are
     * drawn.
     */
    public void drawLayers(Face face, Bitmap bitmap, MakeupOption maquiagem) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        MakeupPainter.drawRegion(face, bitmap, face.getLeftEyebrow(), maquiagem, canvas);
        MakeupPainter.drawRegion(face, bitmap, face.getRightEyebrow(), maquiagem, canvas);
        isReady = true;
    }

    public void drawLipMakeup(List<FacePoint> dotList, Bitmap faceBitmap, MakeupOption lipMakeup,
                              boolean isForEyeShadow) {

        // The first path runs through landmarks 48 to 59 and closes at 48. The face needs at least
        // 66 landmarks for both paths.
        Path lipMakeup1 = new Path();
        lipMakeup1.moveTo(currentFace.getLandmarks().get(48).getPoint().x, currentFace.getLandmarks().get(48).getPoint().y);

        for (FacePoint p : currentFace.getLandmarks().subList(48 + 1, 60)) {
            lipMakeup1.lineTo(p.getPoint().x, p.getPoint().y);
        }

        lipMakeup1.lineTo(currentFace.getLandmarks().get(48).getPoint().x, currentFace.getLandmarks().get(48).getPoint().y);

        // The second path goes through 48, then 60 to 62, then 54, then 63 to 65, and back to 48.
        Path lipMakeup2 = new Path();
        lipMakeup2.moveTo(currentFace.getLandmarks().get(48).getPoint().x, currentFace.getLandmarks().get(48).getPoint().y);
        for (FacePoint p : currentFace.getLandmarks().subList(60, 63)) {
            lipMakeup2.lineTo(p.getPoint().x, p.getPoint().y);
        }

        lipMakeup2.lineTo(currentFace.getLandmarks().get(54).getPoint().x, currentFace.getLandmarks().get(54).getPoint().y);
        for (FacePoint p : currentFace.getLandmarks().subList(63, 66)) {
            lipMakeup2.lineTo(p.getPoint().x, p.getPoint().y);
        }

        lipMakeup2.lineTo(currentFace.getLandmarks().get(48).getPoint().x, currentFace.getLandmarks().get(48).getPoint().y);

        // Padding is a third of the vertical distance between points 3 and 13 of dotList,
        // truncated before the division: 40.7 gives 40 / 3 = 13. The same value sets the blur
        // radii and the margin around the lip bounds.
        int padding = (int) (dotList.get(13).getPoint().y - dotList.get(3).getPoint().y) / 3;

        Rect lipMakeupRegion = MakeupUtils.getPathBounds(lipMakeup1, faceBitmap, padding);

        // Both paths are shifted into the region's own coordinates, because they are drawn on
        // temp, whose origin is the region's top-left corner.
        lipMakeup1.offset(-lipMakeupRegion.left, -lipMakeupRegion.top);
        lipMakeup2.offset(-lipMakeupRegion.left, -lipMakeupRegion.top);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        // The fill blur is added only for a padding of at least 1, so a zero or negative padding
        // draws a hard edge.
        if (padding >= 1) {
            BlurMaskFilter filter = new BlurMaskFilter(padding, BlurMaskFilter.Blur.NORMAL);
            p.setMaskFilter(filter);
        }

        p.setColor(MakeupPainter.lipColors[lipMakeup.getColorIndex()]);
        final CornerPathEffect cornerPathEffect = new CornerPathEffect(50f);
        p.setPathEffect(cornerPathEffect);

        Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);

        p2.setColor(Color.TRANSPARENT);
        p2.setStyle(Paint.Style.FILL_AND_STROKE);
        p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The cut-out blur uses half the padding, so it needs a padding of at least 2 to get a
        // radius of at least 1: padding 5 gives radius 2.
        if (padding >= 2) {
            BlurMaskFilter filter2 = new BlurMaskFilter(padding / 2, BlurMaskFilter.Blur.NORMAL);
            p2.setMaskFilter(filter2);
        }
        final CornerPathEffect cornerPathEffect2 = new CornerPathEffect(50);
        p2.setPathEffect(cornerPathEffect2);

        // An empty region returns before any pixel array or bitmap is allocated, and isReady is
        // still set on this exit.
        if ((lipMakeupRegion.width() * lipMakeupRegion.height()) <= 0) {
            isReady = true;
            return;
        } else {
            int[] pixels = new int[lipMakeupRegion.width() * lipMakeupRegion.height()];

            faceBitmap.getPixels(pixels, 0, lipMakeupRegion.width(), lipMakeupRegion.left, lipMakeupRegion.top,
                    lipMakeupRegion.width(), lipMakeupRegion.height());

            Bitmap temp = Bitmap.createBitmap(lipMakeupRegion.width(), lipMakeupRegion.height(), Bitmap.Config.ARGB_8888);

            // If temp cannot be used, isReady is set and nothing is drawn.
            if (temp == null || temp.isRecycled()) {
                isReady = true;
                return;
            }
            Canvas tempCanvas = new Canvas(temp);
            Paint tempPaint = new Paint();

            tempCanvas.drawPath(lipMakeup1, p);

            // For eye shadow, the second path is erased from the fill with CLEAR and a softer
            // blur. Only the band between the two outlines is left.
            if (isForEyeShadow) {
                tempCanvas.drawPath(lipMakeup2, p2);
            }

            int[] colors = new int[lipMakeupRegion.width() * lipMakeupRegion.height()];

             temp.getPixels(colors, 0, lipMakeupRegion.width(), 0, 0, lipMakeupRegion.width(), lipMakeupRegion.height());

            // temp is rewritten from colors, so the blended result must end up in colors. pixels
            // holds the face pixels of the same region, row by row, with the region width as the
            // stride.
            MakeupUtils.blendPixels(pixels, colors);

            temp.setPixels(colors, 0, lipMakeupRegion.width(), 0, 0, lipMakeupRegion.width(), lipMakeupRegion.height());

            int alphaCurrent = lipMakeup.getOpacity();
            // The integer product is divided before the float conversion, so opacity maps from
            // percent to 0..255 with the fraction dropped: 50 gives 12750 / 100 = 127.
            float newAlpha = (alphaCurrent * 255) / 100;
            tempPaint.setAlpha((int) (newAlpha));

            // The full face bitmap is drawn first, so whatever was on canvas before is covered.
            // Only the lip patch is then laid over it at the region's offset.
            canvas.drawBitmap(faceBitmap, 0, 0, null);
            canvas.drawBitmap(temp, lipMakeupRegion.left, lipMakeupRegion.top, tempPaint);

            isReady = true;
            return;
        }
    }

    private void drawFaceContours(Face face, MakeupOption maquiagem) {
        Path faceContour = new Path();
        List<FacePoint> faceContourDots = face.getFaceContour();
        faceContour.moveTo(faceContourDots.get(0).getPoint().x, faceContourDots.get(0).getPoint().y);
        // The first point is taken out of the list so the loop does not repeat it, and the path is
        // closed back at it. The removal changes the list that getFaceContour returned.
        FacePoint faceContourFirstPoint = faceContourDots.remove(0);
        for (FacePoint p : faceContourDots) {
            faceContour.lineTo(p.getPoint().x, p.getPoint().y);
        }
        faceContour.lineTo(faceContourFirstPoint.getPoint().x, faceContourFirstPoint.getPoint().y);

        //left eye

        Path leftEyePath = new Path();
        List<FacePoint> leftEyeDots = face.getLeftEye();
        int leftEyeEyeWidth = (int) (leftEyeDots.get(3).getPoint().x - leftEyeDots.get(0).getPoint().x);
        leftEyePath.moveTo(leftEyeDots.get(0).getPoint().x, leftEyeDots.get(0).getPoint().y);

        // The upper lid is a spline through points 0, 1, 2 and 3, sampled at every pixel of x from
        // point 0 to point 3. The lower lid uses 0, 5, 4 and 3 and is walked back from point 3 to
        // point 0, so the two halves form one closed outline.
        double[] toUpperXLeftEye = new double[]{leftEyeDots.get(0).getPoint().x, leftEyeDots.get(1).getPoint().x, leftEyeDots.get(2).getPoint().x,
                leftEyeDots.get(3).getPoint().x};
        double[] toUpperYLeftEye = new double[]{leftEyeDots.get(0).getPoint().y, leftEyeDots.get(1).getPoint().y, leftEyeDots.get(2).getPoint().y,
                leftEyeDots.get(3).getPoint().y};
        SplineFitter toUpperLeftEye = new SplineFitter();
        SplineCurve functionToUpperLeftEye = toUpperLeftEye.fit(toUpperXLeftEye, toUpperYLeftEye);

        // If point 3 is not to the right of point 0, the loop does not run and the eye path stays
        // a single point, so nothing is erased for that eye.
        for (float f = leftEyeDots.get(0).getPoint().x; f < leftEyeDots.get(3).getPoint().x; f++) {

            leftEyePath.lineTo(f, (float) functionToUpperLeftEye.valueAt(f));
        }

        double[] toLowerXLeftEye = new double[]{leftEyeDots.get(0).getPoint().x, leftEyeDots.get(5).getPoint().x, leftEyeDots.get(4).getPoint().x,
                leftEyeDots.get(3).getPoint().x};
        double[] toLowerYLeftEye = new double[]{leftEyeDots.get(0).getPoint().y, leftEyeDots.get(5).getPoint().y, leftEyeDots.get(4).getPoint().y,
                leftEyeDots.get(3).getPoint().y};

        SplineFitter toLowerLeftEye = new SplineFitter();

        SplineCurve functionLowerLeftEye = toLowerLeftEye.fit(toLowerXLeftEye, toLowerYLeftEye);
        for (float f = leftEyeDots.get(3).getPoint().x; f > leftEyeDots.get(0).getPoint().x; f--) {

            leftEyePath.lineTo(f, (float) functionLowerLeftEye.valueAt(f));

        }



        //right eye

        Path rightEyePath = new Path();
        List<FacePoint> rightEyeDot = face.getRightEye();
        int rightEyeEyeWidth = (int) (rightEyeDot.get(3).getPoint().x - rightEyeDot.get(0).getPoint().x);
        rightEyePath.moveTo(rightEyeDot.get(0).getPoint().x, rightEyeDot.get(0).getPoint().y);

        double[] toUpperXRightEye = new double[]{ rightEyeDot.get(0).getPoint().x, rightEyeDot.get(1).getPoint().x, rightEyeDot.get(2).getPoint().x,
                rightEyeDot.get(3).getPoint().x};
        double[] toUpperYRightEye = new double[]{ rightEyeDot.get(0).getPoint().y, rightEyeDot.get(1).getPoint().y, rightEyeDot.get(2).getPoint().y,
                rightEyeDot.get(3).getPoint().y};

        SplineFitter toUpperRightEye = new SplineFitter();

        SplineCurve functionToUpperRightEye = toUpperRightEye.fit(toUpperXRightEye, toUpperYRightEye);
        for (float f = rightEyeDot.get(0).getPoint().x; f < rightEyeDot.get(3).getPoint().x; f++) {

            rightEyePath.lineTo(f, (float) functionToUpperRightEye.valueAt(f));

        }


        double[] toLowerXRightEye = new double[]{ rightEyeDot.get(0).getPoint().x, rightEyeDot.get(5).getPoint().x,
                rightEyeDot.get(4).getPoint().x,
                rightEyeDot.get(3).getPoint().x};
        double[] toLowerYRightEye = new double[]{ rightEyeDot.get(0).getPoint().y, rightEyeDot.get(5).getPoint().y,
                rightEyeDot.get(4).getPoint().y,
                rightEyeDot.get(3).getPoint().y};

        SplineFitter toLowerRightEye = new SplineFitter();
        SplineCurve functionLowerRightEye = toLowerRightEye.fit(toLowerXRightEye, toLowerYRightEye);
        for (float f = rightEyeDot.get(3).getPoint().x; f > rightEyeDot.get(0).getPoint().x; f--) {

            rightEyePath.lineTo(f, (float) functionLowerRightEye.valueAt(f));

        }


        //lips

        Path upperLipPath = new Path();
        List<FacePoint> lipDots = face.getMouth();

        upperLipPath.moveTo(lipDots.get(0).getPoint().x, lipDots.get(0).getPoint().y);

        // The mouth outline is built the same way. The upper curve goes through points 0 to 6, and
        // the lower curve goes through 0, then 11 down to 7, then 6.
        double[] toUpperXLip = new double[]{lipDots.get(0).getPoint().x, lipDots.get(1).getPoint().x, lipDots.get(2).getPoint().x, lipDots
                .get(3)
                .getPoint()
                .x,
                lipDots.get(4).getPoint().x, lipDots.get(5).getPoint().x, lipDots.get(6).getPoint().x};
        double[] toUpperYLip = new double[]{lipDots.get(0).getPoint().y, lipDots.get(1).getPoint().y, lipDots.get(2).getPoint().y, lipDots
                .get(3)
                .getPoint()

                .y,
                lipDots.get(4).getPoint().y, lipDots.get(5).getPoint().y, lipDots.get(6).getPoint().y};
        SplineFitter toUpperLip = new SplineFitter();

        SplineCurve functionToUpperLip = toUpperLip.fit(toUpperXLip, toUpperYLip);
        for (float f = lipDots.get(0).getPoint().x; f < lipDots.get(6).getPoint().x; f++) {
            upperLipPath.lineTo(f, (float) functionToUpperLip.valueAt(f));
        }


        double[] toLowerXLip = new double[]{lipDots.get(0).getPoint().x, lipDots.get(11).getPoint().x, lipDots.get(10).getPoint().x,
                lipDots.get(9).getPoint().x,
                lipDots.get(8).getPoint().x,
                lipDots.get(7).getPoint().x,
                lipDots.get(6).getPoint().x};
        double[] toLowerYLip = new double[]{lipDots.get(0).getPoint().y, lipDots.get(11).getPoint().y, lipDots.get(10).getPoint().y,
                lipDots.get(9).getPoint().y,
                lipDots.get(8).getPoint().y,
                lipDots.get(7).getPoint().y,
                lipDots.get(6).getPoint().y};
        SplineFitter toLowerLip = new SplineFitter();
        SplineCurve functionLowerLip = toLowerLip.fit(toLowerXLip, toLowerYLip);
        for (float f = lipDots.get(6).getPoint().x; f > lipDots.get(0).getPoint().x; f--) {

            upperLipPath.lineTo(f, (float) functionLowerLip.valueAt((float) f));

        }


        Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        eraserPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(5.0F, BlurMaskFilter.Blur.NORMAL);
        eraserPaint.setMaskFilter(blurMaskFilter);

        Paint leftEyePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        leftEyePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The blur radius is a quarter of the truncated eye width: 45.8 gives 45 / 4 = 11. A width
        // under 4 leaves the paint unblurred.
        int blurRadius = leftEyeEyeWidth / 4;
        if (blurRadius > 0) {
            BlurMaskFilter blur = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
            leftEyePaint.setMaskFilter(blur);
        }
        leftEyePaint.setColor(Color.WHITE);
        // Opacity in percent becomes an alpha of 0..255: 100 gives 255 and 50 gives 127.
        leftEyePaint.setAlpha((int) (maquiagem.getOpacity() * 2.55F));
        CornerPathEffect effect = new CornerPathEffect(leftEyeEyeWidth * 0.75f);
        leftEyePaint.setPathEffect(effect);

        // The mask is created at editBitmap's size only when it is missing or recycled, and
        // otherwise reused. That is why it is cleared to transparent before each drawing.
        if (maskBitmap == null || maskBitmap.isRecycled()) {
            maskBitmap = Bitmap.createBitmap(editBitmap.getWidth(), editBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas forEyeMakeUp = new Canvas(maskBitmap);
        forEyeMakeUp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // A skin tone of 0 leaves the mask fully transparent. Otherwise the face contour is filled
        // first, and then the eyes and mouth are cut out with a 5 pixel soft edge. The cut-outs
        // must come after the fill.
        if (MakeupPainter.skinTones[maquiagem.getColorIndex()] != 0) {
            forEyeMakeUp.drawPath(faceContour, leftEyePaint);
            forEyeMakeUp.drawPath(leftEyePath, eraserPaint);
            forEyeMakeUp.drawPath(rightEyePath, eraserPaint);
            forEyeMakeUp.drawPath(upperLipPath, eraserPaint);
        }

        // The native call runs only while the first two entries of offsets are 0.
        if (offsets != null && offsets[0] == 0 && offsets[1] == 0) {

            MaquiagemJNI.a(editBitmap, maskBitmap, offsets);
        }
        // Mode and points are handed over before the mask. The same skinTones entry is used here
        // that decided whether the mask was drawn.
        FaceLib.setMode(MakeupPainter.skinTones[maquiagem.getColorIndex()]);
        FaceLib.setPoints(offsets);

        faceStepThree(maskBitmap);
    }

    /**
     * Linear interpolation: y is the fraction of the way from first to second, where 0 gives first
     * and 1 gives second. First (10, 20), second (30, 60) and 0.5 give (20, 40).
     */
    private PointF pointBetween(FacePoint first, FacePoint second, float y) {
        return new PointF(first.getPoint().x + (((second.getPoint().x -
                first.getPoint().x) * (y))), first.getPoint().y + (((second.getPoint().y -
                first.getPoint().y) * (y))));
    }

    /**
     * Draws two shades and one highlight onto canvas, using landmarks up to index 42.
     */
    private void drawCheekMakeup(Face face, Bitmap faceBitmap, MakeupOption blushMakeup) {

        FacePoint leftEyebrowTop = face.getLandmarks().get(21);
        FacePoint leftEyebrowLowerPoint = face.getLandmarks().get(27);
        FacePoint rightEyebrowRightPoint = face.getLandmarks().get(33);
        FacePoint rightEyebrowLeftPoint = face.getLandmarks().get(31);
        FacePoint rightEyePupilDot = face.getLandmarks().get(39);
        //sol dots
        FacePoint leftEyeHorizontalRight = face.getLandmarks().get(40);
        FacePoint leftEyebrowTopRight = face.getLandmarks().get(22);
        FacePoint rightEyebrowLeftEdge = face.getLandmarks().get(35);
        FacePoint leftEyeHorizontalLeft = face.getLandmarks().get(42);
        //sağ dots

        Path blushPath = new Path();

        blushPath.moveTo(leftEyebrowTop.getPoint().x, leftEyebrowTop.getPoint().y);

        PointF bezierStart = pointBetween(leftEyebrowTop, leftEyebrowLowerPoint, (0.6f));
        blushPath.lineTo(bezierStart.x, bezierStart.y);

        PointF bezierTop1 = pointBetween(rightEyePupilDot, rightEyebrowRightPoint, (0.5f));
        blushPath.lineTo(bezierTop1.x, bezierTop1.y);

        PointF bezierTop2 = pointBetween(rightEyePupilDot, rightEyebrowLeftPoint, (0.65f));
        blushPath.lineTo(bezierTop2.x, bezierTop2.y);

        PointF bezierStart2 = pointBetween(rightEyePupilDot, leftEyebrowLowerPoint, (0.5f));
        blushPath.lineTo(bezierStart2.x, bezierStart2.y);


        blushPath.lineTo(leftEyebrowTop.getPoint().x, leftEyebrowTop.getPoint().y);


        Paint blushMakeupPaint = new Paint();
        blushMakeupPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (face.getLandmarks() == null || face.getLandmarks().size() == 0) {
            return;
        }

        int width = (int) (rightEyebrowRightPoint.getPoint().x - rightEyebrowLeftPoint.getPoint().x);
        // Padding is a quarter of the x distance from landmark 31 to landmark 33: 40 gives 10. A
        // negative distance gives a negative padding.
        int padding = width / 4;

        Rect blushRegion = MakeupUtils.getPathBounds(blushPath, faceBitmap, padding);

        blushMakeupPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint mPaint2 = new Paint();
        mPaint2.setColor(Color.WHITE);
        mPaint2.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaint2.setAntiAlias(true);
        // The path is moved into the region's coordinates before drawShade, which receives the
        // region separately.
        blushPath.offset(-blushRegion.left, -blushRegion.top);

        Paint mBitmapPaint = new Paint();
        mBitmapPaint.setFilterBitmap(true);
        int strength = -20;

        int alpha = blushMakeup.getOpacity();
        MakeupUtils.drawShade(canvas, faceBitmap, blushPath, blushRegion, mPaint2, blushMakeupPaint,
                mBitmapPaint, alpha, strength, padding);

        //right cheek=======================

        Path blushPath2 = new Path();
        blushPath2.moveTo(leftEyebrowTopRight.getPoint().x, leftEyebrowTopRight.getPoint().y);

        PointF bezierEnd = pointBetween(leftEyebrowTopRight, leftEyebrowLowerPoint, (0.6f));
        blushPath2.lineTo(bezierEnd.x, bezierEnd.y);

        PointF bezierTop3 = pointBetween(leftEyeHorizontalLeft, rightEyebrowRightPoint, (0.5f));
        blushPath2.lineTo(bezierTop3.x, bezierTop3.y);

        PointF bezierBottom4 = pointBetween(leftEyeHorizontalLeft, rightEyebrowLeftEdge, (0.65f));
        blushPath2.lineTo(bezierBottom4.x, bezierBottom4.y);

        PointF bezierTop4 = pointBetween(leftEyeHorizontalLeft, leftEyebrowLowerPoint, (0.5f));
        blushPath2.lineTo(bezierTop4.x, bezierTop4.y);

        blushPath2.lineTo(leftEyebrowTopRight.getPoint().x, leftEyebrowTopRight.getPoint().y);

        Paint blushMakeupPaint2 = new Paint();
        blushMakeupPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (face.getLandmarks() == null || face.getLandmarks().size() == 0) {
            return;
        }
        // The second shade measures from landmark 33 to landmark 35 instead, so its padding can
        // differ from the first.
        int width2 = (int) (rightEyebrowLeftEdge.getPoint().x - rightEyebrowRightPoint.getPoint().x);
        int padding2 = width2 / 4;
        Rect cheekRegion2 = MakeupUtils.getPathBounds(blushPath2, faceBitmap, padding2);
        blushMakeupPaint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint mPaint5 = new Paint();
        mPaint5.setColor(Color.WHITE);
        mPaint5.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaint5.setAntiAlias(true);
        blushPath2.offset(-cheekRegion2.left, -cheekRegion2.top);

        Paint mBitmapPaint2 = new Paint();
        mBitmapPaint2.setFilterBitmap(true);
        int strength2 = -20;

        int alpha2 = blushMakeup.getOpacity();
        MakeupUtils.drawShade(canvas, faceBitmap, blushPath2, cheekRegion2, mPaint5, blushMakeupPaint2,
                mBitmapPaint2, alpha2, strength2, padding2);


        //between eyebrow
        Path blushPath3 = new Path();
        PointF bezierStart3 = pointBetween(leftEyebrowTop, leftEyebrowLowerPoint, (0.6f));
        blushPath3.lineTo(bezierStart3.x, bezierStart3.y);

        PointF bezierTop5 = pointBetween(rightEyePupilDot, rightEyebrowRightPoint, (0.6f));
        blushPath3.lineTo(bezierTop5.x, bezierTop5.y);

        PointF bezierStart5 = pointBetween(leftEyeHorizontalLeft, rightEyebrowRightPoint, (0.6f));
        blushPath3.lineTo(bezierStart5.x, bezierStart5.y);

        PointF bezierStart6 = pointBetween(leftEyebrowTopRight, leftEyebrowLowerPoint, (0.6f));
        blushPath3.lineTo(bezierStart6.x, bezierStart6.y);

        PointF bezierStart7 = pointBetween(leftEyebrowTop, leftEyebrowLowerPoint, (0.6f));
        blushPath3.lineTo(bezierStart7.x, bezierStart7.y);

        Paint blushMakeupPaint3 = new Paint();
        blushMakeupPaint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        if (face.getLandmarks() == null || face.getLandmarks().size() == 0) {
            return;
        }

        int width3 = (int) (rightEyebrowRightPoint.getPoint().x - rightEyebrowLeftPoint.getPoint().x);
        int padding3 = width3 / 4;

        Rect cheekRegion3 = MakeupUtils.getPathBounds(blushPath3, faceBitmap, padding3);

        blushMakeupPaint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Paint mPaint3 = new Paint();
        mPaint3.setColor(Color.WHITE);
        mPaint3.setStyle(Paint.Style.FILL_AND_STROKE);

        mPaint3.setAntiAlias(true);
        blushPath3.offset(-cheekRegion3.left, -cheekRegion3.top);

        Paint mBitmapPaint3 = new Paint();
        mBitmapPaint3.setFilterBitmap(true);
        int strength3 = 10;
        // The highlight uses a tenth of the opacity, truncated: 80 gives 8, and anything under 10
        // gives 0.
        int alpha3 = blushMakeup.getOpacity() / 10;
        MakeupUtils.drawHighlight(canvas, faceBitmap, blushPath3, cheekRegion3, mPaint3, blushMakeupPaint3,
                mBitmapPaint3, alpha3, strength3, padding3);

        isReady = true;


    }
}
