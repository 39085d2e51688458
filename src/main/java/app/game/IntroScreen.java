package app.game;

import app.graphics.KeyState;
import app.ui.Screen;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen implements Screen
{
	private MainCanvas game;
	private char[] message;
	
	public IntroScreen(MainCanvas game)
	{
		this.game = game;		
	}
	
	public final void show()
	{
		Resources.loadImages(new int[] {13, 12});
		Resources.loadSprites(new int[] {13});
		Resources.loadMenu();
		
		message = Resources.menuData[0].getText(4).toCharArray();
	}
	
	public final void hide()
	{
		Resources.unloadImages(new int[] {13, 12});
		Resources.unloadSprites(new int[] {13});
		Resources.unloadMenu();
	}
	
	public final void update()
	{
		game.requestRedraw();			
	}
	
	public final void keyPressed(int keyCode)
	{		
	}

	public final void keyReleased(int keyCode)
	{
		if (KeyState.isSoftKeyLeft(keyCode))
		{
			MainCanvas.gameState.setEnabled(false);
		}
		else
		{
			MainCanvas.gameState.setEnabled(true);
		}

		game.switchScene(3);
	}
	
	public final void paint2(Graphics g)
	{
		g.setClip(0, 0, MainCanvas.screenWidth , MainCanvas.screenHeight);
		
		g.setColor(0x000000);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		game.cursorSprite.drawText(g, message, MainCanvas.halfScreenWidth , MainCanvas.halfScreenHeight, Graphics.HCENTER|Graphics.TOP);
				
		g.drawImage(Resources.images[13], MainCanvas.screenWidth - Resources.imageWidths[13] - MainCanvas.sideGap, MainCanvas.screenHeight - Resources.imageHeights[13] - MainCanvas.sideGap, 0);

		g.drawImage(Resources.images[12], MainCanvas.sideGap, MainCanvas.screenHeight - Resources.imageHeights[12] - MainCanvas.sideGap, 0);
	}
	
	public final void pointerPressed2(int x, int y)
	{
		
	}

	public final void pointerDragged(int x, int y)
	{		
	}
	
	public final void pointerReleased2(int x, int y)
	{		
		// left half disables sound, right half enables it
		if (x < MainCanvas.halfScreenWidth)
		{
			MainCanvas.gameState.setEnabled(false);
		}
		else
		{
			MainCanvas.gameState.setEnabled(true);
		}

		game.switchScene(3);
	}	
}
