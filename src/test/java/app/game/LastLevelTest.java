/*
 * Wins the sixtieth level from a save and checks where its result ends: the final-level flag, the
 * menu track, three stars at byte 60 of mainRms, and no way past it by key or tap, so Retry
 * reloads the same level.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;

class LastLevelTest {

    @Test
    void theLastLevelEndsWithItsOwnWinAndNextNeverGoesPastIt() throws Exception {
        int[] stars = new int[60];
        // 40 levels at 3 stars give 120 stars, enough for level 59, which by
        // MainCanvas.expandIndex needs 2·59 − 1 = 117.
        java.util.Arrays.fill(stars, 0, 40, 3);
        Phone.save("worm.mainRms", Worm.savedStars(stars));
        Worm.start();
        Worm.toMainMenu();
        Phone.key(Phone.FIRE);
        Worm.waitFor(LevelSelectScreen2.class);
        // Two RIGHTs from the first pack reach the third, whose grid holds levels 40 to 59.
        Phone.keys(Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Worm.waitFor(LevelSelectScreen.class);
        // From the grid's first cell, UP goes to the bottom row and three RIGHTs reach its last
        // column, 56 + 3 = 59.
        Phone.keys(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Worm.waitFor(GameScene.class);
        assertEquals(59, GameMidlet.screen.selectedLevel);
        Phone.waitUntil("the level to be playable", () -> Worm.state() == 1);

        Worm.throwFullPower();
        Worm.waitForResult();
        assertEquals(Boolean.TRUE, Worm.field(Worm.scene(), "isFinalLevel"));
        assertEquals(SoundConfig.trackMenu, Worm.track());
        // Byte 0 holds the sound flag, so level 59's stars sit at index 1 + 59.
        assertEquals(3, Phone.record("worm.mainRms")[60]);
        assertEquals(7, Worm.menuCursor());

        // Next is not offered: the cursor stays on Menu and Retry, by keys and by a tap on Next's place
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        assertEquals(7, Worm.menuCursor());
        Phone.tap(172, 253);
        // State 3 is the result, so the tap neither left it nor changed the selected level.
        assertEquals(3, Worm.state());
        assertEquals(59, GameMidlet.screen.selectedLevel);
        Phone.keys(Phone.LEFT, Phone.FIRE);
        Phone.waitUntil("the last level again", () -> Worm.state() == 1);
        assertEquals(59, GameMidlet.screen.selectedLevel);
        assertTrue(Worm.scene() instanceof GameScene);
    }
}
