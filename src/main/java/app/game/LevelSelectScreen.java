/*
 * Builds and runs the level grid for the pack in game.selectedPack. show() loads the assets, lays
 * out three header and footer rectangles and a 4-by-5 grid of twenty cells, and recomputes from
 * the game's star total which of the pack's levels are unlocked. paint() reads those rectangles,
 * the cached char arrays and game.levelUnlocked, so show() must run before any paint or input
 * call. Keys move the selected field around the grid with wrap-around. Taps select a cell on press
 * and open it on release. Both inputs go through game.switchScene: scene 4 for an unlocked level,
 * scene 7 otherwise.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import app.graphics.KeyState;
import app.graphics.Rect;
import app.ui.Screen;
import render.BorderRenderer;

/**
 * update and pointerDragged are empty, so the screen repaints only when show or an input handler
 * calls requestRedraw.
 */
public final class LevelSelectScreen implements Screen {
	private MainCanvas game;
    /**
     * Index 0 is the header bar centred at the top, 1 the square bottom-left button, and 2 the
     * bottom-right button that paint draws only when no pointer is held; show() rebuilds all
     * three.
     */
    private Rect[] topButtons = new Rect[3];
    /**
     * Cell rectangles for the pack's twenty levels, indexed 0 to 19 row by row with four per row;
     * index i maps to global level i + selectedPack * 20.
     */
    private Rect[] levelButtons = new Rect[20];
    private char[] packText;
    private char[] progressText;
    /**
     * Each cell's texts are built once in show() so that paint only draws them.
     */
    private char[][] levelNumberTexts = new char[20][];
    private char[][] starTexts = new char[20][];
    /**
     * Stars still needed to unlock each cell's level; paint draws this only for locked cells,
     * where the value is always at least 1.
     */
    private char[][] lockTexts = new char[20][];
    /**
     * Highlighted cell, 0 to 19, or -1 for none; key moves wrap it back into range and
     * pointerReleased always resets it to -1.
     */
    private int selected = -1;
    /**
     * Index into topButtons where the current press began, or -1; paint uses it to draw button 1
     * pressed.
     */
    private int pressedButton = -1;
    
    public LevelSelectScreen(MainCanvas game) {
    	this.game = game;
    }

    public final void show() {
        // hide() frees the same image and sprite ids, so the two lists must be kept in step.
        Assets.loadImages(new int[] { 0, 8, 14, 15, 25, 11 });
        Assets.loadSprites(new int[] { 11 });

        // The header is centred: x = (screenWidth - playWidth) / 2, e.g. (240 - 160) >> 1 = 40 for
        // a 160-wide bar on a 240-wide screen.
        topButtons[0] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1, 0 + MainCanvas.sideGap, MainCanvas.playWidth, MainCanvas.playHeight);
        topButtons[1] = new Rect(MainCanvas.sideGap, MainCanvas.screenHeight - (MainCanvas.sideGap + MainCanvas.playHeight), MainCanvas.playHeight, MainCanvas.playHeight);
        // Width is one and a half times image 15's width, placed so its right edge sits sideGap
        // from the screen's right edge; MainMenuScreen builds the same rectangle as
        // MainCanvas.viewport.
        topButtons[2] = new Rect(MainCanvas.screenWidth - (MainCanvas.sideGap + 3 * Assets.imageWidths[15] / 2), MainCanvas.screenHeight - (MainCanvas.sideGap + MainCanvas.playHeight),
        		3 * Assets.imageWidths[15] / 2, MainCanvas.playHeight);
        
        packText = String.valueOf(game.selectedPack + 1).toCharArray();
        // The pack total of 60 matches 20 levels times the "/3" shown per level.
        progressText = (game.packStars[game.selectedPack] + "/60").toCharArray();
        
