package app.ui;

import javax.microedition.lcdui.Graphics;

public interface Screen {
    public void show();
    public void hide();
    public void update();
    public void paint2(Graphics graphics);
    public void keyPressed(int key);
    public void keyReleased(int key);
    public void pointerPressed2(int x, int y);
    public void pointerDragged(int x, int y);
    public void pointerReleased2(int x, int y);
}
