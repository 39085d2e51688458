/*
 * Keeps every image, sprite, font and menu string table in static slots indexed by small integers,
 * loading each on demand and freeing it by nulling the slot and calling System.gc(). loadImage and
 * loadSprite map an index through a switch to a PNG name under imageDir. They skip unknown indexes
 * and already-filled slots, and cache dimensions in parallel arrays so drawing code can read sizes
 * without touching the image. The list loaders call showLoadingProgress after each item so a
 * loading screen can repaint between loads. setLanguage must run before loadMenu, because loadMenu
 * reads its table from the directory that setLanguage sets.
 */
package app.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import app.graphics.BitmapFont;
import app.text2.StringTable;
import unnamed.BundleManager;

public final class Assets
{

  /**
   * Prefix for all PNG lookups; "/" makes each path absolute from the resource root, e.g.
   * "/splash.png".
   */
  private static String imageDir = "/";

  /**
   * One slot per loadImage index 0-39; a null entry means not loaded, which is how loadImage
   * detects repeated requests.
   */
  public static Image[] images = new Image[40];
  /**
   * Cached getWidth/getHeight of the image in the same slot; unloading sets both to -1.
   */
  public static int[]   imageWidths = new int[images.length];
  public static int[]   imageHeights = new int[images.length];
  /**
   * One slot per loadSprite index 0-23.
   */
  public static Sprite[] sprites = new Sprite[24];
  /**
   * These hold one frame's size as Sprite reports it, not the size of the whole strip.
   */
  public static int[]    spriteWidths = new int[sprites.length];
  public static int[]    spriteHeights = new int[sprites.length];  

  /**
   * Only index 0 is ever filled by loadFonts.
   */
  public static BitmapFont[] fonts = new BitmapFont[1];
  /**
   * Single table, replaced by loadMenu and cleared by unloadMenu.
   */
  public static StringTable[] menuData = new StringTable[1];

  /**
   * Starts as "/", so calling loadMenu before setLanguage reads "/m.csr".
   */
  private static String langDir = "/";

  /**
   * Flushes the screen only while MainCanvas.loadingScreen is set, so bulk loads outside a loading
   * screen do not force repaints.
   */
  private static void showLoadingProgress()
  {
    if (MainCanvas.loadingScreen)
    {
      GameMidlet.screen.flushView();
    }
  }

  /**
   * Returns null instead of throwing when the resource cannot be read. The name passes through
   * BundleManager.rewriteResource2 before Image.createImage, so the final lookup path is whatever
   * that call returns.
   */
  private static Image createImage(String imgName)
  {
    Image img = null;

    System.out.println("imgName2: " + imgName);

    try
    {
      img = Image.createImage(BundleManager.rewriteResource2(imgName));
    }
    catch (Exception e)
    {
      System.out.println("Creating Image error [\"" + imgName + "\"]: " + e);
    }

    return img;
  }

  /**
   * Frame size is the image size divided by the grid with integer division, so leftover pixels are
   * dropped; e.g. a 100-pixel-wide strip with 3 columns gives 33-pixel frames. Any exception,
   * including one from a null image, yields a null sprite.
   */
  private static Sprite createSprite(Image img, int cols, int rows)
  {
    Sprite sprite = null;

    try
    {
      int frameWidth = img.getWidth() / cols;
      int frameHeight = img.getHeight() / rows;

      sprite = new Sprite(img, frameWidth, frameHeight);
    }
    catch (Exception e)
    {
      sprite = null;
    }

    return sprite;
  }

