/*
 * Holds a 12 by 14 tile grid as an int array of TileFlags bits and resolves what a bullet hit on a
 * tile does. layout sizes and centres the grid, allocates an empty tile array and mirrors it into
 * CellGrid, which keeps the filled map used for pixel hit tests. applyTile turns a tile's bits
 * into an effect mask through TileFlags.effectMask and applies each effect. When a blast marks
 * neighbours, it rescans the board and recurses for the chain. Effect mask bits (2 through 1024)
 * are a separate space from tile bits, even where the numbers coincide.
 */
package app.game;

import app.graphics.RandomUtil;
import app.graphics.SpritePool;

/**
 * Handles grid of the tiles and their flags
 */
public final class Board {
    /**
     * Pixel position of the grid's top-left corner, centred by layout; it can be negative when the
     * playable area is larger than the canvas.
     */
    public static int xOffset = 0;
    public static int yOffset = 0;
    private static int cellWidth = 0;
    private static int cellHeight = 0;
    private static int halfCellWidth = 0;
    private static int halfCellHeight = 0;
    public static int[] tiles = null;
    private static int gridWidth = 0;
    private static int gridHeight = 0;
    private static int canvasWidth = 0;
    private static int canvasHeight = 0;
    private static int playableWidth = 0;
    private static int playableHeight = 0;
    /**
     * Set by applyTile when flag 8 or 16 marked neighbours, and it triggers the chain scan.
     * Because it is static, a nested applyTile call resets it.
     */
    private static boolean matchPending = false;
    /**
     * Flat tile indexes (row * gridWidth + column), or -1 when none. selectCell sets selectedCell,
     * and a flag-64 hit sets pendingCell.
     */
    public static int selectedCell = -1;
    public static int pendingCell = -1;

