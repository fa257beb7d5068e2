/*
 * Scores a bid price by a staged linear deviation method and records a Chinese trace of each step.
 * The PriceScoreCalculator supplies the base price, deviation rate, default score, rounding,
 * weighting, and the calculation parameters that hold the in-range band, base scores and two lists
 * of DeviateRateItem stages. A default score replaces everything else, and a rate inside the band
 * keeps the in-range score. Otherwise the score starts from a base, and each higher-side or
 * lower-side stage the rate passes adds or subtracts points in proportion to the part of the rate
 * it covers, with limits per stage. The private helper turns a covered rate into points.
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
 * 分段偏差法
 */
public class LinearStageDeviateCalculateImpl implements ICalculate {
    /**
     * 直线分段偏差法
     * <p/>
     * 偏差率在规定范围内得范围内基础分，否则按高于、低于基准价的各分段逐段加分或扣分。
     */
    @Override
    public CalculationResult start(PriceScoreCalculator tool, BigDecimal evaluationPrice,
                                   EvaluationFactor evaluationFactor, TenderProjectRuleEntity tenderProjectRuleEntity) {

        // 获取范围内基础分
        BigDecimal inDeviateRangeScore = tool.getCalculationParam().getInDeviateRangeScore() != null
                && tool.getCalculationParam().getInDeviateRangeScore().compareTo(evaluationFactor.getFactorScore()) <= 0
                ? tool.getCalculationParam().getInDeviateRangeScore() : evaluationFactor.getFactorScore();
        // priceScore is assigned in every branch below and rounded again at the end, so
        // intermediate sums may be unrounded.
        BigDecimal priceScore = null;
        BigDecimal basePrice = tool.getBasePrice();

        //计算结果实体
        CalculationResult calculationResult = new CalculationResult();

        //偏差率
        BigDecimal deviationRate = tool.getDeviationRate(evaluationPrice);
        calculationResult.setDeviationRate(deviationRate);

        StringBuilder formual = new StringBuilder();

        //计算过程描述
        if (basePrice != null) {
            formual.append("基准价为");
            formual.append(MoneyUtils.getMoneyFormatByUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));
        }

        // The rate is appended even without a base price. Fragments are joined with "；" and "，",
        // and the closing full stop is added only at the very end.
        formual.append("；偏差率为 ").append(deviationRate)
                .append("%");

