/*
 * Builds a three-column grid inside a caller's container: a bold title spanning the row, then one
 * row per supplier with name, org id and a "查看" link, and finally a relayout of the parent. Each
 * link's handler captures its own supplier and opens BidDataAction's modal dialog on the link's
 * shell. The method only adds a child, so calling it twice without clearing the parent stacks two
 * lists.
 */
package com.gx.obe.bidata.action;

import com.gx.obe.ColorConstants;
import com.gx.obe.bidata.vo.SupplierDTO;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 在容器中列出供应商的企业信息入口：每个供应商一行（名称、机构代码），单击“查看”打开企业信息页。
 */
public class SupplierInfoAction {

	/**
	 * 在 parent 中生成供应商列表（parent 的原有内容由调用方清除）
	 */
	public static void action(Composite parent, List<SupplierDTO> supplierList) {
		Composite container = new Composite(parent, SWT.NONE);
		// GridData is only meaningful to a parent that uses GridLayout, so other parents get no
		// layout data. SupplierInfoDialogAction provides a one-column grid, so there the list
		// fills the dialog.
		if (parent.getLayout() instanceof GridLayout) {
			container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		}
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.verticalSpacing = 8;
		container.setLayout(layout);

		Label title = new Label(container, SWT.NONE);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		title.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		title.setText("企业信息");
		if (supplierList == null || supplierList.isEmpty()) {
			// The empty notice takes one cell of the three-column grid.
			Label empty = new Label(container, SWT.NONE);
			empty.setForeground(ColorConstants.NOTE_TIPS_COLOR);
			empty.setText("没有供应商");
		} else {
			for (final SupplierDTO supplier : supplierList) {
				Label name = new Label(container, SWT.NONE);
				name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				name.setText(supplier.getSupplierName() == null ? "" : supplier.getSupplierName());
				Label orgId = new Label(container, SWT.NONE);
				orgId.setForeground(ColorConstants.NOTE_TIPS_COLOR);
				orgId.setText(supplier.getOrgId() == null ? "" : supplier.getOrgId());
				final ELink link = new ELink(container, SWT.NONE);
				link.setText("查看");
				link.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						if (link.getEnabled()) {
							BidDataAction.action(link.getShell(), supplier.getOrgId(), supplier.getSupplierName());
						}
					}
				});
			}
		}
		// The parent is laid out again, including nested children, so the newly added container
		// and rows get sizes and positions.
		parent.layout(true, true);
	}
}
