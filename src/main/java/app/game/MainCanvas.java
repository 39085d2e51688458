/*
 * Runs the game on a full-screen canvas that owns the save data, the sound player and a cache of
 * numbered scenes, and passes painting, key and pointer events to the current scene. A background
 * thread updates the current scene about every 40 ms, and switchScene replaces that scene. Both
 * take the lock on MainCanvas.class, and paint raises sceneBusy so a switch waits for a paint in
 * progress. The first paint reads the real screen size, recomputes the static layout and opens
 * scene 6. Level stars and the sound setting are stored as one boolean followed by 60 bytes.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

import audio.SoundPlayer;
import app.graphics.BitmapFont;
import app.graphics.KeyState;
import app.graphics.Rect;
import app.persistence.Persistable;
import app.persistence.RecordStoreSaver;
import render.BorderRenderer;
import app.ui.Screen;

public final class MainCanvas extends GameCanvas implements Persistable, Runnable {

    public static int screenWidth = 0, screenHeight = 0, halfScreenWidth = 0, halfScreenHeight = 0, nativeWidth = 0, nativeHeight = 0;
    private static Thread gameThread = null;
    private static Screen currentScene = null;
    private long lastFrameTime;
    private Screen[] scenes;
    private boolean paused, sceneBusy, sceneSwitching, layoutReady;
    public static int playWidth, playHeight, sideGap, centerOffset, innerOffset, edgeMargin;
    public int selectedPack;
    public int selectedLevel;
    public int[] packStars;
    public static SoundPlayer soundPlayer;
    public BitmapFont font;
    public static boolean pointerHeld;
    public byte[] levelStars;
    public boolean[] levelUnlocked;
    public static RecordStoreSaver saveFile;
    public static Rect viewport;
    public static boolean loadingScreen;
    static {
        screenWidth = 0;
        screenHeight = 0;
        halfScreenWidth = 0;
        halfScreenHeight = 0;
        nativeWidth = 0;
        nativeHeight = 0;
        playWidth = 0;
        playHeight = 0;
        sideGap = 0;
        centerOffset = 0;
        innerOffset = 0;
        edgeMargin = 0;
        pointerHeld = false;
        saveFile = null;
        viewport = null;
        loadingScreen = false;
        String size = "240x320";
        try {
            screenWidth = nativeWidth = (Integer.valueOf(size.substring(0, size.indexOf("x")))).intValue();
            screenHeight = nativeHeight = (Integer.valueOf(size.substring(size.indexOf("x") + 1, size.length()))).intValue();
            halfScreenWidth = screenWidth >> 1;
            halfScreenHeight = screenHeight >> 1;

            computeLayout();

        } catch (Exception exception) {
        }
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Derives the play area and margins from screenWidth alone. At width 240: playWidth 160, half
     * the spare width 40, playHeight 36, edgeMargin 20, sideGap 40 - 20 - 18 = 2, centerOffset 1,
     * innerOffset 0. Widths 480 and 360 use 3/5 and 7/10 instead, so 480 gives 288, 67, 48, 15, 7
     * and 3.
     */
    private static void computeLayout()
    {
        if(screenWidth != 480 && screenWidth != 360)
        {
		playWidth = ((screenWidth * 4) / 6);
		playHeight = (((9 * ((screenWidth - playWidth) >> 1)) / 10) );
		edgeMargin = (((screenWidth) - playWidth) >> 2);
		sideGap = ((((screenWidth) - playWidth) >> 1) - edgeMargin - (playHeight >> 1) );
        }
        else
        {
		playWidth = (screenWidth * 3 / 5);
		playHeight = ((7 * ((screenWidth - playWidth) >> 1)) / 10);
		edgeMargin = (((screenWidth) - playWidth) >> 2);
		sideGap = (((screenWidth - playWidth) >> 1) - edgeMargin - (playHeight >> 1) );
        }
        centerOffset = sideGap >> 1;
        innerOffset = centerOffset >> 1;
    }
    
    /**
     * The update thread starts at once but does nothing until a current scene is set; in this
     * class that first happens from the first paint. levelStars is zeroed before the record store
     * is opened; a missing store is recreated and an existing one is loaded.
     */
    public MainCanvas() {
        super(false);
        selectedPack = 0;
        selectedLevel = 0;
        packStars = new int[3];
        font = null;
        levelStars = new byte[60];
        levelUnlocked = new boolean[60];

        super.setFullScreenMode(true);
        gameThread = new Thread(this);
        gameThread.start();
        scenes = new Screen[9];
        paused = false;
        sceneBusy = false;
        sceneSwitching = false;
        layoutReady = false;

        lastFrameTime = 0L;

        KeyState.canvas = this;

        soundPlayer = new SoundPlayer();
        soundPlayer.load(SoundConfig.trackFiles, SoundConfig.trackGroupsStart, SoundConfig.trackVolumes);
        soundPlayer.applyVolume();
        Assets.loadFonts(new int[]{0});
        font = Assets.fonts[0];
        Assets.loadSprite(12);
        Assets.loadSprite(14);
        Assets.loadSprite(20);
        
        for (int i = 0; i < 60; i++) {
            levelStars[i] = 0;
        }
        saveFile = new RecordStoreSaver("mainRms", this);
        if (!saveFile.exists()) {
            saveFile.recreate();
        } else {
            saveFile.load();
        }
        
        repaint();
        System.out.println("mc init paint");
    }
    
    // Scene creation.
    private Screen createScene(int id)
    {
        switch (id)
        {
            case 1: 
                return new IntroScreen(this);
            case 3:
                return new MainMenuScreen(this);
            case 5:
                return new ScoreScene(this);
            case 4:
                return new GameScene(this);
            case 6:
                return new LogoScreen(this);
            case 0:
                return new MenuScene(this);

            case 8:
                return new LevelSelectScreen(this);
            case 7:
                return new LevelSelectScreen2(this);
          
        }
        return null;
    }

    // Switches to the given scene; while the game scene (4) is built the loading indicator is shown.
    public final void switchScene(int id)
    {
        KeyState.reset();
        if (id == 4) {
            loadingScreen = true;
        }

        boolean fail = false;

        // Scenes are cached by id and reused, except the game scene, which is rebuilt on every
        // switch so each level starts from a new instance.
        try {
            if (scenes[id] == null) {
                scenes[id] = createScene(id);
            } else if (id == 4) {
                scenes[id] = null;
                scenes[id] = createScene(id);
            }
        }
        catch (OutOfMemoryError e) {

        fail = true;
    }

    // On OutOfMemoryError every cached scene is dropped and a collection is requested before one
    // retry; a second failure propagates.
    if (fail)
    {

        for (int k = 0; k < 9; k++) {
            scenes[k] = null;
        }

        System.gc();

        scenes[id] = createScene(id);
    }

        // While this flag is set, paint returns early unless the loading indicator is showing.
        sceneSwitching = true;
        
        // the game thread updates the current scene under the same lock
        synchronized (MainCanvas.class) {
            if (currentScene != null) {
                // Spins until any paint in progress clears sceneBusy, so the old scene is never
                // hidden in the middle of a paint. Holding the lock also keeps run from updating
                // the scene during the swap.
                for (; sceneBusy; System.out.println("wait"));
                currentScene.hide();
                currentScene = null;
                System.gc();
            }

            scenes[id].show();

            currentScene = scenes[id];
        }
        
        sceneSwitching = false;
        if (id == 4) {
            loadingScreen = false;
        }

        repaint();
    }

    private int frameIndex = 0;

     // Advances the loading indicator frame and repaints the viewport.
     public final void flushView()
     {
        // frameIndex cycles 0, 1, 2 and selects which of the three loading dots paint highlights.
        frameIndex++;
        if (frameIndex > 2)
        {
            frameIndex = 0;
        }
        
        // viewport starts null and must be assigned before this runs. serviceRepaints makes the
        // viewport paint finish before flushView returns.
        repaint(viewport.x, viewport.y, viewport.width, viewport.height);
        serviceRepaints();
 
    }
    
    public final void hideNotify()
    {
        
        // The paused flag means repeated hide events do the work only once; showNotify clears it.
        if (paused) {
            return;
        }
        
        paused = true;
        soundPlayer.stopAll();


        GameScene.openMenu();
    }

    public final void showNotify() {
       
        if (!paused) {
            return;
        }

        paused = false;

        // Music is restarted to match the scene. The main menu, score and both level-select scenes
        // share one track, and the game scene picks its track from selectedPack, with pack 0 using
        // track 0.
        if (currentScene != null) {
            if (currentScene == scenes[3] || currentScene == scenes[8] || currentScene == scenes[5] || currentScene == scenes[7]) {
                if (soundPlayer.isEnabled()) {
                    soundPlayer.play(SoundConfig.trackGame3, -1);
                }
            } else if (currentScene == scenes[4]) {
                if (soundPlayer.isEnabled()) {
                    if (selectedPack == 0) {
                        soundPlayer.play(0, -1);
                    } else if (selectedPack == 1) {
                        soundPlayer.play(SoundConfig.trackGame1, -1);
                    } else if (selectedPack == 2) {
                        soundPlayer.play(SoundConfig.trackGame2, -1);
                    }
                }
            }
        }



        // Both HUD areas are flagged for a full redraw on return to the foreground.
        GameScene.repaintTopHud = true;
        GameScene.repaintBottomHud = true;

    }

    public final void run()
    {
        Thread current = Thread.currentThread();

        
        // The loop ends once gameThread refers to another thread. Updates run at most every 40 ms,
        // about 25 per second, and lastFrameTime is taken after the update, so each gap is
        // measured from the end of the previous update.
        while (current == gameThread) {
            Thread.yield();
            if (System.currentTimeMillis() - lastFrameTime >= 40L)
            {
                synchronized (MainCanvas.class)
                {
                    if (currentScene != null)
                    {
                        currentScene.update();
                    }
                }
               
                lastFrameTime = System.currentTimeMillis();
            }
        }
    }

    public final void paint(Graphics g)
    {

        
        // While the game scene is being built, only the framed viewport and three dots are drawn.
        // The dots are one sprite width apart around the centre: with width 10 and centre 120 they
        // sit at x 105, 115 and 125, and the one at frameIndex uses frame 1.
        if (loadingScreen) {
            BorderRenderer.drawFramed(g, Assets.sprites[12], viewport);
            for (int i = 0; i < 3; i++) {

                if (i == frameIndex) {
                    Assets.sprites[20].setFrame(1);
                } else {
                    Assets.sprites[20].setFrame(0);
                }

                switch (i) {
                    case 0:
                        Assets.sprites[20].setPosition(viewport.getCenterX() - (Assets.spriteWidths[20] >> 1) - Assets.spriteWidths[20], viewport.getCenterY());
                        break;
                    case 1:
                        Assets.sprites[20].setPosition(viewport.getCenterX() - (Assets.spriteWidths[20] >> 1), viewport.getCenterY());
                        break;
                    case 2:
                        Assets.sprites[20].setPosition(viewport.getCenterX() + (Assets.spriteWidths[20] >> 1), viewport.getCenterY());
                        break;
                }

                Assets.sprites[20].paint(g);

            }

            return;
        }
        
        if (sceneSwitching)
        {
            return;
        }
                
        // The first paint replaces the assumed 240x320 with the real clip size, recomputes the
        // layout and opens scene 6. The native size keeps its parsed value.
        if (!layoutReady)
        {
            screenHeight = g.getClipHeight();
            screenWidth = g.getClipWidth();
            halfScreenWidth = screenWidth >> 1;
            halfScreenHeight = screenHeight >> 1;
            
            layoutReady = true;
            
            computeLayout();
            
            switchScene(6);
        }

        // When the actual orientation differs from the native one, a placeholder screen is drawn
        // instead of the scene.
        if 
            ((nativeWidth < nativeHeight && screenWidth > screenHeight) ||
                (nativeWidth > nativeHeight && screenWidth < screenHeight))
        {
            drawLoadingScreen(g);
            return;
        }
        
        if (currentScene != null) {
            // sceneBusy tells switchScene to wait until this paint finishes.
            sceneBusy = true;
            currentScene.paint(g);

            sceneBusy = false;
        }
    }
    
     public final void requestRedraw()
     {
              repaint();
    }
    
    /**
     * Clears the screen to black. Image 6 is loaded on the first call and drawn, centred, only on
     * later calls.
     */
    private static void drawLoadingScreen(Graphics graphics)
    {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0x0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if (Assets.images[6] == null)
        {
           Assets.loadImage(6);
        }
        else
        {
            graphics.drawImage(Assets.images[6], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
        
    }
    
    protected final void keyPressed(int keyCode)
    {
        // KeyState records the press before the scene sees it, and keyReleased clears it only
        // after the scene's handler, so the key reads as held inside both handlers.
        KeyState.updateKeys(keyCode);
        if (currentScene != null)
        {
            currentScene.keyPressed(keyCode);
        }
    }

    protected final void keyReleased(int keyCode)
    {
        if (currentScene != null) {
            currentScene.keyReleased(keyCode);
        }
        KeyState.releaseKeys(keyCode);
    }

    protected final void pointerPressed(int x, int y)
    {
        pointerHeld = true;
        if (currentScene != null) {
            currentScene.pointerPressed(x, y);

        }
    }

    protected final void pointerDragged(int x, int y) {
        if (currentScene != null) {
            currentScene.pointerDragged(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        if (currentScene != null) {
            currentScene.pointerReleased(x, y);
        }
    }

    /**
     * 0 and 1 map to themselves, and any i of 2 or more maps to 2i - 1: 2 gives 3, 3 gives 5, 4
     * gives 7.
     */
    public static int expandIndex(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 1;
        } else {
            return (i << 1) - 1;
        }
    }
  
    public final int totalStars()
    {
        int i = 0;
        for (int j = 0; j < levelStars.length; j++) {
            i += levelStars[j];
        }

        return i;
    }

    /**
     * Writes the sound flag, then 60 star bytes; readState and writeDefaultState must keep the
     * same order and count. Any failure, checked or not, is rethrown unchanged.
     */
    public final void writeState(DataOutputStream dataoutputstream)
    {
        try
        {
            System.out.println("saving");

            dataoutputstream.writeBoolean(soundPlayer.isEnabled());

            for (int i = 0; i < 60; i++) {

                System.out.println("saving: " + levelStars[i]);
                dataoutputstream.writeByte(levelStars[i]);

            }


        }
        catch (Throwable throwable)
        {
            throw rethrowUnchecked(throwable);
        }
    }

    public final void readState(DataInputStream datainputstream)
    {
        try
        {
            System.out.println("loading");

            soundPlayer.setEnabled(datainputstream.readBoolean());

            for (int i = 0; i < 60; i++)
            {
                levelStars[i] = datainputstream.readByte();

            }

        }
        catch (Throwable throwable)
        {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * The default record has sound on and zero stars for all 60 levels.
     */
    public final void writeDefaultState(DataOutputStream dataoutputstream) {
        try
        {
            System.out.println("creating");
            dataoutputstream.writeBoolean(true);

            for (int i = 0; i < 60; i++)
            {
                dataoutputstream.writeByte(0);
            }
        }
        catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * The cast to the type parameter lets a checked exception leave methods that declare none,
     * because T is inferred as unchecked at the call site. The RuntimeException return is never
     * produced; it only lets callers write throw so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t)
            throws T {
        throw (T) t; // Note: just "throw t" won't work here!
    }

    public static void log(String msg) {
       System.out.println("\t[MLOG]" + msg);
    }
      
}
