/*
 * New game (item 4) over a saved machine starts at 1000 credits and 4 nudges with no lit wagons,
 * and the saved credits become 0.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NewGameTest {

    @Test
    void aNewGameStartsAtTenPoundsWithAFreshMachineAndResetsTheSaves() throws Exception {
        Machine.startSaved(1234, 2, 3);
        Machine.open(true, 4);
        assertEquals("0001000", Machine.credits());
        assertEquals("4", Slots.value(Machine.NUDGES));
        assertEquals(0, Machine.litWagons());
        assertEquals(0, Machine.savedCredits());
    }
}
