/*
 * Draws a fixed two-part vector shape scaled to fit and centered in a width × height box at (x,
 * y). draw computes a fit factor from a 512-unit square, centers the canvas and shrinks it, then
 * builds each part in one shared static Path, scales it with a Matrix and paints it. Each part is
 * painted either with a fill and a transparent stroke, or, under the inherited strokeOnly flag set
 * by drawOutline, with the stroke alone. resetPaints rebuilds the shared paints between the parts,
 * and every save is matched by a restore before returning.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class LinkIconDrawer extends BaseIconDrawable {
	
	/**
	 * Fit factor from the 512-unit square to the box; assigned first in draw because resetPaints
	 * option 2 and the miter limit read it.
	 */
	private static float scale;
	
	/**
	 * Shared by all instances through static fields, so draws must not run at the same time.
	 */
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	
	private static final Path path = new Path();
	
	private static final Matrix matrix = new Matrix();
	
	/**
	 * Reapplied to both paints on every reset; null means no filter.
	 */
	protected static ColorFilter colorFilter = null;
	
	// Draws only the outline of the icon
	@Override
	public void drawOutline(Canvas canvas, float width, float height, float x, float y, boolean useXfermode) {
		// Routes draw into the stroke-only branches for both parts, then restores normal filling.
		strokeOnly = true;
		draw(canvas, width, height, x, y, useXfermode);
		strokeOnly = false;
	}
	
	@Override
	public void draw(Canvas canvas, float width, float height, float x, float y, boolean useXfermode) {
		// Width 100 and height 200 give ratios of about 0.195 and 0.39, so scale is 100 / 512.
		scale = (width / 512f < height / 512f) ? (width / 512f) : (height / 512f);
		resetPaints();
		canvas.save();
		// With that example the shape is 100 units square, so the y offset is (200 - 100) / 2 = 50
		// plus y, and the x offset is just x.
		canvas.translate((width - scale * 512f) / 2f + x, (height - scale * 512f) / 2f + y);
		matrix.reset();
		matrix.setScale(scale, scale);
		canvas.save();
		// The stroke stays transparent in fill mode; only the outline branch gives it a color.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setStrokeMiter(4f * scale);
		// Shrinks the shape about the centered origin, because the path coordinates run past 512:
		// the largest x, 878.43, times 0.58 is about 509.5.
		canvas.scale(0.58f, 0.58f);
		canvas.save();
		canvas.save();
		canvas.save();
		fillPaint.setColor(Color.parseColor("#000000"));
		path.reset();
		path.moveTo(447.0200f, 0.0000f);
		path.cubicTo(447.5200f, 6.5000f, 447.7200f, 13.0000f, 447.7200f, 19.5000f);
		path.cubicTo(447.7200f, 88.9000f, 420.7200f, 154.1000f, 371.6300f, 203.2000f);
		path.lineTo(293.5200f, 281.3000f);
		path.cubicTo(252.9200f, 321.9000f, 230.6200f, 375.8000f, 230.6200f, 433.2000f);
		path.cubicTo(230.6200f, 490.6000f, 252.9200f, 544.5000f, 293.5200f, 585.1000f);
		path.cubicTo(334.1300f, 625.7000f, 388.0200f, 648.0000f, 445.4300f, 648.0000f);
		path.cubicTo(502.8200f, 648.0000f, 556.7300f, 625.7000f, 597.3200f, 585.1000f);
		path.lineTo(675.4300f, 507.0000f);
		path.cubicTo(724.5300f, 457.9000f, 789.7300f, 430.9000f, 859.1300f, 430.9000f);
		path.cubicTo(865.6300f, 430.9000f, 872.0200f, 431.1000f, 878.4300f, 431.6000f);
		path.cubicTo(876.5300f, 321.7000f, 833.7300f, 212.5000f, 749.8200f, 128.6000f);
		path.cubicTo(666.0200f, 44.8000f, 556.8300f, 2.0000f, 447.0200f, 0.0000f);
		// Maps design units to the target size; the 0.58 canvas factor then applies on top of it,
		// including to the stroke width.
		path.transform(matrix);
		// Set after resetPaints, which clears the xfermode; it is set again before the second part
		// for the same reason.
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (strokeOnly) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		// Closes the innermost save. The reset that follows clears the xfermode and colors, so the
		// second part starts from a clean paint.
		canvas.restore();
		resetPaints(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		// The second part gets its own save, matched by the restore after its drawing.
		canvas.save();
		// Clearing the shared path means the two parts are painted as separate paths, not as one
		// combined path.
		path.reset();
		path.moveTo(707.2300f, 538.8000f);
		path.lineTo(629.1300f, 616.9000f);
		path.cubicTo(580.0200f, 666.0000f, 514.8300f, 693.0000f, 445.4300f, 693.0000f);
		path.cubicTo(376.0200f, 693.0000f, 310.8200f, 666.0000f, 261.7300f, 616.9000f);
		path.cubicTo(212.6300f, 567.8000f, 185.6300f, 502.6000f, 185.6300f, 433.2000f);
		path.cubicTo(185.6300f, 363.8000f, 212.6300f, 298.6000f, 261.7300f, 249.5000f);
		path.lineTo(339.8300f, 171.4000f);
		path.cubicTo(380.4300f, 130.8000f, 402.7300f, 76.9000f, 402.7300f, 19.5000f);
		path.cubicTo(402.7300f, 13.5000f, 402.4300f, 7.5000f, 401.9300f, 1.5000f);
		path.cubicTo(302.2300f, 9.9000f, 204.8300f, 52.3000f, 128.6300f, 128.6000f);
		path.cubicTo(-42.8800f, 300.1000f, -42.8800f, 578.2000f, 128.6300f, 749.8000f);
		path.cubicTo(300.1300f, 921.3000f, 578.2300f, 921.3000f, 749.8300f, 749.8000f);
		path.cubicTo(826.0300f, 673.6000f, 868.4300f, 576.3000f, 876.9300f, 476.6000f);
		path.cubicTo(871.0300f, 476.1000f, 865.1300f, 475.9000f, 859.1300f, 475.9000f);
		path.cubicTo(801.7300f, 475.9000f, 747.7300f, 498.2000f, 707.2300f, 538.8000f);
		path.transform(matrix);
		if (useXfermode) {
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		if (strokeOnly) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.restore();
		resetPaints(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();
		resetPaints(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();
		resetPaints(4, 3, 1, 2, 0);
		// The last two restores undo the 0.58 scale and then the centering translate, returning
		// the canvas to the caller's state.
		canvas.restore();
		resetPaints();
		canvas.restore();
	}
	
	// Resets both paints, then applies the given style options:
	// 0 black fill, 1 miter join, 2 scaled miter limit, 3 butt cap, 4 transparent stroke
	private static void resetPaints(Integer... arguments){
		// A reset drops every setting, including the color filter and xfermode, so the base
		// settings are restored below.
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
		// Applied in the order given; unknown values are ignored and no arguments leave only the
		// base setup.
		for (int argument : arguments) {
			switch (argument) {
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
