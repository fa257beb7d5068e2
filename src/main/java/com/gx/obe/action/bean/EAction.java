/*
 * Extends Action with two settable properties, the owner shell and a name; this class neither
 * checks nor reads them, so subclasses use them in run().
 */
package com.gx.obe.action.bean;

import org.eclipse.swt.widgets.Shell;

/**
 * 以对话框方式执行的动作：不通过监听加载界面，而是在父窗口上打开对话框
 */
public abstract class EAction extends Action {

	/** 对话框的所属窗口 */
	private Shell parent;
	/** 动作名称 */
	private String name;

	public EAction() {
	}

	public Shell getParent() {
		return parent;
	}

	public void setParent(Shell parent) {
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
