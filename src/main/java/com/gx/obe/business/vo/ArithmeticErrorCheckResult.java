/*
 * Tree node for one arithmetic-error check, comparing the price written in a bid with the
 * recomputed price and holding its children. getDifference and getDifferenceRate derive the gap.
 * isReasonable passes both to isWithinTolerance along with the step given at construction, which
 * supplies the tolerance mode and limits. parent and evaluationStep are transient, so after Java
 * serialization a node cannot reach its parent, and isReasonable uses the default 20 value
 * tolerance.
 */
package com.gx.obe.business.vo;

import com.gx.obe.web.entity.evaluation.EvaluationStep;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 清标：算术错误检查结果（树形）。price 为投标文件中的金额，countPrice 为按明细重新计算的金额。
 * checkType：01 工程总价，02 单项工程，03 单位工程，04 分部分项/单价措施，空为清单项。
 */
public class ArithmeticErrorCheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 未设置允许差额率时的默认值（%） */
	private static final BigDecimal DEFAULT_ERROR_RATE = BigDecimal.valueOf(5);
	/** 未设置允许差额时的默认值（元） */
	private static final BigDecimal DEFAULT_ERROR_VALUE = BigDecimal.valueOf(20);

	private String name;
	private String checkType;
	private BigDecimal price;
	private BigDecimal countPrice;
	private String opinion;
	private transient ArithmeticErrorCheckResult parent;
	private List<ArithmeticErrorCheckResult> childList;
	private transient EvaluationStep evaluationStep;

	public ArithmeticErrorCheckResult() {
	}

	/**
	 * @param evaluationStep 清标步骤，提供允许误差参数（calculationError、calculationErrorRate、calculationErrorValue）
	 */
	public ArithmeticErrorCheckResult(EvaluationStep evaluationStep) {
		this.evaluationStep = evaluationStep;
	}

	/**
	 * 按步骤的允许误差判断 price 与 countPrice 是否一致：calculationError 为 calculationErrorRate 时比较差额率
	 * （默认 5%），否则比较差额（默认 20 元）；两者都在允许范围内（含边界）为合理
	 */
	static boolean isWithinTolerance(EvaluationStep step, BigDecimal difference, BigDecimal differenceRate) {
		// Only the exact mode value calculationErrorRate selects the rate check. Any other or
		// missing mode, or a null step, uses the absolute difference instead.
		if (step != null && "calculationErrorRate".equals(step.getEvaluationParamByKey("calculationError"))) {
			BigDecimal rate = step.getEvaluationParamByKey("calculationErrorRate", BigDecimal.class);
			// A zero limit counts as unset, so the tolerance can never be configured as exactly
			// zero.
			if (rate == null || rate.signum() == 0) {
				rate = DEFAULT_ERROR_RATE;
			}
			// A null rate, which happens when price is zero but the difference is not, fails the
			// check. Example: difference 3 on price 50 gives rate 6.00, which is above the default
			// 5, so the result is unreasonable.
			return differenceRate != null && differenceRate.compareTo(rate) <= 0;
		}
		BigDecimal value = step == null ? null : step.getEvaluationParamByKey("calculationErrorValue", BigDecimal.class);
		if (value == null || value.signum() == 0) {
			value = DEFAULT_ERROR_VALUE;
		}
		// Example with the default 20: price 1000 and countPrice 1020 give difference 20, which
		// passes because the bound is inclusive; 20.01 would fail.
		return difference.compareTo(value) <= 0;
	}

	/**
	 * 差额 |price − countPrice|；任一为空时为 0
	 */
	public BigDecimal getDifference() {
		if (price == null || countPrice == null) {
			// When either price is missing the difference is zero, so such nodes pass under the
			// default limits.
			return BigDecimal.ZERO;
		}
		// abs makes the difference ignore direction, unlike the signed difference in
		// PriceCheckResult.
		return price.subtract(countPrice).abs();
	}

	/**
	 * 差额率（%）= 差额 / |price| × 100，保留两位小数；price 为 0 而差额不为 0 时为 null
	 */
	public BigDecimal getDifferenceRate() {
		BigDecimal difference = getDifference();
		// Checked before price, so a zero price with a zero difference gives rate 0 rather than
		// null.
		if (difference.signum() == 0) {
			return BigDecimal.ZERO;
		}
		if (price == null || price.signum() == 0) {
			return null;
		}
		// Divides by |price| and rounds half-up to two decimals. For example, price -200 and
		// countPrice -190 give difference 10 and rate 5.00.
		return difference.multiply(BigDecimal.valueOf(100)).divide(price.abs(), 2, RoundingMode.HALF_UP);
	}

	/**
	 * 是否合理：差额（或差额率）在步骤允许的误差内
	 */
	public boolean isReasonable() {
		return isWithinTolerance(evaluationStep, getDifference(), getDifferenceRate());
	}

	/**
	 * 添加下级结果
	 */
	public void addChild(ArithmeticErrorCheckResult child) {
		// The list is created on the first add and stays null for leaves. addChild does not set
		// the child's parent.
		if (childList == null) {
			childList = new ArrayList<ArithmeticErrorCheckResult>();
		}
		childList.add(child);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getCountPrice() {
		return countPrice;
	}

	public void setCountPrice(BigDecimal countPrice) {
		this.countPrice = countPrice;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public ArithmeticErrorCheckResult getParent() {
		return parent;
	}

	public void setParent(ArithmeticErrorCheckResult parent) {
		this.parent = parent;
	}

	public List<ArithmeticErrorCheckResult> getChildList() {
		return childList;
	}

	public void setChildList(List<ArithmeticErrorCheckResult> childList) {
		this.childList = childList;
	}
}
