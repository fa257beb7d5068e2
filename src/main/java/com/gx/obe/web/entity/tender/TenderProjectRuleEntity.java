/*
 * Carries a tender's evaluation settings and offers null-safe getters that apply defaults, so
 * callers need not check each field. The price unit falls back to 元, counts and intervals fall
 * back to 0, and scoreRound is parsed into an int with 2 as the fallback. getParamByKey gives
 * access by name to the exchange rate, for callers that look up rule parameters by string.
 */
package com.gx.obe.web.entity.tender;

import com.gx.obe.business.vo.ExchangeRate;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 招标项目的评标规则（每个项目一条，tenderId 对应）。
 * <ul>
 * <li>priceUnit / evalPriceUnit：报价与评标价的金额单位（元/万元），未设置时为元</li>
 * <li>scoreRound：分数保留的小数位数，未设置时为 2</li>
 * <li>orderReview：04 须按顺序完成各步骤</li>
 * <li>correctPrice、confirmPrice、viewBidPrice、viewPriceScore：01 是，00 否</li>
 * <li>autoSaveTime：评分表自动保存间隔（分钟），未设置或 ≤0 时不自动保存</li>
 * <li>exchangeRate：各币种到评标币种的汇率</li>
 * </ul>
 */
public class TenderProjectRuleEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 默认金额单位 */
	private static final String DEFAULT_PRICE_UNIT = "元";
	/** 默认分数小数位数 */
	private static final int DEFAULT_SCORE_ROUND = 2;

	private String id;
	private String tenderId;
	private String evalMethodType;
	private String orderReview;
	private String orderFirst;
	private String orderSecond;
	private String orderThird;
	private Integer recommendCount;
	/**
	 * Kept as text. Read it through getScoreRoundIntVal so bad values fall back to 2 instead of
	 * throwing.
	 */
	private String scoreRound;
	private Integer autoSaveTime;
	private String priceUnit;
	private String evalPriceUnit;
	private String currencyCode;
	private String currencyName;
	private String evalCurrencyName;
	private BigDecimal controlPrice;
	/**
	 * These yes/no flags hold "01" or "00" as strings. Null is neither, so a check written as
	 * "01".equals(...) treats it as no.
	 */
	private String correctPrice;
	private String confirmPrice;
	private String viewBidPrice;
	private String viewPriceScore;
	/**
	 * Not transient, so whenever it is set, its ExchangeRate object must itself be Serializable
	 * for the rule to serialize.
	 */
	private ExchangeRate exchangeRate;

	public TenderProjectRuleEntity() {
	}

	/**
	 * 报价金额单位，未设置时为元
	 */
	public String getPriceUnitUseDefault() {
		// The trim() makes a blank value such as "  " count as unset, but a non-blank value is
		// returned untrimmed. For example, " 01" stays " 01" and would not match the code "01" in
		// unitCN.
		return priceUnit == null || priceUnit.trim().isEmpty() ? DEFAULT_PRICE_UNIT : priceUnit;
	}

	/**
	 * 推荐数量，未设置时为 0
	 */
	public int getRecommendCountNotNull() {
		// An unset count and an explicit 0 look the same to callers.
		return recommendCount == null ? 0 : recommendCount;
	}

	/**
	 * 自动保存间隔（分钟），未设置时为 0（不自动保存）
	 */
	public int getAutoSaveTimeNotNull() {
		// Negative values are returned unchanged, not clamped, so callers must treat any value ≤ 0
		// as no auto-save.
		return autoSaveTime == null ? 0 : autoSaveTime;
	}

	/**
	 * 分数保留的小数位数；未设置或不是非负整数时为 2
	 */
	public int getScoreRoundIntVal() {
		if (scoreRound != null) {
			try {
				// The value is trimmed before parsing, so " 3 " gives 3. "-1" fails the range
				// check and gives 2. "2.5" or an empty string throws NumberFormatException, which
				// is caught below, and also gives 2.
				int round = Integer.parseInt(scoreRound.trim());
				if (round >= 0) {
					return round;
				}
			} catch (NumberFormatException e) {
				// 使用默认值
			}
		}
		return DEFAULT_SCORE_ROUND;
	}

	/**
	 * 按名称取规则参数：exchangeRate 为汇率（ExchangeRate）；没有该参数时为 null
	 */
	public Object getParamByKey(String key) {
		// The match is exact and case-sensitive. Every other key, including "ExchangeRate",
		// returns null, as does "exchangeRate" when no rate is set.
		if ("exchangeRate".equals(key)) {
			return exchangeRate;
		}
		return null;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenderId() {
		return tenderId;
	}

	public void setTenderId(String tenderId) {
		this.tenderId = tenderId;
	}

	public String getEvalMethodType() {
		return evalMethodType;
	}

	public void setEvalMethodType(String evalMethodType) {
		this.evalMethodType = evalMethodType;
	}

	public String getOrderReview() {
		return orderReview;
	}

	public void setOrderReview(String orderReview) {
		this.orderReview = orderReview;
	}

	public String getOrderFirst() {
		return orderFirst;
	}

	public void setOrderFirst(String orderFirst) {
		this.orderFirst = orderFirst;
	}

	public String getOrderSecond() {
		return orderSecond;
	}

	public void setOrderSecond(String orderSecond) {
		this.orderSecond = orderSecond;
	}

	public String getOrderThird() {
		return orderThird;
	}

	public void setOrderThird(String orderThird) {
		this.orderThird = orderThird;
	}

	public Integer getRecommendCount() {
		return recommendCount;
	}

	public void setRecommendCount(Integer recommendCount) {
		this.recommendCount = recommendCount;
	}

	public String getScoreRound() {
		return scoreRound;
	}

	public void setScoreRound(String scoreRound) {
		this.scoreRound = scoreRound;
	}

	public Integer getAutoSaveTime() {
		return autoSaveTime;
	}

	public void setAutoSaveTime(Integer autoSaveTime) {
		this.autoSaveTime = autoSaveTime;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
	}

	public String getEvalPriceUnit() {
		return evalPriceUnit;
	}

	public void setEvalPriceUnit(String evalPriceUnit) {
		this.evalPriceUnit = evalPriceUnit;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getEvalCurrencyName() {
		return evalCurrencyName;
	}

	public void setEvalCurrencyName(String evalCurrencyName) {
		this.evalCurrencyName = evalCurrencyName;
	}

	public BigDecimal getControlPrice() {
		return controlPrice;
	}

	public void setControlPrice(BigDecimal controlPrice) {
		this.controlPrice = controlPrice;
	}

	public String getCorrectPrice() {
		return correctPrice;
	}

	public void setCorrectPrice(String correctPrice) {
		this.correctPrice = correctPrice;
	}

	public String getConfirmPrice() {
		return confirmPrice;
	}

	public void setConfirmPrice(String confirmPrice) {
		this.confirmPrice = confirmPrice;
	}

	public String getViewBidPrice() {
		return viewBidPrice;
	}

	public void setViewBidPrice(String viewBidPrice) {
		this.viewBidPrice = viewBidPrice;
	}

	public String getViewPriceScore() {
		return viewPriceScore;
	}

	public void setViewPriceScore(String viewPriceScore) {
		this.viewPriceScore = viewPriceScore;
	}

	public ExchangeRate getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(ExchangeRate exchangeRate) {
		this.exchangeRate = exchangeRate;
	}
}
