package com.gx.obe.components.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.formula.DeviatePriceItem;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

/** Money is kept in 元 and shown and typed in the project's unit (元 or 万元, by name or code). */
class MoneyUtilsTest {

	private static BigDecimal dec(String value) {
		return new BigDecimal(value);
	}

	/** The price formula text converts the amounts (kept in 元) to the rule's evaluation price unit. */
	@Test
	void priceFormulaTextShowsAmountsInTheEvaluationUnit() {
		DeviatePriceItem item = new DeviatePriceItem();
		item.setHighDeviate(true);
		item.setReduceScore(true);
		item.setDeviateRateStart(dec("50000"));
		item.setDeviatePercentUnit(dec("12345.6"));
		item.setDeviatePercentValue(dec("1"));
		TenderProjectRuleEntity rule = new TenderProjectRuleEntity();
		rule.setPriceUnit("万元");
		rule.setEvalPriceUnit("万元");
		assertEquals("高于基准价5万元（不含）以上时，每高1.23456万元扣1分，", PriceScoreCalculator.getDeviatePriceDesc(rule, item));

		rule.setPriceUnit("元");
		rule.setEvalPriceUnit("元");
		assertEquals("高于基准价50000.00元（不含）以上时，每高12345.60元扣1分，", PriceScoreCalculator.getDeviatePriceDesc(rule, item));
	}

	/** Edit-price and limit-price dialogs show an amount in the unit and read the typed text back to 元. */
	@Test
	void amountTypedInTheUnitReadsBackInYuan() {
		String shown = MoneyUtils.getMoneyFormatByUnit(dec("123456.785"), "01");
		assertEquals("12.345679", shown);
		assertEquals(0, MoneyUtils.getMoneyFromText(shown, "万元").compareTo(dec("123456.79")));
		assertEquals("1.5万元", MoneyUtils.getMoneyWidthUnit(dec("15000"), "01"));
		assertEquals("5000.00元", MoneyUtils.getMoneyWidthUnit(dec("5000"), "00"));
		// TotalPriceEvaluationComposite keeps the digits of the edited cell and reads them in the supplier's unit
		assertEquals(0, MoneyUtils.getMoneyFromText(MoneyUtils.extractDigits("￥12.5万元"), "万元").compareTo(dec("125000")));
		assertEquals(0, MoneyUtils.getMoneyFromText("1,234.5", null).compareTo(dec("1234.5")));
		assertNull(MoneyUtils.getMoneyFromText("十二", "元"));
		assertEquals("", MoneyUtils.getMoneyWidthUnit(null, "万元"));
		assertEquals("", MoneyUtils.getMoneyFormatByUnit(null, "元"));
	}

	/** BidPriceHisResultComposite writes the re-bid amount in capitals. */
	@Test
	void amountInChineseCapitals() {
		assertEquals("壹仟贰佰叁拾肆元伍角陆分", MoneyUtils.amountToChinese(1234.56));
		assertEquals("壹万零伍元整", MoneyUtils.amountToChinese(10005));
		assertEquals("壹佰元零伍分", MoneyUtils.amountToChinese(100.05));
	}
}
