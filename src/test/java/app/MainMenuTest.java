/*
 * With both save stores present, the main menu offers Continue and focuses it. The arrows and a
 * tap then move the focus across items 3, 4, 6, 7 and 10.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import app.scene.Widget;
import app.scene.WidgetGroup;

class MainMenuTest {

    @Test
    void withASavedGameContinueLeadsAndTheArrowsStepThroughTheItems() throws Exception {
        // One-byte records in both stores are enough for the menu to offer Continue.
        Phone.save("slots.game.conf", new byte[] {0});
        Phone.save("slots.trail.conf", new byte[] {0});
        Slots.start();
        Slots.toMainMenu();

        List<Integer> items = new ArrayList<Integer>();
        for (Object item : ((WidgetGroup) Slots.top().findById(2)).getChildren()) {
            items.add(((Widget) item).getIndex());
        }
        assertEquals("[3, 4, 6, 7, 10]", items.toString());
        assertEquals(3, Slots.focused(2));
        assertEquals("CONTINUE", Slots.value(3));

        // Four RIGHTs reach item 10, and the fifth keeps the focus there instead of wrapping back
        // to 3.
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(10, Slots.focused(2));
        // On the 240 by 320 screen, a tap at (28, 290) lands on item 7.
        Phone.tap(28, 290);
        assertEquals(7, Slots.focused(2));
        Phone.key(Phone.LEFT);
        assertEquals(6, Slots.focused(2));
    }
}
