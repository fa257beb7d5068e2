// Stands in for the vendor KTable's render callback RowHeightRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** Gives a fixed height for a row. */
public interface RowHeightRender {
	int receiveRowHeight(int row);
}
