package app.scene;

import javax.microedition.lcdui.Graphics;

/**
 * A layer stacked on GameView. redrawing is set by activate() and cleared by GameView after the
 * frame that repaints everything beneath it.
 */
public class Panel extends WidgetGroup {
	private boolean redrawing = false;
	private Widget header = null;
	private Widget footer = null;
	
	public Panel(Host host, Graphics graphics) {
		super(host, graphics);
	}
	
	/**
	 * Marks the panel for a full redraw and invalidates it.
	 */
	public final void activate() {
		// While this flag is set, GameView repaints the lower layers and copies them to the screen
		// before drawing this panel.
		redrawing = true;
		invalidate();
	}
	
	/**
	 * Call when you are done drawing the panel.
	 */
	public final void deactivate() {
		redrawing = false;
	}
	
	/**
	 * Call to know if the panel is waiting for a full redraw.
	 * @return true if the panel is still to be redrawn
	 *         false otherwise
	 */
	public final boolean isRedrawing() {
		return redrawing;
	}
	
	/**
	 * @return the header of the panel
	 */
	public final Widget getHeader() {
		return this.header;
	}

	/**
	 * Sets the defined header to panel.
	 * 
	 * @param header the widget to set as the header.
	 */
	public final void setHeader(Widget header) {
		this.header = header;
	}

	/**
	 * @return the footer of the panel.
	 */
	public final Widget getFooter() {
		return footer;
	}

	/**
	 * Sets the defined footer to panel.
	 * 
	 * @param footer the widget to set as the footer.
	 */
	public final void setFooter(Widget footer) {
		this.footer = footer;
	}

}
