package app.tilemap.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import com.DaldeVik.android.arcade.free.CollidableSprite;

/**
 * Ordered sprites. draw paints from the highest index down, so index 0 ends on top.
 */
public final class SpriteLayer{
	
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;

    private SpriteBase[] items;
    private int count;
    private Paint paint = new Paint();
    /**
     * Scales each colour channel by 187/255 for sprites drawn with paint.
     */
    private ColorFilter filter = new LightingColorFilter(Color.argb(0, 187, 187, 187), 1);
    private Rect clipRect = new Rect();
    private SpriteBase current;

    /**
     * Creates a new Layer with infinite viewport, and initial count.
     */
    public SpriteLayer() {
        // Starts with room for four items and grows by four whenever it is full.
        items = new SpriteBase[4];
        // Integer.MAX_VALUE width and height make the viewport effectively unbounded from the
        // origin.
        this.setViewport(0, 0, java.lang.Integer.MAX_VALUE, java.lang.Integer.MAX_VALUE);
    }

    /** Inserts the given item into the given slot. */
    private void insertAt(SpriteBase item, int index) {
        if (this.count == items.length) {
            // The first copy places entries before index. The shifted copy then moves the rest up
            // one slot.
            SpriteBase[] tempItems = new app.tilemap.sprite.SpriteBase[this.count + 4];

            System.arraycopy(items, 0, tempItems, 0, this.count);

            // make room
            System.arraycopy(items, index, tempItems, index + 1, this.count - index);
            items = tempItems;
        } else {
            // make room
            System.arraycopy(items, index, items, index + 1, this.count - index);
        }

        items[index] = item;
        this.count++;
    }

    private void removeItem(SpriteBase item) {
        if (item == null) {
            throw new NullPointerException();
        }
        // Scans backward so the shift after a removal never skips an unchecked entry. Every
        // occurrence of item is removed.
        for (int i = this.count; --i >= 0;) {
            if (items[i] == item) {
                System.arraycopy(items, i + 1, items, i, this.count - i - 1);
                // Clears the freed last slot so the array holds no stale reference.
                items[--this.count] = null;
            }
        }
    }

    public final int size() {
        return this.count;
    }

    public final SpriteBase get(int index) {
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException();
        }
        return items[index];
    }

    /**
     * Sets the viewport bounds for this Layer. Changing this value will be
     * reflected in subsequent paints of the Layer.
     * 
     * @param newViewX
     *            this Layer's view window x coordinate, relative to its
     *            coordinate system.
     * @param newViewY
     *            this Layer's view window y coordinate, relative to its
     *            coordinate system.
     * @param newWidth
     *            this Layer's view window width.
     * @param newHeight
     *            this Layer's view window height.
     * @throws IllegalArgumentException
     *             if newWidth or newHeight is less than zero.
     */
    public final void setViewport(int newViewX, int newViewY, int newWidth, int newHeight) {
        if (newWidth < 0 || newHeight < 0) {
            throw new IllegalArgumentException();
        }
        viewX = newViewX;
        viewY = newViewY;
        viewWidth = newWidth;
        viewHeight = newHeight;
    }

    /**
     * Inserts the item into this Layer at the last ordering position. If the
     * item already exists in the Layer, it is simply moved to the last slot.
     * 
     * @param item
     *            the item to insert into the Layer.
     * @throws NullPointerException
     *             if item is <b>null</b>.
     */
    public final void add(SpriteBase item) {
        // Removal comes first, so the item appears once and lands after the remaining items.
        this.removeItem(item);
        this.insertAt(item, this.count);
    }

    /**
     * Inserts the item into this Layer at the specified position. If the item
     * already exists in the Layer, it is simply moved to the specified
     * position.
     * 
     * @param item
     *            the item to insert into the Layer.
     * @param index
     *            the position in the ordering corresponding to where to place
     *            the item.
     * @throws NullPointerException
     *             if item is <b>null</b>.
     * @throws IndexOutOfBoundsException
     *             if index is less than zero, or greater than the number of
     *             items in the Layer.
     */
    public final void addAt(SpriteBase item, int index) {
        // The index is checked against the count before any earlier copy of item is removed.
        if (index < 0 || index > this.count) {
            throw new IndexOutOfBoundsException();
        }
        this.removeItem(item);
        // Moving an item already here to index count puts it last, since removal shrank count.
        this.insertAt(item, Math.min(index, this.count));
    }

    /**
     * Renders the visible Layer contents, last item first, translated by the
     * viewport origin and clipped to the viewport.
     * 
     * @param g
     *            the context to render to.
     * @throws NullPointerException
     *             if g is <b>null</b>.
     */
    public final void draw(Canvas g) {
    	// Reset every frame, so the tint paint is always opaque white with the filter applied.
    	paint.setARGB(255, 255, 255, 255);
    	paint.setColorFilter(filter);
    	g.save();
    	
        // The clip is applied after the translate, so it is given in layer coordinates.
        g.translate(0 - viewX, 0 - viewY);

        g.clipRect(viewX, viewY, viewX + viewWidth, viewY + viewHeight);

        for (int i = this.count; --i >= 0;) {
            current = items[i];
            if (current.visible) {
                // Exact class match: a subclass of TileMap takes the plain draw path, whose draw
                // paints nothing.
                if (current.getClass() == TileMap.class) {
                    // Layer coordinates, matching the translated canvas that drawClipped paints
                    // into.
                    clipRect.set(viewX, viewY, viewX + viewWidth, viewY + viewHeight);
                    ((TileMap) current).drawClipped(g, clipRect);
                } else if (current.getClass() == CollidableSprite.class) {
                    // state 0 and not selected: draw with the tinting paint
                    if (((CollidableSprite) current).state == 0 && !((CollidableSprite) current).selected) {
                        ((CollidableSprite) current).draw(g, paint);
                    } else {
                        ((CollidableSprite) current).draw(g, null);
                    }
                } else {
                    current.draw(g);
                }
            }
        }

        g.translate(0 + viewX, 0 + viewY);

        // Restores the clip and matrix saved before drawing.
        g.restore();
    }

    /**
     * Removes the given item from the Layer. If the item is not in the Layer,
     * this method performs no operation.
     * 
     * @param item
     *            the item to remove from the Layer.
     * @throws NullPointerException
     *             if item is <b>null</b>.
     */
    public final void remove(SpriteBase item) {
        // Removing an item not in the layer does nothing, but null throws NullPointerException.
        this.removeItem(item);
    }   
}
