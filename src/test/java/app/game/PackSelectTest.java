package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.Phone;

class PackSelectTest {

    static String label() throws Exception {
        return new String((char[]) Worm.field(Worm.scene(), "levelLabel"));
    }

    @Test
    void leftAndRightChooseThePackAndShowItsStars() throws Exception {
        byte[] stars = Worm.savedStars(3, 2);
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
        Phone.keys(Phone.RIGHT, Phone.RIGHT);
        assertEquals("1/60", label());
        Phone.keys(Phone.LEFT, Phone.LEFT, Phone.LEFT);
        assertEquals("5/60", label());

        Phone.keys(Phone.RIGHT, Phone.FIRE);
        Worm.waitFor(LevelSelectScreen.class);
        assertEquals(20, GameMidlet.screen.extraCounter);
        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(LevelSelectScreen2.class);
        Phone.key(Phone.SOFT_LEFT);
        Worm.waitFor(MainMenuScreen.class);
    }
}
