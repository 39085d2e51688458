/*
 * Turns markup text into a list of positioned display items for a fixed width cx. wrapText first
 * cuts the text at newlines, then reads leading bracketed directives on each line ([f for font and
 * colour via parseFont and parseColor, [i for an icon looked up in images, [a for text alignment).
 * It breaks the remaining text into width-limited fragments with splitWords and splitLongWord, and
 * emits a ValueItem for an icon plus TextElements for fragments and spacer rows. Font, colour and
 * alignment carry over from one line to the next, while the icon is reset per line. Every item is
 * placed at top 0; only its left, width and height are set here.
 */
package app.text;

import app.scene.Host;
import app.scene.Rect;
import app.scene.TextElement;
import app.scene.ValueItem;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextLayout {

   // ========================================================
   // Свойства
   // --------------------------------------------------------
   private Hashtable images = new Hashtable();

   /**
    * Разбивает текст на строки, заданной ширины cx, в соответствии с
    * заданным форматированием. Также создает фантомные элементы для размещения
    * изображений.
    */
   public final Vector wrapText(char[] text, int cx) {
      // строить список TextElement-ов для отрисовки
      Vector elements = new Vector();
      // разбить текст на строки
      Vector lines = new Vector();
      int count = text.length;
      // Each '\n' closes a line and the last character closes the final one, so "ab\n\ncd" yields
      // "ab", "", "cd"; at the last index the length runs to count so that character is kept.
      // Empty text gives no lines at all.
      for (int i = 0, word_pos = 0; i < count; i++) {
         if (text[i] != '\n' && i != count - 1) {
            continue;
         }
         if (i - word_pos == 0 && text[i] == '\n') {
            lines.addElement("");
         } else {
            lines.addElement(new String(text, word_pos, ((i == count - 1) ? count : i) - word_pos));
         }
         word_pos = i + 1;
      }

      // для каждой строки...
      Image icon = null;
      // These defaults apply until a [f or [a directive replaces them, and replacements then
      // persist into later lines; colour stays 0 until the first [f directive.
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      int color = 0;
      String line = null;
      int align = Graphics.TOP | Graphics.LEFT;
      Rect iconBounds = null;
      int iconAlign = 0;
      int lineHeight = 0;

      for (int linei = 0; linei < lines.size(); linei++) {
         line = (String) lines.elementAt(linei);

         // опеределить значок, шрифт, цвет, выравнивание
         icon = null;
         // Icon and height restart for each line, unlike font, colour and alignment.
         lineHeight = 0;

         // если строка начинается с операторов управления форматированием
         while (line.length() > 0 && line.charAt(0) == '[') {
            // найти закрывающую скобку
            int closeBracketPos = line.indexOf(']');
            // With no ']' (index -1) directive parsing stops and the rest of the line, bracket
            // included, is laid out as text; 0 cannot occur because the line starts with '['.
            if (closeBracketPos <= 0) {
               break;
            }

            String directive = line.substring(0, closeBracketPos + 1);
            // если это директива форматирования шрифта,
            // определить последние действительные свойства шрифта
            if (directive.startsWith("[f")) {
               // A new [f directive rebuilds the whole font from defaults, so "[f,BOLD]" after
               // "[f,LARGE]" gives a small bold font, and a directive without a 0x field sets the
               // colour to white.
               font = parseFont(directive);
               color = parseColor(directive);
            }
            // если это директива с изображением...
            if (directive.startsWith("[i")) {
               // The key is the first comma field including its letter, e.g. "i1" from
               // "[i1,VCENTER]"; the image must be present under that key because its width and
               // height are read at once.
               icon = (Image) images.get(new StringSplitter(stripBrackets(directive), ",").next());
               iconAlign = parseAlignment(stripBrackets(directive));
               iconBounds = new Rect(0, 0, icon.getWidth(), icon.getHeight());
               if ((iconAlign & Graphics.HCENTER) == Graphics.HCENTER) {
                  // Centering shifts the icon's left edge: with cx 100 and a 20-pixel icon it
                  // becomes 40.
                  iconBounds.left += cx / 2 - iconBounds.width / 2;
               }
            }
            // если это директива с выравниванием...
            if (directive.startsWith("[a")) {
               align = parseAlignment(stripBrackets(directive));
            }

            // обновить строку
            if (closeBracketPos < line.length() - 1) {
               // The consumed directive is cut off so the next pass sees what follows, which lets
               // several directives precede the text.
               line = line.substring(closeBracketPos + 1);
            } else {
               line = "";
            }
         }

         // определить разрывы строки (на основе ширины слов)...
         Vector words = splitWords(line.toCharArray(), font, cx - (icon != null ? icon.getWidth() : 0));

         // для каждого фрагмента строки, добавить объекты TextElement
         for (int wordi = 0; wordi < words.size(); wordi++) {
            // если у первого фрагмента имеется значок, построить
            // соответствующий ему  ValueItem
            if (icon != null && wordi == 0) {
               // The icon item is added before the line's first fragment and starts the line
               // height at the icon's height.
               ValueItem item = new ValueItem(null);
               item.setValue(icon);
               item.setBounds(iconBounds);
               lineHeight = iconBounds.height;
               elements.addElement(item);
            }

            // если это первый фрагмент...
            if (wordi == 0) {
               // если есть значок...
               if (icon != null) {
                  // если значок выше текста, при выравнивании значка
                  // по центру зарезервировать пустое пространство
                  // над текстом
                  if ((iconAlign & Graphics.VCENTER) == Graphics.VCENTER) {
                     // For a centered icon taller than the font, a zero-width spacer of height
                     // icon/2 - font/2 comes first, e.g. heights 30 and 12 give 9 pixels.
                     if (iconBounds.height > font.getHeight()) {
                        TextElement filler = createTextItem(font,
                           color,
                           new Rect(
                              iconBounds.width,
                              0,
                              0,
                              iconBounds.height / 2 - font.getHeight() / 2),
                           "",
                           null);
                        elements.addElement(filler);
                     }
                     // выровнять значок по нижнему краю
                  } else if ((iconAlign & Graphics.BOTTOM) == Graphics.BOTTOM) {
                     // A bottom-aligned icon gets a spacer as wide as the rest of the line and
                     // icon height minus font height tall, e.g. 18 pixels for 30 and 12.
                     if (iconBounds.height > font.getHeight()) {
                        TextElement filler = createTextItem(font,
                           color,
                           new Rect(
                              iconBounds.width,
                              0,
                              cx - iconBounds.width,
                              iconBounds.height - font.getHeight()),
                           "",
                           null);
                        elements.addElement(filler);
                     }
                     // иначе, выровнять значок по верхнему краю.
                     // высота будет соответствовать высоте текущей строки
                  } else {
                     // With top alignment the first fragment takes the taller of font and icon.
                     lineHeight = font.getHeight() > iconBounds.height ? font.getHeight() : iconBounds.height;
                  }
                  // если значок не отображается
               } else {
                  lineHeight = font.getHeight();
               }
               // если это не первый фрагмент строки, высота
               // строки равна высоте текстового фрагмента,
            } else {
               lineHeight = font.getHeight();
            }

            // высота фрагмента не должна быть ниже высоты
            // строки, во всех остальных случаях, принудительно
            // делать ее равной высоте шрифта
            if (lineHeight < font.getHeight() || wordi > 0) {
               lineHeight = font.getHeight();
            }

            // определить ширину текущего фрагмента в пикселях,
            // используя текущий шрифт
            String word = (String) words.elementAt(wordi);
            int word_width = font.stringWidth(word);

            // определить горизонтальное смещение фрагмента
            int word_pos = 0;

            if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
               // Centering: cx 100 and a 40-pixel word give 30, plus the icon's right edge when an
               // icon is present.
               word_pos = cx / 2 - word_width / 2 + (icon == null ? 0 : iconBounds.getRight());

            } else if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
               // Right alignment ignores the icon and places the word flush with cx.
               word_pos = cx - word_width;

            } else {
               // Left alignment starts right after the icon, or at 0 without one.
               word_pos = icon == null ? 0 : iconBounds.getRight();
            }


            // если фрагмент не пуст или значка нет, добавить
            // его к списку элементов для отображения
            if (!word.equals("") || icon == null) {
               // создать текстовый фрагмент и добавить в список
               elements.addElement(createTextItem(
                  font,
                  color,
                  new Rect(word_pos, 0, word_width, lineHeight),
                  word,
                  null));
            }
         }
      }

      // вернуть сконструированный список родительскому компоненту
      if (elements.size() == 0) {
         // Callers get null rather than an empty vector, for instance when the text is empty.
         return null;
      }
      return elements;
   }

   // ========================================================
   // Реализация
   // --------------------------------------------------------
   private static TextElement createTextItem(Font font, int color,
      Rect bounds, String text, Host host) {
      TextElement item = new TextElement(null);
      item.setColor(color);
      item.setFont(font);
      item.setBounds(bounds);
      item.setText(text);
      return item;
   }

   /**
    * Breaks one line at spaces into fragments narrower than maxWidth. pos marks where the open
    * fragment starts and lastChar the last space at which it still fit; when text up to a space is
    * too wide, pos..lastChar is emitted and scanning restarts after that space. With 6-pixel
    * characters and maxWidth 60, "aaaa bbbb cccc dddd" reaches the space at 14 with 84 pixels,
    * emits "aaaa bbbb", then moves pos to 10 and lastChar to 14.
    */
   private Vector splitWords(char[] text, Font font, int maxWidth) {
      Vector words = new Vector();

      // Empty input yields one empty fragment, so a blank or directive-only line still produces an
      // element.
      if (text.length == 0) {
         words.addElement("");
      }

      int lastChar = 0;
      int pos = 0;

      for (int i = 0; i < text.length; i++) {
         // если текущий символ - пробел...
         if (text[i] == ' ') {
            if (lastChar == pos) {
               lastChar = i;
            }

            // The strict comparison means a piece exactly maxWidth wide counts as too wide.
            if (font.stringWidth(new String(text, pos, i - pos)) < maxWidth) {
               lastChar = i;

               // иначе, если фрагмент позиции pos..i не уже
            // заданной ширины...
            } else {
               // если последний фрагмент больше допустимой ширины,
               // разбить его
               if (font.stringWidth(new String(text, pos, lastChar - pos)) > maxWidth) {
                  // A single fragment wider than maxWidth on its own is cut by characters instead
                  // of being emitted whole.
                  splitLongWord(new String(text, pos, lastChar - pos).toCharArray(),
                     font,
                     maxWidth,
                     words);
               } else {
                  // в противном случае, добавить фрагмент
               // к списку
                  words.addElement(new String(text, pos, lastChar - pos));
               }

               pos = lastChar + 1;

               if (pos < i) {
                  lastChar = i;
               } else {
                  lastChar = pos;
               }

               // если фрагмент после последнего разрыва
            // шире допустимого...
               if (font.stringWidth(new String(text, pos, lastChar - pos)) > maxWidth) {
                  splitLongWord(new String(text, pos, lastChar - pos).toCharArray(),
                     font,
                     maxWidth,
                     words);

                  // After an oversize word has been cut, scanning resumes just past the current
                  // space.
                  pos = i + 1;
                  lastChar = pos;
               }
            }
         }
      }

      // добавить последний фрагмент строки
      if (pos < text.length) {
         // A fitting tail is emitted trimmed; otherwise, e.g. "aaaa bbbb cccc" at 60 pixels, the
         // part up to lastChar ("aaaa bbbb") is kept and the rest ("cccc") goes through
         // splitLongWord.
         if (font.stringWidth(new String(text, pos, text.length - pos)) < maxWidth) {
            words.addElement(new String(text, pos, text.length - pos).trim());
         } else {
            // No space recorded past pos means the whole tail is one word, so it is cut by
            // characters.
            if ((lastChar - pos) == 0) {
               splitLongWord(new String(text, pos, text.length - pos).toCharArray(),
                  font,
                  maxWidth,
                  words);
            } else {
               words.addElement(new String(text, pos, lastChar - pos));
               splitLongWord(new String(text, lastChar + 1, text.length - lastChar - 1).toCharArray(),
                  font,
                  maxWidth,
                  words);
            }
         }
      }

      return words;
   }

   /**
    * Cuts text into pieces by characters, appending them to the given vector, which is also
    * returned. Once pos..i exceeds maxWidth the piece up to i-1 is emitted and the next starts at
    * i-1: with 6-pixel characters and maxWidth 20, "abcdefg" gives "abc" then "defg".
    */
   private static Vector splitLongWord(char[] text, Font font, int maxWidth, Vector words) {
      int pos = 0;

      for (int i = 0; i < text.length; i++) {
         if (font.stringWidth(new String(text, pos, i - pos)) > maxWidth) {
            words.addElement(new String(text, pos, i - pos - 1));
            pos = i - 1;
         }
      }

      // добавить последнюю часть текста
      if (pos < text.length) {
         words.addElement(new String(text, pos, text.length - pos).trim());
      }

      return words;
   }

   /**
    * Unlisted properties keep the system, plain, small defaults; a later keyword of the same kind
    * overrides an earlier one, and unknown fields, including the first one holding the directive
    * letter, are ignored, so "[f,BOLD,LARGE]" gives a large bold system font.
    */
   public final Font parseFont(String directive) {
      int style = Font.STYLE_PLAIN;
      int family = Font.FACE_SYSTEM;
      int size = Font.SIZE_SMALL;

      // разбить директиву на параметры
      String item;

      for (StringSplitter st = new StringSplitter(stripBrackets(directive), ","); st.hasMore();) {
         item = st.next();

         if (item.equals("SMALL")) {
            size = Font.SIZE_SMALL;
         } else if (item.equals("MEDIUM")) {
            size = Font.SIZE_MEDIUM;
         } else if (item.equals("LARGE")) {
            size = Font.SIZE_LARGE;
         } else if (item.equals("PLAIN")) {
            style = Font.STYLE_PLAIN;
         } else if (item.equals("BOLD")) {
            style = Font.STYLE_BOLD;
         } else if (item.equals("ITALIC")) {
            style = Font.STYLE_ITALIC;
         } else if (item.equals("UNDERLINED")) {
            style = Font.STYLE_UNDERLINED;
         } else if (item.equals("SYSTEM")) {
            family = Font.FACE_SYSTEM;
         } else if (item.equals("MONOSPACE")) {
            family = Font.FACE_MONOSPACE;
         } else if (item.equals("PROPORTIONAL")) {
            family = Font.FACE_PROPORTIONAL;
         }
      }

      return Font.getFont(family, style, size);
   }

   /**
    * The last field starting with 0x wins and is read as hex, so "[f,BOLD,0xFF8000]" gives
    * 0xFF8000; with none the colour is white. A malformed hex field makes parseInt throw
    * NumberFormatException.
    */
   public final int parseColor(String directive) {
      String item;
      int color = 0xFFFFFF;

      for (StringSplitter st = new StringSplitter(stripBrackets(directive), ","); st.hasMore();) {
         item = st.next();

         if (item.startsWith("0x")) {
            color = Integer.parseInt(item.substring(2), 16);
         }
      }

      return color;
   }

   /**
    * Starts at LEFT|TOP; each keyword clears the other two flags of its axis and sets its own, so
    * "HCENTER,BOTTOM" gives HCENTER|BOTTOM and the last keyword per axis wins.
    */
   private static int parseAlignment(String dir) {
      String item = null;
      int align = Graphics.LEFT | Graphics.TOP;

      for (StringSplitter st = new StringSplitter(dir, ","); st.hasMore();) {
         item = st.next();

         if (item.equals("LEFT")) {
            align = align & ~Graphics.HCENTER;
            align = align & ~Graphics.RIGHT;
            align = align | Graphics.LEFT;
         } else if (item.equals("RIGHT")) {
            align = align & ~Graphics.HCENTER;
            align = align & ~Graphics.LEFT;
            align = align | Graphics.RIGHT;
         } else if (item.equals("HCENTER")) {
            align = align & ~Graphics.LEFT;
            align = align & ~Graphics.RIGHT;
            align = align | Graphics.HCENTER;
         } else if (item.equals("TOP")) {
            align = align & ~Graphics.VCENTER;
            align = align & ~Graphics.BOTTOM;
            align = align | Graphics.TOP;
         } else if (item.equals("BOTTOM")) {
            align = align & ~Graphics.TOP;
            align = align & ~Graphics.VCENTER;
            align = align | Graphics.BOTTOM;
         } else if (item.equals("VCENTER")) {
            align = align & ~Graphics.TOP;
            align = align & ~Graphics.BOTTOM;
            align = align | Graphics.VCENTER;
         }
      }

      return align;
   }

   /**
    * Drops the first and last characters, turning "[a,RIGHT]" into "a,RIGHT"; a string shorter
    * than two characters makes substring throw.
    */
   private static String stripBrackets(String str) {
      return str.substring(1, str.length() - 1);
   }
}
