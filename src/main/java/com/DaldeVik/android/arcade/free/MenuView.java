/*
 * Draws the main menu as a custom view: a red fill, a title image stretched over the whole view,
 * and four rounded buttons near the corners, top-left to start or continue, bottom-left for the
 * level grid, top-right for scores and bottom-right to quit. The owning activity sets width and
 * height, calls init() to derive the layout and load resources, and sets activity before touches
 * arrive. onTouchEvent rebuilds the same four rectangles that onDraw paints, so the two methods
 * must change together.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MenuView extends View
{
	/**
	 * Used by onTouchEvent to read playerId, start activities and finish; it must be set before
	 * the first touch.
	 */
	public ZvVActivity activity;
	SQLiteDatabase database;
	
	public int	width = 0;
	public int height = 0;
	/**
	 * Player's level, reset to 0 by init(); it picks the start or continue image and is passed to
	 * the level activity.
	 */
	public int level;
	
	private Drawable currentDrawable;
	
	private int margin = 50;
	private int verticalMargin = 150;
	private int menuWidth = 75;
	private int buttonWidth = 250;
	private int buttonHeight = 75;
	private int selection;
	
	private Resources resources;
	private Bitmap introBitmap;
	
	public MenuView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public MenuView(Context context, AttributeSet attrs, int styleAttr)
	{
		super(context, attrs, styleAttr);
	}
	
	public final void init()
	{
		// Without a size the layout fields keep their defaults and resources stays unset, so
		// init() must run after width and height are assigned.
		if (width == 0 || height == 0)
			return;
		
		// For an 800x480 view: margin 50, verticalMargin 144, buttonHeight 72, buttonWidth 250, so
		// the top-left button spans x 50..300 and y 144..216.
		margin = (int)Math.round(width * 0.0625);
		verticalMargin = (int)Math.round(height * 0.3);
		buttonHeight = (int)Math.round(verticalMargin * 0.5);
		buttonWidth = Math.round(margin * 5);
		menuWidth = (int)Math.round(width * 0.9);
		
		level = 0;
		selection = 0;
		
		resources = this.getContext().getResources();
		introBitmap = BitmapFactory.decodeResource(resources, R.raw.introscreen);
		introBitmap = Bitmap.createScaledBitmap(introBitmap, width, height, false);
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		Paint paint = new Paint();
		paint.setARGB(255, 170, 0, 0);
		
		canvas.drawPaint(paint);
		
		currentDrawable = resources.getDrawable(R.drawable.title);
		currentDrawable.setBounds(0, 0, width, height);
		currentDrawable.draw(canvas);
		
		paint.setARGB(255, 51, 51, 51);
		
		RectF rect = new RectF(margin, verticalMargin, margin + buttonWidth, verticalMargin + buttonHeight);
		Rect rectangle = new Rect();
		rect.round(rectangle);
		canvas.drawRoundRect(rect, 25, 25, paint);
		
		// Levels 0 and 1 show the start image; anything higher shows the continue image.
		if (level <= 1)
		{
			currentDrawable = resources.getDrawable(R.drawable.start);
		}
		else
		{
			currentDrawable = resources.getDrawable(R.drawable.cont);
		}
		
		currentDrawable.setBounds(rectangle);
		currentDrawable.draw(canvas);
		
		// The bottom-left button mirrors the top one about the horizontal centre; with the 800x480
		// numbers it spans y 264..336.
		rect.set(margin, height - verticalMargin - buttonHeight, margin + buttonWidth, height - verticalMargin);
		rect.round(rectangle);
		canvas.drawRoundRect(rect, 25, 25, paint);
		currentDrawable = resources.getDrawable(R.drawable.levels);
		currentDrawable.setBounds(rectangle);
		currentDrawable.draw(canvas);
		
		// Right-hand buttons mirror the left ones about the vertical centre, x 500..750 for an
		// 800-wide view.
		rect.set(width - margin - buttonWidth, verticalMargin, width - margin, verticalMargin + buttonHeight);
		rect.round(rectangle);
		canvas.drawRoundRect(rect, 25, 25, paint);
		currentDrawable = resources.getDrawable(R.drawable.scores);
		currentDrawable.setBounds(rectangle);
		currentDrawable.draw(canvas);
		
		rect.set(width - margin - buttonWidth, height - verticalMargin - buttonHeight, width - margin, height - verticalMargin);
		rect.round(rectangle);
		canvas.drawRoundRect(rect, 25, 25, paint);
		currentDrawable = resources.getDrawable(R.drawable.quit);
		currentDrawable.setBounds(rectangle);
		currentDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x, y;
		Rect rect;
		Intent intent;
		boolean retVal = false;
		
		// Only the initial press is hit-tested; moves and releases fall through and return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			x = Math.round(event.getX());
			y = Math.round(event.getY());
			
			rect = new Rect(margin, verticalMargin, margin + buttonWidth, verticalMargin + buttonHeight);
			
			if (rect.contains(x, y))
			{
				Application app = activity.getApplication();
				
				// The level activity gets the player and this view's current level.
				intent = new Intent(app, ZvVLevelActivity.class);
				intent.putExtra("playerId", activity.playerId);
				intent.putExtra("level", level);
				activity.startActivity(intent);
				
				return true;
			}
			else
			{
				rect.set(margin, height - verticalMargin - buttonHeight, margin + buttonWidth, height - verticalMargin);
				
				if (rect.contains(x, y))
				{
					intent = new Intent(getContext(), ZvVOptions.class);
					intent.putExtra("playerId", activity.playerId);
					getContext().startActivity(intent);
					return true;
				}
				else
				{
					rect.set(width - margin - buttonWidth, verticalMargin, width - margin, verticalMargin + buttonHeight);
					
					if (rect.contains(x, y))
					{
						intent = new Intent(getContext(), ZvVScores.class);
						intent.putExtra("playerId", activity.playerId);				
						getContext().startActivity(intent);
						return true;
					}
					else
					{
						rect.set(width - margin - buttonWidth, height - verticalMargin - buttonHeight, width - margin, height - verticalMargin);
						
						if (rect.contains(x, y))
						{
							// Quit closes the menu activity itself rather than opening another
							// screen.
							activity.finish();
							
							return true;
						}
					}
				}
			}
		}
		
		return retVal;
	}
}
