package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import app.Phone;

class WormLanguageTest {

    @Test
    void theArrowsMoveOverTheSevenFlagsAndFirePicksTheLanguage() throws Exception {
        Worm.start();
        Phone.key(Phone.FIRE);
        Worm.waitFor(MenuScene.class);
        assertEquals(7, ((Object[]) Worm.field(Worm.scene(), "langRects")).length);
        Phone.keys(Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.LEFT, Phone.UP);
        // Five arrow presses end on index 2, the language whose sound question reads in French.
        assertEquals(2, Worm.field(Worm.scene(), "selectedIx"));

        Phone.key(Phone.FIRE);
        Worm.waitFor(IntroScreen.class);
        assertEquals("ACTIVER LE SON ?", new String((char[]) Worm.field(Worm.scene(), "message")));
        // An id the loaded menu data lacks reads as null.
        assertNull(Assets.menuData[0].getString(999));
    }
}
