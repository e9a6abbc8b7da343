/*
 * Runs the per-frame game update on its own thread, reading and writing the shared GameView until
 * its paused flag is set. Each pass checks for a lost or finished run, which starts a
 * ResultDialogThread or saves the final score to the scores table. It then picks the player's
 * heading and animation frames from the terrain column under it and nudges the scrolling cursor
 * toward the camera point. Finally it updates pickups, herd, predators and threats, and sleeps out
 * the rest of the frame.
 */
package com.DaldeVik.android.arcade.free;

final class GameLoopThread2 extends Thread {
	private GameView view;

	GameLoopThread2(GameView view) {
		this.view = view;
		// As a daemon, this thread does not keep the JVM alive on its own.
		this.setDaemon(true);
	}

	@Override
	public final void run() {
		// Paused is read only here, so a pause set in the body still lets the rest of that pass
		// run unless a break follows.
		while (!view.paused) {
			view.lastFrameTime = System.nanoTime();
			// Health of 0 or less ends the run at once: a dialog is started with false and the
			// loop breaks.
			if (view.world.scene.player.health < 1) {
				view.paused = true;
				view.resultDialog = new ResultDialogThread(view, false);
				view.resultDialog.start();
				break;
			}
			// The column is the floor of x over tile width; for example x 100 with tileX 33 gives
			// column 3.
			view.playerColumn = (int) Math.floor(view.world.scene.player.getPosX() / view.world.tileX);
			if (!view.world.scene.isOnScreen(view.world.scene.player)) {
				view.playerColumn--;
				// Below the level cap a dialog is started with true; on the last level there is no
				// break, so the rest of this pass still runs.
				if (view.level < view.levelCap) {
					view.paused = true;
					view.resultDialog = new ResultDialogThread(view, true);
					view.resultDialog.start();
					break;
				} else {
					view.paused = true;
					// Store the score only once, keeping the best one per user and level
					if (!view.needsRedraw) {
						// Final bonus is 2000 per herd member plus 500 per collected item in
						// unlocked slots; 3 herd and 2 items in one unlocked slot add 7000.
						view.score += view.world.scene.herd.size() * 2000;
						for (int i2 = 0; i2 < view.world.scene.collected.length; i2++) {
							if (view.slotUnlocked[i2]) {
								view.score += view.world.scene.collected[i2] * 500;
							}
						}
						String query = "SELECT score FROM scores WHERE user_id=? AND level=?";
						view.cursor = view.database.rawQuery(query,
								new String[] { String.valueOf(view.userId), String.valueOf(view.level) });
						view.cursor.moveToFirst();
						// No stored row means insert; otherwise the row is overwritten only when
						// the stored score is lower.
						if (view.cursor.getCount() <= 0) {
							query = "INSERT INTO scores (user_id,level,score) VALUES(?,?,?)";
							view.database.execSQL(query, new Object[] { String.valueOf(view.userId),
									String.valueOf(view.level), String.valueOf(view.score) });
						} else if (view.cursor.getInt(0) < view.score) {
							query = "UPDATE scores SET score=? WHERE user_id=? AND level=?";
							view.database.execSQL(query, new Object[] { String.valueOf(view.score),
									String.valueOf(view.userId), String.valueOf(view.level) });
						}
						view.cursor.close();
						view.needsRedraw = true;
					}
					view.uiHandler.sendEmptyMessage(0);
				}
			}
			int[] tiles = GameConstants.FRAMES_RIGHT;
			// Lookups reach playerColumn + 1 and + 8, so sizes must extend eight cells past the
			// last reachable cell.
			switch (view.world.sizes[view.playerColumn]) {
			case 1:
				// A heading of -0.157 rad gives stepX about 0.988 and stepY about -0.156.
				view.heading = -0.157;
				view.stepX = Math.cos(view.heading);
				view.stepY = Math.sin(view.heading);
				tiles = GameConstants.FRAMES_RIGHT;
				break;
			case 2:
				// A heading of -0.5764 rad gives stepX about 0.838 and stepY about -0.545.
				view.heading = -0.5764;
				view.stepX = Math.cos(view.heading);
				view.stepY = Math.sin(view.heading);
				tiles = GameConstants.FRAMES_UP_RIGHT;
				break;
			default:
				// The last term adds 0, 22 or 11 as playerColumn % 3 is 0, 1 or 2; for example 4
				// gives (3 - 1) % 3 * 11 = 22.
				if (view.world.scene.player.getY() > view.world.layers[0].getHeight() - view.world.tops[view.playerColumn] * view.world.tileY - (3 - view.playerColumn % 3) % 3 * 11) {
					// About -π/2, so stepX becomes about 0 and stepY about -1.
					view.heading = -1.5708;
					view.stepX = Math.cos(view.heading);
					view.stepY = Math.sin(view.heading);
					tiles = GameConstants.FRAMES_UP;
				} else {
					// Below the threshold the next column decides; for other sizes the heading and
					// steps keep their previous values and frames stay FRAMES_RIGHT.
					switch (view.world.sizes[view.playerColumn + 1]) {
					case 1:
						view.heading = -0.157;
						view.stepX = Math.cos(view.heading);
						view.stepY = Math.sin(view.heading);
						tiles = GameConstants.FRAMES_RIGHT;
						break;
					case 2:
						view.heading = -0.5764;
						view.stepX = Math.cos(view.heading);
						view.stepY = Math.sin(view.heading);
						tiles = GameConstants.FRAMES_UP_RIGHT;
						break;
					}
				}
				break;
			}
			// The old frame index is put back after the order switch only when the new order has
			// that many frames.
			int index = view.world.scene.player.getTileIndex();
			view.world.scene.player.setTileOrder(tiles);
			if (tiles.length > index) {
				view.world.scene.player.setTileIndex(index);
			}
			view.world.scene.player.stepX = view.stepX;
			view.world.scene.player.stepY = view.stepY;
			// The cursor scrolls only while it is at least one tile short of the rightmost
			// position a full view allows.
			if (view.world.scene.cursor.getIntX() <= view.world.layers[0].getWidth() - view.world.scene.viewWidth - view.world.tileX) {
				// A new camera point is chosen only when the column eight ahead differs from the
				// current one, or the current size is above 2.
				if (view.world.sizes[view.playerColumn + 8] != view.world.sizes[view.playerColumn] || view.world.sizes[view.playerColumn] > 2) {
					if (view.camera.getIntX() <= view.cellSize) {
						switch (view.world.sizes[view.playerColumn + 8]) {
						case 1:
							view.camera.setIntPosition(view.cellSize, (view.world.scene.viewHeight - view.panelHeight) / 2);
							break;
						case 2:
							view.camera.setIntPosition(view.cellSize, view.world.scene.viewHeight - view.panelHeight);
							break;
						default:
							view.camera.setIntPosition(view.world.scene.viewWidth / 2, view.world.scene.viewHeight - view.panelHeight);
							break;
						}
					} else if (view.world.sizes[view.playerColumn] > 2 && view.world.scene.player.getY()< view.world.layers[0].getHeight() - view.world.tops[view.playerColumn] * 33 + 200) {
						switch (view.world.sizes[view.playerColumn + 1]) {
						case 1:
							view.camera.setIntPosition(view.cellSize, view.world.scene.viewHeight / 2);
							break;
						case 2:
							view.camera.setIntPosition(view.cellSize, view.world.scene.viewHeight - view.panelHeight);
							break;
						}
					}
				}
				// The player's screen position is its world position minus the cursor; with camera
				// x 100 and screen x 150, stepX grows by 0.9 so the view scrolls faster and the
				// player drifts back toward 100.
				if (view.camera.getIntX() < view.world.scene.player.getX() - view.world.scene.cursor.getIntX()) {
					view.stepX += 0.9;
				} else if (view.camera.getIntX() > view.world.scene.player.getX() - view.world.scene.cursor.getIntX()) {
					view.stepX -= 0.9;
				}
				if (view.camera.getIntY() < view.world.scene.player.getY() - view.world.scene.cursor.getIntY()) {
					view.stepY += 0.4;
				} else if (view.camera.getIntY() > view.world.scene.player.getY() - view.world.scene.cursor.getIntY()) {
					view.stepY -= 0.4;
				}
				view.world.scene.cursor.moveBy(view.stepX, view.stepY);
			}
			for (int i = 0; i < view.world.scene.pickups.size(); i++) {
				view.world.scene.updatePickup(i);
			}
			// A true result means the member was removed, so i is stepped back to visit the
			// element that shifted into its place. The touched index is then moved down or reset
			// to match.
			for (int i = 0; i < view.world.scene.herd.size(); i++) {
				if (view.world.scene.updateHerdMember(i)) {
					if (view.world.scene.touched[0] == 0) {
						if (view.world.scene.touched[1] > i & view.world.scene.touched[1] > 0) {
							view.world.scene.touched[1]--;
						} else if (view.world.scene.touched[1] == i) {
							view.world.scene.touched[1] = 0;
						}
					}
					i--;
				} else {
					view.score += view.world.scene.checkCollisions();
					if (!view.world.scene.current.busy && view.world.scene.current.active) {
						view.world.scene.current.active = false;
					}
				}
			}
			for (int i = 0; i < view.world.scene.predators.size(); i++) {
				view.world.scene.current = (CollidableSprite) view.world.scene.predators.elementAt(i);
				if (!view.world.scene.current.busy && view.world.scene.current.active) {
					view.world.scene.current.active = false;
				}
				// Health drops by one on every frame that an idle predator with nonzero scale
				// passes both tests against the player.
				if (view.world.scene.current.intersects(view.world.scene.player, true) && !view.world.scene.current.busy && view.world.scene.current.scale != 0 && view.world.scene.current.collidesWith(view.world.scene.player)) {
					view.world.scene.player.health--;
				}
				// A true result removes the predator; herd targets are adjusted for index i before
				// i is stepped back.
				if (view.world.scene.updatePredator(i)) {
					view.world.scene.adjustHerdTargets(i);
					i--;
				} else {
					view.score += view.world.scene.handleThreatCollisions();
				}
			}
			for (int i = 0; i < view.world.scene.threats.size(); i++) {
				view.world.scene.updateThreat(i);
				view.score += view.world.scene.checkPickups();
			}
			// The player moves by the steps copied before the camera nudges, so those nudges
			// change only the cursor's motion.
			view.world.scene.player.translate(view.world.scene.player.stepX,
					view.world.scene.player.stepY);
			view.world.scene.player.nextTile();
			view.world.scene.spatialIndex.setViewport(view.world.scene.cursor.getIntX(), view.world.scene.cursor.getIntY(),
					view.world.scene.viewWidth, view.world.scene.viewHeight);
			// Any exception from these three calls is printed and the frame still goes on to its
			// wait.
			try {
				view.world.scene.flushPending();
				view.world.scene.removeOffscreenPickups();
				view.world.scene.sortByY();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Sleep for what is left of the frame time, at least 1 ms
			view.updateWait = (view.lastFrameTime / 1000000) + view.speed
					- System.nanoTime() / 1000000;
			// With a frame start at 1000 ms, speed 40 and now 1025 ms the wait is 15 ms; a frame
			// that ran past its time gets 1 ms.
			if (view.updateWait <= 0) {
				view.updateWait = 1;
			}
			// Calling wait requires holding this object's monitor; an interruption is swallowed
			// and the loop continues.
			synchronized (this) {
				try {
					wait(view.updateWait);
				} catch (Exception ex) {
				}
			}
		}
	}
}
