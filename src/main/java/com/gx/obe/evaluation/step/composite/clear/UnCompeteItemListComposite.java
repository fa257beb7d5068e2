/*
 * Shows the results of checks on non-competitive fee items in a Nebula grid with eight columns,
 * from the item number through to the required rate. Each IBoqChecker method clears the grid and
 * then refills it from the IChecker it is given. One method adds a flat list of errors, and the
 * other adds a tree of categories with their items beneath. setCheckResult fills the cells of one
 * row, and initSubCheckResult calls itself to build the numbered child rows.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.business.vo.UnCompleteCheckResult;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 
 * @ClassName: UnCompeteItemListComposite
 * @Description: 不可竞争费检查结果列表
 *
 */
public class UnCompeteItemListComposite extends Composite implements IBoqChecker {
	/**
	 * The one grid that both listing methods clear and refill, so no rows are kept from one call
	 * to the next.
	 */
	private Grid checkItemGrid;

	public UnCompeteItemListComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		checkItemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
		checkItemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		checkItemGrid.setHeaderVisible(true);
		checkItemGrid.setWordWrapHeader(true);

		// The first column is the tree column, so child rows are indented under their parent in
		// this column.
		GridColumn gridColumn = new GridColumn(checkItemGrid, SWT.NONE);
		gridColumn.setTree(true);
		gridColumn.setText("序号");//清单序号
		gridColumn.setWidth(40);
		gridColumn.setTreeIndent(10);

		gridColumn = new GridColumn(checkItemGrid, SWT.NONE);
		gridColumn.setText("名称");//清单名称
		gridColumn.setWidth(100);

		gridColumn = new GridColumn(checkItemGrid, SWT.NONE);
		gridColumn.setText("检查结果");
		gridColumn.setWidth(100);
		gridColumn.setWordWrap(true);

		gridColumn = new GridColumn(checkItemGrid, SWT.NONE);
		gridColumn.setText("取费基数说明");
		gridColumn.setWidth(150);
		gridColumn.setWordWrap(true);

		gridColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		gridColumn.setText("计算基数");
		gridColumn.setWidth(100);

		gridColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		gridColumn.setText("报出金额");
		gridColumn.setWidth(90);

		gridColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		gridColumn.setText("报出费率%");
		gridColumn.setWidth(60);

		gridColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		gridColumn.setText("规定费率%");
		gridColumn.setWidth(60);

		// init clears the rows and turns on auto height, so wrapped text in the result and
		// description columns can make a row taller.
		init();
	}

	private void init() {
		checkItemGrid.removeAll();
		checkItemGrid.setItemHeight(Constants.ROW_HIGHT);
		checkItemGrid.setAutoHeight(true);
	}

	@Override
	public void listErrorOnlyCheckDetail(IChecker check) {
		// Shows only the error list, with no tree. The number is written after setCheckResult, so
		// three errors give rows 1, 2 and 3. A null or empty list leaves the grid blank.
		checkItemGrid.removeAll();
		List<UnCompleteCheckResult> checkResultList = check.getCheckResultErrorList();
		if (checkResultList != null && checkResultList.size() > 0) {
			int i = 1;
			for (UnCompleteCheckResult checkResult : checkResultList) {
				GridItem gridItem = new GridItem(checkItemGrid, SWT.NONE);
				setCheckResult(gridItem, checkResult);
				gridItem.setText(0, i++ + "");
			}
		}
	}

	@Override
	public void listCheckDetail(IChecker check) {
		checkItemGrid.removeAll();
		List<UnCompleteCheckResult> checkResultList = check.getCheckResultDetailTreeList();
		if (checkResultList != null && checkResultList.size() > 0) {
			int i = 1;
			for (UnCompleteCheckResult checkResult : checkResultList) {
				GridItem gridItem = new GridItem(checkItemGrid, SWT.NONE);
				// Top-level rows are category headers on a teal background, numbered from 1 by
				// NumericChineseUtils.getChinese.
				gridItem.setText(0, NumericChineseUtils.getChinese(i) + "");
				gridItem.setBackground(SWTResourceManager.getColor(70, 180, 180));
				// With eight columns, the name cell spans six more, so it covers columns 1 to 7
				// and the category row shows no figures.
				gridItem.setColumnSpan(1, checkItemGrid.getColumnCount() - 2);
				gridItem.setText(1, checkResult.getName());
				// Passing false means the category's children are numbered 1, 2 and so on, with no
				// prefix from the category.
				initSubCheckResult(checkResult, gridItem, false);
				i++;
			}
		}
	}

	/**
	 * Expands the parent and adds one child row per child entry, then recurses with getParentNo
	 * set to true. Deeper rows take their parent's number as a prefix, so the third child of row
	 * "2" becomes "2.3" and its first child becomes "2.3.1". An entry with a null or empty child
	 * list adds nothing.
	 */
	private void initSubCheckResult(UnCompleteCheckResult checkResult, GridItem parentItem, boolean getParentNo) {
		List<UnCompleteCheckResult> checkResultList = checkResult.getChildList();
		if (checkResultList != null && checkResultList.size() > 0) {
			parentItem.setExpanded(true);
			int index = 1;
			for (UnCompleteCheckResult childCheckResult : checkResultList) {
				GridItem gridItem = new GridItem(parentItem, SWT.NONE);
				if (getParentNo) {
					gridItem.setText(0, parentItem.getText(0) + "." + index++);
				} else {
					gridItem.setText(0, index++ + "");
				}
				setCheckResult(gridItem, childCheckResult);

				initSubCheckResult(childCheckResult, gridItem, true);
			}
		}
	}

	private void setCheckResult(GridItem gridItem, UnCompleteCheckResult result) {
		gridItem.setText(1, ObjectUtils.getObjString(result.getName()));
		gridItem.setText(3, ObjectUtils.getObjString(result.getCalculateRemark()));
		gridItem.setText(4, ObjectUtils.getObjString(result.getCalculate()));
		gridItem.setText(5, ObjectUtils.getObjString(result.getPrice()));
		gridItem.setText(6, ObjectUtils.getObjString(result.getRate()));
		gridItem.setText(7, ObjectUtils.getObjString(result.getBaseRate()));
		gridItem.setText(8, ObjectUtils.getObjString(result.getOpinion()));

		// A reasonable result shows the opinion in dark green. Otherwise every "=" becomes "≠" and
		// the text is shown in red, so "a=b" reads "a≠b".
		if (result.isReasonable()) {
			gridItem.setText(2, result.getOpinion());
			gridItem.setForeground(2, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		} else {
			gridItem.setText(2, ObjectUtils.getObjString(result.getOpinion()).replace("=", "≠"));
			gridItem.setForeground(2, SWTResourceManager.getColor(SWT.COLOR_RED));
		}
	}

	/**
	 * This empty override lets SWT accept a subclass of Composite, which the default checkSubclass
	 * would reject.
	 */
	@Override
	protected void checkSubclass() {
	}
}
