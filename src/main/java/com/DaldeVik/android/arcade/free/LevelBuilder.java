/*
 * Builds one playable level from a bundled XML resource. The constructor walks the pull parser
 * until it finds the level tag whose number matches, then turns each child tag into a sprite or
 * into terrain column data until that level ends. Each image name goes through loadImage, which
 * caches the bitmap in the scene and records a type; applyTypeToSprite then turns that type into a
 * four-point track on currentSprite, so each sprite must be created between its own loadImage call
 * and applyTypeToSprite. Tags named sec write per-column heights into tops and sizes through
 * fillColumns, and only after parsing does buildLayers paint those columns into three tile maps,
 * each taking every third column, and register them with the scene.
 */
package com.DaldeVik.android.arcade.free;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.Serializable;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.tilemap.sprite.IntPairTable;
import app.tilemap.sprite.TileMap;

public final class LevelBuilder implements GameConstants, Serializable {
	//Resource names
	private String currentImage;	
	/**
	 * Set in the constructor before any loadImage call, which needs it to resolve and decode
	 * images.
	 */
	private Resources resources;
	private String resourcePrefix = "com.DaldeVik.android.ZvV:raw/";
	//Track values per type
	private int[][] trackXs = {{55, 5, 0, 0, 2, 0, 0, 0, 0, 0, 5, 40, 20, 0, 0, 20, 10, 0, 5, 55, 35, 5, 0, 15},
								 {225, 30, 125, 30, 3, 0, 1, 47, 7, 50, 75, 140, 180, 175, 85, 65, 90, 5, 35, 70, 50, 5, 175, 75},
								 {395, 40, 155, 155, 63, 9, 50, 48, 35, 120, 120, 440, 360, 730, 430, 165, 160, 14, 65, 90, 70, 30, 730, 75},
								 {356, 15, 30, 125, 62, 9, 44, 0, 28, 70, 50, 420, 330, 700, 410, 150, 135, 9, 35, 75, 55, 26, 700, 20}
								 };
	/**
	 * Works together with trackXs. Each of the four rows holds one value per type column, so a
	 * type index picks a column and row k of both tables becomes the k-th point of a track. For
	 * barnType, 0, the points are (55,310), (225,390), (395,285) and (356,265).
	 */
	private int[][] trackYs = {{310, 40, 50, 55, 28, 30, 53, 37, 40, 110, 55, 195, 150, 410, 250, 130, 140, 40, 30, 160, 150, 30, 706, 45},
								{390, 40, 75, 75, 38, 80, 65, 62, 45, 120, 120, 275, 275, 710, 400, 165, 165, 45, 40, 173, 163, 47, 1006, 45},
								{285, 20, 50, 50, 38, 80, 33, 52, 35, 55, 110, 245, 250, 620, 340, 140, 130, 40, 20, 165, 155, 45, 916, 30},
								{265, 20, 25, 25, 28, 30, 25, 30, 30, 45, 45, 220, 220, 600, 320, 130, 120, 35, 10, 152, 142, 30, 896, 30}
								}; 
	/**
	 * Column indexes into trackXs and trackYs. The 24 values 0 to 23 match the 24 entries in each
	 * table row.
	 */
	private int barnType = 0, boxType = 1, carType = 2, carLeftType = 3, fenceRzType = 4, fenceRtType = 5, fenceHtType = 6, 
				fenceFtType = 7, grassType = 8, h2Type = 9, h2RightType = 10, houseBlueRightType = 11, houseGreenRightType = 12,
				officeType = 13, residentialType = 14, shedType = 15, shedRightType = 16, mailboxType = 17, shrubberyType = 18,
				treeType = 19, treeDeadType = 20, pedestrianType = 21, skyscraperType = 22, cowBoxType = 23;
	/**
	 * -1 means the last image name matched no type, so applyTypeToSprite leaves the sprite's track
	 * as it is.
	 */
	private int currentType = -1;
	//Level structure
	public GameScene scene;
	/**
	 * Per-column platform top, counted in rows up from the map's bottom edge; buildLayers turns it
	 * into the row index rows - tops[i]. Entries stay 0 until a sec tag covers them.
	 */
	public int[] tops;
	/**
	 * Per-column platform thickness in rows. buildLayers treats a value above 2 as a peak and a
	 * value of 1 as a thin ledge that gets extra tiles.
	 */
	public int[] sizes;
	/**
	 * Map dimensions read from the level tag. They size the three TileMaps, and sizeX also sizes
	 * tops and sizes.
	 */
	private int sizeX;
	private int sizeY;
	/**
	 * Read from the level tag and passed unchanged to each TileMap.
	 */
	public int tileX;
	public int tileY;
	/**
	 * Terrain column i is painted into layers[i % 3]. The three maps are offset vertically by 0,
	 * 11 and 22 in the constructor.
	 */
	public TileMap[] layers = new TileMap[3];
	/**
	 * Sprite being built for the current tag. applyTypeToSprite writes to it, so each tag must
	 * assign it before that call.
	 */
	private CollidableSprite currentSprite;
	
