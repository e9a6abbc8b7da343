/*
 * Starts the intro screen: routes volume keys to the music stream, gives IntroView the display
 * size with the longer side as width, links the view back to this activity and begins the intro.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;

public class ZvVIntro extends Activity
{
	private Display display;
	private IntroView introView;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.intro);
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		display = this.getWindowManager().getDefaultDisplay();
		introView = findViewById(R.id.intro);
		introView.screenHeight = display.getHeight();
		introView.screenWidth = display.getWidth();
		
		if (introView.screenHeight > introView.screenWidth)
		{
			introView.screenHeight = display.getWidth();
			introView.screenWidth = display.getHeight();
		}
		
		introView.intro = this;
		introView.startIntro();
	}
}
