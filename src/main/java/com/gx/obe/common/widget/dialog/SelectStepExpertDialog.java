/*
 * Feeds a check-list dialog with the experts of one tender: the items are fetched from
 * ExpertService, each expert's label and initial check state come from helper methods, and on OK
 * the checked experts are passed to the listener.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.common.widget.listener.SelectExpertListener;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.service.expert.ExpertService;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择评标环节的指定专家：列出项目的全部专家（已选的打勾），确定后把勾选的专家交给监听；取消不回调。
 */
public class SelectStepExpertDialog extends CheckListDialog<Expert> {
	private final String tenderId;
	private final List<Expert> selectedList;
	private final SelectExpertListener listener;

	/**
	 * @param tenderId     招标项目ID
	 * @param selectedList 已选专家（按 userId 匹配），可为 null
	 * @param listener     确定后的回调
	 */
	public SelectStepExpertDialog(Shell parentShell, String tenderId, List<Expert> selectedList, SelectExpertListener listener) {
		super(parentShell, true);
		this.tenderId = tenderId;
		this.selectedList = selectedList;
		this.listener = listener;
		setTitle("选择专家");
	}

	@Override
	protected List<Expert> getItems() {
		// The list is queried from the service each time the base class asks for items, with null
		// passed as the second filter argument.
		return new ExpertService().getExpertList(tenderId, null);
	}

	@Override
	protected String getItemText(Expert expert) {
		return expertName(expert);
	}

	@Override
	protected boolean isItemChecked(Expert expert) {
		return containsExpert(selectedList, expert);
	}

	@Override
	protected void okPressed(List<Expert> checkedList) {
		if (listener != null) {
			// The listener gets a new list, so it does not share the base dialog's list; with a
			// null listener nothing is reported.
			listener.setExpertList(new ArrayList<Expert>(checkedList));
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(420, 480);
	}
}
