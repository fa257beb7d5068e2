/*
 * SWT image button styled as a cleaning-item tab that shows a check mark image after
 * setComplate(true). The check image is created on first need, reused on later toggles, and
 * disposed with the button through a Dispose listener.
 */
package com.gx.obe.common.widget.button;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * 清标项标签：选中时高亮，完成的项前面显示一个勾。
 */
public class CleanItemButton extends ImageButton {
	private Image doneImage;

	public CleanItemButton(Composite parent, int style) {
		// The style argument is ignored; the button is always created with SWT.CENTER.
		super(parent, SWT.CENTER);
		setTopMargin(6);
		setBottomMargin(6);
		setLeftMargin(12);
		setRightMargin(12);
		setArcWidth(4);
		setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		setForeground(ColorConstants.FONT_BLACK_COLOR);
		setBorderColor(ColorConstants.BORDER_LINE_COLOR);
		setActiveBorderColor(SWTResourceManager.getColor(60, 138, 226));
		setActiveForeground(SWTResourceManager.getColor(60, 138, 226));
		setSelectionBgColor(SWTResourceManager.getColor(60, 138, 226));
		setSelectionForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		addListener(SWT.Dispose, e -> {
			if (doneImage != null) {
				doneImage.dispose();
			}
		});
	}

	/**
	 * 标记是否已完成
	 */
	public void setComplate(boolean complate) {
		if (complate && doneImage == null) {
			doneImage = ToggleImages.create(getDisplay(), 14, false, true);
		}
		// Passing null only removes the image from the button; the image is kept for reuse and
		// freed only by the Dispose listener.
		setImage(complate ? doneImage : null);
		if (getParent() != null) {
			// The parent is laid out again so that siblings follow the change in the button's
			// content.
			getParent().layout();
		}
	}
}
