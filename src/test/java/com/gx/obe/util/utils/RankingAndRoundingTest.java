package com.gx.obe.util.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.formula.BasePriceRangeParam;
import com.gx.obe.formula.BenchmarkPriceParam;
import com.gx.obe.formula.CalculationParam;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

/** Ranks with ties, the null rules of BigDecimalUtils, and rounding to the project rule's scoreRound. */
class RankingAndRoundingTest {

	private static Supplier supplier(String id) {
		Supplier supplier = new Supplier();
		supplier.setId(id);
		return supplier;
	}

	private static BigDecimal dec(String value) {
		return new BigDecimal(value);
	}

	/**
	 * ComplianceEvaluationTableComposite walks ranks 1..getSortCount() and takes whole groups, with the price
	 * comparator on BigDecimalUtils.compareTo: ties share a rank, the next rank is +1, a supplier without a
	 * price ranks last.
	 */
	@Test
	void listSortUtilsGivesDenseRanksByThePriceComparator() {
		Map<String, BigDecimal> prices = new HashMap<String, BigDecimal>();
		prices.put("A", dec("100"));
		prices.put("B", dec("100.00"));
		prices.put("C", dec("100"));
		prices.put("D", dec("120"));
		prices.put("E", null);
		prices.put("F", dec("90"));
		List<Supplier> suppliers = new ArrayList<Supplier>();
		for (String id : Arrays.asList("A", "B", "C", "D", "E", "F")) {
			suppliers.add(supplier(id));
		}
		Comparator<Supplier> byPrice = (s1, s2) -> BigDecimalUtils.compareTo(prices.get(s1.getId()), prices.get(s2.getId()));

		ListSortUtils<Supplier> ranks = new ListSortUtils<Supplier>(suppliers, byPrice);

		assertEquals(4, ranks.getSortCount());
		assertEquals(1, ranks.getSortNo(suppliers.get(5)));
		assertEquals(2, ranks.getSortNo(suppliers.get(1)));
		assertEquals(3, ranks.getSortNo(suppliers.get(3)));
		assertEquals(4, ranks.getSortNo(suppliers.get(4)));
		assertEquals(3, ranks.getList(2).size());
		assertEquals("E", ranks.getList(4).get(0).getId());
		assertTrue(ranks.getList(5).isEmpty());
		// a copy with the same id (Supplier.equals) is found too
		assertEquals(2, ranks.getSortNo(supplier("C")));
	}

	/**
	 * SortUtils ranks final scores highest first with competition ranks (1,2,2,4), the same ranks the submit
	 * service stores, since ScoreEvaluationResultComposite uses SortUtils only when none are stored. Callers
	 * put 0 for "no score".
	 */
	@Test
	void sortUtilsGivesCompetitionRanksHighestFirst() {
		List<Double> finalScores = Arrays.asList(85.5, 92.0, 85.5, 70.25, 0.0);
		SortUtils ranks = new SortUtils(finalScores, true);
		assertEquals(1, ranks.getSortNo(92.0));
		assertEquals(2, ranks.getSortNo(85.5));
		assertEquals(4, ranks.getSortNo(70.25));
		assertEquals(5, ranks.getSortNo(0.0));
		assertEquals(ranks.getSortNo(85.5), new SortUtils(finalScores).getSortNo(85.5));
	}

	/** Ranks and rounds are written "第N名" / "第N轮报价" with NumericChineseUtils. */
	@Test
	void ranksAndRoundsInChineseNumerals() {
		assertEquals("十", NumericChineseUtils.getChinese(10));
		assertEquals("十一", NumericChineseUtils.getChinese(11));
		assertEquals("二十一", NumericChineseUtils.getChinese(21));
		assertEquals("一百零五", NumericChineseUtils.getChinese(105));
		assertEquals("一百一十", NumericChineseUtils.getChinese(110));
		assertEquals("一千零一十", NumericChineseUtils.getChinese(1010));
		assertEquals("一万零一", NumericChineseUtils.getChinese(10001));
		assertEquals("零", NumericChineseUtils.getChinese(0));
	}

