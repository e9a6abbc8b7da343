/*
 * Stores BOB at level 3 with a score on level 1. setUp then goes through the menu, accepts the
 * chooser, taps the bottom-left menu button and builds the picker from the recorded intent. Cell
 * index i starts level i + 1, so the tests check that level 3 and the scored level 1 open, while
 * levels 2, 4 and 21 start nothing.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The level picker opens the player's level and scored levels, and starts an open one. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

	private int id;
	private ZvVOptions picker;
	private OptionsView view;

	@Before
	public void setUp() {
		Host.prepare();
		id = Host.player("BOB", 3, 65, 0);
		// Host.query runs the INSERT and returns null.
		Host.query("INSERT INTO scores (user_id,level,score) VALUES(?,1,4500)", String.valueOf(id));
		ZvVActivity menu = Host.menu();
		// The chooser is the latest dialog; OK accepts BOB, the preselected player.
		Host.press((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(),
				android.app.AlertDialog.BUTTON_POSITIVE);
		Host.tapMenuButton(menu.menuView, false, true);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ZvVOptions.class.getName(), intent.getComponent().getClassName());
		picker = Robolectric.buildActivity(ZvVOptions.class, intent).setup().get();
		view = (OptionsView) picker.findViewById(R.id.opts);
	}

	/** Taps the middle of cell index (0..20), 7 to a row, laid out as OptionsView lays them. */
	private void tapCell(int index) {
		// Example: width 480 and height 800 give textSize 48, cell 96, left 18 and top 58, so
		// index 9 (column 2, row 1) is tapped at (294, 260).
		int textSize = view.width / 10;
		int cell = (view.width - textSize * 4) / 3;
		int left = view.height / 7 - cell;
		int top = textSize + 10;
		Host.tap(view, left + (index % 7) * (left + cell) + cell / 2, top + (index / 7) * (top + cell) + cell / 2);
	}

	@Test
	public void lockedCellsDoNothingAndAnOpenCellStartsItsLevel() {
		// Draws into a spare bitmap first, so the taps reach a view that has drawn once.
		Bitmap screen = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		tapCell(3);
		tapCell(20);
		// getNextStartedActivity consumes each intent, so null here means neither tap started
		// anything.
		assertNull(shadowOf(picker).getNextStartedActivity());
		tapCell(2);
		Intent start = shadowOf(picker).getNextStartedActivity();
		assertEquals(ZvVLevelActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(3, start.getIntExtra("level", 0));
		assertEquals(id, start.getIntExtra("playerId", 0));
		assertTrue(picker.isFinishing());
	}

	@Test
	public void aScoredLevelOpensEvenBelowThePlayersLevel() {
		// Level 2 is below the player's level 3 but has no score, and it starts nothing.
		tapCell(1);
		assertNull(shadowOf(picker).getNextStartedActivity());
		tapCell(0);
		assertEquals(1, shadowOf(picker).getNextStartedActivity().getIntExtra("level", 0));
	}
}
