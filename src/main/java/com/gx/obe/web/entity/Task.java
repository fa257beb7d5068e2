/*
 * Describes one task sent to a user: who started it, who must act, when it began, and its type,
 * mode and state, plus free-form string parameters. The fields are plain; addParam is the only
 * logic, and it writes values into the params map as text.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发给专家或项目经理的待办任务（如预审的专家评审、经理审核）。
 * taskType、modeType、state 取 TaskEnum 的 key；params 为任务参数（tenderId、stepId、userId、hideLeft 等）。
 */
public class Task implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String initiatorUserId;
	private String executorUserId;
	private Date initiationTime;
	private String taskType;
	private String modeType;
	private String state;
	/**
	 * LinkedHashMap keeps parameters in the order they were first added, and replacing an existing
	 * key keeps that key's original position.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public Task() {
	}

	/**
	 * 添加任务参数，值按字符串保存（null 保存为 null）
	 */
	public void addParam(String key, Object value) {
		// setParams can leave the map null, so the map is recreated before writing.
		if (params == null) {
			params = new LinkedHashMap<String, String>();
		}
		// String.valueOf stores e.g. true as "true" and 5 as "5"; a repeated key overwrites the
		// earlier value.
		params.put(key, value == null ? null : String.valueOf(value));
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

	public String getInitiatorUserId() {
		return initiatorUserId;
	}

	public void setInitiatorUserId(String initiatorUserId) {
		this.initiatorUserId = initiatorUserId;
	}

	public String getExecutorUserId() {
		return executorUserId;
	}

	public void setExecutorUserId(String executorUserId) {
		this.executorUserId = executorUserId;
	}

	public Date getInitiationTime() {
		return initiationTime;
	}

	public void setInitiationTime(Date initiationTime) {
		this.initiationTime = initiationTime;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getModeType() {
		return modeType;
	}

	public void setModeType(String modeType) {
		this.modeType = modeType;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * Stores the given map as is, so later addParam calls write into the caller's map.
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
