// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.PaintImageListener: draws an icon (such as
// a calendar) at the right edge of a control, centred vertically.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;

public class PaintImageListener implements PaintListener {

	private final Image image;

	public PaintImageListener(Image image) {
		this.image = image;
	}

	@Override
	public void paintControl(PaintEvent e) {
		if (image == null || image.isDisposed()) {
			return;
		}
		Point size = ((Control) e.widget).getSize();
		Rectangle b = image.getBounds();
		e.gc.drawImage(image, Math.max(0, size.x - b.width - 4), Math.max(0, (size.y - b.height) / 2));
	}
}
