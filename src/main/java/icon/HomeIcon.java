package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

/**
 * Draws three filled vector paths from fixed design coordinates, uniformly scaled and centred in
 * the requested box. Every paint, path, matrix and the scale are static, so all instances share
 * them and each draw rewrites them before use.
 */
public class HomeIcon extends BaseIconDrawable {

	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();

	private static final Path path = new Path();
	private static final Matrix matrix = new Matrix();

	/**
	 * Set at the start of drawIcon and read by applyPaintFlags for the miter limit. Its value
	 * stays 0 until the first drawIcon call.
	 */
	private static float scale;
	/**
	 * When non-null, it is reapplied to both paints after every reset in applyPaintFlags, so it
	 * tints every path.
	 */
	protected static ColorFilter colorFilter = null;

	@Override
	public void drawHighlighted(Canvas canvas, float width, float height, float translationX, float translationY, boolean useXfermode) {
		// The inherited highlighted flag switches drawIcon to outline-only drawing, and it is
		// cleared afterwards so later plain draws fill again.
		highlighted = true;
		drawIcon(canvas, width, height, translationX, translationY, useXfermode);
		highlighted = false;
	}

	@Override
	public void drawIcon(Canvas canvas, float width, float height, float translationX, float translationY, boolean useXfermode) {

		// Takes the smaller of the two ratios so the 512-unit square fits both sides; width 256
		// and height 512 give scale 0.5.
		scale = width / 512f < height / 512f ? width / 512f : height / 512f;
		prepare();

		canvas.save();
		// Centres the scaled square. With scale 0.5, the square is 256 by 256 in a 256 by 512 box,
		// so the x offset is 0 and the y offset is (512 - 256) / 2 = 128.
		canvas.translate(translationX + (width - (512f * scale)) / 2, translationY + (height - (512f * scale)) / 2);
		matrix.reset();
		{ matrix.setScale(scale, scale); }
		canvas.save();

		// The stroke is fully transparent, so in normal mode only the fill shows, and the stroke
		// pass adds nothing visible.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeMiter(4f * scale);
		// Path coordinates reach about 328, and 328.46 × 1.56 ≈ 512, so this scale, on top of the
		// matrix, stretches the drawing over the whole square.
		canvas.scale(1.56f, 1.56f);
		// These five saves are matched one-for-one by the restores after the third path. Together
		// with the saves above, the stack returns to its entry depth when the method ends.
		canvas.save();
		canvas.save();
		canvas.save();
		canvas.save();
		canvas.save();
		
		fillPaint.setColor(Color.parseColor("#000000"));

		// Each shape reuses the one static path, so it must be cleared before the new outline is
		// added.
		path.reset();

		path.moveTo(311.69f, 121.34f);
		path.cubicTo(309.46f, 119.8f, 195.85f, 23.02f, 169.59f, 2.83f);
		path.cubicTo(166.15f, 0.19f, 165.9f, -0f, 164.21f, 0f);
		path.cubicTo(162.36f, 0.01f, 162.1f, 0.34f, 158.39f, 3.23f);
		path.cubicTo(131.36f, 24.3f, 19.4f, 121.05f, 18.08f, 122.36f);
		path.cubicTo(13.29f, 127.15f, 16.33f, 130.25f, 19.43f, 132.42f);
		path.cubicTo(28.39f, 138.71f, 41.72f, 147.39f, 60.22f, 159.58f);
		path.cubicTo(60.96f, 160.07f, 61.69f, 160.56f, 62.43f, 161.04f);
		path.cubicTo(63.38f, 161.66f, 65.27f, 161.73f, 65.27f, 158.57f);
		path.lineTo(65.27f, 100.13f);
		path.cubicTo(65.27f, 94.48f, 69.89f, 89.86f, 75.54f, 89.86f);
		path.lineTo(252.92f, 89.86f);
		path.cubicTo(258.57f, 89.86f, 263.19f, 94.48f, 263.19f, 100.13f);
		path.cubicTo(263.19f, 100.13f, 263.19f, 142.99f, 263.19f, 157.27f);
		path.cubicTo(263.19f, 160.71f, 264.78f, 160.67f, 265.55f, 160.15f);
		path.cubicTo(277.41f, 152.06f, 311.6f, 129.23f, 311.6f, 129.23f);
		path.cubicTo(312.97f, 128.32f, 315.79f, 124.16f, 311.69f, 121.34f);

		// Scaling is baked into the path's points by the matrix, while the 1.56 factor stays on
		// the canvas.
		path.transform(matrix);
		if(useXfermode)
		{
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		// In highlight mode only the outline is stroked, in highlightColor at
		// highlightStrokeWidth. Otherwise the fill is drawn first and then the transparent stroke.
		if(highlighted)
		{
			strokePaint.setColor(highlightColor);
			strokePaint.setStrokeWidth(highlightStrokeWidth);
			canvas.drawPath(path, strokePaint);
		}
		else
		{
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		// Resetting the paints also clears the xfermode, which is why each path sets it again when
		// useXfermode is true.
		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();

		path.reset();

		// Second shape: a closed outline spanning x 7.4 to 321.07 and y up to 328.46. Its rounded
		// bottom corners are cubic curves with a radius of about 11.8.
		path.moveTo(320.95f, 147.11f);
		path.cubicTo(320.95f, 142.37f, 317.94f, 144.36f, 317.94f, 144.36f);
		path.lineTo(203.49f, 221.2f);
		path.cubicTo(203.49f, 221.2f, 201.15f, 222.98f, 197.95f, 222.98f);
		path.cubicTo(196.81f, 222.98f, 129.35f, 223.3f, 129.36f, 223.16f);
		path.cubicTo(125.93f, 223.16f, 124.36f, 221.98f, 123.5f, 221.38f);
		path.cubicTo(88.51f, 196.92f, 30.9f, 160.05f, 10.24f, 145.57f);
		path.cubicTo(7.82f, 143.87f, 7.4f, 146.52f, 7.4f, 146.52f);
		path.lineTo(7.4f, 306.67f);
		path.cubicTo(7.4f, 318.66f, 17.2f, 328.46f, 29.19f, 328.46f);
		path.lineTo(299.27f, 328.46f);
		path.cubicTo(311.26f, 328.46f, 321.07f, 318.66f, 321.07f, 306.67f);
		path.cubicTo(321.07f, 306.67f, 320.95f, 191.74f, 320.95f, 147.11f);

		path.transform(matrix);
		if(useXfermode)
		{
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if(highlighted)
		{
			strokePaint.setColor(highlightColor);
			strokePaint.setStrokeWidth(highlightStrokeWidth);
			canvas.drawPath(path, strokePaint);
		}
		else
		{
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		// Flag 0 is included here, so the helper itself sets the black fill instead of a separate
		// setColor call.
		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		path.reset();

		// Third shape: a closed outline symmetric about x ≈ 164.2, built the same way as the
		// others.
		path.moveTo(189.06f, 128.78f);
		path.cubicTo(175.14f, 128.78f, 166.31f, 144.3f, 164.22f, 144.3f);
		path.cubicTo(162.4f, 144.3f, 153.92f, 128.78f, 139.38f, 128.78f);
		path.cubicTo(125.24f, 128.78f, 113.69f, 140.45f, 112.93f, 154.57f);
		path.cubicTo(112.5f, 162.55f, 115.08f, 168.63f, 118.7f, 174.13f);
		path.cubicTo(125.94f, 185.12f, 157.61f, 211.57f, 164.27f, 211.57f);
		path.cubicTo(171.07f, 211.57f, 202.45f, 185.21f, 209.74f, 174.13f);
		path.cubicTo(213.38f, 168.6f, 215.94f, 162.55f, 215.51f, 154.57f);
		path.cubicTo(214.75f, 140.45f, 203.21f, 128.78f, 189.06f, 128.78f);

		path.transform(matrix);
		if(useXfermode)
		{
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if(highlighted)
		{
			strokePaint.setColor(highlightColor);
			strokePaint.setStrokeWidth(highlightStrokeWidth);
			canvas.drawPath(path, strokePaint);
		}
		else
		{
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		// No path is drawn after this point. The remaining resets and save/restore pairs only
		// unwind the canvas stack and cannot change the output.
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();

		applyPaintFlags(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		canvas.save();

		canvas.restore();

		applyPaintFlags(4, 3, 1, 2, 0);
		// Pops the save taken before the 1.56 scale, removing that scale.
		canvas.restore();

		// Leaves the shared paints in their base state for whichever caller draws next.
		prepare();
		// Pops the first save, undoing the centring translation, so the caller's canvas matrix is
		// as it was on entry.
		canvas.restore();
	}

	@Override
	protected void prepare() {
		// With no flags, only the colour filter, anti-aliasing and the fill and stroke styles are
		// set.
		applyPaintFlags();
	}

	// Resets both paints, then applies each flag: 0 black fill, 1 miter join,
	// 2 scaled miter limit, 3 butt cap, 4 transparent stroke.
	private static void applyPaintFlags(Integer... flags) {

		fillPaint.reset();
		strokePaint.reset();

		if(colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}

		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);

		// Flags apply in the order given, and values other than 0 to 4 are ignored. A null element
		// would throw a NullPointerException when unboxed by the switch.
		for(Integer flag : flags)
			switch (flag) {
				case 0:
					fillPaint.setColor(Color.parseColor("#000000"));
					break;
				case 1:
					strokePaint.setStrokeJoin(Paint.Join.MITER);
					break;
				case 2:
					// Uses the static scale, so this flag gives a meaningful limit only after
					// drawIcon has assigned it.
					strokePaint.setStrokeMiter(4 * scale);
					break;
				case 3:
					strokePaint.setStrokeCap(Paint.Cap.BUTT);
					break;
				case 4:
					strokePaint.setColor(Color.argb(0, 0, 0, 0));
					break;
				default:
					break;
			}
	}
}
