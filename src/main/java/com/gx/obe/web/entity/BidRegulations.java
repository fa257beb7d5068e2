/*
 * Serializable bean for one clause, holding its tender id, short name, full content and an
 * ordering number. Nothing here validates the values.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;

/**
 * 招标项目的废标（否决）条款。
 */
public class BidRegulations implements Serializable {

	/**
	 * Kept fixed so that class changes do not alter the serialization ID. Changing it makes
	 * earlier serialized bytes unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String shortName;
	private String content;
	private int sortNo;

	public BidRegulations() {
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

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
}
