/*
 * Plays whole levels through the fixture's activity and the Host helpers, then checks what follows
 * each result: the win dialog and what it writes to the database, Continue, Restart, failing, Back
 * before and during play, and the end of the trial at level 11. Each test opens a level with play
 * or Host.level and waits for the next dialog with a timeout long enough for the level to end. It
 * then presses a button and checks the activity, its GameView and the rows that stored reads back.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Win, lose, Back in a level, and the trial's end after level 11. */
public class ResultsTest extends LevelFixture {

	/**
	 * Binds the current GameView's userId as the query's one parameter, so it can only be called
	 * once a level has been opened; it reads activity at call time, so it follows play replacing
	 * the activity.
	 */
	private String stored(String sql) {
		return Host.query(sql, String.valueOf(activity.gameView.userId));
	}

	/** Opens a level the player has not passed and presses Ok on its help. */
	private AlertDialog play(int level) throws InterruptedException {
		// play replaces the fixture's activity, so activity and stored refer to this level from
		// here on.
		activity = Host.level(level, level, 0, screen);
		AlertDialog help = Host.nextDialog(null, 6000);
		Host.press(help, AlertDialog.BUTTON_POSITIVE);
		// The help dialog is returned so callers can name it when they wait for the dialog that
		// follows it.
		return help;
	}

	@Test
	public void winStoresTheScoreRaisesTheLevelAndContinueBuildsTheNextLevel() throws Exception {
		// No input is given after the help's Ok; level 1 is expected to end in a win by itself
		// within 20 seconds.
		AlertDialog won = Host.nextDialog(play(1), 20000);
		assertEquals("Congratulations", Host.title(won));
		assertTrue(shadowOf(won).getMessage().toString().contains("Zombie Bonus: 2 x 2000"));
		GameView view = activity.gameView;
		// The score saved for level 1 must match the live score, and the player's level in users
		// is raised from 1 to 2.
		assertEquals(String.valueOf(view.score), stored("SELECT score FROM scores WHERE level=1 AND user_id=?"));
		assertEquals("2", stored("SELECT level FROM users WHERE id=?"));

		LevelBuilder first = view.world;
		// The frame count is taken before Continue, so a higher count proves the press redrew the
		// screen.
		int frames = screen.frames;
		Host.press(won, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(screen.frames > frames);
		assertTrue(screen.showsTitleCard());
		AlertDialog help = Host.nextDialog(won, 6000);
		assertEquals("HELLO!", Host.title(help));
		assertEquals(2, view.level);
		// Continue must build a new LevelBuilder, and the level 2 scene loads the brain_box image.
		assertNotSame(first, view.world);
		assertTrue(view.world.scene.imageNames.contains("brain_box"));
	}

	@Test
	public void restartAfterAWinBuildsTheSameLevelAndKeepsTheBestScore() throws Exception {
		AlertDialog won = Host.nextDialog(play(1), 20000);
		LevelBuilder first = activity.gameView.world;
		// Every stored score is raised above anything a replay reaches, so after Restart and a
		// second win the row must keep 99999999 and users.level must stay 2.
		Host.query("UPDATE scores SET score=99999999");
		Host.press(won, AlertDialog.BUTTON_POSITIVE);
		// Restart replaces the world with a new one but keeps level 1.
		assertTrue(Host.await(() -> activity.gameView.world != first && activity.gameView.world != null, 5000));
		assertEquals(1, activity.gameView.level);
		AlertDialog again = Host.nextDialog(won, 20000);
		assertEquals("Congratulations", Host.title(again));
		assertEquals("99999999", stored("SELECT score FROM scores WHERE level=1 AND user_id=?"));
		assertEquals("2", stored("SELECT level FROM users WHERE id=?"));
	}

	@Test
	public void failingOffersRestartWhichBuildsTheLevelAgainAndQuitWhichReturnsToTheMenu() throws Exception {
		AlertDialog help = play(1);
		GameView view = activity.gameView;
		LevelBuilder first = view.world;
		// Zero health ends the level as a failure.
		first.scene.player.health = 0;
		AlertDialog failed = Host.nextDialog(help, 5000);
		assertEquals("YOU FAILED!", Host.title(failed));
		Host.press(failed, AlertDialog.BUTTON_POSITIVE);
		help = Host.nextDialog(failed, 6000);
		assertEquals("HELLO!", Host.title(help));
		assertNotSame(first, view.world);
		// The rebuilt level gives the player full health again, 1.0.
		assertEquals(1.0, view.world.scene.player.health, 0);

		Host.press(help, AlertDialog.BUTTON_POSITIVE);
		view.world.scene.player.health = 0;
		failed = Host.nextDialog(help, 5000);
		Host.press(failed, AlertDialog.BUTTON_NEGATIVE);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZvVActivity.class.getName(), menu.getComponent().getClassName());
		// Building the menu from Quit's intent shows that the player id carries over and that the
		// menu still shows level 1, because failing stores no progress.
		ZvVActivity back = Robolectric.buildActivity(ZvVActivity.class, menu).setup().get();
		assertEquals(view.userId, back.playerId);
		assertFalse(back.isFinishing());
		assertEquals(1, back.menuView.level);
	}

