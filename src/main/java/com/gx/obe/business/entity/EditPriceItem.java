/*
 * Serializable record of one price correction item, tied to a project by tenderId, with a code, a
 * name and an edit type; its getters and setters apply no checks.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;

/**
 * 报价修正项。editType：01 按百分比修正，02 直接修正金额。
 */
public class EditPriceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String itemCode;
	private String itemName;
	/**
	 * A text code, so compare it with equals against "01" or "02"; the setter stores any value
	 * unchanged, including null.
	 */
	private String editType;

	public EditPriceItem() {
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

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getEditType() {
		return editType;
	}

	public void setEditType(String editType) {
		this.editType = editType;
	}
}
