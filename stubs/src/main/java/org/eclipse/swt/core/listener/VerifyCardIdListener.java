// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.VerifyCardIdListener: empty, a 15-digit
// identity card number, or an 18-character one whose check character (GB 11643) is right.
package org.eclipse.swt.core.listener;

public class VerifyCardIdListener extends VerifyRule {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	private final String message;

	public VerifyCardIdListener(String message) {
		this.message = message;
	}

	@Override
	public String check(String text) {
		String s = text.trim().toUpperCase();
		if (s.isEmpty() || s.matches("\\d{15}")) {
			return null;
		}
		if (!s.matches("\\d{17}[\\dX]")) {
			return message;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (s.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11) == s.charAt(17) ? null : message;
	}
}
