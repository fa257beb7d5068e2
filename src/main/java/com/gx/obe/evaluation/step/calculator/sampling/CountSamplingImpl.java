/*
 * Applies count-based filtering. When the effective supplier count meets a configured threshold, a
 * set number of highest and lowest evaluation prices get the configured price score and are
 * removed from the calculator's effective list. Conditions are checked from last to first, and
 * only the first one that matches is applied.
 */
package com.gx.obe.evaluation.step.calculator.sampling;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.formula.FilterCountConditionItem;

import java.math.BigDecimal;
import java.util.List;

public class CountSamplingImpl implements ISampling {
	@Override
	public void start(PriceScoreCalculator tool) {
		List<FilterCountConditionItem> filterCountConditionItemList = tool.getSpecimenParam().getFilterCountConditionList();
		// Returns with no change when count filtering is off or no condition is configured.
		if(!tool.getSpecimenParam().isFilterCountByCondition() || filterCountConditionItemList == null || filterCountConditionItemList.size() <= 0) {
			return;
		}
		int totalSupplierCount = tool.getEffectiveSupplierCount();
		// Walking backwards means a later entry in the list takes priority over an earlier one,
		// and the break after applying a match keeps any other condition from applying too.
		for(int i = filterCountConditionItemList.size() - 1; i >= 0; i--) {
			FilterCountConditionItem filterCountConditionItem = filterCountConditionItemList.get(i);
			boolean isMeetCondition = false;
			// isInclude picks >= over >: with a threshold of 5 and 5 suppliers, an inclusive
			// condition matches and an exclusive one does not.
			if(filterCountConditionItem.isInclude()) {
				if(totalSupplierCount >= filterCountConditionItem.getMorethanCount()) {
					isMeetCondition = true;
				}
			}else {
				if(totalSupplierCount > filterCountConditionItem.getMorethanCount()) {
					isMeetCondition = true;
				}
			}
			if(isMeetCondition) {
				// 需要过滤最高或最低或同时过滤
				BigDecimal defaultPriceScore = tool.getSpecimenParam().getPriceScore();
				if(filterCountConditionItem.getFilterHighest() > 0) {
					for(int j = 0; j < filterCountConditionItem.getFilterHighest(); j++) {
						// The bound check caps scoring at the list size, so asking for the 4
						// highest of 3 prices scores 3.
						if(j < tool.getEffectiveEvalPriceList().size() && defaultPriceScore != null) {
							tool.setDevaultScore(tool.getEffectiveEvalPriceList().get(j), tool.getSpecimenParam().getPriceScore());
						}
					}
				}
				if(filterCountConditionItem.getFilterLowest() > 0) {
					// Walks from the last index down over getFilterLowest entries: with size 5 and
					// filterLowest 2, j takes 4 then 3. The j >= 0 check skips indices that fall
					// below the start of a shorter list.
					for(int j = tool.getEffectiveEvalPriceList().size() - 1; j >= tool.getEffectiveEvalPriceList().size() - filterCountConditionItem.getFilterLowest(); j--) {
						if(j >= 0 && j < tool.getEffectiveEvalPriceList().size() && defaultPriceScore != null) {
							tool.setDevaultScore(tool.getEffectiveEvalPriceList().get(j), tool.getSpecimenParam().getPriceScore());
						}
					}
				}
				// Scoring comes before removal, because the loops above look prices up by their
				// index in the list before it shrinks.
				tool.removeInvalidHighOrLowEvalPrice(filterCountConditionItem.getFilterHighest(), filterCountConditionItem.getFilterLowest());
				break;
			}
		}
	}
}
