/*
 * Button handler of the player login dialog. It either loads the existing player picked in the
 * spinner or creates a new player from the typed name. Both paths store the player's id in
 * activity.playerId and level in menuView.level, then redraw the menu view. A new player also gets
 * the settings dialog, and input that fits neither path reopens the player dialog.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

final class PlayerLoginListener implements DialogInterface.OnClickListener
{
	private ZvVActivity activity;
	private final RadioButton existingPlayerButton;
	private final Spinner playerSpinner;
	private final RadioButton newPlayerButton;
	private final EditText nameInput;
	
	PlayerLoginListener(ZvVActivity activity, RadioButton existingPlayerButton,
						Spinner playerSpinner, RadioButton newPlayerButton, EditText nameInput)
	{
		super();
		this.activity = activity;
		this.existingPlayerButton = existingPlayerButton;
		this.playerSpinner = playerSpinner;
		this.newPlayerButton = newPlayerButton;
		this.nameInput = nameInput;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
		// Spinner position 0 counts as no existing player chosen, so it goes to the new-player
		// path, the same as when the existing-player button is unchecked.
		if(!existingPlayerButton.isChecked() || playerSpinner.getSelectedItemPosition() == 0)
		{
			// An empty name, or the text New Player in any letter case, is refused and the player
			// dialog is shown again.
			if(newPlayerButton.isChecked() &&
			   !nameInput.getText().toString().equalsIgnoreCase("") &&
			   !nameInput.getText().toString().equalsIgnoreCase("New Player"))
			{
				// The name is stored upper-cased, and the lookup below uses the same upper-cased
				// value to read back the new row's id and level.
				final String name = nameInput.getText().toString().toUpperCase();
				// Create a new user profile with default values.
				activity.menuView.database.execSQL("INSERT INTO users (name,level,speed,hard) VALUES(?,'1','65','0')",
						new Object[] { name });
				// Retrieve the new user's ID for global reference
				activity.userCursor = activity.menuView.database.rawQuery("SELECT id, level FROM users WHERE name=?",
						new String[] { name });
				activity.userCursor.moveToFirst();
				activity.playerId = activity.userCursor.getInt(activity.userCursor.getColumnIndex("id"));
				activity.menuView.level = activity.userCursor.getInt(activity.userCursor.getColumnIndex("level"));
				activity.userCursor.close();
				// Allow the user to choose their difficulty setting.
				activity.showSettings();
				activity.menuView.invalidate();
			}
			else
			{
				activity.showPlayerDialog();
			}
		}
		else
		{
			// Retrieve the existing player's ID and level for global reference
			activity.userCursor = activity.menuView.database.rawQuery("SELECT id, level FROM users WHERE name=?",
					new String[] { playerSpinner.getSelectedItem().toString() });
			activity.userCursor.moveToFirst();
			activity.playerId = activity.userCursor.getInt(activity.userCursor.getColumnIndex("id"));
			activity.menuView.level = activity.userCursor.getInt(activity.userCursor.getColumnIndex("level"));
			activity.userCursor.close();
			activity.menuView.invalidate();	
		}
    }
}
