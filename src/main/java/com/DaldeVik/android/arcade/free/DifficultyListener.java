/*
 * Button handler of the difficulty dialog. It turns the speed spinner's position into the
 * activity's speed value. It then saves that speed and the hard spinner's position to the current
 * player's row in users, and redraws the menu view.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;
import android.widget.Spinner;

final class DifficultyListener implements DialogInterface.OnClickListener
{
	private ZvVActivity activity;
	private final Spinner speedSpinner;
	private final Spinner hardSpinner;
	
	DifficultyListener(ZvVActivity activity, Spinner speedSpinner, Spinner hardSpinner)
	{
		super();
		this.activity = activity;
		this.speedSpinner = speedSpinner;
		this.hardSpinner = hardSpinner;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
		// select speed
		switch(speedSpinner.getSelectedItemPosition())
		{
			// Position 0 gives 80 and position 4 gives 45, so a lower position stores a larger
			// value; any other position leaves activity.speed unchanged.
			case 0:
				activity.speed = 80;
				break;
			case 1:
				activity.speed = 72;
				break;
			case 2:
				activity.speed = 65;
				break;
			case 3:
				activity.speed = 55;
				break;
			case 4:
				activity.speed = 45;
				break;
		}
		// update speed and "hard" setting
		activity.menuView.database.execSQL("UPDATE users SET hard='" +
				hardSpinner.getSelectedItemPosition() + "', " + "speed='" +
				activity.speed + "' WHERE id='" + activity.playerId + "'");
		activity.menuView.invalidate();
    }
}
