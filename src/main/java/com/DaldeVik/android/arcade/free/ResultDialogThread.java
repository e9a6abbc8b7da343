/*
 * Builds the end-of-level dialog in the constructor and shows it from its own Looper thread in
 * run(). On a win it adds bonuses to view.score, saves the best score and unlocks the next level
 * in the database, then offers Restart and Continue. On a loss it offers Restart and Quit. All
 * score and database changes happen at construction, before run().
 */
package com.DaldeVik.android.arcade.free;

import android.app.AlertDialog;
import android.os.Looper;

//This class handles the alert dialogs displayed when finishing each level
public final class ResultDialogThread extends Thread{
	
	final GameView view;
	private AlertDialog.Builder builder;
	
	//Constructor takes the GameView reference of the calling class to configure this class
	public ResultDialogThread(GameView theView, boolean playerWon){
		view = theView;
		builder = new AlertDialog.Builder(view.activity);
		if(playerWon){      //WON
			builder.setTitle("Congratulations");
			String message = "Level: " + view.level + "\nScore: " + view.score + "\nZombie Bonus: " + view.world.scene.herd.size() +
					" x 2000";
			// The message above shows the score before any bonus. For example, a score of 1000
			// with a herd of 3 becomes 1000 + 3 × 2000 = 7000.
			view.score += view.world.scene.herd.size() * 2000;
			
			// Only indices marked true in slotUnlocked count, each at 500 per item; slotUnlocked
			// and bonusNames need at least collected.length entries.
			for(int counter = 0; counter < view.world.scene.collected.length; counter++){
				if(view.slotUnlocked[counter]){
					message += "\n" + GameConstants.bonusNames[counter] + " Bonus: " + view.world.scene.collected[counter] + " x 500";
					view.score += view.world.scene.collected[counter] * 500;
				}
			}
			
			builder.setMessage(message + "\nTotal Score: " + view.score);
			builder.setPositiveButton("Restart", new ReturnDialogListener(this));
			
			//UPDATE SCORE
			String sql = "SELECT score FROM scores WHERE user_id=? AND level=?";
			view.cursor = view.database.rawQuery(sql, new String[]{String.valueOf(view.userId), String.valueOf(view.level)});
			view.cursor.moveToFirst();
			// With no row yet the score is inserted; otherwise it replaces the stored score only
			// when higher, so each user keeps their best score per level.
			if(view.cursor.getCount()<=0){
				
				sql = "INSERT INTO scores (user_id,level,score) VALUES(?,?,?)";
				view.database.execSQL(sql, new Object[]{String.valueOf(view.userId), String.valueOf(view.level), String.valueOf(view.score)});
				
			}else if(view.cursor.getInt(0) < view.score){
				
				sql = "UPDATE scores SET score=? WHERE user_id=? AND level=?";
				view.database.execSQL(sql, new Object[]{String.valueOf(view.score), String.valueOf(view.userId), String.valueOf(view.level)});
			
			}
			view.cursor.close();
			
			//UPDATE USER LEVEL
			sql = "SELECT level FROM users WHERE id=?";
			view.cursor = view.database.rawQuery(sql, new String[]{String.valueOf(view.userId)});
			view.cursor.moveToFirst();
			// Needs a users row for userId, since getInt on an empty cursor throws. If the stored
			// level is 4 and level 4 is won, it becomes 5; winning level 2 leaves it unchanged.
			if(view.level >= view.cursor.getInt(0)){
				
				sql = "UPDATE users SET level=? WHERE id=?";
				view.database.execSQL(sql, new Object[]{String.valueOf(view.level + 1), String.valueOf(view.userId)});
			}
			
			view.cursor.close();
			
			//NEXT LEVEL
			builder.setNegativeButton("Continue", new NextLevelListener(this));  
		}else{              //FAILED
			builder.setTitle("YOU FAILED!");
			builder.setMessage("What would you like to do?");
			builder.setPositiveButton("Restart", new ExitDialogListener(this));
			builder.setNegativeButton("Quit", new MainMenuListener(this));
		}
	}
	
	@Override
	public final void run(){
		// A Looper is required before a dialog can be shown from a thread other than the UI
		// thread.
		Looper.prepare();
		
		builder.show();
		
		Looper.loop();
	}
}
