/*
 * Runs the game-over animation on its own thread. Each pass advances sixteen sprites one tile,
 * moves the credits up 2 pixels, draws the scene on a locked canvas, then waits 30 ms. The loop
 * stops when view.animationDone is set or the activity is finishing. If the animation finished and
 * the activity is still open, it opens ZvVActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the
 * activity.
 */
package com.DaldeVik.android.arcade.free;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.SurfaceHolder;

//Animates the game over screen and returns to the main menu when it is done
public final class RenderThread extends Thread{

	private GameOverView view;
	private Canvas canvas = null;
	private SurfaceHolder holder;
	
	RenderThread(GameOverView theView){
		view = theView;
		holder= view.getHolder();
	}
	
	@Override
	public final void run(){
		
		int renderCount = 0;
		// Cleared at the start and set again only after 600 drawn frames.
		view.canExit = false;
		while(!view.animationDone && !view.activity.isFinishing()){
			//Update animation
			view.spriteOne.nextTile();
			view.spriteTwo.nextTile();
			view.spriteThree.nextTile();
			view.spriteFour.nextTile();
			view.spriteFive.nextTile();
			view.spriteSix.nextTile();
			view.spriteSeven.nextTile();
			view.spriteEight.nextTile();
			view.spriteNine.nextTile();
			view.spriteTen.nextTile();
			view.spriteEleven.nextTile();
			view.spriteTwelve.nextTile();
			view.spriteThirteen.nextTile();
			view.spriteFourteen.nextTile();
			view.spriteFifteen.nextTile();
			view.spriteSixteen.nextTile();
			
	    	view.creditsSprite.translate(0,-2);
			
			canvas = holder.lockCanvas();
			try{
			    synchronized(holder){
			    	
			    	if(canvas != null){
			    		view.drawScene(canvas);
			    		renderCount++;
			    	}
			    }
			}finally{
				try{
					if(canvas != null){
						holder.unlockCanvasAndPost(canvas);
					}
				}catch(IllegalArgumentException e){
					
				}
			}
			
			synchronized(this){
				try{
					this.wait(30);
				}catch(Exception e){}
				
				// Only drawn frames are counted, and each pass waits at least 30 ms, so exit is
				// allowed after at least 18 seconds and terminate() is called after at least 135
				// seconds.
				if(renderCount > 600){
					view.canExit = true;
					if(renderCount > 4500){
						view.terminate();
					}
				}
			}
		}
		
		// A touch that already left the screen finished the activity, so the menu opens once.
		if(view.animationDone && !view.activity.isFinishing()){
			Intent intent = new Intent(view.getContext(), ZvVActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			view.getContext().startActivity(intent);
			view.activity.finish();
		}
	}
}
