/*
 * Draws one vector outline, designed in a 512 by 512 box, onto a Canvas at the largest uniform
 * scale that fits the given width and height, centred and then nudged by the offsets. drawIcon
 * does the work: it computes the shared static scale, centres the canvas, scales the path
 * coordinates through the shared Matrix, and draws the path either as a fill plus a transparent
 * stroke or, when the inherited strokeOnly flag is set, as a stroke only. drawStrokeOnly sets that
 * flag around a drawIcon call. configurePaints rebuilds both static paints from scratch before and
 * after each group, so no paint setting lasts past the group that set it.
 */
package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

public class BearIconDrawer extends BaseIconDrawable {
    /**
     * Uniform scale factor from design units to pixels; it is static, so every instance shares it,
     * and configurePaints code 2 reads it, so drawIcon must assign it before that code is applied.
     */
    private static float scale;
    /**
     * Both paints, the path and the matrix are static and reused on every draw, so each draw
     * resets them instead of allocating new objects.
     */
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    /**
     * When non-null, every configurePaints call applies this filter to both paints. Nothing in
     * this class assigns it.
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
        // The flag is only raised for the length of one drawIcon call. drawIcon reads it to choose
        // stroke-only output, and lowering it afterwards returns later plain drawIcon calls to
        // fill mode.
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
        // Takes the smaller of the two ratios so the whole 512 box fits. For example, width 256
        // and height 512 give ratios 0.5 and 1.0, so scale is 0.5.
        scale = (width / 512) < (height / 512) ? (width / 512) : (height / 512);
        // Called with no codes, so it only resets the paints, applies the filter, anti-aliasing
        // and styles. None of that depends on scale.
        configurePaints();
        canvas.save();
        // Centres the scaled box in the target area. With width 256, height 512 and scale 0.5 the
        // box is 256 square, so the shift is (0, 128) plus the offsets. The matching restore is
        // the last call in drawIcon.
        canvas.translate(((width - (512 * scale)) / 2) + offsetX, ((height - (512 * scale)) / 2) + offsetY);

        matrix.reset();
        // The path is built in 512-unit design coordinates and scaled by this matrix, not by the
        // canvas, so the canvas stays at pixel scale and stroke widths keep their pixel values.
        matrix.setScale(scale, scale);

        canvas.save();

        // Fully transparent by default, so in fill mode the second drawPath with this paint leaves
        // no visible mark. Stroke-only mode replaces this colour.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        // The miter limit is multiplied by scale, so it grows and shrinks with the drawn size.
        strokePaint.setStrokeMiter(4 * scale);
        // Shrinks everything drawn after it by 1 percent around the canvas origin, which is the
        // top-left corner of the centred box after the translate, so the shape also moves slightly
        // toward that corner.
        canvas.scale(0.99f, 0.99f);

        /* Group */
        canvas.save();

        /* Group */
        canvas.save();

        /* Group */
        canvas.save();

