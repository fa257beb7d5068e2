/*
 * Plain serializable record of a menu's id, code, name and per-function permission map, with
 * accessors that expose the fields directly.
 */
package com.gx.obe.web.entity.auth;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 菜单及其功能权限。functionAuthority 为功能编码到权限的映射（01 允许，02 禁止）。
 */
public class Menu implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String menuCode;
	private String menuName;
	/**
	 * Starts as an empty LinkedHashMap that keeps insertion order; setFunctionAuthority replaces
	 * it by reference, so it may become null or a map type without ordering.
	 */
	private Map<String, String> functionAuthority = new LinkedHashMap<String, String>();

	public Menu() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public Map<String, String> getFunctionAuthority() {
		return functionAuthority;
	}

	public void setFunctionAuthority(Map<String, String> functionAuthority) {
		this.functionAuthority = functionAuthority;
	}
}
