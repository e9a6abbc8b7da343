/*
 * Builds and shows the end-of-game credits screen. loadSprites() sizes a button area from the
 * screen size. It decodes five sprite sheets into sixteen animated sprites, plus a scrolling
 * credits image and a full-screen background, and then starts a RenderThread on this view.
 * drawScene() paints them in a fixed back-to-front order. terminate() sets animationDone. Once
 * canExit is true, a touch returns to ZvVActivity and finishes the hosting activity.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class GameOverView extends SurfaceView {
	public Activity activity;
	/**
	 * The sixteen sprites have no collection; each one is created and drawn by its own line, so a
	 * new sprite needs a line in both loadSprites and drawScene.
	 */
	CollidableSprite spriteOne;
	CollidableSprite spriteTwo;
	CollidableSprite spriteThree;
	CollidableSprite spriteFour;
	CollidableSprite spriteFive;
	CollidableSprite spriteSix;
	CollidableSprite spriteSeven;
	CollidableSprite spriteEight;
	CollidableSprite spriteNine;
	CollidableSprite spriteTen;
	CollidableSprite spriteEleven;
	CollidableSprite spriteTwelve;
	CollidableSprite spriteThirteen;
	CollidableSprite spriteFourteen;
	CollidableSprite spriteFifteen;
	CollidableSprite spriteSixteen;
	CollidableSprite creditsSprite;
	/**
	 * Holds only the most recently decoded sheet; each decode in loadSprites replaces it, and the
	 * sprites built after that decode are given that sheet.
	 */
	private Bitmap currentBitmap;
	private Bitmap backgroundBitmap;
	private Bitmap creditsBitmap;
	private Resources resources;
	/**
	 * screenWidth and screenHeight must be set before loadSprites runs, because every size and
	 * scaled bitmap there is derived from them.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Starts false and nothing in this class sets it, so touches are ignored until other code
	 * enables leaving.
	 */
	boolean canExit=false;
	boolean animationDone=false;
	private RectF buttonBounds=new RectF();
	/**
	 * These starting sizes are overwritten by loadSprites once the screen size is known.
	 */
	private int titleHeight=150;
	private int titleWidth=150;
	private int buttonHeight=50;
	private int buttonWidth=150;

	public GameOverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public GameOverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Does all the setup in one pass and starts the render thread only at the end, after every
	 * bitmap and sprite field has been assigned.
	 */
	public final void loadSprites(){
		resources=getContext().getResources();
		titleWidth=(int) Math.round(screenWidth*0.25);
		titleHeight=(int) Math.round(screenHeight*0.3);
		buttonHeight=(int) Math.round(titleHeight*0.5);
		buttonWidth=(int) Math.round(titleWidth*0.75);
		// For an 800x480 screen, title is 200x144 and the button is 150x72, so the bounds are left
		// 325, top 393, right 475, bottom 465. The button is centred horizontally and sits 15
		// pixels above the bottom edge.
		buttonBounds.set(screenWidth/2-buttonWidth/2, screenHeight-15-buttonHeight, screenWidth/2+buttonWidth/2, screenHeight-15);

		currentBitmap = BitmapFactory.decodeResource(resources, R.raw.p1);
		spriteOne=new CollidableSprite(currentBitmap, 35, 50);
		spriteOne.setPosition(150, 100);
		// Each order array is the same 36-entry cycle (1,19,2,20,…,18,36), rotated to begin at a
		// different pair. Sprites that share a sheet therefore step through it from different
		// starting points.
		int[] pOneOrder={1, 19, 2, 20, 3, 21, 4, 22, 5, 23, 6, 24,7,
				25,8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,16,
				34,17,35,18,36};
		spriteOne.setTileOrder(pOneOrder);
		
		spriteTwo=new CollidableSprite(currentBitmap, 35, 50);
		spriteTwo.setPosition(450, 300);
		int[] pTwoOrder={4,22,5,23,6,24,7,25,8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,
				16,34,17,35,18,36,1,19,2,20,3,21};
		spriteTwo.setTileOrder(pTwoOrder);
		
		spriteThree=new CollidableSprite(currentBitmap, 35, 50);
		spriteThree.setPosition(275, 150);
		int[] pThreeOrder={7,25,8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,16,34,
				17,35,18,36,1,19,2,20,3,21,4,22,5,23,6,24};
		spriteThree.setTileOrder(pThreeOrder);
		
		// From here on, spriteFour to spriteSix are built from the p2 sheet; the sheets p3, p4 and
		// p5 follow in the same way, with three sprites each.
		currentBitmap = BitmapFactory.decodeResource(resources, R.raw.p2);
		spriteFour=new CollidableSprite(currentBitmap, 35, 50);
		spriteFour.setPosition(550, 10);
		int[] pFourOrder={11,29,12,30,13,31,14,32,15,33,16,34,17,35,18,36,1,19,2,20,3,21,
				4,22,5,23,6,24,7,25,8,26,9,27,10,28};
		spriteFour.setTileOrder(pFourOrder);
		
		spriteFive=new CollidableSprite(currentBitmap, 35, 50);
		spriteFive.setPosition(50, 400);
		int[] pFiveOrder={15,33,16,34,17,35,18,36,1,19,2,20,3,21,4,22,5,23,6,24,7,25,8,26,9,27,10,28,
				11,29,12,30,13,31,14,32};
		spriteFive.setTileOrder(pFiveOrder);
		
		spriteSix=new CollidableSprite(currentBitmap, 35, 50);
		spriteSix.setPosition(275, 250);
		int[] pSixOrder={18,36,1,19,2,20,3,21,4,22,5,23,6,24,7,25,8,26,9,27,10,28,11,29,12,30,13,
				31,14,32,15,33,16,34,17,35};
		spriteSix.setTileOrder(pSixOrder);
		
		currentBitmap = BitmapFactory.decodeResource(resources, R.raw.p3);
		spriteSeven=new CollidableSprite(currentBitmap, 35, 50);
		spriteSeven.setPosition(750, 75);
		int[] pSevenOrder={16,34,17,35,18,36,1,19,2,20,3,21,4,22,5,23,6,24,7,25,8,26,9,27,10,28,11,29,
				12,30,13,31,14,32,15,33};
		spriteSeven.setTileOrder(pSevenOrder);
		
		spriteEight=new CollidableSprite(currentBitmap, 35, 50);
		spriteEight.setPosition(500, 200);
		int[] pEightOrder={2,20,3,21,4,22,5,23,6,24,7,25,8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,
				16,34,17,35,18,36,1,19};
		spriteEight.setTileOrder(pEightOrder);
		
		spriteNine=new CollidableSprite(currentBitmap, 35, 50);
		spriteNine.setPosition(105, 250);
		int[] pNineOrder={5,23,6,24,7,25,8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,16,34,17,35,
				18,36,1,19,2,20,3,21,4,22};
		spriteNine.setTileOrder(pNineOrder);
		
		currentBitmap = BitmapFactory.decodeResource(resources, R.raw.p4);
		spriteTen=new CollidableSprite(currentBitmap, 35, 50);
		spriteTen.setPosition(550, 10);
		int[] pTenOrder={3,21,4,22,5,23,6,24,7,25,8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,16,34,
				17,35,18,36,1,19,2,20};
		spriteTen.setTileOrder(pTenOrder);
		
		spriteEleven=new CollidableSprite(currentBitmap, 35, 50);
		spriteEleven.setPosition(150, 380);
		int[] pElevenOrder={7,25,8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,16,34,17,35,18,36,
				1,19,2,20,3,21,4,22,5,23,6,24};
		spriteEleven.setTileOrder(pElevenOrder);
		
		spriteTwelve=new CollidableSprite(currentBitmap, 35, 50);
		spriteTwelve.setPosition(475, 350);
		int[] pTwelveOrder={10,28,11,29,12,30,13,31,14,32,15,33,16,34,17,35,18,36,1,19,2,20,3,21,
				4,22,5,23,6,24,7,25,8,26,9,27};
		spriteTwelve.setTileOrder(pTwelveOrder);
		
		currentBitmap = BitmapFactory.decodeResource(resources, R.raw.p5);
		spriteThirteen=new CollidableSprite(currentBitmap, 35, 50);
		spriteThirteen.setPosition(560, 210);
		int[] pThirteenOrder={8,26,9,27,10,28,11,29,12,30,13,31,14,32,15,33,16,34,17,35,18,36,1,19,
				2,20,3,21,4,22,5,23,6,24,7,25};
		spriteThirteen.setTileOrder(pThirteenOrder);
		
		spriteFourteen=new CollidableSprite(currentBitmap, 35, 50);
		spriteFourteen.setPosition(50, 240);
		int[] pFourteenOrder={11,29,12,30,13,31,14,32,15,33,16,34,17,35,18,36,1,19,2,20,3,21,4,22,5,
				23,6,24,7,25,8,26,9,27,10,28};
		spriteFourteen.setTileOrder(pFourteenOrder);
		
		spriteFifteen=new CollidableSprite(currentBitmap, 35, 50);
		spriteFifteen.setPosition(675, 350);
		int[] pFifteenOrder={14,32,15,33,16,34,17,35,18,36,1,19,2,20,3,21,4,22,5,23,6,24,7,25,8,26,
				9,27,10,28,11,29,12,30,13,31};
		spriteFifteen.setTileOrder(pFifteenOrder);
		
		// spriteSixteen is the only sprite built from this sheet.
		currentBitmap = BitmapFactory.decodeResource(resources, R.raw.scientistdance);
		spriteSixteen=new CollidableSprite(currentBitmap, 35, 50);
		spriteSixteen.setPosition(350, 250);
		int[] pSixteenOrder={18,36,1,19,2,20,3,21,4,22,5,23,6,24,7,25,8,26,9,27,10,28,11,29,12,30,13,
				31,14,32,15,33,16,34,17,35};
		spriteSixteen.setTileOrder(pSixteenOrder);

		creditsBitmap=BitmapFactory.decodeResource(resources, R.raw.credits);
		// createScaledBitmap throws IllegalArgumentException if either dimension is zero or less,
		// so a screen size that was never set fails here. The credits image is made twice the
		// screen height, so only part of it fits on screen at once.
		creditsBitmap=Bitmap.createScaledBitmap(creditsBitmap, screenWidth, screenHeight*2, false);
		creditsSprite=new CollidableSprite(creditsBitmap);
		// Starts 450 pixels down, which is below the bottom edge on screens up to 450 pixels tall.
		creditsSprite.setPosition(0, 450);	

		backgroundBitmap = BitmapFactory.decodeResource(resources, R.raw.credits2);
		backgroundBitmap=Bitmap.createScaledBitmap(backgroundBitmap, screenWidth, screenHeight, false);
		// The thread is given this view and runs separately from the UI thread. That is why the
		// fields above must be complete before start().
		RenderThread renderThread=new RenderThread(GameOverView.this);
		renderThread.start();
	}
	/**
	 * Creates a new Paint on every call. The draw order decides layering: later calls paint over
	 * earlier ones.
	 */
	public final void drawScene(Canvas canvas){
		Paint bgPaint=new Paint();
		bgPaint.setARGB(255, 170, 0, 0);
		bgPaint.setTextSize(24);
		bgPaint.setTextAlign(Paint.Align.CENTER);
		// Fills the whole canvas with opaque red, which shows through wherever the background
		// bitmap is transparent.
		canvas.drawPaint(bgPaint);
		bgPaint.setARGB(255, 51, 51, 51);
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
		spriteOne.draw(canvas, null);
		spriteTwo.draw(canvas, null);
		spriteThree.draw(canvas, null);
		spriteFour.draw(canvas, null);
		spriteFive.draw(canvas, null);
		spriteSix.draw(canvas, null);
		spriteSeven.draw(canvas, null);
		spriteEight.draw(canvas, null);
		spriteNine.draw(canvas, null);
		spriteTen.draw(canvas, null);
		spriteEleven.draw(canvas, null);
		spriteTwelve.draw(canvas, null);
		spriteThirteen.draw(canvas, null);
		spriteFourteen.draw(canvas, null);
		spriteFifteen.draw(canvas, null);
		spriteSixteen.draw(canvas, null);
		// Drawn last, so the credits appear over the background and all sixteen sprites.
		creditsSprite.draw(canvas, null);
	}
	/** Ends the animation; RenderThread then returns to the main menu. */
	final void terminate(){
		animationDone=true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Return to the main activity once leaving is allowed; only a touch's down event leaves, so
		// one gesture opens the menu once.
		if(canExit && event.getAction() == MotionEvent.ACTION_DOWN){
			Intent mainIntent= new Intent(getContext(), ZvVActivity.class);
			// CLEAR_TOP removes any activities that sit above an existing ZvVActivity in the task,
			// instead of stacking a second menu on top.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(mainIntent);
			// Requires the public activity field to have been assigned by the host; finishing it
			// removes this screen from the back stack.
			activity.finish();
		}
		return true;
	}
}
