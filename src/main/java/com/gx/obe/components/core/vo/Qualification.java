/*
 * A serializable bean shared by certificates, awards and credit ratings, so most fields apply only
 * to some record kinds and may stay null.
 */
package com.gx.obe.components.core.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 结构化数据：资质证书、奖项、信用等级等。awardLevel 为奖项等级或信用等级（AAA、AA、A）。
 */
public class Qualification implements Serializable {

	/**
	 * Fixed serialization id; changing it breaks reading of instances serialized under the old id.
	 */
	private static final long serialVersionUID = 1L;

	private String companyName;
	private String certificateName;
	private String certificateNumber;
	private String awardProjectName;
	private String awardLevel;
	private String issueAuthority;
	/**
	 * issueDate is free text while periodValidity is a Date, so only the validity end carries a
	 * real date value.
	 */
	private String issueDate;
	/**
	 * A null validity leaves the record with no recorded end date.
	 */
	private Date periodValidity;

	public Qualification() {
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCertificateName() {
		return certificateName;
	}

	public void setCertificateName(String certificateName) {
		this.certificateName = certificateName;
	}

	public String getCertificateNumber() {
		return certificateNumber;
	}

	public void setCertificateNumber(String certificateNumber) {
		this.certificateNumber = certificateNumber;
	}

	public String getAwardProjectName() {
		return awardProjectName;
	}

	public void setAwardProjectName(String awardProjectName) {
		this.awardProjectName = awardProjectName;
	}

	public String getAwardLevel() {
		return awardLevel;
	}

	public void setAwardLevel(String awardLevel) {
		this.awardLevel = awardLevel;
	}

	public String getIssueAuthority() {
		return issueAuthority;
	}

	public void setIssueAuthority(String issueAuthority) {
		this.issueAuthority = issueAuthority;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public Date getPeriodValidity() {
		return periodValidity;
	}

	public void setPeriodValidity(Date periodValidity) {
		this.periodValidity = periodValidity;
	}
}
