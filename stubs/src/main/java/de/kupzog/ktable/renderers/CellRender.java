// Stands in for the vendor KTable's render callback CellRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** Gives the cell renderer (a DefaultCellRenderer) of a cell, or null for the default. */
public interface CellRender {
	Object receiveCellRender(int row, int col);
}