        // 有默认分时 直接得默认分
        if (tool.getDefaultScore(evaluationPrice) != null) {
            // A default score ends the calculation: no band check, stages or stage limits apply,
            // only the final rounding and weighting.
            priceScore = tool.getDefaultScore(evaluationPrice);
            priceScore = tool.getPriceScoreRound(priceScore);
            formual.append("，得默值").append(priceScore).append("分");
        } else {

            // The starting score is the configured in-range score when it is present and not above
            // the factor score, otherwise the factor score. With a factor score of 30, a
            // configured 35 falls back to 30, while 25 is kept.
            priceScore = tool.getPriceScoreRound(inDeviateRangeScore);

            // 如果 上浮率下浮率 在规定范围之内 则 分数正常  无需加分减分 否则需要进行加减分
            //  公式：给定基准分 +  最高偏差加分范围  +   最低偏差加分范围
            if (deviationRate.compareTo(tool.getCalculationParam().getDeviateRangeMin()) >= 0 && deviationRate.compareTo(tool.getCalculationParam().getDeviateRangeMax()) <= 0) {
                // Both band limits are inclusive and are compared directly, so DeviateRangeMin and
                // DeviateRangeMax must be non-null here. Example: with a band of −5 to 5, a rate
                // of 5 stays in the band and keeps the starting score.
                formual.append("，得").append(priceScore).append("分");
            } else {

                BigDecimal otherDeviateRangeBaseScore = tool.getCalculationParam().getOtherDeviateRangeBaseScore();


                // 设置默认基础参数分
                if (otherDeviateRangeBaseScore != null && otherDeviateRangeBaseScore.compareTo(BigDecimal.ZERO) > 0) {
                    // Out-of-band bids start from otherDeviateRangeBaseScore only when it is
                    // positive; null, zero or negative keeps the in-range starting score.
                    priceScore = otherDeviateRangeBaseScore;
                }
                // 高于基准值 按各分段扣分或加分
                List<DeviateRateItem> hightDeviateItemList = tool.getCalculationParam().getHigherDeviateRateList();
                // 加分  减分标记 true 减分 false 加分
                if (hightDeviateItemList != null && hightDeviateItemList.size() > 0) {
                    // Every stage whose start is below the rate applies, in list order, each one
                    // working on the score left by the previous one. The cap on covered rate per
                    // stage assumes the starts ascend; the list is not sorted here.
                    for (int i = 0; i < hightDeviateItemList.size(); i++) {
                        DeviateRateItem deviateItem = hightDeviateItemList.get(i);

                        if (deviateItem.getDeviateRateStart() != null && deviationRate.compareTo(deviateItem.getDeviateRateStart()) > 0) {
                            formual.append("；高于基准价 ")
                                    .append(NumberFormat.getInstance().format(deviateItem.getDeviateRateStart())).append("%以上");
                            // The covered rate runs from this stage's start to the rate, or to the
                            // next stage's start when the rate passes that too. Example: with
                            // starts 0 and 10 and a rate of 15, the first stage covers 10 and the
                            // second covers 5.
                            BigDecimal moreDeviateRate = BigDecimalUtils.sub(deviationRate, deviateItem.getDeviateRateStart());

                            // 计算 偏差率
                            if (i + 1 < hightDeviateItemList.size()) {
                                DeviateRateItem nextDeviateItem = hightDeviateItemList.get(i + 1);
                                if (nextDeviateItem.getDeviateRateStart() != null && deviationRate.compareTo(nextDeviateItem.getDeviateRateStart()) > 0) {
                                    moreDeviateRate = BigDecimalUtils.sub(nextDeviateItem.getDeviateRateStart(), deviateItem.getDeviateRateStart());
                                }
                            }

                            // 波动分
                            BigDecimal addOrReduceScore = getDeviateAddOrReduceScore(moreDeviateRate, deviateItem.getDeviatePercentUnit(), deviateItem.getDeviatePercentValue());

                            formual.append("，每高 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentUnit())).append("%");
                            // 减分填标记
                            if (deviateItem.isReduceScore()) {
                                formual.append("扣 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                // 求和
                                formual.append("，共扣 ").append(addOrReduceScore.doubleValue()).append("分");

                                // 减分 计算分数
                                priceScore = BigDecimalUtils.sub(priceScore, addOrReduceScore);

                                // 默认最低 为 0
                                if (deviateItem.getDefaultScore() == null) {
                                    // A missing floor is written as zero into the item itself, so
                                    // the parameter object is changed and higher-side deductions
                                    // never go below zero.
                                    deviateItem.setDefaultScore(BigDecimal.ZERO);
                                }

                                // 低于最低分数 按照最低分数来定义
                                if (priceScore.compareTo(deviateItem.getDefaultScore()) < 0) {
                                    // The floor is applied per stage, so later stages continue
                                    // from the floored value.
                                    priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                    formual.append("， 最低得").append(priceScore).append("分");
                                }
                            } else {
                                formual.append("加 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                // 求和
                                formual.append("，共加 ").append(addOrReduceScore.doubleValue()).append("分");
                                // 加分 计算分数
                                priceScore = BigDecimalUtils.add(priceScore, addOrReduceScore);
                                // 默认分不为空时 作为最高分
                                if (deviateItem.getDefaultScore() != null) {
                                    // 高于最高分数 按照最高分数来定义
                                    if (priceScore.compareTo(deviateItem.getDefaultScore()) > 0) {
                                        // On the higher side a null limit means added points have
                                        // no cap.
                                        priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                        formual.append("， 最高得").append(priceScore).append("分");
                                    }
                                }


                            }
                        }

                    }

                }
                // 低于基准值 按各分段扣分或加分
                List<DeviateRateItem> lowDeviateItemList = tool.getCalculationParam().getLowerDeviateRateList();

                if (lowDeviateItemList != null && lowDeviateItemList.size() > 0) {
                    for (int i = 0; i < lowDeviateItemList.size(); i++) {
                        DeviateRateItem deviateItem = lowDeviateItemList.get(i);

                        // Lower stages match when the rate is below their start, so with negative
                        // starts the covered rate comes out negative and the helper makes it
                        // positive. Example: with starts −5 and −10 and a rate of −12, the first
                        // stage gets −10 − (−5) = −5, used as 5, and the second gets −12 − (−10) =
                        // −2, used as 2.
                        if (deviateItem.getDeviateRateStart() != null && deviationRate.compareTo(deviateItem.getDeviateRateStart()) < 0) {
                            formual.append("；低于基准价 ").append(NumberFormat.getInstance().format(deviateItem.getDeviateRateStart())).append("%以上 ");
                            // 超出分段起点的偏差率
                            BigDecimal moreDeviateRate = BigDecimalUtils.sub(deviationRate, deviateItem.getDeviateRateStart());

                            if (i + 1 < lowDeviateItemList.size()) {
                                DeviateRateItem nextDeviateItem = lowDeviateItemList.get(i + 1);
                                if (nextDeviateItem.getDeviateRateStart() != null && deviationRate.compareTo(nextDeviateItem.getDeviateRateStart()) < 0) {
                                    moreDeviateRate = BigDecimalUtils.sub(nextDeviateItem.getDeviateRateStart(), deviateItem.getDeviateRateStart());
                                }
                            }

                            // 波动分
                            BigDecimal addOrReduceScore = getDeviateAddOrReduceScore(moreDeviateRate, deviateItem.getDeviatePercentUnit(), deviateItem.getDeviatePercentValue());

                            formual.append("，每低 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentUnit())).append("%");

                            // 减分填标记
                            if (deviateItem.isReduceScore()) {
                                formual.append("扣 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                // 求和
                                formual.append("，共扣 ").append(addOrReduceScore.doubleValue()).append("分");

                                // 减分 计算分数
                                priceScore = BigDecimalUtils.sub(priceScore, addOrReduceScore);

                                // 低于最低分数 按照最低分数来定义
                                if (deviateItem.getDefaultScore() != null && priceScore.compareTo(deviateItem.getDefaultScore()) < 0) {
                                    // Unlike the higher side, a null floor is not replaced by zero
                                    // here, so lower-side deductions can take the score below
                                    // zero.
                                    priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                    formual.append("， 最低得").append(priceScore).append("分");
                                }
                            } else {
                                formual.append("加 ").append(NumberFormat.getInstance().format(deviateItem.getDeviatePercentValue())).append("分");
                                // 求和
                                formual.append("，共加 ").append(addOrReduceScore.doubleValue()).append("分");

                                // 加分 计算分数
                                priceScore = BigDecimalUtils.add(priceScore, addOrReduceScore);

                                // 默认分不为空时 作为最高分
                                if (deviateItem.getDefaultScore() != null) {
                                    // 如果计算得分大于设置的默认最高分数 则将当前分数 等于设置分数 当前分数如果小于默认分数 按照计算分数进行存储
                                    if (priceScore.compareTo(deviateItem.getDefaultScore()) > 0) {
                                        priceScore = tool.getPriceScoreRound(deviateItem.getDefaultScore());
                                        formual.append("， 最高得").append(priceScore).append("分");
                                    }
                                }

                            }

                        }
                    }
                }
            }

        }

        // Rounds once more because stage sums and the otherDeviateRangeBaseScore start are not
        // rounded unless a limit was hit.
        priceScore = tool.getPriceScoreRound(priceScore);


        // The score is printed without a unit; the "分。" after the weight text closes either this
        // score or the weighted score.
        formual.append("；最终得").append(priceScore);

        calculationResult.setPriceScore(priceScore);
        // 计算权重
        calculationResult.setPriceFinalScore(tool.getScoreByWeight(priceScore));

        //如果最后得分不等于0 才显示权重
        if (priceScore.compareTo(BigDecimal.ZERO) != 0 && evaluationFactor.getFactorWeight() != null) {
            // Weight text needs a non-zero score, a non-null factor weight, and a final weight
            // that is non-null and non-zero; the weighted score was computed above in every case.
            if (evaluationFactor.getFactorFinalWeight() != null && evaluationFactor.getFactorFinalWeight().compareTo(BigDecimal.ZERO) != 0) {
                formual.append("；权重为");
                formual.append(NumberFormat.getInstance().format(evaluationFactor.getFactorFinalWeight()));
                formual.append("%，权重后得");
                formual.append(calculationResult.getPriceFinalScore());
            }
        }
        formual.append("分。");

        calculationResult.setFormual(formual.toString());


        return calculationResult;
    }

    /**
     * 获取波动分数
     *
     * @param deviationRate       偏差率
     * @param deviatePercentUnit  偏差率单位
     * @param deviatePercentValue 每单位加减的分值
     */
    private BigDecimal getDeviateAddOrReduceScore(BigDecimal deviationRate, BigDecimal deviatePercentUnit, BigDecimal deviatePercentValue) {
        // Divides the covered rate by the stage unit and multiplies by the points per unit, then
        // drops the sign so the caller decides whether to add or subtract. Example: rate 4, unit 2
        // and value 1.5 give 4 ÷ 2 × 1.5 = 3; rate −3, unit 1 and value 0.5 give −1.5, returned as
        // 1.5.
        BigDecimal deviationUnit = BigDecimalUtils.div(deviationRate, deviatePercentUnit);
        BigDecimal deviationValue = BigDecimalUtils.mul(deviationUnit, deviatePercentValue);

        if (deviationValue.compareTo(BigDecimal.ZERO) < 0) {
            deviationValue = BigDecimalUtils.sub(BigDecimal.ZERO, deviationValue);
        }
        return deviationValue;
    }
}