  /**
   * An index outside 0-39 leaves path null, and the method returns without effect.
   */
  public static void loadImage(int ix)
  {    
    String path = null;

    switch (ix)
    {
      case 0:
        path = "splash";
        break;

      case 1:
        path = "l";
        break;
        
      case 2:
        path = "bg_1";
        break;
        
      case 3:
        path = "bg_2";
        break;
        
      case 4:
        path = "bg_3";
        break;

      case 5:
        path = "mi_selector";
        break;
        
      case 6:
        path = "rot";
        break;

      case 7:
        path = "ui_about";
        break;
        
      case 8:
        path = "ui_back";
        break;
        
      case 9:
        path = "ui_exit";
        break;
        
      case 10:
        path = "ui_instructions";
        break;
        
      case 11:
        path = "ui_locked";
        break;

      case 12:
        path = "ui_no";
        break;
        
      case 13:
        path = "ui_yes";
        break;
        
      case 14:
        path = "ui_pack_small";
        break;

      case 15:
        path = "ui_play";
        break;

      case 16:
        path = "ui_restart";
        break;

      case 17:
        path = "lang_en";
        break;
        
      case 18:
        path = "lang_de";
        break;
        
      case 19:
        path = "lang_fr";
        break;
        
      case 20:
        path = "lang_it";
        break;
        
      case 21:
        path = "lang_es";
        break;
        
      case 22:
        path = "lang_pt";
        break;
        
      case 23:
        path = "lang_ru";
        break;
        
      case 24:
        path = "lang_sk";
        break;
        
      case 25:
        path = "star_light";
        break;
        
      case 26:
        path = "pointer_dot";
        break;
        
      case 27:        
        path = "cervik_smutny";
        break;
        
      case 28:
        path = "cervik_vesely";
        break;
        
      case 29:
        path = "star_gray";
        break;
        
      case 30:
        path = "stick_light";
        break;
        
      case 31:
        path = "stick_dark";
        break;

      case 32:
        path = "result_bar_empty";
        break;
        
      case 33:
        path = "result_bar_full";
        break;
        
      case 34:
        path = "power_bar";
        break;
        
      case 35:
        path = "power_bar_bg";
        break;
        
      case 36:
        path = "ui_back_to_menu";
        break;
        
      case 37:
        path = "ui_pack_big";
        break;
        
      case 38:
        path = "red_button";
        break;

      case 39: 
        path = "win";
        break;
    }

    // Skipping an already-loaded slot makes repeated loadImages calls cheap and keeps the existing
    // Image instance.
    if ((path == null) || (images[ix] != null))
    {
      return;
    }

    // For index 2 this becomes "/bg_2.png".
    images[ix] = createImage(imageDir + path + ".png");

    // Dimensions are cached once here; unloadImage resets them to -1.
    imageWidths[ix] = images[ix].getWidth();
    imageHeights[ix] = images[ix].getHeight();
  }

  /**
   * Drops the reference held here and requests garbage collection; a later loadImage(ix) reads the
   * resource again.
   */
  public static void unloadImage(int ix)
  {
    images[ix] = null;

    imageWidths[ix] = -1;
    imageHeights[ix] = -1;

    System.gc();
  }

  /**
   * Loads in array order and flushes after each entry, so progress appears per item; a duplicate
   * or already-loaded index only costs a flush.
   */
  public static void loadImages(int[] imgs)
  {
    for (int i = 0; i < imgs.length; i++)
    {
      loadImage(imgs[i]);
      showLoadingProgress();
    }
  }

  /**
   * Does the same reset as unloadImage for each index, but with a single System.gc() for the whole
   * list.
   */
  public static void unloadImages(int[] imgs)
  {
    for (int i = 0; i < imgs.length; i++)
    {
      images[imgs[i]] = null;

      imageWidths[imgs[i]] = -1;
      imageHeights[imgs[i]] = -1;
    }

    System.gc();
  }

