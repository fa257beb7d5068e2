/*
 * A rounded tab button for detail tabs such as cost items: it has a border line and no fill until
 * it is selected, and then it turns blue with white text.
 */
package com.gx.obe.common.widget.button;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.widgets.Composite;

/**
 * 费用项等明细的圆角页签按钮
 */
public class DwgcItemRoundButton extends ImageButton {

	public DwgcItemRoundButton(Composite parent, int style) {
		super(parent, SWT.CENTER);
		setTopMargin(4);
		setBottomMargin(4);
		setLeftMargin(12);
		setRightMargin(12);
		// An arc width of 20 gives the rounded corners; as with the square tab, the style argument
		// is ignored.
		setArcWidth(20);
		setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		setForeground(ColorConstants.FONT_BLACK_COLOR);
		setBorderColor(ColorConstants.BORDER_LINE_COLOR);
		setActiveForeground(SWTResourceManager.getColor(60, 138, 226));
		setSelectionBgColor(SWTResourceManager.getColor(60, 138, 226));
		setSelectionForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}
}
