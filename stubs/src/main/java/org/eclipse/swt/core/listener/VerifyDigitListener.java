// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyDigitListener: digits only (after
// trim). The flag, read here as "may be empty", lets an empty text pass.
package org.eclipse.swt.core.listener;

public class VerifyDigitListener extends VerifyRule {

	private final boolean allowEmpty;
	private final String message;

	public VerifyDigitListener(boolean allowEmpty, String message) {
		this.allowEmpty = allowEmpty;
		this.message = message;
	}

	@Override
	public String check(String text) {
		String s = text.trim();
		if (s.isEmpty()) {
			return allowEmpty ? null : message;
		}
		return s.matches("\\d+") ? null : message;
	}
}
