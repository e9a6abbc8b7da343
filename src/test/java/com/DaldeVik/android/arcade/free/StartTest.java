/*
 * Follows a cold start through the package's launch intent. The launcher ZvVActivity starts
 * ZvVIntro and finishes; the intro starts ZvVActivity again within four seconds and finishes. That
 * second ZvVActivity stays open and shows the "Who are you?" chooser. Each step builds the next
 * activity from the intent the one before it started.
 */
package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher activity leads through the intro to the main menu and its player chooser. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Host.prepare runs before the test, so each start begins from the state it sets up.
		Host.prepare();
	}

	@Test
	public void launcherShowsIntroThenMenuWithPlayerChooser() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ZvVActivity launcher = Robolectric.buildActivity(ZvVActivity.class, launch).setup().get();
		Intent introIntent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(ZvVIntro.class.getName(), introIntent.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		ZvVIntro intro = Robolectric.buildActivity(ZvVIntro.class, introIntent).setup().get();
		Intent menuIntent = Host.nextStarted(intro, 4000);
		assertEquals(ZvVActivity.class.getName(), menuIntent.getComponent().getClassName());
		assertTrue(intro.isFinishing());

		ZvVActivity menu = Robolectric.buildActivity(ZvVActivity.class, menuIntent).setup().get();
		assertTrue(!menu.isFinishing());
		AlertDialog chooser = Host.nextDialog(null, 1000);
		assertEquals("Who are you?", Host.title(chooser));
	}
}
