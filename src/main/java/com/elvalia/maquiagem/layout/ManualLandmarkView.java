/*
 * Shows the editor image with a circle on each face landmark and the two pupils. A finger that
 * lands on a landmark drags it, anywhere else it pans the image, and two fingers pinch-zoom around
 * the image centre. imageMatrix maps image pixels to view pixels: it is inverted to hit-test
 * touches, used to map the points for drawing, and handed to the dragger so moves become image
 * coordinates. The press, release and change of a dragged point go out through LandmarkListener.
 * When the finger lifts, the image animates back so that it covers the view or is centred in it.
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

import com.elvalia.maquiagem.model.FaceLandmarks;
import com.elvalia.maquiagem.model.LandmarkPoint;

import java.util.ArrayList;
import java.util.List;

public class ManualLandmarkView extends View {
    Bitmap bitmap;
    FaceLandmarks faceModel;
    MaquiagemView maquiagemView;
    LandmarkListener listener;
    /**
     * A new list holding the model's points followed by two points built from the left and right
     * pupils.
     */
    List<LandmarkPoint> landmarkPoints;
    Paint landmarkPaint;
    /**
     * Image-to-view transform. fitImage replaces it, and pans, pinches and the clamp animation
     * change it in place.
     */
    Matrix imageMatrix = new Matrix();
    float minScale = 1.0f;
    /**
     * Index given to each appended pupil point; onDraw also reads the larger pupil circles at
     * these positions in landmarkPoints.
     */
    private int leftPupilIndex = 79;
    private int rightPupilIndex = 80;
    /**
     * Hit and drawing radius in image pixels. drawRadius is this value times the current on-screen
     * scale.
     */
    float handleRadius = 10.0f;
    float drawRadius = 10.0f;
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float rightPupilRadius = 20.0f;
    float leftPupilRadius = 20.0f;
    /**
     * A new identity matrix set on the canvas after the editor image is drawn, so the circles use
     * the view coordinates worked out with mapPoints.
     */
    Matrix canvasMatrix = new Matrix();
    float[] matrixValues = new float[9];
    float scaleFactor = 1.0f;
    float maxScale = 8.0f;
    int bitmapWidth;
    int bitmapHeight;
    float[] centerBuffer = new float[2];
    PointF centerPoint;
    private ScaleGestureDetector scaleDetector;
    int viewWidth;
    int viewHeight;
    /**
     * -1 means no pointer is being tracked for panning or dragging.
     */
    private int activePointerId = -1;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Image position of the selected landmark at touch-down, used to put it back when a second
     * finger lands.
     */
    float pressedX;
    float pressedY;
    boolean isTouching = false;
    int selectedIndex = -1;
    float[] touchBuffer = new float[2];
    Matrix inverseMatrix = new Matrix();
    /**
     * Maps touch positions into image coordinates for the drag and draws a cursor while a landmark
     * is held.
     */
    BrushCursor dragger;
    RectF imageBounds = new RectF();
    RectF viewBounds = new RectF();
    Runnable translateRunnable;
    int animStep;
    int animSteps = 20;
    int animDelay = 15;

    /**
     * The view keeps references to the bitmap, the model and the editor view, and reads the bitmap
     * size once here.
     */
    public ManualLandmarkView(Context context, Bitmap bitmap, FaceLandmarks faceModel, MaquiagemView maquiagemView) {
        super(context);
        this.landmarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.bitmap = bitmap;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        this.maquiagemView = maquiagemView;
        this.faceModel = faceModel;
        this.landmarkPoints = new ArrayList<>();
        this.landmarkPoints.addAll(faceModel.getPoints());
        this.landmarkPoints.add(new LandmarkPoint(faceModel.getLeftPupil(), this.leftPupilIndex));
        this.landmarkPoints.add(new LandmarkPoint(faceModel.getRightPupil(), this.rightPupilIndex));
        this.landmarkPaint.setColor(Color.MAGENTA);
        this.handlePaint.setColor(-1998692349);
        this.leftPupilRadius = faceModel.getScale() / 2.0f;
        this.rightPupilRadius = faceModel.getScale() / 2.0f;
        // Derived from the y gap between the first two points: y values of 572 and 660 give a
        // radius of 8.8 image pixels.
        this.handleRadius = Math.abs((this.landmarkPoints.get(0).getPosition().y - this.landmarkPoints.get(1).getPosition().y) / 10.0f);
        this.dragger = new BrushCursor();
    }

    void setLandmarkListener(LandmarkListener listener) {
        this.listener = listener;
    }

    /**
     * Guards each lookup by selectedIndex, since -1 marks no selection.
     */
    boolean hasSelection() {
        return this.selectedIndex >= 0 && this.selectedIndex < this.landmarkPoints.size();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The editor draws its own image through this view's matrix before the landmark circles
        // are drawn on top.
        this.maquiagemView.drawImage(canvas, this.imageMatrix, this.landmarkPaint);
        canvas.setMatrix(this.canvasMatrix);
        this.imageMatrix.getValues(this.matrixValues);
        // The circles keep their size relative to the face: at scale 2 a radius of 8.8 is drawn
        // 17.6 pixels wide.
        this.drawRadius = this.matrixValues[Matrix.MSCALE_X] * this.handleRadius;
        for (int i = 0; i < this.landmarkPoints.size(); i++) {
            this.touchBuffer[0] = this.landmarkPoints.get(i).getPosition().x;
            this.touchBuffer[1] = this.landmarkPoints.get(i).getPosition().y;
            this.imageMatrix.mapPoints(this.touchBuffer);
            canvas.drawCircle(this.touchBuffer[0], this.touchBuffer[1], this.drawRadius, this.landmarkPaint);
        }
        // The two extra points added in the constructor get larger translucent circles
        this.touchBuffer[0] = this.landmarkPoints.get(this.rightPupilIndex).getPosition().x;
        this.touchBuffer[1] = this.landmarkPoints.get(this.rightPupilIndex).getPosition().y;
        this.imageMatrix.mapPoints(this.touchBuffer);
        canvas.drawCircle(this.touchBuffer[0], this.touchBuffer[1], this.matrixValues[Matrix.MSCALE_X] * this.rightPupilRadius, this.handlePaint);
        this.touchBuffer[0] = this.landmarkPoints.get(this.leftPupilIndex).getPosition().x;
        this.touchBuffer[1] = this.landmarkPoints.get(this.leftPupilIndex).getPosition().y;
        this.imageMatrix.mapPoints(this.touchBuffer);
        this.imageMatrix.mapRadius(this.rightPupilRadius);
        canvas.drawCircle(this.touchBuffer[0], this.touchBuffer[1], this.matrixValues[Matrix.MSCALE_X] * this.leftPupilRadius, this.handlePaint);
        // The cursor is drawn only while a finger is down on a landmark.
        if (this.isTouching && hasSelection()) {
            this.dragger.drawCursor(canvas, this.bitmap, this.landmarkPaint, this.viewWidth, this.viewHeight, false, 3.0f);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        this.dragger.setBrushSize(w);
        fitImage(w, h);
    }

    /**
     * Zero sizes are skipped. For a 1080x1500 view and a 2000x3000 bitmap, scale is min(0.54, 0.5)
     * = 0.5, the image shows at 1000x1500 and is offset by dx = 40, dy = 0.
     */
    private void fitImage(int viewW, int viewH) {
        if (viewW > 0 && viewH > 0) {
            float imgW = this.bitmap.getWidth();
            float imgH = this.bitmap.getHeight();
            float scale = Math.min(viewW / imgW, viewH / imgH);
            this.minScale = scale;
            this.imageMatrix = new Matrix();
            this.imageMatrix.reset();
            this.imageMatrix.postScale(scale, scale);
            float dx = (viewW - (imgW * scale)) / 2.0f;
            float dy = (viewH - (imgH * scale)) / 2.0f;
            this.imageMatrix.postTranslate(dx, dy);
            invalidate();
        }
    }

    /**
     * Returns one reused PointF, so the caller reads it before the next call. It holds the bitmap
     * centre mapped into view coordinates, which makes pinches zoom around the image centre rather
     * than around the fingers.
     */
    PointF getCenterOfImage() {
        if (this.centerPoint == null) {
            this.centerPoint = new PointF();
        }
        if (this.centerBuffer == null) {
            this.centerBuffer = new float[2];
        }
        float imgCenterX = this.bitmapWidth / 2.0f;
        float imgCenterY = this.bitmapHeight / 2.0f;
        this.centerBuffer[0] = imgCenterX;
        this.centerBuffer[1] = imgCenterY;
        this.imageMatrix.mapPoints(this.centerBuffer);
        this.centerPoint.set(this.centerBuffer[0], this.centerBuffer[1]);
        return this.centerPoint;
    }

    /**
     * The touch is mapped back into image pixels and compared by squared distance. A point counts
     * as hit when it is closer than handleRadius times sqrt(3), about 17.3 pixels for a radius of
     * 10. When several points qualify, the last in list order wins, and when none does,
     * selectedIndex keeps its previous value.
     */
    void selectLandmarkAt(float x, float y) {
        this.touchBuffer[0] = x;
        this.touchBuffer[1] = y;
        this.imageMatrix.invert(this.inverseMatrix);
        this.inverseMatrix.mapPoints(this.touchBuffer);
        float px = this.touchBuffer[0];
        float py = this.touchBuffer[1];
        for (int i = 0; i < this.landmarkPoints.size(); i++) {
            float distSq = ((px - this.landmarkPoints.get(i).getPosition().x) * (px - this.landmarkPoints.get(i).getPosition().x)) + ((py - this.landmarkPoints.get(i).getPosition().y) * (py - this.landmarkPoints.get(i).getPosition().y));
            if (distSq < 3.0f * this.handleRadius * this.handleRadius) {
                this.selectedIndex = i;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The pinch detector sees every event first, so a pinch and the switch below both act on
        // the same event.
        this.scaleDetector.onTouchEvent(ev);
        int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                float x2 = ev.getX();
                float y2 = ev.getY();
                this.lastTouchX = x2;
                this.lastTouchY = y2;
                selectLandmarkAt(x2, y2);
                this.activePointerId = ev.getPointerId(0);
                this.isTouching = true;
                if (hasSelection()) {
                    // The starting position is saved so a second finger can undo the drag.
                    this.pressedX = this.landmarkPoints.get(this.selectedIndex).getPosition().x;
                    this.pressedY = this.landmarkPoints.get(this.selectedIndex).getPosition().y;
                    this.listener.onLandmarkPressed(x2, y2);
                    break;
                }
                break;
            // Release is reported with the dragger's image coordinates and then the moved point
            // with its index. After that the selection is cleared and the image springs back into
            // bounds.
            case MotionEvent.ACTION_UP:
                if (this.listener != null && hasSelection()) {
                    this.listener.onLandmarkReleased(this.dragger.getImageX(), this.dragger.getImageY());
                    this.listener.onLandmarkChanged(this.landmarkPoints.get(this.selectedIndex), this.selectedIndex);
                }
                this.pressedX = -1.0f;
                this.pressedY = -1.0f;
                this.selectedIndex = -1;
                clampImageToView(this.bitmapWidth, this.bitmapHeight);
                this.isTouching = false;
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positions come from the tracked pointer, which changes when that finger lifts
                // during a two-finger gesture.
                int pointerIndex = ev.findPointerIndex(this.activePointerId);
                float x3 = ev.getX(pointerIndex);
                float y3 = ev.getY(pointerIndex);
                if (hasSelection()) {
                    // While a landmark is held, moving drags it through the dragger's mapping.
                    // Otherwise the image pans. lastTouch follows the finger in both, so a pan
                    // after an abandoned drag starts where the finger is.
                    this.dragger.mapTouchToImage(this.imageMatrix, x3, y3);
                    this.landmarkPoints.get(this.selectedIndex).setPosition(this.dragger.getImageX(), this.dragger.getImageY());
                    this.lastTouchX = x3;
                    this.lastTouchY = y3;
                    break;
                } else {
                    float dx = x3 - this.lastTouchX;
                    float dy = y3 - this.lastTouchY;
                    this.imageMatrix.postTranslate(dx, dy);
                    this.lastTouchX = x3;
                    this.lastTouchY = y3;
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
                // Clears the selection and the tracked pointer without reporting anything to the
                // listener.
                this.pressedX = -1.0f;
                this.pressedY = -1.0f;
                this.selectedIndex = -1;
                this.activePointerId = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends the drag: release is reported and the landmark goes back to
                // its touch-down position, so pinching does not move points. No change is reported
                // for it.
                if (this.listener != null && hasSelection()) {
                    this.listener.onLandmarkReleased(this.dragger.getImageX(), this.dragger.getImageY());
                    this.landmarkPoints.get(this.selectedIndex).setPosition(this.pressedX, this.pressedY);
                }
                this.pressedX = -1.0f;
                this.pressedY = -1.0f;
                this.selectedIndex = -1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.pressedX = -1.0f;
                this.pressedY = -1.0f;
                this.selectedIndex = -1;
                clampImageToView(this.bitmapWidth, this.bitmapHeight);
                // Extracts from the action bits the index of the pointer that went up.
                int pointerIndex2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if (ev.getPointerId(pointerIndex2) == this.activePointerId) {
                    // Picks the other of the first two pointers to keep tracking, and moves
                    // lastTouch to it so the next pan has no jump.
                    int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;
                    this.activePointerId = ev.getPointerId(newPointerIndex);
                    this.lastTouchX = ev.getX(newPointerIndex);
                    this.lastTouchY = ev.getY(newPointerIndex);
                    break;
                }
                break;
        }
        // After every event the cursor is updated to the current matrix and a redraw is queued.
        this.dragger.updateCursor(this.imageMatrix, this.viewWidth, this.viewHeight);
        postInvalidate();
        return true;
    }

    /**
     * When the mapped image is wider than the view, it is shifted only to close a gap at an edge;
     * otherwise it is centred. In a 1000-wide view, an image spanning 100 to 2100 gets dx = -100,
     * and a 600-wide image starting at 50 gets dx = 200 - 50 = 150. Height is handled the same
     * way.
     */
    private void clampImageToView(float imageW, float imageH) {
        float dx = 0.0f;
        float dy = 0.0f;
        this.imageBounds.set(0.0f, 0.0f, imageW, imageH);
        this.viewBounds.set(0.0f, 0.0f, this.viewWidth, this.viewHeight);
        this.imageMatrix.mapRect(this.imageBounds);
        if (this.viewWidth < this.imageBounds.width()) {
            dx = 0.0f;
            if (this.imageBounds.left > this.viewBounds.left) {
                dx = this.viewBounds.left - this.imageBounds.left;
            }
            if (this.imageBounds.right < this.viewBounds.right) {
                dx = this.viewBounds.right - this.imageBounds.right;
            }
        } else {
            dx = ((this.viewWidth - this.imageBounds.width()) / 2.0f) - this.imageBounds.left;
        }
        if (this.viewHeight < this.imageBounds.height()) {
            dy = 0.0f;
            if (this.imageBounds.top > this.viewBounds.top) {
                dy = this.viewBounds.top - this.imageBounds.top;
            }
            if (this.imageBounds.bottom < this.viewBounds.bottom) {
                dy = this.viewBounds.bottom - this.imageBounds.bottom;
            }
        } else {
            dy = ((this.viewHeight - this.imageBounds.height()) / 2.0f) - this.imageBounds.top;
        }
        // The offset is animated rather than applied at once.
        animateTranslation(dx, dy);
    }

    /**
     * Each of the 20 frames adds dx/20 and dy/20, so dx = 150 moves 7.5 pixels every 15 ms.
     * Starting a new translation removes the old one's queued frames, and the part of the old
     * offset not yet applied is dropped.
     */
    public void animateTranslation(final float dx, final float dy) {
        this.animStep = 0;
        if (this.translateRunnable != null) {
            removeCallbacks(this.translateRunnable);
        }
        this.translateRunnable = new Runnable() {
            @Override
            public void run() {
                ManualLandmarkView.this.animStep++;
                ManualLandmarkView.this.imageMatrix.postTranslate(dx / ManualLandmarkView.this.animSteps, dy / ManualLandmarkView.this.animSteps);
                boolean shouldRerun = ManualLandmarkView.this.animStep < ManualLandmarkView.this.animSteps;
                if (shouldRerun) {
                    ManualLandmarkView.this.postDelayed(this, ManualLandmarkView.this.animDelay);
                }
                ManualLandmarkView.this.postInvalidate();
            }
        };
        post(this.translateRunnable);
    }

    /**
     * Implemented by the fragment: press and release drive its preview zoom, and change records
     * the moved point as an edit.
     */
    interface LandmarkListener {
        void onLandmarkChanged(LandmarkPoint landmarkPoint, int index);

        void onLandmarkPressed(float x, float y);

        void onLandmarkReleased(float x, float y);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The detector's factor is the change since the last event. It is clamped to 0.1
            // through 8 and applied around the image centre. If the resulting total scale then
            // falls outside minScale through maxScale, a correcting scale brings it back to the
            // bound. With minScale 0.5, a scale of 0.6 and a factor of 0.5, the result is 0.3, and
            // scaling by 0.5/0.3 restores 0.5.
            ManualLandmarkView.this.scaleFactor = detector.getScaleFactor();
            if (detector.isInProgress()) {
            }
            ManualLandmarkView.this.scaleFactor = Math.max(0.1f, Math.min(ManualLandmarkView.this.scaleFactor, ManualLandmarkView.this.maxScale));
            PointF center = ManualLandmarkView.this.getCenterOfImage();
            ManualLandmarkView.this.imageMatrix.postScale(ManualLandmarkView.this.scaleFactor, ManualLandmarkView.this.scaleFactor, center.x, center.y);
            ManualLandmarkView.this.imageMatrix.getValues(ManualLandmarkView.this.matrixValues);
            float scaleX = ManualLandmarkView.this.matrixValues[Matrix.MSCALE_X];
            if (scaleX < ManualLandmarkView.this.minScale) {
                ManualLandmarkView.this.imageMatrix.postScale(ManualLandmarkView.this.minScale / scaleX, ManualLandmarkView.this.minScale / scaleX, center.x, center.y);
            }
            if (scaleX > ManualLandmarkView.this.maxScale) {
                ManualLandmarkView.this.imageMatrix.postScale(ManualLandmarkView.this.maxScale / scaleX, ManualLandmarkView.this.maxScale / scaleX, center.x, center.y);
            }
            ManualLandmarkView.this.invalidate();
            return true;
        }
    }
}
