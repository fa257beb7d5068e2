// Stands in for the vendor KTable's LinkCellRenderer (de.kupzog.ktable.renderers); no registry serves it.
package de.kupzog.ktable.renderers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.graphics.TextStyle;

/** A body cell whose text looks like a link: blue and underlined, wrapped at the cell width. */
public class LinkCellRenderer extends DefaultCellRenderer {

	private static final Color LINK = new Color(0, 102, 204);

	@Override
	protected boolean isWrap() {
		return true;
	}

	@Override
	protected Color defaultForeground() {
		return LINK;
	}

	@Override
	protected void prepareLayout(TextLayout layout, Font layoutFont, String text, int width, int swtAlignment) {
		super.prepareLayout(layout, layoutFont, text, width, swtAlignment);
		TextStyle style = new TextStyle();
		style.underline = true;
		layout.setStyle(style, 0, text.length() - 1);
	}
}
