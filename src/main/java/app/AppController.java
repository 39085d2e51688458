/*
 * Drives the app's screen flow on one GameView panel stack. Each Cell event is routed first by the
 * sender's index and then by the cell's weight. The senders are the root (0), the flag buttons
 * (101–106), the sound question (30000), the splash (40000) and the resume menu (80000). The
 * normal path is language grid, then sound question, then splash carousel, then the MenuScreen
 * main menu; GameScreen builds the game scene. The chosen language lives in the static
 * resourcePrefix and is handed to both screens. The paused flag makes repeated pause or resume
 * calls act once.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import app.event.Cell;
import app.event.CellListener;
import app.scene.GameView;
import app.scene.Panel;
import app.scene.Rect;
import app.scene.ValueItem;
import app.view.ElementRenderer;
import app.view.FramePainter;
import ui.screen.ImageCarousel;
import ui.screen.MainMenu;
import ui.screen.OptionsMenu;
import ui.theme.AlternateTheme;
import ui.theme.DefaultRenderer;
import ui.theme.DefaultTheme;
import unnamed.BundleManager;

public final class AppController implements CellListener {
    /**
     * Flags are loaded in this order, so the flag at array position i becomes the button with
     * index 101 + i, and each index has its own language case in handleCell.
     */
    private static String enFlagPath = "/lang_en.png";
    private static String deFlagPath = "/lang_de.png";
    private static String frFlagPath = "/lang_fr.png";
    private static String esFlagPath = "/lang_es.png";
    private static String ptFlagPath = "/lang_pt.png";
    private static String trFlagPath = "/lang_tr.png";

    private MIDlet midlet = null;
    private GameView gameCanvas = null;
    private MenuScreen menuScreen = null;
    private GameScreen gameScreen = null;
    /**
     * Shared with both screens. quitGame sets it to null, and most sound calls below check it for
     * null first.
     */
    SoundSettings soundSettings = null;

    /**
     * Starts as "/" and becomes a "/lang/xx/" path once a flag is chosen. It is passed to every
     * OptionsMenu and MainMenu built here.
     */
    private static String resourcePrefix = "/";
    private boolean paused = false;
    /**
     * Set to 10 when the resume menu is confirmed. Each tickCountdown call lowers it, and music
     * restarts on the call where it is 1.
     */
    private static int musicCountdown = 0;

    /**
     * The root gets index 0 and this controller as its sink, so root events arrive in case 0 of
     * handleCell. SoundSettings is created before the two screens so both can be given it, and the
     * canvas is made current last.
     */
    public AppController(MIDlet midlet) {
        this.midlet = midlet;

        this.gameCanvas = new GameView(new FramePainter(), this);
        this.gameCanvas.getRoot().setIndex(0);
        this.gameCanvas.getRoot().setSink(this);

        this.soundSettings = new SoundSettings();

        this.menuScreen = new MenuScreen(midlet, gameCanvas, this);
        this.menuScreen.setSoundSettings(soundSettings);

        this.gameScreen = new GameScreen(midlet, gameCanvas, this);
        this.gameScreen.setSoundSettings(soundSettings);

        Display.getDisplay(this.midlet).setCurrent(this.gameCanvas);
    }

    /**
     * Calls setCurrent only when some other Displayable is showing; startApp calls it on every
     * start after the first.
     */
    public final void restoreDisplay() {
        if (Display.getDisplay(midlet).getCurrent() != gameCanvas) {
            Display.getDisplay(midlet).setCurrent(gameCanvas);
        }
    }

    /**
     * Any Throwable is swallowed, so an image that cannot be loaded comes back as null instead of
     * an exception. The path is passed through BundleManager.rewriteResource1 before loading.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(BundleManager.rewriteResource1(path));
        } catch (Throwable t) {
        }
        return image;
    }

    /**
     * Full-screen sound question with index 30000, so its answer lands in case 30000 of
     * handleCell. One renderer serves the normal, hover and pressed states, so the look does not
     * change with state.
     */
    private Panel buildSoundQuestion() {
        FramePainter painter = new FramePainter();
        painter.setColor(0);

        ElementRenderer renderer = new ElementRenderer();
        renderer.setFont(Font.getFont(0, 1, 16));
        renderer.setUnselectedBackground(0);

        DefaultTheme theme = new DefaultTheme();
        theme.setDefaultRenderer(painter);
        theme.setNormalRenderer(renderer);
        theme.setHoverRenderer(renderer);
        theme.setPressedRenderer(renderer);

        OptionsMenu menu = new OptionsMenu(midlet, theme, gameCanvas.getRoot().getGraphics(), resourcePrefix);
        menu.setBounds(new Rect(0, 0, GameView.width, GameView.height));
        menu.setIndex(30000);
        menu.setSink(this);

        return menu;
    }

    /**
     * Full-screen carousel of two images with index 40000, stepping at the canvas frameDelay. Its
     * weight-0 cell opens the main menu.
     */
    private Panel buildSplash() {
        FramePainter painter = new FramePainter();
        painter.setColor(0);

        DefaultRenderer renderer = new DefaultRenderer();
        renderer.setDelegate(painter);

        ImageCarousel carousel = new ImageCarousel(renderer, gameCanvas.getRoot().getGraphics(), new String[]{"/l.png", "/s.png"});
        carousel.setBounds(new Rect(0, 0, GameView.width, GameView.height));
        carousel.setIndex(40000);
        carousel.setSink(this);
        carousel.setPeriod(this.gameCanvas.frameDelay);

        return carousel;
    }

    /**
     * Each screen is updated only if it has already been created.
     */
    private void setLanguage(String prefix) {
        resourcePrefix = prefix;

        if (gameScreen != null) {
            gameScreen.setBundlePath(resourcePrefix);
        }

        if (menuScreen != null) {
            menuScreen.setLanguage(resourcePrefix);
        }
    }

    /**
     * The sender's index picks the case and the weight picks the action. For the root, 21 opens
     * the language grid, 20 pauses and 19 resumes. Weight 18 returns early when full screen is set
     * and otherwise does nothing.
     */
    public final void handleCell(Cell cell) {
        switch (cell.getContent().getIndex()) {
            case 0:
                if (cell.getWeight() == 21) { // LANGUAGE SELECT
                    FramePainter painter = new FramePainter();
                    painter.setColor(0);
                    ElementRenderer renderer = new ElementRenderer();
                    renderer.setUnselectedBackground(0);
                    renderer.setSelectedBackground(65280);

                    Panel panel = new Panel(painter, this.gameCanvas.getRoot().getGraphics());
                    panel.setIndex(50000);
                    panel.setBounds(new Rect(0, 0, GameView.width, GameView.height));
                    panel.setSink(this);

                    Image[] images = {
                            loadImage(enFlagPath),
                            loadImage(deFlagPath),
                            loadImage(frFlagPath),
                            loadImage(esFlagPath),
                            loadImage(ptFlagPath),
                            loadImage(trFlagPath)
                    };

                    // Buttons are the first flag's size plus 4 pixels, and the leftover space is
                    // split into 3 column gaps and 4 row gaps. Example: a 240x320 screen with
                    // 40x28 flags gives 44x32 buttons, columnWidth (240-88)/3 = 50 and rowHeight
                    // (320-96)/4 = 56.
                    int btnWidth = images[0].getWidth() + 4;
                    int btnHeight = images[0].getHeight() + 4;
                    int globalWidth = GameView.width;
                    int globalHeight = GameView.height;
                    int columnWidth = (globalWidth - btnWidth * 2) / 3;
                    int rowHeight = (globalHeight - btnHeight * 3) / 4;

                    for (int i = 0; i < 6; i++) {
                        ValueItem item = new ValueItem(renderer, true);
                        item.setIndex(101 + i);
                        item.setValue(images[i]);
                        // i % 2 picks the column and i / 2 the row, giving 2 columns by 3 rows.
                        // Example with the numbers above: i = 3 is column 1, row 1, so x = 50*2 +
                        // 44 = 144 and y = 56*2 + 32 = 144.
                        item.setBounds(new Rect(columnWidth * (1 + i % 2) + btnWidth * (i % 2),
                                rowHeight * (1 + i / 2) + btnHeight * (i / 2), btnWidth, btnHeight));
                        item.setSink(this);
                        panel.addChild(item);

                        // Focus starts on the first flag, button 101.
                        if (i == 0) {
                            panel.setFocus(item);
                        }
                    }

                    this.gameCanvas.push(panel);
                } else if (cell.getWeight() == 18) {
                    if (GameView.isFullScreenSet()) {
                        return;
                    }
                } else if (cell.getWeight() == 20) {
                    pauseGame();
                } else if (cell.getWeight() == 19) {
                    resumeGame();
                }
                break;

            // A weight-0 flag event sets the language and replaces the grid with the sound
            // question, or with the splash when soundSettings is null.
            case 101:
                if (cell.getWeight() == 0) {
                    this.setLanguage("/lang/en/");
                    this.gameCanvas.pop();
                    this.gameCanvas.push(this.soundSettings == null ? this.buildSplash() : this.buildSoundQuestion());
                }
                break;
            case 102:
                if (cell.getWeight() == 0) {
                    this.setLanguage("/lang/de/");
                    this.gameCanvas.pop();
                    this.gameCanvas.push(this.soundSettings == null ? this.buildSplash() : this.buildSoundQuestion());
                }
                break;
            case 103:
                if (cell.getWeight() == 0) {
                    this.setLanguage("/lang/fr/");
                    this.gameCanvas.pop();
                    this.gameCanvas.push(this.soundSettings == null ? this.buildSplash() : this.buildSoundQuestion());
                }
                break;
            case 104:
                if (cell.getWeight() == 0) {
                    this.setLanguage("/lang/es/");
                    this.gameCanvas.pop();
                    this.gameCanvas.push(this.soundSettings == null ? this.buildSplash() : this.buildSoundQuestion());
                }
                break;
            case 105:
                if (cell.getWeight() == 0) {
                    this.setLanguage("/lang/pt/");
                    this.gameCanvas.pop();
                    this.gameCanvas.push(this.soundSettings == null ? this.buildSplash() : this.buildSoundQuestion());
                }
                break;
            case 106:
                this.setLanguage("/lang/tr/");
                this.gameCanvas.pop();
                this.gameCanvas.push(this.soundSettings == null ? this.buildSplash() : this.buildSoundQuestion());
                break;

            // A confirmed answer restores the saved volumes; otherwise both volumes become 0. The
            // choice is then saved and the splash replaces the question.
            case 30000:
                if (cell.getWeight() == 0) {
                    if (((OptionsMenu) cell.getContent()).isConfirmed()) {
                        this.soundSettings.setMusicVolume(this.soundSettings.getSavedMusicVolume());
                        this.soundSettings.setSfxVolume(this.soundSettings.getSavedSfxVolume());
                    } else {
                        this.soundSettings.setMusicVolume(0);
                        this.soundSettings.setSfxVolume(0);
                    }

                    this.soundSettings.getConfig().save();
                    this.gameCanvas.pop();
                    this.gameCanvas.push(this.buildSplash());
                }
                break;

            case 40000:
                // Acts only while the splash is the top panel, so a cell from a carousel with
                // another panel above it does not push a second menu.
                if (cell.getWeight() == 0 && this.gameCanvas.top() == cell.getContent()) {
                    if (this.soundSettings != null) {
                        this.soundSettings.playMusic(0, -1);
                    }

                    // The extra main-menu entry is shown only when saves exist.
                    this.menuScreen.setShowExtra(GameScreen.savesExist());
                    this.gameCanvas.push(this.menuScreen.createMainMenu());
                }
                break;

            // 80000 is the resume menu pushed by resumeGame. Confirming pops it, and first arms
            // the music countdown when a player exists and the top panel is neither the sound
            // question nor the language grid. Declining quits.
            case 80000:
                if (cell.getWeight() == 0) {
                    if (((MainMenu) cell.getContent()).isConfirmed()) {
                        if (!(SoundSettings.getPlayer() == null || this.gameCanvas.top().getIndex() == 30000 || this.gameCanvas.top().getIndex() == 50000)) {
                            musicCountdown = 10;
                        }

                        this.gameCanvas.pop();
                    } else {
                        this.quitGame();
                    }
                }
        }
    }

    /**
     * Stops all sound, loads the stored game state and shows a fresh game scene.
     */
    public final void continueGame() {
        if (this.soundSettings != null) {
            SoundSettings.getPlayer().stopAll();
        }

        GameScreen.loadStores();
        this.showScreen(this.gameScreen.createGameScene());
    }

    /**
     * Same as continueGame except the stores are reset instead of loaded.
     */
    public final void startNewGame() {
        if (this.soundSettings != null) {
            SoundSettings.getPlayer().stopAll();
        }

        GameScreen.resetStores();
        this.showScreen(this.gameScreen.createGameScene());
    }

    /**
     * Setting soundSettings to null makes the later null checks skip sound.
     */
    public final void quitGame() {
        if (this.soundSettings != null) {
            SoundSettings.getPlayer().stopAll();
            this.soundSettings = null;
        }

        MainMidlet.quit();
    }

    public final void showMainMenu() {
        if (this.soundSettings != null) {
            this.soundSettings.playMusic(0, -1);
        }

        // Stores are saved before savesExist is asked, so the menu reflects the game just left.
        GameScreen.saveStores();
        this.menuScreen.setShowExtra(GameScreen.savesExist());
        this.showScreen(this.menuScreen.createMainMenu());
    }

    public final void showBankBroken() {
        if (this.soundSettings != null) {
            this.soundSettings.playMusic(0, -1);
        }

        // Shows a message panel with text 1 from gameScreen; showGameOver does the same with text
        // 2.
        this.showScreen(menuScreen.createMessagePanel(this.gameScreen.getText(1), false));
    }

    public final void showGameOver() {
        if (this.soundSettings != null) {
            this.soundSettings.playMusic(0, -1);
        }

        this.showScreen(this.menuScreen.createMessagePanel(this.gameScreen.getText(2), false));
    }

    /**
     * A second call while already paused does nothing. Only when the top panel has index 10000 is
     * the game saved and the main menu shown.
     */
    public final void pauseGame() {
        if (this.paused) {
            return;
        }

        this.paused = true;
        if (SoundSettings.getPlayer() != null) {
            SoundSettings.getPlayer().stopAll();
        }

        if (this.gameCanvas.top().getIndex() == 10000) {
            GameScreen.saveStores();
            this.menuScreen.setShowExtra(GameScreen.savesExist());
            this.showScreen(this.menuScreen.createMainMenu());
        }
    }

    /**
     * When the top panel has index 20000, a resume menu with index 80000 is pushed, and case 80000
     * of handleCell handles its answer. The splash is invalidated if it is still on the stack.
     */
    public final void resumeGame() {
        if (!this.paused) {
            return;
        }

        this.paused = false;
        if (this.gameCanvas.top().getIndex() == 20000) {
            FramePainter painter = new FramePainter();
            painter.setColor(0);

            ElementRenderer renderer = new ElementRenderer();
            renderer.setFont(Font.getFont(0, 1, 16));
            renderer.setUnselectedBackground(0);

            AlternateTheme theme = new AlternateTheme();
            theme.setDefaultRenderer(painter);
            theme.setNormalRenderer(renderer);
            theme.setHoverRenderer(renderer);
            theme.setPressedRenderer(renderer);

            MainMenu menu = new MainMenu(this.midlet, theme, this.gameCanvas.getRoot().getGraphics(), resourcePrefix);
            menu.setBounds(new Rect(0, 0, GameView.width, GameView.height));
            menu.setIndex(80000);
            menu.setSink(this);

            this.gameCanvas.push(menu);
        }

        if (this.gameCanvas.findPanel(40000) != null) {
            this.gameCanvas.findPanel(40000).invalidate();
        }
    }

    /**
     * Example: starting at 10, the tenth call sees 1, stops all sound and plays music. If
     * playMusic returns false, the value is reset to 10 and then decremented to 9, so the retry
     * comes every 9 calls.
     */
    public final void tickCountdown() {
        if (musicCountdown > 0) {
            if (musicCountdown == 1) {
                SoundSettings.getPlayer().stopAll();
                if (!this.soundSettings.playMusic(0, -1)) {
                    musicCountdown = 10;
                }
            }

            --musicCountdown;
        }

    }

    /**
     * The current top panel's listener is removed before it is popped, so it sends no further
     * cells. The new screen is pushed once the splash (index 40000) is on top.
     */
    public final void showScreen(Panel screen) {
        this.gameCanvas.top().attachListener((CellListener) null);
        this.gameCanvas.pop();

        while (this.gameCanvas.top().getIndex() != 40000) {
            System.out.println("A");
        }

        this.gameCanvas.push(screen);
    }
}
