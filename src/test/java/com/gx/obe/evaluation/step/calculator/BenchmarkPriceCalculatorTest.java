package com.gx.obe.evaluation.step.calculator;

import static com.gx.obe.evaluation.step.calculator.PriceScoreCalculatorTest.assertNum;
import static com.gx.obe.evaluation.step.calculator.PriceScoreCalculatorTest.calculator;
import static com.gx.obe.evaluation.step.calculator.PriceScoreCalculatorTest.num;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.gx.obe.formula.AvgFloatRangeItem;
import com.gx.obe.formula.BenchmarkPriceParam;

/** Base price strategies (basePriceType), as the price score calculator runs them after sampling */
class BenchmarkPriceCalculatorTest {

	static BigDecimal base(BenchmarkPriceParam param, String... prices) {
		return calculator(null, param, null, prices).getBasePrice();
	}

	static BenchmarkPriceParam type(String basePriceType) {
		BenchmarkPriceParam param = new BenchmarkPriceParam();
		param.setBasePriceType(basePriceType);
		return param;
	}

	/** Type 04 with one range of 70–110% of the average (maximum included), 5% down inside it, 2% up outside */
	static BenchmarkPriceParam type04(boolean includeMin) {
		AvgFloatRangeItem item = new AvgFloatRangeItem();
		item.setFloatRangeMin(num("70"));
		item.setIncludeFloatRangeMin(includeMin);
		item.setFloatRangeMax(num("110"));
		item.setIncludeFloatRangeMax(true);
		item.setAvgFloat(num("5"));
		item.setDownFloat(true);
		BenchmarkPriceParam param = type("04");
		param.getAvgFloatRangeItemList().add(item);
		param.setOutRangeFolat(num("2"));
		return param;
	}

	@Test
	void type01TakesTheLowestAverageOrHighestValidPrice() {
		BenchmarkPriceParam param = type("01");
		assertNum("80", base(param, "100", "120", "80"));
		param.setEvaluationPriceType("02");
		assertNum("100", base(param, "100", "120", "80"));
		param.setEvaluationPriceType("03");
		assertNum("120", base(param, "100", "120", "80"));

		// a lowest price more than 10% under the next one is skipped
		BenchmarkPriceParam skip = type("01");
		skip.setBasePriceUnderMinEvalPrice(true);
		skip.setBelowFloat(num("10"));
		assertNum("95", base(skip, "100", "95", "80"));
	}

	@Test
	void type02TakesTheAverageFloatedAndNotUnderTheLowest() {
		BenchmarkPriceParam param = type("02");
		param.setBasePriceFloat(num("5"));
		param.setDownFloat(true);
		assertNum("95", base(param, "120", "100", "80"));
		param.setDownFloat(false);
		assertNum("105", base(param, "120", "100", "80"));

		BenchmarkPriceParam floor = type("02");
		floor.setBasePriceFloat(num("30"));
		floor.setDownFloat(true);
		floor.setBasePriceUnderMinPrice(true);
		assertNum("80", base(floor, "120", "100", "80"));

		// no more valid suppliers than supplierNum: the lowest price
		BenchmarkPriceParam few = type("02");
		few.setUseMinPriceCondition(true);
		few.setSupplierNum(3);
		assertNum("80", base(few, "120", "100", "80"));
	}

	@Test
	void type03WeighsBaseAAndBaseB() {
		// A = average 100 × K 0.9, B = lowest 80: 90 × 0.6 + 80 × 0.4
		BenchmarkPriceParam param = type("03");
		param.setHasK(true);
		param.setKValue("0.8,1.0");
		param.setHasR(true);
		param.setRValue("0.6");
		assertNum("86", base(param, "120", "100", "80"));

		// A fixed price, no R: A alone
		BenchmarkPriceParam fixed = type("03");
		fixed.setPriceFixedA("04");
		fixed.setFixedPrice(num("110"));
		assertNum("110", base(fixed, "120", "100", "80"));
	}

	@Test
	void type04FloatsTheAverageWhenAllPricesLieInItsRangeElseTheAverageOfThoseThatDo() {
		BenchmarkPriceParam param = type04(true);

		assertNum("95", base(param, "110", "100", "90"));
		// 200 lies above the range around the average 121.25: the others average 95, floated up 2%
		assertNum("96.9", base(param, "200", "100", "95", "90"));
	}

	@Test
	void type04RangeEndsAtX2PercentOfTheAverageAndKeepsAnIncludedMaximum() {
		BenchmarkPriceParam param = type04(false);

		// 110.5 lies above 110% of the average 100: the others average 96.5, floated up 2%
		assertNum("98.43", base(param, "110.5", "100", "95", "94.5"));
		// 110 is on the included upper bound: every price lies in the range
		assertNum("95", base(param, "110", "100", "90"));
	}
}
