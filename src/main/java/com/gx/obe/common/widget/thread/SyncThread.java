/*
 * Runs a task on a named daemon thread and, when the task is a SyncRunnable, hands it this object
 * and shows the wait cursor on its owner control until the task ends. Cursor changes are posted to
 * the default Display through asyncExec, so the busy step and the restore step run in that order
 * on the UI thread.
 */
package com.gx.obe.common.widget.thread;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * 在后台线程中执行任务。任务为 {@link SyncRunnable} 时，运行期间所属控件显示等待光标；等待提示作为线程名。
 * stop() 只置 {@link #finish} 标志，任务自行检查后结束（例如下载时据此取消）。
 */
public class SyncThread {

	/** 后台任务 */
	public interface Runnable {
		void run();
	}

	/** 已停止或已结束 */
	public volatile boolean finish = false;
	/** 已被 stop() 停止 */
	volatile boolean stopped = false;

	private final Runnable runnable;
	private volatile String message;
	/** 等待前所属控件的光标（界面线程访问） */
	private Cursor savedCursor;

	public SyncThread(Runnable runnable) {
		this.runnable = runnable;
	}

	/**
	 * 设置等待提示（在 start 之前调用）
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 设置等待提示
	 */
	public void showMessage(String message) {
		setMessage(message);
	}

	/**
	 * 启动
	 */
	public void start() {
		// Both flags are cleared on each start, so a stopped or finished instance reads as running
		// again.
		finish = false;
		stopped = false;
		if (runnable instanceof SyncRunnable) {
			((SyncRunnable) runnable).syncThread = this;
		}
		final Control owner = runnable instanceof SyncRunnable ? ((SyncRunnable) runnable).getOwner() : null;
		showBusy(owner, true);
		Thread thread = new Thread(new java.lang.Runnable() {
			public void run() {
				try {
					runnable.run();
				} finally {
					finish = true;
					showBusy(owner, false);
				}
			}
		}, message != null ? message : "SyncThread");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 请求停止
	 */
	public void stop() {
		stopped = true;
		finish = true;
	}

	/** 所属控件上显示等待光标，结束后恢复原来的光标 */
	private void showBusy(final Control owner, final boolean busy) {
		if (owner == null || owner.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(new java.lang.Runnable() {
			public void run() {
				// Checked again because the control can be disposed between posting and running.
				if (owner.isDisposed()) {
					return;
				}
				if (busy) {
					savedCursor = owner.getCursor();
					owner.setCursor(owner.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
				} else {
					owner.setCursor(savedCursor);
				}
			}
		});
	}
}
