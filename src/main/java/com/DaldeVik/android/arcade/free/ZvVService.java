/*
 * Bound service that loops the menu music while any of the ids 0 to 3 has asked for playback,
 * pausing once none has.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class ZvVService extends Service {

	private MediaPlayer player;
	private final IBinder binder;
	private boolean[] activeFlags = new boolean[4];
	
	public final void startPlayback(int id) {
		if (id < activeFlags.length) activeFlags[id] = true;
		if (!player.isPlaying()) player.start();
	}
	
	public final void stopPlayback(int id) {
		if (id < activeFlags.length) activeFlags[id] = false;
		boolean foundTrue = false;
		for (boolean flag: activeFlags) {
			if (flag) {
				foundTrue = true;
				break;
			}
		}
		// Example: start(0), start(2), stop(0) keeps playing since flag 2 is still set; stop(2)
		// then pauses.
		if (!foundTrue && player.isPlaying()) player.pause();
	}
	
	public ZvVService() {
		binder = new ServiceBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		player = MediaPlayer.create(getBaseContext(), R.raw.menu);
		player.setVolume(1.0f, 1.0f);
		player.setLooping(true);
	}

	@Override
	public void onDestroy() {
		player.stop();
		player.release();
		player = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}
}
