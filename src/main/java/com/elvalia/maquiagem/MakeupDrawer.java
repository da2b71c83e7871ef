/*
 * Draws virtual makeup onto a face image, using static colour and drawable tables whose entries
 * are picked through a FaceRegion's getEnd index. drawShadow and drawEyeBagCover build a Path from
 * landmark points with MakeupImageUtils and clip it to a rectangle of the image. They paint into
 * an offscreen ARGB_8888 bitmap of that rectangle's size, with the path offset to its local
 * origin, and then draw that bitmap onto the caller's canvas at the rectangle's corner.
 * drawHighlight builds its path and rectangle the same way and hands the drawing to
 * MakeupImageUtils.drawGlow. drawBilateralOverlay instead cuts an input texture to each eye
 * outline and stores the bitmaps, matrices and paint on a MaquiagemView. isMouthOpen reads a
 * face's shape from the shared FaceTracker.multiTracker.
 */
package com.elvalia.maquiagem;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elvalia.facearlib.gl.FaceTracker;
import com.elvalia.maquiagem.layout.MaquiagemView;
import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.FaceRegion;
import com.elvalia.maquiagem.model.LandmarkPoint;

import java.util.ArrayList;
import java.util.List;

public class MakeupDrawer {

    /**
     * Colours are packed ARGB ints written as signed decimals, so any colour with a high alpha
     * byte is negative; entry 0 is 0 in each colour table here.
     */
    public static int[] lipColors = {0, -2079108, -492098, -1016670, -5826257, -3800785, -1703893, -2866599, -1071694,
            -2226104, -2024616, -1893255, -51814, -3043354, -8841899, -7466410, -5240204, -5027445, -5483914, -4246940,
            -2279839, -1424566, -2414307, -44719, -174040, -1409187, -2653841, -2714742, -4496545, -4818593, -5546921,
            -5552813, -6539208, -7077376, -5308404, -10018014, -9754313, -11204045, -12310990, -16777216, -16164064,
            -12511508, -15015915, -14946595, -14848, -5131086, -500667};
    public static int[] foundationColors = {0, -3082, -274484, -1261154, -2177866, -3103333, -1988751, -1144447, -2384766, -6791885, -4491697, -8169654, -10211050, -10535896, -12838650, -1988737};
    public static int[] lashAndLinerColors = {0, -16777216, -14277082, -12968156, -11718354, -16573056, -11640099, -14140329, -11856041, -8712937, -2901504, -963252, -3790336, -10311894, -16352252, -491733, -14919016, -15988660, -10270782, -6147203, -4689608, -8765156, -1, -11711155, -6316129, -6316099, -5995188, -4151185, -7877147};
    /**
     * drawBilateralOverlay indexes this table with getEnd and treats a 0 entry, as at index 0, as
     * a signal to store no tinted layer.
     */
    public static int[] eyeColors = {0, -16736513, -16726273, -8804330, -4349163, -1340927, -10937663, -3815995, -15066598, -8570600, -13421815};
    /**
     * Index 0 holds -1, not a resource id; this icon table and eyelashDrawables both list 17
     * styles after it, so one index picks an icon and its matching drawable.
     */
    public static int[] iconEyelashDrawables = {-1, R.drawable.ic_eyeslashes1, R.drawable.ic_eyeslashes2, R.drawable.ic_eyeslashes3, R.drawable.ic_eyeslashes4, R.drawable.ic_eyeslashes5, R.drawable.ic_eyeslashes6, R.drawable.ic_eyeslashes7, R.drawable.ic_eyeslashes8, R.drawable.ic_eyeslashes9, R.drawable.ic_eyeslashes10, R.drawable.ic_eyeslashes11, R.drawable.ic_eyeslashes12, R.drawable.ic_eyeslashes13, R.drawable.ic_eyeslashes14, R.drawable.ic_eyeslashes15, R.drawable.ic_eyeslashes16, R.drawable.ic_eyeslashes17};
    public static int[] iconEyelinerDrawables = {-1, R.drawable.ic_eyeline1, R.drawable.ic_eyeline2, R.drawable.ic_eyeline3, R.drawable.ic_eyeline4, R.drawable.ic_eyeline5, R.drawable.ic_eyeline6, R.drawable.ic_eyeline7, R.drawable.ic_eyeline8, R.drawable.ic_eyeline9, R.drawable.ic_eyeline10, R.drawable.ic_eyeline11, R.drawable.ic_eyeline12, R.drawable.ic_eyeline13};
    public static int[] contourDrawables = {-1, R.drawable.cont_1, R.drawable.cont_2, R.drawable.cont_3, R.drawable.cont_4, R.drawable.cont_5};
    public static int[] iconContourDrawables = {-1, R.drawable.ic_contour1, R.drawable.ic_contour2, R.drawable.ic_contour3, R.drawable.ic_contour4, R.drawable.ic_contour5, R.drawable.ic_contour6, R.drawable.ic_contour7, R.drawable.ic_contour8, R.drawable.ic_contour9};
    /**
     * Each pair holds two colours written as plain RGB with no alpha byte, since every value fits
     * in 24 bits; the first pair is zeros.
     */
    public static int[][] highlightColorPairs = new int[][]{new int[]{0, 0}, new int[]{16775160, 13872277}, new int[]{16772062, 13804401}, new int[]{16772062, 10576704}, new int[]{15187344, 10515036}, new int[]{14854031, 11367520}, new int[]{14391671, 9197890}, new int[]{13213040, 9131314}, new int[]{13075553, 8475192}, new int[]{10181167, 5649451}};
    public static int[] eyelashDrawables = {-1, R.drawable.eyeslashes1, R.drawable.eyeslashes2, R.drawable.eyeslashes3, R.drawable.eyeslashes4, R.drawable.eyeslashes5, R.drawable.eyeslashes6, R.drawable.eyeslashes7, R.drawable.eyeslashes8, R.drawable.eyeslashes9, R.drawable.eyeslashes10, R.drawable.eyeslashes11, R.drawable.eyeslashes12, R.drawable.eyeslashes13, R.drawable.eyeslashes14, R.drawable.eyeslashes15, R.drawable.eyeslashes16, R.drawable.eyeslashes17};
    /**
     * Holds 13 styles after the -1 at index 0, the same count as iconEyelinerDrawables.
     */
    public static int[] eyelinerDrawables = {-1, R.drawable.eyeline1, R.drawable.eyeline2, R.drawable.eyeline3, R.drawable.eyeline4, R.drawable.eyeline5, R.drawable.eyeline6, R.drawable.eyeline7, R.drawable.eyeline8, R.drawable.eyeline9, R.drawable.eyeline10, R.drawable.eyeline11, R.drawable.eyeline12, R.drawable.eyeline13};
    public static int[] iconWigDrawables = {-1, R.drawable.ic_wig_01};
    public static int[] wigDrawables = {-1, R.drawable.maq_wig_01};
    public static int[] blushDrawables = {-1, R.drawable.blush_style_1, R.drawable.blush_style_2, R.drawable.blush_style_3, R.drawable.blush_style_4};
    /**
     * drawShadow fills its region with blushColors[getEnd()], so an out-of-range getEnd throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] blushColors = {0, -251761, -307566, -39519, -1142822, -6553596, -65536, -46080, -373699, -35000, -2543280, -1624490, -4177570, -1352083, -1082488, -2924936, -2526840, -1930340, -6083036};

    /**
     * Draws a blurred, overlay-blended tint over one face region. getStart picks the landmark
     * layout (1 to 4; other values leave the path empty), and getEnd indexes blushColors, so it
     * must stay within that table.
     */
    public static void drawShadow(FaceLandmarks pDetectedLandmarks, Bitmap pInputBitmap, List<LandmarkPoint> pOriginalLandmarks, FaceRegion pFaceRegion, Canvas pCanvas) {
        Path path;
        Rect bounds;
        Bitmap resultBitmap;
        Canvas canvas;
        int blurMaskSize;
        // The landmarks are copied into a local list, so the remove calls below never alter the
        // caller's list.
        List<LandmarkPoint> landmarks = new ArrayList<>();
        if (pDetectedLandmarks != null) {
            // The blur radius grows with the face: a landmark box 400 px wide gives 400 / 8 = 50.
            // Without landmarks it falls back to the same 50.
            blurMaskSize = pDetectedLandmarks.getBounds().width() / 8;
        } else {
            blurMaskSize = 50;
        }
        if (pOriginalLandmarks != null && pOriginalLandmarks.size() != 0) {
            landmarks.addAll(pOriginalLandmarks);
            if (landmarks.size() == 0 && pOriginalLandmarks.size() != 0) {
                landmarks.addAll(pOriginalLandmarks);
            }
            path = new Path();
            int startIndex = pFaceRegion.getStart();
            // Regions 1 and 2 drop some of their outer landmarks before the path is built
            if (landmarks.size() != 0) {
                // Case 3 reads indices 1 and 4 and case 4 reads 1 and 3 below. Cases 1 and 2 read
                // indices up to 3 after their removals. So each layout needs at least five points,
                // or four for case 4.
                if (startIndex == 3 || startIndex == 4) {
                    path = MakeupImageUtils.buildPolygonPath(landmarks);
                } else if (startIndex == 2) {
                    landmarks.remove(0);
                    path = MakeupImageUtils.buildPolygonPath(landmarks);
                } else if (startIndex == 1) {
                    landmarks.remove(0);
                    landmarks.remove(landmarks.size() - 1);
                    path = MakeupImageUtils.buildPolygonPath(landmarks);
                }
            }
            // The rectangle is computed from the path in image coordinates with the blur size
            // passed in. It sets both the offscreen bitmap size and where that bitmap is drawn
            // back.
            bounds = MakeupImageUtils.computeClippedBounds(path, pInputBitmap, blurMaskSize);
            // Shifting the path by the rectangle's corner puts it in the offscreen bitmap's own
            // coordinates. A path point at (320, 410) with bounds starting at (300, 400) lands at
            // (20, 10).
            path.offset(-bounds.left, -bounds.top);
            resultBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            if (!(resultBitmap == null || resultBitmap.isRecycled())) {
                canvas = new Canvas(resultBitmap);
                Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // A zero size skips the mask filter. This happens when the landmark box is under 8
                // px wide, because integer division gives 0.
                if (blurMaskSize > 0) {
                    shadowPaint.setMaskFilter(new BlurMaskFilter((float) blurMaskSize, BlurMaskFilter.Blur.NORMAL));
                }
                // Each layout shrinks the polygon about a pivot taken from its landmarks, already
                // offset into bitmap coordinates. For layout 1 the x scale is 0.65 and the y scale
                // 0.5, and the pivot x is the midpoint of points 0 and 2. With x values 100 and
                // 140 that pivot x is 120, minus bounds.left. Any other layout leaves the matrix
                // as identity.
                Matrix matrix = new Matrix();
                if (landmarks.size() != 0) {
                    if (startIndex == 4) {
                        matrix.setScale(0.45f, 0.65f, (landmarks.get(1).getPosition().x + ((landmarks.get(3).getPosition().x - landmarks.get(1).getPosition().x) / 8.0f)) - ((float) bounds.left), (landmarks.get(3).getPosition().y + ((landmarks.get(1).getPosition().y - landmarks.get(3).getPosition().y) / 4.0f)) - ((float) bounds.top));
                    } else if (startIndex == 2) {
                        matrix.setScale(0.45f, 0.55f, (landmarks.get(1).getPosition().x + ((landmarks.get(3).getPosition().x - landmarks.get(1).getPosition().x) / 4.0f)) - ((float) bounds.left), (landmarks.get(3).getPosition().y + ((landmarks.get(1).getPosition().y - landmarks.get(3).getPosition().y) / 2.0f)) - ((float) bounds.top));
                    } else if (startIndex == 1) {
                        matrix.setScale(0.65f, 0.5f, (landmarks.get(0).getPosition().x + ((landmarks.get(2).getPosition().x - landmarks.get(0).getPosition().x) / 2.0f)) - ((float) bounds.left), landmarks.get(0).getPosition().y - ((float) bounds.top));
                    } else if (startIndex == 3) {
                        matrix.setScale(0.45f, 0.55f, landmarks.get(1).getPosition().x + ((landmarks.get(4).getPosition().x - landmarks.get(1).getPosition().x) / 3.0f) - ((float) bounds.left), landmarks.get(1).getPosition().y - ((float) bounds.top));
                    }
                }
                // Scaling after the bitmap was sized keeps the shrunken path inside it, leaving
                // margin for the blur to fade out.
                path.transform(matrix);
                Paint paint = new Paint();
                // Strength maps linearly to alpha: a count of 80 gives 80 × 1.25 = 100 out of 255.
                paint.setAlpha((int) (((float) pFaceRegion.getCount()) * 1.25f));
                // Both buffers hold one int per pixel of the rectangle, row-major with stride
                // equal to its width.
                int[] shadowColors = new int[(bounds.width() * bounds.height())];
                int[] colors = new int[(bounds.width() * bounds.height())];
                shadowPaint.setColor(blushColors[pFaceRegion.getEnd()]);
                canvas.drawPath(path, shadowPaint);
                // The source pixels come from the same rectangle of the input image, so index i in
                // both buffers refers to the same image pixel.
                pInputBitmap.getPixels(shadowColors, 0, bounds.width(), bounds.left, bounds.top, bounds.width(), bounds.height());
                resultBitmap.getPixels(colors, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());
                // The result is read back from colors on the next line, so the blended pixels must
                // end up in that array.
                MakeupImageUtils.overlayBlend(shadowColors, colors);
                resultBitmap.setPixels(colors, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());
                if (resultBitmap != null && !resultBitmap.isRecycled()) {
                    // The blended patch is drawn at the rectangle's corner with the strength alpha
                    // from above.
                    pCanvas.drawBitmap(resultBitmap, (float) bounds.left, (float) bounds.top, paint);
                    // After drawing, the offscreen bitmap is wiped to transparent by writing the
                    // zeroed buffer back. The bitmap is not recycled here.
                    for (int i = 0; i < shadowColors.length; i++) {
                        shadowColors[i] = 0;
                    }
                    resultBitmap.setPixels(shadowColors, 0, bounds.width(), 0, 0, bounds.width(), bounds.height());
                }
            }
        }
    }

