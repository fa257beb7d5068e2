// Stands in for the vendor KTable's KTableCellEditorGCombo (de.kupzog.ktable.editors); no registry serves it.
package de.kupzog.ktable.editors;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;

import de.kupzog.ktable.KTable;

/**
 * A drop-down list of labels carrying values, shown from the top of the cell down. Clicking an
 * entry (or Enter) commits its value, not its label; Esc or leaving the list cancels.
 */
public class KTableCellEditorGCombo extends KTableCellEditor {

	private static final int MAX_VISIBLE = 8;

	private final java.util.List<String> labels = new ArrayList<>();
	private final java.util.List<Object> values = new ArrayList<>();
	private List list;
	private boolean chosen;

	public void addItem(String label, Object value) {
		labels.add(label);
		values.add(value);
	}

	@Override
	protected Control createControl(KTable table, Object content, String typed) {
		chosen = false;
		list = new List(table, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		list.setFont(table.getFont());
		list.setItems(labels.toArray(new String[0]));
		int index = indexOfContent(content);
		if (index >= 0) {
			list.setSelection(index);
			list.showSelection();
		}
		// Only a click or Enter chooses: GTK may select the first row by itself when the list
		// takes the focus.
		list.addListener(SWT.MouseUp, e -> choose());
		list.addListener(SWT.DefaultSelection, e -> choose());
		list.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
				e.detail = SWT.TRAVERSE_NONE;
				close(false);
			} else if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
				e.detail = SWT.TRAVERSE_NONE;
				choose();
			}
		});
		list.addListener(SWT.FocusOut, e -> close(false));
		return list;
	}

	private void choose() {
		if (isOpen() && list.getSelectionIndex() >= 0) {
			chosen = true;
			close(true);
		}
	}

	@Override
	protected Rectangle computeBounds(Rectangle cellBounds) {
		int rows = Math.max(1, Math.min(labels.size(), MAX_VISIBLE));
		int height = list.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		if (labels.size() > MAX_VISIBLE) {
			height = list.getItemHeight() * rows + 2 * list.getBorderWidth() + 4;
		}
		int width = Math.max(cellBounds.width, list.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		Rectangle area = table.getClientArea();
		int y = cellBounds.y;
		if (y + height > area.height) {
			y = Math.max(0, area.height - height);
		}
		return new Rectangle(cellBounds.x, y, width, height);
	}

	/** Index of the entry whose value or label matches the cell's content, or -1. */
	private int indexOfContent(Object content) {
		if (content == null) {
			return -1;
		}
		String text = String.valueOf(content);
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (content.equals(value) || (value != null && text.equals(String.valueOf(value)))) {
				return i;
			}
		}
		return labels.indexOf(text);
	}

	@Override
	protected Object getValue() {
		int index = list.getSelectionIndex();
		return index >= 0 ? values.get(index) : null;
	}

	@Override
	protected boolean isValueChanged(Object value) {
		return chosen;
	}
}
