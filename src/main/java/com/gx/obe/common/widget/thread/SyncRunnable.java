/*
 * Runs threadRun on whatever thread calls run, then posts asyncExec to the default display. The UI
 * half is skipped if the owner is null or disposed. It is checked again when the posted code runs,
 * because by then the owner may be disposed or the SyncThread stopped.
 */
package com.gx.obe.common.widget.thread;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * 先在后台执行 {@link #threadRun()}，再回到界面线程执行 {@link #asyncExec()}；
 * 所属控件已释放或所在的 SyncThread 已被停止时跳过界面部分。
 */
public abstract class SyncRunnable implements SyncThread.Runnable {
	private final Control owner;
	/** 执行本任务的 SyncThread（由其 start() 设置） */
	volatile SyncThread syncThread;

	public SyncRunnable(Control owner) {
		this.owner = owner;
	}

	/** 后台工作 */
	public abstract void threadRun();

	/** 界面线程上的收尾工作 */
	public abstract void asyncExec();

	/** 所属控件 */
	public Control getOwner() {
		return owner;
	}

	@Override
	public void run() {
		threadRun();
		if (owner == null || owner.isDisposed()) {
			return;
		}
		Display.getDefault().asyncExec(new java.lang.Runnable() {
			public void run() {
				SyncThread thread = syncThread;
				if (!owner.isDisposed() && (thread == null || !thread.stopped)) {
					SyncRunnable.this.asyncExec();
				}
			}
		});
	}
}
