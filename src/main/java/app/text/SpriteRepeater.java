package app.text;

import app.scene.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Helper class - paints a horizontal bar from a three-frame sprite: the left
 * frame, the middle frame repeated up to the right edge, and the right frame.
 */
public final class SpriteRepeater {

   public static void paintRepeated(Graphics graphics, Rect rect,
      Sprite sprite, Rect clip) {
      // рисуем полосу
      sprite.setFrame(1); // 1 - средний кадр

      // right is where the left frame ends and lastRight is where the right frame starts; middle
      // tiles run between them.
      int right = clip.left + sprite.getWidth(), lastRight = clip.getRight() - sprite.getWidth();

      Rect filler = rect.intersection(
         new Rect(right, clip.top, lastRight - right, sprite.getHeight()));

      // With no overlap nothing is painted, end frames included, and the graphics clip is left
      // unchanged.
      if (filler == null) {
         return;
      }

      // для каждого кадра изображения средней части полосы...
      graphics.setClip(filler.left, filler.top, filler.width, filler.height);
      // The filler clip cuts the last tile off where it would run under the right frame.
      for (int mid_x = right; mid_x < lastRight; mid_x += sprite.getWidth()) {
         sprite.setPosition(mid_x, clip.top);
         sprite.paint(graphics);
      }

      // The end frames are clipped to rect only.
      graphics.setClip(rect.left, rect.top, rect.width, rect.height);

      // левая часть полосы
      sprite.setFrame(0); // 0 - левый кадр
      sprite.setPosition(clip.left, clip.top);
      sprite.paint(graphics);

      // правая часть полосы
      sprite.setFrame(2); // 2 - правый кадр
      sprite.setPosition(clip.getRight() - sprite.getWidth(), clip.top);
      sprite.paint(graphics);

      graphics.setClip(rect.left, rect.top, rect.width, rect.height);
   }
}
