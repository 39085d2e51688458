/*
 * Spins once from a saved machine holding only 20 credits. It checks that losing them shows the
 * game-over message and that the right soft key returns to the main menu.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.scene.TextElement;
import app.scene.Widget;
import app.scene.WidgetGroup;

class GameOverTest {

    /**
     * Reads the message page's first line from the tag of the first widget in group 202;
     * BrokeTheBankTest uses it as well.
     */
    static String firstLine() {
        Widget first = ((WidgetGroup) Slots.top().findById(202)).getFirst();
        return ((TextElement) first.getTag()).getText();
    }

    @Test
    void theLastTwentyPenceLostEndsTheGameAndOkReturnsToTheMenu() throws Exception {
        Machine.startSaved(20, 0, 0);
        Machine.open(true, 3);
        Machine.rig(50, Machine.losingSpin(2, 50));
        Phone.key('4');
        Slots.waitForTop(Slots.MESSAGE);
        assertEquals("GAME OVER", firstLine());
        Phone.key(Phone.SOFT_RIGHT);
        Slots.waitForTop(Slots.MAIN_MENU);
    }
}
