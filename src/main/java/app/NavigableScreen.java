/*
 * A ValueItem that moves focus among its parent's children with game-action keys and sends event 0
 * to its sink on select. It returns true only when focus actually moved.
 */
package app;

import javax.microedition.lcdui.Canvas;

import app.scene.DragHandle;
import app.scene.GameView;
import app.scene.Host;
import app.scene.ScrollScreen;
import app.scene.ValueItem;
import app.scene.Widget;

public final class NavigableScreen extends ValueItem {

    public NavigableScreen(Host host) {
        super(host, true);
    }

    public final boolean handleKey(short type, int keyCode, int gameAction) {
        // Key events of type 1 are ignored.
        if (type == 1) {
            return false;
        }

        Widget prevFocused = getParent().getFocused();

        // Right or down moves focus forward unless the key code is KEY_NUM8 or KEY_NUM6. The
        // left/up branch likewise excludes KEY_NUM2 and KEY_NUM4.
        if ((gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) &&
                keyCode != Canvas.KEY_NUM8 && keyCode != Canvas.KEY_NUM6) {
            getParent().focusNext();

            // At the end of the chain focus stays put, so the method falls through and returns
            // false. A ScrollScreen parent is scrolled to the newly focused item.
            if (prevFocused != getParent().getFocused()) {
                if (getParent() instanceof ScrollScreen) {
                    ((ScrollScreen) getParent()).scrollToItem((DragHandle) ((ScrollScreen) getParent()).getFocused());
                }

                return true;
            }
        } else if ((gameAction == Canvas.LEFT || gameAction == Canvas.UP) &&
                keyCode != Canvas.KEY_NUM2 && keyCode != Canvas.KEY_NUM4) {
            getParent().focusPrevious();

            if (prevFocused != getParent().getFocused()) {
                if (getParent() instanceof ScrollScreen) {
                    ((ScrollScreen) getParent()).scrollToItem((DragHandle) ((ScrollScreen) getParent()).getFocused());
                }

                return true;
            }
        } else if (this.isSelectable() && ((gameAction == Canvas.FIRE) || (keyCode == Canvas.KEY_NUM5) || (keyCode == GameView.noKey))) {
            dispatchEvent(getSink(), (short) 0);
        }

        return false;
    }
}