  /**
   * Each case names a strip and its frame grid; e.g. "worm" is split into 18 frames in one row,
   * and "ui_window_skin" into a 3 by 3 grid.
   */
  public static void loadSprite(int ix)
  {
    Image img = null;

    String path = null;

    int frameCols = 1;
    int frameRows = 1;

    switch (ix)
    {
      case 0:
        path = "i_acorn";
        frameCols = 3;
        frameRows = 1;
        break;
        
      case 1:
        path = "i_bomb";
        frameCols = 2;
        frameRows = 1;
        break;
        
      case 2:
        path = "i_wood";
        frameCols = 2;
        frameRows = 1;
        break;
        
      case 3:
        path = "i_freeze";
        frameCols = 2;
        frameRows = 1;
        break;

      case 4:
        path = "i_fruit_1";
        frameCols = 6;
        frameRows = 1;
        break;
        
      case 5:
        path = "i_fruit_2";
        frameCols = 6;
        frameRows = 1;
        break;

      case 6:
        path = "i_honey";
        frameCols = 2;
        frameRows = 1;
        break;
        
      case 7:
        path = "i_ice";
        frameCols = 1;
        frameRows = 1;
        break;

      case 8:
        path = "i_marshmallow";
        frameCols = 3;
        frameRows = 1;
        break;
        
      case 9:
        path = "i_rock";
        frameCols = 3;
        frameRows = 1;
        break;
        
      case 10:
        path = "i_triple_shot";
        frameCols = 2;
        frameRows = 1;
        break;

      case 11:
        path = "ui_arrows";
        frameCols = 2;
        frameRows = 1;
        break;
        
      case 12:
        path = "ui_window_skin";
        frameCols = 3;
        frameRows = 3;
        break;

      case 13:
        path = "ui_sound_on_off";
        frameCols = 2;
        frameRows = 1;
        break;

      case 14:
        path = "ui_window_skin_highlighted";
        frameCols = 3;
        frameRows = 3;
        break;

      case 15:
        path = "worm";
        frameCols = 18;
        frameRows = 1;
        break;
        
      case 16:
        path = "smoke";
        frameCols = 5;
        frameRows = 1;
        break;
        
      case 17:
        path = "stone_particles";
        frameCols = 6;
        frameRows = 1;
        break;
        
      case 18:
        path = "wood_particles";
        frameCols = 6;
        frameRows = 1;
        break;
        
      case 19:
        path = "smoke_bomb";
        frameCols = 5;
        frameRows = 1;
        break;

      case 20:
        path = "loading_dots";
        frameCols = 2;
        frameRows = 1;
        break;

      case 21:
        path = "123";
        frameCols = 3;
        frameRows = 1;
        break;

      case 22:
        path = "ui_game_arrows";
        frameCols = 2;
        frameRows = 1;
        break;

      case 23:
        path = "ui_arrows_v";
        frameCols = 1;
        frameRows = 2;
        break;

    }

    // As with images, an unknown index or a filled slot returns early.
    if ((path == null) || (sprites[ix] != null))
    {
      return;
    }

    img = createImage(imageDir + path + ".png");
    sprites[ix] = createSprite(img, frameCols, frameRows);

    // Sprite.getWidth and getHeight give the frame size, e.g. 20 for a 360-pixel-wide "worm"
    // strip.
    spriteWidths[ix] = sprites[ix].getWidth();
    spriteHeights[ix] = sprites[ix].getHeight();
  }

  /**
   * Frees only slot 23; its cached frame size stays in spriteWidths and spriteHeights.
   */
  public static void unloadArrowSprite()
  {
    sprites[23] = null;
    System.gc();
  }

  /**
   * Unlike loadImages, this ends with one System.gc() after the batch.
   */
  public static void loadSprites(int[] spriteIndexes)
  {
    for (int i = 0; i < spriteIndexes.length; i++)
    {
      loadSprite(spriteIndexes[i]);
      showLoadingProgress();
    }

    System.gc();
  }

  /**
   * Clears the slots only; spriteWidths and spriteHeights keep their old values.
   */
  public static void unloadSprites(int[] spriteIndexes)
  {
    for (int i = 0; i < spriteIndexes.length; i++)
    {
      sprites[spriteIndexes[i]] = null;
    }

    System.gc();
  }

