// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyMaxListener: empty, or a number
// strictly less than max.
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;

public class VerifyMaxListener extends VerifyRule {

	private final int max;
	private final String message;

	public VerifyMaxListener(int max, String message) {
		this.max = max;
		this.message = message;
	}

	@Override
	public String check(String text) {
		if (text.trim().isEmpty()) {
			return null;
		}
		BigDecimal value = number(text);
		return value != null && value.compareTo(BigDecimal.valueOf(max)) < 0 ? null : message;
	}
}
