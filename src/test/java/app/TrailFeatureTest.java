package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TrailFeatureTest {

    @Test
    void holdOneAcceptsGoldFeverWhoseWinsGoToTheCredits() throws Exception {
        Machine.startTheTrail(false);

        // every draw is 7: a roll of 8 lands on gold fever; its spins all line up on symbol 0 (£1)
        Machine.rig(7);
        Phone.waitUntil("the roll", () -> "8".equals(Machine.caption(Machine.TOP_CAPTION)));
        Phone.key('4');
        // Waits on both the marker and the game state so '1' is not sent early.
        Phone.waitUntil("the marker on gold fever", () -> Machine.litSquare() == 8 && GameState.level == 5 && GameState.lives <= 0);
        Phone.key('1');
        // Credits are the seven-digit pence string; the wagons are cleared once banked.
        Phone.waitUntil("five gold fever wins banked with the pot", () -> "0001680".equals(Machine.credits()));
        assertEquals(0, Machine.litWagons());
    }
}
