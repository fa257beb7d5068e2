/*
 * Plain bean for one currency dictionary entry: an id, a code and a display name.
 * BaseDictionaryValueService.getCurrencyDictionaryList loads the whole list from the Currency
 * store, ordered by sortNo.
 */
package com.gx.obe.web.entity.price;

import java.io.Serializable;

/**
 * 币种。
 */
public class Currency implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String currencyCode;
	private String currencyName;

	public Currency() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
