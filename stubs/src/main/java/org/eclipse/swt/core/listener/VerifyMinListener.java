// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyMinListener: empty, or a number
// strictly greater than min.
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;

public class VerifyMinListener extends VerifyRule {

	private final int min;
	private final String message;

	public VerifyMinListener(int min, String message) {
		this.min = min;
		this.message = message;
	}

	@Override
	public String check(String text) {
		if (text.trim().isEmpty()) {
			return null;
		}
		BigDecimal value = number(text);
		return value != null && value.compareTo(BigDecimal.valueOf(min)) > 0 ? null : message;
	}
}
