/*
 * Draws a fixed black vector image onto an Android Canvas, fitted and centred inside a rectangle
 * the caller gives. drawIcon derives a uniform scale from a 512x512 design box and translates and
 * scales the canvas. For each contour it rebuilds the shared Path, scales it through the shared
 * Matrix and draws it, and applyPaintFlags resets the two paints between contours. drawStrokeOnly
 * runs the same drawing with the inherited strokeOnly flag set, so contours are outlined instead
 * of filled. All drawing state lives in static fields shared by every instance, so draw calls must
 * not overlap.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;

public class CloudIcon extends BaseIcon {
	
	/* init color: #000000 */
	
	private static float scale;
	/**
	 * These objects are reused across calls rather than allocated per draw: path is reset before
	 * each contour, matrix before each call, and the paints by applyPaintFlags.
	 */
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	private static final Path path = new Path();
	private static final Matrix matrix = new Matrix();
	/**
	 * When non-null, applyPaintFlags installs this filter on both paints after every reset, so it
	 * reaches every contour.
	 */
	protected static ColorFilter colorFilter = null;
	
	
	/**
	 * Sets strokeOnly for one drawIcon call, so each contour takes the outline branch, then clears
	 * it so later drawIcon calls fill again.
	 */
	@Override
	public void drawStrokeOnly(final Canvas canvas, final float withInPX, final float heightInPX, final float startX, final float startY, final boolean pushDownEffect) {
		strokeOnly = true;
		drawIcon(canvas, withInPX, heightInPX, startX, startY, pushDownEffect);
		strokeOnly = false;
	}
	
	@Override
	public void drawIcon(
			final Canvas canvas,
			final float withInPX,
			final float heightInPX,
			final float startX,
			final float startY,
			final boolean pushDownEffect
	) {
		
		final float imageWidth = 512;
		final float imageHeight = 512;
		// The smaller ratio makes the box fit both ways: a 256x128 rectangle gives min(0.5, 0.25)
		// = 0.25, a 128x128 image. A zero width or height gives scale 0.
		scale = (withInPX / imageWidth < heightInPX / imageHeight) ? withInPX / imageWidth : heightInPX / imageHeight;
		// Reset both paints before drawing
		applyPaintFlags();
		
		canvas.save();
		// Centres the scaled box along the axis with slack: for 256x128 at scale 0.25 the offset
		// is ((256 - 128) / 2 + startX, 0 + startY) = (64 + startX, startY).
		canvas.translate((withInPX - imageWidth * scale) / 2.0f + startX, (heightInPX - imageHeight * scale) / 2.0f + startY);
		matrix.reset();
		// scale goes into the path coordinates through this matrix, not into the canvas, so stroke
		// widths are changed only by the canvas.scale factor below.
		matrix.setScale(scale, scale);
		canvas.save();
		
		//Set strokePaint properties
		
		strokePaint.setColor(Color.argb(0, 0, 0, 0)); //#00000000
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStrokeJoin(Join.MITER);
		// The miter limit follows scale, e.g. scale 0.25 gives 1.0.
		strokePaint.setStrokeMiter(4 * scale);
		
		// Contour coordinates reach about 880 in x and 920 in y; 0.56 maps them to roughly 493 and
		// 515, close to the 512 box. Each unit therefore ends up as scale × 0.56 pixels.
		canvas.scale(0.56f, 0.56f);
		
		// These three saves are popped by the restore after the first contour and the two restores
		// after the last one.
		canvas.save();
		
		canvas.save();
		
		canvas.save();
		
		//Set fillPaint properties
		//#000000ff
		fillPaint.setColor(Color.parseColor("#000000"));
		
		// The reset is needed because path still holds the previous contour. This contour starts
		// and ends at (39.45, 803.1) with control points 0.1 away, so it covers almost no area.
		path.reset();
		path.moveTo(39.45f, 803.1f);
		path.cubicTo(39.45f, 803.0f, 39.45f, 803.0f, 39.45f, 803.1f);
		path.cubicTo(39.45f, 803.0f, 39.45f, 803.0f, 39.45f, 803.1f);
		path.lineTo(39.45f, 803.1f);
		path.transform(matrix);
		
		// applyPaintFlags clears any xfermode along with everything else, so the push-down mode is
		// set again before every contour.
		if (pushDownEffect) {
			fillPaint.setXfermode(pushDownXfermode);
			strokePaint.setXfermode(pushDownXfermode);
		}
		
		// Outline mode draws only the stroke, using the inherited strokeColor and strokeWidth.
		// Otherwise the contour is filled black, then stroked with the alpha-0 stroke paint.
		if (strokeOnly) {
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		
		canvas.restore();
		
		// Restores the miter limit, the alpha-0 stroke colour, the butt cap and the miter join
		// after a reset. Flag 0 is absent, so the fill colour is set on the next line.
		applyPaintFlags(2, 4, 3, 1);
		fillPaint.setColor(Color.parseColor("#000000"));
		
		canvas.save();
		path.reset();
		// The largest contour, spanning x 39.45 to 880.55 and y 267.2 to 920. Its extent is what
		// the 0.56 factor is sized for.
		path.moveTo(795.95f, 690.6f);
		path.cubicTo(795.95f, 690.5f, 795.95f, 690.5f, 795.95f, 690.6f);
		path.cubicTo(795.95f, 690.5f, 795.95f, 690.5f, 795.95f, 690.6f);
		path.cubicTo(805.85f, 673.3f, 811.45f, 653.4f, 811.45f, 632.1f);
		path.cubicTo(811.45f, 567.8f, 759.75f, 515.7f, 695.65f, 515.1f);
		path.lineTo(695.65f, 515.1f);
		path.cubicTo(706.45f, 488.8f, 706.45f, 464.8f, 706.45f, 464.8f);
		path.cubicTo(706.45f, 304.0f, 597.25f, 273.6f, 547.55f, 268.1f);
		path.cubicTo(539.45f, 267.2f, 533.75f, 275.8f, 537.75f, 282.9f);
		path.cubicTo(542.45f, 291.2f, 545.45f, 302.7f, 541.45f, 317.2f);
		path.cubicTo(531.45f, 353.0f, 492.75f, 348.0f, 474.05f, 348.0f);
		path.lineTo(335.05f, 348.0f);
		path.cubicTo(270.65f, 348.0f, 218.45f, 400.2f, 218.45f, 464.6f);
		path.lineTo(218.45f, 464.9f);
		path.cubicTo(218.45f, 482.8f, 222.45f, 500.0f, 229.65f, 515.0f);
		path.lineTo(225.85f, 515.0f);
		path.cubicTo(161.25f, 515.0f, 108.45f, 567.4f, 108.45f, 632.0f);
		path.lineTo(108.45f, 632.0f);
		path.cubicTo(108.45f, 653.3f, 114.35f, 673.3f, 124.35f, 690.5f);
		path.cubicTo(124.35f, 690.5f, 124.35f, 690.5f, 124.55f, 690.5f);
		path.cubicTo(124.35f, 690.5f, 124.35f, 690.5f, 124.35f, 690.5f);
		path.cubicTo(75.45f, 704.5f, 39.45f, 749.6f, 39.45f, 803.0f);
		path.cubicTo(39.45f, 867.6f, 92.15f, 920.0f, 156.85f, 920.0f);
		path.lineTo(763.75f, 920.0f);
		path.cubicTo(828.35f, 920.0f, 880.55f, 867.7f, 880.55f, 803.0f);
		path.cubicTo(880.45f, 749.6f, 844.85f, 704.6f, 795.95f, 690.6f);
		path.transform(matrix);
		if (pushDownEffect) {
			fillPaint.setXfermode(pushDownXfermode);
			strokePaint.setXfermode(pushDownXfermode);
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
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		path.reset();
		path.moveTo(335.65f, 304.3f);
		path.cubicTo(346.05f, 301.8f, 356.85f, 295.7f, 364.85f, 289.4f);
		path.cubicTo(401.55f, 260.8f, 412.25f, 209.3f, 397.65f, 166.4f);
		path.cubicTo(385.55f, 131.0f, 361.25f, 101.6f, 346.05f, 67.8f);
		path.cubicTo(343.35f, 61.8f, 340.95f, 55.8f, 339.25f, 49.8f);
		path.cubicTo(334.75f, 34.9f, 334.85f, 18.8f, 336.15f, 3.4f);
		path.lineTo(336.15f, 3.3f);
		path.cubicTo(336.35f, 1.1f, 334.15f, -0.6f, 332.05f, 0.2f);
		path.lineTo(332.05f, 0.2f);
		path.cubicTo(298.85f, 11.7f, 280.05f, 45.7f, 277.75f, 79.3f);
		path.cubicTo(275.55f, 111.1f, 286.35f, 141.9f, 301.05f, 169.6f);
		path.cubicTo(315.45f, 196.8f, 331.35f, 220.8f, 334.55f, 252.5f);
		path.cubicTo(336.05f, 267.1f, 333.25f, 291.3f, 331.95f, 300.9f);
		path.cubicTo(331.75f, 303.0f, 333.65f, 304.7f, 335.65f, 304.3f);
		path.transform(matrix);
		if (pushDownEffect) {
			fillPaint.setXfermode(pushDownXfermode);
			strokePaint.setXfermode(pushDownXfermode);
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
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		path.reset();
		// The same contour as the previous one, shifted by (-197.9, +116.6): 335.65 - 197.9 =
		// 137.75 and 304.3 + 116.6 = 420.9.
		path.moveTo(137.75f, 420.9f);
		path.cubicTo(148.15f, 418.4f, 158.95f, 412.3f, 166.95f, 406.0f);
		path.cubicTo(203.65f, 377.4f, 214.35f, 325.9f, 199.75f, 283.0f);
		path.cubicTo(187.65f, 247.6f, 163.35f, 218.2f, 148.15f, 184.4f);
		path.cubicTo(145.45f, 178.4f, 143.05f, 172.4f, 141.35f, 166.4f);
		path.cubicTo(136.85f, 151.5f, 136.95f, 135.4f, 138.25f, 120.0f);
		path.lineTo(138.25f, 119.9f);
		path.cubicTo(138.45f, 117.7f, 136.25f, 116.0f, 134.15f, 116.8f);
		path.lineTo(134.15f, 116.8f);
		path.cubicTo(100.95f, 128.3f, 82.15f, 162.3f, 79.85f, 195.9f);
		path.cubicTo(77.65f, 227.7f, 88.45f, 258.5f, 103.15f, 286.2f);
		path.cubicTo(117.55f, 313.4f, 133.45f, 337.4f, 136.65f, 369.1f);
		path.cubicTo(138.15f, 383.7f, 135.35f, 407.9f, 134.05f, 417.5f);
		path.cubicTo(133.85f, 419.7f, 135.75f, 421.4f, 137.75f, 420.9f);
		path.transform(matrix);
		if (pushDownEffect) {
			fillPaint.setXfermode(pushDownXfermode);
			strokePaint.setXfermode(pushDownXfermode);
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
		applyPaintFlags(0, 2, 4, 3, 1);
		
		// These two restores pop the saves taken before the first contour, leaving the layer that
		// holds the 0.56 scale.
		canvas.restore();
		
		applyPaintFlags(2, 4, 3, 1);
		fillPaint.setColor(Color.parseColor("#000000"));
		
		canvas.restore();
		applyPaintFlags(2, 4, 3, 1);
		fillPaint.setColor(Color.parseColor("#000000"));
		
		// Each following pair draws nothing and ends in a full paint reset, so together they leave
		// canvas and paints as a single reset would.
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		canvas.save();
		canvas.restore();
		applyPaintFlags(0, 2, 4, 3, 1);
		
		// Pops the save taken before canvas.scale, undoing the 0.56 factor. The bare reset leaves
		// both paints anti-aliased, in their base styles and with colorFilter if set.
		canvas.restore();
		applyPaintFlags();
		
		// Pops the first save, undoing the centring translate so the caller's canvas matrix is as
		// it was on entry.
		canvas.restore();
	}
	
	// Resets both paints, then applies each listed style flag
	private static void applyPaintFlags(Integer... fillTypes) {
		// Reset clears colour, xfermode and stroke settings, which is why callers reapply flags
		// and the push-down mode afterwards.
		fillPaint.reset();
		strokePaint.reset();
		if (colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}
		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		strokePaint.setStyle(Style.STROKE);
		
		// Each flag touches a different setting, so order and repeats do not change the result.
		// Flag 2 reads the scale from the latest drawIcon. Values outside 0 to 4 match no case and
		// are skipped, and a null element throws NullPointerException when unboxed for the switch.
		for (Integer type : fillTypes) {
			switch (type) {
				
				case 0:
					fillPaint.setColor(Color.parseColor("#000000"));
					break;
				
				case 1:
					strokePaint.setStrokeJoin(Join.MITER);
					break;
				
				case 2:
					strokePaint.setStrokeMiter(4 * scale);
					break;
				
				case 3:
					strokePaint.setStrokeCap(Cap.BUTT);
					break;
				
				case 4:
					strokePaint.setColor(Color.argb(0, 0, 0, 0));
					break;
			}
		}
	}
}
