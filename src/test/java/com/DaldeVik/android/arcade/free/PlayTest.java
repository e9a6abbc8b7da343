/*
 * Opens levels through Host.level on the fixture's Screen. The game runs on its own threads, so
 * the tests poll with Host.await and Host.nextDialog and read positions from the live scene. Taps
 * are given in the 528 x 352 view space and scaled into the view's own size. The tests cover play
 * held back by the help dialog, the inventory slots, the pause button and the hard level file.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;

/** A level is built from the player's file, its help starts play, and it is played to its end. */
public class PlayTest extends LevelFixture {

	@Test
	public void levelIsPlayedFromItsHelpToTheEndOfTheMap() throws Exception {
		activity = Host.level(1, 1, 0, screen);
		// Checked as soon as Host.level returns, before any waiting.
		assertTrue(screen.showsTitleCard());
		GameView view = activity.gameView;
		AlertDialog help = Host.nextDialog(null, 6000);
		assertEquals("HELLO!", Host.title(help));
		assertFalse(view.world.scene.imageNames.contains("p5"));
		CollidableSprite player = view.world.scene.player;
		// While the help shows, the player must not move at all over 100 ms (delta 0).
		double start = player.getPosX();
		Thread.sleep(100);
		assertEquals(start, player.getPosX(), 0);

		Host.press(help, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.await(() -> player.getPosX() > start + 100, 5000));
		assertSame(GameConstants.FRAMES_UP_RIGHT, player.getTileOrder());
		for (Object zombie : view.world.scene.herd) {
			// Every zombie in the herd must stay within 80 units of the player in x.
			assertTrue(Math.abs(((CollidableSprite) zombie).getPosX() - player.getPosX()) < 80);
		}
		// Passing help skips the dialog already seen and waits up to 20 s for the result.
		AlertDialog result = Host.nextDialog(help, 20000);
		assertEquals("Congratulations", Host.title(result));
		// The player has passed the right edge of the visible part of the map.
		assertTrue(player.getX() > view.world.scene.cursor.getIntX() + view.world.scene.viewWidth);
		assertTrue(screen.frames > 10);
	}

	/** Taps the game view at a point of its 528 x 352 view space. */
	private static void tap(GameView view, float x, float y) {
		// Example: if worldWidth is twice viewWidth, a tap at x 300 lands at 600.
		Host.tap(view, x * view.worldWidth / view.viewWidth, y * view.worldHeight / view.viewHeight);
	}

	/** Taps the middle of a sprite on the map. */
	private static void tap(GameView view, CollidableSprite sprite) {
		// The 17 and 25 move the point toward the sprite's middle; subtracting the cursor turns
		// map coordinates into view coordinates.
		tap(view, sprite.getX() + 17 - view.world.scene.cursor.getIntX(), sprite.getY() + 25 - view.world.scene.cursor.getIntY());
	}

	@Test
	public void inventoryItemsDoTheirWorkAndTapsDirectZombies() throws Exception {
		activity = Host.level(2, 2, 0, screen);
		GameView view = activity.gameView;
		assertNotNull(Host.nextDialog(null, 6000));
		GameScene scene = view.world.scene;
		// Only the first of the five slots starts unlocked.
		assertArrayEquals(new boolean[] { true, false, false, false, false }, view.slotUnlocked);
		CollidableSprite zombie = (CollidableSprite) scene.herd.elementAt(1);
		CollidableSprite other = (CollidableSprite) scene.herd.elementAt(0);
		// other is put 100 units right of zombie, so a tap on one cannot hit the other.
		other.setPosition(zombie.getX() + 100, zombie.getY());
		// Stocks the slots directly, with two items in slot 3.
		scene.collected[0] = 1;
		scene.collected[1] = 1;
		scene.collected[2] = 1;
		scene.collected[3] = 2;
		scene.collected[4] = 1;
		double health = zombie.health;
		double speed = zombie.scale;
		// The slot at (20, 30) is selected; a tap on a zombie then uses it, adding 1 health and
		// clearing both its count and its selection.
		tap(view, 20, 30);
		assertEquals(1, scene.touched[0]);
		tap(view, zombie);
		assertEquals(health + 1, zombie.health, 1e-9);
		assertEquals(0, scene.collected[0]);
		assertEquals(0, scene.touched[0]);
		// Slot 1 is used on zombie, so tapping other afterward finds the selection already
		// cleared.
		tap(view, 20, 100);
		tap(view, zombie);
		assertEquals(speed + 1, zombie.scale, 1e-9);
		tap(view, other);
		assertEquals(0, scene.touched[1]);

		// Slots 2, 3 and 4, at rows 160, 230 and 290, each drop a pickup of level 7, 6 and 8 at
		// view point (300, 100), which is the cursor plus that point on the map.
		int[] levels = { 7, 6, 8 };
		float[] rows = { 160, 230, 290 };
		for (int item = 0; item < 3; item++) {
			tap(view, 20, rows[item]);
			tap(view, 300, 100);
			CollidableSprite placed = (CollidableSprite) scene.pickups.lastElement();
			assertEquals(levels[item], placed.level);
			assertEquals(scene.cursor.getIntX() + 300, placed.bounds.getIntX());
			assertEquals(scene.cursor.getIntY() + 100, placed.bounds.getIntY());
		}
		// The slot 3 pickup heads right and up, and each use takes one from its slot.
		CollidableSprite steak = (CollidableSprite) scene.pickups.elementAt(scene.pickups.size() - 2);
		assertTrue(steak.stepX > 0 && steak.stepY < 0);
		assertEquals(1, scene.collected[3]);
		assertEquals(0, scene.collected[4]);

		assertEquals(0, scene.touched[1]);
		// With nothing selected, a tap on open ground unlocks other, moves its bounds to the
		// tapped map x and sends it rightward.
		other.locked = true;
		tap(view, 400, 60);
		assertFalse(other.locked);
		assertEquals(scene.cursor.getIntX() + 400, other.bounds.getIntX());
		assertTrue(other.stepX > 0);
	}

	@Test
	public void pauseButtonStopsAndResumesTheLoop() throws Exception {
		activity = Host.level(1, 2, 0, screen);
		GameView view = activity.gameView;
		assertTrue(Host.await(() -> view.world != null, 5000));
		CollidableSprite player = view.world.scene.player;
		double start = player.getPosX();
		assertTrue(Host.await(() -> player.getPosX() > start + 10, 5000));
		// View point (510, 340), near the bottom-right corner, toggles pause.
		tap(view, 510, 340);
		assertTrue(view.paused);
		// Waits 50 ms for a frame in progress to end before sampling, then expects no movement for
		// 100 ms.
		Thread.sleep(50);
		double stopped = player.getPosX();
		Thread.sleep(100);
		assertEquals(stopped, player.getPosX(), 0);
		tap(view, 510, 340);
		assertFalse(view.paused);
		assertTrue(Host.await(() -> player.getPosX() > stopped + 10, 5000));
	}

	@Test
	public void hardPlayerGetsTheHardFileOnTheFirstBuild() throws Exception {
		activity = Host.level(1, 1, 1, screen);
		assertNotNull(Host.nextDialog(null, 6000));
		// The easy build of the same level lacks p5, as the first test shows.
		assertTrue(activity.gameView.world.scene.imageNames.contains("p5"));
		assertTrue(activity.gameView.world.scene.imageNames.contains("v_nose_plug"));
	}
}
