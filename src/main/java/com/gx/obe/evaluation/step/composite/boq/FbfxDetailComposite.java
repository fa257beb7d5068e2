/*
 * Shows the bill items of one unit project in an upper grid and, for the row the user selects, its
 * quota lines in a lower grid, with both grids inside a vertical sash. refreshDetail fills the
 * upper grid from BillTableService and tags each row with its bill id, then calls
 * listQuotaItemDetailList. A selection in the upper grid calls the same method, which reads that
 * id back and loads rows from QuotaItemService. The sash keeps only the upper grid visible until a
 * row is selected.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.BillTable;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.QuotaItem;
import com.gx.obe.web.service.boq.BillTableService;
import com.gx.obe.web.service.boq.QuotaItemService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridSelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 分部分项列表
 * 
 * 
 */
public class FbfxDetailComposite extends Composite implements IDwgcDetail {

	/**
	 * Upper grid with one row per bill item; each row keeps its bill id as data under the key
	 * billId.
	 */
	private Grid itemGrid;
	/**
	 * Lower grid of quota lines for the selected upper row, emptied and refilled on each
	 * selection.
	 */
	private Grid menuGrid;
	/**
	 * Holds both grids; setMaximizedControl decides whether only the upper grid or both grids are
	 * visible.
	 */
	private SashForm sashForm;

