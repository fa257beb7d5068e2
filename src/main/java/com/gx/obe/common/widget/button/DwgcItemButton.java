/*
 * A rectangular tab button for unit-project detail pages, with margins, font and colours fixed in
 * the constructor and a blue background with white text when selected.
 */
package com.gx.obe.common.widget.button;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.widgets.Composite;

/**
 * 单位工程明细的页签按钮（直角）
 */
public class DwgcItemButton extends ImageButton {

	public DwgcItemButton(Composite parent, int style) {
		// The style argument is not passed on, so the text is always centred whatever the caller
		// asks for.
		super(parent, SWT.CENTER);
		setTopMargin(6);
		setBottomMargin(6);
		setLeftMargin(12);
		setRightMargin(12);
		setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		setForeground(ColorConstants.FONT_BLACK_COLOR);
		setBackgroundColor(ColorConstants.SEP_LIGHT_COLOR);
		setActiveForeground(SWTResourceManager.getColor(60, 138, 226));
		setSelectionBgColor(SWTResourceManager.getColor(60, 138, 226));
		setSelectionForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}
}
