/*
 * On the first screen of six flags, the arrow keys move the focus between flag ids. FIRE on flag
 * 102 picks German for the sound prompt and the main menu that follow.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LanguageTest {

    @Test
    void sixFlagsTheFocusMovesAndFirePicksTheLanguageOfLaterScreens() throws Exception {
        Slots.start();
        assertEquals(6, Slots.top().getChildren().size());
        assertEquals(101, Slots.focused(0));
        Phone.keys(Phone.RIGHT, Phone.DOWN);
        assertEquals(103, Slots.focused(0));
        Phone.key(Phone.UP);
        assertEquals(102, Slots.focused(0));

        Phone.key(Phone.FIRE);
        Slots.waitForTop(Slots.SOUND_PROMPT);
        assertEquals("TON EINSCHALTEN?", Slots.value(2));
        Phone.key(Phone.SOFT_LEFT);
        Slots.waitForTop(Slots.SPLASH);
        Phone.keys(Phone.FIRE, Phone.FIRE);
        Slots.waitForTop(Slots.MAIN_MENU);
        assertEquals("NEUES SPIEL", Slots.value(4));
    }
}
