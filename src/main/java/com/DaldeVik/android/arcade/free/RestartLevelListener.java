/*
 * Dialog button handler that restarts a level. It clears the game view's levelBuilt flag, then
 * creates and starts a new GameLoopThread on that same game view, so the flag is already false
 * when the thread begins.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

final class RestartLevelListener implements DialogInterface.OnClickListener
{
	private ZvVLevelActivity levelActivity;
	
	RestartLevelListener(ZvVLevelActivity levelActivity)
	{
		this.levelActivity = levelActivity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Each click starts a new GameLoopThread.
        levelActivity.gameView.levelBuilt = false;
        levelActivity.gameView.drawThread = new GameLoopThread(levelActivity.gameView);
        levelActivity.gameView.drawThread.start();
    }
}
