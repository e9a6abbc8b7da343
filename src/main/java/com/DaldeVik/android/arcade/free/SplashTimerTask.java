/*
 * Timer task that cancels the splash view's timer, opens ZvVActivity with the extra "displayed"
 * set to true, and finishes the intro activity.
 */
package com.DaldeVik.android.arcade.free;

import android.content.Intent;

import java.util.TimerTask;

//Leaves the splash screen and opens the main activity
final class SplashTimerTask extends TimerTask{
	
	private IntroView view;
	
	SplashTimerTask(IntroView theView){
		view = theView;
	}
	
	@Override
	public final void run(){
		view.timer.cancel();
		Intent intent = new Intent(view.intro.getApplication(),ZvVActivity.class);
		intent.putExtra("displayed", true);
		view.intro.startActivity(intent);
		view.intro.finish();
	}
}
