/*
 * Shows the cost table of one unit project as a tree in a Nebula Grid, with columns for sequence,
 * name, calculation base, rate and amount. refreshDetail clears the grid and fetches the top-level
 * summaries with their children from ProjectSummaryService. Each summary becomes a row filled by
 * setRowContent, and initChildDayWorks then nests its children below it by recursion. Top-level
 * rows show the summary's own code, and deeper rows are numbered by their place among their
 * siblings.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.boq.ConstructProject;
import com.gx.obe.web.entity.boq.ProjectSummary;
import com.gx.obe.web.service.boq.ProjectSummaryService;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 费用表构成
 */
public class CostTableComposite extends Composite implements IDwgcDetail {
	private Grid itemGrid;

	/**
	 * One service per view; it is used only by refreshDetail to load the summary tree of the given
	 * project.
	 */
	private ProjectSummaryService projectSummaryService = new ProjectSummaryService();

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public CostTableComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(CostTableComposite.class);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		itemGrid = new Grid(this, SWT.H_SCROLL | SWT.V_SCROLL);
		itemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		itemGrid.setHeaderVisible(true);

		GridColumn seqColumn = new GridColumn(itemGrid, SWT.CENTER);
		seqColumn.setText("序号");
		seqColumn.setWidth(60);
		seqColumn.setMaxmumWidth(60);

		GridColumn nameColumn = new GridColumn(itemGrid, SWT.NONE);
		nameColumn.setText("名称");
		nameColumn.setWidth(150);
		nameColumn.setWordWrap(true);
		
		GridColumn baseColumn = new GridColumn(itemGrid, SWT.LEFT);
		baseColumn.setText("计算基数");
		baseColumn.setWidth(150);
		baseColumn.setWordWrap(true);

		GridColumn rateColumn = new GridColumn(itemGrid, SWT.RIGHT);
		rateColumn.setText("费率（%）");
		rateColumn.setWidth(20);
		
		GridColumn amountColumn = new GridColumn(itemGrid, SWT.RIGHT);
		amountColumn.setText("金额（元）");
		amountColumn.setWidth(50);

		// Until refreshDetail runs, the grid shows just this single "New Row" item; the first
		// refresh removes it.
		GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
		gridItem.setText("New Row");

		// 初始化
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		itemGrid.setItemHeight(Constants.ROW_HIGHT);
		// Auto height lets a row grow when the word-wrapped name or calculation-base text spans
		// several lines; ROW_HIGHT is the base height.
		itemGrid.setAutoHeight(true);
	}

	/**
	 * 刷新费用表构成详情
	 */
	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		// Everything is cleared first, so a null project, or a null list from the service, leaves
		// an empty grid rather than stale rows.
		itemGrid.removeAll();
		if (unitConstructProject != null) {
			List<ProjectSummary> topProjectSummaryList = projectSummaryService
					.getProjectSummaryAndChildList(unitConstructProject.getId());
			if (topProjectSummaryList != null) {
				for (ProjectSummary projectSummary : topProjectSummaryList) {
					GridItem gridItem = new GridItem(itemGrid, SWT.NONE);
					// Only top-level rows take the stored summary code as their sequence text;
					// child rows get generated numbers instead.
					gridItem.setText(0, ObjectUtils.getObjString(projectSummary.getSummaryCode()));
					setRowContent(gridItem, projectSummary);
					// Passes false so that direct children are numbered 1, 2, 3 and not prefixed
					// with the top row's code.
					initChildDayWorks(gridItem, projectSummary, false);
				}
			}
		}
		// Runs after every rebuild, including the empty case, so widths follow the current
		// content.
		itemGrid.resizeColumnWidth();
	}

	/**
	 * 添加子项
	 * 
	 * @param parentItem
	 * @param dayWorks
	 * @param useParentNo
	 */
	private void initChildDayWorks(GridItem parentItem, ProjectSummary dayWorks, boolean useParentNo) {
		// A summary with a null or empty child list stays a collapsed leaf; the recursion stops
		// here.
		List<ProjectSummary> appraisalPriceList = dayWorks.getChildList();
		if (appraisalPriceList == null || appraisalPriceList.size() <= 0) {
			return;
		}
		// Expanded so nested rows are visible without the user opening each level.
		parentItem.setExpanded(true);
		int index = 1;
		for (ProjectSummary childDayWorks : appraisalPriceList) {
			GridItem gridItem = new GridItem(parentItem, SWT.NONE);
			if (useParentNo) {
				// Deeper levels prefix the parent's text; for example, the second child of row "2"
				// becomes "2.2", and its first child becomes "2.2.1".
				gridItem.setText(0, new StringBuilder(String.valueOf(parentItem.getText(0))).append(".").append(index++).toString());
			} else {
				gridItem.setText(0, new StringBuilder(String.valueOf(index++)).toString());
			}

			setRowContent(gridItem, childDayWorks);
			// Recurses with true, so every level below the first carries the dotted parent number.
			initChildDayWorks(gridItem, childDayWorks, true);
		}
	}

	/**
	 * 设置明细表列内容
	 * 
	 * @param gridItem
	 * @param appraisalPrice
	 */
	private void setRowContent(GridItem gridItem, ProjectSummary appraisalPrice) {
		gridItem.setText(1, ObjectUtils.getObjString(appraisalPrice.getSummaryName()));
		gridItem.setText(2, ObjectUtils.getObjString(appraisalPrice.getFormula()));
		// Rate and amount are numbers run through NumberFormatUtils, while name and formula are
		// plain strings from getObjString.
		gridItem.setText(3, NumberFormatUtils.format(appraisalPrice.getRate()));
		gridItem.setText(4, NumberFormatUtils.format(appraisalPrice.getTotal()));
	}

	/**
	 * Returns itself so the host view can put this widget on top of its StackLayout.
	 */
	@Override
	public Composite getComposite() {
		return this;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
