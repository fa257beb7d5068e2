// Shared base of the vendor toolkit's Verify*Listener rules (org.eclipse.swt.core.listener). A rule is added
// with text.addVerifyListener(rule) and checked at save time by ValidateUtils.checkInput; typing is not filtered.
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

public abstract class VerifyRule implements VerifyListener {

	/** 检查文本：通过返回 null，不通过返回提示信息 */
	public abstract String check(String text);

	@Override
	public void verifyText(VerifyEvent e) {
	}

	/** 解析数字，不是数字时返回 null */
	static BigDecimal number(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String first(String[] messages) {
		return messages != null && messages.length > 0 ? messages[0] : "输入有误！";
	}
}
