package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;
import android.widget.RadioButton;
import android.widget.Spinner;

/**
 * Opens the delete confirmation for the selected existing player, or shows
 * the player dialog again when no existing player is selected.
 */
final class PlayerSelectListener implements DialogInterface.OnClickListener
{
	private ZvVActivity activity;
	private final RadioButton existingPlayerButton;
	private final Spinner playerSpinner;
	
	/**
	 * Position 0 of the spinner is not a real player. This matches the rule in
	 * PlayerLoginListener.
	 */
	PlayerSelectListener(ZvVActivity activity, RadioButton existingPlayerButton, Spinner playerSpinner)
	{
		super();
		this.activity = activity;
		this.existingPlayerButton = existingPlayerButton;
		this.playerSpinner = playerSpinner;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
		// Only a real existing player reaches the delete confirmation.
		if(!existingPlayerButton.isChecked() || playerSpinner.getSelectedItemPosition() == 0)
		{
			activity.showPlayerDialog();
		}
		else
		{
			activity.confirmDeletePlayer(playerSpinner.getSelectedItem().toString());
		}
    }
}
