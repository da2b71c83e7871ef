/*
 * Draws a fixed vector shape, a pointed outer outline around a round inner contour, fitted and
 * centred in the largest square of the canvas, either filled black or traced with BaseIcon's
 * stroke colour and width. drawIcon derives the scale, translates and zooms the canvas, rebuilds
 * the path in design units, scales it with the matrix and draws it; drawStroked wraps drawIcon
 * with strokeOnly set. The scale, paints, path and matrix are static, so all instances share them
 * and each draw overwrites them. configurePaints resets the paints between steps, and balanced
 * saves and restores leave the caller's canvas state as it was when drawIcon returns normally.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Takes strokeOnly, xfermode, strokeColor and strokeWidth from BaseIcon; every field declared here
 * is static, so an instance carries no drawing state of its own.
 */
public class BadgeIconDrawable extends BaseIcon {
    /**
     * Factor from 512 design units to canvas pixels, set at the start of each drawIcon and also
     * read by configurePaints for the miter limit; it is 0 until the first draw.
     */
    private static float scale;

    //basic Variables
    private static final Paint fillPaint = new Paint();
    /**
     * Both paints are rebuilt from defaults by configurePaints before and after drawing, so
     * settings from one draw, including a clear composite, do not carry into the next.
     */
    private static final Paint strokePaint = new Paint();
    /**
     * Reused on every draw: reset before the outline is built, then transformed in place by
     * matrix, so the coordinates written below are design units, not pixels.
     */
    private static final Path path = new Path();
    /**
     * Holds only the uniform scale; it is reset and set again on each draw, so nothing accumulates
     * across calls.
     */
    private static final Matrix matrix = new Matrix();

    //optional
    protected static ColorFilter colorFilter = null;

    /**
     * strokeOnly is true only for the length of one drawIcon call, which makes that call take the
     * stroke-only branch; there is no finally block, so if drawIcon throws, the flag stays true.
     */
    @Override
    public void drawStroked(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean clear) {
        strokeOnly = true;
        drawIcon(canvas, canvasWidth, canvasHeight, offsetX, offsetY, clear);
        strokeOnly = false;
    }

