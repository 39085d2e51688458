/*
 * Draws a nine-part framed box into any rectangle from one sprite whose frames hold corners, edges
 * and centre. Edges and centre are tiled in steps of the frame size, under a clip that is the
 * caller's clip intersected with the span between the corners, so the last tile of a run is cut
 * off rather than overlapping a corner. Corners are drawn under the caller's own clip, which is
 * saved first and restored before the corners and at the end.
 */
package render;

import app.graphics.Rect;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Renders a 9-piece frame from one border sprite.
 * 
 * <h3>Sprite Layout</h3>
 * The border sprite must contain 9 frames (indices 0-8) in 3 rows of 3 columns:
 * <pre>
 *  0 1 2
 *  3 4 5
 *  6 7 8
 * </pre>
 */
public final class BorderRenderer
{
        /**
         * Static scratch rectangles reused by every call, so no Rect is allocated per draw; each
         * call overwrites all three.
         */
        private static Rect savedClip = new Rect();
        private static Rect tempRect = new Rect();
        private static Rect clipIntersection = new Rect();

	/**
	 * Draw framed border filling an area.
	 * 
	 * @param g
	 *        Graphics context
	 * @param borderSprite
	 *        border sprite with 9 frames
	 * @param area
	 *        the rectangular area covered by the frame
	 */
	public static void drawFramed(Graphics g, Sprite borderSprite, Rect area)
        {                               
                // Sprite width and height are those of one frame, so each of the nine pieces is
                // borderW by borderH.
                final int borderW = borderSprite.getWidth();
                final int borderH = borderSprite.getHeight();
                
                // Inner bounds between the corners: edges tile from x1 up to x2 and from y1 up to
                // y2.
                final int x1 = area.x + borderW;
                final int y1 = area.y + borderH;
                final int x2 = area.getRight() - borderW;
                final int y2 = area.getBottom() - borderH;
                
                /* Save original clip */
                savedClip.x = g.getClipX();
                savedClip.y = g.getClipY();
                savedClip.width = g.getClipWidth();
                savedClip.height = g.getClipHeight();
                
                /* Top/Bottom horizontal edges clip */
                tempRect.x = x1;
                tempRect.y = area.y;
                tempRect.width = area.width - 2 * borderW;
                tempRect.height = area.height;
                // A null result skips this pass and leaves the clip as it was.
                clipIntersection = savedClip.intersect(tempRect);
                if (clipIntersection != null)
                {
                        g.setClip(clipIntersection.x, clipIntersection.y, clipIntersection.width, clipIntersection.height);

                        // Worked case: area.x 10, width 50, borderW 16 give x1 26 and x2 44; tiles
                        // start at 26 and 42, and the clip, 18 wide from 26, cuts the second tile
                        // at 44 so it stays off the right corner.
                        for (int x = x1; x < x2; x += borderW)
                        {
                                /* top edge */
                                borderSprite.setFrame(1);
                                borderSprite.setPosition(x, area.y);
                                borderSprite.paint(g);

                                /* bottom edge */
                                borderSprite.setFrame(7);
                                // Bottom tiles share the x positions of the top ones and sit one
                                // frame above the bottom edge.
                                borderSprite.setPosition(x, y2);
                                borderSprite.paint(g);
                        }
                }
                
                /* Left/Right vertical edges clip */
                tempRect.x = area.x;
                tempRect.y = y1;
                tempRect.width = area.width;
                tempRect.height = area.height - 2 * borderH;
                clipIntersection = savedClip.intersect(tempRect);
                if (clipIntersection != null)
                {
                        g.setClip(clipIntersection.x, clipIntersection.y, clipIntersection.width, clipIntersection.height);

                        // Same tiling vertically, with the clip limited to the rows between the
                        // top and bottom corners.
                        for (int y = y1; y < y2; y += borderH)
                        {
                                /* left edge */
                                borderSprite.setFrame(3);
                                borderSprite.setPosition(area.x, y);
                                borderSprite.paint(g);

                                /* right edge */
                                borderSprite.setFrame(5);
                                borderSprite.setPosition(x2, y);
                                borderSprite.paint(g);
                        }
                }
                
                /* Restore clip for corners */
                g.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);
                
                /* Four corners */
                borderSprite.setFrame(0);
                borderSprite.setPosition(area.x, area.y);
                borderSprite.paint(g);
                
                borderSprite.setFrame(2);
                // Right and bottom corners are placed one frame in from getRight and getBottom so
                // each ends exactly on the area edge.
                borderSprite.setPosition(area.getRight() - borderW, area.y);
                borderSprite.paint(g);
                
                borderSprite.setFrame(6);
                borderSprite.setPosition(area.x, area.getBottom() - borderH);
                borderSprite.paint(g);
                
                borderSprite.setFrame(8);
                borderSprite.setPosition(area.getRight() - borderW, area.getBottom() - borderH);
                borderSprite.paint(g);
                
                /* center fill */
                tempRect.x = area.x + borderW;
                tempRect.y = area.y + borderH;
                tempRect.width = area.width - 2 * borderW;
                tempRect.height = area.height - 2 * borderH;
                clipIntersection = savedClip.intersect(tempRect);
                // The clip was already restored before the corners, so returning here still leaves
                // the caller's clip intact.
                if (clipIntersection == null) return;
                g.setClip(clipIntersection.x, clipIntersection.y, clipIntersection.width, clipIntersection.height);
                {
                        // Frame 4 fills the interior column by column, each column top to bottom,
                        // cut to the interior by the clip.
                        for (int x = area.x + borderW; x < x2; x += borderW)
                        {
                                for (int y = area.y + borderH; y < y2; y += borderH)
                                {
                                        borderSprite.setFrame(4);
                                        borderSprite.setPosition(x, y);
                                        borderSprite.paint(g);
                                }
                        }
                }

                // Restores the caller's clip after the centre fill so later drawing is not
                // confined to this frame's interior.
                g.setClip(savedClip.x, savedClip.y, savedClip.width, savedClip.height);
	}
}
