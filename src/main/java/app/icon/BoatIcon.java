/*
 * Draws a vector icon made of two separate filled outlines onto an Android Canvas. The icon is
 * defined in a 512-unit square, which is scaled to fit the given width and height, centred, and
 * moved by an optional shift. drawIcon refills one static Path for each outline, scales its points
 * with a Matrix, and draws it with a fill Paint and a stroke Paint. applyPaintOps resets those
 * paints to a baseline after each outline. drawHighlighted runs the same drawing with the
 * highlighted flag raised, so each outline is stroked in the highlight colour instead of filled.
 * Every instance shares the static paints, path, matrix and scale, so draws must not overlap.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class BoatIcon extends BaseIcon {
    // operation codes understood by applyPaintOps
    private static final int BLACK = 0;
    private static final int MITER = 1;
    private static final int MITER_LIMIT = 2;
    private static final int BUTT = 3;
    private static final int TRANSPARENT = 4;

    /**
     * Shared by both outlines and by every instance; each applyPaintOps call wipes their settings
     * through reset.
     */
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();

    /**
     * Written at the start of each drawIcon and read again by applyPaintOps when it sets the miter
     * limit.
     */
    private static float scale;
    private static final Matrix matrix = new Matrix();

    /**
     * Because Paint.reset clears filters, applyPaintOps sets this filter again on both paints each
     * time it runs; null skips it.
     */
    protected static ColorFilter colorFilter = null;

    @Override
    public void drawHighlighted(Canvas canvas, float w, float h, float shiftX, float shiftY, boolean useMask) {
        highlighted = true;
        drawIcon(canvas, w, h, shiftX, shiftY, useMask);
        highlighted = false;
    }

    /**
     * Fits the design square inside w by h by its shorter side, and matches every save with a
     * restore, so the caller's canvas is left as it was found.
     */
    @Override
    public void drawIcon(Canvas canvas, float w, float h, float shiftX, float shiftY, boolean useMask) {
        // scale
        scale = w / 512 < h / 512 ? w / 512 : h / 512;
        applyPaintOps();
        canvas.save();

        // With w=h=512 the scale is 1, so both offsets are 0 and only shiftX and shiftY move the
        // icon; with w=600 and h=512 the scale is still 1 and x moves by (600-512)/2=44.
        canvas.translate((w - 512 * scale) / 2 + shiftX, (h - 512 * scale) / 2 + shiftY);
        matrix.reset();
        // The matrix scales the path points, while the canvas scale below also scales stroke
        // widths.
        matrix.setScale(scale, scale);

        canvas.save();

        // Alpha 0 keeps the stroke pass in the normal branch invisible, so each outline appears
        // filled only.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);
        // Further multiplies points and stroke widths by 2.62; the lowest point of the second
        // outline, y 180.56, lands near 473 design units.
        canvas.scale(2.62f, 2.62f);
        // The first save opens a group around both outlines, and the second isolates the first
        // outline; the restores further down close them in reverse order.
        canvas.save();
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // Clears the previous draw's points before the first outline, a single subpath, is traced.
        path.reset();
        path.moveTo(6.17f, 98.51f);
        path.lineTo(68.88f, 98.51f);
        path.lineTo(78.74f, 52.06f);
        path.cubicTo(79.24f, 49.7f, 81.34f, 48.02f, 83.77f, 48.1f);
        path.cubicTo(86.18f, 48.16f, 88.2f, 49.94f, 88.57f, 52.32f);
        path.lineTo(96.79f, 104.66f);
        path.lineTo(101.91f, 88.33f);
        path.cubicTo(102.51f, 86.42f, 104.18f, 85.06f, 106.16f, 84.85f);
        path.cubicTo(108.14f, 84.64f, 110.06f, 85.63f, 111.04f, 87.37f);
        path.lineTo(118.23f, 100.13f);
        path.lineTo(188.58f, 99.59f);
        path.cubicTo(191.39f, 94.11f, 193.46f, 88.12f, 194.48f, 81.49f);
        path.cubicTo(197.34f, 63.05f, 192.57f, 44.49f, 181.74f, 31.85f);
        path.cubicTo(172.14f, 20.66f, 158.49f, 14.74f, 142.28f, 14.74f);
        path.cubicTo(117.11f, 14.74f, 102.82f, 31.64f, 97.65f, 39.26f);
        path.cubicTo(92.48f, 31.64f, 78.18f, 14.74f, 53.02f, 14.74f);
        path.cubicTo(36.8f, 14.74f, 23.16f, 20.66f, 13.56f, 31.85f);
        path.cubicTo(2.73f, 44.49f, -2.04f, 63.05f, 0.81f, 81.49f);
        path.cubicTo(1.77f, 87.68f, 3.63f, 93.33f, 6.17f, 98.51f);
        // Scales the points in place, so it runs once after the outline is complete.
        path.transform(matrix);
        // Set only after the latest reset; applyPaintOps clears it again, which is why the second
        // outline sets it anew.
        if (useMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // highlighted: outline only
        if (highlighted) {
            strokePaint.setColor(highlightColor);
            strokePaint.setStrokeWidth(highlightWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
        // Closes the first outline's save before the paints are reset for the second outline.
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        // Reusing the same path, reset discards the first outline before the second is traced.
        path.reset();
        path.moveTo(115.36f, 110.16f);
        path.cubicTo(113.57f, 110.13f, 111.86f, 109.2f, 110.97f, 107.61f);
        path.lineTo(108.0f, 102.34f);
        path.lineTo(99.93f, 128.05f);
        path.cubicTo(99.27f, 130.15f, 97.33f, 131.55f, 95.16f, 131.55f);
        path.cubicTo(95.04f, 131.55f, 94.91f, 131.55f, 94.79f, 131.54f);
        path.cubicTo(92.47f, 131.37f, 90.58f, 129.62f, 90.22f, 127.33f);
        path.lineTo(82.89f, 80.65f);
        path.lineTo(77.82f, 104.55f);
        path.cubicTo(77.33f, 106.86f, 75.29f, 108.51f, 72.93f, 108.51f);
        path.lineTo(12.25f, 108.51f);
        path.cubicTo(24.14f, 124.72f, 42.53f, 135.64f, 57.25f, 144.37f);
        path.cubicTo(64.46f, 148.64f, 71.28f, 152.68f, 76.01f, 156.55f);
        path.cubicTo(93.51f, 170.82f, 95.11f, 178.02f, 95.17f, 178.32f);
        path.cubicTo(95.32f, 179.57f, 96.38f, 180.56f, 97.64f, 180.56f);
        path.cubicTo(98.94f, 180.56f, 100.01f, 179.62f, 100.13f, 178.33f);
        path.cubicTo(100.14f, 178.26f, 101.5f, 171.06f, 119.28f, 156.55f);
        path.cubicTo(124.02f, 152.68f, 130.84f, 148.64f, 138.05f, 144.37f);
        path.cubicTo(152.42f, 135.84f, 170.3f, 125.23f, 182.2f, 109.64f);
        path.lineTo(115.36f, 110.16f);
        // Scales the second outline's points on their own, after the first outline's points were
        // discarded by the reset.
        path.transform(matrix);
        // Needed again because the applyPaintOps call after the first outline removed the
        // xfermode.
        if (useMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // In highlight mode this outline is stroked on its own, separately from the first, with
        // the same colour and width.
        if (highlighted) {
            strokePaint.setColor(highlightColor);
            strokePaint.setStrokeWidth(highlightWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
        // Closes the save for the second outline.
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        // Closes the group holding both outlines; the paints are reset once more before the final
        // save and restore pairs.
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT);
        fillPaint.setColor(Color.parseColor("#000000"));
        // empty groups: only reset the paints
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        canvas.save();
        canvas.restore();
        applyPaintOps(TRANSPARENT, BUTT, MITER, MITER_LIMIT, BLACK);
        // Matches the save made right after the translation, which also ends the 2.62 canvas
        // scale.
        canvas.restore();
        // Leaves the shared paints in their baseline state, keeping only the color filter, for the
        // next draw of any instance.
        applyPaintOps();
        // Matches the first save and removes the centring translation.
        canvas.restore();
    }

    /**
     * Resets both paints, sets the filter, anti-alias, fill and stroke styles, then applies each
     * code in order. Called with no codes it sets only that baseline. MITER_LIMIT uses the static
     * scale, e.g. 4*1 = 4 at scale 1, so it reflects the current draw only after scale is
     * assigned.
     */
    private static void applyPaintOps(Integer... ops) {
        fillPaint.reset();
        strokePaint.reset();
        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        for (Integer op : ops) {
            switch (op) {
                case BLACK:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case TRANSPARENT:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                case BUTT:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case MITER_LIMIT:
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case MITER:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                default:
                    break;
            }
        }
    }

}
