/*
 * Multi-selection list of experts, all checked at first and labelled through expertName. On
 * confirm the checked experts go to the listener as a new list.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.common.widget.listener.SelectExpertListener;
import com.gx.obe.web.entity.expert.Expert;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择图表中显示的专家：列出调用方给的专家（默认全部勾选），确定后把勾选的专家交给监听。
 */
public class SelectChartExpertDialog extends CheckListDialog<Expert> {
	private final String supplierName;
	private final List<Expert> expertList;
	private final SelectExpertListener listener;

	/**
	 * @param supplierName 供应商称谓（用于说明文字）
	 * @param expertList   可选的专家
	 * @param listener     确定后的回调
	 */
	public SelectChartExpertDialog(Shell parentShell, String supplierName, List<Expert> expertList, SelectExpertListener listener) {
		super(parentShell, true);
		this.supplierName = supplierName;
		this.expertList = expertList;
		this.listener = listener;
	}

	@Override
	protected String getMessage() {
		// A null supplier name leaves a gap in the sentence instead of printing "null".
		return "勾选要在" + (supplierName == null ? "" : supplierName) + "得分图中显示的专家";
	}

	@Override
	protected List<Expert> getItems() {
		return expertList;
	}

	@Override
	protected String getItemText(Expert expert) {
		return expertName(expert);
	}

	@Override
	protected boolean isItemChecked(Expert expert) {
		// Every expert starts checked, so confirming without changes passes the whole list.
		return true;
	}

	@Override
	protected void okPressed(List<Expert> checkedList) {
		if (listener != null) {
			// The listener gets its own copy of the list, and a null listener turns confirm into a
			// plain close.
			listener.setExpertList(new ArrayList<Expert>(checkedList));
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(420, 480);
	}
}
