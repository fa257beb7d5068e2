// Part of the stand-in for the vendor KTable text editors (de.kupzog.ktable.editors): their shared keys.
package de.kupzog.ktable.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/** Enter commits, Esc cancels, Tab and focus loss commit; keeps Esc from closing a dialog. */
final class TextEditorKeys {

	private TextEditorKeys() {
	}

	static void install(Text text, KTableCellEditor editor, boolean multiLine) {
		text.addListener(SWT.Traverse, e -> {
			switch (e.detail) {
			case SWT.TRAVERSE_ESCAPE:
				e.doit = false;
				e.detail = SWT.TRAVERSE_NONE;
				editor.close(false);
				break;
			case SWT.TRAVERSE_RETURN:
				e.doit = false;
				e.detail = SWT.TRAVERSE_NONE;
				editor.close(true);
				break;
			case SWT.TRAVERSE_TAB_NEXT:
			case SWT.TRAVERSE_TAB_PREVIOUS:
				e.doit = false;
				e.detail = SWT.TRAVERSE_NONE;
				editor.close(true);
				break;
			default:
				break;
			}
		});
		if (multiLine) {
			text.addListener(SWT.KeyDown, e -> {
				if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & (SWT.CTRL | SWT.SHIFT)) == 0) {
					e.doit = false;
					editor.close(true);
				}
			});
		}
		text.addListener(SWT.FocusOut, e -> editor.close(true));
	}
}
