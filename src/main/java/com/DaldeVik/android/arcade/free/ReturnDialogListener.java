/*
 * Result dialog click handler that only calls restartDrawThread on the owner's game view,
 * whichever button was pressed.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

final class ReturnDialogListener implements DialogInterface.OnClickListener {
	
	private ResultDialogThread owner;
	
	ReturnDialogListener(ResultDialogThread owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.view.restartDrawThread();
	}

}
