// Stands in for the vendor KTable's render callback CellForegroundRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Color;

/** Gives the text colour of a cell; null means the default. */
public interface CellForegroundRender {
	Color receiveCellForeground(int row, int col);
}
