// Stands in for the vendor KTable's KTableCellSelectionAdapter (de.kupzog.ktable); no registry serves it.
package de.kupzog.ktable;

/** Receives clicks on cells (column first, then row); both methods do nothing by default. */
public class KTableCellSelectionAdapter {

	/** A content cell was clicked or reached with the keyboard. */
	public void cellSelected(int col, int row, int statemask) {
	}

	/** A fixed (header) cell was clicked. */
	public void fixedCellSelected(int col, int row, int statemask) {
	}
}
