package com.gx.obe.evaluation;

import java.math.BigDecimal;

import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.service.JsonStore;
import com.gx.obe.web.service.evaluation.EvaluationStepService;

/** Data the price jobs need beside the fixture store: the total bid price item of T1 and S1/S2's opening prices. */
final class PriceFixture {

	private PriceFixture() {
	}

	/** Total price item BP1 (joins the total) with S1 95000 and S2 100000, as opened */
	static void openingPrices() {
		BidPrice total = new BidPrice();
		total.setId("BP1");
		total.setTenderId("T1");
		total.setBidPriceCode("BID_PRICE_TOTAL_CODE");
		total.setBidPriceName("投标总价");
		total.setBidPriceType("01");
		total.setPriceType("01");
		total.setJoinTotal("01");
		total.setSortNo(1);
		JsonStore.of(BidPrice.class).save(total);
		result("S1", "95000");
		result("S2", "100000");
	}

	private static void result(String supplierId, String price) {
		BidPriceResult result = new BidPriceResult();
		result.setTenderId("T1");
		result.setSupplierId(supplierId);
		result.setBidPriceId("BP1");
		result.setBidPrice(new BigDecimal(price));
		result.setEvaluationPrice(new BigDecimal(price));
		result.setCurrencyCode("CNY");
		JsonStore.of(BidPriceResult.class).save(result);
	}

	/** A new step of the type, after the fixture's six, saved through the step service */
	static EvaluationStep step(String type, String name, String roleType) {
		EvaluationStep step = new EvaluationStep();
		step.setTenderId("T1");
		step.setStepType(type);
		step.setStepName(name);
		step.setSortNo(7);
		step.setStepStatus("00");
		step.setRoleType(roleType);
		return new EvaluationStepService().saveEvaluationStep(step);
	}
}
