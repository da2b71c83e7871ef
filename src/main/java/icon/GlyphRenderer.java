/*
 * Draws a fixed glyph made of five cubic-curve paths, given in a 512-by-512 coordinate space, onto
 * an Android Canvas, scaled to fit the given box and centred in it. draw works out one uniform
 * scale and translates the canvas. Then, for each shape, it rebuilds the shared static path,
 * transforms it by the scaling matrix and paints it, resetting both paints through
 * applyPaintConfig between shapes. drawOutline runs the same sequence with stroking set, so each
 * shape is stroked in strokeColor at strokeWidth instead of filled. The paints, path, matrix,
 * scale and colorFilter are static, so every instance shares them and each draw overwrites what
 * the last one left.
 */
package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

public class GlyphRenderer extends BaseIconDrawable
{
	// Options understood by applyPaintConfig
	private static final int FILL_BLACK = 0;
	private static final int STROKE_JOIN_MITER = 1;
	private static final int STROKE_MITER_SCALED = 2;
	private static final int STROKE_CAP_BUTT = 3;
	private static final int STROKE_TRANSPARENT = 4;

	/**
	 * Shared by every instance and reset by applyPaintConfig before each shape, so no colour,
	 * style or xfermode carries over from one shape to the next.
	 */
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	private static final Path path = new Path();
	private static final Matrix matrix = new Matrix();
	/**
	 * Set at the start of each draw and read by the STROKE_MITER_SCALED option; before any draw it
	 * is 0, which gives a miter limit of 0.
	 */
	private static float scale;
	/**
	 * When non-null, applyPaintConfig puts it on both paints after every reset, so it affects
	 * every shape of the next draw.
	 */
	protected static ColorFilter colorFilter = null;

	/**
	 * Reuses draw with stroking raised, which sends every shape down the stroke-only branch;
	 * stroking is cleared afterwards so later plain draw calls fill again.
	 */
	@Override
	public void drawOutline(Canvas canvas, float width, float height, float marginLeft, float marginTop, boolean useXfermode)
	{
		stroking = true;
		draw(canvas, width, height, marginLeft, marginTop, useXfermode);
		stroking = false;
	}

