/*
 * Opens the quit prompt from main menu item 10 twice. The first time, the right soft key keeps the
 * game on the main menu; the second time, the left soft key ends the MIDlet, which the phone
 * records through notifyDestroyed.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ExitTest {

    @Test
    void noKeepsTheGameAndYesEndsTheMidlet() throws Exception {
        Slots.start();
        Slots.toMainMenu();
        Slots.pick(10);
        Slots.waitForTop(Slots.MESSAGE);
        assertEquals("QUIT THE GAME?", ((app.scene.ValueItem) Slots.top().getChildren().elementAt(0)).getValue());

        Phone.key(Phone.SOFT_RIGHT);
        Slots.waitForTop(Slots.MAIN_MENU);
        Slots.pick(10);
        Slots.waitForTop(Slots.MESSAGE);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitUntil("the MIDlet to end", () -> Phone.isDestroyed());
        assertTrue(Phone.isDestroyed());
    }
}
