/*
 * Groups four renderers fetched by role: three ElementRenderers that share the platform default
 * font and a FramePainter as the default. Any of them can be swapped through the setters. As a
 * Host itself it draws nothing, returns 0 for keys, and gives copies of the item bounds for both
 * bounds and clip.
 */
package ui.theme;

import app.scene.Host;
import app.scene.Rect;
import app.scene.Widget;
import app.view.ElementRenderer;
import app.view.FramePainter;
import ui.screen.Layout;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class AlternateTheme implements Layout {
  private Host normalRenderer;
  private Host hoverRenderer;
  private Host pressedRenderer;
  private Host defaultRenderer;
  private Font font;

  /**
   * The fields are nulled first and then filled, so each getter returns a renderer unless a setter
   * later stores null.
   */
  public AlternateTheme() {
    this.normalRenderer = null;
    this.hoverRenderer = null;
    this.pressedRenderer = null;
    this.defaultRenderer = null;
    
    this.font = Font.getDefaultFont();
    normalRenderer = new ElementRenderer();
    ((ElementRenderer)this.normalRenderer).setFont(font);
    hoverRenderer = new ElementRenderer();
    ((ElementRenderer)this.hoverRenderer).setFont(font);
    pressedRenderer = new ElementRenderer();
    ((ElementRenderer)this.pressedRenderer).setFont(font);
    defaultRenderer = new FramePainter();
  }

  public final Host getDefaultRenderer() {
    return this.defaultRenderer;
  }

  public final Host getNormalRenderer() {
    return this.normalRenderer;
  }

  public final Host getHoverRenderer() {
    return this.hoverRenderer;
  }

  public final Host getPressedRenderer() {
    return this.pressedRenderer;
  }

  public final void setDefaultRenderer(Host renderer) {
    this.defaultRenderer = renderer;
  }

  public final void setNormalRenderer(Host renderer) {
    this.normalRenderer = renderer;
  }

  public final void setHoverRenderer(Host renderer) {
    this.hoverRenderer = renderer;
  }

  public final void setPressedRenderer(Host renderer) {
    this.pressedRenderer = renderer;
  }

  public final short resolveKey(short keyCode, Widget item) {
    return 0;
  }

  public final Rect getItemBounds(Widget item) {
    return new Rect(item.getBounds());
  }

  /**
   * Returns the full bounds as the clip, whereas the painters report only the size they add.
   */
  public final Rect getItemClip(Widget item) {
    return new Rect(item.getBounds());
  }

  public final void drawItem(Graphics g, Rect clip, Widget item) {
  }
}
