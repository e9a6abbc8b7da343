/*
 * Dialog button handler that leaves the level screen for the menu activity, passing the game
 * view's userId as the playerId extra, and then finishes the level activity.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;
import android.content.Intent;

final class ReturnToMenuListener implements DialogInterface.OnClickListener
{
	private ZvVLevelActivity levelActivity;
	
	ReturnToMenuListener(ZvVLevelActivity levelActivity)
	{
		this.levelActivity = levelActivity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(levelActivity.getApplication(), ZvVActivity.class);
        // CLEAR_TOP closes any activities above an existing ZvVActivity in the task instead of
        // stacking a second menu on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("playerId", levelActivity.gameView.userId);
        levelActivity.startActivity(intent);
        levelActivity.finish();
    }
}
