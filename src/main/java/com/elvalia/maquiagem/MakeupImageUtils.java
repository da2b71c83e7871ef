package com.elvalia.maquiagem;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.graphics.ColorUtils;

import com.elvalia.maquiagem.model.LandmarkPoint;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.polynomials.PolynomialSplineFunction;

/**
 * Useful static methods related to Bitmap and Canvas.
 */
public class MakeupImageUtils {

    /**
     * Returns a closed path made of a spline through points 1 to 4
     * and a spline back through points 4, 5, 6, 7, 0 and 1.
     */
    public static Path buildCurvePath(List<LandmarkPoint> points) {
        // Needs at least eight points, since indices 0 to 7 are read. Both curves start at point 1
        // and meet at point 4, so the outline is traced in one direction, and close() then joins
        // the end back to the start.
        Path path = new Path();

        //initialize points for upper & lower curves
        double []xuys = new double[]{
                points.get(1).getPosition().x,
                points.get(2).getPosition().x,
                points.get(3).getPosition().x,
                points.get(4).getPosition().x
        };
        double []yuys = new double[]{
                points.get(1).getPosition().y,
                points.get(2).getPosition().y,
                points.get(3).getPosition().y,
                points.get(4).getPosition().y
        };
        double []xlys = new double[]{
                points.get(1).getPosition().x,
                points.get(0).getPosition().x,
                points.get(7).getPosition().x,
                points.get(6).getPosition().x,
                points.get(5).getPosition().x,
                points.get(4).getPosition().x
        };
        double []ylys = new double[]{
                points.get(1).getPosition().y,
                points.get(0).getPosition().y,
                points.get(7).getPosition().y,
                points.get(6).getPosition().y,
                points.get(5).getPosition().y,
                points.get(4).getPosition().y
        };

        // The start is truncated to whole pixels, while later vertices keep their fractional x and
        // y. The first segment can therefore begin up to one pixel off the curve.
        path.moveTo((int)xuys[0], (int)yuys[0]);
        //draw upper curve
        SplineInterpolator spinterpolater = new SplineInterpolator();
        PolynomialSplineFunction spfu = spinterpolater.interpolate(xuys, yuys);
        // Steps x by exactly 1 from point 1's x, so a fractional start is kept. With x values 10.4
        // and 13, vertices go at 10.4, 11.4 and 12.4. When point 4 is not right of point 1, no
        // vertex is added.
        for (float i = points.get(1).getPosition().x; i < points.get(4).getPosition().x; i+=1) {
            path.lineTo(i, (float) spfu.value(i));
        }
        //draw lower curve
        SplineInterpolator splinterpolater = new SplineInterpolator();
        PolynomialSplineFunction splfl = splinterpolater.interpolate(xlys, ylys);
        // Walks back from point 4's x in steps of 1 and stops before point 1's x. close() below
        // adds the last segment to the start.
        for (float i = points.get(4).getPosition().x; i > points.get(1).getPosition().x; i-=1) {
            path.lineTo(i, (float) splfl.value(i));
        }

        path.close();
        return path;
    }


