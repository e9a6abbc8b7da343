/*
 * Dialog button handler that ignores which button was pressed and reopens the player dialog
 * through the activity.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
	private ZvVActivity activity;
	
	DismissListener(ZvVActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {	
        activity.showPlayerDialog();
    }
}
