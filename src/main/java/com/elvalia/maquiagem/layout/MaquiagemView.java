/*
 * Shows a photo that can be fitted, pinch-zoomed and dragged, with optional overlay layers, and
 * doubles as a touch-driven magnifier. imageMatrix maps image pixels to view pixels. fitToView
 * builds it on each size change, the scale listener and drags change it, and clampMatrix pulls it
 * back inside the view, with animation after a finger lifts. drawImage paints the photo and the
 * enabled layers to the screen, and also into canvasBitmap in image pixels. While isSpotsReady is
 * set and a finger is down, drags move the BrushCursor instead of panning, and lifting the finger
 * reports the image point to the AcneListener. Every touch event ends by updating the cursor and
 * redrawing.
 */
package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class MaquiagemView extends View {

    int imageWidth;
    int imageHeight;

    /**
     * Built only from scales and translations, so MSCALE_X is the zoom on both axes; fitToView
     * replaces the object on each resize.
     */
    Matrix imageMatrix = new Matrix();

    /**
     * Each overlay bitmap has its own matrix. On screen it applies on top of imageMatrix, and on
     * drawingCanvas it applies alone, so these place the overlays in image pixels.
     */
    public Matrix firstLeftMatrix = new Matrix();
    public Matrix firstRightMatrix = new Matrix();
    public Matrix secondLeftMatrix = new Matrix();
    public Matrix thirdLeftMatrix = new Matrix();
    public Matrix secondRightMatrix = new Matrix();
    public Matrix thirdRightMatrix = new Matrix();

    Paint viewPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public Paint firstPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public Paint secondPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    public Paint thirdPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

    public Bitmap firstImageLeft;
    public Bitmap firstImageRight;
    public Bitmap secondImageLeft;
    public Bitmap thirdImageLeft;
    public Bitmap secondImageRight;
    public Bitmap thirdImageRight;

    int viewWidth;
    int viewHeight;
    Bitmap sourceBitmap;
    Bitmap alternateBitmap;

    public Bitmap canvasBitmap;

    Canvas drawingCanvas;

    BrushCursor brushCursor;
    private ScaleGestureDetector scaleDetector;

    public MaquiagemView(Context context, Bitmap bitmap, Bitmap alternateBitmap, Bitmap canvasBitmap) {
        super(context);
        this.sourceBitmap = bitmap;
        this.alternateBitmap = alternateBitmap;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        brushCursor = new BrushCursor();
        this.canvasBitmap = canvasBitmap;
        // drawingCanvas has no matrix, so what drawImage paints into canvasBitmap stays at image
        // resolution.
        drawingCanvas = new Canvas(canvasBitmap);
    }

    boolean isCursorActive() {
        return isSpotsReady && isTouching;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawImage(canvas, imageMatrix, viewPaint);
        if (isCursorActive()) {
            brushCursor.drawCursor(canvas, sourceBitmap, viewPaint, viewWidth, viewHeight, true, radiusScale);
        }
    }

    public void drawImage(Canvas canvas, Matrix matrix, Paint paint) {
        canvas.setMatrix(matrix);
        canvas.drawColor(Color.LTGRAY);
        // While the alternate bitmap is shown, nothing is written to canvasBitmap, which keeps the
        // last composite.
        if (showAlternate) {
            canvas.drawBitmap(alternateBitmap, 0, 0, paint);
        } else {
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            drawingCanvas.drawBitmap(sourceBitmap, 0, 0, paint);

            if (showFirstLayer) {
                canvas.drawBitmap(firstImageLeft, firstLeftMatrix, firstPaint);
                canvas.drawBitmap(firstImageRight, firstRightMatrix, firstPaint);
                drawingCanvas.drawBitmap(firstImageLeft, firstLeftMatrix, firstPaint);
                drawingCanvas.drawBitmap(firstImageRight, firstRightMatrix, firstPaint);
            }

            // Layers are drawn first, third, then second, so the second ends up on top.
            if (showThirdLayer) {
                canvas.drawBitmap(thirdImageLeft, thirdLeftMatrix, thirdPaint);
                canvas.drawBitmap(thirdImageRight, thirdRightMatrix, thirdPaint);
                drawingCanvas.drawBitmap(thirdImageLeft, thirdLeftMatrix, thirdPaint);
                drawingCanvas.drawBitmap(thirdImageRight, thirdRightMatrix, thirdPaint);
            }

            if (showSecondLayer) {
                canvas.drawBitmap(secondImageLeft, secondLeftMatrix, secondPaint);
                canvas.drawBitmap(secondImageRight, secondRightMatrix, secondPaint);
                drawingCanvas.drawBitmap(secondImageLeft, secondLeftMatrix, secondPaint);
                drawingCanvas.drawBitmap(secondImageRight, secondRightMatrix, secondPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The brush is sized from the new width before fitting, and fitting resets any zoom or
        // pan.
        brushCursor.setBrushSize(w);
        fitToView(w, h);
    }

    interface AcneListener {
        void onAcneTapped(int x, int y, int radius);
    }

    AcneListener acneListener;

    void setAcneListener(AcneListener listener) {
        acneListener = listener;
    }

    private void fitToView(int w, int h) {

        if (w <= 0 || h <= 0) {
            return;
        }

        float imWidth = sourceBitmap.getWidth();
        float imHeight = sourceBitmap.getHeight();

        // Example: a 2000x3000 image in a 1080x1920 view gives min(0.54, 0.64) = 0.54, so it shows
        // at 1080x1620 and is moved down by (1920 - 1620) / 2 = 150 to centre it. This scale is
        // also the lowest zoom allowed.
        float scale = (Math.min(w / imWidth, h / imHeight));
        minScale = scale;

        imageMatrix = new Matrix();
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((w - scale * imWidth) / 2f, (h - scale * imHeight) / 2f);

        invalidate();
    }

    public void setRadiusScale(int radiusScale) {
        // Maps the control value to the cursor's inner-ring divisor: 0 gives 4, 50 gives 3 and 100
        // gives 2.
        this.radiusScale = 4.0f - radiusScale / 50.0f;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor = detector.getScaleFactor();
            // Each gesture step's factor is held to 0.1..5 and applied about the image centre as
            // it sits on screen.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

            PointF center = getCenterOfImage();

            imageMatrix.postScale(scaleFactor, scaleFactor, center.x, center.y);

            imageMatrix.getValues(matrixValues);
            float globalScale = matrixValues[Matrix.MSCALE_X];
            // A step that would zoom out past the fitted scale is scaled back up by exactly the
            // shortfall, so the zoom rests at minScale.
            if (globalScale < minScale) {
                imageMatrix.postScale(minScale / globalScale, minScale / globalScale, center.x, center.y);

            }
            invalidate();
            return true;
        }
    }

    float[] matrixValues = new float[9];

    float scaleFactor = 1.0f;
    public boolean showFirstLayer = false;
    public boolean showSecondLayer = false;
    public boolean showThirdLayer = false;
    float minScale = 1.0f;
    float[] mappedCenter = new float[2];
    PointF imageCenter;
    float radiusScale = 3.0f;
    public boolean showAlternate = false;

    public boolean isSpotsReady = false;
    boolean isTouching = false;

    /**
     * Maps the image's centre into view pixels through the current matrix; the returned PointF is
     * reused on every call.
     */
    PointF getCenterOfImage() {
        if (imageCenter == null) {
            imageCenter = new PointF();
        }
        if (mappedCenter == null) {
            mappedCenter = new float[2];
        }
        float xC = imageWidth / 2.0f;
        float yC = imageHeight / 2.0f;

        mappedCenter[0] = xC;
        mappedCenter[1] = yC;

        imageMatrix.mapPoints(mappedCenter);
        imageCenter.set(mappedCenter[0], mappedCenter[1]);
        return imageCenter;

    }

    private float lastTouchX;
    private float lastTouchY;
    private int activePointerId = -1;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event first, so pinch zoom works alongside the drag
        // handling below.
        scaleDetector.onTouchEvent(ev);

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                lastTouchX = x;
                lastTouchY = y;

                isTouching = true;

                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                // After a lift the matrix is clamped with animation, so a zoomed image slides back
                // inside the view.
                clampMatrix(imageWidth, imageHeight, true);
                activePointerId = -1;
                if (isCursorActive()) {
                    clipRect.set(0, 0, imageWidth, imageHeight);
                    int xI = (int) brushCursor.getImageX();
                    int yI = (int) brushCursor.getImageY();
                    // The tap is reported, with a radius of 10, only if the point shifted by 10
                    // image pixels falls inside the image bounds.
                    boolean isAcneTapped = clipRect.contains(xI + 10, yI + 10);
                    if (isAcneTapped) {
                        acneListener.onAcneTapped(xI, yI, 10);
                    }
                }
                isTouching = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // With the cursor active, a drag only moves the magnifier's image point and the
                // photo stays put.
                if (isCursorActive()) {
                    brushCursor.mapTouchToImage(imageMatrix, x, y);
                } else {
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;
                    imageMatrix.postTranslate(dx, dy);
                    // Clamped without animation: at the fitted zoom this corrects the position at
                    // once, and when zoomed in it does nothing until the finger lifts.
                    clampMatrix(imageWidth, imageHeight, false);
                    lastTouchX = x;
                    lastTouchY = y;
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                activePointerId = -1;
                break;
            // A second finger turns the cursor off and then shares the pointer-up handling. The
            // matrix is clamped, and the tracked pointer changes only if the pointer at the action
            // index is the tracked one.
            case MotionEvent.ACTION_POINTER_DOWN: {
                isTouching = false;
                // falls through to the pointer-up handling
            }

            case MotionEvent.ACTION_POINTER_UP: {
                clampMatrix(imageWidth, imageHeight, true);
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = ev.getPointerId(pointerIndex);

                if (pointerId == activePointerId) {
                    // The other finger becomes the tracked one and its position the new drag
                    // origin, so panning goes on without a jump.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    activePointerId = ev.getPointerId(newPointerIndex);
                    lastTouchX = ev.getX(newPointerIndex);
                    lastTouchY = ev.getY(newPointerIndex);

                }
                break;
            }
        }
        // Runs after every event so the magnifier follows the image through zoom and pan.
        brushCursor.updateCursor(imageMatrix, viewWidth, viewHeight);

        postInvalidate();
        return true;
    }

    /**
     * Reused by clampMatrix and by the tap check in ACTION_UP; each sets it before use.
     */
    RectF clipRect = new RectF();
    RectF viewRect = new RectF();
    float tolerance = 0.01f;
    int animationStep;
    int animationSteps = 20;
    int animationDelay = 15;
    Runnable animationRunnable;

    /**
     * Works out the shift that keeps the mapped image inside the view. On an axis where the image
     * is larger than the view, a gap at one edge is closed; otherwise the image is centred on that
     * axis. Example: an image 800 wide at left 100 in a 1080 view gives (1080 - 800) / 2 - 100 =
     * 40.
     */
    private void clampMatrix(float w, float h, boolean animate) {
        float dx = 0, dy = 0;
        clipRect.set(0, 0, w, h);
        viewRect.set(0, 0, viewWidth, viewHeight);
        imageMatrix.mapRect(clipRect);

        if (viewWidth < clipRect.width()) {
            if (clipRect.left > viewRect.left) {
                dx = viewRect.left - clipRect.left;
            }
            if (clipRect.right < viewRect.right) {
                dx = viewRect.right - clipRect.right;
            }
        } else {
            dx = (viewWidth - clipRect.width()) / 2f - clipRect.left;
        }

        if (viewHeight < clipRect.height()) {
            if (clipRect.top > viewRect.top) {
                dy = viewRect.top - clipRect.top;
            }
            if (clipRect.bottom < viewRect.bottom) {
                dy = viewRect.bottom - clipRect.bottom;
            }
        } else {
            dy = (viewHeight - clipRect.height()) / 2f - clipRect.top;
        }

        imageMatrix.getValues(matrixValues);
        float globalScale = matrixValues[Matrix.MSCALE_X];
        // Within 0.01 of the fitted scale the shift is applied at once; otherwise it is animated,
        // and only when animate is true.
        if (globalScale > minScale - tolerance && globalScale < minScale + tolerance) {
            imageMatrix.postTranslate(dx, dy);
            invalidate();
        } else {
            if (animate) {
                animateTranslate(dx, dy);
            }
        }
    }

    /**
     * Spreads the shift over 20 steps 15 ms apart, each adding a twentieth. A pending run is
     * removed first, so a new shift replaces one still in progress.
     */
    public void animateTranslate(final float dx, final float dy) {
        animationStep = 0;
        if (animationRunnable != null) {
            this.removeCallbacks(animationRunnable);
        }
        animationRunnable = new Runnable() {
            @Override
            public void run() {
                animationStep++;
                imageMatrix.postTranslate(dx / animationSteps, dy / animationSteps);
                // The first run is posted at once and reposts itself until the twentieth step, for
                // twenty moves in all.
                boolean willRepeat = animationStep < animationSteps;
                if (willRepeat) {
                    postDelayed(this, animationDelay);
                }
                postInvalidate();
            }
        };
        post(animationRunnable);
    }


    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }


}
