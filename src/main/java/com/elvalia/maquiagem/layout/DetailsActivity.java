/*
 * Shows two photos side by side in two square panels across the top of the view and lets the user
 * pan and pinch-zoom them together. onCreate decodes both paths from the intent and installs a
 * ZoomImageView. Its onSizeChanged lays out the panels, and fitImages scales each image to cover
 * its panel. Drags and scale gestures then change leftMatrix and rightMatrix together.
 * keepInBounds runs when a finger lifts: it pulls the left image back to cover its panel and
 * shifts the right image by the same amount.
 */
package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import mask.ImageUtils;

public class DetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two images side by side: the photo as picked and the edited one, both given as
        // file paths.
        Bundle extras = getIntent().getExtras();
        Bitmap leftBitmap = ImageUtils.decodeOrientedBitmap(extras.getString("selectedImagePath"), 1200);
        Bitmap rightBitmap = ImageUtils.decodeOrientedBitmap(extras.getString("imagePath"), 1200);
        // If either decode gives null, the activity closes at once, because ZoomImageView needs
        // both bitmaps to measure and draw.
        if (leftBitmap == null || rightBitmap == null) {
            finish();
            return;
        }
        ZoomImageView imageView = new ZoomImageView(this, leftBitmap, rightBitmap);
        setContentView(imageView);
    }

    /**
     * Every pan, zoom and bounds correction goes to both matrices with matching pivots.
     * rightMatrix starts as leftMatrix followed by a shift of one panel width, so the same part of
     * each image sits at the same place in its panel.
     */
    class ZoomImageView extends View {

        RectF leftRect = new RectF();
        RectF rightRect = new RectF();
        Bitmap leftBitmap;
        Bitmap rightBitmap;
        /**
         * Size of the left bitmap. It is used for both images in fitImages and keepInBounds.
         */
        float imageWidth;
        float imageHeight;
        int viewWidth;
        int halfWidth;
        RectF imageRect = new RectF();
        Matrix leftMatrix = new Matrix();
        Matrix rightMatrix = new Matrix();
        private float lastX;
        private float lastY;
        /**
         * A value of -1 means no pointer is being tracked.
         */
        private int activePointerId = -1;
        Paint borderPaint = new Paint();
        /**
         * The fit scale from fitImages. The scale listener scales back up whenever a zoom goes
         * below it, so the image keeps covering its panel.
         */
        float minScale = 1.0f;
        /**
         * Scratch array for Matrix.getValues, reused on every gesture event instead of allocating
         * a new one.
         */
        float[] matrixVals = new float[9];
        private ScaleGestureDetector scaleDetector;
        float scaleFactor = 1;
        /**
         * Scratch rectangle that keepInBounds overwrites with the left image's on-screen bounds.
         */
        RectF mappedRect = new RectF();

        /**
         * The scale detector is created here so that onTouchEvent can feed it every event from the
         * first touch.
         */
        public ZoomImageView(Context context, Bitmap leftBitmap, Bitmap rightBitmap) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            this.leftBitmap = leftBitmap;
            this.rightBitmap = rightBitmap;
            imageWidth = this.leftBitmap.getWidth();
            imageHeight = this.leftBitmap.getHeight();
            borderPaint.setColor(Color.LTGRAY);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(6);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The grey shows below the two panels, which fill only a strip as tall as half the
            // view's width.
            canvas.drawColor(0xff777777);
            // Each image is clipped to its own panel, so what the fill scaling, a zoom or a pan
            // pushes past a panel covers nothing else. The border goes on top.
            canvas.save();
            canvas.clipRect(rightRect);
            canvas.drawBitmap(rightBitmap, rightMatrix, null);
            canvas.restore();
            canvas.save();
            canvas.clipRect(leftRect);
            canvas.drawBitmap(leftBitmap, leftMatrix, null);
            canvas.restore();
            canvas.drawRect(leftRect, borderPaint);

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Builds two square panels, each half the view's width on a side, from the width
            // alone. For a 1080-wide view, leftRect is 0..540 by 0..540 and rightRect is 540..1080
            // by 0..540.
            viewWidth = w;
            halfWidth = w / 2;
            super.onSizeChanged(viewWidth, halfWidth, oldw, oldh);
            imageRect.set(0, 0, imageWidth, imageHeight);
            leftRect.set(0, 0, viewWidth / 2, halfWidth);
            rightRect.set(viewWidth / 2, 0, viewWidth, halfWidth);
            // The fit runs on every size change, so any pan or zoom is reset when the view is
            // resized.
            fitImages(leftRect.width(), leftRect.height());
        }

        /**
         * Scales both images to cover a panel and centres them, cropping the overflow equally on
         * both sides. Example: a 540×540 panel and a 1200×900 image give scale = max(0.45, 0.6) =
         * 0.6, so the image is 720×540 and is shifted by (540 − 720) / 2 = −90 in x. The right
         * image gets the same shift plus 540, so it starts at x = 450. Both matrices are built
         * from the left bitmap's size.
         */
        private void fitImages(float viewWidth, float viewHeight) {
            // Nothing is fitted until the panel has a positive size.
            if (viewWidth <= 0 || viewHeight <= 0) {
                return;
            }
            float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
            minScale = scale;
            leftMatrix.reset();
            leftMatrix.postScale(scale, scale);
            leftMatrix.postTranslate((viewWidth - (imageWidth * scale)) / 2, (viewHeight - (imageHeight * scale)) / 2);
            rightMatrix.reset();
            rightMatrix.postScale(scale, scale);
            rightMatrix.postTranslate(viewWidth + (viewWidth - (imageWidth * scale)) / 2, (viewHeight - (imageHeight * scale)) / 2);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // The scale detector sees every event before the switch handles panning. Both can act
            // on the same MOVE, so a pinch also pans by the tracked finger's movement.
            scaleDetector.onTouchEvent(ev);
            int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    float ex = ev.getX();
                    float ey = ev.getY();
                    lastX = ex;
                    lastY = ey;
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the tracked pointer drives the pan. Its movement since the last event
                    // goes to both matrices so the images move together.
                    int pointerIndex = ev.findPointerIndex(activePointerId);
                    float x = ev.getX(pointerIndex);
                    float y = ev.getY(pointerIndex);
                    float dx = x - lastX;
                    float dy = y - lastY;

                    leftMatrix.postTranslate(dx, dy);
                    rightMatrix.postTranslate(dx, dy);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    // When the last finger lifts, the left image is pulled back to cover its panel
                    // and the right image is moved by the same amount.
                    keepInBounds(leftRect);
                    activePointerId = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // A finger lifting in the middle of a gesture also ends a pinch, so the bounds
                    // are corrected here too.
                    keepInBounds(leftRect);
                    int pointerIndex2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    int pointerId = ev.getPointerId(pointerIndex2);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }
            // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
            postInvalidate();
            return true;
        }

        /**
         * Measures only the left image's on-screen rectangle, then shifts both matrices by the
         * same correction. Example with a panel spanning 0..540: an image spanning 30..750 leaves
         * a gap on the left, so minX = 0 − 30 = −30. An image spanning −300..420 leaves a gap on
         * the right, so minX = 540 − 420 = 120.
         */
        private void keepInBounds(RectF viewportRect) {
            float minX = 0;
            float minY = 0;
            mappedRect.set(0, 0, imageWidth, imageHeight);
            leftMatrix.mapRect(mappedRect);

            if (viewportRect.width() < mappedRect.width()) {
                if (mappedRect.left > viewportRect.left) {
                    minX = (viewportRect.left - mappedRect.left);
                }
                if (mappedRect.right < viewportRect.right) {
                    minX = (viewportRect.right - mappedRect.right);
                }
            } else {
                // An image no wider than the panel is centred. This uses only the panel's width,
                // which works because leftRect starts at x = 0.
                minX = (viewportRect.width() - mappedRect.width()) / 2 - mappedRect.left;
            }

            if (viewportRect.height() < mappedRect.height()) {
                if (mappedRect.top > viewportRect.top) {
                    minY = viewportRect.top - mappedRect.top;
                }
                if (mappedRect.bottom < viewportRect.bottom) {
                    minY = viewportRect.bottom - mappedRect.bottom;
                }
            } else {
                // An image exactly as tall as the panel, as after fitting by height, takes this
                // branch. Its top is realigned to 0, since 540/2 − 540/2 − top = −top.
                minY = viewportRect.height() / 2 - mappedRect.height() / 2 - mappedRect.top;
            }

            leftMatrix.getValues(matrixVals);
            leftMatrix.postTranslate(minX, minY);
            rightMatrix.postTranslate(minX, minY);
            invalidate();
        }


        /**
         * Zooms both images by the gesture's step factor, each about its own panel's centre, then
         * undoes any zoom below minScale.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

            @Override
            public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
                // The factor is the ratio to the previous scale event, not to the start of the
                // gesture.
                scaleFactor = scaleGestureDetector.getScaleFactor();
                if (scaleGestureDetector.isInProgress()) {

                }

                // Each step is clamped to the range 0.1..5.
                scaleFactor = Math.max(.1f, Math.min(scaleFactor, 5.0f));
                leftMatrix.postScale(scaleFactor, scaleFactor, leftRect.centerX(), leftRect.centerY());
                rightMatrix.postScale(scaleFactor, scaleFactor, rightRect.centerX(), rightRect.centerY());

                leftMatrix.getValues(matrixVals);
                // The matrices carry only scales and translations, so MSCALE_X is the current
                // zoom. The right matrix has received the same factors, so reading the left one is
                // enough.
                float scale = matrixVals[Matrix.MSCALE_X];
                if (scale < minScale) {
                    // Example: with minScale 0.6 and a pinch that took the zoom to 0.48, the
                    // correction is 0.6 / 0.48 = 1.25, which brings it back to exactly 0.6 about
                    // the same pivots.
                    leftMatrix.postScale(minScale / scale, minScale / scale, leftRect.centerX(), leftRect.centerY());
                    rightMatrix.postScale(minScale / scale, minScale / scale, rightRect.centerX(), rightRect.centerY());
                }
                invalidate();
                return true;
            }

        }
    }
}
