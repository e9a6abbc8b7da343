/*
 * Builds a help dialog for the current level in the constructor and shows it from its own thread.
 * The constructor reads gameView.level and, for levels 1 to 21, crops or scales one or two images
 * and pairs them with that level's help string. The images come from a raw bitmap resource, or for
 * level 1 from the player's sprite. Image and text sit side by side in a LinearLayout wrapped in a
 * ScrollView. run() then gives this thread a Looper, shows the dialog and keeps the looper
 * running. The shown flag tells callers whether a level-specific view was attached.
 */
package com.DaldeVik.android.arcade.free;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

//This class is to display images and text when starting each level
public final class HelpDialogThread extends Thread{
	
	/**
	 * Supplies the level number, activity, resources and scene to the constructor; package-private
	 * so code holding this thread can reach the view.
	 */
	final GameView gameView;
	/**
	 * True only after a switch case has attached a help view; levels with no case leave it false.
	 */
	public boolean shown = false;
	/**
	 * Holds the title, button and content view until run() builds and shows the dialog, so it must
	 * be fully configured before start().
	 */
	private AlertDialog.Builder builder;
	/**
	 * Outer container that lets long help text scroll; it is given exactly one child, layout, as
	 * ScrollView accepts only one direct child.
	 */
	private ScrollView scrollView;
	/**
	 * Row that puts the image, or imageColumn, to the left of the text, since a LinearLayout is
	 * horizontal by default.
	 */
	private LinearLayout layout;
	private ImageView image;
	/**
	 * Second picture, used only for levels 5, 10 and 14, where it is stacked above image.
	 */
	private ImageView secondImage;
	private TextView text;
	/**
	 * Scratch bitmap reused for each decode; in the two-image levels it is overwritten after the
	 * first crop has been taken from it.
	 */
	private Bitmap bitmap;
	/**
	 * Vertical column that holds secondImage over image in the two-image levels.
	 */
	private LinearLayout imageColumn;
	
