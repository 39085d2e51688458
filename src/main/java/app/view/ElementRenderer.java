/*
 * As a Host, draws ValueItem widgets: drawItem sets the clip and fills the item's bounds with the
 * focused or unfocused background. It then centers either the item's String value in the
 * configured font and text colour or its Image value. getItemClip reports the size such content
 * needs, and getItemBounds returns a new Rect built from the item's bounds.
 */
package app.view;

import app.scene.Host;
import app.scene.Rect;
import app.scene.ValueItem;
import app.scene.Widget;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ElementRenderer implements Host {

   /**
    * Setting either background to -1 turns its fill off.
    */
   private int unselectedBackground = 0x333333;
   private int selectedBackground = 0xFF0000;
   private int textColor = 0xFFFFFF;
   private int selectedTextColor = 0xFFFFFF;
   private Sprite leftSprite = null;
   private Sprite rightSprite = null;
   private Font font;
   private ValueItem content = null;

   /**
    * Every key resolves to 0.
    */
   public short resolveKey(short keyCode, Widget source) {
      return 0;
   }

   public Rect getItemBounds(Widget item) {
      return new Rect(item.getBounds());
   }

   public void drawItem(Graphics g, Rect clip, Widget item) {
      // Inactive items are skipped before the clip is changed.
      if (!item.isActive()) {
         return;
      }

      g.setClip(clip.left, clip.top, clip.width, clip.height);
      // Any item drawn here must be a ValueItem or the cast throws ClassCastException; the content
      // field is overwritten on each call.
      content = (ValueItem) item;

      // if item has focus, draw background
      if (content.isFocusChain()) {
         if (selectedBackground != -1) {
            g.setColor(selectedBackground);
            g.fillRect(item.getBounds().left, item.getBounds().top, item.getBounds().width, item.getBounds().height);
         }
      } else {
         if (unselectedBackground != -1) {
            g.setColor(unselectedBackground);
            g.fillRect(item.getBounds().left, item.getBounds().top, item.getBounds().width, item.getBounds().height);
         }
      }

      // draw item according to its type
      if (content.getValue() instanceof String) {
         // String values are drawn only once a font has been set.
         if (font != null) {
            g.setFont(font);

            if (content.isFocusChain()) {
               g.setColor(selectedTextColor);
            } else {
               g.setColor(textColor);
            }

            // Anchoring the top half a font height above the center places the text vertically
            // centered in the bounds.
            g.drawString((String) content.getValue(), item.getBounds().getCenterX(), item.getBounds().getCenterY() - (font.getHeight() / 2), Graphics.HCENTER | Graphics.TOP);
         }
      } else if (content.getValue() instanceof Image) {
         g.drawImage((Image) content.getValue(), item.getBounds().getCenterX(), item.getBounds().getCenterY(), Graphics.HCENTER | Graphics.VCENTER);
      }
   }

   public void setUnselectedBackground(int unselectedBackground) {
      this.unselectedBackground = unselectedBackground;
   }

   public void setSelectedBackground(int selectedBackground) {
      this.selectedBackground = selectedBackground;
   }

   public void setFont(Font font) {
      this.font = font;
   }

   public Rect getItemClip(Widget item) {
      int w = 0;

      if (((ValueItem) item).getValue() instanceof String) {
         w = (font == null) ? 0 : font.stringWidth((String) ((ValueItem) item).getValue());
      } else if (((ValueItem) item).getValue() instanceof Image) {
         w = ((Image) ((ValueItem) item).getValue()).getWidth();
      }

      // Odd widths round up to even, e.g. 37 becomes 38; the height is the font height even for
      // images, or 0 without a font.
      w += (w % 2 == 1) ? 1 : 0;
      return new Rect(0, 0, w, (font == null) ? 0 : font.getHeight());
   }
}
