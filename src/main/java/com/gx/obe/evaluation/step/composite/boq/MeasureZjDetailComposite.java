/*
 * Shows a project's measure tables in an upper grid and, for the row clicked there, that row's
 * quota items in a lower grid, both stacked in a vertical sash. refreshDetail refills the upper
 * grid from MeasureTableService and leaves it maximized, so the lower grid is hidden. A left click
 * on a row runs listQuotaItemDetailList, which reads the row's stored "billId", restores both
 * panes and fills the lower grid from QuotaItemService. Both grids share the sash state, and each
 * refresh or click clears the grid it refills before adding rows.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.MeasureTable;
import com.gx.obe.web.entity.boq.QuotaItem;
import com.gx.obe.web.service.boq.MeasureTableService;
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

public class MeasureZjDetailComposite extends Composite implements IDwgcDetail {
	/**
	 * Upper grid; each row keeps its measure table id under the "billId" data key, which the lower
	 * grid's loader reads back.
	 */
	private Grid itemGrid;
	/**
	 * Lower grid of quota items for the selected upper row; its 13 columns match the text indexes
	 * 0 to 12 set in listQuotaItemDetailList.
	 */
	private Grid menuGrid;
	/**
	 * Switches between showing only itemGrid (maximized) and showing both grids split by the
	 * weights set in the constructor.
	 */
	private SashForm sashForm;
	private MeasureTableService measureTableService;
	private QuotaItemService quotaItemService;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MeasureZjDetailComposite(Composite parent, int style) {
		super(parent, style);
		
		LogUtils.logClass(MeasureZjDetailComposite.class);
		measureTableService = new MeasureTableService();
		quotaItemService = new QuotaItemService();
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		itemGrid = new Grid(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);
		itemGrid.setHeaderVisible(true);
		
		GridColumn qdxhColumn = new GridColumn(itemGrid, SWT.CENTER);
		qdxhColumn.setText("序号");
		qdxhColumn.setWidth(60);
		qdxhColumn.setMaxmumWidth(60);
		
		GridColumn qdbhColumn = new GridColumn(itemGrid, SWT.NONE);
		qdbhColumn.setText("项目编码");
		qdbhColumn.setWidth(100);
				
		GridColumn qdNameColumn = new GridColumn(itemGrid, SWT.NONE);
		qdNameColumn.setText("项目名称");
		qdNameColumn.setWidth(200);
		qdNameColumn.setWordWrap(true);
		
		GridColumn qdhjColumn = new GridColumn(itemGrid, SWT.RIGHT);
		qdhjColumn.setText("金额(元)");
		qdhjColumn.setWidth(50);
		
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		
		menuGrid = new Grid(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);
		menuGrid.setHeaderVisible(true);
		
		GridColumn gljxh = new GridColumn(menuGrid, SWT.CENTER);
		gljxh.setText("序号");
		gljxh.setWidth(60);
		gljxh.setMaxmumWidth(60);
		GridColumn gljCode = new GridColumn(menuGrid, SWT.NONE);
		gljCode.setText("定额编码");
		gljCode.setWidth(80);
		
		GridColumn gljNameColumn = new GridColumn(menuGrid, SWT.NONE);
		gljNameColumn.setText("定额名称");
		gljNameColumn.setWidth(150);
		gljNameColumn.setWordWrap(true);
		
		GridColumn unitColumn = new GridColumn(menuGrid, SWT.CENTER);
		unitColumn.setText("单位");
		unitColumn.setWidth(60);
		
		GridColumn quantityColumn = new GridColumn(menuGrid, SWT.RIGHT);
		quantityColumn.setText("数量");
		quantityColumn.setWidth(50);
		
		GridColumn dedjColumn = new GridColumn(menuGrid, SWT.RIGHT);
		dedjColumn.setText("定额单价");
		dedjColumn.setWidth(80);
		
		GridColumn hjColumn = new GridColumn(menuGrid, SWT.RIGHT);
		hjColumn.setText("合价");
		hjColumn.setWidth(100);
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
		zgjColumn.setWidth(50);
		
		GridColumn glfColumn = new GridColumn(menuGrid, SWT.RIGHT);
		glfColumn.setText("管理费");
		glfColumn.setWidth(50);
		
		GridColumn profitColumn = new GridColumn(menuGrid, SWT.RIGHT);
		profitColumn.setText("利润");
		profitColumn.setWidth(50);
		
		GridItem menuGridItem = new GridItem(menuGrid, SWT.NONE);
		menuGridItem.setText("New Row");
		
		// Gives the upper grid 6 parts and the lower grid 4 parts of the height, that is 60% and
		// 40%, whenever neither grid is maximized.
		sashForm.setWeights(new int[] {6, 4});
		
		init();
	}

	private void init(){
		// Auto height lets rows grow past the 25-pixel base height to fit the word-wrapped name
		// columns.
		itemGrid.setAutoHeight(true);
		itemGrid.setItemHeight(25);
		
		menuGrid.setAutoHeight(true);
		menuGrid.setItemHeight(25);
		
		// Reloads the lower grid each time a row is clicked with the left button, so the lower
		// grid follows the current selection.
		itemGrid.addListener(SWT.Selection, new GridSelectionListener() {
			@Override public void leftMouseButtonDown(GridItem item) {
				listQuotaItemDetailList();
			}
		});
		
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void refreshDetail(ConstructProject ucp) {
		// ucp must be non-null, because its id is read without a check. Clearing the grid also
		// drops the selection, so the call at the end of this method finds nothing selected.
		itemGrid.removeAll();
		ucp.getId();
		List<MeasureTable> mTables = measureTableService.getMeasureTableListByProjectId(ucp.getId(),"01");
		if(mTables != null){
			// Sequence numbers restart at 1 on each refresh, so three tables show as 1, 2 and 3 in
			// column 0.
			int count = 1;
			for(MeasureTable mt : mTables){
				GridItem item = new GridItem(itemGrid, SWT.NONE);
				item.setText(0, String.valueOf(count++));
				setRowContent(item,mt);
			}
		}
		// Hides the lower grid until a row is picked; the following call clears it and, with no
		// selection, keeps the upper grid maximized.
		sashForm.setMaximizedControl(itemGrid);
		listQuotaItemDetailList();
	}

	private void setRowContent(GridItem item, MeasureTable mt){
		// The id stored here is the key listQuotaItemDetailList uses to fetch this row's quota
		// items.
		item.setData("billId", mt.getId());
		item.setText(1, ObjectUtils.getObjString(mt.getMeasureCode()));
		item.setText(2, ObjectUtils.getObjString(mt.getMeasureName()));
		item.setText(3, ObjectUtils.getObjString(mt.getTotal()));
	}
	
	/**
	 * Rebuilds the lower grid from the first selected upper row. With no selection it shows only
	 * the upper grid. Otherwise both panes are shown, and quota items are loaded only when the row
	 * carries a billId, so a row without one leaves the lower grid empty.
	 */
	private void listQuotaItemDetailList(){
		menuGrid.removeAll();
		if(itemGrid.getSelectionCount() > 0){
			GridItem item = itemGrid.getSelection()[0];
			String billId = (String)item.getData("billId");
			if(billId != null){
				sashForm.setMaximizedControl(null);
				List<QuotaItem> rsTables = quotaItemService.getBillQuotaItemList(billId);
				if(rsTables != null && rsTables.size() > 0){
					int count = 1;					
					for(QuotaItem rm : rsTables){
						GridItem menuItem = new GridItem(menuGrid, SWT.NONE);
						menuItem.setText(0, String.valueOf(count++));
						menuItem.setText(1, ObjectUtils.getObjString(rm.getQuotaCode()));
						menuItem.setText(2, ObjectUtils.getObjString(rm.getQuotaName()));
						menuItem.setText(3, ObjectUtils.getObjString(rm.getUnit()));
						// Quantity, unit price and total go through NumberFormatUtils.format,
						// while the fee columns use the plain string form of the value.
						menuItem.setText(4, NumberFormatUtils.format(rm.getQuantity()));
						menuItem.setText(5, NumberFormatUtils.format(rm.getPrice()));
						menuItem.setText(6, NumberFormatUtils.format(rm.getTotal()));
						menuItem.setText(7, ObjectUtils.getObjString(rm.getLabor()));
						menuItem.setText(8, ObjectUtils.getObjString(rm.getMaterialFee()));
						menuItem.setText(9, ObjectUtils.getObjString(rm.getMachineFee()));
						menuItem.setText(10, ObjectUtils.getObjString(rm.getAppraisal()));
						menuItem.setText(11, ObjectUtils.getObjString(rm.getManagerFee()));
						menuItem.setText(12, ObjectUtils.getObjString(rm.getProfitFee()));
					}
				}
				
			}
			sashForm.setMaximizedControl(null);
		}else{
			sashForm.setMaximizedControl(itemGrid);
		}
	}
	
	@Override
	public Composite getComposite() {
		return this;
	}
}
