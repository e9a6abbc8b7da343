package app.tilemap.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Grid of cells drawn from one sheet. A cell holds 0 for empty, 1..n for a sheet tile in row-major
 * order, or a negative value naming a lookup entry.
 */
public class TileMap extends SpriteBase {
    // cached source rectangle, reused on every draw
    private Rect srcRect = new Rect();

    /**
     * Negative tile indices are accepted only while this is non-null; lookupSize bounds them.
     */
    private int[] lookup;
    private int[][] grid;
    private int[] tileXs;
    private int[] tileYs;

    private int columns;
    private int rows;
    private int tileWidth;
    private int tileHeight;
    private int lookupSize;
    private int tileCount;

    // the image from which the texels (tiles) are taken
    private Bitmap sheet;

    /**
     * Constructs a new TileMap with the given width and height, using the given
     * sheet as the tile source, and the given tile width and height. All
     * dimensions must be greater than zero; furthermore, each tile width and
     * height must evenly divide into both the sheet width and height.
     * 
     * 将newSheet游标截取TILE大小的图像放入数组tileXs，tileYs。
     * 
     * @param tileWidth
     * @param tileHeight
     * @param newSheet
     * @param numcolumns
     * @param numrows
     * @throws IllegalArgumentException
     *             if any dimension is <b>zero</b>, or the tile width or height
     *             does not divide evenly into the respective sheet dimension.
     */

    public TileMap(int numcolumns, int numrows, Bitmap newSheet, int tileWidth, int tileHeight) {
        // The size checks sit inside the super arguments because super must run first. Any
        // non-positive dimension passes -1, and setWidth or setHeight then throws
        // IllegalArgumentException. With that, tileWidth is never zero at the modulo below. For
        // example, 10 columns of 16 px give a width of 160.
        super(numcolumns > 0 && tileWidth > 0 ? numcolumns * tileWidth : -1,
                numrows > 0 && tileHeight > 0 ? numrows * tileHeight : -1);

        // Each tile size must divide the sheet exactly, so no partial tiles sit at the right or
        // bottom edge.
        if (newSheet.getWidth() % tileWidth != 0 || newSheet.getHeight() % tileHeight != 0) {
            throw new IllegalArgumentException();
        }

        this.columns = numcolumns;
        this.rows = numrows;

        grid = new int[rows][columns];

        // Tiles across times tiles down, plus one slot so index 0 can stay the empty cell. For
        // example, a 64x32 sheet of 16x16 tiles gives 4*2+1 = 9 slots, with valid indices 1..8.
        this.initTiles(newSheet, newSheet.getWidth() / tileWidth * (newSheet.getHeight() / tileHeight) + 1,
                tileWidth, tileHeight);
    }

    /**
     * Records the sheet origin of every tile in row-major order, starting at slot 1. Slot 0 keeps
     * (0,0) and is never drawn.
     */
    private void initTiles(Bitmap newSheet, int numTiles, int tileWidth, int tileHeight) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        final int SHEET_WIDTH = newSheet.getWidth();
        final int SHEET_HEIGHT = newSheet.getHeight();

        this.sheet = newSheet;
        this.tileCount = numTiles;

        this.tileXs = new int[this.tileCount];
        this.tileYs = new int[this.tileCount];

