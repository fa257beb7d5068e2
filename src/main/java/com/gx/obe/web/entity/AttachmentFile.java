/*
 * Plain serializable bean pairing an attachment's stored file name with its display name. The
 * setters store values as given, and both fields start null.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;

/**
 * 供应商结构化数据（Struct）的附件。
 * name 为附件在投标文件夹 files/ 下的文件名，fileName 为显示名称。
 */
public class AttachmentFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String fileName;

	public AttachmentFile() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
