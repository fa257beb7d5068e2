package com.gx.obe.evaluation.step.calculator.calculate;

import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.evaluation.step.entity.CalculationResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.math.BigDecimal;

/**
 * 各个具体实现
 *
 */
public interface ICalculate {

    /**
     * @param tool                    计算器
     * @param evaluationPrice         投标价格
     * @param evaluationFactor        此次评标分值
     * @param tenderProjectRuleEntity 招标方案
     */
    public CalculationResult start(PriceScoreCalculator tool, BigDecimal evaluationPrice,
                                   EvaluationFactor evaluationFactor, TenderProjectRuleEntity tenderProjectRuleEntity);

}
