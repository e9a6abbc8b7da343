package com.DaldeVik.android.arcade.free;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayProbeTest {
	@Test
	public void probe() throws Exception {
		Host.prepare();
		SQLiteDatabase db = new ZvVDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO users (name,level,speed,hard) VALUES('ANN',1,1,0)");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZvVLevelActivity.class);
		intent.putExtra("playerId", 1);
		intent.putExtra("level", 1);
		ZvVLevelActivity activity = Robolectric.buildActivity(ZvVLevelActivity.class, intent).setup().get();
		Host.surfaceCreated(activity.gameView);
		AlertDialog help = Host.nextDialog(null, 6000);
		System.out.println("help: " + Host.title(help));
		long t = System.currentTimeMillis();
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog result = Host.nextDialog(help, 60000);
		System.out.println("result: " + (result == null ? null : Host.title(result)) + " after " + (System.currentTimeMillis() - t) + " herd " + activity.gameView.world.scene.herd.size() + " ticks " + activity.gameView.elapsedTicks);
	}
}
