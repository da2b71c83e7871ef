/*
 * Draws a single fixed black contour onto an Android Canvas, fitted and centred in a rectangle the
 * caller gives. drawIcon computes a uniform scale from a 512x512 box, translates and scales the
 * canvas, scales the shared Path through the shared Matrix and then fills or outlines it.
 * applyPaintFlags resets both paints and reapplies chosen settings. drawStrokeOnly wraps drawIcon
 * with the inherited strokeOnly flag set. Every drawing object is a static field shared by all
 * instances, so draw calls must not overlap.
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

public class FlameIcon extends BaseIcon {
	
	/* init color: #000000 */
	private static float scale;
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	private static final Path path = new Path();
	private static final Matrix matrix = new Matrix();
	/**
	 * When non-null, this filter is put back on both paints after every reset in applyPaintFlags.
	 */
	protected static ColorFilter colorFilter = null;
	
	
	/**
	 * strokeOnly is true only for this one drawIcon call, so the contour is outlined, and later
	 * plain calls fill.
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
		// The smaller of the two ratios is used: 512x1024 gives min(1.0, 2.0) = 1.0, a 512x512
		// image offset down by (1024 - 512) / 2 = 256.
		scale = (withInPX/imageWidth < heightInPX/imageHeight) ? withInPX/imageWidth : heightInPX/imageHeight;
		// Reset both paints before drawing
		applyPaintFlags();
		
		canvas.save();
		canvas.translate((withInPX - imageWidth*scale)/2.0f + startX, (heightInPX - imageHeight*scale)/2.0f + startY);
		matrix.reset();
		matrix.setScale(scale, scale);
		canvas.save();
		
		//Set strokePaint properties

		strokePaint.setColor(Color.argb(0, 0, 0, 0)); //#00000000
		strokePaint.setStrokeCap(Cap.BUTT);
		strokePaint.setStrokeJoin(Join.MITER);
		strokePaint.setStrokeMiter(4 * scale);

		// The contour spans about x 9.4 to 239 and y 0 to 246. With 2.08, 246 becomes 511.68, just
		// inside the 512 box, so each unit ends up as scale × 2.08 pixels.
		canvas.scale(2.08f, 2.08f);
		
		canvas.save();
		
		canvas.save();
		
		//Set fillPaint properties
		//#000000ff
		fillPaint.setColor(Color.parseColor("#000000"));

		// The reset matters because path is shared and still holds the contour from the previous
		// call.
		path.reset();
		path.moveTo(208.25f, 121.2f);
		path.cubicTo(213.82f, 154.21f, 199.87f, 160.86f, 199.87f, 160.86f);
		path.cubicTo(199.87f, 160.86f, 212.51f, 134.05f, 195.64f, 107.89f);
		path.cubicTo(188.95f, 97.55f, 184.87f, 82.28f, 186.72f, 76.36f);
		path.cubicTo(178.56f, 82.76f, 175.27f, 100.38f, 175.27f, 100.38f);
		path.cubicTo(175.27f, 100.38f, 166.32f, 82.28f, 167.8f, 58.13f);
		path.lineTo(146.18f, 92.42f);
		path.cubicTo(146.18f, 92.42f, 146.9f, 65.34f, 136.07f, 53.39f);
		path.cubicTo(125.23f, 41.45f, 105.6f, 31.07f, 125.23f, 0.0f);
		path.cubicTo(125.23f, 0.0f, 74.75f, 29.23f, 95.82f, 81.88f);
		path.cubicTo(112.55f, 123.7f, 71.79f, 92.42f, 86.69f, 56.56f);
		path.cubicTo(86.69f, 56.56f, 58.31f, 64.54f, 68.43f, 109.96f);
		path.cubicTo(68.43f, 109.96f, 51.59f, 105.15f, 52.91f, 85.25f);
		path.cubicTo(52.91f, 85.25f, 39.37f, 115.53f, 53.59f, 146.61f);
		path.cubicTo(53.59f, 146.61f, 37.9f, 145.84f, 40.12f, 118.73f);
		path.cubicTo(9.44f, 163.55f, 29.07f, 246.0f, 121.23f, 246.0f);
		path.cubicTo(204.43f, 246.0f, 239.01f, 183.81f, 208.25f, 121.2f);
		path.transform(matrix);
		
		// The push-down mode is set after the last paint reset, because a reset would clear it.
		if (pushDownEffect){
			fillPaint.setXfermode(pushDownXfermode);
			strokePaint.setXfermode(pushDownXfermode);
		}
		
		// Outline mode uses the inherited strokeColor and strokeWidth. Otherwise the fill is black
		// and the stroke pass uses the alpha-0 stroke colour.
		if (strokeOnly){
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		} else {
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		
		canvas.restore();
		
		applyPaintFlags(2, 4, 3, 1);
		fillPaint.setColor(Color.parseColor("#000000"));
		
		// Pops the second of the two saves taken just before the contour.
		canvas.restore();
		applyPaintFlags(2, 4, 3, 1);
		fillPaint.setColor(Color.parseColor("#000000"));
		
		// The following pairs draw nothing and each ends in a paint reset.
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
		
		// Pops the save before canvas.scale, undoing 2.08; the final restore undoes the centring
		// translate.
		canvas.restore();
		applyPaintFlags();
		
		canvas.restore();
	}
	
	// Resets both paints, then applies each listed style flag
	private static void applyPaintFlags(Integer... fillTypes){
		 // Reset clears xfermode, colour and stroke settings; colorFilter, anti-aliasing and the
		 // two styles are then put back.
		 fillPaint.reset();
		 strokePaint.reset();
		 if(colorFilter != null){
			 fillPaint.setColorFilter(colorFilter);
			 strokePaint.setColorFilter(colorFilter);
		 }
		 fillPaint.setAntiAlias(true);
		 strokePaint.setAntiAlias(true);
		 fillPaint.setStyle(Style.FILL);
		 strokePaint.setStyle(Style.STROKE);
		 
		 // Flag 2 uses the scale from the latest drawIcon. Unknown values are skipped, and a null
		 // element throws NullPointerException on unboxing.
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
