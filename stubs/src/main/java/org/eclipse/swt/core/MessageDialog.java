// Stands in for the vendor toolkit's org.eclipse.swt.core.MessageDialog: modal message boxes with custom
// button labels (built on a plain Shell), plus a non-blocking toast (openShortMessage) safe from any thread.
package org.eclipse.swt.core;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MessageDialog {

	private static final String[] OK = { "确定" };
	private static final String[] OK_CANCEL = { "确定", "取消" };

	/** 确认框：按“确定”返回 true，按“取消”或关闭窗口返回 false */
	public static boolean openConfirm(Shell parent, String message) {
		return openConfirm(parent, "确认", message, OK_CANCEL);
	}

	/** 确认框：按第一个按钮返回 true，按第二个按钮或关闭窗口返回 false */
	public static boolean openConfirm(Shell parent, String title, String message, String[] buttons) {
		return open(parent, SWT.ICON_QUESTION, title, message, buttons) == 0;
	}

	public static void openWarning(Shell parent, String message) {
		openWarning(parent, "警告", message);
	}

	public static void openWarning(Shell parent, String title, String message) {
		open(parent, SWT.ICON_WARNING, title, message, OK);
	}

	/** 错误框，关闭后才返回 */
	public static void openError(Shell parent, String message) {
		open(parent, SWT.ICON_ERROR, "错误", message, OK);
	}

	public static void openInformation(Shell parent, String message) {
		openInformation(parent, "提示", message);
	}

	public static void openInformation(Shell parent, String title, String message) {
		open(parent, SWT.ICON_INFORMATION, title, message, OK);
	}

	/**
	 * 短消息：在活动窗口中央显示约 2 秒后自动消失，不阻塞，不抢焦点；可在任意线程调用。
	 */
	public static void openShortMessage(final String message) {
		Display display = Display.getCurrent();
		if (display == null) {
			Display.getDefault().asyncExec(() -> showToast(message));
		} else {
			showToast(message);
		}
	}

	private static void showToast(String message) {
		Display display = Display.getDefault();
		Shell active = display.getActiveShell();
		final Shell toast = active != null ? new Shell(active, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL)
				: new Shell(display, SWT.NO_TRIM | SWT.ON_TOP | SWT.TOOL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 20;
		layout.marginHeight = 12;
		toast.setLayout(layout);
		toast.setBackground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		Label label = new Label(toast, SWT.WRAP | SWT.CENTER);
		label.setBackground(toast.getBackground());
		label.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		label.setText(message == null ? "" : message);
		Point size = toast.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (size.x > 480) {
			size = toast.computeSize(480, SWT.DEFAULT);
		}
		toast.setSize(size);
		center(toast, active);
		toast.setAlpha(230);
		toast.setVisible(true);
		display.timerExec(2000, () -> {
			if (!toast.isDisposed()) {
				toast.dispose();
			}
		});
	}

	/** 模态消息框，返回所按按钮的下标；关闭窗口返回 -1 */
	private static int open(Shell parent, int icon, String title, String message, String[] buttons) {
		Display display = Display.getDefault();
		if (parent != null && parent.isDisposed()) {
			parent = null;
		}
		if (parent == null) {
			parent = display.getActiveShell();
		}
		int style = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL;
		final Shell shell = parent != null ? new Shell(parent, style) : new Shell(display, style);
		shell.setText(title == null ? "" : title);
		shell.setLayout(new GridLayout(2, false));

		Label iconLabel = new Label(shell, SWT.NONE);
		iconLabel.setImage(display.getSystemImage(icon));
		iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		Label text = new Label(shell, SWT.WRAP);
		text.setText(message == null ? "" : message);
		GridData textData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		textData.widthHint = Math.min(400, Math.max(200, text.computeSize(SWT.DEFAULT, SWT.DEFAULT).x));
		text.setLayoutData(textData);

		Composite buttonBar = new Composite(shell, SWT.NONE);
		buttonBar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		RowLayout rowLayout = new RowLayout();
		rowLayout.spacing = 8;
		buttonBar.setLayout(rowLayout);
		final int[] result = { -1 };
		for (int i = 0; i < buttons.length; i++) {
			final int index = i;
			Button button = new Button(buttonBar, SWT.PUSH);
			button.setText(buttons[i]);
			button.addListener(SWT.Selection, e -> {
				result[0] = index;
				shell.close();
			});
			if (i == 0) {
				shell.setDefaultButton(button);
			}
		}
		shell.pack();
		center(shell, parent);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return result[0];
	}

	private static void center(Shell shell, Shell over) {
		Rectangle area = over != null && over.isVisible() ? over.getBounds()
				: shell.getDisplay().getPrimaryMonitor().getClientArea();
		Point size = shell.getSize();
		shell.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}
}
