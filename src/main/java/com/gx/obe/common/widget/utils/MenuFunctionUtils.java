/*
 * Keeps a registry of controls with their function codes and, when a non-null menu is loaded,
 * hides each registered live control whose code does not map to "01". addFunction must come before
 * initFunctionAuthority, because a control registered later stays visible until the next load;
 * getAuthority reads whatever the last load left.
 */
package com.gx.obe.common.widget.utils;

import com.gx.obe.web.entity.auth.Menu;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.widgets.Control;

/**
 * 界面功能权限：登记控件及其功能编码，按菜单的功能权限隐藏无权使用的控件。
 * 权限值 "01" 允许，"02" 禁止，null 表示菜单未配置该功能。
 */
public class MenuFunctionUtils {
	/** 功能编码保存在控件数据中的键 */
	public static final String FUNCTION_KEY = "FUNCTION";

	/**
	 * LinkedHashMap keeps registration order; registering the same control again replaces its
	 * code.
	 */
	private final Map<Control, String> controlMap = new LinkedHashMap<Control, String>();
	private final Map<String, String> authorityMap = new HashMap<String, String>();

	public MenuFunctionUtils() {
	}

	/**
	 * 登记控件，并把功能编码存入控件数据 "FUNCTION"
	 */
	public void addFunction(Control control, String functionCode) {
		if (control == null) {
			return;
		}
		control.setData(FUNCTION_KEY, functionCode);
		controlMap.put(control, functionCode);
	}

	/**
	 * 载入菜单的功能权限，并隐藏已登记但不允许（权限不是 "01"）的控件。
	 * 菜单为 null 时没有权限信息，不隐藏任何控件。
	 */
	public void initFunctionAuthority(Menu menu) {
		// Cleared first, so after a null menu getAuthority returns null for every code.
		authorityMap.clear();
		if (menu == null) {
			return;
		}
		if (menu.getFunctionAuthority() != null) {
			authorityMap.putAll(menu.getFunctionAuthority());
		}
		for (Map.Entry<Control, String> entry : controlMap.entrySet()) {
			Control control = entry.getKey();
			// Controls are only hidden here, never shown again, so a later load with more rights
			// does not restore them.
			if (!control.isDisposed() && !"01".equals(authorityMap.get(entry.getValue()))) {
				WidgetUtils.setControlVisible(control, false);
			}
		}
	}

	/**
	 * 功能权限
	 * @return "01" 允许，"02" 禁止，未配置为 null
	 */
	public String getAuthority(String functionCode) {
		return functionCode == null ? null : authorityMap.get(functionCode);
	}
}
