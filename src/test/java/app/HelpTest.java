/*
 * Opens the how-to-play page from main menu item 7, scrolls it both ways and leaves with the left
 * soft key. It then wraps an awkward page directly through TextLayout.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import app.scene.TextElement;
import app.scene.Widget;
import app.scene.WidgetGroup;
import app.text.TextLayout;

class HelpTest {

    @Test
    void theHelpTextScrollsAndBackReturnsToTheMenu() throws Exception {
        Slots.start();
        Slots.toMainMenu();
        Slots.pick(7);
        Slots.waitForTop(Slots.MESSAGE);

        Widget first = ((WidgetGroup) Slots.top().findById(202)).getFirst();
        assertEquals("HOW TO PLAY", ((TextElement) first.getTag()).getText());
        // Only the direction of the scroll is checked: DOWN moves the first line's top up, and UP
        // moves it back down.
        int top = first.getBounds().top;
        Phone.key(Phone.DOWN);
        int scrolled = first.getBounds().top;
        assertTrue(scrolled < top);
        Phone.key(Phone.UP);
        assertTrue(first.getBounds().top > scrolled);

        Phone.key(Phone.SOFT_LEFT);
        Slots.waitForTop(Slots.MAIN_MENU);

        // a page with no font directive, a line opening with an unclosed bracket, a last line of one letter
        Vector lines = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new TextLayout().wrapText("[x\nA\nB".toCharArray(), 200));
        assertEquals(3, lines.size());
        assertEquals("[x", ((TextElement) lines.elementAt(0)).getText());
        assertEquals("B", ((TextElement) lines.elementAt(2)).getText());
    }
}
