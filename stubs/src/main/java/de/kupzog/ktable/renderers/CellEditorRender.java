// Stands in for the vendor KTable's render callback CellEditorRender (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

/** Gives the editor (a KTableCellEditor) of a cell, or null when the cell is read-only. */
public interface CellEditorRender {
	Object receiveCellEditor(int row, int col);
}
