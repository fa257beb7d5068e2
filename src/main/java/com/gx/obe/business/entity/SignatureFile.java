/*
 * Serializable bean naming one file that experts must sign for a tender. The directory and the
 * file name are kept as separate strings, and no path joining is done here.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;

/**
 * 需要专家签署的文件（如评标承诺书），folder 为文件在服务器上的目录。
 */
public class SignatureFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	/**
	 * Directory only; the caller must combine it with fileName to reach the file.
	 */
	private String folder;
	private String fileName;

	public SignatureFile() {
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

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
