package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

/**
 * On click, resets the game view held by the given HelpDialogThread.
 */
final class GameResetListener implements DialogInterface.OnClickListener
{
	private HelpDialogThread gameScreen;
	
	GameResetListener(HelpDialogThread gameScreen)
	{
		this.gameScreen = gameScreen;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
		gameScreen.gameView.resumeGame();
    }
}
