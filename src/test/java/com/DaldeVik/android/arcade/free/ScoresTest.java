/*
 * Adds two players with scores, opens the menu, moves to the high-score screen, checks its top ten
 * and then taps its two bottom buttons. BOB's two levels add up to 6000000 + 7000000 = 13000000,
 * which ranks second among the default names. CY's 500 falls outside the ten.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The high scores mix players' summed scores with the defaults; Menu returns, Quit closes. */
@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Test
	public void topTenOfSummedScoresAndDefaultsThenMenuAndQuit() {
		Host.prepare();
		int bob = Host.player("BOB", 3, 65, 0);
		int cy = Host.player("CY", 1, 65, 0);
		Host.query("INSERT INTO scores (user_id,level,score) VALUES(?,1,6000000)", String.valueOf(bob));
		Host.query("INSERT INTO scores (user_id,level,score) VALUES(?,2,7000000)", String.valueOf(bob));
		Host.query("INSERT INTO scores (user_id,level,score) VALUES(?,1,500)", String.valueOf(cy));
		ZvVActivity menu = Host.menu();
		// Dismisses the dialog the menu opens with, so the menu button can be tapped.
		Host.press((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Host.tapMenuButton(menu.menuView, true, false);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ZvVScores.class.getName(), intent.getComponent().getClassName());

		ZvVScores scores = Robolectric.buildActivity(ZvVScores.class, intent).setup().get();
		ScoresView view = (ScoresView) scores.findViewById(R.id.highScores);
		assertArrayEquals(new String[] { "AAA", "BOB", "BBB", "CCC", "DDD", "EEE", "FFF", "GGG", "HHH", "III" }, view.playerNames);
		assertEquals("13000000", view.playerScores[1]);

		// Each button sits an eighth of the view's width in from its edge; the taps land 5 px
		// inside that and 20 px above the bottom.
		int buttonMargin = (int) Math.round(0.125 * view.width);
		Host.tap(view, buttonMargin + 5, view.height - 20);
		// The left button is Menu and only finishes the scores screen.
		assertTrue(scores.isFinishing());
		ZvVScores again = Robolectric.buildActivity(ZvVScores.class, intent).setup().get();
		Host.tap(again.findViewById(R.id.highScores), view.width - buttonMargin - 5, view.height - 20);
		assertTrue(again.isFinishing());
		Intent quit = shadowOf(again).getNextStartedActivity();
		// Quit starts the menu with From set to 3, and a menu built from that intent finishes at
		// once.
		assertEquals(3, quit.getIntExtra("From", 0));
		assertTrue(Robolectric.buildActivity(ZvVActivity.class, quit).setup().get().isFinishing());
	}
}
