/*
 * Holds one supplier's opening result and turns its raw amounts into display text and into a
 * total-price BidPriceResult. Each formatting method first resolves a unit label through
 * getPriceUnitCN or unitCN. It then hands the amount and label to MoneyUtils, and returns an empty
 * string when the amount is null. getBidPriceResult copies the same amounts into a new
 * BidPriceResult with the same unit and currency fallbacks, so the total can be handled like an
 * itemized price. The price fields are independent, and nothing keeps finalBidPrice or
 * evaluationPrice consistent with bidPrice.
 */
package com.gx.obe.web.entity;

import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.web.entity.price.BidPriceResult;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 供应商的开标（唱标）结果。金额均以元保存；priceUnit 为供应商报价所用的金额单位（元/万元），
 * currencyCode/currencyName 为报价币种。finalBidPrice 为修正后的报价，evaluationPrice 为评标价。
 */
public class SupplierOpeningResult implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Used as both the id and the code of the total-price item that getBidPriceResult builds, so
	 * that item can be recognized by either field.
	 */
	private static final String BID_PRICE_TOTAL_CODE = "BID_PRICE_TOTAL_CODE";

	private String id;
	private String tenderId;
	private String supplierId;
	private String bidOpeningStatus;
	private BigDecimal bidPrice;
	private BigDecimal finalBidPrice;
	private BigDecimal evaluationPrice;
	private String priceUnit;
	private String currencyCode;
	private String currencyName;
	private String modifyReason;

	public SupplierOpeningResult() {
	}

	/**
	 * 总报价在 BidPriceResult 中的报价项编码
	 */

	/**
	 * 报价（带单位），按供应商的报价单位显示，未设置时用 unit；无报价时为空串
	 */
	public String getBidPriceWithUnit(String unit) {
		// The unit follows getPriceUnitCN, so the supplier's own priceUnit wins over the argument;
		// e.g. priceUnit "01" with unit "00" labels the amount 万元.
		return bidPrice == null ? "" : MoneyUtils.getMoneyWidthUnit(bidPrice, getPriceUnitCN(unit));
	}

	/**
	 * 修正后报价（带单位）；未修正时为原报价
	 */
	public String getFinalBidPriceWithUnit(String unit) {
		// A null finalBidPrice means no correction was made, so the original bid is shown instead;
		// the result is empty only when both are null.
		BigDecimal price = finalBidPrice != null ? finalBidPrice : bidPrice;
		return price == null ? "" : MoneyUtils.getMoneyWidthUnit(price, getPriceUnitCN(unit));
	}

	/**
	 * 评标价（带单位），按评标价单位 unit 显示
	 */
	public String getEvaluationPriceWithUnit(String unit) {
		// Unlike the bid-price methods, this ignores the supplier's priceUnit and maps only the
		// caller's unit.
		return evaluationPrice == null ? "" : MoneyUtils.getMoneyWidthUnit(evaluationPrice, unitCN(unit));
	}

	/**
	 * 评标价按单位 unit 格式化（不带单位）
	 */
	public String getFormatEvaluatoinPriceByUnit(String unit) {
		return evaluationPrice == null ? "" : MoneyUtils.getMoneyFormatByUnit(evaluationPrice, unitCN(unit));
	}

	/**
	 * 报价单位的中文名称：供应商自己的报价单位优先，其次为 unit，都未设置时为“元”
	 */
	public String getPriceUnitCN(String unit) {
		// priceUnit counts as unset when null or empty; e.g. priceUnit "" with unit null gives
		// unitCN(null), which is 元.
		return unitCN(priceUnit != null && !priceUnit.isEmpty() ? priceUnit : unit);
	}

	/**
	 * 报价币种名称，未设置时为 defaultName
	 */
	public String getCurrencyNameUseDefault(String defaultName) {
		if (currencyName != null && !currencyName.isEmpty()) {
			return currencyName;
		}
		// Returns an empty string rather than null when neither name is set, so callers can
		// concatenate without a null check.
		return defaultName == null ? "" : defaultName;
	}

	/**
	 * 金额单位的中文名称：00 元，01 万元，未设置为元，其余（元、万元、%…）原样返回
	 */
	private static String unitCN(String unit) {
		// Null, empty and the code 00 all collapse to 元, so a caller passing no unit still gets a
		// label.
		if (unit == null || unit.isEmpty() || "00".equals(unit)) {
			return "元";
		}
		// Any other text passes through unchanged, so an already readable label such as 万元 maps to
		// itself.
		return "01".equals(unit) ? "万元" : unit;
	}

	/**
	 * 由开标结果构造总报价的报价结果（没有分项报价结果时使用）
	 *
	 * @param unit 默认金额单位
	 * @param currencyCode 默认币种编码
	 * @param currencyName 默认币种名称
	 */
	public BidPriceResult getBidPriceResult(String unit, String currencyCode, String currencyName) {
		BidPriceResult result = new BidPriceResult();
		result.setTenderId(tenderId);
		result.setSupplierId(supplierId);
		result.setBidPriceId(BID_PRICE_TOTAL_CODE);
		result.setBidPriceCode(BID_PRICE_TOTAL_CODE);
		result.setBidPriceName("投标总价");
		result.setBidPriceType("01");
		result.setPriceType("01");
		result.setJoinTotal("01");
		result.setBidPrice(bidPrice);
		result.setFinalBidPrice(finalBidPrice);
		result.setEvaluationPrice(evaluationPrice);
		// Both evaluation-price fields receive the same value, so the result starts with no
		// difference between the original and the current evaluation price.
		result.setEvaluationPriceOriginal(evaluationPrice);
		// The stored unit is the resolved label, not the raw code; e.g. 万元 rather than 01.
		result.setPriceUnit(getPriceUnitCN(unit));
		// The currency code falls back to the parameter only when this result's own code is null
		// or empty, and the name follows the same rule through getCurrencyNameUseDefault.
		result.setCurrencyCode(this.currencyCode != null && !this.currencyCode.isEmpty() ? this.currencyCode : currencyCode);
		result.setCurrencyName(getCurrencyNameUseDefault(currencyName));
		return result;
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

	public String getBidOpeningStatus() {
		return bidOpeningStatus;
	}

	public void setBidOpeningStatus(String bidOpeningStatus) {
		this.bidOpeningStatus = bidOpeningStatus;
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

	public String getModifyReason() {
		return modifyReason;
	}

	public void setModifyReason(String modifyReason) {
		this.modifyReason = modifyReason;
	}
}
