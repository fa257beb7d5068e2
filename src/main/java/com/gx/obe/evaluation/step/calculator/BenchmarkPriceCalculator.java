/*
 * Computes the benchmark price for price scoring from the prices and parameters held by a
 * PriceScoreCalculator and the project rule. start stores both inputs in fields, picks one of four
 * methods by the base price type code, and each method writes its result into the basePrice field,
 * which start returns. The methods read the calculator's effective-price statistics (lowest,
 * highest, average, list) and its BasePriceParam settings; getKorRValue and getAvgEvalPrice are
 * helpers that use no fields. Because basePrice is a field, a method that does not assign it
 * leaves the value from an earlier start call.
 */
package com.gx.obe.evaluation.step.calculator;

import com.gx.obe.formula.AvgFloatRangeItem;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 基准价计算类
 */
public class BenchmarkPriceCalculator {
	// 报价计算类
	private PriceScoreCalculator calculator;
	/**
	 * Result of the last start call, written by whichever method start chose.
	 */
	private BigDecimal basePrice;// 基准价

	/**
	 * Read only by the weighted-average method, as the control price fallback.
	 */
	private TenderProjectRuleEntity tenderProjectRuleEntity;

	/**
	 * 计算基准价
	 *
	 * @return 基准价
	 */
	public BigDecimal start(PriceScoreCalculator calculator, TenderProjectRuleEntity tenderProjectRuleEntity) {
		this.calculator = calculator;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		// Any code other than 02, 03 or 04 falls through to the effective-price method in the
		// final else.
		if (StringUtils.equals("02", calculator.getBasePriceParam().getBasePriceType())) {// 按有效价格（复合）平均值
			getBasePriceByAvg();
		} else if (StringUtils.equals("03", calculator.getBasePriceParam().getBasePriceType())) {// 按加权平均值
			getBasePriceByWeightAvg();
		}  else if (StringUtils.equals("04", calculator.getBasePriceParam().getBasePriceType())) {// 按有效平均值范围
			getBaseByAvgFloat();
		} else { //01(有效价格复合确定基准价)
			getBasePriceByEvalPrice();
		}
		return basePrice;
	}


	/**
	 * 按有效价格（复合）平均值计算基准价
	 */
	private void getBasePriceByAvg() {
		// 有效供应商合格家数<=设定合格家数＃，取有效最低评标价作为基准价
		if (calculator.getBasePriceParam().isUseMinPriceCondition()
				&& calculator.getEffectiveSupplierCount() <= calculator.getBasePriceParam().getSupplierNum()) {
			// When the rule is on and effective suppliers are few, the lowest price is used and no
			// float or floor applies; a limit of 3 with 3 effective suppliers takes this branch.
			this.basePrice = calculator.getMinEvalPrice();
		} else {
			// 计算有效投标人最终复合评标价的算术平均值
			// 平均值
			BigDecimal avgPrice;
			// 有效最低评标价
			BigDecimal minPrice;

			minPrice = calculator.getMinEvalPrice();
			avgPrice = calculator.getAvgEvalPrice();
			this.basePrice = avgPrice;

			//处理基准价浮动
			if (calculator.getBasePriceParam().getBasePriceFloat() != null) {
				// The float is given as a percentage, so 5 becomes 0.05.
				BigDecimal floatOfBasePrice = BigDecimalUtils.div(calculator.getBasePriceParam().getBasePriceFloat(), new BigDecimal(100));// 基准价浮动
				//向下浮动
				if(calculator.getBasePriceParam().isDownFloat()){
					//避免传入负数浮点的情况
					if(floatOfBasePrice.compareTo(BigDecimal.ZERO) < 0){
						// Down float forces the fraction positive, so the factor 1 - f below is
						// under 1: average 200 with float 5 gives 200 × 0.95 = 190.
						floatOfBasePrice = BigDecimalUtils.mul(floatOfBasePrice,new BigDecimal(-1));
					}
				}else{
					//向上浮动，避免传入正数浮点的情况
					if(floatOfBasePrice.compareTo(BigDecimal.ZERO) > 0){
						// Up float forces the fraction negative, so 1 - f is over 1: average 200
						// with float 5 gives 200 × 1.05 = 210.
						floatOfBasePrice = BigDecimalUtils.mul(floatOfBasePrice,new BigDecimal(-1));
					}
				}
				//按有效评标价（复合）平均值*（1-浮动）
				this.basePrice = BigDecimalUtils.mul(avgPrice, BigDecimalUtils.sub(new BigDecimal(1),floatOfBasePrice));
			}
			// Checked after the float, so with this option on a downward float cannot leave the
			// benchmark below the lowest effective price.
			if (calculator.getBasePriceParam().isBasePriceUnderMinPrice() && BigDecimalUtils.compareTo(this.basePrice, minPrice) < 0) {// 如果基准价低于有效最低评标价，取有效最低评标价为基准价
				this.basePrice = minPrice;
			}
		}
	}

