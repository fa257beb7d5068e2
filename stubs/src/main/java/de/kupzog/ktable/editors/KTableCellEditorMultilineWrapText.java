// Stands in for the vendor KTable's KTableCellEditorMultilineWrapText (de.kupzog.ktable.editors);
// no registry serves it.
package de.kupzog.ktable.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import de.kupzog.ktable.KTable;

/**
 * A wrapping multi-line Text: Enter or focus loss commits the String, Ctrl+Enter or Shift+Enter
 * adds a line break, Esc cancels.
 */
public class KTableCellEditorMultilineWrapText extends KTableCellEditor {

	private static final int MIN_HEIGHT = 60;

	private Text text;
	private String original;
	private int textLimit = -1;

	/** Maximum number of characters; applied to the next opened editor. */
	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
	}

	@Override
	protected Control createControl(KTable table, Object content, String typed) {
		original = content == null ? "" : String.valueOf(content);
		text = new Text(table, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		text.setFont(table.getFont());
		if (textLimit > 0) {
			text.setTextLimit(textLimit);
			final int limit = textLimit;
			// The limit also holds for pasted text.
			text.addListener(SWT.Verify, e -> {
				int length = text.getCharCount() - (e.end - e.start) + e.text.length();
				if (length > limit) {
					int room = limit - (text.getCharCount() - (e.end - e.start));
					e.text = room > 0 ? e.text.substring(0, room) : "";
				}
			});
		}
		TextEditorKeys.install(text, this, true);
		String initial = typed != null ? typed : original;
		if (textLimit > 0 && initial.length() > textLimit) {
			initial = initial.substring(0, textLimit);
		}
		text.setText(initial);
		if (typed != null) {
			text.setSelection(initial.length());
		} else {
			text.selectAll();
		}
		return text;
	}

	@Override
	protected Rectangle computeBounds(Rectangle cellBounds) {
		Rectangle r = super.computeBounds(cellBounds);
		r.height = Math.max(r.height, MIN_HEIGHT);
		return r;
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
