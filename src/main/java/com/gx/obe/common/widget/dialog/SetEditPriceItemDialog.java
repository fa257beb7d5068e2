/*
 * Edits the price-correction items of one tender project and writes every change straight to
 * JsonStore. The table is rebuilt from EditPriceItemService after each add or delete, so it shows
 * stored data rather than local edits. Adding checks the typed name against the stored items,
 * picks an unused code and inserts the item. Deleting removes the item's results before the item
 * itself. The form row below the table feeds addAction through nameText, the radio pair and
 * deviateCheck.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.business.entity.EditPriceItem;
import com.gx.obe.business.entity.EditPriceItemResult;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.EditPriceItemService;
import com.gx.obe.web.service.JsonStore;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 设置项目的修正报价项：列出已有的项，可新增（名称、修正方式）和删除。改动立即保存；
 * 删除一项时同时删除各供应商在该项上的修正结果。
 */
public class SetEditPriceItemDialog extends EDialog {
	/** 偏离条款项的编码：按偏离条款计算，不能手工修正 */
	private static final String DEVIATE_CLAUSE_CODE = "DeviateCaluse";

	private final TenderProjectEntity tenderProject;
	private final EditPriceItemService editPriceItemService = new EditPriceItemService();
	private Table table;
	private Text nameText;
	private Button percentRadio;
	private Button deviateCheck;

	public SetEditPriceItemDialog(Shell parentShell, TenderProjectEntity tenderProject) {
		super(parentShell);
		this.tenderProject = tenderProject;
		setTitle("设置修正报价项");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// The six columns match the form row (label, name text, two radios, checkbox and add
		// button), and the table and the delete/close row span them.
		GridLayout layout = new GridLayout(6, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		String[] titles = { "修正项名称", "修正方式", "编码" };
		int[] widths = { 240, 120, 120 };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}

		Label nameLabel = new Label(container, SWT.NONE);
		nameLabel.setText("名称：");
		nameText = new Text(container, SWT.BORDER);
		GridData nameData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		nameData.widthHint = 160;
		nameText.setLayoutData(nameData);
		// Both radios sit in the same container, so SWT keeps one of them selected; only
		// percentRadio is read, and any other state means direct correction.
		percentRadio = new Button(container, SWT.RADIO);
		percentRadio.setText("百分比");
		percentRadio.setSelection(true);
		Button directRadio = new Button(container, SWT.RADIO);
		directRadio.setText("直接修正");
		deviateCheck = new Button(container, SWT.CHECK);
		deviateCheck.setText("按偏离条款计算");
		EButton addButton = new EButton(container, SWT.NONE);
		addButton.setText(Messages.Button_add);
		addButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				addAction();
			}
		});

		EButton deleteButton = new EButton(container, SWT.NONE);
		deleteButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		deleteButton.setText(Messages.Button_delete);
		deleteButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				deleteAction();
			}
		});
		EButton closeButton = new EButton(container, SWT.NONE);
		closeButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		closeButton.setText(Messages.Button_close);
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		refreshTable();
		return container;
	}

	private void refreshTable() {
		table.removeAll();
		for (EditPriceItem item : editPriceItemService.getEditPriceItemList(tenderProject.getId())) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setData(item);
			// Edit type "01" shows as percentage; any other value, including null, shows as direct
			// correction.
			tableItem.setText(new String[] { nullToEmpty(item.getItemName()), "01".equals(item.getEditType()) ? "百分比" : "直接修正",
					nullToEmpty(item.getItemCode()) });
		}
	}

	private void addAction() {
		String name = nameText.getText().trim();
		if (name.isEmpty()) {
			MessageDialog.openWarning(getShell(), "请输入修正项名称！");
			return;
		}
		// The checks reread the stored items rather than the table, so they use current data.
		List<EditPriceItem> items = editPriceItemService.getEditPriceItemList(tenderProject.getId());
		// Both checks run in one pass, so the first offending item decides which warning appears;
		// only the input is trimmed before names are compared.
		for (EditPriceItem item : items) {
			if (name.equals(item.getItemName())) {
				MessageDialog.openWarning(getShell(), "修正项名称已存在！");
				return;
			}
			if (deviateCheck.getSelection() && DEVIATE_CLAUSE_CODE.equals(item.getItemCode())) {
				MessageDialog.openWarning(getShell(), "已有按偏离条款计算的修正项！");
				return;
			}
		}
		EditPriceItem item = new EditPriceItem();
		item.setTenderId(tenderProject.getId());
		item.setItemName(name);
		item.setEditType(percentRadio.getSelection() ? "01" : "02");
		// The number starts at count+1 and skips codes already taken. For example, items coded
		// EditPriceItem1 and EditPriceItem3 give 3, which is taken, so 4 is used.
		int no = items.size() + 1;
		while (hasItemCode(items, "EditPriceItem" + no)) {
			no++;
		}
		// A deviate-clause item gets the fixed code instead, but it still takes its sortNo from
		// the computed number.
		item.setItemCode(deviateCheck.getSelection() ? DEVIATE_CLAUSE_CODE : "EditPriceItem" + no);
		JsonStore.of(EditPriceItem.class).insert(item, "sortNo", no);
		// The inputs are cleared for the next entry, while the chosen edit type is kept.
		nameText.setText("");
		deviateCheck.setSelection(false);
		refreshTable();
	}

	private void deleteAction() {
		if (table.getSelectionCount() == 0) {
			MessageDialog.openWarning(getShell(), "请选择要删除的修正项！");
			return;
		}
		// Only the first selected row is deleted; its data is the EditPriceItem attached in
		// refreshTable.
		EditPriceItem item = (EditPriceItem) table.getSelection()[0].getData();
		if (!MessageDialog.openConfirm(getShell(), "删除修正项“" + nullToEmpty(item.getItemName()) + "”及已录入的修正结果？")) {
			return;
		}
		// Results are removed before the item, keyed by editPriceItemId, so no stored result is
		// left referring to a missing item.
		JsonStore.of(EditPriceItemResult.class).delete(JsonStore.eq("editPriceItemId", item.getId()));
		JsonStore.of(EditPriceItem.class).delete(JsonStore.eq("id", item.getId()));
		refreshTable();
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * This is an exact, case-sensitive match on each item's code, and null codes never match.
	 */
	private static boolean hasItemCode(List<EditPriceItem> items, String code) {
		for (EditPriceItem item : items) {
			if (code.equals(item.getItemCode())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(620, 420);
	}
}
