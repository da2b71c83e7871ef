/*
 * Draws a fixed vector figure, fitted and centred in a width × height box through a 512-unit
 * design space: one path with an outer and an inner contour, then a smaller round path, both
 * filled black. drawIcon does all the drawing, and drawStroke reruns it with the inherited
 * outlineOnly flag raised so each path is only stroked with outlineColor and outlineWidth. The
 * paints, path, matrix and scale are static, so every instance shares them. applyPaintSettings
 * resets both paints between shapes and reads the static scale, so drawIcon sets scale before any
 * preset that uses it.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class LensIcon extends BaseIconDrawable {

    /**
     * Fit factor from the 512-unit design box to the target size. It is written at the start of
     * each drawIcon call, and preset 2 in applyPaintSettings reads it for the miter limit.
     */
    private static float scale;
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path path = new Path();
    private static final Matrix matrix = new Matrix();
    /**
     * When non-null, it is reattached to both paints on every reset, so it tints every shape.
     * Because it is static, setting it affects all LensIcon instances.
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
        // Uses the smaller axis ratio so the 512 box fits both ways: width 256 and height 128 give
        // min(0.5, 0.25) = 0.25.
        scale = width / 512f < height / 512f ? width / 512f : height / 512f;

        applyPaintSettings();

        canvas.save();
        // Centres the scaled box in the spare space of the longer axis. With the numbers above, x
        // shifts by (256 − 128) / 2 = 64 plus offsetX, and y by 0 plus offsetY.
        canvas.translate((width - scale * 512f) / 2F + offsetX, (height - scale * 512f) / 2F + offsetY);

        matrix.reset();
        // The fit scale goes into the path points, not the canvas. So outlineWidth set later is
        // not multiplied by scale, only by the 0.93 canvas scale below.
        matrix.setScale(scale, scale);

        canvas.save();

        // The stroke colour is fully transparent, so in the fill branch the second drawPath adds
        // no visible colour. These four calls match presets 4, 3, 1 and 2.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // Shrinks everything by 0.93 around the translated origin. The outer contour reaches x =
        // 548.16 in design units, and 548.16 × 0.93 ≈ 509.8, which keeps it inside the 512 box.
        canvas.scale(0.93F, 0.93F);

        canvas.save();

        canvas.save();

        canvas.save();

        fillPaint.setColor(Color.parseColor("#000000"));

        path.reset();
        // The first contour is the outer outline. The second, started by the next moveTo at
        // (364.45, 400.99), runs the opposite way round a centre near (274.08, 310.63), so under
        // the default non-zero winding fill it is left as a hole.
        path.moveTo(526.76f, 131.04f);
        path.cubicTo(512.48f, 116.77f, 495.26f, 109.63f, 475.08f, 109.63f);
        path.lineTo(411.13f, 109.63f);
        path.lineTo(396.57f, 70.81f);
        path.cubicTo(392.96f, 61.48f, 386.34f, 53.44f, 376.73f, 46.68f);
        path.cubicTo(367.11f, 39.92f, 357.27f, 36.54f, 347.18f, 36.54f);
        path.lineTo(201.0f, 36.54f);
        path.cubicTo(190.91f, 36.54f, 181.06f, 39.92f, 171.44f, 46.68f);
        path.cubicTo(161.83f, 53.44f, 155.22f, 61.48f, 151.6f, 70.81f);
        path.lineTo(137.04f, 109.63f);
        path.lineTo(73.09f, 109.63f);
        path.cubicTo(52.91f, 109.63f, 35.69f, 116.77f, 21.41f, 131.04f);
        path.cubicTo(7.14f, 145.32f, 0.0f, 162.54f, 0.0f, 182.72f);
        path.lineTo(0.0f, 438.53f);
        path.cubicTo(0.0f, 458.71f, 7.14f, 475.94f, 21.41f, 490.21f);
        path.cubicTo(35.69f, 504.49f, 52.91f, 511.63f, 73.09f, 511.63f);
        path.lineTo(475.08f, 511.63f);
        path.cubicTo(495.25f, 511.63f, 512.48f, 504.49f, 526.75f, 490.21f);
        path.cubicTo(541.03f, 475.94f, 548.16f, 458.71f, 548.16f, 438.53f);
        path.lineTo(548.16f, 182.72f);
        path.cubicTo(548.17f, 162.54f, 541.03f, 145.32f, 526.76f, 131.04f);
        path.moveTo(364.45f, 400.99f);
        path.cubicTo(339.42f, 426.02f, 309.3f, 438.54f, 274.08f, 438.54f);
        path.cubicTo(238.87f, 438.54f, 208.75f, 426.02f, 183.72f, 400.99f);
        path.cubicTo(158.69f, 375.97f, 146.18f, 345.84f, 146.18f, 310.63f);
        path.cubicTo(146.18f, 275.42f, 158.7f, 245.3f, 183.72f, 220.27f);
        path.cubicTo(208.75f, 195.24f, 238.87f, 182.73f, 274.08f, 182.73f);
        path.cubicTo(309.3f, 182.73f, 339.42f, 195.24f, 364.45f, 220.27f);
        path.cubicTo(389.48f, 245.3f, 401.99f, 275.42f, 401.99f, 310.63f);
        path.cubicTo(401.99f, 345.84f, 389.48f, 375.96f, 364.45f, 400.99f);
        // Bakes the fit scale into the points, so the coordinates above stay in design units until
        // now.
        path.transform(matrix);

        // Both paints take clearXfermode only after the last reset, because every
        // applyPaintSettings call would remove it.
        if (eraseSymbol) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Outline mode replaces the transparent stroke colour and default width with the inherited
        // outline settings, and skips the fill.
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        // This reset drops the xfermode and any outline colour and width from the first shape,
        // which is why they are applied again before the second path is drawn.
        applyPaintSettings(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();

        path.reset();
        // A round path of radius about 82 (356.31 − 274.08) around the same centre as the hole of
        // radius about 128 (401.99 − 274.08). It sits inside the hole with a gap between them.
        path.moveTo(274.08f, 228.4f);
        path.cubicTo(251.43f, 228.4f, 232.07f, 236.44f, 215.98f, 252.53f);
        path.cubicTo(199.9f, 268.62f, 191.86f, 287.98f, 191.86f, 310.63f);
        path.cubicTo(191.86f, 333.28f, 199.9f, 352.65f, 215.98f, 368.73f);
        path.cubicTo(232.07f, 384.81f, 251.43f, 392.86f, 274.08f, 392.86f);
        path.cubicTo(296.73f, 392.86f, 316.1f, 384.81f, 332.19f, 368.73f);
        path.cubicTo(348.27f, 352.65f, 356.31f, 333.28f, 356.31f, 310.63f);
        path.cubicTo(356.31f, 287.98f, 348.27f, 268.62f, 332.19f, 252.53f);
        path.cubicTo(316.1f, 236.45f, 296.73f, 228.4f, 274.08f, 228.4f);
        path.transform(matrix);

        if (eraseSymbol) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        // Preset 0 also restores the black fill. Codes 0–4 in this class do not mean the same as
        // codes in StarBadgeIcon, where 0–3 map to stroke settings.
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));

        canvas.restore();
        applyPaintSettings(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));

        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        canvas.save();
        canvas.restore();
        applyPaintSettings(4, 3, 1, 2, 0);
        // All pairs above are balanced, so two saves remain. This restore undoes the 0.93 scale,
        // and the last one undoes the centring translate, leaving the canvas as the caller passed
        // it.
        canvas.restore();
        // Leaves the shared paints in the base state with no presets applied.
        applyPaintSettings();
        canvas.restore();
    }

    // Resets both paints, then applies each listed preset code in order.
    private static void applyPaintSettings(Integer... settings) {
        // Resetting first means no setting from an earlier shape carries over. Codes outside 0–4
        // fall through the switch, and an empty call leaves only the base setup below.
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

        // Codes are applied in order, but each sets a different property. Preset 2 follows the
        // last computed scale: scale 0.25 gives a miter limit of 4 × 0.25 = 1.
        for (int setting : settings) {
            switch (setting) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case 2:
                    strokePaint.setStrokeMiter(4f * scale);
                    break;
                case 3:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case 4:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
            }
        }
    }
}
