/*
 * Shows lines sent from a background task on any thread while an indeterminate bar runs. Lines
 * that arrive before the text widget exists wait in pending. createDialogArea publishes the widget
 * and drains the buffer under the same lock, so each line is either buffered or posted to the UI
 * thread through runOnUi. On after(), the callback sets finished and swaps the bar for a done
 * label. open() and close() share a closed flag, so a dialog closed before opening is never shown.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.message.Messages;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 消息查看对话框：逐行显示后台任务的消息。showMessage 和 getCallBack() 返回的回调可在任意线程调用；
 * 打开前收到的消息在打开时显示。任务结束（CallBack.after()）后进度条停止。
 */
public class MessageViewDialog extends EDialog {
	/**
	 * Its monitor also guards the assignment of messageText, which is what makes the hand-over
	 * from buffering to posting atomic.
	 */
	private final List<String> pending = new ArrayList<String>();
	private final CallBack callBack;
	private Text messageText;
	private ProgressBar progressBar;
	private Label stateLabel;
	/**
	 * volatile because after() writes it on the task thread while createDialogArea reads it on the
	 * UI thread.
	 */
	private volatile boolean finished;
	/**
	 * Never reset, so once this instance is closed, later open() calls return without showing it.
	 */
	private boolean closed;

	/**
	 * @param parentShell 父窗口
	 * @param style       保留的样式参数（-1 或 SWT.NONE）
	 */
	public MessageViewDialog(Shell parentShell, int style) {
		super(parentShell);
		callBack = new CallBack() {
			@Override
			public void callBackString(String message) {
				showMessage(message);
			}

			@Override
			public void after() {
				finished = true;
				runOnUi(new Runnable() {
					public void run() {
						showFinished();
					}
				});
			}
		};
	}

	/**
	 * 交给后台任务的回调：callBackString 显示消息，after 表示结束
	 */
	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * 追加一行消息（任意线程）
	 */
	public void showMessage(final String message) {
		final String line = message == null ? "" : message;
		synchronized (pending) {
			// A line can't slip in after the drain and be lost, because this null test and the add
			// share the lock used when messageText is published.
			if (messageText == null) {
				pending.add(line);
				return;
			}
		}
		runOnUi(new Runnable() {
			public void run() {
				append(line);
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		Text text = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		text.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		text.setForeground(ColorConstants.FONT_BLACK_COLOR);

		progressBar = new ProgressBar(container, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stateLabel = new Label(container, SWT.NONE);
		stateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stateLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		((GridData) stateLabel.getLayoutData()).exclude = true;
		stateLabel.setVisible(false);

		EButton closeButton = new EButton(container, SWT.NONE);
		closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		closeButton.setText(Messages.Button_close);
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});

		List<String> lines;
		synchronized (pending) {
			messageText = text;
			lines = new ArrayList<String>(pending);
			pending.clear();
		}
		for (String line : lines) {
			append(line);
		}
		// Covers after() arriving before the widgets existed; its showFinished call returned early
		// then because progressBar was still null.
		if (finished) {
			showFinished();
		}
		return container;
	}

	private void append(String line) {
		// A queued line can run after the dialog is disposed; it is then dropped.
		if (messageText == null || messageText.isDisposed()) {
			return;
		}
		// The delimiter goes only between lines, so the text never starts with an empty line.
		if (messageText.getCharCount() > 0) {
			messageText.append(Text.DELIMITER);
		}
		messageText.append(line);
	}

	private void showFinished() {
		if (progressBar == null || progressBar.isDisposed()) {
			return;
		}
		((GridData) progressBar.getLayoutData()).exclude = true;
		progressBar.setVisible(false);
		((GridData) stateLabel.getLayoutData()).exclude = false;
		stateLabel.setVisible(true);
		stateLabel.setText("处理完成");
		// The exclude flags take effect only on a new layout pass, so the label moves into the
		// bar's place only after this call.
		stateLabel.getParent().layout();
	}

	private void runOnUi(Runnable runnable) {
		Display display = Display.getDefault();
		if (display.isDisposed()) {
			return;
		}
		// On the UI thread the work runs at once; from other threads it is queued with asyncExec,
		// and nothing runs once the display is disposed.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	@Override
	public int open() {
		// 后台任务在打开前已要求关闭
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
		return new Point(560, 380);
	}
}
