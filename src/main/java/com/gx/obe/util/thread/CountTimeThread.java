/*
 * Runs a countdown on a daemon thread. The constructor fixes the deadline and the offset between
 * the given current time and the local clock, and start launches runCount once. runCount calls
 * countTime about once a second with the remaining time split into digits by split, then finish
 * when time is up. The volatile thread field is the shared stop signal: the loop runs only while
 * it still points at its own thread.
 */
package com.gx.obe.util.thread;

import java.util.Date;

/**
 * 倒计时线程：每秒把剩余时间交给回调，到截止时间时调用一次 finish。
 * 回调在本计时线程中执行，需要操作界面的回调自己切换到 UI 线程。
 */
public class CountTimeThread {

	/**
	 * 倒计时回调
	 */
	public static abstract class CountTime {

		/** 剩余时间拆分成的位数 */
		private final int partCount;

		/**
		 * @param partCount 剩余时间的位数：末两位为秒、再两位为分，其余为小时（6 即 HHmmss，每位一个数字）
		 */
		public CountTime(int partCount) {
			// Values under 4 are raised to 4 so there is always room for the minute and second
			// digits.
			this.partCount = Math.max(4, partCount);
		}

		public int getPartCount() {
			return partCount;
		}

		/** 每秒调用一次，countDownTime 为剩余时间的各位数字，如 01:29:59 为 {"0","1","2","9","5","9"} */
		public abstract void countTime(String[] countDownTime);

		/** 到截止时间时调用一次 */
		public abstract void finish();
	}

	private final long deadline;
	/** 传入的当前时间与本机时间之差（传入的时间可能是服务器时间） */
	private final long clockOffset;
	private final CountTime countTime;
	private volatile Thread thread;

	/**
	 * @param now 当前时间（如服务器时间）；null 时用本机时间
	 * @param deadline 截止时间；null 时立即结束
	 * @param countTime 回调
	 */
	public CountTimeThread(Date now, Date deadline, CountTime countTime) {
		long local = System.currentTimeMillis();
		this.clockOffset = now == null ? 0 : now.getTime() - local;
		// With no deadline the end is the adjusted current time, so the first pass finds nothing
		// left and calls finish.
		this.deadline = deadline == null ? local + clockOffset : deadline.getTime();
		this.countTime = countTime;
	}

	/** 开始计时 */
	public synchronized void start() {
		if (thread != null) {
			return;
		}
		Thread t = new Thread(this::runCount, "CountTimeThread");
		t.setDaemon(true);
		thread = t;
		t.start();
	}

	/** 停止计时，之后不再回调 */
	public synchronized void stop() {
		Thread t = thread;
		thread = null;
		// A callback calling stop on the timer thread is not interrupted; clearing the field alone
		// ends its loop.
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
		}
	}

	private void runCount() {
		Thread self = Thread.currentThread();
		while (thread == self) {
			long remaining = deadline - (System.currentTimeMillis() + clockOffset);
			if (remaining <= 0) {
				countTime.countTime(split(0));
				thread = null;
				countTime.finish();
				return;
			}
			countTime.countTime(split(remaining));
			// 等到下一个整秒
			long sleep = remaining % 1000 == 0 ? 1000 : remaining % 1000;
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 剩余毫秒数（向上取整到秒）拆分为各位数字 */
	private String[] split(long remainingMillis) {
		int n = countTime.getPartCount();
		// Rounds up, so 1 ms left still shows one second; hours too large for n-4 digits are
		// capped, e.g. n=6 shows at most 99:59:59.
		long totalSeconds = (remainingMillis + 999) / 1000;
		long hours = totalSeconds / 3600;
		long maxHours = (long) Math.pow(10, n - 4) - 1;
		if (hours > maxHours) {
			hours = maxHours;
			totalSeconds = hours * 3600 + 59 * 60 + 59;
		}
		String hoursText = n > 4 ? String.format("%0" + (n - 4) + "d", hours) : "";
		String text = hoursText + String.format("%02d%02d", totalSeconds / 60 % 60, totalSeconds % 60);
		String[] parts = new String[n];
		for (int i = 0; i < n; i++) {
			parts[i] = String.valueOf(text.charAt(i));
		}
		return parts;
	}
}
