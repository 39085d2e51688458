/*
 * Lets the player pick one of three level packs, showing the pack number, its star total and
 * buttons to step packs, go back (scene 3) or play (scene 8). show lays out five button rectangles
 * from the screen size and sums saved per-level stars into packStars on the shared game object.
 * Key and pointer handlers change selectedPack or switch scene, and pressedButton links
 * pointerPressed to pointerReleased so a tap acts only when it starts and ends on the same button.
 */
package app.game;

import app.graphics.KeyState;
import app.graphics.Rect;
import app.ui.Screen;
import javax.microedition.lcdui.Graphics;
import render.BorderRenderer;

public final class LevelSelectScreen2 implements Screen
{
	private MainCanvas game;
	/**
	 * Indices: 0 previous pack, 1 next pack, 2 centre pack tile, 3 back, 4 play; paint and the
	 * pointer handlers rely on this order.
	 */
	private Rect[] buttons = new Rect[5];
	private char[] starsLabel;
	/**
	 * Index of the button under the last press, or -1 for none; paint draws that button with the
	 * pressed frame.
	 */
	private int pressedButton = -1;
	private boolean pointerUp = true;
	
	public LevelSelectScreen2(MainCanvas game)
	{
		this.game = game;		
	}
	
	public final void show()
	{
		Assets.loadImages(new int[] {0, 8, 37, 15, 25});
		Assets.loadSprites(new int[] {21, 11});
		
		// The centre tile is a playWidth square centred on screen; a 240-wide screen with
		// playWidth 100 puts it at x = 70. Button 0 is a playHeight square a sideGap to its left,
		// button 1 starts edgeMargin minus half a playHeight past its right edge, and 3 and 4 sit
		// in the bottom corners.
		buttons[2] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth)>>1, (MainCanvas.screenHeight - MainCanvas.playWidth)>>1, MainCanvas.playWidth, MainCanvas.playWidth);
		buttons[0] = new Rect(buttons[2].x - MainCanvas.sideGap - MainCanvas.playHeight, (MainCanvas.screenHeight - MainCanvas.playHeight)>>1, MainCanvas.playHeight, MainCanvas.playHeight);
		buttons[1] = new Rect(buttons[2].getRight() + MainCanvas.edgeMargin - (MainCanvas.playHeight>>1), (MainCanvas.screenHeight - MainCanvas.playHeight)>>1, MainCanvas.playHeight, MainCanvas.playHeight);
		buttons[3] = new Rect(MainCanvas.sideGap, MainCanvas.screenHeight - (MainCanvas.sideGap + MainCanvas.playHeight), MainCanvas.playHeight, MainCanvas.playHeight);
		buttons[4] = new Rect(MainCanvas.screenWidth - (MainCanvas.sideGap + (3*Assets.imageWidths[15])/2), MainCanvas.screenHeight - (MainCanvas.sideGap + MainCanvas.playHeight), (3*Assets.imageWidths[15])/2, MainCanvas.playHeight);
		
		// Totals are rebuilt from levelStars on every show, so they must start at zero.
		game.packStars[0]  = 0;
		game.packStars[1]  = 0;
		game.packStars[2]  = 0;
		
		// sum the saved values of each group of 20 levels
		for (int i = 0; i < 60; i++) 
		{
			// Levels 0-19 feed pack 0, 20-39 pack 1 and 40-59 pack 2, so levelStars needs at least
			// 60 entries.
			if (i < 20)
			{
				game.packStars[0]  += game.levelStars[i];				
			}
			else if (i >= 20 && i < 40)
			{
				game.packStars[1]  += game.levelStars[i];				
			}
			else if (i >= 40)
			{
				game.packStars[2]  += game.levelStars[i];				
			}			
		}
		
		// Each visit starts at the first pack, whatever was chosen before.
		game.selectedPack = 0;
		
		starsLabel = (String.valueOf(game.packStars[game.selectedPack])+"/60").toCharArray();
	}

	public final void hide()
	{
		Assets.unloadImages(new int[] {0, 8, 37, 15, 25});
		Assets.unloadSprites(new int[] {21, 11});
	}

	public final void update()
	{
		game.requestRedraw();
	}
	
	public final void paint(Graphics g)
	{
		ScoreScene.clipToScreen(g);
		g.drawImage(Assets.images[0], 0, 0, Graphics.TOP | Graphics.LEFT) ;
		
		for (int i = 0; i < buttons.length; i++)
		{
			// While the pointer is held the play button is neither framed nor drawn.
			if (MainCanvas.pointerHeld && i == 4)
			{
				continue;
			}
			
			if (pressedButton == i)
			{
				BorderRenderer.drawFramed(g, Assets.sprites[14], buttons[i]);
			}
			else
			{
				BorderRenderer.drawFramed(g, Assets.sprites[12], buttons[i]);
			}
		}
		
		// left arrow
		Assets.sprites[11].setFrame(0);
		Assets.sprites[11].setPosition(buttons[0].getCenterX() - (Assets.sprites[11].getWidth()>>1), buttons[0].getCenterY() - (Assets.sprites[11].getHeight()>>1));
		Assets.sprites[11].paint(g);
		
		// right arrow
		Assets.sprites[11].setFrame(1);
		Assets.sprites[11].setPosition(buttons[1].getCenterX() - (Assets.sprites[11].getWidth()>>1), buttons[1].getCenterY() - (Assets.sprites[11].getHeight()>>1));
		Assets.sprites[11].paint(g);
		
		// back button
		g.drawImage(Assets.images[8], buttons[3].getCenterX() - (Assets.imageWidths[8]>>1),  buttons[3].getCenterY() - (Assets.imageHeights[8]>>1), Graphics.TOP|Graphics.LEFT);

		// play button
		if (!MainCanvas.pointerHeld)
		{
			g.drawImage(Assets.images[15], buttons[4].getCenterX() - (Assets.imageWidths[15]>>1),  buttons[4].getCenterY() - (Assets.imageHeights[15]>>1), Graphics.TOP|Graphics.LEFT);
		}
		
		// pack icon
		g.drawImage(Assets.images[37], buttons[2].getCenterX() - ((Assets.imageWidths[37]+Assets.spriteWidths[21])>>1), buttons[2].getCenterY() - (Assets.imageHeights[37]>>1), 0);
		Assets.sprites[21].setFrame(game.selectedPack);
		Assets.sprites[21].setPosition(buttons[2].getCenterX() - ((Assets.imageWidths[37]+Assets.spriteWidths[21])>>1) + Assets.imageWidths[37], buttons[2].getCenterY() - (Assets.spriteHeights[21]>>1));
		Assets.sprites[21].paint(g);
		// Star image 25 and the label form one row centred on halfScreenWidth, a sideGap below the
		// pack icon: a 30-pixel label, 16-pixel star, sideGap 4 and halfScreenWidth 120 give a row
		// 50 wide, the star at 95 and the text at 115. The text top is placed so its line centre
		// meets the star centre.
		game.font.drawText(g, starsLabel, MainCanvas.halfScreenWidth - ((game.font.measure(starsLabel)+Assets.imageWidths[25]+MainCanvas.sideGap)>>1) + Assets.imageWidths[25] + MainCanvas.sideGap,
				buttons[2].getCenterY() + (Assets.imageHeights[37]>>1) + MainCanvas.sideGap + (Assets.imageHeights[25]>>1) - (game.font.getLineHeight()>>1),
				Graphics.TOP|Graphics.LEFT);
		// The added and subtracted sideGap and star width cancel, leaving the star at the row's
		// left edge.
		g.drawImage(Assets.images[25], MainCanvas.halfScreenWidth - ((game.font.measure(starsLabel)+Assets.imageWidths[25]+MainCanvas.sideGap)>>1) + Assets.imageWidths[25] + MainCanvas.sideGap - MainCanvas.sideGap - Assets.imageWidths[25], buttons[2].getCenterY() + (Assets.imageHeights[37]>>1) + MainCanvas.sideGap, 0);
	}
	
	public final void keyPressed(int keyCode)
	{		
	}

	public final void keyReleased(int keyCode)
	{
		// Key groups 3 and 4 step packs, the right soft key or group 5 plays, the left soft key
		// goes back; other keys do nothing.
		if (KeyState.isKeyInGroup(3, keyCode))
		{
			previousPack();
		}
		else if (KeyState.isKeyInGroup(4, keyCode))
		{
			nextPack();
		}
		else if (KeyState.isSoftKeyRight(keyCode) || KeyState.isKeyInGroup(5, keyCode))
		{
			game.switchScene(8);
		}
		else if (KeyState.isSoftKeyLeft(keyCode))
		{			
			game.switchScene(3);			
		}
	}

	public final void pointerPressed(int x, int y)
	{		
		// No break, so if rectangles overlap the highest matching index wins.
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i].contains(x, y))
			{
				pressedButton = i;
			}
		}
	}

	public final void pointerDragged(int x, int y)
	{		
	}
	
	public final void pointerReleased(int x, int y)
	{				
		pointerUp = true;	
		
		// the release counts only on the button that was pressed
		for (int i = 0; i < buttons.length; i++)
		{
			if (buttons[i].contains(x, y))
			{
				// Only the first button containing the release point is checked; if it is not the
				// pressed one the tap is dropped.
				if (pressedButton == i)
				{
					pointerUp = false;					
				}
				break;
			}			
		}		
		
		// Cleared before acting so the pressed frame is gone on the next paint even when the tap
		// is dropped.
		pressedButton = -1;
		
		if (!pointerUp)
		{			
			if (buttons[0].contains(x, y))
			{
				previousPack();
			}
			if (buttons[1].contains(x, y))
			{
				nextPack();
			}
			// The centre tile starts play in scene 8, the same as the play keys.
			if (buttons[2].contains(x, y))
			{
				game.switchScene(8);
			}
			if (buttons[3].contains(x, y))
			{
				game.switchScene(3);
			}
		}
		else
		{
			System.out.println("all missed");
		}		
	}	
	
	private void nextPack()
	{
		// Clamps at the last pack rather than wrapping, then rebuilds the label from that pack's
		// total.
		game.selectedPack++;
		
		if (game.selectedPack > 2)
		{
			game.selectedPack = 2;
		}
		
		starsLabel = (String.valueOf(game.packStars[game.selectedPack])+"/60").toCharArray();
	}
	
	private void previousPack()
	{
		// Clamps at pack 0.
		game.selectedPack--;
		
		if (game.selectedPack < 0)
		{
			game.selectedPack = 0;			
		}
		
		starsLabel = (String.valueOf(game.packStars[game.selectedPack])+"/60").toCharArray();
	}	
}
