// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.TextHintListener: a PaintListener for a
// Text that shows a grey hint while the text is empty (the Text's native message, set on the first paint) and,
// with a maximum length, limits the text and draws a "count/max" counter where the platform shows such drawing.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Text;

public class TextHintListener implements PaintListener {

	private final String hint;
	/** 最大字数，0 表示不显示计数 */
	private final int maxLength;
	/** 已在首次绘制时设置过提示 */
	private boolean hooked;

	public TextHintListener(String hint) {
		this(hint, 0);
	}

	public TextHintListener(String hint, int maxLength) {
		this.hint = hint == null ? "" : hint;
		this.maxLength = maxLength;
	}

	@Override
	public void paintControl(PaintEvent e) {
		if (!(e.widget instanceof Text)) {
			return;
		}
		final Text text = (Text) e.widget;
		if (!hooked) {
			hooked = true;
			text.setMessage(hint);
			if (maxLength > 0) {
				text.setTextLimit(maxLength);
				text.addListener(SWT.Modify, ev -> text.redraw());
			}
		}
		if (maxLength <= 0) {
			return;
		}
		Rectangle area = text.getClientArea();
		e.gc.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		e.gc.setFont(text.getFont());
		String counter = text.getCharCount() + "/" + maxLength;
		Point extent = e.gc.textExtent(counter);
		e.gc.drawText(counter, area.x + area.width - extent.x - 4, area.y + area.height - extent.y - 2, true);
	}
}
