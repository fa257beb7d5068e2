// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.ESepator (sic): a horizontal (default) or
// SWT.VERTICAL separator line. setBackground gives the line colour; its preferred thickness is the line width.
package org.eclipse.swt.core.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.swtdesigner.SWTResourceManager;

public class ESepator extends Canvas {

	private final boolean vertical;
	private Color lineColor = SWTResourceManager.getColor(220, 220, 220);
	private int lineWidth = 1;
	private int lineStyle = SWT.LINE_SOLID;

	public ESepator(Composite parent, int style) {
		// Only SWT.VERTICAL is kept; getStyle() won't show the caller's other bits, unlike a
		// Canvas given that style.
		super(parent, SWT.DOUBLE_BUFFERED);
		this.vertical = (style & SWT.VERTICAL) != 0;
		addPaintListener(this::paint);
	}

	/** 线的颜色 */
	@Override
	public void setBackground(Color color) {
		// Skips super, so getBackground() won't return this colour, unlike a plain Canvas.
		lineColor = color;
		redraw();
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
		redraw();
	}

	/** SWT.LINE_SOLID、SWT.LINE_DOT 等 */
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
		redraw();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int w = vertical ? lineWidth : 10, h = vertical ? 10 : lineWidth;
		return new Point(wHint == SWT.DEFAULT ? w : wHint, hHint == SWT.DEFAULT ? h : hHint);
	}

	private void paint(PaintEvent e) {
		Rectangle r = getClientArea();
		e.gc.setBackground(getParent().getBackground());
		e.gc.fillRectangle(r);
		if (lineColor == null) {
			return;
		}
		if (lineStyle == SWT.LINE_SOLID) {
			e.gc.setBackground(lineColor);
			e.gc.fillRectangle(r);
			return;
		}
		e.gc.setForeground(lineColor);
		e.gc.setLineWidth(lineWidth);
		e.gc.setLineStyle(lineStyle);
		int half = lineWidth / 2;
		if (vertical) {
			e.gc.drawLine(r.x + half, r.y, r.x + half, r.y + r.height);
		} else {
			e.gc.drawLine(r.x, r.y + half, r.x + r.width, r.y + half);
		}
	}
}
