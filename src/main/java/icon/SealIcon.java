/*
 * Draws a fixed vector icon, one closed curved outline, onto an Android Canvas, scaled uniformly
 * to fit a caller-given box and centred in it with an extra offset. draw builds the shape in a
 * shared static Path and scales it with a shared Matrix. It then fills the shape or, with the
 * inherited outlined flag set by drawOutlined, strokes it in the outline color and width.
 * applyPaintOps returns the shared static paints to a baseline between groups, and each canvas
 * save has a matching restore.
 */
package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

public class SealIcon extends BaseIconDrawable {
    /**
     * Static, so every instance and call reuses them; draw resets paints and path before use, so
     * state from an earlier call does not carry over.
     */
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path outlinePath = new Path();
    private static final Matrix transformMatrix = new Matrix();
    /**
     * When non-null, applyPaintOps puts this filter on both paints after every reset.
     */
    protected static ColorFilter colorFilter = null;
    /**
     * Set at the start of draw and read by applyPaintOps code 2, so it must be computed before any
     * call passing 2.
     */
    private static float scale;

    /**
     * Turns on the inherited outlined flag for a single draw, which strokes the shape in
     * outlineColor at outlineWidth instead of filling it, then turns it off.
     */
    @Override
    public void drawOutlined(Canvas canvas, float boxWidth, float boxHeight, float transX, float transY, boolean erase) {
        outlined = true;
        draw(canvas, boxWidth, boxHeight, transX, transY, erase);
        outlined = false;
    }

