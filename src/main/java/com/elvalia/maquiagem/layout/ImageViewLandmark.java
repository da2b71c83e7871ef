/*
 * Paints the image as a plain ImageView does, then a dot on each point of featureGuides. The
 * points are in image coordinates and go through the current image matrix to view coordinates, so
 * the dots follow the image's scaling.
 */
package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.List;

/**
 * The guide face of the landmark editor: draws a dot on every guide point, through the image
 * matrix, and a larger one on the selected point.
 */
public class ImageViewLandmark extends ImageView {

    /**
     * The caller's list itself, read again on every draw; changes show after the next invalidate.
     */
    List<PointF> featureGuides;
    int selectedIndex = -1;
    Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch pair reused for every mapped point during a draw.
     */
    float[] point = new float[2];

    public ImageViewLandmark(Context context) {
        super(context);
        guidePaint.setColor(Color.MAGENTA);
        selectedPaint.setColor(Color.GREEN);
    }

    public ImageViewLandmark(Context context, AttributeSet attrs) {
        super(context, attrs);
        guidePaint.setColor(Color.MAGENTA);
        selectedPaint.setColor(Color.GREEN);
    }

    public void setFeatureGuideList(List<PointF> featureGuides) {
        this.featureGuides = featureGuides;
        invalidate();
    }

    /**
     * -1 selects no point.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (featureGuides == null) {
            return;
        }
        for (int i = 0; i < featureGuides.size(); i++) {
            point[0] = featureGuides.get(i).x;
            point[1] = featureGuides.get(i).y;
            getImageMatrix().mapPoints(point);
            // An index outside the list highlights no point. The radii are 8 and 3 pixels, not dp.
            if (i == selectedIndex) {
                canvas.drawCircle(point[0], point[1], 8, selectedPaint);
            } else {
                canvas.drawCircle(point[0], point[1], 3, guidePaint);
            }
        }
    }
}
