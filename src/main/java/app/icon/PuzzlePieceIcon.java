/*
 * Draws a fixed jigsaw-piece glyph, with a knob on top and on the right and a socket on the left,
 * fitted and centred inside a width-by-height area and shifted by translateX/translateY. draw
 * computes a uniform scale from a 512-unit design box, translates the canvas to centre that box,
 * scales the path through a matrix, then fills it, or strokes it in the outline colour when
 * drawOutlined has raised the inherited outlining flag. Paints, path, matrix and scale are static,
 * so all instances share them and each draw call re-initialises them before use.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class PuzzlePieceIcon extends BaseIcon {
  /**
   * The smaller of width/512 and height/512; for a 300 by 600 area this is 300/512 ≈ 0.586, which
   * keeps the icon square and inside the narrower side. applyPaintOps code 2 reads it, so draw
   * sets it first.
   */
  private static float scale;
  private static final Paint fillPaint = new Paint();
  private static final Paint strokePaint = new Paint();
  private static final Path path = new Path();
  private static final Matrix matrix = new Matrix();
  /**
   * Static and shared: a non-null filter is reapplied to both paints by every applyPaintOps call,
   * while null leaves them unfiltered.
   */
  protected static ColorFilter colorFilter = null;

  @Override
  public void drawOutlined(
          Canvas canvas,
          float width,
          float height,
          float translateX,
          float translateY,
          boolean usePorterDuff) {
    // draw reads the flag to choose stroke-only output; resetting it afterwards keeps later plain
    // draws filled.
    outlining = true;
    draw(canvas, width, height, translateX, translateY, usePorterDuff);
    outlining = false;
  }

  @Override
  public void draw(
          Canvas canvas,
          float width,
          float height,
          float translateX,
          float translateY,
          boolean usePorterDuff) {

    scale = (width / 512f) < (height / 512f) ? width / 512f : height / 512f;
    applyPaintOps();

canvas.save();
// Centres the scaled box; for the 300 by 600 example the box is 300 by 300, so y moves by (600 -
// 300) / 2 = 150 and x by 0, plus the caller's offsets.
canvas.translate((width - 512f * scale) / 2f + translateX, (height - 512f * scale) / 2f + translateY);
matrix.reset();
matrix.setScale(scale, scale);
canvas.save();
// Fully transparent, so the stroke pass in fill mode adds nothing visible; only outline mode gives
// the stroke a colour and width.
strokePaint.setColor(Color.argb(0, 0, 0, 0));
strokePaint.setStrokeCap(Paint.Cap.BUTT);
strokePaint.setStrokeJoin(Paint.Join.MITER);
strokePaint.setStrokeMiter(4f * scale);
// The piece spans x from 0 to about 489.26 and y from about 18.43 to 470.84, so ×1.05 brings it to
// roughly 514 by 475 units; the factor also enlarges outline strokes.
canvas.scale(1.05f, 1.05f);
// Three extra nested saves, each undone by one of the three restores right after drawing, with the
// paints reset after each.
canvas.save();
canvas.save();
canvas.save();
fillPaint.setColor(Color.parseColor("#000000"));
path.reset();
// The contour starts at the top of the right-hand knob, goes up around the top knob, down the left
// edge with its inward socket, along the bottom, and back up the right edge to the start.
path.moveTo(423.66f, 234.36f);
path.cubicTo(411.22f, 234.35f, 399.65f, 237.81f, 389.79f, 243.82f);
path.cubicTo(386.08f, 246.09f, 381.44f, 246.17f, 377.65f, 244.04f);
path.cubicTo(373.86f, 241.91f, 371.53f, 237.9f, 371.53f, 233.56f);
path.lineTo(371.53f, 155.4f);
path.cubicTo(371.53f, 143.37f, 361.42f, 133.7f, 349.39f, 133.7f);
path.lineTo(253.64f, 133.7f);
path.cubicTo(249.39f, 133.7f, 245.45f, 131.45f, 243.29f, 127.79f);
path.cubicTo(241.13f, 124.13f, 241.06f, 119.6f, 243.12f, 115.87f);
path.cubicTo(248.34f, 106.45f, 251.31f, 95.58f, 251.31f, 84.05f);
path.cubicTo(251.31f, 47.82f, 221.94f, 18.43f, 185.69f, 18.43f);
path.cubicTo(149.46f, 18.43f, 120.09f, 47.83f, 120.09f, 84.06f);
path.cubicTo(120.09f, 95.59f, 123.06f, 106.45f, 128.28f, 115.88f);
path.cubicTo(130.34f, 119.6f, 130.28f, 124.13f, 128.12f, 127.8f);
path.cubicTo(125.95f, 131.46f, 122.01f, 133.7f, 117.76f, 133.7f);
path.lineTo(22.01f, 133.7f);
path.cubicTo(9.98f, 133.7f, 0f, 143.37f, 0f, 155.4f);
path.lineTo(0f, 231.64f);
path.cubicTo(0f, 235.87f, 2.23f, 239.79f, 5.86f, 241.96f);
path.cubicTo(9.49f, 244.12f, 14f, 244.23f, 17.72f, 242.21f);
path.cubicTo(26.99f, 237.2f, 37.6f, 234.35f, 48.88f, 234.36f);
path.cubicTo(85.11f, 234.35f, 114.49f, 263.73f, 114.49f, 299.97f);
path.cubicTo(114.49f, 336.21f, 85.11f, 365.59f, 48.88f, 365.58f);
path.cubicTo(37.6f, 365.58f, 26.99f, 362.73f, 17.72f, 357.72f);
path.cubicTo(14f, 355.7f, 9.49f, 355.8f, 5.85f, 357.97f);
path.cubicTo(2.22f, 360.14f, 0f, 364.06f, 0f, 368.29f);
path.lineTo(0f, 449.05f);
path.cubicTo(0f, 461.09f, 9.98f, 470.84f, 22.01f, 470.84f);
path.lineTo(349.39f, 470.84f);
path.cubicTo(361.41f, 470.84f, 371.53f, 461.09f, 371.53f, 449.05f);
path.lineTo(371.53f, 366.37f);
path.cubicTo(371.53f, 362.03f, 373.87f, 358.03f, 377.65f, 355.9f);
path.cubicTo(381.44f, 353.77f, 386.08f, 353.84f, 389.79f, 356.1f);
path.cubicTo(399.65f, 362.12f, 411.22f, 365.57f, 423.66f, 365.57f);
path.cubicTo(459.9f, 365.58f, 489.26f, 336.21f, 489.26f, 299.97f);
path.cubicTo(489.26f, 263.73f, 459.9f, 234.35f, 423.66f, 234.36f);
// Only coordinates are scaled here; stroke width is affected by the canvas scale but not by this
// matrix.
path.transform(matrix);
// The inherited xfermode goes on both paints only for this shape, because the next applyPaintOps
// resets it away.
if (usePorterDuff) {
  fillPaint.setXfermode(xfermode);
  strokePaint.setXfermode(xfermode);
}
// Outline mode strokes without filling, so the interior stays untouched; outlineWidth is in canvas
// units and appears 1.05 times wider.
if (outlining) {
  strokePaint.setColor(outlineColor);
  strokePaint.setStrokeWidth(outlineWidth);
  canvas.drawPath(path, strokePaint);
} else {
  canvas.drawPath(path, fillPaint);
  canvas.drawPath(path, strokePaint);
}
canvas.restore();
applyPaintOps(4, 3, 1, 2);
fillPaint.setColor(Color.parseColor("#000000"));
canvas.restore();
applyPaintOps(4, 3, 1, 2);
fillPaint.setColor(Color.parseColor("#000000"));
canvas.restore();
applyPaintOps(4, 3, 1, 2);
fillPaint.setColor(Color.parseColor("#000000"));
// Nothing is drawn past this point: the save/restore pairs cancel out and the calls only reset the
// paints.
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
canvas.save();
canvas.restore();
applyPaintOps(4, 3, 1, 2 , 0);
// Undoes the save made before the 1.05 scale; the final restore after the reset then removes the
// centring translate, leaving the canvas as the caller gave it.
canvas.restore();
applyPaintOps();
canvas.restore();
  }

  // Resets both paints, then applies each numbered style step in order.
  private static void applyPaintOps(Integer... ops) {
    fillPaint.reset();
    strokePaint.reset();

    if (colorFilter != null) {
      fillPaint.setColorFilter(colorFilter);
      strokePaint.setColorFilter(colorFilter);
    }

    fillPaint.setAntiAlias(true);
    strokePaint.setAntiAlias(true);

    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint.setStyle(Paint.Style.STROKE);

    for (int operation : ops) {
      switch (operation) {
        case 0:
          fillPaint.setColor(Color.parseColor("#000000"));
          break;
        case 1:
          strokePaint.setStrokeJoin(Paint.Join.MITER);
          break;
        case 2:
          strokePaint.setStrokeMiter(4f * scale);
          break;
        case 3:
          strokePaint.setStrokeCap(Paint.Cap.BUTT);
          break;
        case 4:
          strokePaint.setColor(Color.argb(0, 0, 0, 0));
          break;
      }
    }
  }
}
