package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

final class NextLevelListener implements DialogInterface.OnClickListener {
	
	private ResultDialogThread owner;
	
	NextLevelListener(ResultDialogThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Next level starts with the score at 0. Clearing levelStarted and levelBuilt makes run() load
		// resources, build the level and wait out the title card.
		owner.view.level++;
		owner.view.score = 0;
		owner.view.levelStarted = false;
		owner.view.levelBuilt = false;
		owner.view.drawThread = new GameLoopThread(owner.view, (byte)0);
    	owner.view.drawThread.start();
	}

}
