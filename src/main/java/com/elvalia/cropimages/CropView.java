package com.elvalia.cropimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import gov.galtaria.makefiltre.R;

/**
 * View which allows the user to draw a crop selection rectangle over a bitmap.
 */
public class CropView extends View {
    // The mode of the crop is stored as an integer code which represents which aspect ratio is currently active
    int mode = 0;
    // Radius on which to draw the corners
    float handleRadius = 25;
    // Area reserved on the padding for the handles
    int padding = 50;
    // Bounds of the edges of the image within the padding
    int inset = padding/2, leftBound = inset, topBound = leftBound;
    // The loaded bitmap object
    Bitmap bitmap;
    public int originalScale = 1;
    // Matrix for scaling the canvas
    Matrix matrix;
    // Bounds used for scaling the canvas
    int bitmapWidth, bitmapHeight;
    // Scale applied to the bitmap so that it fits into the available view area
    float scale = 1;
    // Cropview dimensions
    int width, height;
    // Stores whether the user is currently dragging either a point or the crop rect
    boolean dragging = false, moving = false;
    // Contains the dimensions of the scaled bitmap
    float scaledWidth, scaledHeight;
    // Used to ensure the crop rect is never too small
    float minSize = 70.0f;
    // Aspect ratio of the crop rect
    float aspectRatio = 1.0f;
    // Objects used to draw various elements
    Paint handlePaint, bitmapPaint, gridPaint, borderPaint, overlayPaint;
    // The currently selected point for drag operations
    PointF selectedPoint;
    // The corner of the crop rect
    PointF originCorner;
    // Without a bitmap the points and handles stay empty at the origin, so the view still draws
    // and takes touches.
    PointF topLeft = new PointF(), bottomLeft = new PointF(), topRight = new PointF(), bottomRight = new PointF(),
            leftMid = new PointF(), rightMid = new PointF(), topMid = new PointF(), bottomMid = new PointF();
    // Right and bottom bounds of the scaled image within the padding
    int rightPos, bottomPos;

    // In free mode (mode 0), extra handles are drawn at the midpoints of the crop rect's edges.
    RectF topHandle = new RectF(), bottomHandle = new RectF(), leftHandle = new RectF(), rightHandle = new RectF();
    float handleHalfWidth = 10;
    float handleHalfLength = 15;
    float handleCornerRadius = 6;
    int orientation = 0;

    float lastTouchX, lastTouchY;

    final float baseStrokeScale = 2.f;