        // Five rows share the height left after the header, the bottom buttons' height and a
        // width-specific count of sideGap margins. Four columns share the width after five
        // margins: left edge, three between, right edge.
        int cellHeight;
        int cellWidth;
        if (MainCanvas.screenWidth == 128) {
            cellHeight = (((MainCanvas.screenHeight - topButtons[0].height) - MainCanvas.playHeight) - 7 * MainCanvas.sideGap) / 5;
            // E.g. with sideGap 2 on the 128-wide screen, cellWidth = (128 - 10) / 4 = 29, because
            // integer division drops the remainder.
            cellWidth = (MainCanvas.screenWidth - 5 * MainCanvas.sideGap) / 4;
        } else if (MainCanvas.screenWidth == 176) {
            cellHeight = (((MainCanvas.screenHeight - topButtons[0].height) - MainCanvas.playHeight) - 5 * MainCanvas.sideGap) / 5;
            cellWidth = (MainCanvas.screenWidth - 5 * MainCanvas.sideGap) / 4;
        } else {
            cellHeight = (((MainCanvas.screenHeight - topButtons[0].height) - MainCanvas.playHeight) - 8 * MainCanvas.sideGap) / 5;
            cellWidth = (MainCanvas.screenWidth - 5 * MainCanvas.sideGap) / 4;
        }

        // The grid starts one sideGap below the header.
        int gridTop = topButtons[0].getBottom() + MainCanvas.sideGap;

        // Cached once so every unlock test below compares against the same value.
        int totalStars = game.totalStars();
        for (int i = 0; i < 20; i++) {
        	int levelIndex = i + (game.selectedPack * 20);
            starTexts[i] = (game.levelStars[levelIndex] + "/3").toCharArray();
            // Cleared first so each show() recomputes unlock state from the current star total
            // instead of keeping an earlier true.
            game.levelUnlocked[levelIndex] = false;
            // Stars still needed: 2 * levelIndex - 1 - totalStars. E.g. global level 5 needs 9, so
            // with 6 stars the lock shows 3.
            lockTexts[i] = String.valueOf((levelIndex << 1) - game.totalStars() - 1).toCharArray();

            // Level 0 is always open; any other level L opens once totalStars >= 2L - 1. The level
            // 1 branch (totalStars > 0) is that same threshold of 1, written out separately.
            if (levelIndex == 0) {
            	game.levelUnlocked[levelIndex] = true;
            } else if (levelIndex == 1) {
                if (totalStars > 0) {
                	game.levelUnlocked[levelIndex] = true;
                }
            } else {
                if (totalStars >= (levelIndex << 1) - 1) {
                    game.levelUnlocked[levelIndex] = true;
                }
            }
            
        }

        for (int i = 0; i < 20; i++) {
            // Cells fill row by row, e.g. cell 6 is row 1, column 2.
            int j = i / 4; //row
            int k = i % 4; //col
            levelNumberTexts[i] = String.valueOf(i + 1).toCharArray();

            //0 1 2 3
            //4 5 6 7

            if (MainCanvas.screenWidth == 128) {
                // x = sideGap + col * (cellWidth + sideGap). The row step uses centerOffset as the
                // vertical gap on 128- and 176-wide screens and sideGap on other widths.
                levelButtons[i] = new Rect(MainCanvas.sideGap + k * (cellWidth + MainCanvas.sideGap), gridTop + j * (cellHeight + MainCanvas.centerOffset), cellWidth, cellHeight);
            } else if (MainCanvas.screenWidth == 176) {
                levelButtons[i] = new Rect(MainCanvas.sideGap + k * (cellWidth + MainCanvas.sideGap), gridTop + j * (cellHeight + MainCanvas.centerOffset), cellWidth, cellHeight);
            } else {
                levelButtons[i] = new Rect(MainCanvas.sideGap + k * (cellWidth + MainCanvas.sideGap), gridTop + j * (cellHeight + MainCanvas.sideGap), cellWidth, cellHeight);
            }
        }

        // Each show resets the level choice to the pack's first level.
        game.selectedLevel = 0 + game.selectedPack * 20;
        
        // Without a held pointer the first cell starts highlighted for key navigation; otherwise
        // selected keeps its current value.
        if ( !MainCanvas.pointerHeld ) {
        	selected = 0;
        }
        
