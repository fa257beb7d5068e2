package com.gx.obe.evaluation.step.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.entity.BusinessParam;

/**
 * The business base price by evaluation method: 03 the second lowest price, 06 the random average (the average
 * price times C%), 07 the rational average (C1% of the average times Q1% plus C2% of the limit price times Q2%).
 * From 20 prices on, the average drops a fifth of the prices at each end.
 */
class BusinessBasePriceCalculatorTest {

	private static BusinessBasePriceCalculator calculator(String... prices) {
		List<BigDecimal> list = new ArrayList<BigDecimal>();
		for (String price : prices) {
			list.add(new BigDecimal(price));
		}
		BusinessBasePriceCalculator calculator = new BusinessBasePriceCalculator();
		calculator.setBriceList(list);
		return calculator;
	}

	/** 20 prices: 1 and 9999 four times each at the ends, 100 to 111 in between */
	private static BusinessBasePriceCalculator twentyPrices() {
		List<String> prices = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			prices.add("1");
			prices.add("9999");
		}
		for (int i = 100; i <= 111; i++) {
			prices.add(String.valueOf(i));
		}
		return calculator(prices.toArray(new String[0]));
	}

	private static BusinessParam.BasePriceCalculation rule(int c, int c1, int c2, String q1, String q2) {
		BusinessParam.BasePriceCalculation rule = new BusinessParam().getBasePriceCalculation();
		rule.setExtractPercentageC(c);
		rule.setExtractPercentageC1(c1);
		rule.setExtractPercentageC2(c2);
		rule.setWeightPercentageQ1(q1 == null ? null : new BigDecimal(q1));
		rule.setWeightPercentageQ2(q2 == null ? null : new BigDecimal(q2));
		return rule;
	}

	private static String num(BigDecimal value) {
		return value == null ? null : value.stripTrailingZeros().toPlainString();
	}

	@Test
	void subLowTakesTheSecondLowestPrice() {
		assertEquals("95000", num(calculator("100000", "90000", "95000").calculateSubLow()));
		assertEquals("90000", num(calculator("90000").calculateSubLow()));
		assertEquals("0", num(calculator().calculateSubLow()));
	}

	@Test
	void randomAverageTakesCPercentOfTheAverage() {
		// the average 100.333... is rounded to 100.33 before C is applied
		assertEquals("95.3135", num(calculator("100", "100", "101").calculateRandomAverage(rule(95, 0, 0, null, null))));
		// from 20 prices on, 4 are dropped at each end: the average of 100..111 is 105.5
		assertEquals("105.5", num(twentyPrices().calculateRandomAverage(rule(100, 0, 0, null, null))));
		assertNull(calculator("100").calculateRandomAverage(null));
	}

	@Test
	void rationalAverageWeighsTheAverageAndTheLimitPrice() throws Exception {
		BusinessParam.BasePriceCalculation rule = rule(0, 95, 90, "60", "40");
		// 100 x 95% x 60% + 120 x 90% x 40% = 57 + 43.2
		assertEquals("100.2", num(calculator("90", "110").calculateRationalAverage(rule, new BigDecimal("120"))));
		// without a limit price there is no base price
		assertNull(calculator("90", "110").calculateRationalAverage(rule, null));
	}
}
