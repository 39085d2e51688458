/*
 * Tests how each board item reacts when the worm hits it, plus one throw across the board. The
 * level is started once and paused, so only direct calls move anything. Before each test every
 * tile is zeroed and every cell freed. Score goes to 0, collectedCount to 1, bullets are cleared,
 * the triple shot is turned off and no cell is pending. Tiles are flag words in Board.tiles, 12
 * per row; place keeps CellGrid's occupancy in step with them, and hit launches a fresh worm,
 * selects the cell and applies its tile directly.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.Phone;

/** What each item does when the worm hits it (Board, TileFlags), and a throw against the board (Bullet, CellGrid). */
class BoardTest {
    /**
     * FRUIT is the only item built from two flags; ICE is later OR-ed onto existing flags rather
     * than replacing them.
     */
    static final int FRUIT = TileFlags.BIT_1 | TileFlags.BIT_14, BOMB = TileFlags.BIT_2, FREEZE = TileFlags.BIT_3,
            WOOD = TileFlags.BIT_4, ROCK = TileFlags.BIT_5, CRACKED = TileFlags.BIT_6,
            MARSHMALLOW = TileFlags.BIT_7, HONEY = TileFlags.BIT_8, ACORN = TileFlags.BIT_9,
            TRIPLE = TileFlags.BIT_10, ICE = TileFlags.BIT_11;

    /** A level started, then paused so that only the test moves the worm. */
    @BeforeAll
    static void startALevel() throws Exception {
        Worm.start();
        Worm.toLevelGrid();
        Worm.startLevel(0);
        Phone.key(Phone.SOFT_RIGHT);
    }

    @BeforeEach
    void emptyBoard() {
        Arrays.fill(Board.tiles, 0);
        for (int i = 0; i < Board.tiles.length; i++) {
            // CellGrid takes a column and a row, so i % 12 and i / 12 turn a tile index into (cx,
            // cy): index 30 becomes cell (6, 2).
            CellGrid.setCell(i % 12, i / 12, false);
        }
        GameScene.score = 0;
        // Starting at 1 lets the triple-shot test see collectedCount drop to 0.
        GameScene.collectedCount = 1;
        ShotController.clearBullets();
        ShotController.tripleShot = false;
        Board.pendingCell = -1;
    }

    static void place(int cx, int cy, int item) {
        // Row-major with 12 columns: (5, 5) is index 65, the value pendingCell holds after a honey
        // hit.
        Board.tiles[cy * 12 + cx] = item;
        CellGrid.setCell(cx, cy, true);
    }

    static int tile(int cx, int cy) {
        return Board.tiles[cy * 12 + cx];
    }

    /** The worm hits the item in that cell; returns the worm. */
    static Bullet hit(int cx, int cy) {
        Bullet worm = new Bullet(0, 320);
        worm.launchAtAngle(10, 120, 270, 270);
        Board.selectCell(cx, cy);
        Board.applyTile(cx, cy, worm);
        return worm;
    }

    @Test
    void fruitAndAcornsScoreAndGoAndAnAcornFalls() {
        place(3, 3, FRUIT);
        place(5, 5, ACORN);
        hit(3, 3);
        hit(5, 5);
        assertEquals(2, GameScene.score);
        assertEquals(0, tile(3, 3));
        assertEquals(0, tile(5, 5));
        assertFalse(CellGrid.getCell(3, 3));
        // The hit acorn shows up as bullet 0 with kind 3.
        assertEquals(3, ShotController.bullets[0].getKind());
    }

    @Test
    void aBombStopsTheWormAndBlowsUpItsNeighboursClearingTheirCells() {
        place(5, 5, BOMB);
        place(6, 5, FRUIT);
        place(5, 6, WOOD);
        place(4, 4, MARSHMALLOW);
        place(7, 5, FRUIT);
        Bullet worm = hit(5, 5);
        assertTrue(worm.isDead());
        assertEquals(0, tile(5, 5));
        assertEquals(0, tile(6, 5));
        assertEquals(0, tile(5, 6));
        assertEquals(0, tile(4, 4));
        assertFalse(CellGrid.getCell(5, 6));
        assertFalse(CellGrid.getCell(4, 4));
        // The bomb clears all eight neighbours but not (7, 5), two columns away. The blown-up
        // fruit still scores 1, while wood and marshmallow score nothing.
        assertEquals(1, GameScene.score);
        assertEquals(FRUIT, tile(7, 5));
    }

