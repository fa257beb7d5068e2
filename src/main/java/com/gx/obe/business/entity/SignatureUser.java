/*
 * Serializable bean recording one user's signing of one signature record, linked through
 * signatureId and userId.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;

/**
 * 专家对签署文件的签署记录。signatureType：01 已签署。
 */
public class SignatureUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Id of the record being signed; the bean does not check that the record exists.
	 */
	private String signatureId;
	private String userId;
	/**
	 * Code string with no validation here, and null until it is set.
	 */
	private String signatureType;

	public SignatureUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSignatureId() {
		return signatureId;
	}

	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureType(String signatureType) {
		this.signatureType = signatureType;
	}
}
