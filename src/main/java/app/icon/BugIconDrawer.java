/*
 * Draws one fixed vector shape, defined in a 512-unit square, scaled to fit and centered inside a
 * width × height box at (x, y). draw sets the static fit factor first, centers the canvas,
 * rebuilds a shared static Path and scales its points with a Matrix. It then paints the path with
 * a fill and a transparent stroke, or, when drawOutline has raised the inherited strokeOnly flag,
 * with the stroke alone using the inherited strokeColor and strokeWidth. resetPaints rebuilds the
 * two static paints between steps. Saves and restores pair up, so the caller's canvas state is the
 * same on return.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class BugIconDrawer extends BaseIconDrawable {
	
	/**
	 * Fit factor from the 512-unit design space to the target box. It is set at the start of each
	 * draw and read by resetPaints option 2, so it must be assigned before any call that passes 2.
	 */
	private static float scale;
	
	/**
	 * These paints, the path and the matrix are static, so every instance shares them; draw calls
	 * on different instances must not overlap or they overwrite each other's state.
	 */
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	
	private static final Path path = new Path();
	
	private static final Matrix matrix = new Matrix();
	
	/**
	 * Optional filter that resetPaints reapplies to both paints after every reset; null leaves the
	 * paints unfiltered.
	 */
	protected static ColorFilter colorFilter = null;
	
	// Draws only the outline of the icon
	@Override
	public void drawOutline(Canvas canvas, float width, float height, float x, float y, boolean useXfermode) {
		// The inherited strokeOnly flag switches draw to its outline branch; it is cleared again
		// afterwards so later plain draw calls fill.
		strokeOnly = true;
		draw(canvas, width, height, x, y, useXfermode);
		strokeOnly = false;
	}
	
	@Override
	public void draw(Canvas canvas, float width, float height, float x, float y, boolean useXfermode) {
		// Takes the smaller ratio so the square fits both sides: width 256 and height 128 give 0.5
		// and 0.25, so scale is 0.25.
		scale = (width / 512f < height / 512f) ? (width / 512f) : (height / 512f);
		resetPaints();
		canvas.save();
		// Centers the scaled square. Continuing the example, the x offset is (256 - 128) / 2 = 64
		// plus x, and the y offset is 0 plus y.
		canvas.translate((width - scale * 512f) / 2f + x, (height - scale * 512f) / 2f + y);
		matrix.reset();
		matrix.setScale(scale, scale);
		canvas.save();
		// The stroke starts fully transparent, so in fill mode the second drawPath uses alpha 0;
		// only the outline branch swaps in strokeColor.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		// The miter limit follows the fit factor, so scale 0.25 gives 1.
		strokePaint.setStrokeMiter(4f * scale);
		// Applied after centering and outside the path matrix, so it enlarges the shape about the
		// centered origin and also widens strokes by 1.14. The path's lowest point, y 447.53,
		// lands near 510 of the 512 units.
		canvas.scale(1.14f, 1.14f);
		canvas.save();
		canvas.save();
		canvas.save();
		fillPaint.setColor(Color.parseColor("#000000"));
		// The path is rebuilt from scratch on each draw in 512-unit coordinates; the later moveTo
		// calls start separate contours within the same path.
		path.reset();
		path.moveTo(267.8600f, 164.1100f);
		path.lineTo(267.8600f, 140.0700f);
		path.lineTo(261.3900f, 140.0700f);
		path.cubicTo(261.4400f, 139.2500f, 261.4800f, 138.4300f, 261.4800f, 137.5900f);
		path.cubicTo(261.4800f, 118.7500f, 247.5900f, 103.0900f, 229.5100f, 100.3200f);
		path.lineTo(229.5100f, 90.3800f);
		path.lineTo(234.6400f, 90.3800f);
		path.cubicTo(238.7200f, 94.4700f, 243.4100f, 98.3000f, 248.5900f, 101.6800f);
		path.cubicTo(259.5900f, 108.8800f, 282.1400f, 114.7800f, 291.9200f, 99.4600f);
		path.cubicTo(290.5900f, 96.9100f, 288.0900f, 92.9700f, 285.8600f, 90.4200f);
		path.cubicTo(284.8400f, 93.6000f, 266.8200f, 107.5700f, 236.5600f, 75.4000f);
		path.cubicTo(236.5600f, 75.4000f, 282.9000f, 65.2600f, 293.8600f, 95.3800f);
		path.cubicTo(294.9300f, 90.9500f, 296.6900f, 86.0400f, 298.4200f, 81.2200f);
		path.cubicTo(301.0300f, 73.9400f, 303.7300f, 66.4000f, 304.3700f, 59.6100f);
		path.cubicTo(305.4800f, 47.8600f, 299.8600f, 42.0700f, 294.9500f, 39.2700f);
		path.cubicTo(291.4200f, 37.2700f, 287.2900f, 36.2500f, 282.6600f, 36.2500f);
		path.cubicTo(272.4000f, 36.2500f, 259.3300f, 41.2900f, 243.8100f, 51.2300f);
		path.cubicTo(238.0400f, 54.9300f, 233.0400f, 58.6000f, 229.5100f, 61.3200f);
		path.lineTo(229.5100f, 0.0000f);
		path.lineTo(218.0200f, 0.0000f);
		path.lineTo(218.0200f, 61.3200f);
		path.cubicTo(214.4900f, 58.6000f, 209.4900f, 54.9300f, 203.7200f, 51.2300f);
		path.cubicTo(188.2000f, 41.3000f, 175.1300f, 36.2600f, 164.8700f, 36.2600f);
		path.cubicTo(160.2400f, 36.2600f, 156.1100f, 37.2700f, 152.5800f, 39.2800f);
		path.cubicTo(147.6700f, 42.0700f, 142.0500f, 47.8700f, 143.1600f, 59.6100f);
		path.cubicTo(143.8000f, 66.4000f, 146.5000f, 73.9400f, 149.1100f, 81.2300f);
		path.cubicTo(150.8400f, 86.0400f, 152.6000f, 90.9500f, 153.6700f, 95.3800f);
		path.cubicTo(164.6300f, 65.2600f, 210.9700f, 75.4000f, 210.9700f, 75.4000f);
		path.cubicTo(180.7100f, 107.5700f, 162.6800f, 93.6000f, 161.6700f, 90.4200f);
		path.cubicTo(159.4300f, 92.9700f, 156.9400f, 96.9100f, 155.6100f, 99.4600f);
		path.cubicTo(165.3900f, 114.7800f, 187.9400f, 108.8800f, 198.9400f, 101.6800f);
		path.cubicTo(204.1100f, 98.3000f, 208.8100f, 94.4700f, 212.8900f, 90.3800f);
		path.lineTo(218.0200f, 90.3800f);
		path.lineTo(218.0200f, 100.3200f);
		path.cubicTo(199.9400f, 103.0900f, 186.0500f, 118.7500f, 186.0500f, 137.5900f);
		path.cubicTo(186.0500f, 138.4300f, 186.0900f, 139.2500f, 186.1400f, 140.0700f);
		path.lineTo(179.6700f, 140.0700f);
		path.lineTo(179.6700f, 164.1100f);
		path.cubicTo(121.0800f, 182.7800f, 78.6400f, 237.6300f, 78.6400f, 302.4100f);
		path.cubicTo(78.6400f, 382.5600f, 143.6200f, 447.5300f, 223.7700f, 447.5300f);
		path.cubicTo(303.9200f, 447.5300f, 368.8900f, 382.5600f, 368.8900f, 302.4100f);
		path.cubicTo(368.8900f, 237.6300f, 326.4500f, 182.7800f, 267.8600f, 164.1100f);
		path.moveTo(130.9200f, 314.3100f);
		path.lineTo(115.9500f, 315.2400f);
		path.cubicTo(115.8900f, 314.4200f, 114.7700f, 295.1300f, 120.4100f, 273.0000f);
		path.cubicTo(128.1200f, 242.7600f, 144.8200f, 221.8200f, 168.6900f, 212.4500f);
		path.lineTo(174.1700f, 226.4200f);
		path.cubicTo(127.2800f, 244.8100f, 130.8800f, 313.6100f, 130.9200f, 314.3100f);
		path.moveTo(238.7400f, 140.0700f);
		path.lineTo(208.7800f, 140.0700f);
		path.cubicTo(208.6500f, 139.2600f, 208.5600f, 138.4400f, 208.5600f, 137.5900f);
		path.cubicTo(208.5600f, 129.2200f, 215.3800f, 122.4000f, 223.7600f, 122.4000f);
		path.cubicTo(232.1400f, 122.4000f, 238.9600f, 129.2200f, 238.9600f, 137.5900f);
		path.cubicTo(238.9600f, 138.4400f, 238.8800f, 139.2600f, 238.7400f, 140.0700f);
		// Scales the points into the target size, so 229.51 at scale 0.25 becomes about 57.38.
		// Stroke width is not touched by this matrix.
		path.transform(matrix);
		// The xfermode must be set after resetPaints, because a reset clears it.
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
		// Restores match the saves above one for one; this one and the next two undo the three
		// nested saves taken before the path.
		canvas.restore();
		resetPaints(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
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
		// Undoes the save taken before the 1.14 scale; the final restore then undoes the centering
		// translate.
		canvas.restore();
		// Leaves the shared paints in their base state, with the color filter applied, ready for
		// the next draw.
		resetPaints();
		canvas.restore();
	}
	
	// Resets both paints, then applies the given style options:
	// 0 black fill, 1 miter join, 2 scaled miter limit, 3 butt cap, 4 transparent stroke
	private static void resetPaints(Integer... arguments){
		// Paint.reset returns each paint to its defaults, dropping the color filter, xfermode,
		// anti-aliasing and style, so each is set again below.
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
		// Options apply in the order given. Values outside 0 to 4 are ignored, and an empty call
		// leaves only the base settings.
		for (int argument : arguments) {
			switch (argument) {
			case 0:
				fillPaint.setColor(Color.parseColor("#000000"));
				break;
			case 1:
				strokePaint.setStrokeJoin(Paint.Join.MITER);
				break;
			case 2:
				// Reads the static scale, so the result depends on draw having set it for the
				// current size.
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
