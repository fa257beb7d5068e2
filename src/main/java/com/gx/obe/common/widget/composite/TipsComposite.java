/*
 * A vertical list of wrapping tip labels. Each label records whether it was given its own colour
 * or font. setForeground and setFont on the composite then update only the labels without their
 * own, and each change lays out this composite and its parent again because wrapped heights
 * change.
 */
package com.gx.obe.common.widget.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 多行提示区：每条提示一行（自动换行），可单独指定颜色和字体
 */
public class TipsComposite extends Composite {
	private static final String OWN_COLOR = "ownColor";
	private static final String OWN_FONT = "ownFont";

	public TipsComposite(Composite parent, int style) {
		// SWT.WRAP is removed from the composite's own style; wrapping belongs to the labels,
		// which are always created with it.
		super(parent, style & ~SWT.WRAP);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 3;
		setLayout(layout);
		setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	/**
	 * 添加一条提示（默认颜色和字体）
	 */
	public void addTips(String tips) {
		addTips(tips, null, null);
	}

	/**
	 * 添加一条提示
	 * @param color 文字颜色，null 用默认
	 * @param font  字体，null 用默认
	 */
	public void addTips(String tips, Color color, Font font) {
		Label label = new Label(this, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		data.widthHint = 100;
		label.setLayoutData(data);
		label.setText(tips == null ? "" : tips);
		label.setForeground(color != null ? color : getForeground());
		label.setFont(font != null ? font : getFont());
		// Example: addTips(t, red, null) stores ownColor true and ownFont false, so a later
		// setFont changes this label but setForeground does not.
		label.setData(OWN_COLOR, color != null);
		label.setData(OWN_FONT, font != null);
		refreshLayout();
	}

	/**
	 * 清空提示
	 */
	public void clear() {
		for (Control control : getChildren()) {
			control.dispose();
		}
		refreshLayout();
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		for (Control control : getChildren()) {
			if (!Boolean.TRUE.equals(control.getData(OWN_COLOR))) {
				control.setForeground(color);
			}
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		for (Control control : getChildren()) {
			if (!Boolean.TRUE.equals(control.getData(OWN_FONT))) {
				control.setFont(font);
			}
		}
		refreshLayout();
	}

	private void refreshLayout() {
		layout(true);
		// The parent is laid out as well, so it can make room for the new height.
		if (getParent() != null) {
			getParent().layout(true);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
