/*
 * An icon button for the dark left toolbar: white text, small rounded corners, an orange active
 * background and the skin selection colour when selected.
 */
package com.gx.obe.common.widget.button;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * 左侧深色工具栏中的图标按钮（与左侧组按钮同样外观）
 */
public class EvalLeftButton extends ImageButton {
	/** 左侧工具栏背景色 */
	public static Color BG = ColorConstants.SKIN_BG;

	/**
	 * @param style 不使用，按钮总是居中显示
	 */
	public EvalLeftButton(Composite parent, int style) {
		super(parent, SWT.CENTER);
		setTopMargin(3);
		setBottomMargin(3);
		setLeftMargin(5);
		setRightMargin(5);
		setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setActiveBgColor(SWTResourceManager.getColor(255, 153, 0));
		setActiveForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Only the selection background is set here, so selected text keeps the white foreground
		// set above.
		setSelectionBgColor(ColorConstants.SKIN_SELECTION_BG);
		setArcWidth(6);
	}
}
