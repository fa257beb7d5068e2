/*
 * Holds one result row as three nullable strings with plain getters and setters. Nothing here
 * checks ifBreakLaw, so how any value other than "1" is treated is left to the code that reads it.
 */
package com.gx.obe.evaluation.step.entity;

import java.io.Serializable;

/**
 * 信用中国失信被执行人查询结果的一项。ifBreakLaw：1 为失信被执行人。
 */
public class SupplierCreditEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String ifBreakLaw;

	public SupplierCreditEntity() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIfBreakLaw() {
		return ifBreakLaw;
	}

	public void setIfBreakLaw(String ifBreakLaw) {
		this.ifBreakLaw = ifBreakLaw;
	}
}
