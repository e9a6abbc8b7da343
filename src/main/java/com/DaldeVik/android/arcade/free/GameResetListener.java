/*
 * Dialog button handler that resumes the game on the given HelpDialogThread's game view, whichever
 * button was pressed.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

final class GameResetListener implements DialogInterface.OnClickListener
{
	private HelpDialogThread helpDialog;
	
	GameResetListener(HelpDialogThread helpDialog)
	{
		this.helpDialog = helpDialog;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
		helpDialog.gameView.resumeGame();
    }
}
