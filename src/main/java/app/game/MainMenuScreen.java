/*
 * Runs a one-at-a-time carousel of four menu entries, buttons 2 to 5, flanked by two arrow
 * buttons, 0 and 1. Only the entry at index selected is on screen: layoutButtons centres it and
 * parks the rest at x = -1000. Before that first runs, show() places entries 3 to 5 one, two and
 * three screen widths to the right. Keys and taps activate an entry the same way: 2 opens scene 7,
 * 3 toggles sound, 4 opens scene 5, 5 quits. update() requests a redraw on every call.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import app.graphics.KeyState;
import app.graphics.Rect;
import app.ui.Screen;
import render.BorderRenderer;

public final class MainMenuScreen implements Screen {
	private MainCanvas game;
	/**
	 * Carousel index, kept in 2 to 5 by selectNext and selectPrevious; the arrows at 0 and 1 are
	 * never selected.
	 */
	private int selected = 2;
	private Rect[] buttons = new Rect[6];
	private Rect centerButton = null;
	/**
	 * Button where the current press began, or -1; paint frames it with sprite 14, and
	 * pointerReleased requires the release to land on it.
	 */
	private int holdingIndex = -1;
	/**
	 * Recomputed on each release: true unless the release lands on the held button.
	 */
	private boolean allMissed = true;
	
    public MainMenuScreen(MainCanvas game) {
    	this.game = game;
    }

    public final void show() {
    	MainCanvas.log("ScreenMainMenu beforeShow() - IN");
        Assets.loadImages(new int[] { 0, 15, 5, 7, 9, 10 });
        Assets.loadSprites(new int[] { 11, 13 });
        
        buttons[2] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1, MainCanvas.screenHeight - (MainCanvas.playHeight + MainCanvas.sideGap), MainCanvas.playWidth, MainCanvas.playHeight);
        buttons[3] = new Rect(MainCanvas.screenWidth + ((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1), MainCanvas.screenHeight - (MainCanvas.playHeight + MainCanvas.sideGap), MainCanvas.playWidth, MainCanvas.playHeight);
        buttons[4] = new Rect((MainCanvas.screenWidth << 1) + ((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1), MainCanvas.screenHeight - (MainCanvas.playHeight + MainCanvas.sideGap), MainCanvas.playWidth, MainCanvas.playHeight);
        buttons[5] = new Rect(MainCanvas.screenWidth + (MainCanvas.screenWidth << 1) + ((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1), MainCanvas.screenHeight - (MainCanvas.playHeight + MainCanvas.sideGap), MainCanvas.playWidth, MainCanvas.playHeight);
        
        // centerButton matches buttons[2]'s starting position and never moves, so the arrows keep
        // their places while carousel entries shift.
        centerButton = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1, MainCanvas.screenHeight - (MainCanvas.playHeight + MainCanvas.sideGap), MainCanvas.playWidth, MainCanvas.playHeight);
        
        // Each arrow is a playHeight square centred edgeMargin outside the centre button's edge.
        // E.g. the left arrow's x is centerButton.x - edgeMargin - playHeight/2.
        buttons[0] = new Rect((centerButton.x - MainCanvas.edgeMargin) - (MainCanvas.playHeight >> 1), centerButton.getCenterY() - (MainCanvas.playHeight >> 1), MainCanvas.playHeight, MainCanvas.playHeight);
        buttons[1] = new Rect((centerButton.getRight() + MainCanvas.edgeMargin) - (MainCanvas.playHeight >> 1), centerButton.getCenterY() - (MainCanvas.playHeight >> 1), MainCanvas.playHeight, MainCanvas.playHeight);
        
        selected = 2;
        holdingIndex = -1;
        
        // Same bottom-right rectangle that LevelSelectScreen builds as topButtons[2].
        MainCanvas.viewport = new Rect(MainCanvas.screenWidth - (MainCanvas.sideGap + 3 * Assets.imageWidths[15] / 2), MainCanvas.screenHeight - (MainCanvas.sideGap + MainCanvas.playHeight), 3 * Assets.imageWidths[15] / 2, MainCanvas.playHeight);

        MainCanvas.log("ScreenMainMenu beforeShow() - OUT");
        
        // The menu track is restarted only when sound is enabled, and stopAll runs first so
        // earlier tracks are stopped.
        if ( MainCanvas.soundPlayer.isEnabled() ) {
        	MainCanvas.soundPlayer.stopAll();
        	MainCanvas.soundPlayer.play(SoundConfig.trackGame3, -1);
        }
    }

    public final void hide() {
    	MainCanvas.log("ScreenMainMenu afterHide() - IN");
        Assets.unloadImages(new int[] { 0, 15, 5, 7, 9, 10 });
        Assets.unloadSprites(new int[] { 11, 13 });
        MainCanvas.log("ScreenMainMenu afterHide() - OUT");
    }

    private void layoutButtons() {
        for (int i = 2; i < buttons.length; i++) {
            if (i == selected) {
                // Subtraction precedes >>, so the selected entry is centred at (screenWidth -
                // width) / 2; the others move to -1000.
                buttons[i].x = MainCanvas.screenWidth - buttons[i].width >> 1;
            } else {
                buttons[i].x = -1000;
            }
        }
    }
    
    public final void update() {
    	game.requestRedraw();
    }

    public final void paint(Graphics g) {
        ScoreScene.clipToScreen(g);
        g.drawImage(Assets.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);

        // All six frames are drawn on every paint; parked entries lie outside the screen.
        for (int i = 0; i < buttons.length; i++) {
            if (holdingIndex == i) {
                BorderRenderer.drawFramed(g, Assets.sprites[14], buttons[i]);
            } else {
                BorderRenderer.drawFramed(g, Assets.sprites[12], buttons[i]);
            }
        }

        g.drawImage(Assets.images[15], buttons[2].getCenterX() - (Assets.imageWidths[15] >> 1), buttons[2].getCenterY() - (Assets.imageHeights[15] >> 1), Graphics.LEFT | Graphics.TOP);

        // Sprite 13 shows frame 0 while sound is enabled and frame 1 otherwise.
        if ( MainCanvas.soundPlayer.isEnabled() ) {
        	Assets.sprites[13].setFrame(0);//sound on
        } else {
        	Assets.sprites[13].setFrame(1);
        }
        
        Assets.sprites[13].setPosition(buttons[3].getCenterX() - (Assets.spriteWidths[13] >> 1), buttons[3].getCenterY() - (Assets.spriteHeights[13] >> 1));
        Assets.sprites[13].paint(g);

        g.drawImage(Assets.images[7], buttons[4].getCenterX() - (Assets.imageWidths[7] >> 1), buttons[4].getCenterY() - (Assets.imageHeights[7] >> 1), Graphics.LEFT | Graphics.TOP);
        g.drawImage(Assets.images[9], buttons[5].getCenterX() - (Assets.imageWidths[9] >> 1), buttons[5].getCenterY() - (Assets.imageHeights[9] >> 1), Graphics.LEFT | Graphics.TOP);

        // Sprite 11 is a single object painted twice, re-framed and moved between paints: frame 0
        // on the left arrow, frame 1 on the right.
        Assets.sprites[11].setFrame(0);
        Assets.sprites[11].setPosition(buttons[0].getCenterX() - (Assets.sprites[11].getWidth() >> 1),
                buttons[0].getCenterY() - (Assets.sprites[11].getHeight() >> 1));
        Assets.sprites[11].paint(g);
        Assets.sprites[11].setFrame(1);
        Assets.sprites[11].setPosition(buttons[1].getCenterX() - (Assets.sprites[11].getWidth() >> 1),
                buttons[1].getCenterY() - (Assets.sprites[11].getHeight() >> 1));
        Assets.sprites[11].paint(g);
    }

    public final void keyPressed(int key) {
    }

    public final void keyReleased(int key) {
        // Group 5 activates the selected entry. Groups 3 and 4 are tested by separate ifs below,
        // so navigation is checked even after activation.
        if (KeyState.isKeyInGroup(5, key)) {
            if (selected == 2) {
                game.switchScene(7);
            } else if (selected == 5) {
                GameMidlet.quit();
            } else if (selected == 4) {
                game.switchScene(5);
            } else if (selected == 3) {
                // Toggles sound; the menu track restarts only when sound was just turned on.
                MainCanvas.soundPlayer.setEnabled(!MainCanvas.soundPlayer.isEnabled());
                if ( MainCanvas.soundPlayer.isEnabled() ) {
                	MainCanvas.soundPlayer.stopAll();
                	MainCanvas.soundPlayer.play(SoundConfig.trackGame3, -1);
                }
            }
        }

        if (KeyState.isKeyInGroup(3, key)) {
            selectPrevious();
        }

        if (KeyState.isKeyInGroup(4, key)) {
            selectNext();
        }
    }

    /**
     * Steps forward through entries 2 to 5, wrapping 5 to 2, then re-lays out the carousel.
     */
    private void selectNext() {
        selected++;
        if (selected > 5) {
            selected = 2;
        }
        layoutButtons();
    }

    /**
     * Steps back, wrapping 2 to 5, then re-lays out the carousel.
     */
    private void selectPrevious() {
        selected--;
        if (selected < 2) {
            selected = 5;
        }
        layoutButtons();
    }

    public final void pointerPressed(int x, int y) {
    	// There is no break, so when rectangles overlap the highest index containing the point
    	// wins.
    	for (int i = 0; i < buttons.length; i++) {
    		if (buttons[i].contains(x, y)) {
    			holdingIndex = i;
    		}
    	}
    	MainCanvas.log("ScreenMainMenu pointerPressed()");
    	MainCanvas.log("\tholdingItemIndex = " + holdingIndex);
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
    	MainCanvas.log("ScreenMainMenu pointerReleased() - IN");
    	allMissed = true;
        // Finds the first button containing the release point; the tap counts only if that is the
        // button held since the press.
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].contains(x, y)) {
            	if (holdingIndex == i) {
            		allMissed = false;
            	}
            	break;
            }
        }
        
        // Cleared before any action, even when the release misses.
        holdingIndex = -1;
        if (allMissed) {
            MainCanvas.log("\tall missed");
            return;
        }
        
        // Dispatch tests the carousel entries first and the arrows last; an arrow tap moves the
        // carousel one step.
        if (buttons[2].contains(x, y)) {
        	game.switchScene(7);
        } else if (buttons[3].contains(x, y)) {
        	MainCanvas.soundPlayer.setEnabled(!MainCanvas.soundPlayer.isEnabled());
            if ( MainCanvas.soundPlayer.isEnabled() ) {
            	MainCanvas.soundPlayer.stopAll();
            	MainCanvas.soundPlayer.play(SoundConfig.trackGame3, -1);
            }
        } else if (buttons[4].contains(x, y)) {
        	game.switchScene(5);
        } else if (buttons[5].contains(x, y)) {
            GameMidlet.quit();
        } else if (buttons[0].contains(x, y)) {
            selectPrevious();
            MainCanvas.log("\tLEFT ARROW PRESSED");
        } else if (buttons[1].contains(x, y)) {
        	selectNext();
        	MainCanvas.log("\tRIGHT ARROW PRESSED");
        }
        MainCanvas.log("ScreenMainMenu pointerReleased() - OUT");
    }
}
