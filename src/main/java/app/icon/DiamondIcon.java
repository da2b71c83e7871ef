/*
 * Draws a faceted gem outline, authored in a 417 by 417 unit box, scaled uniformly to fit the
 * target area and centred in it. drawTinted raises the inherited tinted flag around drawIcon,
 * which then only strokes the outline in strokeColor. The scale, paints, path and matrix are
 * static, so every instance shares them. drawIcon resets each of them before use, and it computes
 * scale first because applyStyle reads it.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
* 图标
*/
public class DiamondIcon extends BaseIcon{
	/**
	 * Artwork-to-pixel factor from the most recent drawIcon call; applyStyle code 1 reads it for
	 * the miter limit.
	 */
	private static float scale;
    private static final Paint fillPaint   = new Paint();
	private static final Paint strokePaint = new Paint();
	private static final Path path   = new Path();
	private static final Matrix matrix = new Matrix();
    
	protected static ColorFilter colorFilter = null;

	@Override
	public void drawTinted(Canvas canvas,float width, float height,float offsetX, float offsetY,boolean useXfermode) {
		tinted = true;
		drawIcon(canvas, width, height, offsetX, offsetY,useXfermode);
		tinted = false;
	}
	
	@Override
	public void drawIcon(Canvas canvas, float width, float height,
			float offsetX, float offsetY,boolean useXfermode) {
		// fit the 417x417 artwork into the target area and centre it
		scale = (width/417f < height/417f)? width/417f : height/417f;
		this.prepare();
		canvas.save();
		// Centres the scaled box: width 834 and height 417 give scale 1 and an x shift of (834 -
		// 417) / 2 = 208.5, plus offsetX.
		canvas.translate((width - (417f * scale))/2f + offsetX, (height - (417f * scale))/2f + offsetY);
		matrix.reset();
		matrix.setScale(scale, scale);

		canvas.save();                                          
		// Transparent stroke, butt cap, miter join and a 4 * scale miter limit, the same state
		// that applyStyle(3, 2, 0, 1) produces.
		strokePaint.setColor(Color.argb(0, 0, 0, 0));           
		strokePaint.setStrokeCap(Paint.Cap.BUTT);               
		strokePaint.setStrokeJoin(Paint.Join.MITER);            
		strokePaint.setStrokeMiter(4f * scale);               
		canvas.scale(1f, 1f);                                   
		canvas.save();
		canvas.save();
		path.reset();
		// Eight triangular subpaths, each opened by moveTo, form the facets; they stay in artwork
		// units until the matrix transform below.
		path.moveTo(333.23f, 39.55f);
		path.lineTo(278.31f, 122.56f);
		path.lineTo(221.55f, 39.55f);
		path.lineTo(333.23f, 39.55f);
		path.moveTo(269.59f, 141.54f);
		path.lineTo(147.76f, 141.54f);
		path.lineTo(208.67f, 373.21f);
		path.lineTo(269.59f, 141.54f);
		path.moveTo(151.82f, 127.94f);
		path.lineTo(265.51f, 127.94f);
		path.lineTo(208.66f, 44.79f);
		path.lineTo(151.82f, 127.94f);
		path.moveTo(139.03f, 122.56f);
		path.lineTo(195.79f, 39.55f);
		path.lineTo(84.12f, 39.55f);
		path.lineTo(139.03f, 122.56f);
		path.moveTo(195.76f, 377.58f);
		path.lineTo(133.7f, 141.54f);
		path.lineTo(0.0f, 141.54f);
		path.lineTo(195.76f, 377.58f);
		path.moveTo(0.19f, 127.94f);
		path.lineTo(126.29f, 127.94f);
		path.lineTo(71.36f, 44.91f);
		path.lineTo(0.19f, 127.94f);
		path.moveTo(345.89f, 45.06f);
		path.lineTo(291.05f, 127.95f);
		path.lineTo(416.94f, 127.95f);
		path.lineTo(345.89f, 45.06f);
		path.moveTo(283.64f, 141.54f);
		path.lineTo(221.58f, 377.56f);
		path.lineTo(417.13f, 141.55f);
		path.lineTo(283.64f, 141.55f);
		// Scaling the geometry rather than the canvas keeps strokeWidth in pixels at any size.
		path.transform(matrix);
		if(useXfermode){
			// Paint.reset in the later applyStyle calls clears this mode again, so it lasts only
			// for this draw.
			fillPaint.setXfermode(xfermode);
			strokePaint.setXfermode(xfermode);
		}
		// Tinted draws only the outline. Untinted fills with the freshly reset fill paint, whose
		// result depends on colorFilter, and then strokes with a transparent colour.
		if(tinted){
			strokePaint.setColor(strokeColor);
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, strokePaint);
		}else{
			canvas.drawPath(path, fillPaint);
			canvas.drawPath(path, strokePaint);
		}
		canvas.restore();
		// Every save from here on is matched by a restore, so the canvas leaves in its entry
		// state. The applyStyle calls between empty save/restore pairs draw nothing and only reset
		// the paints.
		applyStyle(3, 2, 0, 1);                                 
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.save();
		canvas.restore();
		applyStyle(3, 2, 0, 1);
		canvas.restore();
		prepare();
		canvas.restore();
	}

	@Override
	protected void prepare() {
		applyStyle();
	}

	/**
	 * Resets both paints and reapplies colorFilter, anti-aliasing and the fill and stroke styles.
	 * It then applies each code: 0 sets a miter join, 1 sets a miter limit of 4 * scale, 2 sets a
	 * butt cap and 3 sets a transparent stroke colour. Unknown codes are ignored, and an empty
	 * call gives the base state. At scale 0.5, code 1 sets a limit of 2.
	 */
	private static void applyStyle(Integer... integers) {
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
	 	for (int o : integers) {                                
       switch (o) {
	          case 0: strokePaint.setStrokeJoin(Paint.Join.MITER); break;
	          case 1: strokePaint.setStrokeMiter(4f * scale); break;
	          case 2: strokePaint.setStrokeCap(Paint.Cap.BUTT); break;
	          case 3: strokePaint.setColor(Color.argb(0, 0, 0, 0)); break;
	       }
		}                                                       
	}
}
