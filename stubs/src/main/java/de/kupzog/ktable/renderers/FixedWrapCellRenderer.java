// Stands in for the vendor KTable's FixedWrapCellRenderer (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** A header cell (grey background) whose text wraps at the cell width. */
public class FixedWrapCellRenderer extends DefaultCellRenderer {

	@Override
	protected boolean isFixedLook() {
		return true;
	}

	@Override
	protected boolean isWrap() {
		return true;
	}
}
