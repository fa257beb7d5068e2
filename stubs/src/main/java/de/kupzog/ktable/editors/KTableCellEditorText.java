// Stands in for the vendor KTable's KTableCellEditorText (de.kupzog.ktable.editors); no registry serves it.
package de.kupzog.ktable.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import de.kupzog.ktable.KTable;

/** A single-line Text: Enter, Tab or focus loss commits the String, Esc cancels. */
public class KTableCellEditorText extends KTableCellEditor {

	private Text text;
	private String original;

	@Override
	protected Control createControl(KTable table, Object content, String typed) {
		original = content == null ? "" : String.valueOf(content);
		text = new Text(table, SWT.SINGLE);
		text.setFont(table.getFont());
		TextEditorKeys.install(text, this, false);
		if (typed != null) {
			text.setText(typed);
			text.setSelection(typed.length());
		} else {
			text.setText(original);
			text.selectAll();
		}
		return text;
	}

	@Override
	protected Object getValue() {
		return text.getText();
	}

	@Override
	protected boolean isValueChanged(Object value) {
		return !original.equals(value);
	}
}
