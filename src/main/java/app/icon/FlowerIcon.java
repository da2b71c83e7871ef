/*
 * Draws a flower of eight black petals around a round black center onto an Android Canvas, fitted
 * and centered inside a srcWidth × srcHeight box at shiftX, shiftY. drawOutline sets the inherited
 * outline flag and reuses drawIcon, so both share one drawing path. drawIcon computes a fit scale,
 * translates to center the design, puts the scale into a matrix applied to each path, and shrinks
 * the canvas by 0.88 so the design fits. Each shape is built in one shared Path and drawn with the
 * shared fill and stroke paints. applyPaintOps resets both paints between shapes, which is why
 * colour, outline width and xfermode are set again for every shape. All of this state is static,
 * so every FlowerIcon instance and call writes the same objects.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Reads outline, outlineColor, outlineWidth and xfermode from BaseIcon; within this class only
 * drawOutline writes outline.
 */
public class FlowerIcon extends BaseIcon {
	/* paint attribute codes for applyPaintOps() */
	private static final int BLACK_FILL = 0;
	/**
	 * These codes are matched only by the switch in applyPaintOps, so their values must stay
	 * distinct: two equal constants would make duplicate case labels and fail to compile.
	 */
	private static final int STROKE_JOIN_MITER = 1;
	private static final int STROKE_MITER = 2;
	private static final int STROKE_CAP_BUTT = 3;
	private static final int TRANSPARENT_STROKE = 4;

	/**
	 * Written at the start of each drawIcon call and read by applyPaintOps for STROKE_MITER, so
	 * the miter limit always uses the scale of the most recent call.
	 */
	private static float scale;
	
	/**
	 * Static and shared by all instances; each shape overwrites path, and each applyPaintOps call
	 * wipes both paints.
	 */
	private static final Paint fillPaint = new Paint();
	private static final Paint strokePaint = new Paint();
	private static final Path path = new Path();
	private static final Matrix matrix = new Matrix();

	/**
	 * Null means no filter; otherwise applyPaintOps puts it back on both paints after every reset,
	 * so it reaches every shape drawn later.
	 */
	protected static ColorFilter colorFilter = null;

	@Override
	public void drawOutline(Canvas canvas, float srcWidth, float srcHeight, float shiftX, float shiftY, boolean blend) {
		// The flag is read for every shape inside drawIcon and is cleared only after drawIcon
		// returns normally.
		outline = true;
		drawIcon(canvas, srcWidth, srcHeight, shiftX, shiftY, blend);
		outline = false;
	}

