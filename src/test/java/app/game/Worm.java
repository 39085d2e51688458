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
        // A Class owner means a static field; get() then takes null as its object.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static Screen scene() {
        // Checked exceptions are wrapped so this can be called inside the waitUntil lambdas.
        try {
            return (Screen) field(MainCanvas.class, "currentScene");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(final Class<? extends Screen> type) {
        Phone.waitUntil(type.getSimpleName(), () -> type.isInstance(scene()));
        // A short margin after the scene switch, before the test sends its next input.
        Phone.sleep(100);
    }

    /** From the logo: English, to the sound question. */
    static void toSoundQuestion() {
        // Fire on the logo opens the language menu; Fire there keeps English.
        Phone.key(Phone.FIRE);
        waitFor(MenuScene.class);
        Phone.key(Phone.FIRE);
        waitFor(IntroScreen.class);
    }

    /** From the logo: English, sound on (Fire), to the main menu. */
    static void toMainMenu() {
        toSoundQuestion();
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
        // Only the first slot of the player is checked.
        javax.microedition.media.Player player = ((javax.microedition.media.Player[]) field(MainCanvas.soundPlayer, "activePlayers"))[0];
        int index = ((int[]) field(MainCanvas.soundPlayer, "playingIndex"))[0];
        // A loaded but stopped player counts as none, so paused or muted music reads -1.
        return player != null && player.getState() == javax.microedition.media.Player.STARTED ? index : -1;
    }

    /** From the level grid of the first pack, the level with that index started. */
    static void startLevel(int index) {
        // The grid is 4 levels wide and the cursor starts on level 0; level 9 is one step right
        // and two down.
        for (int i = 0; i < index % 4; i++) {
            Phone.key(Phone.RIGHT);
        }
        for (int i = 0; i < index / 4; i++) {
            Phone.key(Phone.DOWN);
        }
        Phone.key(Phone.FIRE);
        waitFor(GameScene.class);
        Phone.waitUntil("the level to be playable", () -> state() == 1);
    }

    /** GameScene's state: 1 playing, 2 paused, 3 the level's result. */
    static int state() {
        try {
            return ((Integer) field(GameScene.class, "state")).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int menuCursor() throws Exception {
        return ((Integer) field(GameScene.class, "menuCursor")).intValue();
    }

    static String shotsLeft() throws Exception {
        return new String((char[]) field(GameScene.class, "progressChars"));
    }

    /** Fire held until the power bar is full, then released: a throw along the aim. */
    static void throwFullPower() {
        Phone.press(Phone.FIRE);
        // 900 ms is held so the power bar is full before release.
        Phone.sleep(900);
        Phone.release(Phone.FIRE);
    }

    /** Turns the aim while the key is held for the given time. */
    static void turn(int key, long millis) {
        Phone.press(key);
        Phone.sleep(millis);
        Phone.release(key);
    }

    static void waitForResult() {
        Phone.waitUntil("the level's result", () -> state() == 3);
        Phone.sleep(100);
    }

    /** mainRms as the game saves it: sound on, then the stars of the 60 levels. */
    static byte[] savedStars(int... stars) {
        // 61 bytes: byte 0 is the sound flag, byte 1 + i the stars of level i. With no arguments
        // it matches a first start, and more than 60 stars throw.
        byte[] record = new byte[61];
        record[0] = 1;
        for (int i = 0; i < stars.length; i++) {
            record[1 + i] = (byte) stars[i];
        }
        return record;
    }
}
