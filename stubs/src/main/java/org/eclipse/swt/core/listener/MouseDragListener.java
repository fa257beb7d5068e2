// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.MouseDragListener: added for MouseDown,
// MouseMove and MouseUp on a control, dragging it moves the given (trimless) shell.
package org.eclipse.swt.core.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class MouseDragListener implements Listener {

	private final Shell shell;
	/** 按下时光标相对窗口左上角的偏移；null 表示未在拖动 */
	private Point offset;

	public MouseDragListener(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void handleEvent(Event e) {
		if (shell.isDisposed()) {
			return;
		}
		Point cursor = Display.getDefault().getCursorLocation();
		switch (e.type) {
		case SWT.MouseDown:
			if (e.button == 1) {
				Point location = shell.getLocation();
				offset = new Point(cursor.x - location.x, cursor.y - location.y);
			}
			break;
		case SWT.MouseMove:
			if (offset != null) {
				shell.setLocation(cursor.x - offset.x, cursor.y - offset.y);
			}
			break;
		case SWT.MouseUp:
			offset = null;
			break;
		default:
			break;
		}
	}
}
