/*
 * Shows the appraisal-price entries of one construction project as a flat table in a Nebula Grid.
 * The constructor creates five columns inside a zero-margin layout, and refreshDetail replaces the
 * rows each time it is called. It loads the entries by project id through AppraisalPriceService
 * and writes one row per entry, with no child rows. setRowContent supplies columns 1 to 4, which
 * must stay aligned with the header order.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.AppraisalPrice;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.service.boq.AppraisalPriceService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 其他项目 暂估价
 *
 */
public class OtherItemZgjComposite extends Composite implements IDwgcDetail{
	/**
	 * Table showing one row per appraisal-price entry; column 0 holds the ordCode.
	 */
	private Grid itemGrid;
	private AppraisalPriceService appraisalPriceService;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public OtherItemZgjComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(OtherItemZgjComposite.class);
		appraisalPriceService = new AppraisalPriceService();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		itemGrid = new Grid(this, SWT.V_SCROLL|SWT.H_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);

		GridColumn col1 = new GridColumn(itemGrid, SWT.NONE);
		// The first column is marked as a tree column, but this class adds no child items, so no
		// row gets an expand toggle.
		col1.setTree(true);
		col1.setText("序号");
		col1.setWidth(60);
		col1.setMaxmumWidth(60);

		GridColumn col2 = new GridColumn(itemGrid, SWT.NONE);
		col2.setText("名称");
		col2.setWidth(150);
		col2.setWordWrap(true);

		GridColumn col3 = new GridColumn(itemGrid, SWT.CENTER);
		col3.setText("单位");
		col3.setWidth(50);

		GridColumn col4 = new GridColumn(itemGrid, SWT.RIGHT);
		col4.setText("合价");
		col4.setWidth(100);

		GridColumn col5 = new GridColumn(itemGrid, SWT.NONE);
		col5.setText("备注");
		col5.setWidth(200);
		col5.setWordWrap(true);

		// Temporary row displayed before any data load; refreshDetail's removeAll removes it.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");
		init();
	}
	private void init() {
		// With auto height on, rows can grow beyond 25 pixels when the wrapped name or remark text
		// needs more lines.
		itemGrid.setItemHeight(25);
		itemGrid.setAutoHeight(true);
	}

	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		// Always clears first, so a null project or a null result shows an empty table rather than
		// old data.
		itemGrid.removeAll();
		if(unitConstructProject == null){
			return;
		}
		List<AppraisalPrice> appraisalPriceList = appraisalPriceService.getAppraisalPriceListByProjectId(unitConstructProject.getId());
		if(appraisalPriceList == null){
			return;
		}
		for(AppraisalPrice appraisalPrice : appraisalPriceList){
			GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
			gridItem.setText(0, ObjectUtils.getObjString(appraisalPrice.getOrdCode()));
			setRowContent(gridItem, appraisalPrice);
		}
	}
	/**
	 * Indexes 1 to 4 map to the name, unit, total and remark columns; each value is converted with
	 * ObjectUtils.getObjString.
	 */
	private void setRowContent(GridItem gridItem, AppraisalPrice appraisalPrice){
		gridItem.setText(1, ObjectUtils.getObjString(appraisalPrice.getAppraisalName()));
		gridItem.setText(2, ObjectUtils.getObjString(appraisalPrice.getUnit()));
		gridItem.setText(3, ObjectUtils.getObjString(appraisalPrice.getTotal()));
		gridItem.setText(4, ObjectUtils.getObjString(appraisalPrice.getRemark()));
	}
	@Override
	protected void checkSubclass() {
	}
	@Override
	public Composite getComposite() {
		return this;
	}
}
