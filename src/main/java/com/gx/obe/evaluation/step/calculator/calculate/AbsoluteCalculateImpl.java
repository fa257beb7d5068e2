/*
 * Scores a bid price against the base price by the absolute deviation method and builds a Chinese
 * text trace of the calculation next to the numbers. The PriceScoreCalculator passed in supplies
 * the base price, deviation rate, any default score, rounding, weighting and calculation
 * parameters, and this method only combines them. A default score, when present, replaces the
 * formula. Otherwise the score is (1 − |rate| ÷ 100) × factor score, capped at the factor score
 * and floored at a minimum. The raw score, weighted score, deviation rate and trace are returned
 * together in one CalculationResult.
 */
package com.gx.obe.evaluation.step.calculator.calculate;

import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.evaluation.step.entity.CalculationResult;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 绝对偏差法
 */
public class AbsoluteCalculateImpl implements ICalculate {
    /**
     * 绝对差值
     * <p/>
     * 计算公式：[1-（│投标价格－评标基准价│÷评标基准价）]×评标价总分
     */
    @Override
    public CalculationResult start(PriceScoreCalculator tool, BigDecimal evaluationPrice,
                                   EvaluationFactor evaluationFactor, TenderProjectRuleEntity tenderProjectRuleEntity) {

        BigDecimal priceScore = null;
        BigDecimal basePrice = tool.getBasePrice();

        //计算结果实体
        CalculationResult calculationResult = new CalculationResult();

        //偏差率
        BigDecimal deviationRate = tool.getDeviationRate(evaluationPrice);
        calculationResult.setDeviationRate(deviationRate);

        // Trace text for evaluators. Each branch appends to it in order, so it reads base price,
        // deviation rate, how the score was reached, any clamp, then weight.
        StringBuilder formual = new StringBuilder();
        //计算过程描述
        if (basePrice != null) {
            formual.append("基准价为");
            // When there is no base price only this sentence is skipped; the rate text below is
            // appended either way.
            formual.append(MoneyUtils.getMoneyWidthUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));
        }

        formual.append("，偏差率为 ").append(deviationRate);
        formual.append("%，");

        // 有默认分时 直接得默认分
        if (tool.getDefaultScore(evaluationPrice) != null) {
            // getDefaultScore is called again to get the value. A default score bypasses the
            // formula and both clamps below and is only rounded.
            priceScore = tool.getDefaultScore(evaluationPrice);
            priceScore = tool.getPriceScoreRound(priceScore);
            formual.append("得默值").append(priceScore).append("分。");
        } else {

            // 实际偏差值= 投标报价与基准值的差÷基准值
            BigDecimal result = BigDecimalUtils.div(deviationRate, new BigDecimal(100));


            // 绝对值
            boolean isAbs = false;

            // 是否启用绝对值
            if (tool.getCalculationParam().getAbsoluteDeviate() != null) {
                if (tool.getCalculationParam().getAbsoluteDeviate().equals("01")) {
                    // Only the exact code "01" turns on absolute mode; null or any other value
                    // leaves isAbs false.
                    isAbs = true;
                }
            }

            // The ratio is made non-negative whatever isAbs says, so prices above and below the
            // base lose score alike. isAbs only picks the trace wording and whether a rate at or
            // below zero is forced to full score. Example: a rate of -5 gives -0.05, which becomes
            // 0.05; with a factor score of 30 the score is (1 − 0.05) × 30 = 28.5 before rounding.
            if (result.compareTo(BigDecimal.ZERO) < 0) {
                result = BigDecimalUtils.sub(BigDecimal.ZERO, result);
            }

            //得分 = 1 - 偏差值
            priceScore = BigDecimalUtils.sub(new BigDecimal(1), result);

            // 得分=评分标准分值*得分
            priceScore = BigDecimalUtils.mul(priceScore, evaluationFactor.getFactorScore());
            priceScore = tool.getPriceScoreRound(priceScore);

            if (isAbs) {
                // 启用绝对值进行 偏差分析 不管 上下浮动偏差率 都按照 偏差 对待

                formual.append(" ( 1 - | ").append(MoneyUtils.getMoneyFormatByUnit(evaluationPrice, tenderProjectRuleEntity.getEvalPriceUnit()));
                formual.append("-");
                formual.append(MoneyUtils.getMoneyFormatByUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit())).append(" |");

                formual.append(" ÷ ");
                formual.append(MoneyUtils.getMoneyFormatByUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));

