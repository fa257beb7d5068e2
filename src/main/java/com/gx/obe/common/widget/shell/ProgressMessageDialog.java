/*
 * Collects progress lines from a background task and shows them coloured by level, then replaces
 * the progress bar with a result label. Messages that arrive before the dialog area exists are
 * buffered in pending under its lock and replayed once messageText is set; later messages are run
 * on the UI thread. finish stores the result in a volatile field, so a task that ends before open
 * still has its result shown, triggered from createDialogArea.
 */
package com.gx.obe.common.widget.shell;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.listener.ProgressMessageListener;
import com.gx.obe.message.Messages;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.LoadingAdatper;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 后台任务进度对话框。后台任务通过 {@link ProgressMessageListener} 报告消息和结束（可在任意线程调用）。
 * open() 阻塞到对话框关闭。结束时先调用 LoadingAdatper.finish，再按设置关闭：
 * 成功且 closeOnSuccess 时立即关闭；设置了倒计时的，成功或强制关闭时倒计时结束后关闭；其余情况留给用户关闭。
 */
public class ProgressMessageDialog extends EDialog implements ProgressMessageListener {
	private final boolean closeOnSuccess;
	private final LoadingAdatper adatper;
	/**
	 * Each entry is {message, level}; the list's monitor guards it together with the first
	 * assignment of messageText.
	 */
	private final List<Object[]> pending = new ArrayList<Object[]>();
	private int countDownTime;
	private boolean forceClose;
	private boolean operateVisible = true;

	private StyledText messageText;
	private ProgressBar progressBar;
	private Label stateLabel;
	private EButton closeButton;
	/**
	 * The result stays null until finish runs, and afterFinish reads it on the UI thread.
	 */
	private volatile Boolean result;
	/**
	 * close sets this, so a later open returns 0 without showing the dialog.
	 */
	private boolean closed;

	/**
	 * @param parentShell    父窗口
	 * @param closeOnSuccess 成功结束后是否立即关闭
	 * @param style          保留的样式参数（-1）
	 * @param adatper        结束回调，可为 null
	 */
	public ProgressMessageDialog(Shell parentShell, boolean closeOnSuccess, int style, LoadingAdatper adatper) {
		super(parentShell);
		this.closeOnSuccess = closeOnSuccess;
		this.adatper = adatper;
		setOperator(SWT.NONE);
	}

	/** 结束后倒计时若干秒再关闭（0 表示不倒计时） */
	public void setCountDownTime(int seconds) {
		this.countDownTime = seconds;
	}

	/** 失败时也自动关闭 */
	public void setForceClose(boolean forceClose) {
		this.forceClose = forceClose;
	}

	/** 是否显示关闭按钮 */
	public void setOperateVisible(boolean operateVisible) {
		this.operateVisible = operateVisible;
	}

	@Override
	public void message(final String msg, final int level) {
		// messageText is checked under the lock, so a message cannot slip in between the buffer
		// being copied and messageText being set.
		synchronized (pending) {
			if (messageText == null) {
				pending.add(new Object[] { msg, level });
				return;
			}
		}
		runOnUi(new Runnable() {
			public void run() {
				append(msg, level);
			}
		});
	}

