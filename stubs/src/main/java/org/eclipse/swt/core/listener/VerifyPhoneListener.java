// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyPhoneListener: empty, a mobile
// number (11 digits starting with 1) or a landline such as 0771-1234567 (optional extension).
package org.eclipse.swt.core.listener;

public class VerifyPhoneListener extends VerifyRule {

	private final String message;

	public VerifyPhoneListener(String[] messages) {
		this.message = first(messages);
	}

	@Override
	public String check(String text) {
		String s = text.trim();
		if (s.isEmpty() || s.matches("1\\d{10}") || s.matches("(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?")) {
			return null;
		}
		return message;
	}
}
