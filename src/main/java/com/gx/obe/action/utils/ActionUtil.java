/*
 * Creates actions by reflection from a fully qualified class name through one shared helper, and
 * turns every lookup, construction or type-mismatch failure into an IllegalArgumentException.
 */
package com.gx.obe.action.utils;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.bean.EAction;

/**
 * 按类名创建动作：每次调用都新建实例，避免残留上一次的数据和监听
 */
public class ActionUtil {

	private ActionUtil() {
	}

	/**
	 * @param actionClassName 动作类的全名
	 * @return 新的动作实例
	 */
	public static Action getAction(String actionClassName) {
		return newInstance(actionClassName, Action.class);
	}

	/**
	 * @param actionClassName 对话框动作类的全名
	 * @return 新的对话框动作实例
	 */
	public static EAction getEAction(String actionClassName) {
		return newInstance(actionClassName, EAction.class);
	}

	private static <T extends Action> T newInstance(String className, Class<T> type) {
		try {
			Class<?> cls = Class.forName(className);
			// The class needs a public no-argument constructor. type.cast rejects a class that is
			// not the requested subtype, for example asking getEAction for a plain Action
			// subclass.
			return type.cast(cls.getConstructor().newInstance());
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new IllegalArgumentException("无法创建动作：" + className, e);
		}
	}
}
