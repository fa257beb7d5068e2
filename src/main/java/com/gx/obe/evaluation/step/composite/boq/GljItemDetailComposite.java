/*
 * Shows material summary rows for a construction project in a single Nebula grid: a running
 * sequence number followed by code, name, unit, quantity, the two prices, total and remark.
 * Callers use one of two refresh entry points. One lists what the service returns for kind code
 * "04"; the other turns a category suffix into a kind code, fetches one summary and lists its
 * child entries. Both paths clear the grid first, number rows from 1, fill the remaining cells
 * through setRowContent and then resize the columns to fit.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.evaluation.step.inter.IGljItemDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.MaterialSummary;
import com.gx.obe.web.service.boq.MaterialSummaryService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * It implements both detail interfaces, so a caller can use either refresh signature; getComposite
 * returns this widget to callers that hold it through the interface.
 */
public class GljItemDetailComposite extends Composite implements IGljItemDetail, IDwgcDetail {
	private Grid itemGrid;
	
	/**
	 * The service is created once in the constructor and reused by every refresh call.
	 */
	private MaterialSummaryService materialSummaryService;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public GljItemDetailComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(GljItemDetailComposite.class);
		this.materialSummaryService = new MaterialSummaryService();
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		itemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);
		
		// The order in which columns are created fixes the cell indexes used later. Index 0 is the
		// sequence number set in the refresh loops; indexes 1 to 8 are filled by setRowContent.
		GridColumn gridColumn_xh = new GridColumn(itemGrid, SWT.CENTER);
		gridColumn_xh.setText("序号");
		gridColumn_xh.setWidth(40);
		
		GridColumn bmGridColumn = new GridColumn(itemGrid, SWT.CENTER);
		bmGridColumn.setText("编码");
		bmGridColumn.setWidth(100);
		
		GridColumn mmGridColumn = new GridColumn(itemGrid, SWT.NONE);
		mmGridColumn.setText("名称");
		mmGridColumn.setWidth(150);
		mmGridColumn.setMaxmumWidth(200);
		mmGridColumn.setWordWrap(true);
		
		GridColumn dwGridColumn = new GridColumn(itemGrid, SWT.CENTER);
		dwGridColumn.setText("单位");
		dwGridColumn.setWidth(50);
		
		GridColumn gridColumn_sl = new GridColumn(itemGrid, SWT.RIGHT);
		gridColumn_sl.setText("数量");
		gridColumn_sl.setWidth(80);
		
		GridColumn gridColumn_dje = new GridColumn(itemGrid, SWT.RIGHT);
		gridColumn_dje.setText("定额价（元）");
		gridColumn_dje.setWidth(90);
		
		GridColumn gridColumn_sjhj = new GridColumn(itemGrid, SWT.RIGHT);
		gridColumn_sjhj.setText("市场价（元）");
		gridColumn_sjhj.setWidth(90);
		
		GridColumn gridColumn_hjhj = new GridColumn(itemGrid, SWT.RIGHT);
		gridColumn_hjhj.setText("合价（元）");
		gridColumn_hjhj.setWidth(100);
		
		GridColumn gridColumn_bz = new GridColumn(itemGrid, SWT.NONE);
		gridColumn_bz.setText("备注");
		gridColumn_bz.setWordWrap(true);
		gridColumn_bz.setWidth(150);
		gridColumn_bz.setMaxmumWidth(200);
		gridColumn_bz.setMinimumWidth(150);
		
		// This placeholder row is visible only until the first refresh, whose removeAll clears it.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		
		init();
		
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		itemGrid.setItemHeight(25);
		// Auto height lets rows with word-wrapped name or remark text grow beyond the 25 pixel
		// base height.
		itemGrid.setAutoHeight(true);
	}
	/**
	 * 加载工料机汇总数据
	 */
	@Override
	public void refreshDetail(ConstructProject unitConstructProject){
		// Clearing happens before the null check, so passing null empties the grid instead of
		// leaving stale rows.
		itemGrid.removeAll();
		if(unitConstructProject == null){
			return;
		}
		// The returned list is iterated without a check, so the service must return a list, empty
		// rather than null, when nothing matches.
		final List<MaterialSummary> materialSummaryList = materialSummaryService.getMaterialSummaryList(unitConstructProject.getId(), "04");
		int no = 1;
		for(MaterialSummary materialSummary : materialSummaryList){
			GridItem gridItem_parent = new GridItem(itemGrid, SWT.NONE);
			// The sequence number is the position in the returned list: the third entry gets "3",
			// because no++ increments only after its value is used.
			gridItem_parent.setText(0, no++ + "");
			setRowContent(gridItem_parent, materialSummary);
		}
		itemGrid.resizeColumnWidth();
	}
	
	/**
	 * 加载材料汇总数据
	 * @param unitConstructProject
	 * @param kind
	 */
	@Override
	public void refreshDetail(ConstructProject unitConstructProject, String kind){
		itemGrid.removeAll();
		if(unitConstructProject != null ){
			// Only the suffix is tested, so any kind ending in "CL" becomes "02". A kind that
			// matches none of the five suffixes reaches the service unchanged. kind must not be
			// null whenever a project is given.
			if(kind.endsWith("RG")){//人工
				kind = "01";
			}else if(kind.endsWith("CL")){//材料
				kind = "02";
			}else if(kind.endsWith("JX")){//机械
				kind = "03";
			}else if(kind.endsWith("SB")){//设备
				kind = "05";
			}else if(kind.endsWith("QT")){//其他
				kind = "00";
			}
			
			// A null summary leaves the grid empty. Otherwise only its child entries are listed,
			// not the summary itself.
			MaterialSummary materialSummary = materialSummaryService.getMaterialSummary(unitConstructProject.getId(), kind);
			if(materialSummary != null){
				final List<MaterialSummary> materialSummaryList = materialSummary.getChildMaterialList();
				int no = 1;
				for(MaterialSummary materialSummaryEntity : materialSummaryList){
					GridItem gridItem_parent = new GridItem(itemGrid, SWT.NONE);
					gridItem_parent.setText(0, no++ + "");
					setRowContent(gridItem_parent, materialSummaryEntity);
				}
			}
			
			
			itemGrid.resizeColumnWidth();
		}
		
	}
	
	/**
	 * Fills cells 1 to 8 in the column order built by the constructor; cell 0 is left to the
	 * caller's numbering loop.
	 */
	private void setRowContent(GridItem gridItem, MaterialSummary materialSummaryEntity){
		gridItem.setText(1, ObjectUtils.getObjString(materialSummaryEntity.getMaterialCode()));
		gridItem.setText(2, ObjectUtils.getObjString(materialSummaryEntity.getMaterialName()));
		gridItem.setText(3, ObjectUtils.getObjString(materialSummaryEntity.getUnit()));
		gridItem.setText(4, ObjectUtils.getObjString(materialSummaryEntity.getQuantity()));
		gridItem.setText(5, ObjectUtils.getObjString(materialSummaryEntity.getOrgPrice()));
		gridItem.setText(6, ObjectUtils.getObjString(materialSummaryEntity.getPrice()));
		gridItem.setText(7, ObjectUtils.getObjString(materialSummaryEntity.getTotal()));
		gridItem.setText(8, ObjectUtils.getObjString(materialSummaryEntity.getRemark()));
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
