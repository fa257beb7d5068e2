// Stands in for the vendor toolkit's org.eclipse.swt.core.utils.SwtUtils: screen size, mouse position,
// centring, rounded regions and dragging of trimless shells.
package org.eclipse.swt.core.utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.MouseDragListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class SwtUtils {

	/** 主显示器的宽和高 */
	public static int SCREEN_WIDTH = Display.getDefault().getPrimaryMonitor().getBounds().width;
	public static int SCREEN_HEIGHT = Display.getDefault().getPrimaryMonitor().getBounds().height;

	/** 光标的屏幕坐标 */
	public static Point getMouseLoaction() {
		return Display.getDefault().getCursorLocation();
	}

	/** 居中于父窗口；没有可见父窗口时居中于屏幕 */
	public static void setCenter(Shell shell) {
		Shell parent = shell.getParent() instanceof Shell ? (Shell) shell.getParent() : null;
		Rectangle area = parent != null && parent.isVisible() ? parent.getBounds()
				: shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}

	/**
	 * 圆角区域（半径 radius），控件大小改变时重算。GTK 下 SWT 给子控件的区域会把控件的内容一并裁去，
	 * 故窗口以外的控件不设区域，而以父控件的背景色画去四角。
	 */
	public static void setCircleRegion(final Control control, final int radius) {
		if (!(control instanceof Shell)) {
			control.addListener(SWT.Paint, e -> {
				e.gc.setBackground(control.getParent().getBackground());
				for (Rectangle cut : corners(control.getSize(), radius)) {
					e.gc.fillRectangle(cut);
				}
			});
			return;
		}
		applyRegion(control, radius);
		control.addListener(SWT.Resize, e -> applyRegion(control, radius));
	}

	/** 拖动该控件即移动它所在的（无边框）窗口 */
	public static void setMouseDragListener(Control control) {
		MouseDragListener listener = new MouseDragListener(control.getShell());
		control.addListener(SWT.MouseDown, listener);
		control.addListener(SWT.MouseMove, listener);
		control.addListener(SWT.MouseUp, listener);
	}

	private static void applyRegion(Control control, int r) {
		Point size = control.getSize();
		if (size.x <= 0 || size.y <= 0) {
			return;
		}
		Region region = new Region(control.getDisplay());
		region.add(0, 0, size.x, size.y);
		for (Rectangle cut : corners(size, r)) {
			region.subtract(cut);
		}
		Region old = control.getRegion();
		control.setRegion(region);
		if (old != null) {
			old.dispose();
		}
	}

	/** 每个角逐行在圆外的像素 */
	private static List<Rectangle> corners(Point size, int r) {
		List<Rectangle> cuts = new ArrayList<>();
		for (int y = 0; y < r; y++) {
			int cut = r - (int) Math.round(Math.sqrt((double) r * r - (double) (r - y) * (r - y)));
			if (cut > 0) {
				cuts.add(new Rectangle(0, y, cut, 1));
				cuts.add(new Rectangle(size.x - cut, y, cut, 1));
				cuts.add(new Rectangle(0, size.y - 1 - y, cut, 1));
				cuts.add(new Rectangle(size.x - cut, size.y - 1 - y, cut, 1));
			}
		}
		return cuts;
	}
}
