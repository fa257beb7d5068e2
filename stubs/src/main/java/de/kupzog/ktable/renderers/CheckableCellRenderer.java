// Stands in for the vendor KTable's CheckableCellRenderer (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/** Draws a check box from Boolean content ("true"/"false" too); other content is drawn as text. */
public class CheckableCellRenderer extends DefaultCellRenderer {

	private static final int BOX = 13;
	private static final Color BOX_BORDER = new Color(120, 130, 145);
	private static final Color CHECK = new Color(40, 100, 200);

	@Override
	protected void drawContent(GC gc, Rectangle area, Object content, int align) {
		Boolean checked = checkedValue(content);
		if (checked == null) {
			super.drawContent(gc, area, content, align);
			return;
		}
		int x = left(area, BOX, align);
		int y = top(area, BOX, align);
		gc.setBackground(BODY_BACKGROUND);
		gc.fillRectangle(x, y, BOX, BOX);
		gc.setForeground(BOX_BORDER);
		gc.drawRectangle(x, y, BOX - 1, BOX - 1);
		if (checked) {
			gc.setForeground(CHECK);
			gc.setLineWidth(2);
			gc.drawPolyline(new int[] { x + 3, y + 6, x + 5, y + 9, x + 10, y + 3 });
			gc.setLineWidth(1);
		}
	}

	@Override
	public int getOptimalWidth(GC gc, Object content, Image image) {
		return checkedValue(content) != null ? BOX + 2 * PADDING_X + 2 : super.getOptimalWidth(gc, content, image);
	}

	/** The Boolean the content stands for, or null when it is not a check value. */
	static Boolean checkedValue(Object content) {
		if (content instanceof Boolean) {
			return (Boolean) content;
		}
		if (content instanceof String) {
			String s = ((String) content).trim();
			if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
				return Boolean.valueOf(s);
			}
		}
		return null;
	}
}
