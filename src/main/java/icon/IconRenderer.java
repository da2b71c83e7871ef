/*
 * Draws a fixed icon made of eight black-filled paths whose points lie in a 512 by 512 design box,
 * scaled to fit a given rectangle and centred in it. drawIcon works out one uniform scale, moves
 * the canvas to the centred origin and enlarges it by a further 1.05. For each shape it then
 * rebuilds the shared static path, scales its points with the shared matrix, and draws it filled
 * or, when the inherited drawOutline flag is set, as an outline only. applyPaintOps resets the two
 * shared paints between shapes, so scale must be set before it runs. Each canvas.save is matched
 * by a restore, so the canvas ends in the state the caller gave.
 */
package icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import app.icon.BaseIconDrawable;

public class IconRenderer extends BaseIconDrawable {
	/**
	 * Uniform scale from design units to pixels. Each drawIcon call writes it and applyPaintOps
	 * reads it for the miter limit. Being static, it is shared by every instance.
	 */
	private static float scale;
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	/**
	 * The paints, this path and the matrix are reused for every shape instead of being allocated
	 * per draw. The path is reset before each shape, then transformed in place, so after the
	 * transform it holds pixel-space points.
	 */
	private static final Path path = new Path();
	private static final Matrix matrix = new Matrix();
	/**
	 * When this is non-null, applyPaintOps attaches it to both paints on every reset, so it
	 * applies to all shapes and all instances.
	 */
	protected static ColorFilter colorFilter = null;

	// Draws the icon with outlines only, using the outline colour and width.
	@Override
	public void drawStroked(Canvas canvas, float w, float h, float x, float y, boolean useXfermode) {
		// The flag is cleared afterwards so that a later plain drawIcon call fills again.
		drawOutline = true; this.drawIcon(canvas, w, h, x, y, useXfermode); drawOutline = false;
	}

