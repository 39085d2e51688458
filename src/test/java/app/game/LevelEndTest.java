/*
 * Drives the result screen that ends a level. A full-power throw clears level 0 with three stars,
 * which mainRms stores, and Next opens level 1. Missing every shot there gives zero stars, and
 * Retry and Menu are then checked from that result.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.Phone;

class LevelEndTest {

    /**
     * Reads the stars the result screen shows from the current scene's resultTier field.
     */
    static int resultStars() throws Exception {
        return ((Integer) Worm.field(Worm.scene(), "resultTier")).intValue();
    }

    /** Every shot of the level thrown to the left, past every item. */
    static void missWithEveryShot(int shots) {
        Worm.turn(Phone.LEFT, 500);
        for (int i = 0; i < shots; i++) {
            Worm.throwFullPower();
            // Waiting for no active bullets keeps one throw in the air at a time, so the shots
            // count down one by one before the result.
            Phone.waitUntil("the throw to fall", () -> ShotController.activeBullets == 0);
        }
        Worm.waitForResult();
    }

    @Test
    void theStarsAreSavedAndNextRetryAndMenuWork() throws Exception {
        Worm.start();
        Worm.toLevelGrid();
        Worm.startLevel(0);
        Worm.throwFullPower();
        Worm.waitForResult();
        assertEquals(3, GameScene.score);
        assertEquals(3, resultStars());
        // mainRms keeps level n's stars at index n + 1, after the sound byte.
        assertEquals(3, Phone.record("worm.mainRms")[1]);
        Phone.keys(Phone.RIGHT, Phone.FIRE);
        Phone.waitUntil("the next level", () -> Worm.state() == 1);
        assertEquals(1, GameMidlet.screen.selectedLevel);
        missWithEveryShot(3);
        assertEquals(0, resultStars());
        assertEquals(0, Phone.record("worm.mainRms")[2]);
        assertEquals(8, Worm.menuCursor());

        Phone.key(Phone.FIRE);
        Phone.waitUntil("the level again", () -> Worm.state() == 1);
        // Retry refills the shots: level 1 has three, against the two of level 0.
        assertEquals("3/3", Worm.shotsLeft());
        missWithEveryShot(3);
        Phone.keys(Phone.LEFT, Phone.FIRE);
        Worm.waitFor(MainMenuScreen.class);
    }
}