    /**
     * Reads points 0 to 5. The upper side runs from point 0 to point 3 through 1 and 2, and the
     * lower side returns from 3 to 0 through 4 and 5. Unlike buildCurvePath, this path is left
     * open.
     */
    public static Path buildUpperCurve(List<LandmarkPoint> points) {
        Path path = new Path();
        path.moveTo(points.get(0).getPosition().x, points.get(0).getPosition().y);
        double ptsux[] = new double[]{
                points.get(0).getPosition().x,
                points.get(1).getPosition().x,
                points.get(2).getPosition().x,
                points.get(3).getPosition().x
        };
        double ptsuy[] = new double[]{
                points.get(0).getPosition().y,
                points.get(1).getPosition().y,
                points.get(2).getPosition().y,
                points.get(3).getPosition().y
        };
        SplineInterpolator spinterpolater = new SplineInterpolator();
        PolynomialSplineFunction spfu = spinterpolater.interpolate(ptsux, ptsuy);
        for (float i = points.get(0).getPosition().x; i < points.get(3).getPosition().x; i+=1) {
            path.lineTo(i, (float) spfu.value(i));
        }

        double ptslx[] = new double[]{
                points.get(0).getPosition().x,
                points.get(5).getPosition().x,
                points.get(4).getPosition().x,
                points.get(3).getPosition().x
        };
        double ptsly[] = new double[]{
                points.get(0).getPosition().y,
                points.get(5).getPosition().y,
                points.get(4).getPosition().y,
                points.get(3).getPosition().y
        };

        SplineInterpolator splinterpolater = new SplineInterpolator();
        PolynomialSplineFunction splfl = splinterpolater.interpolate(ptslx, ptsly);
        // Only x positions strictly greater than point 0's x are added, so the path ends up to one
        // step short of point 0.
        for (float i = points.get(3).getPosition().x; i > points.get(0).getPosition().x; i-=1) {
            path.lineTo(i, (float) splfl.value(i));
        }

        return path;
    }

    /**
     * Reads points 12 to 17, so the list needs at least 18 entries. The upper side uses three
     * points (12, 13, 14) and the lower side five. The path is left open.
     */
    public static Path buildLowerCurve(List<LandmarkPoint> points) {
        Path path = new Path();
        path.moveTo(points.get(12).getPosition().x, points.get(12).getPosition().y);
        double ptsux[] = new double[]{
                points.get(12).getPosition().x,
                points.get(13).getPosition().x,
                points.get(14).getPosition().x
        };
        double ptsuy[] = new double[]{
                points.get(12).getPosition().y,
                points.get(13).getPosition().y,
                points.get(14).getPosition().y
        };
        SplineInterpolator spinterpolater = new SplineInterpolator();
        PolynomialSplineFunction spfu = spinterpolater.interpolate(ptsux, ptsuy);
        for (float i = points.get(12).getPosition().x; i < points.get(14).getPosition().x; i+=1) {
            path.lineTo(i, (float) spfu.value(i));
        }

        double ptslx[] = new double[]{
                points.get(12).getPosition().x,
                points.get(17).getPosition().x,
                points.get(16).getPosition().x,
                points.get(15).getPosition().x,
                points.get(14).getPosition().x
        };
        double ptsly[] = new double[]{
                points.get(12).getPosition().y,
                points.get(17).getPosition().y,
                points.get(16).getPosition().y,
                points.get(15).getPosition().y,
                points.get(14).getPosition().y
        };

        SplineInterpolator splinterpolater = new SplineInterpolator();
        PolynomialSplineFunction splfl = splinterpolater.interpolate(ptslx, ptsly);
        for (float i = points.get(14).getPosition().x; i > points.get(12).getPosition().x; i-=1) {
            path.lineTo(i, (float) splfl.value(i));
        }

        return path;
    }


