/*
 * Builds a table with one row per item from getItems(), using getItemText for the label and
 * isItemChecked for the starting state. Each row keeps its item as row data, and okAction later
 * rebuilds the result from that data rather than from the labels. Multi mode shows check boxes
 * plus select-all and invert buttons; single mode selects one row. expertName and containsExpert
 * are static helpers for Expert items.
 */
package com.gx.obe.common.widget.dialog;

import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.expert.Expert;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * 列表选择对话框的公共部分：多选时每行一个勾选框，单选时选中一行（双击即确定）。
 * 确定时把选中的项交给 {@link #okPressed(List)} 并关闭；取消或关闭不回调。
 */
abstract class CheckListDialog<T> extends EDialog {
	/**
	 * Fixed at construction; decides the table style, the column count, which buttons exist and
	 * how okAction reads the result.
	 */
	private final boolean multi;
	/**
	 * Snapshot of getItems() taken while the table is built; a null list leaves it empty, which
	 * gives an empty table.
	 */
	private final List<T> items = new ArrayList<T>();
	private Table table;

	CheckListDialog(Shell parentShell, boolean multi) {
		super(parentShell);
		this.multi = multi;
	}

	/** 候选项 */
	protected abstract List<T> getItems();

	/** 显示文字 */
	protected abstract String getItemText(T item);

	/** 打开时是否选中 */
	protected abstract boolean isItemChecked(T item);

	/** 确定 */
	protected abstract void okPressed(List<T> checkedList);

	/** 专家显示名：姓名，组长加“（组长）” */
	static String expertName(Expert expert) {
		String name = expert.getUserName();
		// Falls back to the linked user's name only when the expert's own name is null or empty
		// and that user exists.
		if ((name == null || name.isEmpty()) && expert.getUser() != null) {
			name = expert.getUser().getUserName();
		}
		name = name == null ? "" : name;
		// Only an isLeader value of exactly "1" appends the suffix: name "A" becomes "A（组长）". Null
		// or any other value leaves the name unchanged.
		return "1".equals(expert.getIsLeader()) ? name + "（组长）" : name;
	}

	/** list 中是否有与 expert 同一用户（userId，其次 id）的专家 */
	static boolean containsExpert(List<Expert> list, Expert expert) {
		if (list == null) {
			return false;
		}
		for (Expert e : list) {
			if (e == null) {
				continue;
			}
			// An entry with a userId is matched by userId; an entry without one is matched by id,
			// and only if its id is non-null. Example: entry (userId null, id "x") against an
			// expert with id "x" gives true. The expert must be non-null once a non-null entry is
			// reached.
			if (e.getUserId() != null ? e.getUserId().equals(expert.getUserId()) : e.getId() != null && e.getId().equals(expert.getId())) {
				return true;
			}
		}
		return false;
	}

	/** 列表上方的说明，null 时不显示 */
	protected String getMessage() {
		return null;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Every button takes one cell of the bottom row, so multi mode needs four columns (select
		// all, invert, confirm, cancel) and single mode two; the message and the table span them
		// all.
		GridLayout layout = new GridLayout(multi ? 4 : 2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		String message = getMessage();
		if (message != null) {
			Label label = new Label(container, SWT.WRAP);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, layout.numColumns, 1));
			label.setText(message);
		}

		table = new Table(container, (multi ? SWT.CHECK : SWT.SINGLE) | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, layout.numColumns, 1));
		table.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		List<T> list = getItems();
		if (list != null) {
			items.addAll(list);
		}
		for (T item : items) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			String text = getItemText(item);
			tableItem.setText(text == null ? "" : text);
			tableItem.setData(item);
			// In single mode only the first item reported as checked gets selected, because later
			// ones see a selection index of 0 or more.
			if (isItemChecked(item)) {
				if (multi) {
					tableItem.setChecked(true);
				} else if (table.getSelectionIndex() < 0) {
					table.setSelection(tableItem);
				}
			}
		}
		if (!multi) {
			// widgetDefaultSelected fires on double-click or Enter in the table.
			table.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					okAction();
				}
			});
		}

		if (multi) {
			createButton(container, Messages.Button_selectAll, false).addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					for (TableItem tableItem : table.getItems()) {
						tableItem.setChecked(true);
					}
				}
			});
			createButton(container, Messages.Button_selectInvert, false).addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					for (TableItem tableItem : table.getItems()) {
						tableItem.setChecked(!tableItem.getChecked());
					}
				}
			});
		}
		createButton(container, Messages.Button_confirm, true).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				okAction();
			}
		});
		createButton(container, Messages.Button_cancel, false).addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		return container;
	}

	private EButton createButton(Composite parent, String text, boolean grab) {
		EButton button = new EButton(parent, SWT.NONE);
		// Only the confirm button grabs the spare width, aligned right, which pushes confirm and
		// cancel to the right while select-all and invert stay left.
		button.setLayoutData(new GridData(grab ? SWT.RIGHT : SWT.LEFT, SWT.CENTER, grab, false, 1, 1));
		button.setText(text);
		return button;
	}

	@SuppressWarnings("unchecked")
	private void okAction() {
		List<T> checkedList = new ArrayList<T>();
		// Multi mode scans every row and keeps the checked ones; single mode takes the selection,
		// which SWT.SINGLE limits to at most one row.
		for (TableItem tableItem : multi ? table.getItems() : table.getSelection()) {
			if (!multi || tableItem.getChecked()) {
				checkedList.add((T) tableItem.getData());
			}
		}
		// An empty single-mode choice keeps the dialog open with a warning; in multi mode an empty
		// list is accepted and passed on.
		if (!multi && checkedList.isEmpty()) {
			MessageDialog.openWarning(getShell(), "请选择一项！");
			return;
		}
		// The dialog is closed first, and okPressed then receives the list.
		close();
		okPressed(checkedList);
	}
}
