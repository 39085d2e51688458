/*
 * A focusable list entry that carries an arbitrary value. When selectable, direction keys move its
 * parent's focus and scroll a ScrollScreen parent to the new focus. Fire, key 5 and GameView.noKey
 * send a type 0 event to the entry's sink.
 */
package app.scene;

import javax.microedition.lcdui.Canvas;

/**
 * ValueItem.java
 *
 * Represents the bulk of selectable elements available.
 *
 */

public class ValueItem extends Widget {

    private boolean selectable = false;
    private Object value;
    private boolean enabled = true;

    public ValueItem(Host item) {
        this(item, false);
    }

    public ValueItem(Host item, boolean selectable) {
        super(item);
        this.selectable = selectable;
    }

    public final Object getValue() {
        return value;
    }

    public final void setValue(Object value) {
        this.value = value;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    /**
     * Events of type 1, and any key on an unselectable item, are left unhandled.
     */
    public boolean handleKey(short type, int code, int action) {

        if (type == 1) {

            return false;
        }

        if (selectable) {

            Widget f = getParent().getFocused();


            // Right and key 6 move focus like down, and left and key 4 move it like up, so
            // sideways keys also step through the list.
            if (action == Canvas.DOWN || action == Canvas.RIGHT || code == Canvas.KEY_NUM8 || code == Canvas.KEY_NUM6) {
                getParent().focusNext();

                // If the parent's focus did not change, for instance because the move was passed
                // on to an outer group, the key is reported unhandled.
                if (f != getParent().getFocused()) {
                    if (getParent() instanceof ScrollScreen) {
                        ((ScrollScreen) getParent()).scrollToItem((DragHandle) ((ScrollScreen) getParent()).getFocused());
                    }
                    return true;
                }

            }
            else if (action == Canvas.UP || action == Canvas.LEFT || code == Canvas.KEY_NUM2 || code == Canvas.KEY_NUM4) {
                getParent().focusPrevious();

                if (f != getParent().getFocused()) {
                    if (getParent() instanceof ScrollScreen) {
                        ((ScrollScreen) getParent()).scrollToItem((DragHandle) ((ScrollScreen) getParent()).getFocused());
                    }

                    return true;
                }
            }
            else if (selectable && (action == Canvas.FIRE || code == Canvas.KEY_NUM5 || code == GameView.noKey)) {

                // LIST: Item selected
                dispatchEvent(getSink(), (short) 0);
            }
        }

        // This is also reached after a fire dispatch, so KeyEventTask still sends its own 14 or 15
        // event to its target's sink.
        return false;
    }

	/**
	 * When enabled, Widget.press focuses a selectable item and sends type 0 to its sink; the
	 * result is true exactly when enabled.
	 */
	public boolean press(int x, int y) {
        if (enabled) {
            super.press(x, y);
            return true;
        }
        return enabled;
	}
}
