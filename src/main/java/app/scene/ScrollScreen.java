/*
 * Stacks DragHandle items vertically inside the host's item area and scrolls them by shifting each
 * item's top coordinate. It registers itself as its own cell listener, so handleCell sees every
 * cell first. On weight 7 it keeps scrolling or moving focus while up or down is held, speeding up
 * over time, then forwards the cell to the external listener. handleKey records which direction is
 * held, lets WidgetGroup try the key first, and for unhandled presses dispatches events, scrolls
 * one small step, or moves focus once an end is reached.
 */
package app.scene;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.event.Cell;
import app.event.CellListener;

public final class ScrollScreen extends WidgetGroup implements CellListener {
	/**
	 * Pixels per tick in held-key scrolling, growing from 5 to 10 to 30 as advanceSteps is called.
	 */
	private static final int[] scrollSteps = new int[]{5, 10, 30};
	/**
	 * Hold times that make the step grow. Pressing down at t=0 gives 5 px until t=1000, then 10 px
	 * (repeatIndex becomes 1); past t=2500 it becomes 30 px, and the indices stay there.
	 */
	private static final int[] repeatDelays = new int[]{1000, 2500};
	/**
	 * Minimum milliseconds between focus moves while a key is held: moves 1–3 wait 400, moves 4–7
	 * wait 200, and later moves wait 50.
	 */
	private static final int[] accelerationDelays = new int[]{ 400, 400, 400, 200, 200, 200, 200, 50};
	private int stepIndex = 0;
	private int repeatIndex = 0;
	private int accelIndex = 0;
	private boolean downHeld = false;
	private boolean upHeld = false;
	/**
	 * When true, keys 2, 8, 5, 4 and 6 act as up, down, fire, left and right. When false, digit
	 * keys are dispatched as direct events with code 16.
	 */
	private boolean autoScroll = true;
	private long downHeldSince = 0;
	private long upHeldSince = 0;
	/**
	 * When true, a held key moves focus item by item instead of scrolling by pixels.
	 */
	private boolean focusItems = false;
	private CellListener listener;
	private Rect lastRegion;
	
	public ScrollScreen(Host host, Graphics graphics) {
		super(host, graphics);
		// Because the screen listens to itself, the external listener receives cells only through
		// the forward in handleCell.
		super.attachListener(this);
	}

	public final void setListener(CellListener listener) {
		this.listener = listener;
		// Re-attaching this screen keeps itself as the group's listener; the given listener only
		// receives forwarded cells.
		super.attachListener(this);
	}

	public final CellListener getListener() {
		return listener;
	}

	public final void setFocusItems(final boolean focusItems) {
		this.focusItems = focusItems;
	}

	/**
	 * Shifts the caller's size.left by the area's left (the passed Rect is changed), appends a new
	 * DragHandle, then restacks every child from the area's top. For example, with the area top at
	 * 40 and items of height 20 and 30, the tops become 40 and 60. Restacking also discards any
	 * scroll offset, and enabled items are widened to the area's width.
	 */
	public final DragHandle addItem(final Object data, final Rect size, int index, boolean selectable, boolean enabled) {
		final DragHandle dh;
		synchronized (children) {
			// The host's item area is preferred; when the host returns null, the screen's own
			// bounds are used.
			lastRegion = getHost().getItemBounds(this);
			if (lastRegion == null) {
				lastRegion = getBounds();
			}
			size.left += lastRegion.left;
			dh = new DragHandle(getHost(), data,selectable, enabled);
			dh.setBounds(size);
			dh.setIndex(index);
			addChild(dh);

			//Stack the items from the top of the item area
			int currTop = lastRegion.top;
			for (Enumeration e = super.children.elements(); e.hasMoreElements(); ) {
				// The cast requires every child to be a DragHandle.
				final Widget item = (DragHandle)e.nextElement();
				item.getBounds().top = currTop;
				currTop += item.getBounds().height;
			}
			for (Enumeration e2 = super.children.elements(); e2.hasMoreElements(); ) {
				final DragHandle listNext = (DragHandle)e2.nextElement();
				if (listNext.isEnabled()) {
					listNext.getBounds().width = lastRegion.width;
				}
			}
			
			invalidate();
		}
		return dh;
	}
	
