/*
 * Saves EvaluationStep parameters with EvaluationStepService and reads them back from
 * EvaluationStepService.STORE. The tests check type conversions by getEvaluationParamByKey,
 * defaults for absent keys, and removal by null. The third test writes params straight into
 * EvaluationStep.json under the data folder and moves its file time forward before reading through
 * STORE. setUp returns every test to the same data and keeps the folder.
 */
package com.gx.obe.web.entity.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gx.obe.business.vo.BillFilter;
import com.gx.obe.evaluation.TestRoot;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/** Step parameters as the form dialogs write them and the step screens read them, through the store. */
class EvaluationStepParamTest {

	/**
	 * One service is shared by the tests in a run; it is only used to save.
	 */
	private final EvaluationStepService service = new EvaluationStepService();
	/**
	 * The folder returned by TestRoot.reset; handWrittenParams edits a file inside it.
	 */
	private File data;

	@BeforeEach
	void setUp() {
		data = TestRoot.reset();
	}

	/**
	 * The step is read back by id from STORE, so assertions see the stored form rather than the
	 * object that was passed in.
	 */
	private EvaluationStep saveAndReload(EvaluationStep step) {
		service.saveEvaluationStep(step);
		return EvaluationStepService.STORE.get(step.getId());
	}

	/** Each value comes back in the type it was saved with, or converted to the type the reader asks for. */
	@Test
	void typedValuesSurviveTheStore() {
		EvaluationStep step = EvaluationStepService.STORE.get("ST4");
		BillFilter filter = new BillFilter();
		filter.setFilterType("02");
		filter.setMaxDeviationPercentage(new BigDecimal("15.5"));
		// 2 | 4 is 6, stored as an Integer and read back as 6 with no type given.
		step.setEvaluationParam("FACTOR_TYPE", 2 | 4);
		step.setEvaluationParam("PARAM_SEALED_BID", true);
		step.setEvaluationParam("PARAM_CHANGMARKPRICE", true);
		// Saved as the string "5"; a read with Integer.class converts it.
		step.setEvaluationParam("maxRound", "5");
		step.setEvaluationParam("PARAM_WARNING_RANGE", new BigDecimal("0.050"));
		// Saved as a BigDecimal and read with Double.class as 60.0.
		step.setEvaluationParam("PARAM_FILTER_SCORE", new BigDecimal("60"));
		// The string "true" reads as Boolean true.
		step.setEvaluationParam("ALLOW_EDIT_PRICE", "true");
		step.setEvaluationParam("PARAM_FILTER_PRICE_SORT", 2);
		// A whole BillFilter object under key "12" comes back as a BillFilter with both fields.
		step.setEvaluationParam("12", filter);

		EvaluationStep read = saveAndReload(step);

		assertEquals(6, (int) (Integer) read.getEvaluationParamByKey("FACTOR_TYPE"));
		assertTrue(read.getEvaluationParamByKey("PARAM_SEALED_BID", Boolean.class));
		// PriceScoreEvaluationStepDialog asks with boolean.class and unboxes
		boolean changeBasePrice = (Boolean) read.getEvaluationParamByKey("PARAM_CHANGMARKPRICE", boolean.class);
		assertTrue(changeBasePrice);
		// The value is present, so the default 3 is not used.
		assertEquals(5, (int) read.getEvaluationParamByKey("maxRound", Integer.class, 3));
		// BigDecimal.equals compares scale, so this also checks that 0.050 keeps its three
		// decimals.
		assertEquals(new BigDecimal("0.050"), read.getEvaluationParamByKey("PARAM_WARNING_RANGE", BigDecimal.class));
		assertEquals(60.0, read.getEvaluationParamByKey("PARAM_FILTER_SCORE", Double.class, 0d));
		assertTrue(read.getEvaluationParamByKey("ALLOW_EDIT_PRICE", Boolean.class));
		assertEquals(2, ObjectUtils.getIntValue(read.getEvaluationParamByKey("PARAM_FILTER_PRICE_SORT"), 0));
		BillFilter readFilter = (BillFilter) read.getEvaluationParamByKey("12");
		assertEquals("02", readFilter.getFilterType());
		assertEquals(new BigDecimal("15.5"), readFilter.getMaxDeviationPercentage());
	}

	/** Missing flags read as false (Boolean.class and boolean.class), others as null or the caller's default; null removes. */
	@Test
	void missingAndRemovedValues() {
		EvaluationStep step = EvaluationStepService.STORE.get("ST5");
		step.setEvaluationParam("maxRound", "");
		step.setEvaluationParam("PARAM_WARNING_RANGE", new BigDecimal("0.1"));
		step.setEvaluationParam("PARAM_WARNING_RANGE", null);

		EvaluationStep read = saveAndReload(step);

		assertFalse(read.getEvaluationParamByKey("PARAM_EVAL_BY_GROUP", Boolean.class));
		boolean changePriceScore = (Boolean) read.getEvaluationParamByKey("PARAM_CHANGEPRICESCORE", boolean.class);
		assertFalse(changePriceScore);
		// The default true is returned for a key that is absent.
		assertTrue(read.getEvaluationParamByKey("CHECK_SAME_EVALUATION", Boolean.class, true));
		assertEquals(3, (int) read.getEvaluationParamByKey("maxRound", Integer.class, 3));
		assertNull(read.getEvaluationParamByKey("PARAM_WARNING_RANGE", BigDecimal.class));
		// ST5 has no FACTOR_TYPE here, so the untyped read is null rather than a default.
		assertNull(read.getEvaluationParamByKey("FACTOR_TYPE"));
	}

	/** README: params put in by hand as {"type","value"} objects, plain strings, booleans or numbers. */
	@Test
	void handWrittenParams() throws IOException {
		File file = new File(data, "EvaluationStep.json");
		// The whole file is parsed as one JSON array of step rows.
		JsonArray rows = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		// Each hand-written form: a type/value object, a boolean, a plain string and a number.
		JsonObject params = JsonParser.parseString(
				"{\"RECOMMEND_COUNT\":{\"type\":\"Integer\",\"value\":\"2\"},\"IS_SHOW_BID_PRICE\":true,\"SHOW_SUMMARY_RESULT\":\"01\",\"EVALUATION_MIN_SCORE\":60.5}")
				.getAsJsonObject();
		// Only the ST7 row gets these params; the others are written back as they were.
		for (int i = 0; i < rows.size(); i++) {
			if ("ST7".equals(rows.get(i).getAsJsonObject().get("id").getAsString())) {
				rows.get(i).getAsJsonObject().add("params", params);
			}
		}
		// The file time is set 5 s past its old value, so the edit counts as newer even if it
		// happens within the file system's time resolution.
		long modified = file.lastModified();
		Files.write(file.toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
		file.setLastModified(modified + 5000);

		EvaluationStep step = EvaluationStepService.STORE.get("ST7");
		// {"type":"Integer","value":"2"} reads as 2, so the default 3 is not used.
		assertEquals(2, (int) step.getEvaluationParamByKey("RECOMMEND_COUNT", Integer.class, 3));
		assertTrue(step.getEvaluationParamByKey("IS_SHOW_BID_PRICE", Boolean.class));
		assertEquals("01", step.getEvaluationParamByKey("SHOW_SUMMARY_RESULT"));
		// The JSON number 60.5 reads as a BigDecimal equal to 60.5, scale included.
		assertEquals(new BigDecimal("60.5"), step.getEvaluationParamByKey("EVALUATION_MIN_SCORE", BigDecimal.class));
	}
}
