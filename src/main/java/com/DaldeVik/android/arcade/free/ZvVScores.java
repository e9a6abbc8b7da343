/*
 * Fills the high-score screen once in onCreate: it sizes the ScoresView from the display, reads
 * the top ten rows of a query merging each user's summed scores with the default entries, and
 * closes the database. Service binding follows the same resume, pause and destroy pattern as the
 * options screen.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Display;

public class ZvVScores extends Activity {
	
	private boolean connected;
	private GameServiceConnection connection = new GameServiceConnection();
	
	private Display display;

	private ScoresView scoresView;
	
	private SQLiteDatabase database;
	private ZvVDatabaseHelper databaseHelper;
	private String query;
	private Cursor cursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scores);
        display = getWindowManager().getDefaultDisplay();
        //Set up the display and the scores view
        scoresView = findViewById(R.id.highScores);
        scoresView.height = display.getHeight();
        scoresView.width = display.getWidth();
        // height ends as the shorter side and width as the longer: 480x800 gives width 800 and
        // height 480.
        if (scoresView.height > scoresView.width) {
            scoresView.height = display.getWidth();
            scoresView.width = display.getHeight();
        } 
        scoresView.initLayout();
        scoresView.activity = this;
        databaseHelper = new ZvVDatabaseHelper(this);
        database = databaseHelper.getReadableDatabase();
        // Each user contributes one row summed over all levels; UNION also drops duplicate rows.
        query = "SELECT sum(score) as score, name, user_id FROM scores JOIN users ON scores.user_id=users.id GROUP BY scores.user_id UNION SELECT score, name, id FROM defScore ORDER BY sum(score) DESC";
        cursor = database.rawQuery(query, null);
        // Ten positions are read, which needs at least ten rows; the ten seeded defScore rows
        // provide them. Column 0 fills playerScores, 1 playerNames and 2, the id, playerLevels.
        for (int i=0;i<10;i++) {
        	cursor.moveToPosition(i);
        	scoresView.playerScores[i] = cursor.getString(0);
        	scoresView.playerNames[i] = cursor.getString(1);
        	scoresView.playerLevels[i] = cursor.getString(2);
        }
        cursor.close();
        database.close();
        scoresView.invalidate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (connected) {
			unbindService(connection);
			connected = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		connection.detach();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!connected) {
			connected = bindService(new Intent(getBaseContext(),ZvVService.class),connection,BIND_AUTO_CREATE);
		}
		else {
			connection.attach();
		}
	}
}