	public final void enableAutoScroll(final boolean enabled) {
		autoScroll = enabled;
	}

	public final boolean isAutoScroll() {
		return autoScroll;
	}

	/**
	 * Moves the items just enough to bring the item inside the area. For example, with the area
	 * bottom at 300 and the item bottom at 320, this calls scrollBy(-20).
	 */
	public final void scrollToItem(final DragHandle dragHandle) {
		lastRegion = getHost().getItemBounds(this);
		if (lastRegion == null) {
			lastRegion = getBounds();
		}
		if (dragHandle.getBounds().getBottom() > lastRegion.getBottom()) {
			scrollBy(lastRegion.getBottom() - dragHandle.getBounds().getBottom());
		} else if (dragHandle.getBounds().top < lastRegion.top) {
			scrollBy(lastRegion.top - dragHandle.getBounds().top);
		}
	}
	
	/**
	 * A positive value moves every item down, revealing earlier items; a negative value moves them
	 * up.
	 */
	public final void scrollBy(final int direction) {
		for (Enumeration e = super.children.elements(); e.hasMoreElements(); ) {
			final Widget item = (Widget)e.nextElement();
			item.getBounds().top += direction;
		}
	}

	/**
	 * Implemented for handling the cell
	 * @param cell the cell to be handled.
	 */
	public final void handleCell(final Cell cell) {
		final int type = cell.getWeight();
		
		switch (type) {
		case 7:
			//Keep scrolling while the up or down key is held
			if (GameView.isAnyKeyReleased()) {
				if (downHeld) {
					if (focusItems) {
						if (downHeldSince + ScrollScreen.accelerationDelays[accelIndex] < System.currentTimeMillis()) {
							focusNext();
							scrollToItem((DragHandle)getFocused());
							advanceSteps();
							downHeldSince = System.currentTimeMillis();
						}
					} else {
						if (downHeldSince + ScrollScreen.repeatDelays[repeatIndex] < System.currentTimeMillis()) {
							advanceSteps();
						}
						final int isize = scrollSteps[stepIndex];
						// Scrolls a full step while the last item still extends past the bottom by
						// more than the step; otherwise it snaps the last item flush with the
						// bottom. For example, with the bottom at 300, the last item's bottom at
						// 312 and a step of 30, 282 is not beyond 300, so it shifts by -12.
						if (getLast().getBounds().getBottom() - isize > getBounds().getBottom()) {
							scrollBy(-isize);
							invalidate();
						} else if (getBounds().top > getFirst().getBounds().top && getBounds().getBottom() - getLast().getBounds().getBottom() != 0) {
							scrollBy(getBounds().getBottom() - getLast().getBounds().getBottom());
							invalidate();
						}
					}
				} else if (upHeld) {
					if (focusItems) {
						if (upHeldSince + ScrollScreen.accelerationDelays[accelIndex] < System.currentTimeMillis()) {
							focusPrevious();
							scrollToItem((DragHandle)getFocused());
							advanceSteps();
							upHeldSince = System.currentTimeMillis();
						}
					} else {
						if (upHeldSince + ScrollScreen.repeatDelays[repeatIndex] < System.currentTimeMillis()) {
							advanceSteps();
						}
						final int isize = scrollSteps[stepIndex];
						// Mirror of the down case: a full step while the first item is more than a
						// step above the top, otherwise it snaps the first item to the top.
						if (getFirst().getBounds().top + isize < getBounds().top) {
							scrollBy(+isize);
							invalidate();
						} else if (getBounds().top - getFirst().getBounds().top != 0) {
							scrollBy(getBounds().top - getFirst().getBounds().top);
							invalidate();
						}
					}
				}
			}
			break;
		default:
			break;
		}
		
		// Every cell is forwarded, weight 7 included, after any scrolling above.
		dispatchEvent(listener, cell.getWeight());
	}

