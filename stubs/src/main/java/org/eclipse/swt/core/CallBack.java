// Stands in for the vendor toolkit's org.eclipse.swt.core.CallBack: a callback whose methods all do nothing
// until a caller overrides one. The caller chooses the thread; receivers marshal to the UI thread themselves.
package org.eclipse.swt.core;

public class CallBack {

	/** 无参回调 */
	public void callBack() {
	}

	/** 带结果的回调：ok 为成功标志，data 为附带的数据 */
	public void callBack(boolean ok, Object data) {
	}

	/** 回传一个对象（如保存后的评标步骤） */
	public void callBackObject(Object object) {
	}

	/** 回传进度或提示文字 */
	public void callBackString(String message) {
	}

	/** 工作结束 */
	public void after() {
	}
}
