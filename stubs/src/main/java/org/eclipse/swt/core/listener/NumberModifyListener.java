// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.NumberModifyListener: keeps a Text a valid
// number of the given type within [min] or [min, max]; non-numbers fall back to the last valid text (or the
// default), out-of-range values are clamped. Empty text and a lone "-" or "." are left while typing.
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;
import java.util.IdentityHashMap;
import java.util.Map;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class NumberModifyListener implements ModifyListener {

	private final boolean integer;
	private final String defaultValue;
	private final BigDecimal min, max;
	private final Map<Widget, String> lastValid = new IdentityHashMap<>();
	private boolean updating;

	public NumberModifyListener(Class<? extends Number> type, String defaultValue, String... range) {
		this.integer = type == Integer.class || type == Long.class || type == Short.class || type == Byte.class;
		this.defaultValue = defaultValue;
		this.min = range.length > 0 ? new BigDecimal(range[0]) : null;
		this.max = range.length > 1 ? new BigDecimal(range[1]) : null;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		if (updating || !(e.widget instanceof Text)) {
			return;
		}
		Text text = (Text) e.widget;
		String s = text.getText().trim();
		if (s.isEmpty() || s.equals("-") || s.equals(".") || s.equals("-.")) {
			return;
		}
		String fixed = null;
		try {
			BigDecimal value = new BigDecimal(s);
			if (integer && value.scale() > 0 && value.stripTrailingZeros().scale() > 0) {
				throw new NumberFormatException(s);
			}
			if (min != null && value.compareTo(min) < 0) {
				fixed = min.toPlainString();
			} else if (max != null && value.compareTo(max) > 0) {
				fixed = max.toPlainString();
			}
		} catch (NumberFormatException ex) {
			fixed = lastValid.getOrDefault(text, defaultValue);
		}
		if (fixed == null) {
			lastValid.put(text, text.getText());
			return;
		}
		updating = true;
		try {
			text.setText(fixed);
			text.setSelection(fixed.length());
		} finally {
			updating = false;
		}
		lastValid.put(text, fixed);
	}
}
