/*
 * Runs a game canvas that draws a root widget group with a stack of panels over it and routes key
 * and pointer input to the topmost of them. showNotify starts a render thread whose loop keeps
 * going while renderThread still names it; hideNotify ends it by clearing the field. Each frame
 * paints the root and the lower panels into a back buffer (or straight to the screen when there is
 * none), copies the buffer to the screen, paints the top panel directly, and flushes only if
 * something was drawn. Removing a panel can be deferred: popPending and pendingPanel hold it until
 * the loop sees the top panel reach state 3. Key presses and releases are each handed to a
 * KeyEventTask thread, one of each at a time.
 */
package app.scene;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import app.AppController;

public final class GameView extends GameCanvas implements Runnable{
	/**
	 * Target frame period in milliseconds; run sleeps for whatever part of it the frame did not
	 * use.
	 */
	public int frameDelay = 40;
	public static int softKeyLeft = -6;
	public static int softKeyRight = -7;
	/**
	 * -999 is a sentinel; noGameAction is passed as the game action for soft keys instead of a
	 * getGameAction mapping.
	 */
	public static int noKey = -999;
	private static int noGameAction = -999;
	/**
	 * Shared screen size, overwritten with the real canvas size by the first paint and by
	 * sizeChanged.
	 */
	public static int width = 0;
	public static int height = 0;
	/**
	 * Only keyReleased sets this, and nothing in this class clears it; ScrollScreen ignores
	 * held-key state until it is true.
	 */
	private static boolean anyKeyReleased = false;
	private WidgetGroup rootScreen;
	
	/**
	 * While true, keyPressed and keyReleased drop their events, and the run loop watches the top
	 * panel's state to finish or cancel the transition.
	 */
	private boolean popPending = false;
	private Panel pendingPanel;
	private Vector panels;
	private Image backBuffer = null;
	/**
	 * Union of the bounds painted in the current frame; a non-null value at the end of the frame
	 * triggers flushGraphics.
	 */
	private Rect dirtyRegion;
	private Rect clipRegion = new Rect(0, 0, width, height);
	/**
	 * The top panel's bounds from the previous frame, compared to detect that it moved or resized.
	 */
	private Rect lastRegion;
	private boolean drawn = false;
	private Thread renderThread;
	private Thread keyThread;
	private Thread keyReleaseThread;
	/**
	 * Static, so the wait in run happens only until the first paint of any GameView.
	 */
	private static boolean fullScreenSet = false;
	/**
	 * Static, so event 21 and the bounds reset in run happen once per class, not once per show.
	 */
	private static boolean initialized = false;

	//Ticked once per frame
	private AppController ticker;

	static {
		//Set the resolution of the screen, 240x320 by default
		String resolution = "240x320";
		try{
			// With "240x320" this gives width 240 (text before the x) and height 320 (text after
			// it).
			width  = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
			height = Integer.valueOf(resolution.substring(resolution.indexOf("x")+1));
		} catch(Exception e){}
		
		if(softKeyLeft == -999) softKeyLeft = 9;
		if(softKeyRight == -999) softKeyRight = 10;
	}
	
	/**
	*Draws the root screen and the stacked panels
	*and forwards the inputs to them.
	*/
	public GameView(Host host, AppController ticker) {
		// false keeps the normal keyPressed and keyReleased callbacks enabled, which the key
		// handling below depends on.
		super(false);
		setFullScreenMode(true);

		//Create root screen
		WidgetGroup rootScreen = new WidgetGroup(host, getGraphics());
		// Uses the default size; run resets these bounds once the first paint has recorded the
		// real size.
		rootScreen.setBounds(new Rect(0, 0, width, height));
		this.rootScreen = rootScreen;

		//Create panel collection
		panels = new Vector();
		
		this.ticker = ticker;
	}

	/**
	 * Creates the back buffer before the first panel so the layers beneath it can be composed off
	 * screen. A panel with a sink sets popPending, which blocks key input until the loop sees its
	 * state reach 0 or 3.
	 */
	public final void push(Panel panel) {
		ensureBackBuffer();
		synchronized (panels) {
			panels.addElement(panel);
			panel.setActive(true);
			
			if (panel.getSink() != null) {
				popPending = true;
			}
		}
	}
	
