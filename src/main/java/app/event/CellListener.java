/*
 * Single-method callback through which a Cell is handed to a listener.
 */
package app.event;

public interface CellListener {
   void handleCell(Cell cell);
}
