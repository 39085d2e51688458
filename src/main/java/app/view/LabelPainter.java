/*
 * Paints two kinds of widget: a scroll screen as a plain fill, and a drag handle as a fill whose
 * color follows focus, with its String tag centered on top in a bitmap font. Other widgets get
 * only the clip set. Colors and fonts come from the setters and are read on each draw.
 */
package app.view;

import app.scene.DragHandle;
import app.scene.Host;
import app.scene.Rect;
import app.scene.ScrollScreen;
import app.scene.Widget;
import app.text.BitmapFont;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class LabelPainter implements Host {
  private BitmapFont font = null;
  private BitmapFont focusFont = null;
  private Sprite sprite = null;

  private int fillColor = 0x333333;
  private int normalColor = 0x333333;
  private int focusColor = 0x333333;

  public final short resolveKey(short keyCode, Widget item) {
    return 0;
  }

  public final Rect getItemBounds(Widget item) {
    return new Rect(item.getBounds());
  }

  /**
   * Adds no size of its own, so layout uses the item's bounds alone.
   */
  public final Rect getItemClip(Widget item) {
    return new Rect(0, 0, 0, 0);
  }

  public final void drawItem(Graphics g, Rect clip, Widget item) {
    g.setClip(clip.left, clip.top, clip.width, clip.height);
    if (item instanceof ScrollScreen) {
      g.setColor(fillColor);
      g.fillRect(
        item.getBounds().left,
        item.getBounds().top,
        item.getBounds().width,
        item.getBounds().height
      );
    } else if (item instanceof DragHandle) {
      Object tag = item.getTag();

      // isFocusChain picks the fill color here and the font below.
      g.setColor(item.isFocusChain() ? focusColor : normalColor);
      g.fillRect(
        item.getBounds().left,
        item.getBounds().top,
        item.getBounds().width,
        item.getBounds().height
      );

      if (tag instanceof String) {
        // A focused handle falls back to the normal font when no focus font is set; with neither
        // font the tag is not drawn.
        if (item.isFocusChain() && focusFont != null) {
          // Centers the text by stepping back from the bounds center by half its measured width
          // and half the line height; a center at x 60 with text 30 wide starts drawing at x 45.
          focusFont.drawText(
            g,
            ((String)tag).toCharArray(),
            item.getBounds().getCenterX() -
              focusFont.measureText(((String)tag).toCharArray()) / 2,
            item.getBounds().getCenterY() - focusFont.getLineHeight() / 2,
            Graphics.LEFT | Graphics.TOP
          );
        } else if (font != null) {
          font.drawText(
            g,
            ((String)tag).toCharArray(),
            item.getBounds().getCenterX() -
              font.measureText(((String)tag).toCharArray()) / 2,
            item.getBounds().getCenterY() - font.getLineHeight() / 2,
            Graphics.LEFT | Graphics.TOP
          );
        }
      }
    }
  }

  public final void setFont(BitmapFont font) {
    this.font = font;
  }

  public final void setFocusFont(BitmapFont font) {
    this.focusFont = font;
  }

  public final void setFillColor(int color) {
    this.fillColor = color;
  }

  public final void setNormalColor(int color) {
    this.normalColor = color;
  }

  public final void setFocusColor(int color) {
    this.focusColor = color;
  }
}
