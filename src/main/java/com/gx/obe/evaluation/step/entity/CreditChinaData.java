/*
 * Holds one enterprise penalty record as thirteen plain strings. These include the case number,
 * enforcing authority, status, penalty and publication dates, enterprise name, operator, credit
 * code and region code. Each field has a getter and setter, and toString lists all thirteen
 * fields.
 */
package com.gx.obe.evaluation.step.entity;

public class CreditChinaData {
	private String actionremark;    //工商处罚类型
	private String anno;            //案号
	private String executegov;      //行政执法部门
	private String executeno;       //执罚编号
	private String executestatus;   //执行状态
	private String executeunite;    //执行部门
	/**
	 * Dates are kept as text and never parsed, so their format is whatever the data source
	 * supplied and any comparison is a string comparison.
	 */
	private String liandate;        //处罚日期
	private String name;            //企业名称
	private String operName;        //经营者
	private String orgno;           //企业统一社会代码
	private String province;        //区划编码
	private String publicdate;      //公示日期
	private String yiwu;            //备注

	/**
	 * The getters and setters do no checking or trimming; any value, including null, is stored and
	 * returned as given.
	 */
	public String getActionremark() {
		return actionremark;
	}
	public void setActionremark(String actionremark) {
		this.actionremark = actionremark;
	}
	public String getAnno() {
		return anno;
	}
	public void setAnno(String anno) {
		this.anno = anno;
	}
	public String getExecutegov() {
		return executegov;
	}
	public void setExecutegov(String executegov) {
		this.executegov = executegov;
	}
	public String getExecuteno() {
		return executeno;
	}
	public void setExecuteno(String executeno) {
		this.executeno = executeno;
	}
	public String getExecutestatus() {
		return executestatus;
	}
	public void setExecutestatus(String executestatus) {
		this.executestatus = executestatus;
	}
	public String getExecuteunite() {
		return executeunite;
	}
	public void setExecuteunite(String executeunite) {
		this.executeunite = executeunite;
	}
	public String getLiandate() {
		return liandate;
	}
	public void setLiandate(String liandate) {
		this.liandate = liandate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOperName() {
		return operName;
	}
	public void setOperName(String operName) {
		this.operName = operName;
	}
	public String getOrgno() {
		return orgno;
	}
	public void setOrgno(String orgno) {
		this.orgno = orgno;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getPublicdate() {
		return publicdate;
	}
	public void setPublicdate(String publicdate) {
		this.publicdate = publicdate;
	}
	public String getYiwu() {
		return yiwu;
	}
	public void setYiwu(String yiwu) {
		this.yiwu = yiwu;
	}

	@Override
	public String toString() {
		// Fields appear in declaration order. A null field shows as the text "null", because
		// StringBuilder appends a null String that way.
		return new StringBuilder("CreditChinaData [actionremark=").append(actionremark).append(", anno=").append(anno).append(", executegov=")
				.append(executegov).append(", executeno=").append(executeno).append(", executestatus=").append(executestatus).append(", executeunite=")
				.append(executeunite).append(", liandate=").append(liandate).append(", name=").append(name).append(", operName=").append(operName)
				.append(", orgno=").append(orgno).append(", province=").append(province).append(", publicdate=").append(publicdate).append(", yiwu=")
				.append(yiwu).append("]").toString();
	}
}