	@Override
	public void drawIcon(Canvas canvas, float W, float H, float x, float y, boolean useXfermode) {
		// Takes the smaller of the two ratios so the whole 512 box fits. For W=256 and H=128 this
		// gives 0.25, and the translate below then shifts by x+64 and y+0, centring the box
		// horizontally.
		scale = (W / 512f < H / 512f) ? W / 512f : H / 512f;
		// This must come after scale is set, because it resets the paints and the miter limit is
		// derived from scale.
		resetState();
		canvas.save();
		canvas.translate(x + (W - 512f * scale) / 2f, y + (H - 512f * scale) / 2f);
		matrix.reset();
		// The path points are scaled rather than the canvas, so outlineStrokeWidth is not
		// multiplied by scale. It is still enlarged by the canvas scale of 1.05 below.
		matrix.setScale(scale, scale);
		canvas.save();
		// The stroke paint is fully transparent, so in fill mode the stroke pass of each shape
		// paints with zero alpha.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		// The limit follows the scale, so at scale 0.25 it is 1.
		strokePaint.setStrokeMiter(4 * scale);
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		// Scales about the centred origin, so a design coordinate of 400 at scale 0.25 lands at
		// the offset plus 400*0.25*1.05, which is 105 pixels.
		canvas.scale(1.05f, 1.05f);
		// These four saves, plus the two above, are unwound by the restores after the shapes and
		// near the end. The count must stay balanced, or the canvas would not return to the
		// caller's state.
		canvas.save();
		canvas.save();
		canvas.save();
		canvas.save();

		fillPaint.setColor(Color.parseColor("#000000"));
		path.reset();
		path.moveTo(264.32F, 39.49F);
		path.cubicTo(269.85F, 32.16F, 268.96F, 16.62F, 268.17F, 2.91F);
		path.cubicTo(268.14F, 2.31F, 268.11F, 1.74F, 268.08F, 1.15F);
		path.cubicTo(260.33F, 0.41F, 252.48F, 0.0F, 244.54F, 0.0F);
		path.cubicTo(214.12F, 0.0F, 185.0F, 5.61F, 158.14F, 15.77F);
		path.cubicTo(177.3F, 24.98F, 206.97F, 40.83F, 239.95F, 64.26F);
		path.cubicTo(251.2F, 54.57F, 259.69F, 45.63F, 264.32F, 39.49F);
		// The points are written in design units and only converted to pixels here, after the
		// whole path is built.
		path.transform(matrix);
		// applyPaintOps resets both paints, which clears the transfer mode. That is why the
		// transfer mode is set again for every shape.
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		// Outline mode sets the colour and width on the stroke paint just before drawing, because
		// every reset clears them. The fill paint is not used in this mode.
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		// Resets both paints for the next shape and restores the transparent stroke colour, butt
		// cap, miter join and miter limit. Code 0 is left out, but the next line sets black fill
		// directly, which matches the later calls that pass 0.
		applyPaintOps(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.save();
		path.reset();
		path.moveTo(388.16F, 178.96F);
		path.cubicTo(376.12F, 180.32F, 365.96F, 182.29F, 357.27F, 185.07F);
		path.cubicTo(398.8F, 257.59F, 415.0F, 349.21F, 418.96F, 415.59F);
		path.cubicTo(460.11F, 373.66F, 486.25F, 316.98F, 488.72F, 254.19F);
		path.cubicTo(460.36F, 219.34F, 422.8F, 175.03F, 388.16F, 178.96F);
		path.transform(matrix);
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		// Code 0 sets the black fill inside the reset, so no separate colour line follows.
		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		path.reset();
		path.moveTo(141.23F, 116.36F);
		path.cubicTo(170.42F, 110.28F, 197.84F, 95.59F, 219.7F, 80.09F);
		path.cubicTo(174.09F, 48.68F, 136.05F, 32.38F, 128.48F, 29.27F);
		path.cubicTo(81.17F, 54.85F, 43.3F, 95.61F, 21.27F, 144.99F);
		path.cubicTo(49.91F, 133.58F, 80.91F, 127.77F, 111.37F, 122.12F);
		path.cubicTo(121.22F, 120.29F, 131.41F, 118.4F, 141.23F, 116.36F);
		path.transform(matrix);
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		path.reset();
		path.moveTo(310.17F, 123.46F);
		path.cubicTo(312.78F, 126.08F, 315.37F, 128.74F, 317.95F, 131.46F);
		path.cubicTo(327.48F, 141.45F, 336.11F, 152.38F, 344.04F, 163.95F);
		path.cubicTo(355.57F, 159.59F, 369.15F, 156.5F, 385.41F, 154.67F);
		path.cubicTo(423.72F, 150.33F, 457.78F, 180.68F, 487.02F, 214.09F);
		path.cubicTo(480.75F, 163.44F, 459.03F, 117.6F, 426.66F, 81.46F);
		path.cubicTo(409.0F, 83.58F, 389.3F, 87.19F, 369.23F, 93.18F);
		path.cubicTo(356.06F, 97.11F, 335.09F, 107.8F, 310.17F, 123.46F);
		path.transform(matrix);
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		path.reset();
		path.moveTo(278.01F, 249.69F);
		path.cubicTo(288.04F, 215.73F, 299.65F, 191.26F, 322.15F, 175.37F);
		path.cubicTo(315.39F, 165.67F, 308.13F, 156.58F, 300.26F, 148.31F);
		path.cubicTo(296.62F, 144.49F, 292.93F, 140.8F, 289.24F, 137.17F);
		path.cubicTo(198.97F, 198.61F, 75.33F, 311.47F, 64.09F, 409.25F);
		path.cubicTo(101.62F, 450.32F, 152.98F, 478.48F, 210.8F, 486.47F);
		path.cubicTo(231.85F, 444.55F, 251.67F, 359.34F, 263.44F, 308.67F);
		path.cubicTo(269.1F, 284.32F, 273.99F, 263.31F, 278.01F, 249.69F);
		path.transform(matrix);
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		path.reset();
		path.moveTo(175.67F, 195.84F);
		path.cubicTo(207.14F, 166.84F, 240.38F, 140.84F, 270.77F, 119.93F);
		path.cubicTo(260.64F, 110.97F, 250.48F, 102.71F, 240.5F, 95.13F);
		path.cubicTo(215.25F, 114.11F, 182.19F, 132.8F, 146.21F, 140.28F);
		path.cubicTo(136.13F, 142.38F, 125.81F, 144.3F, 115.84F, 146.15F);
		path.cubicTo(77.4F, 153.29F, 40.5F, 160.2F, 9.47F, 177.51F);
		path.cubicTo(3.43F, 198.79F, 0.12F, 221.21F, 0.12F, 244.42F);
		path.cubicTo(0.12F, 296.34F, 16.36F, 344.44F, 43.96F, 384.02F);
		path.cubicTo(61.84F, 313.23F, 123.17F, 244.21F, 175.67F, 195.84F);
		path.transform(matrix);
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		path.reset();
		path.moveTo(291.83F, 105.97F);
		path.cubicTo(320.91F, 87.44F, 345.98F, 74.62F, 362.24F, 69.76F);
		path.cubicTo(376.85F, 65.4F, 391.18F, 62.22F, 404.74F, 59.91F);
		path.cubicTo(373.39F, 32.66F, 335.06F, 13.24F, 292.76F, 4.78F);
		path.cubicTo(293.69F, 21.85F, 294.1F, 40.59F, 283.83F, 54.21F);
		path.cubicTo(278.96F, 60.67F, 270.7F, 69.54F, 259.96F, 79.16F);
		path.cubicTo(270.48F, 87.35F, 281.17F, 96.28F, 291.83F, 105.97F);
		path.transform(matrix);
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		path.reset();
		path.moveTo(301.45F, 256.61F);
		path.cubicTo(297.63F, 269.54F, 292.82F, 290.23F, 287.25F, 314.2F);
		path.cubicTo(270.81F, 384.95F, 255.07F, 448.26F, 236.7F, 488.64F);
		path.cubicTo(239.3F, 488.72F, 241.91F, 488.84F, 244.54F, 488.84F);
		path.cubicTo(301.5F, 488.84F, 353.87F, 469.3F, 395.43F, 436.63F);
		path.cubicTo(393.79F, 367.17F, 377.13F, 268.92F, 335.19F, 195.99F);
		path.cubicTo(318.92F, 208.08F, 310.17F, 227.1F, 301.45F, 256.61F);
		path.transform(matrix);
		if (useXfermode) { fillPaint.setXfermode(xfermode); strokePaint.setXfermode(xfermode); }
		if (drawOutline) {
			strokePaint.setColor(outlineColor); strokePaint.setStrokeWidth(outlineStrokeWidth); canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint); canvas.drawPath(path, strokePaint);
		}
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		// Pops one of the four nested saves. The canvas matrix has not changed since those saves,
		// so only the depth drops here.
		canvas.restore();

		applyPaintOps(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();

		applyPaintOps(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		canvas.restore();

		applyPaintOps(4, 3, 1, 2);
		fillPaint.setColor(Color.parseColor("#000000"));
		// Each of these reset, save and restore groups draws nothing and leaves the canvas depth
		// unchanged.
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		canvas.save();
		canvas.restore();

		applyPaintOps(4, 3, 1, 2, 0);
		// Pops the save taken before canvas.scale, which removes the 1.05 enlargement.
		canvas.restore();
		// Leaves the shared paints in their base state for whatever draws next.
		resetState();
		// Pops the first save, which removes the centring translate.
		canvas.restore();
	}

	@Override
	protected void resetState() {
		// With no codes, both paints are only reset to anti-aliased fill and stroke styles, with
		// the colour filter reapplied when present.
		applyPaintOps();
	}

	/**
	 * Resets both shared paints, then reapplies colorFilter, anti-aliasing and the fill and stroke
	 * styles. It then applies each code in the given order: 0 is black fill, 1 miter join, 2 a
	 * miter limit of 4*scale, 3 butt cap, and 4 a transparent stroke colour. Codes outside 0 to 4
	 * are ignored and duplicates set the same value again. A null element throws when it is
	 * unboxed for the switch.
	 */
	private static void applyPaintOps(Integer... ops) {
		fillPaint.reset(); strokePaint.reset();
		if (colorFilter != null) {
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}
		fillPaint.setAntiAlias(true); strokePaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL); strokePaint.setStyle(Paint.Style.STROKE);
		for (Integer op : ops) {
			switch (op) {
				case 0: fillPaint.setColor(Color.parseColor("#000000")); break;
				case 1: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
				case 2: strokePaint.setStrokeMiter(4 * scale); break;
				case 3: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
				case 4: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
			}
		}
	}
}