	@Test
	public void backBeforePlayLeavesTheLevel() throws Exception {
		activity = Host.level(1, 1, 0, screen);
		// Back before the help's Ok finishes the activity, and no dialog appears within 4 seconds.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(Host.nextDialog(null, 4000));
	}

	@Test
	public void backDuringPlayPausesAndOffersRestartOrQuit() throws Exception {
		AlertDialog help = play(1);
		GameView view = activity.gameView;
		LevelBuilder first = view.world;
		activity.onBackPressed();
		assertTrue(view.paused);
		AlertDialog ask = Host.nextDialog(help, 1000);
		assertEquals("What do you want to do?", Host.title(ask));
		Host.press(ask, AlertDialog.BUTTON_POSITIVE);
		// Restart from the pause dialog builds a new world, but play stays paused.
		assertTrue(Host.await(() -> view.world != first && view.world != null, 5000));
		double start = view.world.scene.player.getPosX();
		// The player's x position must not move over 100 ms while paused.
		Thread.sleep(100);
		assertEquals(start, view.world.scene.player.getPosX(), 0);
		assertTrue(view.paused);

		activity.onBackPressed();
		ask = Host.nextDialog(ask, 1000);
		Host.press(ask, AlertDialog.BUTTON_NEGATIVE);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(ZvVActivity.class.getName(), menu.getComponent().getClassName());
		// Quit passes the user id to the menu as the playerId extra.
		assertEquals(view.userId, menu.getIntExtra("playerId", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishingLevelElevenEndsTheTrialAndItsOkOpensTheCredits() throws Exception {
		AlertDialog end = Host.nextDialog(play(11), 20000);
		assertEquals("HELLO!", Host.title(end));
		// This dialog uses its own view, and the message is that view's second child.
		TextView message = (TextView) ((LinearLayout) shadowOf(end).getView()).getChildAt(1);
		assertTrue(message.getText().toString().contains("purchase the full version"));
		assertNotNull(stored("SELECT score FROM scores WHERE level=11 AND user_id=?"));
		// users.level stays 11, since the trial has no level 12.
		assertEquals("11", stored("SELECT level FROM users WHERE id=?"));
		Host.press(end, AlertDialog.BUTTON_POSITIVE);
		assertEquals(ZvVGameOver.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noLevelBeyondElevenIsPlayed() throws Exception {
		// Asking for level 12 builds level 11 instead, as its steak_box image shows.
		activity = Host.level(12, 12, 0, screen);
		assertTrue(Host.await(() -> activity.gameView.world != null, 5000));
		assertEquals(11, activity.gameView.level);
		assertTrue(activity.gameView.world.scene.imageNames.contains("steak_box"));
	}
}
