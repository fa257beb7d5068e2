/*
 * Reads the primary monitor's bounds and client area once in the constructor, using the current
 * thread's Display if there is one and the default Display otherwise. Width, height and the gap
 * between full and usable height all come from those snapshots.
 */
package com.gx.obe.util.utils;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

/**
 * 主显示器的尺寸（像素），在 UI 线程中使用
 */
public class ScreenUtils {

	private final Rectangle bounds;
	private final Rectangle clientArea;

	public ScreenUtils() {
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Monitor monitor = display.getPrimaryMonitor();
		bounds = monitor.getBounds();
		clientArea = monitor.getClientArea();
	}

	/** 屏幕宽度 */
	public int getScreenWight() {
		return bounds.width;
	}

	/** 屏幕高度 */
	public int getScreenHight() {
		return bounds.height;
	}

	/** 任务栏（面板）高度：屏幕高度减去工作区高度 */
	public int getTaskBarHight() {
		// Clamped at zero in case the client area reports taller than the bounds.
		return Math.max(0, bounds.height - clientArea.height);
	}
}
