/*
 * Renders fixed vector artwork onto an Android Canvas. Each draw fits a design box into the
 * requested width and height, centres it, and paints a series of hard-coded contours. The draw
 * methods share one set of static Paint, Path and Matrix objects and a static scale. The scale is
 * computed first because the paint-reset helper reads it for the miter limit. Every contour
 * follows one cycle: reset the paints, rebuild the path, map it through the matrix, then fill and
 * stroke it, or in outline mode stroke it alone with the inherited outline colour and width. The
 * nested yin-yang drawable repeats this pattern with its own static objects and a 516 by 512 box.
 */
package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

/**
 * Векторная иконка, отрисовываемая набором контуров на Canvas.
 */
public class PathIcon extends BaseIconDrawable {

    /**
     * Shared by every PathIcon instance. drawIcon writes it before the first configurePaints call,
     * and code 2 in configurePaints reads it to size the miter limit, so that order must be kept.
     */
    private static float scale;

    // Инструменты для рисования
    private static final Paint fillPaint = new Paint();
    /**
     * These paints, the path and the matrix are reused by every draw of every instance, and each
     * contour resets and rebuilds them in place. Two draws running at once would overwrite each
     * other's settings.
     */
    private static final Paint strokePaint = new Paint();
    /**
     * Cleared and rebuilt for each contour, then mapped in place by the matrix, so its points are
     * already in canvas units when drawPath sees them.
     */
    private static final Path path = new Path();
    /**
     * Holds only a uniform scale and is applied to path geometry rather than to the canvas, so
     * stroke widths such as outlineWidth are not multiplied by it.
     */
    private static final Matrix matrix = new Matrix();

    /**
     * When non-null it is re-applied to both paints after every reset in configurePaints. Because
     * it is static, one assignment affects every instance.
     */
    protected static ColorFilter colorFilter = null;

    /**
     * Draws the same contours stroke-only by raising the inherited outlineOnly flag for the
     * duration of one drawIcon call.
     */
    @Override
    public void drawOutline(
            Canvas canvas,
            float width,
            float height,
            float offsetX,
            float offsetY,
            boolean clear) {
        outlineOnly = true;
        drawIcon(
                canvas,
                width,
                height,
                offsetX,
                offsetY,
                clear);
        // Lowered again so that later plain drawIcon calls on this instance fill as usual.
        outlineOnly = false;
    }

