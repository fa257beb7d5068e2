// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyMaxEqListener: empty, or a number
// not greater than max (inclusive).
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;

public class VerifyMaxEqListener extends VerifyRule {

	private final BigDecimal max;

	public VerifyMaxEqListener(Number max) {
		this.max = new BigDecimal(max.toString());
	}

	@Override
	public String check(String text) {
		if (text.trim().isEmpty()) {
			return null;
		}
		BigDecimal value = number(text);
		if (value == null) {
			return "请输入正确的数值！";
		}
		return value.compareTo(max) <= 0 ? null : "输入值不能大于" + max.stripTrailingZeros().toPlainString() + "！";
	}
}
