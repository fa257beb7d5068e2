// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyMinEqListener: empty, or a number
// not less than min (inclusive).
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;

public class VerifyMinEqListener extends VerifyRule {

	private final BigDecimal min;

	public VerifyMinEqListener(Number min) {
		this.min = new BigDecimal(min.toString());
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
		return value.compareTo(min) >= 0 ? null : "输入值不能小于" + min.stripTrailingZeros().toPlainString() + "！";
	}
}
