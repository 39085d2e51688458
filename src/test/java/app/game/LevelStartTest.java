/*
 * Starts level 0 and checks what loading leaves: the canvas's frameIndex moved while the dots ran,
 * the board holds six items, the aim starts at (120, 270), and play begins with two of two shots
 * and no score.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import app.Phone;

class LevelStartTest {

    @Test
    void theLoadingDotsRunThenTheBoardTheWormAndTheShotsShow() throws Exception {
        Worm.start();
        Worm.toLevelGrid();
        // Read before the level starts, so a change proves the loading frames ran.
        Object dotsBefore = Worm.field(GameMidlet.screen, "frameIndex");
        Worm.startLevel(0);
        assertNotEquals(dotsBefore, Worm.field(GameMidlet.screen, "frameIndex"));

        int items = 0;
        for (int i = 0; i < Board.tiles.length; i++) {
            // Counts nonzero tiles, since a zero tile holds no item.
            items += Board.tiles[i] != 0 ? 1 : 0;
        }
        assertEquals(6, items);
        assertEquals(120, ShotController.getAimX());
        assertEquals(270, ShotController.getAimY());
        assertEquals("2/2", Worm.shotsLeft());
        assertEquals(0, GameScene.score);
    }
}
