// Stands in for the vendor-customised Nebula GridEditor (org.eclipse.nebula.widgets.grid); no registry
// serves that build.
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

/**
 * Keeps a control (a child of the grid) over one cell, following scrolling, resizing and row
 * changes; the control is hidden while its cell is out of view.
 */
public class GridEditor {

	/** True: the control takes the whole cell width; false: its preferred width. */
	public boolean grabHorizontal;

	private final Grid grid;
	private Control editor;
	private GridItem item;
	private int column = -1;

	public GridEditor(Grid grid) {
		this.grid = grid;
		grid.addEditor(this);
	}

	/** Places control over the cell of item in column. */
	public void setEditor(Control control, GridItem item, int column) {
		this.editor = control;
		this.item = item;
		this.column = column;
		if (control != null && !control.isDisposed()) {
			control.addListener(SWT.Dispose, e -> {
				if (editor == control) {
					grid.removeEditor(this);
				}
			});
		}
		layout();
	}

	void layout() {
		if (editor == null || editor.isDisposed()) {
			return;
		}
		Rectangle cell = grid.isDisposed() ? null : grid.getCellBounds(item, column);
		if (cell == null) {
			editor.setVisible(false);
			return;
		}
		Rectangle bounds = new Rectangle(cell.x, cell.y + 1, cell.width - 1, cell.height - 2);
		if (!grabHorizontal) {
			Point size = editor.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			bounds.width = Math.min(bounds.width, size.x);
		}
		if (!bounds.equals(editor.getBounds())) {
			editor.setBounds(bounds);
		}
		if (!editor.getVisible()) {
			editor.setVisible(true);
		}
	}
}
