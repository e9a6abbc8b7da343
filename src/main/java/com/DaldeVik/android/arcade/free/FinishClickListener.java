package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;

/**
 * Closes the owner's activity whichever dialog button was pressed.
 */
final class FinishClickListener implements DialogInterface.OnClickListener{

	  private TrialMessageHandler owner;
	  
	  FinishClickListener(TrialMessageHandler owner){
		  this.owner = owner;
	  }
	  
	  @Override
	  public final void onClick(DialogInterface dialog, int which){
		  owner.view.activity.finish();
	  }

}
