/*
 * Shows a read-only table of supplied-material rows for one construction project, as a detail
 * panel behind the IDwgcDetail interface. The constructor builds an eleven-column Nebula Grid
 * inside an inner composite with no margins. refreshDetail clears the grid, then loads rows from
 * the service on a new background thread. It hands the rows back through Display.syncExec, which
 * adds one GridItem per row and re-lays out the grid. The background thread touches only the
 * service; every grid change inside the thread happens in the syncExec block.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.SupplyMaterialDetail;
import com.gx.obe.web.service.boq.SupplyMaterialDetailService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * 供应材料明细表格Composite
 */
public class SupplyMaterialDetailComposite extends Composite implements IDwgcDetail{
	/**
	 * One service instance per composite; it is called from the background thread that
	 * refreshDetail starts.
	 */
	private SupplyMaterialDetailService supplyMaterialDetailService = new SupplyMaterialDetailService();
	private Grid detailGrid;
	
	public SupplyMaterialDetailComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		
		Composite composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		composite.setLayoutData(gd_composite);
		
		// The column order created below fixes the cell indices 0 to 10 that refreshDetail writes,
		// so adding or reordering columns means changing both places.
		detailGrid = new Grid(composite, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_detailGrid = new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1);
		detailGrid.setLayoutData(gd_detailGrid);
		detailGrid.setHeaderVisible(true);	//显示表头
		// Auto height works with the word wrap on the specification column, so a row grows taller
		// when long specification text wraps.
		detailGrid.setAutoHeight(true);
		
		GridColumn c0 = new GridColumn(detailGrid, SWT.CENTER);
		c0.setText("序号");
		c0.setWidth(50);
		GridColumn c1 = new GridColumn(detailGrid, SWT.NONE);
		c1.setText("名称");
		c1.setWidth(150);
		GridColumn c2 = new GridColumn(detailGrid, SWT.NONE);
		c2.setText("规格型号");
		c2.setWidth(100);
		c2.setWordWrap(true);
		GridColumn c3 = new GridColumn(detailGrid, SWT.CENTER);
		c3.setText("单位");
		c3.setWidth(50);
		GridColumn c4 = new GridColumn(detailGrid, SWT.RIGHT);
		c4.setText("数量");
		c4.setWidth(80);
		GridColumn c5 = new GridColumn(detailGrid, SWT.RIGHT);
		c5.setText("单价");
		c5.setWidth(80);
		GridColumn c6 = new GridColumn(detailGrid, SWT.RIGHT);
		c6.setText("合价");
		c6.setWidth(80);
		GridColumn c7 = new GridColumn(detailGrid, SWT.NONE);
		c7.setText("质量等级");
		c7.setWidth(100);
		GridColumn c8 = new GridColumn(detailGrid, SWT.CENTER);
		c8.setText("供应时间");
		c8.setWidth(100);
		GridColumn c9 = new GridColumn(detailGrid, SWT.NONE);
		c9.setText("送达地点");
		c9.setWidth(150);
		GridColumn c10 = new GridColumn(detailGrid, SWT.NONE);
		c10.setText("备注");
		c10.setWidth(150);
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void refreshDetail(final ConstructProject unitConstructProject) {
		// Clearing before the fetch removes the previous project's rows at once. If the service
		// then returns no rows, the early return leaves the grid empty rather than stale.
		detailGrid.removeAll();
		detailGrid.layout();
		detailGrid.getParent().layout();
		
		// The service call runs off the display thread so the window stays responsive while rows
		// load.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// unitConstructProject must not be null, because its id is read here to select the
				// rows.
				final List<SupplyMaterialDetail> supplyMaterialDetailList = supplyMaterialDetailService.getSupplyMaterialDetailListByProjectId(unitConstructProject.getId());
				if(CollectionUtils.isNull(supplyMaterialDetailList)){
					return;
				}
				
				// SWT widgets may only be changed on the display thread, and syncExec runs this
				// block there while the background thread waits for it to finish.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// The composite may have been closed while the fetch was running, and
						// creating items on a disposed grid would throw.
						if(detailGrid.isDisposed()){
							return ;
						}
						for (SupplyMaterialDetail supplyMaterialDetail : supplyMaterialDetailList) {
							GridItem item = new GridItem(detailGrid, SWT.NONE);
							item.setText(0, ObjectUtils.getObjString(supplyMaterialDetail.getNumber()));
							item.setText(1, ObjectUtils.getObjString(supplyMaterialDetail.getName()));
							item.setText(2, ObjectUtils.getObjString(supplyMaterialDetail.getSpecification()));
							item.setText(3, ObjectUtils.getObjString(supplyMaterialDetail.getUnit()));
							// Quantity goes through NumberFormatUtils, while price and total are
							// shown through getObjString as they come.
							item.setText(4, NumberFormatUtils.format(supplyMaterialDetail.getQuantity()));
							item.setText(5, ObjectUtils.getObjString(supplyMaterialDetail.getPrice()));
							item.setText(6, ObjectUtils.getObjString(supplyMaterialDetail.getTotal()));
							item.setText(7, ObjectUtils.getObjString(supplyMaterialDetail.getQualityGrade()));
							item.setText(8, ObjectUtils.getObjString(supplyMaterialDetail.getSupplyTimeString()));
							item.setText(9, ObjectUtils.getObjString(supplyMaterialDetail.getServiceAddress()));
							item.setText(10, ObjectUtils.getObjString(supplyMaterialDetail.getRemark()));
						}
						// The grid and its parent are re-laid out so the new rows and their
						// wrapped heights are sized and scrolled correctly.
						detailGrid.layout();
						detailGrid.getParent().layout();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Returns this composite itself, so callers of the interface can place it in their layouts.
	 */
	public Composite getComposite(){
		return this;
	}
	
}
