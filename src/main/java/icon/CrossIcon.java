/*
 * Draws a fixed vector icon onto an Android Canvas, scaled uniformly to fit a caller-given box and
 * centred in it with an extra offset. draw builds each shape in one shared Path in source units
 * and scales it with a shared Matrix. It then fills the shape or, when the inherited outlined flag
 * is set, strokes it in the outline color and width; drawOutlined only wraps draw with that flag.
 * Paints, path, matrix and scale are static and shared by every instance. applyPaintOps returns
 * the paints to a baseline between groups, and every canvas save has a matching restore, so the
 * caller's canvas matrix and clip are unchanged afterwards.
 */
package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

public class CrossIcon extends BaseIconDrawable {
    /**
     * Reused by every draw call and every instance; draw resets all of them before use, so no
     * geometry or paint setting from an earlier call reaches the next one.
     */
    private static final Paint fillPaint = new Paint();
    private static final Paint strokePaint = new Paint();
    private static final Path outlinePath = new Path();
    private static final Matrix transformMatrix = new Matrix();
    /**
     * When non-null, applyPaintOps attaches this filter to both paints after each reset, so it
     * applies to every shape despite the resets between groups.
     */
    protected static ColorFilter colorFilter = null;
    /**
     * Written at the start of draw and read by applyPaintOps code 2, so it must be computed before
     * any applyPaintOps call that passes 2.
     */
    private static float scale;

    /**
     * Sets the inherited outlined flag for one draw call, so every shape is stroked in
     * outlineColor at outlineWidth instead of filled, then clears the flag again.
     */
    @Override
    public void drawOutlined(Canvas canvas, float boxWidth, float boxHeight, float transX, float transY, boolean erase) {
        outlined = true;
        draw(canvas, boxWidth, boxHeight, transX, transY, erase);
        outlined = false;
    }

    /**
     * The scale is the smaller of boxWidth/512 and boxHeight/512, so a 512-unit square fits the
     * box on both axes; for a 256 x 1024 box it is min(0.5, 2.0) = 0.5.
     */
    @Override
    public void draw(Canvas canvas, float boxWidth, float boxHeight, float transX, float transY, boolean erase) {
        // Calculate scale to fit icon inside viewport
        scale = boxWidth / 512f < boxHeight / 512f ? boxWidth / 512f : boxHeight / 512f;

        // Called with no codes, after scale is known, so both paints start from the baseline of
        // reset, color filter, anti-alias and fill or stroke style.
        applyPaintOps();

        // Move canvas to give view X and Y transX and transY
        canvas.save();
        // Centres the scaled 512 square; in the 256 x 1024 example the x offset is (256 - 256)/2 =
        // 0 and the y offset is (1024 - 256)/2 = 384, each plus transX or transY. The save just
        // above is undone by the final restore.
        canvas.translate((boxWidth - scale * 512f) / 2 + transX, (boxHeight - scale * 512f) / 2 + transY);

        // Scale the transform matrix
        transformMatrix.reset();
        // Scaling happens in this matrix, which is applied to the path, not on the canvas, so
        // stroke widths such as outlineWidth stay in canvas pixels. With factor 1.72 the outer
        // shape, 297 units wide, becomes 510.84 units and stays inside the 512 square.
        transformMatrix.setScale(1.72f * scale, 1.72f * scale);

        // <g>
        canvas.save();

        // Gives the stroke paint alpha 0, a butt cap, a miter join and a miter limit that grows
        // with the icon; applyPaintOps codes 4, 3, 1 and 2 restore the same settings after later
        // resets.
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

        // First shape: one closed plus-shaped outline from about 44 to 253 units on each axis,
        // with rounded outer corners. The reset removes geometry left in the shared path by an
        // earlier call.
        outlinePath.reset();

        outlinePath.moveTo(242.16f, 110.92f);
        outlinePath.lineTo(186.06f, 110.93f);
        outlinePath.lineTo(186.07f, 54.81f);
        outlinePath.cubicTo(186.07f, 52.03f, 184.97f, 49.37f, 183.01f, 47.41f);
        outlinePath.cubicTo(181.05f, 45.45f, 178.38f, 44.35f, 175.61f, 44.35f);
        outlinePath.lineTo(121.42f, 44.36f);
        outlinePath.cubicTo(115.64f, 44.36f, 110.96f, 49.04f, 110.96f, 54.81f);
        outlinePath.lineTo(110.95f, 110.94f);
        outlinePath.lineTo(54.85f, 110.95f);
        outlinePath.cubicTo(49.07f, 110.95f, 44.39f, 115.63f, 44.39f, 121.4f);
        outlinePath.lineTo(44.38f, 175.62f);
        outlinePath.cubicTo(44.38f, 178.39f, 45.48f, 181.05f, 47.45f, 183.01f);
        outlinePath.cubicTo(49.41f, 184.98f, 52.07f, 186.08f, 54.84f, 186.08f);
        outlinePath.lineTo(110.94f, 186.07f);
        outlinePath.lineTo(110.93f, 242.19f);
        outlinePath.cubicTo(110.93f, 244.96f, 112.04f, 247.63f, 114.0f, 249.59f);
        outlinePath.cubicTo(115.96f, 251.55f, 118.62f, 252.65f, 121.39f, 252.65f);
        outlinePath.cubicTo(121.39f, 252.65f, 121.39f, 252.65f, 121.39f, 252.65f);
        outlinePath.lineTo(175.59f, 252.64f);
        outlinePath.cubicTo(181.36f, 252.64f, 186.04f, 247.96f, 186.04f, 242.18f);
        outlinePath.lineTo(186.05f, 186.06f);
        outlinePath.lineTo(242.16f, 186.05f);
        outlinePath.cubicTo(247.93f, 186.05f, 252.61f, 181.37f, 252.61f, 175.59f);
        outlinePath.lineTo(252.62f, 121.38f);
        outlinePath.cubicTo(252.62f, 118.61f, 251.52f, 115.95f, 249.55f, 113.98f);
        outlinePath.cubicTo(247.59f, 112.02f, 244.93f, 110.92f, 242.16f, 110.92f);

        // Apply transform to outlinePath
        outlinePath.transform(transformMatrix);

        // The xfermode is set again before each shape because applyPaintOps resets both paints,
        // which also clears any xfermode set earlier.
        if (erase) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

        // Outlined mode only strokes. Otherwise the path is filled and then stroked with the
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

        // Resets the paints between groups; codes 4, 3, 1 and 2 restore the alpha-0 stroke color,
        // butt cap, miter join and scaled miter limit, and the next line restores the black fill.
        applyPaintOps(4, 3, 1, 2);

        fillPaint.setColor(Color.parseColor("#000000"));

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2);

