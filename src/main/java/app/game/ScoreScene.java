/*
 * Displays a scrollable page of wrapped text from the menu string table, with a back button and up
 * and down scroll buttons. show loads the strings and images, lays out the four Rects from
 * MainCanvas screen metrics and wraps string 2 to the pane width. Key releases and pointer taps
 * then move scrollOffset one font line at a time, clamped to the text height, and back switches to
 * scene 3. The static int-array helpers near the end keep no scene state and treat a sentinel
 * value as a free slot.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.graphics.KeyState;
import app.graphics.Rect;
import app.text2.WrappedText;
import app.ui.Screen;
import render.BorderRenderer;

public final class ScoreScene implements Screen
{
  private MainCanvas game;

  // 0: text frame, 1: back, 2: scroll up, 3: scroll down
  private Rect buttons[] = new Rect[4];
  /**
   * Text area inside the frame; scrolling is clamped against its height.
   */
  private Rect pane = null;

  /**
   * Index in buttons of the button under the last press, or -1; paint uses it to pick the
   * highlighted skin.
   */
  private int pressedButton = -1;

  private WrappedText scrollText = null;
  /**
   * Pixels of text scrolled past the pane's top; kept between 0 and the total text height minus
   * the pane height.
   */
  private int scrollOffset = 0;
  private boolean pointerMissed = true;

  public ScoreScene(MainCanvas game)
  {
    this.game = game;
  }

  public final void show()
  {
    // Relies on Assets.setLanguage having chosen the language directory beforehand.
    Assets.loadMenu();
    Assets.loadImages(new int[] { 0, 8 });
    Assets.loadSprite(23);

    // The up and down buttons are squares of side playHeight, centered horizontally, one sideGap
    // from the top and bottom edges.
    buttons[2] = new Rect((MainCanvas.screenWidth - MainCanvas.playHeight) >> 1, MainCanvas.sideGap, MainCanvas.playHeight, MainCanvas.playHeight);
    buttons[3] = new Rect((MainCanvas.screenWidth - MainCanvas.playHeight) >> 1, MainCanvas.screenHeight - MainCanvas.sideGap - MainCanvas.playHeight, MainCanvas.playHeight, MainCanvas.playHeight);
    buttons[1] = new Rect(MainCanvas.sideGap, MainCanvas.screenHeight - MainCanvas.sideGap - MainCanvas.playHeight, MainCanvas.playHeight, MainCanvas.playHeight);

    // The frame fills the space between the two scroll buttons with a sideGap on each side; e.g.
    // height 320, sideGap 8 and playHeight 40 give y 56 and height 208, ending at 264 just above
    // the down button at 272.
    buttons[0] = new Rect(MainCanvas.sideGap, buttons[2].getBottom() + MainCanvas.sideGap, MainCanvas.screenWidth - (MainCanvas.sideGap << 1), MainCanvas.screenHeight - (MainCanvas.sideGap << 2) - buttons[1].height - buttons[2].height);

    // At widths 480 and 360 the pane is inset by one sideGap, at all other widths by two.
    if (MainCanvas.screenWidth == 480 || MainCanvas.screenWidth == 360)
    {
      pane = new Rect(buttons[0].x + (MainCanvas.sideGap), buttons[0].y + (MainCanvas.sideGap), buttons[0].width - (MainCanvas.sideGap << 1), buttons[0].height - (MainCanvas.sideGap << 1));
    }
    else
    {
      pane = new Rect(buttons[0].x + (MainCanvas.sideGap << 1), buttons[0].y + (MainCanvas.sideGap << 1), buttons[0].width - (MainCanvas.sideGap << 2), buttons[0].height - (MainCanvas.sideGap << 2));
    }

    scrollText = new WrappedText(game.font);
    // Wrapping uses pane.width, so the pane must be built before setText.
    scrollText.setText(Assets.menuData[0].getString(2), pane.width);
  }

  public final void hide()
  {
    Assets.unloadImages(new int[] { 0, 8 });
    Assets.unloadMenu();
    // Frees the arrow sprite loaded in show along with the images and strings.
    Assets.unloadArrowSprite();
  }

  public final void update()
  {

  }

  public final void keyPressed(int keyCode)
  {
    game.requestRedraw();
  }

  public final void keyReleased(int keyCode)
  {
    if (KeyState.isSoftKeyLeft(keyCode))
    {
      game.switchScene(3);
    }
    else
    if (KeyState.isKeyInGroup(1, keyCode))
    {
      // Scrolls up one line, never below 0.
      scrollOffset -= game.font.getLineHeight();

      if (scrollOffset < 0)
      {
        scrollOffset = 0;
      }
    }
    else
    if (KeyState.isKeyInGroup(2, keyCode))
    {
      // maxScroll is how far the text overhangs the pane; e.g. total 500 and pane 208 give 292, so
      // with 16-pixel lines an offset of 288 steps to 304 and is pulled back to 292.
      int maxScroll = scrollText.getTotalHeight() - pane.height;
      scrollOffset += game.font.getLineHeight();

      if (maxScroll > 0 && scrollOffset > maxScroll)
      {
        scrollOffset = maxScroll;
      }

      // Text that fits inside the pane never scrolls.
      if (scrollText.getTotalHeight() <= pane.height)
      {
        scrollOffset = 0;
      }
    }

    game.requestRedraw();
  }

  public final void paint(Graphics gc)
  {
    clipToScreen(gc);

    gc.drawImage(Assets.images[0], 0, 0, Graphics.TOP | Graphics.LEFT);

    // Every button, including the text frame, gets a skinned border; only the pressed one uses
    // sprite 14.
    for (int i = 0; i < buttons.length; i++)
    {
      if (pressedButton == i)
      {
        BorderRenderer.drawFramed(gc, Assets.sprites[14], buttons[i]);
      }
      else
      {
        BorderRenderer.drawFramed(gc, Assets.sprites[12], buttons[i]);
      }
    }

    scrollText.draw(gc, pane, scrollOffset, Graphics.TOP | Graphics.LEFT);
    gc.drawImage(Assets.images[8], buttons[1].getCenterX() - (Assets.imageWidths[8] >> 1), buttons[1].getCenterY() - (Assets.imageHeights[8] >> 1), Graphics.TOP | Graphics.LEFT);

    // One Sprite object serves both arrows: it is moved and its frame set before each paint, with
    // frame 0 at the top button and frame 1 at the bottom.
    Assets.sprites[23].setPosition(buttons[2].getCenterX() - (Assets.spriteWidths[23] >> 1), buttons[2].getCenterY() - (Assets.spriteHeights[23] >> 1));
    Assets.sprites[23].setFrame(0);
    Assets.sprites[23].paint(gc);

    Assets.sprites[23].setPosition(buttons[3].getCenterX() - (Assets.spriteWidths[23] >> 1), buttons[3].getCenterY() - (Assets.spriteHeights[23] >> 1));
    Assets.sprites[23].setFrame(1);
    Assets.sprites[23].paint(gc);
  }

  // -9999999 marks an empty slot
  public static void fillEmpty(int[] arr)
  {
    // Marks every slot free, so insertValue can fill from index 0.
    for (int i = 0; i < arr.length; i++)
    {
      arr[i] = -9999999;
    }
  }

  /**
   * Linear scan; searching for -9999999 reports whether any slot is free.
   */
  public static boolean containsValue(int[] arr, int val)
  {
    int valIx = -1;

    for (int i = 0; i < arr.length; i++)
    {
      if (arr[i] == val)
      {
        valIx = i;
        break;
      }
    }

    return (valIx != -1);
  }

  public static void addIfAbsent(int[] arr, int val)
  {
    if (!containsValue(arr, val))
    {
      insertValue(arr, val);
    }
  }

  /**
   * Fills only the first free slot; if none is free, the value is not stored.
   */
  public static void insertValue(int[] arr, int val)
  {
    for (int i = 0; i < arr.length; i++)
    {
      if (arr[i] == -9999999)
      {
        arr[i] = val;
        break;
      }
    }
  }

  /**
   * Clears every match, not just the first, and returns how many were cleared; 0 means no match.
   */
  public static int removeValue(int[] arr, int val)
  {
    int removeCount = 0;

    for (int i = 0; i < arr.length; i++)
    {
      if (arr[i] == val)
      {
        arr[i] = -9999999;
        removeCount++;
      }
    }

    return removeCount;
  }

  public static void clipToScreen(Graphics gc)
  {
    gc.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
  }

  public final void pointerPressed(int pressX, int pressY)
  {
    for (int i = 0; i < buttons.length; i++)
    {
      // Index 0 is the text frame, which cannot be pressed.
      if (i == 0)
      {
        continue;
      }

      if (buttons[i].contains(pressX, pressY))
      {
        pressedButton = i;
      }
    }

    game.requestRedraw();
  }

  public final void pointerDragged(int dragX, int dragY)
  {
  }

  public final void pointerReleased(int releaseX, int releaseY)
  {
    // The action fires only when the release lands on the same button that received the press;
    // dragging off it or onto another button cancels the action.
    pointerMissed = true;

    for (int i = 0; i < buttons.length; i++)
    {
      if (buttons[i].contains(releaseX, releaseY))
      {
        if (pressedButton == i)
        {
          pointerMissed = false;
        }

        break;
      }
    }

    // Cleared before acting, so the next paint shows no pressed button.
    pressedButton = -1;

    if (pointerMissed)
    {
      System.out.println("all missed");
      return;
    }

    // Uses the same scroll rules as keyReleased groups 1 and 2.
    if (buttons[1].contains(releaseX, releaseY))
    {
      game.switchScene(3);
    }
    else
    if (buttons[2].contains(releaseX, releaseY))
    {
      scrollOffset -= game.font.getLineHeight();

      if (scrollOffset < 0)
      {
        scrollOffset = 0;
      }
    }
    else
    if (buttons[3].contains(releaseX, releaseY))
    {
      int maxScroll = scrollText.getTotalHeight() - pane.height;
      scrollOffset += game.font.getLineHeight();

      if (maxScroll > 0 && scrollOffset > maxScroll)
      {
        scrollOffset = maxScroll;
      }
      
      if (scrollText.getTotalHeight() <= pane.height)
      {
        scrollOffset = 0;
      }
    }

    pressedButton = -1;

    game.requestRedraw();
  }

}
