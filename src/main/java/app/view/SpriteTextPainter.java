/*
 * Paints a value item as a background plus a centered String or Image value, and switches
 * background and font when the item is in the focus chain. A background is a tiled sprite when one
 * is set, otherwise a fill color, where -1 turns the fill off. getItemClip sizes the item from the
 * same font and sprite, so both must be set up before layout and drawing agree.
 */
package app.view;

import app.scene.Host;
import app.scene.Rect;
import app.scene.ValueItem;
import app.scene.Widget;
import app.text.BitmapFont;
import app.text.SpriteRepeater;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SpriteTextPainter implements Host {
  private int fillColor = 0x333333;
  private int highlightColor = 0xff0000;
  private Sprite sprite = null;
  private Sprite focusSprite = null;
  private BitmapFont font = null;
  private BitmapFont focusFont = null;
  private ValueItem item = null;

  public final short resolveKey(short keyState, Widget item) {
    return 0;
  }

  public final Rect getItemBounds(Widget item) {
    return new Rect(item.getBounds());
  }

  public void drawItem(Graphics g, Rect clip, Widget item) {
    g.setClip(clip.left, clip.top, clip.width, clip.height);

    // Every widget drawn here must be a ValueItem, or this cast throws; the field keeps the last
    // item drawn.
    this.item = (ValueItem)item;

    if (this.item.isFocusChain()) {
      if (focusSprite == null) {
        // A color of -1 means no background is drawn, leaving what is underneath.
        if (highlightColor != -1) {
          g.setColor(highlightColor);
          g.fillRect(
            item.getBounds().left,
            item.getBounds().top,
            item.getBounds().width,
            item.getBounds().height
          );
        }
      } else {
        SpriteRepeater.paintRepeated(g, clip, focusSprite, item.getBounds());
      }
    } else {
      if (sprite == null) {
        if (fillColor != -1) {
          g.setColor(fillColor);
          g.fillRect(
            item.getBounds().left,
            item.getBounds().top,
            item.getBounds().width,
            item.getBounds().height
          );
        }
      } else {
        SpriteRepeater.paintRepeated(g, clip, sprite, item.getBounds());
      }
    }

    if (this.item.getValue() instanceof String) {
      String value = (String)this.item.getValue();
      // The focus font is used only when the item is focused and a focus font is set; otherwise
      // the normal font is used, and nothing is drawn if it is null.
      if (!this.item.isFocusChain() || focusFont == null) {
        if (font != null) {
          font.drawText(
            g,
            value.toCharArray(),
            item.getBounds().getCenterX() -
            font.measureText(value.toCharArray()) / 2,
            item.getBounds().getCenterY() - font.getLineHeight() / 2,
            Graphics.LEFT | Graphics.TOP
          );
        }
      } else {
        focusFont.drawText(
          g,
          value.toCharArray(),
          item.getBounds().getCenterX() -
          focusFont.measureText(value.toCharArray()) / 2,
          item.getBounds().getCenterY() - focusFont.getLineHeight() / 2,
          Graphics.LEFT | Graphics.TOP
        );
      }
    } else if (this.item.getValue() instanceof Image) {
      // Images are centered through the anchor rather than by their measured size.
      g.drawImage(
        (Image)this.item.getValue(),
        item.getBounds().getCenterX(),
        item.getBounds().getCenterY(),
        Graphics.HCENTER | Graphics.VCENTER
      );
    }
  }

  public final void setFillColor(int color) {
    this.fillColor = color;
  }

  public final void setHighlightColor(int color) {
    this.highlightColor = color;
  }

  public final void setFont(BitmapFont font) {
    this.font = font;
  }

  public final void setFocusFont(BitmapFont font) {
    this.focusFont = font;
  }

  public final void setSprite(Sprite sprite) {
    this.sprite = sprite;
  }

  public final void setFocusSprite(Sprite sprite) {
    this.focusSprite = sprite;
  }

  /**
   * Content width is the measured text or image width, and 0 for other values or for text without
   * a font. A text width of 31 rounds to 32, and with an 8-wide sprite the clip is 32 + 16 = 48
   * wide.
   */
  public final Rect getItemClip(Widget item) {
    int width = 0;

    if (((ValueItem)item).getValue() instanceof String) {
      width =
        font == null
          ? 0
          : font.measureText(((String)((ValueItem)item).getValue()).toCharArray());
    } else if (((ValueItem)item).getValue() instanceof Image) {
      width = ((Image)((ValueItem)item).getValue()).getWidth();
    }

    // Round odd widths up to an even value
    if (width % 2 == 1) {
      width += 1;
    }

    // Height is one sprite row when a sprite is set, otherwise the font's line height; the focus
    // sprite and focus font play no part in the size.
    return new Rect(
      0,
      0,
      sprite != null ? width + (sprite.getWidth() << 1) : width,
      sprite != null ? sprite.getHeight() : font == null ? 0 : font.getLineHeight()
    );
  }
}
