package app.game;

/**
 * Stores the filled state of grid cells
 */
public final class CellGrid {
    /**
     * Width of a cell
     */
    public static int cellWidth = 0;

    /**
     * Height of a cell
     */
    public static int cellHeight = 0;
    private static int gridWidth;
    private static int gridHeight;
    /**
     * Row-major, indexed the same way as Board.tiles.
     */
    private static boolean[] cells = null;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static int hitCellX;
    private static int hitCellY;

    /**
     * Initializes cell grid
     *
     * @param gridWidth  Cell grid width
     * @param gridHeight Cell grid height
     * @param cellWidth  Cell width
     * @param cellHeight Cell height
     * @param offsetX    X offset
     * @param offsetY    Y offset
     */
    public static final void init(int gridWidth, int gridHeight, int cellWidth, int cellHeight, int offsetX, int offsetY) {
        CellGrid.offsetX = offsetX;
        CellGrid.offsetY = offsetY;
        CellGrid.gridWidth = gridWidth;
        CellGrid.gridHeight = gridHeight;
        // Releases the old grid before allocating. The new grid starts all empty.
        cells = null;
        System.gc();
        cells = new boolean[(CellGrid.gridWidth * CellGrid.gridHeight)];
        CellGrid.cellWidth = cellWidth;
        CellGrid.cellHeight = cellHeight;
    }

    /**
     * Sets value of specific cell
     *
     * @param cx   Cell column
     * @param cy   Cell row
     * @param fill Whether cell should be filled or not
     */
    public static final void setCell(int cx, int cy, boolean fill) {
        // Off-grid writes are ignored, and getCell reports off-grid cells as empty.
        if (cx < 0 || cy < 0 || cx >= gridWidth || cy >= gridHeight) {
            return;
        }
        cells[(cy * gridWidth + cx)] = fill;
    }

    /**
     * Gets value of specific cell
     *
     * @param cx Cell column
     * @param cy Cell row
     * @return Whether specified cell is filled or not
     */
    public static final boolean getCell(int cx, int cy) {
        if (cx < 0 || cy < 0 || cx >= gridWidth || cy >= gridHeight) {
            return false;
        }
        return cells[(cy * gridWidth + cx)];
    }

    /**
     * Checks state of the cell under a pixel
     *
     * @param x Pixel x
     * @param y Pixel y
     * @return Whether the cell under the pixel is filled
     */
    public static final boolean isPixelSet(int x, int y) {
        // Keeps the last probed cell in hitCellX and hitCellY.
        hitCellX = toCellX(x);
        hitCellY = toCellY(y);
        return getCell(hitCellX, hitCellY);
    }

    /**
     * Get cell column of a specific pixel
     *
     * @param x Pixel x
     * @return Cell column
     */
    public static final int toCellX(int x) {
        // Pixels before the offset map to -1 because integer division truncates toward zero.
        // Without this, offsetX - 5 with 14px cells would give 0. Requires init to have set a
        // non-zero cell size.
        return x < offsetX ? -1 : (x - offsetX) / cellWidth;
    }

    /**
     * Get cell row of a specific pixel
     *
     * @param y Pixel y
     * @return Cell row
     */
    public static final int toCellY(int y) {
        return y < offsetY ? -1 : (y - offsetY) / cellHeight;
    }
}
