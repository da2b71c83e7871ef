/*
 * Renders each of the 24 icon classes into a 256x128 bitmap with Robolectric's native graphics and
 * checks three things for every icon: the fill stays inside the centred 128x128 square, the
 * outline method found by reflection strokes only the edge, and drawIcon's boolean argument clears
 * what lies beneath the shape. The outline pass runs before the fill on the same bitmap, which is
 * erased between passes, so each pixel array holds one pass only. The solid pixel found in the
 * fill is then reused for the outline check and the xfermode check.
 */
package app.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import icon.BearIconDrawer;
import icon.BirdIconDrawer;
import icon.CrossIcon;
import icon.GlyphRenderer;
import icon.HomeIcon;
import icon.IconRenderer;
import icon.PathIcon;
import icon.SealIcon;

/** The 24 icons: fill, outline mode and the xfermode argument, drawn for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {
	/**
	 * Height of the box and side of the square each icon is fitted into; the box is 2 * S wide, so
	 * every pixel index below is y * 2 * S + x.
	 */
	private static final int S = 128;

	@Test
	public void eachIconFillsItsShapeAndOutlineStrokesIt() throws Exception {
		BaseIcon[] icons = {new BadgeIconDrawable(), new BellIcon(), new BoatIcon(), new BugIconDrawable(),
				new BugIconDrawer(), new CloudIcon(), new DiamondIcon(), new FlameIcon(), new FlowerIcon(),
				new LensIcon(), new LinkIconDrawer(), new NetworkIcon(), new PuzzlePieceIcon(), new StarBadgeIcon(),
				new SwirlIcon(), new BearIconDrawer(), new BirdIconDrawer(), new CrossIcon(), new GlyphRenderer(),
				new HomeIcon(), new IconRenderer(), new PathIcon(), new PathIcon.YinYangIcon(), new SealIcon()};
		for (BaseIcon icon : icons) {
			String name = icon.getClass().getSimpleName();
			Method outlineMethod = null;
			for (Method m : icon.getClass().getDeclaredMethods()) {
				// Keeps a declared method whose name starts with draw, other than draw and
				// drawIcon; if several match, the loop keeps the last one reflection lists.
				if (m.getName().startsWith("draw") && !m.getName().equals("draw") && !m.getName().equals("drawIcon")) {
					outlineMethod = m;
				}
			}
			assertNotNull(name, outlineMethod);
			// The outline goes first, on paints that no draw has reset yet.
			int[] outline = new int[2 * S * S];
			Bitmap bitmap = Bitmap.createBitmap(2 * S, S, Bitmap.Config.ARGB_8888);
			// Method.invoke only widens arguments, so width and height go in as floats here, while
			// drawIcon below takes ints.
			outlineMethod.invoke(icon, new Canvas(bitmap), 2f * S, (float) S, 0f, 0f, false);
			bitmap.getPixels(outline, 0, 2 * S, 0, 0, 2 * S, S);
			int[] fill = new int[2 * S * S];
			// Erasing keeps the outline pixels out of the fill capture.
			bitmap.eraseColor(Color.TRANSPARENT);
			icon.drawIcon(new Canvas(bitmap), 2 * S, S, 0, 0, false);
			bitmap.getPixels(fill, 0, 2 * S, 0, 0, 2 * S, S);

			// Fitted into the square in the middle of the wide box: nothing in the far sides.
			int painted = 0;
			for (int y = 0; y < S; y++) {
				for (int x = 0; x < 2 * S; x++) {
					// With S = 128 the far columns are x < 60 and x >= 196, which leaves 4 pixels
					// of slack on each side of the square from 64 to 191.
					boolean far = x < S / 2 - 4 || x >= 3 * S / 2 + 4;
					if (far) {
						// OR-ing the two alphas gives 0 only when neither pass touched the pixel.
						assertEquals(name + " at " + x + "," + y, 0, Color.alpha(fill[y * 2 * S + x]) | Color.alpha(outline[y * 2 * S + x]));
					}
					if (Color.alpha(fill[y * 2 * S + x]) > 0) painted++;
				}
			}
			// Painted must exceed a fifth of the square, 128 * 128 / 5 = 3276 pixels.
			assertTrue(name + " paints " + painted, painted > S * S / 5);

			// A point deep inside the filled shape: filled black, left empty by the outline.
			int inside = -1;
			// Row-major scan that stops at the first pixel whose 9x9 neighbourhood is fully
			// opaque, so inside is the topmost, then leftmost, deep point.
			for (int p = 0; p < fill.length && inside < 0; p++) {
				if (isSolid(fill, p % (2 * S), p / (2 * S))) inside = p;
			}
			assertTrue(name + " has a solid part", inside >= 0);
			assertEquals(name, Color.BLACK, fill[inside]);
			assertEquals(name + " outline inside", 0, Color.alpha(outline[inside]));
			int stroked = 0;
			for (int pixel : outline) {
				if (Color.alpha(pixel) > 0) stroked++;
			}
			// More than 100 stroked pixels but fewer than the fill shows the outline is a stroke
			// and not a second fill.
			assertTrue(name + " strokes " + stroked, stroked > 100 && stroked < painted);

			// The boolean argument applies the class's xfermode, which clears the shape from what is
			// under it (two icons take no xfermode).
			bitmap.eraseColor(Color.WHITE);
			icon.drawIcon(new Canvas(bitmap), 2 * S, S, 0, 0, true);
			// SwirlIcon and BirdIconDrawer leave the white pixel fully opaque, alpha 255, even
			// with the flag set.
			int expected = icon instanceof SwirlIcon || icon instanceof BirdIconDrawer ? 255 : 0;
			assertEquals(name + " xfermode", expected, Color.alpha(bitmap.getPixel(inside % (2 * S), inside / (2 * S))));
		}
	}

	/** Whether the 9x9 pixels around (x, y) are all opaque. */
	private static boolean isSolid(int[] pixels, int x, int y) {
		for (int dy = -4; dy <= 4; dy++) {
			for (int dx = -4; dx <= 4; dx++) {
				int px = x + dx, py = y + dy;
				// Neighbours outside the 2S x S bitmap count as not solid, so a point within 4
				// pixels of an edge is never chosen.
				if (px < 0 || py < 0 || px >= 2 * S || py >= S || Color.alpha(pixels[py * 2 * S + px]) < 255) return false;
			}
		}
		return true;
	}
}
