/*
 * Paints a widget either as a solid rectangle or, once a sprite is set, as a nine-slice frame
 * drawn from sprite frames 0 to 8 around a solid interior. getItemBounds and getItemClip report
 * the same border: content is inset by one sprite width and height on each side, and the clip is
 * the total border size.
 */
package app.view;

import app.scene.Host;
import app.scene.Rect;
import app.scene.Widget;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class FramePainter implements Host {
  private Sprite sprite = null;
  private int color = 0x333333;

  public final short resolveKey(short keyCode, Widget item) {
    return 0;
  }

  /**
   * With a 16x16 sprite, bounds 100 wide and 60 high give content 68x28 that starts 16 pixels
   * right and 16 pixels down.
   */
  public final Rect getItemBounds(Widget item) {
    if (sprite != null) {
      return new Rect(item.getBounds().left + sprite.getWidth(), item
        .getBounds().top + sprite.getHeight(), item
        .getBounds().width - (sprite.getWidth() << 1), item
        .getBounds().height - (sprite.getHeight() << 1));
    }

    return new Rect(item.getBounds());
  }

  public final void drawItem(Graphics g, Rect clip, Widget item) {
    Rect rect;
    Rect visible;
    g.setClip(clip.left, clip.top, clip.width, clip.height);
    // This color also serves the interior fill at the end, since painting the sprite leaves it
    // unchanged.
    g.setColor(color);
    if (sprite == null) {
      g.fillRect(
        item.getBounds().left,
        item.getBounds().top,
        item.getBounds().width,
        item.getBounds().height
      );
      return;
    }

    // Nine-slice frame: frames 1/7 top and bottom edges, 3/5 left and right
    // edges, 0/2/6/8 corners; the interior is filled afterwards
    Graphics gfx = g;
    Sprite frame = sprite;
    Rect bounds = item.getBounds();
    Rect area = clip;
    int x = bounds.left + frame.getWidth();
    int y = bounds.top + frame.getHeight();
    int right = bounds.getRight() - frame.getWidth();
    int bottom = bounds.getBottom() - frame.getHeight();
    int left = bounds.left;

    // Strip between the corners; clipping to it cuts off the last edge tile, which may run past
    // the right corner. With width 100 and a 16-wide sprite, tiles start at 16, 32 and so on, and
    // the strip ends at 84.
    rect = new Rect(
      x,
      bounds.top,
      bounds.width - (frame.getWidth() << 1),
      bounds.height
    );
    // A null intersection means the strip lies outside the clip, so this pass is skipped.
    if ((visible = area.intersection(rect)) != null) {
      gfx.setClip(visible.left, visible.top, visible.width, visible.height);

      while (x < right) {
        frame.setFrame(1);
        frame.setPosition(x, bounds.top);
        frame.paint(gfx);
        frame.setFrame(7);
        frame.setPosition(x, bottom);
        frame.paint(gfx);
        x += frame.getWidth();
      }
    }

    // Reuses the same Rect for the full-width vertical strip between the corner rows, which holds
    // both side columns.
    rect.left = left;
    rect.top = y;

    rect.width = bounds.width;
    rect.height = bounds.height - (frame.getHeight() << 1);
    if ((visible = area.intersection(rect)) != null) {
      gfx.setClip(visible.left, visible.top, visible.width, visible.height);
      while (y < bottom) {
        frame.setFrame(3);
        frame.setPosition(left, y);
        frame.paint(gfx);
        frame.setFrame(5);
        frame.setPosition(right, y);
        frame.paint(gfx);
        y += frame.getHeight();
      }
    }

    // Corners are drawn under the caller's whole clip again.
    gfx.setClip(area.left, area.top, area.width, area.height);
    frame.setFrame(0);
    frame.setPosition(bounds.left, bounds.top);
    frame.paint(gfx);
    frame.setFrame(2);
    frame.setPosition(
      bounds.getRight() - frame.getWidth(),
      bounds.top
    );
    frame.paint(gfx);
    frame.setFrame(6);
    frame.setPosition(
      bounds.left,
      bounds.getBottom() - frame.getHeight()
    );
    frame.paint(gfx);
    frame.setFrame(8);
    frame.setPosition(
      bounds.getRight() - frame.getWidth(),
      bounds.getBottom() - frame.getHeight()
    );
    frame.paint(gfx);
    gfx.setClip(area.left, area.top, area.width, area.height);

    g.fillRect(
      item.getBounds().left + sprite.getWidth(),
      item.getBounds().top + sprite.getHeight(),
      item.getBounds().width - (sprite.getWidth() << 1),
      item.getBounds().height - (sprite.getHeight() << 1)
    );
  }

  public final void setColor(int color) {
    this.color = color;
  }

  public final void setSprite(Sprite sprite) {
    this.sprite = sprite;
  }

  /**
   * Twice the sprite size, for example 32x32 for a 16x16 sprite, or zero without a sprite.
   */
  public final Rect getItemClip(Widget item) {
    return new Rect(
      0, 0,
      sprite != null ? sprite.getWidth() << 1 : 0,
      sprite != null ? sprite.getHeight() << 1 : 0
    );
  }
}