    /**
     * Constructor, initializes various elements and loads the bitmap.
     */
    public CropView(Context context, String imagePath, int width, int height, Bitmap thumbnail, int thumbnailScale) {
        super(context);
        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStrokeWidth(3);
        gridPaint.setColor(Color.WHITE);
        borderPaint = new Paint(gridPaint);
        borderPaint.setStrokeWidth(4);
        handlePaint.setColor(Color.WHITE);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // determine padding/inset/handle dimensions; padding is kept even so that it halves evenly
        int size = Math.min(height, width);
        // Padding is about 1/15 of the smaller side and forced even, so inset is an exact half.
        // Example: 1100 gives 73, lowered to 72, so inset is 36.
        padding = (int)(size / 15f);
        if (padding % 2 == 1)
            padding -= 1;
        inset = padding / 2;
        leftBound = inset;
        topBound = leftBound;
        handleRadius = inset;
        // Handle sizes and the minimum crop size scale with the view, so they keep the same
        // proportion on every screen.
        minSize = (float)size/6;
        handleHalfWidth = (float)size / 40;
        handleHalfLength = (float)size / 30;
        handleCornerRadius = (float)size / 50;

        this.width = width;
        this.height = height;

        if (thumbnail == null) {
            // One-element arrays act as out parameters for the decode scale and orientation.
            int[] scaleOut = new int[1];
            int[] orientationOut = new int[1];
            bitmap = BitmapUtils.decodeOriented(imagePath, BitmapUtils.getCacheSize(context), scaleOut, orientationOut);
            originalScale = scaleOut[0];
            orientation = orientationOut[0];
        } else {
            bitmap = thumbnail;
            originalScale = thumbnailScale;
        }

        // Extra vertical space reserved for the crop buttons and the toolbar, which reduces the
        // height available to the image.
        float additionalPadding = context.getResources().getDimension(R.dimen.crop_button_size) * 1.2f;
        float addPad = context.getResources().getDimension(R.dimen.toolbar_height);

        // Everything below depends on the bitmap's dimensions, so it only runs when a bitmap was
        // obtained.
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            // Find scale to fill the window
            scale = Math.min((width - (float)padding)/(float)bitmapWidth, (height - padding - additionalPadding - addPad)/(float)bitmapHeight);
            matrix = new Matrix();
            // Scale first, then translate, so the inset offset is not itself scaled and the
            // bitmap's corner lands on (leftBound, topBound).
            matrix.postScale(scale, scale);
            matrix.postTranslate(inset, inset);

            scaledWidth = Math.round(bitmapWidth * scale);
            scaledHeight = Math.round(bitmapHeight * scale);
            originCorner = new PointF(leftBound, topBound);

            // create handle points
            topLeft = new PointF(leftBound, topBound);
            bottomLeft = new PointF(leftBound, topBound + scaledHeight);
            topRight = new PointF(leftBound + scaledWidth, topBound);
            bottomRight = new PointF(leftBound + scaledWidth, topBound + scaledHeight);
            // rightPos and bottomPos are the far edges of the drawn image; every drag and move is
            // clamped against them.
            rightPos = (int)( leftBound + scaledWidth);
            bottomPos = (int)( leftBound + scaledHeight);
            leftMid = new PointF(leftBound, topBound + scaledHeight/2);
            rightMid = new PointF(rightPos, topBound + scaledHeight/2);
            topMid = new PointF(leftBound + scaledWidth/2, topBound);
            bottomMid = new PointF(leftBound + scaledWidth/2, bottomPos);
            topHandle = new RectF(topMid.x - handleHalfLength, topMid.y - handleHalfWidth, topMid.x + handleHalfLength, topMid.y + handleHalfWidth);
            bottomHandle = new RectF(bottomMid.x - handleHalfLength, bottomMid.y - handleHalfWidth, bottomMid.x + handleHalfLength, bottomMid.y + handleHalfWidth);
            leftHandle = new RectF(leftMid.x - handleHalfWidth, leftMid.y - handleHalfLength, leftMid.x + handleHalfWidth, leftMid.y + handleHalfLength);
            rightHandle = new RectF(rightMid.x - handleHalfWidth, rightMid.y - handleHalfLength, rightMid.x + handleHalfWidth, rightMid.y + handleHalfLength);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is sized to the scaled bitmap plus an inset on each side; the measure specs
        // passed in are not used for the size.
        setMeasuredDimension(Math.round(bitmapWidth * scale) + padding, Math.round(bitmapHeight * scale) + padding);
    }

    /**
     * Main draw method of the cropview, this method is called whenever the crop rect changes in any way. It draws the bitmap, overlay, handles, and grid.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // draw bitmap
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }

        // draw the overlay into a separate layer
        int save = canvas.saveLayer(leftBound, topBound, rightPos, bottomPos, null, Canvas.ALL_SAVE_FLAG);

        // draw translucent overlay
        canvas.drawColor(0x95000000);
        // clear the overlay inside the crop rect
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, overlayPaint);
        // merge the layer back
        canvas.restoreToCount(save);

        // draw grid
        float left = topLeft.x, top = topLeft.y;
        float lineWidth = (topRight.x - topLeft.x)/3;
        float lineHeight = (bottomLeft.y - topLeft.y)/3;
        // Passes 0 and 3 draw the outer border with the thicker paint; 1 and 2 draw the thirds. A
        // 300 px wide rect gets vertical lines at +0, 100, 200 and 300.
        for (int i = 0; i < 4; i++) {
            if (i == 0 || i == 3) {
                canvas.drawLine(left, topLeft.y, left, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, top, topRight.x, top, borderPaint);
            } else {
                canvas.drawLine(left, topLeft.y, left, bottomLeft.y, gridPaint);
                canvas.drawLine(topLeft.x, top, topRight.x, top, gridPaint);
            }

            top += lineHeight;
            left += lineWidth;
        }

        // draw handles
        canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);
        if (mode == 0) {
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }
    }

    /**
     * Returns the corner handle near (x, y), or null if no handle is found.
     */
    PointF findCornerAt(float x, float y) {
        // The hit test compares squared distance against 2·r², an effective radius of about
        // 1.41·handleRadius, so no square root is needed. The returned object is the field itself;
        // dragPoint depends on that identity.
        if ((x - topLeft.x)*(x - topLeft.x)+(y - topLeft.y)*(y - topLeft.y) < handleRadius * handleRadius * 2)
            return topLeft;
        if ((x - bottomLeft.x)*(x - bottomLeft.x)+(y - bottomLeft.y)*(y - bottomLeft.y) < handleRadius * handleRadius * 2)
            return bottomLeft;
        if ((x - topRight.x)*(x - topRight.x)+(y - topRight.y)*(y - topRight.y) < handleRadius * handleRadius * 2)
            return topRight;
        if ((x - bottomRight.x)*(x - bottomRight.x)+(y - bottomRight.y)*(y - bottomRight.y) < handleRadius * handleRadius * 2)
            return bottomRight;
        return null;
    }

