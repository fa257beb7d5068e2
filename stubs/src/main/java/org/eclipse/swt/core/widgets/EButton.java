// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.EButton: a self-drawn button (image and text
// in a rounded frame). Clicks arrive as mouse events through addMouseListener, also while disabled: the
// callers check getEnabled() themselves.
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

public class EButton extends DrawnControl {

	private static final int GAP = 4, PAD_Y = 5;

	private int leftMargin = 10, rightMargin = 10, minWidth;
	/** BigButton 使用实心蓝底白字 */
	boolean filled;

	public EButton(Composite parent, int style) {
		super(parent, style);
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setRightMargin(int rightMargin) {
		this.rightMargin = rightMargin;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		Point content = contentSize();
		int w = Math.max(minWidth, leftMargin + content.x + rightMargin);
		int h = content.y + 2 * PAD_Y;
		return new Point(wHint == SWT.DEFAULT ? w : wHint, hHint == SWT.DEFAULT ? h : hHint);
	}

	private Point contentSize() {
		GC gc = new GC(this);
		try {
			gc.setFont(getFont());
			Point t = text.isEmpty() ? new Point(0, gc.getFontMetrics().getHeight()) : gc.textExtent(text, SWT.DRAW_DELIMITER);
			if (image == null) {
				return t;
			}
			Rectangle b = image.getBounds();
			return new Point(b.width + (text.isEmpty() ? 0 : GAP) + t.x, Math.max(b.height, t.y));
		} finally {
			gc.dispose();
		}
	}

	@Override
	protected void paint(PaintEvent e) {
		GC gc = e.gc;
		Rectangle r = getClientArea();
		gc.setAntialias(SWT.ON);
		Color blue = SWTResourceManager.getColor(60, 138, 226);
		Color grey = SWTResourceManager.getColor(170, 170, 170);
		Color fill = filled ? (enabled ? (hover ? SWTResourceManager.getColor(90, 160, 236) : blue) : grey)
				: (enabled && hover ? SWTResourceManager.getColor(232, 241, 252) : background());
		gc.setBackground(background());
		gc.fillRectangle(r);
		gc.setBackground(fill);
		gc.fillRoundRectangle(0, 0, r.width - 1, r.height - 1, 6, 6);
		gc.setForeground(filled ? fill : enabled ? blue : grey);
		gc.drawRoundRectangle(0, 0, r.width - 1, r.height - 1, 6, 6);

		Point content = contentSize();
		int x = Math.max(leftMargin, leftMargin + (r.width - leftMargin - rightMargin - content.x) / 2);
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
		gc.setForeground(filled ? getDisplay().getSystemColor(SWT.COLOR_WHITE) : enabled ? getForeground() : grey);
		Point t = gc.textExtent(text, SWT.DRAW_DELIMITER);
		gc.drawText(text, x, (r.height - t.y) / 2, SWT.DRAW_DELIMITER | SWT.DRAW_TRANSPARENT);
	}
}
