/*
 * Scores a bid price by its deviation rate from a base price, using stepped additions or
 * deductions, and builds a Chinese explanation of each step next to the numbers. start reads
 * everything from the PriceScoreCalculator tool: the base price, deviation rate, default score,
 * rounding and weighting. It then takes one of three paths: a default score from the tool, a rate
 * inside the configured range, or a rate outside it. On the last path the higher and lower step
 * lists adjust a starting score. getDeviateAddOrReduceScore turns one span of deviation into a
 * whole number of steps, rounding partial steps up. The returned CalculationResult holds the rate,
 * the raw and weighted scores and the formula text.
 */
package com.gx.obe.evaluation.step.calculator.calculate;

import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.evaluation.step.entity.CalculationResult;
import com.gx.obe.formula.DeviateRateItem;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * 此类实现：按偏差率阶梯加减分,计算得分
 */
public class RateStageCalculateImpl implements ICalculate {
	/**
	 * The in-range score is the configured value only when it is set and not above the factor's
	 * full score; otherwise the factor score is used. For example, a configured 12 against a
	 * factor score of 10 gives 10.
	 */
	@Override
	public CalculationResult start(PriceScoreCalculator tool,
			BigDecimal evaluationPrice, EvaluationFactor evaluationFactor,TenderProjectRuleEntity tenderProjectRuleEntity) {

		//获取偏差在正常范围内的默认最高得分
		BigDecimal inDeviateRangeScore = tool.getCalculationParam().getInDeviateRangeScore()!=null && tool.getCalculationParam().getInDeviateRangeScore().compareTo(evaluationFactor.getFactorScore())<=0?
				tool.getCalculationParam().getInDeviateRangeScore():evaluationFactor.getFactorScore();
		BigDecimal priceScore = null;

		// The base price may be null; the formula text then has no base-price prefix and begins
		// with the "；" separator.
		BigDecimal basePrice = tool.getBasePrice();
		// 为了返回计算结果，定义此对象。
		CalculationResult calculationResult = new CalculationResult();
		// 计算偏差率
		BigDecimal deviationRate =  tool.getDeviationRate(evaluationPrice);
		// The deviation rate is stored before any branch, so every path reports it.
		calculationResult.setDeviationRate(deviationRate);
		// 拼接得分公式过程
		StringBuilder formual = new StringBuilder();
		if(basePrice != null){
			formual.append("基准价为");
			formual.append(MoneyUtils.getMoneyWidthUnit(basePrice,tenderProjectRuleEntity.getEvalPriceUnit()));
		}
		//如果有默认得分，直接使用默认得分
		if (tool.getDefaultScore(evaluationPrice) !=null) {
			// A default score from the tool overrides all range and step logic, and is rounded
			// here.
			priceScore = tool.getDefaultScore(evaluationPrice) ;
			priceScore = tool.getPriceScoreRound(priceScore);
			formual.append("；偏差率为 ").append(deviationRate);
			formual.append("%，得默值").append(priceScore).append("分");
		} else if (deviationRate.compareTo(tool.getCalculationParam().getDeviateRangeMin()) >=0
				&& deviationRate.compareTo(tool.getCalculationParam().getDeviateRangeMax()) <=0) {
			//默认从正常范围内取分值
			priceScore = tool.getPriceScoreRound(inDeviateRangeScore);
			// A rate on either bound of the range still counts as inside, because both comparisons
			// are inclusive.
			formual.append("；偏差率为 ").append(deviationRate).append("%，得").append(priceScore);
		}else{
			//计算默认最大值(满分)
			priceScore = tool.getPriceScoreRound(inDeviateRangeScore);

			/**
			 * 递增累积算法,计算得分
			 */
			if (deviationRate.compareTo(tool.getCalculationParam().getDeviateRangeMin()) >=0
					&& deviationRate.compareTo(tool.getCalculationParam().getDeviateRangeMax()) <=0) {
				//默认从正常范围内取分值
				formual.append("；偏差率为 ").append(deviationRate).append("%，得").append(priceScore);
			}else{
				// 获取超出偏差范围设置的基础分
				BigDecimal otherDeviateRangeBaseScore = tool.getCalculationParam().getOtherDeviateRangeBaseScore();
				// A positive out-of-range base score replaces the capped full score as the start;
				// null or zero keeps the full score.
				if (otherDeviateRangeBaseScore !=null && otherDeviateRangeBaseScore.compareTo(BigDecimal.ZERO) > 0) {
					priceScore = otherDeviateRangeBaseScore;
				}
				formual.append("；偏差率为 ").append(deviationRate).append("%");
				// 高于偏差范围的阶梯设置
				List<DeviateRateItem> hightDeviateItemList = tool.getCalculationParam().getHigherDeviateRateList();
				if (hightDeviateItemList != null && hightDeviateItemList.size() >0){
					// Each higher item whose start lies below the rate adds its own span. The span
					// is clipped at the next item's start when the rate passes that start too, so
					// starts are expected to ascend. With starts 5 and 10 and a rate of 12, item 5
					// covers 10−5=5 and item 10 covers 12−10=2.
					for (int i=0;i<hightDeviateItemList.size();i++) {
						DeviateRateItem deviateItem = hightDeviateItemList.get(i);
						// Items without a start are skipped, but the next-item clipping still
						// looks only at position i+1.
						if (deviateItem.getDeviateRateStart() == null){
							continue;
						}
						if (deviationRate.compareTo(deviateItem.getDeviateRateStart()) > 0){
							formual.append("；偏差率高于 ").append(NumberFormat.getInstance().format(deviateItem.getDeviateRateStart())).append("%时");
							//获取偏差率,计算增加分数.
							BigDecimal moreDeviateRate = BigDecimalUtils.sub(deviationRate,deviateItem.getDeviateRateStart());
							if (i+1 < hightDeviateItemList.size()) {
								DeviateRateItem nextDeviateItem = hightDeviateItemList.get(i+1);
								if (nextDeviateItem.getDeviateRateStart() != null && deviationRate.compareTo(nextDeviateItem.getDeviateRateStart()) > 0) {
									moreDeviateRate = BigDecimalUtils.sub(nextDeviateItem.getDeviateRateStart(), deviateItem.getDeviateRateStart());
								}
							}
							//获取加分或减分
							BigDecimal addOrReduceScore = getDeviateAddOrReduceScore(moreDeviateRate,deviateItem.getDeviatePercentUnit(),deviateItem.getDeviatePercentValue());
							formual.append("，每增加 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentUnit()))
							.append("%").append("（含").append(NumberFormat.getInstance().format(BigDecimalUtils.add(deviateItem.getDeviateRateStart(), deviateItem.getDeviatePercentUnit()))).append("%）");
							if (deviateItem.isReduceScore()) {
								formual.append("扣 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
								formual.append("，共扣 ").append(addOrReduceScore.doubleValue()).append("分");
								priceScore = BigDecimalUtils.sub(priceScore, addOrReduceScore);
								// After a deduction, the item's default score acts as a floor; the
								// clamped value is rounded again.
								if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) < 0) {
									//再进行精度处理
									priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
									formual.append("， 最低得").append(priceScore).append("分");
								}
							}else{
								formual.append("加 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
								formual.append("，共加 ").append(addOrReduceScore.doubleValue()).append("分");
								priceScore = BigDecimalUtils.add(priceScore, addOrReduceScore);
								// After an addition, the item's default score acts as a ceiling.
								if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) > 0) {
									//再进行精度处理
									priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
									formual.append("， 最高得").append(priceScore).append("分");
								}
							}
						}
					}
				}
				// 低于偏差范围的阶梯设置
				List<DeviateRateItem> lowDeviateItemList = tool.getCalculationParam().getLowerDeviateRateList();
				if (lowDeviateItemList != null && lowDeviateItemList.size() >0){
					// Lower items apply when the rate falls below their start, and their starts
					// are expected to descend. With starts −5 and −10 and a rate of −12, item −5
					// covers −10−(−5)=−5 and item −10 covers −12−(−10)=−2. The negative spans are
					// made positive in the helper.
					for (int i=0;i<lowDeviateItemList.size();i++) {
						DeviateRateItem deviateItem = lowDeviateItemList.get(i);
						if (deviateItem.getDeviateRateStart() == null){
							continue;
						}
						if (deviationRate.compareTo(deviateItem.getDeviateRateStart()) < 0){
							formual.append("；偏差率低于 ").append(NumberFormat.getInstance().format(deviateItem.getDeviateRateStart())).append("%时 ");
							//获取偏差率,计算增加分数.
							BigDecimal moreDeviateRate =  BigDecimalUtils.sub(deviationRate, deviateItem.getDeviateRateStart());
							if (i+1 < lowDeviateItemList.size()) {
								DeviateRateItem nextDeviateItem = lowDeviateItemList.get(i+1);
								if (nextDeviateItem.getDeviateRateStart() != null && deviationRate.compareTo(nextDeviateItem.getDeviateRateStart()) < 0) {
									moreDeviateRate = BigDecimalUtils.sub(nextDeviateItem.getDeviateRateStart(), deviateItem.getDeviateRateStart());
								}
							}
							//获取加分或减分
							BigDecimal addOrReduceScore = getDeviateAddOrReduceScore(moreDeviateRate,deviateItem.getDeviatePercentUnit(),deviateItem.getDeviatePercentValue());
							formual.append("，每降低 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentUnit()))
									.append("%").append("（含").append(NumberFormat.getInstance().format(BigDecimalUtils.sub(deviateItem.getDeviateRateStart(), deviateItem.getDeviatePercentUnit()))).append("%）");
							if (deviateItem.isReduceScore()) {
								formual.append("扣 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
								formual.append("，共扣 ").append(addOrReduceScore.doubleValue()).append("分");
								priceScore = BigDecimalUtils.sub(priceScore, addOrReduceScore);
								if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) < 0) {
									//再进行精度处理
									priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
									formual.append("， 最低得").append(priceScore).append("分");
								}
							}else{
								formual.append("加 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
								formual.append("，共加 ").append(addOrReduceScore.doubleValue()).append("分");
								priceScore = BigDecimalUtils.add(priceScore, addOrReduceScore);
								if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) > 0) {
									//再进行精度处理
									priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
									formual.append("， 最高得").append(priceScore).append("分");
								}
							}
						}
					}
				}
			}
		}


		//计算得分
		priceScore = tool.getPriceScoreRound(priceScore) ;
		formual.append("；最终得").append(priceScore);
		// The score is rounded once more before it is stored, because the step arithmetic can
		// leave unrounded values. The weighted score comes from the tool.
		calculationResult.setPriceScore(priceScore);
		calculationResult.setPriceFinalScore(tool.getScoreByWeight(priceScore));
		// 得分不为0且设置了权重时，拼接权重后得分
		if (priceScore.compareTo(BigDecimal.ZERO) !=0 && (evaluationFactor.getFactorWeight() !=null && evaluationFactor.getFactorFinalWeight() !=null
				&& evaluationFactor.getFactorFinalWeight().compareTo(BigDecimal.ZERO) !=0)){
			// The weight text appears only when the score is nonzero and a nonzero final weight is
			// set. The null check covers factorWeight, but factorFinalWeight is the value printed.
			formual.append("；权重为");
			formual.append(NumberFormat.getInstance().format(evaluationFactor.getFactorFinalWeight())).append("%");
			formual.append("，权重后得").append(calculationResult.getPriceFinalScore());
		}
		formual.append("分。");
		calculationResult.setFormual(formual.toString());
		return calculationResult;
	}

	/**
	 * 获取偏差增加或减分
	 * @param deviationRate		偏差率
	 * @param deviatePercentUnit	偏差率阶段
	 * @param deviatePercentValue	偏差率阶段分数
	 * @return
	 */
	private BigDecimal getDeviateAddOrReduceScore(BigDecimal deviationRate,BigDecimal deviatePercentUnit,BigDecimal deviatePercentValue){
		// divideToIntegralValue truncates toward zero, and a negative count is made positive. Any
		// nonzero remainder adds one more step. A span of 4.9 with unit 2.5 gives 1 plus a
		// remainder of 2.4, so 2 steps; at 0.5 per step that is 1.0. A zero unit makes BigDecimal
		// throw ArithmeticException.
		int deviationUnit = deviationRate.divideToIntegralValue(deviatePercentUnit).intValue();
		if (deviationUnit<0){
			deviationUnit = 0 - deviationUnit;
		}
		if (deviationRate.remainder(deviatePercentUnit).compareTo(BigDecimal.ZERO) != 0){
			deviationUnit = deviationUnit + 1;
		}
		BigDecimal deviationValue = BigDecimalUtils.mul(new BigDecimal(deviationUnit), deviatePercentValue);
		// A negative per-step value would give a negative product, so it is flipped. The caller
		// then adds or subtracts a non-negative amount.
		if (deviationValue.compareTo(BigDecimal.ZERO) < 0){
			deviationValue = BigDecimalUtils.sub(BigDecimal.ZERO,deviationValue);
		}
		return deviationValue;
	}
	/**
	 * Prints the quotient, the truncated quotient and the remainder of 4.9 and 2.5 in double
	 * arithmetic. These are the same quantities the helper computes with BigDecimal.
	 */
	public static void main(String[] arges){
		double rate = 4.9;
		System.out.println(rate / 2.5);
		System.out.println((int)(rate / 2.5));
		System.out.println((rate % 2.5));
	}
}
