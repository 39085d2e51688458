/*
 * Draws a value item's image centered on the screen and hands panels to a delegate, which is a
 * FramePainter until setDelegate replaces it. Other widgets get only the clip set.
 */
package ui.theme;

import app.scene.GameView;
import app.scene.Host;
import app.scene.Panel;
import app.scene.Rect;
import app.scene.ValueItem;
import app.scene.Widget;
import app.view.FramePainter;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DefaultRenderer implements Host {
  private Host delegate = null;

  public DefaultRenderer() {
    delegate = new FramePainter();
  }

  public final void setDelegate(Host renderer) {
    this.delegate = renderer;
  }

  public final short resolveKey(short keyCode, Widget focusedItem) {
    return 0;
  }

  public final Rect getItemBounds(Widget item) {
    return new Rect(item.getBounds());
  }

  public final Rect getItemClip(Widget item) {
    return new Rect(item.getBounds());
  }

  public final void drawItem(Graphics g, Rect clip, Widget item) {
    g.setClip(clip.left, clip.top, clip.width, clip.height);

    if (item instanceof ValueItem) {
      if (((ValueItem)item).getValue() != null) {
        // Position comes from the screen size rather than the item bounds, and the value must be
        // an Image.
        g.drawImage(
          (Image)((ValueItem)item).getValue(),
          GameView.width / 2,
          GameView.height / 2,
          Graphics.HCENTER | Graphics.VCENTER
        );
      }
    } else if (item instanceof Panel) {
      // The ValueItem test comes first, so it wins for any widget that matches both.
      delegate.drawItem(g, clip, item);
    }
  }
}
