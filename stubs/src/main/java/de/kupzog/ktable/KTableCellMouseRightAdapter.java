// Stands in for the vendor KTable's KTableCellMouseRightAdapter (de.kupzog.ktable); no registry serves it.
package de.kupzog.ktable;

import org.eclipse.swt.graphics.Rectangle;

/** Receives right clicks on cells (column first, then row) with the cell's bounds in the table. */
public class KTableCellMouseRightAdapter {

	public void cellMouseRightClick(int col, int row, Rectangle cellBounds) {
	}
}
