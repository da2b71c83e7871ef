/*
 * Draws a photo scaled to fit the view, with a rectangle over each face: green for the selected
 * face and light grey for the others, each laid over a black outline. Lifting a finger inside a
 * rectangle selects it. onSizeChanged calls fitToView, which builds imageMatrix and maps the
 * image-space rectangles in originalFaces into view space in faces, so drawing and hit tests both
 * use view coordinates. The owning activity reads the result through getSelectedFaceIndex.
 */
package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FaceSelectView extends View {

    Bitmap bitmap;
    Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * The black outline is one pixel wider than the coloured stroke drawn over it, so half a pixel
     * of black shows on each side.
     */
    int thinStroke = 6;
    int thickStroke = thinStroke + 1;
    RectF[] faces;
    RectF[] originalFaces;
    Matrix imageMatrix = new Matrix();

    float scale = 1.0f;
    private int activePointerId = -1;
    /**
     * An index into faces. A value outside 0..faces.length − 1 leaves no rectangle drawn in green.
     */
    int selectedIndex;

    int viewWidth;
    int viewHeight;

    /**
     * faces keeps the caller's array itself, and fitToView writes view coordinates into its
     * rectangles, so after layout the caller's RectF objects hold view coordinates too.
     */
    public FaceSelectView(Context context, Bitmap image, RectF[] rects, int initialIndex) {
        super(context);
        bitmap = image;
        faces = rects;
        // Copies of the rectangles, since fitToView maps into the ones in faces.
        originalFaces = new RectF[rects.length];
        for (int i = 0; i < rects.length; i++) {
            originalFaces[i] = new RectF(rects[i]);
        }
        this.selectedIndex = initialIndex;

        unselectedPaint.setColor(Color.LTGRAY);
        unselectedPaint.setStrokeWidth(thinStroke);
        unselectedPaint.setStyle(Paint.Style.STROKE);

        selectedPaint.setColor(Color.GREEN);
        selectedPaint.setStrokeWidth(thinStroke);
        selectedPaint.setStyle(Paint.Style.STROKE);

        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStrokeWidth(thickStroke);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * These two constructors set no bitmap, no rectangles and no paint colours. Only the
     * four-argument constructor sets up what onDraw reads.
     */
    public FaceSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        // Each rectangle is drawn twice: black first, then the coloured stroke on top.
        for (int i = 0; i < faces.length; i++) {
            canvas.drawRect(faces[i], outlinePaint);
            if (i != selectedIndex) {
                canvas.drawRect(faces[i], unselectedPaint);
            } else {
                canvas.drawRect(faces[i], selectedPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Each refit recomputes faces from originalFaces, so repeated layouts do not apply the
        // mapping twice.
        fitToView(viewWidth, viewHeight);
    }

    public int getSelectedFaceIndex() {
        return selectedIndex;
    }

    /**
     * Scales the whole image to fit inside the view, centred with bars on the shorter side, and
     * maps each face rectangle the same way. Example: a 1080×1500 view and a 1200×900 image give
     * scale = min(0.9, 1.67) = 0.9, so the image is 1080×810, shifted down by (1500 − 810) / 2 =
     * 345. A face at (100, 100, 300, 300) becomes (90, 435, 270, 615).
     */
    private void fitToView(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        this.scale = scale;
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - (imageWidth * scale)) / 2, (viewHeight - (imageHeight * scale)) / 2);
        for (int i = 0; i < faces.length; i++) {
            imageMatrix.mapRect(faces[i], originalFaces[i]);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
                // Selection happens on lift, at the tracked pointer's position, which is in view
                // coordinates like faces. The loop does not stop at the first hit, so where
                // rectangles overlap the highest index wins. A lift outside every rectangle leaves
                // the selection unchanged.
                int pointerIndex2 = ev.findPointerIndex(activePointerId);
                float x2 = ev.getX(pointerIndex2);
                float y2 = ev.getY(pointerIndex2);
                for (int i = 0; i < faces.length; i ++) {
                    if(faces[i].contains(x2, y2)) {
                        selectedIndex = i;
                        invalidate();
                    }
                }
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerIndex3 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = ev.getPointerId(pointerIndex3);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer.
                    final int newPointerIndex = pointerIndex3 == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                }
                break;
        }
        postInvalidate();
        return true;
    }
}