    /**
     * For a 600 x 300 box, 600/512 = 1.171875 and 300/512 = 0.5859375, so the scale is the
     * smaller, 0.5859375, and the 512 square maps to 300 x 300.
     */
    @Override
    public void draw(Canvas canvas, float boxWidth, float boxHeight, float transX, float transY, boolean erase) {
        // Calculate scale to fit icon inside viewport
        scale = boxWidth / 512f < boxHeight / 512f ? boxWidth / 512f : boxHeight / 512f;

        applyPaintOps();

        // Move canvas to give view X and Y transX and transY
        canvas.save();
        // Continuing the 600 x 300 example, the x offset is (600 - 300)/2 = 150 and the y offset
        // is 0, each plus transX or transY. The final restore undoes this translate.
        canvas.translate((boxWidth - scale * 512f) / 2 + transX, (boxHeight - scale * 512f) / 2 + transY);

        // Scale the transform matrix
        transformMatrix.reset();
        // Scaling lives in the matrix applied to the path, not on the canvas, so outlineWidth and
        // other stroke widths stay in canvas pixels. The shape spans y 0 to 474, and 474 x 1.08 =
        // 511.92 keeps it inside the 512 square.
        transformMatrix.setScale(1.08f * scale, 1.08f * scale);

        // <g>
        canvas.save();

        // Stroke paint gets alpha 0 and a miter limit that scales with the icon; applyPaintOps
        // codes 4, 3, 1 and 2 restore these after later resets.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4f * scale);

        // <g>
        canvas.save();

        // <g>
        canvas.save();

        // <path>
        canvas.save();

        fillPaint.setColor(Color.parseColor("#000000"));

        // Clears geometry left from an earlier call, then builds one closed subpath, mostly cubic
        // curves, from about x 21 to 453 and y 0 to 474; its top and bottom points both sit at x
        // 235.52.
        outlinePath.reset();

        outlinePath.moveTo(421.52f, 160.0f);
        outlinePath.cubicTo(424.19f, 126.0f, 434.52f, 95.0f, 452.52f, 67.0f);
        outlinePath.lineTo(383.52f, 0.0f);
        outlinePath.cubicTo(361.52f, 18.67f, 336.52f, 28.67f, 308.52f, 30.0f);
        outlinePath.cubicTo(282.52f, 32.67f, 258.19f, 28.0f, 235.52f, 16.0f);
        outlinePath.cubicTo(212.19f, 27.33f, 187.85f, 32.0f, 162.52f, 30.0f);
        outlinePath.cubicTo(135.85f, 28.0f, 112.19f, 19.0f, 91.52f, 3.0f);
        outlinePath.lineTo(22.52f, 69.0f);
        outlinePath.cubicTo(39.19f, 98.33f, 48.52f, 128.67f, 50.52f, 160.0f);
        outlinePath.cubicTo(51.19f, 174.67f, 46.85f, 195.0f, 37.52f, 221.0f);
        outlinePath.cubicTo(32.19f, 235.0f, 28.19f, 247.33f, 25.52f, 258.0f);
        outlinePath.cubicTo(23.52f, 268.67f, 22.19f, 277.0f, 21.52f, 283.0f);
        outlinePath.cubicTo(20.85f, 310.33f, 28.85f, 335.0f, 45.52f, 357.0f);
        outlinePath.cubicTo(58.19f, 373.67f, 79.52f, 391.67f, 109.52f, 411.0f);
        outlinePath.cubicTo(141.52f, 427.0f, 166.19f, 437.0f, 183.52f, 441.0f);
        outlinePath.cubicTo(185.52f, 441.67f, 188.02f, 442.83f, 191.02f, 444.5f);
        outlinePath.cubicTo(194.02f, 446.17f, 196.52f, 447.33f, 198.52f, 448.0f);
        outlinePath.lineTo(212.52f, 454.0f);
        outlinePath.cubicTo(223.85f, 460.67f, 231.52f, 467.33f, 235.52f, 474.0f);
        outlinePath.cubicTo(240.19f, 466.67f, 247.85f, 460.0f, 258.52f, 454.0f);
        outlinePath.cubicTo(267.19f, 450.67f, 273.52f, 448.0f, 277.52f, 446.0f);
        outlinePath.cubicTo(284.19f, 443.33f, 287.85f, 441.67f, 288.52f, 441.0f);
        outlinePath.cubicTo(292.52f, 439.67f, 297.52f, 437.67f, 303.52f, 435.0f);
        outlinePath.lineTo(325.52f, 427.0f);
        outlinePath.cubicTo(342.19f, 421.67f, 354.52f, 416.33f, 362.52f, 411.0f);
        outlinePath.cubicTo(391.19f, 391.67f, 412.19f, 374.0f, 425.52f, 358.0f);
        outlinePath.cubicTo(442.19f, 336.0f, 450.52f, 311.0f, 450.52f, 283.0f);
        outlinePath.cubicTo(449.19f, 270.33f, 443.52f, 250.33f, 433.52f, 223.0f);
        outlinePath.cubicTo(424.19f, 195.67f, 420.19f, 174.67f, 421.52f, 160.0f);

        // Apply transform to outlinePath
        outlinePath.transform(transformMatrix);

        // Set before drawing because applyPaintOps resets both paints, which also clears any
        // earlier xfermode.
        if (erase) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

        // Outlined mode strokes only; otherwise the path is filled and then stroked with the
        // alpha-0 stroke paint.
        if (outlined) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(outlinePath, strokePaint);
        } else {
            canvas.drawPath(outlinePath, fillPaint);
            canvas.drawPath(outlinePath, strokePaint);
        }

        // </path>
        canvas.restore();

        // Resets the paints after each group closes; codes 4, 3, 1 and 2 restore the stroke
        // settings, and the next line restores the black fill.
        applyPaintOps(4, 3, 1, 2);

        fillPaint.setColor(Color.parseColor("#000000"));

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2);

        fillPaint.setColor(Color.parseColor("#000000"));

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2);

        fillPaint.setColor(Color.parseColor("#000000"));

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        // The save/restore pairs from here on hold no drawing and leave the canvas unchanged; only
        // these applyPaintOps calls act, and code 0 restores the black fill.
        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // <g>
        canvas.save();

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // </g>
        canvas.restore();

        // Leaves the shared paints at the baseline before the last restore undoes the centring
        // translate.
        applyPaintOps();

        // </g>
        canvas.restore();
    }

    /**
     * Rebuilds both paints from scratch, then applies one setting per code: 0 black fill, 1 miter
     * join, 2 miter limit of 4 x scale, 3 butt cap, 4 stroke color with alpha 0. The codes change
     * different properties, so order and repeats do not matter; other values are ignored, and a
     * call with no codes gives only the baseline.
     */
    private static void applyPaintOps(Integer... nums) {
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

        for (int i : nums) {
            switch (i) {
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
            }
        }
    }
}
