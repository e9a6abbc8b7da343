/*
 * Returns from the game to ZvVActivity, passing the game view's userId as the playerId extra.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;
import android.content.Intent;

final class MainMenuListener implements DialogInterface.OnClickListener {
	
	private ResultDialogThread owner;
	
	MainMenuListener(ResultDialogThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GameView gameView = owner.view;
		Intent quit = new Intent(gameView.getContext(),ZvVActivity.class);
		// CLEAR_TOP finishes the activities above an existing ZvVActivity instead of stacking
		// another copy.
		quit.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		quit.putExtra("playerId", gameView.userId);
		gameView.activity.startActivity(quit);
	}

}
