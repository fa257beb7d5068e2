/*
 * Shows the rates table lines for one unit project in a grid, as one IDwgcDetail view among
 * others. refreshDetail clears the grid, loads rate lines through a RatesTableService shared by
 * all instances, and writes a header row followed by one row per line. Each line's fee is derived
 * as base times rate divided by 100, and the header's fee cell shows the project's stored safety
 * fee above the sum of these derived fees, so the two can be compared.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.RatesTable;
import com.gx.obe.web.service.boq.RatesTableService;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 投标单位：计价表：安全、文明施工费.
 */
public class RateAQWMSGFItemListComposite extends Composite implements IDwgcDetail {

	/** 报价信息. */
	private Grid itemGrid;
	
	/**
	 * Static, so every instance of this composite uses one service object.
	 */
	private static RatesTableService ratesTableService = new RatesTableService();

	
	public RateAQWMSGFItemListComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(RateAQWMSGFItemListComposite.class);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		itemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);
		
		{	// 序号
			final GridColumn sortNumColumn = new GridColumn(itemGrid, SWT.CENTER);
			sortNumColumn.setText("序号");
			sortNumColumn.setWidth(60);
			// Caps the sequence column so resizing cannot widen it past 60.
			sortNumColumn.setMaxmumWidth(60);
		}
		{	// 名称
			final GridColumn nameColumn = new GridColumn(itemGrid, SWT.NONE);
			nameColumn.setText("计价依据");
			nameColumn.setWidth(250);
		}
		{	// 取费基数
			final GridColumn baseColumn = new GridColumn(itemGrid, SWT.RIGHT);
			baseColumn.setText("取费基数");
			baseColumn.setWidth(80);
		}
		{	// 费率
			final GridColumn rateColumn = new GridColumn(itemGrid, SWT.CENTER);
			rateColumn.setText("费率");
			rateColumn.setWidth(50);
		}
		{	// 费用
			final GridColumn feeColumn = new GridColumn(itemGrid, SWT.RIGHT);
			feeColumn.setText("费用");
			feeColumn.setWidth(50);
			// Word wrap lets the header row show its two-line fee text in this narrow column.
			feeColumn.setWordWrap(true);
		}
		{	// 备注
			final GridColumn remarkColumn = new GridColumn(itemGrid, SWT.NONE);
			remarkColumn.setText("备注");
			remarkColumn.setWidth(150);
		}
		init();
	}
	
	private void init(){
		itemGrid.setItemHeight(25);//行高
		// Auto height lets rows grow beyond 25 pixels when the fee cell wraps onto two lines.
		itemGrid.setAutoHeight(true);
	}
	
	/**
	 * 刷新单位工程明细表.
	 */
	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		itemGrid.removeAll();
		// A null project leaves the grid empty.
		if(unitConstructProject == null) {
			return;
		}
		// Rows are selected by tender, supplier and unit project ids plus the code "01";
		// RateGFItemListComposite passes "00" to the same call.
		List<RatesTable> allBillTableList = ratesTableService.getRatesTableList(
				unitConstructProject.getTenderId(),
				unitConstructProject.getSupplierId(),
				unitConstructProject.getId(),
				"01");
		if(allBillTableList == null) {
			return ;
		}
		// 安全、文明施工费合计（按工程总造价）：
		final GridItem qtxmhjItem = new GridItem(itemGrid, SWT.NONE);
		// Header row carrying the project name and the fee comparison; it has no sequence number.
		qtxmhjItem.setText(0, "");
		qtxmhjItem.setText(1, ObjectUtils.getObjString(unitConstructProject.getProjectName()) + "（工程总造价（不包括安全生产、文明施工费和税金））");
		// Widens the name cell across the neighbouring columns, since the header row has no base
		// or rate of its own.
		qtxmhjItem.setColumnSpan(1, 2);
		{	// 费用
			BigDecimal totalFeesValue = BigDecimal.ZERO;	// 费用合计
			
			int index = 1;
			for(RatesTable ratesTable : allBillTableList) {
				final GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
				gridItem.setText(0, String.valueOf(index++));
				gridItem.setText(1, ObjectUtils.getObjString(ratesTable.getName()));	// 计价依据
				gridItem.setText(2, NumberFormatUtils.format(ratesTable.getBasePrice()));	// 取费基数
				gridItem.setText(3, NumberFormatUtils.format(ratesTable.getRate()) + "%");	// 费率
				// Rate is a percentage: base 200000 with rate 1.5 gives 200000 × 1.5 / 100 = 3000.
				BigDecimal feesValue =  BigDecimalUtils.div(BigDecimalUtils.mul(ratesTable.getBasePrice(), ratesTable.getRate()), new BigDecimal(100));
				totalFeesValue = BigDecimalUtils.add(totalFeesValue, feesValue);
				gridItem.setText(4, NumberFormatUtils.format(feesValue))	;	// 费用
				gridItem.setText(5, ObjectUtils.getObjString(ratesTable.getRemark()));	// 备注
			}
			// The stored safety fee is on the first line and the recomputed sum on the second,
			// joined with a CRLF.
			qtxmhjItem.setText(4, NumberFormatUtils.format(unitConstructProject.getSafeFee()) + "\r\n"
					+ NumberFormatUtils.format(totalFeesValue));		// 费用
		}
	}
	

	@Override
	public Composite getComposite() {
		// Lets IDwgcDetail callers place this view as a widget.
		return this;
	}

	@Override
	protected void checkSubclass() {
	}

}
