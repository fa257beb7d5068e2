/*
 * Base for actions that a caller configures before calling run(). A string-keyed map holds
 * arbitrary data, one listener slot holds whatever supplies the parent container, and three typed
 * fields carry the tender project, its rule and the menu. getEvaluationStep reads from that same
 * map, so it returns a step only if a caller stored one under "evaluationStep".
 */
package com.gx.obe.action.bean;

import java.util.HashMap;
import java.util.Map;

import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

/**
 * 动作基类：调用方先放入数据、添加监听，再调用 run()；
 * 子类在 run() 中通过监听提供的父容器构建界面。
 */
public abstract class Action {

	/** 动作数据（按键存取，缺少的键返回 null） */
	private final Map<String, Object> data = new HashMap<>();
	/** 动作监听，后添加的替换先添加的 */
	private ActionListener listener;
	private TenderProjectEntity tenderProject;
	private TenderProjectRuleEntity tenderProjectRule;
	private Menu menu;

	public Action() {
	}

	/** 执行动作，由子类实现 */
	public abstract void run();

	/**
	 * A null argument clears the slot, so getListener then returns null.
	 */
	public void addActionListener(ActionListener listener) {
		this.listener = listener;
	}

	public ActionListener getListener() {
		return listener;
	}

	public Object getData(String key) {
		return data.get(key);
	}

	/**
	 * HashMap accepts null values, so storing null makes getData return null just as for a key
	 * that was never set.
	 */
	public void setData(String key, Object value) {
		data.put(key, value);
	}

	public TenderProjectEntity getTenderProject() {
		return tenderProject;
	}

	public void setTenderProject(TenderProjectEntity tenderProject) {
		this.tenderProject = tenderProject;
	}

	public TenderProjectRuleEntity getTenderProjectRule() {
		return tenderProjectRule;
	}

	public void setTenderProjectRule(TenderProjectRuleEntity tenderProjectRule) {
		this.tenderProjectRule = tenderProjectRule;
	}

	/** 评标环节，取自数据键 "evaluationStep" */
	public EvaluationStep getEvaluationStep() {
		// Throws ClassCastException if the value stored under this key is not an EvaluationStep;
		// returns null if the key was never set.
		return (EvaluationStep) getData("evaluationStep");
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}
}
