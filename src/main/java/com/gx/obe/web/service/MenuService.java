/*
 * Looks up a single menu entry in the JSON-backed menu store by the key of a MenuEnum value.
 */
package com.gx.obe.web.service;

import static com.gx.obe.web.service.JsonStore.eq;

import com.gx.obe.business.enumeration.MenuEnum;
import com.gx.obe.web.entity.auth.Menu;

/**
 * 功能菜单（Menu.json：menuCode、menuName…）
 */
public class MenuService {

	private static final JsonStore<Menu> STORE = JsonStore.of(Menu.class);

	/** 按菜单编码取菜单，没有时为 null */
	public Menu getMenutByMenuCode(MenuEnum menuEnum) {
		// A null enum returns null before the store is queried.
		if (menuEnum == null) {
			return null;
		}
		return STORE.first(eq("menuCode", menuEnum.getKey()));
	}
}
