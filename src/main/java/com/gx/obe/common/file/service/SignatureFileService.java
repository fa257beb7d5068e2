/*
 * Manages files waiting for signature and their signers in JSON-backed stores; signer rows go
 * through the package-visible store of SignatureUserService. Listing filters by tender id and an
 * optional folder and sorts by file name. The batch save wraps the whole loop in JsonStore.tx,
 * writing each file row and then one signer row per user that refers to the file row's id.
 */
package com.gx.obe.common.file.service;

import static com.gx.obe.web.service.JsonStore.and;
import static com.gx.obe.web.service.JsonStore.eq;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.gx.obe.business.entity.SignatureFile;
import com.gx.obe.business.entity.SignatureUser;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.service.JsonStore;

/**
 * 待签名文件（SignatureFile.json：tenderId、folder、fileName、filePath）及其签名人（SignatureUser.json）
 */
public class SignatureFileService {

	private static final JsonStore<SignatureFile> STORE = JsonStore.of(SignatureFile.class);

	/** 项目某目录下的待签名文件，按文件名 */
	public List<SignatureFile> getSignatureFileList(String tenderId, String folder) {
		return STORE.list(and(eq("tenderId", tenderId), JsonStore.opt("folder", folder)), JsonStore.byStr("fileName"));
	}

	/**
	 * 导入待签名文件：每个文件一行（同一目录下同名文件更新原行），并为每个签名人记一行未签名（signatureType 00）的签名人。
	 *
	 * @return 保存的文件行，不为 null
	 */
	public List<SignatureFile> saveBatchSignatureFile(String tenderId, String folder, List<File> files, List<AuthUser> users) {
		List<SignatureFile> saved = new ArrayList<SignatureFile>();
		// A null list returns an empty list without entering JsonStore.tx; null entries inside the
		// list are skipped one by one.
		if (files == null) {
			return saved;
		}
		return JsonStore.tx(() -> {
			for (File file : files) {
				if (file == null) {
					continue;
				}
				SignatureFile signatureFile = new SignatureFile();
				signatureFile.setTenderId(tenderId);
				signatureFile.setFolder(folder);
				signatureFile.setFileName(file.getName());
				// Keyed on tenderId, folder and fileName, so re-importing a same-named file into
				// the same folder reuses that row and sets its filePath; the stored row's id links
				// the signer rows.
				SignatureFile stored = STORE.saveBy(signatureFile, new String[] { "tenderId", "folder", "fileName" }, "filePath", file.getAbsolutePath());
				if (users != null) {
					for (AuthUser user : users) {
						SignatureUser signatureUser = new SignatureUser();
						signatureUser.setSignatureId(stored.getId());
						signatureUser.setUserId(user.getId());
						// 00 marks the signer as not yet signed; SignatureUserService's class
						// comment gives 01 as signed.
						signatureUser.setSignatureType("00");
						SignatureUserService.STORE.upsert(signatureUser, new String[] { "userId" }, new String[] { "signatureId", "userId" });
					}
				}
				saved.add(stored);
			}
			return saved;
		});
	}
}
