package app;

import javax.microedition.midlet.MIDlet;

import app.scene.GameView;
import app.scene.Panel;
import app.scene.ValueItem;
import app.scene.WidgetGroup;

/** The slots game on the test phone: its screen stack as the user sees it, and the ways through its menus. */
final class Slots {
    /**
     * Panel indexes as getIndex reports them for each screen; waitForTop matches against these.
     */
    static final int LANGUAGE = 50000, SOUND_PROMPT = 30000, SPLASH = 40000, MAIN_MENU = 20000, GAME = 10000,
            CONTINUE_DIALOG = 80000, LIST = 101, MESSAGE = 201, VOLUME_LIST = 601;

    /**
     * Every path through the menus begins from the language panel, so start returns only once it
     * is on top.
     */
    static MIDlet start() throws Exception {
        MIDlet midlet = Phone.start(MainMidlet.class);
        waitForTop(LANGUAGE);
        return midlet;
    }

    static GameView view() {
        // The cast throws ClassCastException if the current display is not a GameView.
        return (GameView) Phone.current();
    }

    static Panel top() {
        // Null while no display is current.
        return view() == null ? null : view().top();
    }

    static void waitForTop(final int index) {
        Phone.waitUntil("panel " + index + " on top", () -> top() != null && top().getIndex() == index);
        // The fixed pause after every match means each waitForTop takes at least 200 ms.
        Phone.sleep(200);
    }

    /** The text or image of the item with that id in the top panel. */
    static Object value(int id) {
        return ((ValueItem) top().findById(id)).getValue();
    }

    /** The id of the focused item of the top panel's group with that id (the panel itself for 0). */
    static int focused(int groupId) {
        WidgetGroup group = groupId == 0 ? top() : (WidgetGroup) top().findById(groupId);
        return group.getFocused().getIndex();
    }

    /** From the start: English, the sound prompt answered Yes (left soft key) or No; the splash is on top. */
    static void toSplash(boolean sound) {
        Phone.key(Phone.FIRE);
        waitForTop(SOUND_PROMPT);
        Phone.key(sound ? Phone.SOFT_LEFT : Phone.SOFT_RIGHT);
        waitForTop(SPLASH);
    }

    /** From the start: English, the sound prompt answered Yes, the splash skipped; the main menu is on top. */
    static void toMainMenu() {
        toMainMenu(true);
    }

    static void toMainMenu(boolean sound) {
        toSplash(sound);
        // The first FIRE moves the splash from image 0 to image 1; the second opens the main menu.
        Phone.keys(Phone.FIRE, Phone.FIRE);
        waitForTop(MAIN_MENU);
    }

    /** Steps the main menu to the item with that id and picks it. */
    static void pick(int itemId) {
        // At most six RIGHT presses; if the item is never focused, FIRE still picks whatever is.
        for (int i = 0; i < 6 && focused(2) != itemId; i++) {
            Phone.key(Phone.RIGHT);
        }
        Phone.key(Phone.FIRE);
    }
}
