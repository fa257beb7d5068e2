// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.BorderLineListener: paints chosen border
// sides of a control in one colour. Arguments after the colour: top, bottom, left, right.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class BorderLineListener implements PaintListener {

	private final Color color;
	private final boolean top, bottom, left, right;

	public BorderLineListener(Color color, boolean top, boolean bottom, boolean left, boolean right) {
		this.color = color;
		this.top = top;
		this.bottom = bottom;
		this.left = left;
		this.right = right;
	}

	@Override
	public void paintControl(PaintEvent e) {
		Point size = ((Control) e.widget).getSize();
		int w = size.x - 1, h = size.y - 1;
		e.gc.setForeground(color);
		e.gc.setLineWidth(1);
		if (top) {
			e.gc.drawLine(0, 0, w, 0);
		}
		if (bottom) {
			e.gc.drawLine(0, h, w, h);
		}
		if (left) {
			e.gc.drawLine(0, 0, 0, h);
		}
		if (right) {
			e.gc.drawLine(w, 0, w, h);
		}
	}
}
