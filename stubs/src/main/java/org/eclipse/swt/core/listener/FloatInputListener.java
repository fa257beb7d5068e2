// Stands in for the vendor toolkit's org.eclipse.swt.core.listener.FloatInputListener: a KeyListener that lets
// only numbers into a Text and warns (and undoes the input) when a range check fails. A null message means
// a default message.
package org.eclipse.swt.core.listener;

import java.math.BigDecimal;

public class FloatInputListener extends NumberKeyListener {

	public FloatInputListener() {
		super(false);
	}

	/** 必须大于 min */
	public void addMinCheck(double min, String message) {
		addCheck(MIN, BigDecimal.valueOf(min), message);
	}

	/** 必须小于 max */
	public void addMaxCheck(double max, String message) {
		addCheck(MAX, BigDecimal.valueOf(max), message);
	}

	/** 不能小于 min */
	public void addMinEqCheck(double min, String message) {
		addCheck(MIN_EQ, BigDecimal.valueOf(min), message);
	}

	/** 不能大于 max */
	public void addMaxEqCheck(double max, String message) {
		addCheck(MAX_EQ, BigDecimal.valueOf(max), message);
	}
}