    /**
     * Fits a 512-unit design box into width x height, centers it and shifts it by offsetX/offsetY.
     * With clear, both paints get clearXfermode. The canvas save stack ends at the depth
     * it had on entry.
     */
    @Override
    public void drawIcon(
            Canvas canvas,
            float width,
            float height,
            float offsetX,
            float offsetY,
            boolean clear) {

        // Вычисляем масштаб под размер Canvas
        float scaleX = width / 512f;
        float scaleY = height / 512f;
        // Takes the smaller ratio so the square box fits both sides. For 1024 x 512, scaleX is 2
        // and scaleY is 1, so scale is 1.
        scale = scaleX < scaleY ? scaleX : scaleY;

        // Сброс всех paint'ов до начальных значений
        configurePaints();

        // Центрирование фигуры
        canvas.save();
        // With 1024 x 512 and scale 1 the shift is (256 + offsetX, 0 + offsetY). Because it is a
        // canvas transform, it moves fills and strokes alike.
        canvas.translate(
                ((width  - scale * 512f) / 2f) + offsetX,
                ((height - scale * 512f) / 2f) + offsetY);

        matrix.reset();
        // The path, not the canvas, gets this factor, so the written coordinates grow by scale *
        // 1.22 while stroke widths stay in canvas units.
        matrix.setScale(
                scale * 1.22f,
                scale * 1.22f);

        canvas.save();

        // configurePaints() with no codes leaves the stroke paint at its defaults, so these four
        // settings are applied by hand. Alpha 0 means the stroke pass in fill mode adds no visible
        // colour when no transfer mode is set.
        strokePaint.setColor(Color.argb(0,0,0,0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        // The miter limit follows the fit: 4 at scale 1, 2 at scale 0.5.
        strokePaint.setStrokeMiter(4 * scale);

        // With the save at the translate and the one after the matrix, these three bring the depth
        // to five. Each contour then restores one level and saves it again, and the closing
        // restores unwind all five.
        canvas.save();
        canvas.save();
        canvas.save();

        fillPaint.setColor(Color.parseColor("#000000"));
        // Each contour starts from an empty path; without this reset the previous contour's
        // segments would be drawn again.
        path.reset();
        // Points are written in unscaled design units. The transform below multiplies them by
        // scale * 1.22, and the canvas translate then positions them.
        path.moveTo(54.73f, 134.58f); path.lineTo(55.13f, 137.52f); path.cubicTo(61.08f, 145.31f, 74.52f, 160.79f, 97.61f, 176.85f); path.lineTo(102.11f, 175.5f); path.cubicTo(109.81f, 156.23f, 123.58f, 128.08f, 135.0f, 111.55f); path.lineTo(135.06f, 111.46f); path.cubicTo(177.93f, 44.35f, 232.95f, 22.33f, 271.55f, 15.66f); path.lineTo(271.98f, 9.86f); path.cubicTo(258.12f, 5.31f, 244.09f, 2.42f, 229.09f, 1.02f); path.cubicTo(223.12f, 0.46f, 217.71f, 0.0f, 212.03f, 0.0f); path.cubicTo(204.49f, 0.0f, 197.19f, 0.85f, 189.04f, 2.66f); path.cubicTo(163.79f, 8.29f, 139.98f, 22.49f, 114.13f, 47.34f); path.cubicTo(86.81f, 73.61f, 67.44f, 102.01f, 54.88f, 134.2f); path.lineTo(54.73f, 134.58f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        // Paint.reset inside configurePaints drops any transfer mode, so clear mode is re-applied
        // for every contour rather than once per draw.
        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            // Colour and width are set per contour because the reset before each contour returns
            // them to defaults. The width stays in canvas pixels since the matrix moves only the
            // path.
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        // Pops the level saved for this contour, dropping the depth from five to four.
        canvas.restore();
        // Codes 4, 3, 1, 2 give the transparent stroke, butt cap, miter join and scale-based miter
        // limit, so the next contour strokes like the first.
        configurePaints(4, 3, 1, 2);
        // Sets the same black fill that code 0 would give.
        fillPaint.setColor(Color.parseColor("#000000"));
        // Back to depth five. This restore-then-save pair around each contour repeats for every
        // shape below.
        canvas.save();

        path.reset();
        path.moveTo(100.93f, 291.18f); path.cubicTo(125.69f, 299.73f, 152.19f, 304.06f, 179.69f, 304.06f); path.lineTo(179.69f, 304.06f); path.cubicTo(189.62f, 304.06f, 199.89f, 303.5f, 210.22f, 302.38f); path.cubicTo(217.54f, 301.6f, 224.76f, 300.38f, 232.41f, 299.09f); path.lineTo(234.12f, 298.8f); path.lineTo(236.58f, 295.35f); path.cubicTo(231.88f, 267.16f, 220.91f, 241.07f, 205.69f, 221.88f); path.lineTo(202.76f, 220.8f); path.cubicTo(201.88f, 220.97f, 200.99f, 221.15f, 200.22f, 221.29f); path.cubicTo(184.15f, 224.34f, 168.05f, 224.59f, 152.65f, 222.03f); path.cubicTo(103.84f, 213.89f, 64.09f, 188.15f, 34.51f, 145.52f); path.cubicTo(30.46f, 139.67f, 26.96f, 133.53f, 24.07f, 128.28f); path.lineTo(18.64f, 128.66f); path.cubicTo(7.32f, 158.11f, 2.22f, 191.64f, 2.01f, 203.04f); path.lineTo(2.48f, 204.7f); path.cubicTo(6.33f, 210.77f, 16.01f, 225.83f, 22.68f, 234.67f); path.cubicTo(42.67f, 261.15f, 69.0f, 280.17f, 100.93f, 291.18f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        // From here on code 0 is passed, so configurePaints itself sets the black fill and no
        // separate setColor follows.
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        path.reset();
        path.moveTo(43.46f, 112.19f); path.cubicTo(55.15f, 88.16f, 69.47f, 66.59f, 86.02f, 48.1f); path.lineTo(81.95f, 43.73f); path.cubicTo(64.95f, 56.81f, 49.9f, 72.79f, 37.22f, 91.21f); path.cubicTo(36.0f, 92.97f, 33.89f, 96.44f, 32.33f, 99.05f); path.lineTo(32.27f, 102.04f); path.cubicTo(34.17f, 105.46f, 36.15f, 108.94f, 38.17f, 112.39f); path.lineTo(43.46f, 112.19f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        path.reset();
        path.moveTo(128.48f, 163.8f); path.cubicTo(125.53f, 170.55f, 123.01f, 177.42f, 120.33f, 184.69f); path.lineTo(119.73f, 186.33f); path.lineTo(121.5f, 190.18f); path.cubicTo(141.11f, 197.45f, 161.58f, 201.29f, 180.69f, 201.29f); path.cubicTo(187.55f, 201.29f, 194.26f, 200.8f, 200.62f, 199.84f); path.lineTo(203.01f, 197.83f); path.cubicTo(203.3f, 196.97f, 203.59f, 196.12f, 203.84f, 195.37f); path.cubicTo(209.19f, 179.87f, 216.92f, 165.85f, 226.82f, 153.72f); path.cubicTo(258.12f, 115.39f, 300.19f, 93.66f, 351.88f, 89.15f); path.cubicTo(356.24f, 88.77f, 360.87f, 88.59f, 366.46f, 88.59f); path.cubicTo(368.31f, 88.59f, 370.17f, 88.61f, 372.03f, 88.64f); path.lineTo(374.4f, 83.74f); path.cubicTo(354.46f, 59.29f, 327.88f, 38.22f, 318.08f, 32.38f); path.lineTo(316.41f, 31.96f); path.cubicTo(309.22f, 32.29f, 291.33f, 33.22f, 280.37f, 34.62f); path.cubicTo(247.46f, 38.82f, 217.88f, 52.23f, 192.47f, 74.48f); path.cubicTo(165.68f, 97.94f, 144.15f, 127.99f, 128.48f, 163.8f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        path.reset();
        // This contour reaches the largest x of the artwork, 415.99, which the matrix maps to
        // about 507.5 at scale 1, inside the 512-unit box.
        path.moveTo(397.22f, 117.73f); path.cubicTo(396.3f, 115.79f, 394.35f, 112.23f, 392.87f, 109.57f); path.lineTo(390.3f, 108.03f); path.cubicTo(386.41f, 107.96f, 382.35f, 107.94f, 378.39f, 107.97f); path.lineTo(375.92f, 112.65f); path.cubicTo(390.9f, 134.78f, 402.42f, 157.96f, 410.17f, 181.54f); path.lineTo(413.03f, 180.88f); path.lineTo(413.04f, 183.6f); path.lineTo(413.04f, 180.88f); path.lineTo(415.99f, 180.2f); path.cubicTo(413.15f, 158.94f, 406.83f, 137.92f, 397.22f, 117.73f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        path.reset();
        // This contour holds the largest y, 418.0, which becomes about 510 at scale 1, still
        // inside the 512-unit box.
        path.moveTo(187.3f, 402.49f); path.cubicTo(167.95f, 402.49f, 148.95f, 400.53f, 130.84f, 396.67f); path.lineTo(129.06f, 402.37f); path.cubicTo(148.87f, 410.64f, 170.22f, 415.78f, 192.52f, 417.65f); path.cubicTo(194.64f, 417.83f, 198.71f, 417.94f, 201.75f, 418.0f); path.lineTo(204.38f, 416.56f); path.cubicTo(205.76f, 414.28f, 207.94f, 410.64f, 210.44f, 406.29f); path.lineTo(207.64f, 401.8f); path.cubicTo(200.79f, 402.25f, 193.95f, 402.49f, 187.3f, 402.49f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        path.reset();
        // Same cycle as the contours above: empty path, design-unit points, matrix mapping, then
        // clear mode and fill or outline drawing.
        path.moveTo(351.18f, 111.58f); path.lineTo(350.88f, 111.21f); path.lineTo(348.15f, 110.1f); path.cubicTo(338.42f, 111.36f, 318.3f, 115.27f, 292.86f, 127.25f); path.lineTo(291.78f, 131.82f); path.cubicTo(304.62f, 148.12f, 322.12f, 174.12f, 330.74f, 192.27f); path.lineTo(330.78f, 192.37f); path.cubicTo(354.3f, 237.64f, 362.15f, 283.04f, 354.12f, 327.31f); path.cubicTo(352.18f, 337.97f, 349.34f, 348.42f, 345.66f, 358.37f); path.lineTo(350.47f, 361.64f); path.cubicTo(361.3f, 351.93f, 370.78f, 341.25f, 379.46f, 329.0f); path.cubicTo(387.54f, 317.59f, 393.2f, 308.96f, 398.05f, 293.48f); path.cubicTo(405.79f, 268.79f, 405.39f, 241.08f, 396.78f, 206.27f); path.cubicTo(387.67f, 169.48f, 372.76f, 138.51f, 351.18f, 111.58f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        path.reset();
        path.moveTo(288.73f, 160.51f); path.cubicTo(284.37f, 154.59f, 279.68f, 148.97f, 274.7f, 143.01f); path.lineTo(273.6f, 141.68f); path.lineTo(269.37f, 141.29f); path.cubicTo(247.39f, 159.56f, 230.39f, 182.18f, 221.48f, 204.99f); path.lineTo(222.02f, 208.06f); path.cubicTo(222.62f, 208.74f, 223.21f, 209.42f, 223.73f, 210.01f); path.cubicTo(234.49f, 222.39f, 242.77f, 236.09f, 248.33f, 250.73f); path.cubicTo(265.9f, 296.99f, 263.69f, 344.3f, 241.77f, 391.33f); path.cubicTo(238.76f, 397.78f, 235.21f, 403.89f, 232.14f, 409.03f); path.lineTo(235.2f, 413.53f); path.cubicTo(266.35f, 408.47f, 297.88f, 395.98f, 307.83f, 390.42f); path.lineTo(309.03f, 389.17f); path.cubicTo(312.33f, 382.79f, 320.47f, 366.84f, 324.74f, 356.63f); path.cubicTo(337.54f, 326.02f, 340.7f, 293.7f, 334.13f, 260.57f); path.cubicTo(327.19f, 225.64f, 311.92f, 191.97f, 288.73f, 160.51f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        path.reset();
        // Last contour drawn. After it the method only unwinds saves and resets paints.
        path.moveTo(233.47f, 319.48f); path.cubicTo(216.78f, 321.83f, 195.85f, 323.3f, 178.84f, 323.3f); path.cubicTo(172.34f, 323.3f, 166.55f, 323.08f, 161.63f, 322.66f); path.lineTo(161.52f, 322.65f); path.cubicTo(110.56f, 320.16f, 67.38f, 304.06f, 33.19f, 274.81f); path.cubicTo(24.97f, 267.78f, 17.38f, 260.05f, 10.64f, 251.86f); path.lineTo(5.38f, 254.37f); path.cubicTo(8.31f, 268.61f, 12.76f, 282.18f, 18.97f, 295.86f); path.cubicTo(24.76f, 308.59f, 29.36f, 317.82f, 40.28f, 329.81f); path.cubicTo(57.71f, 348.94f, 81.85f, 362.55f, 116.26f, 372.65f); path.cubicTo(140.61f, 379.8f, 164.71f, 383.42f, 187.88f, 383.42f); path.cubicTo(198.95f, 383.42f, 210.1f, 382.6f, 221.02f, 380.98f); path.lineTo(221.48f, 380.91f); path.lineTo(223.83f, 379.11f); path.cubicTo(227.64f, 370.07f, 234.4f, 350.73f, 236.87f, 322.71f); path.lineTo(233.47f, 319.48f);
        // Применяем матрицу трансформации
        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Обводка
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            canvas.drawPath(path, strokePaint);
        } else {
            // Заливка
            canvas.drawPath(path, fillPaint);
            // Обводка
            canvas.drawPath(path, strokePaint);
        }

        // These three restores take the depth from five down to two. They pop this contour's level
        // and two of the three consecutive saves made after the stroke set-up.
        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.restore();
        configurePaints(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        canvas.restore();
        configurePaints(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        // Each save from here on is restored before anything is drawn, so these pairs leave the
        // depth at two and only the paint resets change state.
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        canvas.save();

        canvas.restore();
        configurePaints(4, 3, 1, 2, 0);
        // Pops the save taken after the matrix set-up. The reset with no codes then leaves both
        // paints with only the colour filter, anti-aliasing and their styles.
        canvas.restore();
        configurePaints();
        // Final restore undoes the centring translate.
        canvas.restore();
    }

/**
 * Настраивает состояние объектов Paint для рисования.
 * Сбрасывает все параметры (цвет, стиль, толщину и т.д.) и применяет только те, что указаны в аргументах.
 *
 * @param settings Набор целочисленных констант, определяющих настройки (например, стиль линии, цвет, ограничители).
 */
private static void configurePaints(Integer... settings) {
    // Paint.reset returns colour, stroke width, cap, join, miter and transfer mode to their
    // defaults, so only what this method sets afterwards survives.
    fillPaint.reset();
    strokePaint.reset();

    // Re-applied because the resets above removed it.
    if (colorFilter != null) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
    }

    fillPaint.setAntiAlias(true);
    strokePaint.setAntiAlias(true);

    // The paints differ only in style, so one path can be filled by the first and outlined by the
    // second.
    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint.setStyle(Paint.Style.STROKE);

    // Codes apply in the order given, and values outside 0 to 4 match no case and are ignored. A
    // null element throws NullPointerException when unboxed to int. An empty list, as in
    // configurePaints(), leaves just the base set-up.
    for (int s : settings) {
        switch (s) {
            case 0: fillPaint.setColor(Color.parseColor("#000000")); break;
            case 1: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
            // Reads the static scale, so the limit depends on the most recent drawIcon fit; at
            // scale 0.75 it is 3.
            case 2: strokePaint.setStrokeMiter(4 * scale); break;
            case 3: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
            case 4: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
        }
    }
}

/**
 * Draws a yin-yang scaled to fit a target box. All instances share the static paints,
 * path and matrix below, and every draw rebuilds them, so two draws must not run at the same time.
 */
public static class YinYangIcon extends BaseIconDrawable {


    /**
     * These static fields hide the enclosing class's fields of the same names. Yin-yang draws
     * therefore use their own paints, path, matrix and scale, separate from a PathIcon draw.
     */
    private static final Paint fillPaint;
    private static final Paint strokePaint;
    private static final Path path;
    private static final Matrix matrix;
    /**
     * Written at the start of drawIcon and read by code 2 in applyOptions.
     */
    private static float scale;

    static {
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        matrix = new Matrix();
    }

    /**
     * Hides PathIcon.colorFilter, so setting one does not change the other icon's paints. When
     * non-null it is re-applied after every reset.
     */
    protected static ColorFilter colorFilter = null;

    /**
     * Stroke-only variant that raises outlineOnly around one drawIcon call, as
     * PathIcon.drawOutline does.
     */
    @Override
    public void drawIconOutline(Canvas context, float w, float h, float x, float y, boolean clear) {
        outlineOnly = true;
        drawIcon(context, w, h, x, y, clear);
        outlineOnly = false;
    }

    @Override
    public void drawIcon(Canvas context, float w, float h, float x, float y, boolean clear) {

        // Fit the 516x512 design area into the target size, keeping the aspect ratio
        float wr = w / 516f;
        float hr = h / 512f;

        // For a 516 x 516 target, wr is 1 and hr is about 1.008, so scale is 1. The translate then
        // adds 0 to x and 2 to y.
        scale = wr < hr ? wr : hr;

        // Runs after scale is set, since applyOptions can read it. It passes no codes, so only the
        // base set-up applies here.
        resetState();
        context.save();
        // Together with the save after the matrix set-up and the two after the stroke set-up, this
        // makes four saves. They are matched by the restore after the first shape, the second
        // restore after the second shape and the last two restores, so any added save needs a
        // matching restore.
        context.translate(x+(w - 516f * scale) / 2f, y+(h - 512f * scale) / 2f);
        matrix.reset();
        // At scale 1 the largest written coordinate, 296.06, becomes about 512.2, so the shape
        // spans roughly the full 512-unit height.
        matrix.setScale(scale * 1.73f, scale * 1.73f);
        context.save();


        // Starting stroke state for the first shape; codes 4, 3, 1, 2 later restore these same
        // values.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);
        context.save();
        context.save();
        fillPaint.setColor(Color.parseColor("#000000"));

        path.reset();
        // Three subpaths share this Path: an outer curve that returns to its start, an inner curve
        // at the next moveTo, and a small loop. They are filled in one drawPath call under the
        // path's fill type, which Path.reset leaves unchanged. Under the default non-zero winding
        // rule, the direction of an inner subpath decides whether it cuts a hole.
        path.moveTo(296.05f, 147.96f);
        path.cubicTo(296.05f, 147.86f, 296.05f, 147.77f, 296.05f, 147.68f);
        path.cubicTo(295.82f, 66.26f, 229.54f, 0f, 148.1f, 0f);
        path.cubicTo(109.55f, 0f, 73.06f, 14.63f, 45.34f, 41.4f);
        path.cubicTo(17.7f, 68.09f, 1.68f, 104.04f, 0.24f, 142.04f);
        path.lineTo(0.26f, 142.04f);
        path.cubicTo(0.1f, 144.04f, 0.02f, 146.25f, 0.02f, 148.03f);
        path.cubicTo(0.02f, 149.73f, 0.21f, 154.11f, 0.22f, 154.36f);
        path.cubicTo(1.82f, 192.56f, 17.91f, 228.23f, 45.53f, 254.78f);
        path.cubicTo(73.23f, 281.42f, 109.65f, 296.08f, 148.08f, 296.08f);
        path.cubicTo(229.52f, 296.08f, 295.9f, 229.83f, 296.06f, 148.38f);
        path.cubicTo(296.06f, 148.25f, 296.06f, 148.1f, 296.05f, 147.96f);
        path.moveTo(148.08f, 280.09f);
        path.cubicTo(113.8f, 280.09f, 81.32f, 267.01f, 56.62f, 243.26f);
        path.cubicTo(46.81f, 233.83f, 38.63f, 223.11f, 32.25f, 211.47f);
        path.cubicTo(39.73f, 216.9f, 48.08f, 220.93f, 56.92f, 223.4f);
        path.cubicTo(56.9f, 223.39f, 56.88f, 223.38f, 56.86f, 223.36f);
        path.cubicTo(63.7f, 225.29f, 70.83f, 226.3f, 78.08f, 226.3f);
        path.cubicTo(98.46f, 226.3f, 117.74f, 218.49f, 132.37f, 204.31f);
        path.cubicTo(146.96f, 190.18f, 155.38f, 171.22f, 156.08f, 150.94f);
        path.cubicTo(156.12f, 145.84f, 156.09f, 145.84f, 156.09f, 145.93f);
        path.lineTo(156.09f, 145.81f);
        path.cubicTo(157.37f, 112.35f, 184.36f, 86.17f, 217.87f, 86.17f);
        path.cubicTo(252.06f, 86.17f, 279.71f, 113.92f, 279.71f, 148.11f);
        path.cubicTo(279.71f, 148.11f, 279.71f, 148.11f, 279.71f, 148.11f);
        path.cubicTo(279.71f, 148.17f, 279.89f, 148.46f, 279.89f, 148.58f);
        path.cubicTo(279.59f, 221.08f, 220.61f, 280.09f, 148.08f, 280.09f);
        // Four cubics with control offsets of 11.03 on a radius of 20 approximate a circle centred
        // on (78, 148.09).
        path.moveTo(98f, 148.09f);
        path.cubicTo(98f, 159.12f, 89.03f, 168.09f, 78f, 168.09f);
        path.cubicTo(66.97f, 168.09f, 58f, 159.12f, 58f, 148.09f);
        path.cubicTo(58f, 137.06f, 66.97f, 128.09f, 78f, 128.09f);
        path.cubicTo(89.03f, 128.09f, 98f, 137.06f, 98f, 148.09f);

        // Maps the path in place, so its points become canvas units relative to the translated
        // origin.
        path.transform(matrix);

        // Re-applied on every draw because resetState and applyOptions call Paint.reset, which
        // clears any transfer mode.
        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        // Outline mode strokes only, with the inherited colour and width. The width is not scaled,
        // because the matrix touches only the path.
        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            context.drawPath(path, strokePaint);
        } else {
            context.drawPath(path, fillPaint);
            context.drawPath(path, strokePaint);
        }


        // Depth drops from four to three; the second shape then reuses level four.
        context.restore();

        // Restores transparent stroke, butt cap, miter join and miter limit. The black fill is set
        // separately on the next line.
        applyOptions(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        context.save();
        path.reset();
        // Another circle of radius 20 built from four cubics, centred on (218, 148.09). It is
        // drawn as its own path after the first shape.
        path.moveTo(218f, 128.09f);
        path.cubicTo(206.97f, 128.09f, 198f, 137.06f, 198f, 148.09f);
        path.cubicTo(198f, 159.12f, 206.97f, 168.09f, 218f, 168.09f);
        path.cubicTo(229.03f, 168.09f, 238f, 159.12f, 238f, 148.09f);
        path.cubicTo(238f, 137.06f, 229.03f, 128.09f, 218f, 128.09f);

        path.transform(matrix);

        // Needed again because the applyOptions call above reset both paints.
        if (clear) {
            fillPaint.setXfermode(clearXfermode);
            strokePaint.setXfermode(clearXfermode);
        }

        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            context.drawPath(path, strokePaint);
        } else {
            context.drawPath(path, fillPaint);
            context.drawPath(path, strokePaint);
        }


        // Back to depth three; the next restore drops to two, where the remaining save and restore
        // pairs run.
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.restore();

        applyOptions(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        // Each save here is restored at once with nothing drawn between, so these pairs keep the
        // depth at two and only the applyOptions resets change state.
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.save();
        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        // Pops the save taken after the matrix set-up, leaving only the translate's save open.
        context.restore();


        // Leaves the shared paints at the base set-up, so no stroke settings or clear mode from
        // this draw remain on them.
        resetState();

        // Undoes the centring translate.
        context.restore();


    }

    /**
     * Replaces the base hook with a reset that passes no codes. Afterwards both paints carry only
     * the colour filter, anti-aliasing and their fill or stroke style.
     */
    @Override
    protected void resetState() {
        applyOptions();
    }

    // Option codes: 0 black fill, 1 miter join, 2 miter limit, 3 butt cap, 4 transparent stroke
    private static void applyOptions(Integer... types) {
        // Every call starts from defaults, so anything a previous shape set, including clear mode
        // and outline width, is dropped.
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

        // Codes apply in order, and unknown values are ignored. The order of cases in the switch
        // has no effect. A null element throws NullPointerException when the switch unboxes it.
        for (Integer type : types) {
            switch (type) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 2:
                    // Uses this class's static scale, so it is meaningful only after drawIcon has
                    // set it; at scale 2 the limit is 8.
                    strokePaint.setStrokeMiter(4 * scale);
                    break;
                case 1:
                    strokePaint.setStrokeJoin(Paint.Join.MITER);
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
}
