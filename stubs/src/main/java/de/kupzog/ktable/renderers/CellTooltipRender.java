// Stands in for the vendor KTable's render callback CellTooltipRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** Gives the tooltip of a cell; null or empty means none. */
public interface CellTooltipRender {
	String receiveCellTooltip(int row, int col);
}
