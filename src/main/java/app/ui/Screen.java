/*
 * Callbacks a screen receives: show and hide, per-frame update and paint, and key and pointer
 * events.
 */
package app.ui;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public void show();
    public void hide();
    public void update();
    public void paint(Graphics graphics);
    public void keyPressed(int key);
    public void keyReleased(int key);
    public void pointerPressed(int x, int y);
    public void pointerDragged(int x, int y);
    public void pointerReleased(int x, int y);
}
