/*
 * Builds a translucent, borderless tool shell with a wrapped message above an indeterminate
 * progress bar; the caller sizes, places and opens it.
 */
package com.gx.obe.common.widget.shell;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 打开文件时盖在文档区上方的提示层
 */
public class OpenFileTipsShell extends Shell {

	/**
	 * @param parent 所属窗口
	 * @param tips   提示文字，null 时为“正在打开文件，请稍候...”
	 */
	public OpenFileTipsShell(Shell parent, String tips) {
		super(parent, SWT.NO_TRIM | SWT.TOOL);
		GridLayout layout = new GridLayout(1, false);
		setLayout(layout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_FORCE);

		Label label = new Label(this, SWT.CENTER | SWT.WRAP);
		// The label sits at the bottom of its cell and the bar at the top of its own; both cells
		// take the spare vertical space, so the pair meets in the middle.
		label.setLayoutData(new GridData(SWT.FILL, SWT.END, true, true, 1, 1));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label.setText(tips == null ? "正在打开文件，请稍候..." : tips);

		ProgressBar bar = new ProgressBar(this, SWT.HORIZONTAL | SWT.INDETERMINATE);
		GridData barData = new GridData(SWT.CENTER, SWT.BEGINNING, true, true, 1, 1);
		barData.widthHint = 240;
		bar.setLayoutData(barData);
		// An alpha of 230 out of 255 lets the window underneath show through slightly.
		setAlpha(230);
	}

	@Override
	protected void checkSubclass() {
	}
}
