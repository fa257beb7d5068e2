/*
 * Shows the unit-price measure items of a construction project in an upper grid, and the quota
 * items of the selected measure item in a lower grid, stacked in a vertical sash. refreshDetail
 * loads measure rows for bill kind "00", storing each row's id under the key "billId", and then
 * calls listQuotaItemDetailList. That method reads the id of the first selected row, asks the
 * quota service for that bill's items and fills the lower grid. With no selection it maximizes the
 * upper grid, which hides the lower one. A left click on an upper row triggers the same reload, so
 * the lower grid is rebuilt on each click.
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

public class MeasureDjDetailComposite extends Composite implements IDwgcDetail {
	/**
	 * Upper grid, one row per measure item; its selection drives menuGrid.
	 */
	private Grid itemGrid;
	/**
	 * Lower grid holding the quota items of the selected measure item; listQuotaItemDetailList
	 * rebuilds it.
	 */
	private Grid menuGrid;
	/**
	 * Holds both grids. Its maximized control decides whether the lower grid is visible: itemGrid
	 * hides it, null shows both.
	 */
	private SashForm sashForm;
	private MeasureTableService measureTableService;
	private QuotaItemService quotaItemService;
	

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MeasureDjDetailComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(MeasureDjDetailComposite.class);
		this.measureTableService  = new MeasureTableService();
		this.quotaItemService = new QuotaItemService();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		sashForm = new SashForm(this, SWT.VERTICAL);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		itemGrid = new Grid(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);
		itemGrid.setHeaderVisible(true);
		
		// Column positions 0 to 7 must match the indexes written by the refresh loop and
		// setRowContent.
		GridColumn gridColumn_qdxh = new GridColumn(itemGrid, SWT.CENTER);
		gridColumn_qdxh.setText("序号");
		gridColumn_qdxh.setWidth(60);
		gridColumn_qdxh.setMaxmumWidth(60);
		
		GridColumn gridColumn_qdbm = new GridColumn(itemGrid, SWT.NONE);
		gridColumn_qdbm.setText("项目编码");
		gridColumn_qdbm.setWidth(100);
		
		GridColumn gridColumn_qdmc = new GridColumn(itemGrid, SWT.NONE);
		gridColumn_qdmc.setText("项目名称");
		gridColumn_qdmc.setWidth(200);
		gridColumn_qdmc.setWordWrap(true);
		
		GridColumn gridColumn_xmmc = new GridColumn(itemGrid, SWT.NONE);
		gridColumn_xmmc.setText("项目特征");
		gridColumn_xmmc.setWidth(200);
		gridColumn_xmmc.setWordWrap(true);
		
		GridColumn gridColumn_jljw = new GridColumn(itemGrid, SWT.CENTER);
		gridColumn_jljw.setText("计量单位");
		gridColumn_jljw.setWidth(60);
		
		GridColumn gridColumn_jlsl = new GridColumn(itemGrid, SWT.RIGHT);
		gridColumn_jlsl.setText("工程量");
		gridColumn_jlsl.setWidth(50);
		
		GridColumn gridColumn_jjdj = new GridColumn(itemGrid, SWT.RIGHT);
		gridColumn_jjdj.setText("综合单价");
		gridColumn_jjdj.setWidth(50);
		
		GridColumn gridColumn_jjfy = new GridColumn(itemGrid, SWT.RIGHT);
		gridColumn_jjfy.setText("合价(元)");
		gridColumn_jjfy.setWidth(50);
		
		// Placeholder row, removed by the first refreshDetail.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		
		menuGrid = new Grid(sashForm, SWT.V_SCROLL | SWT.H_SCROLL);
		menuGrid.setHeaderVisible(true);
		
		// Thirteen columns, indexes 0 to 12, matching the setText calls in
		// listQuotaItemDetailList; inserting a column shifts every later index there.
		GridColumn gridColumn_xh = new GridColumn(menuGrid, SWT.CENTER);
		gridColumn_xh.setText("序号");
		gridColumn_xh.setWidth(60);
		gridColumn_xh.setMaxmumWidth(60);
		
		GridColumn gridColumn_dem = new GridColumn(menuGrid, SWT.NONE);
		gridColumn_dem.setText("定额编码");
		gridColumn_dem.setWidth(80);
		
		GridColumn gridColumn_dmo = new GridColumn(menuGrid, SWT.NONE);
		gridColumn_dmo.setText("定额名称");
		gridColumn_dmo.setWidth(150);
		gridColumn_dmo.setWordWrap(true);
		
		GridColumn gridColumn_dedw = new GridColumn(menuGrid, SWT.CENTER);
		gridColumn_dedw.setText("单位");
		gridColumn_dedw.setWidth(60);
		
		
		
		GridColumn gridColumn_dsl = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_dsl.setText("数量");
		gridColumn_dsl.setWidth(50);
		
		GridColumn gridColumn_ddc = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_ddc.setText("定额单价");
		gridColumn_ddc.setWidth(80);
		gridColumn_ddc.setWordWrap(true);
		
		GridColumn gridColumn_dhjje = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_dhjje.setText("合价");
		gridColumn_dhjje.setWidth(100);
		gridColumn_dhjje.setWordWrap(true);
		
		GridColumn gridColumn_drgf = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_drgf.setText("人工费");
		gridColumn_drgf.setWidth(50);
		
		GridColumn gridColumn_dclf = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_dclf.setText("材料费");
		gridColumn_dclf.setWidth(50);
		
		GridColumn gridColumn_ddje = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_ddje.setText("机械费");
		gridColumn_ddje.setWidth(50);
		
		GridColumn gridColumn_dzygf = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_dzygf.setText("暂估价");
		gridColumn_dzygf.setWidth(50);
		
		
		GridColumn gridColumn_dgljf = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_dgljf.setText("管理费");
		gridColumn_dgljf.setWidth(50);
		
		GridColumn gridColumn_dlr = new GridColumn(menuGrid, SWT.RIGHT);
		gridColumn_dlr.setText("利润");
		gridColumn_dlr.setWidth(50);
		
		GridItem gridItem2 = new GridItem(menuGrid, SWT.NONE);
		gridItem2.setText("New Row");
		// When neither grid is maximized, the upper grid gets 6 parts and the lower grid 4 parts
		// of the height, that is 60% and 40%.
		sashForm.setWeights(new int[] {6, 4});
		
		init();
		
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		itemGrid.setAutoHeight(true);
		itemGrid.setItemHeight(25);
		
		menuGrid.setAutoHeight(true);
		menuGrid.setItemHeight(25);
		
		// Each left click on an upper row reloads the lower grid for the row that is then
		// selected.
		itemGrid.addListener(SWT.Selection, new GridSelectionListener(){

			@Override
			public void leftMouseButtonDown(GridItem item) {
				listQuotaItemDetailList();
			}
		});
	}
	
	/**
	 * 加载单价措施数据
	 */
	@Override
	public void refreshDetail(ConstructProject unitConstructProject){
		// unitConstructProject must not be null, because its id is read without a check. Removing
		// all items also drops the selection, which matters for the call at the end of this
		// method.
		itemGrid.removeAll();
		String billKind = "00";
		String constructProjectId = unitConstructProject.getId();
		final List<MeasureTable> measureTableList = measureTableService.getMeasureTableListByProjectId(constructProjectId, billKind);
		
		// A null list leaves the upper grid empty instead of failing.
		if(measureTableList != null){
			int no = 1;
			for(MeasureTable measureTable : measureTableList){
				final GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
				gridItem.setText(0, (no++)+"");
				setRowContent(gridItem,measureTable);
			}
		}
		sashForm.setMaximizedControl(itemGrid);
		// Right after the reload nothing is selected, so this clears the lower grid and keeps the
		// upper grid maximized; the lower grid appears on the first click.
		listQuotaItemDetailList();
	}
	
	/**
	 * 设置行内容
	 * @param gridItem
	 * @param measureTable
	 */
	private void setRowContent(GridItem gridItem, MeasureTable measureTable){
		// The id is kept on the row, so listQuotaItemDetailList can find the bill of a selected
		// row without looking it up by position.
		gridItem.setData("billId", measureTable.getId());
		gridItem.setText(1, ObjectUtils.getObjString(measureTable.getMeasureCode()));
		gridItem.setText(2, ObjectUtils.getObjString(measureTable.getMeasureName()));
		gridItem.setText(3, ObjectUtils.getObjString(measureTable.getProjectAttr()));
		gridItem.setText(4, ObjectUtils.getObjString(measureTable.getUnit()));
		gridItem.setText(5, NumberFormatUtils.format(measureTable.getQuantity()));
		gridItem.setText(6, ObjectUtils.getObjString(measureTable.getPrice()));
		gridItem.setText(7, ObjectUtils.getObjString(measureTable.getTotal()));
	}
	
	/**
	 * 加载选中清单的定额明细
	 */
	private void listQuotaItemDetailList(){
		// The lower grid is cleared on every call, so a row without a billId, or a bill with no
		// quota items, leaves it empty.
		menuGrid.removeAll();
		if(itemGrid.getSelectionCount() > 0){
			
			// When several rows are selected, only the first one is used.
			String billId = (String) itemGrid.getSelection()[0].getData("billId");
			if(billId != null){
				
				// Un-maximizing shows both grids at the 6:4 weights set in the constructor.
				sashForm.setMaximizedControl(null);
				List<QuotaItem> quotaItemList = quotaItemService.getBillQuotaItemList(billId);
				// A null or empty result leaves the lower grid visible but with no rows.
				if(quotaItemList != null && quotaItemList.size() > 0){
					int no = 1;
					for(QuotaItem quotaItem : quotaItemList){
						GridItem gridItem = new GridItem(menuGrid, SWT.NONE);
						gridItem.setText(0, (no++) + "");
						gridItem.setText(1, ObjectUtils.getObjString(quotaItem.getQuotaCode()));
						gridItem.setText(2, ObjectUtils.getObjString(quotaItem.getQuotaName()));
						gridItem.setText(3, ObjectUtils.getObjString(quotaItem.getUnit()));
						gridItem.setText(4, NumberFormatUtils.format(quotaItem.getQuantity()));
						gridItem.setText(5, NumberFormatUtils.format(quotaItem.getPrice()));
						gridItem.setText(6, NumberFormatUtils.format(quotaItem.getTotal()));
						gridItem.setText(7, ObjectUtils.getObjString(quotaItem.getLabor()));
						gridItem.setText(8, ObjectUtils.getObjString(quotaItem.getMaterialFee()));
						gridItem.setText(9, ObjectUtils.getObjString(quotaItem.getMachineFee()));
						gridItem.setText(10, ObjectUtils.getObjString(quotaItem.getAppraisal()));
						gridItem.setText(11, ObjectUtils.getObjString(quotaItem.getManagerFee()));
						gridItem.setText(12, ObjectUtils.getObjString(quotaItem.getProfitFee()));
					}
				}
			}
			sashForm.setMaximizedControl(null);
		}else{
			// With no selected row, the upper grid takes the full height.
			sashForm.setMaximizedControl(itemGrid);
		}

	}
	

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public Composite getComposite() {
		return this;
	}
}
