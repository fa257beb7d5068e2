// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.MouseDragCompositeListener: added for
// MouseDown, MouseMove and MouseUp on a handle, dragging it moves a floating composite inside its parent.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MouseDragCompositeListener implements Listener {

	private final Composite composite;
	/** 上一次的光标位置（屏幕坐标）；null 表示未在拖动 */
	private Point last;

	public MouseDragCompositeListener(Composite composite) {
		this.composite = composite;
	}

	@Override
	public void handleEvent(Event e) {
		if (composite.isDisposed()) {
			return;
		}
		Point cursor = Display.getDefault().getCursorLocation();
		switch (e.type) {
		case SWT.MouseDown:
			if (e.button == 1) {
				last = cursor;
				composite.moveAbove(null);
			}
			break;
		case SWT.MouseMove:
			if (last != null) {
				Point location = composite.getLocation();
				composite.setLocation(location.x + cursor.x - last.x, location.y + cursor.y - last.y);
				last = cursor;
			}
			break;
		case SWT.MouseUp:
			last = null;
			break;
		default:
			break;
		}
	}
}
