/*
 * Shows image 1 centred on a black screen until the first key release or pointer press, either of
 * which switches to scene 0. show and hide load and free that one image.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import app.ui.Screen;

public final class LogoScreen implements Screen {
	private MainCanvas game;
	
    public LogoScreen(MainCanvas game) {
    	this.game = game;
    }

    public final void show() {
        Assets.loadImages(new int[] { 1 });
    }

    public final void hide() {
    	Assets.unloadImages(new int[] { 1 });
    }

    public final void update() {
    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {
    	game.switchScene(0);
    }

    public final void paint(Graphics g) {
        System.out.println("logos paint");

        ScoreScene.clipToScreen(g);

        g.setColor(0x0);

        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // Subtraction binds before >> in Java, so x is (screenWidth - imageWidth) / 2, which
        // centres the image.
        g.drawImage(Assets.images[1], MainCanvas.screenWidth - Assets.imageWidths[1] >> 1, MainCanvas.screenHeight - Assets.imageHeights[1] >> 1, Graphics.LEFT | Graphics.TOP);
    }

    public final void pointerPressed(int x, int y) {
    	game.switchScene(0);
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    }
}
