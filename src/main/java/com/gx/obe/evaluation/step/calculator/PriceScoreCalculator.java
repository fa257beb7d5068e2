/*
 * Scores bid evaluation prices against parameters read from an evaluation factor. init must run
 * first: it copies the prices, sorts them highest first, prunes them with a sampling strategy
 * picked by specimen type, and derives and rounds the base price through BenchmarkPriceCalculator.
 * calculation then picks an ICalculate strategy by calculation type and hands it this object,
 * whose helpers for extremes, average, deviation rate and weight conversion read the shared sorted
 * list, base price and parsed parameters. Some helpers change that list in place. The static
 * methods build Chinese rule descriptions from deviation and count-filter items.
 */
package com.gx.obe.evaluation.step.calculator;

import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.calculator.calculate.AbsoluteCalculateImpl;
import com.gx.obe.evaluation.step.calculator.calculate.ICalculate;
import com.gx.obe.evaluation.step.calculator.calculate.LinearStageDeviateCalculateImpl;
import com.gx.obe.evaluation.step.calculator.calculate.PriceCalculateImpl;
import com.gx.obe.evaluation.step.calculator.calculate.PriceDeviateCalculateImpl;
import com.gx.obe.evaluation.step.calculator.calculate.RateStageCalculateImpl;
import com.gx.obe.evaluation.step.calculator.sampling.CountSamplingImpl;
import com.gx.obe.evaluation.step.calculator.sampling.DispersionRangeSamplingImpl;
import com.gx.obe.evaluation.step.calculator.sampling.DispersionSamplingImpl;
import com.gx.obe.evaluation.step.calculator.sampling.ISampling;
import com.gx.obe.evaluation.step.calculator.sampling.PriceCeilingSamplingImpl;
import com.gx.obe.evaluation.step.entity.CalculationResult;
import com.gx.obe.formula.BasePriceRangeParam;
import com.gx.obe.formula.BenchmarkPriceParam;
import com.gx.obe.formula.CalculationParam;
import com.gx.obe.formula.DeviatePriceItem;
import com.gx.obe.formula.DeviateRateItem;
import com.gx.obe.formula.FilterCountConditionItem;
import com.gx.obe.formula.PriceParam;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 价格评分
 */
