/*
 * Runs the level screen of a grid-shooting game. show() loads the chosen pack's art and reads a
 * binary level resource into Board.tiles and CellGrid. It then lays out every HUD, pause-menu and
 * result rectangle and pre-renders the top and bottom HUD images. update() turns held keys and
 * touch flags into ShotController calls and advances bullets. Once no items remain and no bullets
 * fly, it grades the score against three thresholds and saves stars. paint() draws cells, HUDs,
 * bullets, the power panel and an overlay chosen by the shared state (1 playing, 2 paused, 3
 * result). Key and pointer handlers move menuCursor, which holds a panels index directly.
 */
package app.game;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.BundleManager;

import app.ui.Screen;
import app.graphics.FixedMath;
import app.graphics.KeyState;
import app.graphics.Rect;
import app.graphics.RandomUtil;
import app.graphics.SpritePool;
import app.text2.WrappedText;
import render.BorderRenderer;

/**
 * Instance fields hold the layout and assets of one session, while state, score, collectedCount,
 * the per-cell animation arrays and the particle sprites are static. Values written through one
 * instance, or through the static helpers openMenu, finishLevel and updateProgressText, are
 * therefore seen by every caller.
 */
public final class GameScene implements Screen {

    /* ── HUD panel indices ── */
    private static final int PNL_SCORE       = 0;
    /**
     * The indices double as menu cursor values. The pause menu loops over 2 to 5 and the result
     * screen over 7 to 9, and the keyboard wrap-around uses those same bounds, so the numbering
     * must stay contiguous within each group.
     */
    private static final int PNL_MENU_BTN    = 1;
    private static final int PNL_RESUME      = 2;
    private static final int PNL_RESTART     = 3;
    private static final int PNL_SOUND       = 4;
    private static final int PNL_MAIN_MENU   = 5;
    private static final int PNL_RESULT      = 6;
    private static final int PNL_RESULT_MENU = 7;
    private static final int PNL_RETRY       = 8;
    private static final int PNL_NEXT        = 9;
    private static final int PNL_BOTTOM_BAR  = 10;
    private static final int PNL_LEFT_BTN    = 11;
    private static final int PNL_RIGHT_BTN   = 12;
    private static final int PNL_FIRE_BTN    = 13;
    private static final int PNL_STATUS      = 14;
    // Enlarged touch areas for the HUD buttons
    private Rect leftArrowArea   = null;
    /**
     * Each of these areas starts as a copy of a button panel and is then enlarged. Height is
     * doubled and the area is re-anchored to the screen bottom, or for the pause button both sides
     * are doubled and it is centred on the button. A touch just outside the drawn frame still
     * hits.
     */
    private Rect rightArrowArea  = null;
    private Rect menuArea        = null;
    private Rect pauseButtonArea = null;

    /* ── layout ── */
    private Rect[] panels  = new Rect[15];
    /**
     * Clip rectangle for the play field between the top HUD and the bottom bar. paint uses it for
     * bullets and particles, and for cells on every frame except a full repaint.
     */
    private Rect viewArea = null;
    private MainCanvas app;
    /**
     * Shared static game phase: 1 playing, 2 paused, 3 result screen. show and loadLevel reset it
     * to 1, openMenu and the right soft key move it to 2, and update moves it to 3 when the level
     * runs out.
     */
    private static int  state = 1;    // 1 = PLAYING, 2 = PAUSED, 3 = GAMEOVER
    private int levelIndex;
    /**
     * The three thresholds are read in this order from the level file. Grading and the star bar
     * compare the score against them in ascending order, so a level file is expected to list them
     * from lowest to highest.
     */
    private int threshold1 = 0;  /* score threshold for 1 star */
    private int threshold2 = 0;  /* score threshold for 2 stars */
    private int threshold3 = 0;  /* score threshold for 3 stars */
    /**
     * Set together with the result message in update and read by the result overlay to choose how
     * many stars animate on.
     */
    private int resultTier = 0;  /* number of stars earned, 0-3 */

    /* ── sprites ── */
    private Sprite acornSprite       = null;
    private Sprite bombSprite        = null;
    private Sprite woodSprite        = null;
    private Sprite freezeSprite      = null;
    private Sprite fruitSprite       = null;
    private Sprite fruitAltSprite    = null;   // drawn on the randomly picked blink cell
    private Sprite honeySprite       = null;
    private Sprite iceSprite         = null;
    private Sprite marshmallowSprite = null;
    private Sprite rockSprite        = null;
    private Sprite tripleShotSprite  = null;

    /* ── images ── */
    private Image   backgroundImage = null;
    private Sprite  wormSprite      = null;
    private Image   bottomBarImage  = null;
    private Image   timerImage      = null;
    private Image   timerFillImage  = null;
    private Image   topHudImage     = null;
    private Image   bottomHudImage  = null;
    /**
     * Cached heights of the pre-rendered HUD slabs. The top one bounds the clip when the top HUD
     * is repainted, and the bottom one centres the menu icon on the power panel.
     */
    private int     topHudHeight    = 0;
    private int     bottomHudHeight = 0;

    /**
     * Exposed as public statics. show assigns them from sprite slots 17 and 18 and hide sets them
     * back to null.
     */
    public static Sprite stoneParticles = null;
    public static Sprite woodParticles  = null;

    /**
     * Top-left corner of the star progress bar. show computes it to sit left of the menu button
     * and vertically centred in the top HUD panel.
     */
    private static int timerX = -1, timerY = -1;
    private int  timerFillWidth = -1, timerFillHeight  = -1;
    private int  timerCenterY   = -1;
    /**
     * A third of the bar image width; the star markers sit at one, two and three segments from
     * timerX. Example: a 90 pixel bar gives 30, placing markers centred at x+30, x+60 and x+90.
     */
    private int  timerSegmentWidth  = -1;
    private int  bottomBarWidth  = -1, bottomBarHeight = -1;
    private int  wormWidth  = -1, wormHeight = -1;
    private int  wormHalfWidth  = -1, wormHalfHeight = -1;
    private int  acornWidth  = -1, acornHeight = -1;
    private int  acornHalfWidth  = -1, acornHalfHeight = -1;

    /* ── gameplay state ── */
    private int     cellWidth = -1, cellHeight  = -1;
    private int     cellHalfWidth = -1, cellHalfHeight = -1;
    private int     gridCols  = -1, gridRows  = -1;
    /**
     * Half width and half height of each item sprite, indexed by its sprite slot 0 to 10.
     * Subtracting them from a cell centre places the sprite centred on that cell.
     */
    private int[]   spriteOffsetX;
    private int[]   spriteOffsetY;
    /**
     * Screen-space centre of every cell, indexed row*gridCols+col. They are filled once in show
     * and reused by loadLevel, which keeps the same grid size.
     */
    private int[]   cellScreenX;
    private int[]   cellScreenY;
    /**
     * Item count read from the level file. collectedCount rises by one each time fireVolley
     * returns true, and the difference is both the remaining count shown in the HUD and the
     * level-end test in update.
     */
    private static int totalItems     = 0;
    public static int collectedCount = 0;
    public static int score = 0;
    /**
     * Board.countFlagged() on the freshly loaded tiles. finishLevel compares the score with it to
     * end the level early.
     */
    private static int totalTarget = 0;
    /**
     * Char array given to the bitmap font as remaining/total. It is rebuilt as a new array
     * whenever collectedCount changes.
     */
    private static char[] progressChars = null;
    /**
     * Set only when the run ends with the score at or above threshold1. The result screen uses it
     * to choose the passed or failed headline and to allow the NEXT button.
     */
    private boolean levelEnded = false;
    /**
     * Width and height of each of the three result buttons. gapX splits the result panel width
     * into three buttons with centerOffset between them.
     */
    private int     gapX = 0, gapY = 0;
    /** Per-cell frame counters of the fire animation: index=row*gridCols+col, -1=inactive */
    public static int[] fireFrames = null;
    /** Per-cell frame counters of the spark animation: index=row*gridCols+col, -1=inactive */
    public static int[] sparkFrames = null;
    /** Cached dimensions of the smoke sprite */
    private int smokeWidth = -1, smokeHeight = -1;
    /**
     * Half sizes of the smoke sprite. Both the fire and the spark cell animations are centred with
     * these values.
     */
    private int smokeHalfWidth = -1, smokeHalfHeight = -1;
    /** Per-cell rock hit animation frames: -1 = inactive; otherwise current frame */
    public static int[] rockHitFrames = null;
    /** Per-cell wood hit animation frames: -1 = inactive; otherwise current frame */
    public static int[] woodHitFrames = null;


    /* ── HUD slide animation ── */
    private Image  progressFillImage = null;
    /**
     * levelEndImage is the frame of the power bar baked into bottomHudImage, and progressFillImage
     * is the fill drawn over it with a width that grows with charge.
     */
    private Image  levelEndImage     = null;
    /**
     * introDone true means the power panel is hidden. slideState is 0 idle, 1 sliding up or 2
     * sliding down, moving 16 pixels per painted frame.
     */
    private boolean introDone         = true;
    private int    slideState        = 0;
    /**
     * Vertical reference under the result panel's star row. Stars are drawn with their bottom edge
     * on it, and the headline is placed above it.
     */
    private int    messageY         = -1;
    private char[] levelEndChars     = null;
    /**
     * Counts painted frames on the result screen and stops at 50. Stars light at 10, 20 and 30, so
     * each spark burst fires exactly once.
     */
    private int     animTimer          = 0;

    // spark particle parameters
    private static int   sparkSpread   = 20;
    /**
     * Inputs to spawnSparks for the eight particles of each result-star burst: base velocities and
     * spreads, lifetime in frames, colour, size and radius as passed to SpritePool.addParticle.
     */
    private static int   sparkGravity  = -50;
    private static int   sparkDrift    = 1;
    private static int   sparkLifetime = 12;
    private static int   sparkColor    = 0xFFD700;
    private static int   sparkSize     = 4;
    private static int   sparkRadius   = 40;

    /* ── menu overlay state ── */
    private static int menuCursor = -1;
    /**
     * Gap in pixels between the bottom of the power panel and the power bar, tuned per platform in
     * show.
     */
    private int messageOffsetY = 0;
    /**
     * Public static dirty flags. Anything that changes HUD content sets them, and paint clears
     * each one after redrawing that HUD.
     */
    public static  boolean repaintBottomHud  = true;
    public static  boolean repaintTopHud  = true;

    /* ── dirty-rect clip rectangles ── */
    private Rect     bottomHudClip  = null;
    /**
     * Wraps the result message to the width of messageArea. update replaces its text with the
     * score shortfall for the next star.
     */
    private WrappedText  messageBox   = null;
    /**
     * Two font lines high, inset by sideGap, at the bottom of the result panel.
     */
    private Rect     messageArea    = null;
    /**
     * One-shot trigger. update saves stars on the first tick after a win and then clears it, so
     * the save runs once per result.
     */
    private boolean  levelWon       = false;
    /**
     * True when the level was passed and the star total unlocks the next level. Only then is the
     * NEXT button framed and labelled.
     */
    private boolean  bonusAvailable = false;
    /**
     * Set when the result is reached on level 59. It hides the NEXT label and the wrapped message
     * and shows the closing image and text instead.
     */
    private boolean  isFinalLevel   = false;

    /* ── animation ── */
    private int blinkCounter  = 0;
    private int blinkInterval = 1;
    /**
     * Redrawn each pass from RandomUtil.nextBounded(1000). A cell shows its alternate frame only
     * when this value equals its index, so on small grids most passes highlight no cell.
     */
    private int     hoveredCell    = 0;
    /**
     * When true, the next paint clips to the whole screen instead of viewArea and then clears the
     * flag. show and loadLevel set it so a new level is drawn in full.
     */
    private boolean fullRepaint    = true;

    /* ── held-input state ── */
    private boolean  slideActive     = false;
    private boolean  fireHeld        = false;
    private boolean  leftHeld        = false;
    private boolean  rightHeld       = false;
    public static boolean soundEnabled;

    /**
     * Stores the canvas; loading and layout all happen in show().
     */
    public GameScene(MainCanvas app) { this.app = app; }

    /* ── lifecycle ── */

