/*
 * Two callbacks, priceEvaluation and goBack, with no arguments or results.
 */
package com.gx.obe.evaluation.step.listener;

public interface PriceEvaluationListener {

	void priceEvaluation();
	
	void goBack();
}
