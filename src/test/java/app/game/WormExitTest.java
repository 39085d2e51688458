/*
 * Exits from the main menu and checks that the MIDlet is destroyed with the sound player unloaded
 * and no track playing.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.Phone;

class WormExitTest {

    @Test
    void exitShutsTheSoundDownAndEndsTheMidlet() throws Exception {
        Worm.start();
        Worm.toMainMenu();
        // LEFT wraps from the starting item to the last one, whose Fire ends the MIDlet.
        Phone.keys(Phone.LEFT, Phone.FIRE);
        Phone.waitUntil("the MIDlet to end", () -> Phone.isDestroyed());
        assertEquals(Boolean.FALSE, Worm.field(MainCanvas.soundPlayer, "loaded"));
        assertEquals(-1, Worm.track());
    }
}