    /**
     * Calculates grid sizes and layout
     *
     * @param cw Canvas width
     * @param ch Canvas height
     */
    public static final void layout(int cw, int ch) {
        canvasWidth = cw;
        canvasHeight = ch;
        gridWidth = 12;
        gridHeight = 14;
        // Fixed playable areas for three native screen sizes. Widths are rounded down to a
        // multiple of 12 columns, so 176 becomes 168 and 128 becomes 120.
        if (MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400) {
            playableWidth = 240 / gridWidth * gridWidth;
            playableHeight = 279;
            xOffset = (canvasWidth - playableWidth) >> 1;
            yOffset = (canvasHeight - playableHeight) >> 1;
        } else if (MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight == 240) {
            playableWidth = 176 / gridWidth * gridWidth;
            playableHeight = 204;
            xOffset = (canvasWidth - playableWidth) >> 1;
            yOffset = (canvasHeight - playableHeight) >> 1;
        } else if (MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230) {
            playableWidth = 128 / gridWidth * gridWidth;
            playableHeight = 148;
            xOffset = (canvasWidth - playableWidth) >> 1;
            yOffset = (canvasHeight - playableHeight) >> 1;
        } else {
            // Otherwise the grid takes the canvas width, rounded down to 12 columns, with height
            // width*100/86. For example, a 240-wide canvas gives 240 by 279, the same as the first
            // preset.
            playableWidth = (canvasWidth / gridWidth * gridWidth);
            playableHeight = (canvasWidth * 100 / 86);
            xOffset = (canvasWidth - playableWidth) >> 1;
            yOffset = (canvasHeight - playableHeight) >> 1;
        }
        // cells are square, sized from the playable width
        cellHeight = cellWidth = playableWidth / gridWidth;
        halfCellWidth = cellWidth >> 1;
        halfCellHeight = cellHeight >> 1;
        if (tiles != null) {
            tiles = null;
            System.gc();
        }
        tiles = new int[(gridWidth * gridHeight)];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = 0;
        }
        // CellGrid must be initialised with the same size and offsets before its cells are set.
        // The loop then copies each tile as filled when nonzero and empty otherwise.
        CellGrid.init(gridWidth, gridHeight, cellWidth, cellHeight, xOffset, yOffset);
        for (int i2 = 0; i2 < tiles.length; i2++) {
            // Splits the flat index back into row and column, e.g. 29 gives row 2, column 5.
            int cy = i2 / gridWidth;
            int cx = i2 - (gridWidth * cy);
            if (tiles[i2] != 0) {
                CellGrid.setCell(cx, cy, true);
            } else {
                CellGrid.setCell(cx, cy, false);
            }
        }
    }

    /**
     * Gets grid width
     */
    public static final int getGridWidth() {
        return gridWidth;
    }

    /**
     * Gets grid height
     */
    public static final int getGridHeight() {
        return gridHeight;
    }

    /**
     * Selects the tile at a cell if its effect mask has flag 256
     */
    public static final boolean selectCell(int cx, int cy) {
        // Rejects cells off the grid or empty. effectMask includes 256 for tiles whose first
        // matching bit is BIT_11, BIT_7, BIT_4, BIT_5 or BIT_6.
        if (cx >= gridWidth || cx < 0 || cy >= gridHeight || cy < 0) {
            return false;
        }
        int i = cy * gridWidth + cx;
        int tileType;
        if ((tileType = tiles[i]) == 0) {
            return false;
        }
        if (hasFlag(TileFlags.effectMask(tileType), 256)) {
            selectedCell = i;
            return true;
        }
        return false;
    }

    /**
     * Applies the effects of hitting the tile at the given cell
     *
     * @param cx Cell column
     * @param cy Cell row
     */
    public static final boolean applyTile(int cx, int cy, Bullet bullet) {
        // Cleared first so that only this call's flag 8 or 16 effects start a chain scan.
        matchPending = false;
        if (cx >= gridWidth || cx < 0 || cy >= gridHeight || cy < 0) {
            return false;
        }
        int i = cy * gridWidth + cx;
        int itemType = tiles[i];
        int iTileCount = tiles.length;
        if (itemType == 0) {
            return false;
        }
        int effectOfAffectedItem = TileFlags.effectMask(itemType);
        GameScene.soundEnabled = true;
        // Flag 64 records the cell, expires the bullet and returns at once. It is the only path
        // that returns true, and no other effect runs.
        if (hasFlag(effectOfAffectedItem, 64)) {
            pendingCell = i;
            bullet.markExpired();
            return true;
        }
        if (hasFlag(effectOfAffectedItem, 128)) {
            bullet.deactivate();
        }
        if (hasFlag(effectOfAffectedItem, 1024)) {
            ShotController.tripleShot = true;
            GameScene.collectedCount--;
            GameScene.updateProgressText();
            GameScene.repaintTopHud = true;
        }
        // Fires from the cell centre, xOffset + cx*cellWidth + halfCellWidth, and likewise for y;
        // with 14-pixel cells, column 3 gives xOffset + 49.
        if (hasFlag(effectOfAffectedItem, 512)) {
            ShotController.fire(0, 3, (xOffset + cx * cellWidth) + halfCellWidth, (yOffset + cy * cellHeight) + halfCellHeight);
        }
        // Flag 32 turns the tile into a plain BIT_6 stone, but the mask was read earlier, so flag
        // 2 below still follows the old mask. A BIT_5 tile (mask 288) thus becomes stone on its
        // first hit and is cleared on the next, when BIT_6 gives mask 258.
        if (hasFlag(effectOfAffectedItem, 32)) {
            tiles[i] = TileFlags.BIT_6;
            for (int i2 = 0; i2 < 5; i2++) {
                SpritePool.addSprite((xOffset + cx * cellWidth) + halfCellWidth, (yOffset + cy * cellHeight) + halfCellHeight, 15 + RandomUtil.nextSigned(15), 50 + RandomUtil.nextSigned(7), GameScene.stoneParticles, RandomUtil.nextBounded(6));
            }
        }
        // Flag 2 empties the cell in both CellGrid and tiles. Before zeroing, the tile's bits
        // choose stone or wood particles, or otherwise reset fireFrames unless BIT_2 is set.
        if (hasFlag(effectOfAffectedItem, 2)) {
            CellGrid.setCell(cx, cy, false);
            if (hasFlag(tiles[i], TileFlags.BIT_6)) {
                GameScene.rockHitFrames[i] = 0;
                for (int i3 = 0; i3 < 5; i3++) {
                    SpritePool.addSprite((xOffset + cx * cellWidth) + halfCellWidth, (yOffset + cy * cellHeight) + halfCellHeight, 15 + RandomUtil.nextSigned(15), 50 + RandomUtil.nextSigned(7), GameScene.stoneParticles, RandomUtil.nextBounded(6));
                }
            } else if (hasFlag(tiles[i], TileFlags.BIT_4)) {
                GameScene.woodHitFrames[i] = 0;
                for (int i4 = 0; i4 < 5; i4++) {
                    SpritePool.addSprite((xOffset + cx * cellWidth) + halfCellWidth, (yOffset + cy * cellHeight) + halfCellHeight, 15 + RandomUtil.nextSigned(15), 50 + RandomUtil.nextSigned(7), GameScene.woodParticles, RandomUtil.nextBounded(6));
                }
            } else if (!hasFlag(tiles[i], TileFlags.BIT_2)) {
                GameScene.fireFrames[i] = 0;
            }
            tiles[i] = 0;
        }
        if (hasFlag(effectOfAffectedItem, 4)) {
            GameScene.score++;
            GameScene.repaintTopHud = true;
        }
        // Flags 8 and 16 mark every nonempty tile in the 3 by 3 block with BIT_12 or BIT_13. The
        // column is checked directly; a valid column plus an index inside the array implies a
        // valid row. The hit tile itself was already zeroed by flag 2 (masks 138 and 18), so it
        // stays unmarked.
        if (hasFlag(effectOfAffectedItem, 8)) {
            for (int i5 = -1; i5 < 2; i5++) {
                for (int i6 = -1; i6 < 2; i6++) {
                    int ti;
                    if (cx + i6 >= 0 && cx + i6 < gridWidth && (ti = (cy + i5) * gridWidth + (cx + i6)) >= 0 && ti < iTileCount && tiles[ti] != 0) {
                        tiles[ti] |= TileFlags.BIT_12;
                    }
                }
            }
            GameScene.sparkFrames[i] = 0;
            matchPending = true;
        }
        if (hasFlag(effectOfAffectedItem, 16)) {
            for (int i7 = -1; i7 < 2; i7++) {
                for (int i8 = -1; i8 < 2; i8++) {
                    int ti2;
                    if (cx + i8 >= 0 && cx + i8 < gridWidth && (ti2 = (cy + i7) * gridWidth + (cx + i8)) >= 0 && ti2 < iTileCount && tiles[ti2] != 0) {
                        tiles[ti2] |= TileFlags.BIT_13;
                    }
                }
            }
            matchPending = true;
        }
        // Scans every cell in row order. BIT_12 tiles of types BIT_1, BIT_2, BIT_3, BIT_9 and
        // BIT_10 recurse into applyTile for their own effects, which may mark more tiles and start
        // a nested scan. BIT_12 tiles of types BIT_4 to BIT_8 are simply emptied.
        if (matchPending) {
            int i10 = 0;
            while (i10 < gridHeight) {
                int gridHeightSave = i10;
                for (int i11 = 0; i11 < gridWidth; i11++) {
                    int col = gridHeightSave * gridWidth + i11;
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_2) || hasFlag(tiles[col], TileFlags.BIT_2 | TileFlags.BIT_12 | TileFlags.BIT_13)) {
                        applyTile(i11, gridHeightSave, bullet);
                    }
                    // A BIT_13 mark without BIT_12 on a non-BIT_3 tile becomes BIT_11, which
                    // effectMask maps to 256, so the tile turns selectable. Subtracting is exact
                    // because the bit is known to be set.
                    if (hasFlag(tiles[col], TileFlags.BIT_13) && !hasFlag(tiles[col], TileFlags.BIT_12) && !hasFlag(tiles[col], TileFlags.BIT_3)) {
                        tiles[col] -= TileFlags.BIT_13;
                        tiles[col] |= TileFlags.BIT_11;
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_3)) {
                        applyTile(i11, gridHeightSave, bullet);
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_1)) {
                        applyTile(i11, gridHeightSave, bullet);
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_10)) {
                        applyTile(i11, gridHeightSave, bullet);
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_4)) {
                        CellGrid.setCell(i11, gridHeightSave, false);
                        tiles[col] = 0;
                        GameScene.fireFrames[col] = 0;
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_5)) {
                        CellGrid.setCell(i11, gridHeightSave, false);
                        tiles[col] = 0;
                        GameScene.fireFrames[col] = 0;
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_6)) {
                        CellGrid.setCell(i11, gridHeightSave, false);
                        tiles[col] = 0;
                        GameScene.fireFrames[col] = 0;
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_7)) {
                        CellGrid.setCell(i11, gridHeightSave, false);
                        tiles[col] = 0;
                        GameScene.fireFrames[col] = 0;
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_9)) {
                        applyTile(i11, gridHeightSave, bullet);
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_12 | TileFlags.BIT_8)) {
                        CellGrid.setCell(i11, gridHeightSave, false);
                        tiles[col] = 0;
                        GameScene.fireFrames[col] = 0;
                    }
                    if (hasFlag(tiles[col], TileFlags.BIT_1 | TileFlags.BIT_12 | TileFlags.BIT_11)) {
                        applyTile(i11, gridHeightSave, bullet);
                    }
                }
                i10 = gridHeightSave + 1;
            }
        }
        return false;
    }

    /**
     * Counts tiles whose effect mask includes 4, i.e. those whose hit adds to the score: first
     * matching bit BIT_9, BIT_10 or BIT_1.
     */
    public static final int countFlagged() {
        int count = 0;
        int tileCount = tiles.length;
        for (int j = 0; j < tileCount; j++) {
            if (hasFlag(TileFlags.effectMask(tiles[j]), 4)) {
                count++;
            }
        }
        return count;
    }

    /**
     * True only when every bit of i2 is set in i, e.g. (6, 4) is true and (6, 12) is false; an i2
     * of 0 is always true.
     */
    public static final boolean hasFlag(int i, int i2) {
        if ((i & i2) == i2) {
            return true;
        }
        return false;
    }

    /**
     * Gets cell width
     */
    public static final int getCellWidth() {
        return cellWidth;
    }

    /**
     * Gets cell height
     */
    public static final int getCellHeight() {
        return cellHeight;
    }
}
