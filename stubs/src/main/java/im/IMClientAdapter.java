// Stand-in for the outside instant-messaging client: records each notice in a local log instead of sending it.
package im;

import com.gx.utils.LocalLog;

/**
 * 即时消息客户端。这里没有消息服务器：通知写入 PRODUCT_ROOT/log/im-notice.log（时间、类型、内容、接收人）。
 */
public final class IMClientAdapter {
	private static final IMClientAdapter INSTANCE = new IMClientAdapter();

	private IMClientAdapter() {
	}

	public static IMClientAdapter getInstance() {
		return INSTANCE;
	}

	/**
	 * 发送通知。
	 * @param noticeType 通知类型，如 MY_TASK
	 * @param content 内容
	 * @param userId 接收人
	 */
	public void sendNoticeAction(String noticeType, String content, String userId) {
		LocalLog.append("im-notice.log", noticeType, content, userId);
	}
}
