// Stands in for the vendor KTable's KTableCellDoubleClickListener (de.kupzog.ktable); no registry serves it.
package de.kupzog.ktable;

/** Receives double clicks on cells (column first, then row). */
public interface KTableCellDoubleClickListener {

	void cellDoubleClicked(int col, int row, int statemask);

	void fixedCellDoubleClicked(int col, int row, int statemask);
}
