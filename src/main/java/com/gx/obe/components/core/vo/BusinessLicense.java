/*
 * A serializable bean of business license fields with a getter and setter for each and no logic or
 * validation.
 */
package com.gx.obe.components.core.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 结构化数据：营业执照。
 */
public class BusinessLicense implements Serializable {

	/**
	 * Kept at 1 so serialized forms stay readable across field additions that Java serialization
	 * tolerates; changing it makes older serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String companyName;
	private String registerNumber;
	private String legalRepresentative;
	/**
	 * Registered capital is free text rather than a number, so amount and unit arrive together in
	 * one string.
	 */
	private String registerCapital;
	private String companyAddress;
	/**
	 * The three dates are mutable java.util.Date values, stored and returned by reference by these
	 * accessors.
	 */
	private Date establishDate;
	private Date busnissTermStartDate;
	private Date busnissTermEndDate;
	private String registerInstitution;
	private String businessScope;
	/**
	 * A primitive boolean, so it defaults to false when never set and cannot be null, unlike the
	 * other fields.
	 */
	private boolean inAreaEnterprises;

	public BusinessLicense() {
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getRegisterNumber() {
		return registerNumber;
	}

	public void setRegisterNumber(String registerNumber) {
		this.registerNumber = registerNumber;
	}

	public String getLegalRepresentative() {
		return legalRepresentative;
	}

	public void setLegalRepresentative(String legalRepresentative) {
		this.legalRepresentative = legalRepresentative;
	}

	public String getRegisterCapital() {
		return registerCapital;
	}

	public void setRegisterCapital(String registerCapital) {
		this.registerCapital = registerCapital;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	public Date getEstablishDate() {
		return establishDate;
	}

	public void setEstablishDate(Date establishDate) {
		this.establishDate = establishDate;
	}

	public Date getBusnissTermStartDate() {
		return busnissTermStartDate;
	}

	public void setBusnissTermStartDate(Date busnissTermStartDate) {
		this.busnissTermStartDate = busnissTermStartDate;
	}

	public Date getBusnissTermEndDate() {
		return busnissTermEndDate;
	}

	public void setBusnissTermEndDate(Date busnissTermEndDate) {
		this.busnissTermEndDate = busnissTermEndDate;
	}

	public String getRegisterInstitution() {
		return registerInstitution;
	}

	public void setRegisterInstitution(String registerInstitution) {
		this.registerInstitution = registerInstitution;
	}

	public String getBusinessScope() {
		return businessScope;
	}

	public void setBusinessScope(String businessScope) {
		this.businessScope = businessScope;
	}

	public boolean isInAreaEnterprises() {
		return inAreaEnterprises;
	}

	public void setInAreaEnterprises(boolean inAreaEnterprises) {
		this.inAreaEnterprises = inAreaEnterprises;
	}
}