    /**
     * Returns the midpoint handle near (x, y), or null if no handle is found.
     */
    PointF findEdgeAt(float x, float y) {
        if ((x - leftMid.x)*(x - leftMid.x)+(y - leftMid.y)*(y - leftMid.y) < handleRadius * handleRadius * 2)
            return leftMid;
        if ((x - topMid.x)*(x - topMid.x)+(y - topMid.y)*(y - topMid.y) < handleRadius * handleRadius * 2)
            return topMid;
        if ((x - rightMid.x)*(x - rightMid.x)+(y - rightMid.y)*(y - rightMid.y) < handleRadius * handleRadius * 2)
            return rightMid;
        if ((x - bottomMid.x)*(x - bottomMid.x)+(y - bottomMid.y)*(y - bottomMid.y) < handleRadius * handleRadius * 2)
            return bottomMid;
        return null;
    }

    /**
     * Touch event handler
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Reset dragging flag
        dragging = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Check for corner or midpoint handles
                selectedPoint = findCornerAt(x, y);
                if (selectedPoint == null) {
                    if (mode == 0) {
                        // In free mode also check for midpoint handles
                        selectedPoint = findEdgeAt(x, y);
                    }
                    // The last touch position is recorded only for box moves; handle drags use
                    // absolute positions.
                    if (selectedPoint == null) {
                        // No handles in range, move the rectangle if it was touched
                        moving = isInside(x, y);
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedPoint != null) {
                }
                moving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (selectedPoint != null) {
                    dragging = true;
                    dragPoint(selectedPoint, x, y);
                } else if (moving) {
                    // Move the rectangle
                    float deltaX = x - lastTouchX, deltaY = y - lastTouchY;
                    moveBox(deltaX, deltaY);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
        }

        // Invalidate drawing
        postInvalidate();
        // Returning true for ACTION_DOWN is what keeps the later MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }

    /**
     * Helper method which returns whether a point is within the boundaries of the rectangle
     */
    boolean isInside(float x, float y) {
        return x > topLeft.x && x < bottomRight.x && y > topLeft.y && y < bottomRight.y;
    }

    /**
     * Called when the rectangle is dragged. Shifts all the points by the dragged amount, keeping the box inside the image.
     */
    void moveBox(float deltaX, float deltaY) {
        // Each axis is clamped separately, so the box slides along an image edge instead of
        // stopping. The box size never changes here.
        if (topLeft.x + deltaX < leftBound) {
            deltaX = leftBound - topLeft.x;
        }
        if (topLeft.y + deltaY < leftBound) {
            deltaY = leftBound - topLeft.y;
        }
        if (bottomRight.x + deltaX > rightPos) {
            deltaX = rightPos - bottomRight.x;
        }
        if (bottomRight.y + deltaY > bottomPos) {
            deltaY = bottomPos - bottomRight.y;
        }

        topLeft.x += deltaX;
        topLeft.y += deltaY;
        bottomLeft.x += deltaX;
        bottomLeft.y += deltaY;
        topRight.x += deltaX;
        topRight.y += deltaY;
        bottomRight.x += deltaX;
        bottomRight.y += deltaY;

        updateHandles();
    }

