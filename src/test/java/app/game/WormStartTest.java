/*
 * Starts the game on an empty phone and checks that it writes a fresh mainRms, then moves through
 * the logo and language screens by tap and key and answers the sound question by a tap.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import app.Phone;

class WormStartTest {

    @Test
    void aFirstStartMakesMainRmsShowsTheLogoAndTapsGoOn() throws Exception {
        Worm.start();
        // savedStars with no arguments gives that default record: byte 0 is 1, the sound on, and
        // bytes 1 to 60 are zero.
        assertArrayEquals(Worm.savedStars(), Phone.record("worm.mainRms"));

        Phone.tap(120, 160);
        Worm.waitFor(MenuScene.class);
        Phone.key(Phone.FIRE);
        Worm.waitFor(IntroScreen.class);
        // a tap on the left half answers the sound question with no
        Phone.tap(30, 300);
        Worm.waitFor(MainMenuScreen.class);
        assertFalse(MainCanvas.soundPlayer.isEnabled());
    }
}