    /**
     * A design point (x, y) lands at the centring offset plus 0.88 × scale × (x, y): the path's
     * matrix applies scale, and the canvas adds the 0.88 zoom and then the translation. When clear
     * is true, both paints use BaseIcon.xfermode for the drawn outline.
     */
    @Override
    public void drawIcon(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean clear) {
        //initial Scale
        scale = (canvasWidth / 512f) < (canvasHeight / 512f) ? (canvasWidth / 512f) : (canvasHeight / 512f);
        //initial Configuration
        configurePaints();
        //center the icon and apply offset
        canvas.save();
        // The offsetX and offsetY arguments are added after centring. For a 300x600 canvas,
        // scale is min(0.586, 1.172) = 0.586, so x shifts by 0 and y by (600 - 300) / 2 = 150.
        canvas.translate((canvasWidth - 512 * scale) / 2 + offsetX, (canvasHeight - 512 * scale) / 2 + offsetY);

        //apply matrix
        matrix.reset();
        // Uniform scaling keeps the aspect ratio; a canvas with zero width or height gives scale 0
        // and collapses the whole path to one point.
        matrix.setScale(scale, scale);
        // Second saved level, pushed before the zoom; together with the first save and the three
        // after the zoom, five saves are matched by five restores further down.
        canvas.save();
        // These setters give the same result as configurePaints with the four stroke codes: a
        // stroke colour with alpha 0, butt caps, miter joins and a miter limit of 4 × scale, for
        // example 4 × 0.586 ≈ 2.34 on a 300x600 canvas.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);

        //zoomfactor: 0.88
        canvas.scale(0.88f, 0.88f);
        // The 0.88 zoom above acts about the translated origin, the top-left of the 512-unit box;
        // the outline reaches y 579.5, and 579.5 × 0.88 ≈ 510 brings it inside 512.
        canvas.save();
        canvas.save();
        canvas.save();
        //apply fill color
        fillPaint.setColor(Color.parseColor("#000000"));
        // First subpath: a pointed outline from (565.41, 199.96) around through y 0 at the top and
        // y 579.5 at the bottom, ending back at its start point; filling closes it implicitly.
        path.reset();
        path.moveTo(565.41f, 199.96f);
        path.cubicTo(564.54f, 196.72f, 562.39f, 194.57f, 558.93f, 193.49f);
        path.lineTo(464.45f, 162.44f);
        path.lineTo(464.45f, 63.42f);
        path.cubicTo(464.45f, 59.97f, 463.05f, 57.18f, 460.24f, 55.01f);
        path.cubicTo(457.01f, 52.86f, 453.88f, 52.43f, 450.86f, 53.71f);
        path.lineTo(356.38f, 84.13f);
        path.lineTo(298.14f, 3.89f);
        path.cubicTo(296.22f, 1.3f, 293.41f, 0f, 289.74f, 0f);
        path.cubicTo(286.07f, 0f, 283.27f, 1.3f, 281.33f, 3.89f);
        path.lineTo(223.09f, 84.13f);
        path.lineTo(128.61f, 53.71f);
        path.cubicTo(125.58f, 52.42f, 122.46f, 52.86f, 119.23f, 55.01f);
        path.cubicTo(116.42f, 57.18f, 115.02f, 59.98f, 115.02f, 63.42f);
        path.lineTo(115.02f, 162.44f);
        path.lineTo(20.55f, 193.49f);
        path.cubicTo(17.09f, 194.58f, 14.93f, 196.73f, 14.07f, 199.96f);
        path.cubicTo(12.99f, 203.42f, 13.43f, 206.54f, 15.36f, 209.35f);
        path.lineTo(73.61f, 289.58f);
        path.lineTo(15.36f, 369.83f);
        path.cubicTo(13.42f, 372.41f, 12.99f, 375.55f, 14.07f, 379.21f);
        path.cubicTo(14.93f, 382.45f, 17.09f, 384.61f, 20.55f, 385.68f);
        path.lineTo(115.03f, 416.74f);
        path.lineTo(115.03f, 515.76f);
        path.cubicTo(115.03f, 519.21f, 116.43f, 522f, 119.23f, 524.16f);
        path.cubicTo(122.47f, 526.32f, 125.6f, 526.75f, 128.61f, 525.46f);
        path.lineTo(223.09f, 495.04f);
        path.lineTo(281.33f, 575.29f);
        path.cubicTo(283.49f, 578.09f, 286.29f, 579.5f, 289.75f, 579.5f);
        path.cubicTo(293.19f, 579.5f, 296f, 578.1f, 298.16f, 575.29f);
        path.lineTo(356.4f, 495.04f);
        path.lineTo(450.88f, 525.46f);
        path.cubicTo(453.9f, 526.75f, 457.02f, 526.32f, 460.26f, 524.16f);
        path.cubicTo(463.06f, 522f, 464.47f, 519.2f, 464.47f, 515.76f);
        path.lineTo(464.47f, 416.74f);
        path.lineTo(558.95f, 385.69f);
        path.cubicTo(562.4f, 384.61f, 564.56f, 382.45f, 565.43f, 379.22f);
        path.cubicTo(566.5f, 375.55f, 566.07f, 372.42f, 564.14f, 369.83f);
        path.lineTo(505.89f, 289.58f);
        path.lineTo(564.14f, 209.35f);
        path.cubicTo(566.06f, 206.54f, 566.49f, 203.42f, 565.41f, 199.96f);
        // Second subpath: a closed loop of 16 cubic segments around (289.74, 289.58), reaching
        // 476.11 − 289.74 ≈ 186.4 units out to each side.
        path.moveTo(461.39f, 361.9f);
        path.cubicTo(451.57f, 384.88f, 438.31f, 404.72f, 421.59f, 421.43f);
        path.cubicTo(404.88f, 438.16f, 385.03f, 451.42f, 362.06f, 461.23f);
        path.cubicTo(339.08f, 471.05f, 314.98f, 475.95f, 289.74f, 475.95f);
        path.cubicTo(264.5f, 475.95f, 240.4f, 471.05f, 217.43f, 461.23f);
        path.cubicTo(194.45f, 451.42f, 174.6f, 438.16f, 157.89f, 421.43f);
        path.cubicTo(141.18f, 404.72f, 127.91f, 384.87f, 118.09f, 361.9f);
        path.cubicTo(108.28f, 338.93f, 103.38f, 314.82f, 103.38f, 289.58f);
        path.cubicTo(103.38f, 264.35f, 108.28f, 240.24f, 118.09f, 217.27f);
        path.cubicTo(127.91f, 194.29f, 141.17f, 174.46f, 157.89f, 157.73f);
        path.cubicTo(174.6f, 141.02f, 194.45f, 127.75f, 217.43f, 117.94f);
        path.cubicTo(240.39f, 108.13f, 264.5f, 103.22f, 289.74f, 103.22f);
        path.cubicTo(314.98f, 103.22f, 339.08f, 108.13f, 362.05f, 117.94f);
        path.cubicTo(385.02f, 127.75f, 404.87f, 141.02f, 421.59f, 157.73f);
        path.cubicTo(438.3f, 174.46f, 451.57f, 194.3f, 461.39f, 217.27f);
        path.cubicTo(471.2f, 240.23f, 476.11f, 264.35f, 476.11f, 289.58f);
        path.cubicTo(476.11f, 314.82f, 471.2f, 338.93f, 461.39f, 361.9f);
        //apply Path matrix
        path.transform(matrix);
        //apply Composites
        if (clear) {
            // Set after the path is built and before either drawPath, so every draw of the outline
            // uses the composite; the next configurePaints call resets it away.
            fillPaint.setXfermode(BaseIcon.xfermode);
            strokePaint.setXfermode(BaseIcon.xfermode);
        }
        // In this branch the fill is skipped, and the alpha-0 stroke colour is replaced by
        // BaseIcon.strokeColor and strokeWidth. The width is not multiplied by scale, because the
        // scale went into the path, but the canvas zoom still shrinks it to 0.88 of its value.
        if (strokeOnly) {
            strokePaint.setColor(BaseIcon.strokeColor);
            strokePaint.setStrokeWidth(BaseIcon.strokeWidth);
            //draw stroke only
            canvas.drawPath(path, strokePaint);
        } else {
            //draw fill and stroke
            canvas.drawPath(path, fillPaint);
            // The fill is drawn first and the stroke over it; here the stroke paint still has
            // alpha 0 and the Paint default width, as set before the path was built.
            canvas.drawPath(path, strokePaint);
        }
        // Pops the innermost of the three saves pushed after the zoom.
        canvas.restore();
        // Resets both paints, which drops any clear composite, and restores the four stroke
        // settings; the fill colour is set on the next line instead of through COLOR.
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER);
        //reapply bg
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        path.reset();
        //apply Path matrix
        path.transform(matrix);
        //apply Composites
        if (clear) {
            fillPaint.setXfermode(BaseIcon.xfermode);
            strokePaint.setXfermode(BaseIcon.xfermode);
        }
        //draw fill and stroke
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
        canvas.restore();

        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER);
        //reapply bg
        fillPaint.setColor(Color.parseColor("#000000"));
        // Pops the last save pushed after the zoom, leaving the 0.88 zoom and the centring
        // translation in force.
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER);
        //reapply bg
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.save();
        canvas.restore();

        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();

        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();

        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.save();
        canvas.restore();

        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.restore();
        // With no codes, both paints are left at the base setup, anti-aliasing, styles and any
        // colorFilter, with no stroke colour, miter or composite left over from this draw.
        configurePaints();
        //reset paints
        canvas.restore();
    }

    /**
     * Option codes for configurePaints. Only their distinctness matters: the switch matches them
     * by value, and they take effect in the order they are passed, not in numeric order.
     */
    private static final int COLOR = 0;
    private static final int STROKE_CAP = 3;
    private static final int STROKE_JOIN = 1;
    private static final int STROKE_MITER = 2;
    private static final int STROKE_COLOR = 4;

    /**
     * Rebuilds both paints from defaults: reset, the static colorFilter when it is non-null,
     * anti-aliasing, fill and stroke styles, then each code in config_order in turn. An empty call
     * gives just that base, unknown codes match no case and are ignored, repeated codes set the
     * same value again, and a null element throws NullPointerException when it is unboxed to int.
     */
    private static void configurePaints(Integer... config_order) {
        //reset paints
        fillPaint.reset();
        strokePaint.reset();
        //apply color filter if set
        if (colorFilter != null) {
            fillPaint.setColorFilter(colorFilter);
            strokePaint.setColorFilter(colorFilter);
        }
        //base styles
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        for (int config : config_order) {
            switch (config) {
                case STROKE_CAP:
                    strokePaint.setStrokeCap(Paint.Cap.BUTT);
                    break;
                case STROKE_JOIN:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
                    break;
                case STROKE_MITER:
                    // Reads the static scale, so the limit is right only after drawIcon has set
                    // scale for the current canvas; before any draw, scale is 0 and so is the
                    // limit.
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case STROKE_COLOR:
                    strokePaint.setColor(Color.argb(0, 0, 0, 0));
                    break;
                case COLOR:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
            }
        }
    }
}
