/*
 * Draws a seek bar whose highlighted part grows from the centre toward the thumb, on either side,
 * over a grey track with a grey dot marking the centre. The base seek bar then draws its own parts
 * on top.
 */
package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import com.elvalia.maquiagem.R;

public class StartPositionSeekBar extends AppCompatSeekBar {
    private Rect trackRect;
    private Paint paint;
    private int barHeight;

    int trackColor;
    int selectedColor;
    /**
     * Both are read from getMax() once, in the constructor.
     */
    float maxProgress, midProgress;

    public StartPositionSeekBar(Context context) {
        this(context, null);
    }

    public StartPositionSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.seekBarStyle);
    }

    /**
     * trackRect, paint, barHeight and the colours are assigned only in this constructor, which
     * the other two call, and onDraw relies on all of them.
     */
    public StartPositionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        trackRect = new Rect();
        paint = new Paint();
        barHeight = (int) context.getResources().getDimension(R.dimen.maq_start_point_seekbar_height);

        midProgress = getMax() / 2f;
        maxProgress = getMax();
        selectedColor = context.getResources().getColor(R.color.colorAccent);
        trackColor = 0xFFAAAAAA;
    }

    int getWidthWithoutPadding() {
        return (getWidth() - this.getPaddingLeft() - this.getPaddingRight());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {

        // The grey track spans the full width less the thumb offset on each side; it is barHeight
        // tall and vertically centred.
        trackRect.set(0 + getThumbOffset(), (getHeight() / 2) - (barHeight / 2), getWidth() - getThumbOffset(), (getHeight() / 2) + (barHeight / 2));
        paint.setColor(trackColor);
        canvas.drawRect(trackRect, paint);

        if (getProgress() > midProgress) {
            // Example: with max 100, progress 75 and a width of 1040 with 20 padding on each side,
            // the content is 1000 and the segment runs from 520 to 500 + 20 + 1000 / 100 * 25 =
            // 770.
            trackRect.set(getWidth() / 2, (getHeight() / 2) - (barHeight / 2), (int) (getWidthWithoutPadding() / 2f + getPaddingLeft() + getWidthWithoutPadding() / maxProgress * (getProgress() - midProgress)), (getHeight() / 2) + (barHeight / 2));
            paint.setColor(selectedColor);
            canvas.drawRect(trackRect, paint);
        }
        // At exactly the midpoint neither branch runs, and only the grey track shows.
        if (getProgress() < midProgress) {
            trackRect.set((int) (getWidthWithoutPadding() / 2f + getPaddingLeft() - getWidthWithoutPadding() / maxProgress * (midProgress - getProgress())), (getHeight() / 2) - (barHeight / 2), getWidth() / 2, (getHeight() / 2) + (barHeight / 2));
            paint.setColor(selectedColor);
            canvas.drawRect(trackRect, paint);
        }
        paint.setColor(trackColor);
        // The centre dot's radius is twice the bar height.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, barHeight * 2, paint);


        super.onDraw(canvas);
    }
}