        /* Path */
        fillPaint.setColor(Color.parseColor("#000000"));
        // The path is shared across calls, so it must be cleared first, or the new contours would
        // be appended to the previous ones.
        path.reset();
        path.moveTo(458.8f, 297.04f);
        path.cubicTo(458.8f, 263.05f, 431.24f, 235.48f, 397.24f, 235.48f);
        path.cubicTo(383.38f, 235.48f, 370.64f, 240.12f, 360.35f, 247.84f);
        path.cubicTo(352.83f, 240.35f, 344.43f, 233.80f, 335.41f, 228.11f);
        path.cubicTo(355.84f, 208.00f, 368.54f, 180.05f, 368.54f, 149.12f);
        path.cubicTo(368.54f, 138.83f, 367.03f, 128.91f, 364.41f, 119.45f);
        path.cubicTo(392.87f, 114.67f, 414.57f, 89.99f, 414.57f, 60.18f);
        path.cubicTo(414.57f, 26.95f, 387.63f, 0.00f, 354.39f, 0.00f);
        path.cubicTo(326.31f, 0.00f, 302.80f, 19.25f, 296.15f, 45.25f);
        path.cubicTo(284.15f, 40.80f, 271.22f, 38.25f, 257.68f, 38.25f);
        path.cubicTo(244.87f, 38.25f, 232.62f, 40.54f, 221.19f, 44.52f);
        path.cubicTo(214.29f, 18.90f, 190.95f, 0.00f, 163.14f, 0.00f);
        path.cubicTo(129.91f, 0.00f, 102.96f, 26.94f, 102.96f, 60.18f);
        path.cubicTo(102.96f, 89.27f, 123.60f, 113.53f, 151.03f, 119.13f);
        path.cubicTo(148.36f, 128.68f, 146.82f, 138.70f, 146.82f, 149.11f);
        path.cubicTo(146.82f, 180.51f, 159.93f, 208.81f, 180.92f, 228.97f);
        path.cubicTo(172.34f, 234.53f, 164.33f, 240.88f, 157.15f, 248.08f);
        path.cubicTo(146.81f, 240.20f, 133.94f, 235.47f, 119.93f, 235.47f);
        path.cubicTo(85.93f, 235.47f, 58.36f, 263.03f, 58.36f, 297.03f);
        path.cubicTo(58.36f, 329.56f, 83.62f, 356.13f, 115.59f, 358.37f);
        path.cubicTo(115.97f, 364.78f, 116.66f, 371.11f, 117.86f, 377.27f);
        path.cubicTo(89.29f, 397.86f, 85.11f, 442.50f, 108.88f, 478.20f);
        path.cubicTo(133.11f, 514.60f, 177.14f, 527.86f, 207.21f, 507.84f);
        path.cubicTo(214.55f, 502.95f, 220.35f, 496.51f, 224.62f, 489.08f);
        path.cubicTo(235.61f, 491.78f, 247.04f, 493.37f, 258.87f, 493.37f);
        path.cubicTo(270.76f, 493.37f, 282.23f, 491.77f, 293.28f, 489.05f);
        path.cubicTo(297.55f, 496.50f, 303.35f, 502.94f, 310.71f, 507.84f);
        path.cubicTo(340.78f, 527.86f, 384.81f, 514.60f, 409.04f, 478.20f);
        path.cubicTo(432.86f, 442.43f, 428.62f, 397.68f, 399.91f, 377.15f);
        path.cubicTo(401.09f, 371.02f, 401.78f, 364.72f, 402.16f, 358.35f);
        path.cubicTo(433.86f, 355.82f, 458.80f, 329.36f, 458.80f, 297.04f);
        // Starts a second closed contour inside the outer outline. The same paints fill and stroke
        // it.
        path.moveTo(268.15f, 414.98f);
        path.lineTo(266.70f, 414.75f);
        path.cubicTo(208.03f, 390.65f, 185.41f, 333.27f, 211.25f, 309.18f);
        path.cubicTo(237.10f, 285.08f, 266.71f, 314.37f, 266.71f, 314.37f);
        path.lineTo(266.92f, 314.37f);
        path.cubicTo(266.92f, 314.37f, 296.53f, 285.08f, 322.38f, 309.18f);
        path.cubicTo(348.21f, 333.27f, 326.83f, 390.88f, 268.15f, 414.98f);
        // Scales the path's own coordinates in place. This must come after all contours are added
        // so that both contours are scaled.
        path.transform(matrix);

        // The inherited xfermode is applied only to this draw. The following configurePaints call
        // resets both paints, which removes it again.
        if (remove) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

        // Stroke-only mode uses the inherited stroke colour and width and skips the fill.
        // Otherwise the fill is drawn first, then the stroke, which is transparent unless changed
        // above.
        if (strokeOnly) {
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(strokeWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }
        // Closes the innermost of the three groups opened above. The two restores that follow
        // close the other two.
        canvas.restore();

        // Codes 4, 3, 1 and 2 rebuild the stroke paint's transparent colour, butt cap, miter join
        // and scaled miter limit, matching the defaults set before the path. The fill colour is
        // then set directly.
        configurePaints(new Integer[] {4, 3, 1, 2});
        fillPaint.setColor(Color.parseColor("#000000"));
        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2});
        fillPaint.setColor(Color.parseColor("#000000"));
        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2});
        fillPaint.setColor(Color.parseColor("#000000"));

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        // From here each rebuild also includes code 0, which sets the fill paint to black inside
        // configurePaints instead of through a separate call.
        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

         configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* Group */
        canvas.save();

        /* End Group */
        canvas.restore();

        // Restores the save made before the 0.99 scale, ending that scaling.
        configurePaints(new Integer[] {4, 3, 1, 2, 0});

        /* End Group */
        canvas.restore();

        // Returns both paints to their plain reset state before the final restore, which undoes
        // the centring translate.
        configurePaints();

        /* End Group */
        canvas.restore();
    }

    // Resets both paints, then applies the given attribute codes
    private static void configurePaints(Integer... attrs) {
        // Paint.reset also clears any xfermode, colour and stroke settings, so each call starts
        // from the same base no matter what was set before.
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

        // Codes are applied in array order, but each code sets a different property, so their
        // order does not change the result. A null element would throw a NullPointerException when
        // the Integer is unboxed for the switch.
        for (Integer attr : attrs) {
            switch (attr) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case 3:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                // Any code outside 0 to 4 is ignored without error.
                default:
            }
        }
    }
}
