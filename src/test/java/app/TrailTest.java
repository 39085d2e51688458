/*
 * Drives the trail feature once with rigged rolls. After startTheTrail(true), nine wagons are lit
 * and the marker reaches square 0. Rigging every draw to 4 makes each roll 5, so key 4 walks the
 * marker to square 5, the pot shows £2 and the nudge count reads 6. Once GameState.level is 3, key
 * 6 collects, the credits reach 0001180, and both the wagons and the marker are cleared.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TrailTest {

    @Test
    void fullWagonsStartTheTrailSpinRollsTheMarkerWalksAndCollectBanksThePot() throws Exception {
        Machine.startTheTrail(true);
        assertEquals(9, Machine.litWagons());
        Phone.waitUntil("the marker on the first square", () -> Machine.litSquare() == 0);

        // every roll is 5 (4 + 1): the marker walks to square 5, two nudges
        Machine.rig(4);
        Phone.waitUntil("the roll", () -> "5".equals(Machine.caption(Machine.TOP_CAPTION)));
        Phone.key('4');
        Phone.waitUntil("the marker on square 5", () -> Machine.litSquare() == 5);
        Phone.waitUntil("the pot", () -> "\u00a32".equals(Machine.caption(Machine.BOTTOM_CAPTION)));
        Phone.waitUntil("the nudges won", () -> "6".equals(Slots.value(Machine.NUDGES)));

        Phone.waitUntil("the next roll", () -> GameState.level == 3);
        Phone.key('6');
        Phone.waitUntil("the pot banked", () -> "0001180".equals(Machine.credits()));
        assertEquals(0, Machine.litWagons());
        assertEquals(-1, Machine.litSquare());
    }
}
