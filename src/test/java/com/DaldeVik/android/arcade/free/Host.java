package com.DaldeVik.android.arcade.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does for the app what a phone's host does and Robolectric does not: media info for MediaPlayer,
 * the bound service's own binder, SurfaceView callbacks. Shared by the tests and the start.
 */
final class Host {

	private Host() {
	}

	/** Media info for every MediaPlayer, and ZvVService's own binder for bindService. */
	static void prepare() {
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		ZvVService service = Robolectric.buildService(ZvVService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZvVService.class),
				service.onBind(new Intent(app, ZvVService.class)));
	}

	/** Runs what is queued on the main thread. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, running the main thread, until the activity has asked to start another one. */
	static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		return next;
	}

	/** Waits, running the main thread, until a dialog other than the given one shows. */
	static AlertDialog nextDialog(AlertDialog previous, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		AlertDialog dialog;
		while (((dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) == null || dialog == previous
				|| !dialog.isShowing()) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		return dialog == previous ? null : dialog;
	}

	static CharSequence title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle();
	}

	/** The surface exists: the view's registered callbacks are told so, as a phone's host does. */
	static void surfaceCreated(android.view.SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
}
