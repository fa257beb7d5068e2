/*
 * Drops outlying evaluation prices in one of two modes, chosen by supplier count. Above the
 * configured supplier number, prices are first filtered against a percentage of the average, and
 * the survivors replace the effective list if any remain. Each specimen filter condition then
 * compares a gap between two of the three lowest or highest prices with a percentage of one of
 * them, and the lowest or highest price is dropped when a gap is large enough. Otherwise, the
 * highest price is dropped only when it stands out both from the second highest and from the
 * average of the rest. Dropped prices get the configured price score when one is set.
 */
package com.gx.obe.evaluation.step.calculator.sampling;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.formula.BasePriceRangeParam;
import com.gx.obe.formula.SpecimenFilterConditionItem;
import com.gx.obe.util.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DispersionRangeSamplingImpl implements ISampling{
	@Override
	public void start(PriceScoreCalculator tool) {
		BasePriceRangeParam basePriceRangeParam = tool.getSpecimenParam();
		BigDecimal avgBigdecimal = tool.getAvgEvalPrice();
		BigDecimal priceScore =  basePriceRangeParam.getPriceScore();
		// A working copy, so the filtering below does not touch the calculator's list until the
		// result is known to be non-empty.
		List<BigDecimal> effectEvaPriceList = new ArrayList<BigDecimal>();
		for (BigDecimal bigDecimal : tool.getEffectiveEvalPriceList()) {
			effectEvaPriceList.add(bigDecimal);
		}
		BigDecimal downFloatPercent = null;
		boolean isIncludeDispersionFilterMinRange = false;
		BigDecimal upFloatPercent = null;
		boolean isIncludeDispersionFilterMaxRange = false;
		boolean isRemoveMin = false;
		boolean isRemoveMax = false;
		BigDecimal minEvalPrice = tool.getMinEvalPrice();
		BigDecimal nextMinEvalPrice = tool.getNextMinEvalPrice();
		BigDecimal thirdMinEvalPrice = tool.getThirdMinEvalPrice();
		BigDecimal maxEvalPrice = tool.getMaxEvalPrice();
		BigDecimal nextMaxEvalPrice = tool.getNextMaxEvalPrice();
		BigDecimal thirdMaxEvalPrice = tool.getThirdMaxEvalPrice();
		BigDecimal calBigDecimal = BigDecimal.ZERO;
		BigDecimal deviationPercent = BigDecimal.ZERO;
		// Range mode: runs only when there are more effective suppliers than the configured
		// supplier number, and it returns at its end so the fallback below is skipped.
		if(tool.getEffectiveSupplierCount() > tool.getSpecimenParam().getSupplierNum()) {
			downFloatPercent = basePriceRangeParam.getDispersionFilterMinRange();
			isIncludeDispersionFilterMinRange = basePriceRangeParam.isIncludeDispersionFilterMinRange();
			upFloatPercent = basePriceRangeParam.getDispersionFilterMinRange();
			isIncludeDispersionFilterMaxRange = basePriceRangeParam.isIncludeDispersionFilterMaxRange();
			for(int i = 0; i < effectEvaPriceList.size(); i++) {
				BigDecimal effectPrice = effectEvaPriceList.get(i);
				if(downFloatPercent != null && isIncludeDispersionFilterMinRange) {
					// Threshold is the average times the percentage divided by 100; the two
					// branches together remove every price at or above it. With an average of 100
					// and 120 percent, 130 and 120 are removed and 110 is kept.
					if(BigDecimalUtils.compareTo(BigDecimalUtils.mul(avgBigdecimal, BigDecimalUtils.div(downFloatPercent, new BigDecimal(100))), effectPrice) < 0) {
						// remove(i--) steps the index back so the element shifted into slot i is
						// still checked.
						effectEvaPriceList.remove(i--);
					}else if(BigDecimalUtils.compareTo(BigDecimalUtils.mul(avgBigdecimal, BigDecimalUtils.div(downFloatPercent, new BigDecimal(100))), effectPrice) <= 0) {
						effectEvaPriceList.remove(i--);
					}
				}else if(upFloatPercent != null && isIncludeDispersionFilterMaxRange) {
					// Mirror of the test above: the two branches together remove every price at or
					// below the threshold.
					if(BigDecimalUtils.compareTo(BigDecimalUtils.mul(avgBigdecimal, BigDecimalUtils.div(upFloatPercent, new BigDecimal(100))), effectPrice) > 0) {
						effectEvaPriceList.remove(i--);
					}else if(BigDecimalUtils.compareTo(BigDecimalUtils.mul(avgBigdecimal, BigDecimalUtils.div(upFloatPercent, new BigDecimal(100))), effectPrice) >= 0) {
						effectEvaPriceList.remove(i--);
					}
				}
			}
			// If every price was filtered out, the calculator's list and the min/max values read
			// at the start are kept unchanged.
			if(effectEvaPriceList.size() >= 1) {
				tool.setEffectiveEvalPriceList(effectEvaPriceList);
				// Re-read after the list is replaced, so the gap tests below use the calculator's
				// values for the filtered list.
				minEvalPrice = tool.getMinEvalPrice();
				nextMinEvalPrice = tool.getNextMinEvalPrice();
				thirdMinEvalPrice = tool.getThirdMinEvalPrice();
				maxEvalPrice = tool.getMaxEvalPrice();
				nextMaxEvalPrice = tool.getNextMaxEvalPrice();
				thirdMaxEvalPrice = tool.getThirdMaxEvalPrice();
			}
			List<SpecimenFilterConditionItem> specimenFilterConditionItemList = basePriceRangeParam.getSpecimenFilterConditionItemList();
			// Flags are only ever set to true, so even when several conditions match, at most one
			// lowest price and one highest price are removed.
			for (SpecimenFilterConditionItem specimenFilterConditionItem : specimenFilterConditionItemList) {
				deviationPercent = specimenFilterConditionItem.getDeviationPercent();
				calBigDecimal = BigDecimal.ZERO;
				// avgBigdecimal is reused here to hold the gap for this condition, so both values
				// are reset for every condition.
				avgBigdecimal = BigDecimal.ZERO;
				if(deviationPercent != null) {
					if(specimenFilterConditionItem.isRemoveLow()) {
						if("SECOND_FIRST".equals(specimenFilterConditionItem.getCompareType())) {
							// 第二低的报价*Y/100
							calBigDecimal = BigDecimalUtils.div(BigDecimalUtils.mul(nextMinEvalPrice, deviationPercent),new BigDecimal(100));
							avgBigdecimal = BigDecimalUtils.sub(nextMinEvalPrice, minEvalPrice);
						}else if("THIRD_SECOND".equals(specimenFilterConditionItem.getCompareType())) {
							// 第三低的报价*Y/100
							calBigDecimal = BigDecimalUtils.div(BigDecimalUtils.mul(thirdMinEvalPrice, deviationPercent),new BigDecimal(100));
							avgBigdecimal = BigDecimalUtils.sub(thirdMinEvalPrice, nextMinEvalPrice);
						}else if("THIRD_FIRST".equals(specimenFilterConditionItem.getCompareType())) {
							// 第三低的报价*Y/100
							calBigDecimal = BigDecimalUtils.div(BigDecimalUtils.mul(thirdMinEvalPrice, deviationPercent),new BigDecimal(100));
							avgBigdecimal = BigDecimalUtils.sub(thirdMinEvalPrice, minEvalPrice);
						}
					}else{
						if("SECOND_FIRST".equals(specimenFilterConditionItem.getCompareType())) {
							// 第二高的报价*Y/100
							calBigDecimal = BigDecimalUtils.div(BigDecimalUtils.mul(nextMaxEvalPrice, deviationPercent),new BigDecimal(100));
							avgBigdecimal = BigDecimalUtils.sub(maxEvalPrice, nextMaxEvalPrice);
						}else if("THIRD_SECOND".equals(specimenFilterConditionItem.getCompareType())) {
							// 第三高的报价*Y/100
							calBigDecimal = BigDecimalUtils.div(BigDecimalUtils.mul(thirdMaxEvalPrice, deviationPercent),new BigDecimal(100));
							avgBigdecimal = BigDecimalUtils.sub(nextMaxEvalPrice, thirdMaxEvalPrice);
						}else if("THIRD_FIRST".equals(specimenFilterConditionItem.getCompareType())) {
							// 第三高的报价*Y/100
							calBigDecimal = BigDecimalUtils.div(BigDecimalUtils.mul(thirdMaxEvalPrice, deviationPercent),new BigDecimal(100));
							avgBigdecimal = BigDecimalUtils.sub(maxEvalPrice, thirdMaxEvalPrice);
						}
					}
					// isInclude picks >= over >: when the gap equals the limit, only an inclusive
					// condition marks a price.
					if(specimenFilterConditionItem.isInclude()) {
						if(avgBigdecimal.compareTo(calBigDecimal) >= 0) {
							if(specimenFilterConditionItem.isRemoveLow()) {
								isRemoveMin = true;
							}else {
								isRemoveMax = true;
							}
						}
					}else {
						if(avgBigdecimal.compareTo(calBigDecimal) > 0) {
							if(specimenFilterConditionItem.isRemoveLow()) {
								isRemoveMin = true;
							}else {
								isRemoveMax = true;
							}
						}
					}
				}
			}
			// The code treats the last element as the lowest, scores it, and removes one price
			// from the low end. The (0, 1) arguments are the high and low counts, in the same
			// order as the count-based call.
			if(isRemoveMin) {
				if(priceScore != null) {
					tool.setDevaultScore(tool.getEffectiveEvalPriceList().get(tool.getEffectiveEvalPriceList().size() - 1), tool.getSpecimenParam().getPriceScore());
				}
				tool.removeInvalidHighOrLowEvalPrice(0,1);
			}
			// Index 0 is treated as the highest price. Removing from the low end first leaves that
			// index in place.
			if(isRemoveMax) {
				if(priceScore != null) {
					tool.setDevaultScore(tool.getEffectiveEvalPriceList().get(0), tool.getSpecimenParam().getPriceScore());
				}
				tool.removeInvalidHighOrLowEvalPrice(1, 0);
			}
			return;
		}
		downFloatPercent = basePriceRangeParam.getHeightSecondFirstDeviationPercent();
		isIncludeDispersionFilterMinRange = basePriceRangeParam.isIncludeHeightSecondFirstDeviationPercent();
		upFloatPercent = basePriceRangeParam.getHeightAvgDeviationPercent();
		isIncludeDispersionFilterMaxRange = basePriceRangeParam.isIncludeHeightAvgDeviationPercent();
		boolean max_nextMax = false,avgMax=false;
		// Limit is the second highest times the percentage divided by 100. For example, max 130
		// and next 100 at 20 percent give a limit of 20 and a gap of 30, so the test passes.
		BigDecimal calMax_nextMax = BigDecimalUtils.div(BigDecimalUtils.mul(nextMaxEvalPrice, downFloatPercent),new BigDecimal(100));
		BigDecimal calMax_nextMax1 = BigDecimalUtils.sub(maxEvalPrice, nextMaxEvalPrice);
		// This test runs only when its inclusive flag is set, and it then compares with >=.
		if(isIncludeDispersionFilterMinRange) {
			if(calMax_nextMax1.compareTo(calMax_nextMax) >= 0) {
				max_nextMax = true;
			}else if(calMax_nextMax1.compareTo(calMax_nextMax) > 0) {
				max_nextMax = true;
			}
		}
		// Example: prices 130, 100, 90 and 80 give an average of 90 without the highest; at 30
		// percent the limit is 27, and the gap of 40 passes.
		BigDecimal avgMaxPrice = getAvgEvaPriceRemoveMax(tool.getEffectiveEvalPriceList());
		calMax_nextMax = BigDecimalUtils.div(BigDecimalUtils.mul(avgMaxPrice, upFloatPercent),new BigDecimal(100));
		calMax_nextMax1 = BigDecimalUtils.sub(maxEvalPrice, avgMaxPrice);
		if(isIncludeDispersionFilterMaxRange) {
			if(calMax_nextMax1.compareTo(calMax_nextMax) >= 0) {
				avgMax = true;
			}else if(calMax_nextMax1.compareTo(calMax_nextMax) > 0) {
				avgMax = true;
			}
		}
		// The highest is dropped when both tests pass; a configured default score is given to it.
		if(max_nextMax && avgMax) {
			if(priceScore != null) {
				tool.setDevaultScore(tool.getEffectiveEvalPriceList().get(0), tool.getSpecimenParam().getPriceScore());
			}
			tool.removeInvalidHighOrLowEvalPrice(1, 0);
		}
	}
	
	
	/**
	 * 计算有效供应商评标价的平均值(去掉列表第一个，即最高评标价)
	 */
	private BigDecimal getAvgEvaPriceRemoveMax(List<BigDecimal> effectEvaPriceList){
		// Copies the list, so that removing index 0 leaves the calculator's list untouched.
		List<BigDecimal> newEffectEvaPriceList = new ArrayList<BigDecimal>();
		for (BigDecimal total : effectEvaPriceList) {
			newEffectEvaPriceList.add(total);
		}
		newEffectEvaPriceList.remove(0);
		BigDecimal total = BigDecimal.ZERO;
		for (BigDecimal evaluationPrice : newEffectEvaPriceList) {
			total = BigDecimalUtils.add(total, evaluationPrice);
		}
        // Divides by the count left after dropping the first element, not by the original size.
        return BigDecimalUtils.div(total, BigDecimal.valueOf(newEffectEvaPriceList.size()));
	} 
}
