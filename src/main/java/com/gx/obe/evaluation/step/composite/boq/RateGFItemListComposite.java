/*
 * Shows the per-trade rates table lines for one unit project in a five-column grid, as one
 * IDwgcDetail view. refreshDetail clears the grid, fetches lines through a static
 * RatesTableService shared by all instances, and writes a header row followed by one row per line.
 * Each line's fee is derived as base times rate divided by 100, and the header row's fee cell
 * shows the project's stored law fee above the sum of those derived fees.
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
 * 投标单位：计价表：各专业费.
 */
public class RateGFItemListComposite extends Composite implements IDwgcDetail {

	/** 报价信息. */
	private Grid itemGrid;
	
	/**
	 * Static, so all instances share one service object.
	 */
	private static RatesTableService ratesTableService = new RatesTableService();

	
	public RateGFItemListComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(RateGFItemListComposite.class);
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
			sortNumColumn.setMaxmumWidth(60);
		}
		{	// 专业
			final GridColumn nameColumn = new GridColumn(itemGrid, SWT.NONE);
			nameColumn.setText("专业");
			nameColumn.setWidth(200);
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
			// Word wrap together with auto height in init lets the header row show both fee
			// figures on separate lines.
			feeColumn.setWordWrap(true);
		}
		init();
	}
	
	private void init(){
		itemGrid.setItemHeight(25);//行高
		itemGrid.setAutoHeight(true);
	}

	
	/**
	 * 刷新单位工程明细表.
	 */
	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		itemGrid.removeAll();
		// With no project the grid stays empty.
		if(unitConstructProject == null) {
			return;
		}
		// Same query as the safety fee view, differing only in the code "00" passed last.
		List<RatesTable> allBillTableList = ratesTableService.getRatesTableList(
				unitConstructProject.getTenderId(),
				unitConstructProject.getSupplierId(),
				unitConstructProject.getId(),
				"00");
		if(allBillTableList == null) {
			return ;
		}
		// 各专业费合计（人工费+机械费）：
		final GridItem qtxmhjItem = new GridItem(itemGrid, SWT.NONE);
		// Header row without a sequence number, labelled with the project name followed by
		// (人工费+机械费).
		qtxmhjItem.setText(0, "");
		qtxmhjItem.setText(1, ObjectUtils.getObjString(unitConstructProject.getProjectName()) + "（人工费+机械费）");
		// Spans the name cell over the following columns, leaving the fee cell at index 4 for the
		// totals.
		qtxmhjItem.setColumnSpan(1, 2);
		{	// 费用
			BigDecimal totalFeesValue = BigDecimal.ZERO;	// 费用合计
			
			int index = 1;
			for(RatesTable ratesTable : allBillTableList) {
				final GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
				gridItem.setText(0, String.valueOf(index++));
				gridItem.setText(1, ObjectUtils.getObjString(ratesTable.getName()));	// 专业
				gridItem.setText(2, NumberFormatUtils.format(ratesTable.getBasePrice()));	// 取费基数
				gridItem.setText(3, NumberFormatUtils.format(ratesTable.getRate()) + "%");	// 费率
				// Fee is a percentage of the base: base 50000 with rate 2 gives 50000 × 2 / 100 =
				// 1000, which is also added to the running total.
				BigDecimal feesValue =  BigDecimalUtils.div(BigDecimalUtils.mul(ratesTable.getBasePrice(), ratesTable.getRate()), new BigDecimal(100));
				totalFeesValue = BigDecimalUtils.add(totalFeesValue, feesValue);
				gridItem.setText(4, NumberFormatUtils.format(feesValue))	;	// 费用
				gridItem.setText(5, ObjectUtils.getObjString(ratesTable.getRemark()));	// 备注
			}
			// The stored law fee on the first line and the recomputed total on the second allow a
			// direct comparison.
			qtxmhjItem.setText(4, NumberFormatUtils.format(unitConstructProject.getLawFee()) + "\r\n"
					+ NumberFormatUtils.format(totalFeesValue));		// 费用
		}
	}

	@Override
	public Composite getComposite() {
		return this;
	}

	@Override
	protected void checkSubclass() {
	}

}
