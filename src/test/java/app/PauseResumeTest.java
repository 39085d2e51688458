/*
 * Pauses a running game and checks that the machine and trail are saved. Each resume then shows
 * the continue dialog, where the left soft key keeps the MIDlet on the main menu and the right
 * soft key ends it.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.jupiter.api.Test;

class PauseResumeTest {

    @Test
    void pausingAGameSavesItAndResumingAsksToContinue() throws Exception {
        Slots.start();
        Slots.toMainMenu();
        Slots.pick(4);
        Slots.waitForTop(Slots.GAME);

        Phone.pause();
        Slots.waitForTop(Slots.MAIN_MENU);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(Phone.record("slots.game.conf")));
        // Five ints, one boolean and two more ints come before the credits in the saved layout: 5
        // × 4 + 1 + 2 × 4 = 29 bytes.
        saved.skipBytes(29);
        assertEquals(1000, saved.readInt());
        assertNotNull(Phone.record("slots.trail.conf"));
        Phone.resume();
        Slots.waitForTop(Slots.CONTINUE_DIALOG);
        Phone.key(Phone.SOFT_LEFT);
        Slots.waitForTop(Slots.MAIN_MENU);
        assertFalse(Phone.isDestroyed());

        // A second pause and resume shows the dialog again, this time for the ending path.
        Phone.pause();
        Phone.resume();
        Slots.waitForTop(Slots.CONTINUE_DIALOG);
        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitUntil("the MIDlet to end", () -> Phone.isDestroyed());
    }
}
