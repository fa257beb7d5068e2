/*
 * Serializable bean for a bidding supplier whose identity is its id. equals and hashCode both use
 * the id and fall back to object identity while it is null. The two attached result objects are
 * transient, so Java serialization leaves them out and they read back as null.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 投标供应商。相等性按 id 判断（列表中按 id 移除）。
 * supplierOpeningResult、supplierEvaluationResult 为加载时附上的开标结果与评标结果，不随供应商保存。
 */
public class Supplier implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierName;
	private String orgId;
	private String orgCode;
	private String bidNumber;
	private String tenderIP;
	private String memo;
	private BigDecimal bidBond;
	/**
	 * Primitive, so it reads 0 when unset.
	 */
	private int sortNo;
	/**
	 * Skipped by Java serialization and null after deserialization until set again.
	 */
	private transient SupplierOpeningResult supplierOpeningResult;
	private transient SupplierEvaluationResult supplierEvaluationResult;

	public Supplier() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also accepts subclasses. Without an id, a Supplier equals only itself, so two
		// suppliers without ids never collapse into one in lists or sets.
		if (!(obj instanceof Supplier) || id == null) {
			return false;
		}
		return id.equals(((Supplier) obj).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: the id's hash when id is set, the identity hash otherwise. Changing id
		// while the object is a key in a HashSet or HashMap moves its hash, and it can no longer
		// be found there.
		return id == null ? System.identityHashCode(this) : id.hashCode();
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

	public String getSupplierName() {
		return supplierName;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getBidNumber() {
		return bidNumber;
	}

	public void setBidNumber(String bidNumber) {
		this.bidNumber = bidNumber;
	}

	public String getTenderIP() {
		return tenderIP;
	}

	public void setTenderIP(String tenderIP) {
		this.tenderIP = tenderIP;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public BigDecimal getBidBond() {
		return bidBond;
	}

	public void setBidBond(BigDecimal bidBond) {
		this.bidBond = bidBond;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public SupplierOpeningResult getSupplierOpeningResult() {
		return supplierOpeningResult;
	}

	public void setSupplierOpeningResult(SupplierOpeningResult supplierOpeningResult) {
		this.supplierOpeningResult = supplierOpeningResult;
	}

	public SupplierEvaluationResult getSupplierEvaluationResult() {
		return supplierEvaluationResult;
	}

	public void setSupplierEvaluationResult(SupplierEvaluationResult supplierEvaluationResult) {
		this.supplierEvaluationResult = supplierEvaluationResult;
	}
}
