package app.scene;

import javax.microedition.lcdui.Graphics;

import app.event.Cell;
import app.event.CellListener;

/***
 * Widget.java
 *
 * Root base class for mostly any rendering item on screen.
 *
 *
 */

public abstract class Widget {
    
    /**
     * May be null. The group's pointer routing skips children whose bounds are null.
     */
    private Rect bounds;
    private Host host;
    private CellListener sink, listener;
    /**
     * Lengths of the enter and exit transitions, counted in advance() calls.
     */
    private short enterDuration = 1, exitDuration = 1;
    private short frame = 1;
    private short state = 0;
    private boolean active = false;
    private boolean dirty = true;
    private Object tag = null;
    private int index;
    private boolean animated;
    protected Rect paintBounds = null;
    private WidgetGroup parent = null;
    private Cell event;

    public Widget(Host host) {
        this.host = host;

        //One event object is reused for every dispatch
        this.event = new Cell(this, (short) 0);

        // Active starts false, so this always invalidates and sets the state. With no listener yet
        // the state is 0.
        setActive(true);
    }

    public final WidgetGroup getParent() {
        return parent;
    }

    /**
     * DO NOT INVOKE THIS METHOD OUTSIDE OF CONTEXT!!
     *
     * @param p Parent widget
     */
    protected final void setParent(WidgetGroup p) {
        parent = p;
    }

    /**
     * Returns the reference associated with region of the game
     * This region bounds the element on the screen.
     *
     * @return
     *      Corresponding {@link app.scene.Rect Rect}
     */
    public final Rect getBounds() {
        return bounds;
    }

