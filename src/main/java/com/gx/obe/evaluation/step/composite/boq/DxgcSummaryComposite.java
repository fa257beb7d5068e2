/*
 * Shows one single project and its unit projects in a two-level Nebula Grid of cost totals. The
 * listener built in init passes each selection to refreshProjectSumGrid, which rebuilds the grid
 * from scratch. A non-null project becomes one expanded root row labelled "一", with its name plus
 * "汇总". Each unit project in its child list becomes a child row numbered from 1. Total, safety fee
 * and law fee are shown as plain strings, while taxes, equipment, self-supply and appraisal fees
 * go through NumberFormatUtils.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 单项工程汇总类
 */
public class DxgcSummaryComposite extends Composite {
	private Grid projectSumGrid;
	/**
	 * Created in init and returned by getListener; setListener replaces it, and the replacement no
	 * longer refreshes this grid.
	 */
	private DxgcSelectListener listener;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DxgcSummaryComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(DxgcSummaryComposite.class);
		this.setLayout(new FillLayout(SWT.HORIZONTAL));

		projectSumGrid = new Grid(this, SWT.H_SCROLL | SWT.V_SCROLL);
		projectSumGrid.setHeaderVisible(true);

		GridColumn sortNumColumn = new GridColumn(projectSumGrid, SWT.CENTER);
		sortNumColumn.setText("序号");
		sortNumColumn.setWidth(50);
		sortNumColumn.setMaxmumWidth(60);

		GridColumn nameColumn = new GridColumn(projectSumGrid, SWT.NONE);
		nameColumn.setText("名称");
		nameColumn.setWidth(200);
		nameColumn.setWordWrap(true);

		GridColumn totalColumn = new GridColumn(projectSumGrid, SWT.RIGHT);
		totalColumn.setText("总价(元)");
		totalColumn.setWidth(50);

		GridColumn safeFeeColumn = new GridColumn(projectSumGrid, SWT.RIGHT);
		safeFeeColumn.setText("安全文明施工费(元)");
		safeFeeColumn.setWidth(80);

		GridColumn lawFeeColumn = new GridColumn(projectSumGrid, SWT.RIGHT);
		lawFeeColumn.setText("规费(元)");
		lawFeeColumn.setWidth(50);

		GridColumn gridColumn_tax = new GridColumn(projectSumGrid, SWT.RIGHT);
		gridColumn_tax.setText("税金(元)");
		gridColumn_tax.setWidth(60);
		gridColumn_tax.setWordWrap(true);

		GridColumn gridColumn_equipmentFee = new GridColumn(projectSumGrid, SWT.RIGHT);
		gridColumn_equipmentFee.setText("设备费(元)");
		gridColumn_equipmentFee.setWidth(60);

		GridColumn gridColumn_selfSupplyFee = new GridColumn(projectSumGrid, SWT.RIGHT);
		gridColumn_selfSupplyFee.setText("甲供材料设备费(元)");
		gridColumn_selfSupplyFee.setWidth(80);

		GridColumn appraisalColumn = new GridColumn(projectSumGrid, SWT.RIGHT);
		appraisalColumn.setText("暂估价(元)");
		appraisalColumn.setWidth(50);

		// Shown only until the first refresh, which removes all rows.
		GridItem gridItem = new GridItem(projectSumGrid, SWT.NONE);
		gridItem.setText("New Row");

		// 初始化
		init();
	}

	private void init() {
		projectSumGrid.setItemHeight(Constants.ROW_HIGHT);
		projectSumGrid.setEvenBackground(ColorConstants.ENENT_LINE_COLOR);
		// Even rows get ENENT_LINE_COLOR so long lists are easier to read across columns.
		projectSumGrid.setShowEvenBackground(true);
		// Lets rows grow for the word-wrapped name and tax columns.
		projectSumGrid.setAutoHeight(true);

		listener = new DxgcSelectListener() {
			@Override
			public void select(TenderProjectEntity tenderProject, Supplier supplier, ConstructProject singleConstruction) {
				refreshProjectSumGrid(tenderProject, supplier, singleConstruction);
			}
		};

	}

	private void refreshProjectSumGrid(TenderProjectEntity tenderProject, Supplier supplier,
			ConstructProject singleConstruction) {
		// Cleared on every call, so a null project leaves the grid empty.
		projectSumGrid.removeAll();
		if (singleConstruction != null) {
			GridItem dxgcItem = new GridItem(projectSumGrid, SWT.NONE);
			// Expanded so the unit-project rows appear without a click.
			dxgcItem.setExpanded(true);
			dxgcItem.setText(0, "一");
			dxgcItem.setText(1, new StringBuilder(String.valueOf(ObjectUtils.getObjString(singleConstruction.getProjectName())))
					.append("汇总").toString());
			// Columns 2 to 4 use getObjString, so these values are shown without the number
			// formatting applied to columns 5 to 8.
			dxgcItem.setText(2, ObjectUtils.getObjString(singleConstruction.getTotal()));
			dxgcItem.setText(3, ObjectUtils.getObjString(singleConstruction.getSafeFee()));
			dxgcItem.setText(4, ObjectUtils.getObjString(singleConstruction.getLawFee()));
			dxgcItem.setText(5, NumberFormatUtils.format(singleConstruction.getTaxes()));
			dxgcItem.setText(6, NumberFormatUtils.format(singleConstruction.getEquipmentFee()));
			dxgcItem.setText(7, NumberFormatUtils.format(singleConstruction.getSelfSupplyFee()));
			dxgcItem.setText(8, NumberFormatUtils.format(singleConstruction.getAppraisal()));

			List<ConstructProject> unitConstructionList = singleConstruction.getChildProjectList();
			// A null child list yields only the summary row.
			if (unitConstructionList != null) {
				int index = 1;
				for (ConstructProject unitConstruction : unitConstructionList) {
					GridItem dwgcItem = new GridItem(dxgcItem, SWT.NONE);
					// Numbering restarts at 1 on each refresh; for example, three unit projects
					// give child rows 1, 2 and 3 under "一".
					dwgcItem.setText(0, new StringBuilder(String.valueOf(index++)).toString());
					dwgcItem.setText(1, ObjectUtils.getObjString(unitConstruction.getProjectName()));
					dwgcItem.setText(2, ObjectUtils.getObjString(unitConstruction.getTotal()));
					dwgcItem.setText(3, ObjectUtils.getObjString(unitConstruction.getSafeFee()));
					dwgcItem.setText(4, ObjectUtils.getObjString(unitConstruction.getLawFee()));
					dwgcItem.setText(5, NumberFormatUtils.format(unitConstruction.getTaxes()));
					dwgcItem.setText(6, NumberFormatUtils.format(unitConstruction.getEquipmentFee()));
					dwgcItem.setText(7, NumberFormatUtils.format(unitConstruction.getSelfSupplyFee()));
					dwgcItem.setText(8, NumberFormatUtils.format(unitConstruction.getAppraisal()));
				}
			}
			// Width fitting runs only when a project was shown, and only for the sequence column.
			projectSumGrid.resizeColumnWidth(0);
		}
	}

	public DxgcSelectListener getListener() {
		return listener;
	}

	public void setListener(DxgcSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * select hands this view the chosen single project together with its tender project and
	 * supplier.
	 */
	public static interface DxgcSelectListener {
		/**
		 * 单项工程选择
		 * 
		 * @param tenderProject
		 * @param supplier
		 * @param singleConstruction
		 */
		void select(TenderProjectEntity tenderProject, Supplier supplier, ConstructProject singleConstruction);
	}
}
