package app.scene;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * WidgetGroup
 *
 * Class the implements the handling of a Panel type element that could
 * contain many sub-elements which may range from only presentation to actual
 * functionality
 *
 * @see Panel
 *
 */
public class WidgetGroup extends Widget {

    //Contained elements
    protected Vector children = new Vector();

    //Reference to the currently focused sub element
    private Widget focused;

    //Paint attributes
    private Rect visibleRect;
    /**
     * Set by invalidate() and cleared at the start of paint(). If it is true after painting,
     * something was invalidated mid-paint.
     */
    private boolean invalidated;

    //Attached action
    private Action listener = null;

    private boolean selectable = true;
    /**
     * Child that receives drags. Set by pointerPressed() and cleared by press().
     */
    private Widget pointerTarget;

    //Graphics used for painting
    private Graphics graphics;

    //First and last children
    private Widget first = null;

    private Widget last = null;

    public WidgetGroup(Host host, Graphics g) {
        super(host);
        graphics = g;
    }

    public final void addChild(Widget item) {

        synchronized (children) {
            children.addElement(item);
            item.setParent(this);

            // The first selectable child added to an unfocused group takes the focus. If the group
            // has no selectable child, the parent's focusNext() is called instead.
            if (focused == null) {
                focusNext();
            }

            // Only active children force a repaint of the group.
            if (item.isActive()) {
                invalidate();
            }

            //Update the first and last widgets references
            synchronized (children) {
                if (children.isEmpty()) {
                    first = last = null;
                } else {
                    first = (Widget) children.elementAt(0);
                    last = (Widget) children.elementAt(children.size() - 1);
                }
            }
        }
    }

    /**
     * Utility method to return a reference to the contained elements
     *
     * @return
     *        {@link java.util.Vector Vector} contained Items
     */
    public final Vector getChildren() {
        // Returns the live vector. Callers that iterate it should synchronize on it as this class
        // does.
        return children;
    }

    /**
     * Returns the first Widget Object of the collection
     *
     * @return
     *        First {@link app.scene.Widget Widget} in collection
     */
    public final Widget getFirst() {
        return first;
    }

    /**
     * Returns the last Widget Object of the collection
     *
     * @return
     *        Last {@link app.scene.Widget Widget} in collection
     */
    public final Widget getLast() {
        return last;
    }

