/*
 * Draws an item through the inherited sprite-text painter only when the widget reports
 * isFocusChain, and otherwise draws nothing.
 */
package app;

import javax.microedition.lcdui.Graphics;
import app.scene.Rect;
import app.scene.Widget;
import app.view.SpriteTextPainter;

public final class GatedPainter extends SpriteTextPainter {

	public final void drawItem(Graphics g, Rect box, Widget w) {
		if (w.isFocusChain()) {
			super.drawItem(g, box, w);
		}
	}
}
