/*
 * Serializable bean pairing a tender's torrent file name with the file's raw bytes.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;

/**
 * 项目的种子文件（用于下载投标文件）。
 */
public class TorrentFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String fileName;
	/**
	 * The whole file content is held in memory, and the array is stored and returned by reference,
	 * so changes a caller makes show through the bean.
	 */
	private byte[] fileBite;

	public TorrentFile() {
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public byte[] getFileBite() {
		return fileBite;
	}

	public void setFileBite(byte[] fileBite) {
		this.fileBite = fileBite;
	}
}
