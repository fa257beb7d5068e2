/*
 * Every test resets the store, seeds tender T1's bills and step ST3 through BoqFixture, then asks
 * BaseChecker for the checker of one clean-tender item and runs it on a supplier's root construct
 * project read through a fresh bill cache. Assertions read the checker's error count, its error
 * list and its CheckResult. Each change to the step's evaluation params is followed by a new check
 * call, so every assertion runs on a checker built after the change. The colour test also renders
 * the two price views in an SWT shell and reads a Grid row back.
 */
package com.gx.obe.evaluation.step.checker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.gx.obe.business.vo.ErrorLeakCheckResult;
import com.gx.obe.business.vo.TaxFeesCheckResult;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.evaluation.UiDriver;
import com.gx.obe.evaluation.step.composite.clear.InventoryPriceItemListComposite;
import com.gx.obe.evaluation.step.composite.clear.MaterialPriceItemListComposite;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.BillCheckerCache;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.evaluation.step.utils.BillCheckerCacheUtils;
import com.gx.obe.web.entity.CheckResult;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.UserService;

/**
 * The clean-tender rules: each checker, built by BaseChecker.getCleanTenderChecker from the item's dictionary code,
 * checks a bidder's bill (BoqFixture: S1 consistent, S2 with one fault of each kind) read through the bill cache.
 */
class CleanTenderCheckerTest {

	/**
	 * ST3 as saved by BoqFixture; tests change its evaluation params between checks, and every
	 * checker of the test is built on it.
	 */
	private EvaluationStep step;
	/**
	 * One cache per test, created after the fixture rows are in the store and shared by every
	 * checker the test builds.
	 */
	private BillCheckerCache cache;

	@BeforeEach
	void setUp() {
		// Runs before the fixture inserts its rows.
		TestRoot.reset();
		// Only item 00 is chosen for the step, but all seven dictionary values are inserted
		// whatever is chosen, so item(code) still finds the others.
		step = BoqFixture.cleanTenderStep("00");
		cache = BillCheckerCacheUtils.createBillCheckerCache();
		// Sets the global current user before any checker is built.
		Constants.USER = new UserService().findById("U1");
	}

	/**
	 * Dictionary ids are "DV" plus the code, as BoqFixture writes them, e.g. "07" gives "DV07".
	 */
	private static DictionaryValue item(String code) {
		return JsonStore.of(DictionaryValue.class).get("DV" + code);
	}

	private IChecker check(String code, String supplierId) {
		return check(item(code), supplierId);
	}

	/**
	 * Builds the checker from tender T1, the supplier, ST3 and the item, with null for the two
	 * other arguments, then runs startCheck on the supplier's root project from the cache before
	 * handing it back for its results.
	 */
	private IChecker check(DictionaryValue item, String supplierId) {
		IChecker checker = BaseChecker.getCleanTenderChecker(new TenderProjectService().getById("T1"), new SupplierService().getById(supplierId),
				step, item, null, null, cache);
		checker.startCheck(cache.getSupplierConstructProject("T1", supplierId));
		return checker;
	}

	@Test
	void dictionaryCodeChoosesTheChecker() {
		assertInstanceOf(RatesCompeteItemChecker.class, check("06", "S1"));
		assertInstanceOf(TaxFeesChecker.class, check("07", "S1"));
		// In the fixture, item 07 is the only one with the description "unit"; clearing it
		// switches code 07 to the single-project checker, and tender and supplier may be null when
		// only the type is asserted.
		DictionaryValue singleProjectTaxes = item("07");
		singleProjectTaxes.setDictValueDesc(null);
		assertInstanceOf(SingleConstructionTaxFeesChecker.class,
				BaseChecker.getCleanTenderChecker(null, null, step, singleProjectTaxes, null, null, cache));
		DictionaryValue comprehensivePrice = item("00");
		// Code 04 is absent from the fixture dictionary, and the factory returns null for it.
		comprehensivePrice.setDictValueCode("04");
		assertNull(BaseChecker.getCleanTenderChecker(null, null, step, comprehensivePrice, null, null, cache));
	}

