/*
 * Checks TransformSprite and SpriteLayer by their visible results. A sprite cut from a 2 x 2 sheet
 * of four colours is drawn onto a fresh 2 x 2 bitmap, and its top row is read back, so each
 * orientation code shows as one pair of colours. A sheet swapped in after a draw must show at the
 * very next draw. Moving an item already in a layer to the index equal to the count must leave one
 * copy, at the end. Native graphics mode makes Robolectric really draw the pixels.
 */
package app.tilemap.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The sprite library the game draws with: orientation codes, the frame cache and layer order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpritesTest {

	/** A 2 x 2 sheet: red, blue above green, yellow. */
	private static Bitmap sheet() {
		// All four colours differ, so every mirror or turn of the sheet gives a top row that no
		// other code gives.
		Bitmap sheet = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		sheet.setPixel(0, 0, Color.RED);
		sheet.setPixel(1, 0, Color.BLUE);
		sheet.setPixel(0, 1, Color.GREEN);
		sheet.setPixel(1, 1, Color.YELLOW);
		return sheet;
	}

	/** Draws the sprite at the origin and returns its top row. */
	private static int[] topRow(TransformSprite sprite) {
		// A new screen for each call, so pixels from an earlier draw can never pass for this one.
		Bitmap screen = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		sprite.setPosition(0, 0);
		sprite.draw(new Canvas(screen));
		return new int[] { screen.getPixel(0, 0), screen.getPixel(1, 0) };
	}

	@Test
	public void eachOrientationAndNewSheetShowsAtTheNextDraw() {
		TransformSprite sprite = new TransformSprite(sheet());
		// Expected top rows: code 0 is the sheet as it is, 3 the bottom row reversed, 2 the top
		// row reversed, 1 the bottom row, 4 the left column read downward, and 7 the right column
		// read upward.
		int[][] rows = { { Color.RED, Color.BLUE }, { Color.YELLOW, Color.GREEN }, { Color.BLUE, Color.RED },
				{ Color.GREEN, Color.YELLOW }, { Color.RED, Color.GREEN }, { Color.YELLOW, Color.BLUE } };
		int[] codes = { 0, 3, 2, 1, 4, 7 };
		for (int i = 0; i < codes.length; i++) {
			sprite.setOrientation(codes[i]);
			int[] row = topRow(sprite);
			assertEquals("code " + codes[i], rows[i][0], row[0]);
			assertEquals("code " + codes[i], rows[i][1], row[1]);
		}
		// One draw from the old sheet happens first, so a frame exists that could be reused; cyan
		// after setTileSize shows it was not.
		sprite.setOrientation(0);
		topRow(sprite);
		Bitmap other = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		other.eraseColor(Color.CYAN);
		sprite.setTileSize(other, 2, 2);
		assertEquals(Color.CYAN, topRow(sprite)[0]);
	}

	@Test
	public void movingAnItemToTheCountPutsItLast() {
		SpriteLayer layer = new SpriteLayer();
		TransformSprite first = new TransformSprite(sheet());
		TransformSprite second = new TransformSprite(sheet());
		layer.add(first);
		layer.add(second);
		// Index 2 equals the count, and first is already in the layer: size stays 2 and first
		// moves behind second.
		layer.addAt(first, 2);
		assertEquals(2, layer.size());
		assertSame(second, layer.get(0));
		assertSame(first, layer.get(1));
	}
}
