/*
 * Callback that GameView calls on the root's and each panel's action after a screen resize.
 */
package app.scene;

public interface Action {
	public void updateState();
}
