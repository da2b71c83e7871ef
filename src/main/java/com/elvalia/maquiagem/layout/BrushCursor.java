/*
 * Draws a circular magnifier over the photo view and keeps it placed near the finger.
 * mapTouchToImage turns a touch in view pixels into image pixels and stores it. updateCursor maps
 * that stored point back through the current matrix, puts the circle above the finger (or below it
 * near the top edge) and works out the source and destination rectangles of the enlarged crop.
 * drawCursor then paints that crop clipped to a disc, with two rings around it. Until setBrushSize
 * runs, the default radius and offset apply and the rings are hairlines.
 */
package com.elvalia.maquiagem.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

class BrushCursor {

    /**
     * Touch point in image pixels, kept so the loupe stays on the same spot of the photo when the
     * matrix later changes.
     */
    private float imageTouchX;
    private float imageTouchY;
    private float cursorRadius = 180f;
    private float cursorOffset = 300f;
    private Matrix inverseMatrix = new Matrix();
    private Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private Paint innerRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private RectF bitmapDestRect = new RectF();
    private Rect bitmapSrcRect = new Rect();
    private RectF cursorBounds = new RectF();
    private float cursorX;
    private float cursorY;
    private float[] matrixValues = new float[9];
    BrushCursor() {
        initPaints();
    }

    private float[] pointBuffer = new float[2];

    void drawCursor(Canvas canvas, Bitmap sourceBitmap, Paint viewPaint, int width, int height, boolean isTouching, float radiusScale) {
        // The offscreen layer lets the SRC_IN bitmap drawn below keep only the pixels that land on
        // the red disc, so the enlarged crop appears as a circle; restoring the layer composites
        // it onto the canvas.
        int s = canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawCircle(cursorX, cursorY, cursorRadius, fillPaint);

        viewPaint.setXfermode(srcInXfermode);
        canvas.drawBitmap(sourceBitmap, bitmapSrcRect, bitmapDestRect, viewPaint);

        // viewPaint is the view's shared paint, so its transfer mode is cleared before any other
        // drawing uses it.
        viewPaint.setXfermode(null);
        canvas.restoreToCount(s);

        canvas.drawCircle(cursorX, cursorY, cursorRadius, ringPaint);
        // radiusScale divides the radius, so a larger value draws a smaller inner ring.
        canvas.drawCircle(cursorX, cursorY, cursorRadius / radiusScale, innerRingPaint);
        // The centre dot appears only when not touching; the view's onDraw always passes true.
        if (!isTouching) {
            canvas.drawCircle(cursorX, cursorY, cursorRadius / 18f, fillPaint);
        }
    }

    void updateCursor(Matrix matrix, int viewWidth, int viewHeight) {
        pointBuffer[0] = imageTouchX;
        pointBuffer[1] = imageTouchY;
        matrix.mapPoints(pointBuffer);
        float xFinger = pointBuffer[0];
        float yFinger = pointBuffer[1];

        // Example with a 1080-wide view (radius 162, offset 270): a finger at y 1000 puts the
        // centre at 730. A finger at y 200 gives -70, which is below the radius, so the last check
        // moves the centre to 470, under the finger.
        cursorY = yFinger - cursorOffset;
        cursorX = xFinger;

        if (cursorX < cursorRadius) cursorX = cursorRadius;
        if (cursorX > viewWidth - cursorRadius) cursorX = viewWidth - cursorRadius;
        if (cursorY + cursorRadius > viewHeight) cursorY = viewHeight - cursorRadius;
        if (cursorY < cursorRadius) cursorY = yFinger + cursorOffset;

        // The source crop's half-size is the radius divided by 8 in image pixels: the zoom taken
        // in here is divided out again by the inverse matrix. So the loupe shows the image's own
        // pixels 8 times enlarged at any zoom, and its inner ring spans the same image area.
        int cursorSize = 8;

        matrix.getValues(matrixValues);
        float globalScale = matrixValues[Matrix.MSCALE_X];
        float r = cursorRadius * globalScale;
        cursorBounds.set(
                (int) (xFinger - r / cursorSize),
                (int) (yFinger - r / cursorSize),
                (int) (xFinger + r / cursorSize),
                (int) (yFinger + r / cursorSize));
        matrix.invert(inverseMatrix);
        inverseMatrix.mapRect(cursorBounds);
        cursorBounds.round(bitmapSrcRect);
        bitmapDestRect.set(
                (int) (cursorX - cursorRadius),
                (int) (cursorY - cursorRadius),
                (int) (cursorX + cursorRadius),
                (int) (cursorY + cursorRadius));
    }

    private void initPaints() {
        ringPaint.setColor(0xDDFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);

        innerRingPaint.setColor(0xFFFFFFFF);
        innerRingPaint.setStyle(Paint.Style.STROKE);

        fillPaint.setColor(0xFFFF0000);
    }

    void setBrushSize(int viewWidth) {
        // For a 1080-pixel width: radius 162, offset 270, outer stroke about 11.3 and inner stroke
        // about 3.2.
        cursorRadius = viewWidth * 0.15f;
        cursorOffset = cursorRadius * 1.66667f;
        float innerRingSize = cursorRadius * 0.02f;
        float ringSize = cursorRadius * 0.07f;
        ringPaint.setStrokeWidth(ringSize);
        innerRingPaint.setStrokeWidth(innerRingSize);
    }

    float getImageX() {
        return imageTouchX;
    }

    float getImageY() {
        return imageTouchY;
    }

    /**
     * Inverts the matrix on each call, so it must be given the matrix in effect when the touch
     * happens.
     */
    void mapTouchToImage(Matrix matrix, float x, float y) {
        pointBuffer[0] = x;
        pointBuffer[1] = y;
        matrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(pointBuffer);
        imageTouchX = pointBuffer[0];
        imageTouchY = pointBuffer[1];
    }
}
