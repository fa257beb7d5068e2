// Stands in for the vendor toolkit's org.eclipse.swt.core.widgets.BigButton: a larger EButton drawn as a solid
// blue button with white text. Clicks arrive through addMouseListener, also while disabled.
package org.eclipse.swt.core.widgets;

import org.eclipse.swt.widgets.Composite;

public class BigButton extends EButton {

	public BigButton(Composite parent, int style) {
		super(parent, style);
		filled = true;
		setLeftMargin(24);
		setRightMargin(24);
		setMinWidth(120);
	}
}
