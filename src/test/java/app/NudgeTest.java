/*
 * A losing spin that lights seven wagons offers the nudges. Each press of key 2 steps reel 1's
 * middle symbol down by one, wrapping 0 to 8, and uses up one nudge.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NudgeTest {

    @Test
    void sevenCoinsOfferTheNudgesAndEachOneStepsAReel() throws Exception {
        Slots.start();
        Machine.open(true, 4);
        assertEquals("4", Slots.value(Machine.NUDGES));

        // seven coin steps on view: the nudges are offered
        Machine.rig(50, Machine.losingSpin(65, 50));
        Phone.key('4');
        Machine.waitForReelsToStop();
        assertEquals(7, Machine.litWagons());
        assertEquals(0, Machine.reel(1)[1]);

        Phone.key('2');
        assertEquals(8, Machine.reel(1)[1]);
        assertEquals("3", Slots.value(Machine.NUDGES));
        Phone.key('2');
        assertEquals(7, Machine.reel(1)[1]);
        assertEquals("2", Slots.value(Machine.NUDGES));
    }
}
