/*
 * Extends the icon base with a second clearing transfer mode, two more stroke widths, four more
 * mode flags and two more outline entry points. Like those of the base, the extra entry points
 * fall back to a filled drawIcon unless an icon overrides them.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/**
 * Base of the icons that erase with their useXfermode argument and have outline modes of their
 * own besides those of {@link BaseIcon}.
 */
public abstract class BaseIconDrawable extends BaseIcon {
	/** Transfer mode that clears the pixels under the shape. */
	public static final Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

	/** Widths (in pixels) of the highlight and outline strokes of these icons. */
	public static float highlightStrokeWidth = 2f;
	/**
	 * Static like the base's widths, so a change applies to every icon of this kind at once.
	 */
	public static float outlineStrokeWidth = 2f;

	/** Outline mode flags, each raised by its icon's outline method for one draw. */
	protected boolean outlineOnly;
	protected boolean outlined;
	protected boolean stroking;
	protected boolean drawOutline;

	/**
	 * Falls back to the filled draw of the base, so an icon without its own stroke variant still
	 * appears.
	 */
	public void drawStroke(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	public void drawIconOutline(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	/** Resets the icon's paints, as {@link #prepare()}: an icon that calls it overrides it. */
	protected void resetState() {
	}
}