public class PriceScoreCalculator implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	//--------------------输入参数----------------------------//
	/**价格公式参数*/
	private PriceParam priceParam;
	
	/**项目规则*/
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	
	/**项目信息*/
	private TenderProjectEntity tenderProjectEntity;
	
	/**按报价从高到低排序*/
	private class EvalPriceSort implements Comparator<BigDecimal>{

		@Override
		public int compare(BigDecimal first, BigDecimal second) {
			try {
				return second.compareTo(first);
			} catch (NumberFormatException e) {
				return 0;
			}
		}

	}
	private Logger LOG = Logger.getLogger(PriceScoreCalculator.class);
	//--------------------计算参数----------------------------//
	/**取样参数*/
	private BasePriceRangeParam specimenParam;
	
	/**基准价参数*/
	private BenchmarkPriceParam basePriceParam;
	
	/**计算参数*/
	private CalculationParam calculationParam;
	
	//--------------------临时数据----------------------------//
	/**基准价*/
	private BigDecimal basePrice;
	
	/**价格评分因素*/
	private EvaluationFactor evaluationFactor;
	
	//--------------------计算数据----------------------------//
	
	/**取样后有效报价列表*/
	private List<BigDecimal> effectiveEvalPriceList;
	
	/**
	 * Number of prices passed to init, taken before sampling prunes the list; it stays 0 when init
	 * got no prices.
	 */
	private int effectiveSupplierCount=0;
	
	/**
	 * Created on the first score stored. Keys are BigDecimal in a HashMap, so equals counts scale:
	 * 100 and 100.00 are separate keys.
	 */
	private Map<BigDecimal,BigDecimal> defaultScoreMap;
	
	/**评审过程中追加的计算公式描述，如分值低于多少分,分值按多少分给分*/
	public String  getCalculateDesc(){
	     // Returns an empty string here; nothing in this class adds to it.
	     return "";
	}
	/**
	 * 在开始初始计算数据，计算取样后的有效报价列表，基准价，均值等等
	 * @param evaluationStep
	 * @param evaluationFactor
	 * @param evalPriceList
	 */
	public void init(TenderProjectEntity tenderProjectEntity,TenderProjectRuleEntity tenderProjectRuleEntity,EvaluationStep evaluationStep,EvaluationFactor evaluationFactor,List<BigDecimal> evalPriceList){
		// Stores the context first, because sampling and base price calculation below read these
		// fields through this object.
		this.tenderProjectEntity=tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.evaluationFactor = evaluationFactor;
		if(evalPriceList !=null){
			// Copies the caller's list, so sorting and sampling never change the list that was
			// passed in.
			this.effectiveEvalPriceList = new ArrayList<BigDecimal>(evalPriceList);
		}else{
			this.effectiveEvalPriceList = new ArrayList<BigDecimal>();
		}
		priceParam = PriceParam.deserializePriceParam(evaluationFactor.getComputerParams());
		if(priceParam != null){
			// A price score precision of 0 is treated as unset and replaced by the project's score
			// rounding setting.
			if(priceParam.getPriceScorePoint()==0){
				priceParam.setPriceScorePoint(tenderProjectRuleEntity.getScoreRoundIntVal());
			}
			specimenParam = priceParam.getSpecimenParam();
			basePriceParam = priceParam.getBasePriceParam();
			calculationParam = priceParam.getCalculationParam();
		}
			
		
		// Sorting must come before sampling and the base price, since the max and min helpers and
		// removal from the ends assume descending order.
		if(effectiveEvalPriceList.size()>0){
			this.effectiveSupplierCount=effectiveEvalPriceList.size();
			
			/**
			 * 1.对有效报价进行排序
			 * 2.基于排序结果，取样出有效报价
			 * 3.计算基准价
			 */
			sortEffectiveEvalPriceList();
			
			//1、根据取样参数进行取样
			getSampling();
			
			//避免没有有效报价投标人的情况
			if(effectiveEvalPriceList.size()==0){
				LOG.error("取样后有效的投标报价家数为0");
				// Adds a single zero price so that later get(0), minimum and average calls do not
				// fail on an empty list.
				effectiveEvalPriceList.add(BigDecimal.ZERO);
			}
			//2、按照基准价计算公式参数，计算基准价
			calcuateBasePriceValue();
		}else{
			LOG.error("有效报价的投标人数为0");
			// When no prices are supplied, the base price is never computed and stays null.
			// getDeviationRate then returns zero for every price.
			effectiveEvalPriceList.add(BigDecimal.ZERO);
		}
	}
	
	
	/**
	 * A null score is ignored, so an earlier score stored for that price stays in place.
	 */
	public void setDevaultScore(BigDecimal evalPrice,BigDecimal score){
		if(score !=null){
			if(defaultScoreMap==null){
				defaultScoreMap =new HashMap<BigDecimal,BigDecimal>();
			}
			defaultScoreMap.put(evalPrice, score);
		}
	}
	
	/**
	 * Returns null both when no map exists yet and when no score is stored for this exact key.
	 */
	public BigDecimal getDefaultScore(BigDecimal evalPrice){
		if(defaultScoreMap!=null && defaultScoreMap.get(evalPrice)!=null){
			return defaultScoreMap.get(evalPrice);
		}else{
			return null;
		}
	}
	
	
	/**
	 * 按价格公式参数计算评标价的价格得分
	 * @param evalPrice
	 * @return
	 */
	public CalculationResult calculation(BigDecimal evalPrice){
		
		// A missing formula falls back to a default CalculationParam, so the else branch below
		// still chooses a strategy.
		if(calculationParam ==null){
			calculationParam  = new CalculationParam();
			LOG.error("未设置价格公式参数");
		}
		
		ICalculate calculate=null;
		// Codes 02, 03, 05 and 04 choose their matching implementations. Any other code, including
		// null, uses PriceCalculateImpl. The strategy gets this calculator, so it can read the
		// base price, the effective list and the helper methods.
		if(StringUtils.equals("02", calculationParam.getCalculationType())){
			calculate =new LinearStageDeviateCalculateImpl();
		}else if(StringUtils.equals("03", calculationParam.getCalculationType())){
			calculate =new RateStageCalculateImpl();
		}else if(StringUtils.equals("05", calculationParam.getCalculationType())){
			calculate =new AbsoluteCalculateImpl();
		}else if(StringUtils.equals("04", calculationParam.getCalculationType())){
			calculate =new PriceDeviateCalculateImpl();
		}else{
			calculate =new PriceCalculateImpl();
		}
		return calculate.start(this, evalPrice,evaluationFactor, tenderProjectRuleEntity);
		
	}
	
	
	
	
	/**
	 * 将有效投标报价进行排序
	 */
	public void sortEffectiveEvalPriceList(){
		Collections.sort(effectiveEvalPriceList,new EvalPriceSort());
	}
	
	/**
	 * 取样：根据取样参数选择取样方式，对有效报价进行取样
	 */
	private void getSampling(){
		
		// A missing specimen setting is replaced by a default BasePriceRangeParam, which then
		// falls through to count sampling unless its type says otherwise.
		if(specimenParam ==null){
			specimenParam  = new BasePriceRangeParam();
			LOG.error("未设置取样参数");
		}
		
		ISampling sampling=null;
		if(StringUtils.equals("02", specimenParam.getSpecimenType())){
			sampling =new DispersionSamplingImpl();
		}else if(StringUtils.equals("03", specimenParam.getSpecimenType())){
			// With ceiling type 02 the ceiling becomes the average of the sorted list before
			// sampling. For prices 120, 100 and 80 it is 100.
			if("02".equals(specimenParam.getPriceCeilingType())){
				//设置拦标价为有效报价均值
				specimenParam.setPriceCeiling(this.getAvgEvalPrice());
			}
			// If no ceiling is set by then, the project's bid price limit is used.
			if(specimenParam.getPriceCeiling() == null){
				LOG.error("未设置拦标价");
				specimenParam.setPriceCeiling(tenderProjectEntity.getBidPriceLimit());
			}
			sampling =new PriceCeilingSamplingImpl();
		}else if(StringUtils.equals("05", specimenParam.getSpecimenType())){
			sampling =new DispersionRangeSamplingImpl();
		}else{
			sampling =new CountSamplingImpl();
		}
		// The sampler receives this calculator and works on its effective list through the public
		// methods.
		sampling.start(this);
		
	}
	
	/**
	 * 基准价计算
	 */
	private void calcuateBasePriceValue(){
		if(basePriceParam ==null){
			basePriceParam  = new BenchmarkPriceParam();
			LOG.error("未设置基准价参数");
		}
		BenchmarkPriceCalculator tool = new BenchmarkPriceCalculator();
		
		// BenchmarkPriceCalculator reads this calculator, which includes the sampled list and
		// basePriceParam, to produce the raw base price.
		this.basePrice = tool.start(this, this.tenderProjectRuleEntity);
		
		if(basePrice !=null){
			// Uses basePricePoint decimals when it is above 0, otherwise two decimals.
			// setBasePrice applies the same rule.
			if(priceParam.getBasePricePoint()>0){
				this.basePrice = BigDecimalUtils.round(basePrice,priceParam.getBasePricePoint()  );
			}else{
				this.basePrice = BigDecimalUtils.round(basePrice,2  );
			}
			
		}
	}
	
	
	/**
	 * 获取最高评标价
	 * @return
	 */
	public BigDecimal getMaxEvalPrice(){
		// Highest price, because the list is sorted in descending order.
		return this.effectiveEvalPriceList.get( 0);
	}
	
	
	/**
	 * 获取最低评标价
	 * 最低价低于次低价xx%以上时剔除最低价取次低价，依次类推
	 * @return
	 */
	public BigDecimal getMinEvalPrice(){
		
		// When the flag is set, getLowestMinEvalPrice can remove low outliers from the shared list
		// as a side effect. Otherwise the last, lowest element is returned.
		if(this.basePriceParam.isBasePriceUnderMinEvalPrice()){
			return getLowestMinEvalPrice();
		}else{
			return this.effectiveEvalPriceList.get(effectiveEvalPriceList.size()-1 );
		}
		
	}
	
	private BigDecimal getLowestMinEvalPrice(){
		// Turns belowFloat percent into a factor. With belowFloat 20 the factor is 1 - 0.2 = 0.8.
		BigDecimal belowFloat =BigDecimalUtils.div( this.basePriceParam.getBelowFloat() , new BigDecimal(100));
		
		belowFloat = BigDecimalUtils.sub(new BigDecimal(1),belowFloat);
		BigDecimal nextPrice;
		BigDecimal minPrice =this.effectiveEvalPriceList.get(effectiveEvalPriceList.size()-1 );
		// Walks upward from the second-lowest price. Stops as soon as the current minimum is at
		// least factor times the next price; otherwise the next price becomes the minimum and the
		// rejected one is removed. Example with factor 0.8 and list [100, 90, 60]: 60 < 90 × 0.8 =
		// 72, so 60 is removed and 90 is returned. The loop ends before index 0.
		for(int i=effectiveEvalPriceList.size()-2; i>0 ;i--){
			nextPrice = this.effectiveEvalPriceList.get(i);
			if( BigDecimalUtils.compareTo(minPrice, BigDecimalUtils.mul(nextPrice, belowFloat)) >= 0){
				break;
			}else{
				minPrice =nextPrice;
				this.effectiveEvalPriceList.remove(i+1);
			}
		}
		
		return minPrice;
	}
	
	/**
	 * 获取有效报价均值
	 * @return
	 */
	public BigDecimal getAvgEvalPrice(){
		
		//计算平均值
		BigDecimal total = BigDecimal.ZERO;
		// Sums the whole current list, including any zero placeholder that init added.
		for (BigDecimal evaluationPrice : effectiveEvalPriceList) {
			total = BigDecimalUtils.add(total,evaluationPrice);
		}
		return BigDecimalUtils.div(total, BigDecimal.valueOf(effectiveEvalPriceList.size()) );
	}
	
	/**
	 * 获取第二大的有效报价
	 * @return
	 */
	public BigDecimal getNextMaxEvalPrice(){
		// Scans from index 1 for the first price strictly below the maximum, so ties are skipped:
		// [100, 100, 90, 80] gives 90. If every price is equal, the maximum is returned.
		BigDecimal maxPrice =this.effectiveEvalPriceList.get(0);
		BigDecimal nextMaxPrice =maxPrice;
		BigDecimal price;
		for(int i = 1; i< effectiveEvalPriceList.size(); i++){
			price = this.effectiveEvalPriceList.get(i);
			if(nextMaxPrice.compareTo(price)>0){
				nextMaxPrice = price;
				break;
			}
		}
		return nextMaxPrice;
	}
	
	/**
	 * 获取第三大的有效报价
	 * @return
	 */
	public BigDecimal getThirdMaxEvalPrice(){
		BigDecimal nextMaxPrice =this.getNextMaxEvalPrice();
		BigDecimal thirdMaxMaxPrice = nextMaxPrice;
		BigDecimal price;
		// Rescans from index 1 for the first price strictly below the second-highest: [100, 100,
		// 90, 90, 80] gives 80. It falls back to the second-highest value when nothing is lower.
		for(int i = 1; i<effectiveEvalPriceList.size(); i++){
			price = this.effectiveEvalPriceList.get(i);
			if(thirdMaxMaxPrice.compareTo(price)>0){
				thirdMaxMaxPrice = price;
				break;
			}
		}
		return thirdMaxMaxPrice;
	}
	
	/**
	 * 获取次小的有效报价
	 * @return
	 */
	public BigDecimal getNextMinEvalPrice(){
		BigDecimal minPrice =this.effectiveEvalPriceList.get(effectiveEvalPriceList.size()-1);
		BigDecimal nextMinPrice =minPrice;
		BigDecimal price;
		// Scans upward from the end for the first price strictly above the minimum: [100, 90, 80,
		// 80] gives 90.
		for(int i = effectiveEvalPriceList.size()-2; i>=0; i--){
			price = this.effectiveEvalPriceList.get(i);
			if(nextMinPrice.compareTo(price)<0){
				nextMinPrice = price;
				break;
			}
		}
		return nextMinPrice;
	}
	
	/**
	 * 获取第三小的有效报价
	 * @return
	 */
	public BigDecimal getThirdMinEvalPrice(){
		BigDecimal nextMinPrice =this.getNextMinEvalPrice();
		BigDecimal thirdMinPrice =nextMinPrice;
		BigDecimal price;
		// Starts at index size-3 and moves toward index 0, taking the first price above the
		// second-lowest. For [100, 90, 80, 70] the second-lowest is 80 and the result is 90.
		for(int i = effectiveEvalPriceList.size()-3; i>=0; i--){
			price = this.effectiveEvalPriceList.get(i);
			if(thirdMinPrice.compareTo(price)<0){
				thirdMinPrice = price;
				break;
			}
		}
		return thirdMinPrice;
	}
	
	/**
	 * 删除高价和低价的异常评标价
	 * @param highDeductNum  高价异常价格删除个数
	 * @param lowDeductNum   低价异常价格删除个数
	 */
	public void removeInvalidHighOrLowEvalPrice(int highDeductNum,int lowDeductNum){
		// Highest prices are removed from the front and lowest from the back. Counts larger than
		// the list just empty it. Example: [100, 90, 80, 70] with (1, 1) leaves [90, 80].
		for(int i=0; i<highDeductNum; i++){
			if(this.effectiveEvalPriceList.size()>0){
				this.effectiveEvalPriceList.remove(0);
			}
		}
		for(int i=0; i<lowDeductNum;i++){
			if(this.effectiveEvalPriceList.size()>0){
				this.effectiveEvalPriceList.remove(this.effectiveEvalPriceList.size()-1);
			}
		}
	}
	
	/**
	 * 计算评标价对应到基准价的偏离率
	 * 偏离率=（被减数-减数）÷除数×100，除数为空或为0时取被减数-减数
	 * 被减数、减数、除数按计算参数取评标价、基准价、最低价、均值或最高价
	 */
	public BigDecimal getDeviationRate(BigDecimal evaluationPrice) {
		BigDecimal minuend, subtrahend, divisor;
		
		
		
		// Returns zero when there is no price, or when the base price is missing or zero.
		if (evaluationPrice == null || basePrice == null
				|| basePrice.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}
		
		// Each operand is picked by its code through getDeviationRateParam. If a code is
		// unrecognised, the minuend defaults to the evaluation price and the subtrahend and
		// divisor default to the base price. Code 03 can prune the list through getMinEvalPrice.
		minuend = getDeviationRateParam(calculationParam.getMinuend(), evaluationPrice, basePrice,evaluationPrice);
		subtrahend = getDeviationRateParam(calculationParam.getSubtrahend(), evaluationPrice, basePrice,basePrice);
		divisor = getDeviationRateParam(calculationParam.getDivisor(), evaluationPrice, basePrice,basePrice);
		
		BigDecimal deviationRate=BigDecimal.ZERO;
		// A null divisor (code -1) or a zero divisor gives the plain difference. Otherwise the
		// rate is a percentage: (110 - 100) / 100 × 100 = 10.
		if(divisor == null || divisor.compareTo(BigDecimal.ZERO)==0){
			deviationRate = BigDecimalUtils.sub(minuend, subtrahend);
		}else{
			deviationRate = BigDecimalUtils.mul( BigDecimalUtils.div(BigDecimalUtils.sub(minuend, subtrahend) ,divisor),new BigDecimal(100));
		}
		
		
		int deviationRatePoint=priceParam.getPriceScorePoint();
		//如果偏离率小数位数设置大于等于0,则以偏离率的小数位数为准
		if(calculationParam.getDeviateRatePoint() != null && 
				calculationParam.getDeviateRatePoint().compareTo(BigDecimal.ZERO)>=0){
			deviationRatePoint = (int) calculationParam.getDeviateRatePoint().doubleValue();
		}
		
		//以偏离率的小数位计算
		deviationRate = BigDecimalUtils.round(deviationRate,deviationRatePoint  );
		
		return deviationRate;
	}
	
	
	
	/**
	 * 计算评标价的价格偏离额
	 */
	public BigDecimal getEvalPriceDeviation(BigDecimal evaluationPrice,BigDecimal basePrice) {
		
		// The basePrice parameter hides the field, so callers choose the reference. It returns
		// zero when either value is null or the reference is zero, and otherwise the signed
		// difference: 110 against 100 gives 10.
		if (evaluationPrice == null || basePrice == null
				|| basePrice.compareTo(BigDecimal.ZERO) == 0) {
			return BigDecimal.ZERO;
		}
		BigDecimal deviation = BigDecimalUtils.sub(evaluationPrice, basePrice);
		return deviation;
	}
	
	
	
	/**
	 * 计算偏离率的参数
	 * @param deviationRateParam
	 * @param evaluationPrice
	 * @param basePrice
	 * @param defaultValue
	 * @return
	 */
	private BigDecimal getDeviationRateParam(String deviationRateParam,BigDecimal evaluationPrice,BigDecimal basePrice,BigDecimal defaultValue){
		// deviationRateParam must not be null, because equals is called on it. Code 01 selects the
		// price, 02 the base price, 03 the minimum, 04 the average and 05 the maximum. Code -1
		// returns null, which tells the caller there is no divisor. Any other code returns
		// defaultValue.
		if(deviationRateParam.equals("01")){
			return evaluationPrice;
		}else if(deviationRateParam.equals("02")){
			return basePrice;
		}else if(deviationRateParam.equals("03")){
			return this.getMinEvalPrice();
		}else if(deviationRateParam.equals("04")){
			return this.getAvgEvalPrice();
		}else if(deviationRateParam.equals("05")){
			return this.getMaxEvalPrice();
		}else if(deviationRateParam.equals("-1")){
			return null;
		}
		return defaultValue;
		
	}
	
	
	/**
	 * 返回各价格因素的分数的权重分。即各价格因素百分制得分乘各价格因素权重所得的得分
	 * @return
	 */
	public BigDecimal getScoreByWeight(BigDecimal priceScore){
		
		// A null score, a zero score, or a final weight that is null or zero returns the input
		// unchanged and unrounded. Example: score 80 with final weight 30 gives 80 × 0.3 = 24,
		// rounded to the price score precision.
		BigDecimal priceFinalScore = priceScore;
		
		if (priceScore != null && priceScore != null
				&& priceScore.compareTo(BigDecimal.ZERO) != 0 && this.evaluationFactor.getFactorFinalWeight() !=null
				&& this.evaluationFactor.getFactorFinalWeight().compareTo(BigDecimal.ZERO) != 0) {
			
			priceFinalScore  = BigDecimalUtils.mul(priceScore, BigDecimalUtils.div(this.evaluationFactor.getFactorFinalWeight(), new BigDecimal(100) ));
			
			priceFinalScore = BigDecimalUtils.round(priceFinalScore,priceParam.getPriceScorePoint()  );
		}
		
		return priceFinalScore;
	}
	
	
	/**
	 * 将权重分换算成真实分值
	 * @return
	 */
	public BigDecimal getScoreFromWeightScore(BigDecimal priceFinalScore){
		BigDecimal priceScore = priceFinalScore;
		
		// Divides by factorWeight, not the final weight, and checks only that it is non-null.
		// Example: 24 with weight 30 gives 24 / 0.3 = 80. A zero or null input is returned
		// unchanged.
		if (priceFinalScore != null && priceScore.compareTo(BigDecimal.ZERO) != 0
				&& this.evaluationFactor.getFactorWeight() !=null ) {
			
			priceScore  = BigDecimalUtils.div(priceFinalScore,BigDecimalUtils.div(this.evaluationFactor.getFactorWeight(), new BigDecimal(100) ));
			
			priceScore = BigDecimalUtils.round(priceScore,priceParam.getPriceScorePoint()  );
		}
		return priceScore;
	}
	
	
	/**
	 * 将权重分换算成真实分值
	 * @return
	 */
	public BigDecimal getScoreFromFinalWeightScore(BigDecimal priceFinalScore){
		BigDecimal priceScore = priceFinalScore;
		
		// The inverse of getScoreByWeight that uses the final weight. It skips conversion when
		// that weight is null or zero: 24 with final weight 30 gives back 80.
		if (priceFinalScore != null && priceScore.compareTo(BigDecimal.ZERO) != 0
				&& this.evaluationFactor.getFactorFinalWeight() !=null && this.evaluationFactor.getFactorFinalWeight().compareTo(BigDecimal.ZERO) != 0  ) {
			
			priceScore  = BigDecimalUtils.div(priceFinalScore,BigDecimalUtils.div(this.evaluationFactor.getFactorFinalWeight(), new BigDecimal(100) ));
			
			priceScore = BigDecimalUtils.round(priceScore,priceParam.getPriceScorePoint()  );
		}
		return priceScore;
	}
	
	/**
	 * 根据计算精度，重新计算评分的四舍五入值
	 * @param priceScore
	 * @return
	 */
	public BigDecimal getPriceScoreRound(BigDecimal priceScore){
		return BigDecimalUtils.round(priceScore,priceParam.getPriceScorePoint()  );
		
	}
	
	
	
	public BasePriceRangeParam getSpecimenParam() {
		return specimenParam;
	}
	public void setSpecimenParam(BasePriceRangeParam specimenParam) {
		this.specimenParam = specimenParam;
	}
	public BenchmarkPriceParam getBasePriceParam() {
		return basePriceParam;
	}
	public void setBasePriceParam(BenchmarkPriceParam basePriceParam) {
		this.basePriceParam = basePriceParam;
	}
	public CalculationParam getCalculationParam() {
		return calculationParam;
	}
	public void setCalculationParam(CalculationParam calculationParam) {
		this.calculationParam = calculationParam;
	}
	public BigDecimal getBasePrice() {
		return basePrice;
	}
	public void setBasePrice(BigDecimal basePrice) {
		// A null value leaves the current base price unchanged. Other values are rounded like the
		// computed base price before they are stored.
		if(basePrice !=null){
			if(priceParam.getBasePricePoint()>0){
				basePrice = BigDecimalUtils.round(basePrice,priceParam.getBasePricePoint()  );
			}else{
				basePrice = BigDecimalUtils.round(basePrice,2  );
			}
			this.basePrice = basePrice ;
		}
	}
	public List<BigDecimal> getEffectiveEvalPriceList() {
		// Returns the live list rather than a copy, so changes made by callers or samplers are
		// visible to every helper.
		return effectiveEvalPriceList;
	}
	public void setEffectiveEvalPriceList(List<BigDecimal> effectiveEvalPriceList) {
		this.effectiveEvalPriceList = effectiveEvalPriceList;
	}
	public PriceParam getPriceParam() {
		return priceParam;
	}
	public void setPriceParam(PriceParam priceParam) {
		this.priceParam = priceParam;
	}
	public int getEffectiveSupplierCount() {
		return effectiveSupplierCount;
	}
	public void setEffectiveSupplierCount(int effectiveSupplierCount) {
		this.effectiveSupplierCount = effectiveSupplierCount;
	}
	
	
	
	
	
	/**
	 * Example: high deviation, start 5, unit 1, value 0.5, reducing, default 0 gives
	 * 偏差率大于5%（不含5%）时，每高1%扣0.5分，扣至0分. A null start leaves out the threshold clause, and a null unit
	 * or value is written as a space. Numbers use the default-locale NumberFormat.
	 */
	public static String getDeviateRateDesc(DeviateRateItem deviateRateItem){
		StringBuilder desc = new StringBuilder();
		
		if(deviateRateItem.isHighDeviate()){
			desc.append("偏差率大于");
		}else{
			desc.append("偏差率小于");
		}
		
		if(deviateRateItem.getDeviateRateStart() != null){
			desc.append(NumberFormat.getInstance().format(deviateRateItem.getDeviateRateStart()));
			desc.append("%（不含");
			desc.append(NumberFormat.getInstance().format(deviateRateItem.getDeviateRateStart()));
			desc.append("%）时，");
		}
		
		if(deviateRateItem.isHighDeviate()){
			desc.append("每高");
		}else{
			desc.append("每低");
		}
		desc.append(deviateRateItem.getDeviatePercentUnit() != null?NumberFormat.getInstance().format(deviateRateItem.getDeviatePercentUnit()):" ");
		desc.append("%");
		
		
		if(deviateRateItem.isReduceScore()){
			desc.append("扣");
		}else{
			desc.append("加");
		}
		desc.append(deviateRateItem.getDeviatePercentValue() != null?NumberFormat.getInstance().format(deviateRateItem.getDeviatePercentValue()):" ");
		
		desc.append("分，");
		
		if(deviateRateItem.getDefaultScore() != null){
			if(deviateRateItem.isReduceScore()){
				desc.append("扣至");
			}else{
				desc.append("加至");
			}
			desc.append(NumberFormat.getInstance().format(deviateRateItem.getDefaultScore()));
			desc.append("分");
		}
		return desc.toString();
	}
	
	
	
	
	
	public static String getStageDeviateRateDesc(DeviateRateItem deviateRateItem){
		StringBuilder desc = new StringBuilder();
		
		if(deviateRateItem.isHighDeviate()){
			desc.append("偏差率大于");
		}else{
			desc.append("偏差率小于");
		}
		
		if(deviateRateItem.getDeviateRateStart() != null){
			desc.append(NumberFormat.getInstance().format(deviateRateItem.getDeviateRateStart()));
			desc.append("%（不含");
			desc.append(NumberFormat.getInstance().format(deviateRateItem.getDeviateRateStart()));
			desc.append("%）时，");
		}
		
		if(deviateRateItem.isHighDeviate()){
			desc.append("每增加");
		}else{
			desc.append("每降低");
		}
		desc.append(deviateRateItem.getDeviatePercentUnit() != null?NumberFormat.getInstance().format(deviateRateItem.getDeviatePercentUnit()):" ");
		desc.append("%");
		
		//阶梯偏差率：标注第一个阶梯的结束偏差率（含）
		if(deviateRateItem.getDeviateRateStart() != null && deviateRateItem.getDeviatePercentUnit() != null){
			desc.append("（含");
			if(deviateRateItem.isHighDeviate()){
				desc.append( NumberFormat.getInstance().format(BigDecimalUtils.add(deviateRateItem.getDeviateRateStart(),deviateRateItem.getDeviatePercentUnit())));
			}else{
				desc.append( NumberFormat.getInstance().format(BigDecimalUtils.sub(deviateRateItem.getDeviateRateStart(),deviateRateItem.getDeviatePercentUnit())));
			}
			
			desc.append("%）");
		}
		if(deviateRateItem.isReduceScore()){
			desc.append("扣");
		}else{
			desc.append("加");
		}
		desc.append(deviateRateItem.getDeviatePercentValue() != null?NumberFormat.getInstance().format(deviateRateItem.getDeviatePercentValue()):" ");
		
		desc.append("分，");
		
		if(deviateRateItem.getDefaultScore() != null){
			if(deviateRateItem.isReduceScore()){
				desc.append("依次类推扣至");
			}else{
				desc.append("依次类推加至");
			}
			
			desc.append(NumberFormat.getInstance().format(deviateRateItem.getDefaultScore()));
			desc.append("分");
		}
		return desc.toString();
	}
	
	
	
	
	/**
	 * 生成高于（低于）基准价时按金额加减分的描述
	 * @return
	 */
	public static String getDeviatePriceDesc(TenderProjectRuleEntity tenderProjectRuleEntity,DeviatePriceItem deviateRateItem){
		StringBuilder desc = new StringBuilder();
		
		if(deviateRateItem.isHighDeviate()){
			desc.append("高于基准价");
		}else{
			desc.append("低于基准价");
		}
		
		// A start that is null or zero leaves out the threshold clause. The start is formatted by
		// the evaluation price unit and then followed by that unit's name, while the step amount
		// is followed by getPriceUnitUseDefault instead.
		if(deviateRateItem.getDeviateRateStart() != null && deviateRateItem.getDeviateRateStart().compareTo(BigDecimal.ZERO)!=0){
			//不含DeviateRateStart
			desc.append(MoneyUtils.getMoneyFormatByUnit(deviateRateItem.getDeviateRateStart() ,tenderProjectRuleEntity.getEvalPriceUnit()));
			desc.append(tenderProjectRuleEntity.getEvalPriceUnit());
			desc.append("（不含）以上");
		}
		
		if(deviateRateItem.isHighDeviate()){
			desc.append("时，每高");
		}else{
			desc.append("时，每低");
		}
		
		if(deviateRateItem.getDeviatePercentUnit() != null){
			desc.append(MoneyUtils.getMoneyFormatByUnit(deviateRateItem.getDeviatePercentUnit(),tenderProjectRuleEntity.getEvalPriceUnit()));
		}else{
			desc.append(" ");
		}
		desc.append(tenderProjectRuleEntity.getPriceUnitUseDefault());
		
		if(deviateRateItem.isReduceScore()){
			desc.append("扣");
		}else{
			desc.append("加");
		}
		
		desc.append(deviateRateItem.getDeviatePercentValue() != null?NumberFormat.getInstance().format(deviateRateItem.getDeviatePercentValue()):" ");
		
		desc.append("分，");
		
		if(deviateRateItem.getDefaultScore() != null){
			if(deviateRateItem.isReduceScore()){
				desc.append("扣至");
			}else{
				desc.append("加至");
			}
			
			desc.append(NumberFormat.getInstance().format(deviateRateItem.getDefaultScore()));
			desc.append("分");
		}
		return desc.toString();
	}
	
	 
	/**
	 * 生成按有效家数去掉最高、最低报价的条件描述
	 * @return
	 */
	public static String getFilterCountConditionDesc(FilterCountConditionItem filterCountConditionItem,int index){
		// The supplier word comes from I18N and the price word from Messages, so the wording
		// follows those resources.
		String supplierName =I18N.getString("supplierName");
		String priceName =Messages.EvaluationPrice;
		StringBuilder desc = new StringBuilder();
		desc.append("当有效");
		desc.append(supplierName);
		
		// An inclusive condition writes 大于等于 here and 小于 in the complement; a non-inclusive one
		// writes 大于 and 小于等于. The two clauses together cover every count.
		if(filterCountConditionItem.isInclude() ){
			desc.append("大于等于");
		}else{
			desc.append("大于");
		}
		desc.append(filterCountConditionItem.getMorethanCount());
		desc.append("家时，去掉");
		
		// A filter count of 0 leaves out that side. If both are 0, the text reads 去掉 directly
		// followed by 有效.
		if(filterCountConditionItem.getFilterHighest()>0){
			desc.append(filterCountConditionItem.getFilterHighest());
			desc.append("个最高");
		}
		if(filterCountConditionItem.getFilterLowest()>0){
			if(filterCountConditionItem.getFilterHighest()>0){
				desc.append("和");
			}
			desc.append(filterCountConditionItem.getFilterLowest());
			desc.append("个最低");
		}
		desc.append("有效");
		desc.append(priceName);
		desc.append("，取剩余所有有效");
		desc.append(priceName);
		
		// Only the first condition, index 0, adds the clause for counts below the threshold, where
		// every valid price is kept.
		if(index==0){
			desc.append("；当有效");
			desc.append(supplierName);
			if(filterCountConditionItem.isInclude() ){
				desc.append("小于");
			}else{
				desc.append("小于等于");
			}
			
			desc.append(filterCountConditionItem.getMorethanCount());
			desc.append("家时，取全部有效");
			desc.append(priceName);
		}
		
		
		return desc.toString();
	}

}
