/*
 * Holds one supplier's price for one price item, with copies of the item's code, name, type and
 * flags so a row can be shown without looking up BidPrice. Amounts stay in yuan. The helper
 * getters pick a unit code, turn it into a Chinese unit name with unitCN, and pass that name to
 * MoneyUtils to convert or format. The display getters return an empty string when the amount is
 * missing, while getBidPriceByUnit returns null.
 */
package com.gx.obe.web.entity.price;

import com.gx.obe.components.core.util.MoneyUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 供应商在一个报价项上的报价。金额均以元保存；priceUnit 为报价所用的金额单位（元/万元），
 * priceContent 为文本报价项的内容（金额项为大写金额）。
 */
public class BidPriceResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	private String bidPriceId;
	private String bidPriceCode;
	private String bidPriceName;
	private String bidPriceType;
	private String priceType;
	private String joinTotal;
	private BigDecimal bidPrice;
	private BigDecimal finalBidPrice;
	private BigDecimal evaluationPrice;
	private BigDecimal evaluationPriceOriginal;
	private String priceContent;
	private String priceUnit;
	private String currencyCode;
	private String currencyName;

	public BidPriceResult() {
	}

	/**
	 * 报价（带单位），按本报价的单位显示，未设置时用 unit；无报价时为空串
	 */
	public String getBidPriceWithUnit(String unit) {
		// The unit is chosen from priceUnit first, then the unit argument, then 元. With priceUnit
		// "01" the argument is ignored and 万元 is used. With priceUnit unset and unit "00", unitCN
		// gives 元.
		return bidPrice == null ? "" : MoneyUtils.getMoneyWidthUnit(bidPrice, unitCN(getPriceUnit(unit)));
	}

	/**
	 * 单元格显示内容：金额项为带单位的报价，其他为报价内容
	 */
	public String getContentValue(String unit) {
		// Only bidPriceType "01" is treated as an amount. Any other type, including null, shows
		// the text content or an empty string.
		if ("01".equals(bidPriceType)) {
			return getBidPriceWithUnit(unit);
		}
		return priceContent == null ? "" : priceContent;
	}

	/**
	 * 评标价按单位 unit 格式化（不带单位）；无评标价时为空串
	 */
	public String getFormatEvaluatoinPriceByUnit(String unit) {
		// Unlike getBidPriceWithUnit, this uses the argument alone and ignores priceUnit, so a
		// null unit formats in 元.
		return evaluationPrice == null ? "" : MoneyUtils.getMoneyFormatByUnit(evaluationPrice, unitCN(unit));
	}

	/**
	 * 报价换算到单位 unit（unit 为空时用本报价的单位）
	 */
	public BigDecimal getBidPriceByUnit(String unit) {
		// Only a null unit falls back to priceUnit; an empty unit goes straight to unitCN and
		// becomes 元. Returns null rather than "" when there is no price, so callers doing
		// arithmetic must check for it.
		return bidPrice == null ? null : MoneyUtils.getMoneyByUnit(bidPrice, unitCN(unit == null ? priceUnit : unit));
	}

	/**
	 * 报价按单位 unit 格式化（不带单位）；无报价时为空串
	 */
	public String getFormatBidPriceByUnit(String unit) {
		return bidPrice == null ? "" : MoneyUtils.getMoneyFormatByUnit(bidPrice, unitCN(unit));
	}

	/**
	 * 本报价的单位，未设置时为 defaultUnit
	 */
	public String getPriceUnit(String defaultUnit) {
		// An empty priceUnit counts as unset, the same as null.
		return priceUnit != null && !priceUnit.isEmpty() ? priceUnit : defaultUnit;
	}

	/**
	 * 金额单位的中文名称：00 元，01 万元，未设置为元，其余原样返回
	 */
	private static String unitCN(String unit) {
		// Accepts both codes and names. "00" and "01" become 元 and 万元, while a value already
		// written as 元 or 万元 passes through unchanged.
		if (unit == null || unit.isEmpty() || "00".equals(unit)) {
			return "元";
		}
		return "01".equals(unit) ? "万元" : unit;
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

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getBidPriceId() {
		return bidPriceId;
	}

	public void setBidPriceId(String bidPriceId) {
		this.bidPriceId = bidPriceId;
	}

	public String getBidPriceCode() {
		return bidPriceCode;
	}

	public void setBidPriceCode(String bidPriceCode) {
		this.bidPriceCode = bidPriceCode;
	}

	public String getBidPriceName() {
		return bidPriceName;
	}

	public void setBidPriceName(String bidPriceName) {
		this.bidPriceName = bidPriceName;
	}

	public String getBidPriceType() {
		return bidPriceType;
	}

	public void setBidPriceType(String bidPriceType) {
		this.bidPriceType = bidPriceType;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getJoinTotal() {
		return joinTotal;
	}

	public void setJoinTotal(String joinTotal) {
		this.joinTotal = joinTotal;
	}

	public BigDecimal getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(BigDecimal bidPrice) {
		this.bidPrice = bidPrice;
	}

	public BigDecimal getFinalBidPrice() {
		return finalBidPrice;
	}

	public void setFinalBidPrice(BigDecimal finalBidPrice) {
		this.finalBidPrice = finalBidPrice;
	}

	public BigDecimal getEvaluationPrice() {
		return evaluationPrice;
	}

	public void setEvaluationPrice(BigDecimal evaluationPrice) {
		this.evaluationPrice = evaluationPrice;
	}

	public BigDecimal getEvaluationPriceOriginal() {
		return evaluationPriceOriginal;
	}

	public void setEvaluationPriceOriginal(BigDecimal evaluationPriceOriginal) {
		this.evaluationPriceOriginal = evaluationPriceOriginal;
	}

	public String getPriceContent() {
		return priceContent;
	}

	public void setPriceContent(String priceContent) {
		this.priceContent = priceContent;
	}

	public String getPriceUnit() {
		return priceUnit;
	}

	public void setPriceUnit(String priceUnit) {
		this.priceUnit = priceUnit;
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
}
