// Stands in for the common base of the vendor KTable cell editors (de.kupzog.ktable.editors);
// no registry serves it.
package de.kupzog.ktable.editors;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;

/**
 * An editor that the table opens over one cell. On commit the value goes to the model's
 * setContentAt, which hands it to the CellEditContentRender. One instance may serve many cells
 * (one at a time).
 */
public abstract class KTableCellEditor {

	protected KTable table;
	protected CommonKtableCModel model;
	protected int col;
	protected int row;
	private Control control;
	private boolean singleClickEdit;
	private boolean closing;

	/** True: one click opens the editor; false: a double click, Enter or a typed key. */
	public void setSingleClickEdit(boolean singleClickEdit) {
		this.singleClickEdit = singleClickEdit;
	}

	public boolean isSingleClickEdit() {
		return singleClickEdit;
	}

	/** True for editors that act at once on a click and show no control (check box, link, button). */
	public boolean isActionEditor() {
		return false;
	}

	/** Runs an action editor on the cell anchored at (col, row). */
	public void activate(KTable table, CommonKtableCModel model, int col, int row, Object content) {
	}

	/**
	 * Shows the editor over bounds with the cell's content. typed, when not null, is a key typed
	 * on the table that replaces the content of text editors.
	 */
	public void open(KTable table, CommonKtableCModel model, int col, int row, Rectangle bounds, Object content,
			String typed) {
		this.table = table;
		this.model = model;
		this.col = col;
		this.row = row;
		this.closing = false;
		control = createControl(table, content, typed);
		setBounds(bounds);
		control.moveAbove(null);
		control.setVisible(true);
		control.setFocus();
	}

	/** Creates the editing control as a child of the table. */
	protected abstract Control createControl(KTable table, Object content, String typed);

	/** The value to commit. */
	protected abstract Object getValue();

	/** False when the value equals what the cell showed, so nothing is written back. */
	protected boolean isValueChanged(Object value) {
		return true;
	}

	/** Bounds of the control for a cell at cellBounds; editors may take more room than the cell. */
	protected Rectangle computeBounds(Rectangle cellBounds) {
		return new Rectangle(cellBounds.x + 1, cellBounds.y + 1, Math.max(1, cellBounds.width - 2),
				Math.max(1, cellBounds.height - 2));
	}

	/** Moves the control over the cell, for example after scrolling. */
	public void setBounds(Rectangle cellBounds) {
		if (control != null && !control.isDisposed()) {
			control.setBounds(computeBounds(cellBounds));
		}
	}

	public boolean isOpen() {
		return control != null && !control.isDisposed() && !closing;
	}

	/** The cell being edited: x = col, y = row. */
	public int getColumn() {
		return col;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Closes the editor; with save the value is written back. The control is disposed before the
	 * write-back, so a handler that opens a dialog cannot close the editor a second time.
	 */
	public void close(boolean save) {
		if (closing || control == null) {
			return;
		}
		closing = true;
		Object value = null;
		boolean write = false;
		if (save && !control.isDisposed()) {
			value = getValue();
			write = isValueChanged(value);
		}
		Control old = control;
		control = null;
		boolean hadFocus = !old.isDisposed() && old.isFocusControl();
		if (!old.isDisposed()) {
			old.dispose();
		}
		KTable t = table;
		if (t == null || t.isDisposed()) {
			return;
		}
		if (hadFocus) {
			t.setFocus();
		}
		if (write) {
			model.setContentAt(col, row, value);
		}
		if (!t.isDisposed()) {
			t.redraw();
		}
	}
}
