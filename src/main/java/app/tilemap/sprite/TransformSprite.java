/*
 * Sprite cut from a sheet of equal-size frames, drawn in one of eight orientations and tested for
 * collision against another such sprite. Loading splits the sheet row by row into frame origins, a
 * play order indexes those frames, and at draw time the current entry is cropped and transformed
 * into a cached bitmap. Orientation changes move x and y so the anchor point stays put on screen,
 * and they also recompute a collision box derived from the offset given to setOffset. intersects
 * compares these boxes and, on request, walks the overlapping pixels of both frames using static
 * scratch fields shared by all instances.
 */
package app.tilemap.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class TransformSprite extends SpriteBase {

    // 变换结果
    private Matrix transform;
    /**
     * Last cropped and transformed frame. It is rebuilt only when the frame origin, tile size,
     * sheet or matrix differ from the cached values below; those start at zero with no source
     * bitmap, so the first draw always builds it.
     */
    private Bitmap cachedBitmap;
    private int cachedX;
    private int cachedY;
    private int cachedWidth;
    private int cachedHeight;
    private Matrix cachedTransform;
    private Bitmap cachedSource;

    // 片段集合
    private Bitmap sourceBitmap;
    /**
     * Play order: each entry is a frame number into tileXs and tileYs, and orderIndex selects the
     * entry; by default entry c holds c.
     */
    private int[] tileOrder;
    /**
     * Top-left sheet coordinates of each frame, numbered row by row; a 64x32 sheet with 16x16
     * tiles gives 8 frames, with frame 5 at (16,16).
     */
    private int[] tileXs;
    private int[] tileYs;

    private int tileWidth;
    private int tileHeight;  
    private int tileCount; 
    

    /**
     * Scratch state for the pixel walk in intersects; being static, it is shared by every instance
     * and holds meaningful values only during a single call.
     */
    private static int startA;
    private static int startB;
    private static int stepA;
    private static int stepB;
    private static int rowStepA;
    private static int rowStepB;
    private static int cursorA;
    private static int cursorB;
    private static int rowStartA;
    private static int rowStartB;
    private static int rowCounter;
    private static int colCounter;

    private static int[] pixelsA;
    private static int[] pixelsB;

    /**
     * Collision box inside the untransformed frame, set by setOffset and reset to the full tile by
     * resetOffsets.
     */
    private int offsetX;
    private int offsetY;
    private int frameWidth;
    private int frameHeight;
    /**
     * The same box after applying the current orientation, relative to x and y; intersects reads
     * it.
     */
    private int drawX;
    private int drawY;
    private int drawWidth;
    private int drawHeight;

    /**
     * Reference point, in untransformed frame pixels, that orientation and tile-size changes keep
     * fixed on screen.
     */
    private int anchorX;
    private int anchorY;
    // 当前片段索引
    private int orderIndex;

    // 当前方向: code 0..7; with bit 4 set, width and height are swapped
    public int orientation;

    // whether a custom tile order is set
    private boolean customOrder;
   
    /**
     * Treats the whole image as a single frame. Orientation and anchor start at 0, so
     * changeOrientation(0) leaves x and y alone and only fills in the draw box.
     */
    public TransformSprite(Bitmap image) {    	
        super(image.getWidth(), image.getHeight());

        customOrder = false;
        transform = new Matrix();
        cachedX = cachedY = cachedWidth = cachedHeight = 0;
        cachedTransform = new Matrix();
        
        loadTiles(image, image.getWidth(), image.getHeight(), false);
 
        resetOffsets();
        changeOrientation(0);
    }

    public TransformSprite(Bitmap image, int tileWidth, int tileHeight) {
        // call super with tile width/height
        super(tileWidth, tileHeight);

        // Zero passes the SpriteBase size check, so it is rejected here; the sheet must also split
        // into whole tiles.
        if ((tileWidth <= 0 || tileHeight <= 0) 
                || (image.getWidth() % tileWidth != 0 || image.getHeight() % tileHeight != 0)) {
            throw new IllegalArgumentException();
        }

        customOrder = false;
        transform = new Matrix();
        cachedX = cachedY = cachedWidth = cachedHeight = 0;
        cachedTransform = new Matrix();
        loadTiles(image, tileWidth, tileHeight, false);
        
        resetOffsets();
        changeOrientation(0);
    }

    /**
     * When forceSameLength is true the current orderIndex is kept; when a custom order is set its
     * array is kept and only the frame origins are rebuilt.
     */
    private void loadTiles(Bitmap image, int tileWidth, int tileHeight, boolean forceSameLength) {
        final int SHEET_WIDTH = image.getWidth();
        final int SHEET_HEIGHT = image.getHeight();

        final int numXTiles = SHEET_WIDTH / tileWidth;
        final int numYTiles = SHEET_HEIGHT / tileHeight;

        this.sourceBitmap = image;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.tileCount = numXTiles * numYTiles;

        this.tileXs = new int[this.tileCount];
        this.tileYs = new int[this.tileCount];

        if (!forceSameLength) {
            this.orderIndex = 0;
        }
        if (!customOrder) {
            this.tileOrder = new int[this.tileCount];
        }

        int c = 0;
        // looking through each grid, define and set properties for each tile
        for (int y = 0; y < SHEET_HEIGHT; y += tileHeight) {
            for (int x = 0; x < SHEET_WIDTH; x += tileWidth, ++c) {
                // store the texel's coordinates inside this grid
                this.tileXs[c] = x;
                this.tileYs[c] = y;

                if (!customOrder) {
                    this.tileOrder[c] = c;
                }
            }
        }
    }

    /**
     * Strict overlap of half-open rectangles: boxes that only share an edge, such as x ranges
     * [0,10) and [10,20), do not overlap.
     */
    private static boolean rectsOverlap(int ax, int ay, int ax2, int ay2, int bx, int by, int bx2, int by2) {
        return (bx < ax2 && by < ay2 && bx2 > ax && by2 > ay);
    }

    /**
     * Turns a screen clip rectangle into the matching sheet x of the current frame. Without
     * mirroring the left clip edge maps to the frame's left; with horizontal mirroring (codes 2,
     * 3) the right edge does; for codes 4 to 7 screen y supplies the source x. For x=100, width=16
     * and clip x from 104 to 110, code 0 gives offset 4 and code 2 gives 6.
     */
    private int currentTileX(int clipX1, int clipY1, int clipX2, int clipY2) {
        int offsetX = 0;
        switch (orientation) {
            case 0:
            case 1:
                offsetX = clipX1 - x;
                break;
            case 2:
            case 3:
                offsetX = x + width - clipX2;
                break;
            case 4:
            case 5:
                offsetX = clipY1 - y;
                break;
            case 6:
            case 7:
                offsetX = y + height - clipY2;
                break;
        }
        return offsetX + this.tileXs[this.tileOrder[orderIndex]];
    }

    /**
     * Counterpart of currentTileX for the sheet y: the mirrored variant applies to codes 1, 3, 5
     * and 7, and the swapped codes take it from screen x.
     */
    private int currentTileY(int clipX1, int clipY1, int clipX2, int clipY2) {
        int offsetY = 0;
        switch (orientation) {
            case 0:
            case 2:
                offsetY = clipY1 - y;
                break;
            case 1:
            case 3:
                offsetY = y + height - clipY2;
                break;
            case 4:
            case 6:
                offsetY = clipX1 - x;
                break;
            case 5:
            case 7:
                offsetY = x + width - clipX2;
                break;
        }
        return offsetY + this.tileYs[this.tileOrder[orderIndex]];
    }

    /**
     * Shifts x and y by how far the anchor moves between the two orientations, so its screen point
     * stays still. With tileWidth 16 and anchor (0,0), going from 0 to 2 moves mapX from 0 to 15,
     * so x drops by 15. An invalid code throws from mapX before anything changes.
     */
    private void changeOrientation(int newOrientation) {
        x += mapX(anchorX, anchorY, orientation) - mapX(anchorX, anchorY, newOrientation);
        y += mapY(anchorX, anchorY, orientation) - mapY(anchorX, anchorY, newOrientation);

        updateOrientationBounds(newOrientation);

        orientation = newOrientation;
    }

    /**
     * Mirrors the collision box inside the tile and, for codes 4 to 7, swaps its axes and the
     * sprite's width and height. With tileWidth 32, offsetX 4 and frameWidth 10, code 2 puts drawX
     * at 32-(10+4)=18. Width and height are written directly, bypassing the SpriteBase setters.
     */
    private void updateOrientationBounds(int newOrientation) {
        switch (newOrientation) {
            case 0:
                drawX = offsetX;
                drawY = offsetY;
                drawWidth = frameWidth;
                drawHeight = frameHeight;
                width = tileWidth;
                height = tileHeight;
                break;
            case 2:
                drawY = offsetY;
                drawX = tileWidth - (frameWidth + offsetX);
                drawWidth = frameWidth;
                drawHeight = frameHeight;
                width = tileWidth;
                height = tileHeight;
                break;
            case 1:
                drawY = tileHeight - (frameHeight + offsetY);
                drawX = offsetX;
                drawWidth = frameWidth;
                drawHeight = frameHeight;
                width = tileWidth;
                height = tileHeight;
                break;
            case 3:
                drawX = tileWidth - (frameWidth + offsetX);
                drawY = tileHeight - (frameHeight + offsetY);
                drawWidth = frameWidth;
                drawHeight = frameHeight;
                width = tileWidth;
                height = tileHeight;
                break;
            case 4:
                drawX = offsetY;
                drawY = offsetX;
                drawHeight = frameWidth;
                drawWidth = frameHeight;
                width = tileHeight;
                height = tileWidth;
                break;
            case 5:
                drawX = tileHeight - (frameHeight + offsetY);
                drawY = offsetX;
                drawHeight = frameWidth;
                drawWidth = frameHeight;
                width = tileHeight;
                height = tileWidth;
                break;
            case 6:
                drawX = offsetY;
                drawY = tileWidth - (frameWidth + offsetX);
                drawHeight = frameWidth;
                drawWidth = frameHeight;
                width = tileHeight;
                height = tileWidth;
                break;
            case 7:
                drawX = tileHeight - (frameHeight + offsetY);
                drawY = tileWidth - (frameWidth + offsetX);
                drawHeight = frameWidth;
                drawWidth = frameHeight;
                width = tileHeight;
                height = tileWidth;
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /** Resets the frame's draw offsets and dimensions to the defaults. */
    private void resetOffsets() {
        offsetX = 0;
        offsetY = 0;
        frameWidth = tileWidth;
        frameHeight = tileHeight;
    }

    /**
     * Screen x of the anchor: with code 2, tileWidth 16, anchor x 3 and x 50 it is 50+12=62.
     */
    public final int getScreenX() {
        return x + mapX(anchorX, anchorY, orientation);
    }

    /**
     * Maps a pixel of the untransformed frame into the transformed frame. The -1 terms keep pixel
     * indices in range, so x 0 under code 2 with tileWidth 16 becomes 15. Codes outside 0 to 7
     * throw.
     */
    public final int mapX(int x, int y, int trans) {
        int newX = 0;
        switch (trans) {
            case 0:
            case 1:
                newX = x;
                break;
            case 2:
            case 3:
                newX = tileWidth - x - 1;
                break;
            case 5:
            case 7:
                newX = tileHeight - y - 1;
                break;
            case 4:
            case 6:
                newX = y;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return newX;
    }

    /**
     * Selects a position in the play order, not a sheet frame number.
     */
    public final void setTileIndex(int index) {
        if (index < 0 || index >= tileOrder.length) {
            throw new IndexOutOfBoundsException();
        }
        orderIndex = index;
    }

    /**
     * Only stores the point; x and y do not move until the next orientation or tile-size change,
     * though getScreenX and getScreenY use it at once.
     */
    public final void setAnchor(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Re-applying the current orientation leaves x and y unchanged, because the anchor deltas
     * cancel, and just recomputes the draw box.
     */
    public final void setOffset(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        offsetX = x;
        offsetY = y;
        frameWidth = width;
        frameHeight = height;
        changeOrientation(orientation);
    }

    /**
     * Swaps in a new sheet and tile size while keeping the anchor's screen position.
     */
    public final void setTileSize(Bitmap image, int tileWidth, int tileHeight) {
        if ((tileWidth <= 0 || tileHeight <= 0) 
                || (image.getWidth() % tileWidth != 0 || image.getHeight() % tileHeight != 0)) {
            throw new IllegalArgumentException();
        }

        final int SHEET_WIDTH = image.getWidth();
        final int SHEET_HEIGHT = image.getHeight();

        final int numXTiles = SHEET_WIDTH / tileWidth;
        final int numYTiles = SHEET_HEIGHT / tileHeight;

        // 判断新的片段集合，相应方向的数量是否比旧的多
        final boolean SAME_NUM_TILES;
        // A smaller sheet could leave custom order entries out of range, so the custom order is
        // dropped and loadTiles also resets orderIndex.
        if (numXTiles * numYTiles < this.tileCount) {
            this.customOrder = false;
            SAME_NUM_TILES = false;
        } else {
            SAME_NUM_TILES = true;
        }

        // same tile size: only reload the tiles
        if (this.tileWidth == tileWidth && this.tileHeight == tileHeight) {
            // Same tile size: position, size and collision box stay as they are; only the frames
            // are reloaded.
            loadTiles(image, tileWidth, tileHeight, SAME_NUM_TILES);
            return;
        }

        // Anchor screen point under the old tile size. mapX and mapY read tileWidth and
        // tileHeight, so this must happen before loadTiles changes them.
        int prevRefX = x + mapX(anchorX, anchorY, orientation);
        int prevRefY = y + mapY(anchorX, anchorY, orientation);
        setWidth(tileWidth);
        setHeight(tileHeight);

        loadTiles(image, tileWidth, tileHeight, SAME_NUM_TILES);

        resetOffsets();

        // Re-derives x and y from the new size. With code 2 and anchor (0,0), going from 16 to 32
        // wide gives prevRefX = x+15 and a new x of prevRefX-31, which is 16 less.
        x = prevRefX - mapX(anchorX, anchorY, orientation);
        y = prevRefY - mapY(anchorX, anchorY, orientation);

        // Also restores the swapped width and height for codes 4 to 7, which setWidth and
        // setHeight just overwrote.
        updateOrientationBounds(orientation);
    }

    @Override
    public final void draw(Canvas g) {
        // Draws without a Paint.
        draw(g, null);
    }

    /**
     * A null canvas throws even when the sprite is hidden.
     */
    public void draw(Canvas g, Paint p) {
        if (g == null) {
            throw new NullPointerException();
        }
        if (!visible) {
            return;
        }

        final int DRAW_X = x;
        final int DRAW_Y = y;

        final int SRC_X = tileXs[tileOrder[orderIndex]];
        final int SRC_Y = tileYs[tileOrder[orderIndex]];

        int SRC_WIDTH = this.tileWidth;
        int SRC_HEIGHT = this.tileHeight;

        // The matrix matches mapX and mapY: code 1 is a vertical flip, 3 a half turn, 5 a quarter
        // turn clockwise and 4 a transpose. A code outside 0 to 7 leaves the matrix from the
        // previous draw.
        switch (orientation) {
            case 0:
                transform.reset();
                break;
            // Mirrored codes flip x first, then rotate clockwise, as mapX and mapY do.
            case 1:
                transform.setScale(-1, 1);
                transform.postRotate(180);
                break;
            case 2:
                transform.setScale(-1, 1);
                break;
            case 3:
                transform.setRotate(180);
                break;
            case 4:
                transform.setScale(-1, 1);
                transform.postRotate(270);
                break;
            case 6:
                transform.setRotate(270);
                break;
            case 5:
                transform.setRotate(90);
                break;
            case 7:
                transform.setScale(-1, 1);
                transform.postRotate(90);
                break;
            default:
                break;
        }

        // Matrix.equals compares matrix values, so repeated draws of the same frame and
        // orientation reuse cachedBitmap instead of allocating.
        if (cachedX != SRC_X 
           || cachedY != SRC_Y 
           || cachedWidth != SRC_WIDTH 
           || cachedHeight != SRC_HEIGHT 
           || cachedSource != sourceBitmap
           || !cachedTransform.equals(transform)) {
            // createBitmap crops the frame and applies the matrix with the result placed at its
            // own origin, so it is drawn straight at x and y.
            cachedBitmap = Bitmap.createBitmap(sourceBitmap, SRC_X, SRC_Y, SRC_WIDTH, SRC_HEIGHT, transform, false);
            cachedX = SRC_X;
            cachedY = SRC_Y;
            cachedWidth = SRC_WIDTH;
            cachedHeight = SRC_HEIGHT;
            cachedSource = sourceBitmap;
            cachedTransform.set(transform);
        }

        g.drawBitmap(cachedBitmap, DRAW_X, DRAW_Y, p);
    }

    /**
     * Null restores the identity order over all frames; otherwise every entry must be a valid
     * frame number. The array is stored, not copied, and orderIndex returns to its first entry.
     */
    public void setTileOrder(int[] newTileOrder) {
        if (newTileOrder == null) {
            this.orderIndex = 0;
            this.customOrder = false;
            this.tileOrder = new int[tileCount];
            for (int c = 0; c < this.tileCount; ++c) {
                this.tileOrder[c] = c;
            }
            return;
        }

        if (newTileOrder.length <= 0) {
            throw new IllegalArgumentException();
        }

        for (int i = 0; i < newTileOrder.length; ++i) {
            if (newTileOrder[i] < 0 || newTileOrder[i] >= this.tileCount) {
                throw new ArrayIndexOutOfBoundsException();
            }
        }
        this.customOrder = true;
        this.tileOrder = newTileOrder;
        this.orderIndex = 0;

    }

    /**
     * First tests the two collision boxes in screen coordinates; without pixelLevel that box test
     * is the answer.
     */
    public final boolean intersects(TransformSprite img, boolean pixelLevel) {
        if (!img.visible || !this.visible) {
            return false;
        }

        int dst_x1 = img.getX() + img.drawX;
        int dst_y1 = img.getY() + img.drawY;
        int dst_x2 = dst_x1 + img.drawWidth;
        int dst_y2 = dst_y1 + img.drawHeight;

        int src_x1 = this.x + this.drawX;
        int src_y1 = this.y + this.drawY;
        int src_x2 = src_x1 + this.drawWidth;
        int src_y2 = src_y1 + this.drawHeight;

        if (rectsOverlap(dst_x1, dst_y1, dst_x2, dst_y2, src_x1, src_y1, src_x2, src_y2)) {
            if (pixelLevel) {

                // The collision box may reach past the frame, where there are no pixels, so each
                // box is first cut down to its sprite's bounds.
                if (this.drawX < 0) {
                    src_x1 = this.x;
                }
                if (this.drawY < 0) {
                    src_y1 = this.y;
                }
                if (this.drawX + this.drawWidth > width) {
                    src_x2 = this.x + width;
                }
                if (this.drawY + this.drawHeight > height) {
                    src_y2 = this.y + height;
                }
                if (img.drawX < 0) {
                    dst_x1 = img.x;
                }
                if (img.drawY < 0) {
                    dst_y1 = img.y;
                }
                if (img.drawX + img.drawWidth > img.width) {
                    dst_x2 = img.x + img.width;
                }
                if (img.drawY + img.drawHeight > img.height) {
                    dst_y2 = img.y + img.height;
                }

                if (rectsOverlap(dst_x1, dst_y1, dst_x2, dst_y2, src_x1, src_y1, src_x2, src_y2)) {

                    // 获取碰撞范围
                    src_x1 = (src_x1 >= dst_x1) ? src_x1 : dst_x1;
                    src_y1 = (src_y1 >= dst_y1) ? src_y1 : dst_y1;
                    src_x2 = (src_x2 >= dst_x2) ? dst_x2 : src_x2;
                    src_y2 = (src_y2 >= dst_y2) ? dst_y2 : src_y2;

                    int sharedWidth = Math.abs(src_x2 - src_x1);
                    int sharedHeight = Math.abs(src_y2 - src_y1);

                    // Top-left, in each sheet, of the region that lands on the shared rectangle.
                    int clipAx = currentTileX(src_x1, src_y1, src_x2, src_y2);
                    int clipAy = currentTileY(src_x1, src_y1, src_x2, src_y2);
                    int clipBx = img.currentTileX(src_x1, src_y1, src_x2, src_y2);
                    int clipBy = img.currentTileY(src_x1, src_y1, src_x2, src_y2);

                    Bitmap imgA = this.sourceBitmap;
                    int transformA = this.orientation;
                    Bitmap imgB = img.sourceBitmap;
                    int transformB = img.orientation;

                    pixelsA = new int[sharedWidth * sharedHeight];
                    pixelsB = new int[sharedWidth * sharedHeight];// 大小相同，引用类型为int，是为单个像素rgb数组

                    // Codes 4 to 7: the source region is sharedHeight wide and sharedWidth tall,
                    // read with stride sharedHeight. One screen column moves one source row (step
                    // of plus or minus sharedHeight, backwards when bit 1 is set), and one screen
                    // row moves one source column (rowStep of plus or minus 1, backwards when bit
                    // 2 is set).
                    if ((transformA & 4) != 0) {
                        if ((transformA & 1) != 0) {
                            stepA = -sharedHeight;
                            startA = pixelsA.length - sharedHeight;
                        } else {
                            stepA = sharedHeight;
                            startA = 0;
                        }
                        if ((transformA & 2) != 0) {
                            rowStepA = -1;
                            startA += sharedHeight - 1;
                        } else {
                            rowStepA = 1;
                        }

                        imgA.getPixels(pixelsA, 0, sharedHeight, clipAx, clipAy, sharedHeight, sharedWidth);
                    } else {
                        // Codes 0 to 3: a screen column is a source column and a screen row a
                        // source row. Bit 1 starts at the last row and walks rows upward; bit 2
                        // starts at each row's end with step -1, so code 2 with sharedWidth 5
                        // starts at index 4.
                        if ((transformA & 1) != 0) {
                            startA = pixelsA.length - sharedWidth;
                            rowStepA = -sharedWidth;
                        } else {
                            startA = 0;
                            rowStepA = sharedWidth;
                        }
                        if ((transformA & 2) != 0) {
                            stepA = -1;
                            startA += sharedWidth - 1;
                        } else {
                            stepA = 1;
                        }
                        imgA.getPixels(pixelsA, 0, sharedWidth, clipAx, clipAy, sharedWidth, sharedHeight);
                    }

                    // Same layout choice for the other sprite, taken from its own orientation.
                    if ((transformB & 4) != 0) {
                        if ((transformB & 1) != 0) {
                            stepB = -sharedHeight;
                            startB = pixelsB.length - sharedHeight;
                        } else {
                            stepB = sharedHeight;
                            startB = 0;
                        }
                        if ((transformB & 2) != 0) {
                            rowStepB = -1;
                            startB += sharedHeight - 1;
                        } else {
                            rowStepB = 1;
                        }
                        imgB.getPixels(pixelsB, 0, sharedHeight, clipBx, clipBy, sharedHeight, sharedWidth);
                    } else {
                        if ((transformB & 1) != 0) {
                            startB = pixelsB.length - sharedWidth;
                            rowStepB = -sharedWidth;
                        } else {
                            startB = 0;
                            rowStepB = sharedWidth;
                        }
                        if ((transformB & 2) != 0) {
                            stepB = -1;
                            startB += sharedWidth - 1;
                        } else {
                            stepB = 1;
                        }
                        imgB.getPixels(pixelsB, 0, sharedWidth, clipBx, clipBy, sharedWidth, sharedHeight);
                    }

                    // walk both pixel buffers in screen order; a pixel opaque in both is a hit
                    for (rowCounter = 0, rowStartA = startA, rowStartB = startB; rowCounter < sharedHeight; ++rowCounter) {
                        for (colCounter = 0, cursorA = rowStartA, cursorB = rowStartB; colCounter < sharedWidth; ++colCounter) {

                            // Any nonzero alpha byte counts as opaque; the first pixel that is
                            // opaque in both sprites ends the walk with true.
                            if (((pixelsA[cursorA] & 0xFF000000) != 0)
                                    && (pixelsB[cursorB] & 0xFF000000) != 0) {
                                return true;
                            }
                            cursorA += stepA;
                            cursorB += stepB;
                        }
                        rowStartA += rowStepA;
                        rowStartB += rowStepB;

                    }
                    // No pixel is opaque in both.
                    return false;
                }
                // The boxes overlapped only outside the frames.
                return false;
            }

            // Without pixelLevel, box overlap alone counts as a hit.
            return true;
        }
        return false;
    }

    /**
     * Screen y of the anchor, the counterpart of getScreenX.
     */
    public final int getScreenY() {
        return y + mapY(anchorX, anchorY, orientation);
    }

    /**
     * Vertical counterpart of mapX: code 1 with tileHeight 16 sends y 0 to 15, and codes 4 to 7
     * take the new y from x.
     */
    public final int mapY(int x, int y, int trans) {
        int newY = 0;
        switch (trans) {
            case 0:
            case 2:
                newY = y;
                break;
            case 1:
            case 3:
                newY = tileHeight - y - 1;
                break;
            case 4:
            case 5:
                newY = x;
                break;
            case 6:
            case 7:
                newY = tileWidth - x - 1;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return newY;
    }

    /**
     * Public entry to changeOrientation; codes outside 0 to 7 throw IllegalArgumentException.
     */
    public final void setOrientation(int transform) {
        changeOrientation(transform);
    }

    public final int getTileIndex() {
        return orderIndex;
    }

    /**
     * Length of the play order, which with a custom order can differ from the number of frames in
     * the sheet.
     */
    public final int getTileCount() {
        return this.tileOrder.length;
    }

    /**
     * Advances through the play order and wraps: with 4 entries, index 3 goes to 0.
     */
    public final void nextTile() {
        orderIndex = (orderIndex + 1) % tileOrder.length;
    }

}
