// Stands in for the vendor toolkit's org.eclipse.swt.core.utils.MessageCallBack: forwards a worker's
// messages to a CallBack.
package org.eclipse.swt.core.utils;

import org.eclipse.swt.core.CallBack;

public class MessageCallBack {

	private final CallBack callBack;

	public MessageCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/** 文字交给 callBackString */
	public void callBackMsg(String message) {
		if (callBack != null) {
			callBack.callBackString(message);
		}
	}

	/** 文字交给 callBackString，成败标志连同文字再交给 callBack(boolean, Object) */
	public void callBackMsg(boolean ok, String message) {
		if (callBack != null) {
			callBack.callBackString(message);
			callBack.callBack(ok, message);
		}
	}

	/** 转给 callBack.after() */
	public void after() {
		if (callBack != null) {
			callBack.after();
		}
	}
}
