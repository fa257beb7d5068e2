/*
 * A title bar whose grid starts with one column, holding a bold title that takes the spare width.
 * Each addELink adds a column and a right-aligned link, so the links line up to the right of the
 * title in the order they are added.
 */
package com.gx.obe.common.widget.composite;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 标题栏：左侧标题，右侧功能链接
 */
public class TitleComposite extends Composite {
	private final Label titleLabel;

	public TitleComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		setLayout(layout);
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		titleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		titleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		titleLabel.setText(title == null ? "" : title);
		layout();
	}

	/**
	 * 在右侧添加功能链接（调用方设置文字、图标后重新布局）
	 * @param functionCode 功能编码，保存在链接的 "FUNCTION" 数据中（供菜单权限使用）
	 */
	public ELink addELink(String functionCode) {
		GridLayout layout = (GridLayout) getLayout();
		// The column count grows before the link is created, which keeps every link on the title's
		// row instead of starting a new grid row.
		layout.numColumns++;
		ELink link = new ELink(this, SWT.NONE);
		link.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		link.setData("FUNCTION", functionCode);
		return link;
	}

	@Override
	protected void checkSubclass() {
	}
}
