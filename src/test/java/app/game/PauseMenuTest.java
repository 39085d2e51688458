/*
 * Opens level 0's pause menu three ways, by the right soft key, by the phone pausing the MIDlet
 * and by a tap, and uses its entries: Restart resets shots and score, sound off and on stops and
 * restarts the level track, and Resume returns to play.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;

class PauseMenuTest {

    @Test
    void theSoftKeyThePhoneAndThePauseButtonOpenResumeRestartSoundAndMainMenu() throws Exception {
        Worm.start();
        Worm.toLevelGrid();
        Worm.startLevel(0);
        assertEquals(0, Worm.track());
        Worm.turn(Phone.LEFT, 500);
        Worm.throwFullPower();
        Phone.waitUntil("the throw to land", () -> ShotController.activeBullets == 0);

        // One of the two shots is spent; Restart must give it back.
        assertEquals("1/2", Worm.shotsLeft());
        Phone.key(Phone.SOFT_RIGHT);
        assertEquals(2, Worm.state());
        assertEquals(2, Worm.menuCursor());
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.waitUntil("the restart", () -> Worm.state() == 1);
        assertEquals("2/2", Worm.shotsLeft());
        assertEquals(0, GameScene.score);

        Phone.pause();
        // A phone pause drops the game into the paused state and stops the track.
        assertEquals(2, Worm.state());
        assertEquals(-1, Worm.track());
        Phone.resume();
        // The track returns after resume while the game stays paused; the sleep gives the player
        // time to start.
        Phone.sleep(300);
        assertEquals(0, Worm.track());
        // Two DOWNs reach the sound entry, whose Fire toggles the sound and with it the track.
        Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertFalse(MainCanvas.soundPlayer.isEnabled());
        assertEquals(-1, Worm.track());
        Phone.key(Phone.FIRE);
        assertTrue(MainCanvas.soundPlayer.isEnabled());
        assertEquals(0, Worm.track());
        // Two UPs from the sound entry go back to Resume, leaving state 2 for play.
        Phone.keys(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(1, Worm.state());

        Phone.tap(224, 309);
        assertEquals(2, Worm.state());
        Phone.keys(Phone.UP, Phone.FIRE);
        Worm.waitFor(MainMenuScreen.class);
    }
}
