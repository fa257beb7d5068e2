// Stands in for the vendor KTable's render callback CellAlignmentRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** Gives the alignment bits of a cell: low nibble horizontal (1 left, 4 right, 7 centre), high nibble vertical (0x10 top, 0x20 bottom, 0x30 middle). */
public interface CellAlignmentRender {
	int receiveCellAlignment(int row, int col);
}
