/*
 * A ValueItem that handles presses only while it is in the focus chain, and reports whether it is
 * in the chain.
 */
package app;

import app.scene.Host;
import app.scene.ValueItem;

public final class ModalScreen extends ValueItem {
    public ModalScreen(Host host) {
        super(host, true);
    }

    public final boolean press(int pressX, int pressY) {
        if (this.isFocusChain()) {
            super.press(pressX, pressY);
        }

        return this.isFocusChain();
    }
}
