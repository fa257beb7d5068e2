// Stands in for the vendor KTable's FixedCellRenderer (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** A header cell (grey background) drawn on one line. */
public class FixedCellRenderer extends DefaultCellRenderer {

	@Override
	protected boolean isFixedLook() {
		return true;
	}
}
