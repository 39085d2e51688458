/*
 * Opens the about screen from the main menu and checks that its text is taller than its pane, so
 * it can scroll. Each Down adds 15 to scrollOffset and each Up takes 15 off, stopping at 0. Two
 * Downs give 30, one Up gives 15, and two more Ups give 0. The left soft key returns to the main
 * menu.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;
import app.text2.WrappedText;

class AboutTest {

    static int scroll() throws Exception {
        return ((Integer) Worm.field(Worm.scene(), "scrollOffset")).intValue();
    }

    @Test
    void theAboutTextScrollsAndBackReturnsToTheMenu() throws Exception {
        Worm.start();
        Worm.toMainMenu();
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Worm.waitFor(ScoreScene.class);
        WrappedText text = (WrappedText) Worm.field(Worm.scene(), "scrollText");
        assertTrue(text.getTotalHeight() > ((app.graphics.Rect) Worm.field(Worm.scene(), "pane")).height);

        Phone.keys(Phone.DOWN, Phone.DOWN);
        assertEquals(30, scroll());
        Phone.key(Phone.UP);
        assertEquals(15, scroll());
        Phone.keys(Phone.UP, Phone.UP);
        assertEquals(0, scroll());

        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(MainMenuScreen.class);
    }
}
