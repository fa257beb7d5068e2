/*
 * Reads the signers recorded for one signature file from the SignatureUser store, matching
 * signatureId against the SignatureFile id.
 */
package com.gx.obe.common.file.service;

import static com.gx.obe.web.service.JsonStore.eq;

import java.util.List;

import com.gx.obe.business.entity.SignatureUser;
import com.gx.obe.web.service.JsonStore;

/**
 * 文件的签名人（SignatureUser.json：signatureId=SignatureFile.id、userId、signatureType=01 已签名）
 */
public class SignatureUserService {

	/**
	 * Package-private so that SignatureFileService writes signer rows through this same store
	 * instance.
	 */
	static final JsonStore<SignatureUser> STORE = JsonStore.of(SignatureUser.class);

	/** 文件的签名人 */
	public List<SignatureUser> getSignatureUserBySignatureId(String signatureId) {
		return STORE.list(eq("signatureId", signatureId));
	}
}
