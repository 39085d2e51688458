/*
 * Paints a widget by kind: a group as a solid rectangle in the set color, a TextElement tag as a
 * string in its own color and font, and a ValueItem tag as an image. Text and images are both
 * anchored at the top-left corner of the bounds.
 */
package app.view;

import app.scene.Host;
import app.scene.Rect;
import app.scene.TextElement;
import app.scene.ValueItem;
import app.scene.Widget;
import app.scene.WidgetGroup;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SimplePainter implements Host {
  private int color = 0x000000;

  public final short resolveKey(short keyCode, Widget item) {
    return 0;
  }

  public final Rect getItemBounds(Widget item) {
    return new Rect(item.getBounds());
  }

  public final Rect getItemClip(Widget item) {
    return new Rect(0, 0, 0, 0);
  }

  public final void drawItem(Graphics g, Rect clip, Widget item) {
    g.setClip(clip.left, clip.top, clip.width, clip.height);
    // The group test comes first, so a group's tag is never drawn.
    if (item instanceof WidgetGroup) {
      g.setColor(color);
      g.fillRect(
        item.getBounds().left,
        item.getBounds().top,
        item.getBounds().width,
        item.getBounds().height
      );
    } else if (item.getTag() instanceof TextElement) {
      TextElement elem = (TextElement)item.getTag();
      g.setColor(elem.getColor());
      g.setFont(elem.getFont());
      g.drawString(
        elem.getText(),
        item.getBounds().left,
        item.getBounds().top,
        Graphics.LEFT | Graphics.TOP
      );
    } else if (item.getTag() instanceof ValueItem) {
      // The value must be an Image, or the cast throws ClassCastException.
      g.drawImage(
        (Image)((ValueItem)item.getTag()).getValue(),
        item.getBounds().left,
        item.getBounds().top,
        Graphics.LEFT | Graphics.TOP
      );
    }
  }

  public final void setColor(int color) {
    this.color = color;
  }
}
