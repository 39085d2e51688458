package app.game;

import java.lang.reflect.Field;

import app.Phone;
import app.ui.Screen;

/** The worm game on the test phone: the scene the user is on, and the ways through its menus. */
final class Worm {

    static void start() throws Exception {
        Phone.start(GameMidlet.class);
        waitFor(LogoScreen.class);
    }

    /** A private field of the game, read as a test looks at what the screen shows. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static Screen scene() {
        try {
            return (Screen) field(MainCanvas.class, "currentScene");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(final Class<? extends Screen> type) {
        Phone.waitUntil(type.getSimpleName(), () -> type.isInstance(scene()));
        Phone.sleep(100);
    }

    /** From the logo: English, sound on (Fire), to the main menu. */
    static void toMainMenu() {
        Phone.key(Phone.FIRE);
        waitFor(MenuScene.class);
        Phone.key(Phone.FIRE);
        waitFor(IntroScreen.class);
        Phone.key(Phone.FIRE);
        waitFor(MainMenuScreen.class);
    }

    /** From the logo to the level grid of the first pack. */
    static void toLevelGrid() {
        toMainMenu();
        Phone.key(Phone.FIRE);
        waitFor(LevelSelectScreen2.class);
        Phone.key(Phone.FIRE);
        waitFor(LevelSelectScreen.class);
    }

    /** The index of the track playing (SoundConfig.trackFiles), or -1. */
    static int track() throws Exception {
        javax.microedition.media.Player player = ((javax.microedition.media.Player[]) field(MainCanvas.gameState, "activePlayers"))[0];
        int index = ((int[]) field(MainCanvas.gameState, "playingIndex"))[0];
        return player != null && player.getState() == javax.microedition.media.Player.STARTED ? index : -1;
    }

    /** mainRms as the game saves it: sound on, then the stars of the 60 levels. */
    static byte[] savedStars(int... stars) {
        byte[] record = new byte[61];
        record[0] = 1;
        for (int i = 0; i < stars.length; i++) {
            record[1 + i] = (byte) stars[i];
        }
        return record;
    }
}
