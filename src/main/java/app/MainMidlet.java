/*
 * MIDlet entry point. The first startApp builds the AppController; later calls restore the display
 * and resume the game, and pauseApp pauses it through the controller. The static instance lets
 * quit() destroy the app from anywhere.
 */
package app;

import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
	private static MainMidlet instance = null;
	public static AppController controller = null;

	public MainMidlet() {
		instance = this;
	}

	protected void startApp() {
		if (controller == null) {
			controller = new AppController(this);
		} else {
			controller.restoreDisplay();
			controller.resumeGame();
		}
	}

	protected void pauseApp() {
		controller.pauseGame();
	}

	protected void destroyApp(boolean unconditional) {
		SoundSettings.getPlayer().stopAll();
	}

	/**
	 * destroyApp stops all sounds before notifyDestroyed hands control back to the platform.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