	@Test
	void errorLeakComparesTheBidderBillWithTheTenderBill() {
		// S1's three bill items match the control bill's code and name, so no error and assessment
		// "01".
		IChecker clean = check("00", "S1");
		assertEquals(0, clean.getErrorCount());
		assertEquals("01", clean.getCheckResult().getAccessment());

		IChecker faulty = check("00", "S2");
		List<String> opinions = new ArrayList<String>();
		// The errors come in the order name error, addition, omission: B2 renamed 砖基础墙, B4 矩形柱
		// added, B3 垫层 missing.
		for (Object result : faulty.getCheckResultErrorList()) {
			ErrorLeakCheckResult error = (ErrorLeakCheckResult) result;
			opinions.add(error.getCode() + " " + error.getOpinion());
		}
		assertEquals(List.of("010401001 清单名称错误", "010502001 增项", "010501001 漏项"), opinions);
		CheckResult result = faulty.getCheckResult();
		// Three errors give assessment "02"; the result also records the supplier and the step.
		assertEquals("02", result.getAccessment());
		assertEquals(3, result.getErrorNum());
		assertEquals("1项项目名称错误；1项增项；1项漏项。", result.getCheckResult());
		assertEquals("S2", result.getSupplierId());
		assertEquals("ST3", result.getStepId());
	}

	@Test
	void arithmeticErrorsBeyondTheStepTolerance() {
		// S1's totals all equal quantity × price.
		assertEquals(0, check("01", "S1").getErrorCount());
		// 平整场地: 100 × 10 = 1000 against a stated 1500; the default tolerance is 20 yuan
		assertEquals(1, check("01", "S2").getErrorCount());
		// A tolerance of 500 equals the 1500 − 1000 gap, and no error is expected, so a gap equal
		// to the tolerance passes.
		step.setEvaluationParam("calculationErrorValue", new BigDecimal("500"));
		assertEquals(0, check("01", "S2").getErrorCount());
		// by rate: 500 / 1500 = 33.33 %
		step.setEvaluationParam("calculationError", "calculationErrorRate");
		// 30 % is below the 33.33 % gap, so the item fails again.
		step.setEvaluationParam("calculationErrorRate", new BigDecimal("30"));
		assertEquals(1, check("01", "S2").getErrorCount());
		// 34 % covers 33.33 %.
		step.setEvaluationParam("calculationErrorRate", new BigDecimal("34"));
		assertEquals(0, check("01", "S2").getErrorCount());
	}

	@Test
	void unitPricesAgainstTheirQuotaAndSubMaterials() {
		// "无错误。" is the result text of a check that finds nothing.
		assertEquals("无错误。", check("02", "S1").getCheckResult().getCheckResult());
		assertEquals("无错误。", check("03", "S1").getCheckResult().getCheckResult());
		// 平整场地 10 against 1500 / 100 = 15: -33.33 %
		assertEquals("1项清单的单价过低。", check("02", "S2").getCheckResult().getCheckResult());
		// 水泥砂浆 600 against 200 × 2 = 400: +50 %
		assertEquals("1项材料的单价过高。", check("03", "S2").getCheckResult().getCheckResult());
		// With limits of -40 % and +50 %, S2's -33.33 % passes, and so does its +50 %, which sits
		// exactly on the upper limit.
		step.setEvaluationParam("minDifferenceRate", new BigDecimal("-40"));
		step.setEvaluationParam("maxDifferenceRate", new BigDecimal("50"));
		assertEquals(0, check("02", "S2").getErrorCount());
		assertEquals(0, check("03", "S2").getErrorCount());
	}

