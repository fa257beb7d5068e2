/*
 * Builds a PriceScoreCalculator the way the price table does and checks its sampling of valid
 * prices and its score formulas. The helper wraps the specimen, base price and calculation params
 * in a PriceParam, serializes it into a 30-point factor, and initialises the calculator on the
 * given prices. Parameters left null fall back to default-constructed ones, so a test sets only
 * the part it examines. BenchmarkPriceCalculatorTest reuses calculator, assertNum and num from
 * this class.
 */
package com.gx.obe.evaluation.step.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.gx.obe.formula.BasePriceRangeParam;
import com.gx.obe.formula.BenchmarkPriceParam;
import com.gx.obe.formula.CalculationParam;
import com.gx.obe.formula.DeviatePriceItem;
import com.gx.obe.formula.DeviateRateItem;
import com.gx.obe.formula.FilterCountConditionItem;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.formula.SpecimenFilterConditionItem;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

/**
 * Price score rules: the sampling of valid prices (specimenType) and the score formulas (calculationType), as
 * the price table runs them: a factor of 30 points whose computerParams hold the serialized PriceParam.
 */
class PriceScoreCalculatorTest {

	/** A calculator initialised on the prices, with the base price taken as the lowest valid price unless set */
	static PriceScoreCalculator calculator(BasePriceRangeParam specimen, BenchmarkPriceParam base, CalculationParam calculation, String... prices) {
		// A blank tender is used unless a test needs project data such as the bid price limit.
		return calculator(new TenderProjectEntity(), specimen, base, calculation, prices);
	}

	static PriceScoreCalculator calculator(TenderProjectEntity tender, BasePriceRangeParam specimen, BenchmarkPriceParam base,
			CalculationParam calculation, String... prices) {
		PriceParam param = new PriceParam();
		param.setSpecimenParam(specimen != null ? specimen : new BasePriceRangeParam());
		param.setBasePriceParam(base != null ? base : new BenchmarkPriceParam());
		param.setCalculationParam(calculation != null ? calculation : new CalculationParam());
		// Sets the score point to 2; the scores checked below carry two decimals, as in 23.33 and
		// 27.27.
		param.setPriceScorePoint(2);
		EvaluationFactor factor = new EvaluationFactor();
		factor.setFactorName("价格分");
		factor.setFactorScore(new BigDecimal(30));
		// The params reach the calculator only as Java-serialized bytes in computerParams, so
		// every nested param object must be Serializable. An IOException from writing is rethrown
		// unchecked.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(param);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		factor.setComputerParams(bytes.toByteArray());
		List<BigDecimal> list = new ArrayList<BigDecimal>();
		for (String price : prices) {
			list.add(new BigDecimal(price));
		}
		PriceScoreCalculator calculator = new PriceScoreCalculator();
		// The prices keep the order given, and the rule entity is blank.
		calculator.init(tender, new TenderProjectRuleEntity(), null, factor, list);
		return calculator;
	}

	static void assertNum(String expected, BigDecimal actual) {
		// Both sides drop trailing zeros, so 95.00 matches "95". A null actual value throws
		// instead of failing the assertion.
		assertEquals(new BigDecimal(expected).stripTrailingZeros().toPlainString(), actual.stripTrailingZeros().toPlainString());
	}

	static String score(PriceScoreCalculator calculator, String price) {
		return calculator.calculation(new BigDecimal(price)).getPriceScore().stripTrailingZeros().toPlainString();
	}

	static String prices(PriceScoreCalculator calculator) {
		StringBuilder sb = new StringBuilder();
		for (BigDecimal price : calculator.getEffectiveEvalPriceList()) {
			// Lists the valid prices comma-separated in the calculator's own order, which the
			// tests show as highest first.
			sb.append(sb.length() == 0 ? "" : ",").append(price.toPlainString());
		}
		return sb.toString();
	}

	static BigDecimal num(String value) {
		return new BigDecimal(value);
	}

	// ---- sampling (specimenType) ----

