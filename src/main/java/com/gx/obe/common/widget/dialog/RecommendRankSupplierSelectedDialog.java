/*
 * Single-selection list of suppliers with none preselected. okPressed stores the chosen supplier
 * for getSupplier().
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.web.entity.Supplier;

import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * 推荐排名中选择一个供应商；关闭后 {@link #getSupplier()} 为所选，未选为 null。
 */
public class RecommendRankSupplierSelectedDialog extends CheckListDialog<Supplier> {
	private final List<Supplier> supplierList;
	private Supplier supplier;

	/**
	 * @param supplierList 可选的供应商
	 * @param supplierName 供应商称谓
	 */
	public RecommendRankSupplierSelectedDialog(Shell parentShell, List<Supplier> supplierList, String supplierName) {
		super(parentShell, false);
		this.supplierList = supplierList;
		setTitle("选择" + (supplierName == null ? "" : supplierName));
	}

	@Override
	protected List<Supplier> getItems() {
		return supplierList;
	}

	@Override
	protected String getItemText(Supplier item) {
		return item.getSupplierName();
	}

	@Override
	protected boolean isItemChecked(Supplier item) {
		return false;
	}

	@Override
	protected void okPressed(List<Supplier> checkedList) {
		// In single mode okAction passes exactly one row, so this takes it; the field stays null
		// after cancel or close.
		supplier = checkedList.isEmpty() ? null : checkedList.get(0);
	}

	/**
	 * 所选供应商，未选为 null
	 */
	public Supplier getSupplier() {
		return supplier;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(460, 460);
	}
}
