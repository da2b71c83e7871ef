/*
 * Defines the drawing contract shared by the vector icons. Every entry point takes a canvas, a
 * target box, two offsets and a flag for the class's clearing transfer mode. Each outline variant
 * here passes straight through to drawIcon, so an icon draws filled unless it overrides the
 * variant of its own mode. Outline colours and widths are static and shared by every instance,
 * while the mode flags belong to each icon, and the two transfer modes are created once for all
 * icons.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/**
 * Base of the vector icons. Each icon draws itself with
 * (canvas, width, height, offsetX, offsetY, useXfermode): fitted into width x height, centred,
 * moved by the offsets; with useXfermode its paints take the class's xfermode. Each icon overrides
 * drawIcon or draw, and one outline method that raises its mode flag for one call, so that the
 * icon strokes its shape with the stroke, highlight or outline colour and width instead of
 * filling it.
 */
public abstract class BaseIcon {
	/** Transfer mode of an icon's useXfermode argument: the shape clears what lies under it. */
	public static final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	/** Transfer mode of the push-down effect: the shape is cut out of what lies under it. */
	public static final Xfermode pushDownXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

	/** Colours and widths (in pixels) of the outline modes, shared by all icons. */
	public static int strokeColor = Color.BLACK;
	/**
	 * Being static and non-final, these can be changed by any code, and a change is seen by every
	 * icon instance at once rather than by one icon.
	 */
	public static float strokeWidth = 2f;
	public static int highlightColor = Color.RED;
	public static float highlightWidth = 2f;
	public static int outlineColor = Color.BLUE;
	public static float outlineWidth = 2f;

	/** Outline mode flags, each raised by its icon's outline method for one draw. */
	protected boolean strokeOnly;
	protected boolean highlighted;
	protected boolean tinted;
	protected boolean outline;
	protected boolean outlining;

	/** Draws the icon; icons that override draw are drawn through it. */
	public void drawIcon(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		// Forwards to draw with the same arguments, and draw forwards back here, so a subclass has
		// to override at least one of the pair for a call to end.
		draw(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	/** Draws the icon; icons that override drawIcon are drawn through it. */
	public void draw(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	/*
	 * The outline methods. An icon overrides the one of its mode; the others draw it filled.
	 */
	public void drawStroked(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		// Each outline variant falls back to the plain filled draw, so asking an icon for a mode
		// it does not support still paints the icon instead of nothing.
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	public void drawHighlighted(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	public void drawStrokeOnly(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	public void drawTinted(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	public void drawOutline(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	public void drawOutlined(Canvas canvas, float width, float height, float offsetX, float offsetY, boolean useXfermode) {
		drawIcon(canvas, width, height, offsetX, offsetY, useXfermode);
	}

	/**
	 * Resets the icon's paints to their base state (anti-aliased fill and stroke styles, no
	 * transfer mode), before and after a draw. The paints belong to each icon, so an icon that
	 * calls this overrides it with its own paint reset.
	 */
	protected void prepare() {
	}
}
