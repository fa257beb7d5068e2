/*
 * Scores a business bid by its deviation from a benchmark. Callers set the scoring method, total
 * score and benchmark, compute the bias percentage for a price, then pass it to calculateScore.
 * That method deducts points at one rate above the benchmark and another below it, and never
 * returns less than zero.
 */
package com.gx.obe.evaluation.step.calculator;

import com.gx.obe.evaluation.step.entity.BusinessParam;
import com.gx.obe.util.utils.BigDecimalUtils;

import java.math.BigDecimal;

/**
 * 商务评分计算器
 */
public class BusinessScoreCalculator {
    private BusinessParam.ScoreCalculation scoreCalculation;//计分方法
    private BigDecimal totalScore;//总分
    private BigDecimal basePrice;//基准价

    public void setScoreCalculation(BusinessParam.ScoreCalculation scoreCalculation) {
        this.scoreCalculation = scoreCalculation;
    }

    public void setTotalScore(BigDecimal totalScore) {
        this.totalScore = totalScore;
    }

    public void setBasePrice(BigDecimal basePrice) {
        this.basePrice = basePrice;
    }

    /**
     * 计算出的偏差百分比
     * @param price
     * @return
     */
    public BigDecimal calculateBiasPercentage(BigDecimal price){
        if(basePrice == null || price == null){
            return null;
        }
        // Signed percentage of the benchmark: with a benchmark of 100, a price of 110 gives 10 and
        // a price of 95 gives -5.
        return BigDecimalUtils.div(price.subtract(basePrice), basePrice).multiply(BigDecimal.valueOf(100));
    }
    /**
     * 指计算出的偏差百分比和扣分比例（百分比）计算最终得分；
     * @param biasPercentage
     * @return
     */
    public BigDecimal calculateScore(BigDecimal biasPercentage){
        if(biasPercentage == null){
            return null;
        }
        if(biasPercentage.compareTo(BigDecimal.ZERO) == 0){
            // An exact match earns the full total.
            return totalScore;
        }
        BigDecimal deductPoints = null;
        //大于零
        if(biasPercentage.compareTo(BigDecimal.ZERO) > 0){
            // The deduction rate is points per percent above the benchmark: 1 point per 2 % with a
            // bias of 10 deducts 5.
            deductPoints = biasPercentage.multiply(BigDecimalUtils.div(scoreCalculation.getHighBasePriceDeductPoints(), scoreCalculation.getHighBasePricePercentage()));
        }else{
            //小于零
            biasPercentage = biasPercentage.multiply(BigDecimal.valueOf(-1));
            // The bias was negated above, so the low-side rate yields a positive deduction.
            deductPoints = biasPercentage.multiply(BigDecimalUtils.div(scoreCalculation.getLowBasePriceDeductPoints(), scoreCalculation.getLowBasePricePercentage()));
        }
        //总分小于扣分
        if(totalScore.compareTo(deductPoints) < 0){
            return BigDecimal.ZERO;
        }
        return totalScore.subtract(deductPoints);
    }
}
