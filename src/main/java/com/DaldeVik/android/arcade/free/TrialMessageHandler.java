/*
 * Shows the trial-end dialog on the game view's activity when it receives message 0, with a crop
 * of the player image next to a text; other message codes are ignored. The no-argument Handler
 * constructor binds it to the looper of the thread that creates it, so that thread runs
 * handleMessage.
 */
package com.DaldeVik.android.arcade.free;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TrialMessageHandler extends Handler {
	
	final GameView view;
	
	TrialMessageHandler(GameView gameView) {
		super();
		view = gameView;
	}
	
	@Override
	public final void handleMessage (Message msg) {
		switch (msg.what) {
		case 0: {
	        //Display the alert dialog
			AlertDialog.Builder resultDialog = new AlertDialog.Builder(view.activity);
        	resultDialog.setTitle("HELLO!");
			resultDialog.setPositiveButton("Ok",new FinishClickListener(this));
			LinearLayout layout = new LinearLayout(view.getContext());
			ImageView image = new ImageView(view.getContext());
			// Crops the top-left 35x50 pixels; createBitmap throws if the image is smaller than
			// that.
			image.setImageBitmap(Bitmap.createBitmap(view.world.scene.player.image, 0, 0, 35, 50));
			image.setPadding(2, 2, 2, 2);
			TextView text = new TextView(view.getContext());
			text.setText("Thanks for playing to continue please purchase the full version from the android Market.");
			layout.addView(image);
			layout.addView(text);
			resultDialog.setView(layout);
			resultDialog.show();
			break;
		}
		default:
			break;
		}
	}
}
