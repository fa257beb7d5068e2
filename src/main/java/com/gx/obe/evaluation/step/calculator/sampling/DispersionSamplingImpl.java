/*
 * Drops an outlying highest and lowest evaluation price, but only when there are more effective
 * suppliers than the configured supplier number. The highest is dropped when its gap above the
 * second highest exceeds that configured percent of the second highest. The lowest is dropped when
 * its gap below the second lowest exceeds that configured percent of the second lowest. Each test
 * runs only when its percent is positive, and a dropped price first gets the configured price
 * score when one is set.
 */
package com.gx.obe.evaluation.step.calculator.sampling;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.util.utils.BigDecimalUtils;

import java.math.BigDecimal;

public class DispersionSamplingImpl implements ISampling{
	@Override
	public void start(PriceScoreCalculator tool) {
		// 最高评标价与第二高评标价的差额 > 第二高评标价 * 预设百分比 / 100 时，过滤最高评标价
		if(tool.getEffectiveSupplierCount() > tool.getSpecimenParam().getSupplierNum()) {
			if(tool.getSpecimenParam().getHeigerSecondPercent() > 0) {
				BigDecimal maxEvalPrice = tool.getMaxEvalPrice();
				BigDecimal maxNextEvalPrice = tool.getNextMaxEvalPrice();
				BigDecimal maxDifference = BigDecimalUtils.sub(maxEvalPrice, maxNextEvalPrice);
				// Example: max 120, next 100 at 15 percent gives a limit of 15; the gap of 20 is
				// larger, so index 0 is scored and removed.
				BigDecimal maxDifferenceRate = BigDecimalUtils.div(BigDecimalUtils.mul(maxNextEvalPrice,  BigDecimal.valueOf(tool.getSpecimenParam().getHeigerSecondPercent())), new BigDecimal(100));
				
				if(maxDifference.compareTo(maxDifferenceRate) > 0 && tool.getEffectiveEvalPriceList().size() > 0) {
					if(tool.getSpecimenParam().getPriceScore() != null) {
						tool.setDevaultScore(tool.getEffectiveEvalPriceList().get(0), tool.getSpecimenParam().getPriceScore());
					}
					// The high-side removal is made on the shared list before the low-side check
					// reads the lowest prices.
					tool.getEffectiveEvalPriceList().remove(0);
				}
			}
			// 第二低评标价与最低评标价的差额 > 第二低评标价 * 预设百分比 / 100 时，过滤最低评标价
			if(tool.getSpecimenParam().getLessThanSecondPercent() > 0) {
				BigDecimal minEvalPrice = tool.getMinEvalPrice();
				BigDecimal minNextEvalPrice = tool.getNextMinEvalPrice();
				BigDecimal minDifference = BigDecimalUtils.sub(minNextEvalPrice, minEvalPrice);
				BigDecimal minDifferenceRate = BigDecimalUtils.div(BigDecimalUtils.mul(minNextEvalPrice,  BigDecimal.valueOf(tool.getSpecimenParam().getLessThanSecondPercent())), new BigDecimal(100));
				
				// Strict >: a gap exactly equal to the limit keeps the lowest price.
				if(minDifference.compareTo(minDifferenceRate) > 0 && tool.getEffectiveEvalPriceList().size() > 0) {
					if(tool.getSpecimenParam().getPriceScore() != null) {
						tool.setDevaultScore(tool.getEffectiveEvalPriceList().get(tool.getEffectiveEvalPriceList().size() - 1), tool.getSpecimenParam().getPriceScore());
					}
					// Removes the last element by value: List.remove(Object) drops the first
					// element that equals it.
					tool.getEffectiveEvalPriceList().remove(tool.getEffectiveEvalPriceList().get(tool.getEffectiveEvalPriceList().size() - 1));
				}
			}
		}
	}

}