	@Override
	public void draw(Canvas canvas, float width, float height, float marginLeft, float marginTop, boolean useXfermode)
	{
		// Takes the smaller of the two per-axis factors so the 512 square fits both dimensions;
		// for example, width 100 and height 200 give 0.1953, from the width.
		scale = (width / 512f < height / 512f) ? width / 512f : height / 512f;
		applyPaintConfig();
		canvas.save();
		// Centres the fitted square in the spare space: in the 100 by 200 example the x offset is
		// (100 - 100) / 2 = 0 and the y offset is (200 - 100) / 2 = 50, each plus its margin.
		canvas.translate((width - scale * 512f) / 2f + marginLeft, (height - scale * 512f) / 2f + marginTop);
		matrix.reset();
		// Path coordinates are multiplied by scale * 1.13, so the largest y used, 454.1, ends up
		// at about 513.1 * scale.
		matrix.setScale(scale * 1.13f, scale * 1.13f);
		canvas.save();
		// The opening applyPaintConfig() call passed no options, so the first shape gets its
		// transparent stroke, butt cap, miter join and 4 * scale miter here by hand; later shapes
		// get the same settings through options.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeMiter(4 * scale);
		canvas.save();
		canvas.save();
		canvas.save();
		fillPaint.setColor(Color.parseColor("#000000"));
		path.reset();
		path.moveTo(44.15f, 227.68f);
		path.cubicTo(46.46f, 232.32f, 49.44f, 233.64f, 52.75f, 234.97f);
		path.cubicTo(56.06f, 236.29f, 61.02f, 236.96f, 67.31f, 236.96f);
		path.cubicTo(90.14f, 236.96f, 108.67f, 225.04f, 108.67f, 217.77f);
		path.cubicTo(108.67f, 217.11f, 108.67f, 216.77f, 108.34f, 216.11f);
		path.cubicTo(99.41f, 200.89f, 98.08f, 148.6f, 98.08f, 111.54f);
		path.cubicTo(98.08f, 78.12f, 102.06f, 18.22f, 103.38f, 11.92f);
		path.cubicTo(103.38f, 11.92f, 103.71f, 10.6f, 103.71f, 9.94f);
		path.cubicTo(103.71f, 0f, 82.19f, 0f, 82.19f, 0f);
		path.cubicTo(61.35f, 0f, 48.77f, 7.29f, 45.79f, 10.26f);
		path.cubicTo(44.14f, 11.91f, 43.8f, 13.23f, 43.8f, 14.56f);
		path.cubicTo(43.8f, 16.22f, 44.14f, 17.55f, 44.14f, 17.55f);
		path.cubicTo(46.13f, 29.46f, 47.12f, 47f, 47.12f, 67.19f);
		path.cubicTo(47.12f, 106.23f, 42.48f, 182.02f, 42.48f, 215.44f);
		path.cubicTo(42.49f, 220.07f, 42.82f, 224.38f, 44.15f, 227.68f);
		// The path is built in glyph units and transformed in place, so it has to be reset before
		// the next shape; otherwise the old points would be kept and scaled again.
		path.transform(matrix);
		// applyPaintConfig resets both paints, which also drops the xfermode, so it has to
		// be set again for every shape after each reset.
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		// In outline mode only the stroke is drawn, in the caller's colour and width; otherwise
		// the shape is filled and then drawn again with the transparent stroke paint.
		if (stroking) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();
		// Resets both paints before the next shape and restores the transparent stroke, butt cap,
		// miter join and scaled miter; the fill colour is set on the next line because FILL_BLACK
		// is not passed here.
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER_SCALED);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();
		path.reset();
		path.moveTo(82.19f, 383.93f);
		path.cubicTo(83.36f, 391.18f, 83.82f, 398.9f, 83.82f, 406.16f);
		path.cubicTo(83.82f, 419.72f, 81.72f, 433.29f, 81.72f, 447.33f);
		path.cubicTo(81.72f, 448.73f, 82.65f, 452.7f, 94.11f, 452.7f);
		path.cubicTo(106.04f, 452.7f, 125.92f, 444.98f, 125.92f, 435.63f);
		path.cubicTo(125.92f, 427.68f, 125.45f, 419.72f, 125.45f, 408.96f);
		path.cubicTo(125.45f, 399.14f, 125.68f, 389.31f, 126.62f, 385.1f);
		path.cubicTo(134.34f, 352.59f, 165.22f, 300.2f, 176.67f, 284.76f);
		path.cubicTo(177.61f, 283.6f, 178.08f, 282.42f, 178.08f, 281.49f);
		path.cubicTo(178.08f, 277.05f, 168.26f, 276.58f, 164.52f, 276.58f);
		path.cubicTo(149.31f, 276.58f, 135.98f, 281.02f, 134.34f, 287.57f);
		path.cubicTo(130.6f, 301.6f, 115.4f, 341.83f, 109.31f, 341.83f);
		path.cubicTo(103.47f, 341.83f, 85.69f, 285.46f, 85.69f, 285.46f);
		path.cubicTo(84.06f, 280.32f, 81.25f, 278.91f, 73.06f, 278.91f);
		path.cubicTo(59.26f, 278.91f, 38.45f, 289.2f, 38.45f, 299.03f);
		path.cubicTo(38.45f, 300.67f, 38.91f, 302.3f, 40.08f, 303.71f);
		path.cubicTo(53.88f, 321.95f, 77.98f, 366.16f, 82.19f, 383.93f);
		path.transform(matrix);
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (stroking) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();
		// From here on FILL_BLACK is passed, so the fill colour comes from the options instead of
		// a separate call.
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		path.reset();
		path.moveTo(194.19f, 310.73f);
		path.cubicTo(181.56f, 322.18f, 167.76f, 341.36f, 167.76f, 377.38f);
		path.cubicTo(167.76f, 419.72f, 187.17f, 454.1f, 225.07f, 454.1f);
		path.cubicTo(268.81f, 454.1f, 293.13f, 418.32f, 293.13f, 360.78f);
		path.cubicTo(293.13f, 300.9f, 261.32f, 277.98f, 229.75f, 277.98f);
		path.cubicTo(199.81f, 277.98f, 182.04f, 294.35f, 182.04f, 299.04f);
		path.cubicTo(182.04f, 303.49f, 193.49f, 308.63f, 193.49f, 308.63f);
		path.cubicTo(195.83f, 309.56f, 194.19f, 310.73f, 194.19f, 310.73f);
		// Starts a second contour in the same path, which is filled together with the first under
		// the path's fill rule.
		path.moveTo(230.68f, 314.23f);
		path.cubicTo(237.7f, 314.23f, 260.38f, 324.76f, 260.38f, 369.9f);
		path.cubicTo(260.38f, 390.95f, 253.6f, 421.59f, 230.91f, 421.59f);
		path.cubicTo(220.85f, 421.59f, 204.72f, 410.13f, 204.72f, 365.93f);
		path.cubicTo(204.72f, 337.85f, 217.58f, 314.23f, 230.68f, 314.23f);
		path.transform(matrix);
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (stroking) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		path.reset();
		path.moveTo(377.06f, 290.38f);
		path.cubicTo(376.13f, 291.31f, 375.89f, 293.18f, 375.89f, 295.99f);
		path.cubicTo(375.89f, 306.05f, 379.87f, 328.73f, 379.87f, 370.13f);
		path.cubicTo(379.87f, 377.38f, 379.64f, 384.86f, 379.4f, 393.52f);
		path.cubicTo(379.4f, 393.52f, 379.63f, 420.18f, 361.62f, 420.18f);
		path.cubicTo(348.75f, 420.18f, 344.08f, 411.29f, 344.08f, 372.46f);
		path.cubicTo(344.08f, 339.48f, 348.06f, 288.02f, 348.06f, 288.02f);
		path.cubicTo(348.06f, 283.81f, 340.11f, 281.94f, 335.43f, 281.94f);
		path.cubicTo(318.59f, 281.94f, 306.89f, 288.02f, 304.55f, 290.36f);
		path.cubicTo(303.61f, 291.29f, 302.92f, 292.23f, 302.92f, 293.87f);
		path.cubicTo(302.92f, 299.95f, 303.85f, 305.8f, 303.85f, 334.32f);
		path.cubicTo(303.85f, 360.76f, 302.69f, 389.52f, 302.69f, 404.02f);
		path.cubicTo(302.69f, 416.89f, 306.2f, 452.91f, 356.49f, 452.91f);
		path.cubicTo(393.44f, 452.91f, 412.62f, 426.71f, 412.62f, 407.52f);
		path.cubicTo(412.62f, 402.38f, 411.21f, 397.7f, 411.21f, 372.67f);
		path.cubicTo(411.21f, 331.5f, 415.66f, 285.42f, 415.66f, 284.26f);
		path.cubicTo(415.66f, 280.05f, 408.17f, 279.58f, 408.17f, 279.58f);
		path.cubicTo(397.65f, 279.62f, 384.08f, 283.36f, 377.06f, 290.38f);
		path.transform(matrix);
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (stroking) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		path.reset();
		path.moveTo(272.89f, 34.65f);
		path.lineTo(272.43f, 34.65f);
		// Some control points have negative y; they shape the curve but are not drawn themselves.
		path.cubicTo(272.43f, 34.65f, 209.47f, -30.35f, 154.53f, 20.01f);
		path.cubicTo(99.58f, 70.38f, 147.66f, 188.41f, 272.43f, 238.78f);
		path.lineTo(274.43f, 239.31f);
		path.cubicTo(399.21f, 188.94f, 445.74f, 70.38f, 390.8f, 20.01f);
		path.cubicTo(335.85f, -30.35f, 272.89f, 34.65f, 272.89f, 34.65f);
		path.transform(matrix);
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (stroking) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		// These restores close the nested saves opened at the start of draw. Together with the
		// paired saves and restores below, the saves and restores in draw balance, so the canvas
		// is left in the state it had on entry.
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER_SCALED);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER_SCALED);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.save();
		canvas.restore();
		applyPaintConfig(STROKE_TRANSPARENT, STROKE_CAP_BUTT, STROKE_JOIN_MITER,
			STROKE_MITER_SCALED, FILL_BLACK);
		canvas.restore();
		// The final reset leaves both paints as plain anti-aliased fill and stroke with no
		// xfermode, ready for the next call.
		applyPaintConfig();
		canvas.restore();
	}

	// Resets both paints to anti-aliased fill/stroke, then applies the given options
	private static void applyPaintConfig(Integer... options)
	{
		// reset clears every setting, including the colour filter and xfermode, which is why the
		// filter is put back straight after.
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
		// Options are applied in the order given; an unknown value falls to default and is
		// ignored, and a call with no options leaves only the reset, anti-alias and style
		// settings.
		for (int i : options)
			switch (i) {
				case FILL_BLACK:
					fillPaint.setColor(Color.parseColor("#000000"));
					break;
				case STROKE_JOIN_MITER:
					strokePaint.setStrokeJoin(Paint.Join.MITER);
					break;
				case STROKE_MITER_SCALED:
					// The miter limit follows the current draw's scale; for example, 4 * 0.1953 is
					// about 0.78 for the 100 by 200 box.
					strokePaint.setStrokeMiter(4f * scale);
					break;
				case STROKE_CAP_BUTT:
					strokePaint.setStrokeCap(Paint.Cap.BUTT);
					break;
				case STROKE_TRANSPARENT:
					strokePaint.setColor(Color.argb(0, 0, 0, 0));
					break;
				default:
					break;
			}
	}
}
