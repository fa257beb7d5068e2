// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyRequiredListener: the Text it is
// added to must not be empty (after trim); the message is messages[0].
package org.eclipse.swt.core.listener;

import org.eclipse.swt.widgets.Text;

public class VerifyRequiredListener extends VerifyRule {

	private final String message;

	/** text 为调用方传入的输入框；检查的是加了本规则的那个输入框的内容 */
	public VerifyRequiredListener(Text text, String[] messages) {
		this.message = first(messages);
	}

	@Override
	public String check(String text) {
		return text.trim().isEmpty() ? message : null;
	}
}
