/*
 * Saves a machine with 1234 credits, 2 nudges and 3 coins, then opens it through Continue (item 3)
 * and checks that each value comes back.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ContinueTest {

    @Test
    void continueBringsBackTheSavedMachine() throws Exception {
        Machine.startSaved(1234, 2, 3);
        Machine.open(true, 3);
        assertEquals("0001234", Machine.credits());
        assertEquals("2", Slots.value(Machine.NUDGES));
        assertEquals(3, Machine.litWagons());
        for (int r = 0; r < 3; r++) {
            // savedMachine puts symbol (i + r) % 9 at row i of reel r, so row 1 holds r + 1.
            assertEquals(r + 1, Machine.reel(r)[1]);
        }
    }
}