    /**
     * Sets the region/bounds of the GUI element for the screen to be visible
     *
     * @param bounds
     *      Target area of screen's view for the element to be bound
     */
    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public final Object getTag() {
        return tag;
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Checks if the element is animated
     *
     * @return
     *      Whether element is animated
     */
    public final boolean isAnimated() {
        return animated;
    }

    /**
     *  Marks the element as animated
     *
     * @param animated
     *      Ignored; the element is always marked as animated
     */
    public final void setAnimated(boolean animated) {
        this.animated = true;
    }

    /**
     * Sets the listener that receives the element's input events
     *
     * @param sink
     *      {@link app.event.CellListener CellListener} receiving the events
     */
    public void setSink(CellListener sink) {
        this.sink = sink;
    }

    /**
     * Attaches the listener that receives the element's lifecycle events
     * and reads its enter and exit durations from the host.
     *
     * @see #setSink
     *
     * @param l Listener reference
     */
    public void attachListener(CellListener l) {
        listener = l;

        enterDuration = host.resolveKey((short) 1, this);
        exitDuration = host.resolveKey((short) 2, this);

        // Restarts the transition now that a listener exists: state 1 if active, 2 if not.
        updateState();
    }

    /**
     * Returns the associated sink registered with the element
     *
     * @return
     *      Corresponding Sink {@link app.event.CellListener CellListener}
     */
    public final CellListener getSink() {
        return sink;
    }

    /**
     * Returns the registered listener
     * 
     * @see #attachListener 
     *
     * @return
     *      Corresponding Listener {@link app.event.CellListener CellListener}
     */
    public CellListener getListener() {
        return listener;
    }

    /**
     * Returns the Host of the element.
     *
     * @see app.scene.Host
     *
     * @return
     *      The Host reference
     */
    public final Host getHost() {
        return host;
    }

    /**
     * Checks whether this element is the focused one of its parent, and so on
     * up to the root
     *
     * @see WidgetGroup#focusNext
     * @see WidgetGroup#focusPrevious
     *
     * @return Whether the whole parent chain focuses this element; false
     *         if the element has no parent
     */
    public final boolean isFocusChain() {
        if (parent == null) {
            return false;
        }

        // Walks up to the root. Example: for A inside B inside the root, true only if the root
        // focuses B and B focuses A.
        for (Widget b = this; b.parent != null; b = b.parent) {
            if (b.parent.getFocused() != b) {
                return false;
            }
        }

        return true;
    }

    //Now paint pipeline calls

    /**
     * Marks the element as dirty, so it is repainted at the next paint call.
     */
    public void invalidate() {
        dirty = true;
    }

    /**
     * Marks the element as completed its repaint, so the dirty state
     * is discarded.
     */
    public final void markPainted() {
        dirty = false;
    }

    /**
     * Checks the element's dirty flag to determine whether it is to be
     * repainted
     *
     * @return Whether the element needs to be repainted
     */
    public boolean needsPaint() {

        //Check if needs repaint
        return dirty;
    }

    protected Rect paint(Graphics g, Rect v) {
        // Cleared first, so a skipped paint reports null through getPaintBounds.
        paintBounds = null;

        if (!dirty) {
            return null;
        }

        // Cleared before drawing, so an invalidate() during drawItem keeps the element dirty for
        // the next paint.
        dirty = false;

        //Get the clipping bounds
        paintBounds = v.intersection(bounds);

        //Actually do the paint by delegating to the Host draw routine
        if (paintBounds != null) {
            host.drawItem(g, paintBounds, this);
        }

        return paintBounds;
    }

    public final Rect getPaintBounds() {
        return paintBounds;
    }

    /**
     * Method to propagate event stream to registered sink
     *
     * @param l Sink reference of this element
     * @param type Event type
     */
    protected final void dispatchEvent(CellListener l, short type) {
        // -1 stands for "no key" in both the code and the action.
        dispatchEvent(l, type, -1, -1);
    }

    /**
     * Passes an event to the given listener, ignoring its failures.
     *
     * @param l Sink reference of this element
     * @param type Event type
     * @param code Key code
     * @param action Game action, not passed on
     */
    protected final void dispatchEvent(CellListener l, short type, int code, int action) {

        if (l == null) {
            return;
        }

        // Only the type and the key code reach the listener. The action is dropped.
        event.setWeight(type);
        event.setIndex(code);

        // An Exception thrown by the listener is swallowed so one listener can't stop dispatching.
        // Errors still propagate.
        try {
            l.handleCell(event);
        } catch (Exception ex) {
        }
    }

    /**
     * Sets whether the element is active and restarts its enter or exit
     * transition
     *
     * @see #advance()
     *
     * @param a
     *      The flag associated
     */
    public final void setActive(boolean a) {
        // Setting the same value again does not restart the transition.
        if (active == a) {
            return;
        }

        active = a;
        invalidate();

        updateState();
    }

    private void updateState() {

        // 0 when there is no listener, otherwise 1 (entering) or 2 (exiting). The frame count
        // always restarts at 1.
        state = listener == null ? (short) 0 : (active ? (short) 1 : (short) 2);
        frame = 1;
    }

    /**
     * Whether the element is active or still running its exit transition
     *
     * @see #setActive
     * @see #updateState
     */
    public final boolean isActive() {
        // With an exit length of 1 the element becomes inactive immediately. State 3 is never
        // active.
        return (active || (state == 2 && exitDuration > 1));
    }

    /**
     * Returns the transition state: 0 idle, 1 entering, 2 exiting,
     * 3 finished exiting
     *
     * @see #updateState
     *
     * @return
     *      Affected state
     */
    public final short getState() {
        return state;
    }

    public final short getFrame() {
        return frame;
    }

    /**
     * Advances the element's transition by one frame and sends the
     * matching events to the attached listener
     *
     * @see #updateState
     * @see #attachListener
     */
    protected void advance() {

        if (listener == null) {
            return;
        }

        try {
            switch (state) {

                // Event 7 is sent on every advance while idle.
                case 0:
                    dispatchEvent(listener, (short) 7);
                    break;

                // Example, enter length 3: frame 1 sends event 1, frame 2 sends 5, frame 3 sends 2
                // and returns to idle. With length 1, events 1 and 2 are both sent in one call.
                case 1: {
                    boolean flag = true;
                    if (frame == 1) {
                        dispatchEvent(listener, (short) 1);
                        flag = false;
                    }

                    if (frame >= enterDuration) {
                        dispatchEvent(listener, (short) 2);
                        frame = 1;
                        state = 0;
                        flag = false;
                    }

                    if (flag) {
                        dispatchEvent(listener, (short) 5);
                    }

                    frame++;
                }
                break;

                // Same pattern with events 3, 6 and 4. At the end the state becomes 3, which has
                // no case, so no more events are sent.
                case 2: {
                    boolean run = true;
                    if (frame == 1) {
                        dispatchEvent(listener, (short) 3);
                        run = false;
                    }
                    if (frame >= exitDuration) {
                        dispatchEvent(listener, (short) 4);
                        frame = 1;
                        state = 3;
                        active = false;
                        run = false;
                    }

                    if (run) {
                        dispatchEvent(listener, (short) 6);
                    }

                    frame++;
                }
                break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Method to check if current widget is selectable or not
     *
     * @return
     *      Whether the element can be selected or not
     */
    public abstract boolean isSelectable();

    /**
     * Key handling widget dispatcher
     *
     * @param type
     *      Type of the key event
     * @param code
     *      Actual code of the key
     * @param action
     *      Game action of the key
     *
     * @return
     *      Whether this event has been handled here or not
     */
    public abstract boolean handleKey(short type, int code, int action);

    /**
     * Handles a press on the element: focuses it in its parent if it is
     * selectable and notifies the sink
     *
     * @param x X position of widget
     * @param y Y position of widget
     *
     * @return
     *      Handled flag
     */
    public boolean press(int x, int y) {
        // A selectable widget must already have a parent, or this throws.
        if (isSelectable()) {
            parent.setFocus(this);
        }

        dispatchEvent(sink, (short) 0);
        return true;
    }

    /**
     * Notifies the sink that a pointer was pressed on the element
     *
     * @param x X position of the item
     * @param y Y position of the item
     */
    public void pointerPressed(int x, int y) {
        // Event 24. DragHandle overrides it and sends nothing.
        dispatchEvent(sink, (short) 24);
    }

    /**
     * Notifies the sink that a pointer was dragged on the element
     *
     * @see DragHandle
     * @param x X position of the element on screen
     * @param y Y position of the element on screen
     */
    public void pointerDragged(int x, int y) {
        // Event 23. DragHandle overrides it to scroll instead.
        dispatchEvent(sink, (short) 23);
    }
    
}
