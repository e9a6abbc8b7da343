/*
 * Runs one level of the game on a SurfaceView: loads the user's progress and interface bitmaps,
 * builds the level, and turns touches into pause toggles, inventory choices and orders for the
 * herd. loadResources reads the user's saved level, speed and difficulty from SQLite. startLevel
 * then releases any earlier level, builds a LevelBuilder, loads its sounds and music, unlocks
 * inventory slots by level number and places the camera and cursor. resumeGame and pauseGame flip
 * the shared paused flag and start the update and draw threads if they are not running. The
 * surface callbacks also start the draw thread. initSurface needs activity set, and loadResources
 * needs userId, worldWidth and worldHeight set before it runs.
 */
package com.DaldeVik.android.arcade.free;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.tilemap.sprite.IntPairTable;

import java.util.HashMap;

/**
 * The game view is the primary display and controls the game cycle on separate threads.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
    
    /** The activity controlling the view. */
    public ZvVLevelActivity activity;
    
    /** The current level with its scene and layers. */
    public LevelBuilder world;
    
    /** The player's heading angle and the step it gives. */
    double heading;

    double stepX;
    
    double stepY;
    
    /** The herd selection saved while an inventory slot is picked. */
    private int savedHerdIndex;
    /**
     * Set by pauseGame and cleared by resumeGame. While it is true, a touch on the map picks a
     * sprite instead of giving an order.
     */
    public boolean paused;
    
    /** Whether the current level is built, and whether its title card and help are done. */
    public boolean levelBuilt, levelStarted;
    
    /** The sprite hit by the last touch or created from the inventory. */
    public CollidableSprite activeSprite;
    
    /** The currently selected herd sprite. */
    private CollidableSprite selectedSprite;
    public CollidableSprite markedSprite;    
    
    /** Temporary bitmap for sprites created from the inventory. */
    private Bitmap spriteBitmap;
    
    /** The game loop thread. */
    private Thread updateThread;
    
    /** The screen coordinates to view coordinates multipliers. */
    private float scaleX, scaleY;
    
    /** The static bitmaps for user interface. */
    public Bitmap pauseBitmap, playBitmap;
    /**
     * Decoded at full size in loadResources, unlike the inventory icons below.
     */
    Bitmap targetBitmap;
    /**
     * Inventory icons, each scaled in loadResources to slotSize-10 square; the stake is two pixels
     * narrower, so with slotSize 45 they are 35x35 and the stake is 33x35.
     */
    public Bitmap brainsBitmap, stakeBitmap, speedupBitmap, garlicBitmap, sunballBitmap;
    
    /** The draw thread, the rendering canvas and surface holder. */
    public GameLoopThread drawThread;
    Canvas canvas;
    /**
     * Taken from getHolder() in initSurface, after this view is registered as its callback.
     */
    SurfaceHolder surfaceHolder;
    
    /** The graphical and mathematical position holders. */
    Paint paint;
    /**
     * Built in loadResources: screenRect covers the view size and worldRect covers the surface
     * size that touches arrive in.
     */
    Rect worldRect, screenRect;
    RectF mapRect;
    Typeface typeface;
    Resources resources;    
    private Context context;
    
    /** The on-screen viewport--width and height. */
    public int viewWidth = 528 , viewHeight = 352;
    
    /**
     * Set to null by releaseLevel together with the level.
     */
    public ResultDialogThread resultDialog;
    
    /** Passed to the level and subtracted from the view height for the camera start. */
    public int panelHeight = 100;
    
    /** The height of an inventory row on the side bar. */
    public int rowHeight = 65;
    
    public int slotTextSize = 18;
    
    public int slotIconTop = 5;
    
    /** The width of inventory slots and its info bitmaps. */
    public int slotSize = 45;
    
    /** The off-screen buffer bitmap. */
    Bitmap backBuffer = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
    
    /** The cell size passed to the level. */
    public int cellSize = slotSize;
    
    /** The size of the surface that touch coordinates are scaled from. */
    public int worldWidth, worldHeight;
    
    /** The rendering backend with drawing buffer. */
    Canvas backCanvas = new Canvas(backBuffer);
    
    /** The current level, the user's id and the user's saved level. */
    public int level, userId, savedLevel;
    /**
     * startLevel clamps level to this value before it builds the level.
     */
    int levelCap = 11;
    
    /** Which inventory slots the level unlocks. */
    boolean[] slotUnlocked = new boolean[5];

    /** The position of camera. */
    public PositionVector camera = new PositionVector();
    
    private PositionVector gestureState = new PositionVector();
    
    private Rect tempRect = new Rect();

    public int playerColumn = 0;
    /**
     * Reset to 0 by releaseLevel and by restartDrawThread.
     */
    public long score;
    long startTime, drawWait;
    long updateWait;
    /**
     * Stamped with System.nanoTime() each time resumeGame runs.
     */
    long lastFrameTime;
    
    private int dragging2 = 0;
    private boolean dragging = false;
    /**
     * In paused mode these end up holding the touch position in world coordinates, with Y counted
     * up from the bottom of layer 0.
     */
    private double dragStartX = 0;
    private double dragStartY = 0;
    
    /**
     * speed and hard are read from the user's row in loadResources, and hard is passed to each
     * LevelBuilder.
     */
    int speed;
    private int hard;
    public MediaPlayer music;
    
    /** The database holding the users' progress. */
    public SQLiteDatabase database;
    /**
     * Used only for the single progress query in loadResources, and closed there.
     */
    public Cursor cursor;
    
    public boolean needsRedraw = false;
    /**
     * Set when a sprite is picked while paused and cleared by resumeGame.
     */
    private boolean touchDown = false;
    private int slotCount = 15;
    Handler uiHandler = new TrialMessageHandler(this);
    /**
     * Each constructor only stores the context. Setup happens later through initSurface,
     * loadResources and startLevel.
     */
    public GameView(Context context) {
        super(context);
        this.context = context;
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    /**
     * Registers this view for surface callbacks, so surfaceCreated and surfaceChanged can start
     * the draw thread. It loads the font from the activity's assets, so activity must be set
     * first.
     */
    public final void initSurface()
    {
    	getHolder().addCallback(this);        
        surfaceHolder = getHolder();
        
        paint = new Paint();
        
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Gazzarelli.ttf");
        paint.setTypeface(typeface);
    }
    /**
     * Builds the geometry and scale factors, reads the user's progress and decodes the interface
     * bitmaps. worldWidth, worldHeight and userId must be set before the call.
     */
    public final void loadResources()
    {
    	resources = context.getResources();

        mapRect = new RectF();
        screenRect = new Rect(0, 0, viewWidth, viewHeight);
        worldRect = new Rect(0, 0, worldWidth, worldHeight);
        // Converts raw screen pixels to view pixels. For example, a surface 1056 wide gives scaleX
        // 528/1056 = 0.5, so a raw x of 1000 becomes 500 in the view.
        scaleX = (float) viewWidth / worldWidth;
        scaleY = (float) viewHeight / worldHeight;
        database = new ZvVDatabaseHelper(this.context).getWritableDatabase();
        cursor = database.rawQuery("SELECT level, speed, hard FROM users WHERE id = '" + userId + "'", null);
        // With no matching user row, moveToFirst returns false and the getInt calls below throw.
        cursor.moveToFirst();
        savedLevel = cursor.getInt(0);
        speed = cursor.getInt(1);
        hard = cursor.getInt(2);
        cursor.close();
        pauseBitmap = BitmapFactory.decodeResource(resources, R.raw.pause);
        playBitmap = BitmapFactory.decodeResource(resources, R.raw.play);      
        targetBitmap = BitmapFactory.decodeResource(resources, R.raw.target);
        
        brainsBitmap = BitmapFactory.decodeResource(resources, R.raw.brains);
        // Scaling leaves a margin inside the 45-pixel slot; filtering is off, so pixels are copied
        // without smoothing.
        brainsBitmap = Bitmap.createScaledBitmap(brainsBitmap, slotSize-10, slotSize-10, false);
        
        stakeBitmap = BitmapFactory.decodeResource(resources, R.raw.stake_inventory);
        stakeBitmap = Bitmap.createScaledBitmap(stakeBitmap, slotSize-12, slotSize-10, false);
        
        speedupBitmap = BitmapFactory.decodeResource(resources, R.raw.speedup);
        speedupBitmap = Bitmap.createScaledBitmap(speedupBitmap, slotSize-10, slotSize-10, false);
        
        garlicBitmap = BitmapFactory.decodeResource(resources, R.raw.garlic_inventory);
        garlicBitmap = Bitmap.createScaledBitmap(garlicBitmap, slotSize-10, slotSize-10, false);
        
        sunballBitmap = BitmapFactory.decodeResource(resources, R.raw.sunball_inventory);
        sunballBitmap = Bitmap.createScaledBitmap(sunballBitmap, slotSize-10, slotSize-10, false);
    }
    /**
     * Does nothing when no level exists. Otherwise it gives the scene a new SoundPool of up to 10
     * streams and maps the game's sound keys 0 to 12 to loaded sample ids, which scene.playSound
     * looks up (onTouchEvent plays keys 5 and 4).
     */
    public final void loadSounds()
    {
    	if (world != null) {
        	world.scene.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            world.scene.soundIds = new HashMap<Integer, Integer>();
            world.scene.soundIds.put(5, world.scene.soundPool.load(world.scene.context, R.raw.sfx_brains, 1));
            world.scene.soundIds.put(6, world.scene.soundPool.load(world.scene.context, R.raw.sfx_cow, 1));
            world.scene.soundIds.put(9, world.scene.soundPool.load(world.scene.context, R.raw.sfx_crash, 1));
            world.scene.soundIds.put(0, world.scene.soundPool.load(world.scene.context, R.raw.sfx_fight, 1));
            world.scene.soundIds.put(10, world.scene.soundPool.load(world.scene.context, R.raw.sfx_metal, 1));
            world.scene.soundIds.put(1, world.scene.soundPool.load(world.scene.context, R.raw.sfx_object, 1));
            world.scene.soundIds.put(2, world.scene.soundPool.load(world.scene.context, R.raw.sfx_people, 1));
            world.scene.soundIds.put(11, world.scene.soundPool.load(world.scene.context, R.raw.sfx_prize, 1));
            world.scene.soundIds.put(8, world.scene.soundPool.load(world.scene.context, R.raw.sfx_rev, 1));
            world.scene.soundIds.put(4, world.scene.soundPool.load(world.scene.context, R.raw.sfx_speed, 1));
            world.scene.soundIds.put(7, world.scene.soundPool.load(world.scene.context, R.raw.sfx_squish, 1));
            world.scene.soundIds.put(12, world.scene.soundPool.load(world.scene.context, R.raw.sfx_steak, 1));
            world.scene.soundIds.put(3, world.scene.soundPool.load(world.scene.context, R.raw.sfx_sunball, 1));
            
            // Music is created only while none exists, and releaseLevel does not touch it, so the
            // track picked for the first loaded level stays for this view. For example, a first
            // level of 9 picks suburbs.
            if (this.music == null){
	            if (level < 8)
	            	this.music = MediaPlayer.create(this.context, R.raw.country);
	            else if (level < 15)
	            	this.music = MediaPlayer.create(this.context, R.raw.suburbs);
	            else
	            	this.music = MediaPlayer.create(this.context, R.raw.city);
	            this.music.setLooping(true);
        	}
        }
    }
    
    /**
     * Order matters: the old level is released first (which also releases its SoundPool), then the
     * new scene is built, and only then can loadSounds attach sounds to it.
     */
    public final void startLevel()
    {
    	releaseLevel();
    	if (level > levelCap) { level = levelCap; }
	    world = new LevelBuilder(level, hard, cellSize, panelHeight, this.context);
	    
	    loadSounds();
	    
	    // touched[0] is 1 while an inventory item is armed and 0 otherwise. touched[1] holds the
	    // armed slot, or else the index of the selected herd member.
	    world.scene.touched[0] = 0;
	    world.scene.touched[1] = 0;
	    
	    // Clears the unlocks left from the previous level before setting the new ones.
	    for (int i=0; i<slotUnlocked.length; i++) {
	    	slotUnlocked[i] = false;
	    }
	    
	    // Slots unlock at increasing levels. Level 5, for example, unlocks slots 0, 1 and 2.
	    if (level > 1)
	    	slotUnlocked[0] = true;
	    if (level > 2)
	    	slotUnlocked[1] = true;
	    if (level > 4)
	    	slotUnlocked[2] = true;
	    if (level > 9)
	    	slotUnlocked[3] = true;
	    if (level > 13)
	    	slotUnlocked[4] = true;
	    	
	    world.scene.viewWidth = viewWidth;
	    world.scene.viewHeight = viewHeight;
	    // With the defaults the camera sits at (45, 352-100) = (45, 252).
	    camera.setIntPosition(cellSize, world.scene.viewHeight - panelHeight);
	    // Puts the cursor (the visible window's origin) at the player's position minus the camera
	    // offset. A player at (300, 600) gives a cursor of (255, 348).
	    world.scene.cursor.setIntPosition(world.scene.player.getX()-camera.getIntX(), world.scene.player.getY()-camera.getIntY());
	    // Tells the spatial index which window of the world is on screen.
	    world.scene.spatialIndex.setViewport(world.scene.cursor.getIntX(), world.scene.cursor.getIntY(), world.scene.viewWidth, world.scene.viewHeight);
    }
    
    /**
     * Resume the game loop, if paused.
     */
    protected final void resumeGame()
    {
    	// Clears touchDown so a pick made while paused does not carry over into play.
    	this.paused = false;
    	touchDown = false;
    	// A thread is created only when none exists or the old one has ended, so repeated resumes
    	// do not start duplicates. The same rule applies to the draw thread below.
    	if (this.updateThread == null)
        {
        	this.updateThread = new GameLoopThread2(this);
            this.updateThread.start();            
        } else {
        	if(!this.updateThread.isAlive())
        	{
        		this.updateThread = new GameLoopThread2(this);
    	        this.updateThread.start();
        	}
        }
    	
        if (drawThread == null)
        {
        	drawThread = new GameLoopThread(this);
            drawThread.start();
        } else {
        	if(!drawThread.isAlive())
        	{
        		drawThread = new GameLoopThread(this);
    	        drawThread.start();
        	}
        }
        lastFrameTime = System.nanoTime();
        if (music != null) {
        	// Errors from MediaPlayer, such as an invalid player state, are ignored so that
        	// resuming play still succeeds.
        	try {
        		music.start();
        	} catch (Exception e) {};
        }
    }
    
    /**
     * Pause the game loop.
     */
    protected final void pauseGame()
    {
        // Only the flag and the music change here; neither game thread is stopped.
        paused = true;
        if (music != null) {     
        	try {
        		music.pause();
        	} catch (Exception e) {};
        }
    }

    /**
     * Releases the current level and its sprites.
     */
    public final void releaseLevel()
    {
    	try {
            int j;
            // Does nothing when no level exists, so startLevel can call it before the first level.
            if(world != null){
        	// Zeroes every inventory count and the score, then empties the scene's sprite lists.
        	for (j=0; j < world.scene.collected.length; j++)
        		world.scene.collected[j] = 0;
        	score = 0;
        	 
        	world.scene.herd.clear();
        	world.scene.predators.clear();
        	world.scene.threats.clear();
	       	world.scene.pickups.clear();
	       	// Frees the sound samples; loadSounds creates a new pool for the next level.
	       	world.scene.soundPool.release();
	       	world.scene = null;
	       	world.layers[0] = null;
	       	world.layers[1] = null;
	       	world.layers[2] = null;
	       	world.layers = null;
	       	
	       	world = null;
	       	resultDialog = null;
	       	System.gc();
            }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Clears the clock, levelStarted and levelBuilt, so the new draw thread builds the level again.
     */
    public final void restartDrawThread()
    {
		score = 0;
		levelStarted = false;
		levelBuilt = false;
        // Unlike resumeGame, this starts a new draw thread without checking whether one is still
        // running.
        drawThread = new GameLoopThread(this);
        drawThread.start();            
    }
    
    
    @Override
    public void surfaceChanged(SurfaceHolder hold, int format, int width, int height) {
    	// Starts the draw thread through the byte-tagged constructor, but only if no draw thread
    	// is alive.
    	if (drawThread == null)
        {
        	drawThread = new GameLoopThread(this, (byte) 0);
            drawThread.start();
        } else {
        	if(!drawThread.isAlive())
        	{
        		drawThread = new GameLoopThread(this, (byte) 0);
    	        drawThread.start();
        	}
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	if (drawThread == null)
        {
        	drawThread = new GameLoopThread(this, (byte) 0);
            drawThread.start();
        } else {
        	if(!drawThread.isAlive())
        	{
        		drawThread = new GameLoopThread(this, (byte) 0);
    	        drawThread.start();
        	}
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		//Do Nothing
    }
	
    /*
     * Handles touches on the pause button, the inventory bar and the map.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	try {
	    	float pointX, pointY;
	    	int i;
	    	int j = 0;
	    	
			// Only ACTION_DOWN is handled. Every other action falls through and is still consumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				   
	    		// Raw coordinates are absolute on screen and are scaled into the 528x352 view
	    		// space.
	    		pointX = scaleX * event.getRawX();
	    		pointY = scaleY * event.getRawY();
	    		// The pause button is the 40x40 corner at the bottom right; with the default view
	    		// that is x > 488 and y > 312.
	    		if (pointY > viewHeight-40 && pointX > viewWidth-40) {                
                    if (paused) {
                        resumeGame();
                    } else {
                        pauseGame();
                    }
	    		} else if (paused) {	    		
			        // Adding the cursor turns the view point into world coordinates before the hit
			        // test; -1 means no sprite was hit.
			        i = world.scene.findSpriteAt(Math.round(world.scene.cursor.getIntX() + pointX), Math.round(world.scene.cursor.getIntY() + pointY));
			        touchDown = true;
			        if (i != -1) {
			        	activeSprite = (CollidableSprite) world.scene.spatialIndex.get(i);
			        	switch (activeSprite.state)
			        	{
			        	case 0:	        	
			        		dragStartX = world.scene.herd.size();
			        		dragStartY = activeSprite.state;
			        		break;
			        	case 1:
			        		dragStartX = world.scene.predators.size();
			        		dragStartY = activeSprite.state;
			        		break;
			        	case 2:
			        		dragStartX = world.scene.threats.size();
			        		dragStartY = activeSprite.state;
			        		break;
			        	}
			        }
			        dragStartX = world.scene.cursor.getIntX() + pointX;
			        // Y is flipped against the height of layer 0. For example, a height of 1000
			        // with a cursor Y of 348 and a touch at y 100 gives 552.
			        dragStartY = world.layers[0].getHeight() - pointY - world.scene.cursor.getIntY();
					// Restarts the draw thread if it has ended, so the paused screen keeps
					// updating.
					if (drawThread.isAlive() == false) {
				        drawThread = new GameLoopThread(this);
				        drawThread.start();
					}			
	    			
	    		} else if (pointX < slotSize && level > 1) {	    			
		             if (pointY < rowHeight*1) {
		             	// Tapping the armed slot again disarms it and restores the herd selection.
		             	// Tapping a slot with a nonzero count arms it, and the herd index is saved
		             	// only when switching from the unarmed state. For example, with herd
		             	// member 2 selected, a tap at y 100 saves 2 and arms slot 1, and a second
		             	// tap restores (0, 2).
		             	if (world.scene.touched[0] == 1 && world.scene.touched[1] == 0) {                 		    
		             		world.scene.touched[0] = 0;
		             		world.scene.touched[1] = savedHerdIndex;
		             	} else if (world.scene.collected[0] != 0) {
		             		if (world.scene.touched[0] == 0)
		             			savedHerdIndex = world.scene.touched[1];
		             		world.scene.touched[0] = 1;
		             		world.scene.touched[1] = 0;        		             		
		             	}
		             } else if ((pointY < rowHeight*2)) {
		             	if (world.scene.touched[0] == 1 && world.scene.touched[1] == 1) {
		             		world.scene.touched[0] = 0;
		             		world.scene.touched[1] = savedHerdIndex;
		             	} else if (world.scene.collected[1] != 0) {
		             		if (world.scene.touched[0] == 0)
		             			savedHerdIndex = world.scene.touched[1];
		             		world.scene.touched[0] = 1;
		             		world.scene.touched[1] = 1;
		             	}
		             } else if (pointY < rowHeight*3) {
		             	if (world.scene.touched[0] == 1 && world.scene.touched[1] == 2) {
		             		world.scene.touched[0] = 0;
		             		world.scene.touched[1] = savedHerdIndex;
		             	} else if (world.scene.collected[2] != 0) {
		             		if (world.scene.touched[0] == 0)
		             			savedHerdIndex = world.scene.touched[1];
		             		world.scene.touched[0] = 1;
		             		world.scene.touched[1] = 2;
		             	}
		             } else if (pointY < rowHeight*4) {
		             	if (world.scene.touched[0] == 1 && world.scene.touched[1] == 3) {
		             		world.scene.touched[0] = 0;
		             		world.scene.touched[1] = savedHerdIndex;
		             	} else if (world.scene.collected[3] != 0) {
		             		if (world.scene.touched[0] == 0)
		             			savedHerdIndex = world.scene.touched[1];
		             		world.scene.touched[0] = 1;
		             		world.scene.touched[1] = 3;
		             	}
		             } else if (pointY < rowHeight*5) {
		             	if (world.scene.touched[0] == 1 && world.scene.touched[1] == 4) {
		             		world.scene.touched[0] = 0;
		             		world.scene.touched[1] = savedHerdIndex;
		             	} else if (world.scene.collected[4] != 0) {
		             		if (world.scene.touched[0] == 0)
		             			savedHerdIndex = world.scene.touched[1];
		             		world.scene.touched[0] = 1;
		             		world.scene.touched[1] = 4;
		             	}
		             }                     
	            } else {
	            	// A touch on the map: it uses the armed item when its count is nonzero,
	            	// otherwise it gives an order to the selected herd member.
	            	i = world.scene.findSpriteAt(Math.round(world.scene.cursor.getIntX() + pointX), Math.round(world.scene.cursor.getIntY() + pointY));
	        		if (world.scene.touched[0] != 0 && world.scene.collected[world.scene.touched[1]] != 0) {
		    	        switch(world.scene.touched[1])
		    	        {
		    	        // Slot 0 works only on a tapped herd sprite (state 0). That member gains 1
		    	        // health, one item is used, and the member becomes the selection.
		    	        case 0:			    	        	
		    	        	if (i != -1) {
		    	        		activeSprite = (CollidableSprite) world.scene.spatialIndex.get(i);
		    	        		if (activeSprite.state == 0) {
		    	        			// Finds the tapped sprite's index in the herd by identity.
		    	        			while (activeSprite != world.scene.herd.elementAt(j) && j < world.scene.herd.size())
		                				j++;
		    	        			((CollidableSprite) world.scene.herd.elementAt(j)).health += 1;
		    	        			world.scene.collected[world.scene.touched[1]]--;
		    	        			world.scene.touched[0] = 0;
		    	        			world.scene.touched[1] = j;
		    	       			
		    	        			// A failure while playing the sound is ignored, so the item
		    	        			// still counts as used.
		    	        			try {
		    	        				world.scene.playSound(5);
		    	        			} catch (IllegalStateException e) {
		    	        			} catch (Exception e) {
		    	        			}
		    	        		}
		    	        	}		    	        
		    	        	break;
		    	        // Slot 1 likewise raises a tapped herd member's scale by 1, the value this
		    	        // class passes to steer as that sprite's first argument.
		    	        case 1:		    	        
		    	        	if (i != -1) {    	        		
		    	        		activeSprite = (CollidableSprite) world.scene.spatialIndex.get(i);
		    	        		if (activeSprite.state == 0) {
		    	        			while (activeSprite != world.scene.herd.elementAt(j) && j < world.scene.herd.size())
		                				j++;
		    	        			((CollidableSprite) world.scene.herd.elementAt(j)).scale += 1;
		    	        			world.scene.collected[world.scene.touched[1]]--;
		    	        			world.scene.touched[0] = 0;
		    	        			world.scene.touched[1] = j;
		    	        			
		    	        			try {
		    	        				world.scene.playSound(4);
		    	        			} catch (IllegalStateException e) {
		    	        			} catch (Exception e) {
		    	        			}
		    	        		}
		    	        	}		    	        
		    	        	break;
		    	        case 2:
		    	        	// Holds the world's lock while the new sprite is built and added, so
		    	        	// the lock covers the scene's lists as they change.
		    	        	synchronized(world)
		    	        	{
		    	        		spriteBitmap = BitmapFactory.decodeResource(resources, R.raw.garlic);
			    	        	activeSprite = new CollidableSprite(spriteBitmap, 60, 60);			    	        	
			    	        	activeSprite.track = new IntPairTable();
			    		        // Four corner points of the 60x60 frame.
			    		        activeSprite.track.put(0,0,0);
			    		        activeSprite.track.put(1,0,60);
			    		        activeSprite.track.put(2,60,60);
			    		        activeSprite.track.put(3,60,0);
			    		        // Plays frames 1 to 6, holding each for three ticks.
			    		        activeSprite.setTileOrder(new int[] {1,1,1,2,2,2,3,3,3,4,4,4,5,5,5,6,6,6});			    	        	
			    	        	activeSprite.setAnchor(29, 28);	
					    	   	// Places the top-left corner so that the anchor (29, 28) lands on
					    	   	// the touched world point. A touch at world (400, 200) puts it at
					    	   	// (371, 172).
					    	   	activeSprite.setPosition(pointX + world.scene.cursor.getExactX() - 29, pointY + world.scene.cursor.getExactY() - 28);
					    	   	activeSprite.bounds.setExactPosition(pointX + world.scene.cursor.getExactX(), pointY + world.scene.cursor.getExactY());
					    	   	activeSprite.setAnchor(29, 28);
					    	   	// State 3 keeps the item out of the herd, predator and threat
					    	   	// cases that the touch code handles as states 0 to 2.
					    	   	activeSprite.state = 3;
					    	   	activeSprite.level = 7;
					    	   	activeSprite.scale = 4;
			    	        	world.scene.addSprite(activeSprite, true);
			    	        	world.scene.collected[world.scene.touched[1]]--;
			    	        	world.scene.touched[0] = 0;
			    	        	// The herd may have shrunk while the item was armed, so a stale
			    	        	// saved index falls back to member 0.
			    	        	if(savedHerdIndex < world.scene.herd.size())
			    	        		world.scene.touched[1] = savedHerdIndex;
			    	        	else
			    	        		world.scene.touched[1] = 0;
		    	        	}
		    	        	break;
		    	        // The steak starts beside the player at offset (35, 15). Its bounds hold
		    	        // the touched world point as the target, and steer sends it there using
		    	        // scale 20.
		    	        case 3: 
		    	        	spriteBitmap = BitmapFactory.decodeResource(resources, R.raw.steak);
		    	        	activeSprite = new CollidableSprite(spriteBitmap, 37, 16);
			    	        activeSprite.track = new IntPairTable();
			    	        activeSprite.track.put(0,0,0);
			    	        activeSprite.track.put(1,0,16);
			    	        activeSprite.track.put(2,37,16);
			    	        activeSprite.track.put(3,37,0);
		    	        	activeSprite.setAnchor(33, 8);
		    	        	activeSprite.state = 3;
		    	        	activeSprite.level = 6;
		    	        	activeSprite.scale = 20;		    	        	
		    	        	activeSprite.bounds.setExactPosition(pointX + world.scene.cursor.getExactX(), pointY + world.scene.cursor.getExactY());
		    	        	activeSprite.setPosition(world.scene.player.getX() + 35, world.scene.player.getY() + 15);
		    	        	world.scene.steer(activeSprite.scale, activeSprite);
		    	        	
		    	        	// Pick the steak's frame from its flight direction
		    	        	double angle = Math.atan2(activeSprite.stepY, activeSprite.stepX);
		    	        	// The atan2 angle of its step picks one of four sectors split at ±π/4
		    	        	// and ±3π/4. A step of (0, 5), for example, gives π/2 and so frame 2.
		    	        	if (angle <= 0.7853981633974483 && angle >= -0.7853981633974483) {
		    	        		activeSprite.setTileOrder(new int[] {0});
		    	        	} else if (angle >= 0.7853981633974483 && angle <= 2.356194490192345) {
		    	        		activeSprite.setTileOrder(new int[] {2});
		    	        	} else if (angle <= -0.7853981633974483 && angle >= -2.356194490192345) {
		    	        		activeSprite.setTileOrder(new int[] {3});
		    	        	} else {
		    	        		activeSprite.setTileOrder(new int[] {1});
		    	        	};
		    	        	activeSprite.setOrientation(6);
		    	        	
		    	        	// Here the lock is taken on the spatial index rather than on world.
		    	        	synchronized (world.scene.spatialIndex) {
		    	        		world.scene.addSprite(activeSprite, true);
		    	        	}
		    	        	
		    	        	// Unlike the other items, the steak stays armed until its count
		    	        	// reaches zero, so several can be thrown in a row.
		    	        	world.scene.collected[world.scene.touched[1]]--;
		    	        	if(world.scene.collected[world.scene.touched[1]] <= 0){
		    	        		world.scene.touched[0] = 0;
		    	        		if(savedHerdIndex < world.scene.herd.size())
		    	        			world.scene.touched[1] = savedHerdIndex;
		    	        		else
		    	        			world.scene.touched[1] = 0;
		    	        	}		    	        	
		    	        	break;
		    	        // Same as the garlic case except for the bitmap and level 8.
		    	        case 4:
		    	        	synchronized(world)
		    	        	{
		    	        		spriteBitmap = BitmapFactory.decodeResource(resources, R.raw.sunball);
			    	        	activeSprite = new CollidableSprite(spriteBitmap, 60, 60);
			    	        	activeSprite.track = new IntPairTable();
			    		        activeSprite.track.put(0,0,0);
			    		        activeSprite.track.put(1,0,60);
			    		        activeSprite.track.put(2,60,60);
			    		        activeSprite.track.put(3,60,0);
			    		        activeSprite.setTileOrder(new int[] {1,1,1,2,2,2,3,3,3,4,4,4,5,5,5,6,6,6});
			    	        	activeSprite.setAnchor(29, 28);			    	        	
					    	   	activeSprite.setPosition(pointX + world.scene.cursor.getExactX() - 29, pointY + world.scene.cursor.getExactY() - 28);
					    	   	activeSprite.bounds.setExactPosition(pointX + world.scene.cursor.getExactX(), pointY + world.scene.cursor.getExactY());
					    	   	activeSprite.setAnchor(29, 28);
					    	   	activeSprite.state = 3;
					    	   	activeSprite.level = 8;
					    	   	activeSprite.scale = 4;
			    	        	world.scene.addSprite(activeSprite, true);
			    	        	world.scene.collected[world.scene.touched[1]]--;
			    	        	world.scene.touched[0] = 0;
			    	        	if(savedHerdIndex < world.scene.herd.size())
			    	        		world.scene.touched[1] = savedHerdIndex;
			    	        	else
			    	        		world.scene.touched[1] = 0;
		    	        	}
		    	        	break;
		    	        }
	        		} else {
		    	        if (world.scene.herd.size() > 0) {
		    	        	// The herd may have shrunk since the selection was made, so an index
		    	        	// out of range resets to member 0.
		    	        	if (world.scene.touched[1] >= world.scene.herd.size())
		    	        		world.scene.touched[1] = 0;
		    	        	selectedSprite = (CollidableSprite) world.scene.herd.elementAt(world.scene.touched[1]);	        	            
		    	            if (selectedSprite == null) {
		    	            	// The only path that does not consume the event.
		    	            	return false;
		    	            }
	    			        if (i != -1) {
	    			        	activeSprite = (CollidableSprite) world.scene.spatialIndex.get(i);
	    		            	switch (activeSprite.state)
	    		            	{
	    		            	case 0:
	    		            		// Tapping the selected herd member while busy is false
	    		            		// sets followed to (0, -1) and unlocks it.
	    		            		if(activeSprite == selectedSprite && activeSprite.busy == false){
	    		            			activeSprite.bounds.setIntPosition(0, 0);
	    		            			activeSprite.followed[0] = 0;
	    		    	        		activeSprite.followed[1] = -1;
	    		    	        		activeSprite.locked = false;
	    		            		} else {		    		    						
	    		    						// Tapping another herd member makes it the selection.
	    		    						while (activeSprite != world.scene.herd.elementAt(j) && j < world.scene.herd.size())
	    		                				j++;
	    		    						world.scene.touched[1] = j;	        					    		    						
	    		    				}	        				
	    		            		break;
	    		            	case 1:
	    		            		// For a predator or threat target, followed holds the target's
	    		            		// list (1 for predators, 2 for threats) and its index, for
	    		            		// example (1, 3).
	    		            		while (activeSprite != world.scene.predators.elementAt(j) && j < world.scene.predators.size())
	                    				j++;
	    	        			    	// The selected member's bounds are reset and it is set to
	    	        			    	// follow the tapped sprite; the tapped sprite itself is
	    	        			    	// unlocked.
	    	        			    	selectedSprite.bounds.setIntPosition(0, 0);
    		    	        		selectedSprite.followed[0] = 1;
    		    	        		selectedSprite.followed[1] = j;
	    		    	        	activeSprite.locked = false;
	    		            		break;
	    		            	case 2:
	    		            		while (activeSprite != world.scene.threats.elementAt(j) && j < world.scene.threats.size())
	                    				j++;
	    	        			    	selectedSprite.bounds.setIntPosition(0, 0);
    		    	        		selectedSprite.followed[0] = 2;
    		    	        		selectedSprite.followed[1] = j;
	    		    	        	activeSprite.locked = false;		    		            		
	    		                    break;
	    		            	}
	    			        	
	    			        } else {
	    			        	// Empty ground becomes the selected member's target in world
	    			        	// coordinates, and steer sets its course using the member's scale.
	    			        	selectedSprite.bounds.setExactPosition(pointX + world.scene.cursor.getExactX(), pointY + world.scene.cursor.getExactY());
	    			        	world.scene.steer(selectedSprite.scale, selectedSprite);
	    			        	selectedSprite.locked = false;
	    			        }
		    	        }	    	        	    	        
	        		}
        		}
	    	 }
    	} catch (Exception e) {
    		// Any failure in handling, such as a missing level, is printed and the event is still
    		// consumed.
    		e.printStackTrace();
    	}
        return true;
    }
}
