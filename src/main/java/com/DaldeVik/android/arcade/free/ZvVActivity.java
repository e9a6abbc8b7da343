/*
 * Runs the main menu screen around MenuView and the player's session. onCreate sizes and
 * initialises the menu view, then launches the intro and finishes, finishes when From = 3 arrives,
 * or stays for any other extras. Each resume opens a database for menuView.database, binds or
 * re-attaches the game service, and either asks who is playing or loads that player's level; each
 * pause closes the cursor and database and detaches the service. Choosing, deleting and
 * configuring players happen in dialogs whose buttons are handled by separate listener classes.
 */
package com.DaldeVik.android.arcade.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class ZvVActivity extends Activity
{
	MenuView menuView;
	private Display display;
	private AlertDialog activeDialog;
	private AlertDialog deleteDialog;
	Cursor userCursor;
	/**
	 * -1 means no player is chosen; onResume then shows the player dialog instead of loading a
	 * level.
	 */
	public int playerId = -1;
	/**
	 * Set once bindService succeeds; later resumes re-attach instead of binding again, and
	 * onDestroy unbinds only when it is set.
	 */
	private boolean serviceBound = false;
	/**
	 * The default 65 is the Walk value, also the fallback showSettings uses for unknown stored
	 * speeds.
	 */
	int speed = 65;
	
	private GameServiceConnection serviceConnection = new GameServiceConnection();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		setContentView(R.layout.main);
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		display = this.getWindowManager().getDefaultDisplay();
		menuView = findViewById(R.id.menu);
		menuView.height = display.getHeight();
		menuView.width = display.getWidth();
		
		// Always lay the menu out in landscape
		if (menuView.height > menuView.width)
		{
			menuView.height = display.getWidth();
			menuView.width = display.getHeight();
		}
		// init() needs width and height first, and activity is assigned before the view is shown
		// so touches can reach it.
		menuView.init();
		menuView.invalidate();
		menuView.activity = this;
		menuView.setVisibility(View.VISIBLE);
		
		// With no extras the menu opens the intro and then reaches finish() below; with extras it
		// stays unless From is 3.
		if (extras == null)
		{
			startActivity(new Intent(this.getBaseContext(), ZvVIntro.class));
		}
		else
		{
			// A missing playerId keeps -1, which makes onResume ask for a player.
			playerId = extras.getInt("playerId", -1);
			
			// "From" = 3 is sent by the scores screen's quit button
			switch(extras.getInt("From"))
			{
			case 3:
				break;
			default:
				return;
			}
		}
		
		finish();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (activeDialog != null)
		{
			activeDialog.dismiss();
		}
		
		if (userCursor != null)
		{
			userCursor.close();
			userCursor = null;
		}
		
		// The database opened in onResume is closed on each pause and reopened on the next resume.
		menuView.database.close();
		menuView.database = null;
		menuView.setVisibility(View.VISIBLE);
		
		serviceConnection.detach();
	}
	
	@Override
	public void onBackPressed()
	{
		finish();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();

		// Opened first so menuView.database is ready for the level query below and for the
		// dialogs.
		ZvVDatabaseHelper helper = new ZvVDatabaseHelper(this.getApplication());
		menuView.database = helper.getWritableDatabase();
		
		if (!serviceBound)
		{
			Intent serviceIntent = new Intent(this.getBaseContext(), ZvVService.class);
			serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		else if (serviceConnection != null)
		{
			// attach() and detach() pair across resume and pause while the binding made on the
			// first resume stays in place.
			serviceConnection.attach();
		}
		
		if (playerId == -1)
		{
			showPlayerDialog();
		}
		else
		{
			// Loads only while the level is still 0, as set by init(); the column is found by
			// name.
			if (menuView.level == 0)
			{
				String query = "SELECT level FROM users WHERE id='" + playerId + "'";
				userCursor = menuView.database.rawQuery(query, null);
				userCursor.moveToFirst();
				
				menuView.level = userCursor.getInt(userCursor.getColumnIndex("level"));
				userCursor.close();
			}
		}
		
		menuView.invalidate();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		if (serviceBound)
		{
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}
	
	public final void showPlayerDialog()
	{        
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Who are you?");
    	builder.setMessage("Select User:");
    	
    	LinearLayout outerLayout = new LinearLayout(this);
    	outerLayout.setOrientation(LinearLayout.HORIZONTAL);
    	outerLayout.setGravity(Gravity.FILL_HORIZONTAL);
    	LinearLayout buttonLayout = new LinearLayout(this);
    	buttonLayout.setOrientation(LinearLayout.VERTICAL);
    	buttonLayout.setGravity(Gravity.FILL_HORIZONTAL);
    	RadioGroup radioSelect = new RadioGroup(this);
    	RadioButton existingUser = new RadioButton(this);
    	RadioButton newUser = new RadioButton(this);
    	final Spinner playerSpinner = new Spinner(this);
    	radioSelect.addView(existingUser);
    	radioSelect.addView(newUser);
    	
    	existingUser.setChecked(true);
    	
    	final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
    	adapter.add("Existing Players");
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	
    	playerSpinner.setAdapter(adapter);
    	playerSpinner.setPromptId(R.string.prompt);
    	
    	final EditText text = new EditText(this);
    	text.setText("New Player");
    	
    	// Stored in userCursor, which onPause closes; here it is closed only when rows were found.
    	userCursor = menuView.database.rawQuery("SELECT * FROM users", null);
    	
    	if (userCursor.getCount() != 0)
    	{
    		userCursor.moveToFirst();
    		
    		// Spinner position 0 is the placeholder, so user row k lands at position k + 1 and
    		// setSelection(1) picks the first user.
    		for (int i = 0; i < userCursor.getCount(); i++)
    		{
    			adapter.add(userCursor.getString(userCursor.getColumnIndex("name")));
    			userCursor.moveToNext();
    		}
    		
    		playerSpinner.setSelection(1, true);
    		playerSpinner.setClickable(true);
    		
    		userCursor.close();
    	}
    	else
    	{
    		// No players yet: only a new player can be entered
    		newUser.setChecked(true);
    		playerSpinner.setClickable(false);
    		existingUser.setChecked(false);
    		existingUser.setClickable(false);
    	}
    	    	    
    	text.selectAll();

    	buttonLayout.addView(playerSpinner);
    	buttonLayout.addView(text);
    	outerLayout.addView(radioSelect);
    	outerLayout.addView(buttonLayout);
    	
    	builder.setView(outerLayout);
    	builder.setOnCancelListener(new FinishOnCancelListener(this));
    	// The OK and Delete Player handlers receive the widgets that hold the choice.
    	builder.setPositiveButton("OK", new PlayerLoginListener(this, existingUser, playerSpinner, newUser, text));
    	builder.setNegativeButton("Delete Player", new PlayerSelectListener(this, existingUser, playerSpinner));
    	
    	activeDialog = builder.create();
    	activeDialog.setOwnerActivity(this);
    	activeDialog.show();
	}
	
	public final void confirmDeletePlayer(String text)
    {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(text);
	    	builder.setMessage("Are you sure you want to delete?");
	    	
	    	// The name shown as the title is also passed to the delete handler.
	    	builder.setPositiveButton("OK", new DeletePlayerListener(this, text));
	        builder.setNegativeButton("Cancel", new DismissListener(this));
	    	
	    	// Held apart from activeDialog, the only dialog onPause dismisses.
	    	deleteDialog = builder.create();
	    	deleteDialog.setOwnerActivity(this);
	    	deleteDialog.show();
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    boolean retval = true;
	    
		switch (item.getItemId())
		{
			case R.id.start:
				Intent intent = new Intent(this, ZvVLevelActivity.class);
				intent.putExtra("playerId", playerId);
				// Menu start uses the level loaded in onResume, as the view's start button does.
				intent.putExtra("level", menuView.level);
				startActivity(intent);
				break;
			case R.id.change:
				showPlayerDialog();
				break;
			case R.id.prefs:
				showSettings();
				break;
			case R.id.quit:
				finish();
				break;
			default:
				retval = super.onOptionsItemSelected(item);
				break;
		}
		
		return retval;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	public final void showSettings()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Settings");
		
		LinearLayout dialogLayout = new LinearLayout(this);
		TextView difficultyLabel = new TextView(this);
		difficultyLabel.setText("Difficulty:");
		TextView speedLabel = new TextView(this);
		speedLabel.setText("Speed:");
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setGravity(Gravity.FILL_VERTICAL);
		
		Spinner difficultySpinner = new Spinner(this);
		final ArrayAdapter<String> difficultyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		difficultyAdapter.add("Easy");
		difficultyAdapter.add("Hard");
		difficultyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		difficultySpinner.setAdapter(difficultyAdapter);
		difficultySpinner.setPrompt("Difficulty");
		
		Spinner speedSpinner = new Spinner(this);
		final ArrayAdapter<String> speedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		speedAdapter.add("Crawl");
		speedAdapter.add("Stroll");
		speedAdapter.add("Walk");
		speedAdapter.add("Run");
		speedAdapter.add("Insanity");
		speedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speedSpinner.setAdapter(speedAdapter);
		speedSpinner.setPrompt("Speed");
		
		String query = "SELECT hard, speed FROM users WHERE id='" + playerId + "'";
		userCursor = menuView.database.rawQuery(query, null);
		userCursor.moveToFirst();
		
		
		// A hard value of 0 selects Easy at position 0; any other value selects Hard.
		if (userCursor.getInt(0) == 0)
		{
			difficultySpinner.setSelection(0, false);
		}
		else
		{
			difficultySpinner.setSelection(1, false);
		}
		
		// Lower stored values mean a faster game
		switch (userCursor.getInt(1))
		{
			// Example: a stored 55 sets speed 55 and selects position 3, Run; an unknown value
			// falls back to 65 and Walk.
			case 45:
				speed = 45;
				speedSpinner.setSelection(4, false);
				break;
			case 55:
				speed = 55;
				speedSpinner.setSelection(3, false);
				break;
			case 65:
				speed = 65;
				speedSpinner.setSelection(2, false);
				break;
			case 72:
				speed = 72;
				speedSpinner.setSelection(1, false);
				break;
			case 80:
				speed = 80;
				speedSpinner.setSelection(0, false);
				break;
			default:
				speed = 65;
				speedSpinner.setSelection(2, false);
				break;
		}
		userCursor.close();
		
		dialogLayout.addView(difficultyLabel);
		dialogLayout.addView(difficultySpinner);
		dialogLayout.addView(speedLabel);
		dialogLayout.addView(speedSpinner);
		builder.setView(dialogLayout);
		// Save passes both spinners and this activity to DifficultyListener.
		builder.setPositiveButton("Save", new DifficultyListener(this, speedSpinner, difficultySpinner));
		builder.setNegativeButton("Cancel", new NoOpListener(this));
		
		activeDialog = builder.create();
		activeDialog.setOwnerActivity(this);
		activeDialog.show();
	}
}
