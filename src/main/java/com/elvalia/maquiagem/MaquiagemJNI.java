/*
 * Holds pure-Java pixel routines over whole ARGB int arrays: a box blur, a scan for the area a
 * mask covers and a line-pair warp. Every warp overload funnels into warp. warp copies the source
 * pixels once, asks mapPoint where each destination pixel comes from and asks sample for the
 * colour there, then writes the result back one row at a time. Callers pass working arrays such as
 * row, channel and point, which the routines overwrite.
 */
package com.elvalia.maquiagem;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The makeup editor's pixel routines. They were the project's own native code; each routine that
 * the editor calls does its work here in Java.
 * <p>
 * The warps take line sets as six floats per line, the frame of {@link FaceLines.AffineCoefficients}
 * (m00, m10, m01, m11, m02, m12). Each pixel of the result is read from the source at the place
 * that keeps its position relative to every destination line, relative to the matching source line,
 * weighted by how close the pixel lies to that line (a feature-based line warp).
 */
public class MaquiagemJNI {

    /**
     * Warps the bitmap in place over the clip area from (left, top) to (right, bottom), sampling
     * the source (srcWidth x srcHeight, coordinates clamped to maxX, maxY) bilinearly for order 1
     * and bicubically for order 3. row holds one row of the result (at least right long), point is
     * the working mapped position.
     */
    public static void a(int srcWidth, int srcHeight, Bitmap bitmap, int dstWidth, int dstHeight, int maxX, int maxY,
                         int right, int bottom, int left, int top, int[] row, float[] point, int order,
                         float[] srcLines, float[] dstLines) {
        warp(srcWidth, srcHeight, bitmap, dstWidth, dstHeight, maxX, maxY, right, bottom, left, top, row,
                new int[4], point, order, srcLines, dstLines);
    }

    /**
     * The same warp with the source clamped to its own edges; channel holds the working channel
     * values and degree is the sampling order.
     */
    public static void a(int srcWidth, int srcHeight, Bitmap bitmap, int dstWidth, int dstHeight,
                         int right, int bottom, int left, int top, int[] row, int[] channel, float[] point, int degree,
                         float[] srcLines, float[] dstLines) {
        warp(srcWidth, srcHeight, bitmap, dstWidth, dstHeight, srcWidth - 1, srcHeight - 1, right, bottom, left, top,
                row, channel, point, degree, srcLines, dstLines);
    }

    /**
     * Warps the whole bitmap in place, sampling bilinearly.
     */
    public static void a(Bitmap bitmap, int width, int height, float[] srcLines, float[] dstLines) {
        // Here the clip is the whole bitmap, and the source and destination sizes are the same.
        warp(width, height, bitmap, width, height, width - 1, height - 1, width, height, 0, 0, new int[width],
                new int[4], new float[2], 1, srcLines, dstLines);
    }

    /**
     * Finds the area of the image that the mask covers (pixels with any alpha) and writes it to
     * offsets as left, top, right, bottom; offsets stay as they are when the mask covers nothing.
     */
    public static void a(Bitmap image, Bitmap mask, int[] offsets) {
        int width = Math.min(image.getWidth(), mask.getWidth());
        int height = Math.min(image.getHeight(), mask.getHeight());
        int[] pixels = new int[width * height];
        mask.getPixels(pixels, 0, width, 0, 0, width, height);
        // left and top start past the last pixel, and right and bottom below 0, so the first
        // covered pixel sets all four. right and bottom end one past the last covered column and
        // row.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.alpha(pixels[y * width + x]) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        // Example: if only pixel (3, 5) has alpha, offsets become 3, 5, 4, 6. right stays -1 only
        // when no pixel had alpha.
        if (right > 0) {
            offsets[0] = left;
            offsets[1] = top;
            offsets[2] = right;
            offsets[3] = bottom;
        }
    }

    /**
     * Blurs the bitmap in place with a box of the given radius, run passes times (three passes come
     * close to a Gaussian blur). The bitmap must be mutable.
     */
    public static void blur(Bitmap bitmap, int radius, int passes) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows from pixels into temp, then columns from temp back into pixels, so
        // the result always ends in pixels. Zero passes leave the bitmap as read, and radius 0
        // copies it unchanged.
        for (int i = 0; i < passes; i++) {
            boxBlur(pixels, temp, width, height, radius, true);
            boxBlur(temp, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int lineStep = horizontal ? width : 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near an edge the window is cut off rather than padded, and the average is taken
                // over the n pixels actually read: with radius 2, index 0 averages indices 0 to 2,
                // so n = 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps alpha in 0..255; a signed shift would make alpha
                    // values of 128 and above negative.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                    n++;
                }
                out[base + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
    }

    private static void warp(int srcWidth, int srcHeight, Bitmap bitmap, int dstWidth, int dstHeight, int maxX, int maxY,
                             int right, int bottom, int left, int top, int[] row, int[] channel, float[] point, int order,
                             float[] srcLines, float[] dstLines) {
        // The whole source is read before any row is written back, so pixels already warped never
        // feed later samples of the same in-place warp.
        int[] src = new int[srcWidth * srcHeight];
        bitmap.getPixels(src, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        // Only right and bottom are clamped to the destination; left and top are used as given.
        right = Math.min(right, dstWidth);
        bottom = Math.min(bottom, dstHeight);
        // Six floats per line; a trailing partial group and any lines beyond the shorter set are
        // ignored.
        int lines = Math.min(srcLines.length, dstLines.length) / 6;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                mapPoint(x, y, srcLines, dstLines, lines, point);
                row[x] = sample(src, srcWidth, maxX, maxY, point[0], point[1], order, channel);
            }
            // row is indexed by x, so it must be at least right long; the write takes
            // row[left..right) as the single row at y.
            bitmap.setPixels(row, left, right, left, y, right - left, 1);
        }
    }

