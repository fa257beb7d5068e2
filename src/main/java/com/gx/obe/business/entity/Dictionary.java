/*
 * Serializable data holder for a dictionary with an id, code, name and list of values, set and
 * read through plain accessors.
 */
package com.gx.obe.business.entity;

import com.gx.obe.web.entity.DictionaryValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典（如清标检查项、特征码检查项），dictValueList 为其字典值。
 */
public class Dictionary implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String dictCode;
	private String dictName;
	/**
	 * Starts as an empty list, so a new instance returns a list rather than null. The getter
	 * returns the stored list itself, so callers that add to it change this dictionary;
	 * setDictValueList replaces the reference and accepts null.
	 */
	private List<DictionaryValue> dictValueList = new ArrayList<DictionaryValue>();

	public Dictionary() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDictCode() {
		return dictCode;
	}

	public void setDictCode(String dictCode) {
		this.dictCode = dictCode;
	}

	public String getDictName() {
		return dictName;
	}

	public void setDictName(String dictName) {
		this.dictName = dictName;
	}

	public List<DictionaryValue> getDictValueList() {
		return dictValueList;
	}

	public void setDictValueList(List<DictionaryValue> dictValueList) {
		this.dictValueList = dictValueList;
	}
}
