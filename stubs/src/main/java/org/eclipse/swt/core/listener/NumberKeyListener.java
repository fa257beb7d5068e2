// Shared base of the vendor toolkit's FloatInputListener and IntegerInputListener
// (org.eclipse.swt.core.listener): key filters for number Texts with range checks.
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

abstract class NumberKeyListener extends KeyAdapter {

	static final int MIN = 0, MIN_EQ = 1, MAX = 2, MAX_EQ = 3;
	private static final String[] DEFAULT_MESSAGES = { "输入值必须大于{0}！", "输入值不能小于{0}！", "输入值必须小于{0}！",
			"输入值不能大于{0}！" };

	private final boolean integer;
	private final List<Object[]> checks = new ArrayList<>();
	/** 每个输入框最后一次合法的内容（一个监听可加给多个输入框） */
	private final Map<Widget, String> lastValid = new IdentityHashMap<>();

	NumberKeyListener(boolean integer) {
		this.integer = integer;
	}

	void addCheck(int kind, BigDecimal bound, String message) {
		if (message == null) {
			message = MessageFormat.format(DEFAULT_MESSAGES[kind], bound.stripTrailingZeros().toPlainString());
		}
		checks.add(new Object[] { kind, bound, message });
	}

	/** 只放行数字、负号、（小数时）小数点和控制键 */
	@Override
	public void keyPressed(KeyEvent e) {
		char c = e.character;
		if (c >= ' ' && c != 127 && !Character.isDigit(c) && c != '-' && (integer || c != '.')) {
			e.doit = false;
		}
	}

	/** 内容不是数字或越界时提示，并恢复为上一次合法的内容 */
	@Override
	public void keyReleased(KeyEvent e) {
		if (!(e.widget instanceof Text)) {
			return;
		}
		Text text = (Text) e.widget;
		String s = text.getText().trim();
		if (s.isEmpty() || s.equals("-") || s.equals(".") || s.equals("-.")) {
			return; // 空或正在输入
		}
		String error = null;
		BigDecimal value = null;
		try {
			value = new BigDecimal(s);
			if (integer && value.scale() > 0) {
				value = null;
			}
		} catch (NumberFormatException ex) {
			value = null;
		}
		if (value == null) {
			error = integer ? "请输入整数！" : "请输入数字！";
		} else {
			for (Object[] check : checks) {
				int cmp = value.compareTo((BigDecimal) check[1]);
				int kind = (Integer) check[0];
				if ((kind == MIN && cmp <= 0) || (kind == MIN_EQ && cmp < 0) || (kind == MAX && cmp >= 0)
						|| (kind == MAX_EQ && cmp > 0)) {
					error = (String) check[2];
					break;
				}
			}
		}
		if (error == null) {
			lastValid.put(text, text.getText());
			return;
		}
		MessageDialog.openShortMessage(error);
		String previous = lastValid.getOrDefault(text, "");
		text.setText(previous);
		text.setSelection(previous.length());
	}
}
