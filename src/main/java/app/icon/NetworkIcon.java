/*
 * Draws a fixed network-graph glyph (a single closed path with round nodes joined by straight
 * links) so that it fits and centres inside a width-by-height area, offset by
 * translateX/translateY. draw picks a uniform scale from a 512-unit design box, shifts the canvas
 * to centre that box, scales the path coordinates by that factor, then either fills the shape or,
 * when drawOutlined has set the inherited outlining flag, strokes it in the outline colour. The
 * paints, path, matrix and scale are static and shared by every instance, and draw rebuilds them
 * on each call.
 */
package app.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class NetworkIcon extends BaseIcon {
  /**
   * Ratio from the 512-unit design box to the target size, taking the smaller axis so the box is
   * never stretched; assigned at the top of draw and read by applyPaintOps code 2, so it must be
   * set before that code runs.
   */
  private static float scale;
  private static final Paint fillPaint = new Paint();
  private static final Paint strokePaint = new Paint();
  private static final Path path = new Path();
  private static final Matrix matrix = new Matrix();
  /**
   * When non-null, applyPaintOps attaches this filter to both paints after every reset, so it
   * survives the resets done between drawing steps.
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
    // Setting the flag before draw and clearing it after makes draw skip the fill and stroke the
    // path only; a later plain draw fills again.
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

    // Example: width 200, height 100 gives 0.390625 and 0.1953125, so scale is 0.1953125 and the
    // 512 box becomes 100 by 100.
    scale = (width / 512f) < (height / 512f) ? width / 512f : height / 512f;
    applyPaintOps();

canvas.save();
// Centres the scaled box: with the example above, x shifts by (200 - 100) / 2 = 50 and y by 0,
// before the caller's offsets are added.
canvas.translate((width - 512f * scale) / 2f + translateX, (height - 512f * scale) / 2f + translateY);
matrix.reset();
matrix.setScale(scale, scale);
canvas.save();
// A fully transparent stroke colour means the stroke pass in fill mode leaves nothing visible;
// only the outline branch gives the stroke a real colour.
strokePaint.setColor(Color.argb(0, 0, 0, 0));
strokePaint.setStrokeCap(Paint.Cap.BUTT);
strokePaint.setStrokeJoin(Paint.Join.MITER);
strokePaint.setStrokeMiter(4f * scale);
// The glyph's coordinates reach about 297 units, and 297 × 1.72 ≈ 511, so this enlarges it to span
// the 512 box; being a canvas scale, it also multiplies the outline stroke width by 1.72.
canvas.scale(1.72f, 1.72f);
canvas.save();
fillPaint.setColor(Color.parseColor("#000000"));
path.reset();
path.moveTo(275.43f, 100.78f);
path.cubicTo(269.88f, 100.78f, 264.84f, 103.04f, 261.18f, 106.7f);
path.lineTo(196.62f, 93.63f);
path.lineTo(162.95f, 33.67f);
path.cubicTo(165.97f, 30.1f, 167.81f, 25.48f, 167.81f, 20.44f);
path.cubicTo(167.81f, 9.17f, 158.71f, 0f, 147.54f, 0f);
path.cubicTo(136.36f, 0f, 127.27f, 9.17f, 127.27f, 20.44f);
path.cubicTo(127.27f, 25.48f, 129.1f, 30.1f, 132.12f, 33.67f);
path.lineTo(98.46f, 93.63f);
path.lineTo(33.46f, 106.79f);
path.cubicTo(30.12f, 104.34f, 26.02f, 102.87f, 21.57f, 102.87f);
path.cubicTo(10.4f, 102.87f, 1.3f, 112.04f, 1.3f, 123.3f);
path.cubicTo(1.3f, 134.57f, 10.4f, 143.74f, 21.57f, 143.74f);
path.cubicTo(23.63f, 143.74f, 25.61f, 143.43f, 27.49f, 142.85f);
path.lineTo(68.15f, 187.25f);
path.lineTo(60.17f, 256.52f);
path.cubicTo(50.86f, 258.36f, 43.81f, 266.64f, 43.81f, 276.56f);
path.cubicTo(43.81f, 287.83f, 52.9f, 297f, 64.08f, 297f);
path.cubicTo(75.25f, 297f, 84.34f, 287.83f, 84.34f, 276.56f);
path.cubicTo(84.34f, 275.78f, 84.28f, 275f, 84.2f, 274.24f);
path.lineTo(147.54f, 245.14f);
path.lineTo(210.88f, 274.24f);
path.cubicTo(210.8f, 275.01f, 210.74f, 275.78f, 210.74f, 276.56f);
path.cubicTo(210.74f, 287.83f, 219.83f, 297f, 231.01f, 297f);
path.cubicTo(242.19f, 297f, 251.28f, 287.83f, 251.28f, 276.56f);
path.cubicTo(251.28f, 266.64f, 244.22f, 258.36f, 234.91f, 256.52f);
path.lineTo(226.93f, 187.25f);
path.lineTo(269.51f, 140.75f);
path.cubicTo(271.39f, 141.33f, 273.37f, 141.65f, 275.43f, 141.65f);
path.cubicTo(286.6f, 141.65f, 295.7f, 132.48f, 295.7f, 121.21f);
path.cubicTo(295.69f, 109.94f, 286.6f, 100.78f, 275.43f, 100.78f);
// The matrix scales only the path geometry, so stroke widths are not multiplied by scale, unlike
// the canvas scale above.
path.transform(matrix);
if (usePorterDuff) {
  fillPaint.setXfermode(xfermode);
  strokePaint.setXfermode(xfermode);
}
// In outline mode the fill is not drawn at all, and outlineWidth is applied in canvas units, so it
// ends up 1.72 times wider on screen.
if (outlining) {
  strokePaint.setColor(outlineColor);
  strokePaint.setStrokeWidth(outlineWidth);
  canvas.drawPath(path, strokePaint);
} else {
  canvas.drawPath(path, fillPaint);
  canvas.drawPath(path, strokePaint);
}
canvas.restore();
// From here on nothing more is drawn; each save/restore pair leaves the canvas unchanged and each
// call only resets the paints.
applyPaintOps(4, 3, 1, 2);
fillPaint.setColor(Color.parseColor("#000000"));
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
// These two restores match the save made before the 1.72 scale and the one made before the
// centring translate, returning the canvas to the state the caller passed in.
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
