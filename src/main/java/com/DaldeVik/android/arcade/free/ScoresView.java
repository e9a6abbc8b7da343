/*
 * Draws a high-score table: a header image across the top third, ten names right-aligned left of
 * centre, ten scores left-aligned right of centre, and two rounded buttons along the bottom. The
 * owner sets width, height, activity and the name and score arrays, then calls initLayout() for
 * sizes and images. A press on the left button finishes the owning activity; the right one reopens
 * ZvVActivity with From = 3, a value that makes that menu finish itself as well.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ScoresView extends View
{
	public	int width = 0;
	public	int height = 0;
	public Activity activity;
	
	public String[]	playerNames = new String[10];
	public String[] playerScores = new String[10];
	public String[] playerLevels = new String[10];
	
	private int buttonMargin = 100;
	private int headerY = 150;
	private int buttonHeight = 75;
	private int buttonWidth = 150;
	
	private Drawable highscoresDrawable; 
	private Drawable menuDrawable;
	private Drawable quitDrawable;
	private Resources resources;
	
	public ScoresView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public ScoresView(Context context, AttributeSet attrs, int styleAttr)
	{
		super(context, attrs, styleAttr);
	}
	
	public final void initLayout()
	{
		// Without a size nothing is computed and the images stay unloaded.
		if (width == 0 || height == 0)
			return;
		
		// For 800x480: buttonMargin 100, headerY 144, buttonHeight 72, buttonWidth 150.
		buttonMargin = (int)Math.round(0.125 * width);
		headerY = (int)Math.round(height * 0.3);
		buttonHeight = (int)Math.round(headerY * 0.5);
		buttonWidth = (int)Math.round(buttonMargin * 1.5);
	
		resources = this.getContext().getResources();
		highscoresDrawable = resources.getDrawable(R.drawable.highscores);
		menuDrawable = resources.getDrawable(R.drawable.menu);
		quitDrawable = resources.getDrawable(R.drawable.quit);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setARGB(255,  0,  0,  0);
		canvas.drawPaint(paint);
		Rect rect = new Rect();
		
		rect.set(0, 0, width, Math.round(height/3));
		highscoresDrawable.setBounds(rect);
		highscoresDrawable.draw(canvas);
		
		paint.setARGB(255, 255, 255, 255);
		paint.setTextAlign(Align.RIGHT);
		// Fits ten rows between the header and the buttons; for 800x480 it is round((480 - 216 -
		// 30) / 10) = 23, so the last row's baseline is 144 + 230 = 374.
		int textSize = (int)Math.round((height - ((headerY) * 1.5) - 30.0) / 10);
		paint.setTextSize(textSize);
		
		canvas.drawText("NAME", (width/2)-10, headerY, paint);
		for (int i = 0; i < playerNames.length; i++)
		{
			// Every entry of the array is drawn, so all ten are expected to be filled; row i sits
			// i + 1 text heights below the header line.
			canvas.drawText(playerNames[i], (width/2)-10, headerY+((i+1) * textSize), paint);
		}
		paint.setTextAlign(Align.LEFT);
		canvas.drawText("SCORE", (width/2)+10, headerY, paint);
		
		for (int i = 0; i < playerScores.length; i++)
		{
			canvas.drawText(playerScores[i], (width/2)+10, headerY+((i+1) * textSize), paint);
		}
		
		paint.setARGB(255, 51, 51, 51);
		
		RectF roundRect = new RectF();
		// Buttons end 15 px above the bottom edge, spanning y 393..465 for a 480-high view.
		rect.set(buttonMargin, height - 15 - buttonHeight, buttonMargin + buttonWidth, height - 15);
		roundRect.set(rect);
		canvas.drawRoundRect(roundRect, 25, 25, paint);
		menuDrawable.setBounds(rect);
		menuDrawable.draw(canvas);
		
		rect.set(width - buttonMargin - buttonWidth, height - 15 - buttonHeight, width - buttonMargin, height - 15);
		roundRect.set(rect);
		canvas.drawRoundRect(roundRect, 25, 25, paint);
		quitDrawable.setBounds(rect);
		quitDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Rect rect = new Rect();
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			int x, y;
			x = Math.round(event.getX());
			y = Math.round(event.getY());
			
			// Same rectangles as onDraw; the left one carries the menu image.
			rect.set(buttonMargin, height - 15 - buttonHeight, buttonMargin + buttonWidth, height - 15);
			if (rect.contains(x, y))
			{
				activity.finish();
			}
			
			rect.set(width - buttonMargin - buttonWidth, height - 15 - buttonHeight, width - buttonMargin, height - 15);
			if (rect.contains(x, y))
			{
				Intent intent = new Intent(this.getContext(), ZvVActivity.class);
				// CLEAR_TOP removes activities above an existing ZvVActivity in the task, and From
				// = 3 is the value its onCreate answers with finish().
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("From", 3);
				this.getContext().startActivity(intent);
				activity.finish();
			}
		}
		
		// Returning false on the press means this view receives no later events of the gesture.
		return false;
	}
}
