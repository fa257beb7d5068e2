/*
 * Holds one expert's assignment to a tender: who the expert is, the leader flag, the expert type,
 * the evalBidType permission mask and the sign-in state. Display helpers turn the stored codes
 * into Chinese labels. The helper getters never throw on unset fields: getUserName falls back to
 * the attached user, getEvalBidTypeNotNull maps null to 0, and the CN getters turn null or unknown
 * codes into a fixed label or the raw code.
 */
package com.gx.obe.web.entity.expert;

import com.gx.obe.web.entity.auth.AuthUser;

import java.io.Serializable;
import java.util.Date;

/**
 * 项目的评标专家。
 * <ul>
 * <li>evalBidType：可评审内容的位掩码，8 表示可查看报价</li>
 * <li>isLeader：1 为评标组长</li>
 * <li>expertType：01 评审专家，02 采购人代表</li>
 * <li>signType：01 已签到，02 回避；signResult 为回避理由</li>
 * </ul>
 * user 为加载时附上的用户信息，不随专家保存。
 */
public class Expert implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String userId;
	private String userName;
	private String isLeader;
	private String expertType;
	private Integer evalBidType;
	private String signType;
	private Date signTime;
	private String signResult;
	/**
	 * Marked transient, so Java serialization drops it. After deserialization getUserName can no
	 * longer fall back to it and returns only the stored userName.
	 */
	private transient AuthUser user;

	public Expert() {
	}

	/**
	 * 专家姓名；未设置时取用户的姓名
	 */
	public String getUserName() {
		// An empty string counts as unset, so an expert stored with userName "" and a loaded user
		// shows the user's name. With no user attached, the null or empty value is returned as is.
		if ((userName == null || userName.isEmpty()) && user != null) {
			return user.getUserName();
		}
		return userName;
	}

	/**
	 * 可评审内容的位掩码，未设置时为 0
	 */
	public int getEvalBidTypeNotNull() {
		// Lets callers test mask bits directly. For example, with evalBidType null,
		// getEvalBidTypeNotNull() & 8 is 0, so price viewing reads as not allowed.
		return evalBidType == null ? 0 : evalBidType;
	}

	/**
	 * 专家类型的中文名称
	 */
	public String getExpertTypeCN() {
		// Checked first because a switch on a null String throws NullPointerException.
		if (expertType == null) {
			return "";
		}
		switch (expertType) {
		case "01":
			return "评审专家";
		case "02":
			return "采购人代表";
		// Unknown codes are shown as the raw code rather than blank, so "03" displays as "03".
		default:
			return expertType;
		}
	}

	/**
	 * 签到状态的中文名称
	 */
	public String getSignTypeCN() {
		// The equals call on the literal makes null safe. Null and every code other than 01 and 02
		// display as not signed in.
		if ("01".equals(signType)) {
			return "已签到";
		}
		if ("02".equals(signType)) {
			return "回避";
		}
		return "未签到";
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

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIsLeader() {
		return isLeader;
	}

	public void setIsLeader(String isLeader) {
		this.isLeader = isLeader;
	}

	public String getExpertType() {
		return expertType;
	}

	public void setExpertType(String expertType) {
		this.expertType = expertType;
	}

	public Integer getEvalBidType() {
		return evalBidType;
	}

	public void setEvalBidType(Integer evalBidType) {
		this.evalBidType = evalBidType;
	}

	public String getSignType() {
		return signType;
	}

	public void setSignType(String signType) {
		this.signType = signType;
	}

	public Date getSignTime() {
		return signTime;
	}

	public void setSignTime(Date signTime) {
		this.signTime = signTime;
	}

	public String getSignResult() {
		return signResult;
	}

	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}

	public AuthUser getUser() {
		return user;
	}

	public void setUser(AuthUser user) {
		this.user = user;
	}
}
