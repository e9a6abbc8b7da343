/*
 * Static helpers shared by the tests and AppStart. prepare must run before building any activity
 * that binds ZvVService or plays media. player and query open the app's database through a new
 * ZvVDatabaseHelper on each call. menu and level build activities, and tap, tapMenuButton and
 * press send input. The app works on its own threads and posts to the main looper, so nextStarted,
 * nextDialog and await poll against a wall-clock deadline, running the main looper between sleeps.
 * stop ends those threads after a test, and Screen stands in for a surface holder.
 */
package com.DaldeVik.android.arcade.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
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
	static ZvVService prepare() {
		// Every data source is reported as 1000 ms long and ready at once; without a provider,
		// ShadowMediaPlayer rejects setDataSource.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		// create() runs onCreate, and the same instance is returned so tests can read its fields.
		ZvVService service = Robolectric.buildService(ZvVService.class).create().get();
		// bindService from the app then hands this service's own binder to the caller's
		// connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZvVService.class),
				service.onBind(new Intent(app, ZvVService.class)));
		return service;
	}

	/** Stores a player as the app does, and returns its id. */
	static int player(String name, int level, int speed, int hard) {
		SQLiteDatabase db = new ZvVDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// Bound arguments; the id is then found by name, so names must differ within a test.
		db.execSQL("INSERT INTO users (name,level,speed,hard) VALUES(?,?,?,?)", new Object[] { name, level, speed, hard });
		Cursor cursor = db.rawQuery("SELECT id FROM users WHERE name=?", new String[] { name });
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	/** Runs one query on the app's database and returns the first column of its first row, or null. */
	static String query(String sql, String... args) {
		SQLiteDatabase db = new ZvVDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, args);
		// moveToFirst is what runs the statement, so an INSERT passed here also runs and yields
		// null. An empty result also gives null, while count(*) gives "0".
		String value = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return value;
	}

	/** The main menu as the intro opens it. */
	static ZvVActivity menu() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZvVActivity.class);
		// The extra the intro passes when it opens the menu.
		intent.putExtra("displayed", true);
		return Robolectric.buildActivity(ZvVActivity.class, intent).setup().get();
	}

	/** Taps a view at the given point of its own. */
	static void tap(View view, float x, float y) {
		// Only ACTION_DOWN, with down time and event time 0, sent straight to onTouchEvent. There
		// is no parent dispatch or hit testing, so x and y are in the view's own coordinates.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		view.onTouchEvent(down);
		down.recycle();
	}

	/** Taps inside a main menu button: left or right column, top or bottom row, as MenuView lays them. */
	static void tapMenuButton(MenuView view, boolean right, boolean bottom) {
		// Example: width 480 gives margin 30, so x is 40 or 440; height 320 gives verticalMargin
		// 96, so y is 106 or 214. The 10 px puts the tap inside the button.
		int margin = (int) Math.round(view.width * 0.0625);
		int verticalMargin = (int) Math.round(view.height * 0.3);
		Host.tap(view, right ? view.width - margin - 10 : margin + 10,
				bottom ? view.height - verticalMargin - 10 : verticalMargin + 10);
	}

	/** Presses a dialog button and waits until the dialog's own thread has handled it and closed it. */
	static void press(AlertDialog dialog, int button) {
		// If the dialog still shows after 3 s, the result of await is ignored and the caller goes
		// on; an interrupt is rethrown unchecked so callers need no throws clause.
		dialog.getButton(button).performClick();
		try {
			await(() -> !dialog.isShowing(), 3000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the threads a test leaves: loop threads see paused, dialog threads' loopers quit. */
	static void stop(GameView view) {
		// Null is passed when a test never opened a level; the loopers below are still quit.
		if (view != null) {
			// paused stops the loop's work, stopRequested and interrupt end the thread even while
			// it sleeps, and join waits at most 2 s.
			view.paused = true;
			GameLoopThread draw = view.drawThread;
			if (draw != null) {
				draw.stopRequested = true;
				draw.interrupt();
				try {
					draw.join(2000);
					Thread.sleep(50);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// The main looper cannot be quit on Android; every other looper is quit so the threads it
		// runs can end.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				looper.quit();
			}
		}
	}

	/** Runs what is queued on the main thread. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, running the main thread, until the activity has asked to start another one. */
	static Intent nextStarted(Activity activity, long millis) throws InterruptedException {
		// Returns null if nothing starts before the deadline. Each call to getNextStartedActivity
		// removes the intent it returns.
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
		// Keeps waiting while there is no dialog, while it is still the previous one, or while it
		// is not yet showing. After a timeout it can return null or a dialog that is not showing.
		while (((dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog()) == null || dialog == previous
				|| !dialog.isShowing()) && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
		return dialog == previous ? null : dialog;
	}

	static CharSequence title(AlertDialog dialog) {
		// Read through the shadow, since AlertDialog has no public getter for its title.
		return shadowOf(dialog).getTitle();
	}

	/** A surface with a canvas over a bitmap, as a phone's surface gives one; it counts its frames. */
	static final class Screen implements SurfaceHolder {
		/**
		 * 470 x 320, the same size getSurfaceFrame reports.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
		/**
		 * Written by the thread that posts frames and read by the test thread, hence volatile.
		 */
		volatile int frames;

		/** A black card with white writing across its middle, as the level's title card draws. */
		boolean showsTitleCard() {
			boolean writing = false;
			// Scans x 100 to 369 on rows 150 and 185 for any white pixel; the corner at (5, 5)
			// must also be black.
			for (int x = 100; x < 370; x++) {
				writing |= bitmap.getPixel(x, 150) == Color.WHITE || bitmap.getPixel(x, 185) == Color.WHITE;
			}
			return bitmap.getPixel(5, 5) == Color.BLACK && writing;
		}

		/**
		 * A new Canvas over the same bitmap on each lock, so the picture stays between frames but
		 * no canvas state carries over; a dirty rectangle is ignored.
		 */
		@Override public Canvas lockCanvas() { return new Canvas(bitmap); }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		/**
		 * Only counts frames; the drawing is already in the bitmap.
		 */
		@Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
		/**
		 * Callbacks are not kept here; surfaceCreated reads them from the view's shadow holder
		 * instead.
		 */
		@Override public void addCallback(Callback callback) { }
		@Override public void removeCallback(Callback callback) { }
		@Override public boolean isCreating() { return false; }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, 470, 320); }
		@Override public Surface getSurface() { return null; }
	}

	/**
	 * Stores a player who plays at the given difficulty with 1 ms ticks, opens the level as the
	 * menu does, gives the view a surface and tells it the surface exists.
	 */
	static ZvVLevelActivity level(int level, int savedLevel, int hard, Screen screen) {
		// The name is built from the arguments, so each call in one test stores a distinct player
		// that player() can look up by name.
		int id = player("P" + level + "_" + hard + "_" + savedLevel, savedLevel, 1, hard);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZvVLevelActivity.class);
		intent.putExtra("playerId", id);
		intent.putExtra("level", level);
		ZvVLevelActivity activity = Robolectric.buildActivity(ZvVLevelActivity.class, intent).setup().get();
		// The Screen is set on the field before the callbacks run, because they receive the view's
		// own holder rather than the Screen.
		activity.gameView.surfaceHolder = screen;
		surfaceCreated(activity.gameView);
		return activity;
	}

	/** Waits until the condition holds, running the main thread. */
	static boolean await(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		// Steps of 10 ms. The condition is checked once more at the end, so it still counts if it
		// turns true at the deadline.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	/** The surface exists: the view's registered callbacks are told so, as a phone's host does. */
	static void surfaceCreated(android.view.SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		// The callbacks the view registered through its holder are kept by the shadow's fake
		// holder, and each one is told in turn.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
}
