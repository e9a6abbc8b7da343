/*
 * Dialog button handler whose click does nothing; the activity it stores is never read by this
 * class.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener
{
	private ZvVActivity activity;
	
	NoOpListener(ZvVActivity activity)
	{
		this.activity = activity;
	}
	
	/**
	 * An empty handler.
	 */
	@Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
