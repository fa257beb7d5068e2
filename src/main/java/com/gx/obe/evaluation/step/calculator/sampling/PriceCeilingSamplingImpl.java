/*
 * Removes effective prices by comparing them with a price ceiling, then caps how many prices
 * remain. Prices removed in either step get the configured score.
 */
package com.gx.obe.evaluation.step.calculator.sampling;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.util.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PriceCeilingSamplingImpl implements ISampling{

	/**
	 * 按价格上限（或价格上限百分比）剔除有效评标价，再按临界有效供应商数只保留N个，
	 * 被剔除的评标价给设定分
	 */
	@Override
	public void start(PriceScoreCalculator tool) {
		BigDecimal priceCeiling = tool.getSpecimenParam().getPriceCeiling();
		// Skips the whole step, scoring included, when no positive ceiling is configured.
		if(priceCeiling == null || priceCeiling.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}
		// 原始有效评标价
		List<BigDecimal> tempEffectiveEvalPriceList = new ArrayList<BigDecimal>();
		// Snapshot: the loop below iterates over this copy while it removes from the shared list,
		// and the copy is also used to restore the list.
		tempEffectiveEvalPriceList.addAll(tool.getEffectiveEvalPriceList());
		// 记录被剔除、需要给设定分的评标价
		List<BigDecimal> removeScore = new ArrayList<BigDecimal>();
		// 配置信息：价格上限：
		 if(tool.getEffectiveEvalPriceList().size() > tool.getSpecimenParam().getSupplierNum()) {
			 // 价格上限百分比
			 BigDecimal minPriceCeiling = priceCeiling;
			 if(tool.getSpecimenParam().getPriceCeilingPercent() != null && tool.getSpecimenParam().getPriceCeilingPercent().compareTo(BigDecimal.ZERO) > 0) {
				 // The percentage ceiling is the ceiling times the percent divided by 100: a
				 // ceiling of 1000 at 80 percent gives 800.
				 minPriceCeiling = BigDecimalUtils.mul(priceCeiling, BigDecimalUtils.div(tool.getSpecimenParam().getPriceCeilingPercent(), BigDecimal.valueOf(100))) ;
			 }
			 
			// Types 01 and 02 remove prices at or above, or above, the ceiling. Types 03 and 04
			// remove prices at or below, or below, the percentage ceiling. Any other type removes
			// nothing.
			for(BigDecimal evaluationPrice : tempEffectiveEvalPriceList) {
				boolean remove = false;
				if("01".equals(tool.getSpecimenParam().getCeilingType())) {
	        		// 取等号删除
	        		remove = evaluationPrice.compareTo(priceCeiling) >= 0;
	        	} else if("02".equals(tool.getSpecimenParam().getCeilingType())) {
	        		// 取非等号删除
	        		remove = evaluationPrice.compareTo(priceCeiling) > 0 ;
	        	}else if("03".equals(tool.getSpecimenParam().getCeilingType())) {
	        		// 上限百分比取等号删除
					remove = evaluationPrice.compareTo(minPriceCeiling) <= 0;
	        	} else if("04".equals(tool.getSpecimenParam().getCeilingType())) {
	        		// 上限百分比取非等号删除
	        		remove = evaluationPrice.compareTo(minPriceCeiling) < 0 ;
	        	}
				if(remove) {
					// remove(Object) drops one equal element per match, so duplicate prices are
					// each removed on their own iteration.
					tool.getEffectiveEvalPriceList().remove(evaluationPrice);
					removeScore.add(evaluationPrice);
				}
			}
			// 防止报价都被剔除时没有供应商可以得标
			if(tool.getEffectiveEvalPriceList().size() == 0) {
				// If every price was removed, the list is restored and the pending scores are
				// cleared, so nobody gets the set score from the ceiling step.
				tool.getEffectiveEvalPriceList().addAll(tempEffectiveEvalPriceList);
				removeScore.clear();
			}
			// Sorted again because the indices in the trimming step below depend on the order.
			tool.sortEffectiveEvalPriceList();
			// 临界有效供应商过滤
			if(tool.getSpecimenParam().getEffectiveSupplierNum() > 0) {
				if(tool.getEffectiveEvalPriceList().size() > tool.getSpecimenParam().getEffectiveSupplierNum()) {
					// 超过临界有效供应商数时只保留N个供应商
					boolean getMax = "01".equals(tool.getSpecimenParam().getCeilingType()) || "02".equals(tool.getSpecimenParam().getCeilingType());
					if(tool.getSpecimenParam().getPriceScore() != null) {
						// Example: 7 prices left with N = 5 gives a removeCount of 2. Types 01 and
						// 02 record indices 5 and 6; the other types record indices 0 and 1.
						int removeCount = tool.getEffectiveEvalPriceList().size() - tool.getSpecimenParam().getEffectiveSupplierNum();
						for(int i = 0; i < tool.getEffectiveEvalPriceList().size(); i++) {
							BigDecimal evaluationPrice = tool.getEffectiveEvalPriceList().get(i);
							if(getMax) {
								// 从大到小取N个供应商
								if(i > tool.getSpecimenParam().getEffectiveSupplierNum() - 1) {
									removeScore.add(evaluationPrice);
								}
							}else {
								// 从小到大取N个供应商
								if(i < removeCount) {
									removeScore.add(evaluationPrice);
								}
							}
						}
					}
					// The trimming itself happens even when no price score is set; only the
					// recording of scores above depends on it.
					if(getMax) {
						tool.removeInvalidHighOrLowEvalPrice(0, tool.getEffectiveEvalPriceList().size() - tool.getSpecimenParam().getEffectiveSupplierNum());
					}else {
						tool.removeInvalidHighOrLowEvalPrice(tool.getEffectiveEvalPriceList().size() - tool.getSpecimenParam().getEffectiveSupplierNum(), 0);
					}
				}
			}
		}
		// 给设定分
		if(tool.getSpecimenParam().getPriceScore() != null) {
			if(removeScore.size() > 0) {
				for(int i = 0; i < removeScore.size(); i++) {
					BigDecimal evaluationPrice = removeScore.get(i);
					tool.setDevaultScore(evaluationPrice, tool.getSpecimenParam().getPriceScore());
				}
			}
		}
	}
}