    public final void show() {
        // Menu data must be loaded first because levelEndChars here and messageBox later both read
        // string 7 of Assets.menuData[0].
        Assets.loadMenu();
        levelEndChars = Assets.menuData[0].getString(7).toCharArray();
        isFinalLevel = false;
        resultTier = 0;
        // Bullets from a previous session are cleared before the launcher is reconfigured for the
        // new level.
        ShotController.clearBullets();

        /* ── asset ID selection based on the chosen pack ── */
        int bgId = -1, bottomBarId = -1;
        // Pack to theme-art mapping. loadLevel and hide repeat it, and all copies must match so
        // the ids unloaded are the ones that were loaded. Packs 0 and 2 share the same bar art.
        switch (app.selectedPack) {
            case 0: bgId = 2; bottomBarId = 30; break;
            case 1: bgId = 3; bottomBarId = 31; break;
            case 2: bgId = 4; bottomBarId = 30; break;
            default: break;
        }
        // hide passes exactly these image and sprite id lists to the unload calls, so an id added
        // here must also be added there.
        Assets.loadImages(new int[] {
            bgId, 27, 39, bottomBarId, 28, 32, 34, 35, 33, 15, 36, 16, 26, 25, 29, 38
        });
        Assets.loadSprites(new int[] {
            15, 16, 19, 4, 5, 22, 0, 1, 2, 3, 6, 7, 8, 9, 10, 13, 17, 18
        });
        stoneParticles = Assets.sprites[17];
        woodParticles  = Assets.sprites[18];
        timerImage      = Assets.images[32];
        timerFillImage  = Assets.images[33];
        // Bar sizes are taken from the frame image in slot 32. The fill image is drawn clipped to
        // a width computed from these sizes.
        timerFillWidth   = Assets.imageWidths[32];
        timerFillHeight  = Assets.imageHeights[32];
        timerCenterY = timerFillHeight >> 1;
        timerSegmentWidth = (timerFillWidth) / 3;
        bottomBarImage  = Assets.images[bottomBarId];
        bottomBarWidth  = bottomBarImage.getWidth();
        bottomBarHeight = bottomBarImage.getHeight();
        // Three equal buttons plus two centerOffset gaps fill the result panel width. Example:
        // playWidth 200 and centerOffset 10 give gapX 60, buttons at x, x+70 and x+140, and the
        // last ending at x+200.
        gapX = (MainCanvas.playWidth - (MainCanvas.centerOffset << 1)) / 3;
        gapY = Assets.imageHeights[36] + (MainCanvas.sideGap << 1);

        /* ── cache gameplay dimensions ── */
        backgroundImage  = Assets.images[bgId];
        wormSprite       = Assets.sprites[15];
        wormWidth        = Assets.spriteWidths[15];
        wormHeight       = Assets.spriteHeights[15];
        wormHalfWidth    = wormWidth  >> 1;
        wormHalfHeight   = wormHeight >> 1;
        acornWidth       = Assets.spriteWidths[0];
        acornHeight      = Assets.spriteHeights[0];
        acornHalfWidth   = acornWidth  >> 1;
        acornHalfHeight  = acornHeight >> 1;

        // Worm and ball sizes must be measured before the viewport is set. Board.layout must run
        // before the launcher is configured and before cell centres are computed, because it sets
        // Board.xOffset and Board.yOffset used below.
        ShotController.measureWorm();
        Bullet.frameWrap = wormSprite.getRawFrameCount();
        Board.layout(MainCanvas.screenWidth, MainCanvas.screenHeight);
        ShotController.setViewport(MainCanvas.screenWidth / 2, MainCanvas.screenHeight,
                        MainCanvas.screenWidth, MainCanvas.screenHeight);
        ShotController.measureBall();
        // Provisional launcher position at the screen centre. It is replaced from the level file
        // below, and stays here if reading the file throws.
        ShotController.configure(MainCanvas.halfScreenWidth, MainCanvas.halfScreenHeight);
        acornSprite       = Assets.sprites[0];
        bombSprite        = Assets.sprites[1];
        woodSprite        = Assets.sprites[2];
        freezeSprite      = Assets.sprites[3];
        fruitSprite       = Assets.sprites[4];
        fruitAltSprite    = Assets.sprites[5];
        honeySprite       = Assets.sprites[6];
        iceSprite         = Assets.sprites[7];
        marshmallowSprite = Assets.sprites[8];
        rockSprite        = Assets.sprites[9];
        tripleShotSprite  = Assets.sprites[10];
        
        try
        {
            /** Open the level file for reading **/
            InputStream is = getClass().getResourceAsStream(BundleManager.rewriteResource2("/" + app.selectedLevel + ".b"));
            DataInputStream dis = new DataInputStream(is);
           
            int index = 0;
            int logicalWidth = 0, logicalHeight = 0;
            int xOffsetF, yOffsetF;

            /** read the level's index **/
            levelIndex = dis.readInt();
            System.out.println("index: " + levelIndex);
           
            /** read the launcher position in 480-pixel level space **/
            logicalWidth = dis.readInt();
            logicalHeight = dis.readInt();
            System.out.println("xOffset: " + Board.xOffset);
            System.out.println("yOffset: " + Board.yOffset);
           
            xOffsetF = FixedMath.toFixed(logicalWidth);
            yOffsetF = FixedMath.toFixed(logicalHeight);

            // Level coordinates are authored for a width of 480. fGridHeight is the target width
            // for this device: 176, 128 or 240 on the listed native sizes, otherwise screenWidth.
            int fGridWidth = FixedMath.toFixed(480);
            int fGridHeight;
            
            if(MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320)
            {
                fGridHeight = FixedMath.toFixed(176);
            }
             else if(MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230)
            {
                fGridHeight = FixedMath.toFixed(128);
            }
             else if(MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400)
            {
                fGridHeight = FixedMath.toFixed(240);
             }
             else
            {
                  fGridHeight = FixedMath.toFixed(MainCanvas.screenWidth);
            }
            
            /* scale the position from level space to the screen */
            int xOffset = FixedMath.divide(fGridWidth,fGridHeight);
            int cellWidth = FixedMath.divide(xOffsetF,xOffset);
            int cellHeight = FixedMath.divide(yOffsetF,xOffset);
            int xOffsetI = FixedMath.toInt(cellWidth);
            int yOffsetI = FixedMath.toInt(cellHeight);
           
            ShotController.configure(xOffsetI+Board.xOffset, yOffsetI+Board.yOffset);

            threshold1 = dis.readInt();
            threshold2 = dis.readInt();
            threshold3 = dis.readInt();
                
            /* read the total item count */
            totalItems = dis.readInt();
            // Row is index divided by grid width and column is the remainder, and CellGrid.setCell
            // takes (column, row). Any nonzero tile marks its cell as occupied.
            for(index = 0; index < Board.tiles.length; index++)
            {
                Board.tiles[index] = dis.readInt();
                int x = (int) (index / Board.getGridWidth());
                int y = (int) (index - (x * Board.getGridWidth()));


                if( Board.tiles[index] != 0)
                        CellGrid.setCell(y, x, true);
                else
                        CellGrid.setCell(y, x, false);

            }

            dis.close();
            is.close();
        }
        catch(Exception ex)
        {
            // On failure the board keeps whatever tiles were read, and the thresholds and item
            // count may still hold values from an earlier level.
            System.out.println("exception in loading level: " + ex);
        }
        // At load nothing has been used, so the HUD text starts as total/total.
        progressChars = (totalItems + "/" + totalItems).toCharArray();
        /* ── cache sprite dimensions ── */
        cellWidth    = Board.getCellWidth();
        cellHeight   = Board.getCellHeight();
        cellHalfWidth    = cellWidth  >> 1;
        cellHalfHeight   = cellHeight >> 1;
        gridCols    = Board.getGridWidth();
        gridRows   = Board.getGridHeight();
        // Eleven slots, one per item sprite slot 0 to 10. Each pair stores half the sprite's size
        // so it can be centred on a cell.
        spriteOffsetX = new int[11];
        spriteOffsetY = new int[11];
        spriteOffsetX[4] = Assets.spriteWidths[4]  >> 1;
        spriteOffsetY[4] = Assets.spriteHeights[4]  >> 1;
        spriteOffsetX[5] = Assets.spriteWidths[5] >> 1;
        spriteOffsetY[5] = Assets.spriteHeights[5] >> 1;
        spriteOffsetX[0] = Assets.spriteWidths[0] >> 1;
        spriteOffsetY[0] = Assets.spriteHeights[0] >> 1;
        spriteOffsetX[1] = Assets.spriteWidths[1]  >> 1;
        spriteOffsetY[1] = Assets.spriteHeights[1]  >> 1;
        spriteOffsetX[2] = Assets.spriteWidths[2]   >> 1;
        spriteOffsetY[2] = Assets.spriteHeights[2]   >> 1;
        spriteOffsetX[6] = Assets.spriteWidths[6]   >> 1;
        spriteOffsetY[6] = Assets.spriteHeights[6]   >> 1;
        spriteOffsetX[9] = Assets.spriteWidths[9]  >> 1;
        spriteOffsetY[9] = Assets.spriteHeights[9]  >> 1;
        spriteOffsetX[7] = Assets.spriteWidths[7]   >> 1;
        spriteOffsetY[7] = Assets.spriteHeights[7]   >> 1;
        spriteOffsetX[8] = Assets.spriteWidths[8]    >> 1;
        spriteOffsetY[8] = Assets.spriteHeights[8]    >> 1;
        spriteOffsetX[10] = Assets.spriteWidths[10] >> 1;
        spriteOffsetY[10] = Assets.spriteHeights[10] >> 1;
        spriteOffsetX[3] = Assets.spriteWidths[3] >> 1;
        spriteOffsetY[3] = Assets.spriteHeights[3] >> 1;
        /* ── cache cell pixel centres ── */
        cellScreenX = new int[gridCols * gridRows];
        cellScreenY = new int[gridCols * gridRows];

        /* ── per-cell animation trackers ── */
        fireFrames  = new int[gridCols * gridRows];
        sparkFrames = new int[gridCols * gridRows];
        rockHitFrames = new int[gridCols * gridRows];
        woodHitFrames = new int[gridCols * gridRows];
        smokeWidth      = Assets.spriteWidths[16];
        smokeHeight     = Assets.spriteHeights[16];
        smokeHalfWidth  = smokeWidth  >> 1;
        smokeHalfHeight = smokeHeight >> 1;
        // Each tracker starts at -1 (inactive). Centres are offset plus whole cells plus half a
        // cell; example: xOffset 10, cell width 20, column 3 gives 10+60+10 = 80.
        for(int ii = 0; ii < gridRows; ii++)
            for(int jj = 0; jj < gridCols; jj++) {
                int idx = ii * gridCols + jj;
                fireFrames [idx] = -1;
                sparkFrames[idx] = -1;
                 rockHitFrames[idx] = -1;
                 woodHitFrames[idx] = -1;
                cellScreenX[idx]   = Board.xOffset + jj * cellWidth  + cellHalfWidth;
                cellScreenY[idx]   = Board.yOffset + ii * cellHeight + cellHalfHeight;
            }

        /* ── top HUD panel ── */
        int hudRectY, statusHud;
        // The top HUD panel is one or two pixels larger than the screen on each side so its frame
        // border falls just off-screen. Its height comes from an image height plus sideGap
        // padding, except in the final branch, which uses playHeight.
        if (MainCanvas.screenWidth == 128 || (MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230)) {
            panels[PNL_SCORE] = new Rect(-1, -1, MainCanvas.screenWidth + 2,
                    Assets.imageHeights[25] + (MainCanvas.sideGap << 1) + 2);
            hudRectY = -1;
            statusHud = 2;
        } else if (MainCanvas.screenWidth == 176 || (MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320)) {
            panels[PNL_SCORE] = new Rect(-1, -1, MainCanvas.screenWidth + 2,
                    Assets.imageHeights[33] + (MainCanvas.sideGap << 2) + 2);
            hudRectY = -1;
            statusHud = 4;
        } else if (MainCanvas.screenWidth == 240) {
            panels[PNL_SCORE] = new Rect(-2, -2, MainCanvas.screenWidth + 4,
                    Assets.imageHeights[25] + (MainCanvas.sideGap << 2) + 4);
            hudRectY = 0;
            statusHud = 4;
            if (MainCanvas.pointerHeld) {
                statusHud = 3;
            }
        } else if (MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400) {
            panels[PNL_SCORE] = new Rect(-2, -2, MainCanvas.screenWidth + 4,
                    Assets.imageHeights[25] + (MainCanvas.sideGap << 2) + 4);
            hudRectY = 0;
            statusHud = 4;
        } else {
            panels[PNL_SCORE] = new Rect(-2, -2, MainCanvas.screenWidth + 4, MainCanvas.playHeight + 4);
            hudRectY = 0;
            statusHud = 4;
        }
        // Tall 480 and 360 wide screens override the statusHud correction chosen above.
        if ((MainCanvas.screenWidth == 480 && MainCanvas.screenHeight > 480)
                || (MainCanvas.screenWidth == 360 && MainCanvas.screenHeight > 400)) {
            statusHud = 3;
        }
        /* ── bottom panel height ── */
        int panelHeight;
        // On touch screens the bar height follows the arrow sprite (slot 22), doubled or
        // multiplied by 1.5 on taller 240-wide screens. Example: sprite height 20 and centerOffset
        // 5 on 240x400 give 40+10 = 50. Key-only devices size it from the power bar image.
        if (MainCanvas.pointerHeld) {
            if (MainCanvas.screenWidth == 240 && MainCanvas.screenHeight > 350) {
                panelHeight = (Assets.spriteHeights[22] << 1) + (MainCanvas.centerOffset << 1);
            } else if (MainCanvas.screenWidth == 240 && MainCanvas.screenHeight > 319) {
                panelHeight = 3 * Assets.spriteHeights[22] / 2 + (MainCanvas.centerOffset << 1);
            } else {
                panelHeight = Assets.spriteHeights[22] + (MainCanvas.centerOffset << 1);
            }
        } else if (MainCanvas.screenWidth == 128 || (MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230)) {
            panelHeight = Assets.imageHeights[34] + (MainCanvas.sideGap << 1);
        } else if (MainCanvas.screenWidth == 176 || (MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320)) {
            panelHeight = Assets.imageHeights[34] + (MainCanvas.sideGap << 1) + 2;
        } else {
            panelHeight = Assets.imageHeights[34] + (MainCanvas.sideGap << 2);
        }
        // Fire button sits at the bottom-right corner and is wide enough for its icon plus
        // padding. It extends one pixel past the bottom edge so its border is hidden.
        panels[PNL_FIRE_BTN] = new Rect(
                MainCanvas.screenWidth - Assets.imageWidths[38]
                    - (MainCanvas.sideGap << 2) - 2,
                MainCanvas.screenHeight - panelHeight - 1,
                Assets.imageWidths[38] + (MainCanvas.sideGap << 2) + 4,
                panelHeight + 2);
        // Enlarged touch area for the fire button despite its name: twice the button height,
        // aligned to the screen bottom. pointerPressed tests it together with PNL_FIRE_BTN.
        menuArea = new Rect(panels[PNL_FIRE_BTN]);
        menuArea.height *= 2;
        menuArea.y = MainCanvas.screenHeight - menuArea.height;
        // The menu button goes in the top HUD's right end on 480 and 360 wide layouts and on touch
        // screens, with a larger sideGap inset for touch. Otherwise it is a padded panel at the
        // bottom-right.
        if (MainCanvas.screenWidth == 480 || (MainCanvas.screenWidth == 360
                && (MainCanvas.nativeWidth != 480 || MainCanvas.nativeHeight >= 400))) {
            panels[PNL_MENU_BTN] = new Rect(
                    panels[PNL_SCORE].getRight() - MainCanvas.sideGap - Assets.imageWidths[36],
                    panels[PNL_SCORE].getCenterY() - (Assets.imageHeights[36] >> 1),
                    Assets.imageWidths[36], Assets.imageHeights[36]);
        } else if (MainCanvas.pointerHeld) {
            panels[PNL_MENU_BTN] = new Rect(
                    panels[PNL_SCORE].getRight() - (MainCanvas.sideGap << 2) - Assets.imageWidths[36],
                    panels[PNL_SCORE].getCenterY() - (Assets.imageHeights[36] >> 1),
                    Assets.imageWidths[36], Assets.imageHeights[36]);
        } else {
            panels[PNL_MENU_BTN] = new Rect(
                    MainCanvas.screenWidth - Assets.imageWidths[36]
                        - (MainCanvas.sideGap << 2) - 2,
                    MainCanvas.screenHeight - (Assets.imageHeights[36]
                        + (MainCanvas.centerOffset << 1)) - 1,
                    Assets.imageWidths[36] + (MainCanvas.sideGap << 2) + 4,
                    Assets.imageHeights[36] + (MainCanvas.centerOffset << 1) + 2);
        }
        // Twice the menu button size, keeping its top edge and horizontally centred on it.
        pauseButtonArea = new Rect(panels[PNL_MENU_BTN]);
        pauseButtonArea.height *= 2;
        pauseButtonArea.width  *= 2;
        pauseButtonArea.y = panels[PNL_MENU_BTN].y;
        pauseButtonArea.x = panels[PNL_MENU_BTN].getCenterX() - (pauseButtonArea.width >> 1);

        // Touch layouts end the bottom bar where the fire button starts. Key-only layouts span the
        // full width and contain no separate buttons.
        if (MainCanvas.pointerHeld) {
            /* touch bottom bar: leaves room for the fire button on the right */
            if (MainCanvas.screenWidth != 480 && MainCanvas.screenWidth != 360) {
                panels[PNL_BOTTOM_BAR] = new Rect(-1,
                    MainCanvas.screenHeight - panelHeight - 1,
                    MainCanvas.screenWidth - (panels[PNL_FIRE_BTN].width - 2) + 2,
                    panelHeight + 2);
            } else {
                panels[PNL_BOTTOM_BAR] = new Rect(-2,
                    MainCanvas.screenHeight - panelHeight - 1,
                    MainCanvas.screenWidth - (panels[PNL_FIRE_BTN].width - 4) + 4,
                    panelHeight + 2);
            }
        } else {
            /* full-width panel at bottom of screen */
            panels[PNL_BOTTOM_BAR] = new Rect(-1, MainCanvas.screenHeight - panelHeight - 1,
                    MainCanvas.screenWidth + 2, panelHeight + 2);
        }
        // Subtraction binds tighter than the shift, so this is (width-4)/2. Example: a 200 wide
        // bar at x -1 gives a left button from 0 to 100 and a right button from 96 to 200. In the
        // overlap, pointerPressed tests the left button first.
        int halfBarWidth = panels[PNL_BOTTOM_BAR].width - 4 >> 1;
        panels[PNL_LEFT_BTN] = new Rect(
                panels[PNL_BOTTOM_BAR].x + 1, panels[PNL_BOTTOM_BAR].y,
                halfBarWidth + 2, panels[PNL_BOTTOM_BAR].height);
        leftArrowArea = new Rect(panels[PNL_LEFT_BTN]);
        leftArrowArea.height *= 2;
        leftArrowArea.y = MainCanvas.screenHeight - leftArrowArea.height;
        panels[PNL_RIGHT_BTN] = new Rect(
                panels[PNL_BOTTOM_BAR].x + (panels[PNL_BOTTOM_BAR].width >> 1) - 3,
                panels[PNL_BOTTOM_BAR].y,
                halfBarWidth + 6, panels[PNL_BOTTOM_BAR].height);
        rightArrowArea = new Rect(panels[PNL_RIGHT_BTN]);
        rightArrowArea.height *= 2;
        rightArrowArea.y = MainCanvas.screenHeight - rightArrowArea.height;
        // Covers both arrow buttons and everything to their right, so one clip can repaint the
        // whole touch control strip.
        bottomHudClip = new Rect(panels[PNL_LEFT_BTN].x, panels[PNL_LEFT_BTN].y, MainCanvas.screenWidth,
                panels[PNL_LEFT_BTN].height);
        // Pause menu stack centred horizontally: restart ends centerOffset above the screen
        // centre, resume sits above it, and sound and main menu follow below, each separated by
        // sideGap.
        panels[PNL_RESTART] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1,
                MainCanvas.halfScreenHeight - MainCanvas.centerOffset - MainCanvas.playHeight,
                MainCanvas.playWidth, MainCanvas.playHeight);
        panels[PNL_RESUME] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1,
                panels[PNL_RESTART].y - MainCanvas.sideGap - MainCanvas.playHeight,
                MainCanvas.playWidth, MainCanvas.playHeight);
        panels[PNL_SOUND] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1,
                panels[PNL_RESTART].getBottom() + MainCanvas.sideGap,
                MainCanvas.playWidth, MainCanvas.playHeight);
        panels[PNL_MAIN_MENU] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1,
                panels[PNL_SOUND].getBottom() + MainCanvas.sideGap,
                MainCanvas.playWidth, MainCanvas.playHeight);
        // Square result panel of playWidth, centred on screen, with the three result buttons in a
        // row beneath it.
        panels[PNL_RESULT] = new Rect((MainCanvas.screenWidth - MainCanvas.playWidth) >> 1,
                (MainCanvas.screenHeight - MainCanvas.playWidth) >> 1,
                MainCanvas.playWidth, MainCanvas.playWidth);
        panels[PNL_RESULT_MENU] = new Rect(panels[PNL_RESULT].x,
                panels[PNL_RESULT].getBottom() + MainCanvas.centerOffset, gapX, gapY);
        panels[PNL_RETRY] = new Rect(panels[PNL_RESULT_MENU].getRight() + MainCanvas.centerOffset,
                panels[PNL_RESULT].getBottom() + MainCanvas.centerOffset, gapX, gapY);
        panels[PNL_NEXT] = new Rect(panels[PNL_RETRY].getRight() + MainCanvas.centerOffset,
                panels[PNL_RESULT].getBottom() + MainCanvas.centerOffset, gapX, gapY);
        progressFillImage = Assets.images[34];
        levelEndImage     = Assets.images[35];
        slideState = 0;
        introDone = true;
        // The power panel starts with its top at the screen bottom, out of view. beginIntro or a
        // slide moves it up.
        panels[PNL_STATUS] = new Rect(panels[PNL_BOTTOM_BAR].x, MainCanvas.screenHeight,
                panels[PNL_BOTTOM_BAR].width, panels[PNL_BOTTOM_BAR].height);
        // Key-only devices show the power panel immediately. Touch devices wait until the fire
        // button is pressed.
        if (!MainCanvas.pointerHeld) {
            beginIntro();
        }

        /* ── result message position ── */
        int gameOverVOffset = (panels[PNL_RESULT].height - MainCanvas.sideGap - Assets.imageHeights[28]) >> 1;
        if (MainCanvas.screenWidth != 480 && MainCanvas.screenWidth != 360) {
            messageY = panels[PNL_RESULT].y + MainCanvas.sideGap + Assets.imageHeights[28]
                    + gameOverVOffset;
        } else {
            messageY = panels[PNL_RESULT].y
                    + Assets.imageHeights[28]
                    + gameOverVOffset;
        }
        /* ── star progress bar position, left of the menu button ── */
        timerX = panels[PNL_MENU_BTN].x - MainCanvas.sideGap - timerFillWidth - (Assets.imageWidths[25] >> 1);
        if (MainCanvas.screenWidth == 240 || (MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400)) {
            timerY = panels[PNL_SCORE].getCenterY() - (timerFillHeight >> 1) - 1;
        } else if (MainCanvas.screenWidth == 176 || (MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320)) {
            timerY = panels[PNL_SCORE].getCenterY() - (timerFillHeight >> 1) - 1;
        } else if ((MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230)
                || (MainCanvas.screenWidth != 480 && MainCanvas.screenWidth != 360)) {
            timerY = panels[PNL_SCORE].getCenterY() - (timerFillHeight >> 1);
        } else {
            timerY = panels[PNL_SCORE].getCenterY() - (timerFillHeight >> 1) - 1;
        }
        // Scoring resets must follow the file read because totalTarget counts the flags of the
        // freshly loaded tiles.
        state           = 1;
        levelEnded      = false;
        levelWon        = false;
        bonusAvailable   = false;
        score          = 0;
        totalTarget     = Board.countFlagged();
        collectedCount  = 0;
        resultTier      = 0;
        ShotController.tripleShot      = false;
        animTimer       = 0;
        SpritePool.clear();
        /* ── bottom HUD frame offsets and power bar margin — per-platform tuning ── */
        int smallPlatformY, barX, barY, barW;
        barX = 0;
        barY = 0;
        barW = 0;
        if (MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400) {
            smallPlatformY = 5;
        } else if (MainCanvas.screenWidth == 480 || MainCanvas.screenWidth == 360) {
            smallPlatformY = 16;
            barX = +1;
            barY = -1;
            barW = -2;
            if (MainCanvas.screenWidth == 360) {
                barX = +1;
                barY = -1;
                barW = -3;
                smallPlatformY = 6;
            }
        } else if (MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320) {
            smallPlatformY = 4;
        } else if (MainCanvas.screenWidth == 240 || MainCanvas.screenWidth == 320) {
            smallPlatformY = 5;
        } else {
            smallPlatformY = 4;
        }
        messageOffsetY = smallPlatformY;
        // Top HUD is pre-rendered once as a black slab with a framed border from sprite 12, so
        // paint can blit it instead of redrawing the frame each time.
        topHudImage = Image.createImage(panels[PNL_SCORE].width, panels[PNL_SCORE].height);
        Graphics tg = topHudImage.getGraphics();
        tg.setColor(0x000000);
        tg.fillRect(0, 0, topHudImage.getWidth(), topHudImage.getHeight());
        Rect tr = new Rect(0, hudRectY, panels[PNL_SCORE].width, panels[PNL_SCORE].height);
        BorderRenderer.drawFramed(tg, Assets.sprites[12], tr);
        System.gc();
        topHudHeight = topHudImage.getHeight();
        /* pre-rendered bottom HUD image */
        bottomHudImage = Image.createImage(panels[PNL_STATUS].width + barW, panels[PNL_STATUS].height);
        Graphics bgc = bottomHudImage.getGraphics();
        bgc.setColor(0x000000);
        bgc.fillRect(0, 0, bottomHudImage.getWidth(), bottomHudImage.getHeight());
        Rect br = new Rect(barX, barY, panels[PNL_STATUS].width + 2 + barW, panels[PNL_STATUS].height);
        BorderRenderer.drawFramed(bgc, Assets.sprites[12], br);
        bgc.drawImage(levelEndImage,
                (bottomHudImage.getWidth() - Assets.imageWidths[34]) >> 1,
                bottomHudImage.getHeight() - Assets.imageHeights[34] - messageOffsetY, 0);
        System.gc();
        bottomHudHeight = bottomHudImage.getHeight();
        /* ── play view-area clip rect (between top HUD and bottom HUD) ── */
        fullRepaint = true;
        if (MainCanvas.pointerHeld) {
            viewArea = new Rect(0,
                   panels[PNL_SCORE].getBottom(),
                        MainCanvas.screenWidth, MainCanvas.screenHeight
                                    - panels[PNL_SCORE].height
                                    - panels[PNL_BOTTOM_BAR].height
                                    + statusHud);
        } else {
            viewArea = new Rect(0,
                    panels[PNL_SCORE].getBottom(),
                        MainCanvas.screenWidth, MainCanvas.screenHeight
                                    - panels[PNL_SCORE].height
                                    - levelEndImage.getHeight() - (statusHud >> 1)
                                    - statusHud);
        }
        /* ── result message area and wrapped text ── */
        messageArea = new Rect(
                panels[PNL_RESULT].x + MainCanvas.sideGap,
                panels[PNL_RESULT].getBottom()
                    - (app.font.getLineHeight() << 1)
                        - MainCanvas.sideGap,
                panels[PNL_RESULT].width - (MainCanvas.sideGap << 1),
                app.font.getLineHeight() << 1);
        messageBox = new WrappedText(app.font);
        // Default result text is string 7. update replaces it with the shortfall message once the
        // level is graded.
        messageBox.setText(Assets.menuData[0].getString(7), messageArea.width);
        // Forces the first paint to draw the whole screen and both HUDs.
        fullRepaint       = true;
        repaintBottomHud  = true;
        repaintTopHud    = true;
        /* ── restart the theme music of the chosen pack ── */
        playPackMusic();
    }

    /**
     * Stops all sound and loops the current pack's theme, passing -1 as the second argument where
     * the final-level menu track passes 1. Pack 0 uses track 0 and packs 1 and 2 use SoundConfig
     * tracks. Nothing happens while sound is disabled.
     */
    private void playPackMusic() {
        if (MainCanvas.soundPlayer.isEnabled()) {
            MainCanvas.soundPlayer.stopAll();
            if (app.selectedPack == 0) {
                MainCanvas.soundPlayer.play(0, -1);
                return;
            }
            if (app.selectedPack == 1) {
                MainCanvas.soundPlayer.play(SoundConfig.trackGame1, -1);
                return;
            }
            if (app.selectedPack == 2) {
                MainCanvas.soundPlayer.play(SoundConfig.trackGame2, -1);
            }
        }
    }

    /**
     * Reloads a level in place for restart, retry or next. It swaps theme art if the pack changes,
     * re-reads the level file, resets scoring and the cell trackers, and restarts the power panel.
     * Layout, grid size and cell centres from show are reused unchanged.
     */
    private final void loadLevel(int lvl) {
        /* ── swap the theme images for the new level ── */
        {
            isFinalLevel = false;
            fullRepaint      = true;
            repaintBottomHud = true;
            repaintTopHud    = true;
            int oldBgId = -1, oldBarId = -1;
            switch (app.selectedPack) {
                case 0: oldBgId = 2; oldBarId = 30; break;
                case 1: oldBgId = 3; oldBarId = 31; break;
                case 2: oldBgId = 4; oldBarId = 30; break;
                default: break;
            }
            /* ── release old assets before loading new ones ── */
            backgroundImage = null;
            bottomBarImage  = null;
            Assets.unloadImage(oldBgId);
            Assets.unloadImage(oldBarId);
            /* ── every 20 levels share one theme ── */
            app.selectedPack = (lvl / 20);
            playPackMusic();
            int bgId = -1, bottomBarId = -1;
            switch (app.selectedPack) {
                case 0: bgId = 2; bottomBarId = 30; break;
                case 1: bgId = 3; bottomBarId = 31; break;
                case 2: bgId = 4; bottomBarId = 30; break;
                default: break;
            }
            /* ── load fresh assets ── */
            Assets.loadImage(bgId);
            Assets.loadImage(bottomBarId);
            backgroundImage = Assets.images[bgId];
            bottomBarImage  = Assets.images[bottomBarId];
        }
        // Bullets still in flight from the abandoned attempt are removed before the new level
        // starts.
        ShotController.clearBullets();
        try
        {
            /** Open the level file for reading **/
            InputStream is = getClass().getResourceAsStream(BundleManager.rewriteResource2("/" + lvl + ".b"));
            DataInputStream dis = new DataInputStream(is);
           
            int index = 0;
            int logicalWidth = 0, logicalHeight = 0;
            int xOffsetF, yOffsetF;

            /** read the level's index **/
            levelIndex = dis.readInt();
            System.out.println("index: " + levelIndex);
           
            /** read the launcher position in 480-pixel level space **/
            logicalWidth = dis.readInt();
            logicalHeight = dis.readInt();
           
            xOffsetF = FixedMath.toFixed(logicalWidth);
            yOffsetF = FixedMath.toFixed(logicalHeight);

              int fGridWidth = FixedMath.toFixed(480);
              int fGridHeight;
            
            if(MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320)
            {
                fGridHeight = FixedMath.toFixed(176);
            }
             else if(MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230)
            {
                fGridHeight = FixedMath.toFixed(128);
            }
             else if(MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400)
            {
                fGridHeight = FixedMath.toFixed(240);
             }
             else
            {
                  fGridHeight = FixedMath.toFixed(MainCanvas.screenWidth);
            }
            
            /* scale the position from level space to the screen */
            int xOffset = FixedMath.divide(fGridWidth,fGridHeight);
            int cellWidth = FixedMath.divide(xOffsetF,xOffset);
            int cellHeight = FixedMath.divide(yOffsetF,xOffset);
            int xOffsetI = FixedMath.toInt(cellWidth);
            int yOffsetI = FixedMath.toInt(cellHeight);
            
            ShotController.configure(xOffsetI+Board.xOffset, yOffsetI+Board.yOffset);

            threshold1 = dis.readInt();
            threshold2 = dis.readInt();
            threshold3 = dis.readInt();
                
            /* read the total item count */
            totalItems = dis.readInt();
            for(index = 0; index < Board.tiles.length; index++)
            {
                Board.tiles[index] = dis.readInt();
                int x = (int) (index / Board.getGridWidth());
                int y = (int) (index - (x * Board.getGridWidth()));


                if( Board.tiles[index] != 0)
                        CellGrid.setCell(y, x, true);
                else
                        CellGrid.setCell(y, x, false);

            }

            dis.close();
            is.close();
        }
        catch(Exception ex)
        {
            System.out.println("exception in loading level: " + ex);
        }
        // Same resets as in show, so a retry starts from zero score with no charge and no
        // triple-shot.
        state           = 1;
        levelEnded      = false;
        levelWon        = false;
        bonusAvailable   = false;
        score          = 0;
        collectedCount  = 0;
        resultTier      = 0;
        ShotController.tripleShot      = false;
        animTimer       = 0;
        /* ── re-init trackers for new level ── */
        fireFrames  = new int[gridCols * gridRows];
        sparkFrames = new int[gridCols * gridRows];
        rockHitFrames = new int[gridCols * gridRows];
        woodHitFrames = new int[gridCols * gridRows];
        for(int ii = 0; ii < gridRows; ii++)
            for(int jj = 0; jj < gridCols; jj++) {
                int idx = ii * gridCols + jj;
                fireFrames [idx] = -1;
                sparkFrames[idx] = -1;
                rockHitFrames[idx] = -1;
                woodHitFrames[idx] = -1;
            }
        /* ── reset the bottom HUD slide ── */
        slideState = 0;
        introDone = true;
        if (!MainCanvas.pointerHeld) {
            beginIntro();
        }
        // totalTarget must be recomputed after the new tiles are read, so that finishLevel
        // compares against this level.
        progressChars = (totalItems + "/" + totalItems).toCharArray();
        totalTarget = Board.countFlagged();
    }

    /**
     * Drops all sprite and image references and nulls the panel array. It then unloads the same
     * image and sprite id lists show loaded, using the pack that is current now, which loadLevel
     * may have changed.
     */
    public final void hide() {
        woodSprite = acornSprite = bombSprite = freezeSprite = fruitSprite =
        fruitAltSprite = honeySprite = iceSprite = marshmallowSprite = rockSprite =
        tripleShotSprite = null;
        backgroundImage = null;
        wormSprite      = null;
        bottomBarImage  = null;
        timerImage      = null;
        timerFillImage  = null;
        stoneParticles  = null;
        woodParticles   = null;
        progressFillImage  = null;
        levelEndImage      = null;
        for(int i = 0; i < panels.length; i++) {
            panels[i] = null;
        }
        panels = null;

        /* ── unload all cached assets to free memory ── */
        int bgId = -1, bottomBarId = -1;
        switch (app.selectedPack) {
            case 0: bgId = 2; bottomBarId = 30; break;
            case 1: bgId = 3; bottomBarId = 31; break;
            case 2: bgId = 4; bottomBarId = 30; break;
            default: break;
        }
        Assets.unloadImages(new int[] {
            bgId, 27, 39, bottomBarId, 28, 32, 34, 35, 33, 15, 36, 16, 26, 25, 29, 38
        });
        Assets.unloadSprites(new int[] {
            15, 16, 19, 4, 5, 22, 0, 1, 2, 3, 6, 7, 8, 9, 10, 13, 17, 18
        });
    }

    /** Opens the pause menu unless the level has ended. */
    public static void openMenu() {
        // Ignored on the result screen so pause cannot replace it. The cursor starts on RESUME,
        // index 2.
        if (state != 3) {
            state      = 2;
            menuCursor = 2;
        }
    }

    /* ── input translation ── */

    public final void update() {
        // Gameplay input runs only while playing; the star save below runs in any state.
        if (state == 1) {
            // Key direction groups 3 and 4 rotate the launcher each tick they are held. The touch
            // flags below add a second rotation source.
            if (KeyState.isDirectionHeld(3)) ShotController.rotateLeft();
            if (KeyState.isDirectionHeld(4)) ShotController.rotateRight();
            // Only one touch arrow counts per tick, with left taking precedence. Each rotation
            // marks the bottom HUD dirty so the highlighted button is redrawn.
            if (leftHeld) {
                System.out.println("holding left arrow");
                repaintBottomHud = true;
                ShotController.rotateLeft();
            } else if (rightHeld) {
                repaintBottomHud = true;
                ShotController.rotateRight();
            }
            // While fire is held the charge advances once per tick, and the bottom HUD is redrawn
            // to show it.
            if (fireHeld) {
                repaintBottomHud = true;
                ShotController.tickHold();
            }
            // Bullets are advanced before the end check, so a bullet that stops this tick no
            // longer counts as active.
            ShotController.updateBullets();
            /* ── level-end check: all items used + no live bullets ── */
            if (totalItems - collectedCount == 0 && ShotController.activeBullets == 0) {
                System.out.println("level ENDED");
                // Passing means reaching threshold1; below it the result screen shows the failed
                // headline.
                if (score >= threshold1) {
                    levelEnded = true;
                    levelWon = true;
                    System.out.println("level SUCCEED");
                }
                // Exactly one band matches when thresholds ascend. Example: thresholds 100, 200
                // and 300 with score 150 select tier 1 and the text "50 " followed by string 9.
                if(score < threshold1 )
                {
                    messageBox.setText(
                           (threshold1 - score)+" "+ Assets.menuData[0].getString(8),
                        messageArea.width);
                    resultTier = 0;
                }
                if (score >= threshold1 && score< threshold2)
                {
                    messageBox.setText(
                            (threshold2 - score)+" "+Assets.menuData[0].getString(9),
                        messageArea.width);
                    resultTier = 1;
                }
                if(score >= threshold2 && score < threshold3)
                {
                    messageBox.setText(
                            (threshold3 - score)+" "+Assets.menuData[0].getString(10),
                        messageArea.width);
                    resultTier = 2;
                }
                if(score>=threshold3){
                    messageBox.setText(
                          Assets.menuData[0].getString(11),
                        messageArea.width);
                    resultTier = 3;
                }

                // Entering state 3 runs this block only once, because its outer test requires
                // state 1.
                state = 3;
                // Keyboard default focus is NEXT (9). On level 59 it moves to main menu (7) and
                // the menu track starts. It moves to RETRY (8) when the level was failed or the
                // star total is below MainCanvas.expandIndex for the next level.
                if (!MainCanvas.pointerHeld) {
                    /* ── keyboard: default to NEXT when it is unlocked, else RETRY ── */
                    menuCursor = 9;
                    if (app.selectedLevel == 59) {
                        isFinalLevel = true; /* final level: hide NEXT button and MESSAGE */
                        menuCursor = 7;
                        if (MainCanvas.soundPlayer.isEnabled()) {
                            MainCanvas.soundPlayer.stopAll();
                            MainCanvas.soundPlayer.play(SoundConfig.trackMenu, 1);
                        }
                    } else if(!levelEnded || app.totalStars() < MainCanvas.expandIndex(app.selectedLevel+1))
                    {
                        menuCursor = 8;
                    }
                } else {
                    // Touch devices get no default focus; only the last-level flag and music
                    // change.
                    if (app.selectedLevel == 59) {
                        isFinalLevel = true; /* final level: hide NEXT button and MESSAGE */
                        if (MainCanvas.soundPlayer.isEnabled()) {
                            MainCanvas.soundPlayer.stopAll();
                            MainCanvas.soundPlayer.play(SoundConfig.trackMenu, 1);
                        }
                    }
                }
            }
        }
        // levelWon is cleared at once, so stars are saved on one tick only, even though state
        // stays 3.
        if (state == 3 && levelEnded && levelWon) {
            levelWon = false;
            /* persist the stars; bonusAvailable when the next level is unlocked */
            if (score >= threshold1&& app.levelStars[app.selectedLevel] <= 1) {
                app.levelStars[app.selectedLevel] = 1;/* 1st star */
            }
            if (score >= threshold2&& app.levelStars[app.selectedLevel] < 2) {
                app.levelStars[app.selectedLevel] = 2;/* 2nd star */
            }
            if (score >= threshold3&& app.levelStars[app.selectedLevel] < 3) {
                app.levelStars[app.selectedLevel] = 3;/* 3rd star*/
            }
            // The next level unlocks when the star total reaches MainCanvas.expandIndex(next
            // level); the final level never offers NEXT.
            if (!isFinalLevel&&app.totalStars() >= MainCanvas.expandIndex(app.selectedLevel+1)) {
                bonusAvailable = true;
            }
            // Saved right after the stars change so a later exit cannot lose them.
            MainCanvas.saveFile.save();
        }
        // A redraw is requested on every tick in every state, which also drives the result-star
        // animation.
        app.requestRedraw();
    }

    /* ── rendering: background, cells, HUDs, bullets, overlays ── */

    public final void paint(Graphics g)
    {
        // Prints the launcher angle on every frame.
        System.out.println("angle: " +  ShotController.getAngle());

        // Counter cycles so the first bomb drawn on every second frame sees a value above
        // blinkInterval.
        if(blinkCounter > blinkInterval) blinkCounter = 0;
        blinkCounter++;

        /* ── 0. set main play clip ── */
        if (!fullRepaint) { g.setClip(viewArea.x, viewArea.y, viewArea.width, viewArea.height); } 
        else { 
            // A full repaint uses ScoreScene.clipToScreen for the clip and happens once; later
            // frames clip to viewArea so the HUDs are not overdrawn.
            ScoreScene.clipToScreen(g);
            fullRepaint = false;
        }
        // Background and cells are redrawn every frame within the current clip, which erases
        // moving bullets from the previous frame.
        g.drawImage(backgroundImage, 0, 0, 0);
        drawSprites(g);

        /* ── top HUD image + sprites ── */
        if (repaintTopHud)
        {
            // The top HUD is redrawn only when marked dirty, for example after a shot changes the
            // remaining count.
            System.out.println("repaint TOP HUD");
            // Clip covers only the top HUD slab so the HUD drawing cannot spill into the play
            // field.
            g.setClip(panels[PNL_SCORE].x, 0, panels[PNL_SCORE].width, topHudHeight);
            /* pre-rendered HUD slab */
            g.drawImage(topHudImage, panels[PNL_SCORE].x, panels[PNL_SCORE].y, 0);
            // Worm frame 0 serves as the ammo icon left of the remaining-count text.
            wormSprite.setFrame(0);
            wormSprite.setPosition(MainCanvas.sideGap + Board.xOffset, panels[PNL_SCORE].getCenterY() - wormHalfHeight);
            wormSprite.paint(g);
            /* star progress bar with three star markers */
            g.drawImage(timerImage, timerX, timerY, 0);
                    // The fill grows across one segment per star band and markers switch from
                    // unlit (image 29) to lit (image 25) as thresholds pass. Example: segment 30,
                    // thresholds 100 and 200, score 150 gives 30 + 30*50/100 = 45 pixels with the
                    // first marker lit.
                    if (score < threshold1)
                    {
                            g.drawRegion(timerFillImage, 0, 0, timerSegmentWidth *score/threshold1, timerFillHeight, 0, timerX, timerY,0);
                            g.drawImage(Assets.images[29],
                                        timerX + timerSegmentWidth  - (Assets.imageWidths[29] >> 1),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                                           g.drawImage(Assets.images[29],
                                        timerX + (2 * timerSegmentWidth) - (Assets.imageWidths[29] >> 1 ),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                                        g.drawImage(Assets.images[29],
                                        timerX +  (3 * timerSegmentWidth) - (Assets.imageWidths[29] >> 1),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                    }
                    else if (score >= threshold1 && score < threshold2)
                    {
                            int  fillWidth = (timerSegmentWidth) + (timerSegmentWidth* (score -threshold1) / (threshold2-threshold1));
                            g.drawRegion(timerFillImage, 0, 0, fillWidth,  timerFillHeight, 0, timerX, timerY, 0);
                            g.drawImage(Assets.images[25],
                                        timerX + timerSegmentWidth  - (Assets.imageWidths[25] >> 1),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                            g.drawImage(Assets.images[29],
                                        timerX +  (2 * timerSegmentWidth) - (Assets.imageWidths[29] >> 1),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                            g.drawImage(Assets.images[29],
                                        timerX +  (3 * timerSegmentWidth) - (Assets.imageWidths[29] >> 1),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                    }
                        else if (score >= threshold2 && score < threshold3)
                        {
                            int  fillWidth = (timerSegmentWidth <<1) + (timerSegmentWidth * ( score - threshold2) / (threshold3-threshold2));
                            g.drawRegion(timerFillImage, 0, 0, fillWidth, timerFillHeight, 0, timerX, timerY, 0);
                            g.drawImage(Assets.images[25],
                                        timerX + timerSegmentWidth  - (Assets.imageWidths[25] >> 1),
                                        timerY + (timerCenterY - (Assets.imageWidths[29] >> 1)), 0);
                             g.drawImage(Assets.images[25],
                                       timerX + (2 *timerSegmentWidth) - (Assets.imageWidths[25] >> 1),
                                       timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                             g.drawImage(Assets.images[29],
                                        timerX + (3 * timerSegmentWidth) - (Assets.imageWidths[29] >> 1),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                    }
                        else if (score >= threshold3)
                        {
                             int fillWidth = timerSegmentWidth*3 ;
                             g.drawRegion(timerFillImage, 0, 0, fillWidth, timerFillHeight, 0, timerX, timerY, 0);
                             g.drawImage(Assets.images[25],
                                       timerX + timerSegmentWidth
                                         - (Assets.imageWidths[25] >> 1),
                                      timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                             g.drawImage(Assets.images[25],
                                       timerX + (2 * timerSegmentWidth)
                                        - (Assets.imageWidths[25] >> 1),
                                      timerY + (timerCenterY) - (Assets.imageWidths[29] >> 1), 0);
                             g.drawImage(Assets.images[25],
                                        timerX + (3 * timerSegmentWidth)
                                         - (Assets.imageWidths[25] >> 1),
                                        timerY + timerCenterY - (Assets.imageWidths[29] >> 1), 0);
                      }
            // Count text sits right of the worm icon, vertically centred in the top HUD.
            app.font.drawText(g, progressChars,
                wormWidth + (MainCanvas.sideGap << 1) + Board.xOffset, panels[PNL_SCORE].getCenterY() - (app.font.getLineHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
        // On touch screens the menu icon lives in the top HUD, so it is redrawn with it. Key-only
        // screens draw it in the bottom HUD instead and only clear the flag here.
        if (MainCanvas.pointerHeld) {
            if (repaintTopHud) {
                repaintTopHud = false;
                /* pause menu button in the top HUD */
                g.drawImage(Assets.images[36], panels[PNL_MENU_BTN].getCenterX() - (Assets.imageWidths[36] >> 1), panels[PNL_MENU_BTN].getCenterY() - (Assets.imageHeights[36] >> 1), 0);
            }
        } else {
            if (repaintTopHud) {
                repaintTopHud = false;
                 }
        }
        /* ── play-view clip before bullets ── */
        g.setClip(viewArea.x, viewArea.y, viewArea.width, viewArea.height);
        // All 50 bullet slots are scanned; empty slots are null. Kind 0 draws the worm at the
        // bullet's own animation frame, kind 3 draws acorn frame 2, and other kinds are skipped by
        // this loop.
        for (int m = 0; m < 50; m++)
        {
            if (ShotController.bullets[m] != null)
            {
                 if(ShotController.bullets[m].getKind() == 0){
                     wormSprite.setFrame(ShotController.bullets[m].frameCount);
                    wormSprite.setPosition(ShotController.bullets[m].getX() - wormHalfWidth, ShotController.bullets[m].getY() - wormHalfHeight);
                    wormSprite.paint(g);
                } else if(ShotController.bullets[m].getKind() == 3){
                    acornSprite.setFrame(2);
                    acornSprite.setPosition(ShotController.bullets[m].getX() - acornHalfWidth, ShotController.bullets[m].getY() - acornHalfHeight);
                    acornSprite.paint(g);
                }
            }
        }

       
        // Packs 0 and 1 draw their side art at the right edge twice, centred in the gap above the
        // board and starting at Board.yOffset from the bottom.
        if(app.selectedPack != 2)
        {
            g.drawImage(bottomBarImage, MainCanvas.screenWidth-bottomBarWidth, (Board.yOffset - bottomBarHeight)>>1, 0);
            g.drawImage(bottomBarImage, MainCanvas.screenWidth-bottomBarWidth, MainCanvas.screenHeight-Board.yOffset, 0);
        }
        
        ShotController.drawShots(g);
         /* ── bottom HUD panels ── */
        if (MainCanvas.pointerHeld)
        {
            // Touch: only the clip is set here; the buttons themselves are drawn in the block
            // below.
            if (repaintBottomHud){
                
                System.out.println("repaint BOTTOM HUD");
                /* clip to the bottom HUD so the buttons don't cover the play field */
                g.setClip(bottomHudClip.x, bottomHudClip.y, bottomHudClip.width, bottomHudClip.height);
            }
        } else {
            // Key-only: the pre-rendered bottom slab and the menu icon are redrawn, clipped to the
            // power panel.
            if (repaintBottomHud){
                /* pre-rendered bottom HUD image */
                g.setClip(panels[PNL_STATUS].x, panels[PNL_STATUS].y,
                    panels[PNL_STATUS].width, panels[PNL_STATUS].height);
                g.drawImage(bottomHudImage, panels[PNL_STATUS].x, panels[PNL_STATUS].y, 0);
                /* pause menu button */
                g.drawImage(Assets.images[36],
                    panels[PNL_MENU_BTN].getCenterX() - (Assets.imageWidths[36] >> 1),
                    panels[PNL_STATUS].y + (bottomHudHeight >> 1)
                        - (Assets.imageHeights[36] >> 1), 0);
            }
        }
       
        // On touch screens each control shows frame sprite 14 while held and sprite 12 otherwise.
        // Both arrows use sprite 22, with frame 0 for left and frame 1 for right.
        if(repaintBottomHud){ 
            if(MainCanvas.pointerHeld)
            {
                /* fire button: highlighted while held */
                if (fireHeld) {
                    BorderRenderer.drawFramed(g, Assets.sprites[14],
                        panels[PNL_FIRE_BTN]);
                } else {
                    BorderRenderer.drawFramed(g, Assets.sprites[12],
                        panels[PNL_FIRE_BTN]);
                }
                g.drawImage(Assets.images[38],
                    panels[PNL_FIRE_BTN].getCenterX() - (Assets.imageWidths[38] >> 1),
                    panels[PNL_FIRE_BTN].getCenterY() - (Assets.imageHeights[38] >> 1), 0);
                /* left arrow button */
                if (leftHeld) {
                    BorderRenderer.drawFramed(g, Assets.sprites[14], panels[PNL_LEFT_BTN]);
                } else {
                    BorderRenderer.drawFramed(g, Assets.sprites[12], panels[PNL_LEFT_BTN]);
                }
                /* right arrow button */
                if (rightHeld) {
                    BorderRenderer.drawFramed(g, Assets.sprites[14], panels[PNL_RIGHT_BTN]);
                } else {
                    BorderRenderer.drawFramed(g, Assets.sprites[12], panels[PNL_RIGHT_BTN]);
                }
                Assets.sprites[22].setFrame(0); Assets.sprites[22].setPosition(panels[PNL_LEFT_BTN].getCenterX() -
                            (Assets.spriteWidths[22] >> 1), panels[PNL_LEFT_BTN]
                            .getCenterY() - (Assets.spriteHeights[22] >> 1));
                Assets.sprites[22].paint(g);
                Assets.sprites[22].setFrame(1); Assets.sprites[22].setPosition(panels[PNL_RIGHT_BTN].getCenterX() -
                            (Assets.spriteWidths[22] >> 1), panels[PNL_RIGHT_BTN]
                            .getCenterY() - (Assets.spriteHeights[22] >> 1));
                Assets.sprites[22].paint(g);
            }
            
            // Cleared after drawing; held buttons set it again on every tick through update.
            repaintBottomHud = false;
        }

        /* ── power panel slide and power bar ── */
        if (!introDone) {
            // Slide up moves 16 pixels per frame and clamps at the raised position, after which
            // charging is allowed. Example: panel height 40 on a 320 screen goes 320, 304, 288,
            // then clamps at 282.
            if (slideState == 1) {
                /* slide the power panel up */
                slideActive = true;
                panels[PNL_STATUS].y -= 16;
                if (panels[PNL_STATUS].y <= MainCanvas.screenHeight - panels[PNL_STATUS].height + 2) {
                    panels[PNL_STATUS].y = MainCanvas.screenHeight - panels[PNL_STATUS].height + 2;
                    slideState   = 0;
                    ShotController.holding   = true;
                }
            } else if (slideState == 2) {
                /* slide the power panel off screen */
                slideActive = true;
                // Slide down stops once the panel's top reaches the screen bottom, then marks the
                // panel hidden. Example: 282, 298, 314, then 330 clamps to 320.
                panels[PNL_STATUS].y += 16;
                if (panels[PNL_STATUS].y >= MainCanvas.screenHeight) {
                    panels[PNL_STATUS].y = MainCanvas.screenHeight;
                    slideState      = 0;
                    introDone        = true;
                    slideActive      = false;
                }
            }
            // The power panel is drawn only while the charge differs from maxPower, using that
            // difference as the fill.
            if ((ShotController.power - ShotController.maxPower) != 0) {
                // On touch screens the panel is drawn only while sliding, and the bottom HUD is
                // marked dirty so the buttons are redrawn over it next frame.
                if (MainCanvas.pointerHeld) {
                    /* touch HUD: only redraw while sliding, clipped to bottomHudClip */
                    if (slideActive) {
                        g.setClip(bottomHudClip.x, bottomHudClip.y,
                                  bottomHudClip.width, bottomHudClip.height);
                        g.drawImage(bottomHudImage,
                            panels[PNL_STATUS].x, panels[PNL_STATUS].y, 0);
                        g.drawRegion(progressFillImage,
                            0, 0, progressBarWidth(ShotController.power - ShotController.maxPower), Assets.imageHeights[34],
                            0, panels[PNL_STATUS].getCenterX() - (Assets.imageWidths[34] >> 1),
                            panels[PNL_STATUS].getBottom() - Assets.imageHeights[34] - messageOffsetY, 0);
                        repaintBottomHud = true;
                    }
                } else {
                    // Key-only devices redraw the panel, bar and menu icon every frame while it is
                    // shown.
                    g.drawImage(bottomHudImage,
                        panels[PNL_STATUS].x, panels[PNL_STATUS].y, 0);
                    g.drawRegion(progressFillImage,
                          0, 0, progressBarWidth(ShotController.power - ShotController.maxPower), Assets.imageHeights[34], 0,
                        panels[PNL_STATUS].getCenterX() - (Assets.imageWidths[34] >> 1),
                        panels[PNL_STATUS].getBottom() - Assets.imageHeights[34] - messageOffsetY, 0);
                    /* pause menu button on top of the power panel */
                    g.drawImage(Assets.images[36],
                        panels[PNL_MENU_BTN].getCenterX() - (Assets.imageWidths[36] >> 1),
                        panels[PNL_STATUS].y + (bottomHudHeight >> 1)
                            - (Assets.imageHeights[36] >> 1), 0);
                }
          }
        }
        /* ── overlay menu / game-over panels ── */
        switch (state) {
            // The pause menu frames panels 2 to 5 in order, highlighting the one at menuCursor.
            // The bottom slab is then repainted so the status area stays current.
            case 2: /* PAUSED menu */
                for (int i = 2; i < 6; i++) {
                    /*cursor panel*/
                    if (i == menuCursor) {
                        BorderRenderer.drawFramed(g, Assets.sprites[14], panels[i]);
                    } else {
                        /*default panel*/
                        BorderRenderer.drawFramed(g, Assets.sprites[12], panels[i]);
                    }
                    /*text*/
                    switch (i) {
                        case PNL_RESUME:
                            g.drawImage(Assets.images[15],
                            panels[PNL_RESUME].getCenterX() - (Assets.imageWidths[15] >> 1), panels[PNL_RESUME].getCenterY() - (Assets.imageHeights[15] >> 1), 0);
                            break;
                        case PNL_RESTART:
                            g.drawImage(Assets.images[16],
                            panels[PNL_RESTART].getCenterX() - (Assets.imageWidths[16] >> 1), panels[PNL_RESTART].getCenterY() - (Assets.imageHeights[16] >> 1), 0);
                            break;
                        case PNL_SOUND:
                            /* sound on/off icon */
                            if (MainCanvas.soundPlayer.isEnabled()) {
                                Assets.sprites[13].setFrame(0);
                            } else {
                                Assets.sprites[13].setFrame(1);
                            }
                            Assets.sprites[13].setPosition(panels[PNL_SOUND].getCenterX() -
                                    (Assets.spriteWidths[13] >> 1), panels[PNL_SOUND].getCenterY() - (Assets.spriteHeights[13] >> 1));
                            Assets.sprites[13].paint(g);
                            break;
                        case PNL_MAIN_MENU:
                                g.drawImage(Assets.images[36],
                                panels[PNL_MAIN_MENU].getCenterX() - (Assets.imageWidths[36] >> 1), panels[PNL_MAIN_MENU].getCenterY() - (Assets.imageHeights[36] >> 1), 0);
                            break;
                        default:
                            break;
                    }
                }
                g.setClip(panels[PNL_STATUS].x, panels[PNL_STATUS].y,
                    panels[PNL_STATUS].width, panels[PNL_STATUS].height);
                g.drawImage(bottomHudImage, panels[PNL_STATUS].x, panels[PNL_STATUS].y, 0);
                break;
            // The result panel and RETRY and main-menu buttons are always drawn. NEXT is framed
            // only when bonusAvailable, and its label needs levelEnded as well.
            case 3: /* GAME OVER panels */
                BorderRenderer.drawFramed(g, Assets.sprites[12], panels[PNL_RESULT]);
                if (bonusAvailable) {
                    /*next panel*/
                    if (menuCursor == 9) {
                        BorderRenderer.drawFramed(g, Assets.sprites[14], panels[PNL_NEXT]);
                    } else {
                        BorderRenderer.drawFramed(g, Assets.sprites[12], panels[PNL_NEXT]);
                    }
                }
                /*re-load panel*/
                if (menuCursor == 8) {
                    BorderRenderer.drawFramed(g, Assets.sprites[14], panels[PNL_RETRY]);
                } else {
                    BorderRenderer.drawFramed(g, Assets.sprites[12], panels[PNL_RETRY]);
                }
                /*main menu panel*/
                if (menuCursor == 7) {
                    BorderRenderer.drawFramed(g, Assets.sprites[14], panels[PNL_RESULT_MENU]);
                } else {
                    BorderRenderer.drawFramed(g, Assets.sprites[12], panels[PNL_RESULT_MENU]);
                }
                // A passed non-final level shows headline image 28. The final level shows image 39
                // and levelEndChars centred using the font's measured width. A failed level shows
                // image 27 at the headline position.
                if (levelEnded) {
                    if (!isFinalLevel) {                
                        /* next level text*/
                        if (bonusAvailable) {
                            g.drawImage(Assets.images[15],
                                 panels[PNL_NEXT].getCenterX() - (Assets.imageWidths[15] >> 1),
                                 panels[PNL_NEXT].getCenterY() - (Assets.imageHeights[15] >> 1), Graphics.TOP | Graphics.LEFT);
                        }
                       /*level end text*/
                        g.drawImage(Assets.images[28],
                             panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[28] >> 1),
                            messageY - Assets.imageHeights[29] - Assets.imageHeights[28] - (MainCanvas.sideGap << 1), 0);
                    }
                    else
                    {
                        /*level ended**/
                        g.drawImage(Assets.images[39],
                            panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[39] >> 1),
                            panels[PNL_RESULT].y + (MainCanvas.sideGap << 1), 0);
                        app.font.drawText(g, levelEndChars, panels[PNL_RESULT].getCenterX() -(app.font.measure(levelEndChars)>> 1), panels[PNL_RESULT].y + (MainCanvas.sideGap<<2)+Assets.imageHeights[39]  , Graphics.TOP | Graphics.LEFT);

                    }
                } else {
                    /*game over text*/
                    g.drawImage(Assets.images[27],
                         panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[27] >> 1),
                        messageY - Assets.imageHeights[29] - Assets.imageHeights[28] - (MainCanvas.sideGap << 1), 0);
                }
                /*re-load*/
                g.drawImage(Assets.images[16],
                    panels[PNL_RETRY].getCenterX() - (Assets.imageWidths[16] >> 1),
                    panels[PNL_RETRY].getCenterY() - (Assets.imageHeights[16] >> 1), Graphics.TOP | Graphics.LEFT);
                /*main menu**/
                g.drawImage(Assets.images[36],
                    panels[PNL_RESULT_MENU].getCenterX() - (Assets.imageWidths[36] >> 1),
                    panels[PNL_RESULT_MENU].getCenterY() - (Assets.imageHeights[36] >> 1), Graphics.TOP | Graphics.LEFT);
                // Stops at 50 so the equality tests below fire once and the lit stars stay lit.
                if (animTimer < 50) animTimer++;
                // Tier n lights star k at frame 10*k, spawning sparks at that star's centre on
                // exactly that frame. Example: tier 2 lights the left star at 10 and the middle at
                // 20, and the right stays unlit. Stars sit at centre minus one step, centre, and
                // centre plus one step, where a step is star width plus sideGap.
                switch (resultTier) {
                    case 0: /* no stars */
                        g.drawImage(Assets.images[29],
                            panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1) - (Assets.imageWidths[29] + MainCanvas.sideGap),
                            messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        g.drawImage(Assets.images[29],
                            panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1),
                            messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        g.drawImage(Assets.images[29],
                            panels[PNL_RESULT].getCenterX() + (Assets.imageWidths[29] >> 1) + (MainCanvas.sideGap),
                            messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        break;
                    case 1: /* first star lights up */
                        if (animTimer == 10) spawnSparks(panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] + MainCanvas.sideGap), messageY - (Assets.imageHeights[29] >> 1));
                        if (animTimer < 10) {
                            g.drawImage(Assets.images[29],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1) - (Assets.imageWidths[29] + MainCanvas.sideGap),
                                messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(Assets.images[25],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[25] >> 1) - (Assets.imageWidths[25] + MainCanvas.sideGap),
                                messageY - Assets.imageHeights[25], Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawImage(Assets.images[29],
                            panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1),
                            messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        g.drawImage(Assets.images[29],
                            panels[PNL_RESULT].getCenterX() + (Assets.imageWidths[29] >> 1) + (MainCanvas.sideGap),
                            messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        break;
                    case 2: /* first and second stars light up */
                        if (animTimer == 10) spawnSparks(panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] + MainCanvas.sideGap), messageY - (Assets.imageHeights[29] >> 1));
                        if (animTimer == 20) spawnSparks(panels[PNL_RESULT].getCenterX(), messageY - (Assets.imageHeights[29] >> 1));
                        if (animTimer < 10) {
                            g.drawImage(Assets.images[29],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1) - (Assets.imageWidths[29] + MainCanvas.sideGap),
                                messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(Assets.images[25],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[25] >> 1) - (Assets.imageWidths[25] + MainCanvas.sideGap),
                                messageY - Assets.imageHeights[25], Graphics.TOP | Graphics.LEFT);
                        }
                        if (animTimer < 20) {
                            g.drawImage(Assets.images[29],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1),
                                messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(Assets.images[25],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[25] >> 1),
                                messageY - Assets.imageHeights[25], Graphics.TOP | Graphics.LEFT);
                        }
                        g.drawImage(Assets.images[29],
                            panels[PNL_RESULT].getCenterX() + (Assets.imageWidths[29] >> 1) + (MainCanvas.sideGap),
                            messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        break;
                    case 3: /* all three stars light up */
                        if (animTimer == 10) spawnSparks(panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] + MainCanvas.sideGap), messageY - (Assets.imageHeights[29] >> 1));
                        if (animTimer == 20) spawnSparks(panels[PNL_RESULT].getCenterX(), messageY - (Assets.imageHeights[29] >> 1));
                        if (animTimer == 30) spawnSparks(panels[PNL_RESULT].getCenterX() + (Assets.imageWidths[29] + MainCanvas.sideGap), messageY - (Assets.imageHeights[29] >> 1));
                        if (animTimer < 10) {
                            g.drawImage(Assets.images[29],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1) - (Assets.imageWidths[29] + MainCanvas.sideGap),
                                messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(Assets.images[25],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[25] >> 1) - (Assets.imageWidths[25] + MainCanvas.sideGap),
                                messageY - Assets.imageHeights[25], Graphics.TOP | Graphics.LEFT);
                        }
                        if (animTimer < 20) {
                            g.drawImage(Assets.images[29],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[29] >> 1),
                                messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(Assets.images[25],
                                panels[PNL_RESULT].getCenterX() - (Assets.imageWidths[25] >> 1),
                                messageY - Assets.imageHeights[25], Graphics.TOP | Graphics.LEFT);
                        }
                        if (animTimer < 30) {
                            g.drawImage(Assets.images[29],
                                panels[PNL_RESULT].getCenterX() + (Assets.imageWidths[29] >> 1) + (MainCanvas.sideGap),
                                messageY - Assets.imageHeights[29], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(Assets.images[25],
                                panels[PNL_RESULT].getCenterX() + (Assets.imageWidths[25] >> 1) + (MainCanvas.sideGap),
                                messageY - Assets.imageHeights[25], Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                    default:
                        break;
                }
                
                // The wrapped message is hidden on the final level, where the closing text takes
                // its place.
                if(!isFinalLevel){   
                /* word-wrapped result message */
                messageBox.draw(g, messageArea, 0, Graphics.TOP | Graphics.HCENTER);
                }
                /* redraw bottom HUD on top so nothing overdraws it */
                g.setClip(panels[PNL_STATUS].x, panels[PNL_STATUS].y,
                    panels[PNL_STATUS].width, panels[PNL_STATUS].height);
                // The bottom slab is redrawn last so the result overlay cannot cover it.
                g.drawImage(bottomHudImage, panels[PNL_STATUS].x, panels[PNL_STATUS].y, 0);
                break;
            default:
                break;
        }
        /* ── particle effects (z-order: above everything) ── */
        g.setClip(viewArea.x, viewArea.y, viewArea.width, viewArea.height);
        // Particles are updated and drawn after everything else, clipped to the play area.
        SpritePool.updateAndDraw(g);
    }

    /* ── cell rendering based on tile flags ── */
    private final void drawSprites(Graphics g)
    {
        /* random cell that shows its alternate frame this pass */
        hoveredCell = RandomUtil.nextBounded(1000);
        for(int i = 0; i < gridRows; i++)
        {
            for(int j = 0; j < gridCols; j++)
            {
                int index = (i * gridCols) + j;
                // Empty cells show only the animations of items that have left them.
                if(Board.tiles[index] == 0)
                {
                    // Smoke (sprite 16) and spark (sprite 19) each play frames 0 to 4, one per
                    // paint, then return to -1.
                    if(fireFrames[index] != -1)
                    {
                        Assets.sprites[16].setPosition(
                            cellScreenX[index] - smokeHalfWidth,
                            cellScreenY[index] - smokeHalfHeight);
                        Assets.sprites[16].setFrame(fireFrames[index]);
                        Assets.sprites[16].paint(g);
                        fireFrames[index]++;
                        if(fireFrames[index] >= 5) fireFrames[index] = -1;
                    }
                    if(sparkFrames[index] != -1)
                    {
                        Assets.sprites[19].setPosition(
                            cellScreenX[index] - smokeHalfWidth,
                            cellScreenY[index] - smokeHalfHeight);
                        Assets.sprites[19].setFrame(sparkFrames[index]);
                        Assets.sprites[19].paint(g);
                        sparkFrames[index]++;
                        if(sparkFrames[index] >= 5) sparkFrames[index] = -1;
                    }
                     // A struck wood or rock cell shows its broken frame for five paints, then
                     // starts the smoke animation on the same cell. Something outside this method
                     // sets these counters to 0.
                     if(woodHitFrames[index] != -1)
                    {
                        woodSprite.setFrame(1);
                        woodSprite.setPosition(
                            cellScreenX[index] - spriteOffsetX[2],
                            cellScreenY[index] - spriteOffsetY[2]);
                        woodSprite.paint(g);
                        woodHitFrames[index]++;
                        if(woodHitFrames[index] >= 5) { woodHitFrames[index] = -1; fireFrames[index] = 0;  }
                    }
                    if(rockHitFrames[index] != -1)
                    {
                        rockSprite.setFrame(2);
                        rockSprite.setPosition(
                            cellScreenX[index] - spriteOffsetX[9],
                            cellScreenY[index] - spriteOffsetY[9]);
                        rockSprite.paint(g);
                        rockHitFrames[index]++;
                        if(rockHitFrames[index] >= 5) { rockHitFrames[index] = -1; fireFrames[index] = 0; }
                    }
                    // Skips the item checks below because an empty tile has no flags to draw.
                    continue;
                }
                /* fruit / fruit alt */
                if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_1))
                {
                    // Fruit frame comes from BIT_14 to BIT_19. If none is set, the shared sprite
                    // keeps the frame it was last given for another cell.
                    Sprite fruit = (hoveredCell == index) ? fruitAltSprite : fruitSprite;
                    fruit.setPosition(cellScreenX[index] - spriteOffsetX[4], cellScreenY[index] - spriteOffsetY[4]);
                    if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_14))
                        fruit.setFrame(0);
                    else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_15))
                        fruit.setFrame(1);
                    else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_16))
                        fruit.setFrame(2);
                    else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_17))
                        fruit.setFrame(3);
                    else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_18))
                        fruit.setFrame(4);
                    else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_19))
                        fruit.setFrame(5);
                    fruit.paint(g);
                }
                /* bomb */
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_2))
                {
                    // Advancing the shared bomb sprite also changes the frame of bombs drawn later
                    // in the same pass, so all bombs animate together.
                    if (blinkCounter > blinkInterval) {bombSprite.nextFrame();
                    blinkCounter = 0;
                    }
                      bombSprite.setPosition(cellScreenX[index] - spriteOffsetX[1], cellScreenY[index] - spriteOffsetY[1]);
                    bombSprite.paint(g);
                }
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_3))
                {
                    if (hoveredCell == index) {
                        freezeSprite.setFrame(1);
                    } else {
                        freezeSprite.setFrame(0);
                    }
                    freezeSprite.setPosition( cellScreenX[index] - spriteOffsetX[3], cellScreenY[index] - spriteOffsetY[3]);
                    freezeSprite.paint(g);
                }
                /* wood */
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_4))
                {
                    // Intact wood uses frame 0; frame 1 is the broken look shown by the hit
                    // animation above.
                    woodSprite.setFrame(0);
                    woodSprite.setPosition( cellScreenX[index] - spriteOffsetX[2], cellScreenY[index] - spriteOffsetY[2]);
                    woodSprite.paint(g);
                }
               /* rock */
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_5))
                {
                    // Rock cells use frame 0 with BIT_5 and frame 1 with BIT_6; frame 2 is
                    // reserved for the hit animation.
                    rockSprite.setPosition( cellScreenX[index] - spriteOffsetX[9], cellScreenY[index] - spriteOffsetY[9]);
                    rockSprite.setFrame(0);
                    rockSprite.paint(g);
                }
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_6))
                {
                    rockSprite.setPosition( cellScreenX[index] - spriteOffsetX[9], cellScreenY[index] - spriteOffsetY[9]);
                    rockSprite.setFrame(1);
                    rockSprite.paint(g);
                }
                /* marshmallow */
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_7))
                {
                    if (hoveredCell == index) {
                        marshmallowSprite.setFrame(1);
                    } else {
                        marshmallowSprite.setFrame(0);
                    }
                    
                    // Board.selectedCell gives a marshmallow frame 2 for one paint and is then
                    // reset to -1 here.
                    if(Board.selectedCell == index)
                    {
                       marshmallowSprite.setFrame(2); 
                       /*shown for 1 frame only**/
                       Board.selectedCell = -1;
                    }
                    marshmallowSprite.setPosition( cellScreenX[index] - spriteOffsetX[8], cellScreenY[index] - spriteOffsetY[8]);
                    marshmallowSprite.paint(g);
                }
                /* honey */
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_8))
                {
                    honeySprite.setFrame(0);
                    // The honey cell matching Board.pendingCell shows frame 1. This method does
                    // not clear pendingCell, so the frame stays until another part of the game
                    // changes it.
                    if(Board.pendingCell == index)
                    {
                        honeySprite.setFrame(1);
                       
                    }
                   
                    honeySprite.setPosition( cellScreenX[index] - spriteOffsetX[6], cellScreenY[index] - spriteOffsetY[6]);
                    honeySprite.paint(g);
                }
                /* acorn */
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_9))
                {
                    if (hoveredCell == index) {
                        acornSprite.setFrame(1);
                    } else {
                        acornSprite.setFrame(0);
                    }
                    acornSprite.setPosition( cellScreenX[index] - spriteOffsetX[0], cellScreenY[index] - spriteOffsetY[0]);
                    acornSprite.paint(g);
                }
                /* triple shot */
                else if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_10))
                {
                    if (hoveredCell == index) {
                        tripleShotSprite.setFrame(1);
                    } else {
                        tripleShotSprite.setFrame(0);
                    }
                    tripleShotSprite.setPosition( cellScreenX[index] - spriteOffsetX[10], cellScreenY[index] - spriteOffsetY[10]);
                    tripleShotSprite.paint(g);
                }
                /* ice */
                if(Board.hasFlag(Board.tiles[index], TileFlags.BIT_11))
                {
                    iceSprite.setPosition( cellScreenX[index] - spriteOffsetX[7], cellScreenY[index] - spriteOffsetY[7]);
                    iceSprite.setFrame(0);
                    iceSprite.paint(g);
                }

            }
        }
    }

    /** Prepare launcher state before entering playstate. */
    private void beginIntro() {
        // Resets charge and shows the power panel already raised rather than sliding it in.
        // holding lets the next fire release shoot, and slideActive lets the touch path draw the
        // panel.
        ShotController.resetPower();
        introDone       = false;
        slideState      = 0;
        /* show the power panel at its raised position */
        panels[PNL_STATUS].y = MainCanvas.screenHeight - panels[PNL_STATUS].height + 2;
        ShotController.holding = true;
        slideActive = true;
    }

    /** Spawn a spark burst at the given position using SpritePool. */
    private static void spawnSparks(int cx, int cy) {
        // Each burst adds eight particles. Horizontal speed is 20 plus twice a signed random of
        // 10, vertical is -50 plus a signed random of -50, and drift is 1 plus a signed random of
        // 20, with the fixed lifetime, size, colour and radius.
        for (int i = 0; i < 8; i++) {
            int vx = sparkSpread + (RandomUtil.nextSigned(10) << 1);
            int vy = sparkGravity + RandomUtil.nextSigned(sparkGravity);
            int vz = sparkDrift + RandomUtil.nextSigned(sparkSpread);
            SpritePool.addParticle(cx, cy, vx, vy, vz, sparkLifetime, sparkSize, sparkColor, sparkRadius);
        }
    }

    /** Power bar fill width in pixels for a charge of 0..15;
     *  a full charge always fills the whole bar. */
    private static int progressBarWidth(int progress) {
        // The bar steps by width/15, which falls short of the full width when the width is not
        // divisible by 15. Example: width 100 gives steps of 6, so charge 7 fills 42 but charge 15
        // returns 100 instead of 90.
        if (progress == 15
                && (Assets.imageWidths[34] / 15) * progress < Assets.imageWidths[34])
            return Assets.imageWidths[34];
        return Assets.imageWidths[34] / 15 * progress;
    }

    /**
     * While playing, a press of key group 5 marks fire held and redraws the bottom HUD. When no
     * bullet is in flight it also resets the charge and shows the power panel. Firing and menu
     * choices happen on release.
     */
    public final void keyPressed(int key) {
        if (state == 1) {
            if (KeyState.isKeyInGroup(5, key)) {
                /* ── indicate fire button held + begin power charge ── */
                fireHeld = true;
                repaintBottomHud = true;
                if(ShotController.activeBullets == 0)
                {
                    beginIntro();
                }
            }
        }
    }

    /** Marks all items as used once the score reaches the flagged total. */
    public static void finishLevel() {
        // Setting the used count to the total makes the remaining count zero, so the next update
        // ends the level once bullets stop.
        if (score >= totalTarget) collectedCount = totalItems;
    }

    /** Rebuild the remaining-count text from updated counters. */
    public static void updateProgressText() {
        // Rebuilds the HUD text from the shared counters; callers still need to set repaintTopHud
        // for it to appear.
        progressChars  = ((totalItems - collectedCount) + "/" + totalItems).toCharArray();
    }

    /**
     * Completes actions on key release: while playing it fires a charged volley or opens the pause
     * menu on the right soft key. In the pause and result menus it moves the cursor and activates
     * the chosen panel. Every release then clears fireHeld and the shot cooldown.
     */
    public final void keyReleased(int key) {
        if (state == 1) {
            if (KeyState.isKeyInGroup(5, key)) {
                /* ── resolve power charge → fire volley ── */
                if (ShotController.holding) {
                    // A successful volley uses one item and forces the top HUD to repaint the new
                    // count.
                    if (ShotController.fireVolley()) {
                        collectedCount++;
                        repaintTopHud = true;
                    }
                    progressChars = ((totalItems - collectedCount) + "/" + totalItems).toCharArray();
                    ShotController.holding = false;
                    // Charge is reset right after firing so the next press starts from zero.
                    ShotController.resetPower();
                    repaintBottomHud = true;
                }
            }
             else if(KeyState.isSoftKeyRight(key)) { state = 2; menuCursor = 2; }
             
        } else if (state == 2) {
            // Key groups 1 and 2 move through panels 2 to 5 with wrap-around; example: UP on
            // RESUME (2) gives 1, which wraps to 5.
            if (KeyState.isKeyInGroup(1, key)) {
                if (--menuCursor < 2)
                    menuCursor = 5;
            } else if (KeyState.isKeyInGroup(2, key)) {
                if (++menuCursor > 5)
                    menuCursor = 2;
            } else if (KeyState.isKeyInGroup(5, key)) {
                switch (menuCursor) {
                    // Resume marks the bottom HUD dirty so the touch controls are redrawn after
                    // the overlay.
                    case PNL_RESUME:    state = 1; repaintBottomHud = true; break;
                    case PNL_RESTART:
                        // Restart re-reads the same level through loadLevel, keeping the current
                        // layout.
                        loadLevel(app.selectedLevel);
                        break;
                    case PNL_SOUND:
                        // Sound is toggled first, so playPackMusic restarts the theme only when
                        // the toggle left sound enabled.
                        MainCanvas.soundPlayer.setEnabled(!MainCanvas.soundPlayer.isEnabled());  /* flip sound */
                        playPackMusic();
                        break;
                    case PNL_MAIN_MENU: app.switchScene(3); break;
                    default: break;
                }
            }
        } else if(state ==3) {
            // Key groups 3 and 4 move the cursor between 7 and 9 when NEXT is unlocked, else
            // between 7 and 8. Example: locked and cursor 8, moving right gives 9, which wraps to
            // 7.
            if (KeyState.isKeyInGroup(3, key)) {
                menuCursor--;
                if(levelEnded && !isFinalLevel && app.totalStars() >= MainCanvas.expandIndex(app.selectedLevel+1))
                {
                if (menuCursor < 7) menuCursor = 9;
                 }
                else
                {
                if (menuCursor < 7) menuCursor = 8;
                }
            } else if (KeyState.isKeyInGroup(4, key)) {
                menuCursor++;
                if(levelEnded && !isFinalLevel && app.totalStars() >= MainCanvas.expandIndex(app.selectedLevel+1))
                {
                if (menuCursor > 9) menuCursor = 7;
                 }
                else
                {
                 if (menuCursor > 8) menuCursor = 7;
                }
            } else if (KeyState.isKeyInGroup(5, key)) {
                // NEXT repeats the unlock test before advancing, so a cursor left on 9 cannot skip
                // to a locked level.
                if (menuCursor == 7) { app.switchScene(3);  } 
                else if (menuCursor == 8) loadLevel(app.selectedLevel);
                else if (menuCursor == 9 && !isFinalLevel && app.totalStars() >= MainCanvas.expandIndex(app.selectedLevel+1) ) { app.selectedLevel++; loadLevel(app.selectedLevel); }
            }
        }
      // Runs for every release in any state, so fire never stays held after a key comes up.
      fireHeld = false;
      ShotController.resetCooldown();
    }

    /* ── pointer input ── */

    public final void pointerPressed(int px, int py) {
        // Presses only move the highlight; a panel is activated on release, and only when the
        // release lands on the same panel.
        if (state == 2) {
            for (int i = 2; i < 6; i++) {
                if (panels[i].contains(px, py)) menuCursor = i;
            }
        } else if (state == 3) {
            for (int i = 7; i < 10; i++) {
                if (panels[i].contains(px, py)) menuCursor = i;
            }
        } else {
            // Tests run in order: left, right, then fire, each including its enlarged area. A
            // press in an overlap goes to the first match.
            if (panels[PNL_LEFT_BTN].contains(px, py) || leftArrowArea.contains(px, py)) {
                leftHeld = true;
            } else if (panels[PNL_RIGHT_BTN].contains(px, py) || rightArrowArea.contains(px, py)) {
                rightHeld = true;
            } else if (panels[PNL_FIRE_BTN].contains(px, py) || menuArea.contains(px, py)) {
                fireHeld = true;
                if(ShotController.activeBullets == 0)
                {
                    beginIntro();
                }
            }
        }
    }

    /**
     * Dragging changes nothing, so a finger that slides off a button keeps it held until release.
     */
    public final void pointerDragged(int px, int py) {
    }

    /**
     * Activates the pressed panel if the release lands on it. While playing it opens pause from
     * the menu button, fires a charged volley and slides the power panel out, then clears all held
     * flags. Any exception thrown inside is caught and discarded.
     */
    public final void pointerReleased(int pxp, int pyp) {
       
       try{
        if (state == 2) {
            // Pressing and releasing on the same panel is required; the cursor set on press must
            // match the panel under the release.
            if (panels[PNL_RESUME].contains(pxp, pyp) && menuCursor == PNL_RESUME) {
                state = 1;
            } else if (panels[PNL_SOUND].contains(pxp, pyp)
                    && menuCursor == PNL_SOUND) {
                MainCanvas.soundPlayer.setEnabled(!MainCanvas.soundPlayer.isEnabled());
                playPackMusic();
            } else if (panels[PNL_MAIN_MENU].contains(pxp, pyp)
                    && menuCursor == PNL_MAIN_MENU) {
                app.switchScene(3);
            } else if (panels[PNL_RESTART].contains(pxp, pyp)
                    && menuCursor == PNL_RESTART) {
                loadLevel(app.selectedLevel);
            }
            // Clears the highlight and returns, so a release in the pause menu never reaches the
            // play controls below.
            menuCursor = -1;
            return;
        } else if (state == 3) {
            if (panels[PNL_RESULT_MENU].contains(pxp, pyp) && menuCursor == PNL_RESULT_MENU) {
                app.switchScene(3);
            } else if (panels[PNL_RETRY].contains(pxp, pyp)
                    && menuCursor == PNL_RETRY) {
                loadLevel(app.selectedLevel);
            }else if (panels[PNL_NEXT].contains(pxp, pyp)
                    && menuCursor == PNL_NEXT && !isFinalLevel && app.totalStars() >= MainCanvas.expandIndex(app.selectedLevel+1)) {
                app.selectedLevel++; loadLevel(app.selectedLevel); 
            }
             // The result screen has no early return, but the checks below do nothing there: the
             // menu button needs a state other than 3 and firing needs state 1.
             menuCursor = -1;

        }
        
            // The menu button pauses from play; a release that just chose RESTART or RETRY also
            // lands in state 1 and reaches this test.
            if (panels[PNL_MENU_BTN].contains(pxp, pyp) || pauseButtonArea.contains(pxp, pyp)) {
               if(state != 3)state = 2;
              
            }
            // Unlike the key path, a touch release slides the power panel out. The charge is reset
            // on the next press through beginIntro.
            if (state == 1 && ShotController.holding) {
                if (ShotController.fireVolley()) {
                    collectedCount++;
                    repaintTopHud = true;
                }
                progressChars = ((totalItems - collectedCount) + "/" + totalItems).toCharArray();
                slideState = 2; /* slide out */
                ShotController.holding = false;
            }
            // If any control was held, the bottom HUD is redrawn so its highlight is removed.
            if (leftHeld || rightHeld || fireHeld) {

                repaintBottomHud = true;
            }
            // All held flags and the shot cooldown are cleared on every release that gets this
            // far.
            fireHeld  = false;
            leftHeld  = false;
            rightHeld = false;
            ShotController.resetCooldown();  
    }catch(Exception ex){}
    }
}
