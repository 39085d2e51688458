/*
 * Starts a saved machine at 9999880 credits and rigs a winning spin. It checks that the
 * congratulations message appears and that the right soft key returns to the main menu.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BrokeTheBankTest {

    @Test
    void reachingTheTopShowsTheBrokeTheBankPage() throws Exception {
        Machine.startSaved(9999880, 0, 0);
        Machine.open(true, 3);
        Machine.rig(50, Machine.times(48, 0, 0, 697));
        Phone.key('4');
        Slots.waitForTop(Slots.MESSAGE);
        assertEquals("CONGRATULATIONS!", GameOverTest.firstLine());
        Phone.key(Phone.SOFT_RIGHT);
        Slots.waitForTop(Slots.MAIN_MENU);
    }
}