	/**
	 * Removes the top panel at once, or defers it when the panel has a listener; with an empty
	 * stack it does nothing.
	 */
	public final void pop() {
		synchronized (panels) {
			if (panels.size() > 0) {
				scheduleRemove((Panel)panels.elementAt(panels.size()-1));
			}
		}
	}
	
	/**
	 * Linear search from the bottom of the stack; returns the first panel with that index, or
	 * null.
	 */
	public final Panel findPanel(int index) {
		synchronized (panels) {
			Panel panel = null;
			for (int i=0; i<panels.size(); i++) {
				panel = (Panel)panels.elementAt(i);
				if (panel.getIndex() == index) {
					return panel;
				}
			}
			
			return null;
		}
	}
	
	public final Panel top() {
		synchronized (panels) {
			return panels.size()>0 ? (Panel)panels.elementAt(panels.size()-1) : null;
		}
	}
	
	/**
	 * Without a listener the panel is removed at once. Otherwise it is deactivated and kept until
	 * the run loop sees the top panel in state 3.
	 */
	private void scheduleRemove(Panel panel) {
		if (panel.getListener()  == null) {
			removePanel(panel);
			popPending = false;
		} else {
			popPending = true;
			pendingPanel = panel;
			panel.setActive(false);
		}
	}
	
	/**
	 * Drops the back buffer when the stack becomes empty and invalidates every remaining layer so
	 * the area the panel covered is repainted.
	 */
	private void removePanel(Panel panel) {
		popPending = false;
		pendingPanel = null;
		
		synchronized (panels) {
			panels.removeElement(panel);
			if (panels.size() == 0) {
				backBuffer = null;
			}
			for (int i=0; i<panels.size(); i++) {
				((Panel)panels.elementAt(i)).invalidate();
			}
			rootScreen.invalidate();
		}
	}
	
	public final WidgetGroup getRoot() {
		return rootScreen;
	}

	/**
	 * Clearing renderThread makes the running loop exit after its current frame.
	 */
	protected final void hideNotify() {
		rootScreen.dispatchEvent(rootScreen.getSink(), (short) 20);
		renderThread = null;
	}
	
	/**
	 * Each show starts a fresh render thread; the loop of any earlier thread stops because it no
	 * longer matches the field.
	 */
	protected final void showNotify() {
		rootScreen.dispatchEvent(rootScreen.getSink(), (short) 19);
		renderThread = new Thread(this);
		renderThread.start();
	}
	