    /**
     * Returns the average color of a region derived from the shadowRect
     * (shifted sideways by 10% of its width and down by 20% of its height).
     */
    public static int averageColor(Bitmap image, Rect shadowRect, boolean leftFace) {
        // Returns 0 for a null image or for a rectangle with zero or negative area.
        if (image == null || shadowRect.width() == 0 || shadowRect.height() == 0 || shadowRect.height() * shadowRect.width() < 0) return 0;

        Rect sourceRect = new Rect();
        // leftFace moves the region left by 10% of the width, otherwise right. Example: shadowRect
        // (100, 200, 200, 300) with leftFace gives (90, 220, 190, 320).
        sourceRect.left = (int)(shadowRect.left - (shadowRect.width() * 0.1f * (leftFace?1:-1)));
        sourceRect.top = (int)(shadowRect.top + shadowRect.height() * 0.2f);
        sourceRect.right = (int)(shadowRect.right - (shadowRect.width() * 0.1f * (leftFace?1:-1)));
        sourceRect.bottom = (int)(shadowRect.bottom + shadowRect.height() * 0.2f);
        sourceRect.left = sourceRect.left >= 0 ? sourceRect.left : 0;
        sourceRect.top = sourceRect.top >= 0 ? sourceRect.top : 0;
        sourceRect.right = sourceRect.right > image.getWidth() ? image.getWidth() : sourceRect.right;
        sourceRect.right = sourceRect.right >= 0 ? sourceRect.right : 0;
        sourceRect.bottom = sourceRect.bottom > image.getHeight() ? image.getHeight() : sourceRect.bottom;
        sourceRect.bottom = sourceRect.bottom >= 0 ? sourceRect.bottom : 0;

        int w = sourceRect.width();
        int h = sourceRect.height();
        // A region shifted wholly past the right or bottom edge keeps no pixel: it counts as zero
        // area too.
        if (w <= 0 || h <= 0) return 0;

        // get the pixels from source image
        int[] pixels = new int[w*h];
        boolean hasAlpha = image.hasAlpha();
        // Stride w packs the rows one after another, so pixel (j, i) of the region sits at i * w +
        // j.
        image.getPixels(pixels, 0, w, sourceRect.left, sourceRect.top, w, h);

        int r=0, b=0, g=0, a=0, color;
        int length = pixels.length;
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < w; j++) {
                color = pixels[i * w + j];
                // The & 0xFF drops the sign bits that >> copies down from a set alpha byte.
                r += (color >> 16) & 0xFF;
                g += (color >> 8) & 0xFF;
                b += color & 0xFF;
                if (hasAlpha) {
                    // >>> shifts in zeros, so the top byte comes out as 0 to 255 without a mask.
                    a += color >>> 24;
                }
            }
        }

        // Sums are divided once, so integer truncation loses less than one level per channel.
        r /= length;
        g /= length;
        b /= length;
        a /= length;
        // Images without alpha report opaque, whatever their top bytes hold.
        a = hasAlpha ? a : 255;

        return Color.argb(a, r, g, b);
    }


    /**
     * Builds the closed polygon through the given landmarks.
     * @return The polygon, or null when there are no landmarks
     */
    public static Path buildPolygonPath(List<LandmarkPoint> landmarks) {
        if (landmarks == null || landmarks.size() == 0) return null;

        Path polygonPath = new Path();
        // With a single landmark, the path holds one point and zero-length segments.
        polygonPath.moveTo(landmarks.get(0).getPosition().x, landmarks.get(0).getPosition().y);
        for (int i = 1; i < landmarks.size(); i++) {
            polygonPath.lineTo(landmarks.get(i).getPosition().x, landmarks.get(i).getPosition().y);
        }
        polygonPath.lineTo(landmarks.get(0).getPosition().x, landmarks.get(0).getPosition().y);
        polygonPath.close();

        return polygonPath;
    }


    /**
     * Creates additional landmarks extrapolated from the given ones.
     * */
    public static List<LandmarkPoint> extendLandmarks(List<LandmarkPoint> landmarks) {
        // Returns null for a null or empty list. Landmarks 3 to 5 are read at the end, so fewer
        // than six landmarks throws.
        if (landmarks == null || landmarks.size() == 0) return null;

        List<LandmarkPoint> extendedLandmarks = new ArrayList<>();
        // (vx, vy) runs from the middle landmark (index size / 2) to landmark 0.
        float vx = (landmarks.get(0).getPosition().x - landmarks.get(landmarks.size()/2).getPosition().x);
        float vy = (landmarks.get(0).getPosition().y - landmarks.get(landmarks.size()/2).getPosition().y);
        // Lies past the middle landmark, away from landmark 0, by a fifth of their distance.
        // Landmark 0 at (0, 0) and the middle at (10, 0) give (12, 0).
        PointF outlierPoint = new PointF(landmarks.get(landmarks.size()/2).getPosition().x + (float)(-vx*0.2), landmarks.get(landmarks.size()/2).getPosition().y + (float)(-vy*0.2));
        LandmarkPoint landmarkPoint = new LandmarkPoint(outlierPoint, 1000);
        extendedLandmarks.add(landmarks.get(0));
        // Landmark 0 at (0, 0) and the middle at (10, 20) give (-5, 30).
        extendedLandmarks.add(new LandmarkPoint(new PointF(landmarks.get(0).getPosition().x + (float)(vx*0.5), landmarks.get(0).getPosition().y + (float)(-vy*1.5)), 1000));
        // Pairs landmark i with landmark size - i, from the last index down to just above the
        // middle. With eight landmarks, that is 7 with 1, 6 with 2 and 5 with 3. Each new point
        // lies beyond landmark i along the pair's difference, 1.5 times in x and 2 times in y.
        for (int i = landmarks.size()-1; i > landmarks.size()/2 ; i--) {
            vx = (landmarks.get(i).getPosition().x - landmarks.get(landmarks.size()-i).getPosition().x);
            vy = (landmarks.get(i).getPosition().y - landmarks.get(landmarks.size()-i).getPosition().y);
            extendedLandmarks.add(new LandmarkPoint(new PointF(landmarks.get(i).getPosition().x + (float)(vx*1.5), landmarks.get(i).getPosition().y + (float)(vy*2)), 1000));
        }
        // Output order: landmark 0, the point above, the loop points, the outlier, then landmarks
        // 3 to 5. Eight landmarks give nine entries. Landmark 0 and landmarks 3 to 5 are the same
        // objects as in the input.
        extendedLandmarks.add(landmarkPoint);
        extendedLandmarks.addAll(landmarks.subList(3, 6));
        return extendedLandmarks;
    }


    /**
     * Draws {@code maskPath}, moved into the coordinates of {@code bitmapRect},
     * on {@code dstBitmap}, blurred when {@code radius} is positive.
     */
    public static void drawBlurredPath(Canvas canvas, Path maskPath, Rect bitmapRect, Bitmap dstBitmap, Paint bitmapLayerPaint, int radius) {
        // Retargets the caller's canvas, which still draws into dstBitmap after return.
        canvas.setBitmap(dstBitmap);
        Path offseted = new Path();
        // The shifted copy goes into a new path, so maskPath itself is not moved.
        maskPath.offset(-bitmapRect.left, -bitmapRect.top, offseted);
        // When radius is not positive, the paint's mask filter is left as is, so a filter set
        // earlier stays in effect.
        if (radius > 0) {
            bitmapLayerPaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(offseted, bitmapLayerPaint);
    }


    /**
     * Draws {@code maskPath} on a new bitmap of the size of {@code bitmapLayer},
     * then draws {@code bitmapLayer} over it with {@code dstPaint}.
     * @return The new bitmap, or null when {@code bitmapLayer} is missing or recycled
     */
    public static Bitmap drawPathOnBitmap(Canvas canvas, final Bitmap bitmapLayer, Path maskPath, Paint bitmapLayerPaint, Paint dstPaint, int alpha) {
        // Update the alpha
        bitmapLayerPaint.setAlpha((int)(alpha * 1.5f));
        // Both paints are changed for the caller. Alpha is set to 1.5 times the argument, so 100
        // gives 150.
        dstPaint.setAntiAlias(false);
        // Create a new bitmap layer
        Bitmap dstBitmap = null;
        if (bitmapLayer != null && !bitmapLayer.isRecycled()) {
            // The result has the layer's size and config. The caller owns it, and the canvas stays
            // attached to it.
            dstBitmap = Bitmap.createBitmap(bitmapLayer.getWidth(), bitmapLayer.getHeight(), bitmapLayer.getConfig());
            canvas.setBitmap(dstBitmap);
            // draw the path on the bitmap
            canvas.drawPath(maskPath, bitmapLayerPaint);
            if (bitmapLayer != null && !bitmapLayer.isRecycled()) {
                // The layer is drawn after the path, so it lands over it with dstPaint.
                canvas.drawBitmap(bitmapLayer, 0, 0, dstPaint);
            }
        }

        return dstBitmap;
    }

    /**
     * Computes the bound rectangle of the path, enlarged by {@code increase},
     * but takes the image size into account
     */
    public static Rect computeClippedBounds(Path maskPath, Bitmap image, int increase) {
        // Example: bounds (10, 20, 110, 220) with increase 15 on a 100 x 200 image give (0, 5,
        // 100, 200).
        RectF bound = new RectF();
        maskPath.computeBounds(bound, false);
        bound.left -= increase;
        bound.top -= increase;
        bound.right += increase;
        bound.bottom += increase;
        bound.left = bound.left >= 0 ? bound.left : 0;
        bound.top = bound.top >= 0 ? bound.top : 0;
        bound.right = bound.right > image.getWidth() ? (float)image.getWidth() : bound.right;
        bound.right = bound.right >= 0 ? bound.right : 0;
        bound.bottom = bound.bottom > image.getHeight() ? (float)image.getHeight() : bound.bottom;
        bound.bottom = bound.bottom >= 0 ? bound.bottom : 0;
        // The casts truncate, so fractional edges move toward zero rather than outward.
        return new Rect((int)bound.left, (int)bound.top, (int)bound.right, (int)bound.bottom);
    }


    /**
     * Pixels of pixels1 are multiplied by color and saved to pixels1,
     * with the alpha taken from the red channel of pixels2.
     */
    public static void multiplyByColor(int[] pixels1, int[] pixels2, int color, float alphaMultiplier) {
        // Runs over the length of pixels2, so pixels1 must be at least as long. Where pixels2 is
        // opaque black, pixels1 keeps its value.
        int length = pixels2.length;
        int a1, r1, g1, b1, r2, g2, b2, r, g, b;
        // Set the pixel colors.
        for (int i = 0; i < length; i++) {
            // Ignore black pixels.
            if (pixels2[i] == 0xFF000000) continue;
            r1 = Color.red(pixels1[i]);
            g1 = Color.green(pixels1[i]);
            b1 = Color.blue(pixels1[i]);
            r2 = Color.red(color);
            g2 = Color.green(color);
            b2 = Color.blue(color);
            // The channel product is scaled back to 0 to 255, so 200 with 128 gives 100.
            r = (int) (r1 * r2 / 255.0f);
            g = (int) (g1 * g2 / 255.0f);
            b = (int) (b1 * b2 / 255.0f);
            // Red of pixels2 times alphaMultiplier becomes the alpha, so 255 with 0.5 gives 127.
            a1 = (int) (Color.red(pixels2[i]) * alphaMultiplier);

            pixels1[i] = Color.argb(a1, r, g, b);
        }
    }

    /**
     * Pixels of pixels1 are blended with color in overlay mode and saved to pixels1,
     * with the alpha taken from the red channel of pixels2.
     */
    public static void overlayByColor(int[] pixels1, int[] pixels2, int color, float alphaMultiplier) {
        // Same length rule and black-pixel skip as multiplyByColor. Float math is used throughout
        // and truncated once at the end.
        int length = pixels2.length;
        int a1, r1, g1, b1, r2, g2, b2;
        float r, g, b;
        // Set the pixel colors.
        for (int i = 0; i < length; i++) {
            // Ignore black pixels.
            if (pixels2[i] == 0xFF000000) continue;
            // (x >> 1) + 64 maps 0 to 255 into 64 to 191. Example: r1 255 gives 191, and with r2
            // 200 the upper branch gives 255 - 64 * 2 * 55 / 255 ≈ 227.4, stored as 227.
            r1 = Color.red(pixels1[i]);
            g1 = Color.green(pixels1[i]);
            b1 = Color.blue(pixels1[i]);
            r2 = Color.red(color);
            g2 = Color.green(color);
            b2 = Color.blue(color);
            // The base channel is compressed into 64-191 before blending.
            r = (r2 < 128 ? ((r1 >> 1) + 64) * 2 * (r2 / 255.0f) : 255.0f - (255 - ((r1 >> 1) + 64)) * 2 * ((255 - r2) / 255.0f));
            g = (g2 < 128 ? ((g1 >> 1) + 64) * 2 * (g2 / 255.0f) : 255.0f - (255 - ((g1 >> 1) + 64)) * 2 * ((255 - g2) / 255.0f));
            b = (b2 < 128 ? ((b1 >> 1) + 64) * 2 * (b2 / 255.0f) : 255.0f - (255 - ((b1 >> 1) + 64)) * 2 * ((255 - b2) / 255.0f));
            a1 = (int) (Color.red(pixels2[i]) * alphaMultiplier);

            pixels1[i] = Color.argb(a1, (int) r, (int) g, (int) b);
        }
    }


    /**
     * Pixel param2 is added to param1 with multiply mode.
     * Result is saved to param2.
     */
    public static void multiplyBlend(int[] pixels1, int[] pixels2) {
        // Only pixels exactly 0 are skipped, so other pixels with alpha 0 are still blended. The
        // result overwrites pixels2 and keeps its alpha.
        int length = pixels2.length;
        int a2, r1, g1, b1, r2, g2, b2, r, g, b;
        // Set the pixel colors.
        for (int i = 0; i < length; i++) {
            // Ignore fully transparent pixels.
            if (pixels2[i] == 0) continue;
            a2 = Color.alpha(pixels2[i]);
            r1 = Color.red(pixels1[i]);
            g1 = Color.green(pixels1[i]);
            b1 = Color.blue(pixels1[i]);
            r2 = Color.red(pixels2[i]);
            g2 = Color.green(pixels2[i]);
            b2 = Color.blue(pixels2[i]);
            // A doubled multiply in integer math, capped at 255. 128 with 128 gives 128, and 200
            // with 200 gives 255.
            r = Math.min(255, 2 * r1 * r2 / 255);
            g = Math.min(255, 2 * g1 * g2 / 255);
            b = Math.min(255, 2 * b1 * b2 / 255);

            pixels2[i] = Color.argb(a2, r, g, b);
        }
    }

    /**
     * Pixel param2 is added to param1 with overlay mode.
     * Result is saved to param2.
     */
    public static void overlayBlend(int[] pixels1, int[] pixels2) {
        // Same skipping and alpha rules as multiplyBlend. pixels1 is the base and pixels2 the
        // blend color.
        int length = pixels2.length;
        int a2, r1, g1, b1, r2, g2, b2, r, g, b;
        // Set the pixel colors.
        for (int i = 0; i < length; i++) {
            // Ignore fully transparent pixels.
            if (pixels2[i] == 0) continue;
            a2 = Color.alpha(pixels2[i]);
            r1 = Color.red(pixels1[i]);
            g1 = Color.green(pixels1[i]);
            b1 = Color.blue(pixels1[i]);
            r2 = Color.red(pixels2[i]);
            g2 = Color.green(pixels2[i]);
            b2 = Color.blue(pixels2[i]);
            // The base channel is compressed into 64-191 before blending.
            r = (r2 < 128 ? (int) (((r1 >> 1) + 64) * 2 * (r2 / 255.0f)) : 255 - (255 - ((r1 >> 1) + 64)) * 2 * (255 - r2) / 255);
            // The high branch subtracts an integer-truncated amount, so it can come out one higher
            // than overlayByColor. Base 191 with 200 gives 228 here against 227 there.
            g = (g2 < 128 ? (int) (((g1 >> 1) + 64) * 2 * (g2 / 255.0f)) : 255 - (255 - ((g1 >> 1) + 64)) * 2 * (255 - g2) / 255);
            b = (b2 < 128 ? (int) (((b1 >> 1) + 64) * 2 * (b2 / 255.0f)) : 255 - (255 - ((b1 >> 1) + 64)) * 2 * (255 - b2) / 255);

            pixels2[i] = Color.argb(a2, r, g, b);
        }
    }

    /**
     * Recolors each non-transparent pixel of pixels2: its first two color components
     * are kept and the third is taken from pixels1, scaled by 0.75.
     */
    public static void applyHueSaturation(int[] pixels1, int[] pixels2) {
        // Only pixels exactly 0 in pixels2 are skipped, and pixels2 keeps its alpha.
        int length = pixels2.length;
        float[] hsl = new float[3];
        float[] hsl2 = new float[3];
        // Set the pixel colors.
        for (int i = 0; i < length; i++) {
            // Ignore fully transparent pixels.
            if (pixels2[i] == 0) continue;
            ColorUtils.RGBToHSL(Color.red(pixels1[i]), Color.green(pixels1[i]), Color.blue(pixels1[i]), hsl);
            ColorUtils.RGBToHSL(Color.red(pixels2[i]), Color.green(pixels2[i]), Color.blue(pixels2[i]), hsl2);
            // Element 2 from pixels1's array, times 0.75, replaces that of pixels2, so 0.8 gives
            // 0.6.
            hsl2[2] = hsl[2] * 0.75f;
            int colorWithNewLightness = ColorUtils.HSLToColor(hsl2);
            int a = Color.alpha(pixels2[i]);
            pixels2[i] = Color.argb(a, Color.red(colorWithNewLightness), Color.green(colorWithNewLightness), Color.blue(colorWithNewLightness));
        }
    }

    /**
     * Draws a filled outer glow around the path on the canvas
     * @param canvas Canvas on which the glow is drawn
     * @param bitmap Source bitmap
     * @param path Path of the glow
     * @param clipRect rectangle area of the glow
     * @param dstPaint Final paint of the glow over the canvas
     * @param radius Brightening percent of the source bitmap
     */
    public static void drawGlow(Canvas canvas, Bitmap bitmap, Path path, Rect clipRect, Paint maskPaint, Paint glowPaint, Paint dstPaint, int radius) {
        // createBitmap rejects zero width or height, so clipRect must not be empty. By argument
        // order, glowPaint receives the color scaling and maskPaint the blur, with a fixed radius
        // of 5.
        Bitmap bitmapToBlur = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
        // render the glow into an offscreen bitmap of the rectangle's size
        drawScaledGlow(new Canvas(bitmapToBlur), bitmap, path, radius, clipRect, glowPaint, maskPaint, 5);
        // draw the result at the rectangle's position
        if (bitmapToBlur != null && !bitmapToBlur.isRecycled()) {
            canvas.drawBitmap(bitmapToBlur, clipRect.left, clipRect.top, dstPaint);
        }
        // The offscreen bitmap is freed on every call, after it has been drawn.
        bitmapToBlur.recycle();
    }

    /**
     * Draws a filled outer glow around the path on the canvas
     * @param canvas Canvas on which the glow is drawn
     * @param bitmap Source bitmap
     * @param path Path of the glow
     * @param clipRect Rectangle at which the path cannot be beyond
     * @param dstPaint Final paint of the glow over the canvas
     * @param alphaPercent Alpha percent of the source bitmap
     * @param channelOffset Offset added to the color channels of the source bitmap
     * @param blurRadius Blur radius of the path
     */
    public static void drawAdjustedGlow(Canvas canvas, Bitmap bitmap, Path path, Rect clipRect, Paint maskPaint, Paint glowPaint, Paint dstPaint, int alphaPercent, int channelOffset, int blurRadius) {
        // Same sizing rule as drawGlow. glowPaint gets channelOffset and alpha alphaPercent * 2.55
        // (50 gives 127), and maskPaint the blur of radius blurRadius.
        Bitmap bitmapToBlur = Bitmap.createBitmap(clipRect.width(), clipRect.height(), Bitmap.Config.ARGB_8888);
        // render the glow into an offscreen bitmap of the rectangle's size
        drawShiftedGlow(new Canvas(bitmapToBlur), bitmap, path, channelOffset, alphaPercent, clipRect, glowPaint, maskPaint, blurRadius);
        // draw the result at the rectangle's position
        if (bitmapToBlur != null && !bitmapToBlur.isRecycled()) {
            canvas.drawBitmap(bitmapToBlur, clipRect.left, clipRect.top, dstPaint);
        }
        bitmapToBlur.recycle();
    }


    /**
     * Draws a filled outer glow around the path on the canvas.
     * @param canvas Canvas on which the glow is drawn
     * @param lipRect Rectangle at which the path cannot be beyond
     * @param intense Brightening percent of the source bitmap
     * @param radius Not used
     * @param borderExtend Blur radius of the path
     */
    public static void drawSoftGlow(Canvas canvas, Bitmap lipImage, Path lipPath, Rect lipRect, Paint lipPaint, Paint maskPaint, Paint dstPaint, int intense, int radius, int borderExtend) {
        // lipPaint receives the blur of radius borderExtend, and maskPaint the color scaling by
        // intense.
        Bitmap lipLayer = Bitmap.createBitmap(lipRect.width(), lipRect.height(), Bitmap.Config.ARGB_8888);
        // render the glow into an offscreen bitmap of the rectangle's size
        drawScaledGlow(new Canvas(lipLayer), lipImage, lipPath, intense, lipRect, maskPaint, lipPaint, borderExtend);
        // draw the result at the rectangle's position
        if (lipLayer != null && !lipLayer.isRecycled()) {
            canvas.drawBitmap(lipLayer, lipRect.left, lipRect.top, dstPaint);
        }
        lipLayer.recycle();
    }

    /**
     * Draws the blurred path, then the bitmap brightened over it.
     * @param canvasGlow Canvas on which to compute the glow
     * @param percent Brightening percent of the bitmap
     * @param extendPercent Blur radius of the path
     * @param clipRect Area of the bitmap to draw
     */
    private static void drawScaledGlow(Canvas canvasGlow, Bitmap bitmap, Path path, int percent, Rect clipRect, Paint maskPaint, Paint glowPaint, int extendPercent) {
        // Scale the color channels of the bitmap
        float bitmapFactor = 1f + (float) percent / 200.0f;
        // R, G and B are multiplied by 1 + percent / 200, so percent 50 gives 1.25. Alpha is kept,
        // and results clamp to 0 to 255.
        float[] array2 = {bitmapFactor, 0, 0, 0, 0, 0, bitmapFactor, 0, 0, 0, 0, 0, bitmapFactor, 0, 0, 0, 0, 0, 1, 0};
        ColorMatrix cm = new ColorMatrix(array2);
        maskPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        final Rect bitmapRect = new Rect(0, 0, clipRect.width(), clipRect.height());
        // Both paints keep the filters set here after return.
        glowPaint.setMaskFilter(new BlurMaskFilter(extendPercent, BlurMaskFilter.Blur.NORMAL));
        // The blurred path is drawn first and the bitmap over it. The path is not offset, so its
        // coordinates count from clipRect's top-left corner, where the bitmap region is placed.
        canvasGlow.drawPath(path, glowPaint);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvasGlow.drawBitmap(bitmap, clipRect, bitmapRect, maskPaint);
        }
    }

    /**
     * Same layout as drawScaledGlow, but channels are shifted instead of scaled, and the paint
     * alpha comes from percentMin.
     */
    private static void drawShiftedGlow(Canvas canvasGlow, Bitmap bitmap, Path path, int percent, int percentMin, Rect clipRect, Paint maskPaint, Paint glowPaint, int extendPercent) {
        // Offset the color channels of the bitmap
        float[] array2 = {1, 0, 0, 0, percent, 0, 1, 0, 0, percent, 0, 0, 1, 0, percent, 0, 0, 0, 1, 0};
        // The fifth column adds percent to R, G and B, so 20 turns 100 into 120.
        ColorMatrix cm = new ColorMatrix(array2);
        maskPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        // percentMin is a percent of full alpha, so 100 gives 255 and 50 gives 127.
        maskPaint.setAlpha((int)(percentMin*2.55f));
        final Rect bitmapRect = new Rect(0, 0, clipRect.width(), clipRect.height());
        glowPaint.setMaskFilter(new BlurMaskFilter(extendPercent, BlurMaskFilter.Blur.NORMAL));
        canvasGlow.drawPath(path, glowPaint);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvasGlow.drawBitmap(bitmap, clipRect, bitmapRect, maskPaint);
        }
    }

}
