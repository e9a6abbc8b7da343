/*
 * Walks the launch path one screen at a time and prints what it reaches. The launcher activity is
 * built from the package manager's launch intent. The intent it records becomes the intro, the
 * intro's recorded intent becomes the main menu, and the menu's first dialog is printed with both
 * of its buttons. Each step feeds the intent recorded by the previous activity into the next
 * buildActivity call, so the steps only work in this order.
 */
package com.DaldeVik.android.arcade.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric from the manifest's MAIN/LAUNCHER intent, follows the intro
 * into the main menu and prints each screen and dialog it reaches. It asserts nothing, and its
 * name keeps it out of the default test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Must come before any activity is built, so that media and the service binding already
		// work when the launcher starts.
		Host.prepare();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity screen = Robolectric.buildActivity(ZvVActivity.class, intent).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName() + " (launcher)");
		// Robolectric only records startActivity calls; the next screen is built here from that
		// recorded intent.
		intent = shadowOf(screen).getNextStartedActivity();
		screen = Robolectric.buildActivity(ZvVIntro.class, intent).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		// The intro opens the menu later rather than at once, so the main looper is run for up to
		// 4 s until it asks.
		intent = Host.nextStarted(screen, 4000);
		screen = Robolectric.buildActivity(ZvVActivity.class, intent).setup().get();
		System.out.println("screen: " + screen.getClass().getSimpleName() + " (main menu)");
		// Null as the previous dialog means any dialog that is showing counts.
		AlertDialog dialog = Host.nextDialog(null, 1000);
		System.out.println("dialog: " + Host.title(dialog) + " (buttons: "
				+ dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + ", "
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + ")");
	}
}
