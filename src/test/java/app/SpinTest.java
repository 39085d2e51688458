/*
 * Plays one rigged spin with the sounds off. The 20p stake takes the counter from 0001000 to
 * 0000980 at once. While the reels run, the test samples each active reel's frame every 5 ms and
 * keeps the highest. It then checks the reel lengths, symbol 6 in each reel's middle row, and a
 * £25 win paid as 2500 credits.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpinTest {

    @Test
    void aSpinCostsTwentyPenceRunsTheComputedLengthsAndThreeOfAKindPays() throws Exception {
        Slots.start();
        Machine.open(false, 4);
        assertEquals("0001000", Machine.credits());

        // the reels fill as drawn, then a line-up is drawn (0 < 10) on symbol 6 (697 of 1000): the £25 prize
        Machine.rig(50, Machine.times(48, 0, 0, 697));
        Phone.key(Phone.FIRE);
        assertEquals("0000980", Machine.credits());
        int[] longest = new int[3];
        while (Machine.spinning()) {
            for (int r = 0; r < 3; r++) {
                // Only active reels are sampled, so a stopped reel's last frame is never counted.
                if (Slots.top().findById(8 + r).isActive()) {
                    longest[r] = Math.max(longest[r], Slots.top().findById(8 + r).getFrame());
                }
            }
            Phone.sleep(5);
        }
        // with the sounds off, each reel spins half its length: 25, 40 and 55 frames
        for (int r = 0; r < 3; r++) {
            int length = 25 + 15 * r;
            // Sampling every 5 ms can miss the final frames, so a reel may fall up to 7 frames
            // short: reel 0 passes with any longest value from 18 to 25.
            assertTrue(longest[r] <= length && longest[r] > length - 8, "reel " + r + " spun " + longest[r]);
            assertEquals(6, Machine.reel(r)[1]);
        }
        Phone.waitUntil("the win to show", () -> "\u00a325".equals(Machine.caption(Machine.TOP_CAPTION)));
        Phone.waitUntil("the win to be paid", () -> "0003480".equals(Machine.credits()));
    }
}
