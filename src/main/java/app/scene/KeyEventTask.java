/*
 * Runs one key event on its own thread. The key goes first to the topmost panel, or to the root
 * group when no panel is open. If that target does not consume it, the key becomes an event for
 * the target's sink or for a panel's header or footer. Afterwards the task clears the matching
 * thread slot on the GameView.
 */
package app.scene;

import javax.microedition.lcdui.Canvas;

/**
 * KeyEventTask.java
 *
 * A async task to enable asynchronous handling of key
 *
 */
final class KeyEventTask extends Thread {

    private int keyCode;
    private int keyArg;
    private short pressed;
    private WidgetGroup target;
    private final GameView canvas;

    public KeyEventTask(GameView parent, short pressed, int code, int action) {
        this.canvas = parent;

        this.keyCode = code;
        this.keyArg = action;
        this.pressed = pressed;

        // The target is fixed at construction, so a panel opened later does not receive this key.
        this.target = GameView.getPanels(canvas).size() == 0 ? GameView.getRootOf(canvas) : (WidgetGroup) GameView.getPanels(canvas).elementAt(GameView.getPanels(canvas).size() - 1);
    }

    public final void run() {

        // A pressed value of 1 picks the first event of each pair below, e.g. 9 rather than 8 for
        // the left soft key.
        if (!target.handleKey(pressed, keyCode, keyArg)) {
            if (keyCode == GameView.softKeyLeft) {
                if (target instanceof Panel && ((Panel) target).getHeader() != null) {
                    // The header and footer get only a plain type 0 event, and only when pressed
                    // is 0.
                    if (pressed == 0) {
                        ((Panel) target).getHeader().dispatchEvent(((Panel) target).getHeader().getSink(), (short) 0);
                    }
                } else {
                    target.dispatchEvent(target.getSink(), pressed == 1 ? (short) 9
                            : (short) 8);
                }

            } else if (keyCode == GameView.softKeyRight) {

                if (target instanceof Panel && ((Panel) target).getFooter() != null) {
                    if (pressed == 0) {
                        ((Panel) target).getFooter().dispatchEvent(((Panel) target).getFooter().getSink(), (short) 0);
                    }

                } else {
                    target.dispatchEvent(target.getSink(), pressed == 1 ? (short) 11 : (short) 10);
                }
            } else {

                // Fire and key 5 map to 14 or 15, and any other key maps to 17 or 16;
                // Widget.dispatchEvent passes on the key code but not the action.
                if (keyArg == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    target.dispatchEvent(target.getSink(), pressed == 1 ? (short) 14 : (short) 15, keyCode, keyArg);
                } else {
                    target.dispatchEvent(target.getSink(), pressed == 1 ? (short) 17 : (short) 16, keyCode, keyArg);
                }
            }
        }

        // This runs whether or not the key was consumed, so the slot is freed either way.
        if (pressed == 1) {
            GameView.clearKeyReleaseThread(canvas, null);
        } else {
            GameView.clearKeyThread(canvas, null);
        }
    }
}
