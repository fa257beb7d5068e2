/*
 * Shows a message above an indeterminate bar while work runs elsewhere. The closed flag links
 * close() and open(): if close() has already run, open() returns 0 at once instead of showing the
 * dialog.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.ColorConstants;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 等待对话框：显示提示和滚动进度条。open() 阻塞，直到后台任务在界面线程上调用 close()；
 * 若 close() 先于 open() 调用，open() 直接返回。
 */
public class ProgressDialog extends EDialog {
	private final String message;
	/**
	 * Set by close() and never reset, so after any close this instance no longer opens.
	 */
	private boolean closed;

	public ProgressDialog(Shell parentShell, String message) {
		super(parentShell);
		this.message = message == null ? "" : message;
		setTitle(this.message);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 20;
		layout.marginHeight = 15;
		layout.verticalSpacing = 12;
		container.setLayout(layout);

		Label label = new Label(container, SWT.WRAP | SWT.CENTER);
		// The label grabs vertical space and sits at the bottom of its half, while the bar sits at
		// the top of its half, so the two meet in the middle.
		GridData labelData = new GridData(SWT.FILL, SWT.END, true, true, 1, 1);
		labelData.widthHint = 200;
		label.setLayoutData(labelData);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		label.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label.setText(message);

		ProgressBar bar = new ProgressBar(container, SWT.HORIZONTAL | SWT.INDETERMINATE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 1, 1));
		return container;
	}

	@Override
	public int open() {
		if (closed) {
			return 0;
		}
		return super.open();
	}

	@Override
	public boolean close() {
		closed = true;
		return super.close();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(420, 170);
	}
}
