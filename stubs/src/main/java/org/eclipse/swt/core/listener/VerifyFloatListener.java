// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyFloatListener: empty or a number.
package org.eclipse.swt.core.listener;

public class VerifyFloatListener extends VerifyRule {

	private final String message;

	public VerifyFloatListener(String message) {
		this.message = message;
	}

	@Override
	public String check(String text) {
		return text.trim().isEmpty() || number(text) != null ? null : message;
	}
}
