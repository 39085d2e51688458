package app.scene;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.event.Cell;
import app.event.CellListener;

public final class ScrollScreen extends WidgetGroup implements CellListener {
	private static final int[] scrollSteps = new int[]{5, 10, 30};
	private static final int[] repeatDelays = new int[]{1000, 2500};
	private static final int[] accelerationDelays = new int[]{ 400, 400, 400, 200, 200, 200, 200, 50};
	private int stepIndex = 0;
	private int repeatIndex = 0;
	private int accelIndex = 0;
	private boolean keyHeld = false;
	private boolean longPressing = false;
	private boolean autoScroll = true;
	private long holdStartTime = 0;
	private long longPressStart = 0;
	private boolean busy = false;
	private CellListener listener;
	private Rect lastRegion;
	
	public ScrollScreen(Host host, Graphics graphics) {
		super(host, graphics);
		super.attachListener(this);
	}

	public final void setListener(CellListener listener) {
		this.listener = listener;
		super.attachListener(this);
	}

	public final CellListener getListener() {
		return listener;
	}

	public final void advanceTree(final boolean advance) {
		busy = advance;
	}

	public final DragHandle addItem(final Object data, final Rect size, int index, boolean selectable, boolean enabled) {
		final DragHandle dh;
		synchronized (children) {
			final Host host = getHost();
			final Rect rectToUse = size;
			lastRegion = host.getItemBounds(this);
			if (lastRegion == null) {
				lastRegion = getBounds();
			}
			rectToUse.left += lastRegion.left;
			dh = new DragHandle(getHost(), data,selectable, enabled);
			dh.setBounds(rectToUse);
			dh.setIndex(index);
			addChild(dh);

			//Stack the items from the top of the item area
			final Rect bounds = lastRegion;
			int currTop = bounds.top;
			for (Enumeration e = super.children.elements(); e.hasMoreElements(); ) {
				final Widget item = (DragHandle)e.nextElement();
				item.getBounds().top = currTop;
				currTop += item.getBounds().height;
			}
			final Rect rect = lastRegion;
			for (Enumeration e2 = super.children.elements(); e2.hasMoreElements(); ) {
				final DragHandle listNext = (DragHandle)e2.nextElement();
				Widget widgetsNext = (Widget)listNext;
				if (listNext.isEnabled()) {
					widgetsNext.getBounds().width = rect.width;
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
				if (keyHeld) {
					if (busy) {
						if (holdStartTime + ScrollScreen.accelerationDelays[accelIndex] < System.currentTimeMillis()) {
							focusNext();
							scrollToItem((DragHandle)getFocused());
							advanceSteps();
							holdStartTime = System.currentTimeMillis();
						}
					} else {
						if (holdStartTime + ScrollScreen.repeatDelays[repeatIndex] < System.currentTimeMillis()) {
							advanceSteps();
						}
						final int isize = scrollSteps[stepIndex];
						if (getLast().getBounds().getBottom() - isize > getBounds().getBottom()) {
							scrollBy(-isize);
							invalidate();
						} else if (getBounds().top > getFirst().getBounds().top && getBounds().getBottom() - getLast().getBounds().getBottom() != 0) {
							scrollBy(getBounds().getBottom() - getLast().getBounds().getBottom());
							invalidate();
						}
					}
				} else if (longPressing) {
					if (busy) {
						if (longPressStart + ScrollScreen.accelerationDelays[accelIndex] < System.currentTimeMillis()) {
							focusPrevious();
							scrollToItem((DragHandle)getFocused());
							advanceSteps();
							longPressStart = System.currentTimeMillis();
						}
					} else {
						if (longPressStart + ScrollScreen.repeatDelays[repeatIndex] < System.currentTimeMillis()) {
							advanceSteps();
						}
						final int isize = scrollSteps[stepIndex];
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
		
		dispatchEvent(listener, cell.getWeight());
	}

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
	
	public final synchronized boolean handleKey(final short status, final int keyCode, final int gameAction) {
		if (GameView.isAnyKeyReleased()) {
			if (status == 0){
				if ((gameAction == Canvas.DOWN || keyCode == 56 && autoScroll) && !keyHeld) { // for keyrepeated filtering
					holdStartTime = System.currentTimeMillis();
					keyHeld = true;
					longPressing = false;
					resetSteps();
				} else if ((gameAction == Canvas.UP || keyCode == 50 && autoScroll) && !longPressing) { // for keyrepeated filtering
					longPressStart = System.currentTimeMillis();
					longPressing = true;
					keyHeld = false;
					resetSteps();
				}
			} else if (status == 1) {
				if (gameAction == Canvas.DOWN || keyCode == 56 && autoScroll) {
					keyHeld = false;
				} else if (gameAction == Canvas.UP || keyCode == 50 && autoScroll) {
					longPressing = false;
				}
			}
		}
		final boolean handled = super.handleKey(status, keyCode,
				gameAction);
		if (!handled && status == 0) {
			if (keyCode == 48 || keyCode == 49 || keyCode == 50 ||
					keyCode == 51 || keyCode == 52 || keyCode == 53 ||
					keyCode == 54 || keyCode == 55 || keyCode == 56 || keyCode == 57) {
				if (!autoScroll) {
					//Direct keypress
					dispatchEvent(getSink(), (short) 16, keyCode,
							gameAction);
					return true;
				}
			}
			if (gameAction == Canvas.FIRE || keyCode == 53 && autoScroll) {
				dispatchEvent(getSink(), (short) 0);
				return true;
			}
			if ((gameAction == Canvas.DOWN || keyCode == 56 && autoScroll) && !busy && !children.isEmpty()) {
				if (getLast().getBounds().getBottom() - scrollSteps[0] > getBounds().getBottom()) {
					scrollBy(-scrollSteps[0]);
					invalidate();
				} else if (getBounds().top > getFirst().getBounds().top && getBounds().getBottom() - getLast().getBounds().getBottom() != 0) {
					scrollBy(getBounds().getBottom() - getLast().getBounds().getBottom());
					invalidate();
				} else {
					focusNext();
				}
			} else if ((gameAction == Canvas.UP || keyCode == 50 && autoScroll) && !busy && !children.isEmpty()) {
				if (getFirst().getBounds().top + scrollSteps[0] < getBounds().top) {
					scrollBy(scrollSteps[0]);
					invalidate();
				} else if (getBounds().top - getFirst().getBounds().top != 0) {
					scrollBy(getBounds().top - getFirst().getBounds().top);
					invalidate();
				} else {
					focusPrevious();
				}
			} else if (gameAction == Canvas.RIGHT || keyCode == 54
					&& autoScroll || gameAction == Canvas.LEFT || keyCode == 52
					&& autoScroll) {
				dispatchEvent(getSink(), (short) 16, keyCode, gameAction);
				return true;
			}
		} else if (handled && !isFocusChain()) {
			longPressing = false;
			keyHeld = false;
		}
		return false;
	}
}
