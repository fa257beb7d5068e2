// Stands in for the vendor KTable's KTableCellEditorLink (de.kupzog.ktable.editors); no registry serves it.
package de.kupzog.ktable.editors;

import org.eclipse.swt.widgets.Control;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellEventActionRender;

/** Makes the cell act as a link: a click runs the action on (row, col); nothing is written back. */
public class KTableCellEditorLink extends KTableCellEditor {

	private final CellEventActionRender action;

	public KTableCellEditorLink(KTable table, CellEventActionRender action) {
		this.table = table;
		this.action = action;
	}

	@Override
	public boolean isActionEditor() {
		return true;
	}

	@Override
	public void activate(KTable table, CommonKtableCModel model, int col, int row, Object content) {
		if (action != null) {
			action.receiveAction(row, col);
		}
	}

	@Override
	protected Control createControl(KTable table, Object content, String typed) {
		throw new UnsupportedOperationException("the Link editor acts on a click and has no control");
	}

	@Override
	protected Object getValue() {
		return null;
	}
}
