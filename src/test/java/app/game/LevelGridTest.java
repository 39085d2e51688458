/*
 * Checks the first pack's level grid against a save with 3 and 2 stars: which levels are unlocked,
 * the star and still-needed texts it draws, and that Fire starts only an unlocked level.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;

class LevelGridTest {

    @Test
    void unlockedLevelsShowTheirStarsLockedOnesTheStarsStillNeededAndOnlyUnlockedOnesStart() throws Exception {
        Phone.save("worm.mainRms", Worm.savedStars(3, 2));
        Worm.start();
        Worm.toLevelGrid();
        MainCanvas game = GameMidlet.screen;
        for (int level = 0; level < 20; level++) {
            // 5 stars unlock levels 0 to 3, since expandIndex(3) = 5 while level 4 needs 7.
            assertEquals(level < 4, game.levelUnlocked[level], "level " + level);
        }
        char[][] stars = (char[][]) Worm.field(Worm.scene(), "starTexts");
        char[][] needed = (char[][]) Worm.field(Worm.scene(), "lockTexts");
        assertEquals("3/3", new String(stars[0]));
        assertEquals("2/3", new String(stars[1]));
        // Still needed is the level's requirement less the total: 7 − 5 = 2 for level 4, 37 − 5 =
        // 32 for level 19.
        assertEquals("2", new String(needed[4]));
        assertEquals("32", new String(needed[19]));

        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(LevelSelectScreen2.class);
        Phone.key(Phone.FIRE);
        Worm.waitFor(LevelSelectScreen.class);

        // DOWN moves from level 0 to level 4, the locked cell below it, and Fire there leaves the
        // grid open.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        assertTrue(Worm.scene() instanceof LevelSelectScreen);
        assertFalse(game.levelUnlocked[4]);
        // UP returns to row 0 and three RIGHTs land on level 3, the last unlocked one.
        Phone.keys(Phone.UP, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
        Worm.waitFor(GameScene.class);
        assertEquals(3, game.selectedLevel);
    }
}
