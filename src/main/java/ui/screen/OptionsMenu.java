/*
 * Same confirmation layout as the main menu but styled by DefaultTheme and showing string 5 as its
 * message. The left button records true and the right button records false, and each sends code 0
 * to the outer sink; all other items pass their event weight through unchanged. updateState, run
 * from setBounds, places the message at the center and the two buttons on the bottom corners.
 */
package ui.screen;

import app.event.CellListener;
import app.event.Cell;
import app.scene.Action;
import app.scene.GameView;
import app.scene.Panel;
import app.scene.Rect;
import app.scene.ValueItem;
import app.text.StringTable;
import ui.theme.DefaultTheme;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class OptionsMenu extends Panel implements Action, CellListener {
  private CellListener sink;
  private DefaultTheme skin;
  private StringTable texts;

  private ValueItem leftItem;
  private ValueItem rightItem;
  private ValueItem centerItem;

  private boolean confirmed;

  public OptionsMenu(
    MIDlet app,
    DefaultTheme skin,
    Graphics g,
    String currentDir
  ) {
    super(skin.getDefaultRenderer(), g);
    // Panel's own setter gets this panel as its listener; the overriding setSink further down
    // keeps only the outer sink.
    super.setSink(this);
    this.skin = skin;
    this.confirmed = false;

    texts = new StringTable(app, currentDir + "sk/inlogic/gui/extra/extra.csr");

    leftItem = new ValueItem(skin.getNormalRenderer());
    leftItem.setIndex(0);
    leftItem.setAnimated(true);
    leftItem.setSink(this);
    leftItem.setValue(texts.getString(3));
    addChild(leftItem);
    setHeader(leftItem);

    rightItem = new ValueItem(skin.getHoverRenderer());
    rightItem.setIndex(1);
    rightItem.setAnimated(true);
    rightItem.setSink(this);
    rightItem.setValue(texts.getString(4));
    addChild(rightItem);
    setFooter(rightItem);

    centerItem = new ValueItem(skin.getPressedRenderer());
    centerItem.setIndex(2);
    centerItem.setValue(texts.getString(5));
    addChild(centerItem);

    setListener(this);
  }

  public final void setBounds(Rect r) {
    super.setBounds(r);
    updateState();
  }

  /**
   * Centering uses the pressed renderer's reported size; a 200-wide panel centered at x 100 with
   * an 80-wide clip starts the message at x 60.
   */
  public final void updateState() {
    Rect bounds = skin.getDefaultRenderer().getItemBounds(this);
    Rect clip = skin.getPressedRenderer().getItemClip(centerItem);
    centerItem.setBounds(
      new Rect(
        bounds.getCenterX() - clip.width / 2,
        bounds.getCenterY() - clip.height / 2,
        clip.width,
        clip.height
      )
    );

    // Both buttons are sized by the hover renderer and placed at the bottom screen edge, the left
    // at x 0 and the right against the panel's right side.
    clip = skin.getHoverRenderer().getItemClip(leftItem);
    leftItem.setBounds(
      new Rect(
        0,
        GameView.height - 1 * clip.height,
        1 * clip.width,
        1 * clip.height
      )
    );

    clip = skin.getHoverRenderer().getItemClip(rightItem);
    rightItem.setBounds(
      new Rect(
        bounds.getRight() - 1 * clip.width,
        GameView.height - 1 * clip.height,
        1 * clip.width,
        1 * clip.height
      )
    );
  }

  public final void setSink(CellListener sink) {
    this.sink = sink;
  }

  public final boolean isConfirmed() {
    return confirmed;
  }

  public final void handleCell(Cell e) {
    // Item 0 sets the result to true, item 1 to false; other items forward their event
    switch (e.getContent().getIndex()) {
      case 0:
        // Only weight 0 changes the result; other weights on the two buttons end here without
        // reaching the sink.
        if (e.getWeight() == 0) {
          confirmed = true;
          dispatchEvent(sink, (short) 0);
        }
        return;
      case 1:
        if (e.getWeight() == 0) {
          confirmed = false;
          dispatchEvent(sink, (short) 0);
        }
        return;
      default:
        break;
    }

    dispatchEvent(sink, e.getWeight());
  }
}
