/*
 * Lists evaluation factors indented by level, in single or multi mode as the caller chooses.
 * Factors whose id appears in selectedList start marked. On confirm the listener receives each
 * chosen factor in a separate call.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.common.widget.listener.SelectFactorListener;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择评审因素：按层级缩进列出调用方给的因素，已选的预先选中；确定后对每个选中的因素回调一次。
 */
public class SelectFactorDialog extends CheckListDialog<EvaluationFactor> {
	private final List<EvaluationFactor> factorList;
	private final List<EvaluationFactor> selectedList;
	private final SelectFactorListener listener;

	/**
	 * @param factorList   可选的因素
	 * @param selectedList 已选因素（按 id 匹配），可为 null
	 * @param multi        是否多选
	 * @param listener     确定后的回调
	 */
	public SelectFactorDialog(Shell parentShell, List<EvaluationFactor> factorList, List<EvaluationFactor> selectedList, boolean multi,
			SelectFactorListener listener) {
		super(parentShell, multi);
		this.factorList = factorList;
		this.selectedList = selectedList;
		this.listener = listener;
		setTitle("选择评审项");
	}

	@Override
	protected List<EvaluationFactor> getItems() {
		return factorList;
	}

	@Override
	protected String getItemText(EvaluationFactor factor) {
		// A null level counts as 1, and each level above 1 adds four spaces: level 3 gets eight
		// spaces before the name, while level 1 or lower gets none.
		int level = factor.getLevel() == null ? 1 : factor.getLevel().intValue();
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < level; i++) {
			text.append("    ");
		}
		return text.append(factor.getFactorName() == null ? "" : factor.getFactorName()).toString();
	}

	@Override
	protected boolean isItemChecked(EvaluationFactor factor) {
		if (selectedList == null) {
			return false;
		}
		for (EvaluationFactor selected : selectedList) {
			// Entries with a null id never match, so a factor with a null id starts unmarked. In
			// single mode only the first matching factor ends up selected.
			if (selected != null && selected.getId() != null && selected.getId().equals(factor.getId())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void okPressed(List<EvaluationFactor> checkedList) {
		if (listener == null) {
			return;
		}
		// One call per factor, in table order; an empty multi-mode confirmation makes no calls.
		for (EvaluationFactor factor : checkedList) {
			listener.setEvaluationFactor(factor);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(480, 520);
	}
}
