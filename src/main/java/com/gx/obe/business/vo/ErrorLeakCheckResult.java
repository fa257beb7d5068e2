/*
 * Tree node for one error-and-omission check on a bill item. It holds the erroneous and correct
 * item text, an opinion label and a reasonable flag. Unlike the price-check results, reasonable is
 * stored as set rather than computed. parent is transient and is lost on serialization, while
 * childList is kept.
 */
package com.gx.obe.business.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 清标：错项漏项检查结果（树形）。checkType 03～06 为各类清单；opinion 如“增项”、“漏项”、“计量单位错误”、“无错漏”。
 */
public class ErrorLeakCheckResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String code;
	private String checkType;
	/**
	 * Text of what the bid contains and what it should contain; either may be null.
	 */
	private String errorItem;
	private String correctItem;
	private String opinion;
	/**
	 * Primitive, so a node is false until it is set.
	 */
	private boolean reasonable;
	private transient ErrorLeakCheckResult parent;
	private List<ErrorLeakCheckResult> childList;

	public ErrorLeakCheckResult() {
	}

	/**
	 * 添加下级结果
	 */
	public void addChild(ErrorLeakCheckResult child) {
		// The list is created on the first add and stays null for leaves. The child's parent is
		// not set here, so callers must set it separately.
		if (childList == null) {
			childList = new ArrayList<ErrorLeakCheckResult>();
		}
		childList.add(child);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	public String getErrorItem() {
		return errorItem;
	}

	public void setErrorItem(String errorItem) {
		this.errorItem = errorItem;
	}

	public String getCorrectItem() {
		return correctItem;
	}

	public void setCorrectItem(String correctItem) {
		this.correctItem = correctItem;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public boolean isReasonable() {
		return reasonable;
	}

	public void setReasonable(boolean reasonable) {
		this.reasonable = reasonable;
	}

	public ErrorLeakCheckResult getParent() {
		return parent;
	}

	public void setParent(ErrorLeakCheckResult parent) {
		this.parent = parent;
	}

	public List<ErrorLeakCheckResult> getChildList() {
		return childList;
	}

	public void setChildList(List<ErrorLeakCheckResult> childList) {
		this.childList = childList;
	}
}
