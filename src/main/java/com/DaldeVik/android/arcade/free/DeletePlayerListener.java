package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

/**
 * Confirm handler for deleting a player. It removes the profile row and every score row with that
 * player's id.
 */
final class DeletePlayerListener implements DialogInterface.OnClickListener
{
	private ZvVActivity activity;
	private final String playerName;
	
	DeletePlayerListener(ZvVActivity activity, String playerName)
	{
		this.activity = activity;
		this.playerName = playerName;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
		// Retrieve the selected player's unique ID for reference in the database.
		activity.userCursor = activity.menuView.database.rawQuery("SELECT id FROM users WHERE name=?",
				new String[] { playerName });
		// Both deletes read the id from this cursor, so it is closed only after them.
		activity.userCursor.moveToFirst();
		// delete selected player's profile
		activity.menuView.database.execSQL("DELETE FROM users WHERE id='" +
				activity.userCursor.getInt(0) +	"'");
		// delete selected player's high scores
		activity.menuView.database.execSQL("DELETE FROM scores WHERE user_id='" +
				activity.userCursor.getInt(0) + "'");
		activity.showPlayerDialog();
		activity.userCursor.close();
    }
}
