package com.DaldeVik.android.arcade.free;

import android.graphics.Paint;
import android.os.HandlerThread;

/**
 * Draws each frame through gameView.backCanvas, then scales gameView.backBuffer onto the surface.
 * This repeats about every 55 ms until gameView.paused is set.
 */
public final class GameLoopThread extends HandlerThread {
	
	public boolean stopRequested = false;

	private GameView gameView;
	
	private long nextFrameTime;
	
	//Constructors
	GameLoopThread (GameView gameView) 
	{
		super ("gameLooper");
		this.gameView = gameView;
		setDaemon (true);
		// -1 means run() starts the loop with no delay.
		nextFrameTime = -1;
	}
	
	/**
	 * Draws the level title card at once and delays the first frame by 3000 ms. param only selects
	 * this overload.
	 */
	GameLoopThread (GameView gameView, byte param) 
	{
		
		super ("gameLooper");
		this.gameView = gameView;
		setDaemon (true);
		// Cleared first so the finally block never unlocks a canvas left over from an earlier
		// frame if lockCanvas throws.
		this.gameView.canvas = null;
		try {
			this.gameView.canvas = this.gameView.surfaceHolder.lockCanvas();
			synchronized (this.gameView.surfaceHolder) 
			{
				 if (this.gameView.canvas != null) 
				 {
					 this.gameView.paint.setARGB(255, 0, 0, 0);
					 this.gameView.canvas.drawPaint(this.gameView.paint);
					 this.gameView.paint.setARGB(255, 255, 255, 255);
					 this.gameView.paint.setTextSize(35);
					 this.gameView.paint.setTextAlign(Paint.Align.CENTER);
					 this.gameView.paint.setTypeface(this.gameView.typeface);
					 this.gameView.canvas.drawText("Level " + this.gameView.level,this.gameView.worldWidth/2,this.gameView.worldHeight/2,this.gameView.paint);
					 this.gameView.paint.setTextSize(25);
					 // levelTitles is indexed from level 1, so level must lie between 1 and
					 // levelTitles.length.
					 this.gameView.canvas.drawText(LevelBuilder.levelTitles[this.gameView.level - 1],this.gameView.worldWidth/2,this.gameView.worldHeight/2+35,this.gameView.paint);
				 }
			}
		} 
		finally 
		{
			if (this.gameView.canvas != null) 
			{
				this.gameView.surfaceHolder.unlockCanvasAndPost(this.gameView.canvas);
			}
		}
		// run() waits out whatever remains of these 3000 ms after loading resources.
		nextFrameTime = System.currentTimeMillis() + 3000;
	}
	