                formual.append(" ) * ");
                formual.append(evaluationFactor.getFactorScore());

                formual.append(" = ").append(priceScore).append("分。");
            } else {

                // 如果投标报价小于基准价格  偏差率小于0的情况下 则该投标文件  得满分
                if (deviationRate.compareTo(BigDecimal.ZERO) <= 0) {
                    // Without absolute mode, a bid at or below the base price gets the factor
                    // score instead of the computed value, so only higher bids lose points.
                    priceScore = evaluationFactor.getFactorScore();
                    priceScore = tool.getPriceScoreRound(priceScore);
                    formual.append("偏差率 <=0 得满分")
                            .append(evaluationFactor.getFactorScore()).append("分。");
                } else {

                    formual.append(" ( 1 - ( ").append(MoneyUtils.getMoneyFormatByUnit(evaluationPrice, tenderProjectRuleEntity.getEvalPriceUnit()));
                    formual.append("-");
                    formual.append(MoneyUtils.getMoneyFormatByUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit())).append(" )");

                    formual.append(" ÷ ");
                    formual.append(MoneyUtils.getMoneyFormatByUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));

                    formual.append(" ) * ");
                    formual.append(evaluationFactor.getFactorScore());

                    formual.append(" = ").append(priceScore).append("分。 ");
                }
            }
            // 如果当前分数大于满分  调整到最多与满分相等
            if (priceScore.compareTo(evaluationFactor.getFactorScore()) > 0) {
                // Caps the score at the factor score. The minimum check is in the else branch, so
                // a capped score never reaches it.
                priceScore = evaluationFactor.getFactorScore();
                priceScore = tool.getPriceScoreRound(priceScore);
                formual.append("（超过满分）得满分")
                        .append(evaluationFactor.getFactorScore()).append("分。");
            } else {

                // 与默认最小值比较 如果默认最小分大于0且当前分数小于最小分 则当前得分等于默认最小得分
                //   a：如果默认最小值小于0 则当前值最小为0
                //   b：如果默认最小值大于0 则当前值最小为默认最小值的分值

                BigDecimal defaultMinScore = tool.getCalculationParam().getDefaultMinScore() != null && tool.getCalculationParam().getDefaultMinScore().compareTo(BigDecimal.ZERO) > 0 ? tool.getCalculationParam().getDefaultMinScore() : BigDecimal.ZERO;

                // The floor is the configured minimum when it is positive, otherwise zero.
                // Example: a rate of 150 gives 1 − 1.5 = −0.5; times 30 that is −15, which is
                // raised to 0. The floor value is not passed through getPriceScoreRound.
                if (priceScore.compareTo(defaultMinScore) < 0) {
                    priceScore = defaultMinScore;
                    formual.append("（低于最低分）得最低分").append(priceScore).append("分。");
                }
            }


        }


        calculationResult.setPriceScore(priceScore);
        // 计算权重
        calculationResult.setPriceFinalScore(tool.getScoreByWeight(priceScore));

        //如果最后得分不等于0 才显示权重
        if (priceScore.compareTo(BigDecimal.ZERO) != 0 && evaluationFactor.getFactorWeight() != null) {
            // Weight text needs a non-zero score, a non-null factor weight, and a final weight
            // that is non-null and non-zero. The printed percentage is the final weight, while the
            // weighted score was computed above in every case.
            if (evaluationFactor.getFactorFinalWeight() != null && evaluationFactor.getFactorFinalWeight().compareTo(BigDecimal.ZERO) != 0) {
                formual.append("权重为");
                formual.append(NumberFormat.getInstance().format(evaluationFactor.getFactorFinalWeight()));
                formual.append("%，权重后得");
                formual.append(calculationResult.getPriceFinalScore());
                formual.append("分。");
            }
        }

        calculationResult.setFormual(formual.toString());

        return calculationResult;
    }
}