    /**
     * Called when a point (or midpoint) is moved. Drags all the selected points and automatically keeps the box in the current aspect ratio.
     */
    void dragPoint(PointF point, float x, float y) {
        if (x < leftBound)
            x = leftBound;
        if (x > rightPos)
            x = rightPos;
        if (y < leftBound)
            y = leftBound;
        if (y > bottomPos)
            y = bottomPos;

        // Lock the point's axis to the original point if the point is a midpoint
        if (point == leftMid) {
            point = topLeft;
            y = topLeft.y;
        } else if (point == topMid) {
            point = topLeft;
            x = topLeft.x;
        } else if (point == rightMid) {
            point = bottomRight;
            y = bottomRight.y;
        } else if (point == bottomMid) {
            point = bottomRight;
            x = bottomRight.x;
        }

        if (point == topLeft) {
            if (mode != 0) {
                // Aspect ratio is width over height, with the bottom-right corner fixed. Moving
                // the left edge by dx moves the top edge by dx / aspectRatio; with ratio 2,
                // dragging 20 px right lowers the top by 10 px.
                y = topLeft.y + (x - topLeft.x) / aspectRatio;

                // If the top would leave the image, the top is pinned to the bound and x is
                // recomputed from the full height so the ratio still holds.
                if (y < leftBound) {
                    y = topBound;
                    x = topRight.x - (bottomLeft.y - topBound) * aspectRatio;
                }
            }

            // A move that would make the rect smaller than minSize on either axis is dropped
            // entirely, not clamped, so the box stays where it was.
            if (x > topRight.x - minSize || y > bottomLeft.y - minSize)
                return;
            // Chained assignments keep the corners that share this edge, and the matching
            // midpoint, in step.
            leftMid.x = bottomLeft.x = topLeft.x = x;
            topMid.y = topRight.y = topLeft.y = y;
        } else if (point == bottomLeft) {
            if (mode != 0) {
                y = bottomLeft.y + (bottomLeft.x - x) / aspectRatio;

                if (y > bottomPos) {
                    y = bottomPos;
                    x = bottomRight.x - aspectRatio * (bottomPos - topLeft.y);
                }
            }

            if (x > bottomRight.x - minSize || y < topLeft.y + minSize)
                return;
            leftMid.x = topLeft.x = bottomLeft.x = x;
            bottomMid.y = bottomRight.y = bottomLeft.y = y;
        } else if (point == topRight) {
            if (mode != 0) {
                y = topRight.y + (topRight.x - x) / aspectRatio;

                if (y < topBound) {
                    y = topBound;
                    x = topLeft.x + (bottomRight.y - topBound) * aspectRatio;
                }
            }

            if (x < topLeft.x + minSize || y > bottomRight.y - minSize)
                return;
            rightMid.x = bottomRight.x = topRight.x = x;
            topMid.y = topLeft.y = topRight.y = y;
        } else if (point == bottomRight) {
            if (mode != 0) {
                y = bottomRight.y + (x - bottomRight.x) / aspectRatio;

                if (y > bottomPos) {
                    y = bottomPos;
                    x = bottomLeft.x + aspectRatio * (bottomPos - topRight.y);
                }
            }

            if (x < bottomLeft.x + minSize || y < topRight.y + minSize)
                return;
            rightMid.x = topRight.x = bottomRight.x = x;
            bottomMid.y = bottomLeft.y = bottomRight.y = y;
        }
        updateHandles();
    }

    /**
     * Helper function which repositions the handles according to the current position of the box.
     */
    void updateHandles() {
        rightMid.x = topRight.x;
        leftMid.x = topLeft.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;

        // Adjust midpoints
        leftMid.y = rightMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;

        topMid.x = bottomMid.x = topLeft.x + (topRight.x - topLeft.x)/2;

        // Adjust midpoint handles
        topHandle.set(topMid.x - handleHalfLength, topMid.y - handleHalfWidth, topMid.x + handleHalfLength, topMid.y + handleHalfWidth);
        bottomHandle.set(bottomMid.x - handleHalfLength, bottomMid.y - handleHalfWidth, bottomMid.x + handleHalfLength, bottomMid.y + handleHalfWidth);
        leftHandle.set(leftMid.x - handleHalfWidth, leftMid.y - handleHalfLength, leftMid.x + handleHalfWidth, leftMid.y + handleHalfLength);
        rightHandle.set(rightMid.x - handleHalfWidth, rightMid.y - handleHalfLength, rightMid.x + handleHalfWidth, rightMid.y + handleHalfLength);
    }