	/**
	 * 按加权平均值计算基准价
	 */
	private void getBasePriceByWeightAvg(){
		// Reset first because the result is built from two parts.
		basePrice = BigDecimal.ZERO;
		BigDecimal first=calculator.getAvgEvalPrice();//存放算术平均值

		// Part A base: 04 takes the fixed price, else the project control price, else keeps the
		// average; 01 takes the lowest price; other codes keep the average.
		if(ObjectUtils.equals(calculator.getBasePriceParam().getPriceFixedA(),"04")){//招标控制价
			if (calculator.getBasePriceParam().getFixedPrice() != null) {
				first = calculator.getBasePriceParam().getFixedPrice();//固定价
			}else if(tenderProjectRuleEntity.getControlPrice() != null) {
				first = tenderProjectRuleEntity.getControlPrice();//否则按照取招标文件拦标价
			}
		}else if(ObjectUtils.equals(calculator.getBasePriceParam().getPriceFixedA(),"01")){//最低有效
			first=calculator.getMinEvalPrice();
		}
		//是否招标控制价K值[k1,k2]
		if(calculator.getBasePriceParam().isHasK()) {
			// K is parsed from text and may average several values; a null K from an empty setting
			// leaves part A unscaled.
			BigDecimal kFactor = getKorRValue(calculator.getBasePriceParam().getKValue());
			if (kFactor != null) {
				first = BigDecimalUtils.mul(first, kFactor);
			}
		}
		BigDecimal second=BigDecimal.ZERO;
		//计算方式有R值
		if(calculator.getBasePriceParam().isHasR()){//=false时rValue不设置
			//计算过程中：如果提取基数方式AB选择的是有效标价的情况下那么这个基准数理论上来说是会有个两个数值的，如果是按照B方式选择的平均值，那么这个数值也就只有一个
			// 这些平均值的加权平均值
			BigDecimal rValue=getKorRValue(calculator.getBasePriceParam().getRValue());
			// With R, the benchmark is the weighted mix A × R + B × (1 - R): A 100, B 90 and R 0.6
			// give 60 + 36 = 96.
			first=BigDecimalUtils.mul(first,rValue);
			// Part B base defaults to the lowest price; 04 takes the fixed or control price and 02
			// the average.
			second=calculator.getMinEvalPrice();//存放最低有效报价

			if(ObjectUtils.equals(calculator.getBasePriceParam().getPriceFixedB(),"04")){//招标控制价
				if (calculator.getBasePriceParam().getFixedPrice() != null) {
					second = calculator.getBasePriceParam().getFixedPrice();//固定价
				}else if(tenderProjectRuleEntity.getControlPrice() != null) {
					second = tenderProjectRuleEntity.getControlPrice();//否则按照取招标文件拦标价
				}
			}else if(ObjectUtils.equals(calculator.getBasePriceParam().getPriceFixedB(),"02")){//平均值
				second=calculator.getAvgEvalPrice();
			}
			second=BigDecimalUtils.mul(second,BigDecimalUtils.sub(new BigDecimal(1),rValue));
		}else{
			second=BigDecimal.ZERO;
		}
		// Without R, second is zero and the benchmark is part A alone.
		basePrice=BigDecimalUtils.add(first,second);
	}