    @Test
    void freezeTurnsItsNeighboursToIce() {
        place(5, 5, FREEZE);
        place(6, 6, WOOD);
        place(4, 5, FRUIT);
        hit(5, 5);
        assertEquals(0, tile(5, 5));
        assertEquals(WOOD | ICE, tile(6, 6));
        assertEquals(256, TileFlags.effectMask(tile(6, 6)));
        assertTrue(Board.hasFlag(tile(4, 5), ICE));
    }

    @Test
    void aBombOrAFreezeOnTheEdgeLeavesTheOtherEdgeAlone() {
        // (0, 8) is index 96 and (11, 7) is index 95, neighbours in the flat array but on opposite
        // edges, so blast neighbours must be found by column and row.
        place(0, 8, BOMB);
        place(11, 7, FRUIT);
        place(1, 8, FRUIT);
        hit(0, 8);
        assertEquals(FRUIT, tile(11, 7));
        assertEquals(0, tile(1, 8));

        // (11, 5) is index 71 and (0, 6) is index 72, the same edge case for freeze.
        place(11, 5, FREEZE);
        place(0, 6, WOOD);
        place(10, 5, WOOD);
        hit(11, 5);
        assertEquals(WOOD, tile(0, 6));
        assertEquals(WOOD | ICE, tile(10, 5));
    }

    @Test
    void woodAndRockBounceThenBreakMarshmallowAndIceOnlyBounce() {
        place(1, 1, WOOD);
        place(2, 2, ROCK);
        place(3, 3, MARSHMALLOW);
        place(4, 4, ICE);
        // selectCell returning true marks a bouncing item, and all four must bounce before any of
        // them is hit.
        for (int i = 1; i <= 4; i++) {
            assertTrue(Board.selectCell(i, i), "bounce " + i);
        }
        hit(1, 1);
        hit(2, 2);
        hit(3, 3);
        hit(4, 4);
        assertEquals(0, tile(1, 1));
        // Rock takes two hits: the first leaves CRACKED with the cell still occupied, and the
        // second clears it.
        assertEquals(CRACKED, tile(2, 2));
        assertTrue(CellGrid.getCell(2, 2));
        hit(2, 2);
        assertEquals(0, tile(2, 2));
        assertEquals(MARSHMALLOW, tile(3, 3));
        assertEquals(ICE, tile(4, 4));
        // None of the bouncing items scores.
        assertEquals(0, GameScene.score);
    }

    @Test
    void honeyHoldsTheWormAndTheTripleShotGivesTheShotBack() {
        place(5, 5, HONEY);
        Bullet held = hit(5, 5);
        // Honey keeps its tile and records its cell in pendingCell (65), and the worm stays alive.
        assertEquals(5 * 12 + 5, Board.pendingCell);
        assertFalse(held.isDead());
        assertEquals(HONEY, tile(5, 5));

        place(6, 6, TRIPLE);
        Bullet worm = hit(6, 6);
        // The triple item kills the worm but sets tripleShot, scores 1 and takes collectedCount
        // from 1 to 0.
        assertTrue(worm.isDead());
        assertTrue(ShotController.tripleShot);
        assertEquals(0, GameScene.collectedCount);
        assertEquals(1, GameScene.score);
        assertEquals(0, tile(6, 6));
    }

    /** The highest point of a throw straight up from the launcher's cell, the board as it is. */
    static int highestPoint() {
        Bullet worm = new Bullet(0, 320);
        worm.launchAtAngle(20, 130, 270, 270);
        int highest = 270;
        // Capped at 200 frames, so a throw that never ends fails the assertion below instead of
        // looping forever.
        for (int frame = 0; frame < 200 && !worm.isDead(); frame++) {
            worm.update();
            highest = Math.min(highest, worm.getY());
        }
        assertTrue(worm.isDead());
        return highest;
    }

    @Test
    void aFullThrowCrossesTheBoardUnlessSomethingBouncesItBack() {
        assertTrue(highestPoint() < Board.yOffset, "crosses the board");
        place(6, 5, MARSHMALLOW);
        int bounced = highestPoint();
        // Rows are 20 pixels tall, so a marshmallow in row 5 must turn the worm back between
        // yOffset + 100 and yOffset + 140, without it reaching above row 5.
        assertTrue(bounced >= Board.yOffset + 5 * 20 && bounced < Board.yOffset + 7 * 20, "bounced at " + bounced);
    }
}