        fillPaint.setColor(Color.parseColor("#000000"));

        // <g>
        canvas.save();

        // <path>
        canvas.save();

        // Second shape, built in the same shared path: a rounded square from 0 to 297 units, then
        // a separate subpath, started by a new moveTo, that traces a larger plus outline around
        // the first shape. The path's fill rule decides how the two subpaths combine when filled.
        outlinePath.reset();

        outlinePath.moveTo(263.54f, 0.0f);
        outlinePath.lineTo(33.47f, 0.0f);
        outlinePath.cubicTo(15.01f, 0.0f, 0.0f, 15.01f, 0.0f, 33.47f);
        outlinePath.lineTo(0.0f, 263.53f);
        outlinePath.cubicTo(0.0f, 281.99f, 15.01f, 297.0f, 33.47f, 297.0f);
        outlinePath.lineTo(263.53f, 297.0f);
        outlinePath.cubicTo(281.99f, 297.0f, 297.0f, 281.99f, 297.0f, 263.54f);
        outlinePath.lineTo(297.0f, 33.47f);
        outlinePath.cubicTo(297.0f, 15.01f, 281.99f, 0.0f, 263.54f, 0.0f);
        outlinePath.moveTo(267.25f, 175.6f);
        outlinePath.cubicTo(267.25f, 189.43f, 255.99f, 200.69f, 242.16f, 200.69f);
        outlinePath.lineTo(200.69f, 200.7f);
        outlinePath.lineTo(200.68f, 242.19f);
        outlinePath.cubicTo(200.68f, 256.02f, 189.42f, 267.28f, 175.59f, 267.28f);
        outlinePath.lineTo(121.39f, 267.29f);
        outlinePath.cubicTo(114.68f, 267.29f, 108.38f, 264.68f, 103.64f, 259.94f);
        outlinePath.cubicTo(98.9f, 255.2f, 96.29f, 248.9f, 96.29f, 242.19f);
        outlinePath.lineTo(96.3f, 200.72f);
        outlinePath.lineTo(54.84f, 200.72f);
        outlinePath.cubicTo(48.14f, 200.72f, 41.84f, 198.11f, 37.09f, 193.37f);
        outlinePath.cubicTo(32.35f, 188.63f, 29.74f, 182.33f, 29.74f, 175.62f);
        outlinePath.lineTo(29.75f, 121.4f);
        outlinePath.cubicTo(29.75f, 107.57f, 41.01f, 96.31f, 54.85f, 96.31f);
        outlinePath.lineTo(96.31f, 96.3f);
        outlinePath.lineTo(96.32f, 54.81f);
        outlinePath.cubicTo(96.32f, 40.98f, 107.58f, 29.72f, 121.42f, 29.72f);
        outlinePath.lineTo(175.61f, 29.71f);
        outlinePath.cubicTo(175.61f, 29.71f, 175.61f, 29.71f, 175.61f, 29.71f);
        outlinePath.cubicTo(182.31f, 29.71f, 188.62f, 32.32f, 193.36f, 37.06f);
        outlinePath.cubicTo(198.1f, 41.8f, 200.71f, 48.1f, 200.71f, 54.81f);
        outlinePath.lineTo(200.7f, 96.29f);
        outlinePath.lineTo(242.16f, 96.28f);
        outlinePath.cubicTo(248.86f, 96.28f, 255.17f, 98.89f, 259.91f, 103.64f);
        outlinePath.cubicTo(264.65f, 108.38f, 267.26f, 114.68f, 267.26f, 121.38f);
        outlinePath.lineTo(267.25f, 175.6f);

        // Apply transform to outlinePath
        outlinePath.transform(transformMatrix);

        if (erase) {
            fillPaint.setXfermode(xfermode);
            strokePaint.setXfermode(xfermode);
        }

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

        // Code 0 restores the black fill inside applyPaintOps, so no separate setColor line
        // follows here.
        applyPaintOps(4, 3, 1, 2, 0);

        // </g>
        canvas.restore();

        applyPaintOps(4, 3, 1, 2, 0);

        // </g>
        canvas.restore();

        // The save/restore pairs from here on hold no drawing and leave the canvas unchanged; only
        // the applyPaintOps calls between them act, each resetting the paints again.
        applyPaintOps(4, 3, 1, 2);

        fillPaint.setColor(Color.parseColor("#000000"));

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
     * join, 2 miter limit of 4 x scale, 3 butt cap, 4 stroke color with alpha 0. Each code changes
     * a different property, so their order and any repeats do not change the result. Other values
     * are ignored, and a call with no codes gives only the baseline.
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
