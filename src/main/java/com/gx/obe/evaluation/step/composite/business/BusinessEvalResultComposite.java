/*
 * Renders the business evaluation result table: a header row, then one row per bidder. Each bidder
 * row shows the evaluation price, the shared base price, the deviation percentage, the score and
 * the rank. refresh stores the project, rule, base price and result list, then rebuilds the KTable
 * from scratch. The table model fills each cell on demand through content and alignment callbacks
 * that read those stored fields. The list order is the display order of the rows.
 */
package com.gx.obe.evaluation.step.composite.business;

import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.entity.BusinessEvalResult;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.RowHeightRender;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BusinessEvalResultComposite extends Composite {
	private KTable resultTable;
	private TenderProjectEntity tenderProject;
	private TenderProjectRuleEntity projectRule;
	/**
	 * A single base price shared by every bidder row; each row repeats it in the base price
	 * column.
	 */
	private BigDecimal basePrice;
	private List<BusinessEvalResult> businessEvalResultList; 

	public BusinessEvalResultComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 0;
		gl_evaluationTableComposite.marginWidth = 0;
		setLayout(gl_evaluationTableComposite);
		GridData gd_evaluationTableComposite = new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1);
		gd_evaluationTableComposite.minimumHeight = 200;
		setLayoutData(gd_evaluationTableComposite);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}
	
	/**
	 * tenderProject, projectRule and businessEvalResultList must not be null, because the rebuild
	 * and its callbacks dereference them.
	 */
	public void refresh(TenderProjectEntity tenderProject, TenderProjectRuleEntity projectRule, BigDecimal basePrice, List<BusinessEvalResult> businessEvalResultList) {
		this.tenderProject = tenderProject;
		this.projectRule = projectRule;
		this.basePrice = basePrice;
		this.businessEvalResultList = businessEvalResultList;
		refreshTableComposite();
	}

	private void refreshTableComposite() {
		// Without disposing the old table, each refresh would add another KTable beneath the
		// previous one in this composite's layout.
		if(resultTable != null){
			resultTable.dispose();
		}
		
		resultTable = new KTable(this, 1073809152);
		resultTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL,true, true, 1, 1));
		
		// The bidder label depends on the tender type and is looked up through I18N; the header
		// cell appends "名称" to it.
		final String supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
		
		// Count of header rows. Data row r maps to list index r - headRow, so table row 1 shows
		// element 0 of the list.
		final int headRow = 1; 
		
		//各主列定义
		final int bidNameCol = 0;			//投标人名称列
		final int bidPriceCol = 1;			//经评审的投标价格列
		final int basePriceCol = 2;			//基准价格列
		final int differenceCol = 3;		//偏差百分比列
		final int scoreCol = 4;				//得分列
		final int sortNoCol = 5;		//排名列
		
		// The data row count comes from the list size, so the table is rebuilt whenever the list
		// changes.
		CommonKtableCModel tableModel = new CommonKtableCModel(resultTable, headRow, 1, businessEvalResultList.size(), 5);
		tableModel.setColumnWidth(0, 400);
		tableModel.setColumnWidth(1, 40);
		tableModel.setColumnWidth(2, 40);
		tableModel.setColumnWidth(3, 40);
		tableModel.setColumnWidth(4, 40);
		tableModel.setColumnWidth(5, 40);
		
		tableModel.setRowHeightRender(new RowHeightRender() {
			public int receiveRowHeight(int row) {
				return Constants.ROW_HIGHT;
			}
		});
		
		//处理数字列, 按实际投标单位个数跨行
		tableModel.addRowSpan(1, 2, businessEvalResultList.size());	
		
		tableModel.setCellContentRender(new CellContentRender() {
			public Object receiveContent(int row, int col) {
				if(row < headRow){		//处理表头
					switch (col) {
					case bidNameCol:
						return supplierName.concat("名称");
					case bidPriceCol:
						// The price unit from the rule appears in both price headers and is also
						// passed to MoneyUtils, so headings and values use the same unit.
						return "评标价（" + projectRule.getEvalPriceUnit() + "）";
					case basePriceCol:
						return "基准价（" + projectRule.getEvalPriceUnit() + "）";
					case differenceCol:
						return "偏差百分比（%）";
					case scoreCol:
						return "得分";
					case sortNoCol:
						return "排名";
					default:
						return "";
					}
				}else{					//处理表格内容
					BusinessEvalResult businessEvalResult = businessEvalResultList.get(row - headRow);
					switch (col) {
					case bidNameCol:		//处理 投标人名称列
						return ObjectUtils.getObjString(businessEvalResult.getSupplierName());
					case bidPriceCol:		//处理 经评审的投标价格列
						return MoneyUtils.getMoneyFormatByUnit(businessEvalResult.getEvaluationPrice(), projectRule.getEvalPriceUnit());
					case basePriceCol:		//处理基准价格列
						return MoneyUtils.getMoneyFormatByUnit(basePrice, projectRule.getEvalPriceUnit());
					case differenceCol:		//处理 偏差百分比列
						// Deviation is rounded to 2 decimal places; the score uses the number of
						// places that the rule's getScoreRoundIntVal returns.
						return ObjectUtils.getObjString(BigDecimalUtils.round(businessEvalResult.getDeviationRate(), 2));
					case scoreCol:			//处理 得分列
						return ObjectUtils.getObjString(BigDecimalUtils.round(businessEvalResult.getScore(), projectRule.getScoreRoundIntVal()));
					case sortNoCol:			//处理排名列
						// Integer.MAX_VALUE marks a result with no rank, and such a result shows a
						// blank cell instead of a number.
						return (businessEvalResult.getSortNo() == Integer.MAX_VALUE ? "" : ObjectUtils.getObjString(businessEvalResult.getSortNo()));
					default:
						return "";
					}
				}
			}
		});
		
		tableModel.setCellAlignmentRender(new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				// Header cells share one alignment value; data cells pick one per column, and the
				// two price columns share the same value.
				if(row < headRow){
					return 55;
				}
				switch(col){
					case bidNameCol:
						return 49;
					case bidPriceCol:
						return 52;
					case basePriceCol:
						return 52;
					case differenceCol:
						return 55;
					case scoreCol:
						return 55;
					case sortNoCol:
						return 55;
					default:
						return 55;
				}
			}
		});
		
		// The model is attached before refresh so the table paints from the new callbacks.
		// layout() then gives the newly created table its share of the composite.
		resultTable.setModel(tableModel);
		resultTable.refresh();
		layout();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
