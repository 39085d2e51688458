/*
 * Builds and runs the playing screen of a three-reel slot game. createGameScene assembles a Panel
 * of image, text, button, reel, wagon and lamp widgets, and later code finds each one again only
 * by its numeric index. handleCell receives every Cell from the panel and the reel widgets. Scene
 * cells of weight 7 count down the static GameState.lives and GameState.coins delay counters, and
 * once both are zero and no reel spins, they step a state machine keyed on GameState.level.
 * handleCell then passes every cell to handleInput, which acts on button presses (weight 0) and
 * digit keys. Game rules live in the shared static SlotMachine, whose results are copied into
 * widget values and tags, while two RecordStoreSaver stores persist that model and a GameState,
 * and static images are loaded once and reused by later scenes.
 */
package app;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import app.event.Cell;
import app.event.CellListener;
import app.scene.GameView;
import app.scene.Panel;
import app.scene.Rect;
import app.scene.ValueItem;
import app.scene.Widget;
import app.scene.WidgetGroup;
import app.storage.RecordStoreSaver;
import app.text.BitmapFont;
import app.text.StringTable;
import app.view.ElementRenderer;
import app.view.FramePainter;
import app.view.SpriteTextPainter;
import unnamed.BundleManager;

/**
 * Implements CellListener so the panel and the reel widgets can report cells here. Each instance
 * owns its string table and its links to the MIDlet, view and controller. The machine model, the
 * stores, the random source and every image are static, so they are shared by all instances.
 */
