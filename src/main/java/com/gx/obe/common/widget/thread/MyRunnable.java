package com.gx.obe.common.widget.thread;

/**
 * 可协作停止的后台任务：子类在 run() 中检查 {@link #thread} 是否为 null，为 null 时结束。
 * 也可以直接作为 Runnable 交给线程池执行。
 */
public abstract class MyRunnable implements Runnable {
	/** 当前运行线程；stop() 将其置空作为停止信号 */
	protected volatile Thread thread;

	/** start() 创建的线程，stop() 后仍保留以便 join() 等待 */
	private volatile Thread worker;

	/**
	 * 在新线程中启动
	 */
	public void start() {
		thread = new Thread(this);
		thread.setDaemon(true);
		worker = thread;
		thread.start();
	}

	/**
	 * 请求停止（协作式）
	 */
	public void stop() {
		thread = null;
	}

	/**
	 * 等待线程结束
	 */
	public void join() {
		Thread t = thread != null ? thread : worker;
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