  /**
   * Fonts already loaded are skipped, and any index other than 0 matches no case and leaves its
   * slot untouched.
   */
  public static void loadFonts(int[] fontIxs)
  {
    for (int i = 0; i < fontIxs.length; i++)
    {
      int ix = fontIxs[i];

      Image img = null;

      if (fonts[ix] != null)
      {
        continue;
      }

      switch (ix)
      {
        case 0:
          
          // Glyph order in font.png for the 15, 31 and default height variants; each advance table
          // below is read in the order of the character list passed with it.
          char[] FONT_CHARS = {                
                               'A', 'B', 'Æ', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                               'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                               'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
                               'Á', 'À', 'Ä', 'Å', 'Â', 'Ã',
                               'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Í', 'Ì', 'Ï', 'Î', 'Ľ',
                               'Ñ', 'Ň', 'Ó', 'Ò', 'Ö', 'Ô', 'Õ',
                               'Ù', 'Ú', 'Ü', 'Ý', 'Ů', 'Ŕ', 'Ř', 'Š', 'Ś', 'Ť', 'Ž',
                               '$', '£', '¥', '#', '&', '*', '@', '\\', '€', '®', '©', '™', '[', '(', '{', '}', ')', ']', '|', '%', '°', '<', '>', '+', '=', '.', ',', ':', ';', '\'', '`', '“', '!', '?', '-', '_', '÷',
                               '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                               'ß', 'Ð', '¿', '¡', '/'
                              };
          
          // Follows FONT_CHARS but gives several accented letters as plain ones; it is used only
          // with the 12-pixel-high image.
          char[] FONT_SMALL_CHARS = {
                                 'A', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                                 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
                                 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
                                 'Á', 'A', 'Ä', 'A', 'Â', 'A',
                                 'Ç', 'Č', 'Ď', 'É', 'E', 'Ë', 'E', 'Í', 'I', 'I', 'Î', 'Ľ',
                                 'N', 'Ň', 'Ó', 'O', 'Ö', 'Ô', 'O',
                                 'U', 'Ú', 'Ü', 'U', 'Ý', 'Ů', 'Ŕ', 'Ř', 'Š', 'Ś', 'Ť', 'Ž',
                                 '$', 'L', 'Y', '#', '&', '*', '@', '/', '€', '®', '©', '™', '[', '(', '{', '}', ')', ']', '|', '%', '°', '<', '>', '+', '=', '.', ',', ':', ';', '\'', '`', '“', '!', '?', '-', '_', '÷',
                                 '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                                 'ß', '?', '?', '!'
                                };
          
          // A missing or unreadable font.png leaves fonts[0] null.
          img = createImage(imageDir + "font.png");

          if (img == null)
          {
            break;
          }          
          short[] FONT_ADVANCES;
          // Defaults to the full character list; only the height-12 case switches it.
          char[] CHARS_USED = FONT_CHARS;
          
          // the image height selects the glyph set and its advances
          switch (img.getHeight()) {
              case 15:
              FONT_ADVANCES = new short[] {
                 8, 8, 13, 7, 7, 8, 6, 7, 7, 3, 2, 7, 3, 12, 7, 8, 8, 8, 5, 6, 5, 8, 7, 11, 8, 6, 8,
                 7, 8, 8, 8, 7, 8, 6, 7, 11, 7, 8, 8, 8, 4, 4, 6, 4, 6, 7, 8, 8, 8, 8, 8, 8,   
                 7, 7, 7, 8, 7, 6, 5, 6, 7, 6, 7, 8, 8, 9, 7, 10, 5, 10, 6, 7, 6, 9, 10, 3, 3,
                 4, 4, 3, 3, 1, 11, 3, 7, 6, 7, 7, 4, 3, 3, 4, 4, 5, 6, 4, 7, 5, 5, 3, 8, 5, 7,
                 7, 9, 8, 7, 8, 8, 7, 8, 9, 7, 3, 6
               };
              
              break;
              
              case 12:
              FONT_ADVANCES = new short[] {
                 7, 9, 7, 7, 7, 6, 6, 7, 7, 4, 6, 7, 6, 7, 7, 7, 7, 7, 7, 7, 6, 7, 7, 10, 7, 8,
                 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 6, 6, 8, 7, 5, 5, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7,
                 7, 7, 7, 7, 8, 7, 7, 7, 7, 7, 6, 7, 7, 7, 8, 9, 9, 9, 10, 7, 9, 11, 10, 9, 5,
                 5, 6, 6, 5, 5, 4, 8, 7, 7, 7, 8, 6, 4, 4, 4, 4, 4, 5, 7, 4, 8, 6, 8, 8, 7, 5, 7,
                 7, 8, 7, 7, 7, 7, 7, 7, 8, 7, 4
               };
              
              CHARS_USED = FONT_SMALL_CHARS;
              
              break;
              
              case 31:
              FONT_ADVANCES = new short[] {
                 16, 15, 26, 14, 15, 16, 11, 15, 14, 5, 5, 14, 6, 23, 15, 16,
                 15, 16, 10, 13, 11, 14, 14, 23, 15, 14, 14, 15, 16, 16, 15, 15, 15, 14,
                 13, 21, 15, 16, 16, 15, 8, 8, 11, 11, 11, 15, 14, 16, 16, 16, 16, 16,
                 15, 14, 14, 15, 15, 10, 11, 13, 13, 13, 14, 15, 17, 17, 15, 20, 10, 19,
                 12, 15, 11, 18, 21, 6, 6, 7, 8, 6, 6, 3, 22, 6, 13, 13, 14, 15, 6, 7, 6,
                 7, 9, 9, 14, 6, 14, 10, 11, 6, 16, 9, 15, 15, 17, 15, 15, 16, 15, 15,
                 15, 18, 14, 6, 12
               };
              
              break;
              
              // Any height other than 15, 12 or 31 uses this table with FONT_CHARS.
              default:
              FONT_ADVANCES = new short[] {
                 21, 27, 17, 19, 21, 21, 16, 14, 20, 22, 10, 11, 21, 16, 26, 22, 20, 16, 20, 19, 13, 18, 22, 21, 29, 21, 20, 18, 21, 20, 20, 21, 20, 20, 19, 19, 21, 16, 16, 16, 16, 10, 10, 10, 10, 16, 22, 22, 20, 21, 20, 21, 20, 22, 22, 22, 22, 22, 19, 19, 19, 14, 14, 18, 18, 16, 14, 19, 16, 12, 16, 14, 12, 12, 15, 16, 8, 8, 16, 8, 25, 16, 14, 16, 16, 12, 11, 10, 16, 15, 22, 16, 15, 13, 13, 13, 13, 13, 13, 13, 12, 12, 19, 12, 12, 12, 12, 8, 8, 10, 8, 10, 16, 16, 14, 14, 15, 15, 14, 16, 16, 16, 16, 16, 15, 12, 12, 11, 11, 11, 13, 16, 21, 21, 8, 21, 16, 15, 15, 8, 5, 6, 5, 4, 11, 5, 10, 5, 10, 15, 14, 10, 13, 13, 15, 13, 14, 14, 14, 13, 3, 8
               };
              
              break;
          }

          // The first advance is also passed as a separate argument, so changing the table's first
          // entry changes that value too.
          fonts[ix] = new BitmapFont(img, CHARS_USED, FONT_ADVANCES, FONT_ADVANCES[0]);

          break;
      }
    }
  }
  
  /**
   * e.g. "de" gives "/lang/de/"; ln is used verbatim.
   */
  public static void setLanguage(String ln)
  {
    langDir = "/lang/" + ln + "/";
  }

  /**
   * Replaces any previous table without clearing it first.
   */
  public static void loadMenu()
  {
    String menuPth = langDir + "m.csr";    
    menuData[0] = new StringTable(GameMidlet.instance, menuPth);
  }

  /**
   * Lets the string table be collected until the next loadMenu.
   */
  public static void unloadMenu()
  {
    menuData[0] = null;
    System.gc();
  }
}
