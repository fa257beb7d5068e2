/*
 * Shows a project's extra tables as a tree in one grid, with each table's child list nested under
 * it. refreshDetail adds one top-level row per table returned by ExtraTableService.
 * initChildExtraTable then walks each child list recursively, numbering rows and expanding any row
 * that has children. setRowContent fills the same four value columns for rows at every depth.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.ExtraTable;
import com.gx.obe.web.service.boq.ExtraTableService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OtherItemCollectComposite extends Composite implements IDwgcDetail {
	private Grid itemGrid;
	private ExtraTableService extraTableService;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public OtherItemCollectComposite(Composite parent, int style) {
		super(parent, style);
		
		LogUtils.logClass(OtherItemCollectComposite.class);
		extraTableService = new ExtraTableService();
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		itemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);
		
		GridColumn xhColumn = new GridColumn(itemGrid, SWT.LEFT);
		// Makes the sequence column the tree column, so the expand controls and nesting indent
		// appear in it.
		xhColumn.setTree(true);
		xhColumn.setText("序号");
		xhColumn.setWidth(60);
		xhColumn.setMaxmumWidth(60);
		
		GridColumn nameColumn = new GridColumn(itemGrid, SWT.NONE);
		nameColumn.setText("名称");
		nameColumn.setWidth(200);
		
		GridColumn unitColumn = new GridColumn(itemGrid, SWT.CENTER);
		unitColumn.setText("单位");
		unitColumn.setWidth(80);
		
		GridColumn totalColumn = new GridColumn(itemGrid, SWT.RIGHT);
		totalColumn.setText("合价");
		totalColumn.setWidth(100);
		
		GridColumn remarkColumn = new GridColumn(itemGrid, SWT.NONE);
		remarkColumn.setText("备注");
		remarkColumn.setWidth(200);
		remarkColumn.setWordWrap(true);
		
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		
		init();
	}
	
	private void init(){
		// Auto height lets rows grow past the 25-pixel base height to fit the word-wrapped remark
		// column.
		itemGrid.setItemHeight(25);
		itemGrid.setAutoHeight(true);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void refreshDetail(ConstructProject ucp) {
		// The grid is cleared even when ucp is null, which leaves it empty in that case.
		itemGrid.removeAll();
		
		if(ucp != null){
			List<ExtraTable> topExtraTable = extraTableService.getExtraTableListByProjectId(ucp.getId());
			if(topExtraTable != null){
				for(ExtraTable extraTab : topExtraTable){
					// Top-level rows show the table's own code in column 0 rather than a counter.
					GridItem otherItem = new GridItem(itemGrid, SWT.NONE);
					otherItem.setText(0,ObjectUtils.getObjString(extraTab.getExtraCode()));
					setRowContent(otherItem, extraTab);
					initChildExtraTable(otherItem, extraTab,false);
				}
			}
		}
	}
	
	/**
	 * Builds child rows under pItem depth-first. rNumber is false only for children of a top-level
	 * row, and those children get plain counters 1, 2 and so on. Deeper rows prefix the parent's
	 * label, so the second child of row "2" becomes "2.2" and that row's first child becomes
	 * "2.2.1". A null or empty child list ends the recursion.
	 */
	private void initChildExtraTable(GridItem pItem, ExtraTable extraTable,boolean rNumber){
		List<ExtraTable> extraTableList = extraTable.getChildExtraTableList();
		if(extraTableList != null && extraTableList.size() > 0){
			// Every row that gets children is expanded, so the whole tree opens fully by default.
			pItem.setExpanded(true);
			int count = 1;
			for(ExtraTable et : extraTableList){
				GridItem item = new GridItem(pItem, SWT.NONE);
				if(rNumber)
					item.setText(0, pItem.getText(0)+"."+(count++));
				else
					item.setText(0, String.valueOf(count++));
				setRowContent(item,et);
				initChildExtraTable(item, et,true);
			}
		}
	}

	private void setRowContent(GridItem item, ExtraTable et){
		item.setText(1, ObjectUtils.getObjString(et.getExtraName()));
		item.setText(2, ObjectUtils.getObjString(et.getUnit()));
		item.setText(3, ObjectUtils.getObjString(et.getTotal()));
		item.setText(4, ObjectUtils.getObjString(et.getRemark()));
	}
	
	@Override
	public Composite getComposite() {
		return this;
	}
}
