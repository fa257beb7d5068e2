// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.IntegerInputListener: a KeyListener that lets
// only integers into a Text and warns (and undoes the input) when a range check fails. A null message means
// a default message.
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;

public class IntegerInputListener extends NumberKeyListener {

	public IntegerInputListener() {
		super(true);
	}

	/** 不能小于 min */
	public void addMinEqCheck(int min, String message) {
		addCheck(MIN_EQ, BigDecimal.valueOf(min), message);
	}
}
