package com.gx.obe.evaluation.step.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.entity.BusinessParam;

/**
 * The business score (bill/business step 11): a price's deviation from the base price in percent, and the score
 * that deducts points per percent above or below the base, as the business table scores each supplier.
 */
class BusinessScoreCalculatorTest {

	/** 30 points; 1 point off per 2% above the base, 0.5 points off per 1% below it */
	private static BusinessScoreCalculator calculator(String basePrice) {
		BusinessParam.ScoreCalculation rule = new BusinessParam().getScoreCalculation();
		rule.setHighBasePricePercentage(new BigDecimal("2"));
		rule.setHighBasePriceDeductPoints(BigDecimal.ONE);
		rule.setLowBasePricePercentage(BigDecimal.ONE);
		rule.setLowBasePriceDeductPoints(new BigDecimal("0.5"));
		BusinessScoreCalculator calculator = new BusinessScoreCalculator();
		calculator.setScoreCalculation(rule);
		calculator.setTotalScore(new BigDecimal("30"));
		calculator.setBasePrice(basePrice == null ? null : new BigDecimal(basePrice));
		return calculator;
	}

	private static String num(BigDecimal value) {
		return value == null ? null : value.stripTrailingZeros().toPlainString();
	}

	@Test
	void biasIsThePercentOffTheBasePrice() {
		BusinessScoreCalculator calculator = calculator("80000");
		assertEquals("10", num(calculator.calculateBiasPercentage(new BigDecimal("88000"))));
		// no base price (an evaluation method without one) gives no bias
		assertNull(calculator(null).calculateBiasPercentage(new BigDecimal("88000")));
	}

	@Test
	void scoreDeductsPointsPerPercentAboveOrBelowTheBase() {
		BusinessScoreCalculator calculator = calculator("80000");
		assertEquals("30", num(calculator.calculateScore(new BigDecimal("0.00"))));
		assertEquals("25", num(calculator.calculateScore(new BigDecimal("10"))));
		assertEquals("28.75", num(calculator.calculateScore(new BigDecimal("-2.5"))));
		// a deduction beyond the full score gives 0, never less
		assertEquals("0", num(calculator.calculateScore(new BigDecimal("70"))));
		assertNull(calculator.calculateScore(null));
	}
}