        game.requestRedraw();
    }

    public final void hide() {
        Assets.unloadImages(new int[] { 0, 8, 14, 15, 25, 11 });
        Assets.unloadSprites(new int[] { 11 });
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        // Draws back to front: background, header and bottom buttons, header contents, then the
        // twenty cells.
        ScoreScene.clipToScreen(g);
        g.drawImage(Assets.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);

        BorderRenderer.drawFramed(g, Assets.sprites[12], topButtons[0]);

        // Sprite 14 frames the pressed state and sprite 12 the normal one, here and for the
        // selected cell below.
        if (pressedButton == 1) {
            BorderRenderer.drawFramed(g, Assets.sprites[14], topButtons[1]);
        } else {
            BorderRenderer.drawFramed(g, Assets.sprites[12], topButtons[1]);
        }

        // The bottom-right button and its image 15 appear only while MainCanvas.pointerHeld is
        // false.
        if ( !MainCanvas.pointerHeld ) {
	        BorderRenderer.drawFramed(g, Assets.sprites[12], topButtons[2]);
	        g.drawImage(Assets.images[15], topButtons[2].getCenterX() - (Assets.imageWidths[15] >> 1), topButtons[2].getCenterY() - (Assets.imageHeights[15] >> 1), Graphics.LEFT | Graphics.TOP);
        }
        
        g.drawImage(Assets.images[8], topButtons[1].getCenterX() - (Assets.imageWidths[8] >> 1), topButtons[1].getCenterY() - (Assets.imageHeights[8] >> 1), Graphics.LEFT | Graphics.TOP);

        // Image 14 sits at the header's left, inset by sideGap on 480- and 360-wide screens and by
        // twice that elsewhere.
        if (MainCanvas.screenWidth == 480 ||
        		MainCanvas.screenWidth == 360) {
            g.drawImage(Assets.images[14], topButtons[0].x + MainCanvas.sideGap, topButtons[0].getCenterY() - (Assets.imageHeights[14] >> 1), 0);
        } else {
            g.drawImage(Assets.images[14], topButtons[0].x + (MainCanvas.sideGap << 1), topButtons[0].getCenterY() - (Assets.imageHeights[14] >> 1), 0);
        }

        // The pack number follows image 14. The progress text is right-aligned by subtracting its
        // measured width from the header's right edge minus an inset: 4 * sideGap on 176 and 240,
        // sideGap otherwise.
        if (MainCanvas.screenWidth == 176) {
            game.font.drawText(g, packText, (topButtons[0].x + (MainCanvas.sideGap << 2)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.font.drawText(g, progressText, (topButtons[0].getRight() - (MainCanvas.sideGap << 2)) - game.font.measure(progressText), topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        } else if (MainCanvas.screenWidth == 240) {
            game.font.drawText(g, packText, (topButtons[0].x + (MainCanvas.sideGap << 2)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.font.drawText(g, progressText, (topButtons[0].getRight() - (MainCanvas.sideGap << 2)) - game.font.measure(progressText), topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        } else if (MainCanvas.screenWidth == 128) {
            game.font.drawText(g, packText, (topButtons[0].x + (MainCanvas.sideGap << 2)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.font.drawText(g, progressText, (topButtons[0].getRight() - MainCanvas.sideGap) - game.font.measure(progressText), topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        } else {
            game.font
                    .drawText(g, packText, (topButtons[0].x + (MainCanvas.sideGap << 1)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.font.drawText(g, progressText, (topButtons[0].getRight() - MainCanvas.sideGap) - game.font.measure(progressText), topButtons[0].getCenterY() - (game.font.getLineHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }

        // Image 25 goes left of the progress text. Its x repeats that text's left edge for each
        // width, then subtracts another sideGap and the image width, so the insets here and above
        // must change together.
        if (MainCanvas.screenWidth == 128) {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - MainCanvas.sideGap - game.font.measure(progressText) - MainCanvas.sideGap) - Assets.imageWidths[25],
                    (topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1)) + 1, 0);
        } else if (MainCanvas.screenWidth == 176) {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - (MainCanvas.sideGap << 2) - game.font.measure(progressText) - MainCanvas.sideGap) - Assets.imageWidths[25],
                    topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1), 0);
        } else if (MainCanvas.screenWidth == 240) {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - (MainCanvas.sideGap << 2) - game.font.measure(progressText) - MainCanvas.sideGap) - Assets.imageWidths[25],
                    topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1), 0);
        } else {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - MainCanvas.sideGap - game.font.measure(progressText) - MainCanvas.sideGap) - Assets.imageWidths[25],
                    topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1), 0);
        }

        for (int i = 0; i < 20; i++) {
            if (selected == i) {
                BorderRenderer.drawFramed(g, Assets.sprites[14], levelButtons[i]);
            } else {
                BorderRenderer.drawFramed(g, Assets.sprites[12], levelButtons[i]);
            }

            // Each cell's content is arranged around centerY: the upper item ends near it and the
            // lower line starts near it.
            int centerY = levelButtons[i].getCenterY() + MainCanvas.centerOffset;

            if (MainCanvas.screenWidth == 128) {
                // Unlocked cells show the level number above centerY and an image 25 plus
                // star-count pair below it. Locked cells show image 11 above and the stars-needed
                // text plus image 25 below.
                if (game.levelUnlocked[i + game.selectedPack * 20]) {
                    game.font.drawText(g, levelNumberTexts[i], levelButtons[i].getCenterX() - (game.font.measure(levelNumberTexts[i]) >> 1), (centerY - game.font.getLineHeight()) + 1, Graphics.LEFT | Graphics.TOP);
                    // The pair is centred as one unit of width text + innerOffset + icon: the icon
                    // starts at centerX - width/2 and the text follows it. E.g. centerX 50, text
                    // 20, innerOffset 2, icon 10 gives width 32, icon at 34 and text at 46, ending
                    // at 66.
                    game.font.drawText(g, starTexts[i],
                            levelButtons[i].getCenterX() - ((game.font.measure(starTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1)
                                    + (MainCanvas.innerOffset + Assets.imageWidths[25]), (centerY - 2), Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], levelButtons[i].getCenterX() - ((game.font.measure(starTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1), (((centerY + MainCanvas.innerOffset) + (game.font.getLineHeight() >> 1)) - (Assets.imageHeights[25] >> 1)) - 1, 0);
                } else {
                    g.drawImage(Assets.images[11], levelButtons[i].getCenterX() - (Assets.imageWidths[11] >> 1), centerY - Assets.imageHeights[11], 0);
                    // The locked order is reversed: the text starts at the pair's left edge and
                    // image 25 follows at left + text width + innerOffset.
                    game.font.drawText(g, lockTexts[i],
                            levelButtons[i].getCenterX() - ((game.font.measure(lockTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1), centerY - 2, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], ((levelButtons[i].getCenterX() - ((game.font.measure(lockTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1)) + game.font
                            .measure(lockTexts[i])) + MainCanvas.innerOffset,
                            (((centerY + MainCanvas.innerOffset) + (game.font.getLineHeight() >> 1)) - (Assets.imageHeights[25] >> 1)) - 1, 0);
                }
            } else if (MainCanvas.screenWidth == 176) {
                // Same layout as the 128 branch, with different one- or two-pixel vertical nudges.
                if (game.levelUnlocked[i + game.selectedPack * 20]) {
                    game.font.drawText(g, levelNumberTexts[i], levelButtons[i].getCenterX() - (game.font.measure(levelNumberTexts[i]) >> 1), (centerY - game.font.getLineHeight()) + 2, Graphics.LEFT | Graphics.TOP);
                    game.font.drawText(g, starTexts[i],
                            levelButtons[i].getCenterX() - ((game.font.measure(starTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1)
                                    + (MainCanvas.innerOffset + Assets.imageWidths[25]), (centerY - 1), Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], levelButtons[i].getCenterX() - ((game.font.measure(starTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1), ((centerY + MainCanvas.innerOffset) + (game.font.getLineHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                } else {
                    g.drawImage(Assets.images[11], levelButtons[i].getCenterX() - (Assets.imageWidths[11] >> 1), centerY - Assets.imageHeights[11], 0);
                    game.font.drawText(g, lockTexts[i],
                            levelButtons[i].getCenterX() - ((game.font.measure(lockTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1), centerY - 1, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], ((levelButtons[i].getCenterX() - ((game.font.measure(lockTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1)) + game.font
                            .measure(lockTexts[i])) + MainCanvas.innerOffset,
                            ((centerY + MainCanvas.innerOffset) + (game.font.getLineHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                }
            } else {
                // Other widths shift the upper and lower items by innerOffset instead of fixed
                // pixel nudges.
                if (game.levelUnlocked[i + game.selectedPack * 20]) {
                    game.font.drawText(g, levelNumberTexts[i], levelButtons[i].getCenterX() - (game.font.measure(levelNumberTexts[i]) >> 1),
                            (centerY - game.font.getLineHeight()) - MainCanvas.innerOffset, Graphics.LEFT | Graphics.TOP);
                    game.font.drawText(g, starTexts[i],
                            levelButtons[i].getCenterX() - ((game.font.measure(starTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1)
                                    + (MainCanvas.innerOffset + Assets.imageWidths[25]), centerY + MainCanvas.innerOffset, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], levelButtons[i].getCenterX() - ((game.font.measure(starTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1),
                            ((centerY + MainCanvas.innerOffset) + (game.font.getLineHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                } else {
                    g.drawImage(Assets.images[11], levelButtons[i].getCenterX() - (Assets.imageWidths[11] >> 1),
                            (centerY - Assets.imageHeights[11]) - MainCanvas.innerOffset, 0);
                    game.font.drawText(g, lockTexts[i],
                            levelButtons[i].getCenterX() - ((game.font.measure(lockTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1), centerY + MainCanvas.innerOffset,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], ((levelButtons[i].getCenterX() - ((game.font.measure(lockTexts[i]) + MainCanvas.innerOffset + Assets.imageWidths[25]) >> 1)) + game.font
                            .measure(lockTexts[i])) + MainCanvas.innerOffset,
                            ((centerY + MainCanvas.innerOffset) + (game.font.getLineHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                }
            }
        }
    }

    public final void keyPressed(int key) {
    	// Only requests a redraw; navigation and opening happen on release.
    	game.requestRedraw();
    }

    public final void keyReleased(int key) {
        // Groups 3 and 4 step the selection back or forward by one cell, groups 1 and 2 by a row
        // of four; the range is restored below.
        if (KeyState.isKeyInGroup(3, key)) {
            selected--;
        } else if (KeyState.isKeyInGroup(4, key)) {
            selected++;
        } else if (KeyState.isKeyInGroup(1, key)) {
            selected -= 4;
        } else if (KeyState.isKeyInGroup(2, key)) {
            selected += 4;
        } else if (KeyState.isSoftKeyLeft(key)) {
        	// Scene 7 is reached regardless of the current selection.
        	game.switchScene(7);
        } else if ((KeyState.isSoftKeyRight(key) || KeyState.isKeyInGroup(5, key)) && selected >= 0) {
            game.selectedLevel = (game.selectedPack * 20) + selected;
            if (game.levelUnlocked[game.selectedLevel]) game.switchScene(4);
        }

        // Wrap-around covers all twenty cells, not just one row. From 19 a forward step gives 20,
        // which becomes 0; from 2 a row back gives -2, which becomes 18. No step moves more than
        // 4, so one correction is enough.
        if (selected < 0) {
            selected = 20 + selected;
        }

        if (selected > 19) {
            selected -= 20;
        }
        
        game.requestRedraw();
    }

    /**
     * A press only selects; opening waits for a release on the same cell.
     */
    public final void pointerPressed(int x, int y) {
        for (int i = 0; i < 20; i++) {
            if (levelButtons[i].contains(x, y)) {
                selected = i;
                game.selectedLevel = (game.selectedPack * 20) + i;
                break;
            }
        }
        
        // Top buttons are hit-tested only when no cell is selected, which holds after any earlier
        // release because pointerReleased resets selected to -1.
        if (selected == -1) {
        	for (int i = 0; i < topButtons.length; i++) {
                if (topButtons[i].contains(x, y)) {
                    pressedButton = i;
                    break;
                }
            }
        }
        
        game.requestRedraw();
    }

    public final void pointerDragged(int x, int y) {
    }

    public final void pointerReleased(int x, int y) {
        // Button 1 acts only if both the press and the release land on it.
        if (topButtons[1].contains(x, y) && pressedButton == 1) {
        	game.switchScene(7);
        }

        for (int i = 0; i < 20; i++) {
            if (levelButtons[i].contains(x, y)) {
                // A level opens only when the release is on the pressed cell and the level is
                // unlocked; releasing over a different cell cancels.
                if (selected == i) {
                	game.selectedLevel = (game.selectedPack * 20) + i;
                	if (game.levelUnlocked[game.selectedLevel]) {
                		game.switchScene(4);
                	}
                } else {
                    selected = -1;
                }
                break;
            }
        }
        // Cleared after every release so the next press starts with nothing selected or held.
        selected = -1;
        pressedButton = -1;
        game.requestRedraw();
    }
}
