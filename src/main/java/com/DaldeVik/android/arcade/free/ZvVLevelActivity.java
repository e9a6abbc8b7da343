/*
 * Hosts a game level: onCreate builds a landscape-sized GameView under a banner and reads the
 * player and level from the intent. onResume prepares the surface or restarts the loop thread
 * depending on how far the level got, onPause pauses the game and detaches the loop thread, and
 * onDestroy releases music, database and level.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.google.ads.ao;
import com.google.ads.as;

public class ZvVLevelActivity extends Activity implements com.google.ads.x {

	GameView gameView;
	private Display display;
	
	private AdView adView;
	private ao adRequest;
	private RelativeLayout layout;
		
	@Override
	public void onBackPressed() {
		// While levelStarted is false, Back stops the loop thread and leaves at once. Once it is true,
		// the game is paused and a dialog offers restart or quit.
		if (!gameView.levelStarted) {
			// The loop thread checks stopRequested after its start delay, so it then neither shows
			// help nor resumes the game.
			if (gameView.drawThread != null) gameView.drawThread.stopRequested = true;
			finish();
		}
		else {
			gameView.pauseGame();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("What do you want to do?");
			builder.setPositiveButton("Restart", new RestartLevelListener(this));
			builder.setNegativeButton("Quit", new ReturnToMenuListener(this));
			builder.show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
        		WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        display = getWindowManager().getDefaultDisplay();
        gameView = new GameView(this);
        Bundle levelInfo = getIntent().getExtras();
        gameView.worldHeight = display.getHeight();
        gameView.worldWidth = display.getWidth();
        // worldWidth ends up as the longer side: a 480x800 display gives worldWidth 800 and
        // worldHeight 480.
        if (gameView.worldHeight > gameView.worldWidth) {
        	gameView.worldHeight = display.getWidth();
            gameView.worldWidth = display.getHeight();
        } 
        layout = new RelativeLayout(this);
        adView = new AdView(this,as.a,"a14f454e005d41d");
        adRequest = new ao();
        adView.a(adRequest);
        adView.setVisibility(View.VISIBLE);
        layout.addView(gameView);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
        		RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The banner clears the inventory bar, slotSize scaled from the view width to the world
        // width: at 528 it is 45 pixels, at 800 it is 36000 / 528 = 68.
        adParams.leftMargin = gameView.worldWidth * gameView.slotSize / gameView.viewWidth;
        layout.addView(adView,adParams);
        layout.requestLayout();
        layout.invalidate();
        setContentView(layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The launching intent must carry playerId and level extras; they are set here, before the
        // first onResume.
        gameView.userId = levelInfo.getInt("playerId");
        gameView.level = levelInfo.getInt("level");
        // TrialMessageHandler builds its dialog on gameView.activity, which is set here.
        gameView.activity = this;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			adView.a();
			gameView.music.pause();
		}
		catch (Exception ignored) {
			
		}
		// Failures here are swallowed but stop the later steps: if closing the cursor throws, the
		// database stays open and releaseLevel is skipped.
		try {
			gameView.cursor.close();
			gameView.cursor = null;
			gameView.database.close();
			gameView.database = null;
			gameView.releaseLevel();
			gameView = null;
		}
		catch (Exception ignored) {
			
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			gameView.pauseGame();
		}
		catch (Exception ignored) {
			
		}
		try {
			gameView.music.pause();
		}
		catch (Exception ignored) {
			
		}
		if (gameView.drawThread != null) {
			// The field is cleared first so a later onResume starts from no thread; interrupting
			// wakes the loop from its timed wait, and run() catches the InterruptedException and
			// re-checks paused.
			Thread currentThread = gameView.drawThread;
			gameView.drawThread = null;
			try {
				currentThread.interrupt();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// initSurface runs only until the loop thread has built the level.
		if (!gameView.levelBuilt) gameView.initSurface();
		// A new loop thread is started only when levelStarted is set; otherwise the field is left as
		// it is.
		if (gameView.levelStarted) {
			gameView.drawThread = new GameLoopThread(gameView);
			gameView.drawThread.start();
		}
		// Sounds are loaded on every resume, including the first.
		gameView.loadSounds();
	}

}
