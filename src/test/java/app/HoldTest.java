/*
 * Checks that holds do nothing before a spin. After a losing spin that offers a hold, keys 1 to 3
 * toggle the reels, a spin refills only the free reel, and the holds are cleared.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HoldTest {

    @Test
    void afterALosingSpinTheHoldKeysToggleAndHeldReelsStayPut() throws Exception {
        Slots.start();
        Machine.open(true, 4);
        SlotMachine machine = Machine.slotMachine();
        // Before any spin, key 1 holds nothing.
        Phone.key('1');
        assertFalse(machine.isHeld(0));

        // A hold draw of 0 is below 40, so this losing spin offers the hold.
        Machine.rig(50, Machine.losingSpin(2, 0));
        Phone.key('4');
        Machine.waitForReelsToStop();
        assertTrue(machine.isPrizeReady());
        // Three presses of key 1 toggle reel 0 on, off and on again; key 3 holds reel 2.
        Phone.keys('1', '1', '1', '3');
        assertTrue(machine.isHeld(0));
        assertFalse(machine.isHeld(1));
        assertTrue(machine.isHeld(2));

        int[] first = Machine.copy(Machine.reel(0));
        int[] second = Machine.copy(Machine.reel(1));
        int[] third = Machine.copy(Machine.reel(2));
        // only the free reel is filled again (from 5), then no line-up
        Machine.rig(50, Machine.times(16, 5, 50, 50, 50));
        Phone.key('4');
        Machine.waitForReelsToStop();
        assertArrayEquals(first, Machine.reel(0));
        assertArrayEquals(third, Machine.reel(2));
        // Reel 1 stood on symbol 0 before the spin and on 5 after it, which shows that it was
        // refilled.
        assertEquals(0, second[1]);
        assertEquals(5, Machine.reel(1)[1]);
        // A spin clears the holds it used.
        assertFalse(machine.isHeld(0));
    }
}