	/**
	 * 按有效平均值区间计算基准价
	 */
	private void getBaseByAvgFloat(){
		// 处理有效平均值区间参数
		List<AvgFloatRangeItem> avgFloatRangeItemList = calculator.getBasePriceParam().getAvgFloatRangeItemList();
		// 处理范围理论平均值浮动
		BigDecimal outRangeFolat = calculator.getBasePriceParam().getOutRangeFolat();
		boolean isOutRangeFolatDownFloat = calculator.getBasePriceParam().isOutRangeFolatDownFloat();

		// 取理论有效平均值
		BigDecimal avgPrice =  calculator.getAvgEvalPrice();
		// Each range item is applied in turn, and each one that finds a non-empty price list
		// overwrites basePrice, so the last such item decides the result; with no items basePrice
		// is not assigned here.
		if (avgFloatRangeItemList != null && avgFloatRangeItemList.size() > 0) {
			for (AvgFloatRangeItem avgFloatRangeItem : avgFloatRangeItemList) {
				boolean isDownFloat = avgFloatRangeItem.isDownFloat();
				BigDecimal avgFloat = avgFloatRangeItem.getAvgFloat();
				BigDecimal floatRangeMin = avgFloatRangeItem.getFloatRangeMin();
				boolean isIncludeFloatRangeMin = avgFloatRangeItem.isIncludeFloatRangeMin();
				BigDecimal floatRangeMax = avgFloatRangeItem.getFloatRangeMax();
				boolean isIncludeFloatRangeMax = avgFloatRangeItem.isIncludeFloatRangeMax();

				// 获取有效价格列表
				List<BigDecimal> effectiveEvalPriceList = calculator.getEffectiveEvalPriceList();
				// 是否每个有效评标价均在范围内
				boolean allEffect = true;
				// 取有效评标价平均值的范围(下至【X="x1"理论有效平均值】，上至【X="x2"理论有效平均值】)
				if (effectiveEvalPriceList != null && effectiveEvalPriceList.size() > 0) {

					// Range bounds are percentages of the average: average 100 with bounds 90 and
					// 110 gives a range of 90 to 110.
					BigDecimal minPrice = BigDecimalUtils.mul(avgPrice, BigDecimalUtils.div(floatRangeMin, new BigDecimal(100)));
					BigDecimal maxPrice = BigDecimalUtils.mul(avgPrice, BigDecimalUtils.div(floatRangeMax, new BigDecimal(100)));

					// Prices outside the bounds are removed from the list while it is scanned; i--
					// steps back so the element shifted into slot i is not skipped.
					for(int i=0;i<effectiveEvalPriceList.size();i++){
						BigDecimal effectPrice = effectiveEvalPriceList.get(i);
						// The include flags decide whether a price equal to a bound counts as
						// inside; with both excluded, a price of exactly 90 or 110 in the example
						// above is removed.
						if(isIncludeFloatRangeMin){//是否包含最小值
							if(isIncludeFloatRangeMax){//是否包含最大值
								if(effectPrice.compareTo(minPrice) < 0 || effectPrice.compareTo(maxPrice) > 0){
									allEffect = false;
									effectiveEvalPriceList.remove(i--);
								}
							}else{
								if(effectPrice.compareTo(minPrice) < 0 || effectPrice.compareTo(maxPrice) >= 0){
									allEffect = false;
									effectiveEvalPriceList.remove(i--);
								}
							}
						}else{
							if(effectPrice.compareTo(minPrice) <= 0 || (isIncludeFloatRangeMax ? effectPrice.compareTo(maxPrice) > 0 : effectPrice.compareTo(maxPrice) >= 0)){
								allEffect = false;
								effectiveEvalPriceList.remove(i--);
							}
						}
					}
					// 如果每个有效评标价均在范围内
					if(allEffect){
						// 取有效评标价平均值*（1±【Y="y1""％"】）
						if(!isDownFloat){
							// All prices inside the range: the benchmark is the average times 1
							// plus the float, so 100 with 5 gives 105, and the down branch gives
							// 95.
							basePrice = BigDecimalUtils.mul(BigDecimalUtils.add(BigDecimalUtils.div(avgFloat, new BigDecimal(100)), new BigDecimal(1)),avgPrice);
						}else{
							basePrice = BigDecimalUtils.mul(BigDecimalUtils.sub(new BigDecimal(1),BigDecimalUtils.div(avgFloat, new BigDecimal(100))),avgPrice);
						}
					}else{
						// 若不是每个有效评标价均在范围内的情况，重新排列有效价格
						// 如果经取舍后至少有两家有效投标报价
						if(effectiveEvalPriceList.size() >= 2){
							// 重新计算平均值，再取浮动为“（1±【Z="z1""％"】）”
							avgPrice = getAvgEvalPrice(effectiveEvalPriceList);
							// 处理范围外平均值
							if (!isOutRangeFolatDownFloat) {
								// The average was recomputed over the kept prices only, and
								// avgPrice keeps that value for any later range items; an upward
								// outside float of 5 on a new average of 98 gives 102.9.
								basePrice = BigDecimalUtils.mul(BigDecimalUtils.add(BigDecimalUtils.div(outRangeFolat, new BigDecimal(100)), new BigDecimal(1)), avgPrice);
							} else {
								basePrice = BigDecimalUtils.mul(BigDecimalUtils.sub(new BigDecimal(1),BigDecimalUtils.div(outRangeFolat, new BigDecimal(100))),avgPrice);
							}
						}else{
							// 否则取最低有效评标价
							basePrice = calculator.getMinEvalPrice();
						}
					}
				}
			}
		}
	}

