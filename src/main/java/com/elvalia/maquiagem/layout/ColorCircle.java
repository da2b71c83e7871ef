/*
 * Draws a filled circle with fillPaint inside a slightly larger circle with borderPaint. Every
 * constructor sets borderPaint to white, so the fill shows a thin white rim. Both paints are
 * public fields, so other code can change their colours before the view draws.
 */
package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorCircle extends View {

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint highlightPaint;
    public boolean pressed;

    public ColorCircle(Context context) {
        super(context);
        borderPaint.setColor(Color.WHITE);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.CYAN);
    }

    public ColorCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setColor(Color.WHITE);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.CYAN);
    }

    public ColorCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.CYAN);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pressed) {

        }
        // Both centre coordinates come from the width, so the circles sit at the top of a view
        // that is taller than it is wide. For a width of 100 the centre is (50, 50), the rim
        // radius is 39 and the fill radius is 38, which leaves a 1-pixel ring. The fill is drawn
        // second so it covers the inside of the rim.
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() * 0.39f, borderPaint);
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, getWidth() * 0.38f, fillPaint);
    }
}
