package com.DaldeVik.android.arcade.free;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Closes the owner's activity and opens the credits screen, whichever dialog button was pressed.
 */
final class FinishClickListener implements DialogInterface.OnClickListener{

	  private TrialMessageHandler owner;
	  
	  FinishClickListener(TrialMessageHandler owner){
		  this.owner = owner;
	  }
	  
	  @Override
	  public final void onClick(DialogInterface dialog, int which){
		  owner.view.activity.startActivity(new Intent(owner.view.activity, ZvVGameOver.class));
		  owner.view.activity.finish();
	  }

}
