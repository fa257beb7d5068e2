/*
 * Dialog that lists the stored inquiry rows of a project, optionally limited to one supplier, in a
 * six-column table above a read-only detail box and an answer box. Selecting a row copies its
 * content and answer into those boxes through showDetail. When the dialog is editable, saving
 * writes the trimmed answer back into the row matched by its id and rebuilds the table. Each table
 * item carries its JsonObject as data, which showDetail and saveAnswerAction read back.
 */
package com.gx.obe.answer.dialog;

import com.google.gson.JsonObject;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.JsonStore;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 供应商的询标（澄清）记录：时间、环节、发起人、询标内容和答复。可录入答复时，选中一条后填写并保存答复。
 */
public class InquireEnvelopListDialog extends EDialog {
	private final TenderProjectEntity tenderProject;
	private final Supplier supplier;
	private final boolean editable;
	private Table table;
	private Text detailText;
	private Text answerText;

	/**
	 * @param supplier 供应商，null 时列出项目全部询标
	 * @param editable 是否可录入答复
	 */
	public InquireEnvelopListDialog(Shell parentShell, TenderProjectEntity tenderProject, Supplier supplier, boolean editable) {
		super(parentShell);
		this.tenderProject = tenderProject;
		this.supplier = supplier;
		this.editable = editable;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		container.setLayout(layout);

		table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		String[] titles = { "时间", "供应商", "评标环节", "发起人", "询标内容", "答复" };
		// Widths match titles by index, so both arrays must keep the same length and order.
		int[] widths = { 140, 160, 110, 80, 220, 160 };
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showDetail();
			}
		});

		Label detailLabel = new Label(container, SWT.NONE);
		detailLabel.setText("询标内容：");
		detailLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		detailText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		GridData detailData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		detailData.heightHint = 60;
		detailText.setLayoutData(detailData);

		Label answerLabel = new Label(container, SWT.NONE);
		answerLabel.setText("答复：");
		answerLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		// When not editable, the answer box is read-only and no save button is created, so the
		// button grid has one column instead of two.
		answerText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | (editable ? SWT.NONE : SWT.READ_ONLY));
		GridData answerData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		answerData.heightHint = 60;
		answerText.setLayoutData(answerData);

		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 2, 1));
		buttons.setLayout(new GridLayout(editable ? 2 : 1, true));
		if (editable) {
			EButton saveButton = new EButton(buttons, SWT.NONE);
			saveButton.setText(Messages.Button_save);
			saveButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					saveAnswerAction();
				}
			});
		}
		EButton closeButton = new EButton(buttons, SWT.NONE);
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
		// Rows must match tenderId. The supplier condition is built with opt and receives null
		// when no supplier was given, and the rows are sorted on the createTime text.
		List<JsonObject> rows = JsonStore.raw(InquireEnvelopDialog.TABLE).rows(
				JsonStore.and(JsonStore.eq("tenderId", tenderProject.getId()), JsonStore.opt("supplierId", supplier == null ? null : supplier.getId())),
				JsonStore.byStr("createTime"));
		for (JsonObject row : rows) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(row);
			item.setText(new String[] { text(row, "createTime"), text(row, "supplierName"), text(row, "stepName"), text(row, "userName"),
					text(row, "content"), text(row, "answer") });
		}
		// With no rows the detail box shows a notice instead of staying blank. The answer box is
		// always cleared because rebuilding the table leaves no row selected.
		detailText.setText(rows.isEmpty() ? "没有询标记录" : "");
		answerText.setText("");
	}

	private void showDetail() {
		if (table.getSelectionCount() == 0) {
			return;
		}
		JsonObject row = (JsonObject) table.getSelection()[0].getData();
		String factorName = text(row, "factorName");
		// A factor name, when present, is prefixed in brackets; for example, factor "价格" with
		// content "请说明" gives "【价格】请说明".
		detailText.setText((factorName.isEmpty() ? "" : "【" + factorName + "】") + text(row, "content"));
		answerText.setText(text(row, "answer"));
	}

	private void saveAnswerAction() {
		if (table.getSelectionCount() == 0) {
			MessageDialog.openWarning(getShell(), "请选择一条询标记录！");
			return;
		}
		final String id = JsonStore.str((JsonObject) table.getSelection()[0].getData(), "id");
		final String answer = answerText.getText().trim();
		// modify applies the lambda to rows whose id equals the selected row's id. An empty answer
		// passes null for both answer and answerTime, which clears an earlier reply. Any other
		// answer resets answerTime to the current time on every save.
		JsonStore.raw(InquireEnvelopDialog.TABLE).modify(JsonStore.eq("id", id), row -> {
			JsonStore.set(row, "answer", answer.isEmpty() ? null : answer);
			JsonStore.set(row, "answerTime", answer.isEmpty() ? null : JsonStore.now());
		});
		// Rebuilding clears the selection and both boxes, so the saved answer then shows only in
		// the table's answer column.
		refreshTable();
	}

	/**
	 * Maps a missing value to "", so callers never receive null for table cells or concatenation.
	 */
	private static String text(JsonObject row, String key) {
		String value = JsonStore.str(row, key);
		return value == null ? "" : value;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 560);
	}
}
