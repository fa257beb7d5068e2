/*
 * Plain serializable record of a system user's identity, contact, professional and status details.
 * Each accessor reads or writes its field directly. Nothing here validates, normalizes or derives
 * a value, so codes such as userType and useStatus are interpreted only by callers.
 */
package com.gx.obe.web.entity.auth;

import java.io.Serializable;

/**
 * 系统用户（专家、项目经理等）。userType 如 EVALUATION_MANAGER；useStatus 00 为临时用户；
 * avatar 为 Base64 编码的头像图片。
 */
public class AuthUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String userName;
	private String userType;
	private String userIdcard;
	private String phone;
	private String company;
	private String professionalTitle;
	private String specialty;
	/**
	 * Kept as text; no method here decodes or checks the encoded image, so any value is stored as
	 * given.
	 */
	private String avatar;
	/**
	 * Held as a code string; only 00 has a meaning stated for this class, and no method here tests
	 * it.
	 */
	private String useStatus;

	public AuthUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserIdcard() {
		return userIdcard;
	}

	public void setUserIdcard(String userIdcard) {
		this.userIdcard = userIdcard;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getProfessionalTitle() {
		return professionalTitle;
	}

	public void setProfessionalTitle(String professionalTitle) {
		this.professionalTitle = professionalTitle;
	}

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}
}
