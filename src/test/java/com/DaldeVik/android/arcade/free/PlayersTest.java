/*
 * Tests ZvVActivity's player chooser and settings dialogs, the rows they write, the options menu,
 * the menu buttons and the service's music. Host.menu shows the chooser first. Dialogs are found
 * as the latest AlertDialog, their views are walked by child index, and they are pressed through
 * Host.press, which waits until each one closes. Stored rows are checked with Host.query.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The player chooser, settings, the menu's buttons and the menu music. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	private ZvVService service;

	@Before
	public void setUp() {
		// Kept so the music test can read the service's player.
		service = Host.prepare();
	}

	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static LinearLayout chooserColumn(AlertDialog chooser) {
		// The chooser's outer layout holds a RadioGroup at index 0 and this column at index 1; the
		// column holds the player Spinner at 0 and the name EditText at 1.
		return (LinearLayout) ((LinearLayout) shadowOf(chooser).getView()).getChildAt(1);
	}

	/** Types a name into the chooser, picks "new player" and presses OK. */
	private static void typeNewPlayer(AlertDialog chooser, String name) {
		LinearLayout outer = (LinearLayout) shadowOf(chooser).getView();
		((RadioButton) ((RadioGroup) outer.getChildAt(0)).getChildAt(1)).setChecked(true);
		((EditText) chooserColumn(chooser).getChildAt(1)).setText(name);
		Host.press(chooser, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void newPlayerIsStoredUpperCasedThenSettingsFollow() {
		ZvVActivity menu = Host.menu();
		typeNewPlayer(latest(), "ann");
		// The name is stored upper-cased, with level 1, speed 65 and difficulty 0.
		assertEquals("ANN", Host.query("SELECT name FROM users WHERE level=1 AND speed=65 AND hard=0"));
		// The menu now holds the new row's id.
		assertEquals(Host.query("SELECT id FROM users WHERE name='ANN'"), String.valueOf(menu.playerId));
		assertEquals("Settings", Host.title(latest()));
	}

	@Test
	public void emptyOrDefaultNameBringsTheChooserBackAndStoresNothing() {
		Host.menu();
		// Both the empty name and the literal "new player" are refused: a new chooser instance
		// shows, and the users table stays empty.
		for (String refused : new String[] { "", "new player" }) {
			AlertDialog chooser = latest();
			typeNewPlayer(chooser, refused);
			assertNotSame(chooser, latest());
			assertEquals("Who are you?", Host.title(latest()));
		}
		assertEquals("0", Host.query("SELECT count(*) FROM users"));
	}

	@Test
	public void choosingAnExistingPlayerLoadsItsIdAndLevel() {
		int id = Host.player("BOB", 3, 65, 0);
		ZvVActivity menu = Host.menu();
		AlertDialog chooser = latest();
		// With one stored player, the spinner preselects it.
		assertEquals("BOB", ((Spinner) chooserColumn(chooser).getChildAt(0)).getSelectedItem());
		Host.press(chooser, AlertDialog.BUTTON_POSITIVE);
		assertEquals(id, menu.playerId);
		assertEquals(3, menu.menuView.level);
	}

	@Test
	public void deletingAPlayerAsksThenRemovesItAndItsScores() {
		int id = Host.player("BOB", 2, 65, 0);
		Host.player("CY", 1, 65, 0);
		// A score for BOB, so the delete can be checked to remove it too.
		Host.query("INSERT INTO scores (user_id,level,score) VALUES(?,1,500)", String.valueOf(id));
		assertEquals("1", Host.query("SELECT count(*) FROM scores"));
		Host.menu();
		// Cancel on the chooser asks about the selected player, and the confirm dialog is titled
		// with that name. Cancelling it brings the chooser back and keeps both rows.
		Host.press(latest(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog confirm = latest();
		assertEquals("BOB", Host.title(confirm));
		Host.press(confirm, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Who are you?", Host.title(latest()));
		assertEquals("2", Host.query("SELECT count(*) FROM users"));

		// Asked again and confirmed this time: BOB and his score are gone and only CY is left.
		Host.press(latest(), AlertDialog.BUTTON_NEGATIVE);
		Host.press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("Who are you?", Host.title(latest()));
		assertNull(Host.query("SELECT id FROM users WHERE name='BOB'"));
		assertEquals("0", Host.query("SELECT count(*) FROM scores"));
		assertEquals("CY", Host.query("SELECT name FROM users"));
	}

	@Test
	public void settingsSaveDifficultyAndSpeedForThePlayer() {
		int id = Host.player("BOB", 1, 65, 0);
		ZvVActivity menu = Host.menu();
		Host.press(latest(), AlertDialog.BUTTON_POSITIVE);
		menu.showSettings();
		// The settings layout holds the difficulty Spinner at index 1 and the speed Spinner at
		// index 3; selections 1 and 3 are stored as hard 1 and speed 55.
		LinearLayout layout = (LinearLayout) shadowOf(latest()).getView();
		((Spinner) layout.getChildAt(1)).setSelection(1);
		((Spinner) layout.getChildAt(3)).setSelection(3);
		Host.press(latest(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("1", Host.query("SELECT hard FROM users WHERE id=?", String.valueOf(id)));
		assertEquals("55", Host.query("SELECT speed FROM users WHERE id=?", String.valueOf(id)));
	}

	@Test
	public void settingsShowAnUnknownStoredSpeedAsWalk() {
		// Speed 99 is not one of the choices, so the spinner shows Walk and the menu uses 65.
		Host.player("BOB", 1, 99, 1);
		ZvVActivity menu = Host.menu();
		Host.press(latest(), AlertDialog.BUTTON_POSITIVE);
		menu.showSettings();
		LinearLayout layout = (LinearLayout) shadowOf(latest()).getView();
		assertEquals("Hard", ((Spinner) layout.getChildAt(1)).getSelectedItem());
		assertEquals("Walk", ((Spinner) layout.getChildAt(3)).getSelectedItem());
		assertEquals(65, menu.speed);
	}

	@Test
	public void optionsMenuStartsChangesSetsAndQuits() {
		int id = Host.player("BOB", 4, 65, 0);
		ZvVActivity menu = Host.menu();
		Host.press(latest(), AlertDialog.BUTTON_POSITIVE);
		// clickMenuItem runs the activity's menu handling; Start uses the player's id and stored
		// level 4.
		shadowOf(menu).clickMenuItem(R.id.start);
		Intent start = shadowOf(menu).getNextStartedActivity();
		assertEquals(ZvVLevelActivity.class.getName(), start.getComponent().getClassName());
		assertEquals(id, start.getIntExtra("playerId", 0));
		assertEquals(4, start.getIntExtra("level", 0));
		shadowOf(menu).clickMenuItem(R.id.change);
		assertEquals("Who are you?", Host.title(latest()));
		shadowOf(menu).clickMenuItem(R.id.prefs);
		assertEquals("Settings", Host.title(latest()));
		// Change and Settings only open dialogs; only Quit finishes the menu.
		assertFalse(menu.isFinishing());
		shadowOf(menu).clickMenuItem(R.id.quit);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void quitButtonClosesTheApp() {
		Host.player("BOB", 1, 65, 0);
		ZvVActivity menu = Host.menu();
		Host.press(latest(), AlertDialog.BUTTON_POSITIVE);
		// The right column of the bottom row is Quit.
		Host.tapMenuButton(menu.menuView, true, true);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void menuMusicPlaysWhileTheMenuShows() throws Exception {
		Field field = ZvVService.class.getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer music = (MediaPlayer) field.get(service);
		// After the first menu is paused the music is stopped, and a second menu's start plays it
		// again. Pausing does not finish the first menu.
		ZvVActivity menu = Robolectric.buildActivity(ZvVActivity.class, new Intent().putExtra("displayed", true)).setup().pause().get();
		assertFalse(music.isPlaying());
		Robolectric.buildActivity(ZvVActivity.class, new Intent().putExtra("displayed", true)).setup();
		assertTrue(music.isPlaying());
		assertFalse(menu.isFinishing());
	}
}
