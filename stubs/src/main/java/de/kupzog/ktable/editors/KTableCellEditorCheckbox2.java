// Stands in for the vendor KTable's KTableCellEditorCheckbox2 (de.kupzog.ktable.editors); no registry serves it.
package de.kupzog.ktable.editors;

import org.eclipse.swt.widgets.Control;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;

/** A click toggles the cell's Boolean content and commits the new Boolean at once. */
public class KTableCellEditorCheckbox2 extends KTableCellEditor {

	@Override
	public boolean isActionEditor() {
		return true;
	}

	@Override
	public void activate(KTable table, CommonKtableCModel model, int col, int row, Object content) {
		Boolean checked = null;
		if (content instanceof Boolean) {
			checked = (Boolean) content;
		} else if (content instanceof String) {
			String s = ((String) content).trim();
			if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
				checked = Boolean.valueOf(s);
			}
		}
		if (checked == null) {
			return;
		}
		model.setContentAt(col, row, Boolean.valueOf(!checked));
		if (!table.isDisposed()) {
			table.redraw();
		}
	}

	@Override
	protected Control createControl(KTable table, Object content, String typed) {
		throw new UnsupportedOperationException("the check box acts on a click and has no control");
	}

	@Override
	protected Object getValue() {
		return null;
	}
}
