/*
 * Plays one losing twenty-pence spin on a new machine, dropping 1000 credits to 980. It then
 * checks that the right soft key saves those credits and the trail store and goes back to the main
 * menu with Continue (item 3) focused.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

class BackTest {

    @Test
    void theSoftKeySavesTheMachineAndTheTrailAndReturnsToTheMenu() throws Exception {
        Slots.start();
        Machine.open(true, 4);
        Machine.rig(50, Machine.losingSpin(2, 50));
        Phone.key('4');
        Machine.waitForReelsToStop();
        assertEquals("0000980", Machine.credits());

        Phone.key(Phone.SOFT_RIGHT);
        Slots.waitForTop(Slots.MAIN_MENU);
        assertEquals(980, Machine.savedCredits());
        assertNotNull(Phone.record("slots.trail.conf"));
        assertEquals(3, Slots.focused(2));
    }
}
