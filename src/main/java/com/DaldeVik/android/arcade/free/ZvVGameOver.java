package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;

public class ZvVGameOver extends Activity
{
	private Display display;
	private GameOverView gameOverView;
	private MediaPlayer mediaPlayer;
	
	private GameServiceConnection connection = new GameServiceConnection();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.over);
		
		display = this.getWindowManager().getDefaultDisplay();
		gameOverView = findViewById(R.id.gameOver);
		gameOverView.screenHeight = display.getHeight();
		gameOverView.screenWidth = display.getWidth();
		
		// Swapped so the view always gets landscape sizes.
		if (gameOverView.screenHeight > gameOverView.screenWidth)
		{
			gameOverView.screenHeight = display.getWidth();
			gameOverView.screenWidth = display.getHeight();
		}
		
		// Sizes and activity are assigned before loadSprites() is called.
		gameOverView.activity = this;
		gameOverView.loadSprites();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		// Exceptions from stop() and release() are swallowed, including a null player when create()
		// failed or a state where stop() is not allowed. The next resume creates a new player.
		try
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		catch (Exception ex)
		{
		}
		mediaPlayer = null;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// onPause releases the player, so each resume creates and starts one.
		if (mediaPlayer == null)
		{
			mediaPlayer = MediaPlayer.create(this, R.raw.winner);		
			mediaPlayer.setLooping(true);
			
			mediaPlayer.start();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
