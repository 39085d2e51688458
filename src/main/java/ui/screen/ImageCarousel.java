/*
 * Shows one image at a time from a list of resource paths inside a panel. It steps to the next
 * image when the image item is pressed or, once a period is set, after that many timed events. The
 * current index is kept as an Integer tag on the image item, and a press on the last image goes on
 * to the sink instead of advancing.
 */
package ui.screen;

import app.event.CellListener;
import app.event.Cell;
import app.scene.Action;
import app.scene.Host;
import app.scene.Panel;
import app.scene.Rect;
import app.scene.ValueItem;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BundleManager;

public final class ImageCarousel extends Panel implements Action, CellListener {
  private CellListener sink;
  private Host source;
  private String[] imagePaths;
  private ValueItem imageItem;
  private int period;
  private int countdown;

  public ImageCarousel(Host source, Graphics g, String[] imagePaths) {
    super(source, g);
    this.source = source;
    this.imagePaths = imagePaths;
    this.period = 0;
    this.countdown = 0;

    imageItem = new ValueItem(source, true);
    imageItem.setIndex(0);
    imageItem.setTag(new Integer(0));
    imageItem.setSink(this);
    loadImage();

    addChild(imageItem);
    setListener(this);
  }

  public final void setBounds(Rect r) {
    super.setBounds(r);
    updateState();
  }

  /**
   * The image item fills the area the source host gives for this panel, so it follows every
   * setBounds.
   */
  public final void updateState() {
    Rect bounds = source.getItemBounds(this);
    imageItem.setBounds(new Rect(bounds.left, bounds.top, bounds.width, bounds.height));
  }

  public final void setSink(CellListener sink) {
    this.sink = sink;
  }

  /**
   * The countdown restarts at the new period; a period of zero or less attaches no listener.
   */
  public final void setPeriod(int period) {
    this.period = period;
    this.countdown = this.period;
    if (this.period > 0) {
      imageItem.attachListener(this);
    }
  }

  public final synchronized void handleCell(Cell e) {
    switch (e.getContent().getIndex()) {
      case 0:
        if (e.getWeight() == 7) {
          // Once the period has elapsed, act as if the image was pressed
          countdown--;
          // With period 3, the third such event resets the countdown to 3 and re-enters this
          // method; a synchronized method may re-enter on the same thread.
          if (countdown <= 0) {
            countdown = period;
            handleCell(new Cell(imageItem, (short) 0));
          }
          return;
        } else if (e.getWeight() == 0) {
          // Past the last image the event goes on to the sink
          if (
            ((Integer)imageItem.getTag()).intValue() <
            imagePaths.length - 1
          ) {
            // The old image is released and garbage collection is requested before the next one is
            // decoded, so the old one is not still referenced during the load.
            imageItem.setValue(null);
            System.gc();

            int idx = ((Integer)imageItem.getTag()).intValue();
            idx++;
            if (idx >= imagePaths.length) {
              idx = 0;
            }
            imageItem.setTag(new Integer(idx));
            loadImage();
            invalidate();
            return;
          }
        } else {
          return;
        }

        break;
    }

    dispatchEvent(sink, e.getWeight());
  }

  /**
   * Any failure while loading is swallowed, and the item keeps its previous value, which is null
   * after an advance.
   */
  private void loadImage() {
    try {
      imageItem.setValue(
        Image.createImage(
          BundleManager.rewriteResource1(
            imagePaths[((Integer)imageItem.getTag()).intValue()]
          )
        )
      );
    } catch (Throwable t) {
    }
  }
}