    // source position of destination pixel (x, y), written to point
    private static void mapPoint(int x, int y, float[] srcLines, float[] dstLines, int lines, float[] point) {
        double sumX = 0, sumY = 0, sumWeight = 0;
        for (int i = 0; i < lines; i++) {
            int k = i * 6;
            float dx = dstLines[k], dy = dstLines[k + 1];
            float length2 = dx * dx + dy * dy;
            // Lines of zero destination length are skipped; when none remain, the pixel maps to
            // itself.
            if (length2 == 0) continue;
            float rx = x - dstLines[k + 4], ry = y - dstLines[k + 5];
            // position in the destination line's frame: u along it, v across it
            float u = (rx * dx + ry * dy) / length2;
            float v = rx * dstLines[k + 2] + ry * dstLines[k + 3];
            // the same position in the source line's frame
            float sx = srcLines[k + 4] + u * srcLines[k] + v * srcLines[k + 2];
            float sy = srcLines[k + 5] + u * srcLines[k + 1] + v * srcLines[k + 3];
            // Distance is measured to the start point before the segment, to the end point past
            // it, and as the perpendicular distance alongside it.
            double distance = u < 0 ? Math.hypot(rx, ry) : u > 1 ? Math.hypot(rx - dx, ry - dy) : Math.abs(v);
            // (length ^ 0.5 / (1 + distance)) ^ 2: long lines and near lines pull harder
            double weight = Math.sqrt(length2) / ((1 + distance) * (1 + distance));
            // Each line votes with the displacement it implies, so the result is a weighted
            // average of displacements, not of positions.
            sumX += (sx - x) * weight;
            sumY += (sy - y) * weight;
            sumWeight += weight;
        }
        point[0] = sumWeight > 0 ? (float) (x + sumX / sumWeight) : x;
        point[1] = sumWeight > 0 ? (float) (y + sumY / sumWeight) : y;
    }

    private static int sample(int[] src, int stride, int maxX, int maxY, float x, float y, int order, int[] channel) {
        x = Math.max(0, Math.min(maxX, x));
        y = Math.max(0, Math.min(maxY, y));
        int x0 = (int) x, y0 = (int) y;
        float fx = x - x0, fy = y - y0;
        // Order 3 reads a 4x4 block from -1 to +2 around (x0, y0); any other order reads the 2x2
        // block of bilinear filtering. Taps past the edge repeat the edge pixel.
        int from = order == 3 ? -1 : 0, to = order == 3 ? 2 : 1;
        for (int c = 0; c < 4; c++) {
            float value = 0;
            for (int j = from; j <= to; j++) {
                int py = Math.max(0, Math.min(maxY, y0 + j));
                float wy = order == 3 ? cubic(j - fy) : (j == 0 ? 1 - fy : fy);
                for (int i = from; i <= to; i++) {
                    int px = Math.max(0, Math.min(maxX, x0 + i));
                    float wx = order == 3 ? cubic(i - fx) : (i == 0 ? 1 - fx : fx);
                    // The shift 24 - 8c picks alpha, red, green and blue for c = 0 to 3, matching
                    // Color.argb below.
                    value += wx * wy * ((src[py * stride + px] >> (24 - c * 8)) & 0xFF);
                }
            }
            // Cubic weights can be negative, so the sum can overshoot and is clamped to 0..255.
            channel[c] = Math.max(0, Math.min(255, Math.round(value)));
        }
        return Color.argb(channel[0], channel[1], channel[2], channel[3]);
    }

    // Catmull-Rom kernel
    private static float cubic(float t) {
        t = Math.abs(t);
        // Gives 1 at t = 0 and 0 at t = 1 and t = 2, so sampling at a whole pixel position returns
        // that pixel.
        if (t < 1) return 1.5f * t * t * t - 2.5f * t * t + 1;
        if (t < 2) return -0.5f * t * t * t + 2.5f * t * t - 4 * t + 2;
        return 0;
    }
}