public final class GameScreen implements CellListener
{
   /**
    * Resource path of the string bundle. It is static, so setBundlePath on any instance changes
    * the path used by all later StringTable loads.
    */
   private static String bundlePath = "/g.csr";
   private StringTable stringTable;
   private MIDlet midlet;
   private GameView canvas;
   private AppController gameFlow;
   /**
    * Stays null until setSoundSettings is called, and every sound call below checks for null
    * first, so the screen plays silently until then.
    */
   private SoundSettings soundSettings = null;
   /**
    * Seeded once from the clock; nextRandom draws every feature roll from it.
    */
   private static Random random = new Random( System.currentTimeMillis() );
   /**
    * Static model replaced by each constructor call. The static helpers and the store methods read
    * it, so a GameScreen must have been constructed before they are used.
    */
   private static SlotMachine gameState;
   /**
    * The image and sprite fields below start null. createGameScene loads each one the first time
    * it needs it and then reuses it, so building the scene again does not reload them.
    */
   private static Image backgroundImage;
   private static Image fkImage;
   private static Image spinImage;
   private static Image collectImage;
   private static Image holdImage;
   private static Image handImage;
   private static Sprite reelSprite;
   private static Sprite fruitSprite;
   private static Sprite coinSprite;
   private static Image wagonImage1;
   private static Image wagonImage2;
   private static Image wagonImage3;
   private static Image wagonImage4;
   private static Image wagonImage5;
   private static Image wagonImage6;
   private static Image wagonImage7;
   private static Image wagonImage8;
   private static Image wagonImage9;
   private static Image bankRobImage;
   private static Image goldFeverImage;
   private static Image questionImage;
   private static Image useNudgeImage;
   private static Image goldRushImage;
   private static Image hiLoImage;
   private static Image p1NudImage;
   private static Image p2MonImage;
   private static Image strikeImage;
   private static Image p1MonImage;
   private static Image reverseImage;
   private static Image p2NudImage;
   private static Image p5MonImage;
   private static Image scoreImage;
   private static Image nudgeImage;
   private static Image fontImage;
   /**
    * Cache of caption images keyed by resource path. Steps fill it only when it is empty, and the
    * level -1 step clears it when it removes a caption, so entries from one feature do not carry
    * over into the next.
    */
   private static Hashtable imageCache = new Hashtable();
   /**
    * Screen rectangle of the seven-digit credit display (widget 14): x, y, width and height in
    * pixels.
    */
   private static int scoreX = 5;
   private static int scoreY = 85;
   private static int scoreWidth = 62;
   private static int scoreHeight = 10;
   /**
    * Screen rectangle of the nudge count display (widget 15).
    */
   private static int nudgeX = 59;
   private static int nudgeY = 100;
   private static int nudgeWidth = 8;
   private static int nudgeHeight = 10;
   /**
    * Caption area shared by widgets 17 and 18. setCaptions splits its 53 px height into two halves
    * of 26 px when both lines are used.
    */
   private static int dialogX = 115;
   private static int dialogY = 35;
   private static int dialogWidth = 82;
   private static int dialogHeight = 53;
   /**
    * Passed as both grid arguments of every BitmapFont built here.
    */
   private static int fontGridSize = 3;
   /**
    * Glyphs of the score and nudge fonts. digitWidths holds one width per entry, so the two arrays
    * must keep the same length, ten each.
    */
   private static char digitChars[] = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
   };
   /**
    * Glyph order of the caption font image. fontWidths gives one width per glyph in the same
    * order, fourteen entries each, so a new glyph needs a new width as well.
    */
   private static char fontChars[] = {
      '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'x','?', '+', '\u00A3'
   };
   private static short digitWidths[] = {
      6, 6, 6, 6, 6, 6, 6, 6, 6, 6
   };
   private static short fontWidths[] = {
      8, 5, 9, 10, 9, 9, 9, 10, 9, 9, 9, 9, 9, 15
   };
   /**
    * One renderer shared by every plain image widget, so the -1 backgrounds set in the constructor
    * apply to all of them.
    */
   private ElementRenderer spriteSource = new ElementRenderer();
   /**
    * gameStore persists the shared model and trailStore persists a separate GameState. Both are
    * replaced whenever a GameScreen is constructed.
    */
   private static RecordStoreSaver gameStore;
   private static RecordStoreSaver trailStore;

   /**
    * Links the screen to its MIDlet, view and controller, then creates the model, the string table
    * and both stores. gameStore is given the new model, so the model must exist before the stores
    * are created.
    */
   public GameScreen( MIDlet midlet, GameView gc, AppController gf )
   {
      this.midlet = midlet;
      this.canvas = gc;
      this.gameFlow = gf;
      gameState = new SlotMachine( this );
      this.stringTable = new StringTable( midlet, bundlePath );
      // Both background values of the shared image renderer are set to -1 before any widget uses
      // it.
      spriteSource.setUnselectedBackground( -1 );
      spriteSource.setSelectedBackground( -1 );
      gameStore = new RecordStoreSaver( "game.conf", gameState );
      trailStore = new RecordStoreSaver( "trail.conf", new GameState() );
   }
   /**
    * Rebuilds the string table from a directory prefix. For example, s = "/en/" gives the path
    * "/en/g.csr". No separator is inserted, so the prefix must end with one.
    */
   public final void setBundlePath( String s )
   {
      GameScreen.bundlePath = s + "g.csr";
      stringTable = new StringTable( midlet, bundlePath );
   }
   public final void setSoundSettings( SoundSettings s )
   {
      soundSettings = s;
   }

   /**
    * True only when both records exist; a lone game or trail record counts as no save.
    */
   public static boolean savesExist()
   {
      if( gameStore.exists() && trailStore.exists() )
         return true;
      else
         return false;
   }
   public final String getText( int key )
   {
      return stringTable.getString( key );
   }
   /**
    * Loads both stores. When a load returns false, that store is deleted and loaded once more, and
    * the result of the second load is not checked.
    */
   public static void loadStores()
   {
      if( !gameStore.load() )
      {
         gameStore.delete();
         gameStore.load();
      }
      if( !trailStore.load() )
      {
         trailStore.delete();
         trailStore.load();
      }
   }
   /**
    * Deletes both records, then resets the instance model and the static GameState in that order.
    */
   public static void resetStores()
   {
      gameStore.delete();
      trailStore.delete();
      gameState.reset();
      GameState.reset();
   }
   public static void saveStores()
   {
      gameStore.save();
      trailStore.save();
   }

   /**
    * Passes the path through BundleManager.rewriteResource1 and decodes the image. Any Throwable,
    * such as a missing resource, is swallowed and the method returns null instead.
    */
   private static Image loadImage( String path )
   {
      Image s = null;
      try
      {
        s = Image.createImage( BundleManager.rewriteResource1( path ) );
      }
      catch( Throwable t )
      {
      }
      return s;
   }

   /**
    * Cuts a horizontal strip into frames of width getWidth() / xGrid and full image height. For
    * example, a 90 px strip with xGrid 3 gives 30 px frames. A null image or an invalid frame size
    * is caught, and the method returns null.
    */
   private static Sprite splitSprite( Image s, int xGrid, int yGrid )
   {
      Sprite sprite = null;

      try
      {
         int w = s.getWidth() / xGrid;
         int h = s.getHeight();

         sprite =  new Sprite( s, w, h );
      }
      catch( Exception t )
      {
      }
      return sprite;
   }

   /**
    * Builds the playing scene and returns it with focus on the spin button. The indices set here
    * are the only link to later code, which looks them up with findById. They are: 10000 panel, 19
    * background, 2 fk item, 3 spin, 4 collect, 11-13 holds, 5-7 resting reels, 8-10 spinning
    * reels, 14 credits, 15 nudges, 16 hand, 17-18 captions, 101-109 wagons and 201-214 lamps.
    * Changing an index means changing every lookup of it.
    */
   public final Panel createGameScene()
   {
      FramePainter framePainter = new FramePainter();
      Panel scene = new Panel( framePainter, canvas.getRoot().getGraphics() );
      // Index 10000 marks the panel itself. handleCell and handleInput test for it to tell the
      // panel's own cells from widget cells.
      scene.setIndex( 10000 );
      scene.setBounds( new Rect( 0, 0, GameView.width, GameView.height ) );
      scene.setSink( this );
      scene.attachListener( this );

      ValueItem background = new ValueItem( new ImageRenderer(), false );
      background.setIndex( 19 );
      if( backgroundImage == null )
         backgroundImage = loadImage( "/gameBg.png" );
      background.setValue( backgroundImage );
      // The background takes the item area that FramePainter reports for this panel.
      background.setBounds( framePainter.getItemBounds( scene ) );

      ValueItem fk = new ValueItem( spriteSource, false );
      fk.setIndex( 2 );
      if( fkImage == null )
         fkImage = loadImage( "/gameFk.png" );
      fk.setValue( fkImage );
      // Placed in the bottom-right corner: x and y are the screen size minus the image size.
      fk.setBounds( new Rect(
         GameView.width - fkImage.getWidth(),
         GameView.height - fkImage.getHeight(),
         fkImage.getWidth(), fkImage.getHeight() ) );
      fk.setSink( this );
      ValueItem topLine;
      ValueItem bottomLine;
      {// text dialog middle
         if( fontImage == null )
            fontImage = loadImage( "/gFontDisp.png" );
         // Both caption lines share this font and renderer. setCaptions passes them Strings as
         // well as Images, so each line accepts either kind of value.
         BitmapFont font = new BitmapFont( fontImage, fontChars, fontWidths, fontGridSize, fontGridSize );
         SpriteTextPainter renderer = new SpriteTextPainter();
         renderer.setFont( font );
         renderer.setFillColor( 0xFFFFFFFF );
         topLine = new ValueItem( renderer, false );
         topLine.setIndex( 17 );
         topLine.setBounds( new Rect( dialogX, dialogY, dialogWidth, dialogHeight ) );
         // Both lines start empty. The level -1 step treats two null values as no caption showing.
         topLine.setValue( null );
         // text dialog bottom
         bottomLine = new ValueItem( renderer, false );
         bottomLine.setIndex( 18 );
         bottomLine.setBounds( new Rect( dialogX, dialogY, dialogWidth, dialogHeight ) );
         bottomLine.setValue( null );
      }
      // hand marking the focused button
      ValueItem hand = new ValueItem( spriteSource, false );
      if( handImage == null )
         handImage = loadImage( "/hand.png" );
      // No bounds are set for the hand here. The weight-13 panel cell in handleInput places it
      // over the focused widget.
      hand.setIndex( 16 );
      hand.setValue( handImage );
      // fk becomes the footer here and is also added as a child near the end.
      scene.setFooter( fk );
      scene.addChild( background );
      {// buttons
         // Every button starts inactive. handleCell flips them on idle ticks, and handleInput
         // reacts to their weight-0 cells.
         NavigableScreen b = new NavigableScreen( spriteSource );
         b.setIndex( 3 );
         if( spinImage == null )
            spinImage = loadImage( "/bSpin.png" );
         b.setValue( spinImage );
         b.setBounds( new Rect( 13, 265, spinImage.getWidth(), spinImage.getHeight() ) );
         b.setActive( false );
         b.setSink( this );
         scene.addChild( b );

         b = new NavigableScreen( spriteSource );
         b.setIndex( 4 );
         if( collectImage == null )
            collectImage = loadImage( "/bCollect.png" );
         b.setValue( collectImage );
         b.setBounds( new Rect( 58, 265, collectImage.getWidth(), collectImage.getHeight() ) );
         b.setActive( false );
         b.setSink( this );
         scene.addChild( b );

         // Hold buttons 11, 12 and 13 act on reels 0, 1 and 2, and all three reuse one image.
         b = new NavigableScreen( spriteSource );
         b.setIndex( 11 );
         if( holdImage == null )
            holdImage = loadImage( "/bHold.png" );
         b.setValue( holdImage );
         b.setBounds( new Rect( 13, 220, holdImage.getWidth(), holdImage.getHeight() ) );
         b.setActive( false );
         b.setSink( this );
         scene.addChild( b );
         
         b = new NavigableScreen( spriteSource );
         b.setIndex( 12 );
         b.setValue( holdImage );
         b.setBounds( new Rect( 73, 220, holdImage.getWidth(), holdImage.getHeight() ) );
         b.setActive( false );
         b.setSink( this );
         scene.addChild( b );
         
         b = new NavigableScreen( spriteSource );
         b.setIndex( 13 );
         b.setValue( holdImage );
         b.setBounds( new Rect( 134, 220, holdImage.getWidth(), holdImage.getHeight() ) );
         b.setActive( false );
         b.setSink( this );
         scene.addChild( b );
      }
      {// reels
         // Strips are split into equal frames: the reel into 3, the fruits into 9 and the coins
         // into 3.
         if( reelSprite == null )
            reelSprite = splitSprite( loadImage( "/reel.png" ), 3, 1 );
         if( fruitSprite == null )
            fruitSprite = splitSprite( loadImage( "/fruits.png" ), 9, 1 );
         if( coinSprite == null )
            coinSprite = splitSprite( loadImage( "/coins.png" ), 3, 1 );
         {
            // Resting reels 5-7 share one LayerRenderer. Each tag is a pair of arrays, stops then
            // symbols, for that reel from the model. The tag is rebuilt whenever the reel stops or
            // is nudged.
            LayerRenderer renderer = new LayerRenderer();
            renderer.setSymbolSprite( fruitSprite );
            renderer.setBonusSprite( coinSprite );
            
            ValueItem reel = new ValueItem( renderer, false );
            reel.setIndex( 5 );
            reel.setTag( new int[][]{ gameState.getReelStops( 0 ), gameState.getReelSymbols( 0 ) } );
            // A resting reel and its spinning reel share the same rectangle (x 13, 73 or 133), so
            // activating one and deactivating the other swaps them in place.
            reel.setBounds( new Rect( 13, 133, reelSprite.getWidth(), reelSprite.getHeight() ) );
            reel.attachListener( this );
            scene.addChild( reel );
            
            reel = new ValueItem( renderer, false );
            reel.setIndex( 6 );
            reel.setTag( new int[][]{ gameState.getReelStops( 1 ), gameState.getReelSymbols( 1 ) } );
            reel.setBounds( new Rect( 73, 133, reelSprite.getWidth(), reelSprite.getHeight() ) );
            reel.attachListener( this );
            scene.addChild( reel );
            
            reel = new ValueItem( renderer, false );
            reel.setIndex( 7 );
            reel.setTag( new int[][]{ gameState.getReelStops( 2 ), gameState.getReelSymbols( 2 ) } );
            reel.setBounds( new Rect( 133, 133, reelSprite.getWidth(), reelSprite.getHeight() ) );
            reel.attachListener( this );
            scene.addChild( reel );
         }
         {// spinning reels
            // Spinning reels 8-10 share one SpriteRenderer. The Integer tag is the spin length,
            // which the spin handler resets before every spin. handleCell recognises their cells
            // by this renderer type.
            SpriteRenderer renderer = new SpriteRenderer();
            ValueItem b = new ValueItem( renderer, false );
            b.setIndex( 8 );
            b.setValue( reelSprite );
            b.setBounds( new Rect( 13, 133, reelSprite.getWidth(), reelSprite.getHeight() ) );
            b.setActive( false );
            b.setTag( new Integer( SpriteRenderer.SPIN_SHORT ) );
            b.attachListener( this );
            scene.addChild( b );
            
            b = new ValueItem( renderer, false );
            b.setIndex( 9 );
            b.setValue( reelSprite );
            b.setBounds( new Rect( 73, 133, reelSprite.getWidth(), reelSprite.getHeight() ) );
            b.setActive( false );
            b.setTag( new Integer( SpriteRenderer.SPIN_MEDIUM ) );
            b.attachListener( this );
            scene.addChild( b );

            b = new ValueItem( renderer, false );
            b.setIndex( 10 );
            b.setValue( reelSprite );
            b.setBounds( new Rect( 133, 133, reelSprite.getWidth(), reelSprite.getHeight() ) );
            b.setActive( false );
            b.setTag( new Integer( SpriteRenderer.SPIN_LONG ) );
            b.attachListener( this );
            scene.addChild( b );
         }
      }
      {// wagons
         // The wagons run along the bottom edge and then up the right side in index order.
         // updateLamps lights the first getComboCount() of them.
         if( wagonImage1 == null )
            wagonImage1 = loadImage( "/wagon1.png" );
         if( wagonImage2 == null )
            wagonImage2 = loadImage( "/wagon2.png" );
         if( wagonImage3 == null )
            wagonImage3 = loadImage( "/wagon3.png" );
         if( wagonImage4 == null )
            wagonImage4 = loadImage( "/wagon4.png" );
         if( wagonImage5 == null )
            wagonImage5 = loadImage( "/wagon5.png" );
         if( wagonImage6 == null )
            wagonImage6 = loadImage( "/wagon6.png" );
         if( wagonImage7 == null )
            wagonImage7 = loadImage( "/wagon7.png" );
         if( wagonImage8 == null )
            wagonImage8 = loadImage( "/wagon8.png" );
         if( wagonImage9 == null )
            wagonImage9 = loadImage( "/wagon9.png" );
         {
            ValueItem wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 101 );
            wagon.setValue( wagonImage1 );
            wagon.setBounds( new Rect( 124, 271, wagonImage1.getWidth(), wagonImage1.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 102 );
            wagon.setValue( wagonImage2 );
            wagon.setBounds( new Rect( 151, 271, wagonImage2.getWidth(), wagonImage2.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 103 );
            wagon.setValue( wagonImage3 );
            wagon.setBounds( new Rect( 178, 271, wagonImage3.getWidth(), wagonImage3.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 104 );
            wagon.setValue( wagonImage4 );
            wagon.setBounds( new Rect( 205, 271, wagonImage4.getWidth(), wagonImage4.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 105 );
            wagon.setValue( wagonImage5 );
            wagon.setBounds( new Rect( 203, 242, wagonImage5.getWidth(), wagonImage5.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 106 );
            wagon.setValue( wagonImage6 );
            wagon.setBounds( new Rect( 203, 213, wagonImage6.getWidth(), wagonImage6.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 107 );
            wagon.setValue( wagonImage7 );
            wagon.setBounds( new Rect( 201, 184, wagonImage7.getWidth(), wagonImage7.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 108 );
            wagon.setValue( wagonImage8 );
            wagon.setBounds( new Rect( 203, 155, wagonImage8.getWidth(), wagonImage8.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
            
            wagon = new ValueItem( spriteSource, false );
            wagon.setIndex( 109 );
            wagon.setValue( wagonImage9 );
            wagon.setBounds( new Rect( 203, 126, wagonImage9.getWidth(), wagonImage9.getHeight() ) );
            wagon.setActive( false );
            scene.addChild( wagon );
         }
      }
      {// lamps
         // The lamps form a ring. Ids 201-205 run leftwards along y 92, 206-207 go up the left
         // column, 208-212 cross the top, and 213-214 come down the right. Phase numbers therefore
         // walk round the ring, and updateButtons lights lamp 201 plus the phase. questionImage is
         // used by two lamps, 210 and 203.
         if( bankRobImage == null )
            bankRobImage = loadImage( "/bBankRob.png" );
         if( goldFeverImage == null )
            goldFeverImage = loadImage( "/bGoldFev.png" );
         if( questionImage == null )
            questionImage = loadImage( "/bQuestion.png" );
         if( useNudgeImage == null )
            useNudgeImage = loadImage( "/bUseNud.png" );
         if( goldRushImage == null )
            goldRushImage = loadImage( "/bGoldRush.png" );
         if( hiLoImage == null )
            hiLoImage = loadImage( "/bHiLo.png" );
         if( p1NudImage == null )
            p1NudImage = loadImage( "/bP1Nud.png" );
         if( p2MonImage == null )
            p2MonImage = loadImage( "/bP2Mon.png" );
         if( strikeImage == null )
            strikeImage = loadImage( "/bStrike.png" );
         if( p1MonImage == null )
            p1MonImage = loadImage( "/bP1Mon.png" );
         if( reverseImage == null )
            reverseImage = loadImage( "/bRever.png" );
         if( p2NudImage == null )
            p2NudImage = loadImage( "/bP2Nud.png" );
         if( p5MonImage == null )
            p5MonImage = loadImage( "/bP5Mon.png" );
         {
            ValueItem lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 208 );
            lamp.setValue( bankRobImage );
            lamp.setBounds( new Rect( 82, 5, bankRobImage.getWidth(), bankRobImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 209 );
            lamp.setValue( goldFeverImage );
            lamp.setBounds( new Rect( 112, 5, goldFeverImage.getWidth(), goldFeverImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 210 );
            lamp.setValue( questionImage );
            lamp.setBounds( new Rect( 142, 5, questionImage.getWidth(), questionImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 211 );
            lamp.setValue( useNudgeImage );
            lamp.setBounds( new Rect( 172, 5, useNudgeImage.getWidth(), useNudgeImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 212 );
            lamp.setValue( goldRushImage );
            lamp.setBounds( new Rect( 202, 5, goldRushImage.getWidth(), goldRushImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 213 );
            lamp.setValue( hiLoImage );
            lamp.setBounds( new Rect( 202, 34, hiLoImage.getWidth(), hiLoImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 214 );
            lamp.setValue( p1NudImage );
            lamp.setBounds( new Rect( 202, 63, p1NudImage.getWidth(), p1NudImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 201 );
            lamp.setValue( p2MonImage );
            lamp.setBounds( new Rect( 202, 92, p2MonImage.getWidth(), p2MonImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 202 );
            lamp.setValue( strikeImage );
            lamp.setBounds( new Rect( 172, 92, strikeImage.getWidth(), strikeImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 203 );
            lamp.setValue( questionImage );
            lamp.setBounds( new Rect( 142, 92, questionImage.getWidth(), questionImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 204 );
            lamp.setValue( p1MonImage );
            lamp.setBounds( new Rect( 112, 92, p1MonImage.getWidth(), p1MonImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 205 );
            lamp.setValue( reverseImage );
            lamp.setBounds( new Rect( 82, 92, reverseImage.getWidth(), reverseImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 206 );
            lamp.setValue( p2NudImage );
            lamp.setBounds( new Rect( 82, 63, p2NudImage.getWidth(), p2NudImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
            
            lamp = new ValueItem( spriteSource, false );
            lamp.setIndex( 207 );
            lamp.setValue( p5MonImage );
            lamp.setBounds( new Rect( 82, 34, p5MonImage.getWidth(), p5MonImage.getHeight() ) );
            lamp.setActive( false );
            scene.addChild( lamp );
         }
      }
      {// score
         if( scoreImage == null )
            scoreImage = loadImage( "/gScore.png" );
         // Credits use the digit-only font, so the value must be a string of digits. padScore
         // keeps it seven characters wide.
         BitmapFont font = new BitmapFont( scoreImage, digitChars, digitWidths, fontGridSize, fontGridSize );
         SpriteTextPainter renderer = new SpriteTextPainter();
         renderer.setFont( font );
         renderer.setFillColor( 0xFFFFFFFF );
         ValueItem item = new ValueItem( renderer, false );
         item.setIndex( 14 );
         item.setBounds( new Rect( scoreX, scoreY, scoreWidth, scoreHeight ) );
         item.setValue( padScore( gameState.getCredits() ) );
         scene.addChild( item );
      }
      {// nudge
         if( nudgeImage == null )
            nudgeImage = loadImage( "/gNudge.png" );
         BitmapFont font = new BitmapFont( nudgeImage, digitChars, digitWidths, fontGridSize, fontGridSize );
         SpriteTextPainter renderer = new SpriteTextPainter();
         renderer.setFont( font );
         renderer.setFillColor( 0xFFFFFFFF );
         ValueItem item = new ValueItem( renderer, false );
         item.setIndex( 15 );
         item.setBounds( new Rect( nudgeX, nudgeY, nudgeWidth, nudgeHeight ) );
         // The nudge count is shown as a plain decimal string, which the level -1 step parses back
         // to detect newly won nudges.
         item.setValue( Integer.toString( gameState.getBonusLevel() ) );
         scene.addChild( item );
      }
      {
         // The overlay widgets are added after all the others, in order: the fk item, both caption
         // lines and finally the hand.
         scene.addChild( fk );
         scene.addChild( topLine );
         scene.addChild( bottomLine );
         scene.addChild( hand );

         // focusNext runs first, then focus is moved onto the spin button. Buttons and wagons are
         // then set from the model, so a loaded game shows its saved state at once.
         scene.focusNext();
         scene.setFocus( scene.findById( 3 ) );
         updateButtons( scene );
         updateLamps( scene );
      }
      return scene;
   }

   /**
    * Lights at most one lamp. While a bonus is triggered, lamp 201 plus getPhase() is switched on
    * and the other lamps are switched off. With no bonus, all 14 are switched off. Only lamps
    * whose state differs are changed. For example, phase 3 lights widget 204.
    */
   private static void updateButtons( WidgetGroup panel )
   {
      boolean isBonus = gameState.isBonusTrigger();
      for( int i = 0; i < 14; i++ )
      {
         Widget button = panel.findById( i + 201 );
         if( isBonus && gameState.getPhase() == i && !button.isActive() )
            button.setActive( true );
         else if( ( !isBonus || gameState.getPhase() != i ) && button.isActive() )
            button.setActive( false );
      }
   }

   /**
    * Lights wagons from 101 onwards, one per combo. A count of 4 lights 101-104 and darkens
    * 105-109. A count of 0 darkens all of them, and any count of 9 or more lights all nine.
    */
   private static void updateLamps( WidgetGroup panel )
   {
      int comboCount = gameState.getComboCount();
      for( int i = 0; i < 9; i++ )
      {
         if( i < comboCount )
           ((ValueItem)panel.findById( i + 101 )).setActive( true );
         else
           ((ValueItem)panel.findById( i + 101 )).setActive( false );
      }
   }

   /**
    * Darkens all nine wagons without reading the model.
    */
   private static void clearLamps( WidgetGroup panel )
   {
      for( int i = 0; i < 9; i++ )
      {
         ((ValueItem)panel.findById( i + 101 )).setActive( false );
      }
   }

   /**
    * Dispatches on the index of the widget that sent the cell. Panel cells of weight 13 move the
    * hand, and weight 17 maps digit keys to buttons. Button cells act only at weight 0. The spin,
    * collect and hold handlers first check that reels 8-10 are all inactive and that
    * GameState.lives has reached zero, so presses during a spin or a caption delay are ignored.
    */
   private void handleInput( Cell c )
   {
      Widget w = c.getContent();
      switch( w.getIndex() )
      {
         case 10000: // scene
            switch( c.getWeight() )
            {
               case 13:
               {
                  // The hand is placed a third of the focused widget's width in from its right
                  // edge and a third of its height up from its bottom. For example, a 42 by 30
                  // button puts it 14 px in and 10 px up.
                  Panel panel = (Panel)c.getContent();
                  Rect r = ( (ValueItem)panel.getFocused() ).getBounds();
                  ValueItem hand = (ValueItem)panel.findById( 16 );
                  if( hand != null )
                  {
                     hand.setBounds( new Rect( r.getRight() - r.width / 3, r.getBottom() - r.height / 3, handImage.getWidth(), handImage.getHeight() ) );
                     panel.invalidate();
                  }
               }
               break;
               case 17: // key pressed
               {
                  Panel p = (Panel)c.getContent();
                  Widget focus = null;
                  switch( c.getIndex() )
                  {
                     case 49: // '1'
                        focus = p.findById( 11 );
                     break;
                     case 50: // '2'
                        focus = p.findById( 12 );
                     break;
                     case 51: // '3'
                        focus = p.findById( 13 );
                     break;
                     case 52: // '4'
                        focus = p.findById( 3 );
                     break;
                     case 54: // '6'
                        focus = p.findById( 4 );
                     break;
                  }
                  // Keys without a mapping leave the focus unchanged.
                  if( focus == null )
                     break;
                  p.setFocus( focus );
                  // Re-enters this method with a weight-0 cell for the chosen button, so a digit
                  // key both focuses the button and presses it.
                  handleInput( new Cell(focus, (short)0 ) );
               }
               break;
            }
         break;
         case 2:
            // Leaves the game: a null listener is attached to the top widget, and then the main
            // menu is shown.
            if( c.getWeight() == 0 )
            {
               canvas.top().attachListener( (CellListener)null );
               gameFlow.showMainMenu();
            }
         break;
         case 3: // spin button
            if( c.getWeight() == 0 )
            {
               Panel panel = (Panel)c.getContent().getParent();
               Widget sb = panel.findById( 8 );
               Widget mb = panel.findById( 9 );
               Widget lb = panel.findById( 10 );
               // Spin is refused while isFeatureReady is true. In that state the hold buttons
               // nudge the reels instead.
               if( !sb.isActive() && !mb.isActive() && !lb.isActive() && GameState.lives <= 0 && !gameState.isFeatureReady() )// not scrolling reels
               {
                  WidgetGroup p = c.getContent().getParent();
                  c.getContent().setActive( true );
                  {// configure sprites
                     sb = p.findById( 8 );
                     mb = p.findById( 9 );
                     lb = p.findById( 10 );
                     // Spin lengths are reset to short, medium and long for reels 0, 1 and 2, then
                     // shortened after held reels. If reel 0 is held, reel 1 becomes short. If
                     // reels 0 and 1 are both held, reel 2 becomes short; if either one alone is
                     // held, reel 2 becomes medium. For example, holding only reel 1 leaves reels
                     // 1 and 2 both medium.
                     sb.setTag( new Integer( SpriteRenderer.SPIN_SHORT ) );
                     mb.setTag( new Integer( SpriteRenderer.SPIN_MEDIUM ) );
                     lb.setTag( new Integer( SpriteRenderer.SPIN_LONG ) );
                     boolean rh0 = gameState.isHeld( 0 );
                     boolean rh1 = gameState.isHeld( 1 );

                     if( rh0 )
                        mb.setTag( new Integer( SpriteRenderer.SPIN_SHORT ) );
                     if( rh0 && rh1 )
                        lb.setTag( new Integer( SpriteRenderer.SPIN_SHORT ) );
                     else if( rh0 || rh1 )
                        lb.setTag( new Integer( SpriteRenderer.SPIN_MEDIUM ) );
                  }
                  // When sound effects are at volume 0, every spin length is halved by integer
                  // division.
                  if( soundSettings != null && soundSettings.getSfxVolume() == 0 )
                  {
                     sb.setTag( new Integer( ((Integer)sb.getTag()).intValue() / 2) );
                     mb.setTag( new Integer( ((Integer)mb.getTag()).intValue() / 2) );
                     lb.setTag( new Integer( ((Integer)lb.getTag()).intValue() / 2) );
                  }
                  // Each spinning reel is attached again to the listener it already has, now that
                  // its tag has changed.
                  sb.attachListener( sb.getListener() );
                  mb.attachListener( mb.getListener() );
                  lb.attachListener( lb.getListener() );
                  // At level 17 a spin press starts the unheld reels from the reshuffled stops. It
                  // darkens the holds and returns to level -1 without calling startSpin.
                  if( GameState.level == 17 )
                  {
                     WidgetGroup group = c.getContent().getParent();
                     if( !gameState.isHeld( 0 ) )
                     {
                        group.findById( 5 ).setActive( false );
                        group.findById( 8 ).setActive( true );
                     }
                     if( !gameState.isHeld( 1 ) )
                     {
                        group.findById( 6 ).setActive( false );
                        group.findById( 9 ).setActive( true );
                     }
                     if( !gameState.isHeld( 2 ) )
                     {
                        group.findById( 7 ).setActive( false );
                        group.findById( 10 ).setActive( true );
                     }

                     group.findById( 11 ).setActive( false );
                     group.findById( 12 ).setActive( false );
                     group.findById( 13 ).setActive( false );

                     gameState.reshuffleStops();
                     GameState.level = -1;
                  }
                  else if( gameState.isBonusTrigger() ) // feature game
                  {
                     // During a bonus, spin accepts the current roll. Level 3 moves to the lamp
                     // walk with a delay of 10, and level 5 goes back to rolling. Levels 7, 8 and
                     // 14 move to level 6, and level 9 to level 10, each with a delay of 20. Spin
                     // does nothing at other levels.
                     switch( GameState.level )
                     {
                        case 3:
                           GameState.level = 4;
                           GameState.lives = 10;
                        break;
                        case 5:
                           GameState.level = 3;
                        break;
                        case 7:
                        case 8:
                        case 14:
                           GameState.lives = 20;
                           GameState.level = 6;
                        break;
                        case 9:
                           GameState.lives = 20;
                           GameState.level = 10;
                        break;
                     }
                  }
                  else if( GameState.level == -1 ) // start
                  {
                     // A normal spin from level -1 clears the captions, starts every unheld reel
                     // and darkens the three hold buttons.
                     setCaptions( null, null, p );
                     {
                        if( !gameState.isHeld( 0 ) )
                        {
                           p.findById( 5 ).setActive( false );
                           p.findById( 8 ).setActive( true );
                        }
                        if( !gameState.isHeld( 1 ) )
                        {
                           p.findById( 6 ).setActive( false );
                           p.findById( 9 ).setActive( true );
                        }
                        if( !gameState.isHeld( 2 ) )
                        {
                           p.findById( 7 ).setActive( false );
                           p.findById( 10 ).setActive( true );
                        }

                        ((Panel)c.getContent().getParent()).findById( 11 ).setActive( false );
                        ((Panel)c.getContent().getParent()).findById( 12 ).setActive( false );
                        ((Panel)c.getContent().getParent()).findById( 13 ).setActive( false );
                     }
                     {// show current credit total
                        ValueItem credits = (ValueItem)p.findById( 14 );
                        // Shows the total less 20 before startSpin runs. The level -1 step later
                        // compares this shown value with getCredits to detect a rise in credits.
                        credits.setValue( padScore( gameState.getCredits() - 20 ) );
                     }
                     // The wagons are cleared only when the spin is not forced, so a forced spin
                     // keeps them lit.
                     if( !gameState.isForced() )
                     {
                        // clear all lamps
                        clearLamps( p );
                     }
                     gameState.startSpin();
                     // A forced, combo-full or all-sevens result moves to level 16, where
                     // handleCell shows the matching message.
                     if( gameState.isForced() || gameState.isComboFull() || gameState.isAllSevens() )
                        GameState.level = 16;
                  }
                  p.invalidate();
               }
            }
         break;
         case 4: // collect button
            if( c.getWeight() == 0 )
            {
               Panel panel = (Panel)c.getContent().getParent();
               Widget sb = panel.findById( 8 );
               Widget mb = panel.findById( 9 );
               Widget lb = panel.findById( 10 );
               // Unlike spin, collect has no isFeatureReady check.
               if( !sb.isActive() && !mb.isActive() && !lb.isActive() && GameState.lives <= 0 )// not scrolling reels
               {
                  if( soundSettings != null )
                     soundSettings.playSound( 1, 1 );
                  c.getContent().setActive( true );
                  // Level 17 collects the last win, and a triggered bonus collects its win. Either
                  // way, and also when neither applies, the level ends at -1.
                  if( GameState.level == 17 )
                  {
                     gameState.collectLastWin();
                     GameState.level = -1;
                  }
                  else if( gameState.isBonusTrigger() ) // feature game
                  {
                     gameState.collectWin();
                  }
                  GameState.level = -1;
               }
            }
         break;
         case 11: // hold[1] button
            if( c.getWeight() == 0 )
            {
               Panel panel = (Panel)c.getContent().getParent();
               Widget sb = panel.findById( 8 );
               Widget mb = panel.findById( 9 );
               Widget lb = panel.findById( 10 );
               if( !sb.isActive() && !mb.isActive() && !lb.isActive() && GameState.lives <= 0 )
               {
                  if( soundSettings != null )
                     soundSettings.playSound( 1, 1 );
                  c.getContent().setActive( true );
                  // During a bonus, hold 1 acts only at level 5. It picks the next level from the
                  // phase the lamp walk stopped on: 1 goes to 8, 8 to 15, 11 to 7, 12 to 9, and
                  // any other phase to 6.
                  if( gameState.isBonusTrigger() ) // feature game
                  {
                     if( GameState.level == 5 )
                     {
                        switch( gameState.getPhase() )
                        {
                           case 1:
                              GameState.level = 8;
                           break;
                           case 8:
                              GameState.level = 15;
                           break;
                           case 11:
                              GameState.level = 7;
                           break;
                           case 12:
                              GameState.level = 9;
                           break;
                           default:
                              GameState.level = 6;
                           break;
                        }
                     }
                  }
                  else if( gameState.isFeatureReady() )
                  {
                     // While nudges are available, hold 1 nudges reel 0 instead. The reel's
                     // resting tag is rebuilt, the nudge count is redrawn, finishSpin settles the
                     // result and the wagons are updated. A full match plays sound 5, and all
                     // sevens moves to level 16.
                     gameState.nudgeReel( 0 );
                     {
                        WidgetGroup p = c.getContent().getParent();
                        Widget w5 = p.findById( 5 );
                        w5.setTag( new int[][]{ gameState.getReelStops( 0 ), gameState.getReelSymbols( 0 ) } );
                        {
                           ValueItem bonusLevel = (ValueItem)panel.findById( 15 );
                           bonusLevel.setValue( Integer.toString( gameState.getBonusLevel() ) );
                        }
                        gameState.finishSpin();
                        updateLamps( p );
                        p.invalidate();
                        if( gameState.allReelsMatch() && soundSettings != null )
                           soundSettings.playSound( 5, 1 );
                        if( gameState.isAllSevens() )
                           GameState.level = 16;
                     }
                  }
                  else if( gameState.isPrizeReady() )
                  {
                     // toggle hold for reel 1
                     boolean held = gameState.isHeld( 0 );
                     gameState.setHeld( 0, !held );
                  }
               }
            }
         break;
         case 12: // hold[2] button
            if( c.getWeight() == 0 )
            {
               Panel panel = (Panel)c.getContent().getParent();
               Widget sb = panel.findById( 8 );
               Widget mb = panel.findById( 9 );
               Widget lb = panel.findById( 10 );
               if( !sb.isActive() && !mb.isActive() && !lb.isActive() && GameState.lives <= 0 )
               {
                  if( soundSettings != null )
                     soundSettings.playSound( 1, 1 );
                  c.getContent().setActive( true );
                  // At bonus level 11, hold 2 sets ascending to true, moves to level 12 and starts
                  // a timer of 20 rolls.
                  if( gameState.isBonusTrigger() && GameState.level == 11 )
                  {
                     gameState.setAscending( true );
                     GameState.level = 12;
                     GameState.time = 20;
                  }
                  else if( gameState.isFeatureReady() )
                  {
                     // The same nudge path as hold 1, here for reel 1 and its resting widget 6.
                     gameState.nudgeReel( 1 );
                     {
                        WidgetGroup p = c.getContent().getParent();
                        Widget w6 = p.findById( 6 );
                        w6.setTag( new int[][]{ gameState.getReelStops( 1 ), gameState.getReelSymbols( 1 ) } );
                        {
                           ValueItem bonusLevel = (ValueItem)panel.findById( 15 );
                           bonusLevel.setValue( Integer.toString( gameState.getBonusLevel() ) );
                        }
                        gameState.finishSpin();
                        updateLamps( p );
                        p.invalidate();
                        if( gameState.allReelsMatch() && soundSettings != null )
                           soundSettings.playSound( 5, 1 );
                        if( gameState.isAllSevens() )
                           GameState.level = 16;
                     }
                  }
                  else if( gameState.isPrizeReady() )
                  {
                     // toggle hold for reel 2
                     boolean held = gameState.isHeld( 1 );
                     gameState.setHeld( 1, !held );
                  }
               }
            }
         break;
         case 13: // hold[3] button
            if( c.getWeight() == 0 )
            {
               Panel panel = (Panel)c.getContent().getParent();
               Widget sb = panel.findById( 8 );
               Widget mb = panel.findById( 9 );
               Widget lb = panel.findById( 10 );
               if( !sb.isActive() && !mb.isActive() && !lb.isActive() && GameState.lives <= 0 )
               {
                  if( soundSettings != null )
                     soundSettings.playSound( 1, 1 );
                  c.getContent().setActive( true );
                  // At bonus level 11, hold 3 sets ascending to false. Otherwise it nudges reel 2
                  // or toggles that reel's hold, like the other two hold buttons.
                  if( gameState.isBonusTrigger() && GameState.level == 11 )
                  {
                     gameState.setAscending( false );
                     GameState.level = 12;
                     GameState.time = 20;
                  }
                  else if( gameState.isFeatureReady() )
                  {
                     gameState.nudgeReel( 2 );
                     {
                        WidgetGroup p = c.getContent().getParent();
                        Widget w7 = p.findById( 7 );
                        w7.setTag( new int[][]{ gameState.getReelStops( 2 ), gameState.getReelSymbols( 2 ) } );
                        {
                           ValueItem bonusLevel = (ValueItem)panel.findById( 15 );
                           bonusLevel.setValue( Integer.toString( gameState.getBonusLevel() ) );
                        }
                        gameState.finishSpin();
                        updateLamps( p );
                        p.invalidate();
                        if( gameState.allReelsMatch() && soundSettings != null )
                           soundSettings.playSound( 5, 1 );
                        if( gameState.isAllSevens() )
                           GameState.level = 16;
                     }
                  }
                  else if( gameState.isPrizeReady() )
                  {
                     // toggle hold for reel 3
                     boolean held = gameState.isHeld( 2 );
                     gameState.setHeld( 2, !held );
                  }
               }
            }
         break;
      }
   }

   /**
    * Entry point for every cell. On a weight-7 panel cell, both delay counters fall by one. Only
    * when both counters are zero and no reel spins are the buttons flipped and the step for
    * GameState.level run; otherwise spin is lit and collect dark. Cells from spinning reels drive
    * the sounds and the reel swaps. Every cell is then passed on to handleInput.
    */
   public final void handleCell( Cell c )
   {
      if( c.getContent().getIndex() == 10000 )
      {
         if( c.getWeight() == 7  )
         {
            WidgetGroup scene = (WidgetGroup)c.getContent();
            Widget spinningReel1 = scene.findById( 8 );
            Widget spinningReel2 = scene.findById( 9 );
            Widget spinningReel3 = scene.findById( 10 );
            Widget spinButton = scene.findById( 3 );
            Widget collectButton = scene.findById( 4 );

            // lives and coins are two delay counters. Steps set lives to 20, or coins to 2, to
            // hold a caption for that many weight-7 cells before the next step runs.
            if( GameState.lives > 0 )
               GameState.lives--;
            if( GameState.coins > 0 )
               GameState.coins--;
            if( !spinningReel1.isActive() && !spinningReel2.isActive() && !spinningReel3.isActive() && GameState.lives <= 0 && GameState.coins <= 0 ) // not scrolling reels
            {
               Widget hh1 = scene.findById( 11 );
               Widget hh2 = scene.findById( 12 );
               Widget hh3 = scene.findById( 13 );

               {// configure button states
                  // Buttons flash by flipping on each idle tick, except that a held reel keeps its
                  // hold button lit.
                  if( gameState.isBonusTrigger() )
                  {
                     // During a bonus, only hold 1 flashes (at level 5 with the phase flagged), or
                     // holds 2 and 3 flash (at level 11). At other bonus levels the holds keep
                     // their state.
                     if( GameState.level == 5 && gameState.isPhaseFlagged() )
                     {
                        hh1.setActive( !hh1.isActive() );
                     }
                     else if( GameState.level == 11 )
                     {
                        hh2.setActive( !hh2.isActive() );
                        hh3.setActive( !hh3.isActive() );
                     }
                  }
                  else
                  {
                     if( gameState.isPrizeReady() || gameState.isFeatureReady() )
                     {
                        // retain reel hold
                        hh1.setActive( gameState.isHeld( 0 ) ? true : !hh1.isActive() );
                        hh2.setActive( gameState.isHeld( 1 ) ? true : !hh2.isActive() );
                        hh3.setActive( gameState.isHeld( 2 ) ? true : !hh3.isActive() );
                     }
                     else
                     {
                        hh1.setActive( false );
                        hh2.setActive( false );
                        hh3.setActive( false );
                     }
                  }
                  // Spin flashes except at level 11 or while nudges are pending, when it stays
                  // dark. Collect flashes only during a bonus or at level 17.
                  spinButton.setActive( ( GameState.level == 11 ) || gameState.isFeatureReady() ? false : !spinButton.isActive() );
                  collectButton.setActive( ( gameState.isBonusTrigger() || ( GameState.level == 17 ) ) ? !collectButton.isActive() : false );
               }
               switch( GameState.level )
               {
                  case -1:
                  {
                     WidgetGroup panel = (WidgetGroup)c.getContent();
                     ValueItem topLine = (ValueItem)panel.findById( 17 );
                     ValueItem bottomLine = (ValueItem)panel.findById( 18 );
                     // displayActive is true when no caption shows. If a caption is still up once
                     // the delay has ended, it is cleared, the caption image cache is emptied and
                     // the lamps are refreshed.
                     boolean displayActive = topLine.getValue() == null && bottomLine.getValue() == null; 
                     if( !displayActive )
                     {
                        setCaptions( null, null, (WidgetGroup)c.getContent() );
                        imageCache.clear();
                        System.gc();
                        updateButtons( (WidgetGroup)c.getContent() );
                     }
                     {
                        ValueItem credits = (ValueItem)((Panel)c.getContent()).findById( 14 );
                        // Both displays are parsed back from their text, so they must hold integer
                        // strings. The checks below compare them with the model to find what the
                        // last spin produced.
                        int cValue = Integer.parseInt( (String)credits.getValue() );
                        ValueItem nudgeLevel = (ValueItem)((Panel)c.getContent()).findById( 15 );
                        int nValue = Integer.parseInt( (String)nudgeLevel.getValue());
                        // The win is shown in whole pounds: for example, 250 gives "£2". It is
                        // collected at once during a bonus, while nudges are pending or when
                        // hasLastWin is false. Otherwise the level becomes 17 and the win is not
                        // collected yet.
                        if( gameState.getLastWin() > 0 )// any reward
                        {
                           GameState.lives = 20;
                           setCaptions( "\u00A3" + gameState.getLastWin() / 100, null, (WidgetGroup)c.getContent() );
                           if( gameState.isBonusTrigger() || gameState.isFeatureReady() || !gameState.hasLastWin() )
                           {
                              gameState.collectLastWin();
                              GameState.level = 0;
                           }
                           else
                              GameState.level = 17;
                        }
                        else if( cValue < gameState.getCredits() && gameState.getCredits() - cValue >= 100 )
                        {
                           // A rise of at least 100 over the shown credit total is announced in
                           // pounds. For example, a shown 0001480 with credits 1600 gives "£1".
                           if( soundSettings != null )
                              soundSettings.playSound( 5, 1 );
                           GameState.level = 0;
                           GameState.lives = 20;
                           setCaptions( "\u00A3" + ( gameState.getCredits() - cValue ) /100, null, (WidgetGroup)c.getContent() );
                        }
                        else if( nValue < gameState.getBonusLevel() ) // nudges won
                        {
                           ((ValueItem)((Panel)c.getContent()).findById( 15 )).setValue( Integer.toString( gameState.getBonusLevel() ) );
                           GameState.lives = 20;
                           // The caption uses fNudge.png for exactly one new nudge and fNudges.png
                           // for more than one.
                           setCaptions( "+" + Integer.toString( gameState.getBonusLevel() - nValue ), loadImage( gameState.getBonusLevel() - nValue == 1 ? "/fNudge.png" : "/fNudges.png" ), (WidgetGroup)c.getContent() );
                        }
                        else if( gameState.getCredits() == 0 )
                        {
                           // With no win to show and zero credits, the game ends: the listener is
                           // detached first and then the game-over screen is shown.
                           canvas.top().attachListener( (CellListener)null );
                           gameFlow.showGameOver();
                        }
                     }
                  }
                  break;
                  case 1:
                  {
                     // Level 1 reports the result of the phase effect and falls back to -1 unless
                     // a branch below chooses another level. GameState.muted holds the value that
                     // applyPhaseEffect returned at level 6, and it selects the losing path.
                     GameState.level = -1;
                     int pendingWin = gameState.getPendingWin();
                     if( GameState.muted )
                     {
                        if( soundSettings != null )
                           soundSettings.playSound( 6, 1 );
                        if( gameState.getPhase() != 1 )
                        {
                           showOutcome( 7, (WidgetGroup)c.getContent() );
                           GameState.lives = 20; // delay
                        }
                     }
                     else
                     {
                        if( soundSettings != null )
                           soundSettings.playSound( 4, 1 );
                        if( pendingWin > 0 )
                        {
                           setCaptions( loadImage( "/fTrailPot.png" ), "\u00A3" + pendingWin / 100, (WidgetGroup)c.getContent() );
                           GameState.lives = 20; // delay
                        }
                        // Phase 12 continues the number loop through level 13.
                        if( gameState.getPhase() == 12 )
                          GameState.level = 13;
                        else if( gameState.getPhase() == 8 )
                        {
                           // For phase 8, level 15 stored the pending win in highScore before the
                           // effect ran, so this caption shows the gain. For example, 300 before
                           // and 800 after shows "£5". The level stays at 1 with highScore back at
                           // -1. On the next pass, fewer than 5 combo hits sends play back to
                           // level 15 to repeat the effect.
                           if( GameState.highScore > -1 )
                           {
                              setCaptions( "\u00A3" + ( pendingWin - GameState.highScore ) / 100, null, (WidgetGroup)c.getContent() );
                              GameState.level = 1;
                              GameState.lives = 20; // delay
                              GameState.highScore = -1; // reset
                           }
                           else
                           {
                              if(  gameState.getComboHits() < 5 )
                                 GameState.level = 15;
                           }
                        }
                     }
                  }
                  break;
                  case 0:
                  {
                     // Level 0 closes a round: the static GameState is reset, then the credits,
                     // lamps and wagons are redrawn from the model.
                     GameState.reset();
                     {// show current credit total
                        ValueItem credits = (ValueItem)((Panel)c.getContent()).findById( 14 );
                        credits.setValue( padScore( gameState.getCredits() ) );
                     }
                     updateButtons( (Panel)c.getContent() );
                     updateLamps( (Panel)c.getContent() );
                     // Credits of 9999900 or more end the game through the bank-broken screen.
                     if( gameState.getCredits() >= 9999900 )
                     {
                        canvas.top().attachListener( (CellListener)null );
                        gameFlow.showBankBroken();
                     }
                  }
                  break;
                  case 16: // show message
                     // Level 16 shows one message held for 20 ticks. A forced or combo-full result
                     // returns to -1, and all sevens goes to level 15.
                     if( gameState.isForced() )
                     {
                        setCaptions( loadImage( "/held.png" ), null, (WidgetGroup)c.getContent() );
                        GameState.lives = 20; // delay
                        GameState.level = -1; // reset
                     }
                     else if( gameState.isComboFull() )
                     {
                        setCaptions( loadImage( "/lucky7.png" ), null, (WidgetGroup)c.getContent() );
                        GameState.lives = 20; // delay
                        GameState.level = -1; // reset
                     }
                     else if( gameState.isAllSevens() )
                     {
                        setCaptions( loadImage( "/fGoldFever.png" ), null, (WidgetGroup)c.getContent() );
                        GameState.lives = 20; // delay
                        GameState.level = 15;
                     }
                  break;
               }
               // Once each delay ends, level 17 flips the autoHold flag every 2 ticks. The caption
               // shows dDown.png if the flag was set and dUp.png if it was not. Collect or spin
               // ends the cycle.
               if( GameState.level == 17 && GameState.lives <= 0 )
               {
                  // Both images are cached on first use; the level -1 step empties the cache
                  // again.
                  if( imageCache.isEmpty() )
                  {
                     imageCache.put( "/dDown.png", loadImage( "/dDown.png" ) );
                     imageCache.put( "/dUp.png", loadImage( "/dUp.png" ) );
                  }
                  GameState.coins = 2;
                  boolean lastSetting = gameState.isAutoHold();
                  gameState.setAutoHold( !lastSetting );
                  setCaptions( imageCache.get( lastSetting ? "/dDown.png" : "/dUp.png" ), null, (WidgetGroup)c.getContent() );
               }
               else if( gameState.isBonusTrigger() && GameState.lives <= 0 )
               {
                  // Bonus steps run only after the delay. Because this block follows the switch in
                  // the same tick, a level -1 step that leaves lives at zero moves straight on to
                  // level 2. Levels 3, 7, 8, 9 and 14 re-roll every 2 ticks and wait for spin, and
                  // level 11 waits for hold 2 or hold 3.
                  switch( GameState.level )
                  {
                     case -1:
                        GameState.level = 2;
                     break;
                     case 2:
                        // Level 2 lights the lamp for the current phase before the roll starts.
                        updateButtons( (WidgetGroup)c.getContent() );
                        GameState.level = 3;
                     break;
                     case 3:
                        GameState.coins = 2;
                        // nextRandom(12) gives 0 to 11, so the step count is 1 to 12.
                        GameState.score = nextRandom( 12, true ) + 1;
                        setCaptions( Integer.toString( GameState.score ), null, (WidgetGroup)c.getContent() );
                     break;
                     case 4:
                        // The test uses a post-decrement. A count of 3 advances the phase on three
                        // ticks, then shows the outcome on the fourth and leaves score at -1.
                        if( GameState.score-- > 0 )
                        {
                           gameState.advancePhase();
                           updateButtons( (WidgetGroup)c.getContent() );
                        }
                        else
                        {
                           showOutcome( gameState.getPhase(), (WidgetGroup)c.getContent() );
                           GameState.level = 5;
                           GameState.lives = 20; // delay
                        }
                     break;
                     case 5:
                        // An unflagged phase moves on by itself: phases 9 and 2 go to the level 14
                        // roll and all others to 6. A flagged phase waits for hold 1 or spin.
                        if( !gameState.isPhaseFlagged() )
                        {
                           if( gameState.getPhase() == 9 || gameState.getPhase() == 2 )
                           {
                              GameState.level = 14;
                           }
                           else
                              GameState.level = 6;
                        }
                     break;
                     case 6:
                        // The effect's return value is kept in GameState.muted for level 1. Phase
                        // 8 also swaps all three resting reels for spinning ones.
                        GameState.muted = gameState.applyPhaseEffect();
                        GameState.level = 1;
                        if( gameState.getPhase() == 8 )
                        {
                           scene.findById( 5 ).setActive( false );
                           scene.findById( 6 ).setActive( false );
                           scene.findById( 7 ).setActive( false );
                           scene.findById( 8 ).setActive( true );
                           scene.findById( 9 ).setActive( true );
                           scene.findById( 10 ).setActive( true );
                        }
                     break;
                     case 7:
                        GameState.coins = 2;
                        {
                           // Drawing from 0 to 2n-1 and taking the result modulo n gives each of
                           // the n options two draws. For example, with 4 options a draw of 6
                           // gives index 2.
                           int mRand = nextRandom( 2 *SlotMachine.holdOptions.length,  true ) % SlotMachine.holdOptions.length;
                           gameState.setMultiplier( SlotMachine.holdOptions[ mRand ] );
                           setCaptions( SlotMachine.holdOptions[ mRand ] + "x", null, (WidgetGroup)c.getContent() );
                        }
                     break;
                     case 8:
                     {
                        if( imageCache.isEmpty() )
                           imageCache.put( "/fLose.png", loadImage( "/fLose.png" ) );
                        GameState.coins = 2;
                        {
                           int pVal = nextRandom( 2 *SlotMachine.prizeLevels.length,  true ) % SlotMachine.prizeLevels.length;
                           gameState.setSpecialValue( SlotMachine.prizeLevels[ pVal ] );
                           // A prize of -1 shows the lose caption, and the break leaves the switch
                           // before the pound caption is set.
                           if( SlotMachine.prizeLevels[ pVal ] == -1 )
                           {
                              showOutcome( 7, (WidgetGroup)c.getContent() );
                              break;
                           }
                           setCaptions( "\u00A3" + SlotMachine.prizeLevels[ pVal ] / 100, null, (WidgetGroup)c.getContent() );
                        }
                     }
                     break;
                     case 9:
                        GameState.coins = 2;
                        {
                           int betVal = nextRandom( 2 *SlotMachine.betLevels.length,  true ) % SlotMachine.betLevels.length;
                           gameState.setBonusAmount( SlotMachine.betLevels[ betVal ] );
                           setCaptions( "\u00A3" + SlotMachine.betLevels[ betVal ] / 100, null, (WidgetGroup)c.getContent() );
                        }
                     break;
                     case 10:
                        GameState.coins = 2;
                        {
                           // Level 10 shows a starting value from 1 to 12, stores it as the target
                           // and moves to 11 to wait for hold 2 or hold 3.
                           int nVal = nextRandom(12,  true ) + 1;
                           setCaptions( Integer.toString( nVal ), null, (WidgetGroup)c.getContent() );
                           gameState.setTargetValue( nVal );
                        }
                        GameState.level = 11;
                     break;
                     case 12:
                        GameState.coins = 2;
                        {
                           // Level 12 rolls a compare value every 2 ticks and counts the timer
                           // down from 20. When the timer reaches zero, the effect is applied
                           // after a delay.
                           int nVal = nextRandom(12,  true ) + 1;
                           setCaptions( Integer.toString( nVal ), null, (WidgetGroup)c.getContent() ); // compare value
                           gameState.setCompareValue( nVal );
                           // tick down timer
                           GameState.time--;
                           if( GameState.time <= 0 )
                           {
                              GameState.level = 6;
                              GameState.lives = 20; // delay
                           }
                        }
                     break;
                     case 13:
                     {
                        // Level 13 makes the last compare value the new target and waits again at
                        // level 11.
                        int diff = gameState.getCompareValue();
                        setCaptions( Integer.toString( diff ), null, (WidgetGroup)c.getContent() );
                        gameState.setTargetValue( diff );

                        GameState.level = 11;
                     }
                     break;
                     case 14:
                     {
                        if( imageCache.isEmpty() )
                        {
                           imageCache.put( "/fContinue.png", loadImage( "/fContinue.png" ) );
                           imageCache.put( "/fNudge.png", loadImage( "/fNudge.png" ) );
                        }
                        GameState.coins = 2;
                        {
                           // Feature code -1 shows the continue image, and code 13 shows "+1"
                           // above the nudge image. Any other code shows its showOutcome caption.
                           int pVal = nextRandom( 2 *SlotMachine.featureCodes.length,  true ) % SlotMachine.featureCodes.length;
                           gameState.setStepSelector( SlotMachine.featureCodes[ pVal ] );
                           if( SlotMachine.featureCodes[ pVal ] == -1 )
                              setCaptions( imageCache.get( "/fContinue.png" ), null, (WidgetGroup)c.getContent() );
                           else if( SlotMachine.featureCodes[ pVal ] == 13 )
                              setCaptions( "+1", imageCache.get( "/fNudge.png" ), (WidgetGroup)c.getContent() );
                           else
                              showOutcome( SlotMachine.featureCodes[ pVal ], (WidgetGroup)c.getContent() );
                        }
                     }
                     break;
                     case 15:
                        // Level 15 records the pending win in highScore so that level 1 can show
                        // the gain after the effect.
                        GameState.highScore = gameState.getPendingWin();
                        GameState.level = 6;
                     break;
                  }
               }
            }
            else
            {
               // While a delay runs or a reel spins, spin is kept lit and collect dark.
               spinButton.setActive( true );
               collectButton.setActive( false );
            }
            // The panel is repainted after every weight-7 cell, whether or not a step ran.
            c.getContent().invalidate();
         }
      }
      else if( c.getContent().getHost() instanceof SpriteRenderer )
      {
         // Weight 5 from a spinning reel only repaints that reel.
         if( c.getWeight() == 5 )
         {
            c.getContent().invalidate();
         }
         else if( c.getWeight() == 1 )
         {
            // Of the reels still spinning, only the one with the lowest index plays the click.
            // Three spinning reels therefore give one sound per round of events, not three.
            Widget content = c.getContent();
            WidgetGroup panel = content.getParent();
            Widget b8 = panel.findById( 8 );
            Widget b9 = panel.findById( 9 );
            Widget b10 = panel.findById( 10 );
            boolean clicked = ( content == b8 && b8.isActive() ) ||
                              ( content == b9 && !b8.isActive() && b9.isActive() ) ||
                              ( content == b10 && !b8.isActive() && !b9.isActive() && b10.isActive() );

            if( clicked && soundSettings != null )
               soundSettings.playSound( 2, 1 );
         }
         else if( c.getWeight() == 2 )
         {
            // Weight 2 stops one reel. The spinning widget is hidden, and its resting widget is
            // given fresh stops and symbols from the model and shown.
            c.getContent().setActive( false );
            WidgetGroup p = c.getContent().getParent();
            Widget w5 = p.findById( 5 );
            Widget w6 = p.findById( 6 );
            Widget w7 = p.findById( 7 );
            Widget b8 = p.findById( 8 );
            Widget b9 = p.findById( 9 );
            Widget b10 = p.findById( 10 );
            if( c.getContent().getIndex() == 8 )
            {
               w5.setTag( new int[][]{ gameState.getReelStops( 0 ), gameState.getReelSymbols( 0 ) } );
               w5.setActive( true );
            }
            else if( c.getContent().getIndex() == 9 )
            {
               w6.setTag( new int[][]{ gameState.getReelStops( 1 ), gameState.getReelSymbols( 1 ) } );
               w6.setActive( true );
            }
            else if( c.getContent().getIndex() == 10 )
            {
               w7.setTag( new int[][]{ gameState.getReelStops( 2 ), gameState.getReelSymbols( 2 ) } );
               w7.setActive( true );
            }
            if( !b8.isActive() && !b9.isActive() && !b10.isActive() )
            {// all 3 reels have stopped spinning
               // The wagons are refreshed. Sound 3 plays for a plain stop, and sound 5 plays for a
               // match, a triggered bonus or pending nudges. In phase 8 with combo hits above
               // zero, no stop sound plays.
               updateLamps( p );

               if( soundSettings != null )
               {
                  if( !gameState.allReelsMatch() && !gameState.isBonusTrigger() && !gameState.isFeatureReady() )
                     soundSettings.playSound( 3, 1 );// reel stop
                  else if( gameState.getPhase() != 8 || gameState.getComboHits() <= 0 )
                     soundSettings.playSound( 5, 1 );
               }
            }
            else if( soundSettings != null )
               soundSettings.playSound( 3, 1 );// reel stop
            p.invalidate();
         }
      }
      // Every cell, including those handled above, also goes to handleInput.
      handleInput( c );
   }
   /**
    * Returns a value from 0 to range-1. The remainder of a random int keeps its sign and abs folds
    * it: for example, -17 % 12 = -5 gives 5. A range of 0 throws ArithmeticException.
    */
   public final int nextRandom( int range, boolean c )
   {
      return Math.abs( random.nextInt() % range );
   }
   /**
    * A null argument clears its line. line1 alone fills the whole caption box, while two lines
    * split it into halves of 26 px (53 / 2), with the lower half starting at y 61. When only line2
    * is given, the top line is cleared and the bottom line keeps its earlier value.
    */
   private static void setCaptions( Object line1, Object line2, WidgetGroup g )
   {
      ValueItem topLine = (ValueItem)g.findById( 17 );
      ValueItem bottomLine = (ValueItem)g.findById( 18 );
      if( line1 == null )
         topLine.setValue( null );
      if( line2 == null )
         bottomLine.setValue( null );
      if( line1 != null && line2 == null )
      {
         topLine.setBounds( new Rect( dialogX, dialogY, dialogWidth, dialogHeight ) );
         topLine.setValue( line1 );
      }
      else if( line1 != null && line2 != null )
      {
         topLine.setBounds( new Rect( dialogX, dialogY, dialogWidth, dialogHeight / 2 ) );
         topLine.setValue( line1 );
         bottomLine.setBounds( new Rect( dialogX, dialogY + dialogHeight / 2, dialogWidth, dialogHeight / 2 ) );
         bottomLine.setValue( line2 );
      }
   }
   /**
    * Maps a phase or feature code to a caption. Codes 0, 3 and 6 show pound amounts, 2 and 9 show
    * a question mark, and the other codes show images. Code 5 leaves the captions as they are, and
    * codes outside 0-12 do nothing. Every image except fLose.png is loaded again on each call.
    */
   private void showOutcome( int moduleCode, WidgetGroup panel )
   {
      switch( moduleCode )
      {
         case 0:
            setCaptions( "+\u00A32", null, panel );
         break;
         case 1:
            setCaptions( loadImage( "/fStrike.png" ), null, panel );
         break;
         case 2:
            setCaptions( "?", null, panel );
         break;
         case 3:
            setCaptions( "+\u00A31", null, panel );
         break;
         case 4:
            setCaptions( loadImage( "/fReverse.png" ), null, panel );
         break;
         case 5:
         break;
         case 6:
            setCaptions( "+\u00A35", null, panel );
         break;
         case 7:
         {
            // Uses the lose image cached by level 8 when present, and loads it otherwise.
            Image i = (Image)imageCache.get( "/fLose.png" );
            setCaptions( i == null ? loadImage( "/fLose.png" ) : i, null, panel );
         }
         break;
         case 8:
            setCaptions( loadImage( "/fGoldFever.png" ), null, panel );
         break;
         case 9:
            setCaptions( "?", null, panel );
         break;
         case 10:
            setCaptions( loadImage( "/fUse.png" ), loadImage( "/fNudges.png" ), panel );
         break;
         case 11:
            setCaptions( loadImage( "/fGoldRush.png" ), null, panel );
         break;
         case 12:
            setCaptions( loadImage( "/fHiLo.png" ), null, panel );
         break;
      }
   }
   /**
    * Left-pads with zeros to at least seven characters: for example, 1234 gives "0001234". Longer
    * values are returned unchanged.
    */
   private static String padScore( int score )
   {
      String ss = Integer.toString( score );
      while( ss.length() < 7 )
         ss = "0" + ss;
      return ss;
   }
}
