// Small working replacement for the CircleProgressView library (not served by a registry):
// a View that draws its value (of 100) as an arc over a rim and animates between two values.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class CircleProgressView extends View {

    /**
     * The library lets the maximum be set; this stub fixes it at 100.
     */
    private final float maxValue = 100;
    private float currentValue;
    private ValueAnimator animator;
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    /**
     * The library reads its cpv style attributes here. This stub ignores them and always draws a
     * red bar over a faint white rim.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.argb(96, 255, 255, 255));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(Color.RED);
    }

    public float getCurrentValue() {
        return currentValue;
    }

    /** Jumps to the value and stops any running animation. */
    public void setValue(float value) {
        cancelAnimation();
        currentValue = value;
        invalidate();
    }

    /** Animates the value from start to end at an even pace over the duration in milliseconds. */
    public void setValueAnimated(float start, float end, long duration) {
        cancelAnimation();
        currentValue = start;
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Nothing here starts a spin, so there is none to stop. */
    public void stopSpinning() {
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        float sweep = 360f * Math.min(currentValue, maxValue) / maxValue;
        canvas.drawArc(bounds, -90, sweep, false, barPaint);
    }
}
