// Stands in for the vendor KTable's render callback CellImageRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Image;

/** Gives an icon drawn at the right edge of a cell; null means none. */
public interface CellImageRender {
	Image receiveCellImage(int row, int col);
}
