/*
 * Computes business benchmark prices from a list of bid prices set through setBriceList. It offers
 * three alternatives: the second-lowest price, a percentage of the mean, and a weighted mix of the
 * mean and a limit price. The latter two share getArithMean, which averages all prices when there
 * are fewer than 20 bids, and from 20 bids upward trims the top and bottom fifth before averaging.
 */
package com.gx.obe.evaluation.step.calculator;

import com.gx.obe.evaluation.step.entity.BusinessParam;
import com.gx.obe.util.utils.BigDecimalUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 商务基准价计算器
 */
public class BusinessBasePriceCalculator {
    /**
     * The setter stores the given list itself; the calculations below copy it before sorting or
     * removing, so they never change it.
     */
    private List<BigDecimal> briceList = new ArrayList<BigDecimal>();

    public void setBriceList(List<BigDecimal> briceList) {
        this.briceList = briceList;
    }



    /**
     * 招标人确定最多为次低价时使用
     * @return
     */
    public BigDecimal calculateSubLow(){
        if(briceList.isEmpty()){
            return BigDecimal.ZERO;
        }
        if(briceList.size() == 1){
            return briceList.get(0);
        }
        List<BigDecimal> list = new ArrayList<BigDecimal>(briceList);
        // Only one occurrence of the minimum is removed, so tied lowest bids return that same
        // value: [5, 5, 7] gives 5.
        list.remove(Collections.min(list));
        return Collections.min(list);
    }

    /**
     * 投标人报价的算术平均值 * 抽取百分比C
     * @param basePriceCalculation
     * @return
     */
    public BigDecimal calculateRandomAverage(BusinessParam.BasePriceCalculation basePriceCalculation){
        if(basePriceCalculation == null ){
            return null;
        }
        // C is a percentage, so 90 scales the mean by 0.9.
        return getArithMean().multiply(BigDecimal.valueOf(basePriceCalculation.getExtractPercentageC()/100.0));
    }

    /**
     * 通过算术平均价、限价及设定的抽取比例和权重比例，计算合理基准价
     * @param basePriceCalculation
     * @param limitPrice 限价
     * @return
     * @throws Exception
     */
    public BigDecimal calculateRationalAverage(BusinessParam.BasePriceCalculation basePriceCalculation,BigDecimal limitPrice) throws Exception{
        if(basePriceCalculation == null || limitPrice == null){
            return null;
        }
        BigDecimal extractRateC1 = BigDecimal.valueOf(basePriceCalculation.getExtractPercentageC1() / 100.0);//抽取百分比C1
        BigDecimal extractRateC2 = BigDecimal.valueOf(basePriceCalculation.getExtractPercentageC2() / 100.0);// 抽取百分比C2
        BigDecimal weightRateQ1 = BigDecimalUtils.div(basePriceCalculation.getWeightPercentageQ1(), BigDecimal.valueOf(100));//权重比例Q1
        BigDecimal weightRateQ2 = BigDecimalUtils.div(basePriceCalculation.getWeightPercentageQ2(), BigDecimal.valueOf(100));//权重比例Q2
        // Mean 100, limit 120, C1 = C2 = 100, Q1 40 and Q2 60 give 40 + 72 = 112.
        BigDecimal partArithPrice = getArithMean().multiply(extractRateC1).multiply(weightRateQ1);//C1乘以算术平均价乘以Q1
        BigDecimal partLimitPrice = limitPrice.multiply(extractRateC2).multiply(weightRateQ2);//C2乘以限价乘以Q2
        return partArithPrice.add(partLimitPrice);
    }

    //算术平均价（当参加评审的投标单位数量低于20家时，直接利用各报价单位报价进行算术平均计算；否则剔除部分最高价与最低价后，再进行算术平均计算）
    private BigDecimal getArithMean(){
        BigDecimal averageValue = null;//平均值
        // Below 20 bids, every price counts.
        if(briceList.size() < 20){
            averageValue = getAverageValue(briceList);//报价单位报价算术平均
        }else{
            averageValue = getAverageValue(removeHighestPriceLowestPrice());//剔除最高价与最低价后算术平均计算
        }
        // Rounded to two decimals after averaging, so both callers start from the rounded mean.
        return BigDecimalUtils.round(averageValue , 2);//四舍五入保留两位小数
    }

    //获取算术平均价
    private BigDecimal getAverageValue(List<BigDecimal> briceList){
        BigDecimal totalPrice = BigDecimal.ZERO;
        for(BigDecimal brice : briceList){
            totalPrice = totalPrice.add(brice);
        }
        return BigDecimalUtils.div(totalPrice, BigDecimal.valueOf(briceList.size()));
    }
    //剔除最高价与最低价（两头各剔除总数的五分之一）
    private List<BigDecimal> removeHighestPriceLowestPrice(){
        // Works on a sorted copy so the stored list keeps its order.
        LinkedList<BigDecimal> list = new LinkedList<BigDecimal>(briceList);

        //剔除两头数值
        Collections.sort(list);
        // The loop bound uses the full count: 25 bids drop 5 from each end, leaving 15.
        for(int i = 0;i < briceList.size() / 5; i++) {
            list.pollFirst();
            list.pollLast();
        }
        return list;
    }

}
