/*
 * A five-column table of suppliers with bid price, evaluation price and modify reason. refresh
 * copies the supplier list and fills one row per supplier, keeping the Supplier as the row data.
 * When editing is allowed, a mouse-down on the evaluation price or reason cell of a supplier with
 * an opening result opens a Text over that cell. Return or focus loss saves the value into the
 * opening result and the JsonStore and refills the row, while Escape drops the edit.
 */
package com.gx.obe.common.widget.composite;

import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.JsonStore;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 评标价汇总表：序号、供应商、投标报价、评标价、修正原因。可编辑时单击评标价或修正原因修改，
 * 修改立即保存到该供应商的开标结果（evaluationPrice、modifyReason）。
 */
public class TotalEvaluationPriceTableComposite extends Composite {
	/**
	 * Table column indexes of the two editable cells.
	 */
	private static final int COL_EVAL_PRICE = 3;
	private static final int COL_REASON = 4;

	private final Table table;
	private final TableEditor editor;
	private final List<Supplier> supplierList = new ArrayList<Supplier>();
	/**
	 * Unit code from the project rule, used both to format prices and to parse typed prices; it is
	 * null when no rule was given.
	 */
	private String priceUnit;
	private boolean canEdit;

	public TotalEvaluationPriceTableComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new FillLayout());
		table = new Table(this, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		String[] titles = { "序号", "供应商名称", "投标报价", "评标价", "修正原因" };
		int[] widths = { 60, 260, 150, 150, 260 };
		for (int i = 0; i < titles.length; i++) {
			// Columns 2 and 3, the two prices, are right-aligned.
			TableColumn column = new TableColumn(table, i >= 2 && i <= 3 ? SWT.RIGHT : SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
		editor = new TableEditor(table);
		editor.grabHorizontal = true;
		table.addListener(SWT.MouseDown, this::editCell);
	}

	/**
	 * 刷新表格
	 * @param tenderProject 招标项目
	 * @param projectRule   项目规则（金额单位）
	 * @param suppliers     供应商（已带开标结果）
	 * @param canEdit       是否可修改评标价
	 */
	public void refresh(TenderProjectEntity tenderProject, TenderProjectRuleEntity projectRule, List<Supplier> suppliers, boolean canEdit) {
		this.priceUnit = projectRule == null ? null : projectRule.getPriceUnitUseDefault();
		this.canEdit = canEdit;
		supplierList.clear();
		if (suppliers != null) {
			supplierList.addAll(suppliers);
		}
		table.removeAll();
		int index = 1;
		for (Supplier supplier : supplierList) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setData(supplier);
			item.setText(0, String.valueOf(index++));
			fillItem(item, supplier);
		}
	}

	private void fillItem(TableItem item, Supplier supplier) {
		SupplierOpeningResult result = supplier.getSupplierOpeningResult();
		item.setText(1, supplier.getSupplierName() == null ? "" : supplier.getSupplierName());
		item.setText(2, result == null ? "" : MoneyUtils.getMoneyFormatByUnit(result.getBidPrice(), priceUnit));
		item.setText(3, result == null ? "" : MoneyUtils.getMoneyFormatByUnit(result.getEvaluationPrice(), priceUnit));
		item.setText(4, result == null || result.getModifyReason() == null ? "" : result.getModifyReason());
	}

	private void editCell(Event event) {
		if (!canEdit) {
			return;
		}
		Point point = new Point(event.x, event.y);
		TableItem item = table.getItem(point);
		if (item == null) {
			return;
		}
		int column = -1;
		// Only the two editable columns are tested; a click anywhere else in the row leaves column
		// at -1 and returns.
		for (int i : new int[] { COL_EVAL_PRICE, COL_REASON }) {
			if (item.getBounds(i).contains(point)) {
				column = i;
			}
		}
		final Supplier supplier = (Supplier) item.getData();
		// Rows whose supplier has no opening result cannot be edited, because save writes into
		// that result.
		if (column < 0 || supplier.getSupplierOpeningResult() == null) {
			return;
		}
		final int col = column;
		final Text text = new Text(table, SWT.NONE);
		// The editor starts from the cell's displayed text, which for column 3 is the formatted
		// price.
		text.setText(item.getText(col));
		text.selectAll();
		text.setFocus();
		editor.setEditor(text, item, col);
		// done blocks a second commit, so a FocusOut that arrives after Return or Escape neither
		// saves twice nor saves a cancelled edit.
		final boolean[] done = { false };
		Runnable commit = () -> {
			if (done[0] || text.isDisposed()) {
				return;
			}
			done[0] = true;
			String value = text.getText().trim();
			text.dispose();
			save(item, supplier, col, value);
		};
		text.addListener(SWT.FocusOut, e -> commit.run());
		text.addListener(SWT.Traverse, e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				commit.run();
			} else if (e.detail == SWT.TRAVERSE_ESCAPE) {
				done[0] = true;
				text.dispose();
			}
		});
	}

	private void save(TableItem item, Supplier supplier, int column, String value) {
		SupplierOpeningResult result = supplier.getSupplierOpeningResult();
		if (column == COL_EVAL_PRICE) {
			BigDecimal price = MoneyUtils.getMoneyFromText(value, priceUnit);
			if (price == null) {
				// On a bad amount nothing is stored; the row is not refilled and keeps its earlier
				// text.
				MessageDialog.openWarning(getShell(), "请输入正确的金额！");
				return;
			}
			result.setEvaluationPrice(price);
		} else {
			result.setModifyReason(value);
		}
		// Both fields are written on every save, whichever column was edited, and the in-memory
		// result already holds the new value before the update runs.
		if (!JsonStore.of(SupplierOpeningResult.class).update(result, "evaluationPrice", "modifyReason")) {
			MessageDialog.openWarning(getShell(), "保存失败！");
		}
		// refresh may have removed this row while the editor was open.
		if (!item.isDisposed()) {
			fillItem(item, supplier);
		}
	}

	@Override
	protected void checkSubclass() {
	}
}
