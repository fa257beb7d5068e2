package com.gx.obe.action.listener;

import org.eclipse.swt.widgets.Composite;

import com.gx.obe.action.bean.Action;

/**
 * 动作监听：提供动作构建界面的父容器，并在加载前后得到通知
 */
public interface ActionListener {

	/** 动作开始加载（通常清空父容器原有内容） */
	void onLoad(Action action);

	/** 动作构建的界面已创建（通常重新布局父容器） */
	void loadComposite(Action action, Composite composite);

	/** 动作在其中构建界面的父容器 */
	Composite getParentComposite();
}
