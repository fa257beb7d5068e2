/*
 * Serializable record for one structured item of a supplier, whose payload lives in a nested
 * Content object with four slots. The flat qualification, business licence, finance and
 * performance accessors on Struct read and write that same Content, so the two views stay in step.
 * Getters tolerate a null structContent by returning null. Setters first recreate an empty Content
 * through content() and then write.
 */
package com.gx.obe.web.entity;

import com.gx.obe.components.core.vo.BusinessLicense;
import com.gx.obe.components.core.vo.Finance;
import com.gx.obe.components.core.vo.Performance;
import com.gx.obe.components.core.vo.Qualification;

import java.io.Serializable;
import java.util.List;

/**
 * 供应商的一条结构化数据（AI 评审）：资质、营业执照、财务或业绩之一，由 structType 区分
 * （EQ_BusinessLicense、EQ_FinancialReport、EQ_Achievements、EQ_Qualification*）。
 * 内容保存在 structContent 中，按属性名 structContent 一并持久化。
 * structState：01 待确认，02 已确认。
 */
public class Struct implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	private String factorId;
	private String structType;
	/**
	 * Plain code string; no transition between 01 and 02 is enforced here.
	 */
	private String structState;
	private String reason;
	/**
	 * Starts non-null, but setStructContent may set it to null, and the accessors below handle
	 * both states.
	 */
	private Content structContent = new Content();
	/**
	 * Null until set; unlike structContent, it has no empty default.
	 */
	private List<AttachmentFile> attachmentFileList;

	public Struct() {
	}

	/**
	 * 结构化数据内容
	 */
	public static class Content implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Nothing checks that only the slot matching structType is filled, so any combination of
		 * the four may be set.
		 */
		private Qualification qualification;
		private BusinessLicense businessLicense;
		private Finance finance;
		private Performance performance;

		public Qualification getQualification() {
			return qualification;
		}

		public void setQualification(Qualification qualification) {
			this.qualification = qualification;
		}

		public BusinessLicense getBusinessLicense() {
			return businessLicense;
		}

		public void setBusinessLicense(BusinessLicense businessLicense) {
			this.businessLicense = businessLicense;
		}

		public Finance getFinance() {
			return finance;
		}

		public void setFinance(Finance finance) {
			this.finance = finance;
		}

		public Performance getPerformance() {
			return performance;
		}

		public void setPerformance(Performance performance) {
			this.performance = performance;
		}
	}

	/**
	 * Replaces a null structContent on demand so setters never hit a null. Example: after
	 * setStructContent(null), setFinance(f) creates a Content holding only f, and the other slots
	 * read null.
	 */
	private Content content() {
		if (structContent == null) {
			structContent = new Content();
		}
		return structContent;
	}

	public Qualification getQualification() {
		// Reads do not create a Content, so calling a getter leaves a null structContent null.
		return structContent == null ? null : structContent.getQualification();
	}

	public void setQualification(Qualification qualification) {
		content().setQualification(qualification);
	}

	public BusinessLicense getBusinessLicense() {
		return structContent == null ? null : structContent.getBusinessLicense();
	}

	public void setBusinessLicense(BusinessLicense businessLicense) {
		content().setBusinessLicense(businessLicense);
	}

	public Finance getFinance() {
		return structContent == null ? null : structContent.getFinance();
	}

	public void setFinance(Finance finance) {
		content().setFinance(finance);
	}

	public Performance getPerformance() {
		return structContent == null ? null : structContent.getPerformance();
	}

	public void setPerformance(Performance performance) {
		content().setPerformance(performance);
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

	public String getFactorId() {
		return factorId;
	}

	public void setFactorId(String factorId) {
		this.factorId = factorId;
	}

	public String getStructType() {
		return structType;
	}

	public void setStructType(String structType) {
		this.structType = structType;
	}

	public String getStructState() {
		return structState;
	}

	public void setStructState(String structState) {
		this.structState = structState;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Returns the live Content, so changes made through it show up in the flat getters too.
	 */
	public Content getStructContent() {
		return structContent;
	}

	public void setStructContent(Content structContent) {
		this.structContent = structContent;
	}

	public List<AttachmentFile> getAttachmentFileList() {
		return attachmentFileList;
	}

	public void setAttachmentFileList(List<AttachmentFile> attachmentFileList) {
		this.attachmentFileList = attachmentFileList;
	}
}