	//Constructor takes the GameView reference of the calling class to configure this class
	public HelpDialogThread(GameView gameView){
		this.gameView = gameView;
		// Reset here so a level outside the switch leaves the flag false.
		shown = false;
		builder = new AlertDialog.Builder(gameView.activity);
		builder.setTitle("HELLO!");
		// The dialog's only button; its listener receives this thread as its argument.
		builder.setPositiveButton("Ok", new GameResetListener(this));
		//Source resource images and text from GameView
		switch(gameView.level){
		
		//Level 1
		case 1:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			// Level 1 takes its picture from the live player sprite rather than a resource, so
			// world.scene.player.image must exist before this thread is built; its top-left 35 by
			// 50 pixel region is used.
			image.setImageBitmap(Bitmap.createBitmap(gameView.world.scene.player.image, 0, 0, 35, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_1_help);
			layout.addView(image);
			// The order of addView sets the row order: image on the left, text on the right.
			layout.addView(text);
			scrollView.addView(layout);
			
			// Replaces the dialog's message area with the custom scrolling layout.
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 2
		case 2:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			// Decoded again on every construction; only the top-left 45 by 50 region is shown, so
			// the decoded bitmap must be at least that large or createBitmap throws
			// IllegalArgumentException.
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.brain_box);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 45, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_2_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 3
		case 3:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.speed_box);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 45, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_3_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 4
		case 4:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.tree);
			// The whole tree image is stretched to 40 by 100 pixels with filtering, whatever its
			// source proportions.
			image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 40, 100, true));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_4_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
		
		//Level 5
		case 5:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			// Level 5 shows two pictures, so they go into a vertical column that then sits left of
			// the text.
			imageColumn = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			secondImage = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.z_carpenter);
			secondImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			secondImage.setPadding(2, 2, 2, 2);
			// secondImage already holds the crop from the first decode, so the bitmap field can be
			// reused for the garlic box.
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.garlic_box);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 45, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_5_help);
			// Without a vertical orientation the two images would sit side by side instead of
			// stacked.
			imageColumn.setOrientation(LinearLayout.VERTICAL);
			imageColumn.addView(secondImage);
			imageColumn.addView(image);
			layout.addView(imageColumn);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 6
		case 6:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.garlic);
			// Crops a 60 by 60 square starting 120 pixels from the left edge, covering columns 120
			// to 179 and rows 0 to 59.
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 120, 0, 60, 60));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_6_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 7
		case 7:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.v_nose_plug);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_7_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
		
		//Level 8
		case 8:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.mystery_box);
			// Same 45 by 50 top-left crop as the other box images.
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 45, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_8_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 9
		case 9:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.car);
			// The whole car image is stretched to 80 by 40 pixels, wider than tall.
			image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 80, 40, true));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_9_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 10
		case 10:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			// Same two-image layout as level 5, with the steak box in place of the garlic box.
			imageColumn = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			secondImage = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.z_carpenter);
			secondImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			secondImage.setPadding(2, 2, 2, 2);
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.steak_box);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 45, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_10_help);
			imageColumn.setOrientation(LinearLayout.VERTICAL);
			imageColumn.addView(secondImage);
			imageColumn.addView(image);
			layout.addView(imageColumn);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 11
		case 11:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.steak);
			// Crops a small 17 by 16 region at x 20, y 48, covering pixels 20 to 36 across and 48
			// to 63 down.
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 20, 48, 17, 16));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_11_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 12
		case 12:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.v_armor);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_12_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
		
		//Level 13
		case 13:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.h2_right);
			// The whole image is scaled to 40 by 42 pixels with filtering; level 17 uses the same
			// size.
			image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 40, 42, true));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_13_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 14
		case 14:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			imageColumn = new LinearLayout(gameView.getContext());
			// secondImage is created before image here, unlike levels 5 and 10; only the addView
			// order below decides the layout.
			secondImage = new ImageView(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.z_blacksmith);
			secondImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			secondImage.setPadding(2, 2, 2, 2);
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.sunball_box);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 45, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_14_help);
			imageColumn.setOrientation(LinearLayout.VERTICAL);
			imageColumn.addView(secondImage);
			imageColumn.addView(image);
			layout.addView(imageColumn);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 15
		case 15:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.office);
			// The whole office image is squeezed or stretched into a 100 by 100 square.
			image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 100, 100, true));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_15_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 16
		case 16:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.z_vanhelsing);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_16_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 17
		case 17:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.h2_cop_right);
			image.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 40, 42, true));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_17_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 18
		case 18:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.sunball);
			// The crop starts at x 180, one 60-pixel step further than the level 6 garlic crop;
			// level 20 shows identical content.
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 180, 0, 60, 60));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_18_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 19
		case 19:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.p3);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_19_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 20
		case 20:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.sunball);
			// Same sunball crop as level 18.
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 180, 0, 60, 60));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_20_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
			
		//Level 21
		case 21:
			scrollView = new ScrollView(gameView.getContext());
			layout = new LinearLayout(gameView.getContext());
			image = new ImageView(gameView.getContext());
			bitmap = BitmapFactory.decodeResource(gameView.resources, R.raw.v_dracula);
			image.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, 35, 50));
			image.setPadding(2, 2, 2, 2);
			text = new TextView(gameView.getContext());
			text.setText(R.string.level_21_help);
			layout.addView(image);
			layout.addView(text);
			scrollView.addView(layout);
			
			builder.setView(scrollView);
			
			shown = true;
			break;
		}
	}
	
	@Override
	public final void run(){
		// Creating a dialog needs a Looper on the creating thread; without prepare, show() on this
		// non-UI thread throws a RuntimeException.
		Looper.prepare();
		
		// Creates and shows the dialog from builder; its internal handlers are bound to this
		// thread's looper.
		builder.show();
		
		// Blocks here processing messages for as long as the looper runs, which keeps this thread
		// alive while the dialog is up.
		Looper.loop();
	}
}