    /**
     * Method used to update the current crop operating mode and aspect ratio. A mode of 0 has no specified aspect ratio and allows the user to drag the midpoints of the rectangle.
     */
    public void setMode(int newMode) {
        // Values outside 0..10 leave the mode unchanged, but the ratio for the current mode is
        // still re-applied.
        if (newMode >= 0 && newMode < 11)
            mode = newMode;

        if (mode == 0)
            aspectRatio = 1.0f;

        if (mode == 1) {
            aspectRatio = 1.0f;
        } else if (mode == 2) {
            aspectRatio = 2.0f;
        } else if (mode == 3) {
            aspectRatio = 0.5f;
        }
        else  if (mode == 4) {
            aspectRatio = 1.5f;
        } else if (mode == 5) {
            aspectRatio = 2.0f/3.0f;
        }
        else  if (mode == 6) {
            aspectRatio = 4.0f/3.0f;
        } else if (mode == 7) {
            aspectRatio = 3.0f/4.0f;
        }
        else  if (mode == 8) {
            aspectRatio = 4.0f/5.0f;
        } else if (mode == 9) {
            aspectRatio = 5.0f/7.0f;
        }else if (mode == 10) {
            aspectRatio = 16.0f/9.0f;
        }

        // Mode 0 keeps the current rect; every other mode resets it to a centred rect of the new
        // ratio.
        if (mode != 0) {
            applyAspectRatio();
        }

        postInvalidate();
    }

    /**
     * Helper method which calculates a rectangle bounded by the image which fits the current aspect ratio, and positions it in the centre of the image.
     */
    private void applyAspectRatio() {
        // Reset position so that the work area is the full image
        topLeft.x = inset;
        topLeft.y = inset;
        bottomLeft.x = inset;
        topRight.y = inset;

        // Compares the image's own width/height ratio with the target to decide which dimension is
        // limited.
        if (scaledWidth/scaledHeight > aspectRatio) {
            // Image is wider than the target ratio
            topLeft.x = bottomLeft.x = leftBound + (scaledWidth - Math.round(scaledHeight * aspectRatio))/2;
            bottomLeft.y = bottomRight.y = bottomPos;
            topRight.x = bottomRight.x = topLeft.x + scaledHeight * aspectRatio;
        } else {
            // Image is taller than the target ratio
            topRight.y = topLeft.y = topBound + (scaledHeight - Math.round(scaledWidth / aspectRatio))/2;
            bottomRight.y = bottomLeft.y = topRight.y + scaledWidth / aspectRatio;
            topRight.x = bottomRight.x = rightPos;
        }

        updateHandles();
    }

    /**
     * Maps the view coordinate back to original image pixels: remove the inset, undo the display
     * scale, then apply originalScale. Example: x 136, bound 36, scale 0.5 and originalScale 2
     * give 400. Negative results are reported as 0.
     */
    public int getLeftPos() {
        int pos = originalScale * Math.round((topLeft.x - leftBound) / scale);
        if (pos < 0) return 0;
        return pos;
    }

    public int getTopPos() {
        int pos = originalScale * Math.round((topLeft.y - topBound) / scale);
        if (pos < 0) return 0;
        return pos;
    }

    /**
     * Measured from the left bound like getLeftPos, so this is an absolute right coordinate, not a
     * width.
     */
    public int getRightPos() {
        int pos = originalScale * Math.min(bitmapWidth, Math.round((bottomRight.x - leftBound) / scale));
        if (pos < 0) return 0;
        return pos;
    }

    public int getBottomPos() {
        int pos = originalScale * Math.min(bitmapHeight, Math.round((bottomRight.y - topBound) / scale));
        if (pos < 0) return 0;
        return pos;
    }
}
