/*
 * Shows the options screen: onCreate sizes the OptionsView from the display and hands it the
 * player id and this activity before laying it out. The ZvVService binding is made on the first
 * onResume, reused through attach and detach on later resumes and pauses, and released in
 * onDestroy.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

public class ZvVOptions extends Activity {

	private boolean connected = false;
	private GameServiceConnection connection = new GameServiceConnection();
	
	private Display display;

	private OptionsView optionsView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        display = getWindowManager().getDefaultDisplay();
        Bundle userInfo = getIntent().getExtras();
        //Set up the display and the options view
        optionsView = findViewById(R.id.opts);
        // width ends as the shorter side: an 800x480 display gives width 480 and height 800, and a
        // 480x800 one is swapped to the same.
        optionsView.width = display.getHeight();
        optionsView.height = display.getWidth();
        if (optionsView.width > optionsView.height) {
            optionsView.width = display.getWidth();
            optionsView.height = display.getHeight();
        } 
        optionsView.playerId = userInfo.getInt("playerId");
        optionsView.optionsActivity = this;
        optionsView.initLayout();
        optionsView.invalidate();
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
