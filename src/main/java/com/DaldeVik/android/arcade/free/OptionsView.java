/*
 * Shows a level-select grid of 21 cells, three rows of seven, for one player. initLayout() runs
 * after width, height, playerId and optionsActivity are set: it derives cell sizes from the view
 * size, builds the cell rectangles and fills levelScores from the scores and users tables. onDraw
 * paints each cell with its number plus a lock, nothing or a score, and onTouchEvent opens the
 * tapped level when its entry is above zero, then closes the options screen.
 */
package com.DaldeVik.android.arcade.free;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OptionsView extends View
{
	public ZvVOptions optionsActivity;
	public int playerId;
	public int width;
	public int height;
	
	/**
	 * Indexed by level minus one and shared by onDraw and onTouchEvent; any entry above zero makes
	 * its cell playable.
	 */
	private int[] levelScores = new int[21];
	/**
	 * Filled row by row in initLayout(), so index i is row i / 7, column i % 7.
	 */
	private Rect[] levelRects = new Rect[21];
	
	private Resources resources;
	private RectF scratchRect = new RectF();
	private Paint paint = new Paint();
	private Drawable lockDrawable;
	private Typeface typeface;
	
	private int topMargin = 150;
	private int leftMargin = 150;
	private int cellHeight = 50;
	private int cellWidth = 150;
	private int labelMargin = 25;
	private int textSize = 30;
	
	public OptionsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public OptionsView(Context context, AttributeSet attrs, int styleAttr)
	{
		super(context, attrs, styleAttr);
	}
	
	public final void initLayout()
	{
		resources = this.getContext().getResources();
		lockDrawable = resources.getDrawable(R.drawable.lock);
		
		labelMargin = 15;
		// Integer division happens before Math.round, so these values truncate. With width 480 and
		// height 800: textSize 48, cellHeight and cellWidth (480 - 192) / 3 = 96, leftMargin 800 /
		// 7 - 96 = 18, topMargin 58.
		textSize = Math.round(width / 10);
		cellHeight = Math.round((width - (textSize * 4)) / 3);
		cellWidth = Math.round(cellHeight);
		leftMargin = Math.round((height / 7) - cellWidth);
		topMargin = textSize + 10;
		
		typeface = Typeface.createFromAsset(optionsActivity.getAssets(), "fonts/Gazzarelli.ttf");
		
		ZvVDatabaseHelper helper = new ZvVDatabaseHelper(this.getContext());
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT score, level FROM scores WHERE user_id='" + String.valueOf(playerId) + "'", null);
		
		// 3 rows of 7 level cells
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 7; j++)
			{
				// Columns step by leftMargin + cellWidth and rows by topMargin + cellHeight; with
				// the numbers above, the last cell starts at x 702 and y 366.
				int l = leftMargin + j * (leftMargin + cellWidth);
				int t = topMargin + i * (topMargin + cellHeight);
				
				levelRects[(i * 7)+j] = new Rect(l, t, l + cellWidth, t + cellHeight);
				levelScores[(i * 7)+j] = 0;
			}
		}
		
		while (cursor.moveToNext())
		{
			// The level column is 1-based; a level with no row in scores keeps 0 and stays locked.
			levelScores[cursor.getInt(1) - 1] = cursor.getInt(0);
		}
		
		cursor.close();
		// The player's current level is always unlocked
		cursor = db.rawQuery("SELECT level FROM users WHERE id='" + String.valueOf(playerId) + "'", null);
		cursor.moveToFirst();
		
		// A score already above zero is kept; otherwise 1 makes the cell tappable without drawing
		// a score. The query expects a users row for playerId.
		if (levelScores[cursor.getInt(0) - 1] == 0)
		{
			levelScores[cursor.getInt(0) - 1] = 1;
		}
		
		cursor.close();
		db.close();
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		paint.setARGB(255, 170, 0, 0);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		canvas.drawPaint(paint);
		
		for (int index = 0; index < levelRects.length; index++)
		{
			paint.setARGB(255, 51, 51, 51);
			// The shadow is the cell shifted 5 px up and left, painted grey before the black cell
			// covers most of it.
			scratchRect.set(levelRects[index].left - 5, levelRects[index].top - 5, levelRects[index].right - 5,  levelRects[index].bottom - 5);
			canvas.drawRoundRect(scratchRect, 10, 10, paint);
			scratchRect.set(levelRects[index]);
			paint.setARGB(255, 0, 0, 0);
			canvas.drawRoundRect(scratchRect, 10, 10, paint);
			
			lockDrawable.setBounds(levelRects[index]);
			
			paint.setARGB(255, 255, 255, 255);
			paint.setTextSize(textSize);
			paint.setTextAlign(Align.CENTER);
			// The number sits at the cell centre, 10 px lower because drawText takes the baseline.
			canvas.drawText(Integer.toString(index + 1), Math.round(levelRects[index].left + (cellWidth / 2)), Math.round(levelRects[index].top + (cellHeight / 2) + 10), paint);
			
			// 0 = locked, 1 = unlocked without a score, otherwise the score
			switch (levelScores[index])
			{
				case 0:
					lockDrawable.draw(canvas);
					break;
				case 1:
					break;
				default:
					paint.setTextSize(textSize / 3);
					// Scores use a third of the text size near the cell bottom, and the size is
					// restored for the next cell's number.
					canvas.drawText(Integer.toString(levelScores[index]), Math.round(levelRects[index].left + (cellWidth / 2)), Math.round(levelRects[index].top + (cellHeight) - 7), paint);	
					paint.setTextSize(textSize);
					break;
			}
		}
		
		paint.setARGB(255, 255, 255, 255);
		paint.setTextSize(textSize);
		paint.setTextAlign(Align.LEFT);
		// Each row label sits labelMargin above its row's top edge, topMargin + r * (topMargin +
		// cellHeight).
		canvas.drawText("Country", labelMargin, topMargin - labelMargin, paint);
		canvas.drawText("Suburb", labelMargin, (topMargin * 2) + (cellHeight) - labelMargin, paint);
		canvas.drawText("City", labelMargin, topMargin + (topMargin + cellHeight) * 2 - labelMargin, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x, y, level, index;
		Intent intent;
		boolean retVal = false;
		
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			retVal = true;
			
			x = Math.round(event.getX());
			y = Math.round(event.getY());
			
			// level and index advance together, so level equals index when tested and becomes the
			// 1-based level number only after the increment.
			for (index = 0, level = 0; index < levelRects.length; index++)
			{
				if (levelRects[index].contains(x, y) && levelScores[level] > 0)
				{
					intent = new Intent(optionsActivity.getApplication(), ZvVLevelActivity.class);
					intent.putExtra("playerId", playerId);
					level += 1;
					intent.putExtra("level", level);
					
					optionsActivity.startActivity(intent);
					optionsActivity.finish();
					break;
				}
				
				level += 1;
			}
		}
		
		return retVal;
	}
}
