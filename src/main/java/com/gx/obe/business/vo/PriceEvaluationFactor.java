/*
 * Holds one column of the price evaluation table: an evaluation factor, the bid price item it
 * belongs to, and a column kind that defaults to 4. A caller builds the factor's column, sets its
 * bid price, then calls clone to get the other kinds for the same factor and item.
 */
package com.gx.obe.business.vo;

import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.price.BidPrice;

import java.io.Serializable;

/**
 * 价格评审表格的一列：某评审因素的某类数据。
 * factorType：2 报价/评标价，3 基准价，4 价格得分，5 加权价格得分，7 总评标价。
 */
public class PriceEvaluationFactor implements Serializable {

	private static final long serialVersionUID = 1L;

	private EvaluationFactor evaluationFactor;
	private BidPrice bidPrice;
	private int factorType = 4;

	/**
	 * 评审因素的价格得分列
	 */
	public PriceEvaluationFactor(EvaluationFactor evaluationFactor) {
		this.evaluationFactor = evaluationFactor;
	}

	/**
	 * 同一评审因素、同一报价项的另一类列
	 *
	 * @param factorType 列的类型
	 */
	public PriceEvaluationFactor clone(int factorType) {
		// The copy takes the bid price set so far, so setBidPrice must come before clone; a later
		// setBidPrice on one object does not change the other.
		PriceEvaluationFactor copy = new PriceEvaluationFactor(evaluationFactor);
		copy.bidPrice = bidPrice;
		copy.factorType = factorType;
		return copy;
	}

	public EvaluationFactor getEvaluationFactor() {
		return evaluationFactor;
	}

	public BidPrice getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(BidPrice bidPrice) {
		this.bidPrice = bidPrice;
	}

	public int getFactorType() {
		return factorType;
	}
}