	/**
	 * Services used to load bill rows and quota lines; each composite holds its own instances.
	 */
	private BillTableService billTableService = new BillTableService();
	private QuotaItemService quotaItemService = new QuotaItemService();

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public FbfxDetailComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		// Children stack in creation order, so itemGrid sits on top and menuGrid below.
		sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));

		itemGrid = new Grid(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
		itemGrid.setHeaderVisible(true);

		// setRowContent addresses these columns by index, so this order (0 number, 1 code, 2 name,
		// 3 features, 4 unit, 5 quantity, 6 price, 7 total) must match its setText indices.
		GridColumn qdxhColumn = new GridColumn(itemGrid, SWT.CENTER);
		qdxhColumn.setShowTreeTogglePic(false);
		qdxhColumn.setText("序号");
		qdxhColumn.setWidth(60);
		qdxhColumn.setMaxmumWidth(60);

		GridColumn qdbhColumn = new GridColumn(itemGrid, SWT.NONE);
		qdbhColumn.setText("项目编码");
		qdbhColumn.setWidth(100);

		GridColumn qdNameColumn = new GridColumn(itemGrid, SWT.NONE);
		qdNameColumn.setText("项目名称");
		qdNameColumn.setWordWrap(true);
		qdNameColumn.setWidth(200);
		qdNameColumn.setMaxmumWidth(200);

		GridColumn qdTzColumn = new GridColumn(itemGrid, SWT.NONE);
		qdTzColumn.setText("项目特征");
		qdTzColumn.setWidth(200);
		qdTzColumn.setMaxmumWidth(250);
		qdTzColumn.setWordWrap(true);

		GridColumn jldwColumn = new GridColumn(itemGrid, SWT.CENTER);
		jldwColumn.setText("计量单位");
		jldwColumn.setWidth(60);

		GridColumn gclColumn = new GridColumn(itemGrid, SWT.RIGHT);
		gclColumn.setText("工程量");
		gclColumn.setWidth(50);

		GridColumn zhdjColumn = new GridColumn(itemGrid, SWT.RIGHT);
		zhdjColumn.setText("综合单价");
		zhdjColumn.setWidth(80);

		GridColumn qdhjColumn = new GridColumn(itemGrid, SWT.RIGHT);
		qdhjColumn.setText("合价(元)");
		qdhjColumn.setWidth(80);

		// Placeholder row that lasts only until the first refreshDetail, whose removeAll clears
		// it.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");

		menuGrid = new Grid(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
		menuGrid.setHeaderVisible(true);

		// Thirteen columns, indices 0 to 12, matching the setText calls in
		// listQuotaItemDetailList.
		GridColumn menuXhColumn = new GridColumn(menuGrid, SWT.CENTER);
		menuXhColumn.setText("序号");
		menuXhColumn.setWidth(60);
		menuXhColumn.setMaxmumWidth(60);

		GridColumn menuCodeColumn = new GridColumn(menuGrid, SWT.NONE);
		menuCodeColumn.setText("定额编码");
		menuCodeColumn.setWidth(80);

		GridColumn menuNameColumn = new GridColumn(menuGrid, SWT.NONE);
		menuNameColumn.setText("定额名称");
		menuNameColumn.setWidth(150);
		menuNameColumn.setWordWrap(true);

		GridColumn menuUnitColumn = new GridColumn(menuGrid, SWT.CENTER);
		menuUnitColumn.setText("定额单位");
		menuUnitColumn.setWidth(60);

		GridColumn menuQuantityColumn = new GridColumn(menuGrid, SWT.RIGHT);
		menuQuantityColumn.setText("数量");
		menuQuantityColumn.setWidth(50);

		GridColumn menuPriceColumn = new GridColumn(menuGrid, SWT.RIGHT);
		menuPriceColumn.setText("定额单价");
		menuPriceColumn.setWidth(50);
		menuPriceColumn.setWordWrap(true);

		GridColumn hjColumn = new GridColumn(menuGrid, SWT.RIGHT);
		hjColumn.setText("合价");
		hjColumn.setWidth(50);
		hjColumn.setWordWrap(true);

		GridColumn rgfColumn = new GridColumn(menuGrid, SWT.RIGHT);
		rgfColumn.setText("人工费");
		rgfColumn.setWidth(50);

		GridColumn clfColumn = new GridColumn(menuGrid, SWT.RIGHT);
		clfColumn.setText("材料费");
		clfColumn.setWidth(50);

		GridColumn jxfColumn = new GridColumn(menuGrid, SWT.RIGHT);
		jxfColumn.setText("机械费");
		jxfColumn.setWidth(50);

		GridColumn zgjColumn = new GridColumn(menuGrid, SWT.RIGHT);
		zgjColumn.setText("暂估价");
		zgjColumn.setWidth(80);

		GridColumn glfColumn = new GridColumn(menuGrid, SWT.RIGHT);
		glfColumn.setText("管理费");
		glfColumn.setWidth(50);

		GridColumn profitColumn = new GridColumn(menuGrid, SWT.RIGHT);
		profitColumn.setText("利润");
		profitColumn.setWidth(50);

		// Placeholder row, cleared by the first call to listQuotaItemDetailList.
		GridItem menuItem = new GridItem(menuGrid, SWT.NONE);
		menuItem.setText("New Row");

		// When both grids show, their height is split 6:4. For example, 500 pixels of sash give
		// about 300 to the bill grid and 200 to the quota grid, less the sash bar.
		sashForm.setWeights(new int[] { 6, 4 });
		// Called only after both grids exist, because it configures them and adds the selection
		// listener.
		init();

	}

	private void init() {
		// Auto height lets rows grow past the 25-pixel base to fit the word-wrapped name and
		// feature text.
		itemGrid.setAutoHeight(true);
		itemGrid.setShowEvenBackground(true);
		itemGrid.setItemHeight(25);

		menuGrid.setAutoHeight(true);
		menuGrid.setItemHeight(25);

		// Any selection in the upper grid reloads the lower grid for the newly selected row.
		itemGrid.addListener(SWT.Selection, new GridSelectionListener() {
			@Override
			public void leftMouseButtonDown(GridItem item) {
				listQuotaItemDetailList();
			}

		});
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		// Cleared first, so a null project leaves an empty grid; clearing also drops the old
		// selection.
		itemGrid.removeAll();

		if (unitConstructProject != null) {

			String unitProjectId = unitConstructProject.getId();
			List<BillTable> billTableList = billTableService
					.getBillTableList(unitConstructProject.getId());

			// Sequence numbers start at 1 and follow the order the service returns; a null list
			// adds no rows.
			int index = 1;
			if (billTableList != null) {
				for (BillTable billTable : billTableList) {
					GridItem fbgcItem = new GridItem(itemGrid, SWT.NONE);
					fbgcItem.setText(0, index++ + "");
					setRowContent(fbgcItem, billTable);
				}

			}
		}

		// Starts with only the bill grid visible. Right after removeAll no row is selected, so the
		// call below just empties the quota grid and keeps it hidden.
		sashForm.setMaximizedControl(itemGrid);

		listQuotaItemDetailList();

	}

	/**
	 * Fills columns 1 to 7 of a bill row; the caller sets column 0, the sequence number. Quantity
	 * goes through NumberFormatUtils, while price and total are shown in their plain string form.
	 * The stored billId is the key that listQuotaItemDetailList later reads back.
	 */
	private void setRowContent(GridItem gridItem, BillTable billTable) {
		gridItem.setData("billId", billTable.getId());
		gridItem.setText(1, ObjectUtils.getObjString(billTable.getBillCode()));
		gridItem.setText(2, ObjectUtils.getObjString(billTable.getBillName()));
		gridItem.setText(3,
				ObjectUtils.getObjString(billTable.getProjectAttr()));
		gridItem.setText(4, ObjectUtils.getObjString(billTable.getUnit()));
		gridItem.setText(5, NumberFormatUtils.format(billTable.getQuantity()));
		gridItem.setText(6, ObjectUtils.getObjString(billTable.getPrice()));
		gridItem.setText(7, ObjectUtils.getObjString(billTable.getTotal()));

	}

	@Override
	public Composite getComposite() {
		return this;
	}

	/**
	 * 
	 * @Title: listQuotaItemDetailList
	 * @Description: 刷新定额明细数据
	 */
	private void listQuotaItemDetailList() {
		// Cleared before any check, so no lines from a previously selected bill remain.
		menuGrid.removeAll();
		// If several rows are selected, only the first one is used.
		if (itemGrid.getSelectionCount() > 0) {
			String billId = (String) itemGrid.getSelection()[0]
					.getData("billId");
			// Rows without a billId, such as the constructor's placeholder row, load no quota
			// lines.
			if (billId != null) {
				sashForm.setMaximizedControl(null);
				List<QuotaItem> quotaItemList = quotaItemService
						.getBillQuotaItemList(billId);
				// A null or empty result leaves the lower grid visible but empty.
				if ((quotaItemList != null) && (quotaItemList.size() > 0)) {
					int index = 1;
					for (QuotaItem quotaItem : quotaItemList) {
						GridItem gridItem = new GridItem(menuGrid, SWT.NONE);
						gridItem.setText(0, index++ + "");
						gridItem.setText(1, ObjectUtils.getObjString(quotaItem
								.getQuotaCode()));
						gridItem.setText(2, ObjectUtils.getObjString(quotaItem
								.getQuotaName()));
						gridItem.setText(3, ObjectUtils.getObjString(quotaItem
								.getUnit()));
						// Quantity, unit price and total are formatted, while the cost breakdown
						// columns 7 to 12 are shown as plain strings.
						gridItem.setText(4,
								NumberFormatUtils.format(quotaItem
										.getQuantity()));
						gridItem.setText(5, NumberFormatUtils.format(quotaItem
								.getPrice()));
						gridItem.setText(6, NumberFormatUtils.format(quotaItem
								.getTotal()));
						gridItem.setText(7, ObjectUtils.getObjString(quotaItem
								.getLabor()));
						gridItem.setText(8, ObjectUtils.getObjString(quotaItem
								.getMaterialFee()));
						gridItem.setText(9, ObjectUtils.getObjString(quotaItem
								.getMachineFee()));
						gridItem.setText(10, ObjectUtils.getObjString(quotaItem
								.getAppraisal()));
						gridItem.setText(11, ObjectUtils.getObjString(quotaItem
								.getManagerFee()));
						gridItem.setText(12, ObjectUtils.getObjString(quotaItem
								.getProfitFee()));
					}

				}
			}

			// Reached for any selection, so the quota grid shows even when the row had no billId.
			sashForm.setMaximizedControl(null);
		}

		else {
			// With nothing selected, the bill grid takes the whole sash.
			sashForm.setMaximizedControl(itemGrid);
		}
	}

}