	/** Sums start as null and pass through add; divisions come out exact where the callers' examples need it. */
	@Test
	void bigDecimalUtilsNullRulesAndDivision() {
		assertNull(BigDecimalUtils.add(null, null));
		assertEquals(dec("5"), BigDecimalUtils.add(BigDecimalUtils.add(null, dec("2")), dec("3")));
		assertEquals(dec("-5"), BigDecimalUtils.sub(null, dec("5")));
		assertEquals(0, BigDecimalUtils.mul(null, dec("5")).signum());
		assertNull(BigDecimalUtils.mulIsNull(null, dec("5")));
		// PriceScoreCalculator: 100/80×30 = 37.5 and 24/(30/100) = 80
		assertEquals(0, BigDecimalUtils.mul(BigDecimalUtils.div(dec("100"), dec("80")), dec("30")).compareTo(dec("37.5")));
		assertEquals("80", BigDecimalUtils.div(dec("24"), BigDecimalUtils.div(dec("30"), dec("100"))).toPlainString());
		assertEquals(dec("150.17"), BigDecimalUtils.div(dec("450.5"), dec("3"), 2));
		assertNull(BigDecimalUtils.div(dec("1"), BigDecimal.ZERO));
		assertNull(BigDecimalUtils.div(null, dec("3")));
		assertEquals(dec("2.35"), BigDecimalUtils.round(dec("2.345"), 2));
		assertNull(BigDecimalUtils.round(null, 2));
		// TaxFeesChecker: |11200 - 11230| = 30
		assertEquals(dec("30"), BigDecimalUtils.difference(dec("11200"), dec("11230")));
		// the clean-tender lists grade a rate against its limit on 0..10, a negative rate against a negative limit
		assertEquals(5, BigDecimalUtils.getGradient(dec("12.5"), dec("25"), 10));
		assertEquals(5, BigDecimalUtils.getGradient(dec("-12.5"), dec("-25"), 10));
		assertEquals(10, BigDecimalUtils.getGradient(dec("60"), dec("25"), 10));
		assertEquals(10, BigDecimalUtils.getGradient(dec("3"), null, 10));
	}

	/** Score cells: NumberFormatUtils.format(score, rule.getScoreRoundIntVal()), HALF_UP to exactly that many decimals. */
	@Test
	void scoresAreShownToTheRulesScoreRound() {
		TenderProjectRuleEntity rule = new TenderProjectRuleEntity();
		assertEquals("85.13", NumberFormatUtils.format(dec("85.125"), rule.getScoreRoundIntVal()));
		// a double rounds by its decimal form (2.675 is stored as 2.67499999...)
		assertEquals("2.68", NumberFormatUtils.format(2.675, rule.getScoreRoundIntVal()));
		rule.setScoreRound("3");
		assertEquals("0.667", NumberFormatUtils.format(2.0 / 3, rule.getScoreRoundIntVal()));
		rule.setScoreRound("0");
		assertEquals("86", NumberFormatUtils.format(dec("85.5"), rule.getScoreRoundIntVal()));
		assertEquals("2.000000", NumberFormatUtils.format(BigDecimalUtils.div(dec("90"), dec("45")), 6));
		assertEquals("", NumberFormatUtils.format(null, 2));
		// the plain display form: no trailing zeros, no exponent
		assertEquals("100", NumberFormatUtils.format(dec("100.00")));
		assertEquals("1000", NumberFormatUtils.format(dec("1E+3")));
		assertEquals("", NumberFormatUtils.format(null));
	}

	/** PriceScoreCalculator takes the rule's scoreRound when the price formula leaves its precision at 0. */
	@Test
	void priceScoresRoundToTheRulesScoreRound() {
		PriceParam priceParam = new PriceParam();
		priceParam.setSpecimenParam(new BasePriceRangeParam());
		priceParam.setBasePriceParam(new BenchmarkPriceParam());
		priceParam.setCalculationParam(new CalculationParam());
		EvaluationFactor factor = new EvaluationFactor();
		factor.setComputerParams(SerializeUtils.serializeObject(priceParam));
		factor.setFactorFinalWeight(dec("30"));
		TenderProjectRuleEntity rule = new TenderProjectRuleEntity();
		rule.setScoreRound("3");

		PriceScoreCalculator calculator = new PriceScoreCalculator();
		calculator.init(new TenderProjectEntity(), rule, null, factor, Arrays.asList(dec("100"), dec("90")));

		assertEquals(dec("24.037"), calculator.getScoreByWeight(dec("80.12345")));
		assertEquals(dec("80.123"), calculator.getScoreFromFinalWeightScore(dec("24.037")));
		assertEquals(dec("99.999"), calculator.getPriceScoreRound(dec("99.9985")));
	}
}