	public final void run() {
		Panel lastTop = null;
		Thread thisThread = Thread.currentThread();
		rootScreen.invalidate();

		//Wait until the first paint has switched to full screen mode
		while(!fullScreenSet){
			try{
				Thread.yield();
			} catch(Exception e){}
		}
		
		//Initialize the stage
		if(!initialized){
			clipRegion = new Rect(0, 0, width, height);
			rootScreen.setBounds(new Rect(0, 0, width, height));
			rootScreen.dispatchEvent(rootScreen.getSink(), (short) 21);
			initialized = true;
		}


		while (renderThread == thisThread) {
			// The ticker is advanced once per frame, before any drawing.
			ticker.tickCountdown();
			long startTime = System.currentTimeMillis();
			try {
				dirtyRegion = null;
				if (panels.size() > 0) {
					Panel currTop;
					synchronized (panels) {
						int topIndex = panels.size()-1;
						currTop = (Panel)panels.elementAt(topIndex);
						// Lower layers go to the back buffer when one exists, otherwise straight
						// to the screen's graphics.
						Graphics g = backBuffer != null ? backBuffer.getGraphics() : rootScreen.getGraphics();
						//the top panel changed or must be redrawn without
						//a back buffer so force everything to be re-drawn
						if (lastTop != currTop || (backBuffer == null && (!currTop.getBounds().sameAs(lastRegion) || currTop.isRedrawing()))) {
							rootScreen.invalidate();
							for (int i=0; i<topIndex; i++) {
								((Panel)panels.elementAt(i)).invalidate();
							}
						}
						
						// A non-null result means the root drew something, and its paint bounds
						// start the dirty region.
						if (rootScreen.paint(g, clipRegion)!=null) {
							dirtyRegion = new Rect(rootScreen.getPaintBounds());
						}
		
						rootScreen.advanceMarked();
		
						for (int i=0; i<topIndex; i++) {
							Panel panel = (Panel)panels.elementAt(i);
							// A lower panel that overlaps an area repainted beneath it is
							// invalidated so it is drawn over that area again.
							if ((dirtyRegion!=null) &&(dirtyRegion.intersects(panel.getBounds()))) {
								panel.invalidate();
							}
							if (panel.paint(g, clipRegion)!=null) {
								if (dirtyRegion == null) {
									dirtyRegion = new Rect(panel.getPaintBounds());
								} else {
									dirtyRegion.union(panel.getPaintBounds());
								}
							}
							panel.advanceMarked();
						}
						
						if (dirtyRegion != null) {
							if(backBuffer != null){
								rootScreen.dispatchEvent(rootScreen.getSink(), (short) 12);
							}
						}
						
						// When lower layers changed, or the top panel changed, moved or is
						// redrawing, the buffer is copied to the screen and the top panel is
						// invalidated so it is painted over the copy. deactivate then clears its
						// redrawing flag.
						if ((dirtyRegion != null) || ((lastTop != currTop) || (currTop.isRedrawing() || (!currTop.getBounds().sameAs(lastRegion) )))) {
							if (backBuffer != null) {
								//copy back buffer to front
								rootScreen.getGraphics().setClip(0, 0, width, height);
								rootScreen.getGraphics().drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
								// The copy covers the whole screen, so the clip region is treated
								// as dirty and a flush follows.
								if (dirtyRegion == null) {
									dirtyRegion = new Rect(clipRegion);
								}
							}
							
							currTop.invalidate();
							currTop.deactivate();
						}
					}
					
					// The top panel is painted straight onto the screen outside the lock, on top
					// of the composed layers.
					if (currTop.paint(rootScreen.getGraphics(), clipRegion)!= null) {
						if (dirtyRegion == null) {
							dirtyRegion = new Rect(currTop.getPaintBounds());
						} else {
							dirtyRegion.union(currTop.getPaintBounds());
						}
					}
					
					if (dirtyRegion != null) {
						flushGraphics();
					}
	
					if (popPending) {
						// State 3 completes the deferred removal; state 0 cancels the transition
						// and keeps the panel.
						if (currTop.getState() == 3) {
							removePanel(pendingPanel);
							popPending = false;
						} else if(currTop.getState() == 0) {
							popPending = false;
						}
					} else {
						// With no transition pending, a top panel that has become inactive is
						// scheduled for removal.
						synchronized (panels) {
							if (!((Panel)panels.elementAt(panels.size()-1)).isActive()) {
								scheduleRemove((Panel)panels.elementAt(panels.size()-1));
							}
						}
					}
					
					lastTop = currTop;
					// Copied so that later changes to the panel's own bounds do not alter the
					// comparison next frame.
					lastRegion = new Rect(currTop.getBounds());
					currTop.advance();
				} else {
					//No panel
					if (lastTop!=null) {
						rootScreen.invalidate();
						lastTop = null;
					}
					
					dirtyRegion = rootScreen.paint(rootScreen.getGraphics(), clipRegion);
					if (dirtyRegion != null) {
						flushGraphics();
					}
					
					rootScreen.advance();
				}

				long timeDiff = System.currentTimeMillis() - startTime;
			    // For example, with a 40 ms delay a frame that took 15 ms sleeps for 25 ms; a
			    // frame over 40 ms does not sleep.
			    if (timeDiff < frameDelay) {
					sleep((int)(frameDelay - timeDiff));
				}
			} catch (Exception e) {
				// A failed frame does not stop the loop; it invalidates the last top panel or the
				// root so the next frame repaints.
				if (lastTop != null) {
					lastTop.invalidate();
				} else {
					rootScreen.invalidate();
				}
			}
		}
	}

