/*
 * Draws one filled vector outline, designed in a 512 by 512 box, scaled uniformly to fit the given
 * width and height, centred and then shifted by the offsets. drawIcon computes the shared static
 * scale, translates the canvas, scales the path through the shared Matrix, and either fills the
 * path with a transparent stroke on top or, when the inherited strokeOnly flag is set, only
 * strokes it. drawStrokeOnly sets that flag around a drawIcon call. configurePaints rebuilds both
 * static paints, and drawIcon calls it between groups so that settings never carry over.
 */
package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

public class BirdIconDrawer extends BaseIconDrawable {
    /**
     * This scale is static and shared by all instances. configurePaints code 1 reads it, so
     * drawIcon must set it before that code is applied.
     */
    private static float scale;
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    /**
     * When non-null, this filter is applied to both paints on every configurePaints call. Nothing
     * in this class assigns it.
     */
    protected static ColorFilter colorFilter = null;

    @Override
    public void drawStrokeOnly(
            Canvas canvas,
            float width,
            float height,
            float offsetX,
            float offsetY,
            boolean remove
    ) {
        // The flag is raised only for this one drawIcon call and lowered afterwards, so later
        // plain drawIcon calls fill again.
        strokeOnly = true;
        drawIcon(canvas, width, height, offsetX, offsetY, remove);
        strokeOnly = false;
    }

    @Override
    public void drawIcon(
            Canvas canvas,
            float width,
            float height,
            float offsetX,
            float offsetY,
            boolean remove
    ) {
        // Takes the smaller of width/512 and height/512 so the whole design fits. For example, 600
        // by 300 gives scale 300/512, which is about 0.586.
        scale = (width / 512) < (height / 512) ? (width / 512) : (height / 512);
        configurePaints();
        canvas.save();
        // Centres the scaled box. For 600 by 300 the box is 300 square, so the shift is (150, 0)
        // plus the offsets.
        canvas.translate(((width - (512 * scale)) / 2) + offsetX, ((height - (512 * scale)) / 2) + offsetY);

        matrix.reset();
        // The matrix scales the path coordinates rather than the canvas, so stroke widths stay in
        // pixels.
        matrix.setScale(scale, scale);

        canvas.save();

        // A transparent stroke colour means the stroke drawn in fill mode adds nothing visible.
        // Stroke-only mode overrides this colour.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);
        // A scale of 1 leaves the canvas unchanged. The matching restore is the second to last
        // one.
        canvas.scale(1f, 1f);

        /* Group */
        canvas.save();

        /* Group */
        canvas.save();

        /* Path */
        path.reset();
        // The path is not cleared with reset before this moveTo, so any contours left in the
        // shared path from an earlier draw stay in it.
        path.moveTo(512.00f, 97.21f);
        path.cubicTo(493.16f, 105.56f, 472.92f, 111.21f, 451.67f, 113.75f);
        path.cubicTo(473.36f, 100.75f, 490.01f, 80.17f, 497.86f, 55.64f);
        path.cubicTo(477.56f, 67.67f, 455.08f, 76.42f, 431.15f, 81.13f);
        path.cubicTo(411.99f, 60.71f, 384.69f, 47.96f, 354.48f, 47.96f);
        path.cubicTo(296.47f, 47.96f, 249.44f, 94.99f, 249.44f, 153.00f);
        path.cubicTo(249.44f, 161.23f, 250.37f, 169.25f, 252.16f, 176.93f);
        path.cubicTo(164.86f, 172.55f, 87.46f, 130.73f, 35.65f, 67.18f);
        path.cubicTo(26.61f, 82.69f, 21.42f, 100.74f, 21.42f, 119.99f);
        path.cubicTo(21.42f, 156.43f, 39.97f, 188.59f, 68.15f, 207.42f);
        path.cubicTo(50.94f, 206.88f, 34.74f, 202.15f, 20.58f, 194.28f);
        path.cubicTo(20.57f, 194.72f, 20.57f, 195.16f, 20.57f, 195.60f);
        path.cubicTo(20.57f, 246.50f, 56.78f, 288.95f, 104.83f, 298.61f);
        path.cubicTo(96.02f, 301.00f, 86.73f, 302.29f, 77.15f, 302.29f);
        path.cubicTo(70.39f, 302.29f, 63.81f, 301.63f, 57.39f, 300.40f);
        path.cubicTo(70.76f, 342.13f, 109.55f, 372.51f, 155.52f, 373.35f);
        path.cubicTo(119.57f, 401.53f, 74.27f, 418.32f, 25.06f, 418.32f);
        path.cubicTo(16.58f, 418.32f, 8.22f, 417.82f, 0.00f, 416.85f);
        path.cubicTo(46.49f, 446.66f, 101.70f, 464.05f, 161.02f, 464.05f);
        path.cubicTo(354.23f, 464.05f, 459.89f, 303.98f, 459.89f, 165.17f);
        path.cubicTo(459.89f, 160.62f, 459.79f, 156.09f, 459.58f, 151.58f);
        path.cubicTo(480.11f, 136.78f, 497.92f, 118.28f, 512.00f, 97.21f);
        // Applies the scale to the path's coordinates after the single contour is complete.
        path.transform(matrix);
        // Stroke-only mode uses the inherited stroke colour and width and skips the fill.
        // Otherwise the fill is drawn with whatever colour reset left on the fill paint, then the
        // transparent stroke.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();

        // In this class the codes are numbered differently: 3 is the transparent stroke colour, 2
        // the butt cap, 0 the miter join and 1 the scaled miter limit. This restores the stroke
        // state set before the path.
        configurePaints(new Integer[] {3, 2, 0, 1});
        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {3, 2, 0, 1});

        /* End Group */
        canvas.restore();

        // Resets the paints to their plain state before the last restore undoes the centring
        // translate.
        configurePaints();

        /* End Group */
        canvas.restore();
    }

    // Resets both paints, then applies the given attribute codes
    private static void configurePaints(Integer... attrs) {
        // Reset clears colour, stroke settings and any xfermode, so every call begins from the
        // same base.
        fillPaint.reset();
        strokePaint.reset();

        if (null != colorFilter) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }

        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Each code sets a separate property, so their order does not matter. Codes above 3 fall
        // to the default case and are ignored. A null element would fail when unboxed for the
        // switch.
        for (Integer attr : attrs) {
            switch (attr) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case 2:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 3:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                default:
            }
        }
    }
}
