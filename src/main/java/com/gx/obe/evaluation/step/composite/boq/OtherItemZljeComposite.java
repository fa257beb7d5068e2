/*
 * Shows the provisional-sum entries of one construction project as a flat table. The constructor
 * builds a five-column Nebula Grid that fills a zero-margin, one-column layout. refreshDetail
 * clears the grid, loads the entries for the given project through ProvisionalSumsService, and
 * adds one top-level row per entry. Column 0 comes from getProvisionalCode, and setRowContent
 * writes the remaining four columns in header order.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.ProvisionalSums;
import com.gx.obe.web.service.boq.ProvisionalSumsService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 其他项目 暂列金额
 *
 */
public class OtherItemZljeComposite extends Composite implements IDwgcDetail{
	/**
	 * Grid holding one row per provisional-sum entry.
	 */
	private Grid itemGrid;
	private ProvisionalSumsService provisionalSumsService;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public OtherItemZljeComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(OtherItemZljeComposite.class);
		provisionalSumsService = new ProvisionalSumsService();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		itemGrid = new Grid(this, SWT.V_SCROLL|SWT.H_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);

		GridColumn col1 = new GridColumn(itemGrid, SWT.NONE);
		// Tree mode is set on the first column, yet every row is added at the top level, so
		// nothing is nested.
		col1.setTree(true);
		col1.setText("序号");
		col1.setWidth(60);
		col1.setMaxmumWidth(60);

		GridColumn col2 = new GridColumn(itemGrid, SWT.NONE);
		col2.setText("名称");
		// Unlike the remark column, the name column does not wrap, so only remark text can make a
		// row taller.
		col2.setWidth(150);

		GridColumn col3 = new GridColumn(itemGrid, SWT.CENTER);
		col3.setText("单位");
		col3.setWidth(80);

		GridColumn col4 = new GridColumn(itemGrid, SWT.RIGHT);
		col4.setText("合价");
		col4.setWidth(100);

		GridColumn col5 = new GridColumn(itemGrid, SWT.NONE);
		col5.setText("备注");
		col5.setWidth(150);
		col5.setWordWrap(true);

		// Stand-by row visible only until refreshDetail's removeAll clears the grid.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		init();
	}
	private void init() {
		// The 25-pixel base height can be exceeded when auto height measures wrapped remark text.
		itemGrid.setItemHeight(25);
		itemGrid.setAutoHeight(true);
	}

	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		// Clearing comes before both null checks, so either early return leaves an empty grid.
		itemGrid.removeAll();
		if(unitConstructProject == null){
			return;
		}
		List<ProvisionalSums> provisionalSumsList = provisionalSumsService.getProvisionalSumsListByProjectId(unitConstructProject.getId());
		if(provisionalSumsList == null){
			return;
		}
		for(ProvisionalSums provisionalSums : provisionalSumsList){
			GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
			// This table numbers rows by getProvisionalCode rather than by an ordCode.
			gridItem.setText(0, ObjectUtils.getObjString(provisionalSums.getProvisionalCode()));
			setRowContent(gridItem, provisionalSums);
		}
	}
	/**
	 * Writes name, unit, total and remark into indexes 1 to 4, passing each through
	 * ObjectUtils.getObjString.
	 */
	private void setRowContent(GridItem gridItem, ProvisionalSums provisionalSums){
		gridItem.setText(1, ObjectUtils.getObjString(provisionalSums.getProvisionalName()));
		gridItem.setText(2, ObjectUtils.getObjString(provisionalSums.getUnit()));
		gridItem.setText(3, ObjectUtils.getObjString(provisionalSums.getTotal()));
		gridItem.setText(4, ObjectUtils.getObjString(provisionalSums.getRemark()));
	}
	@Override
	protected void checkSubclass() {
	}
	@Override
	public Composite getComposite() {
		return this;
	}
}
