/*
 * A list entry inside a ScrollScreen. Up and down keys move the parent's focus and scroll to the
 * newly focused entry. Taps either focus the entry or fire its parent's sink. Pointer drags scroll
 * the whole parent by the pointer's vertical movement. The press and drag calls share dragOrigin,
 * so pointerPressed must run before the drags it starts.
 */
package app.scene;

import javax.microedition.lcdui.Canvas;

/**
 * DragHandle.java
 *
 * Overidde class to be able to enable vertical scrolling support
 * for the larger elements.
 *
 */
public final class DragHandle extends Widget {

    private boolean selectable = false;
    private boolean pressed = false;
    private boolean enabled = true;
    private int dragOrigin;

    public DragHandle(Host host, Object tag, boolean selectable, boolean enabled) {
        super(host);
        this.selectable = selectable;
        setTag(tag);
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Events of type 1 are ignored. Keys 8 and 2 count as down and up only when the parent
     * auto-scrolls.
     */
    public final boolean handleKey(short type, int code, int action) {

        if (type == 1) {
            return false;
        }

        Widget f = getParent().getFocused();
        boolean scrollable = ((ScrollScreen) getParent()).isAutoScroll();

        if (action == Canvas.DOWN || (code == Canvas.KEY_NUM8 && scrollable)) {
            getParent().focusNext();
        } else if (action == Canvas.UP || (code == Canvas.KEY_NUM2 && scrollable)) {
            getParent().focusPrevious();
        } else {
            return false;
        }

        // The key is consumed only if focus actually moved or the parent is not focused all the
        // way up to the root; otherwise false lets the caller's fallback dispatch run.
        if (f != getParent().getFocused() || !getParent().isFocusChain()) {
            ((ScrollScreen) getParent()).scrollToItem((DragHandle) ((ScrollScreen) getParent()).getFocused());
            return true;
        }

        return false;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    /**
     * This always returns true, so WidgetGroup.press stops searching at this entry.
     */
    public final boolean press(int x, int y) {

        if (selectable && getParent().getFocused() != this) {
            getParent().setFocus(this);
        } else {
            getParent().dispatchEvent(getParent().getSink(), (short) 0);
        }
        return true;
    }

	public final void pointerPressed(int x, int y) {
        dragOrigin = y;
    }

	public final void pointerDragged(int x, int y) {
        if (getParent() instanceof ScrollScreen) {

            ScrollScreen p = (ScrollScreen) getParent();

            // Example: with the origin at 100 and the pointer at 70, delta is -30, which moves
            // every entry up 30 pixels.
            int delta = y - dragOrigin;

            // Keep the content from scrolling past its first or last element
            if (p.getLast().getBounds().getBottom() + delta < p.getBounds().getBottom() ||
                    p.getFirst().getBounds().top + delta > p.getBounds().top) {
                return;
            }


            p.scrollBy(delta);
            p.invalidate();

            // The origin advances only after a scroll, so a refused delta stays measured from the
            // old origin.
            dragOrigin = y;
        }
    }
}
