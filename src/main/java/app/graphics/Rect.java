package app.graphics;

/**
 * A rectangle !
 */
public final class Rect {

	/**
	 * Shared instance returned by intersection testing.
	 */
	private static Rect shared = new Rect();

	/**
	 * Top coordinate of rectangle bounds.
	 */
	public int	y	= 0;
	/**
	 * Height of rectangle.
	 */
	public int	height	= 0;
	/**
	 * Left coordinate of rectangle bounds.
	 */
	public int	x	= 0;
	/**
	 * Width of rectangle.
	 */
	public int	width	= 0;

	/**
	 * Instance a new rectangle.
	 * <p>
	 * The default constructor positions the rectangle at 0,0 and sets the
	 * dimensions to 0x0.
	 */
	public Rect() {}

	/**
	 * Instance a new rectangle at origin (<code>box_x</code>,
	 * <code>box_y</code>) with width <code>box_width</code> and height
	 * <code>box_height</code>.
	 * @param box_x rectangle origin on X axis
	 * @param box_y rectangle origin on Y axis
	 * @param box_width rectangle width
	 * @param box_height rectangle height
	 */
	public Rect(final int box_x, final int box_y, final int box_width, final int box_height) {
		x = box_x;
		y = box_y;
		width = box_width;
		height = box_height;
	}

	public Rect(final Rect box) {
		x = box.x;
		y = box.y;
		width = box.width;
		height = box.height;
	}

	/**
	 * Return the bottom of the rectangle.
	 * @return int
	 */
	public final int getBottom() {
		return y + height;
	}

	/**
	 * Return the center of the rectangle.
	 * @return int
	 */
	public final int getCenterX() {
		// Integer division truncates: x 0 and width 5 give 2.
		return x + width / 2;
	}

	/**
	 * Return the center of the rectangle.
	 * @return int
	 */
	public final int getCenterY() {
		return y + height / 2;
	}

	/**
	 * Return the right of the rectangle.
	 * @return int
	 */
	public final int getRight() {
		return x + width;
	}

	/**
	 * Does rectangle contain a given point ?
	 */
	public final boolean contains(final int looked_x, final int looked_y) {
		// Inclusive on all edges, so the point (getRight(), getBottom()) is inside.
		if (looked_x >= x && looked_x <= getRight() && looked_y >= y && looked_y <= getBottom())
			return true;
		else
			return false;
	}

	/**
	 * Intersect this rectangle with another.
	 * @param rect
	 * @return The intersection of this and <code>rect</code> rectangles
	 */
	public final Rect intersect(final Rect rect) {
		// Rectangles that only touch edges do not intersect. A null argument gives null.
		boolean intersect = rect != null && getBottom() > rect.y && y < rect.getBottom() 
		                      && getRight() > rect.x && x < rect.getRight();

		if (!intersect)
			return null;

		shared.x = Math.max(x, rect.x);
		shared.y = Math.max(y, rect.y);
		shared.width = Math.min(getRight(), rect.getRight()) - shared.x;
		shared.height = Math.min(getBottom(), rect.getBottom()) - shared.y;

		// Always the same shared instance, overwritten by the next call. Copy it to keep it.
		return shared;
	}
}
