/*
 * Draws a fixed vector shape, a rounded body outline with eight small capsule-shaped bars, fitted
 * and centred in the largest square of the canvas, either filled black or traced with BaseIcon's
 * stroke colour and width. drawIcon derives the scale, translates and zooms the canvas, rebuilds
 * the path in design units, scales it with the matrix and draws it once; drawStroked wraps
 * drawIcon with strokeOnly set. Scale, paints, path and matrix are static, so all instances share
 * them and every draw overwrites them, and configurePaints rebuilds the paints between steps. The
 * saves and restores balance, so a normal return leaves the caller's canvas as it was.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Inherits strokeOnly, xfermode, strokeColor and strokeWidth from BaseIcon; all of its own fields
 * are static, so drawing state lives at class level, not per instance.
 */
public class BugIconDrawable extends BaseIcon {
    /**
     * Pixels per design unit, chosen fresh by each drawIcon and also read by configurePaints when
     * it sets the miter limit; it stays 0 until the first draw.
     */
    private static float scale;

    //basic Variables
    private static final Paint fillPaint = new Paint();
    /**
     * configurePaints resets both paints to Paint defaults before rebuilding them, which is what
     * removes a clear composite and the stroke-only colour and width after each draw.
     */
    private static final Paint strokePaint = new Paint();
    /**
     * Rebuilt in design units on every draw and then scaled in place by matrix; the reset before
     * building is what stops the outlines of successive draws from piling up.
     */
    private static final Path path = new Path();
    /**
     * Only ever carries the uniform scale, reset and set again at the start of each draw.
     */
    private static final Matrix matrix = new Matrix();

    //optional
    protected static ColorFilter colorFilter = null;

    /**
     * Sets strokeOnly for one drawIcon call so that call outlines instead of filling; the flag is
     * cleared only if drawIcon returns normally, with no finally block.
     */
    @Override
    public void drawStroked(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean clear) {
        strokeOnly = true;
        drawIcon(canvas, canvasWidth, canvasHeight, offsetX, offsetY, clear);
        strokeOnly = false;
    }