	@Override
	public void drawIcon(Canvas canvas, float srcWidth, float srcHeight, float shiftX, float shiftY, boolean blend) {
		// The design is 512 units square; taking the smaller ratio keeps it inside both sides,
		// e.g. a 256 × 128 box gives 0.5 and 0.25, so scale is 0.25.
		scale = (srcWidth/512f < srcHeight/512f) ? srcWidth/512f : srcHeight/512f;
		
		// Clears colour, outline width and xfermode that a previous call may have left on the
		// shared paints before anything is drawn.
		applyPaintOps();
	
		canvas.save();
		// Centers the scaled design in the box, e.g. 256 × 128 at scale 0.25 gives offsets (256 −
		// 128)/2 = 64 horizontally and 0 vertically, plus the shifts.
		canvas.translate(shiftX + (srcWidth-512*scale)/2f, (srcHeight-512*scale)/2f + shiftY);
		
		matrix.reset();
		// The scale is applied to each path, not to the canvas, so stroke widths are not
		// multiplied by scale.
		matrix.setScale(scale, scale);

		
		
		// Balanced by the restore just before the final applyPaintOps, which removes the
		// canvas.scale below while keeping the translate.
		canvas.save();
		{
			// A fully transparent stroke colour makes the normal-mode stroke pass draw nothing
			// visible, so only the fill shows.
			strokePaint.setColor(Color.argb(0, 0, 0, 0));		//(ARGB) 	stroke:
			strokePaint.setStrokeCap(Paint.Cap.BUTT);			//			stroke-linecap:
			strokePaint.setStrokeJoin(Paint.Join.MITER);		//			stroke-linejoin:
			// The limit follows the icon size: scale 0.5 gives 2.
			strokePaint.setStrokeMiter(4f * scale);				//			stroke-miterlimit:
			
			// Design coordinates reach 579.31, past 512, and 579.31 × 0.88 ≈ 509.8 brings the
			// petal tips inside. The scale pivots on the translated origin, so the flower center
			// at 289.66 lands near 254.9 of the 256 midpoint.
			canvas.scale(0.88f, 0.88f);
			
			
			
			canvas.save();
			{
				canvas.save();
				{
					canvas.save();
					/* flower petal */
					{
						fillPaint.setColor(Color.parseColor("#000000"));		//(HEX) 	fill:
						path.reset();
						// Top petal, spanning about y 0 to 120 in design units.
						path.moveTo(289.65f, 109.2f);
						path.cubicTo(311.33f, 109.2f, 332.12f, 113.05f, 351.38f, 120.08f);	
						path.cubicTo(352.34f, 102.35f, 349.91f, 70.25f, 323.49f, 50.66f);	
						path.cubicTo(285.53f, 22.52f, 312.76f, 0f, 312.76f, 0f);	
						path.cubicTo(312.76f, 0f, 242.74f, 14.96f, 252.21f, 113.13f);	
						path.cubicTo(264.29f, 110.57f, 276.81f, 109.2f, 289.65f, 109.2f);	
						// Transforms the points in place; the path was reset above, so this shape
						// is scaled exactly once.
						path.transform(matrix);
						
						// The paints were reset before this shape, so the xfermode has to be set
						// again on each one; without blend they keep the default mode.
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);											
						}

						// Outline mode strokes only the shape's edge in the outline colour and
						// skips the fill.
						if(outline) {
							strokePaint.setColor(outlineColor);
							// The width is not multiplied by scale but is shrunk by the canvas's
							// 0.88, so an outlineWidth of 10 draws about 8.8 pixels wide.
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							// Fill first, then the transparent stroke, so the visible result is
							// the black fill alone unless an xfermode is set.
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					// This reset omits BLACK_FILL, so the next petal sets its fill colour itself.
					applyPaintOps(TRANSPARENT_STROKE, 
								  STROKE_CAP_BUTT, 
					   			  STROKE_JOIN_MITER, 
					   			  STROKE_MITER); 
					/* flower petal */
					{
						fillPaint.setColor(Color.parseColor("#000000"));		//(HEX) 	fill:
						canvas.save();
						path.reset();
						// Right petal, reaching x 579.30, the largest coordinate in the design.
						path.moveTo(528.65f, 255.82f);
						path.cubicTo(509.06f, 229.40f, 476.95f, 226.96f, 459.22f, 227.92f);
						path.cubicTo(466.26f, 247.19f, 470.11f, 267.98f, 470.11f, 289.65f);
						path.cubicTo(470.11f, 302.49f, 468.74f, 315.01f, 466.17f, 327.10f);
						path.cubicTo(564.35f, 336.57f, 579.30f, 266.54f, 579.30f, 266.54f);
						path.cubicTo(579.30f, 266.54f, 556.79f, 293.78f, 528.65f, 255.82f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					// From here on, each reset includes BLACK_FILL, so the later shapes set no
					// fill colour of their own.
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
					/* flower petal */
					{
						canvas.save();
						path.reset();
						// Bottom petal, the right petal mirrored across the diagonal with x and y
						// swapped (528.65, 255.82 becomes 255.82, 528.65).
						path.moveTo(266.55f, 579.31f);
						path.cubicTo(266.55f, 579.31f, 336.57f, 564.35f, 327.10f, 466.18f);
						path.cubicTo(315.02f, 468.74f, 302.50f, 470.11f, 289.66f, 470.11f);
						path.cubicTo(267.98f, 470.11f, 247.19f, 466.26f, 227.93f, 459.23f);
						path.cubicTo(226.97f, 476.96f, 229.40f, 509.06f, 255.82f, 528.65f);
						path.cubicTo(293.78f, 556.79f, 266.55f, 579.31f, 266.55f, 579.31f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
					/* flower petal */
					{
						canvas.save();
						path.reset();
						// Left petal, the top petal mirrored across the diagonal in the same way.
						path.moveTo(50.66f, 323.50f);
						path.cubicTo(70.25f, 349.91f, 102.36f, 352.35f, 120.09f, 351.39f);
						path.cubicTo(113.05f, 332.12f, 109.21f, 311.33f, 109.21f, 289.66f);
						path.cubicTo(109.21f, 276.82f, 110.58f, 264.30f, 113.14f, 252.21f);
						path.cubicTo(14.96f, 242.74f, 0f, 312.76f, 0f, 312.76f);
						path.cubicTo(0f, 312.76f, 22.52f, 285.53f, 50.66f, 323.50f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
					/* flower petal */
					{
						canvas.save();
						path.reset();
						// Upper-right diagonal petal; the next three mirror it about the center,
						// e.g. 440.88 + 138.43 = 579.31 = 2 × 289.655.
						path.moveTo(440.88f, 191.37f);
						path.cubicTo(517.10f, 128.63f, 478.13f, 68.50f, 478.13f, 68.50f);
						path.cubicTo(478.13f, 68.50f, 481.47f, 103.68f, 434.72f, 96.73f);
						path.cubicTo(402.16f, 91.89f, 377.72f, 112.93f, 365.87f, 126.14f);
						path.cubicTo(396.54f, 140.50f, 422.52f, 163.22f, 440.88f, 191.37f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
					/* flower petal */
					{
						canvas.save();
						path.reset();
						// Upper-left petal, the previous one mirrored horizontally about x 289.65.
						path.moveTo(138.43f, 191.37f);
						path.cubicTo(156.79f, 163.22f, 182.77f, 140.50f, 213.44f, 126.14f);
						path.cubicTo(201.60f, 112.93f, 177.15f, 91.89f, 144.59f, 96.73f);
						path.cubicTo(97.84f, 103.68f, 101.18f, 68.50f, 101.18f, 68.50f);
						path.cubicTo(101.18f, 68.50f, 62.22f, 128.63f, 138.43f, 191.37f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
					/* flower petal */
					{
						canvas.save();
						path.reset();
						// Lower-left petal, the upper-left one mirrored vertically, since 191.37 +
						// 387.94 = 579.31.
						path.moveTo(144.59f, 482.57f);
						path.cubicTo(177.15f, 487.41f, 201.60f, 466.38f, 213.44f, 453.17f);
						path.cubicTo(182.77f, 438.82f, 156.79f, 416.09f, 138.43f, 387.94f);
						path.cubicTo(62.22f, 450.68f, 101.18f, 510.81f, 101.18f, 510.81f);
						path.cubicTo(101.18f, 510.81f, 97.84f, 475.63f, 144.59f, 482.57f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
					/* flower petal */
					{
						canvas.save();
						path.reset();
						// Lower-right petal, completing the four diagonals.
						path.moveTo(440.88f, 387.94f);
						path.cubicTo(422.52f, 416.09f, 396.54f, 438.82f, 365.87f, 453.17f);
						path.cubicTo(377.71f, 466.38f, 402.16f, 487.41f, 434.72f, 482.57f);
						path.cubicTo(481.47f, 475.63f, 478.13f, 510.81f, 478.13f, 510.81f);
						path.cubicTo(478.13f, 510.81f, 517.10f, 450.69f, 440.88f, 387.94f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
					/* flower center */
					{
						canvas.save();
						path.reset();
						// Closed round center around (289.66, 289.66), spanning 125.52 to 453.79
						// on each axis, a radius of about 164. The petals' inner edges sit near
						// radius 180 (289.65 − 109.2), leaving a ring of about 16 design units
						// between them.
						path.moveTo(427.9f, 378.08f);
						path.cubicTo(438.19f, 362.04f, 445.76f, 344.1f, 449.96f, 324.89f);
						path.cubicTo(452.44f, 313.53f, 453.79f, 301.75f, 453.79f, 289.66f);
						path.cubicTo(453.79f, 272.73f, 451.22f, 256.4f, 446.47f, 241.04f);
						path.cubicTo(442.07f, 226.84f, 435.76f, 213.49f, 427.9f, 201.23f);
						path.cubicTo(412.63f, 177.4f, 391.39f, 157.78f, 366.26f, 144.49f);
						path.cubicTo(357.37f, 139.8f, 348.02f, 135.87f, 338.27f, 132.85f);
						path.cubicTo(322.91f, 128.09f, 306.58f, 125.52f, 289.66f, 125.52f);
						path.cubicTo(277.56f, 125.52f, 265.78f, 126.87f, 254.42f, 129.35f);
						path.cubicTo(239.81f, 132.55f, 225.93f, 137.69f, 213.05f, 144.49f);
						path.cubicTo(187.92f, 157.78f, 166.68f, 177.4f, 151.41f, 201.23f);
						path.cubicTo(141.12f, 217.27f, 133.55f, 235.21f, 129.35f, 254.43f);
						path.cubicTo(126.87f, 265.78f, 125.52f, 277.56f, 125.52f, 289.66f);
						path.cubicTo(125.52f, 306.58f, 128.09f, 322.91f, 132.84f, 338.27f);
						path.cubicTo(137.24f, 352.47f, 143.55f, 365.82f, 151.41f, 378.08f);
						path.cubicTo(166.68f, 401.91f, 187.92f, 421.53f, 213.05f, 434.82f);
						path.cubicTo(221.94f, 439.51f, 231.29f, 443.45f, 241.04f, 446.47f);
						path.cubicTo(256.4f, 451.22f, 272.73f, 453.79f, 289.66f, 453.79f);
						path.cubicTo(301.75f, 453.79f, 313.54f, 452.44f, 324.89f, 449.96f);
						path.cubicTo(339.5f, 446.76f, 353.38f, 441.62f, 366.26f, 434.82f);
						path.cubicTo(391.39f, 421.53f, 412.63f, 401.91f, 427.9f, 378.08f);
						path.transform(matrix);
						if(blend) {
							fillPaint.setXfermode(xfermode);
							strokePaint.setXfermode(xfermode);
						}

						if(outline) {
							strokePaint.setColor(outlineColor);
							strokePaint.setStrokeWidth(outlineWidth);
							canvas.drawPath(path, strokePaint);
						}	
						else {
							canvas.drawPath(path, fillPaint);
							canvas.drawPath(path, strokePaint);
						}										
					}
					canvas.restore();
					applyPaintOps(TRANSPARENT_STROKE, 
			   				  	  STROKE_CAP_BUTT, 
			   			  		  STROKE_JOIN_MITER, 
			   			  		  STROKE_MITER, 
			   			  		  BLACK_FILL); 
				}
				// Closes the group that held all nine shapes; the remaining saves are unwound in
				// reverse order below.
				canvas.restore();
				applyPaintOps(TRANSPARENT_STROKE, 
					   		  STROKE_CAP_BUTT, 
					   		  STROKE_JOIN_MITER, 
					   		  STROKE_MITER); 
				
				fillPaint.setColor(Color.parseColor("#000000"));		//(HEX) 	fill:
				
				
			}
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, 
					 	  STROKE_CAP_BUTT, 
					 	  STROKE_JOIN_MITER, 
					 	  STROKE_MITER); 
			
			fillPaint.setColor(Color.parseColor("#000000"));		//(HEX) 	fill:
			
			
			/* empty groups */
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			canvas.save();
			canvas.restore();
			applyPaintOps(TRANSPARENT_STROKE, STROKE_CAP_BUTT, STROKE_JOIN_MITER, STROKE_MITER, BLACK_FILL);
			
		}
		// Removes the 0.88 scale; the reset after it leaves the shared paints at defaults, plus
		// any colorFilter, for whatever draws with them next.
		canvas.restore();
		applyPaintOps();
		// Removes the centering translate, returning the canvas to the state the caller passed in.
		canvas.restore();
	}


	
	/**
	 * Set the paint attributes for following objects on the canvas.
	 * Cumulative attributes that have already been set cannot be unset again using this method since once a paint
	 * attribute has been set, the only way to reset is to call paint.reset().
	 * Note: attributes will only be set in the order attributes are supplied.
	 * 
	 * @param attributes int codes for the paint attribute to be set (eg. strokePaint.setColor()).
	 * 					 See static constant integers defined at the top of this class for possible values.
	 */
	private static void applyPaintOps(Integer... attributes) {
		// A full reset is the only way to clear colour, stroke width and xfermode, so every
		// attribute below is built up again from Paint defaults.
		fillPaint.reset();
		strokePaint.reset();
		
		/* if a colour filter is applied, set this for all paints */
		if(colorFilter != null) {
			// Reapplied after every reset, because reset would otherwise drop the filter between
			// shapes.
			fillPaint.setColorFilter(colorFilter);
			strokePaint.setColorFilter(colorFilter);
		}
		
		// Set unconditionally, so every shape is anti-aliased whatever codes are passed.
		fillPaint.setAntiAlias(true);
		strokePaint.setAntiAlias(true);
		
		
		// Fixed styles keep the two paints' roles apart: fillPaint only fills and strokePaint only
		// strokes.
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		
		
		// Each element is unboxed to int, so a null element throws NullPointerException. Codes
		// other than the five constants match no case and are ignored, and an empty call does only
		// the reset above.
		for(int a: attributes) {
			switch(a) {
				/**
				 * Fill styles.
				 */
				case BLACK_FILL:
					fillPaint.setColor(Color.parseColor("#000000"));	
					break;

				/**
				 * Stroke styles.
				 */
				case TRANSPARENT_STROKE:
					strokePaint.setColor(Color.argb(0, 0, 0, 0));
					break;
				
				case STROKE_JOIN_MITER:
					strokePaint.setStrokeJoin(Paint.Join.MITER);
					break;
					
				case STROKE_MITER: 
					// Reads the static scale, which is 0 before the first drawIcon call, giving a
					// miter limit of 0.
					strokePaint.setStrokeMiter(4f * scale);
					break;
					
				case STROKE_CAP_BUTT:
					strokePaint.setStrokeCap(Paint.Cap.BUTT);
					break;
			}
		}

	}
	

}
