package app.text;

import app.scene.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class implements interface to bitmap fonts.
 */
public final class BitmapFont {

   /**
    * This object contains alphabet image.
    */
   private Image image = null;

   /**
    * This array contains width of alphabet characters.
    */
   private short[] charWidths = null;

   /**
    * This array contains the horizontal coordinates of characters.
    */
   private short[] charX = null;

   /**
    * This array contains the vertical coordinates of characters.
    */
   private short[] charY = null;

   /**
    * This array contains the characters that have descriptions in font
    * definition.
    */
   private char[] chars = null;

   /**
    * This number contains the height of character line.
    */
   private int lineHeight = 0;

   /**
    * This number contains the width of space character.
    */
   private int spaceWidth = 0;

   /**
    * This number contains the width of space between to characters.
    */
   private int charSpacing = 0;

   /**
    * Creates a instance of BitmapFont class.
    *
    * @param image alphabet image.
    * @param chars the characters that presents in alphabet image.
    * @param charWidths width of each character.
    * @param charSpacing the space between to characters.
    * @param spaceWidth the width of space character.
    */
   public BitmapFont(
      Image image,
      char[] chars,
      short[] charWidths,
      int charSpacing,
      int spaceWidth) {

      this.image = image;
      this.charWidths = charWidths;
      this.spaceWidth = spaceWidth;
      this.charSpacing = charSpacing;

      // подсчитать количество строк в массиве chars
      int linesCount = 1;
      // Each '\n' in chars starts another row of glyphs in the image, so n newlines mean n + 1
      // rows.
      for (int i = 0; i < chars.length; i++) {
         if (chars[i] == '\n') {
            linesCount++;
         }
      }

      // реальная высота строки
      lineHeight = image.getHeight() / linesCount;

      // Rows share the image height equally: a 30 px image with two '\n' gives 10 px rows.
      // Newlines take no slot, so the tables hold only real glyphs.
      this.chars = new char[chars.length - (linesCount - 1)];
      this.charX = new short[this.chars.length];
      this.charY = new short[this.chars.length];
      int corrected_index = 0;
      int posx = 0;
      int posy = 0;
      // для каждого символа
      for (int i = 0; i < chars.length; i++) {
         if (chars[i] != '\n') {
            this.chars[corrected_index] = chars[i];
            this.charX[corrected_index] = (short) posx;
            this.charY[corrected_index] = (short) posy;
            // charWidths is indexed by glyph position with newlines skipped, so it needs one entry
            // per non-newline char.
            posx += charWidths[corrected_index];
            corrected_index++;
         } else {
            // A newline restarts x at the left edge of the next row.
            posx = 0;
            posy += lineHeight;
         }
      }
   }

   /**
    * Фомирует изображение строки, пользуясь изображением алфавита для
    * посимвольной отрисовки. Строка текста text отображается в текущей
    * области отсечения, начиная с точки (x, y).
    */
   public final void drawText(Graphics g, char[] text, int x, int y, int spacing) {
      int length = text.length;

      // Kept so each glyph clip can be cut down to it and the caller's clip restored at the end.
      Rect saved = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

      for (int i = 0; i < length; i++) {
         int letterIndex = indexOf(text[i]);
         if (letterIndex == -1) {
            // Chars missing from the font advance by spaceWidth alone, without charSpacing.
            x += spaceWidth;
         } else {
            // Glyphs wholly outside the saved clip are not drawn but still advance x.
            if (x + charWidths[letterIndex] > saved.left &&
               x < saved.left + saved.width &&
               y + lineHeight > saved.top &&
               y < saved.top + saved.height) {
               Rect clip = new Rect(x, y, charWidths[letterIndex], lineHeight);
               // The glyph box is trimmed to the saved clip on each side so drawing never spills
               // past the caller's clip.
               if (x < saved.left) {
                  clip.left = saved.left;
                  clip.width = charWidths[letterIndex] - (saved.left - x);
               }

               if (y < saved.top) {
                  clip.top = saved.top;
                  clip.height = lineHeight - (saved.top - y);
               }

               if (clip.left + clip.width > saved.left + saved.width) {
                  clip.width -= clip.left + clip.width - (saved.left + saved.width);
               }
               if (clip.top + clip.height > saved.top + saved.height) {
                  clip.height -= clip.top + clip.height - (saved.top + saved.height);
               }


               g.setClip(clip.left, clip.top, clip.width, clip.height);
               // Shifting the whole image back by the glyph's origin puts that glyph at (x, y);
               // the clip hides the rest of the image.
               g.drawImage(image, x - charX[letterIndex], y - charY[letterIndex], Graphics.LEFT | Graphics.TOP);
            }
            x += charWidths[letterIndex] + charSpacing;
         }
      }

      // восстановление первоначального набора клиппирования
      g.setClip(saved.left, saved.top, saved.width, saved.height);
   }

   /**
    * Searches from the end, so when a char appears twice the later entry wins.
    */
   private int indexOf(char ch) {
      for (int i = chars.length - 1; i >= 0; i--) {
         if (chars[i] == ch) {
            return i;
         }
      }
      return -1;
   }

   public final int measureText(char[] text) {
      int width = 0;
      // Uses the same advance as drawText: widths 5 and 6 with spacing 1 give 13, trailing spacing
      // included.
      for (int i = text.length - 1; i >= 0; i--) {
         int index;
         if ((index = indexOf(text[i])) == -1) {
            width += spaceWidth;
         } else {
            width += charWidths[index] + charSpacing;
         }
      }
      return width;
   }

   public final int getLineHeight() {
      return lineHeight;
   }
}
