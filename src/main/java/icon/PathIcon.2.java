package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import app.icon.BaseIconDrawable;

/**
 * Draws a fixed vector icon scaled to fit a target box. All instances share the static paints,
 * path and matrix below, and every draw rebuilds them, so two draws must not run at the same time.
 */
public class PathIcon extends BaseIconDrawable {


    private static final Paint fillPaint;
    private static final Paint strokePaint;
    private static final Path path;
    private static final Matrix matrix;
    /**
     * Written by drawIcon and read by applyOptions code 2, so the miter limit always follows the
     * most recent draw's scale.
     */
    private static float scale;

    static {
        fillPaint = new Paint();
        strokePaint = new Paint();
        path = new Path();
        matrix = new Matrix();
    }

    protected static ColorFilter colorFilter = null;

    @Override
    public void drawIconOutline(Canvas context, float w, float h, float x, float y, boolean clear) {
        // The flag is switched on only for this one call and then switched back, so later plain
        // draws fill again.
        outlineOnly = true;
        drawIcon(context, w, h, x, y, clear);
        outlineOnly = false;
    }

    @Override
    public void drawIcon(Canvas context, float w, float h, float x, float y, boolean clear) {

        // Fit the 516x512 design area into the target size, keeping the aspect ratio
        float wr = w / 516f;
        float hr = h / 512f;

        // Uses the smaller ratio so the whole icon fits. For example, w=1032 and h=512 give wr=2
        // and hr=1, so scale is 1 and x is offset by (1032-516)/2 = 258.
        scale = wr < hr ? wr : hr;

        resetState();
        context.save();
        // Together with the save at 52 and the two at 59 and 60, this makes four saves. They are
        // matched by the unpaired restores at 114, 146, 214 and 219, so any added save needs a
        // matching restore.
        context.translate(x+(w - 516f * scale) / 2f, y+(h - 512f * scale) / 2f);
        matrix.reset();
        // Path coordinates reach about 296, and 296.08 * 1.73 is about 512. So the shape spans the
        // 512-unit design height before being scaled to the target.
        matrix.setScale(scale * 1.73f, scale * 1.73f);
        context.save();


        // The stroke is fully transparent, so in fill mode the stroke pass adds nothing. In
        // outline mode its colour is replaced by outlineColor.
        strokePaint.setColor(Color.argb(0, 0, 0, 0));
        strokePaint.setStrokeCap(Paint.Cap.BUTT);
        strokePaint.setStrokeJoin(Paint.Join.MITER);
        strokePaint.setStrokeMiter(4 * scale);
        context.save();
        context.save();
        fillPaint.setColor(Color.parseColor("#000000"));

        path.reset();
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
        path.moveTo(98f, 148.09f);
        path.cubicTo(98f, 159.12f, 89.03f, 168.09f, 78f, 168.09f);
        path.cubicTo(66.97f, 168.09f, 58f, 159.12f, 58f, 148.09f);
        path.cubicTo(58f, 137.06f, 66.97f, 128.09f, 78f, 128.09f);
        path.cubicTo(89.03f, 128.09f, 98f, 137.06f, 98f, 148.09f);

        // The path is transformed instead of the canvas. Because of this, outlineWidth stays in
        // canvas pixels rather than being scaled with the icon.
        path.transform(matrix);

        // This has to be repeated for every shape, because applyOptions resets both paints, and
        // that drops any xfermode set earlier.
        if (clear) {
            fillPaint.setXfermode(clearMode);
            strokePaint.setXfermode(clearMode);
        }

        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            context.drawPath(path, strokePaint);
        } else {
            context.drawPath(path, fillPaint);
            context.drawPath(path, strokePaint);
        }


        context.restore();

        // Resets both paints before the second shape, so nothing left over from the first draw
        // carries into it.
        applyOptions(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
        context.save();
        path.reset();
        path.moveTo(218f, 128.09f);
        path.cubicTo(206.97f, 128.09f, 198f, 137.06f, 198f, 148.09f);
        path.cubicTo(198f, 159.12f, 206.97f, 168.09f, 218f, 168.09f);
        path.cubicTo(229.03f, 168.09f, 238f, 159.12f, 238f, 148.09f);
        path.cubicTo(238f, 137.06f, 229.03f, 128.09f, 218f, 128.09f);

        path.transform(matrix);

        if (clear) {
            fillPaint.setXfermode(clearMode);
            strokePaint.setXfermode(clearMode);
        }

        if (outlineOnly) {
            strokePaint.setColor(outlineColor);
            strokePaint.setStrokeWidth(outlineWidth);
            context.drawPath(path, strokePaint);
        } else {
            context.drawPath(path, fillPaint);
            context.drawPath(path, strokePaint);
        }


        context.restore();

        applyOptions(4, 3, 1, 2, 0);
        context.restore();

        applyOptions(4, 3, 1, 2);
        fillPaint.setColor(Color.parseColor("#000000"));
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
        context.restore();


        resetState();

        context.restore();


    }

    // Option codes: 0 black fill, 1 miter join, 2 miter limit, 3 butt cap, 4 transparent stroke
    private static void applyOptions(Integer... types) {
        // The reset clears the colour filter, anti-aliasing and style, so all three are set again
        // below.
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

        for (Integer type : types) {
            switch (type) {
                case 0:
                    fillPaint.setColor(Color.parseColor("#000000"));
                    break;
                case 2:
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
