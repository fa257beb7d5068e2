/*
 * Wraps SupplierInfoAction in a modal dialog. The dialog area gets a zero-margin one-column grid,
 * so SupplierInfoAction's GridLayout check applies fill data and the list fills the area. The
 * supplier list is captured as a final variable and read only when open() builds the dialog area.
 */
package com.gx.obe.bidata.action;

import com.gx.obe.bidata.vo.SupplierDTO;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 在对话框中列出供应商的企业信息入口（内容同 {@link SupplierInfoAction}）
 */
public class SupplierInfoDialogAction {

	/**
	 * 打开对话框（模态，关闭后返回）
	 */
	public static void action(Shell shell, final List<SupplierDTO> supplierList) {
		EDialog dialog = new EDialog(shell) {
			@Override
			protected Control createDialogArea(Composite parent) {
				Composite container = (Composite) super.createDialogArea(parent);
				GridLayout layout = new GridLayout(1, false);
				layout.marginWidth = 0;
				layout.marginHeight = 0;
				container.setLayout(layout);
				SupplierInfoAction.action(container, supplierList);
				return container;
			}

			@Override
			protected Point getInitialSize() {
				return new Point(600, 420);
			}
		};
		dialog.setTitle("企业信息");
		dialog.setOperator(SWT.CLOSE | SWT.MAX);
		dialog.open();
	}
}
