/*
 * Shows seven language flags in a two-column grid and lets keys or taps pick one, then calls
 * Assets.setLanguage with the matching code and switches the game to scene 1. show loads the flag
 * and selector images and computes one Rect per flag. keyReleased moves selectedIx within that
 * grid, updateHighlight places the selector, and hide frees the same images. Pointer events are
 * routed through key 5, so touch and keys share the confirm path.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.graphics.KeyState;
import app.graphics.Rect;
import app.ui.Screen;

public final class MenuScene implements Screen
{

  private MainCanvas game;

  /**
   * Parallel arrays: languages[i] is the Assets image index of a flag and languageFilenames[i] is
   * its directory name, so both must keep the same length and order.
   */
  private static int[] languages;
  private static String[] languageFilenames;

  /**
   * Sized from languages, which the static block fills before any instance is created.
   */
  private Rect[] langRects = new Rect[languages.length];
  private Rect highlight;
  private int selectedIx;

  static
  {
    // flag image indexes
    languages = new int[7];

    languages[0] = 17;
    languages[1] = 18;
    languages[2] = 19;
    languages[3] = 20;
    languages[4] = 21;
    languages[5] = 22;    
    languages[6] = 24;

    languageFilenames = new String[languages.length];

    languageFilenames[0] = "en";
    languageFilenames[1] = "de";
    languageFilenames[2] = "fr";
    languageFilenames[3] = "it";
    languageFilenames[4] = "es";
    languageFilenames[5] = "pt";
    languageFilenames[6] = "sk";
  }

  public MenuScene(MainCanvas game)
  {
    this.game = game;
  }

  public final void show()
  {
    Assets.loadImages(new int[] 
                       { 
                         17,
                         18,
                         19, 
                         20,
                         21,
                         22,
                         24,
                         5
                       });

    int langWidth, langHeight, langsPerCol, xgap, ygap;

    langsPerCol = 2;
 
    langWidth = Assets.images[17].getWidth();
    langHeight = Assets.images[17].getHeight();
    
    // Two columns leave three equal horizontal gaps and four rows leave five vertical ones; e.g.
    // width 240 with 60-pixel flags gives xgap 40 and columns at x 40 and 140. Every flag is laid
    // out at the size of image 17.
    xgap = (MainCanvas.screenWidth - (langWidth << 1)) / 3;
    ygap = (MainCanvas.screenHeight - (langHeight << 2)) / 5;    

    for (int i = 0; i < languages.length; i++)
    {
      langRects[i] = new Rect
                     (                       
                       xgap + (i % langsPerCol) * (langWidth + xgap),
                       ygap + (i / langsPerCol) * (langHeight + ygap),

                       langWidth,
                       langHeight
                     );
    }

    // Only the width and height matter here; updateHighlight sets x and y.
    highlight = new Rect(0, 0, Assets.images[5].getWidth(), Assets.images[5].getHeight());
    selectedIx = 0;
    updateHighlight();
  }

  public final void hide()
  {
    Assets.unloadImages(new int[] {
                         17,
                         18,
                         19, 
                         20,
                         21,
                         22,                       
                         24,
                         5
                       });
  }

  /**
   * Leaves the selector in place while the pointer is held, since paint hides it then. The clamp
   * catches moves to index 7, such as down from 5 or right from 6, and puts the selection on the
   * last flag, 6.
   */
  private void updateHighlight()
  {
    if (MainCanvas.pointerHeld)
    {
      return;
    }

    if (selectedIx >= langRects.length)
    {
      selectedIx = langRects.length - 1;
    }

    // The selector's top-left corner goes to the flag's center, because paint anchors it TOP|LEFT.
    highlight.x = langRects[selectedIx].getCenterX();
    highlight.y = langRects[selectedIx].getCenterY();
  }

  public final void update()
  {
    
  }

  public final void keyPressed(int keyCode)
  {

  }

  public final void keyReleased(int keyCode)
  {
    // Groups 3 and 4 switch between the left (even) and right (odd) column; groups 1 and 2 step a
    // whole row by 2.
    if (KeyState.isKeyInGroup(3, keyCode))
    {
      if (selectedIx % 2 == 1)
      {
        selectedIx--;
        updateHighlight();
      }
    }
    else
    if (KeyState.isKeyInGroup(4, keyCode))
    {
      if (selectedIx % 2 == 0)
      {
        selectedIx++;
        updateHighlight();
      }
    }
    else
    if (KeyState.isKeyInGroup(1, keyCode))
    {
      if (selectedIx / 2 > 0)
      {
        selectedIx -= 2;
        updateHighlight();
      }
    }
    else
    if (KeyState.isKeyInGroup(2, keyCode))
    {
      // Permits rows 0 to 3; row 3 holds only index 6.
      if (selectedIx / 2 < 3)
      {
        selectedIx += 2;
        updateHighlight();
      }
    }
    else
    if (KeyState.isKeyInGroup(5, keyCode))
    {
      // The selected index picks the name from languageFilenames, e.g. index 1 gives "de".
      Assets.setLanguage(languageFilenames[selectedIx]);

      game.switchScene(1);
    }

    // Redraws after every release, including keys that matched no group.
    game.requestRedraw();
  }

  public final void paint(Graphics gc)
  {
    System.out.println("lang paint");
    gc.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

    gc.setColor(0x000000);
    gc.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

    for (int i = 0; i < languages.length; i++)
    {
      gc.drawImage(Assets.images[languages[i]], langRects[i].x, langRects[i].y, Graphics.TOP | Graphics.LEFT);
    }

    if (!MainCanvas.pointerHeld)
    {
      gc.drawImage(Assets.images[5], highlight.x, highlight.y, Graphics.TOP | Graphics.LEFT);
    }
  }

  // pointer input is turned into presses and releases of the 5 key
  public final void pointerPressed(int pressX, int pressY)
  {
    // Selects the flag under the tap and sends a key-5 press through the game.
    for (int i = 0; i < langRects.length; i++)
    {
      if (langRects[i].contains(pressX, pressY))
      {
        selectedIx = i;

        game.keyPressed(Canvas.KEY_NUM5);
      }
    }
  }

  public final void pointerDragged(int dragX, int dragY)
  {
    // Leaving the selected flag while dragging releases key 5 in KeyState, so the later
    // pointerReleased finds fire not held and does not confirm.
    if (!langRects[selectedIx].contains(dragX, dragY))
    {
      KeyState.releaseKeys (Canvas.KEY_NUM5);
    }
  }

  public final void pointerReleased(int releaseX, int releaseY)
  {
    // Confirms only if a drag has not cancelled the press.
    if (KeyState.isFireHeld()) {
        game.keyReleased(Canvas.KEY_NUM5);
    }
  }

}