	@Test
	void priceDetailsColourTheDifferenceAndTheRateEachByItsOwnLimit() {
		// S2's 平整场地 (-5 yuan, -33.33 %) and 水泥砂浆 (+200 yuan, +50 %) are normal within these limits
		step.setEvaluationParam("minDifferenceRate", new BigDecimal("-40"));
		step.setEvaluationParam("maxDifferenceRate", new BigDecimal("60"));
		// Under this 10-yuan value limit, the 5-yuan and 200-yuan differences are expected in
		// different colours, while both rates are expected in the same colour.
		step.setEvaluationParam("calculationErrorValue", new BigDecimal("10"));
		// Parent for both composites; it is disposed in finally so that a failed assertion does
		// not leave it open.
		Shell shell = new Shell();
		try {
			// Both views implement IBoqChecker, so listCheckDetail takes the checker of item 02
			// and of item 03 respectively.
			IBoqChecker[] views = { new InventoryPriceItemListComposite(shell, SWT.NONE), new MaterialPriceItemListComposite(shell, SWT.NONE) };
			// Each row gives the item code, the code shown in column 1, the expected difference
			// colour and the expected rate colour.
			String[][] rows = { { "02", "010101001", "230,170,0", "230,68,0" }, { "03", "04010", "230,0,0", "230,68,0" } };
			for (int i = 0; i < views.length; i++) {
				views[i].listCheckDetail(check(rows[i][0], "S2"));
				final String code = rows[i][1];
				// The row is found by its code in column 1; get() throws if the view did not list
				// it.
				GridItem item = Arrays.stream(UiDriver.find((Composite) views[i], Grid.class).getItems())
						.filter(row -> code.equals(row.getText(1))).findFirst().get();
				assertEquals("正常", item.getText(3));
				// column 8 is the difference, column 9 the rate
				assertEquals(rows[i][2], rgb(item.getForeground(8)), code);
				assertEquals(rows[i][3], rgb(item.getForeground(9)), code);
			}
		} finally {
			shell.dispose();
		}
	}

	/**
	 * Formats a colour as "r,g,b" so it can be compared with the expected strings.
	 */
	private static String rgb(Color color) {
		return color.getRed() + "," + color.getGreen() + "," + color.getBlue();
	}

	@Test
	void feesAreTheirRateOfTheBase() {
		// S1's 规费 is 3000 = 100000 × 3 %.
		assertEquals(0, check("05", "S1").getErrorCount());
		// 规费 3500 declared, 100000 × 3 % = 3000 computed
		CheckResult lawFee = check("05", "S2").getCheckResult();
		// The message counts the unit projects whose fee is off, here U01.
		assertEquals("1个单位工程下的规费未按照规定费率计取", lawFee.getCheckResult());
		// 安全文明施工费 2000 = 100000 × 2 %
		assertEquals(0, check("06", "S2").getErrorCount());
	}

	@Test
	void outputTaxIsNinePercent() {
		// S1: 9000 / (101000 − 1000) = 9 %.
		assertEquals(0, check("07", "S1").getErrorCount());
		// 10000 / (101000 - 1000) = 10 %; the taxes 10080 = (10000 - 1000) × 1.12 are right
		IChecker faulty = check("07", "S2");
		// The first error entry is the unit project's.
		TaxFeesCheckResult unit = (TaxFeesCheckResult) faulty.getCheckResultErrorList().get(0);
		assertEquals("销项税额费率未按9%计取", unit.getOpinion());
		assertEquals("1个单位工程下的税金费率未按照规定费率计取", faulty.getCheckResult().getCheckResult());
		// without the "unit" description the single project (the sum of its units) is checked
		DictionaryValue singleProjectTaxes = item("07");
		singleProjectTaxes.setDictValueDesc(null);
		// S1 stays clean at single-project level; for S2 one entry names the single project 办公楼
		// and asks for the rate to be checked.
		assertEquals(0, check(singleProjectTaxes, "S1").getErrorCount());
		TaxFeesCheckResult single = (TaxFeesCheckResult) check(singleProjectTaxes, "S2").getCheckResultErrorList().get(0);
		assertEquals("办公楼", single.getName());
		assertEquals("请校验销项税额费率计取情况", single.getOpinion());
	}
}