	@Override
	public void finish(final boolean success) {
		if (adatper != null) {
			// The adapter is called on the caller's thread, before the UI shows the result.
			adatper.finish(success);
		}
		result = success;
		runOnUi(new Runnable() {
			public void run() {
				afterFinish();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 12;
		layout.marginHeight = 10;
		container.setLayout(layout);

		StyledText text = new StyledText(container, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		text.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		text.setForeground(ColorConstants.FONT_BLACK_COLOR);

		progressBar = new ProgressBar(container, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stateLabel = new Label(container, SWT.NONE);
		GridData stateData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		stateData.exclude = true;
		stateLabel.setLayoutData(stateData);
		stateLabel.setVisible(false);

		closeButton = new EButton(container, SWT.NONE);
		closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		closeButton.setText(Messages.Button_close);
		closeButton.setVisible(operateVisible);
		((GridData) closeButton.getLayoutData()).exclude = !operateVisible;
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (closeButton.getEnabled()) {
					close();
				}
			}
		});

		// messageText is published and the buffer drained in one locked block, so buffered lines
		// are appended before any line that comes later.
		List<Object[]> lines;
		synchronized (pending) {
			messageText = text;
			lines = new ArrayList<Object[]>(pending);
			pending.clear();
		}
		for (Object[] line : lines) {
			append((String) line[0], (Integer) line[1]);
		}
		// If finish has already run, afterFinish is deferred with asyncExec so it runs after the
		// shell is built.
		if (result != null) {
			// 任务在打开前已结束
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					afterFinish();
				}
			});
		}
		return container;
	}

	private void append(String msg, int level) {
		if (messageText == null || messageText.isDisposed()) {
			return;
		}
		// A newline goes only between lines. For example, with "abc" shown and msg "ok" at level
		// 1, the line is a newline plus "ok", start is 3, and the green range covers 3 characters.
		String line = (messageText.getCharCount() > 0 ? "\n" : "") + (msg == null ? "" : msg);
		int start = messageText.getCharCount();
		messageText.append(line);
		// Negative levels are red, positive levels green, and zero keeps the default foreground.
		Color color = level < 0 ? ColorConstants.FONT_RED_COLOR : level > 0 ? SWTResourceManager.getColor(40, 167, 69) : null;
		if (color != null) {
			messageText.setStyleRange(new StyleRange(start, line.length(), color, null));
		}
		// This scrolls so the last line is visible.
		messageText.setTopIndex(messageText.getLineCount() - 1);
	}

	/** 界面线程：显示结果并按设置关闭 */
	private void afterFinish() {
		if (getShell() == null || getShell().isDisposed() || result == null) {
			return;
		}
		boolean success = result;
		progressBar.setVisible(false);
		((GridData) progressBar.getLayoutData()).exclude = true;
		stateLabel.setVisible(true);
		((GridData) stateLabel.getLayoutData()).exclude = false;
		stateLabel.setForeground(success ? SWTResourceManager.getColor(40, 167, 69) : ColorConstants.FONT_RED_COLOR);
		stateLabel.setText(success ? "处理完成" : "处理失败");
		stateLabel.getParent().layout();
		// Auto close applies on success, with forceClose, or when there is no close button; a
		// countdown runs only in those cases.
		boolean autoClose = success || forceClose || !operateVisible;
		if (countDownTime > 0 && autoClose) {
			countDown(countDownTime, success);
		} else if (success && closeOnSuccess || forceClose) {
			close();
		} else if (!operateVisible) {
			// 没有关闭按钮时不能让用户无法关闭
			closeButton.setVisible(true);
			((GridData) closeButton.getLayoutData()).exclude = false;
			closeButton.getParent().layout();
		}
	}

	private void countDown(final int seconds, final boolean success) {
		if (getShell() == null || getShell().isDisposed()) {
			return;
		}
		// Each tick shows the remaining seconds and schedules the next one a second later.
		// Starting from 3, the label reads 3, 2, 1 and the dialog closes at 0, about three seconds
		// later.
		if (seconds <= 0) {
			close();
			return;
		}
		stateLabel.setText((success ? "处理完成，" : "处理失败，") + seconds + "秒后关闭");
		stateLabel.getParent().layout();
		getShell().getDisplay().timerExec(1000, new Runnable() {
			public void run() {
				countDown(seconds - 1, success);
			}
		});
	}

	private void runOnUi(Runnable runnable) {
		Display display = Display.getDefault();
		if (display.isDisposed()) {
			return;
		}
		// On the UI thread the runnable runs inline, which keeps the order of appended lines;
		// other threads post it asynchronously, and nothing runs once the display is disposed.
		if (display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.asyncExec(runnable);
		}
	}

	@Override
	public int open() {
		// Once close has run, open returns 0 without creating the shell again.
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
		return new Point(520, 320);
	}
}
