/*
 * Serializable map from currency code to exchange rate, backed by default by an insertion-ordered
 * map.
 */
package com.gx.obe.business.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 评标汇率：各币种（币种编码）到评标币种的汇率。
 */
public class ExchangeRate implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, BigDecimal> rates = new LinkedHashMap<String, BigDecimal>();

	public ExchangeRate() {
	}

	/**
	 * 币种 currencyCode 的汇率；没有时为 null
	 */
	public BigDecimal get(String currencyCode) {
		// Null-safe lookup: a null map left by setRates(null), or a null code, gives null instead
		// of throwing.
		return rates == null || currencyCode == null ? null : rates.get(currencyCode);
	}

	public Map<String, BigDecimal> getRates() {
		return rates;
	}

	public void setRates(Map<String, BigDecimal> rates) {
		this.rates = rates;
	}
}