	public final void paint(Graphics g) {
		// The first paint comes after the constructor set full-screen mode, so getWidth and
		// getHeight now give the full-screen size.
		if (fullScreenSet == false) {
			width = getWidth();
			height = getHeight();
			fullScreenSet = true;
		}

		super.paint(g);
	}

	public static boolean isFullScreenSet() {
		return fullScreenSet;
	}
    
	/**
	 * Resets the clip and root bounds to the new size, sends event 18 to the root, and calls
	 * updateState on the root's action and on each panel's action from top to bottom. It then
	 * recreates the back buffer at the new size and forces a full redraw of the top panel.
	 */
	protected final void sizeChanged(int w, int h) {
		width = getWidth();
		height = getHeight();
		clipRegion = new Rect(0, 0, width, height);
		rootScreen.setBounds(new Rect(0, 0, width, height));
		rootScreen.dispatchEvent(rootScreen.getSink(), (short) 18);
		if (rootScreen.getAction() != null) {
			rootScreen.getAction().updateState();
		}
		synchronized (panels) {
			for (int i=panels.size()-1; i>=0; i--) {
				if (((Panel)panels.elementAt(i)).getAction() != null) {
					((Panel)panels.elementAt(i)).getAction().updateState();
				}
			}
			if (panels.size()>0) {
				backBuffer = null;
				ensureBackBuffer();
				top().invalidate();
				top().activate();
			}
		}
	}

	/**
	 * If creating the image throws, for example on OutOfMemoryError, backBuffer stays null and
	 * frames draw directly to the screen.
	 */
	private boolean ensureBackBuffer() {
		try {
			if (backBuffer == null) {
				backBuffer = Image.createImage(width, height);
			}
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
	
	private static void sleep(int timeMillis) {
		try {
			Thread.sleep(timeMillis);
		} catch (Exception e) {
		}
	}
	
	public static boolean isAnyKeyReleased() {
		return anyKeyReleased;
	}
	
	protected final void keyPressed(int keyCode) {
		if (popPending) {
			//a panel transition is pending
			return;
		}
		
		// Only one key press is dispatched at a time
		if (keyThread == null) {
			keyThread = new KeyEventTask(this, (short) 0, keyCode, keyCode == GameView.softKeyLeft || keyCode == GameView.softKeyRight ? GameView.noGameAction : getGameAction(keyCode));
			keyThread.start();
		}
	}

	protected final void keyReleased(int keyCode) {
		// Set before the pending check, so a release during a transition still counts.
		anyKeyReleased = true;
		if (popPending) {
			//a panel transition is pending
			return;
		}

		// Only one key release is dispatched at a time
		if (keyReleaseThread == null) {
			keyReleaseThread = new KeyEventTask(this, (short) 1, keyCode, keyCode == GameView.softKeyLeft || keyCode == GameView.softKeyRight ? GameView.noGameAction : getGameAction(keyCode));
			keyReleaseThread.start();
		}
	}

	protected final void pointerDragged(int x, int y) {
		Panel panel = top();
		// Pointer events go to the top panel, or to the root when the stack is empty.
		WidgetGroup topmost = panel == null ? rootScreen : panel;
		topmost.pointerDragged(x, y);
	}

	protected final void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		Panel panel = top();
		WidgetGroup topmost = panel == null ? rootScreen : panel;
		topmost.pointerPressed(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		Panel panel = top();
		WidgetGroup topmost = panel == null ? rootScreen : panel;
		// A pointer release is delivered through press, not pointerReleased.
		topmost.press(x, y);
	}

	/**
	 * @return the panels of the view
	 */
	static Vector getPanels(GameView view) {
		return view.panels;
	}

	/**
	 * @return the root screen of the view
	 */
	static WidgetGroup getRootOf(GameView view) {
		return view.rootScreen;
	}
	
	/**
	 * Clears the key release thread of the view.
	 * @return null
	 */
	static Thread clearKeyReleaseThread(GameView view, Thread keyReleaseThread) {
		view.keyReleaseThread = null;
		return null;
	}
	
	/**
	 * Clears the key press thread of the view.
	 * @return null
	 */
	static Thread clearKeyThread(GameView view, Thread keyThread) {
		view.keyThread = null;
		return null;
	}
}
