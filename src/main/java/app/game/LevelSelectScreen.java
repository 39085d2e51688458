package app.game;

import javax.microedition.lcdui.Graphics;
import app.graphics.KeyState;
import app.graphics.Rect;
import app.ui.Screen;
import render.BorderRenderer;

public final class LevelSelectScreen implements Screen {
	private GameContext game;
    private Rect[] topButtons = new Rect[3];
    private Rect[] levelButtons = new Rect[20];
    private char[] levelText;
    private char[] progressText;
    private char[][] levelNumberTexts = new char[20][];
    private char[][] starTexts = new char[20][];
    private char[][] lockTexts = new char[20][];
    private int selected = -1;
    private int pressedButton = -1;
    
    public LevelSelectScreen(GameContext game) {
    	this.game = game;
    }

    public final void show() {
        Assets.loadImages(new int[] { 0, 8, 14, 15, 25, 11 });
        Assets.loadSprites(new int[] { 11 });

        topButtons[0] = new Rect((GameContext.screenWidth - GameContext.playWidth) >> 1, 0 + GameContext.sideGap, GameContext.playWidth, GameContext.playHeight);
        topButtons[1] = new Rect(GameContext.sideGap, GameContext.screenHeight - (GameContext.sideGap + GameContext.playHeight), GameContext.playHeight, GameContext.playHeight);
        topButtons[2] = new Rect(GameContext.screenWidth - (GameContext.sideGap + 3 * Assets.imageWidths[15] / 2), GameContext.screenHeight - (GameContext.sideGap + GameContext.playHeight),
        		3 * Assets.imageWidths[15] / 2, GameContext.playHeight);
        
        levelText = new StringBuffer().append(game.menuChoice + 1).toString().toCharArray();
        progressText = new StringBuffer().append(game.tabOffsets[game.menuChoice]).append("/60").toString().toCharArray();
        
        int cellHeight;
        int cellWidth;
        if (GameContext.screenWidth == 128) {
            cellHeight = (((GameContext.screenHeight - topButtons[0].height) - GameContext.playHeight) - 7 * GameContext.sideGap) / 5;
            cellWidth = (GameContext.screenWidth - 5 * GameContext.sideGap) / 4;
        } else if (GameContext.screenWidth == 176) {
            cellHeight = (((GameContext.screenHeight - topButtons[0].height) - GameContext.playHeight) - 5 * GameContext.sideGap) / 5;
            cellWidth = (GameContext.screenWidth - 5 * GameContext.sideGap) / 4;
        } else {
            cellHeight = (((GameContext.screenHeight - topButtons[0].height) - GameContext.playHeight) - 8 * GameContext.sideGap) / 5;
            cellWidth = (GameContext.screenWidth - 5 * GameContext.sideGap) / 4;
        }

        int gridTop = topButtons[0].getBottom() + GameContext.sideGap;

        int checksum = game.checksum();
        for (int i = 0; i < 20; i++) {
        	int levelIndex = i + (game.menuChoice * 20);
            starTexts[i] = new StringBuffer().append(game.saveBytes[levelIndex]).append("/3").toString().toCharArray();
            game.saveFlags[levelIndex] = false;
            lockTexts[i] = new StringBuffer().append((levelIndex << 1) - game.checksum() - 1).toString().toCharArray();

            if (levelIndex == 0) {
            	game.saveFlags[levelIndex] = true;
            } else if (levelIndex == 1) {
                if (checksum > 0) {
                	game.saveFlags[levelIndex] = true;
                }
            } else {
                if (checksum >= (levelIndex << 1) - 1) {
                    game.saveFlags[levelIndex] = true;
                }
            }
            
        }

        for (int i = 0; i < 20; i++) {
            int j = i / 4; //row
            int k = i % 4; //col
            levelNumberTexts[i] = new StringBuffer().append(i + 1).toString().toCharArray();

            //0 1 2 3
            //4 5 6 7

            if (GameContext.screenWidth == 128) {
                levelButtons[i] = new Rect(GameContext.sideGap + k * (cellWidth + GameContext.sideGap), gridTop + j * (cellHeight + GameContext.centerOffset), cellWidth, cellHeight);
            } else if (GameContext.screenWidth == 176) {
                levelButtons[i] = new Rect(GameContext.sideGap + k * (cellWidth + GameContext.sideGap), gridTop + j * (cellHeight + GameContext.centerOffset), cellWidth, cellHeight);
            } else {
                levelButtons[i] = new Rect(GameContext.sideGap + k * (cellWidth + GameContext.sideGap), gridTop + j * (cellHeight + GameContext.sideGap), cellWidth, cellHeight);
            }
        }

        game.extraCounter = 0 + game.menuChoice * 20;
        
        if ( !GameContext.pointerHeld ) {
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

    public final void paint2(Graphics g) {
        ScoreScene.clipToScreen(g);
        g.drawImage(Assets.images[0], 0, 0, Graphics.LEFT | Graphics.TOP);

        BorderRenderer.drawFramed(g, Assets.sprites[12], topButtons[0]);

        if (pressedButton == 1) {
            BorderRenderer.drawFramed(g, Assets.sprites[14], topButtons[1]);
        } else {
            BorderRenderer.drawFramed(g, Assets.sprites[12], topButtons[1]);
        }

        if ( !GameContext.pointerHeld ) {
	        BorderRenderer.drawFramed(g, Assets.sprites[12], topButtons[2]);
	        g.drawImage(Assets.images[15], topButtons[2].getCenterX() - (Assets.imageWidths[15] >> 1), topButtons[2].getCenterY() - (Assets.imageHeights[15] >> 1), Graphics.LEFT | Graphics.TOP);
        }
        
        g.drawImage(Assets.images[8], topButtons[1].getCenterX() - (Assets.imageWidths[8] >> 1), topButtons[1].getCenterY() - (Assets.imageHeights[8] >> 1), Graphics.LEFT | Graphics.TOP);

        if (GameContext.screenWidth == 480 ||
        		GameContext.screenWidth == 360) {
            g.drawImage(Assets.images[14], topButtons[0].x + GameContext.sideGap, topButtons[0].getCenterY() - (Assets.imageHeights[14] >> 1), 0);
        } else {
            g.drawImage(Assets.images[14], topButtons[0].x + (GameContext.sideGap << 1), topButtons[0].getCenterY() - (Assets.imageHeights[14] >> 1), 0);
        }

        if (GameContext.screenWidth == 176) {
            game.cursorSprite.drawChars(g, levelText, (topButtons[0].x + (GameContext.sideGap << 2)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.cursorSprite.drawChars(g, progressText, (topButtons[0].getRight() - (GameContext.sideGap << 2)) - game.cursorSprite.charsWidth(progressText), topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        } else if (GameContext.screenWidth == 240) {
            game.cursorSprite.drawChars(g, levelText, (topButtons[0].x + (GameContext.sideGap << 2)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.cursorSprite.drawChars(g, progressText, (topButtons[0].getRight() - (GameContext.sideGap << 2)) - game.cursorSprite.charsWidth(progressText), topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        } else if (GameContext.screenWidth == 128) {
            game.cursorSprite.drawChars(g, levelText, (topButtons[0].x + (GameContext.sideGap << 2)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.cursorSprite.drawChars(g, progressText, (topButtons[0].getRight() - GameContext.sideGap) - game.cursorSprite.charsWidth(progressText), topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        } else {
            game.cursorSprite
                    .drawChars(g, levelText, (topButtons[0].x + (GameContext.sideGap << 1)) + Assets.imageWidths[14], topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
            game.cursorSprite.drawChars(g, progressText, (topButtons[0].getRight() - GameContext.sideGap) - game.cursorSprite.charsWidth(progressText), topButtons[0].getCenterY() - (game.cursorSprite.getHeight() >> 1), Graphics.LEFT | Graphics.TOP);
        }

        if (GameContext.screenWidth == 128) {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - GameContext.sideGap - game.cursorSprite.charsWidth(progressText) - GameContext.sideGap) - Assets.imageWidths[25],
                    (topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1)) + 1, 0);
        } else if (GameContext.screenWidth == 176) {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - (GameContext.sideGap << 2) - game.cursorSprite.charsWidth(progressText) - GameContext.sideGap) - Assets.imageWidths[25],
                    topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1), 0);
        } else if (GameContext.screenWidth == 240) {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - (GameContext.sideGap << 2) - game.cursorSprite.charsWidth(progressText) - GameContext.sideGap) - Assets.imageWidths[25],
                    topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1), 0);
        } else {
            g.drawImage(Assets.images[25],
                    (topButtons[0].getRight() - GameContext.sideGap - game.cursorSprite.charsWidth(progressText) - GameContext.sideGap) - Assets.imageWidths[25],
                    topButtons[0].getCenterY() - (Assets.imageHeights[25] >> 1), 0);
        }

        for (int i = 0; i < 20; i++) {
            if (selected == i) {
                BorderRenderer.drawFramed(g, Assets.sprites[14], levelButtons[i]);
            } else {
                BorderRenderer.drawFramed(g, Assets.sprites[12], levelButtons[i]);
            }

            int centerY = levelButtons[i].getCenterY() + GameContext.centerOffset;

            if (GameContext.screenWidth == 128) {
                if (game.saveFlags[i + game.menuChoice * 20]) {
                    game.cursorSprite.drawChars(g, levelNumberTexts[i], levelButtons[i].getCenterX() - (game.cursorSprite.charsWidth(levelNumberTexts[i]) >> 1), (centerY - game.cursorSprite.getHeight()) + 1, Graphics.LEFT | Graphics.TOP);
                    game.cursorSprite.drawChars(g, starTexts[i],
                            levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(starTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1)
                                    + (GameContext.innerOffset + Assets.imageWidths[25]), (centerY - 2), Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(starTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1), (((centerY + GameContext.innerOffset) + (game.cursorSprite.getHeight() >> 1)) - (Assets.imageHeights[25] >> 1)) - 1, 0);
                } else {
                    g.drawImage(Assets.images[11], levelButtons[i].getCenterX() - (Assets.imageWidths[11] >> 1), centerY - Assets.imageHeights[11], 0);
                    game.cursorSprite.drawChars(g, lockTexts[i],
                            levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(lockTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1), centerY - 2, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], ((levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(lockTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1)) + game.cursorSprite
                            .charsWidth(lockTexts[i])) + GameContext.innerOffset,
                            (((centerY + GameContext.innerOffset) + (game.cursorSprite.getHeight() >> 1)) - (Assets.imageHeights[25] >> 1)) - 1, 0);
                }
            } else if (GameContext.screenWidth == 176) {
                if (game.saveFlags[i + game.menuChoice * 20]) {
                    game.cursorSprite.drawChars(g, levelNumberTexts[i], levelButtons[i].getCenterX() - (game.cursorSprite.charsWidth(levelNumberTexts[i]) >> 1), (centerY - game.cursorSprite.getHeight()) + 2, Graphics.LEFT | Graphics.TOP);
                    game.cursorSprite.drawChars(g, starTexts[i],
                            levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(starTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1)
                                    + (GameContext.innerOffset + Assets.imageWidths[25]), (centerY - 1), Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(starTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1), ((centerY + GameContext.innerOffset) + (game.cursorSprite.getHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                } else {
                    g.drawImage(Assets.images[11], levelButtons[i].getCenterX() - (Assets.imageWidths[11] >> 1), centerY - Assets.imageHeights[11], 0);
                    game.cursorSprite.drawChars(g, lockTexts[i],
                            levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(lockTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1), centerY - 1, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], ((levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(lockTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1)) + game.cursorSprite
                            .charsWidth(lockTexts[i])) + GameContext.innerOffset,
                            ((centerY + GameContext.innerOffset) + (game.cursorSprite.getHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                }
            } else {
                if (game.saveFlags[i + game.menuChoice * 20]) {
                    game.cursorSprite.drawChars(g, levelNumberTexts[i], levelButtons[i].getCenterX() - (game.cursorSprite.charsWidth(levelNumberTexts[i]) >> 1),
                            (centerY - game.cursorSprite.getHeight()) - GameContext.innerOffset, Graphics.LEFT | Graphics.TOP);
                    game.cursorSprite.drawChars(g, starTexts[i],
                            levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(starTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1)
                                    + (GameContext.innerOffset + Assets.imageWidths[25]), centerY + GameContext.innerOffset, Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(starTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1),
                            ((centerY + GameContext.innerOffset) + (game.cursorSprite.getHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                } else {
                    g.drawImage(Assets.images[11], levelButtons[i].getCenterX() - (Assets.imageWidths[11] >> 1),
                            (centerY - Assets.imageHeights[11]) - GameContext.innerOffset, 0);
                    game.cursorSprite.drawChars(g, lockTexts[i],
                            levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(lockTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1), centerY + GameContext.innerOffset,
                            Graphics.LEFT | Graphics.TOP);
                    g.drawImage(Assets.images[25], ((levelButtons[i].getCenterX() - ((game.cursorSprite.charsWidth(lockTexts[i]) + GameContext.innerOffset + Assets.imageWidths[25]) >> 1)) + game.cursorSprite
                            .charsWidth(lockTexts[i])) + GameContext.innerOffset,
                            ((centerY + GameContext.innerOffset) + (game.cursorSprite.getHeight() >> 1)) - (Assets.imageHeights[25] >> 1), 0);
                }
            }
        }
    }

    public final void keyPressed(int key) {
    	game.requestRedraw();
    }

    public final void keyReleased(int key) {
        if (KeyState.isKeyInGroup(3, key)) {
            selected--;
        } else if (KeyState.isKeyInGroup(4, key)) {
            selected++;
        } else if (KeyState.isKeyInGroup(1, key)) {
            selected -= 4;
        } else if (KeyState.isKeyInGroup(2, key)) {
            selected += 4;
        } else if (KeyState.isSoftKeyLeft(key)) {
        	game.switchScene(7);
        } else if (KeyState.isSoftKeyRight(key) || KeyState.isKeyInGroup(5, key)) {
            game.extraCounter = (game.menuChoice * 20) + selected;
            game.switchScene(4);
        }

        if (selected < 0) {
            selected = 20 + selected;
        }

        if (selected > 19) {
            selected -= 20;
        }
        
        game.requestRedraw();
    }

    public final void pointerPressed2(int x, int y) {
        for (int i = 0; i < 20; i++) {
            if (levelButtons[i].contains(x, y)) {
                selected = i;
                game.extraCounter = (game.menuChoice * 20) + i;
                break;
            }
        }
        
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

    public final void pointerReleased2(int x, int y) {
        if (topButtons[1].contains(x, y) && pressedButton == 1) {
        	game.switchScene(7);
        }

        for (int i = 0; i < 20; i++) {
            if (levelButtons[i].contains(x, y)) {
                if (selected == i) {
                	game.extraCounter = (game.menuChoice * 20) + i;
                	if (game.saveFlags[game.extraCounter]) {
                		game.switchScene(4);
                	}
                } else {
                    selected = -1;
                }
                break;
            }
        }
        selected = -1;
        pressedButton = -1;
        game.requestRedraw();
    }
}
