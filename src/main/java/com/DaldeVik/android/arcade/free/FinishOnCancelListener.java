/*
 * Finishes the given activity whenever the dialog it is attached to is cancelled, such as by
 * pressing Back.
 */
package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
	
	private ZvVActivity activity;
	
	FinishOnCancelListener(ZvVActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}

}
