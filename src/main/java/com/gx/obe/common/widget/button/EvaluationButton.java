/*
 * A coloured action button for the bottom bar: white text on a blue rounded fill that turns orange
 * when active, with getText answered from a copy kept locally.
 */
package com.gx.obe.common.widget.button;

import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.widgets.Composite;

/**
 * 底部操作栏的彩色按钮（保存、提交等）；setBackgroundColor 可改底色。
 * 禁用时仍收到鼠标事件，调用方先检查 getEnabled()。
 */
public class EvaluationButton extends ImageButton {
	/**
	 * Copy of the last text given to setText; it starts empty and is never null.
	 */
	private String text = "";

	/**
	 * @param style SWT.NONE 或 SWT.CHECK（外观相同）
	 */
	public EvaluationButton(Composite parent, int style) {
		super(parent, SWT.CENTER);
		setTopMargin(6);
		setBottomMargin(6);
		setLeftMargin(14);
		setRightMargin(14);
		setArcWidth(6);
		setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setBackgroundColor(SWTResourceManager.getColor(60, 138, 226));
		setActiveBgColor(SWTResourceManager.getColor(255, 153, 0));
		setActiveForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}

	@Override
	public void setText(String text) {
		// Null is stored as empty so getText never returns null, while the raw argument still goes
		// to the superclass.
		this.text = text == null ? "" : text;
		super.setText(text);
	}

	public String getText() {
		return text;
	}
}
