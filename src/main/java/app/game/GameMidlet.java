package app.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the game
 *
 */
public class GameMidlet extends MIDlet {
    /**
     * Instance of the midlet
     */
    public static GameMidlet instance = null;

    /**
     * Main canvas
     */
    public static MainCanvas screen = null;

    /**
     * Set instance on creation
     */
    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again on resume, so the canvas is reused and notified rather than
        // recreated.
        if (screen == null) {
            screen = new MainCanvas();
        } else {
            screen.showNotify();
        }
        if (Display.getDisplay(this).getCurrent() != screen) {
            Display.getDisplay(this).setCurrent(screen);
        }
    }

    protected void pauseApp() {
        screen.hideNotify();
    }

    public void destroyApp(boolean destroy) {
    }

    /**
     * Performs final teardowns and quits app
     */
    public static void quit() {
        // Sound is shut down before the platform is told the app is destroyed.
        MainCanvas.soundPlayer.shutdown();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
