// Stands in for the vendor KTable's TextWrapCellRenderer (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** A body cell whose text wraps at the cell width; the table grows the row to fit it. */
public class TextWrapCellRenderer extends DefaultCellRenderer {

	@Override
	protected boolean isWrap() {
		return true;
	}
}