    /**
     * Covers the area under an eye with the average colour sampled from that area, softened by a
     * blur whose size follows the landmarks. pAlpha sets the coverage strength and pAppBlend is
     * passed on to the colour sampling.
     */
    public static void drawEyeBagCover(Bitmap pInputBitmap, List<LandmarkPoint> pOriginalLandmarks, int pAlpha, Canvas pOutputCanvas, boolean pAppBlend) {
        Paint paint = new Paint();
        // SRC_IN keeps later drawing only where the bitmap already has pixels, so this paint is
        // handed to drawPathOnBitmap for masking.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (pOriginalLandmarks != null && pOriginalLandmarks.size() != 0) {
            // The landmarks are extended before the curve is built. The rectangle takes no
            // padding, unlike drawShadow.
            Path path = MakeupImageUtils.buildCurvePath(MakeupImageUtils.extendLandmarks(pOriginalLandmarks));
            Rect bounds = MakeupImageUtils.computeClippedBounds(path, pInputBitmap, 0);
            int blurMaskSize = bounds.width();
            // Empty bounds (an eye clipped away at the image edge) return: no bitmap of zero size
            // can be made.
            if (bounds.isEmpty()) {
                return;
            }
            Paint shadowPaint = new Paint();
            // The fill colour is the average of the input pixels inside the rectangle, so the
            // cover matches the surrounding skin.
            shadowPaint.setColor(MakeupImageUtils.averageColor(pInputBitmap, bounds, pAppBlend));
            // The blur is half the vertical gap between landmarks 5 and 1, so the list needs at
            // least six points. With y values of 100 and 140 the blur is 20. If point 5 lies above
            // point 1 the value is negative.
            blurMaskSize = (int) ((pOriginalLandmarks.get(5).getPosition().y - pOriginalLandmarks.get(1).getPosition().y) / 2.0f);
            Bitmap resultBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            // This first call gets the path still in image coordinates together with the
            // rectangle; the offset to local coordinates happens only afterwards.
            MakeupImageUtils.drawBlurredPath(canvas, path, bounds, resultBitmap, shadowPaint, blurMaskSize);
            path.offset(-bounds.left, -bounds.top);
            // The returned bitmap is the one drawn and recycled below, so it may differ from the
            // one created above.
            resultBitmap = MakeupImageUtils.drawPathOnBitmap(canvas, resultBitmap, path, shadowPaint, paint, pAlpha);
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                // Recycling right after the draw frees the pixel memory, so this bitmap must not
                // be used again.
                pOutputCanvas.drawBitmap(resultBitmap, (float) bounds.left, (float) bounds.top, null);
                resultBitmap.recycle();
            }
        }
    }

    /**
     * Adds a white glow along the upper curve of the given points. Half of getCount sets the glow
     * strength, and drawGlow does the drawing onto pCanvas.
     */
    public static void drawHighlight(List<LandmarkPoint> pHighlightPoints, Bitmap pInputBitmap, FaceRegion pFaceRegion, Canvas pCanvas) {
        Path upperCurve;
        if (pHighlightPoints != null && pHighlightPoints.size() != 0) {
            // The upper curve is built from the points and its rectangle taken within the input
            // image without padding.
            upperCurve = MakeupImageUtils.buildUpperCurve(pHighlightPoints);
            Rect bounds = MakeupImageUtils.computeClippedBounds(upperCurve, pInputBitmap, 0);
            // An eye clipped away at the image edge leaves no area for the glow's bitmap.
            if (bounds.isEmpty()) {
                return;
            }
            // SRC_IN limits drawing to pixels that are already present; drawGlow receives it as
            // the masking paint.
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // The glow shape is filled and stroked in antialiased white, so its edge is covered as
            // well as its inside.
            Paint highlightPaint = new Paint();
            highlightPaint.setColor(Color.WHITE);
            highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            highlightPaint.setAntiAlias(true);
            if (pHighlightPoints != null && pHighlightPoints.size() != 0) {
                // The curve moves to the rectangle's local coordinates before drawGlow gets it
                // along with the rectangle.
                upperCurve.offset((float) (-bounds.left), (float) (-bounds.top));
                Paint artPaint = new Paint();
                artPaint.setFilterBitmap(true);
                // Integer division halves the strength and rounds down: a count of 75 passes 37.
                MakeupImageUtils.drawGlow(pCanvas, pInputBitmap, upperCurve, bounds, highlightPaint, paint, artPaint, pFaceRegion.getCount() / 2);
            }
        }
    }

    /**
     * Cuts the input texture to each eye's outline, centred on that eye's pupil. When the
     * eyeColors entry is non-zero it stores the cut bitmaps, their draw matrices and a tinted
     * paint on pView as its first layer. It returns the mean overlay width of both eyes, or -1
     * when the left points are missing, the right points are missing or a bitmap is unusable.
     */
    public static float drawBilateralOverlay(Bitmap inputBitmap, List<LandmarkPoint> leftPoints, PointF leftPupilPoint, List<LandmarkPoint> rightPoints, PointF rightPupilPoint, Bitmap outputBitmap, FaceRegion pFaceRegion, MaquiagemView pView) {
        float defaultWidthLeft;
        Path leftPath;
        PointF leftCenter;
        RectF leftMaskBounds;
        Canvas canvas;
        Paint paint;
        Paint paint2;
        Matrix rightScale;
        float defaultWidthRight;
        Path rightPath;
        Rect rightBounds;
        PointF rightCenter;
        float[] rightPts;
        RectF rightMaskBounds;
        Paint rightClearPaint;
        if (leftPoints == null || leftPoints.size() == 0) {
            return -1.0f;
        }
        // The eye outline's rectangle is clipped against the output image, while scaling below
        // uses the input texture's width.
        leftPath = MakeupImageUtils.buildUpperCurve(leftPoints);
        Rect leftBounds = MakeupImageUtils.computeClippedBounds(leftPath, outputBitmap, 0);
        // The radius is half the distance between points 0 and 3, so each eye list needs at least
        // four points. Points 40 px apart give 20.
        double currentEyeRadius = Math.sqrt(Math.pow((double) (leftPoints.get(0).getPosition().x - leftPoints.get(3).getPosition().x), 2.0d) + Math.pow((double) (leftPoints.get(0).getPosition().y - leftPoints.get(3).getPosition().y), 2.0d)) / 2.0d;
        // getSize widens the overlay from half the radius upward. With a radius of 20 and size 50,
        // the width is 20 × (0.5 + 0.5) = 20.
        defaultWidthLeft = (float) (currentEyeRadius * (0.5f + (((float) pFaceRegion.getSize()) / 100.0f)));
        // This factor takes the eye into texture pixels, so the texture's full width matches the
        // overlay width. A 200 px texture over a width of 20 gives 10.
        float leftScale = ((float) inputBitmap.getWidth()) / defaultWidthLeft;
        Matrix matrix = new Matrix();
        // Scaling about the rectangle's centre keeps the enlarged outline centred where the eye
        // was.
        matrix.setScale(leftScale, leftScale, (float) leftBounds.centerX(), (float) leftBounds.centerY());
        leftPath.transform(matrix);
        leftCenter = new PointF();
        // The pupil is mapped through the same matrix, so it stays in the same place relative to
        // the enlarged outline.
        float[] leftCenterPts = new float[]{leftPupilPoint.x, leftPupilPoint.y};
        matrix.mapPoints(leftCenterPts);
        leftCenter.x = leftCenterPts[0];
        leftCenter.y = leftCenterPts[1];
        // The rectangle is measured again after scaling, because the enlarged outline covers a
        // larger area.
        Rect scaledLeftBounds = MakeupImageUtils.computeClippedBounds(leftPath, outputBitmap, 0);
        // Mask area covers both the scaled path and the overlay centred on the pupil
        leftMaskBounds = new RectF();
        leftMaskBounds.left = ((float) scaledLeftBounds.left) > leftCenter.x - (defaultWidthLeft / 2.0f) ? leftCenter.x - (defaultWidthLeft / 2.0f) : (float) scaledLeftBounds.left;
        leftMaskBounds.top = ((float) scaledLeftBounds.top) > leftCenter.y - (defaultWidthLeft / 2.0f) ? leftCenter.y - (defaultWidthLeft / 2.0f) : (float) scaledLeftBounds.top;
        leftMaskBounds.right = ((float) scaledLeftBounds.right) > leftCenter.x + (defaultWidthLeft / 2.0f) ? (float) scaledLeftBounds.right : leftCenter.x + (defaultWidthLeft / 2.0f);
        leftMaskBounds.bottom = ((float) scaledLeftBounds.bottom) > leftCenter.y + (defaultWidthLeft / 2.0f) ? (float) scaledLeftBounds.bottom : leftCenter.y + (defaultWidthLeft / 2.0f);
        // The float bounds are truncated to whole pixels; a width or height that truncates to 0
        // makes createBitmap throw.
        Bitmap scaledBigBitmap = Bitmap.createBitmap((int) leftMaskBounds.width(), (int) leftMaskBounds.height(), Bitmap.Config.ARGB_8888);
        if (inputBitmap == null || inputBitmap.isRecycled() || scaledBigBitmap == null || scaledBigBitmap.isRecycled()) {
            return -1.0f;
        }
        canvas = new Canvas(scaledBigBitmap);
        leftPath.offset(-leftMaskBounds.left, -leftMaskBounds.top);
        // With an inverse fill the CLEAR paint erases everything outside the outline, so only the
        // texture inside the eye is kept.
        leftPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (!(inputBitmap == null || inputBitmap.isRecycled() || leftCenter == null)) {
            // The texture is centred on the mapped pupil and then shifted into the bitmap's local
            // coordinates. Integer division halves the texture size, so odd sizes round down.
            canvas.drawBitmap(inputBitmap, (leftCenter.x - ((float) (inputBitmap.getWidth() / 2))) - leftMaskBounds.left, (leftCenter.y - ((float) (inputBitmap.getHeight() / 2))) - leftMaskBounds.top, paint2);
            canvas.drawPath(leftPath, paint);
            float disRight;
            float disLeft;
            if (eyeColors[pFaceRegion.getEnd()] != 0) {
                Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The layer strength is 1.5 × getCount: a count of 100 gives an alpha of 150.
                overlayPaint.setAlpha((int) (((float) pFaceRegion.getCount()) * 1.5f));
                // Multiplies each RGB channel by the contour colour with nothing added. Entry 0 in
                // eyeColors skips the overlay altogether.
                overlayPaint.setColorFilter(new LightingColorFilter(eyeColors[pFaceRegion.getEnd()], 0));
                if (scaledBigBitmap == null || scaledBigBitmap.isRecycled()) {
                    return -1.0f;
                }
                // This is the inverse of the earlier scale, so the stored matrix shrinks the
                // enlarged bitmap back to image size before moving it to the unscaled eye
                // rectangle's corner.
                disLeft = defaultWidthLeft / ((float) inputBitmap.getWidth());
                Matrix matrix1 = new Matrix();
                matrix1.preScale(disLeft, disLeft);
                matrix1.postTranslate((float) leftBounds.left, (float) leftBounds.top);
                // pView keeps this bitmap, matrix and paint for its left first layer.
                pView.firstLeftMatrix = matrix1;
                pView.showFirstLayer = true;
                pView.firstImageLeft = scaledBigBitmap;
                pView.firstPaint = overlayPaint;
            }
            // When the right points are missing, the left layer may already be on pView but the
            // method still returns -1.
            if (rightPoints != null && rightPoints.size() != 0) {
                rightPath = MakeupImageUtils.buildUpperCurve(rightPoints);
                rightBounds = MakeupImageUtils.computeClippedBounds(rightPath, outputBitmap, 0);
                // The right eye follows the same steps as the left: half the distance between
                // points 0 and 3, times 0.5 + size / 100.
                defaultWidthRight = (float) (Math.sqrt(Math.pow((double) (rightPoints.get(0).getPosition().x - rightPoints.get(3).getPosition().x), 2.0d) + Math.pow((double) (rightPoints.get(0).getPosition().y - rightPoints.get(3).getPosition().y), 2.0d)) / 2.0d * (0.5f + (((float) pFaceRegion.getSize()) / 100.0f)));
                float rightScaleFactor = ((float) inputBitmap.getWidth()) / defaultWidthRight;
                rightScale = new Matrix();
                rightScale.setScale(rightScaleFactor, rightScaleFactor, (float) rightBounds.centerX(), (float) rightBounds.centerY());
                rightPath.transform(rightScale);
                rightCenter = new PointF();
                rightPts = new float[]{rightPupilPoint.x, rightPupilPoint.y};
                rightScale.mapPoints(rightPts);
                rightCenter.x = rightPts[0];
                rightCenter.y = rightPts[1];
                Rect scaledRightBounds = MakeupImageUtils.computeClippedBounds(rightPath, outputBitmap, 0);
                rightMaskBounds = new RectF();
                rightMaskBounds.left = ((float) scaledRightBounds.left) > rightCenter.x - (defaultWidthRight / 2.0f) ? rightCenter.x - (defaultWidthRight / 2.0f) : (float) scaledRightBounds.left;
                rightMaskBounds.top = ((float) scaledRightBounds.top) > rightCenter.y - (defaultWidthRight / 2.0f) ? rightCenter.y - (defaultWidthRight / 2.0f) : (float) scaledRightBounds.top;
                rightMaskBounds.right = ((float) scaledRightBounds.right) > rightCenter.x + (defaultWidthRight / 2.0f) ? (float) scaledRightBounds.right : rightCenter.x + (defaultWidthRight / 2.0f);
                rightMaskBounds.bottom = ((float) scaledRightBounds.bottom) > rightCenter.y + (defaultWidthRight / 2.0f) ? (float) scaledRightBounds.bottom : rightCenter.y + (defaultWidthRight / 2.0f);
                Bitmap edgeBitmap = Bitmap.createBitmap((int) rightMaskBounds.width(), (int) rightMaskBounds.height(), Bitmap.Config.ARGB_8888);
                if (inputBitmap != null && !inputBitmap.isRecycled() && edgeBitmap != null && !edgeBitmap.isRecycled()) {
                    Canvas canvas2 = new Canvas(edgeBitmap);
                    rightPath.offset(-rightMaskBounds.left, -rightMaskBounds.top);
                    rightPath.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                    rightClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    rightClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    if (!(inputBitmap == null || inputBitmap.isRecycled() || rightCenter == null)) {
                        canvas2.drawBitmap(inputBitmap, (rightCenter.x - ((float) (inputBitmap.getWidth() / 2))) - rightMaskBounds.left, (rightCenter.y - ((float) (inputBitmap.getHeight() / 2))) - rightMaskBounds.top, paint2);
                        canvas2.drawPath(rightPath, rightClearPaint);
                        if (eyeColors[pFaceRegion.getEnd()] != 0) {
                            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setAlpha((int) (((float) pFaceRegion.getCount()) * 1.5f));
                            paint.setColorFilter(new LightingColorFilter(eyeColors[pFaceRegion.getEnd()], 0));
                            if (edgeBitmap == null || edgeBitmap.isRecycled()) {
                                return -1.0f;
                            }
                            disRight = defaultWidthRight / ((float) inputBitmap.getWidth());
                            Matrix matrix2 = new Matrix();
                            matrix2.preScale(disRight, disRight);
                            matrix2.postTranslate((float) rightBounds.left, (float) rightBounds.top);
                            pView.firstRightMatrix = matrix2;
                            pView.showFirstLayer = true;
                            pView.firstImageRight = edgeBitmap;
                            // Both eyes get their own paint, but pView has a single firstPaint
                            // field, so the right eye's paint replaces the left's.
                            pView.firstPaint = paint;
                        }
                        // The mean width is returned even when eyeColors gives 0 and nothing was
                        // stored on pView; widths of 20 and 24 return 22.
                        return (defaultWidthLeft + defaultWidthRight) / 2.0f;
                    }
                }
            }
            return -1.0f;
        }
        return -1.0f;
    }

    /**
     * Reports whether the mouth of the tracked face at faceIndex is open. The test compares the
     * scaled gap between two lip landmarks with a fixed threshold, and returns false when there is
     * no shape or the scale is not positive.
     */
    public static boolean isMouthOpen(int faceIndex) {

        // The shape is a flat array of x, y pairs, so point n sits at 2n and 2n + 1; point 65
        // needs at least 132 entries.
        float[] landmarks = FaceTracker.multiTracker.getShape(faceIndex);
        float scaleFactor = FaceTracker.multiTracker.getScaleInImage(faceIndex);

        if (landmarks != null && scaleFactor > 0) {

            // Squared distance between landmark points 60 and 65 (x/y pairs in the shape array)
            float lipGap = ((landmarks[2 * 60] - landmarks[2 * 65]) * (landmarks[2 * 60] - landmarks[2 * 65]) + (landmarks[2 * 60 + 1] - landmarks[2 * 65 + 1]) * (landmarks[2 * 60 + 1] - landmarks[2 * 65 + 1]));
            // The squared gap is divided by the scale times 0.9 before the square root. A 12 px
            // gap at scale 1 gives √(144 / 0.9) ≈ 12.6.
            double mouth_opened_metric = Math.sqrt(lipGap / (scaleFactor * 0.9));

            // Results above 4 count as open, so the 12.6 example reports open; a 3 px gap at scale
            // 1 gives about 3.2 and reports closed.
            float thresHolodSize = 4.0f;
            return mouth_opened_metric > thresHolodSize;
        }
        return false;
    }
}
