/*
 * Gives widgets their item bounds, clip, drawing and key translation; ScrollScreen uses
 * getItemBounds for its layout.
 */
package app.scene;

import javax.microedition.lcdui.Graphics;

public interface Host {
	public Rect getItemBounds(Widget widget);
	public Rect getItemClip(Widget widget);
	public void drawItem(Graphics g, Rect size, Widget widget);
	public short resolveKey(short key, Widget widget);
}
