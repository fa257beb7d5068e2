/*
 * Shows the service-cost entries of one construction project as a two-level tree table. The
 * constructor lays out a single Nebula Grid that fills a zero-margin, one-column composite and
 * creates its seven columns. refreshDetail rebuilds the rows on each call: it clears the grid,
 * loads the project's top-level entries through ServiceCostsService, and adds a row for each one
 * with its child entries nested underneath. setRowContent fills columns 1 to 6 for both levels, so
 * any change to the column order must be mirrored there.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.ServiceCosts;
import com.gx.obe.web.service.boq.ServiceCostsService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 其他项目 总承包服务费
 *
 */
public class OtherItemZcbfwComposite extends Composite implements IDwgcDetail{
	/**
	 * Grid whose first column is the tree column carrying sequence numbers; columns 1 to 6 come
	 * from setRowContent.
	 */
	private Grid itemGrid;
	private ServiceCostsService serviceCostsService;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public OtherItemZcbfwComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(OtherItemZcbfwComposite.class);
		serviceCostsService = new ServiceCostsService();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		itemGrid = new Grid(this, SWT.V_SCROLL|SWT.H_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);

		GridColumn col1 = new GridColumn(itemGrid, SWT.NONE);
		// The tree column shows the expand control and indents child rows, so it must stay at
		// index 0 where the numbers are written.
		col1.setTree(true);
		col1.setText("序号");
		col1.setWidth(60);
		col1.setMaxmumWidth(60);

		GridColumn col2 = new GridColumn(itemGrid, SWT.NONE);
		col2.setText("名称");
		col2.setWidth(150);
		// The name and content columns both wrap, which, together with auto height in init, lets
		// long text make a row taller.
		col2.setWordWrap(true);

		GridColumn col3 = new GridColumn(itemGrid, SWT.NONE);
		col3.setText("内容");
		col3.setWidth(150);
		col3.setWordWrap(true);

		GridColumn col4 = new GridColumn(itemGrid, SWT.RIGHT);
		col4.setText("项目价值");
		col4.setWidth(80);

		GridColumn col5 = new GridColumn(itemGrid, SWT.RIGHT);
		col5.setText("费率");
		col5.setWidth(50);

		GridColumn col6 = new GridColumn(itemGrid, SWT.RIGHT);
		col6.setText("合价");
		col6.setWidth(100);

		GridColumn col7 = new GridColumn(itemGrid, SWT.NONE);
		col7.setText("备注");
		col7.setWidth(150);
		col7.setWordWrap(true);

		// Dummy row that stays visible only until the first refreshDetail call, whose removeAll
		// discards it.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		init();
	}
	private void init() {
		itemGrid.setItemHeight(25);
		itemGrid.setAutoHeight(true);
	}

	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		// Emptying the grid before the null checks keeps stale rows from a previous project off
		// the screen when nothing new is loaded.
		itemGrid.removeAll();
		if(unitConstructProject == null){
			return;
		}
		List<ServiceCosts> serviceCostsList = serviceCostsService.getServiceCostsListByProjectId(unitConstructProject.getId());
		if(serviceCostsList == null){
			return;
		}
		for(ServiceCosts serviceCosts : serviceCostsList){
			GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
			// Top-level rows take their number from getOrdCode, while child rows receive a running
			// count instead.
			gridItem.setText(0, ObjectUtils.getObjString(serviceCosts.getOrdCode()));
			setRowContent(gridItem, serviceCosts);
			initChildServiceCosts(gridItem, serviceCosts);
		}
	}

	/**
	 * Renders one level of children beneath parentItem and expands the parent so they are visible
	 * at once. Deeper descendants are not walked. A null or empty child list returns before
	 * expanding, so childless rows stay collapsed leaves.
	 */
	private void initChildServiceCosts(GridItem parentItem, ServiceCosts serviceCosts){
		List<ServiceCosts> serviceCostsList = serviceCosts.getChildServiceCostsList();
		if(serviceCostsList == null || serviceCostsList.size() <=0){
			return;
		}
		parentItem.setExpanded(true);
		int index = 1;
		for(ServiceCosts childServiceCosts : serviceCostsList){
			GridItem gridItem = new GridItem(parentItem, SWT.NONE);
			// index starts at 1 for every parent, so two children appear as 1 and 2 regardless of
			// the parent's ordCode.
			gridItem.setText(0, index++ + "");
			setRowContent(gridItem,childServiceCosts);
		}
	}
	/**
	 * Shared by top-level and child rows. Column 3 receives getProfit and column 4 the rate, and
	 * each value is converted by ObjectUtils.getObjString before it is written.
	 */
	private void setRowContent(GridItem gridItem, ServiceCosts serviceCosts){
		gridItem.setText(1, ObjectUtils.getObjString(serviceCosts.getServiceName()));
		gridItem.setText(2, ObjectUtils.getObjString(serviceCosts.getContent()));
		gridItem.setText(3, ObjectUtils.getObjString(serviceCosts.getProfit()));
		gridItem.setText(4, ObjectUtils.getObjString(serviceCosts.getRate()));
		gridItem.setText(5, ObjectUtils.getObjString(serviceCosts.getTotal()));
		gridItem.setText(6, ObjectUtils.getObjString(serviceCosts.getRemark()));
	}
	@Override
	protected void checkSubclass() {
	}
	@Override
	public Composite getComposite() {
		return this;
	}
}
