/*
 * Turns the standard seek bar upright, with its minimum at the bottom. Measuring and sizing swap
 * width and height for the base class, and drawing rotates the canvas a quarter turn. Touches are
 * turned into progress here rather than by the base class, and the change listener is held and
 * called only from this class.
 */
package com.elvalia.maquiagem.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Custom vertical Seekbar
 */
public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(final Context context) {
		super(context);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		// Width and height are swapped so the base class lays itself out as a horizontal bar as
		// long as this view is tall.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected final synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected final void onDraw(final Canvas c) {
		// The quarter turn plus the shift by the height moves the horizontal drawing into the
		// upright view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	private OnSeekBarChangeListener changeListener;

	@Override
	public final void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
		// The listener is not handed to the base class, so callbacks come only from the calls in
		// this class.
		this.changeListener = listener;
	}

	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		final int max = getMax();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The top of the bar gives max and the bottom gives 0. Example: with max 100 and
				// height 400, a touch at y 100 gives 100 - 25 = 75.
				setProgressInternally(max - (int) (max * event.getY() / getHeight()), true);
				if (changeListener != null) {
					changeListener.onStartTrackingTouch(this);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				setProgressInternally(max - (int) (max * event.getY() / getHeight()), true);
				break;

			case MotionEvent.ACTION_UP:
				setProgressInternally(max - (int) (max * event.getY() / getHeight()), true);

				if (changeListener != null) {
					changeListener.onStopTrackingTouch(this);
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if (changeListener != null) {
					changeListener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}

	public final void setProgressInternally(final int progress, final boolean fromUser) {
		// A finger above or below the bar gives a value past max or below 0: the bar and its
		// listener get it held within 0 to max.
		final int held = Math.max(0, Math.min(progress, getMax()));
		if (held != getProgress()) {
			super.setProgress(held);
			if (changeListener != null) {
				changeListener.onProgressChanged(this, held, fromUser);
			}
		}
		// Re-runs the swapped size pass so the base class places its thumb for the new progress.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public final void setProgress(final int progress) {
		setProgressInternally(progress, false);
	}
}