        // Starts at 1 to match the 1-based indices in setTile.
        int i = 1;
        // looking through each grid, define and set properties for each tile
        for (int y = 0; y < SHEET_HEIGHT; y += tileHeight) {
            for (int x = 0; x < SHEET_WIDTH; x += tileWidth, ++i) {
                // store the texel's coordinates inside this grid
                this.tileXs[i] = x;
                this.tileYs[i] = y;
            }
        }
    }

    public final int getColumns() {
        return columns;
    }

    /**
     * Sets the tile at the given row and column to the specified tile index.
     * Tile index values are 1-based, with 0 representing a transparent tile
     * (nothing is drawn), and 1 through <i>n</i> representing tiles at index 0
     * through <i>n</i> - 1, respectively, in the source image.
     * 
     * <p>
     * In addition to 1-based tile index values, this method permits the use of
     * negative-valued integers, which refer to entries of the lookup table.
     * 
     * @param colIndex
     * @param rowIndex
     * @param tileIndex
     * @throws IndexOutOfBoundsException
     *             if any of the following are true:
     *             <ul>
     *             <li>colIndex is less than zero</li>
     *             <li>colIndex is greater than or equal to the total number of
     *             columns</li>
     *             <li>rowIndex is less than zero</li>
     *             <li>rowIndex is greater than or equal to the total number of
     *             rows</li>
     *             <li>tileIndex is positive and greater than the total number
     *             of tiles</li>
     *             <li>tileIndex is negative and there is no lookup table, or its
     *             absolute value is not less than the lookup table length</li>
     *             </ul>
     */
    public final void setTile(int colIndex, int rowIndex, int tileIndex) {
        if (colIndex < 0 || colIndex >= columns || rowIndex < 0 || rowIndex >= rows) {
            throw new IndexOutOfBoundsException();
        }

        if (tileIndex > 0) {
            // tileCount includes the reserved slot 0, so the largest valid index is tileCount - 1.
            if (tileIndex >= tileCount) {
                throw new IndexOutOfBoundsException();
            }
        } else if (tileIndex < 0) {
            // A negative index names lookup entry -tileIndex. Zero skips both checks and stores an
            // empty cell.
            if (lookup == null || -tileIndex >= lookupSize) {
                throw new IndexOutOfBoundsException();
            }
        }

        grid[rowIndex][colIndex] = tileIndex;
    }

    /**
     * Fills the specified locations in the specified column with the specified
     * tile index. See <code>setTile</code> for more details.
     * 
     * @param colIndex
     * @param rowIndex
     * @param numCells
     * @param tileIndex
     * @throws IndexOutOfBoundsException
     * @see #setTile
     */
    public final void fillColumn(int colIndex, int rowIndex, int numCells, int tileIndex) {
        // numCells of zero passes and changes nothing. The run may end exactly on the last row.
        if (colIndex < 0 || colIndex >= columns || rowIndex < 0 || rowIndex >= rows || colIndex + 1 > columns
                || numCells < 0 || rowIndex + numCells > rows) {
            throw new IndexOutOfBoundsException();
        }

        if (tileIndex > 0) {
            if (tileIndex >= tileCount) {
                throw new IndexOutOfBoundsException();
            }
        } else if (tileIndex < 0) {
            if (lookup == null || -tileIndex >= lookupSize) {
                throw new IndexOutOfBoundsException();
            }
        }

        // Fills numCells cells downward from rowIndex in the single column colIndex.
        for (int r = rowIndex; r < rowIndex + numCells; r++) {
            for (int c = colIndex; c < colIndex + 1; c++) {
                grid[r][c] = tileIndex;
            }
        }
    }

    /** Does nothing; tiles are painted by drawClipped. */
    @Override
    public final void draw(Canvas g) {
    }

    /**
     * Paints this sprite's tiles which intersect the given clip bounds.
     * 
     * @param g
     *            the destination context.
     * @param clipRect
     *            the clip bounds to constrain tiles to.
     * @throws NullPointerException
     *             if g or clipRect is null.
     * @throws IndexOutOfBoundsException
     *             if a tile is declared that exceeds the lookup table range.
     */
    public final void drawClipped(Canvas g, Rect clipRect) {
        if (g == null) {
            throw new NullPointerException();
        }
        // An invisible map paints nothing and dereferences nothing further.
        if (!visible) {
            return;
        }
        int tileIndex;
        int drawY = y;

        // drawY and drawX advance in the loop headers, so the skips below still move on by one
        // tile.
        for (int row = 0; row < grid.length; drawY += tileHeight, ++row) {
            int drawX = x;
            // Half-open test: a row ending exactly at clipRect.top, or starting at
            // clipRect.bottom, is skipped.
            if (drawY + tileHeight <= clipRect.top || drawY >= clipRect.bottom) {
                // not vertically within clip bounds
                continue;
            }
            for (int col = 0; col < grid[row].length; drawX += tileWidth, ++col) {
                if (drawX + tileWidth <= clipRect.left || drawX >= clipRect.right) {
                    // not horizontally within clip bounds
                    continue;
                }

                tileIndex = grid[row][col];

                if (tileIndex == 0) {// 0 is an empty cell
                    continue;
                }
                if (tileIndex < 0) {
                    tileIndex = -tileIndex;
                    // tileIndex <= 0 catches Integer.MIN_VALUE, whose negation stays negative.
                    if (lookup == null || tileIndex <= 0 || tileIndex >= lookupSize) {
                        throw new IndexOutOfBoundsException();
                    }
                    tileIndex = lookup[tileIndex];
                }

                // 源
                final int sheetX = tileXs[tileIndex];
                final int sheetY = tileYs[tileIndex];

                final int sheetWidth = tileWidth;
                final int sheetHeight = tileHeight;

                // 设置draw源
                srcRect.left = sheetX;
                srcRect.right = sheetX + sheetWidth;
                srcRect.top = sheetY;
                srcRect.bottom = sheetY + sheetHeight;

                // 设置draw目标
                dstRect.left = drawX;
                dstRect.right = drawX + sheetWidth;
                dstRect.top = drawY;
                dstRect.bottom = drawY + sheetHeight;

                // Source and destination are both tileWidth x tileHeight, so tiles are copied
                // without scaling.
                g.drawBitmap(sheet, srcRect, dstRect, null);
            }
        }
    }

    /**
     * Reused for every tile, like srcRect, so drawing allocates nothing.
     */
    private Rect dstRect = new Rect();

    public final int getRows() {
        return rows;
    }
}
