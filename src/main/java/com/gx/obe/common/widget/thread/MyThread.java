package com.gx.obe.common.widget.thread;

/**
 * 可协作停止的后台线程：子类只在 {@link #thread} 非空时上报结果。
 */
public abstract class MyThread implements Runnable {
	/** 当前运行线程；stop() 将其置空作为停止信号 */
	protected volatile Thread thread;

	public MyThread() {
	}

	/**
	 * 在新线程中启动
	 */
	public void start() {
		thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * 请求停止（协作式）
	 */
	public void stop() {
		thread = null;
	}
}