	/**
	 * 按有效评标价（复合）确定基准价
	 */
	private void getBasePriceByEvalPrice(){
		// Code 02 takes the average, 03 the highest price, and any other code the lowest.
		if (ObjectUtils.equals(calculator.getBasePriceParam().getEvaluationPriceType(), "02")) {// 平均值
			this.basePrice = calculator.getAvgEvalPrice();
		}else if (ObjectUtils.equals(calculator.getBasePriceParam().getEvaluationPriceType(), "03")) {// 最高有效
			this.basePrice = calculator.getMaxEvalPrice();
		} else {// 最低有效（默认处理）
			this.basePrice =   calculator.getMinEvalPrice();
		}
	}

	/**
	 * 分解提取系数（基数），以","号分隔的多个值取平均值，结果保留两位小数
	 * @param modulus
	 * @return
	 */
	public static BigDecimal getKorRValue(String modulus){
		// Null or empty text gives null rather than zero.
		if(modulus!=null&& !modulus.equals("")){
			BigDecimal kValue=BigDecimal.ZERO;
			// A comma after the first character means several values: empty pieces are skipped and
			// the rest averaged, so "0.9,1.1" gives 2.0 / 2 = 1.00.
			if(modulus.indexOf(",")>0){
				String[] arrModule = modulus.split(",");
				int count=0; //非空参数个数
				for(String decodeM:arrModule){
					if(!"".equals(decodeM)){
						kValue=BigDecimalUtils.add(kValue,new BigDecimal(decodeM));
						count++;
					}
				}
				// With only one non-empty piece, as in "0.95,", the sum already is that value and
				// no division is needed.
				if(count>1){
					kValue=BigDecimalUtils.div(kValue,new BigDecimal(count));
				}
			}else{
				kValue=new BigDecimal(modulus);
			}
			// Every parsed result is rounded to two decimals, so coefficient digits beyond
			// hundredths are lost.
			return BigDecimalUtils.round(kValue,2);
		}else{
			return null;
		}

	}

	/**
	 * Plain arithmetic mean; it is called here only after checking that at least two prices
	 * remain, which keeps the divisor non-zero.
	 */
	public BigDecimal getAvgEvalPrice(List<BigDecimal> effectiveEvalPriceList) {
		BigDecimal total = BigDecimal.ZERO;
		for (BigDecimal evaluationPrice : effectiveEvalPriceList) {
			total = BigDecimalUtils.add(total, evaluationPrice);
		}
		return BigDecimalUtils.div(total, BigDecimal.valueOf(effectiveEvalPriceList.size()));
	}

}
