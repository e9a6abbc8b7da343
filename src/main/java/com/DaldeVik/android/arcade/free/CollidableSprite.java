package com.DaldeVik.android.arcade.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import app.tilemap.sprite.IntPairTable;
import app.tilemap.sprite.TransformSprite;

/**
 * A TransformSprite capable of collision detection.
 */
public class CollidableSprite extends TransformSprite implements GameConstants
{
	public Bitmap image;
	/**
	 * Bounds checked by isWithin when over is false.
	 */
	public PositionVector bounds = new PositionVector();
	public PositionVector previousBounds = new PositionVector();
	public double stepX = 0;
	public double stepY = 0;
	
	/**
	 * Current state of the sprite; the health bar is drawn in state 0.
	 */
	public int state = 4;
	
	/**
	 * Index into zombieHealth used for the health bar.
	 */
	public int level = 0;
	
	/**
	 * The list (0 herd, 1 predators, 2 threats) and the index of the sprite this one follows while
	 * bounds is at (0,0); index -1 in list 0 follows the player.
	 */
	public int[] followed = new int[2];
	
	public double scale = 2;
	
	/**
	 * Set while the sprite fights or plays a one-shot animation; it also forces the health bar to
	 * be drawn.
	 */
	public boolean busy = false;
	
	/**
	 * Exact (unrounded) position of the sprite.
	 */
	private double posX;
	/**
	 * posX and posY keep the fractional position. The base sprite holds only the rounded integer
	 * position.
	 */
	private double posY;
	
	/**
	 * Health shown by the bar drawn in draw.
	 */
	public double health;
	
	public boolean active = false;
	public int waitedTicks = 0;
	public int waitTicks = 0;
	public boolean selected = false;
	
	public int quantity = 1;
	
	public boolean locked = false;
	
	/**
	 * Bounds checked by isWithin when over is true.
	 */
	public PositionVector targetBounds = new PositionVector();
	
	/**
	 * Scratch values for collidesWith.
	 */
	private double[] minProjA = new double[4];
	private double[] minProjB = new double[4];
	private double edgeX;
	private double edgeY;
	private double projection;
	private double dx;
	private double dy;
	private int[] minIndexA = new int[4];
	private int[] minIndexB = new int[4];
	private Paint paint = new Paint();
	
	/**
	 * Tile order last passed to setTileOrder.
	 */
	private int[] tileOrder;
	
	public CollidableSprite(Bitmap image)
	{
		super(image);
		this.image = image;
		posX = getX();
		posY = getY();
	}

	public CollidableSprite(Bitmap image, int width, int height)
	{
		super(image, width, height);
		this.image = image;
		posX = getX();
	    posY = getY();
	}
	
	/**
	 * Moves by a fractional amount, ignoring NaN and infinite steps, and moves
	 * the underlying sprite to the rounded position.
	 */
	public final void translate(final double dx, final double dy)
	{
		if(!Double.isNaN(dx) && !Double.isInfinite(dx))
			posX += dx;
		if(!Double.isNaN(dy) && !Double.isInfinite(dy))
			posY += dy;
		// Moves the base sprite by the gap between the rounded exact position and its integer
		// position, so fractions build up. Example: posX 10.4 at x 10, plus dx 0.3, gives 10.7,
		// which moves the sprite 1 to x 11.
		super.translate((int)Math.round(posX - getX()), (int)Math.round(posY - getY()));
	}
				
	@Override
	public final void draw(Canvas canvas, Paint paint)
	{
		super.draw(canvas, paint);
		// The health bar is drawn only in state 0, and only if the sprite follows a predator or
		// threat, has non-zero bounds, or has busy set.
		if(state == 0 && (followed[0] != 0 || bounds.getExactX() != 0 || bounds.getExactY() != 0 || busy))
		{
			// The colour is set on the Paint passed in, so the caller's Paint is changed.
			paint = paint == null ? this.paint : paint;
			// The bar is green above half of zombieHealth[level], yellow above a quarter, and red
			// otherwise.
			if(health >  zombieHealth[level] / 2.0)
			{
				paint.setARGB(255, 0, 255, 0);
			}
			else if(health >  zombieHealth[level] / 4.0)
			{
				paint.setARGB(255, 255, 255, 0);
			}
			else
			{
				paint.setARGB(255, 255, 0, 0);
			}
			// The bar is 2 wide and rises from the sprite's bottom edge. Its height is 15 per
			// zombieHealth[level] of health, capped at 30. Example: base 100 and health 50 give a
			// height of 7.5.
			if(health < zombieHealth[level] * 2.0)
			{	
				canvas.drawRect((float)(posX), (float)(posY + getHeight() - (15 * health / zombieHealth[level])), (float)(posX) + 2f, (float)posY + getHeight(), paint);
			}
			else
			{
				canvas.drawRect((float)(posX), (float)(posY + getHeight() - (15 * 2)), (float)(posX) + 2f, (float)posY + getHeight(), paint);
			}
		}
	}
	
