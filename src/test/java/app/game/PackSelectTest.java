/*
 * Checks the pack screen's star label and keys against a save with 5 stars in the first pack, 3 in
 * the second and 1 in the third, then opens a grid and walks back to the main menu. The label is
 * the pack's stars over the 60 its 20 levels can hold.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;

class PackSelectTest {

    /**
     * Reads the label text the pack screen draws, from its starsLabel field.
     */
    static String label() throws Exception {
        return new String((char[]) Worm.field(Worm.scene(), "starsLabel"));
    }

    @Test
    void leftAndRightChooseThePackAndShowItsStars() throws Exception {
        byte[] stars = Worm.savedStars(3, 2);
        // Level 20 opens the second pack and level 40 the third, each stored one byte on.
        stars[1 + 20] = 3;
        stars[1 + 40] = 1;
        Phone.save("worm.mainRms", stars);
        Worm.start();
        Worm.toMainMenu();
        Phone.key(Phone.FIRE);
        Worm.waitFor(LevelSelectScreen2.class);
        assertEquals("5/60", label());

        Phone.key(Phone.RIGHT);
        assertEquals("3/60", label());
        // The second RIGHT finds no pack past the third, so the label stays at 1/60.
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        assertEquals("1/60", label());
        // Three LEFTs from the third pack pass two packs and then stay on the first.
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals("5/60", label());

        Phone.keys(Phone.RIGHT, Phone.FIRE);
        Worm.waitFor(LevelSelectScreen.class);
        // Opening a pack's grid selects its first level, 20 for the second pack.
        assertEquals(20, GameMidlet.screen.selectedLevel);
        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(LevelSelectScreen2.class);

        // the first pack's grid: Fire after a tap beside the levels starts none, and the keys still work
        Phone.keys(Phone.LEFT, Phone.FIRE);
        Worm.waitFor(LevelSelectScreen.class);
        Phone.tap(120, 300);
        Phone.key(Phone.FIRE);
        // The scene is still the grid, so the tap chose no level for Fire to start.
        assertTrue(Worm.scene() instanceof LevelSelectScreen);
        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(LevelSelectScreen2.class);
        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(MainMenuScreen.class);
    }
}
