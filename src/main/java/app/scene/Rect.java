package app.scene;

/**
 * Rect.java
 *
 * Holds the Bounding wrapper and structure for particular
 * elements on screen.
 *
 */
public final class Rect {
    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;

    public Rect() {
    }

    /**
     * {@link app.scene.Rect Rect} areas constructor method
     *
     * @param left Left positon
     * @param top Top position
     * @param width Width of the {@link app.scene.Rect RECT}
     * @param height Height of the {@link app.scene.Rect RECT}
     */
    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Copies the four fields, so later changes to either Rect don't affect the other. A null
     * argument throws.
     */
    public Rect(Rect r) {
        left = r.left;
        top = r.top;
        width = r.width;
        height = r.height;
    }

    /**
     * Unionize two region into one
     *
     * @param r Region to be merged with
     */
    public final void union(Rect r) {
        // A null region leaves this one unchanged.
        if (r == null) {
            return;
        }

        // Right and bottom are taken before left and top change, because both depend on them.
        // Example: (0,0,10,10) with (5,5,10,10) gives right 15, bottom 15, so the result is
        // (0,0,15,15).
        int right = Math.max(this.getRight(), r.getRight());
        int bottom = Math.max(this.getBottom(), r.getBottom());
        this.left = Math.min(this.left, r.left);
        this.top = Math.min(this.top, r.top);
        this.width = right - this.left;
        this.height = bottom - this.top;
    }

    /**
     * Returns the right boundary delimiter
     * @return Right boundary edge
     */
    public final int getRight() {
        return left + width;
    }

    /**
     * Retuns the lower boundary
     * @return Bottom boundary
     */
    public final int getBottom() {
        return top + height;
    }

    /**
     * Retuns the X center of this boundary
     *
     * @return X position in the center
     */
    public final int getCenterX() {
        // Integer division rounds down: left 0 with width 5 gives a centre of 2.
        return left + (width / 2);
    }

    /**
     * Returns Y center of this boundary
     * @return Y position in the center
     */
    public final int getCenterY() {
        return top + (height / 2);
    }

    /**
     * Check point position against the boundary
     * 
     * @param x X coordiante
     * @param y Y coordinate
     * @return
     *      Whether the point lies inside the boundary, edges included
     */
    public final boolean contains(int x, int y) {
        // Both edges count: a rect at left 0 with width 10 contains x 0 and x 10.
        if ((x >= left && x <= getRight()) && (y >= top && y <= getBottom())) {
            return true;
        }
        return false;
    }

    /**
     * Check intersection between two {@link app.scene.Rect Rects} or
     * boundaries
     *
     * @param r Injected boundary reference
     * @return
     *      Whether the boundary intersects injected one
     */
    public final boolean intersects(Rect r) {

        if (r == null) {
            return false;
        }

        // Rects that only share an edge do not intersect: (0,0,10,10) and (10,0,5,5) give false.
        // Note that contains treats that shared edge as inside.
        if (this.getBottom() <= r.top) {
            return false;
        }else if (this.top >= r.getBottom()) {
            return false;
        }else if (this.getRight() <= r.left) {
            return false;
        }else if (this.left >= r.getRight()) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * Returns the common zone of two boundaries
     *
     * @param r Injected boundary reference
     * @return
     *      The overlapping region, or null if the boundaries do not intersect
     */
    public final Rect intersection(Rect r) {
        // Checking first keeps the computed width and height from going negative.
        if (!intersects(r)) {
            return null;
        }

        Rect rect = new Rect();

        // Example: (0,0,10,10) with (5,5,10,10) gives left 5, top 5, width 10-5=5, height 5.
        rect.left = Math.max(this.left, r.left);
        rect.top = Math.max(this.top, r.top);
        rect.width = Math.min(this.getRight(), r.getRight()) - rect.left;
        rect.height = Math.min(this.getBottom(), r.getBottom()) - rect.top;

        return rect;
    }

    /**
     * Returns the state of whether two regions coincide
     *
     * @param r Injected region reference
     * @return
     *      Whether both regions have the same position and size
     */
    public final boolean sameAs(Rect r) {

        return (r != null &&
                left == r.left &&
                top == r.top &&
                width == r.width &&
                height == r.height);
    }
}
