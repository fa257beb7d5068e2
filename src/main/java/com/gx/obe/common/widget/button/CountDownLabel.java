/*
 * Composite that wraps one label showing remaining time, formatted from an array of digit strings
 * into h:mm:ss-style text. refreshCountDown formats on the calling thread but touches the label
 * only on the display thread. It updates directly there, or posts an asyncExec from other threads;
 * the posted task checks disposal again because the widget may be gone when it runs.
 */
package com.gx.obe.common.widget.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 倒计时显示。refreshCountDown 可以在任意线程调用。
 */
public class CountDownLabel extends Composite {
	private final Label label;

	public CountDownLabel(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Only the WRAP bit of the caller's style reaches the label; all other style bits are
		// dropped.
		label = new Label(this, SWT.CENTER | (style & SWT.WRAP));
	}

	/**
	 * 显示剩余时间
	 * @param parts 剩余时间的各位数字（见 CountTimeThread，如 {"0","1","2","9","5","9"}），显示为 01:29:59；
	 *              连接后不是数字时原样显示
	 */
	public void refreshCountDown(final String[] parts) {
		final String text = format(parts);
		if (isDisposed()) {
			return;
		}
		Display display = Display.getDefault();
		if (display.getThread() == Thread.currentThread()) {
			setText(text);
		} else {
			display.asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						setText(text);
					}
				}
			});
		}
	}

	private void setText(String text) {
		label.setText("剩余时间：" + text);
		layout();
	}

	private static String format(String[] parts) {
		if (parts == null || parts.length == 0) {
			return "";
		}
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part == null ? "" : part.trim());
		}
		String text = joined.toString();
		// Input that is not all digits, or has fewer than four digits, is shown as joined, e.g.
		// {"1","2","3"} shows 123.
		if (!text.matches("\\d{4,}")) {
			return text;
		}
		// 末两位为秒，再两位为分，其余为小时
		int n = text.length();
		String minutes = text.substring(n - 4, n - 2);
		String seconds = text.substring(n - 2);
		// Example: 012959 gives 01:29:59, 1234 gives 12:34 with no hour part, and 1002959 keeps
		// all leading digits as hours, giving 100:29:59.
		return n > 4 ? text.substring(0, n - 4) + ":" + minutes + ":" + seconds : minutes + ":" + seconds;
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		// Forwarded because the label draws the text, so a color (and likewise a font below) set
		// on the composite alone would not show.
		label.setForeground(color);
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		label.setFont(font);
	}

	@Override
	protected void checkSubclass() {
	}
}
