// Part of the stand-ins for the outside CA/handwriting signature programs: a modal notice that the device is not here.
package com.gx.tools.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 签名设备提示窗口：说明要签什么、本机没有签名设备和宿主程序，关闭后返回。open() 阻塞到窗口关闭。
 */
public abstract class DeviceNoticeDialog {
	private final Shell parent;
	private String title;

	protected DeviceNoticeDialog(Shell parent, String title) {
		this.parent = parent;
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 提示内容 */
	protected abstract String getMessage();

	/**
	 * 打开并等到关闭。
	 * @return 总是 SWT.CANCEL（没有签名）
	 */
	public int open() {
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(title == null ? "" : title);
		shell.setLayout(new GridLayout(1, false));
		Label label = new Label(shell, SWT.WRAP);
		label.setText(getMessage());
		GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, true);
		labelData.widthHint = 420;
		label.setLayoutData(labelData);
		Button closeButton = new Button(shell, SWT.PUSH);
		closeButton.setText("关闭");
		closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		closeButton.addListener(SWT.Selection, event -> shell.close());
		shell.setDefaultButton(closeButton);
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return SWT.CANCEL;
	}
}
