/*
 * Multi-selection list of suppliers, all checked at first. On confirm the checked suppliers go to
 * the listener as a new list.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.common.widget.listener.SelectSupplierListener;
import com.gx.obe.web.entity.Supplier;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * 选择图表中显示的供应商：列出调用方给的供应商（默认全部勾选），确定后把勾选的供应商交给监听。
 */
public class SelectChartSupplierDialog extends CheckListDialog<Supplier> {
	private final String supplierName;
	private final List<Supplier> supplierList;
	private final SelectSupplierListener listener;

	/**
	 * @param supplierName 供应商称谓（用于说明文字）
	 * @param supplierList 可选的供应商
	 * @param listener     确定后回调 setSupplierList
	 */
	public SelectChartSupplierDialog(Shell parentShell, String supplierName, List<Supplier> supplierList, SelectSupplierListener listener) {
		super(parentShell, true);
		this.supplierName = supplierName;
		this.supplierList = supplierList;
		this.listener = listener;
	}

	@Override
	protected String getMessage() {
		// A null supplier name yields the sentence with nothing appended rather than "null".
		return "勾选要在得分图中显示的" + (supplierName == null ? "" : supplierName);
	}

	@Override
	protected List<Supplier> getItems() {
		return supplierList;
	}

	@Override
	protected String getItemText(Supplier supplier) {
		return supplier.getSupplierName();
	}

	@Override
	protected boolean isItemChecked(Supplier supplier) {
		// Every supplier starts checked, so confirming without changes passes the whole list.
		return true;
	}

	@Override
	protected void okPressed(List<Supplier> checkedList) {
		if (listener != null) {
			// A fresh copy is handed over, so the listener owns its list; with no listener,
			// confirming only closes the dialog.
			listener.setSupplierList(new ArrayList<Supplier>(checkedList));
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(480, 480);
	}
}
