/*
 * Draws a ValueItem whose value is an Image at the item's top-left corner. Every key resolves to 0
 * and the reported clip is empty.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.scene.Host;
import app.scene.Rect;
import app.scene.ValueItem;
import app.scene.Widget;

public final class ImageRenderer implements Host {
    public final short resolveKey(short type, Widget item) {
        return 0;
    }

    public final Rect getItemBounds(Widget item) {
        return new Rect(item.getBounds());
    }

    public final void drawItem(Graphics graphics, Rect area, Widget item) {
        Image image = (Image) ((ValueItem) item).getValue();
        // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 | 4).
        graphics.drawImage(image, item.getBounds().left, item.getBounds().top, 20);
    }

    public final Rect getItemClip(Widget item) {
        return new Rect(0, 0, 0, 0);
    }
}
