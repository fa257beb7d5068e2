/*
 * A single pass that reads and changes a calculator's effective prices.
 */
package com.gx.obe.evaluation.step.calculator.sampling;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;

public interface ISampling {
	void start(PriceScoreCalculator tool);
}
