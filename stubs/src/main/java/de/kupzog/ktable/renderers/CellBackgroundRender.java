// Stands in for the vendor KTable's render callback CellBackgroundRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Color;

/** Gives the background colour of a cell; null means the default. */
public interface CellBackgroundRender {
	Color receiveCellBackground(int row, int col);
}