	/**
	 * Each index advances by one until it reaches its table's last entry, where it stays.
	 */
	private void advanceSteps() {
		if (repeatIndex < repeatDelays.length - 1) {
			repeatIndex++;
		}
		if (stepIndex < scrollSteps.length - 1) {
			stepIndex++;
		}
		if (accelIndex < accelerationDelays.length - 1) {
			accelIndex++;
		}
	}

	private void resetSteps() {
		repeatIndex = 0;
		stepIndex = 0;
		accelIndex = 0;
	}
	
	/**
	 * Status 0 starts a hold and status 1 ends it. Because && binds tighter than ||, the test
	 * reads DOWN or (8 with autoScroll).
	 */
	public final synchronized boolean handleKey(final short status, final int keyCode, final int gameAction) {
		if (GameView.isAnyKeyReleased()) {
			if (status == 0){
				// The !downHeld check ignores repeated presses while the key is held, so the hold
				// time and steps are not restarted.
				if ((gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 && autoScroll) && !downHeld) { // for keyrepeated filtering
					downHeldSince = System.currentTimeMillis();
					downHeld = true;
					upHeld = false;
					resetSteps();
				} else if ((gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 && autoScroll) && !upHeld) { // for keyrepeated filtering
					upHeldSince = System.currentTimeMillis();
					upHeld = true;
					downHeld = false;
					resetSteps();
				}
			} else if (status == 1) {
				if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 && autoScroll) {
					downHeld = false;
				} else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 && autoScroll) {
					upHeld = false;
				}
			}
		}
		// The group handles the key first; the scrolling and dispatch below run only for unhandled
		// presses.
		final boolean handled = super.handleKey(status, keyCode,
				gameAction);
		if (!handled && status == 0) {
			if (keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM2 ||
					keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5 ||
					keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.KEY_NUM9) {
				if (!autoScroll) {
					//Direct keypress
					dispatchEvent(getSink(), (short) 16, keyCode,
							gameAction);
					return true;
				}
			}
			// Fire, or 5 when autoScroll is on, dispatches event 0 to the sink.
			if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 && autoScroll) {
				dispatchEvent(getSink(), (short) 0);
				return true;
			}
			// A single press scrolls by the smallest step. When the items cannot scroll further,
			// focus moves to the next item instead.
			if ((gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8 && autoScroll) && !focusItems && !children.isEmpty()) {
				if (getLast().getBounds().getBottom() - scrollSteps[0] > getBounds().getBottom()) {
					scrollBy(-scrollSteps[0]);
					invalidate();
				} else if (getBounds().top > getFirst().getBounds().top && getBounds().getBottom() - getLast().getBounds().getBottom() != 0) {
					scrollBy(getBounds().getBottom() - getLast().getBounds().getBottom());
					invalidate();
				} else {
					focusNext();
				}
			} else if ((gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2 && autoScroll) && !focusItems && !children.isEmpty()) {
				if (getFirst().getBounds().top + scrollSteps[0] < getBounds().top) {
					scrollBy(scrollSteps[0]);
					invalidate();
				} else if (getBounds().top - getFirst().getBounds().top != 0) {
					scrollBy(getBounds().top - getFirst().getBounds().top);
					invalidate();
				} else {
					focusPrevious();
				}
			} else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6
					&& autoScroll || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4
					&& autoScroll) {
				dispatchEvent(getSink(), (short) 16, keyCode, gameAction);
				return true;
			}
		} else if (handled && !isFocusChain()) {
			upHeld = false;
			downHeld = false;
		}
		// Scrolling and focus moves still return false; only the direct dispatches return true.
		return false;
	}
}
