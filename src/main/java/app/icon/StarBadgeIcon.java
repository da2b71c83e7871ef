/*
 * Draws one closed vector path, fitted and centred in a width × height box through a 512-unit
 * design space, then enlarged by 1.04 on the canvas. drawIcon builds the path and transforms it by
 * the fit scale. It then either fills the path and strokes it with a transparent colour, or, when
 * drawStroke has raised the inherited outlineOnly flag, only strokes it with outlineColor and
 * outlineWidth. The paints, path, matrix and scale are static and shared by all instances.
 * applyPaintSettings resets both paints before applying preset codes, one of which reads the
 * current scale.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class StarBadgeIcon extends BaseIconDrawable {

    /**
     * Fit factor set at the start of each drawIcon call. Preset 1 in applyPaintSettings multiplies
     * it by 4 for the miter limit, so it must be set before that preset runs.
     */
    private static float scale;
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    /**
     * Reattached to both paints on each reset when non-null. Because it is static, it applies to
     * every StarBadgeIcon.
     */
    protected static ColorFilter colorFilter = null;

    @Override
    public void drawStroke(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean eraseSymbol) {
        outlineOnly = true;
        drawIcon(canvas, width, height, offsetX, offsetY, eraseSymbol);
        outlineOnly = false;
    }

    @Override
    public void drawIcon(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean eraseSymbol) {
        // Takes the smaller ratio so the 512 box fits both axes: width 1024 and height 512 give
        // min(2, 1) = 1.
        scale = width / 512f < height / 512f ? width / 512f : height / 512f;

        applyPaintSettings();

        canvas.save();
        // With those numbers, the box shifts right by (1024 − 512) / 2 = 256 plus offsetX, and
        // down by 0 plus offsetY.
        canvas.translate((width - scale * 512f) / 2F + offsetX, (height - scale * 512f) / 2F + offsetY);

        matrix.reset();
        // The fit scale goes into the path points through this matrix instead of the canvas, so
        // outlineWidth is scaled only by the 1.04 canvas factor.
        matrix.setScale(scale, scale);

        canvas.save();

        // With a transparent stroke colour, the stroke draw in fill mode leaves no visible colour.
        // These settings equal presets 3, 2, 0 and 1.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // Enlarges about the translated origin, so a design point at x = 481.45 lands at 481.45 ×
        // 1.04 × scale ≈ 500.7 × scale.
        canvas.scale(1.04F, 1.04F);

        canvas.save();

        path.reset();
        // A single contour, brought back to its starting point (481.45, 72.88) by the last
        // cubicTo. With only one moveTo, the fill has no inner contour to leave open.
        path.moveTo(481.45F, 72.88F);
        path.cubicTo(467.9F, 58.95F, 446.79F, 55.62F, 429.62F, 64.73F);
        path.cubicTo(371.1F, 95.71F, 303.93F, 150.16F, 262.71F, 244.29F);
        path.cubicTo(266.77F, 154.39F, 266.55F, 160.12F, 266.49F, 158.77F);
        path.cubicTo(266.27F, 153.93F, 264.28F, 149.61F, 261.21F, 146.33F);
        path.cubicTo(269.07F, 139.24F, 294.21F, 115.29F, 314.16F, 82.04F);
        path.cubicTo(329.78F, 56.01F, 337.9F, 37.59F, 341.66F, 27.91F);
        path.cubicTo(342.41F, 25.98F, 342.27F, 23.82F, 341.27F, 22.01F);
        path.cubicTo(340.27F, 20.2F, 338.52F, 18.91F, 336.49F, 18.52F);
        path.lineTo(330.75F, 17.4F);
        path.cubicTo(327.41F, 16.74F, 324.1F, 18.59F, 322.9F, 21.77F);
        path.cubicTo(318.31F, 33.85F, 307.15F, 62.56F, 300.31F, 74.99F);
        path.cubicTo(284.59F, 103.51F, 265.92F, 127.2F, 256.28F, 138.69F);
        path.cubicTo(253.95F, 141.47F, 250.51F, 143.08F, 246.88F, 143.08F);
        path.lineTo(246.86F, 143.08F);
        path.cubicTo(243.28F, 143.08F, 239.88F, 141.49F, 237.58F, 138.75F);
        path.cubicTo(227.95F, 127.28F, 209.25F, 103.56F, 193.51F, 74.99F);
        path.cubicTo(186.66F, 62.56F, 175.51F, 33.85F, 170.92F, 21.77F);
        path.cubicTo(169.71F, 18.59F, 166.4F, 16.74F, 163.06F, 17.4F);
        path.lineTo(157.32F, 18.52F);
        path.cubicTo(155.29F, 18.91F, 153.54F, 20.2F, 152.54F, 22.01F);
        path.cubicTo(151.55F, 23.82F, 151.4F, 25.98F, 152.15F, 27.91F);
        path.cubicTo(155.91F, 37.59F, 164.03F, 56.01F, 179.65F, 82.04F);
        path.cubicTo(199.74F, 115.53F, 225.12F, 139.59F, 232.78F, 146.49F);
        path.cubicTo(229.27F, 150.17F, 227.07F, 155.06F, 227.33F, 160.54F);
        path.lineTo(231.11F, 244.33F);
        path.cubicTo(189.88F, 150.16F, 122.7F, 95.71F, 64.19F, 64.71F);
        path.cubicTo(47.01F, 55.61F, 25.9F, 58.92F, 12.36F, 72.86F);
        path.cubicTo(-1.18F, 86.79F, -3.89F, 107.99F, 5.7F, 124.89F);
        path.lineTo(10.86F, 133.97F);
        path.cubicTo(25.84F, 160.35F, 32.67F, 190.57F, 30.49F, 220.81F);
        path.cubicTo(29.53F, 234.17F, 34.16F, 247.32F, 43.28F, 257.12F);
        path.cubicTo(52.4F, 266.92F, 65.18F, 272.49F, 78.57F, 272.49F);
        path.lineTo(131.08F, 272.49F);
        path.cubicTo(111.36F, 277.07F, 90.9F, 283.62F, 71.64F, 293.14F);
        path.cubicTo(63.74F, 297.05F, 57.54F, 303.73F, 54.24F, 311.91F);
        path.lineTo(23.29F, 388.68F);
        path.cubicTo(17.36F, 403.41F, 21.68F, 420.28F, 33.95F, 430.34F);
        path.lineTo(80.38F, 468.4F);
        path.cubicTo(91.0F, 477.1F, 105.67F, 478.99F, 118.16F, 473.26F);
        path.cubicTo(148.12F, 459.53F, 200.82F, 427.34F, 220.3F, 365.18F);
        path.lineTo(232.68F, 279.12F);
        path.lineTo(238.67F, 411.65F);
        path.cubicTo(238.87F, 415.85F, 242.25F, 419.33F, 246.54F, 419.52F);
        path.cubicTo(251.09F, 419.72F, 254.95F, 416.2F, 255.16F, 411.65F);
        path.lineTo(261.14F, 279.16F);
        path.lineTo(273.52F, 365.18F);
        path.cubicTo(292.98F, 427.33F, 345.69F, 459.52F, 375.66F, 473.28F);
        path.cubicTo(388.13F, 479.0F, 402.81F, 477.11F, 413.43F, 468.41F);
        path.lineTo(459.86F, 430.34F);
        path.cubicTo(472.13F, 420.3F, 476.45F, 403.41F, 470.53F, 388.69F);
        path.lineTo(439.58F, 311.92F);
        path.cubicTo(436.28F, 303.73F, 430.08F, 297.05F, 422.19F, 293.15F);
        path.cubicTo(402.92F, 283.62F, 382.45F, 277.07F, 362.72F, 272.49F);
        path.lineTo(415.25F, 272.49F);
        path.cubicTo(428.64F, 272.49F, 441.42F, 266.92F, 450.54F, 257.12F);
        path.cubicTo(459.66F, 247.33F, 464.28F, 234.18F, 463.31F, 220.83F);
        path.cubicTo(461.14F, 190.57F, 467.98F, 160.35F, 482.95F, 133.97F);
        path.lineTo(488.12F, 124.91F);
        path.cubicTo(497.71F, 108.0F, 494.99F, 86.81F, 481.45F, 72.88F);
        // Applies the fit scale only after every point is added, so all coordinates above are in
        // design units.
        path.transform(matrix);

        // The clear mode must be set after the last reset and before drawing. The next
        // applyPaintSettings call removes it again.
        if (eraseSymbol) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Outline mode overwrites the transparent colour and default width with the inherited
        // values, and skips the fill.
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // This class never sets fillPaint's colour, so the fill uses whatever colour the reset
            // leaves on the paint.
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        // Resets both paints, which drops the xfermode and outline settings. Here the codes mean
        // transparent stroke colour (3), butt cap (2), miter join (0) and miter limit (1), unlike
        // LensIcon, where 0 sets the fill colour.
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.save();

        // The alternating restore/save pairs keep the depth at three. This restore drops the last
        // of those saves, the next undoes the 1.04 scale, and the final one undoes the centring
        // translate, so the canvas ends as the caller passed it.
        canvas.restore();
        applyPaintSettings(3, 2, 0, 1);
        canvas.restore();
        // Leaves the shared paints in the base state with no presets applied.
        applyPaintSettings();
        canvas.restore();
    }

    // Resets both paints, then applies each listed preset code in order.
    private static void applyPaintSettings(Integer... settings) {
        // Resetting first ensures no xfermode, outline colour or width from a previous draw
        // survives. Unknown codes fall through the switch and are ignored.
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

        // Each code sets a different property, so their order does not change the result. Preset 1
        // with scale 0.5 sets a miter limit of 4 × 0.5 = 2.
        for (int setting : settings) {
            switch (setting) {
                case 0:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 1:
                    strokePaint.setStrokeMiter(4f * scale);
                    break;
                case 2:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 3:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }
}
