// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.ELink: an image plus text drawn like a link
// (hand cursor, underline on hover, grey when disabled). Clicks arrive through addMouseListener, also while
// disabled: the callers check getEnabled() themselves.
package org.eclipse.swt.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.swtdesigner.SWTResourceManager;

public class ELink extends DrawnControl {

	private static final int GAP = 3, PAD = 2;

	/** 悬停时是否画下划线 */
	private boolean showSubLine = true;

	public ELink(Composite parent, int style) {
		super(parent, style);
		setForeground(SWTResourceManager.getColor(0, 102, 204));
	}

	public void setShowSubLine(boolean showSubLine) {
		this.showSubLine = showSubLine;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		GC gc = new GC(this);
		Point t;
		try {
			gc.setFont(getFont());
			t = text.isEmpty() ? new Point(0, gc.getFontMetrics().getHeight()) : gc.textExtent(text);
		} finally {
			gc.dispose();
		}
		int w = t.x, h = t.y;
		if (image != null) {
			Rectangle b = image.getBounds();
			w += b.width + (text.isEmpty() ? 0 : GAP);
			h = Math.max(h, b.height);
		}
		return new Point(wHint == SWT.DEFAULT ? w + 2 * PAD : wHint, hHint == SWT.DEFAULT ? h + 2 * PAD : hHint);
	}

	@Override
	protected void paint(PaintEvent e) {
		GC gc = e.gc;
		Rectangle r = getClientArea();
		gc.setBackground(background());
		gc.fillRectangle(r);
		int x = PAD;
		if (image != null) {
			Rectangle b = image.getBounds();
			if (!enabled) {
				gc.setAlpha(120);
			}
			gc.drawImage(image, x, (r.height - b.height) / 2);
			gc.setAlpha(255);
			x += b.width + GAP;
		}
		gc.setFont(getFont());
		gc.setForeground(enabled ? getForeground() : SWTResourceManager.getColor(160, 160, 160));
		Point t = gc.textExtent(text);
		int y = (r.height - t.y) / 2;
		gc.drawText(text, x, y, true);
		if (enabled && hover && showSubLine && !text.isEmpty()) {
			gc.drawLine(x, y + t.y - 1, x + t.x, y + t.y - 1);
		}
	}
}
