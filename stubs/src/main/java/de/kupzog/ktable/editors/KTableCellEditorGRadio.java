// Stands in for the vendor KTable's KTableCellEditorGRadio (de.kupzog.ktable.editors); no registry serves it.
package de.kupzog.ktable.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;

/**
 * Radio choices shown over the cell. The cell shows the label; choosing a radio commits its value
 * (for example the code "01"/"02"). Esc or leaving the radios without a choice cancels.
 */
public class KTableCellEditorGRadio extends KTableCellEditor {

	private final List<String> labels = new ArrayList<>();
	private final List<Object> values = new ArrayList<>();
	private Composite composite;
	private final List<Button> buttons = new ArrayList<>();
	private Object chosen;
	private boolean hasChoice;

	/** Adds a choice whose value is its label. */
	public void addItem(String label) {
		addItem(label, label);
	}

	public void addItem(String label, Object value) {
		labels.add(label);
		values.add(value);
	}

	/** Replaces the choice at index (or adds it when index is past the end). */
	public void setItem(int index, String label, Object value) {
		if (index >= 0 && index < labels.size()) {
			labels.set(index, label);
			values.set(index, value);
		} else {
			addItem(label, value);
		}
	}

	@Override
	protected Control createControl(KTable table, Object content, String typed) {
		chosen = null;
		hasChoice = false;
		buttons.clear();
		composite = new Composite(table, SWT.NONE);
		composite.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout layout = new GridLayout(Math.max(1, labels.size()), false);
		layout.marginHeight = 0;
		layout.marginWidth = 2;
		composite.setLayout(layout);
		String text = content == null ? null : String.valueOf(content);
		for (int i = 0; i < labels.size(); i++) {
			final Object value = values.get(i);
			Button button = new Button(composite, SWT.RADIO);
			button.setText(labels.get(i));
			button.setFont(table.getFont());
			button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));
			button.setSelection(text != null && (text.equals(labels.get(i)) || text.equals(String.valueOf(value))));
			button.addListener(SWT.Selection, e -> {
				if (button.getSelection() && isOpen()) {
					chosen = value;
					hasChoice = true;
					button.getDisplay().asyncExec(() -> close(true));
				}
			});
			button.addListener(SWT.Traverse, e -> {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					e.doit = false;
					e.detail = SWT.TRAVERSE_NONE;
					close(false);
				}
			});
			// Leaving all the radios closes the editor.
			button.addListener(SWT.FocusOut, e -> button.getDisplay().asyncExec(() -> {
				if (isOpen() && !composite.isDisposed()) {
					Control focus = composite.getDisplay().getFocusControl();
					if (focus == null || focus.getParent() != composite) {
						close(hasChoice);
					}
				}
			}));
			buttons.add(button);
		}
		return composite;
	}

	@Override
	public void open(KTable table, CommonKtableCModel model, int col, int row, Rectangle bounds, Object content,
			String typed) {
		super.open(table, model, col, row, bounds, content, typed);
		for (Button button : buttons) {
			if (button.getSelection()) {
				button.setFocus();
				return;
			}
		}
		if (!buttons.isEmpty()) {
			buttons.get(0).setFocus();
		}
	}

	@Override
	protected Object getValue() {
		return chosen;
	}

	@Override
	protected boolean isValueChanged(Object value) {
		return hasChoice;
	}
}
