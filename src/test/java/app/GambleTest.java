/*
 * Wins a pound twice on a new machine. The first win is banked with key 6; the second is gambled
 * with key 4, which steps to the next symbol up or down.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GambleTest {

    static void winOnePound() throws Exception {
        // the reels fill from 0, a line-up is drawn (0 < 10) on symbol 0 (0 of 1000): £1
        Machine.rig(50, Machine.times(48, 0, 0, 0, 50, 50));
        Phone.key('4');
        Phone.waitUntil("the up/down choice", () -> GameState.level == 17 && GameState.lives <= 0);
    }

    @Test
    void collectBanksTheWinAndSpinStepsToTheNextSymbolUpOrDown() throws Exception {
        Slots.start();
        Machine.open(true, 4);
        SlotMachine machine = Machine.slotMachine();

        winOnePound();
        Phone.key('6');
        // 1000 credits, less the 20-pence stake, plus the 100 of the £1 win gives 0001080.
        Phone.waitUntil("the win to be banked", () -> "0001080".equals(Machine.credits()));

        winOnePound();
        // down from symbol 0 draws three unmatched symbols instead
        Machine.rig(50, 3, 4, 5);
        Phone.key('4');
        // isAutoHold shows which way the gamble went, and the expected symbols and win follow from
        // it.
        boolean up = machine.isAutoHold();
        assertEquals(up ? 1 : 3, Machine.reel(0)[1]);
        assertEquals(up ? 1 : 5, Machine.reel(2)[1]);
        assertEquals(up ? 200 : 0, machine.getLastWin());
    }
}