	private void drawFrame() {
		//Draw the background and set an alpha
		this.gameView.paint.setARGB(255, 170, 0, 0);
		this.gameView.backCanvas.clipRect(this.gameView.screenRect);
		this.gameView.backCanvas.drawPaint(this.gameView.paint);
		// Code that locks the same index waits for this draw. A draw failure is logged and the HUD
		// is still drawn.
		synchronized (gameView.world.scene.spatialIndex) {
			try {
				gameView.world.scene.spatialIndex.draw(gameView.backCanvas);
			}
			catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		//Draw the hud
		if (gameView.slotUnlocked[0]) {
			this.gameView.paint.setARGB(153, 255, 0, 0);
			this.gameView.mapRect.set(0.0f,0.0f, gameView.slotSize, gameView.world.scene.viewHeight);
			this.gameView.backCanvas.drawRect(this.gameView.mapRect, this.gameView.paint);
			this.gameView.paint.setARGB(255,255,255,255);
			this.gameView.paint.setTextAlign(Paint.Align.CENTER);
			this.gameView.paint.setTextSize(this.gameView.slotTextSize);
			this.gameView.backCanvas.drawBitmap(this.gameView.brainsBitmap, 5.0f, this.gameView.slotIconTop + 0*this.gameView.rowHeight, this.gameView.paint);
			this.gameView.backCanvas.drawText(String.valueOf(this.gameView.world.scene.collected[0]), this.gameView.slotSize/2, 0*this.gameView.rowHeight + this.gameView.rowHeight - 5, this.gameView.paint);
		}
		if (gameView.slotUnlocked[3]) {
			this.gameView.backCanvas.drawBitmap(this.gameView.stakeBitmap, 5.0f, this.gameView.slotIconTop + 3*this.gameView.rowHeight, this.gameView.paint);
			this.gameView.backCanvas.drawText(String.valueOf(this.gameView.world.scene.collected[3]), this.gameView.slotSize/2, 3*this.gameView.rowHeight + this.gameView.rowHeight - 5, this.gameView.paint);
		}
		if (gameView.slotUnlocked[1]) {
			this.gameView.backCanvas.drawBitmap(this.gameView.speedupBitmap, 5.0f, this.gameView.slotIconTop + 1*this.gameView.rowHeight, this.gameView.paint);
			this.gameView.backCanvas.drawText(String.valueOf(this.gameView.world.scene.collected[1]), this.gameView.slotSize/2, 1*this.gameView.rowHeight + this.gameView.rowHeight - 5, this.gameView.paint);
		}
		if (gameView.slotUnlocked[2]) {
			this.gameView.backCanvas.drawBitmap(this.gameView.garlicBitmap, 5.0f, this.gameView.slotIconTop + 2*this.gameView.rowHeight, this.gameView.paint);
			this.gameView.backCanvas.drawText(String.valueOf(this.gameView.world.scene.collected[2]), this.gameView.slotSize/2, 2*this.gameView.rowHeight + this.gameView.rowHeight - 10, this.gameView.paint);
		}
		if (gameView.slotUnlocked[4]) {
			this.gameView.backCanvas.drawBitmap(this.gameView.sunballBitmap, 5.0f, this.gameView.slotIconTop + 4*this.gameView.rowHeight, this.gameView.paint);
			this.gameView.backCanvas.drawText(String.valueOf(this.gameView.world.scene.collected[4]), this.gameView.slotSize/2, 4*this.gameView.rowHeight + this.gameView.rowHeight - 10, this.gameView.paint);
		}
		this.gameView.paint.setStyle(Paint.Style.STROKE);
		this.gameView.paint.setStrokeWidth(2);
		// touched[0] != 0 means touched[1] is a slot row to outline. Otherwise touched[1] indexes
		// the herd, whose target gets marked.
		if (this.gameView.world.scene.touched[0] != 0) {
			//Highlight the touched slot
			this.gameView.mapRect.set(2.0f, this.gameView.world.scene.touched[1]*this.gameView.rowHeight + 5, this.gameView.slotSize - 2, this.gameView.world.scene.touched[1]*this.gameView.rowHeight + this.gameView.rowHeight);
			this.gameView.backCanvas.drawRoundRect(this.gameView.mapRect, 20.0f, 20.0f, this.gameView.paint);
		}
		else {
			//Mark the target of the selected herd member
			this.gameView.activeSprite = null;
			// An index past the herd size leaves activeSprite null, and nothing is marked.
			if (this.gameView.world.scene.touched[1] < this.gameView.world.scene.herd.size()) this.gameView.activeSprite = (CollidableSprite) this.gameView.world.scene.herd.elementAt(this.gameView.world.scene.touched[1]);
			if (this.gameView.activeSprite != null && !this.gameView.activeSprite.busy) {
				boolean draw = true;
				float xPos = 0, yPos = 0;
				// When the bounds sit exactly at (0,0), the target is looked up instead.
				// followed[0] picks the list (1 predators, 2 threats, 3 pickups, 0 the scene
				// player) and followed[1] the index within it.
				if (this.gameView.activeSprite.bounds.getExactX() == 0 && this.gameView.activeSprite.bounds.getExactY() == 0) {
					// gameView.markedSprite serves here only as a holder for the looked-up target.
					this.gameView.markedSprite = null;
					switch (this.gameView.activeSprite.followed[0]) {
					case 1:
						if (this.gameView.activeSprite.followed[1] < this.gameView.world.scene.predators.size()) this.gameView.markedSprite = (CollidableSprite) this.gameView.world.scene.predators.elementAt(this.gameView.activeSprite.followed[1]);
						break;
					case 2:
						if (this.gameView.activeSprite.followed[1] < this.gameView.world.scene.threats.size()) this.gameView.markedSprite = (CollidableSprite) this.gameView.world.scene.threats.elementAt(this.gameView.activeSprite.followed[1]);
						break;
					case 3:
						if (this.gameView.activeSprite.followed[1] < this.gameView.world.scene.pickups.size()) this.gameView.markedSprite = (CollidableSprite) this.gameView.world.scene.pickups.elementAt(this.gameView.activeSprite.followed[1]);
						break;
					case 0:
						// -1 hides the marker. For other kinds, an out-of-range index or an
						// unknown followed[0] leaves xPos and yPos at 0, and the marker draws at
						// the corner.
						if (this.gameView.activeSprite.followed[1] == -1) {
							draw = false;
						}
						// World positions become view positions by subtracting the cursor offset,
						// then shifting 15 pixels up and left.
						xPos = (float) (this.gameView.world.scene.player.getScreenX() - this.gameView.world.scene.cursor.getExactX() - 15);
						yPos = (float) (this.gameView.world.scene.player.getScreenY() - this.gameView.world.scene.cursor.getExactY() - 15);
						break;
					}
					if (this.gameView.markedSprite != null) {
						xPos = (float) (this.gameView.markedSprite.getScreenX() - this.gameView.world.scene.cursor.getExactX() - 15);
						yPos = (float) (this.gameView.markedSprite.getScreenY() - this.gameView.world.scene.cursor.getExactY() - 15);
					}
				}
				else {
					xPos = (float) (this.gameView.activeSprite.bounds.getExactX() - this.gameView.world.scene.cursor.getExactX() - 15);
					yPos = (float) (this.gameView.activeSprite.bounds.getExactY() - this.gameView.world.scene.cursor.getExactY() - 15);
				}
				if (draw) this.gameView.backCanvas.drawBitmap(this.gameView.targetBitmap, xPos, yPos, this.gameView.paint);
			}
		}
		this.gameView.paint.setStyle(Paint.Style.FILL);
		this.gameView.paint.setTextAlign(Paint.Align.LEFT);
		this.gameView.paint.setARGB(255,204,204,204);
		this.gameView.paint.setTextSize(25);
		this.gameView.paint.setTextAlign(Paint.Align.RIGHT);
		this.gameView.paint.setStrokeWidth(5);
		// The score column is right-aligned 5 pixels from the right edge and shows the score.
		this.gameView.backCanvas.drawText("Score:", this.gameView.viewWidth - 5, 25,this.gameView.paint);
		this.gameView.backCanvas.drawText(String.valueOf(this.gameView.score), this.gameView.viewWidth - 5, 50, this.gameView.paint);
		this.gameView.paint.setARGB(170, 51, 51, 51);
		// Backdrop of the pause button: radius 20, centred 25 pixels in from the right and up from the
		// scene's viewHeight.
		this.gameView.backCanvas.drawCircle(this.gameView.viewWidth - 25, this.gameView.world.scene.viewHeight - 25, 20, this.gameView.paint);
		if (!this.gameView.paused) this.gameView.backCanvas.drawBitmap(this.gameView.pauseBitmap, this.gameView.viewWidth - 33, this.gameView.viewHeight - 33, this.gameView.paint);
		else this.gameView.backCanvas.drawBitmap(this.gameView.playBitmap, this.gameView.viewWidth - 33, this.gameView.viewHeight - 33, this.gameView.paint);
		// Opaque alpha again, so the copy below is not faded by the 170 alpha above.
		this.gameView.paint.setAlpha(255);
		// The screenRect part of the back buffer is scaled into worldRect on the locked surface
		// canvas.
		this.gameView.canvas.drawBitmap(this.gameView.backBuffer, this.gameView.screenRect, this.gameView.worldRect, this.gameView.paint);
	}
	
	//Thread execution method
	@Override
	public final void run() 
	{
		long waitTime;
		
		// startLevel runs while levelBuilt is false, and loading and the start delay run only while
		// levelStarted is false; later threads go straight to the loop. The player's difficulty is
		// loaded before the level is built from it.
		if (!this.gameView.levelStarted) this.gameView.loadResources();
		if (!this.gameView.levelBuilt) {
			this.gameView.startLevel();
			this.gameView.levelBuilt = true;
		}
		if (!this.gameView.levelStarted) {
			waitTime = nextFrameTime - System.currentTimeMillis();
			if (nextFrameTime > 0 && waitTime > 0) {
				// A timed wait on this monitor. A notify ends it early, and an interrupt is
				// swallowed so the level still starts.
				synchronized (this) {
					try {
						wait(waitTime);
					} 
					catch (Exception e) 
					{
						
					}
				}
			}
			// A Back press during the delay sets stopRequested, which skips both the help dialog
			// and resume.
			if (!this.stopRequested) {
				if (this.gameView.savedLevel <= this.gameView.level) {
			        HelpDialogThread helpDialog = new HelpDialogThread(this.gameView);
			        // When HelpDialogThread has nothing to show, play resumes directly.
			        if (helpDialog.shown) {
			        	helpDialog.start();
			        }
			        else this.gameView.resumeGame();
				}
		        else this.gameView.resumeGame();
			}
			// Set even when stopRequested is true, so a later onResume starts a loop instead of
			// reloading.
			this.gameView.levelStarted = true;
		}
		//Main loop
		while (!(this.gameView.paused)) 
		{
			this.gameView.startTime = System.nanoTime();
			//Scoped synchronization. 
			synchronized (this) 
			{
				try 
				{ 
			  		//Lock the canvas and set it to the back buffer
			    	this.gameView.canvas = this.gameView.surfaceHolder.lockCanvas();
			    	synchronized (this.gameView.surfaceHolder) 
			    	{
			    		//Draw to the canvas if it's not null
			    		if (this.gameView.canvas != null) 
			    		{
			    			drawFrame();
			    		}
			    	}
				} 
			   	finally 
			   	{
			   		//Do this in a finally so that if an exception is thrown
					 //during the above, we don't leave the Surface in an
			   		//inconsistent state
			   		//Unlock and post to the front buffer
			   		if (this.gameView.canvas != null) 
			   		{
			   			this.gameView.surfaceHolder.unlockCanvasAndPost(this.gameView.canvas);
			   		}
			   	}
								
			   	// Frame budget 55 ms: a frame taking 20 ms waits 35, and one taking 55 ms or more
			   	// waits 1 ms. That gives at most about 18 frames per second.
			   	this.gameView.drawWait = this.gameView.startTime/1000000 + 55 - System.nanoTime()/1000000;
				
				//Sleep time based on elapsed time
				if (this.gameView.drawWait <= 0) this.gameView.drawWait = 1L;
				try 
				{
					wait(this.gameView.drawWait);
				} 
				catch (InterruptedException e) {
					// An interrupt only cuts this wait short. The loop still ends only when paused
					// is set.
					e.printStackTrace();
				}
			}
		}
		
		// One last frame after the loop ends, so the surface shows the paused state.
		try 
		{ 
	  		//Lock the canvas and set it to the back buffer
	    	this.gameView.canvas = this.gameView.surfaceHolder.lockCanvas();
	    	synchronized (this.gameView.surfaceHolder) 
	    	{
	    		//Draw to the canvas if it's not null
	    		if (this.gameView.canvas != null) 
	    		{
	    			drawFrame();
	    		}
	    	}
		} 
	    finally 
	    {
	    	//Do this in a finally so that if an exception is thrown
			 //during the above, we don't leave the Surface in an
	    	//inconsistent state
    		//Unlock and post to the front buffer
    		if (this.gameView.canvas != null) 
    		{
    			this.gameView.surfaceHolder.unlockCanvasAndPost(this.gameView.canvas);
    		}
	    }
	}
}
