package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

import java.util.Objects;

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
        // Each click starts a new GameLoopThread. If gameView is null, requireNonNull throws a
        // NullPointerException here.
        levelActivity.gameView.levelBuilt = false;
        levelActivity.gameView.drawThread = new GameLoopThread(Objects.requireNonNull(levelActivity.gameView));
        levelActivity.gameView.drawThread.start();
    }
}
