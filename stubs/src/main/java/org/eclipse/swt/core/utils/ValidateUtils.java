// Stands in for the vendor toolkit's org.eclipse.swt.core.utils.ValidateUtils: checks the Verify*Listener rules
// added to the Texts under a composite, warning about the first one that fails.
package org.eclipse.swt.core.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.VerifyRule;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class ValidateUtils {

	/**
	 * 依次检查 root 下（递归）所有可见 Text 上的校验规则（按添加顺序）；第一条不通过的规则给出警告、让该输入框获得焦点，
	 * 并返回 false。全部通过返回 true。
	 */
	public static boolean checkInput(Composite root) {
		for (Control child : root.getChildren()) {
			if (child instanceof Text && child.isVisible()) {
				Text text = (Text) child;
				for (VerifyRule rule : text.getTypedListeners(SWT.Verify, VerifyRule.class).toArray(VerifyRule[]::new)) {
					String message = rule.check(text.getText());
					if (message != null) {
						MessageDialog.openWarning(text.getShell(), message);
						if (!text.isDisposed()) {
							text.setFocus();
						}
						return false;
					}
				}
			} else if (child instanceof Composite && !checkInput((Composite) child)) {
				return false;
			}
		}
		return true;
	}
}
