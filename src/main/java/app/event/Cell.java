/*
 * Holds a widget with a mutable short weight and int index, exposed through getters and setters;
 * only the widget cannot be replaced after construction.
 */
package app.event;

import app.scene.Widget;

public final class Cell {

   private Widget content;
   private short weight;
   /**
    * Reads -1 until setIndex assigns an index.
    */
   private int index = -1;

   public Cell(Widget content, short weight) {
      this.content = content;
      this.weight = (short) 0;
   }

   public Widget getContent() {
      return content;
   }

   public short getWeight() {
      return weight;
   }

   public void setWeight(short weight) {
      this.weight = weight;
   }

   public int getIndex() {
      return index;
   }

   public void setIndex(int index) {
      this.index = index;
   }
}
