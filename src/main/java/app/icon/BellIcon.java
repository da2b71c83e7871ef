/*
 * Draws one filled vector outline onto an Android Canvas. The outline is defined in a 512-unit
 * square, which is scaled to fit the given width and height, centred, and moved by an optional
 * shift. drawIcon builds the outline in a static Path and scales its points with a Matrix. It
 * draws with a fill Paint and a stroke Paint, and applyPaintOps resets both paints to a baseline
 * between steps. drawHighlighted reuses drawIcon with the highlighted flag raised, which replaces
 * the fill with a coloured outline. The paints, path, matrix and scale are static, so every
 * instance shares them and one draw has to finish before the next starts.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class BellIcon extends BaseIcon {
    // operation codes understood by applyPaintOps
    private static final int BLACK = 0;
    private static final int MITER = 1;
    private static final int MITER_LIMIT = 2;
    private static final int BUTT = 3;
    private static final int TRANSPARENT = 4;

    /**
     * Reused by every draw; applyPaintOps calls reset on both, so anything set on them lasts only
     * until its next call.
     */
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();

    /**
     * Set at the top of each drawIcon and also read by applyPaintOps for the miter limit, so it
     * holds the value from the most recent draw.
     */
    private static float scale;
    private static final Matrix matrix = new Matrix();

    /**
     * When non-null it is set again on both paints by every applyPaintOps call, because
     * Paint.reset clears it; null leaves the colours as they are.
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
     * restore, so the caller's canvas state is back as it was on return.
     */
    @Override
    public void drawIcon(Canvas canvas, float w, float h, float shiftX, float shiftY, boolean useMask) {
        // scale
        scale = w / 512 < h / 512 ? w / 512 : h / 512;
        applyPaintOps();
        canvas.save();

        // Centres the scaled square: for w=256 and h=128 the scale is 0.25 and the square is 128
        // wide, so x moves by (256-128)/2=64 and y by 0, before shiftX and shiftY are added.
        canvas.translate((w - 512 * scale) / 2 + shiftX, (h - 512 * scale) / 2 + shiftY);
        matrix.reset();
        // The matrix scales the path points rather than the canvas, so stroke widths set later are
        // not multiplied by scale.
        matrix.setScale(scale, scale);

        canvas.save();

        // Alpha 0 means the stroke pass in the normal branch leaves no visible mark and only the
        // fill shows.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4*scale);
        // This multiplies the already scaled points and every stroke width by 2.3; the largest y
        // in the path, 222.27, ends near 511 design units. The restore that matches the earlier
        // save undoes it.
        canvas.scale(2.3f, 2.3f);
        canvas.save();
        fillPaint.setColor(Color.parseColor("#000000"));
        // Drops the previous draw's points; the three moveTo calls below then start three subpaths
        // in the same path.
        path.reset();
        path.moveTo(209.13f, 109.1f);
        path.cubicTo(208.4f, 94.01f, 202.5f, 79.82f, 192.8f, 69.14f);
        path.cubicTo(186.55f, 62.27f, 178.84f, 57.32f, 170.84f, 54.59f);
        path.lineTo(170.84f, 0.0f);
        path.lineTo(49.84f, 0.0f);
        path.lineTo(49.84f, 54.96f);
        path.cubicTo(42.84f, 57.75f, 35.21f, 62.55f, 29.22f, 69.14f);
        path.cubicTo(19.52f, 79.82f, 13.87f, 94.01f, 13.14f, 109.1f);
        path.cubicTo(12.42f, 124.12f, 15.9f, 137.18f, 24.33f, 151.47f);
        path.cubicTo(37.9f, 174.46f, 105.64f, 218.63f, 108.52f, 220.5f);
        path.lineTo(111.25f, 222.27f);
        path.lineTo(113.98f, 220.5f);
        path.cubicTo(116.84f, 218.64f, 184.33f, 174.65f, 197.98f, 151.46f);
        path.cubicTo(206.41f, 137.15f, 209.84f, 124.08f, 209.13f, 109.1f);
        path.moveTo(100.77f, 132.88f);
        path.cubicTo(98.27f, 130.04f, 96.98f, 126.53f, 96.98f, 123.0f);
        path.cubicTo(96.98f, 115.28f, 103.35f, 109.0f, 111.13f, 109.0f);
        path.cubicTo(118.76f, 109.0f, 124.99f, 115.28f, 124.99f, 123.0f);
        path.cubicTo(124.99f, 127.12f, 123.45f, 130.4f, 120.74f, 132.74f);
        path.lineTo(118.84f, 134.24f);
        path.lineTo(118.84f, 162.0f);
        path.lineTo(101.84f, 162.0f);
        path.lineTo(101.84f, 134.3f);
        path.lineTo(100.77f, 132.88f);
        path.moveTo(145.84f, 25.0f);
        path.lineTo(145.84f, 53.09f);
        path.cubicTo(129.84f, 56.17f, 116.94f, 65.85f, 110.92f, 71.16f);
        path.cubicTo(104.92f, 65.66f, 91.84f, 55.65f, 74.84f, 52.86f);
        path.lineTo(74.84f, 25.0f);
        path.lineTo(145.84f, 25.0f);
        // Scales the points in place, so it has to come after the last segment and run only once
        // per reset.
        path.transform(matrix);
        // The xfermode is set after the latest paint reset and lasts only until the next
        // applyPaintOps call clears it.
        if (useMask) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }
        // highlighted: outline only
        if (highlighted) {
            // On the design grid the outline is highlightWidth times the 2.3 canvas scale.
            strokePaint.setColor(highlightColor);
            strokePaint.setStrokeWidth(highlightWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
        canvas.restore();
        // BLACK is left out here because the next line sets the same fill colour directly.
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
        canvas.restore();
        // Leaves the shared paints in their plain baseline for whichever draw comes next.
        applyPaintOps();
        // Matches the first save, removing the centring translation.
        canvas.restore();
    }

    /**
     * Resets both paints and then applies the codes left to right; with no arguments only the
     * baseline is set: filter, anti-alias, fill style and stroke style. MITER_LIMIT reads scale,
     * so it gives the current draw's limit only after drawIcon has assigned scale.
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
                    strokePaint.setStrokeMiter(4*scale);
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
