/*
 * Widget carrying text, a font and a color (white by default) that ignores all keys, cannot be
 * selected, and defines no drawing of its own.
 */
package app.scene;

import javax.microedition.lcdui.Font;

public final class TextElement extends Widget {
	/**
	 * 0xFFFFFF is white in the 24-bit RGB form that MIDP graphics uses.
	 */
	private int color = 0xFFFFFF;
	private Font font;
	private String text;
	
	public TextElement(Host host) {
		super(host);
	}

	/**
	 * Ignores all keys
	 */
	public final boolean handleKey(short status, int keyCode, int gameAction) {
		return false;
	}

	/**
	 * @return false
	 */
	public final boolean isSelectable() {
		return false;
	}
	
	/*Getters & Setters*/
	public final int getColor() {
		return color;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public final Font getFont() {
		return font;
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	public final String getText() {
		return text;
	}

	public final void setText(String text) {
		this.text = text;
	}
}
