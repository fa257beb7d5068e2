// Stands in for the vendor KTable's ButtonCellRenderer (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/** Draws the content as a button; a disabled renderer draws it greyed. */
public class ButtonCellRenderer extends DefaultCellRenderer {

	private static final Color BUTTON = new Color(64, 128, 214);
	private static final Color BUTTON_TEXT = new Color(255, 255, 255);
	private static final Color DISABLED = new Color(215, 218, 222);
	private static final Color DISABLED_TEXT = new Color(140, 140, 140);

	private boolean enable = true;

	/** One instance usually serves a whole column, so this greys every cell it draws. */
	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	protected void drawContent(GC gc, Rectangle area, Object content, int align) {
		String text = toText(content);
		if (text.isEmpty()) {
			return;
		}
		Point size = gc.textExtent(text);
		int width = Math.min(area.width, size.x + 16);
		int height = Math.min(area.height + 2, size.y + 6);
		int x = left(area, width, align);
		int y = top(area, height, align);
		gc.setBackground(enable ? BUTTON : DISABLED);
		gc.fillRoundRectangle(x, y, width, height, 6, 6);
		gc.setForeground(enable ? BUTTON_TEXT : DISABLED_TEXT);
		gc.drawText(text, x + (width - size.x) / 2, y + (height - size.y) / 2, true);
	}
}