	@Override
	public final void setTileOrder(int[] tileOrder)
	{
		super.setTileOrder(tileOrder);
		this.tileOrder = tileOrder;
	}
	
	public final boolean isWithin(int range, boolean over)
	{
		// Strict bounds: a point exactly range away on either axis counts as outside.
		if(over) return(targetBounds.getExactX() - range < this.getScreenX() &&
				    this.getScreenX() < targetBounds.getExactX() + range &&
					targetBounds.getExactY() - range < this.getScreenY() &&
					this.getScreenY() < targetBounds.getExactY() + range);
		else
			return(bounds.getExactX() - range < this.getScreenX() &&
			    this.getScreenX() < bounds.getExactX() + range &&
				bounds.getExactY() - range < this.getScreenY() &&
				this.getScreenY() < bounds.getExactY() + range);
	}
	
	/**
	 * Checks the four corners of each sprite against the edges of the other;
	 * true when any corner lies on the positive side of all four edges.
	 */
	public final boolean collidesWith(CollidableSprite obstacle)	
	{
		// minProjA[a] is the smallest projection of this sprite's corner a onto the obstacle's
		// four edge normals. minProjB is the same with the roles swapped. Each corner is checked
		// as the next one begins, and corner 3 is checked after the loop.
		for(int a = 0; a < 4; a++)
		{
			if (a > 0 && (minProjA[a - 1] > 0 || minProjB[a - 1] > 0))
			{
				return true;
			}
			for(int b = 0; b < 4; b++)
			{
				int cc = (b + 1) % 4;
				// edgeX and edgeY hold the unit normal of edge b to cc, not the edge itself. A
				// positive projection means the corner is on the inner side for the track's vertex
				// order.
				edgeX = obstacle.getVertexY(cc) - obstacle.getVertexY(b);
				edgeY = obstacle.getVertexX(b) - obstacle.getVertexX(cc);
				double l = Math.sqrt(Math.pow(edgeX, 2) + Math.pow(edgeY, 2));
				edgeX /= l;
				edgeY /= l;
				dx = getVertexX(a) - obstacle.getVertexX(b);
				dy = getVertexY(a) - obstacle.getVertexY(b);
				projection = dx * edgeX + dy * edgeY;
				if (b == 0 || projection < minProjA[a])
				{
					minProjA[a] = projection;
					minIndexA[a] = b;
				}
				edgeX = getVertexY(cc) - getVertexY(b);
				edgeY = getVertexX(b) - getVertexX(cc);
				l = Math.sqrt(Math.pow(edgeX, 2) + Math.pow(edgeY, 2));
				edgeX /= l;
				edgeY /= l;
				dx = obstacle.getVertexX(a) - getVertexX(b);
				dy = obstacle.getVertexY(a) - getVertexY(b);
				projection = dx * edgeX + dy * edgeY;
				if (b == 0 || projection < minProjB[a])
				{
					minProjB[a] = projection;
					minIndexB[a] = b;
				}
			}
		}
		return minProjA[3] > 0 || minProjB[3] > 0;
	} 
	
	/**
	 * Get the x - location of the given vertex, rotated by the
	 * sprite's orientation.
	 */
	public final double getVertexX(final int vertexIndex)
	{
		return (mapX(track.get(vertexIndex)[0], track.get(vertexIndex)[1], orientation) + x);
	}
	
	/**
	 * Get the y - location of the given vertex, rotated by the
	 * sprite's orientation; -1 when there is no track.
	 */
	public final double getVertexY(int vertexIndex)
	{
		if (track == null)
		{
			Log.e("READ", sourceName);
			return -1;
		}
		return (mapY(track.get(vertexIndex)[0], track.get(vertexIndex)[1], orientation) + y);
	}
	
	public IntPairTable track;

	/**
	 * Logged when the track is missing.
	 */
	public String sourceName;
	public double getPosX()
	{
		return posX;
	}

	public double getPosY()
	{
		return posY;
	}
	
	public final void setPosition(double x, double y)
	{
		this.posX = x;
		this.posY = y;
		setPosition((int)Math.round(posX), (int)Math.round(posY));
	}
	
	@Override
	public final void translate(int dx, int dy)
	{
		super.translate(dx, dy);
		// Integer moves shift the exact position by the same amount, so its fraction is kept.
		this.posX += dx;
	    this.posY += dy;
	}
	
	@Override
	public final void setPosition(int x, int y)
	{
		super.setPosition(x, y);
		// The exact position is overwritten only when the integer differs from its rounded value.
		// This keeps the fraction: posX 10.4 with x 10 stays 10.4, and x 12 sets 12.
		if(x != (int)Math.round(posX)) posX = x;
		if(y != (int)Math.round(posY)) posY = y;
	}

	public final int[] getTileOrder()
	{
		// Returns the array last given to setTileOrder itself, or null before the first call.
		return this.tileOrder;
	}
}
