/*
 * Base for drawable sprites: an integer position changed by setPosition or translate, a width and
 * height that the setters keep non-negative, and a visibility flag, with subclasses supplying
 * draw.
 */
package app.tilemap.sprite;

import android.graphics.Canvas;

public abstract class SpriteBase {

    protected int x;
    protected int y;
    int width;
    int height;

    /**
     * Drawing code checks this and skips hidden sprites.
     */
    boolean visible = true;

    SpriteBase(int width, int height) {
        this.setWidth(width);
        this.setHeight(height);
    }
    
    public abstract void draw(Canvas g);	

    public void translate(int deltaX, int deltaY) {
        x += deltaX;
        y += deltaY;
    }
    
    public void setPosition(int x, int y){
    	this.x = x;
    	this.y = y;
    }
        
    /**
     * A negative value throws IllegalArgumentException; zero is accepted.
     */
    final void setWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
    }

    final void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        this.height = height;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

}
