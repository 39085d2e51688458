/*
 * Builds and drives the game's menu screens: a bottom bar main menu, a settings list, music and
 * sound volume pickers, scrolling text pages and a quit confirmation. Shared skin sprites, the
 * bitmap font image and the arrow images live in static fields. Each is loaded from a resource the
 * first time it is needed and reused by later instances. Every widget created here registers this
 * object as its sink, so user input returns through handleCell. handleCell switches on the widget
 * index and either calls the navigator, changes sound settings, or builds a new panel and hands it
 * to MainMidlet.controller.showScreen.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import app.event.Cell;
import app.event.CellListener;
import app.scene.GameView;
import app.scene.Panel;
import app.scene.Rect;
import app.scene.ScrollScreen;
import app.scene.ValueItem;
import app.scene.Widget;
import app.scene.WidgetGroup;
import app.text.BitmapFont;
import app.text.StringTable;
import app.text.TextLayout;
import app.view.ElementRenderer;
import app.view.FramePainter;
import app.view.LabelPainter;
import app.view.SimplePainter;
import app.view.SpriteTextPainter;

import unnamed.BundleManager;

public final class MenuScreen implements CellListener {

  /**
   * Static, so a language chosen through setLanguage also applies to every MenuScreen built
   * afterwards.
   */
  private static String dataPath = "/m.csr";
  private StringTable texts;
  private MIDlet midlet;
  private GameView display;
  private AppController navigator;
  /**
   * When true, createMainMenu adds the extra entry with index 3, which handleCell maps to
   * continuing the game.
   */
  private boolean showExtra;

  /**
   * Null until setSoundSettings is called. While null, the settings list gets no entries, so the
   * volume panels, which dereference this field, cannot be reached from it.
   */
  private SoundSettings options = null;

  /**
   * Frame skin shared by every panel built here; its getItemBounds and getItemClip results size
   * the panels' contents.
   */
  private FramePainter painter;
  private LabelPainter listPainter;
  private SpriteTextPainter formPainter;

  private static String dropSkinPath = "/ddSkin.png";
  /**
   * Built once from a sheet cut into three rows; later instances reuse it.
   */
  private static Sprite dropSkin;

  private static String buttonSkinPath = "/dbSkin.png";
  private static Sprite buttonSkin;

  private static String fontPath = "/gFont.png";
  private static Image fontImage;
  /**
   * Glyph order handed to BitmapFont together with glyphWidths; the two arrays are passed side by
   * side to the font, so their orders must be changed together.
   */
  private static char[] glyphChars = {
    'A', 'Æ', 'B', 'C', 'D', 'Ð', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
    'M', 'N', 'O', 'Ø', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä',
    'Å', 'Â', 'Ã', 'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ň', 'Ñ',
    'Ó', 'Ò', 'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ý', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž',
    'ß', '$', '£', '¥', '#', '&', '*', '@', '\\', '€', '®', '©', '™', '[', '(', '{', '}',
    ')', ']', '|', '%', '°', '<', '>', '+', '=', '÷', '~', '^', '.', ',', ':', ';', '\'',
    '`', '“', '!', '?', '¡', '¿', '_', '-', '0', '1', '2', '3', '4', '5', '6', '7', '8',
    '9', 'Ğ', 'Ş', 'İ'};

  private int bgColor = 0xb7561f;
  private int textColor = 0xed8714;
  /**
   * Per-glyph pixel widths passed with glyphChars to the BitmapFont constructor.
   */
  private static short[] glyphWidths = {11, 13, 10, 10, 11, 12, 9, 9, 11, 11, 4, 5, 10,
                                        9, 11, 10, 12, 12, 10, 12, 10, 6, 8, 10, 9, 14, 8, 10, 9,
                                        11, 11, 11, 11, 11, 11, 10, 10, 11, 9, 9, 9, 9, 6, 6, 8,
                                        7, 9, 10, 10, 12, 12, 12, 12, 12, 10, 10, 10, 10, 10, 10,
                                        10, 10, 7, 7, 8, 9, 9, 7, 8, 12, 11, 12, 7, 11, 7, 8, 10, 10, 11,
                                        7, 7, 6, 6, 7, 7, 3, 12, 7, 7, 7, 8, 8, 8, 10, 9, 4, 5, 4, 5, 4, 6,
                                        7, 4, 7, 4, 7, 8, 7, 10, 5, 8, 7, 8, 7, 9, 8, 8, 9, 11, 7, 4};

  /**
   * Pixel gap used for screen edges and around the arrow buttons, for example an 8-pixel inset on
   * each side of a 240-pixel-wide view leaves 224 pixels of panel width.
   */
  private static short margin = 8;
  /**
   * Rebuilt by every constructor call, but always from the same cached image and tables.
   */
  private static BitmapFont font;

  private static String arrowLeftPath = "/mArrowL.png";
  private static Image arrowLeft;
  private static String arrowRightPath = "/mArrowR.png";
  private static Image arrowRight;

  /**
   * Loads the string table, the font and the two skins, then configures three painters that the
   * panel builders share: painter for frames, listPainter for scroll lists and formPainter for
   * soft buttons.
   */
  public MenuScreen(MIDlet midlet, GameView display, AppController navigator) {
    this.midlet = midlet;
    this.display = display;
    this.navigator = navigator;
    this.texts = new StringTable(midlet, dataPath);
    this.showExtra = false;

    // The image is cached statically, so only the first construction reads the resource.
    if (MenuScreen.fontImage == null) {
      MenuScreen.fontImage = MenuScreen.loadImage(fontPath);
    }
    MenuScreen.font = new BitmapFont(MenuScreen.fontImage
                                    , MenuScreen.glyphChars, MenuScreen.glyphWidths, 1, 5);

    this.painter = new FramePainter();
    if (MenuScreen.dropSkin == null) {
      Image buttonFrames = MenuScreen.loadImage(MenuScreen.dropSkinPath);
      // The drop-down skin sheet is sliced as a 3 by 3 grid of frames.
      MenuScreen.dropSkin = MenuScreen.createSprite(buttonFrames, 3, 3);
    }
    this.painter.setSprite(MenuScreen.dropSkin);
    this.painter.setColor(this.bgColor);

    this.listPainter = new LabelPainter();
    this.listPainter.setFont(MenuScreen.font);
    this.listPainter.setFocusFont(MenuScreen.font);
    this.listPainter.setFillColor(this.bgColor);
    this.listPainter.setFocusColor(this.bgColor);
    this.listPainter.setNormalColor(this.textColor);

    this.formPainter = new SpriteTextPainter();
    if (MenuScreen.buttonSkin == null) {
      Image buttonFrames = MenuScreen.loadImage(MenuScreen.buttonSkinPath);
      // The button skin is one row of frames, so the frame height is the whole image height.
      MenuScreen.buttonSkin = MenuScreen.createSprite(buttonFrames, 3, 1);
    }
    this.formPainter.setSprite(MenuScreen.buttonSkin);
    this.formPainter.setFocusSprite(MenuScreen.buttonSkin);
    this.formPainter.setFont(MenuScreen.font);
    this.formPainter.setFocusFont(MenuScreen.font);
    this.formPainter.setFillColor(this.bgColor);
  }

  /**
   * Builds the new path by plain concatenation, so the language ID must carry any needed
   * separator, for example "de/" gives "de/m.csr". Panels already built keep the strings they were
   * given.
   */
  public final void setLanguage(String languageID) {
    MenuScreen.dataPath = languageID + "m.csr";
    this.texts = new StringTable(this.midlet, MenuScreen.dataPath);
  }

  public final void setSoundSettings(SoundSettings settings) {
    this.options = settings;
  }

  /**
   * Any failure while opening or decoding the resource yields null instead of an exception.
   */
  private static Image loadImage(String path) {
    Image image = null;
    try {
      // The path is first passed through BundleManager.rewriteResource1 and its result is what
      // gets loaded.
      image = Image.createImage(BundleManager.rewriteResource1(path));
    } catch (Throwable e) {}
    return image;
  }

  /**
   * Returns null if slicing fails, for example when buttonFrames is null or a computed frame size
   * does not fit the image.
   */
  private static Sprite createSprite(Image buttonFrames, int x, int y) {
    Sprite sprite = null;
    try {
      // The frame width always assumes three frames per row.
      int w1 = buttonFrames.getWidth() / 3, h1 = buttonFrames.getHeight() / y;
      sprite = new Sprite(buttonFrames, w1, h1);
    } catch (Exception e) {}
    return sprite;

  }

  /**
   * Only takes effect on the next createMainMenu call.
   */
  public final void setShowExtra(boolean b) {
    this.showExtra = b;
  }

  /**
   * Lays out a bottom bar with a left arrow (index 11), a centre group of entries (index 2) and a
   * right arrow (index 12). The arrows move focus within the group through handleCell.
   */
  public final Panel createMainMenu() {
    if (MenuScreen.arrowLeft == null) {
      MenuScreen.arrowLeft = MenuScreen.loadImage(MenuScreen.arrowLeftPath);
    }
    // The bar is twice the taller of the font line and the left arrow. Example: a line height of
    // 14 and an arrow of 20 give 40.
    int controlHeight = 2 * (MenuScreen.font.getLineHeight() > MenuScreen.arrowLeft.getHeight() ? MenuScreen.font.getLineHeight() : MenuScreen.arrowLeft.getHeight());
    // The bar sits margin pixels above the bottom. With a 320-pixel view and a 40-pixel bar, top =
    // 320 - 40 - 8 = 272.
    Rect frameBounds = new Rect(MenuScreen.margin, GameView.height - controlHeight - MenuScreen.margin,
                                GameView.width - 2 * MenuScreen.margin, controlHeight);
    // Entries in the centre group draw their text with a GatedPainter configured like the other
    // text painters.
    SpriteTextPainter itemPainter = new GatedPainter();
    itemPainter.setFont(MenuScreen.font);
    itemPainter.setFillColor(this.bgColor);
    itemPainter.setHighlightColor(this.bgColor);

    // Index 20000 identifies the whole bar panel.
    Panel screen = new Panel(this.painter, this.display.getRoot().getGraphics());
    screen.setIndex(20000);
    screen.setBounds(frameBounds);
    screen.setSink(this);
    // Inner area inside the frame skin; both arrows and the group are positioned relative to it.
    Rect innerBounds = this.painter.getItemBounds(screen);

    ElementRenderer dummyPainter = new ElementRenderer();
    dummyPainter.setUnselectedBackground(this.bgColor);
    // The arrows are value items whose value is an image, drawn by a plain element renderer on the
    // background colour.
    ValueItem leftButton = new ValueItem(dummyPainter, false);
    leftButton.setIndex(11);
    leftButton.setValue(MenuScreen.arrowLeft);
    // Left arrow: margin pixels in from the inner left edge and centred vertically. Example: an
    // inner height of 30 and an arrow of 20 give a top offset of 5.
    leftButton.setBounds(new Rect(innerBounds.left + MenuScreen.margin,
                                  innerBounds.top + (innerBounds.height - MenuScreen.arrowLeft.getHeight()) / 2,
                                  MenuScreen.arrowLeft.getWidth(), MenuScreen.arrowLeft.getHeight()));
    leftButton.setSink(this);
    ValueItem rightButton = new ValueItem(dummyPainter, false);
    if (MenuScreen.arrowRight == null) {
      MenuScreen.arrowRight = MenuScreen.loadImage(MenuScreen.arrowRightPath);
    }
    rightButton.setIndex(12);
    rightButton.setValue(MenuScreen.arrowRight);
    rightButton.setBounds(new Rect(innerBounds.left + innerBounds.width - MenuScreen.arrowRight.getWidth() - MenuScreen.margin,
                                   innerBounds.top + (innerBounds.height - MenuScreen.arrowLeft.getHeight()) / 2,
                                   MenuScreen.arrowLeft.getWidth(), MenuScreen.arrowLeft.getHeight()));
    rightButton.setSink(this);
    FramePainter dialogPainter = new FramePainter();
    WidgetGroup group = new WidgetGroup(dialogPainter, this.display.getRoot().getGraphics());
    group.setIndex(2);
    // The group fills the space between the arrows. Its width is the inner width minus both arrow
    // widths and two margins.
    group.setBounds(
      new Rect(innerBounds.left + MenuScreen.margin + MenuScreen.arrowLeft.getWidth(), innerBounds.top,
               innerBounds.width - 2 * MenuScreen.margin - MenuScreen.arrowLeft.getWidth() - MenuScreen.arrowRight.getWidth(),
               innerBounds.height));
    group.setSink(this);
    // Entry index to string index: 3 to 2, 4 to 3, 6 to 5, 7 to 6, 10 to 8. handleCell switches on
    // these entry indexes.
    if (this.showExtra) {
      ModalScreen dialog = new ModalScreen(itemPainter);
      dialog.setIndex(3);
      dialog.setValue(this.texts.getString(2).toUpperCase());
      dialog.setBounds(dialogPainter.getItemBounds(group));
      dialog.setSink(this);
      group.addChild(dialog);
    }

    // Every entry gets the same bounds, the group's full item area.
    ModalScreen dialog = new ModalScreen(itemPainter);
    dialog.setIndex(4);
    dialog.setValue(this.texts.getString(3).toUpperCase());
    dialog.setBounds(dialogPainter.getItemBounds(group));
    dialog.setSink(this);
    group.addChild(dialog);

    ModalScreen dialog3 = new ModalScreen(itemPainter);
    dialog3.setIndex(6);
    dialog3.setValue(this.texts.getString(5).toUpperCase());
    dialog3.setBounds(dialogPainter.getItemBounds(group));
    dialog3.setSink(this);
    group.addChild(dialog3);

    ModalScreen dialog4 = new ModalScreen(itemPainter);
    dialog4.setIndex(7);
    dialog4.setValue(this.texts.getString(6).toUpperCase());
    dialog4.setBounds(dialogPainter.getItemBounds(group));
    dialog4.setSink(this);
    group.addChild(dialog4);

    ModalScreen dialog5 = new ModalScreen(itemPainter);
    dialog5.setIndex(10);
    dialog5.setValue(this.texts.getString(8).toUpperCase());
    dialog5.setBounds(dialogPainter.getItemBounds(group));
    dialog5.setSink(this);
    group.addChild(dialog5);

    // Children are added left arrow, group, right arrow.
    screen.addChild(leftButton);
    screen.addChild(group);
    screen.addChild(rightButton);

    return screen;

  }

  /**
   * Settings panel (index 101) with a scroll list (index 102) and a left Back soft button (index
   * 106).
   */
  private Panel createSettingsPanel() {
    Panel screen = new Panel(this.painter, this.display.getRoot().getGraphics());
    screen.setIndex(101);
    screen.setSink(this);
    Widget backButton = this.createLeftButton(screen, 106, this.texts.getString(9));
    int fontHeight = MenuScreen.font.getLineHeight();
    // Two text lines when sound settings exist, none otherwise, plus the frame chrome height.
    // Example: a line of 14 and a chrome of 20 give 48.
    int buttonHeight = (this.options == null ? 0 : 2) * fontHeight + this.painter.getItemClip(screen).height;
    int actualY = (GameView.height - buttonHeight) / 2;
    // Centring gives a negative top when the panel is taller than the view, so the top is clamped
    // to 0.
    if (actualY < 0) {
      actualY = 0;
    }
    // Shrinks the panel so it ends one pixel above the Back button. The button must already exist,
    // which is why it is created before this check.
    if (actualY + buttonHeight >= backButton.getBounds().top) {
      buttonHeight = backButton.getBounds().top - actualY - 1;
    }
    screen.setBounds(new Rect(MenuScreen.margin, actualY, GameView.width - 2 * MenuScreen.margin, buttonHeight));
    // The list scrolls itself and lets its items take focus. handleCell reads the focused item's
    // index to choose the next panel.
    ScrollScreen scrollGroup = new ScrollScreen(this.listPainter, screen.getGraphics());
    scrollGroup.enableAutoScroll(true);
    scrollGroup.setFocusItems(true);
    scrollGroup.setIndex(102);
    scrollGroup.setBounds(this.painter.getItemBounds(screen));
    scrollGroup.setSink(this);
    int buttonWidth = scrollGroup.getBounds().width;
    // Item 103 opens the music volume panel and item 104 the sound volume panel.
    if (this.options != null) {
      scrollGroup.addItem(this.texts.getString(16).toUpperCase(),
                          new Rect(0, 0, buttonWidth, fontHeight), 103, true, true);
      scrollGroup.addItem(this.texts.getString(11).toUpperCase(),
                          new Rect(0, 0, buttonWidth, fontHeight), 104, true, true);
    }
    screen.addChild(scrollGroup);
    screen.addChild(backButton);
    return screen;
  }

  /**
   * Music volume picker (panel 601, list 602). This panel is only reached from item 103, which
   * exists only when options is non-null.
   */
  private Panel createMusicVolumePanel() {
    Panel screen = new Panel(this.painter, this.display.getRoot().getGraphics());
    screen.setIndex(601);
    screen.setSink(this);
    int fontHeight = MenuScreen.font.getLineHeight();
    int buttonHeight = 5 * fontHeight + this.painter.getItemClip(screen).height;
    int actualY = (GameView.height - buttonHeight) / 2;
    if (actualY < 0) {
      actualY = 0;
    }
    // If the panel would run past the bottom, its height becomes the view height minus one, while
    // the top stays where centring put it.
    if (actualY + buttonHeight >= GameView.height) {
      buttonHeight = GameView.height - 1;
    }
    screen.setBounds(new Rect(MenuScreen.margin, actualY, GameView.width - 2 * MenuScreen.margin, buttonHeight));
    ScrollScreen scrollGroup = new ScrollScreen(this.listPainter, screen.getGraphics());
    scrollGroup.enableAutoScroll(true);
    scrollGroup.setFocusItems(true);
    scrollGroup.setIndex(602);
    scrollGroup.setBounds(this.painter.getItemBounds(screen));
    scrollGroup.setSink(this);
    int buttonWidth = scrollGroup.getBounds().width;
    Widget currentItem = null;
    int actualVolume = this.options.getMusicVolume();
    // One row per entry of SoundSettings.VOLUME_LEVELS, with item ID i + 610. handleCell subtracts
    // 610 to recover the array slot, so for example item 612 means VOLUME_LEVELS[2].
    for (int i = 0; i < SoundSettings.VOLUME_LEVELS.length; i++) {
      if (SoundSettings.VOLUME_LEVELS[i] == 0) {
        scrollGroup.addItem(this.texts.getString(13).toUpperCase(),
                            new Rect(0, 0, buttonWidth, fontHeight), i + 610, true, true);
      } else {
        scrollGroup.addItem(SoundSettings.VOLUME_LEVELS[i] + "%",
                            new Rect(0, 0, buttonWidth, fontHeight), i + 610, true, true);
      }

      // getLast is read right after addItem, so it is the row just added. If several levels equal
      // the current volume, the last of them wins.
      if (actualVolume == SoundSettings.VOLUME_LEVELS[i]) {
        currentItem = scrollGroup.getLast();
      }
    }
    // If no level equals the current volume, currentItem stays null and null is what is passed.
    scrollGroup.setFocus(currentItem);
    screen.addChild(scrollGroup);
    return screen;
  }

  /**
   * Sound effects picker (panel 603, list 604). It is built like the music panel, but the starting
   * focus comes from the effects volume.
   */
  private Panel createSoundVolumePanel() {
    Panel screen = new Panel(this.painter, this.display.getRoot().getGraphics());
    screen.setIndex(603);
    screen.setSink(this);
    int fontHeight = MenuScreen.font.getLineHeight();
    int buttonHeight = 5 * fontHeight + this.painter.getItemClip(screen).height;
    int actualY = (GameView.height - buttonHeight) / 2;
    if (actualY < 0) {
      actualY = 0;
    }
    if (actualY + buttonHeight >= GameView.height) {
      buttonHeight = GameView.height - 1;
    }
    screen.setBounds(new Rect(MenuScreen.margin, actualY, GameView.width - 2 * MenuScreen.margin, buttonHeight));
    ScrollScreen scrollGroup = new ScrollScreen(this.listPainter, screen.getGraphics());
    scrollGroup.enableAutoScroll(true);
    scrollGroup.setFocusItems(true);
    scrollGroup.setIndex(604);
    scrollGroup.setBounds(this.painter.getItemBounds(screen));
    scrollGroup.setSink(this);
    int buttonWidth = scrollGroup.getBounds().width;
    Widget currentItem = null;
    // The rows reuse the 610 base, so handleCell tells the two pickers apart only by list index
    // 602 or 604.
    int actualVolume = this.options.getSfxVolume();
    for (int i = 0; i < SoundSettings.VOLUME_LEVELS.length; i++) {
      if (SoundSettings.VOLUME_LEVELS[i] == 0) {
        scrollGroup.addItem(this.texts.getString(13).toUpperCase(),
                            new Rect(0, 0, buttonWidth, fontHeight), i + 610, true, true);
      } else {
        scrollGroup.addItem(SoundSettings.VOLUME_LEVELS[i] + "%",
                            new Rect(0, 0, buttonWidth, fontHeight), i + 610, true, true);
      }

      if (actualVolume == SoundSettings.VOLUME_LEVELS[i]) {
        currentItem = scrollGroup.getLast();
      }
    }
    scrollGroup.setFocus(currentItem);
    screen.addChild(scrollGroup);
    return screen;
  }

  /**
   * Full-screen text page (panel 201, list 202). The single button has ID 204 either way, so
   * closing always returns to the main menu.
   */
  public final Panel createMessagePanel(String message, boolean backButton) {
    Panel screen = new Panel(this.painter, this.display.getRoot().getGraphics());
    screen.setIndex(201);
    screen.setSink(this);
    Widget button = null;
    if (backButton) {
      // backButton picks a bottom-left button with string 9 or a bottom-right button with string
      // 2.
      button = this.createLeftButton(screen, 204, this.texts.getString(9));
    } else {
      button = this.createRightButton(screen, 204, this.texts.getString(2));
    }
    // Height is the view minus top and bottom margins minus the button height, so the text ends
    // above the button.
    int availableHeight = GameView.height - 2 * MenuScreen.margin - button.getBounds().height;
    screen.setBounds(new Rect(MenuScreen.margin, MenuScreen.margin, GameView.width - 2 * MenuScreen.margin, availableHeight));
    SimplePainter textPainter = new SimplePainter();
    textPainter.setColor(this.bgColor);
    ScrollScreen scrollGroup = new ScrollScreen(textPainter, this.display.getRoot().getGraphics());
    scrollGroup.setIndex(202);
    scrollGroup.setBounds(this.painter.getItemBounds(screen));
    scrollGroup.setSink(this);
    TextLayout tempText = new TextLayout();
    // Wraps the message to the list's inner width; each element of the result is used as a Widget.
    Vector lines = tempText.wrapText(message.toCharArray(), scrollGroup.getBounds().width);
    for (int i = 0; i < lines.size(); i++) {
      // Each wrapped line is added with its own bounds under the shared ID 203.
      scrollGroup.addItem(lines.elementAt(i), ((Widget) lines.elementAt(i)).getBounds(),
                          203, false, false);
    }
    screen.addChild(scrollGroup);
    screen.addChild(button);
    return screen;
  }

  // A centred one-line message with a left and a right soft button.
  private Panel createConfirmPanel(String message, String leftText, String rightText, int leftId, int rightId) {
    Panel screen = new Panel(this.painter, this.display.getRoot().getGraphics());
    screen.setIndex(201);
    screen.setSink(this);
    SpriteTextPainter messagePainter = new SpriteTextPainter();
    messagePainter.setFont(MenuScreen.font);
    messagePainter.setFillColor(this.bgColor);
    // One font line plus the frame chrome, centred vertically with (height - panelHeight) / 2.
    int panelHeight = MenuScreen.font.getLineHeight() + this.painter.getItemClip(screen).height;
    screen.setBounds(new Rect(MenuScreen.margin, (GameView.height - panelHeight) / 2,
                              GameView.width - 2 * MenuScreen.margin, panelHeight));
    ValueItem messageLabel = new ValueItem(messagePainter, false);
    // The message label has no index and no sink, so it only displays.
    messageLabel.setBounds(this.painter.getItemBounds(screen));
    messageLabel.setValue(message.toUpperCase());
    screen.addChild(messageLabel);
    screen.addChild(this.createLeftButton(screen, leftId, leftText));
    screen.addChild(this.createRightButton(screen, rightId, rightText));
    return screen;
  }

  /**
   * Builds a bottom-left soft button and registers it as the parent's header.
   */
  private ValueItem createLeftButton(Panel parent, int cellId, String text) {
    String finalText = text.toUpperCase();
    ValueItem button = new ValueItem(this.formPainter, false);
    button.setIndex(cellId);
    button.setAnimated(true);
    button.setSink(this);
    button.setValue(finalText);
    // The value is set before this call, so the clip size reflects the upper-cased text.
    Rect bounds = this.formPainter.getItemClip(button);
    // Anchored at x 0 with its bottom edge on the view's bottom edge.
    button.setBounds(new Rect(0, GameView.height - bounds.height, bounds.width, bounds.height));
    parent.setHeader(button);
    return button;
  }

  /**
   * Builds the bottom-right mirror of createLeftButton and registers it as the parent's footer.
   */
  private ValueItem createRightButton(Panel parent, int cellId, String text) {
    String finalText = text.toUpperCase();
    ValueItem button = new ValueItem(this.formPainter, false);
    button.setIndex(cellId);
    button.setAnimated(true);
    button.setSink(this);
    button.setValue(finalText);
    Rect bounds = this.formPainter.getItemClip(button);
    // x = view width minus button width puts its right edge on the view's right edge.
    button.setBounds(new Rect(GameView.width - bounds.width, GameView.height - bounds.height, bounds.width, bounds.height));
    parent.setFooter(button);
    return button;
  }

  /**
   * Dispatches on the index of the widget that raised the cell. Most cases act only when the cell
   * weight is 0; the two volume lists also react to weight 13.
   */
  public final void handleCell(Cell selectedCell) {
    // The unlabelled cases below are main menu entries 3 to 10.
    switch (selectedCell.getContent().getIndex()) {
    case 3: {
      if (selectedCell.getWeight() == 0) {
        this.navigator.continueGame();
        break;
      }
      break;
    }
    case 4: {
      if (selectedCell.getWeight() == 0) {
        this.navigator.startNewGame();
        break;
      }
      break;
    }
    case 6: {
      if (selectedCell.getWeight() == 0) {
        MainMidlet.controller.showScreen(this.createSettingsPanel());
        break;
      }
      break;
    }
    case 7: {
      if (selectedCell.getWeight() == 0) {
        MainMidlet.controller.showScreen(this.createMessagePanel(this.texts.getString(14), true));
        break;
      }
      break;
    }
    case 8: {
      if (selectedCell.getWeight() == 0) {

        break;
      }
      break;
    }
    case 9: {
      if (selectedCell.getWeight() == 0) {
        MainMidlet.controller.showScreen(this.createMessagePanel(this.texts.getString(18), true));
        break;
      }
      break;
    }
    case 10: {
      if (selectedCell.getWeight() == 0) {
        MainMidlet.controller.showScreen(this.createConfirmPanel(this.texts.getString(15), this.texts.getString(19),
                                                                 this.texts.getString(20), 301, 302));
        break;
      }
      break;
    }
    // Cases 11 and 12 are the arrows. They look up the group with index 2 in the arrow's parent
    // panel and move its focus back or forward.
    case 11: {
      if (selectedCell.getWeight() == 0) {
        ((WidgetGroup) ((Panel) selectedCell.getContent().getParent()).findById(2)).focusPrevious();
        break;
      }
      break;
    }
    case 12: {
      if (selectedCell.getWeight() == 0) {
        ((WidgetGroup) ((Panel) selectedCell.getContent().getParent()).findById(2)).focusNext();
        break;
      }
      break;
    }
    case 102: {
      if (selectedCell.getWeight() == 0) {
        // The focused row of the settings list decides which volume panel opens, 103 for music and
        // 104 for sound.
        if (((ScrollScreen) selectedCell.getContent()).getFocused().getIndex() == 103) {
          MainMidlet.controller.showScreen(this.createMusicVolumePanel());
        }

        if (((ScrollScreen) selectedCell.getContent()).getFocused().getIndex() == 104) {
          MainMidlet.controller.showScreen(this.createSoundVolumePanel());
        }
        break;
      }
      break;
    }
    // Back from settings. A nonzero current volume is copied into its saved slot first, so a
    // volume of 0 leaves the saved value as it was, and the config is then saved.
    case 106: {
      if (selectedCell.getWeight() == 0) {
        if (this.options != null) {
          if (this.options.getMusicVolume() != 0) {
            this.options.setSavedMusicVolume(this.options.getMusicVolume());
          }

          if (this.options.getSfxVolume() != 0) {
            this.options.setSavedSfxVolume(this.options.getSfxVolume());
          }

          this.options.getConfig().save();
        }

        MainMidlet.controller.showScreen(this.createMainMenu());
        break;
      }
      break;
    }
    // Closing a text page (204), answering the second option of the quit prompt (302) and index
    // 501 all rebuild and show the main menu.
    case 204:
    case 302:
    case 501: {
      if (selectedCell.getWeight() == 0) {
        MainMidlet.controller.showScreen(this.createMainMenu());
        break;
      }
      break;
    }
    // The first option of the quit prompt calls quitGame on any weight, without the weight check
    // the other cases use.
    case 301: {
      this.navigator.quitGame();
      break;
    }
    case 602: {
      // Weight 13 applies the focused music level; weight 0, handled below, goes back to settings.
      if (selectedCell.getWeight() == 13) {
        WidgetGroup group = (ScrollScreen) selectedCell.getContent();
        // This runs only when the list holds at least as many rows as there are levels, before the
        // focused index is turned into an array slot.
        if (group.getChildren().size() >= SoundSettings.VOLUME_LEVELS.length) {
          // The flag is true when music was audible before the change.
          boolean wasSilent = this.options.getMusicVolume() > 0;
          this.options.setMusicVolume(SoundSettings.VOLUME_LEVELS[group.getFocused().getIndex() - 610]);
          // Going from audible to 0 stops all playback. Going from 0 to audible starts music with
          // playMusic(0, -1). A change between two nonzero levels does neither.
          if (wasSilent && this.options.getMusicVolume() == 0) {
            SoundSettings.getPlayer().stopAll();
          }

          if (!wasSilent && this.options.getMusicVolume() > 0) {
            this.options.playMusic(0, -1);
          }
        }
        break;
      }

      // Back to the settings list.
      if (selectedCell.getWeight() == 0) {
        MainMidlet.controller.showScreen(this.createSettingsPanel());
        break;
      }
      break;
    }
    case 604: {
      // Weight 13 applies the focused effects level.
      if (selectedCell.getWeight() == 13) {
        WidgetGroup group = (ScrollScreen) selectedCell.getContent();
        if (group.getChildren().size() >= SoundSettings.VOLUME_LEVELS.length) {
          // Stops all playback if either volume is nonzero, then sets the new level and, if it is
          // nonzero, calls playSound(1, 1) once with that level.
          if (this.options.getMusicVolume() > 0 || this.options.getSfxVolume() > 0) {
            SoundSettings.getPlayer().stopAll();
          }
          this.options.setSfxVolume(SoundSettings.VOLUME_LEVELS[group.getFocused().getIndex() - 610]);
          if (this.options.getSfxVolume() > 0) {
            this.options.playSound(1, 1);
          }
        }
        break;
      }

      if (selectedCell.getWeight() == 0) {
        // When leaving, music is restarted if its volume is nonzero, since choosing an effects
        // level may have stopped it.
        if (this.options.getMusicVolume() > 0) {
          this.options.playMusic(0, -1);
        }
        MainMidlet.controller.showScreen(this.createSettingsPanel());
        break;
      }
      break;
    }
    }
  }
}
