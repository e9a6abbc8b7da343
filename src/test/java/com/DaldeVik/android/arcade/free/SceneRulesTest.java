/*
 * Checks GameScene's rules directly on hand-built sprites, without a running level. steer picks a
 * sprite's walking frames from the direction to its bounds, and checkCollisions bites humans,
 * turns them into zombies, sends zombies around an edge and collects boxes. Each test fills herd,
 * threats or the sprite list itself and sets current before every checkCollisions call, again
 * after updatePickup too; the number checkCollisions returns is compared with the expected points.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.tilemap.sprite.IntPairTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game loop rests on: frames by heading, converting humans, collecting boxes. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {

	private GameScene scene;

	@Before
	public void setUp() {
		scene = new GameScene(RuntimeEnvironment.getApplication());
	}

	/** A 35 x 50 walker with the collision corners that LevelBuilder gives pedestrians. */
	private static CollidableSprite walker(int state, int x, int y) {
		// All walkers share the scientist sheet with 35 x 50 frames, one outline and one anchor;
		// only state and position vary.
		Bitmap sheet = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.raw.scientist);
		CollidableSprite sprite = new CollidableSprite(sheet, 35, 50);
		sprite.track = new IntPairTable(new int[] { 5, 5, 30, 26 }, new int[] { 30, 47, 45, 30 });
		sprite.setAnchor(15, 41);
		sprite.setPosition(x, y);
		sprite.state = state;
		return sprite;
	}

	@Test
	public void walkingFramesFollowTheHeading() {
		CollidableSprite human = walker(2, 100, 100);
		// Bounds 200 px to the right give a due-right heading, so steer(2) picks FRAMES_RIGHT with
		// stepX equal to 2.
		human.bounds.setIntPosition(human.getScreenX() + 200, human.getScreenY());
		scene.steer(2, human);
		assertSame(GameConstants.FRAMES_RIGHT, human.getTileOrder());
		assertEquals(2, human.stepX, 1e-9);
		human.bounds.setIntPosition(human.getScreenX(), human.getScreenY() - 200);
		scene.steer(2, human);
		assertSame(GameConstants.FRAMES_UP, human.getTileOrder());
		// A move of -100 in x and +100 in y counts as down-left, because screen y grows downward.
		human.bounds.setIntPosition(human.getScreenX() - 100, human.getScreenY() + 100);
		scene.steer(2, human);
		assertSame(GameConstants.FRAMES_DOWN_LEFT, human.getTileOrder());
		// A step of 0 leaves one standing frame, the first frame of the last heading.
		scene.steer(0, human);
		assertArrayEquals(new int[] { GameConstants.FRAMES_DOWN_LEFT[0] }, human.getTileOrder());
		// A threat at level 1 gets FRAMES_THREAT_LEVEL_ONE whatever its heading.
		human.level = 1;
		scene.steer(2, human);
		assertSame(GameConstants.FRAMES_THREAT_LEVEL_ONE, human.getTileOrder());
	}

	@Test
	public void aBittenHumanJoinsTheHerdOnlyOnceBittenEnough() {
		CollidableSprite zombie = walker(0, 100, 100);
		zombie.scale = 2;
		// The human stands 5 px right of the zombie and 2 px below it, so their outlines overlap.
		CollidableSprite human = walker(2, 105, 102);
		scene.herd.add(zombie);
		scene.threats.add(human);
		scene.current = zombie;
		// One bite leaves the human at 0.04 health, still a threat, and earns nothing.
		assertEquals(0, scene.checkCollisions());
		assertEquals(0.04, human.health, 1e-9);
		assertTrue(scene.threats.contains(human));

		// Health is set just under zombieHealth[0], so the next bite crosses it; the human then
		// moves from threats to herd for 500 points and takes state 0 and zombie speed.
		human.health = GameConstants.zombieHealth[0] - 0.01;
		assertEquals(500, scene.checkCollisions());
		assertFalse(scene.threats.contains(human));
		assertTrue(scene.herd.contains(human));
		assertEquals(0, human.state);
		assertEquals(GameConstants.zombieSpeeds[0], human.scale, 1e-9);
	}

	@Test
	public void aZombieGoesAroundTheSlantedEdgeItCrossed() {
		CollidableSprite zombie = walker(0, 1, -1);
		zombie.bounds.setIntPosition(100, 40);
		CollidableSprite waiting = walker(2, 0, 0);
		waiting.track = new IntPairTable(new int[] { 15, 75, 75, 20 }, new int[] { 45, 45, 30, 30 });
		waiting.level = 1;
		waiting.waitTicks = 5;
		scene.herd.add(zombie);
		scene.threats.add(waiting);
		scene.current = zombie;
		scene.checkCollisions();
		assertTrue(zombie.locked);
		// The expected target is the corner (15,45) moved 20 px along the slanted edge's direction
		// (-1,3)/√10, which is about (8.68, 63.97).
		assertEquals(15 - 20 / Math.sqrt(10), zombie.targetBounds.getExactX(), 1e-6);
		assertEquals(45 + 60 / Math.sqrt(10), zombie.targetBounds.getExactY(), 1e-6);
	}

	@Test
	public void aZombieTouchingABoxCollectsItsQuantityOnce() {
		CollidableSprite zombie = walker(0, 100, 100);
		Bitmap boxes = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.raw.brain_box);
		CollidableSprite box = new CollidableSprite(boxes, 45, 50);
		box.track = new IntPairTable(new int[] { 5, 30, 40, 15 }, new int[] { 40, 40, 20, 20 });
		box.setPosition(95, 95);
		box.state = 3;
		box.level = 0;
		box.quantity = 2;
		box.setTileOrder(new int[] { 0, 1, 2, 3, 4, 5, 6 });
		scene.herd.add(zombie);
		scene.addSprite(box, true);
		scene.current = zombie;
		// Touching the box earns 50 and adds its quantity 2 to collected at index 0, the box's
		// level.
		assertEquals(50, scene.checkCollisions());
		assertEquals(2, scene.collected[0]);
		scene.updatePickup(0);
		scene.current = zombie;
		// A second touch after updatePickup(0) must not add the quantity again.
		scene.checkCollisions();
		assertEquals(2, scene.collected[0]);
	}
}
