/*
 * Scores a bid price by how far it deviates from a base price, and builds a Chinese explanation of
 * each step alongside the number. Settings come from the calculator's calculation parameters, and
 * the calculator also supplies the base price, the deviation, rounding and weighting. The score
 * comes from one of three paths: a preset default score, a fixed score when the deviation falls
 * inside a configured range, or a starting score adjusted tier by tier through the high and low
 * deviation lists. Each text fragment is appended in the same step as the score change it
 * describes, so the explanation follows the arithmetic in order.
 */
package com.gx.obe.evaluation.step.calculator.calculate;

import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.evaluation.step.entity.CalculationResult;
import com.gx.obe.formula.DeviatePriceItem;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * Implements ICalculate for deviation-based price scoring and keeps no fields, so each call to
 * start depends only on its arguments.
 */
public class PriceDeviateCalculateImpl implements ICalculate {

    /**
     * Returns a CalculationResult carrying the deviation, the rounded raw score, the weighted
     * score and the explanation text. For the in-range cap computed first, a configured 12 with a
     * factor score of 10 gives 10, and a configured 8 gives 8.
     */
    @Override
    public CalculationResult start(PriceScoreCalculator tool, BigDecimal evaluationPrice, EvaluationFactor evaluationFactor, TenderProjectRuleEntity tenderProjectRuleEntity) {
        //偏差区间内得分取配置值，未配置或超过因素分值时取因素分值
        BigDecimal inDeviateRangeScore = (tool.getCalculationParam().getInDeviateRangeScore() != null && tool.getCalculationParam().getInDeviateRangeScore().compareTo(evaluationFactor.getFactorScore()) <= 0)
                ? tool.getCalculationParam().getInDeviateRangeScore() : evaluationFactor.getFactorScore();
        //基准价
        BigDecimal basePrice = tool.getBasePrice();
        //计算分值
        BigDecimal priceScore = null;
        //与基准价的偏差
        BigDecimal priceDeviation = tool.getEvalPriceDeviation(evaluationPrice, basePrice);
        //计算结果
        CalculationResult calculationResult = new CalculationResult();
        // The deviation is stored before any scoring branch runs, so it is recorded even when a
        // default score applies.
        calculationResult.setDeviationRate(priceDeviation);
        //计算公式
        StringBuilder formual = new StringBuilder();
        // With no base price the text starts directly with the deviation clause, which begins with
        // a separator.
        if (basePrice != null) {
            formual.append("基准价为");
            formual.append(MoneyUtils.getMoneyWidthUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));
        }
        formual.append("；与基准价偏差 ").append(MoneyUtils.getMoneyWidthUnit(priceDeviation, tenderProjectRuleEntity.getEvalPriceUnit()));
        // A non-null default score takes precedence over everything else: it is rounded at once,
        // and the range and tier logic are skipped entirely.
        if (tool.getDefaultScore(evaluationPrice) != null) {
            priceScore = tool.getDefaultScore(evaluationPrice);
            priceScore = tool.getPriceScoreRound(priceScore);
            formual.append("，得默值").append(priceScore).append("分");
        } else {
            //默认得inDeviateRangeScore
            priceScore = tool.getPriceScoreRound(inDeviateRangeScore);

            //偏差在配置的区间内时得区间分
            if (priceDeviation.compareTo(tool.getCalculationParam().getPriceDeviateRangeMin()) >= 0
                    && priceDeviation.compareTo(tool.getCalculationParam().getPriceDeviateRangeMax()) <= 0) {
                // Both range bounds are inclusive, so a deviation equal to the minimum or the
                // maximum still earns the in-range score.
                formual.append("，得").append(priceScore).append("分");
            } else {
                //其他情况以基准价得分
                BigDecimal otherDeviateRangeBaseScore = tool.getCalculationParam().getOtherDeviateRangeBaseScore();
                // A zero or negative base score is ignored, and the tiers then start from the
                // rounded in-range score. A positive base score is used unrounded until the final
                // rounding step.
                if (otherDeviateRangeBaseScore != null && otherDeviateRangeBaseScore.compareTo(BigDecimal.ZERO) > 0) {
                    priceScore = otherDeviateRangeBaseScore;
                }
                // 偏高设置规则配置
                List<DeviatePriceItem> hightDeviateItemList = tool.getCalculationParam().getHigherDeviatePriceList();
                if (hightDeviateItemList != null && hightDeviateItemList.size() > 0) {
                    // Every tier whose start lies strictly below the deviation is applied, in list
                    // order. Each tier adds to or subtracts from the running score left by the
                    // tiers before it.
                    for (int i = 0; i < hightDeviateItemList.size(); i++) {
                        DeviatePriceItem deviateItem = hightDeviateItemList.get(i);
                        if (deviateItem.getDeviateRateStart() != null
                                && priceDeviation.compareTo(deviateItem.getDeviateRateStart()) > 0) {
                            // A tier starting at zero is worded as simply above the base price.
                            // Any other start is quoted as an exclusive threshold.
                            if (deviateItem.getDeviateRateStart().compareTo(BigDecimal.ZERO) == 0) {
                                formual.append("；高于基准价时");
                            } else {
                                formual.append("；高于基准价 ").append(MoneyUtils.getMoneyWidthUnit(deviateItem.getDeviateRateStart(), tenderProjectRuleEntity.getEvalPriceUnit())).append("（不含）以上时");
                            }
                            //超出部分不超过下一档的起点
                            BigDecimal moreDeviateRate = BigDecimalUtils.sub(priceDeviation, deviateItem.getDeviateRateStart());
                            // Tiers are cumulative, and each tier scores only the slice up to the
                            // next tier's start. This assumes the high list is ordered by
                            // ascending start. For example, with tiers starting at 0 and 100 and a
                            // deviation of 150, the first tier scores 100 and the second scores
                            // 50. A next tier without a start is passed over.
                            if (i + 1 < hightDeviateItemList.size()) {
                                DeviatePriceItem nextDeviateItem = hightDeviateItemList.get(i + 1);
                                if (nextDeviateItem.getDeviateRateStart() != null && priceDeviation.compareTo(nextDeviateItem.getDeviateRateStart()) > 0) {
                                    moreDeviateRate = BigDecimalUtils.sub(nextDeviateItem.getDeviateRateStart(), deviateItem.getDeviateRateStart());
                                }
                            }
                            // The amount is the tier's slice divided by its unit and multiplied by
                            // its per-unit value, and it is never negative. For example, a slice
                            // of 30 with a unit of 10 and a value of 1 gives 3.
                            BigDecimal addOrReduceScore = getDeviateAddOrReduceScore(moreDeviateRate, deviateItem.getDeviatePercentUnit(), deviateItem.getDeviatePercentValue());
                            formual.append("，每高 ").append(MoneyUtils.getMoneyWidthUnit(deviateItem.getDeviatePercentUnit(), tenderProjectRuleEntity.getEvalPriceUnit()));
                            // For a deducting tier, the tier's default score acts as a floor. A
                            // clamped score is rounded here, while an unclamped one stays
                            // unrounded until the end.
                            if (deviateItem.isReduceScore()) {
                                formual.append("扣 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                formual.append("，共扣 ").append(addOrReduceScore.doubleValue()).append("分");
                                priceScore = BigDecimalUtils.sub(priceScore, addOrReduceScore);
                                if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) < 0) {
                                    priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                    formual.append("， 最低得").append(priceScore).append("分");
                                }
                            } else {
                                formual.append("加 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                formual.append("，共加 ").append(addOrReduceScore.doubleValue()).append("分");
                                priceScore = BigDecimalUtils.add(priceScore, addOrReduceScore);
                                // For an adding tier, the tier's default score acts as a ceiling
                                // instead. Later tiers keep adjusting from the clamped value.
                                if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) > 0) {
                                    priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                    formual.append("， 最高得").append(priceScore).append("分");
                                }
                            }
                        }
                    }
                }
                //偏低设置规则配置
                List<DeviatePriceItem> lowDeviateItemList = tool.getCalculationParam().getLowerDeviatePriceList();
                if (lowDeviateItemList != null && lowDeviateItemList.size() > 0) {
                    // Mirrors the high list with the comparisons reversed. A tier applies when the
                    // deviation is strictly below its start, and the next tier bounds the slice
                    // when the deviation is also below that start. The slicing therefore lines up
                    // when the low starts run in descending order.
                    for (int i = 0; i < lowDeviateItemList.size(); i++) {
                        DeviatePriceItem deviateItem = lowDeviateItemList.get(i);
                        if (deviateItem.getDeviateRateStart() != null && priceDeviation.compareTo(deviateItem.getDeviateRateStart()) < 0) {
                            if (deviateItem.getDeviateRateStart().compareTo(BigDecimal.ZERO) == 0) {
                                formual.append("；低于基准价时");
                            } else {
                                formual.append("；低于基准价 ").append(MoneyUtils.getMoneyWidthUnit(deviateItem.getDeviateRateStart(), tenderProjectRuleEntity.getEvalPriceUnit())).append("（不含）以上时");
                            }
                            //超出部分不超过下一档的起点
                            BigDecimal moreDeviateRate = BigDecimalUtils.sub(priceDeviation, deviateItem.getDeviateRateStart());
                            if (i + 1 < lowDeviateItemList.size()) {
                                DeviatePriceItem nextDeviateItem = lowDeviateItemList.get(i + 1);
                                if (nextDeviateItem.getDeviateRateStart() != null && priceDeviation.compareTo(nextDeviateItem.getDeviateRateStart()) < 0) {
                                    moreDeviateRate = BigDecimalUtils.sub(nextDeviateItem.getDeviateRateStart(), deviateItem.getDeviateRateStart());
                                }
                            }
                            BigDecimal addOrReduceScore = getDeviateAddOrReduceScore(moreDeviateRate, deviateItem.getDeviatePercentUnit(), deviateItem.getDeviatePercentValue());
                            formual.append("，每低 ").append(MoneyUtils.getMoneyWidthUnit(deviateItem.getDeviatePercentUnit(), tenderProjectRuleEntity.getEvalPriceUnit()));
                            if (deviateItem.isReduceScore()) {
                                formual.append("扣 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                formual.append("，共扣 ").append(addOrReduceScore.doubleValue()).append("分");
                                priceScore = BigDecimalUtils.sub(priceScore, addOrReduceScore);
                                // Same floor rule as for the high tiers: the score cannot drop
                                // below the tier's default score, and a clamped value is rounded.
                                if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) < 0) {
                                    priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                    formual.append("， 最低得").append(priceScore).append("分");
                                }
                            } else {
                                formual.append("加 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                formual.append("，共加 ").append(addOrReduceScore.doubleValue()).append("分");
                                priceScore = BigDecimalUtils.add(priceScore, addOrReduceScore);
                                if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) > 0) {
                                    priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                    formual.append("， 最高得").append(priceScore).append("分");
                                }
                            }
                        }
                    }
                }
            }
        }


        //按投标人报价得分规则保存
        calculationResult.setPriceScore(priceScore);
        calculationResult.setPriceFinalScore(tool.getScoreByWeight(priceScore));

        // Rounds after all tier adjustments, because the sums and differences above can leave
        // extra decimals. The score and weighted score stored just above are then replaced by
        // values computed from this rounded score.
        priceScore = tool.getPriceScoreRound(priceScore);
        formual.append("；最终得").append(priceScore);
        //按投标人报价得分规则保存
        calculationResult.setPriceScore(priceScore);
        calculationResult.setPriceFinalScore(tool.getScoreByWeight(priceScore));
        // The weight clause is appended only for a nonzero score with both weights present and a
        // nonzero final weight. The final weight is printed as a percentage next to the already
        // computed weighted score.
        if (priceScore.compareTo(BigDecimal.ZERO) != 0 && evaluationFactor.getFactorWeight() != null && evaluationFactor.getFactorFinalWeight() != null && evaluationFactor.getFactorFinalWeight().compareTo(BigDecimal.ZERO) != 0) {
            formual.append("；权重为");
            formual.append(NumberFormat.getInstance().format(evaluationFactor.getFactorFinalWeight()));
            formual.append("%，权重后得");
            formual.append(calculationResult.getPriceFinalScore());
        }
        formual.append("分。");
        // The explanation is stored only after the closing unit text is appended, so every path
        // ends with the same suffix.
        calculationResult.setFormual(formual.toString());

        return calculationResult;
    }

    /**
     * Divides the deviation slice by the unit, multiplies by the per-unit value, and returns the
     * absolute result, so the caller chooses the sign through isReduceScore. For example, -30 / 10
     * × 2 = -6 is returned as 6.
     */
    private BigDecimal getDeviateAddOrReduceScore(BigDecimal deviationRate, BigDecimal deviatePercentUnit, BigDecimal deviatePercentValue) {
        BigDecimal deviationUnit = BigDecimalUtils.div(deviationRate, deviatePercentUnit);
        BigDecimal deviationValue = BigDecimalUtils.mul(deviationUnit, deviatePercentValue);
        if (deviationValue.compareTo(BigDecimal.ZERO) < 0) {
            deviationValue = BigDecimalUtils.sub(BigDecimal.ZERO, deviationValue);
        }
        return deviationValue;
    }

}