	@Test
	void countSamplingDropsTheHighestAndLowestOnceEnoughSuppliersAndScoresThemTheSetScore() {
		// The condition applies from 5 suppliers up, with include. With 5 prices, it drops 100 and
		// 60. The base price is then the lowest valid price, 70, and 90 scores 70/90×30 = 23.33.
		// The removed prices get the set score 5.
		BasePriceRangeParam specimen = new BasePriceRangeParam();
		specimen.setFilterCountByCondition(true);
		specimen.setPriceScore(num("5"));
		FilterCountConditionItem condition = new FilterCountConditionItem();
		condition.setMorethanCount(5);
		condition.setInclude(true);
		condition.setFilterHighest(1);
		condition.setFilterLowest(1);
		specimen.getFilterCountConditionList().add(condition);

		PriceScoreCalculator five = calculator(specimen, null, null, "60", "100", "80", "90", "70");
		assertEquals("90,80,70", prices(five));
		assertNum("70", five.getBasePrice());
		assertEquals("5", score(five, "100"));
		assertEquals("5", score(five, "60"));
		assertEquals("23.33", score(five, "90"));

		// "more than" without include: five suppliers are not enough
		condition.setInclude(false);
		// Without include, 5 suppliers are not more than 5. All prices stay, the base price is 60,
		// and 100 scores 60/100×30 = 18.
		PriceScoreCalculator kept = calculator(specimen, null, null, "60", "100", "80", "90", "70");
		assertEquals("100,90,80,70,60", prices(kept));
		assertEquals("18", score(kept, "100"));
	}

	@Test
	void dispersionSamplingDropsAPriceTooFarFromItsNeighbour() {
		BasePriceRangeParam specimen = new BasePriceRangeParam();
		// Four prices are more than supplierNum 3, so the neighbour test runs. It drops 130 and
		// 60, and the base price 95 earns the full 30.
		specimen.setSpecimenType("02");
		specimen.setSupplierNum(3);
		specimen.setHeigerSecondPercent(20);
		specimen.setLessThanSecondPercent(20);
		specimen.setPriceScore(num("2"));

		// 130 - 100 > 20% of 100, and 95 - 60 > 20% of 95
		PriceScoreCalculator four = calculator(specimen, null, null, "130", "100", "95", "60");
		assertEquals("100,95", prices(four));
		assertEquals("2", score(four, "130"));
		assertEquals("2", score(four, "60"));
		assertEquals("30", score(four, "95"));

		// not more suppliers than supplierNum: nothing is filtered
		specimen.setSupplierNum(4);
		assertEquals("130,100,95,60", prices(calculator(specimen, null, null, "130", "100", "95", "60")));
	}

	@Test
	void priceCeilingSamplingDropsPricesAtOrAboveTheCeiling() {
		BasePriceRangeParam specimen = new BasePriceRangeParam();
		// Ceiling type 01 drops prices at or above 100, so 120 and 100 leave. The removed 100 gets
		// the set score 0, and the new lowest price, 80, is the base and earns 30.
		specimen.setSpecimenType("03");
		specimen.setSupplierNum(1);
		specimen.setPriceCeiling(num("100"));
		specimen.setCeilingType("01");
		specimen.setPriceScore(BigDecimal.ZERO);

		PriceScoreCalculator fixed = calculator(specimen, null, null, "120", "100", "90", "80");
		assertEquals("90,80", prices(fixed));
		assertEquals("0", score(fixed, "100"));
		assertEquals("30", score(fixed, "80"));

		// ceiling type 02: the average of all prices is the ceiling; ceiling type "02" keeps a price equal to it
		BasePriceRangeParam average = new BasePriceRangeParam();
		average.setSpecimenType("03");
		// The average of 120, 100 and 80 is 100. Only 120 lies above it, and 100, equal to the
		// ceiling, stays.
		average.setPriceCeilingType("02");
		average.setCeilingType("02");
		assertEquals("100,80", prices(calculator(average, null, null, "120", "100", "80")));

		// no ceiling set: the project's bid price limit
		BasePriceRangeParam limit = new BasePriceRangeParam();
		limit.setSpecimenType("03");
		limit.setCeilingType("02");
		TenderProjectEntity tender = new TenderProjectEntity();
		tender.setBidPriceLimit(num("95"));
		// With no ceiling set, the limit 95 applies, so 120 and 100 leave.
		assertEquals("90,80", prices(calculator(tender, limit, null, null, "120", "100", "90", "80")));
	}

	@Test
	void dispersionRangeSamplingDropsPricesAboveTheAverageRangeAndALowOutlier() {
		BasePriceRangeParam specimen = new BasePriceRangeParam();
		// The average is (200+150+100+50)/4 = 125, and 140% of it is 175, so 200 leaves. 100−50 =
		// 50 is at least 50% of 100, so 50 leaves with score 3. The base price is 100, and 200
		// scores 100/200×30 = 15.
		specimen.setSpecimenType("05");
		specimen.setSupplierNum(2);
		// prices at or above 140% of the average 125 (175) leave
		specimen.setDispersionFilterMinRange(num("140"));
		specimen.setIncludeDispersionFilterMinRange(true);
		specimen.setPriceScore(num("3"));
		// the lowest leaves when the second lowest exceeds it by at least 50% of the second lowest
		SpecimenFilterConditionItem low = new SpecimenFilterConditionItem();
		low.setRemoveLow(true);
		low.setCompareType("SECOND_FIRST");
		low.setDeviationPercent(num("50"));
		low.setInclude(true);
		specimen.getSpecimenFilterConditionItemList().add(low);

		PriceScoreCalculator calculator = calculator(specimen, null, null, "200", "150", "100", "50");
		assertEquals("150,100", prices(calculator));
		assertEquals("3", score(calculator, "50"));
		// removed by the range, without a set score
		assertEquals("15", score(calculator, "200"));
	}

