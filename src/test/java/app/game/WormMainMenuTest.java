/*
 * Checks the main menu's cursor, which starts on item 2 and cycles through 2 to 5 both ways, and
 * its sound item at 3, whose Fire turns the sound and the menu track off and back on.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;

class WormMainMenuTest {

    /**
     * The menu item under the cursor, read from the scene's selected field.
     */
    static int selected() throws Exception {
        return ((Integer) Worm.field(Worm.scene(), "selected")).intValue();
    }

    @Test
    void theMenuCyclesAndSoundOnOffTogglesTheMenuMusic() throws Exception {
        Worm.start();
        Worm.toMainMenu();
        assertTrue(MainCanvas.soundPlayer.isEnabled());
        assertEquals(SoundConfig.trackGame3, Worm.track());
        assertEquals(2, selected());

        Phone.key(Phone.RIGHT);
        assertEquals(3, selected());
        Phone.key(Phone.FIRE);
        assertFalse(MainCanvas.soundPlayer.isEnabled());
        assertEquals(-1, Worm.track());
        Phone.key(Phone.FIRE);
        assertTrue(MainCanvas.soundPlayer.isEnabled());
        assertEquals(SoundConfig.trackGame3, Worm.track());

        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        assertEquals(5, selected());
        Phone.key(Phone.RIGHT);
        // RIGHT on 5 wraps to 2 and LEFT on 2 wraps to 5, so the items run 2 to 5.
        assertEquals(2, selected());
        Phone.key(Phone.LEFT);
        assertEquals(5, selected());
    }
}
