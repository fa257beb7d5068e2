/*
 * Serializable bean linking a user to a tender as a worker, with an optional AuthUser attached
 * after loading.
 */
package com.gx.obe.business.entity;

import com.gx.obe.web.entity.auth.AuthUser;

import java.io.Serializable;

/**
 * 项目的工作人员。user 为加载时附上的用户信息，不随工作人员保存。
 */
public class Worker implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String userId;
	/**
	 * Because the field is transient, Java serialization drops it: a deserialized Worker has user
	 * null even when userId is set, and the user must be reloaded from userId.
	 */
	private transient AuthUser user;

	public Worker() {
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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public AuthUser getUser() {
		return user;
	}

	public void setUser(AuthUser user) {
		this.user = user;
	}
}