	@Test
	void dispersionRangeSamplingWithFewSuppliersDropsTheHighestOnlyWhenBothTestsPass() {
		BasePriceRangeParam specimen = new BasePriceRangeParam();
		specimen.setSpecimenType("05");
		// Three prices are fewer than supplierNum 5, so only the two tests on the highest price
		// apply.
		specimen.setSupplierNum(5);
		specimen.setPriceScore(num("10"));
		// 300 - 200 >= 20% of 200, and 300 - 150 (the average of the others) >= 50% of 150
		specimen.setHeightSecondFirstDeviationPercent(num("20"));
		specimen.setIncludeHeightSecondFirstDeviationPercent(true);
		specimen.setHeightAvgDeviationPercent(num("50"));
		specimen.setIncludeHeightAvgDeviationPercent(true);
		PriceScoreCalculator calculator = calculator(specimen, null, null, "300", "200", "100");
		assertEquals("200,100", prices(calculator));
		assertEquals("10", score(calculator, "300"));

		// 300−150 = 150 is under 101% of 150, that is 151.5, so one test fails and nothing is
		// removed.
		specimen.setHeightAvgDeviationPercent(num("101"));
		assertEquals("300,200,100", prices(calculator(specimen, null, null, "300", "200", "100")));

		// without a default score the highest still goes
		specimen.setHeightAvgDeviationPercent(num("50"));
		specimen.setPriceScore(null);
		assertEquals("200,100", prices(calculator(specimen, null, null, "300", "200", "100")));
	}

	// ---- score formulas (calculationType); base price = average of 110 and 90 = 100 ----

	static BenchmarkPriceParam average() {
		// Base type 02 takes the average of the valid prices: (110+90)/2 = 100 in the tests below.
		BenchmarkPriceParam base = new BenchmarkPriceParam();
		base.setBasePriceType("02");
		return base;
	}

	@Test
	void lowestPriceFormulaScoresBaseOverPriceCappedAtFullScore() {
		// The default formula scores base ÷ price × 30. For 110 this is 27.27; for 90 it is 33.33,
		// which is capped at 30. The formula text is checked to the character, spaces included.
		CalculationParam calculation = new CalculationParam();
		PriceScoreCalculator calculator = calculator(null, average(), calculation, "110", "90");
		assertNum("100", calculator.getBasePrice());
		assertEquals("27.27", score(calculator, "110"));
		assertEquals("30", score(calculator, "90"));
		assertEquals("基准价为100.00元； ( 100.00 ÷ 90.00 )  × 30.00 = 33.33分。（超过满分）得满分30分。",
				calculator.calculation(num("90")).getFormual());

		// type 02: price over base, a higher price scores more
		calculation.setXjbScoreType("02");
		PriceScoreCalculator higher = calculator(null, average(), calculation, "110", "90");
		assertEquals("27", score(higher, "90"));
		assertEquals("30", score(higher, "110"));
	}

	@Test
	void absoluteDeviationFormulaGivesFullScoreBelowTheBaseUnlessAbsolute() {
		CalculationParam calculation = new CalculationParam();
		// Type 05 deducts the deviation above the base. 110 is 10% above and scores 30×0.9 = 27.
		// 90 lies below the base and keeps 30.
		calculation.setCalculationType("05");
		PriceScoreCalculator calculator = calculator(null, average(), calculation, "110", "90");
		assertEquals("27", score(calculator, "110"));
		assertEquals("30", score(calculator, "90"));
		// 150% above the base: 1 - 1.5 is below the floor 0
		assertEquals("0", score(calculator, "250"));

		// With "01" a deviation below the base counts too, so 90, which is 10% under, also scores
		// 27.
		calculation.setAbsoluteDeviate("01");
		assertEquals("27", score(calculator(null, average(), calculation, "110", "90"), "90"));
	}

