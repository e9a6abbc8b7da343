/*
 * Tests ZvVGameOver and its GameOverView. A shadow gives every SurfaceView a Host.Screen as its
 * holder, so the view's drawing has a canvas to draw on. setUp builds the activity through its
 * whole start and finds the view. The music player is read from the activity's private field by
 * reflection, and the menu check waits for one started intent, then makes sure no second one
 * follows.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** The credits animate with their music and return to the main menu once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreditsTest.SurfaceWithCanvas.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreditsTest {

	/** A surface view whose holder gives a canvas, as a phone's does. */
	@Implements(SurfaceView.class)
	public static class SurfaceWithCanvas extends ShadowSurfaceView {
		/**
		 * One Screen per shadowed view; its bitmap is what lockCanvas draws into.
		 */
		private final Host.Screen screen = new Host.Screen();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	private ActivityController<ZvVGameOver> controller;
	private ZvVGameOver credits;
	private GameOverView view;

	@Before
	public void setUp() {
		Host.prepare();
		controller = Robolectric.buildActivity(ZvVGameOver.class).setup();
		credits = controller.get();
		view = (GameOverView) credits.findViewById(R.id.gameOver);
	}

	/**
	 * Waits up to 2 s for the menu intent, checks CLEAR_TOP and finishing, then waits 300 ms more.
	 * Because getNextStartedActivity consumes each intent, a second start in that time fails the
	 * test.
	 */
	private void assertMenuOpensOnce() throws InterruptedException {
		Intent menu = Host.nextStarted(credits, 2000);
		assertEquals(ZvVActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(credits.isFinishing());
		assertNull(Host.nextStarted(credits, 300));
	}

	private MediaPlayer music() throws Exception {
		// The field is private, so it is reached by name; renaming it in ZvVGameOver breaks this
		// lookup.
		Field field = ZvVGameOver.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(credits);
	}

	@Test
	public void musicIsReleasedOnLeavingAndPlaysAgainOnReturn() throws Exception {
		MediaPlayer first = music();
		// Pausing must release the player, which the shadow shows as END; after resume the field
		// is read again, so the playing player is the new one.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		controller.resume();
		assertTrue(music().isPlaying());
	}

	@Test
	public void touchReturnsToTheMenuOnlyAfterSixHundredFrames() throws Exception {
		assertTrue(music().isPlaying());
		// A tap this early must start nothing.
		Host.tap(view, 100, 100);
		assertNull(shadowOf(credits).getNextStartedActivity());
		// Records the sprite's height before the wait; after canExit it must have moved more than
		// 1000 px up, showing that about 600 frames have run.
		int top = view.creditsSprite.getY();
		assertTrue(Host.await(() -> view.canExit, 60000));
		assertTrue(view.creditsSprite.getY() < top - 1000);
		Host.tap(view, 100, 100);
		assertMenuOpensOnce();
	}

	@Test
	public void endOfTheAnimationReturnsToTheMenu() throws Exception {
		// Calls the end of the animation directly instead of waiting for it.
		view.terminate();
		assertMenuOpensOnce();
	}
}