    /**
     * Find an element contained in the collection by its registered ID,
     * searching nested groups as well
     *
     * @param id ID of the searched element
     *
     * @return
     *        The {@link app.scene.Widget Widget} element if found in the container
     */
    public final Widget findById(int id) {

        synchronized (children) {

            Widget b;

            // Depth-first: a child is checked before its own descendants and before later
            // siblings. The first match wins.
            for (Enumeration e = children.elements(); e.hasMoreElements();) {
                if ((b = (Widget) e.nextElement()).getIndex() == id) {
                    return b;
                }
                else if (b instanceof WidgetGroup) {
                    Widget found;
                    if ((found = ((WidgetGroup) b).findById(id)) != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves the focus to the next selectable child. When there is none,
     * the parent moves its focus on instead, or the focus wraps to the
     * first selectable child if there is no parent.
     */
    public final void focusNext() {
        final Widget old = focused;

        synchronized (children) {
            // An empty group drops its focus and lets the parent group move on.
            if (children.size() == 0) {
                focused = null;

                if (getParent() instanceof WidgetGroup) {
                    getParent().focusNext();
                }

                return;
            }

            int index;
            if (focused != null && (index = children.indexOf(focused)) != -1) {
                Widget b;
                // At the last selectable child, a nested group leaves its own focus alone and lets
                // the parent move. Only the root wraps around to the first child.
                if ((b = findSelectable(index + 1, 1)) == null) {
                    if (getParent() != null) {
                        getParent().focusNext();
                    } else {
                        focused = null;
                        focused = findSelectable(0, 1);
                        if (focused != old) {
                            // Event 13 reports a focus change. The repaint marks both the old and
                            // the new focused child.
                            dispatchEvent(getSink(), (short) 13);
                            invalidate();
                        }
                    }
                } else {
                    focused = b;

                    if (focused != old) {
                        dispatchEvent(getSink(), (short) 13);
                        invalidate();
                    }
                }
            } else {
                // No focus yet, or the focused child was removed: restart from the first
                // selectable child.
                focused = findSelectable(0, 1);
                if (focused != old) {
                    dispatchEvent(getSink(), (short) 13);
                    invalidate();
                } else if (focused == null && getParent() instanceof WidgetGroup) {
                    getParent().focusNext();
                }
            }
        }
    }

    public final void setFocus(Widget b) {
        final Widget old = focused;

        synchronized (children) {
            // Widgets that are not children are ignored.
            if (!children.contains(b)) {
                return;
            }

            // If b is not selectable, the focus goes to the next selectable child after it. It
            // becomes null if there is none.
            focused = findSelectable(children.indexOf(b), 1);
            if (focused != old) {
                dispatchEvent(getSink(), (short) 13);
                invalidate();
            }
        }
    }

    /**
     * Moves the focus to the previous selectable child. When there is none,
     * the parent moves its focus back instead, or the focus wraps to the
     * last selectable child if there is no parent.
     */
    public final void focusPrevious() {
        // Mirror of focusNext(): it searches backwards, and only the root wraps to the last
        // selectable child.
        final Widget old = focused;

        synchronized (children) {
            if (children.size() == 0) {
                focused = null;

                if (getParent() instanceof WidgetGroup) {
                    getParent().focusPrevious();
                }

                return;
            }

            int index;
            if (focused != null && (index = children.indexOf(focused)) != -1) {
                Widget b;
                if ((b = findSelectable(index - 1, -1)) == null) {
                    if (getParent() != null) {
                        getParent().focusPrevious();
                    } else {
                        focused = null;
                        focused = findSelectable(children.size() - 1, -1);
                        if (focused != old) {
                            dispatchEvent(getSink(), (short) 13);
                            invalidate();
                        }
                    }
                } else {
                    focused = b;
                    if (focused != old) {
                        dispatchEvent(getSink(), (short) 13);
                        invalidate();
                    }
                }
            } else {
                focused = findSelectable(children.size() - 1, -1);
                if (focused != old) {
                    dispatchEvent(getSink(), (short) 13);
                    invalidate();
                } else if (focused == null && getParent() instanceof WidgetGroup) {
                    getParent().focusPrevious();
                }
            }
        }
    }

    /**
     * Method to find the nearest selectable element from the
     * position of the reference
     *
     * @param ref Reference of the position to start from
     * @param dir Delta to get the next or previous
     *
     * @return
     *        The {@link app.scene.Widget Widget} object that matched the search
     *        conditions.
     */
    private Widget findSelectable(int ref, int dir) {
        // A start index outside the children ends the search at once, e.g. index+1 equal to the
        // size. Callers hold the children lock.
        for (int i = ref; i >= 0 && i < children.size(); i += dir) {
            if (((Widget) children.elementAt(i)).isSelectable()) {
                return (Widget) children.elementAt(i);
            }
        }

        return null;
    }

    /**
     * Return the reference to the focused element
     *
     * @return
     *        The registered {@link app.scene.Widget Widget} sub elemnt
     */
    public final Widget getFocused() {
        return focused;
    }

    /**
     * Return the graphics reference given at construction
     *
     * @return
     *        The {@link javax.microedition.lcdui.Graphics} object used for the
     *        painting
     */
    public final Graphics getGraphics() {
        return graphics;
    }

    public final void invalidate() {
        invalidated = true;
        super.invalidate();

        // Null while the Widget constructor runs, because its setActive(true) calls this override
        // before the field initializers.
        if (children == null) {
            return;
        }

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            ((Widget) e.nextElement()).invalidate();
        }
    }

    /**
     * Paints the group and its dirty active children. Animated children are
     * painted within their own bounds, the others within the visible area.
     *
     * @param g
     *      Graphics to paint on
     * @param v
     *      Area to paint in
     *
     * @return
     *      Union of the painted bounds, or null if nothing was painted
     */
    protected final Rect paint(Graphics g, Rect v) {
        // Cleared before painting, so any invalidation during painting is detected below.
        invalidated = false;
        // Leaves paintBounds as the group's own painted area, or null. Child areas are merged into
        // it.
        super.paint(g, v);

        // Null when the group lies outside v, which skips every non-animated child.
        visibleRect = v.intersection(getHost().getItemBounds(this));

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            Widget b = (Widget) e.nextElement();
            // Inactive children are skipped but still marked painted below, so their pending
            // repaint is dropped.
            if (b.needsPaint() && b.isActive()) {
                if (b.isAnimated()) {
                    // Animated children are clipped to their own bounds, not to v.
                    if (b.paint(g, b.getBounds()) != null) {
                        if (paintBounds == null) {
                            // Copied so the union does not change the child's own paintBounds.
                            paintBounds = new Rect(b.getPaintBounds());
                        } else {
                            paintBounds.union(b.getPaintBounds());
                        }
                    }

                } else if (visibleRect != null && b.paint(g, visibleRect) != null) {
                    if (paintBounds == null) {
                        paintBounds = new Rect(b.getPaintBounds());
                    } else {
                        paintBounds.union(b.getPaintBounds());
                    }
                }
            }

            b.markPainted();
        }

        // Invalidated again while painting, so paint again next time
        if (invalidated) {
            // Re-marks the group and every child so the next paint covers them.
            invalidate();
        }

        return paintBounds;
    }

    public final boolean needsPaint() {
        // The group needs a repaint when any descendant is dirty.
        if (super.needsPaint()) {
            return true;
        }

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            if (((Widget) e.nextElement()).needsPaint()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Advances only the animated elements; nested groups are always advanced
     *
     * @see WidgetGroup#advance
     */
    protected final void advanceMarked() {
        advanceTree(true);
    }

    /**
     * Advances this group, every nested group and every active child.
     */
    protected final void advance() {
        advanceTree(false);
    }

    /**
     * Recursive update iterator for deep tree traversal
     *
     * @param markedOnly
     *      Whether the advancing should be checked agains for the animated flag
     */
    private void advanceTree(boolean markedOnly) {

        // In marked mode the group itself advances only when it is animated.
        if (!markedOnly || (markedOnly && isAnimated())) {
            super.advance();
        }

        for (Enumeration e = children.elements(); e.hasMoreElements();) {
            Widget b;
            // A nested group is advanced even when inactive or not animated. Its advance() always
            // runs the full, unmarked traversal.
            if (((b = (Widget) e.nextElement()) instanceof WidgetGroup) ||
                    (b.isActive() && (!markedOnly || (markedOnly && b.isAnimated())))) {
                b.advance();
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    public boolean handleKey(short type, int code, int action) {

        //Delegate to the currently focused
        if (focused != null) {
            // The focused child's result is returned as is, so the group never handles keys
            // itself.
            return focused.handleKey(type, code, action);
        }
        return false;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    /**
     * Delegates the pointer press to proper active inner container
     *
     * @see WidgetGroup#pointerTarget
     *
     * @param x X position of the pointer
     * @param y Y position of the pointer
     *
     * @return
     *        True if handled flag
     */
    public final boolean press(int x, int y) {
        pointerTarget = null;
        boolean handled = false;

        synchronized (children) {
            Widget b;
            // Searches from the last child, which is treated as topmost, and stops at the first
            // child that handles the press.
            for (int i = children.size() - 1; i >= 0; i--) {
                if ((b = (Widget) children.elementAt(i)).getBounds() != null) {
                    // press() is called only on a child that contains the point.
                    if (b.getBounds().contains(x, y) && (handled = b.press(x, y))) {
                        break;
                    }
                }
            }
        }

        return handled;
    }

    /**
     * Forwards the pointer press to the topmost child containing the point
     * and remembers that child as the target of following drags.
     *
     * @param x X position of the pointer
     * @param y Y position of the pointer
     */
    public final void pointerPressed(int x, int y) {

        synchronized (children) {
            Widget b;
            // Only the topmost child containing the point gets the press. Nothing is forwarded if
            // no child contains it.
            for (int i = children.size() - 1; i >= 0; i--) {
                if ((b = (Widget) children.elementAt(i)).getBounds() != null) {
                    if (b.getBounds().contains(x, y)) {
                        pointerTarget = b;

                        b.pointerPressed(x, y);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delegates the pointer dragged to proper active inner container
     *
     * @see WidgetGroup#pointerTarget
     *
     * @param x X position of the pointer
     * @param y Y position of the pointer
     */
    public final void pointerDragged(int x, int y) {
        // Drags go to the child chosen at the last pointerPressed(), even after the pointer leaves
        // that child.
        if (pointerTarget != null) {
            pointerTarget.pointerDragged(x, y);
        }
    }

    public final Action getAction() {
        return listener;
    }

    public final void setListener(Action l) {
        listener = l;
    }
}
