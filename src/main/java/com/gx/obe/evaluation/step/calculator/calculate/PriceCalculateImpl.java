/*
 * Scores a bid price by the lowest-price ratio method and records a Chinese trace of the
 * calculation. The PriceScoreCalculator supplies the base price, deviation rate, any default
 * score, rounding and weighting, and a default score bypasses the ratio. Otherwise the base price
 * divided by the bid price, or the reverse when the score type is 02, is multiplied by the factor
 * score and capped at it. The raw score, weighted score and trace are returned together.
 */
package com.gx.obe.evaluation.step.calculator.calculate;

import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.evaluation.step.entity.CalculationResult;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * 最低报价法
 */
public class PriceCalculateImpl implements ICalculate {
    /**
     * 最低报价法：
     * <p/>
     * 计算公式: 每个投标人的评价分 =（评标基准价 ÷ 投标报价）× 评标价总分，
     * 计分类型为 02 时为（投标报价 ÷ 评标基准价）× 评标价总分
     */
    @Override
    public CalculationResult start(PriceScoreCalculator tool, BigDecimal evaluationPrice,
                                   EvaluationFactor evaluationFactor, TenderProjectRuleEntity tenderProjectRuleEntity) {

        // 基准价格
        BigDecimal basePrice = tool.getBasePrice();
        BigDecimal priceScore = null;
        CalculationResult calculationResult = new CalculationResult();


        //偏差率
        BigDecimal deviationRate = tool.getDeviationRate(evaluationPrice);
        calculationResult.setDeviationRate(deviationRate);


        StringBuilder formual = new StringBuilder();


        //计算过程描述
        if (basePrice != null) {
            formual.append("基准价为");
            formual.append(MoneyUtils.getMoneyWidthUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));
            formual.append("；");
        }

        // 有默认分时 直接得默认分
        if (tool.getDefaultScore(evaluationPrice) != null) {
            priceScore = tool.getDefaultScore(evaluationPrice);
            priceScore = tool.getPriceScoreRound(priceScore);
            formual.append("得默值").append(priceScore).append("分。");
        } else {

            formual.append(" ( ");


            //公式系数
            if (ObjectUtils.equals(tool.getCalculationParam().getXjbScoreType(), "02")) {
                // Type 02 inverts the ratio so that higher bids score more, and the cap below
                // limits them to the factor score. Example: base 90, bid 100 and factor score 30
                // give 100 ÷ 90 × 30 ≈ 33.33, capped to 30.
                priceScore = BigDecimalUtils.div(evaluationPrice, basePrice);
                formual.append(MoneyUtils.getMoneyFormatByUnit(evaluationPrice, tenderProjectRuleEntity.getEvalPriceUnit()));
                formual.append(" ÷ ");
                formual.append(MoneyUtils.getMoneyFormatByUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));
            } else {
                // Any other type, including null, uses base ÷ bid. Example: base 90, bid 100 and
                // factor score 30 give 0.9 × 30 = 27.
                priceScore = BigDecimalUtils.div(basePrice, evaluationPrice);
                formual.append(MoneyUtils.getMoneyFormatByUnit(basePrice, tenderProjectRuleEntity.getEvalPriceUnit()));
                formual.append(" ÷ ");
                formual.append(MoneyUtils.getMoneyFormatByUnit(evaluationPrice, tenderProjectRuleEntity.getEvalPriceUnit()));
            }
            formual.append(" ) ");
            priceScore = BigDecimalUtils.mul(priceScore, evaluationFactor.getFactorScore());
            priceScore = tool.getPriceScoreRound(priceScore);
            formual.append(" × ");
            // The factor score is rounded to two places only in the trace; the calculation used
            // the unrounded value.
            formual.append(BigDecimalUtils.round(evaluationFactor.getFactorScore(), 2));

            // The printed result is the rounded score before any cap.
            priceScore = tool.getPriceScoreRound(priceScore);
            formual.append(" = ").append(priceScore).append("分。");

            // 如果当前分数大于满分  调整到最多与满分相等
            if (priceScore.compareTo(evaluationFactor.getFactorScore()) > 0) {
                // This method has no lower floor, only this cap, and a default score skips the cap
                // as well.
                priceScore = evaluationFactor.getFactorScore();
                priceScore = tool.getPriceScoreRound(priceScore);
                formual.append("（超过满分）得满分")
                        .append(evaluationFactor.getFactorScore()).append("分。");
            }



        }

        calculationResult.setPriceScore(priceScore);
        // 计算权重
        calculationResult.setPriceFinalScore(tool.getScoreByWeight(priceScore));

        //如果最后得分不等于0 才显示权重
        if (priceScore.compareTo(BigDecimal.ZERO) != 0 && evaluationFactor.getFactorWeight() != null) {
            // Weight text appears only for a non-zero score, a non-null factor weight, and a final
            // weight that is non-null and non-zero.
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
