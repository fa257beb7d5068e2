// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.ScrollMessageListener: a PaintListener that
// draws a scrolling (marquee) message on a composite. showMessage may be called from any thread.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class ScrollMessageListener implements PaintListener {

	private static final int STEP = 2, INTERVAL = 40;

	private final Composite composite;
	private volatile String message = "";
	/** true：文字从左向右移动；false：从右向左 */
	private boolean scrollRight;
	/** 以下字段只在 UI 线程使用 */
	private int offset;
	private int textWidth;
	private boolean running;

	public ScrollMessageListener(Composite composite) {
		this.composite = composite;
	}

	public void setScrollRight(boolean scrollRight) {
		this.scrollRight = scrollRight;
	}

	/** 换成新消息并开始滚动；可在任意线程调用 */
	public void showMessage(String message) {
		this.message = message == null ? "" : message;
		if (composite.isDisposed()) {
			return;
		}
		composite.getDisplay().asyncExec(() -> {
			if (composite.isDisposed()) {
				return;
			}
			offset = 0;
			textWidth = 0;
			composite.redraw();
			if (!running) {
				running = true;
				composite.getDisplay().timerExec(INTERVAL, this::tick);
			}
		});
	}

	private void tick() {
		if (composite.isDisposed() || message.isEmpty()) {
			running = false;
			return;
		}
		offset += STEP;
		int width = composite.getClientArea().width;
		if (textWidth > 0 && offset > width + textWidth) {
			offset = 0;
		}
		composite.redraw();
		composite.getDisplay().timerExec(INTERVAL, this::tick);
	}

	@Override
	public void paintControl(PaintEvent e) {
		String text = message;
		if (text.isEmpty()) {
			return;
		}
		Rectangle area = composite.getClientArea();
		e.gc.setFont(composite.getFont());
		e.gc.setForeground(composite.getForeground());
		Point extent = e.gc.textExtent(text);
		textWidth = extent.x;
		// 从一侧进入、从另一侧移出
		int x = scrollRight ? offset - extent.x : area.width - offset;
		e.gc.drawText(text, x, (area.height - extent.y) / 2, true);
	}
}
