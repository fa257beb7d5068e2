/*
 * Shows a read-only KTable that summarises each supplier's business evaluation. It has a header
 * row, then one row per BusinessSummariseResult with the supplier name, one verdict column per
 * expert, a statistic column and a conclusion column. refresh stores the project, experts and
 * results in fields and rebuilds the whole table. The anonymous renderers read those fields each
 * time KTable asks for a cell, so the lists must not change while the table is shown.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.entity.BusinessSummariseResult;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.RowHeightRender;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BusinessSummariseResultComposite extends Composite {

	private KTable resultTable;
	private TenderProjectEntity tenderProject;
	private List<Expert> expertList;
	private List<BusinessSummariseResult> summariseResultList;
	
	/**
	 * Fills its parent's grid cell with no margins and asks for at least 200 pixels of height; the
	 * table itself is only created in refresh.
	 */
	public BusinessSummariseResultComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 0;
		gl_evaluationTableComposite.marginWidth = 0;
		this.setLayout(gl_evaluationTableComposite);
		GridData gd_evaluationTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_evaluationTableComposite.minimumHeight = 200;
		this.setLayoutData(gd_evaluationTableComposite);
		
		this.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
	}

	@Override
	protected void checkSubclass() {}

	/**
	 * All three arguments must be non-null, because the rebuild reads the project's tender type
	 * and the sizes of both lists.
	 */
	public void refresh(TenderProjectEntity tenderProject,
			List<Expert> expertList, List<BusinessSummariseResult> summariseResultList) {
		this.tenderProject = tenderProject;
		this.expertList = expertList;
		this.summariseResultList = summariseResultList;

		refreshTableComposite();
	}

	private void refreshTableComposite() {
		// The old table is disposed first so this single-column grid holds one table; otherwise
		// each refresh would stack another one below it.
		if (resultTable != null) {
			resultTable.dispose();
		}
		
		resultTable = new KTable(this, 1073809152);
		resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// The first header is looked up by tender type, so its wording follows the project.
		final String supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
		
		int headRow = 1;
		// There is one header row plus one row per result, and the column count is two more than
		// the number of experts.
		final CommonKtableCModel tableModel = new CommonKtableCModel(resultTable, 1, headRow, summariseResultList.size(), 2 + expertList.size());
		int supplierNameCol = 0;
		// Both trailing columns come from the model's column count, so they stay last however many
		// experts there are.
		final int statisticResultCol = tableModel.getColCount() - 2;
		final int summariseResultCol = tableModel.getColCount() - 1;

		tableModel.setColumnWidth(0, 500);
		// Experts take columns 1 to n; for example, with 3 experts, columns 1, 2 and 3 each get a
		// width of 50.
		for(int i=1;i<=expertList.size();i++){
			tableModel.setColumnWidth(supplierNameCol + i, 50);
		}
		tableModel.setColumnWidth(statisticResultCol, 100);
		tableModel.setColumnWidth(summariseResultCol, 50);
		
		tableModel.setRowHeightRender(new RowHeightRender() {
			@Override
			public int receiveRowHeight(int row) {
				return Constants.ROW_HIGHT;
			}
		});
		
		tableModel.setCellContentRender(new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// Rows below headRow form the header; since headRow is 1, data row r reads list
				// index r - 1, so row 1 shows the first result.
				if (row < headRow) {
					if (col == 0) {
						return supplierName;
					} else if (col > 0 && col < expertList.size() + 1) {
						return expertList.get(col - 1).getUserName();
					} else if (col == statisticResultCol) {
						return "统计";
					} else if (col == summariseResultCol) {
						return "结论";
					}
				} else {
					BusinessSummariseResult summariseResult = summariseResultList.get(row - 1);
					if (col == 0) {
						return summariseResult.getSupplierName();
					} if (col > 0 && col < expertList.size() + 1) {
						// The cell is looked up by expert id, so the column order follows
						// expertList and not the order inside the result.
						return summariseResult.getExpertResultStr(expertList.get(col - 1).getId());
					} else if (col == statisticResultCol) {
						return summariseResult.getStatisticResult();
					} else if (col == summariseResultCol) {
						return summariseResult.getSummariseResultStr();
					}
				}
				return "";
			}
		});
		
		// 55: horizontally and vertically centered, 49: left aligned and vertically centered
		tableModel.setCellAlignmentRender(new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (row < headRow) {
					return 55;
				} else if (col == 0) {
					return 49;
				} if (col > 0 && col < expertList.size() + 1) {
					return 55;
				} else if (col == statisticResultCol) {
					return 49;
				} else if (col == summariseResultCol) {
					return 55;
				}
				return 55;
			}
		});
		
		tableModel.setCellForegroundRender(new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				// Only the codes "02" (red) and "01" (dark green) in expert and conclusion cells
				// get a colour; every other cell returns null and keeps the table's default
				// colour.
				if (row >= headRow) {
					BusinessSummariseResult summariseResult = summariseResultList.get(row - 1);
					if (col > 0 && col < expertList.size() + 1) {
						String expertResult = summariseResult
								.getExpertResultMap().get(
										expertList.get(col - 1).getId());
						if ("02".equals(expertResult)) {
							return SWTResourceManager.getColor(SWT.COLOR_RED);
						} else if ("01".equals(expertResult)) {
							return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						}
					} else if (col == summariseResultCol) {
						String result = summariseResult.getSummariseResult();
						if ("02".equals(result)) {
							return SWTResourceManager.getColor(SWT.COLOR_RED);
						} else if ("01".equals(result)) {
							return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
						}
					}
				}
				return null;
			}
		});
		
		// The model is attached before refresh, and layout() then places the new table, which was
		// created after the last layout.
		resultTable.setModel(tableModel);
		resultTable.refresh();
		
		layout();
	}
	
}