	@Test
	void priceDeviationFormulaDeductsPerAmountOutsideTheRange() {
		CalculationParam calculation = new CalculationParam();
		// 103 lies 3 above the base, inside −5..5, and keeps 30. The items start at 0, so a price
		// outside the range is counted from the base, not from the range edge.
		calculation.setCalculationType("04");
		calculation.setPriceDeviateRangeMin(num("-5"));
		calculation.setPriceDeviateRangeMax(num("5"));
		calculation.setInDeviateRangeScore(num("30"));
		calculation.getHigherDeviatePriceList().add(priceItem("0", "2", "1", true));
		calculation.getLowerDeviatePriceList().add(priceItem("0", "2", "0.5", false));
		PriceScoreCalculator calculator = calculator(null, average(), calculation, "110", "90");
		assertEquals("30", score(calculator, "103"));
		// 10 above: 5 units of 2, 1 point each
		assertEquals("25", score(calculator, "110"));
		// 10 below: 5 units of 2, 0.5 point each
		assertEquals("27.5", score(calculator, "90"));
	}

	@Test
	void rateStageFormulaCountsEveryStartedUnit() {
		// 101 deviates by 1%, inside ±2%. 104.5 is 2.5% past the start, and a started unit counts
		// as a whole one, so 3 units × 0.5 = 1.5 off gives 28.5. 110 is 8% past and scores 26.
		// 95.5 mirrors 104.5 below the base.
		CalculationParam calculation = stages("03");
		PriceScoreCalculator calculator = calculator(null, average(), calculation, "110", "90");
		assertEquals("30", score(calculator, "101"));
		// 4.5% is 2.5% above the range: 3 started units of 1% at 0.5
		assertEquals("28.5", score(calculator, "104.5"));
		assertEquals("26", score(calculator, "110"));
		assertEquals("28.5", score(calculator, "95.5"));
	}

	@Test
	void rateStageFormulaCountsAnExactDecimalMultipleOfTheUnitOnce() {
		CalculationParam calculation = stages("03");
		// The unit 0.1 fits 1% exactly 10 times, so no extra unit is counted for a remainder, and
		// 10 × 0.05 = 0.5 off gives 29.5.
		calculation.getHigherDeviateRateList().get(0).setDeviatePercentUnit(num("0.1"));
		calculation.getHigherDeviateRateList().get(0).setDeviatePercentValue(num("0.05"));
		// 3% is 1% above the range: exactly 10 units of 0.1% at 0.05
		assertEquals("29.5", score(calculator(null, average(), calculation, "110", "90"), "103"));
	}

	@Test
	void linearStageFormulaDeductsInProportionAndNotBelowZero() {
		// Type 02 deducts in proportion without rounding units up. 104.5 loses 2.5 × 0.5 = 1.25
		// and scores 28.75. 200 is 98% past the start, and losing 49 points leaves 0, not a
		// negative score.
		CalculationParam calculation = stages("02");
		PriceScoreCalculator calculator = calculator(null, average(), calculation, "110", "90");
		assertEquals("30", score(calculator, "101"));
		assertEquals("28.75", score(calculator, "104.5"));
		assertEquals("26", score(calculator, "110"));
		assertEquals("0", score(calculator, "200"));
	}

	/** In range -2%..2% full score; above 2% and below -2% 0.5 point off per 1% */
	static CalculationParam stages(String type) {
		// The higher item starts at 2 and the lower item at −2, which matches the ±2% full-score
		// range.
		CalculationParam calculation = new CalculationParam();
		calculation.setCalculationType(type);
		calculation.setDeviateRangeMin(num("-2"));
		calculation.setDeviateRangeMax(num("2"));
		calculation.setInDeviateRangeScore(num("30"));
		calculation.getHigherDeviateRateList().add(rateItem("2", true));
		calculation.getLowerDeviateRateList().add(rateItem("-2", false));
		return calculation;
	}

	/**
	 * Each rate item deducts 0.5 points per 1% unit, counted from its start, with reduceScore set.
	 */
	static DeviateRateItem rateItem(String start, boolean high) {
		DeviateRateItem item = new DeviateRateItem();
		item.setDeviateRateStart(num(start));
		item.setDeviatePercentUnit(num("1"));
		item.setDeviatePercentValue(num("0.5"));
		item.setReduceScore(true);
		item.setHighDeviate(high);
		return item;
	}

	/**
	 * Works like rateItem, but the unit and value are amounts of price, and the unit is set by the
	 * caller.
	 */
	static DeviatePriceItem priceItem(String start, String unit, String value, boolean high) {
		DeviatePriceItem item = new DeviatePriceItem();
		item.setDeviateRateStart(num(start));
		item.setDeviatePercentUnit(num(unit));
		item.setDeviatePercentValue(num(value));
		item.setReduceScore(true);
		item.setHighDeviate(high);
		return item;
	}
}
