/*
 * Tests two rules of MainCanvas against one running game: the stars a level needs and the total
 * they are checked against, and the mainRms layout of a sound byte followed by 60 star bytes.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.Phone;

/** The rules of MainCanvas: the unlock rule over the stars, and mainRms. */
class MainCanvasTest {
    /**
     * Set once by startTheGame; both tests share it and its levelStars, so each clears the stars
     * first rather than rely on the order the tests run in.
     */
    private static MainCanvas game;

    @BeforeAll
    static void startTheGame() throws Exception {
        Worm.start();
        game = GameMidlet.screen;
    }

    @Test
    void aLevelNeedsTwiceItsIndexLessOneStarsOverAllLevels() {
        // expandIndex(n) is 2n − 1 for n ≥ 1 and 0 for level 0: 20 gives 39, 60 gives 119.
        assertEquals(0, MainCanvas.expandIndex(0));
        assertEquals(1, MainCanvas.expandIndex(1));
        assertEquals(3, MainCanvas.expandIndex(2));
        assertEquals(39, MainCanvas.expandIndex(20));
        assertEquals(119, MainCanvas.expandIndex(60));

        java.util.Arrays.fill(game.levelStars, (byte) 0);
        game.levelStars[0] = 3;
        game.levelStars[21] = 2;
        game.levelStars[59] = 1;
        // totalStars adds over all 60 levels, across packs: 3 + 2 + 1 = 6.
        assertEquals(6, game.totalStars());
    }

    @Test
    void mainRmsKeepsTheSoundAndTheStars() throws Exception {
        java.util.Arrays.fill(game.levelStars, (byte) 0);
        game.levelStars[7] = 3;
        MainCanvas.saveFile.save();
        game.levelStars[7] = 0;
        // load reads back the record save just wrote, so the change made after saving is undone.
        assertTrue(MainCanvas.saveFile.load());
        assertEquals(3, game.levelStars[7]);

        byte[] record = Worm.savedStars();
        record[0] = 0;
        record[1 + 59] = 2;
        // The game's store names carry a worm. prefix, so this record is what the saver named
        // mainRms.other opens.
        Phone.save("worm.mainRms.other", record);
        app.persistence.RecordStoreSaver other = new app.persistence.RecordStoreSaver("mainRms.other", game);
        assertTrue(other.load());
        // Loading the other store also sets the sound from its byte 0.
        assertFalse(MainCanvas.soundPlayer.isEnabled());
        assertEquals(2, game.levelStars[59]);
        MainCanvas.saveFile.save();
        // save writes the loaded sound state back to mainRms, so its byte 0 turns 0.
        assertEquals(0, Phone.record("worm.mainRms")[0]);
    }
}
