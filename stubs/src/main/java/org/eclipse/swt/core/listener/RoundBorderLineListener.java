// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.RoundBorderLineListener: paints a rounded
// 1-pixel border just inside a composite.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

public class RoundBorderLineListener implements PaintListener {

	private final Color color;

	public RoundBorderLineListener(Color color) {
		this.color = color;
	}

	@Override
	public void paintControl(PaintEvent e) {
		Point size = ((Control) e.widget).getSize();
		e.gc.setAntialias(org.eclipse.swt.SWT.ON);
		e.gc.setForeground(color);
		e.gc.setLineWidth(1);
		e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 6, 6);
	}
}
