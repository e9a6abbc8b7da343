/*
 * Runs per-tick game logic for sprites that addSprite files by their state field into herd,
 * predator, threat and pickup lists, while a shared SpriteLayer keeps them in one ordered list
 * used for point hit tests and y sorting. The update methods advance one sprite at a time through
 * the shared current field, calling steer to turn a followed sprite or a fixed point into a step
 * and a set of walking frames. The collision methods compare current with the lists, apply effects
 * to both sides and return the points earned in that call. Contacts move sprites between lists,
 * for example a grappled threat joining the herd or the predators, and adjustThreatTargets then
 * re-indexes followers so they keep pointing at the same threat. Sprites added with now false wait
 * in pending until they overlap the view, and sprites leaving the view are dropped by the update
 * methods and removeOffscreenPickups.
 */
package com.DaldeVik.android.arcade.free;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;

import app.tilemap.sprite.IntPairTable;
import app.tilemap.sprite.SpriteLayer;
import app.tilemap.sprite.TileMap;

import java.util.HashMap;
import java.util.Vector;

public final class GameScene
  implements GameConstants
{
  /**
   * Sprites with state 0. Besides addSprite, checkCollisions appends threats and level 9 pickups
   * it converts. followed[0] of 0 indexes into this list.
   */
  public Vector herd;
  /**
   * State 1 sprites. handleThreatCollisions adds won-over threats here through addSprite.
   * followed[0] of 1 indexes into this list.
   */
  public Vector predators;
  /**
   * State 2 sprites. Every removal in this class is followed by adjustThreatTargets with the old
   * index, so followers with followed[0] of 2 stay aligned.
   */
  public Vector threats;
  /**
   * Sprites whose state was not 0, 1 or 2 when addSprite filed them, plus threats that
   * updateThreat turns into state 4 obstacles.
   */
  public Vector pickups;
  /**
   * Sprites passed to addSprite with now false; flushPending files each one once it overlaps the
   * view.
   */
  private Vector pending;
  public Vector images;
  public Vector imageNames;
  /**
   * Indexed by pickup level below 5, or by a state 4 pickup's waitTicks.
   */
  public int[] collected = new int[5];

  /**
   * The window's top-left. isOnScreen extends it by viewWidth and viewHeight.
   */
  public PositionVector cursor = new PositionVector();
  private PositionVector origin = new PositionVector();

  /**
   * Followed when followed[0] is 0 and followed[1] is -1, and the fallback target in steer when a
   * followed index is out of range.
   */
  public CollidableSprite player;
  /**
   * View size that isOnScreen adds to cursor; the constructor does not set it.
   */
  public int viewWidth;
  public int viewHeight;
  /**
   * updateHerdMember marks the herd member at touched[1] selected while touched[0] is 0.
   */
  public int[] touched = new int[2];
  /**
   * Scratch reference to the sprite steer is chasing in the current call.
   */
  private CollidableSprite target = null;

  /**
   * Scratch reference to the sprite compared with current in the collision loops, the target
   * search in updatePredator and sortByY.
   */
  private CollidableSprite other = null;

  /**
   * Whole-unit centre distance from current to other; predator and threat contacts need it below
   * 75 before collidesWith is consulted.
   */
  private int distance = 0;
  /**
   * Counts level 6 hits in handleThreatCollisions.
   */
  private int combo = 0;
  /**
   * Score accumulator. checkCollisions and handleThreatCollisions reset it before summing and
   * findSpriteAt zeroes it, but checkPickups adds to whatever is already there.
   */
  private int score = 0;

  /**
   * Frame order chosen by steer or deflectFromShape; shared between calls, so it only means
   * something right after it is set.
   */
  private int[] frames;
  /**
   * Scratch for deflectFromShape: the two corner indices of the crossed edge. dots, dx and dy hold
   * each corner's offset from the sprite and its dot product with the heading perpendicular, and
   * are cleared at the start of every call.
   */
  private int[] edgeIndices = new int[2];
  private double[] dots = new double[4];
  private double[] dx = new double[4];
  private double[] dy = new double[4];

  /**
   * Ordered layer list: sprites sit in front and three non-sprite layers stay at the end. Every
   * insertion and removal in this class is wrapped in synchronized on it.
   */
  public SpriteLayer spatialIndex = new SpriteLayer();
  /**
   * The sprite being processed. checkCollisions, handleThreatCollisions, checkPickups and
   * updatePredator read it without setting it, so the caller must point it at the right sprite;
   * flushPending and removeOffscreenPickups leave it null.
   */
  public CollidableSprite current;
  /**
   * Scratch reference for the hit test in findSpriteAt.
   */
  private CollidableSprite hit = null;
  public SoundPool soundPool;
  public HashMap soundIds;
  Context context;

  /**
   * Scratch in updateThreat: the frame number to keep when the level 0 threat's frame order is
   * replaced.
   */
  private int lastFrame;

  /**
   * Decoded once in the constructor and given, with 85 by 60 tiles, to level 9 pickups that
   * checkCollisions turns into herd members.
   */
  private Bitmap cowImage;

  /**
   * Creates the empty lists and decodes the cow bitmap; player, the view size, soundPool and
   * soundIds stay unset until assigned from outside.
   */
  GameScene(Context context)
  {
    Resources resources = context.getResources();
    herd = new Vector();
    predators = new Vector();
    threats = new Vector();
    pickups = new Vector();
    pending = new Vector();
    images = new Vector();
    imageNames = new Vector();
    cowImage = BitmapFactory.decodeResource(resources, R.raw.z_cow);
    this.context = context;
  }

  /**
   * Steers sprite around the four-corner outline of obstacle. It works only when the obstacle has
   * a track. Corner i sits at (getVertexX(i), getVertexY(i)). The method picks
   * the edge the sprite's heading crosses, sets targetBounds 20 units past one end of it, sets
   * locked, and takes one step of at most sprite.scale toward that point.
   */
  private void deflectFromShape(CollidableSprite sprite, CollidableSprite obstacle)
  {
    // nearest keeps the smallest signed edge depth seen, truncated to int; the large start value
    // lets the first edge replace it.
    int nearest = 100000000;
    int nearestCorner = 0;
    for (int corner = 0; corner < 4; corner++)
    {
      dots[corner] = 0.0D;
      dx[corner] = 0.0D;
      dy[corner] = 0.0D;
    }
    // Without a track nothing moves and the scratch arrays stay cleared.
    if (obstacle.track != null)
    {
      double perpX;
      double perpY;
      // perp is the heading toward bounds turned a quarter turn, so its dot product with a
      // corner's offset tells which side of the heading line the corner lies on. With bounds at
      // (0,0), which means following a sprite, the position steer recorded in previousBounds
      // serves as the heading target. Example: sprite at (10,10) and target (20,10) give perp
      // (0,-10).
      if ((sprite.bounds.getExactX() == 0.0D) && (sprite.bounds.getExactY() == 0.0D))
      {
        perpX = sprite.previousBounds.getExactY() - sprite.getScreenY();
        perpY = sprite.getScreenX() - sprite.previousBounds.getExactX();
      }
      else
      {
        perpX = sprite.bounds.getExactY() - sprite.getScreenY();
        perpY = sprite.getScreenX() - sprite.bounds.getExactX();
      }
      // Find the edge of the obstacle the sprite crossed; when it is outside every edge, push it back out
      int hits = 0;
      int attempts = 0;
      while (hits == 0)
      {
        attempts++;
        for (int corner = 0; corner < 4; corner++)
        {
          int next = (corner + 1) % 4;
          double edgeX = obstacle.getVertexY(next) - obstacle.getVertexY(corner);
          double edgeY = obstacle.getVertexX(corner) - obstacle.getVertexX(next);
          // The edge normal swaps the edge vector's components with one sign flip and divides by
          // its length; depth is the sprite's signed distance from the edge line along that
          // normal.
          double normalX = edgeX / Math.sqrt(Math.pow(edgeX, 2.0D) + Math.pow(edgeY, 2.0D));
          double normalY = edgeY / Math.sqrt(Math.pow(edgeX, 2.0D) + Math.pow(edgeY, 2.0D));
          double depth = normalX * (sprite.getScreenX() - obstacle.getVertexX(corner)) + normalY * (sprite.getScreenY() - obstacle.getVertexY(corner));
          if (depth < nearest)
          {
            nearest = (int) depth;
            nearestCorner = corner;
          }
          // A negative depth counts as a hit. The edge is taken as crossed only when its two ends
          // lie on opposite sides of the heading line, so dots[0] and dots[1] differ in sign, for
          // example 4 and -3 give -12; then the other two corners are measured and the corner loop
          // stops.
          if (depth < 0.0D)
          {
            hits++;
            dx[0] = obstacle.getVertexX(corner) - sprite.getScreenX();
            dy[0] = obstacle.getVertexY(corner) - sprite.getScreenY();
            dx[1] = obstacle.getVertexX(next) - sprite.getScreenX();
            dy[1] = obstacle.getVertexY(next) - sprite.getScreenY();
            dots[0] = dx[0] * perpX + dy[0] * perpY;
            dots[1] = dx[1] * perpX + dy[1] * perpY;
            if (dots[0] * dots[1] < 0.0D)
            {
              edgeIndices[0] = corner;
              edgeIndices[1] = next;
              int third = (next + 1) % 4;
              dx[2] = obstacle.getVertexX(third) - sprite.getScreenX();
              dy[2] = obstacle.getVertexY(third) - sprite.getScreenY();
              int fourth = (third + 1) % 4;
              dx[3] = obstacle.getVertexX(fourth) - sprite.getScreenX();
              dy[3] = obstacle.getVertexY(fourth) - sprite.getScreenY();
              dots[2] = dx[2] * perpX + dy[2] * perpY;
              dots[3] = dx[3] * perpX + dy[3] * perpY;
              break;
            }
          }
        }
        // With no negative depth the last step is undone and the sprite is pushed off the nearest
        // edge by nearest times attempts, so each round pushes farther; after the third round the
        // loop gives up.
        if (hits == 0)
        {
          sprite.translate(-sprite.stepX, -sprite.stepY);
          int next = (nearestCorner + 1) % 4;
          double edgeX = obstacle.getVertexY(next) - obstacle.getVertexY(nearestCorner);
          double edgeY = obstacle.getVertexX(nearestCorner) - obstacle.getVertexX(next);
          double normalX = -edgeX / Math.sqrt(Math.pow(edgeX, 2.0D) + Math.pow(edgeY, 2.0D));
          double edgeXSquared = Math.pow(edgeX, 2.0D);
          sprite.translate(normalX * nearest * attempts, -edgeY / Math.sqrt(Math.pow(edgeY, 2.0D) + edgeXSquared) * nearest * attempts);
          if (attempts > 2)
            break;
        }
      }
      // dots[2] and dots[3] stay zero when no crossed edge was found, or if both far corners lie
      // exactly on the heading line. The sprite then sidesteps by scale along perp, away from the
      // side dots[0] is on, and is unlocked.
      if ((dots[2] == 0.0D) && (dots[3] == 0.0D))
      {
        double length = Math.sqrt(Math.pow(perpX, 2.0D) + Math.pow(perpY, 2.0D));
        double unitX = perpX / length;
        double unitY = perpY / length;
        if (dots[0] > 0.0D)
          sprite.translate(-unitX * sprite.scale, -unitY * sprite.scale);
        else
          sprite.translate(unitX * sprite.scale, unitY * sprite.scale);
        sprite.locked = false;
        return;
      }
      // The sum of the four corner dots shows which side of the heading line holds most of the
      // shape. Example: dots 3, -5, -4, -2 sum to -8, and -8 times 3 is negative, so the target
      // goes past corner edgeIndices[0], on the side away from the bulk.
      double sum = 0.0D;
      for (double dot : dots)
        sum += dot;
      // Aim 20 units beyond the end of the crossed edge on the side the sprite leans to
      if (sum * dots[0] < 0.0D)
      {
        double edgeX = obstacle.getVertexX(edgeIndices[0]) - obstacle.getVertexX(edgeIndices[1]);
        double edgeY = obstacle.getVertexY(edgeIndices[0]) - obstacle.getVertexY(edgeIndices[1]);
        // The target lies 20 units along the unit edge direction pointing away from the other end,
        // so it clears the corner rather than sitting on it.
        sprite.targetBounds.setExactX(obstacle.getVertexX(edgeIndices[0]) + 20.0D * edgeX / Math.sqrt(Math.pow(edgeX, 2.0D) + Math.pow(edgeY, 2.0D)));
        sprite.targetBounds.setExactY(20.0D * edgeY / Math.sqrt(Math.pow(edgeX, 2.0D) + Math.pow(edgeY, 2.0D)) + obstacle.getVertexY(edgeIndices[0]));
      }
      else
      {
        double edgeX = obstacle.getVertexX(edgeIndices[1]) - obstacle.getVertexX(edgeIndices[0]);
        double edgeY = obstacle.getVertexY(edgeIndices[1]) - obstacle.getVertexY(edgeIndices[0]);
        sprite.targetBounds.setExactX(obstacle.getVertexX(edgeIndices[1]) + 20.0D * edgeX / Math.sqrt(Math.pow(edgeX, 2.0D) + Math.pow(edgeY, 2.0D)));
        sprite.targetBounds.setExactY(20.0D * edgeY / Math.sqrt(Math.pow(edgeX, 2.0D) + Math.pow(edgeY, 2.0D)) + obstacle.getVertexY(edgeIndices[1]));
      }
      // locked marks targetBounds as a detour point; the update methods clear it when isWithin
      // with true holds.
      sprite.locked = true;
      double toX = sprite.targetBounds.getExactX() - sprite.getScreenX();
      double toY = sprite.targetBounds.getExactY() - sprite.getScreenY();
      double angle = Math.atan2(toY, toX);
      // One step never overshoots: within scale of the point the whole remainder is taken,
      // otherwise exactly scale along the angle. Example: scale 3 and a point (6, 8) away give a
      // step of (1.8, 2.4).
      if (Math.sqrt(Math.pow(toX, 2.0D) + Math.pow(toY, 2.0D)) <= sprite.scale)
      {
        sprite.stepX = toX;
        sprite.stepY = toY;
      }
      else
      {
        sprite.stepX = sprite.scale * Math.cos(angle);
        sprite.stepY = sprite.scale * Math.sin(angle);
      }
      // A state 2, level 1 sprite keeps FRAMES_THREAT_LEVEL_ONE whatever its heading. Scale 0
      // keeps only the first entry of the order returned by getTileOrder.
      if ((sprite.state == 2) && (sprite.level == 1))
        frames = FRAMES_THREAT_LEVEL_ONE;
      else if (sprite.scale == 0.0D)
      {
        frames = sprite.getTileOrder();
        frames = new int[] { frames[0] };
      }
      else if ((angle < 0.3926875D) & (angle > -0.3926875D))
        frames = FRAMES_RIGHT;
      else if ((angle < 1.1780625D) & (angle > 0.3926875D))
        frames = FRAMES_DOWN_RIGHT;
      else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
        frames = FRAMES_DOWN;
      else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
        frames = FRAMES_DOWN_LEFT;
      else if ((angle < -0.3926875D) & (angle > -1.1780625D))
        frames = FRAMES_UP_RIGHT;
      else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
        frames = FRAMES_UP;
      else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
        frames = FRAMES_UP_LEFT;
      else
        frames = FRAMES_LEFT;
      // The step is applied here, so a deflected sprite moves in this call besides any move its
      // own update makes.
      sprite.translate(sprite.stepX, sprite.stepY);
    }
  }

  /**
   * Call after removing the threat at index. Only herd members following a threat (followed[0] ==
   * 2) are re-indexed. Example: removing 2 turns 4 into 3, gives followers of 2 a fixed target at
   * their own position, and leaves 1 alone.
   */
  private void adjustThreatTargets(int index)
  {
    for (CollidableSprite sprite : (Vector<CollidableSprite>) herd)
    {
      if (sprite.followed[0] == 2)
      {
        if (sprite.followed[1] > index)
        {
          sprite.followed[1]--;
          continue;
        }
        if (sprite.followed[1] == index)
          sprite.bounds.setExactPosition(sprite.getPosX(), sprite.getPosY());
      }
    }
  }

  /**
   * Returns the spatialIndex position of the first sprite whose box strictly contains (x, y),
   * skipping state 3 and 4 sprites, or -1 when none does. Edges are excluded: a sprite at x 10
   * with width 20 matches x from 11 to 29. It also zeroes score.
   */
  public final int findSpriteAt(int x, int y)
  {
    boolean found = false;
    score = 0;
    int i = 0;
    // The last three layers are not sprites
    while (i < spatialIndex.size() - 3)
    {
      // Only each read takes the lock, so the size may change between the loop check and the get.
      synchronized (spatialIndex)
      {
        hit = (CollidableSprite) spatialIndex.get(i);
      }
      if ((x <= hit.getX()) || (x >= hit.getX() + hit.getWidth()) || (y <= hit.getY()) || (y >= hit.getY() + hit.getHeight()))
      {
        i++;
        continue;
      }
      if ((hit.state != 3) && (hit.state != 4))
      {
        found = true;
        break;
      }
      i++;
    }
    return found ? i : -1;
  }

  /**
   * Files each pending sprite that now overlaps the view into its list and spatialIndex. A removal
   * shifts later entries down, so i stays put after one; sprites still off the view stay queued.
   * current is borrowed as the loop variable and left null.
   */
  public final void flushPending()
  {
    int i = 0;
    while (i < pending.size())
    {
      current = (CollidableSprite) pending.get(i);
      if (isOnScreen(current))
      {
        addSprite(current, true);
        pending.remove(current);
        continue;
      }
      i++;
    }
    current = null;
  }

  /**
   * Sets the sprite's step (stepX, stepY), at most maxSpeed long, and its walking frames.
   * Bounds at (0,0) means follow the sprite chosen by followed; any other bounds is a fixed point
   * to walk to. maxSpeed 0 gives a still single frame.
   */
  public final void steer(double maxSpeed, CollidableSprite sprite)
  {
    // Default for a followed[0] that matches no case; that case leaves the step unchanged.
    frames = FRAMES_RIGHT;
    if ((sprite.bounds.getExactX() == 0.0D) && (sprite.bounds.getExactY() == 0.0D))
    {
      // followed[0] selects the list to follow (0 herd, 1 predators, 2 threats), followed[1] the
      // index in it
      switch (sprite.followed[0])
      {
      // followed[1] of -1 means follow the player.
      case 0:
      {
        if (sprite.followed[1] == -1)
        {
          double toX;
          double toY;
          if (herd.indexOf(sprite) != -1)
          {
            // Herd members spread out in a fan around the player
            double slot = Math.atan2(player.stepY, player.stepX) + 0.7853981633974483D - 0.39269908169872414D * herd.indexOf(sprite);
            toX = player.getScreenX() + 30.0D * Math.cos(slot) - sprite.getScreenX();
            toY = Math.sin(slot) * 30.0D + player.getScreenY() - sprite.getScreenY();
            // previousBounds records the point being followed, which deflectFromShape uses as the
            // heading when bounds is (0,0).
            sprite.previousBounds.setIntPosition(player.getScreenX(), player.getScreenY());
          }
          else
          {
            // A sprite outside herd that follows the player, as updatePredator arranges, aims
            // straight at the player's position.
            toX = player.getScreenX() - sprite.getScreenX();
            toY = player.getScreenY() - sprite.getScreenY();
          }
          // Closer than 2 units on each axis and not busy, the sprite copies the player's step so
          // both move together.
          if ((Math.abs(toX) < 2.0D) && (Math.abs(toY) < 2.0D) && (!sprite.busy))
          {
            sprite.stepX = player.stepX;
            sprite.stepY = player.stepY;
            // The angle picks one of eight frame sets in 45 degree sectors centred on each
            // direction, with bounds at odd multiples of about pi/8; positive angles select the
            // DOWN sets. An angle exactly on a bound matches no range and gets FRAMES_LEFT.
            double angle = Math.atan2(sprite.stepY, sprite.stepX);
            if ((angle < 0.3926875D) & (angle > -0.3926875D))
              frames = FRAMES_RIGHT;
            else if ((angle < 1.1780625D) & (angle > 0.3926875D))
              frames = FRAMES_DOWN_RIGHT;
            else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
              frames = FRAMES_DOWN;
            else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
              frames = FRAMES_DOWN_LEFT;
            else if ((angle < -0.3926875D) & (angle > -1.1780625D))
              frames = FRAMES_UP_RIGHT;
            else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
              frames = FRAMES_UP;
            else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
              frames = FRAMES_UP_LEFT;
            else
              frames = FRAMES_LEFT;
            break;
          }
          // The aim leads the player by its step scaled by a tenth of the distance. Example: toX
          // 50, toY 0 and a player step of (2, 0) give leadX = 50 + 2 * 50 / 10 = 60.
          double length = Math.sqrt(Math.pow(toX, 2.0D) + Math.pow(toY, 2.0D));
          double leadX = toX + player.stepX * length / 10.0D;
          double leadY = toY + length * player.stepY / 10.0D;
          double angle = Math.atan2(leadY, leadX);
          // The step is the whole lead vector when it is no longer than maxSpeed, otherwise
          // maxSpeed along its angle, so maxSpeed 0 yields a zero step.
          if (Math.sqrt(Math.pow(leadX, 2.0D) + Math.pow(leadY, 2.0D)) <= maxSpeed)
          {
            sprite.stepX = leadX;
            sprite.stepY = leadY;
          }
          else
          {
            sprite.stepX = Math.cos(angle) * maxSpeed;
            sprite.stepY = Math.sin(angle) * maxSpeed;
          }
          if (maxSpeed == 0.0D)
          {
            frames = sprite.getTileOrder();
            frames = new int[] { frames[0] };
          }
          else if ((angle < 0.3926875D) & (angle > -0.3926875D))
            frames = FRAMES_RIGHT;
          else if ((angle < 1.1780625D) & (angle > 0.3926875D))
            frames = FRAMES_DOWN_RIGHT;
          else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
            frames = FRAMES_DOWN;
          else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
            frames = FRAMES_DOWN_LEFT;
          else if ((angle < -0.3926875D) & (angle > -1.1780625D))
            frames = FRAMES_UP_RIGHT;
          else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
            frames = FRAMES_UP;
          else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
            frames = FRAMES_UP_LEFT;
          else
            frames = FRAMES_LEFT;
          break;
        }
        // For a herd index, one at or past herd.size() fails the check and a negative one other
        // than -1 throws inside elementAt and is swallowed; both fall back to the player.
        boolean found = false;
        if (sprite.followed[1] < herd.size())
        {
          try
          {
            target = (CollidableSprite) herd.elementAt(sprite.followed[1]);
            sprite.previousBounds.setIntPosition(target.getScreenX(), target.getScreenY());
            found = true;
          }
          catch (Exception ignored)
          {
          }
        }
        if (!found)
        {
          target = player;
          sprite.previousBounds.setIntPosition(target.getScreenX(), target.getScreenY());
        }
        // Same lead and clamp as the player case, but leading by the chosen target's step.
        double toX = target.getScreenX() - sprite.getScreenX();
        double toY = target.getScreenY() - sprite.getScreenY();
        double length = Math.sqrt(Math.pow(toX, 2.0D) + Math.pow(toY, 2.0D));
        double leadX = toX + target.stepX * length / 10.0D;
        double leadY = toY + length * target.stepY / 10.0D;
        double angle = Math.atan2(leadY, leadX);
        if (Math.sqrt(Math.pow(leadX, 2.0D) + Math.pow(leadY, 2.0D)) <= maxSpeed)
        {
          sprite.stepX = leadX;
          sprite.stepY = leadY;
        }
        else
        {
          sprite.stepX = Math.cos(angle) * maxSpeed;
          sprite.stepY = Math.sin(angle) * maxSpeed;
        }
        if (maxSpeed == 0.0D)
        {
          frames = sprite.getTileOrder();
          frames = new int[] { frames[0] };
        }
        else if ((angle < 0.3926875D) & (angle > -0.3926875D))
          frames = FRAMES_RIGHT;
        else if ((angle < 1.1780625D) & (angle > 0.3926875D))
          frames = FRAMES_DOWN_RIGHT;
        else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
          frames = FRAMES_DOWN;
        else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
          frames = FRAMES_DOWN_LEFT;
        else if ((angle < -0.3926875D) & (angle > -1.1780625D))
          frames = FRAMES_UP_RIGHT;
        else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
          frames = FRAMES_UP;
        else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
          frames = FRAMES_UP_LEFT;
        else
          frames = FRAMES_LEFT;
        break;
      }
      case 1:
      {
        // Without a -1 case here, followed[1] must not be negative, or elementAt throws.
        if (sprite.followed[1] < predators.size())
        {
          target = (CollidableSprite) predators.elementAt(sprite.followed[1]);
          sprite.previousBounds.setIntPosition(target.getScreenX(), target.getScreenY());
        }
        else
        {
          target = player;
          sprite.previousBounds.setIntPosition(target.getScreenX(), target.getScreenY());
        }
        // Unlike the herd case, the vertical lead is subtracted from toY here, and in case 2 as
        // well.
        double toX = target.getScreenX() - sprite.getScreenX();
        double toY = target.getScreenY() - sprite.getScreenY();
        double length = Math.sqrt(Math.pow(toX, 2.0D) + Math.pow(toY, 2.0D));
        double leadX = toX + target.stepX * length / 10.0D;
        double leadY = toY - length * target.stepY / 10.0D;
        double angle = Math.atan2(leadY, leadX);
        if (Math.sqrt(Math.pow(leadX, 2.0D) + Math.pow(leadY, 2.0D)) <= maxSpeed)
        {
          sprite.stepX = leadX;
          sprite.stepY = leadY;
        }
        else
        {
          sprite.stepX = Math.cos(angle) * maxSpeed;
          sprite.stepY = Math.sin(angle) * maxSpeed;
        }
        if (maxSpeed == 0.0D)
        {
          frames = sprite.getTileOrder();
          frames = new int[] { frames[0] };
        }
        else if ((angle < 0.3926875D) & (angle > -0.3926875D))
          frames = FRAMES_RIGHT;
        else if ((angle < 1.1780625D) & (angle > 0.3926875D))
          frames = FRAMES_DOWN_RIGHT;
        else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
          frames = FRAMES_DOWN;
        else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
          frames = FRAMES_DOWN_LEFT;
        else if ((angle < -0.3926875D) & (angle > -1.1780625D))
          frames = FRAMES_UP_RIGHT;
        else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
          frames = FRAMES_UP;
        else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
          frames = FRAMES_UP_LEFT;
        else
          frames = FRAMES_LEFT;
        break;
      }
      case 2:
      {
        if (sprite.followed[1] < threats.size())
        {
          target = (CollidableSprite) threats.elementAt(sprite.followed[1]);
          sprite.previousBounds.setIntPosition(target.getScreenX(), target.getScreenY());
        }
        else
        {
          target = player;
          sprite.previousBounds.setIntPosition(target.getScreenX(), target.getScreenY());
        }
        double toX = target.getScreenX() - sprite.getScreenX();
        double toY = target.getScreenY() - sprite.getScreenY();
        double length = Math.sqrt(Math.pow(toX, 2.0D) + Math.pow(toY, 2.0D));
        // Only a level 0 sprite leads a threat; at other levels it aims straight at the threat's
        // position.
        if (sprite.level == 0)
        {
          toX += target.stepX * length / 10.0D;
          toY -= length * target.stepY / 10.0D;
        }
        double angle = Math.atan2(toY, toX);
        if (Math.sqrt(Math.pow(toX, 2.0D) + Math.pow(toY, 2.0D)) <= maxSpeed)
        {
          sprite.stepX = toX;
          sprite.stepY = toY;
        }
        else
        {
          sprite.stepX = Math.cos(angle) * maxSpeed;
          sprite.stepY = Math.sin(angle) * maxSpeed;
        }
        if (maxSpeed == 0.0D)
        {
          frames = sprite.getTileOrder();
          frames = new int[] { frames[0] };
        }
        else if ((angle < 0.3926875D) & (angle > -0.3926875D))
          frames = FRAMES_RIGHT;
        else if ((angle < 1.1780625D) & (angle > 0.3926875D))
          frames = FRAMES_DOWN_RIGHT;
        else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
          frames = FRAMES_DOWN;
        else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
          frames = FRAMES_DOWN_LEFT;
        else if ((angle < -0.3926875D) & (angle > -1.1780625D))
          frames = FRAMES_UP_RIGHT;
        else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
          frames = FRAMES_UP;
        else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
          frames = FRAMES_UP_LEFT;
        else
          frames = FRAMES_LEFT;
        break;
      }
      // Any other followed[0] leaves the step as it was and frames at FRAMES_RIGHT.
      default:
        break;
      }
    }
    else
    {
      // A fixed point: the step heads for bounds, clamped to maxSpeed the same way.
      double toX = sprite.bounds.getExactX() - sprite.getScreenX();
      double toY = sprite.bounds.getExactY() - sprite.getScreenY();
      double angle = Math.atan2(toY, toX);
      if (Math.sqrt(Math.pow(toX, 2.0D) + Math.pow(toY, 2.0D)) <= maxSpeed)
      {
        sprite.stepX = toX;
        sprite.stepY = toY;
      }
      else
      {
        sprite.stepX = Math.cos(angle) * maxSpeed;
        sprite.stepY = Math.sin(angle) * maxSpeed;
      }
      if ((sprite.state == 2) && (sprite.level == 1))
        frames = FRAMES_THREAT_LEVEL_ONE;
      else if (maxSpeed == 0.0D)
      {
        frames = sprite.getTileOrder();
        frames = new int[] { frames[0] };
      }
      else if ((angle < 0.3926875D) & (angle > -0.3926875D))
        frames = FRAMES_RIGHT;
      else if ((angle < 1.1780625D) & (angle > 0.3926875D))
        frames = FRAMES_DOWN_RIGHT;
      else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
        frames = FRAMES_DOWN;
      else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
        frames = FRAMES_DOWN_LEFT;
      else if ((angle < -0.3926875D) & (angle > -1.1780625D))
        frames = FRAMES_UP_RIGHT;
      else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
        frames = FRAMES_UP;
      else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
        frames = FRAMES_UP_LEFT;
      else
        frames = FRAMES_LEFT;
    }
    // Only states below 3 get the new frames; pickups and obstacles keep their own order. The
    // current tile index is kept when it still fits: index 2 carries over into a 4-frame order,
    // while index 5 does not and is left to setTileOrder.
    if (sprite.state < 3)
    {
      int tile = sprite.getTileIndex();
      sprite.setTileOrder(frames);
      if (tile < sprite.getTileCount())
        sprite.setTileIndex(tile);
    }
  }

  /**
   * soundPool and soundIds must be set first, since the constructor leaves them null. An unknown
   * key fails on unboxing, which is why callers catch Exception.
   */
  public final void playSound(int sound)
  {
    // Reads the music stream's current volume from AudioManager and passes that number as both
    // channel volumes, with priority 1, no loop and normal rate.
    int volume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
    soundPool.play((Integer) soundIds.get(sound), volume, volume, 1, 0, 1.0F);
  }

  /**
   * With now true, files the sprite by state and inserts it into spatialIndex under the lock:
   * states 0 to 2 at index 0, any other just before the three trailing layers, or at 0 when the
   * index holds two or fewer entries. Example: a pickup added to a 10-entry index lands at 7. With
   * now false it only queues the sprite in pending.
   */
  public final void addSprite(CollidableSprite sprite, boolean now)
  {
    if (now)
    {
      synchronized (spatialIndex)
      {
        switch (sprite.state)
        {
        case 0:
          herd.addElement(sprite);
          spatialIndex.addAt(sprite, 0);
          break;
        case 1:
          predators.addElement(sprite);
          spatialIndex.addAt(sprite, 0);
          break;
        case 2:
          threats.addElement(sprite);
          spatialIndex.addAt(sprite, 0);
          break;
        default:
          pickups.addElement(sprite);
          if (spatialIndex.size() > 2)
          {
            spatialIndex.addAt(sprite, spatialIndex.size() - 3);
            break;
          }
          spatialIndex.addAt(sprite, 0);
          break;
        }
      }
    }
    else
    {
      pending.addElement(sprite);
    }
  }

  /**
   * True when the sprite's box overlaps the view rectangle, edges included. Example: cursor x 100
   * and viewWidth 320 still count a sprite whose left edge is at 420.
   */
  public final boolean isOnScreen(CollidableSprite sprite)
  {
    return (sprite.getX() <= cursor.getIntX() + viewWidth) && (sprite.getX() + sprite.getWidth() >= cursor.getIntX()) && (sprite.getY() <= cursor.getIntY() + viewHeight) && (sprite.getY() + sprite.getHeight() >= cursor.getIntY());
  }

  /**
   * Drops each pickup that no longer overlaps the view from both pickups and spatialIndex; i only
   * advances past kept entries because a removal shifts the rest down. current is the loop
   * variable and is left null.
   */
  public final void removeOffscreenPickups()
  {
    int i = 0;
    while (i < pickups.size())
    {
      current = (CollidableSprite) pickups.get(i);
      if (!isOnScreen(current))
      {
        pickups.remove(current);
        synchronized (spatialIndex)
        {
          spatialIndex.remove(current);
          // continue leaves the synchronized block, so the lock is released before the next check.
          continue;
        }
      }
      i++;
    }
    current = null;
  }

  /**
   * Moves or retires the pickup at index and runs its busy animation. Returns true only when the
   * pickup was removed, in which case the entry now at index is the former next pickup.
   */
  public final boolean updatePickup(int index)
  {
    current = (CollidableSprite) pickups.elementAt(index);
    // Bounds equal to origin count as having no target, so the pickup stays put.
    if ((!current.bounds.isSamePosition(origin)) && (!current.isWithin(2, false)))
    {
      current.translate(current.stepX, current.stepY);
    }
    else if (current.isWithin(2, false))
    {
      switch (current.level)
      {
      // Level 6 vanishes as soon as it arrives.
      case 6:
        pickups.removeElementAt(index);
        synchronized (spatialIndex)
        {
          spatialIndex.remove(current);
          return true;
        }
      // Levels 7 and 8 start their busy animation with sound 3 on arriving at frame 0, and are
      // removed on the first arrival check after busy clears. With 4 frames the calls show frames
      // 1, 2 and 3, the next clears busy on frame 3, and the one after removes it.
      case 7:
        if (current.getTileIndex() == 0)
        {
          try
          {
            playSound(3);
          }
          catch (IllegalStateException ignored)
          {
          }
          catch (Exception ignored)
          {
          }
          current.busy = true;
        }
        if (!current.busy)
        {
          pickups.removeElementAt(index);
          synchronized (spatialIndex)
          {
            spatialIndex.remove(current);
            return true;
          }
        }
        break;
      case 8:
        if (current.getTileIndex() == 0)
        {
          try
          {
            playSound(3);
          }
          catch (IllegalStateException ignored)
          {
          }
          catch (Exception ignored)
          {
          }
          current.busy = true;
        }
        if (!current.busy)
        {
          pickups.removeElementAt(index);
          synchronized (spatialIndex)
          {
            spatialIndex.remove(current);
            return true;
          }
        }
        break;
      default:
        break;
      }
    }
    // busy runs a one-shot animation that advances one frame per call and stops on the last.
    // With 4 frames starting at 0 it steps to 1, 2 and 3, then clears.
    if (current.busy)
    {
      if (current.getTileIndex() == current.getTileCount() - 1)
        current.busy = false;
      else
        current.nextTile();
    }
    return false;
  }

  /**
   * Scores contacts between current and every predator, threat and pickup, applies the effects to
   * both sprites and returns the points from this call. Predators and threats need a centre
   * distance under 75 before collidesWith; pickups use intersects first.
   */
  public final int checkCollisions()
  {
    score = 0;
    for (int i = 0; i < predators.size(); i++)
    {
      other = (CollidableSprite) predators.elementAt(i);
      distance = (int) Math.sqrt(Math.pow(current.getScreenX() - other.getScreenX(), 2.0D) + Math.pow(current.getScreenY() - other.getScreenY(), 2.0D));
      if ((distance < 75) && (current.collidesWith(other)))
      {
        // Fight pose: a four-entry frame order of 0, 0, 8, 8.
        int[] order = new int[4];
        order[2] = 8;
        order[3] = 8;
        current.setTileOrder(order);
        // The predator is pinned beside current, and both lose 0.03 health for each call that
        // finds them touching.
        other.setPosition(current.getX() + 10, current.getY() - 5);
        other.health -= 0.03D;
        current.health -= 0.03D;
        current.busy = true;
        other.busy = true;
        score += 20;
        // A current that was following a predator switches to following the player.
        if ((current.bounds.isSamePosition(new PositionVector())) && (current.followed[0] == 1))
        {
          current.bounds.setIntPosition(0, 0);
          current.followed[0] = 0;
          current.followed[1] = -1;
        }
        try
        {
          // Sound 0 plays only if either sprite was not yet active; both are then marked active,
          // so a continuing contact stays silent.
          if ((!current.active) || (!other.active))
            playSound(0);
        }
        catch (IllegalStateException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
        current.active = true;
        other.active = true;
      }
    }
    for (int i = 0; i < threats.size(); i++)
    {
      other = (CollidableSprite) threats.elementAt(i);
      distance = (int) Math.sqrt(Math.pow(current.getScreenX() - other.getScreenX(), 2.0D) + Math.pow(current.getScreenY() - other.getScreenY(), 2.0D));
      if ((distance < 75) && (current.collidesWith(other)))
      {
        // A level 1 threat that is still waiting (waitedTicks below waitTicks) acts as an obstacle to
        // go around. After the wait, touching it costs one health.
        if (other.level == 1)
        {
          if (other.waitedTicks >= other.waitTicks)
          {
            current.health -= 1.0D;
            try
            {
              playSound(7);
            }
            catch (IllegalStateException ignored)
            {
            }
            catch (Exception ignored)
            {
            }
          }
          else
          {
            deflectFromShape(current, other);
          }
        }
        else
        {
          // Any other threat is grappled: it is posed beside current with a fixed four-point track
          // and gains 0.02 times current.scale health per call. With scale 3 it gains 0.06 a call,
          // so from health 0 it passes a threshold of 0.5 on the ninth call.
          current.busy = true;
          other.busy = true;
          other.setOrientation(6);
          other.setPosition(current.getScreenX() - 20, current.getScreenY() - 25);
          other.setOffset(15, 20, 15, 15);
          other.track.put(0, 0, 0);
          other.track.put(1, 0, 50);
          other.track.put(2, 35, 50);
          other.track.put(3, 35, 50);
          other.health = other.health + 0.02D * current.scale;
          // Enough contact converts the threat into a herd member
          if (other.health >= zombieHealth[current.level])
          {
            // Both sprites end up following the player; the new herd member takes current's level,
            // the speed from zombieSpeeds, tile size, image and the same track object.
            current.bounds.setIntPosition(0, 0);
            current.followed[0] = 0;
            current.followed[1] = -1;
            other.bounds.setIntPosition(0, 0);
            other.followed[0] = 0;
            other.followed[1] = -1;
            threats.removeElementAt(i);
            adjustThreatTargets(i);
            herd.addElement(other);
            other.state = 0;
            other.level = current.level;
            other.scale = zombieSpeeds[other.level];
            other.setTileSize(current.image, current.getWidth(), current.getHeight());
            other.setOrientation(0);
            other.track = current.track;
            other.image = current.image;
            other.busy = false;
            score += 500;
          }
          try
          {
            if ((!current.active) || (!other.active))
              playSound(2);
          }
          catch (IllegalStateException ignored)
          {
          }
          catch (Exception ignored)
          {
          }
          current.active = true;
          other.active = true;
        }
      }
    }
    for (int i = 0; i < pickups.size(); i++)
    {
      other = (CollidableSprite) pickups.elementAt(i);
      if ((current.intersects(other, false)) && (current.collidesWith(other)))
      {
        switch (other.state)
        {
        case 3:
          // A state 3 pickup at frame 0 with a level below 5 is collected: its quantity goes to
          // collected[level], it starts its busy animation, and current gets a fixed target at its
          // own position, which halts it. Once updatePickup moves the animation off frame 0, this
          // branch no longer matches that pickup.
          if ((other.getTileIndex() == 0) && (other.level < 5))
          {
            collected[other.level] += other.quantity;
            other.busy = true;
            current.bounds.setIntPosition(current.getScreenX(), current.getScreenY());
            score += 50;
            try
            {
              if ((!current.active) || (!other.active))
                playSound(1);
            }
            catch (IllegalStateException ignored)
            {
            }
            catch (Exception ignored)
            {
            }
            break;
          }
          // A level 9 pickup is worked on like a grappled threat; at the threshold current returns
          // to following the player and a coin flip decides the outcome.
          if (other.level == 9)
          {
            double chance = Math.random();
            current.busy = true;
            other.busy = true;
            other.health = other.health + 0.02D * current.scale;
            if (other.health >= zombieHealth[current.level])
            {
              current.bounds.setIntPosition(0, 0);
              current.followed[0] = 0;
              current.followed[1] = -1;
              // Half the time the pickup becomes a level 4 herd member with the cow image, 85 by
              // 60 tiles and a fresh four-point track.
              if (chance < 0.5D)
              {
                other.bounds.setIntPosition(0, 0);
                other.followed[0] = 0;
                other.followed[1] = -1;
                pickups.removeElementAt(i);
                herd.addElement(other);
                other.state = 0;
                other.level = 4;
                other.scale = zombieSpeeds[4];
                other.setTileSize(cowImage, 85, 60);
                other.setOrientation(0);
                other.track = new IntPairTable(new int[] { 15, 75, 75, 20 }, new int[] { 45, 45, 30, 30 });
                other.image = cowImage;
                other.busy = false;
                current.busy = false;
                current.active = false;
                other.active = false;
                score += 500;
              }
              else
              {
                // Otherwise current gains 1 health and the pickup moves to level 10, so this
                // branch no longer matches it.
                current.health += 1.0D;
                other.level = 10;
                current.busy = false;
                current.active = false;
              }
              // Both outcomes clear current.active, so the check here always lets sound 6 play.
              try
              {
                if ((!current.active) || (!other.active))
                  playSound(6);
              }
              catch (IllegalStateException ignored)
              {
              }
              catch (Exception ignored)
              {
              }
              current.active = true;
              other.active = true;
            }
          }
          break;
        case 4:
          if (!current.busy)
          {
            // waitTicks is set to -1 after crediting, so each state 4 pickup adds to collected
            // once.
            if ((other.waitTicks >= 0) && (other.waitTicks < collected.length))
            {
              collected[other.waitTicks] += other.quantity;
              other.waitTicks = -1;
              try
              {
                playSound(11);
              }
              catch (IllegalStateException ignored)
              {
              }
              catch (Exception ignored)
              {
              }
            }
            // The obstacle is then steered around.
            deflectFromShape(current, other);
          }
          break;
        default:
          break;
        }
      }
    }
    return score;
  }

  /**
   * Advances the threat at index by one tick. A busy threat only gets a still frame. While
   * isWithin(5, false) holds, level 0 walks sideways and level 1 turns into an obstacle.
   * Otherwise, on the view, it waits out waitTicks and then chases; off the view it is left
   * untouched.
   */
  public final void updateThreat(int index)
  {
    current = (CollidableSprite) threats.elementAt(index);
    // locked is dropped once isWithin(5, true) holds, the same release updatePredator and
    // updateHerdMember do with 2.
    if ((current.locked) && (current.isWithin(5, true)))
      current.locked = false;
    if (current.busy)
    {
      steer(0.0D, current);
    }
    else if (current.isWithin(5, false))
    {
      switch (current.level)
      {
      case 0:
      {
        // The heading from the previous step turned a quarter turn, so the threat moves across
        // that direction. Example: a step pointing right, angle 0, becomes pi/2 and selects
        // FRAMES_DOWN.
        double angle = Math.atan2(current.stepY, current.stepX) + 1.5707963267948966D;
        lastFrame = current.getTileIndex();
        if ((angle < 0.3926875D) & (angle > -0.3926875D))
          frames = FRAMES_RIGHT;
        else if ((angle < 1.1780625D) & (angle > 0.3926875D))
          frames = FRAMES_DOWN_RIGHT;
        else if ((angle < 1.9634375000000002D) & (angle > 1.1780625D))
          frames = FRAMES_DOWN;
        else if ((angle < 2.7488125D) & (angle > 1.9634375000000002D))
          frames = FRAMES_DOWN_LEFT;
        else if ((angle < -0.3926875D) & (angle > -1.1780625D))
          frames = FRAMES_UP_RIGHT;
        else if ((angle < -1.1780625D) & (angle > -1.9634375000000002D))
          frames = FRAMES_UP;
        else if ((angle < -1.9634375000000002D) & (angle > -2.7488125D))
          frames = FRAMES_UP_LEFT;
        else
          frames = FRAMES_LEFT;
        // steer refreshes the step for the next call, but its frames are replaced by the turned
        // set, keeping the frame number read before.
        steer(current.scale, current);
        current.setTileOrder(frames);
        current.setTileIndex(lastFrame);
        current.translate(current.scale * Math.cos(angle), Math.sin(angle) * current.scale);
        current.nextTile();
        break;
      }
      case 1:
      {
        // The threat becomes a state 4 obstacle: waitTicks -1 fails the collected range check in
        // checkCollisions and quantity 0 adds nothing. It is appended to pickups directly and
        // keeps its existing spatialIndex slot.
        current.level = 0;
        current.waitTicks = -1;
        current.quantity = 0;
        current.state = 4;
        threats.removeElementAt(index);
        adjustThreatTargets(index);
        pickups.add(current);
        break;
      }
      default:
        break;
      }
    }
    else if (isOnScreen(current))
    {
      // The sound plays once the remaining wait, waitTicks minus waitedTicks, drops below 10; active
      // stops repeats. Example: waitTicks 30 and waitedTicks 21 leave 9.
      if ((current.level == 1) && (!current.active) && (current.waitTicks - current.waitedTicks < 10))
      {
        current.active = true;
        try
        {
          playSound(8);
        }
        catch (IllegalStateException ignored)
        {
        }
        catch (Exception ignored)
        {
        }
      }
      // waitedTicks counts up to waitTicks as a wait. Until then the threat stands still.
      if (current.waitedTicks >= current.waitTicks)
      {
        steer(current.scale, current);
        current.translate(current.stepX, current.stepY);
        current.nextTile();
      }
      else
      {
        current.waitedTicks++;
      }
    }
  }

  /**
   * Resolves current's contacts with threats and pickups and returns the points from this call. A
   * grappled threat either holds both sprites still or, once its health reaches current's, is
   * turned into a predator; pickups act by level.
   */
  public final int handleThreatCollisions()
  {
    score = 0;
    for (int i = 0; i < threats.size(); i++)
    {
      other = (CollidableSprite) threats.elementAt(i);
      distance = (int) Math.sqrt(Math.pow(current.getScreenX() - other.getScreenX(), 2.0D) + Math.pow(current.getScreenY() - other.getScreenY(), 2.0D));
      if ((distance < 75) && (current.collidesWith(other)))
      {
        if (other.level == 1)
        {
          if (other.waitedTicks >= other.waitTicks)
          {
            current.health -= 1.0D;
            try
            {
              playSound(7);
            }
            catch (IllegalStateException ignored)
            {
            }
            catch (Exception ignored)
            {
            }
          }
        }
        else
        {
          current.busy = true;
          other.busy = true;
          other.setOrientation(6);
          other.setPosition(current.getScreenX() - 20, current.getScreenY() - 25);
          other.setOffset(15, 20, 15, 15);
          other.health = other.health + 0.02D * current.scale;
          // Until the threat's health reaches current's, both are halted: steps zeroed, fixed
          // targets at their own spots, current in the 0, 0, 8, 8 pose and its followed[1] set to
          // -1.
          if (other.health < current.health)
          {
            current.followed[1] = -1;
            current.stepX = 0.0D;
            current.stepY = 0.0D;
            int[] order = new int[4];
            order[2] = 8;
            order[3] = 8;
            current.setTileOrder(order);
            current.bounds.setIntPosition(current.getScreenX(), current.getScreenY());
            other.stepX = 0.0D;
            other.stepY = 0.0D;
            other.bounds.setExactPosition(other.getPosX(), other.getPosY());
          }
          else
          {
            // The threat is won over and becomes a predator
            threats.removeElementAt(i);
            adjustThreatTargets(i);
            // It leaves spatialIndex and re-enters through addSprite once state is 1, which puts
            // it in predators and at the front of the index.
            synchronized (spatialIndex)
            {
              spatialIndex.remove(other);
            }
            other.state = 1;
            other.level = current.level;
            other.scale = current.scale;
            other.setTileSize(current.image, current.getWidth(), current.getHeight());
            other.setOrientation(0);
            other.track = current.track;
            other.image = current.image;
            other.setOffset(5, 30, 30, 50);
            other.bounds.setIntPosition(0, 0);
            other.followed[0] = 0;
            other.followed[1] = -1;
            addSprite(other, true);
            // One steer call gives it a step and frames toward the player right away.
            steer(other.scale, other);
            current.bounds.setIntPosition(0, 0);
            current.followed[0] = 0;
            current.followed[1] = -1;
            other.busy = false;
          }
          try
          {
            if ((!current.active) || (!other.active))
              playSound(2);
          }
          catch (IllegalStateException ignored)
          {
          }
          catch (Exception ignored)
          {
          }
          current.active = true;
          other.active = true;
        }
      }
    }
    for (int i = 0; i < pickups.size(); i++)
    {
      other = (CollidableSprite) pickups.elementAt(i);
      switch (other.level)
      {
      // Level 6 is consumed on any overlap. A current at level 3 only triggers sound 10; any other
      // level loses 1 health and scores 500.
      case 6:
        if (current.intersects(other, false))
        {
          if (current.level != 3)
          {
            current.health -= 1.0D;
            score += 500;
            // combo runs from 1 to 5: from 5 it wraps to 0 and then becomes 1.
            combo %= 5;
            try
            {
              playSound(12);
            }
            catch (IllegalStateException ignored)
            {
            }
            catch (Exception ignored)
            {
            }
            combo++;
          }
          else
          {
            try
            {
              playSound(10);
            }
            catch (IllegalStateException ignored)
            {
            }
            catch (Exception ignored)
            {
            }
          }
          pickups.removeElement(other);
          synchronized (spatialIndex)
          {
            spatialIndex.remove(other);
          }
        }
        break;
      case 7:
        // A level 7 pickup past frame 0 stops a current that is not level 2 by setting its scale
        // to 0; the scale check lets the 1000 points count once.
        if ((current.intersects(other, true)) && (other.getTileIndex() != 0) && (current.level != 2) && (current.scale != 0.0D))
        {
          current.scale = 0.0D;
          score += 1000;
        }
        break;
      case 8:
        // A level 8 pickup past frame 0 costs 0.5 health and scores 750 on every call that finds
        // them overlapping.
        if ((current.intersects(other, true)) && (other.getTileIndex() != 0))
        {
          current.health -= 0.5D;
          score += 750;
        }
        break;
      default:
        // Any other pickup is an obstacle to steer around when current is not busy.
        if ((current.intersects(other, true)) && (!current.busy))
          deflectFromShape(current, other);
        break;
      }
    }
    return score;
  }

  /**
   * Advances current, which the caller must set to predators.elementAt(index); index is used only
   * for removal. Returns true when the predator was removed: at health 0 or below, when it is off
   * the view with its left edge left of the view, or when it cannot move and its left edge is left
   * of the view.
   */
  public final boolean updatePredator(int index)
  {
    if ((current.locked) && (current.isWithin(2, true)))
      current.locked = false;
    if (current.health <= 0.0D)
    {
      predators.removeElementAt(index);
      synchronized (spatialIndex)
      {
        spatialIndex.remove(current);
      }
    }
    else
    {
      if ((isOnScreen(current)) || (current.getX() >= cursor.getIntX()))
      {
        // Chase the closest of the player, the herd and the plain threats
        double closest = 100.0D;
        // The search radius starts at 100. When isWithin(2, false) holds, a predator that is not
        // busy searches out to 1000 instead, and a busy one gets a still frame and keeps 100. Ties
        // keep the earlier candidate: player, then herd in order, then level 0 threats.
        if (current.isWithin(2, false))
        {
          if (current.busy)
            steer(0.0D, current);
          else
            closest = 1000.0D;
        }
        int offX = current.getScreenX() - player.getScreenX();
        int offY = current.getScreenY() - player.getScreenY();
        if (closest > Math.sqrt(Math.pow(offX, 2.0D) + Math.pow(offY, 2.0D)))
        {
          closest = Math.sqrt(Math.pow(offX, 2.0D) + Math.pow(offY, 2.0D));
          current.bounds.setIntPosition(0, 0);
          current.followed[0] = 0;
          current.followed[1] = -1;
        }
        for (int j = 0; j < herd.size(); j++)
        {
          other = (CollidableSprite) herd.elementAt(j);
          int herdX = current.getScreenX() - other.getScreenX();
          int herdY = current.getScreenY() - other.getScreenY();
          if (closest > Math.sqrt(Math.pow(herdX, 2.0D) + Math.pow(herdY, 2.0D)))
          {
            closest = Math.sqrt(Math.pow(herdX, 2.0D) + Math.pow(herdY, 2.0D));
            current.bounds.setIntPosition(0, 0);
            current.followed[0] = 0;
            current.followed[1] = j;
          }
        }
        for (int j = 0; j < threats.size(); j++)
        {
          other = (CollidableSprite) threats.elementAt(j);
          if (other.level == 0)
          {
            int threatX = current.getScreenX() - other.getScreenX();
            int threatY = current.getScreenY() - other.getScreenY();
            if (closest > Math.sqrt(Math.pow(threatX, 2.0D) + Math.pow(threatY, 2.0D)))
            {
              closest = Math.sqrt(Math.pow(threatX, 2.0D) + Math.pow(threatY, 2.0D));
              current.bounds.setIntPosition(0, 0);
              current.followed[0] = 2;
              current.followed[1] = j;
            }
          }
        }
        if (!current.busy)
          steer(current.scale, current);
        boolean moving = isOnScreen(current) & !current.busy;
        // It moves only when its wait is over, it is on the view and it is not busy; otherwise it
        // is dropped if left of the view, or its wait counter grows.
        if (current.waitedTicks >= current.waitTicks & moving)
        {
          current.translate(current.stepX, current.stepY);
          current.nextTile();
        }
        else
        {
          if (current.getX() < cursor.getIntX())
          {
            predators.removeElementAt(index);
            synchronized (spatialIndex)
            {
              spatialIndex.remove(current);
              return true;
            }
          }
          current.waitedTicks++;
        }
        // busy lasts one update unless a collision sets it again.
        current.busy = false;
        return false;
      }
      // Neither on the view nor at or right of the view's left edge, so it is removed.
      predators.removeElementAt(index);
      synchronized (spatialIndex)
      {
        spatialIndex.remove(current);
      }
    }
    return true;
  }

  /**
   * Applies pickup effects to current, which must be a threat set by the caller; level 6 pickups
   * are ignored here. score is not reset first, so the returned value includes what an earlier
   * call left in it.
   */
  public final int checkPickups()
  {
    for (int i = 0; i < pickups.size(); i++)
    {
      other = (CollidableSprite) pickups.elementAt(i);
      switch (other.level)
      {
      case 6:
        break;
      case 8:
        // Only a level 1 threat reacts to a level 8 pickup. While the pickup is past frame 0 and
        // the threat still has speed, each call takes 1 off scale and scores 750.
        if ((current.intersects(other, true)) && (current.level == 1))
        {
          if ((other.getTileIndex() != 0) && (current.scale > 0.0D))
          {
            current.scale -= 1.0D;
            steer(current.scale, current);
            score += 750;
            try
            {
              playSound(9);
            }
            catch (IllegalStateException ignored)
            {
            }
            catch (Exception ignored)
            {
            }
            break;
          }
          // At frame 0, or with scale at 0 or below, the threat becomes a state 4 obstacle filed
          // into pickups at once. current should be in threats: indexOf gives -1 otherwise, and
          // adjustThreatTargets(-1) would shift every threat follower down by one.
          int threatIndex = threats.indexOf(current);
          threats.remove(current);
          adjustThreatTargets(threatIndex);
          synchronized (spatialIndex)
          {
            spatialIndex.remove(current);
          }
          // waitTicks -1 makes the collected credit in checkCollisions fail its range check, so
          // the new obstacle adds nothing to collected.
          current.state = 4;
          current.waitTicks = -1;
          addSprite(current, true);
        }
        break;
      default:
        if ((current.intersects(other, false)) && (current.collidesWith(other)))
        {
          // A level 1 threat touching any other pickup freezes into a level 0 state 4 obstacle. It
          // is queued in pending, so it stays out of spatialIndex until flushPending sees it on
          // the view.
          if (current.level == 1)
          {
            current.scale = 0.0D;
            steer(current.scale, current);
            current.state = 4;
            current.level = 0;
            current.waitTicks = -1;
            current.quantity = 0;
            int threatIndex = threats.indexOf(current);
            threats.remove(current);
            adjustThreatTargets(threatIndex);
            synchronized (spatialIndex)
            {
              spatialIndex.remove(current);
            }
            addSprite(current, false);
            try
            {
              playSound(9);
            }
            catch (IllegalStateException ignored)
            {
            }
            catch (Exception ignored)
            {
            }
            break;
          }
          // Any other threat steers around the pickup when not busy.
          if (!current.busy)
            deflectFromShape(current, other);
        }
        break;
      }
    }
    return score;
  }

  /**
   * Advances the herd member at index and returns true when it was removed, which happens at
   * health 0 or below or once it is off the view with its left edge left of the view.
   */
  public final boolean updateHerdMember(int index)
  {
    current = (CollidableSprite) herd.elementAt(index);
    if ((current.locked) && (current.isWithin(2, true)))
      current.locked = false;
    // Only the herd member at touched[1] is marked selected, and only while touched[0] is 0.
    if ((touched[0] == 0) && (touched[1] == index))
      current.selected = true;
    else
      current.selected = false;
    boolean removed;
    if ((!isOnScreen(current) && current.getX() < cursor.getIntX()) || (current.health <= 0.0D))
    {
      herd.removeElementAt(index);
      synchronized (spatialIndex)
      {
        spatialIndex.remove(current);
        removed = true;
      }
    }
    else
    {
      // A busy member, or one for which isWithin(2, false) holds, is steered at speed 0 so it
      // holds a still frame. busy is cleared after the move and lasts only until the next update
      // unless a collision sets it again.
      if ((!current.busy) && (!current.isWithin(2, false)))
        steer(current.scale, current);
      else
        steer(0.0D, current);
      current.translate(current.stepX, current.stepY);
      current.nextTile();
      current.busy = false;
      removed = false;
    }
    return removed;
  }

  /**
   * Orders the entries in front of the three trailing layers by screen y, moving each one toward
   * index 0 past neighbours with a smaller y, so larger y ends nearer the front. next holds the
   * slot after the one being inserted, because j drops while the entry sinks.
   */
  public final void sortByY()
  {
    int next = 1;
    int j = 1;
    // Insertion sort of the sprite layers by their y position; tile maps are moved to the back
    while (j < spatialIndex.size() - 3)
    {
      next++;
      try
      {
        current = (CollidableSprite) spatialIndex.get(j);
        while (j > 0)
        {
          other = (CollidableSprite) spatialIndex.get(j - 1);
          if (current.getScreenY() <= other.getScreenY())
            break;
          synchronized (spatialIndex)
          {
            spatialIndex.remove(current);
            spatialIndex.addAt(current, j - 1);
            j--;
          }
        }
        j = next;
      }
      catch (Exception ignored)
      {
        // When the pass fails, a TileMap found at j or j - 1 is moved toward the end of the index
        // and j is not changed, so the slot is tried again with whatever moved into it.
        synchronized (spatialIndex)
        {
          if (spatialIndex.get(j).getClass() == TileMap.class)
          {
            TileMap tileMap = (TileMap) spatialIndex.get(j);
            spatialIndex.remove(tileMap);
            spatialIndex.addAt(tileMap, spatialIndex.size() - 1);
          }
          else if (spatialIndex.get(j - 1).getClass() == TileMap.class)
          {
            TileMap tileMap = (TileMap) spatialIndex.get(j - 1);
            spatialIndex.remove(tileMap);
            spatialIndex.addAt(tileMap, spatialIndex.size() - 1);
          }
        }
      }
    }
  }

  /**
   * Does for herd indices what adjustThreatTargets does for threat indices; call it after removing
   * the herd member at index. Followers of a later member shift down by one and followers of the
   * removed one get a fixed target at their own position. Example: removing 1 turns followed[1] 3
   * into 2 and leaves -1, the player, alone.
   */
  public final void adjustHerdTargets(int index)
  {
    for (CollidableSprite sprite : (Vector<CollidableSprite>) herd)
    {
      if (sprite.followed[0] == 0)
      {
        if (sprite.followed[1] > index)
        {
          sprite.followed[1]--;
          continue;
        }
        if (sprite.followed[1] == index)
          sprite.bounds.setExactPosition(sprite.getPosX(), sprite.getPosY());
      }
    }
  }
}
