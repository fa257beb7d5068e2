/*
 * Serializable bean holding one dictionary entry's id, code, display name and description. It
 * keeps no reference to its owning dictionary.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;

/**
 * 数据字典值，属于一个 Dictionary。
 */
public class DictionaryValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * The code and the name are separate fields, and nothing here ties them together or checks
	 * that they are set.
	 */
	private String dictValueCode;
	private String dictValueName;
	private String dictValueDesc;

	public DictionaryValue() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDictValueCode() {
		return dictValueCode;
	}

	public void setDictValueCode(String dictValueCode) {
		this.dictValueCode = dictValueCode;
	}

	public String getDictValueName() {
		return dictValueName;
	}

	public void setDictValueName(String dictValueName) {
		this.dictValueName = dictValueName;
	}

	public String getDictValueDesc() {
		return dictValueDesc;
	}

	public void setDictValueDesc(String dictValueDesc) {
		this.dictValueDesc = dictValueDesc;
	}
}