	/**
	 * Parses level number level and places the player at x, with y measured up from the map's
	 * bottom. Positions, frame sizes, anchors and types live in locals declared outside the loop,
	 * so a tag that omits an attribute reuses the value from the earlier tag that set it.
	 */
	LevelBuilder(int level, int hard, int x, int y, Context context) {
		scene = new GameScene(context);
		Random random = new Random();
		int localIndex = 0, type = 0;
		int locX = 0, locY = 0, destX = 0, destY = 0, refX = 0, refY = 0, frameWidth = 0, frameHeight = 0;
		int qty;
		int start = 0, dir = 0, end = 0;
		Rect initColl = new Rect();
		resources = context.getResources();
		// level2 is the source when hard is 0, and level3 otherwise.
		XmlResourceParser parser = resources.getXml(hard == 0 ? R.xml.level2 : R.xml.level3);
		boolean levelFound = false, done = false;
		try {
			int eventType = parser.getEventType();
			// done ends the loop at the chosen level's end, so tags for later levels are never
			// read.
			while (done == false && eventType != XmlPullParser.END_DOCUMENT) {
				// Until the matching level tag is found, every other event is skipped.
				if(levelFound == false) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							if(parser.getName().toLowerCase().equals("level")) {
								int attributeCount = parser.getAttributeCount();
								for(int i = 0; i < attributeCount; i++) {
									String attrName = parser.getAttributeName(i);
									String attrValue = parser.getAttributeValue(i);
									if(attrName.equals("number")) {
										// A mismatched number breaks out of the attribute loop, so
										// attributes listed after it are not read. Attributes
										// listed before it are still applied, including an image
										// load into the first scene.
										if(Integer.parseInt(attrValue) != level) break;
										levelFound = true;
									} else if(attrName.equals("image")) {
										localIndex = loadImage(attrValue);
									} else if(attrName.equals("tileX")) {
										tileX = Integer.parseInt(attrValue);
									} else if(attrName.equals("tileY")) {
										tileY = Integer.parseInt(attrValue);
									} else if(attrName.equals("sizeX")) {
										sizeX = Integer.parseInt(attrValue);
									} else if(attrName.equals("sizeY")) {
										sizeY = Integer.parseInt(attrValue);
									}
								}
								if(levelFound) {
									// Both arrays have sizeX+1 entries; buildLayers also reads
									// sizes[i+1] for the column after i.
									tops = new int[sizeX+1];
									sizes = new int[sizeX+1];
									// All three layers share the bitmap named by the level tag's
									// image attribute, which sits in the first scene's image list.
									layers[0] = new TileMap(sizeX, sizeY, (Bitmap)scene.images.get(localIndex), tileX, tileY);
									layers[1] = new TileMap(sizeX, sizeY, (Bitmap)scene.images.get(localIndex), tileX, tileY);
									layers[2] = new TileMap(sizeX, sizeY, (Bitmap)scene.images.get(localIndex), tileX, tileY);
									//Layers[1] is the topmost layer;
									layers[1].setPosition(0,0);
									layers[2].setPosition(0,11);
									layers[0].setPosition(0,22);
									// The scene is replaced only after the layers have taken their
									// bitmap. The player and every sprite from the child tags then
									// load their images into this new scene's cache.
									scene = new GameScene(context);
									// Loading scientist also sets currentType to pedestrianType,
									// and that is the column the player's track below is read
									// from.
									localIndex = loadImage("scientist");
									scene.player = new CollidableSprite((Bitmap)scene.images.get(localIndex), 35, 50);
									scene.player.setAnchor(15,41);
									// y is flipped against the map height, as locY is for sprites.
									// With a height of 800, a y of 100 puts the player at 700.
									scene.player.setPosition(x, (layers[0].getHeight()-y));
									scene.player.health = 1.0;
									scene.player.scale = 1;
									//Add track for the current type
									int[] xs = {trackXs[0][currentType], trackXs[1][currentType], trackXs[2][currentType], trackXs[3][currentType]};
									int[] ys = {trackYs[0][currentType], trackYs[1][currentType], trackYs[2][currentType], trackYs[3][currentType]};
									scene.player.track = new IntPairTable(xs, ys);
									//Add player to game scene
									scene.spatialIndex.addAt(scene.player, 0);
								}
							} 
						default:
							break;
					}
				} else {  
					switch(eventType) {
					case XmlPullParser.END_TAG:
						// This end-tag match is case-sensitive, unlike the start-tag checks, which
						// lowercase the name first.
						if(parser.getName().equals("level")) done = true;
						break;
					case XmlPullParser.START_TAG:
						String tagName = parser.getName().toLowerCase(); 
						// A second level start tag inside the chosen level also ends parsing.
						if(tagName.equals("level")) {
							done = true;
						} else if(tagName.equals("bac")) {
							int attributeCount = parser.getAttributeCount();
							qty = 0;
							int wait = -1;
							for(int i = 0; i < attributeCount; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if(attrName.equals("image")) {
									localIndex = loadImage(attrValue);
									// Images whose names start with fe get type 1 to 4 from their
									// last two letters, and any other image gets 0. An fe name
									// with none of those endings keeps the type from an earlier
									// tag.
									if(attrValue.substring(0, 2).equalsIgnoreCase("fe")) {
										if(attrValue.substring(attrValue.length()-2).equalsIgnoreCase("rz"))
											type = 1;
										else if(attrValue.substring(attrValue.length()-2).equalsIgnoreCase("ft"))
											type = 2;
										else if(attrValue.substring(attrValue.length()-2).equalsIgnoreCase("ht"))
											type = 3;
										else if(attrValue.substring(attrValue.length()-2).equalsIgnoreCase("rt"))
											type = 4;
									} else {
										type = 0;
									}
								}
								else if(attrName.equals("locX")) 
									locX = Integer.parseInt(attrValue);									
								else if(attrName.equals("locY")) {
									locY = Integer.parseInt(attrValue);
									// The file measures positions up from the map's bottom edge;
									// subtracting from the map height gives the top-down
									// coordinate, so 100 on a map 800 high becomes 700.
									locY = layers[0].getHeight()-locY;
								}									
								else if(attrName.equals("collLeft")) 
									initColl.left = Integer.parseInt(attrValue);					
								else if(attrName.equals("collTop")) 
									initColl.top = Integer.parseInt(attrValue);	
								else if(attrName.equals("collRight")) 
									initColl.right = Integer.parseInt(attrValue);	
								else if(attrName.equals("collBottom")) 
									initColl.bottom = Integer.parseInt(attrValue);	
								else if(attrName.equals("refX"))
									refX = Integer.parseInt(attrValue);
								else if(attrName.equals("refY"))
									refY = Integer.parseInt(attrValue);
								else if(attrName.equals("wait"))
									wait = Integer.parseInt(attrValue);
								else if(attrName.equals("qty"))
									qty = Integer.parseInt(attrValue);
							}
							// The wait default of -1 goes into waitTicks and qty goes into quantity.
							// The other fields of this sprite reuse generic fields too.
							currentSprite = new CollidableSprite((Bitmap)scene.images.get(localIndex));
							currentSprite.setPosition(locX, locY);
							// Each tag kind gets its own state: bac 4, obj 3, per 2, vam 1 and zom
							// 0.
							currentSprite.state = 4;
							// For this tag, level holds the fence type taken from the image name.
							currentSprite.level = type;
							currentSprite.waitTicks = wait;
							currentSprite.quantity = qty;
							currentSprite.setAnchor(refX, refY);
							applyTypeToSprite();
							scene.addSprite(currentSprite, false);
							// Resets dir so that a later sec tag without a dir attribute fills in
							// column mode.
							dir = 0;
						} else if(tagName.equals("per")) {
							double speed = 0.5;
							int attributeCount = parser.getAttributeCount();
							// Anchor, wait and type are reset for every per tag. A bac or obj tag
							// that omits refX or refY keeps whatever the previous tag left,
							// including these 15 and 41.
							refX = 15;
							refY = 41;
							int wait = 0;
							type = 0;
							for(int i = 0; i < attributeCount; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if(attrName.equals("image"))
									localIndex = loadImage(attrValue);
								else if(attrName.equals("frameWidth")) 
									frameWidth = Integer.parseInt(attrValue);
								else if(attrName.equals("frameHeight"))
									frameHeight = Integer.parseInt(attrValue);	
								else if(attrName.equals("locX")) 
									locX = Integer.parseInt(attrValue);									
								else if(attrName.equals("locY")) {
									locY = Integer.parseInt(attrValue);
									locY = layers[0].getHeight()-locY;
								}								
								else if(attrName.equals("collLeft")) 
									initColl.left = Integer.parseInt(attrValue);					
								else if(attrName.equals("collTop")) 
									initColl.top = Integer.parseInt(attrValue);	
								else if(attrName.equals("collRight")) 
									initColl.right = Integer.parseInt(attrValue);	
								else if(attrName.equals("collBottom")) 
									initColl.bottom = Integer.parseInt(attrValue);	
								else if(attrName.equals("destX"))
									destX = Integer.parseInt(attrValue);							
								else if(attrName.equals("destY")) {
									destY = Integer.parseInt(attrValue);
									destY = layers[0].getHeight()-destY;
								}
								else if(attrName.equals("refX"))
									refX = Integer.parseInt(attrValue);
								else if(attrName.equals("refY"))
									refY = Integer.parseInt(attrValue);
								else if(attrName.equals("type"))
									type = Integer.parseInt(attrValue);
								else if(attrName.equals("speed"))
									speed = Double.parseDouble(attrValue);
								else if(attrName.equals("wait"))
									wait = Integer.parseInt(attrValue);
							}
							currentSprite = new CollidableSprite((Bitmap)scene.images.get(localIndex), frameWidth, frameHeight);
							currentSprite.setPosition(locX, locY);
							// For this tag, bounds carries the destination point, with destY
							// flipped by the map height like locY.
							currentSprite.bounds.setIntPosition(destX, destY);
							currentSprite.setAnchor(refX, refY);
							currentSprite.state = 2;
							// The speed attribute, 0.5 when omitted, is stored in scale, and steer
							// receives that same value.
							currentSprite.scale = speed;
							currentSprite.health = 0;
							currentSprite.level = type;
							currentSprite.waitTicks = wait;
							applyTypeToSprite();
							scene.addSprite(currentSprite,false);								
							// steer runs only after addSprite, once the sprite is in the scene.
							scene.steer(currentSprite.scale, currentSprite);
						} else if(tagName.equals("vam")) {
							int attributeCount = parser.getAttributeCount();
							// wait resets for each vam tag but type does not, so an omitted type
							// reuses the previous tag's value.
							int wait = 0;
							for(int i = 0; i < attributeCount; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if(attrName.equals("image"))
									localIndex = loadImage(attrValue);
								else if(attrName.equals("frameWidth")) 
									frameWidth = Integer.parseInt(attrValue);
								else if(attrName.equals("frameHeight"))
									frameHeight = Integer.parseInt(attrValue);	
								else if(attrName.equals("locX")) 
									locX = Integer.parseInt(attrValue);									
								else if(attrName.equals("locY")) {
									locY = Integer.parseInt(attrValue);
									locY = layers[0].getHeight()-locY;
								}								
								else if(attrName.equals("collLeft")) 
									initColl.left = Integer.parseInt(attrValue);					
								else if(attrName.equals("collTop")) 
									initColl.top = Integer.parseInt(attrValue);	
								else if(attrName.equals("collRight")) 
									initColl.right = Integer.parseInt(attrValue);	
								else if(attrName.equals("collBottom")) 
									initColl.bottom = Integer.parseInt(attrValue);			
								else if(attrName.equals("destX"))
									destX = Integer.parseInt(attrValue);							
								else if(attrName.equals("destY")) {
									destY = Integer.parseInt(attrValue);
									destY = layers[0].getHeight()-destY;
								}
								else if(attrName.equals("type"))
									type = Integer.parseInt(attrValue);
								else if(attrName.equals("wait"))
									wait = Integer.parseInt(attrValue);
							}
							//Initialize
							currentSprite = new CollidableSprite((Bitmap)scene.images.get(localIndex), frameWidth, frameHeight);
							currentSprite.setPosition(locX, locY);
							currentSprite.state = 1;
							// The anchor is fixed at 15, 41; refX and refY are not read for this
							// tag.
							currentSprite.setAnchor(15, 41);
							// For this tag destX and destY are the point it makes for. destY
							// is still flipped by the map height, like a position.
							currentSprite.bounds.setIntX(destX);
							currentSprite.bounds.setIntY(destY);				
							currentSprite.level = type;
							// type indexes vampireHealth and vampireSpeeds, so it must lie within
							// those tables. An omitted type keeps the previous tag's value.
							currentSprite.health = vampireHealth[currentSprite.level];
							currentSprite.scale = vampireSpeeds[currentSprite.level];	
							currentSprite.waitTicks = wait;
							applyTypeToSprite();
							scene.addSprite(currentSprite,false);
						} else if(tagName.equals("zom")) {
							int attributeCount = parser.getAttributeCount();
							for(int i = 0; i < attributeCount; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if(attrName.equals("image"))
									localIndex = loadImage(attrValue);
								else if(attrName.equals("frameWidth")) 
									frameWidth = Integer.parseInt(attrValue);
								else if(attrName.equals("frameHeight"))
									frameHeight = Integer.parseInt(attrValue);	
								else if(attrName.equals("collLeft")) 
									initColl.left = Integer.parseInt(attrValue);					
								else if(attrName.equals("collTop")) 
									initColl.top = Integer.parseInt(attrValue);	
								else if(attrName.equals("collRight")) 
									initColl.right = Integer.parseInt(attrValue);	
								else if(attrName.equals("collBottom")) 
									initColl.bottom = Integer.parseInt(attrValue);
								else if(attrName.equals("type"))
									type = Integer.parseInt(attrValue);
							}
							//Place around the player, spaced by the number of followers
							currentSprite = new CollidableSprite((Bitmap)scene.images.get(localIndex), frameWidth, frameHeight);
							// Zombies are placed relative to scene.player. The player always
							// exists here because it is created when the level tag matches, before
							// any child tag is read.
							currentSprite.state = 0;
							// The offset sits on a 30-pixel circle around the player. With no
							// followers the angle is about 0.209 rad, giving an offset of about
							// (29.35, 6.22). Each follower already added moves the next one by
							// about 0.393 rad. herd.size() is read before addSprite, so each
							// new zombie gets the next slot.
							currentSprite.setPosition(scene.player.getX() + 30.0*Math.cos(0.20899816339744826 - 0.39269908169872414*scene.herd.size()),
									scene.player.getY() + 30.0*Math.sin(0.20899816339744826 - 0.39269908169872414*scene.herd.size()));
							currentSprite.setAnchor(15, 41);
							// Unlike per and vam tags, no position or destination attributes are
							// read here; the destination in bounds starts at zero.
							currentSprite.bounds.setIntPosition(0, 0);
							currentSprite.followed[0] = 0;
							currentSprite.followed[1] = -1;
							currentSprite.level = type;
							// type indexes zombieHealth and zombieSpeeds from GameConstants, so it
							// must lie within those tables.
							currentSprite.health = zombieHealth[currentSprite.level];
							currentSprite.scale = zombieSpeeds[currentSprite.level];
							applyTypeToSprite();
							// Zombies are always added with true, which is the flag that puts them
							// among the herd.
							scene.addSprite(currentSprite, true);
						} else if(tagName.equals("sec")) {
							int attributeCount = parser.getAttributeCount();
							for(int i = 0; i < attributeCount; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								// dir, start and end persist between sec tags, so an omitted
								// attribute reuses the last value. dir is also reset to 0 by every
								// bac tag.
								if(attrName.equals("dir")) 
									dir = Integer.parseInt(attrValue);
								else if(attrName.equals("start")) 
									start = Integer.parseInt(attrValue);	
								else if(attrName.equals("end")) 
									end = Integer.parseInt(attrValue);	
							}
							fillColumns(dir, start, end);
						} else if(tagName.equals("obj")) {
							int attributeCount = parser.getAttributeCount();
							// qty defaults to 1 for objects and is stored in quantity.
							qty = 1;
							boolean mysteryBox = false;
							for(int i = 0; i < attributeCount; i++) {
								String attrName = parser.getAttributeName(i);
								String attrValue = parser.getAttributeValue(i);
								if(attrName.equals("image")) {
									localIndex = loadImage(attrValue);
									// Only the exact name mystery_box sets the flag. loadImage
									// classifies it as boxType because of its box suffix.
									if(attrValue.equals("mystery_box")) mysteryBox = true;
								}
								else if(attrName.equals("frameWidth")) 
									frameWidth = Integer.parseInt(attrValue);
								else if(attrName.equals("frameHeight"))
									frameHeight = Integer.parseInt(attrValue);	
								else if(attrName.equals("locX")) 
									locX = Integer.parseInt(attrValue);									
								else if(attrName.equals("locY")) {
									locY = Integer.parseInt(attrValue);
									locY = layers[0].getHeight()-locY;
								}								
								else if(attrName.equals("collLeft")) 
									initColl.left = Integer.parseInt(attrValue);					
								else if(attrName.equals("collTop")) 
									initColl.top = Integer.parseInt(attrValue);	
								else if(attrName.equals("collRight")) 
									initColl.right = Integer.parseInt(attrValue);	
								else if(attrName.equals("collBottom")) 
									initColl.bottom = Integer.parseInt(attrValue);	
								else if(attrName.equals("refX"))
									refX = Integer.parseInt(attrValue);
								else if(attrName.equals("refY"))
									refY = Integer.parseInt(attrValue);
								else if(attrName.equals("type"))
									type = Integer.parseInt(attrValue);
								else if(attrName.equals("qty"))
									qty = Integer.parseInt(attrValue);
							}
							//Initialize - store qty in quantity
							currentSprite = new CollidableSprite((Bitmap)scene.images.get(localIndex), frameWidth, frameHeight);
							currentSprite.setPosition(locX, locY);
							currentSprite.state = 3;
							currentSprite.setAnchor(refX, refY);
							currentSprite.level = type;
							currentSprite.quantity = qty;
							// Type 5 is replaced by a random level from 0 to 4, and its frames
							// start at level*7, so a roll of 2 uses frames 14 to 20. This test
							// runs before the mysteryBox test, so a mystery_box with type 5 is
							// randomised too.
							if(currentSprite.level == 5) {
								currentSprite.level = random.nextInt(5);
								int firstFrame = currentSprite.level*7;
								// The order has 30 steps: the first and last frames appear once,
								// frames 1 to 4 five times each, and frame 5 eight times.
								int[] baseOrder = {firstFrame+0, 
										firstFrame+1, firstFrame+1, firstFrame+1, firstFrame+1, firstFrame+1,
										firstFrame+2, firstFrame+2, firstFrame+2, firstFrame+2, firstFrame+2, 
										firstFrame+3, firstFrame+3, firstFrame+3, firstFrame+3, firstFrame+3, 
										firstFrame+4, firstFrame+4, firstFrame+4, firstFrame+4, firstFrame+4, 
										firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, 
										firstFrame+6};
								currentSprite.setTileOrder(baseOrder);
							} else if(mysteryBox) {
								// A mystery_box of any other type uses the same 30-step order
								// starting at frame type*7; type 3 gives frames 21 to 27.
								int firstFrame = currentSprite.level*7;
								int[] baseOrder = {firstFrame+0, 
										firstFrame+1, firstFrame+1, firstFrame+1, firstFrame+1, firstFrame+1,
										firstFrame+2, firstFrame+2, firstFrame+2, firstFrame+2, firstFrame+2, 
										firstFrame+3, firstFrame+3, firstFrame+3, firstFrame+3, firstFrame+3, 
										firstFrame+4, firstFrame+4, firstFrame+4, firstFrame+4, firstFrame+4, 
										firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, firstFrame+5, 
										firstFrame+6};
								currentSprite.setTileOrder(baseOrder);
							} else if(currentSprite.level == 9) {
								// Type 9 uses a 17-step order over frames 0 to 6, with frames 1 to
								// 5 repeated three times each.
								int[] baseOrder = {0,
										1,1,1,
										2,2,2,
										3,3,3,
										4,4,4,
										5,5,5,
										6};
								currentSprite.setTileOrder(baseOrder);
							} else {
								// Every other type steps through frames 0 to 6 in the same 30-step
								// pattern as above.
								int[] baseOrder = {0,
										1,1,1,1,1,
										2,2,2,2,2,
										3,3,3,3,3,
										4,4,4,4,4,
										5,5,5,5,5,5,5,5, 
										6};
								currentSprite.setTileOrder(baseOrder);
							}
							applyTypeToSprite();
							// The false flag keeps objects out of the herd.
							scene.addSprite(currentSprite, false);
						}
						default:
							break;
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// XML or I/O failures become an unchecked RuntimeException, so construction fails.
			throw new RuntimeException("Cannot parse XML");
		} catch (IOException e) {
			throw new RuntimeException("Cannot parse XML");
		} catch (SecurityException e) {
			// SecurityException and IllegalArgumentException, which includes NumberFormatException
			// from a malformed number, are only printed. Parsing stops there, and buildLayers
			// still runs on whatever was read.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
		     // Close the xml file
		     parser.close();
		}
		//Now that we're done with our initial parse, build the level
		buildLayers();
	}
	
	/**
	 * imageNames holds image names and images holds their bitmaps at the same index, so each name
	 * is decoded once per scene. The method also sets currentImage and currentType for the next
	 * applyTypeToSprite.
	 */
	private int loadImage(String attrValue) {
		currentImage = attrValue;
		// The index is looked up again after the add, so it is valid for new names and cached
		// names alike.
		if(scene.imageNames.indexOf(attrValue) == -1) {
			scene.imageNames.add(attrValue);
			// getIdentifier resolves the name among the raw resources of the
			// com.DaldeVik.android.arcade.free package.
			scene.images.add(BitmapFactory.decodeResource(resources, resources.getIdentifier("com.DaldeVik.android.arcade.free:raw/" + attrValue, null, null)));
		}
		int localIndex = scene.imageNames.indexOf(attrValue);
		//Type of the loaded image
		if(attrValue.equals("barn_right"))  {
			currentType = barnType;
		} else if(attrValue.equals("p1") || attrValue.equals("p2") || attrValue.equals("p3") || attrValue.equals("p4") || attrValue.equals("p5")) {
			currentType = pedestrianType;
		} else if(attrValue.equals("h2") || attrValue.equals("h2_cop")) {
			currentType = h2Type;
		} else if(attrValue.equals("car") || attrValue.equals("car_cop")) {
			currentType = carType;
		 } else if(attrValue.equals("car_left") || attrValue.equals("car_cop_left")) {
			currentType = carLeftType;
		} else if(attrValue.substring(0, 3).equals("fen") && attrValue.substring(attrValue.length()-2).equals("rz")) {
			currentType = fenceRzType;
		} else if(attrValue.substring(0, 3).equals("fen") && attrValue.substring(attrValue.length()-2).equals("rt")) {
			currentType = fenceRtType;
		} else if(attrValue.substring(0, 3).equals("fen") && attrValue.substring(attrValue.length()-2).equals("ht")) {
			currentType = fenceHtType;
		} else if(attrValue.substring(0, 3).equals("fen") && attrValue.substring(attrValue.length()-2).equals("ft")) {
			currentType = fenceFtType;
		} else if(attrValue.substring(0, 3).equals("gra")) {
			currentType = grassType;
		} else if(attrValue.equals("h2_right") || attrValue.equals("h2_cop_right")) {
			currentType = h2RightType;
		} else if(attrValue.equals("house_blue_right")) {
			currentType = houseBlueRightType;
		} else if(attrValue.equals("house_green_right")) {
			currentType = houseGreenRightType;
		} else if(attrValue.equals("office")) {
			currentType = officeType;
		} else if(attrValue.substring(0, 3).equals("res")) {
			currentType = residentialType;
		} else if(attrValue.equals("office") || attrValue.equals("parking_garage")) {
			currentType = officeType;
		} else if(attrValue.equals("skyscraper")) {
			currentType = skyscraperType;
		} else if(attrValue.equals("shed")) {
			currentType = shedType;
		} else if(attrValue.equals("shed_right")) {
			currentType = shedRightType;
		} else if(attrValue.equals("mailbox")) {
			currentType = mailboxType;
		} else if(attrValue.equals("shrubbery")) {
			currentType = shrubberyType;
		} else if(attrValue.equals("tree")) {
			currentType = treeType;
		} else if(attrValue.equals("tree_dead")) {
			currentType = treeDeadType;
		} else if(attrValue.equals("cow_box")) {
			currentType = cowBoxType;
		} else if(attrValue.substring(attrValue.length()-3).equals("box") || attrValue.equals("lab")) {
			currentType = boxType;
		} else if(attrValue.substring(0, 2).equals("v_") || attrValue.substring(0, 2).equals("z_") || attrValue.equals("scientist")) {
			currentType = pedestrianType;
		} else {
			currentType = -1;
		}
		return localIndex;
	}
	
	/**
	 * Reads the name and type from the most recent loadImage, so a tag without an image attribute
	 * reuses the previous tag's. For treeType, 19, the track points are (55,160), (70,173),
	 * (90,165) and (75,152).
	 */
	private void applyTypeToSprite() {
		currentSprite.sourceName = currentImage;
		if(currentType >= 0) {
			int[] xs = {trackXs[0][currentType], trackXs[1][currentType], trackXs[2][currentType], trackXs[3][currentType]};
			int[] ys = {trackYs[0][currentType], trackYs[1][currentType], trackYs[2][currentType], trackYs[3][currentType]};
			currentSprite.track = new IntPairTable(xs, ys);
		}
	}
	
	/**
	 * Writes tops and sizes for one sec tag. Modes 0 and 2 derive each column from the one before
	 * it, so column start-1 must already hold its final top. A dir other than 0, 1 or 2 changes
	 * nothing.
	 */
	private void fillColumns(int dir, int start, int end) {
		// The cap applies in every mode, including peak mode, where end is a thickness rather than
		// a column.
		if(end > layers[0].getColumns()) end = layers[0].getColumns();
		switch(dir) {
			// Lays a 2-thick platform that stays level where i % 3 == 1 and climbs one row
			// elsewhere, starting at 2 at column 0. Columns 0 to 4 get tops 2, 2, 3, 4, 4.
			case 0: //Column
				for(int i = start; i <= end; i++) {
					if(i != 0) {
						if(i % 3 == 1) {
							tops[i] = tops[i-1];
						} else {
							tops[i] = tops[i-1]+1;
						}
						sizes[i] = 2;
					} else {
						tops[i] = 2;
						sizes[i] = 2;
					}
				}
				break;
			// Here end is the peak's thickness. With tops[4] = 4 and end = 6, column 5 gets top 4
			// + 6 - 1 = 9 and size 6; where start % 3 == 1 the top is one lower. Column 0 never
			// becomes a peak.
			case 1: //Peak
				if(start != 0) {
					tops[start] = tops[start-1] + end-1;
					if(start % 3 == 1) tops[start] = tops[start]-1;
					sizes[start] = end;
				}
				break;
			// Lays a 1-thick ledge whose top wobbles. twice flips after each nonzero column: the
			// top drops a row where i % 3 == 1 while twice is set, and rises a row elsewhere while
			// it is clear. Columns 0 to 4 get tops 2, 1, 2, 2, 2.
			case 2: //Corridor
				boolean twice = true;
				for(int i = start; i <= end; i++) {
					sizes[i] = 1;
					if(i != 0) {
						switch(i % 3) {
							case 0: 
							case 2:
								if(twice == false) { 
									tops[i] = tops[i-1]+1;
								} else {
									tops[i] = tops[i-1];
								}
								break;
							case 1: //Top
								if(twice == true) { 
									tops[i] = tops[i-1]-1;
								} else {
									tops[i] = tops[i-1];
								}
								break;
						}
						if(twice == true) {
							twice = false;
						} else { 
							twice = true;
						}
					} else {
						tops[i] = 2;
					}
				}
				break;
		}
	}
	
	/**
	 * Paints the columns described by tops and sizes into the three layers, then registers the
	 * layers with the scene. It relies on the level tag having matched, since layers, tops and
	 * sizes are only created then. Column i is drawn as a pair in layers[i % 3]: tiles 1, 3, 5 and
	 * 7 go into column i-1 and tiles 2, 4, 6 and 8 into column i. Writes that fall outside the map
	 * are caught and skipped one fill at a time.
	 */
	private void buildLayers() {
		int columns = layers[0].getColumns();	
		int rows = layers[0].getRows();
		// Flips on each 1-thick column, so successive ledges alternate between tiles above and
		// below the ledge.
		boolean perchFlag = true;
		// peakDiff holds the thickness of the nearest peak, ahead or just passed, and stretches
		// the fills around it. It drops to 0 once neither flag is set.
		int peakDiff = 0, columnID = 0;
		boolean peakAhead = false, peakPast = false;
		for(int i = 0; i < columns; i++) {
			columnID = i%3;
			//Fill the whole column with the back tiles
			if(i > 0) layers[columnID].fillColumn(i-1, 0, layers[0].getRows(), 3);
			layers[columnID].fillColumn(i, 0, layers[0].getRows(), 4);
			//See if there are peaks nearby
			try {
				// Looking ten columns ahead, the largest peak thickness seen is kept while
				// peakAhead stays set. A peak at the previous column sets peakPast and its
				// thickness, and a peak nine columns back clears peakPast.
				if(i+10 < sizes.length && sizes[i+10] > 2) {
					if(peakDiff < sizes[i+10]) peakDiff = sizes[i+10];
					peakAhead = true;
				}
				if(i >= 9 && sizes[i-9] > 2) peakPast = false;
				if(i >= 1 && sizes[i-1] > 2) {
					peakPast = true;
					peakDiff = sizes[i-1];
				}
			} catch (ArrayIndexOutOfBoundsException e) {
			}			
			// Reaching the peak column itself ends the look-ahead.
			if(sizes[i] > 2) peakAhead = false;
			if(peakAhead == false && peakPast == false) {
				peakDiff = 0;
			}
			//Fill below the platform if needed
			if(tops[i]-sizes[i] > 0) { 
				if(tops[i]-sizes[i] < 12) {
					try {
						layers[columnID].fillColumn(i-1, (rows-tops[i])+sizes[i], tops[i]-sizes[i], 3);						
					} catch (IndexOutOfBoundsException e) {
					}
					try {
						layers[columnID].fillColumn(i, (rows-tops[i])+sizes[i], tops[i]-sizes[i], 4);						
					} catch (IndexOutOfBoundsException e) {
					}
				} else {
					// Gaps of 12 rows or more get only peakDiff + 10 rows just after a peak, and
					// 10 rows otherwise.
					if(peakPast == true) {
						try {
							layers[columnID].fillColumn(i-1, (rows-tops[i])+sizes[i], peakDiff+10, 3);						
						} catch (IndexOutOfBoundsException e) {
						}
						try {
							layers[columnID].fillColumn(i, (rows-tops[i])+sizes[i], peakDiff+10, 4);						
						} catch (IndexOutOfBoundsException e) {
						}
					} else {
						try {
							layers[columnID].fillColumn(i-1, (rows-tops[i])+sizes[i], 10, 3);						
						} catch (IndexOutOfBoundsException e) {
						}
						try {
							layers[columnID].fillColumn(i, (rows-tops[i])+sizes[i], 10, 4);						
						} catch (IndexOutOfBoundsException e) {
						}
					}
				}
			}
			// Paints the platform with tiles 1 and 2 and the 11 rows above it, stretched by
			// peakDiff while a peak is ahead. If the fill above would start before row 0 it
			// throws, and the fallback paints back tiles from row 0 down to the platform top
			// instead.
			try {
				layers[columnID].fillColumn(i-1, rows-tops[i], sizes[i], 1);
				if(peakAhead == true) {
					layers[columnID].fillColumn(i-1, (rows-tops[i])-11-peakDiff, peakDiff+11,3); 
				} else {
					layers[columnID].fillColumn(i-1, (rows-tops[i])-11, 11,3); 
				}
			} catch (IndexOutOfBoundsException e) {
				try {
					layers[columnID].fillColumn(i-1, 0, rows-tops[i], 3);
				} catch (IndexOutOfBoundsException e2) {
				}
			}
			try {
				layers[columnID].fillColumn(i, rows-tops[i], sizes[i], 2);
				if(peakAhead == true) {
					layers[columnID].fillColumn(i, (rows-tops[i])-11-peakDiff, peakDiff+11,4); 
				} else {
					layers[columnID].fillColumn(i, (rows-tops[i])-11, 11,4); 
				}				
			} catch (IndexOutOfBoundsException e) {
				try {
					layers[columnID].fillColumn(i, 0, rows-tops[i], 4);
				} catch (IndexOutOfBoundsException e2) {
				}
			}
			//Fill towards neighbouring peaks
			try {
				// A thicker neighbour extends this column. Before a peak, tile 2 climbs sizes[i+1]
				// - 2 rows above column i's top; after one, tile 1 runs sizes[i-1] - 2 rows below
				// the platform in column i-1. At column 0, sizes[i-1] is out of range and the
				// catch skips it.
				if(sizes[i+1] > 2)
					layers[columnID].fillColumn(i, (rows-tops[i])-sizes[i+1]+2, sizes[i+1]-2, 2);
				if(sizes[i-1] > 2)
					layers[columnID].fillColumn(i-1, (rows-tops[i])+sizes[i], sizes[i-1]-2, 1);
			} catch (ArrayIndexOutOfBoundsException e) {
				//Nothing, avoid out of bounds
			} catch (IndexOutOfBoundsException e) {
				//Nothing, out of range
			}
			//Fill 1-tall platforms
			if(sizes[i] == 1) {
				// The first thin ledge gets tiles 5 and 6 one row above its top row, the next gets
				// tiles 7 and 8 one row below it, and so on across the whole map.
				if(perchFlag == true) {
					try {
						layers[columnID].setTile(i, (rows - tops[i]) - 1, 6);
					} catch (IndexOutOfBoundsException e) {
						//Ignore, we're out of range yet again
					}
					try {
						layers[columnID].setTile(i-1, (rows - tops[i]) - 1, 5);
					} catch (IndexOutOfBoundsException e) {
						//Ignore, we're out of range yet again
					}
				} else {
					try {
						layers[columnID].setTile(i, (rows - tops[i]) + 1, 8);
					} catch (IndexOutOfBoundsException e) {
						//Ignore, we're out of range yet again
					}
					try {
						layers[columnID].setTile(i-1, (rows - tops[i]) + 1, 7);
					} catch (IndexOutOfBoundsException e) {
						//Ignore, we're out of range yet again
					}
				}
				if(perchFlag == true) {
					perchFlag = false;
				} else {
					perchFlag = true;
				}
			}
		}
		// The layers are registered only after every column has been painted.
		scene.spatialIndex.add(layers[0]);
		scene.spatialIndex.add(layers[1]);
		scene.spatialIndex.add(layers[2]);
	}
}
