/*
 * Plain serializable holder for a transaction platform server's id, display name and root URL; the
 * accessors read and write the fields directly, with no validation or URL handling of their own.
 */
package com.gx.obe.web.entity;

import java.io.Serializable;

/**
 * 交易平台服务器：项目经由它与交易平台交换数据（多轮报价等）。
 * serverUrl 为服务器的根地址（以 / 结尾），接口路径拼接在其后。
 */
public class TransactionServer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String serverName;
	private String serverUrl;

	public TransactionServer() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}
}
