/*
 * Draws a ValueItem whose value is a Sprite at the item's top-left corner. The frame is the item's
 * frame counter modulo the sprite's raw frame count, so the counter may keep growing. For key type
 * 1 the item's Integer tag is returned as a short; every other type gives 0.
 */
package app;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.scene.Host;
import app.scene.Rect;
import app.scene.ValueItem;
import app.scene.Widget;

public final class SpriteRenderer implements Host {
    public static short SPIN_SHORT = 50;
    public static short SPIN_MEDIUM = 80;
    public static short SPIN_LONG = 110;

    public final short resolveKey(short type, Widget item) {
        return (type == 1) ? (short) (((Integer) item.getTag()).shortValue()) : 0;
    }

    public final Rect getItemBounds(Widget item) {
        return new Rect(item.getBounds());
    }

    public final void drawItem(Graphics graphics, Rect area, Widget item) {
        graphics.setClip(area.left, area.top, area.width, area.height);

        // State 3 draws nothing, but the clip stays set.
        if (item.getState() == 3) {
            return;
        }

        Sprite sprite = (Sprite) ((ValueItem) item).getValue();
        // Example: counter 13 on a 4-frame sprite shows frame 1.
        sprite.setFrame(item.getFrame() % sprite.getRawFrameCount());
        sprite.setPosition(item.getBounds().left, item.getBounds().top);
        sprite.paint(graphics);
    }

    public final Rect getItemClip(Widget item) {
        // Clip size comes from the Sprite held in the item's tag.
        Sprite sprite = (Sprite) item.getTag();
        return new Rect(0, 0, sprite.getWidth(), sprite.getHeight());
    }
}
