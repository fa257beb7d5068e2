/*
 * Draws radio and checkbox images: it fills a square with the KEY colour, draws the shape filled
 * blue when checked or white with a gray outline when not, then rebuilds the image with KEY marked
 * as transparent. The returned image belongs to the caller, who must dispose it.
 */
package com.gx.obe.common.widget.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * 画单选圆点和勾选框的图片（背景透明）。图片由调用方释放。
 */
final class ToggleImages {
	private static final RGB KEY = new RGB(255, 0, 255);
	private static final RGB BLUE = new RGB(24, 112, 221);
	private static final RGB GRAY = new RGB(160, 160, 160);

	private ToggleImages() {
	}

	/**
	 * @param size    边长（像素）
	 * @param radio   true 为单选圆点，false 为勾选框
	 * @param checked 是否选中
	 */
	static Image create(Display display, int size, boolean radio, boolean checked) {
		int s = Math.max(size, 10);
		Image image = new Image(display, s, s);
		Color key = new Color(display, KEY);
		Color blue = new Color(display, BLUE);
		Color gray = new Color(display, GRAY);
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		GC gc = new GC(image);
		try {
			// Antialiasing is off so no edge pixel blends with KEY; only pixels exactly equal to
			// KEY become transparent.
			gc.setAntialias(SWT.OFF);
			gc.setBackground(key);
			gc.fillRectangle(0, 0, s, s);
			int m = s / 8;
			// For size 16, m = 2 and d = 11, so the shape covers pixels 2 to 13; sizes below 10
			// are drawn at 10.
			int d = s - 2 * m - 1;
			gc.setBackground(checked ? blue : white);
			gc.setForeground(checked ? blue : gray);
			gc.setLineWidth(Math.max(1, s / 16));
			if (radio) {
				gc.fillOval(m, m, d, d);
				gc.drawOval(m, m, d, d);
				if (checked) {
					int dot = d / 2;
					gc.setBackground(white);
					gc.fillOval(m + (d - dot) / 2 + 1, m + (d - dot) / 2 + 1, dot, dot);
				}
			} else {
				gc.fillRectangle(m, m, d, d);
				gc.drawRectangle(m, m, d, d);
				if (checked) {
					gc.setForeground(white);
					gc.setLineWidth(Math.max(2, s / 8));
					// For size 16 the tick runs through (4,7), (6,10) and (10,4) and is drawn 2
					// pixels wide.
					gc.drawPolyline(new int[] { m + d / 5, m + d / 2, m + d * 2 / 5, m + d * 3 / 4, m + d * 4 / 5, m + d / 4 });
				}
			}
		} finally {
			gc.dispose();
			key.dispose();
			blue.dispose();
			gray.dispose();
		}
		ImageData data = image.getImageData();
		// The palette's pixel value for KEY becomes the transparent pixel, and the result is a new
		// Image built from this data.
		data.transparentPixel = data.palette.getPixel(KEY);
		image.dispose();
		return new Image(display, data);
	}
}
