/*
 * Shows a black screen with a centred menu text and two corner images, then waits for one input
 * that turns sound on or off and switches to scene 3. show loads the assets and reads the text,
 * hide frees the same image, sprite and menu sets, and update only asks for a redraw.
 */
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
		Assets.loadImages(new int[] {13, 12});
		Assets.loadSprites(new int[] {13});
		Assets.loadMenu();
		
		// Needs loadMenu above to have run; the text is read once per show so paint reuses the
		// same array every frame.
		message = Assets.menuData[0].getString(4).toCharArray();
	}
	
	public final void hide()
	{
		Assets.unloadImages(new int[] {13, 12});
		Assets.unloadSprites(new int[] {13});
		Assets.unloadMenu();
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
		// Any released key ends the screen: the left soft key turns sound off, every other key
		// turns it on.
		if (KeyState.isSoftKeyLeft(keyCode))
		{
			MainCanvas.soundPlayer.setEnabled(false);
		}
		else
		{
			MainCanvas.soundPlayer.setEnabled(true);
		}

		game.switchScene(3);
	}
	
	public final void paint(Graphics g)
	{
		g.setClip(0, 0, MainCanvas.screenWidth , MainCanvas.screenHeight);
		
		g.setColor(0x000000);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		game.font.drawText(g, message, MainCanvas.halfScreenWidth , MainCanvas.halfScreenHeight, Graphics.HCENTER|Graphics.TOP);
				
		// Bottom-right corner, inset by sideGap from both edges; image 12 below mirrors it at the
		// bottom-left.
		g.drawImage(Assets.images[13], MainCanvas.screenWidth - Assets.imageWidths[13] - MainCanvas.sideGap, MainCanvas.screenHeight - Assets.imageHeights[13] - MainCanvas.sideGap, 0);

		g.drawImage(Assets.images[12], MainCanvas.sideGap, MainCanvas.screenHeight - Assets.imageHeights[12] - MainCanvas.sideGap, 0);
	}
	
	public final void pointerPressed(int x, int y)
	{
		
	}

	public final void pointerDragged(int x, int y)
	{		
	}
	
	public final void pointerReleased(int x, int y)
	{		
		// left half disables sound, right half enables it
		if (x < MainCanvas.halfScreenWidth)
		{
			MainCanvas.soundPlayer.setEnabled(false);
		}
		else
		{
			MainCanvas.soundPlayer.setEnabled(true);
		}

		game.switchScene(3);
	}	
}