    /**
     * Pixel position of a design point is the centring offset plus 1.03 × scale × (x, y): the
     * matrix scales the path itself, then the canvas applies the 1.03 zoom and the translation. A
     * true clear flag switches both paints to BaseIcon.xfermode for the drawn outline.
     */
    @Override
    public void drawIcon(Canvas canvas, float canvasWidth, float canvasHeight, float offsetX, float offsetY, boolean clear) {
        //initial Scale
        scale = (canvasWidth / 512f) < (canvasHeight / 512f) ? (canvasWidth / 512f) : (canvasHeight / 512f);
        //initial Configuration
        configurePaints();
        //center the icon and apply offset
        canvas.save();
        // The offsetX and offsetY arguments are added after centring. For a 1024x768
        // canvas, scale is min(2, 1.5) = 1.5, so x shifts by (1024 - 768) / 2 = 128 and y by 0,
        // before the offsets.
        canvas.translate((canvasWidth - 512 * scale) / 2 + offsetX, (canvasHeight - 512 * scale) / 2 + offsetY);

        //apply matrix
        matrix.reset();
        // The scale is the same on both axes, so the shape keeps its proportions; a zero-sized
        // side makes scale 0 and every point maps to the origin.
        matrix.setScale(scale, scale);
        // Level pushed before the zoom; this save and the first one are popped by the last two
        // restores of the method, after the three saves below have been popped.
        canvas.save();
        // Same settings configurePaints would give with the four stroke codes: alpha-0 stroke
        // colour, butt caps, miter joins and a miter limit of 4 × scale, which is 6 for the
        // 1024x768 example.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);

        //zoomfactor: 1.03
        canvas.scale(1.03f, 1.03f);
        // The 1.03 zoom just applied acts about the translated origin; the lowest outline point, y
        // 497.25, maps to 497.25 × 1.03 ≈ 512.2 design units.
        canvas.save();
        canvas.save();
        canvas.save();
        //apply fill color
        fillPaint.setColor(Color.parseColor("#000000"));
        // First subpath: the body outline from (303.96, 129.45) up to near y 0 and down to
        // (250.95, 497.25), ending back at its start point, so a fill treats it as closed.
        path.reset();
        path.moveTo(303.96f, 129.45f);
        path.cubicTo(318.19f, 110.7f, 334.86f, 93.62f, 351.19f, 78.84f);
        path.cubicTo(361.92f, 69.13f, 353.66f, 55.17f, 342.61f, 52.79f);
        path.cubicTo(341.04f, 52.32f, 339.36f, 51.99f, 337.43f, 52.03f);
        path.cubicTo(312.5f, 52.55f, 292.66f, 60.35f, 276.11f, 73.31f);
        path.cubicTo(279.75f, 56.24f, 284.81f, 39.5f, 291.97f, 23.31f);
        path.cubicTo(297.82f, 10.07f, 288.43f, -1.88f, 274.18f, 0.25f);
        path.cubicTo(260.57f, 2.29f, 247.05f, 1.21f, 233.49f, 4.18f);
        path.cubicTo(225.96f, 5.82f, 222.52f, 11.22f, 222.21f, 17.03f);
        path.cubicTo(221.9f, 18.52f, 221.74f, 20.12f, 221.93f, 21.94f);
        path.cubicTo(223.95f, 40.8f, 224.76f, 59.69f, 224.33f, 78.56f);
        path.cubicTo(207.24f, 64.31f, 184.69f, 56.37f, 161.55f, 54.66f);
        path.cubicTo(145.13f, 53.45f, 141.16f, 76.12f, 153.61f, 83.92f);
        path.cubicTo(174.25f, 96.87f, 191.71f, 113.31f, 201.21f, 133.82f);
        path.cubicTo(168.14f, 115.26f, 122.37f, 104.93f, 79.91f, 148.29f);
        path.cubicTo(1.54f, 228.34f, 70.12f, 416.14f, 248.09f, 496.2f);
        path.lineTo(250.95f, 497.25f);
        path.cubicTo(428.92f, 417.19f, 495.3f, 228.33f, 416.92f, 148.29f);
        path.cubicTo(377.94f, 108.47f, 336.14f, 113.92f, 303.96f, 129.45f);
        // Eight bar subpaths follow, each opened by its own moveTo: 19.13 units wide with straight
        // sides 38.25 long, here x 91.5 to 110.63 and y 249.55 to 287.8, and half-round ends of
        // two cubics each; their centres sit at x 101.06, 168, 244.5, 330.56 and 397.5.
        path.moveTo(110.63f, 287.8f);
        path.cubicTo(110.63f, 293.09f, 106.35f, 297.36f, 101.06f, 297.36f);
        path.cubicTo(95.78f, 297.36f, 91.5f, 293.09f, 91.5f, 287.8f);
        path.lineTo(91.5f, 249.55f);
        path.cubicTo(91.5f, 244.26f, 95.78f, 239.99f, 101.06f, 239.99f);
        path.cubicTo(106.35f, 239.99f, 110.63f, 244.26f, 110.63f, 249.55f);
        path.lineTo(110.63f, 287.8f);
        path.moveTo(177.56f, 364.3f);
        path.cubicTo(177.56f, 369.59f, 173.29f, 373.86f, 168.0f, 373.86f);
        path.cubicTo(162.71f, 373.86f, 158.44f, 369.59f, 158.44f, 364.3f);
        path.lineTo(158.44f, 326.05f);
        path.cubicTo(158.44f, 320.76f, 162.71f, 316.49f, 168.0f, 316.49f);
        path.cubicTo(173.29f, 316.49f, 177.56f, 320.76f, 177.56f, 326.05f);
        path.lineTo(177.56f, 364.3f);
        path.moveTo(177.56f, 201.74f);
        path.cubicTo(177.56f, 207.03f, 173.29f, 211.3f, 168.0f, 211.3f);
        path.cubicTo(162.71f, 211.3f, 158.44f, 207.03f, 158.44f, 201.74f);
        path.lineTo(158.44f, 163.49f);
        path.cubicTo(158.44f, 158.2f, 162.71f, 153.93f, 168.0f, 153.93f);
        path.cubicTo(173.29f, 153.93f, 177.56f, 158.2f, 177.56f, 163.49f);
        path.lineTo(177.56f, 201.74f);
        path.moveTo(254.06f, 459.93f);
        path.cubicTo(254.06f, 465.22f, 249.79f, 469.49f, 244.5f, 469.49f);
        path.cubicTo(239.21f, 469.49f, 234.94f, 465.22f, 234.94f, 459.93f);
        path.lineTo(234.94f, 421.68f);
        path.cubicTo(234.94f, 416.39f, 239.21f, 412.12f, 244.5f, 412.12f);
        path.cubicTo(249.79f, 412.12f, 254.06f, 416.39f, 254.06f, 421.68f);
        path.lineTo(254.06f, 459.93f);
        path.moveTo(254.06f, 287.8f);
        path.cubicTo(254.06f, 293.09f, 249.79f, 297.36f, 244.5f, 297.36f);
        path.cubicTo(239.21f, 297.36f, 234.94f, 293.09f, 234.94f, 287.8f);
        path.lineTo(234.94f, 249.55f);
        path.cubicTo(234.94f, 244.26f, 239.21f, 239.99f, 244.5f, 239.99f);
        path.cubicTo(249.79f, 239.99f, 254.06f, 244.26f, 254.06f, 249.55f);
        path.lineTo(254.06f, 287.8f);
        path.moveTo(340.13f, 364.3f);
        path.cubicTo(340.13f, 369.59f, 335.85f, 373.86f, 330.56f, 373.86f);
        path.cubicTo(325.27f, 373.86f, 321.0f, 369.59f, 321.0f, 364.3f);
        path.lineTo(321.0f, 326.05f);
        path.cubicTo(321.0f, 320.76f, 325.27f, 316.49f, 330.56f, 316.49f);
        path.cubicTo(335.85f, 316.49f, 340.12f, 320.76f, 340.12f, 326.05f);
        path.lineTo(340.12f, 364.3f);
        path.moveTo(340.13f, 201.74f);
        path.cubicTo(340.13f, 207.03f, 335.85f, 211.3f, 330.56f, 211.3f);
        path.cubicTo(325.27f, 211.3f, 321.0f, 207.03f, 321.0f, 201.74f);
        path.lineTo(321.0f, 163.49f);
        path.cubicTo(321.0f, 158.2f, 325.27f, 153.93f, 330.56f, 153.93f);
        path.cubicTo(335.85f, 153.93f, 340.12f, 158.2f, 340.12f, 163.49f);
        path.lineTo(340.12f, 201.74f);
        path.moveTo(407.06f, 287.8f);
        path.cubicTo(407.06f, 293.09f, 402.79f, 297.36f, 397.5f, 297.36f);
        path.cubicTo(392.21f, 297.36f, 387.94f, 293.09f, 387.94f, 287.8f);
        path.lineTo(387.94f, 249.55f);
        path.cubicTo(387.94f, 244.26f, 392.21f, 239.99f, 397.5f, 239.99f);
        path.cubicTo(402.79f, 239.99f, 407.06f, 244.26f, 407.06f, 249.55f);
        path.lineTo(407.06f, 287.8f);
        //apply Path matrix
        path.transform(matrix);
        //apply Composites
        if (clear) {
            // Applied after the path is complete and before drawing, so the outline's draws use
            // the composite; the following configurePaints resets it.
            fillPaint.setXfermode(BaseIcon.xfermode);
            strokePaint.setXfermode(BaseIcon.xfermode);
        }
        // Stroke-only mode skips the fill and swaps the alpha-0 stroke colour for
        // BaseIcon.strokeColor and strokeWidth. The width is not scaled by scale, since that went
        // into the path, but the 1.03 canvas zoom enlarges it slightly.
        if (strokeOnly) {
            strokePaint.setColor(BaseIcon.strokeColor);
            strokePaint.setStrokeWidth(BaseIcon.strokeWidth);
            //draw stroke only
            canvas.drawPath(path, strokePaint);
        } else {
            //draw fill and stroke
            canvas.drawPath(path, fillPaint);
            // Fill first, then the stroke on top; the stroke here still carries alpha 0 and the
            // Paint default width.
            canvas.drawPath(path, strokePaint);
        }
        // Pops the innermost of the three saves made after the zoom; unlike the fill, the stroke
        // codes below are reapplied before each later step.
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER);
        //reapply bg
        fillPaint.setColor(Color.parseColor("#000000"));
        // Pops the middle one of the three saves made after the zoom.
        canvas.restore();
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER);
        //reapply bg
        fillPaint.setColor(Color.parseColor("#000000"));
        // Pops the last save made after the zoom; the zoom and translation still hold until the
        // final two restores.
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

        // Rebuilds the paints with the stroke codes and a black fill just before the restore that
        // removes the 1.03 zoom.
        configurePaints(STROKE_COLOR, STROKE_CAP, STROKE_JOIN, STROKE_MITER, COLOR);
        //reset Color
        canvas.restore();
        // A call with no codes leaves only anti-aliasing, the two styles and any colorFilter on
        // the shared paints; the restore that follows undoes the centring translation.
        configurePaints();
        //reset paints
        canvas.restore();
    }

    /**
     * Codes consumed by configurePaints; the switch compares them by value, and they are applied
     * in argument order, so only their being distinct matters.
     */
    private static final int COLOR = 0;
    private static final int STROKE_CAP = 3;
    private static final int STROKE_JOIN = 1;
    private static final int STROKE_MITER = 2;
    private static final int STROKE_COLOR = 4;

    /**
     * Resets both paints, reapplies the static colorFilter if it is non-null, sets anti-aliasing
     * and the fill and stroke styles, then applies each code in the order given. With no arguments
     * only that base remains; a code matching no case does nothing, a repeated code sets the same
     * value twice, and a null element fails with NullPointerException on unboxing.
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
                    // Depends on the static scale from the latest drawIcon; called before any
                    // draw, it sets a miter limit of 0.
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
