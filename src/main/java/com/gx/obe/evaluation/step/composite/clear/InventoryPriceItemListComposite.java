/*
 * Shows unit-price check results for bill-of-quantities items in a ten-column Nebula Grid. A
 * caller passes an IChecker to listCheckDetail for a tree view or to listErrorOnlyCheckDetail for
 * a flat list. Both methods clear the grid, store the checker's EvaluationStep in a field, and
 * then fill rows through setCheckResult. The tree view adds a teal group row for each top-level
 * result and recurses through child lists with initSubCheckResult. setCheckResult reads the stored
 * step to choose gradient colours, so the field has to be set before any row is filled, and both
 * list methods do that first.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.business.vo.InventoryPriceCheckResult;
import com.gx.obe.common.widget.utils.ColorUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.swtdesigner.SWTResourceManager;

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
 * @类功能说明：单价项目清单检查明细Composite
 */
public class InventoryPriceItemListComposite extends Composite implements IBoqChecker {
	/**
	 * 项目清单检查明细表
	 */
	private Grid checkItemGrid;
	/**
	 * Step of the checker passed most recently to a list method. setCheckResult reads its
	 * parameters as colour thresholds; while it is null, normal rows keep plain dark green.
	 */
	private EvaluationStep evaluationStep;

	/**
	 * setCheckResult writes cells by position: 0 number, 1 code, 2 name, 3 result, 4 unit, 5
	 * quantity, 6 price, 7 compare price, 8 difference, 9 difference rate. Adding or reordering
	 * columns means changing those indexes too.
	 */
	public InventoryPriceItemListComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		checkItemGrid = new Grid(this, SWT.V_SCROLL
				| SWT.H_SCROLL);
		checkItemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		checkItemGrid.setHeaderVisible(true);
		checkItemGrid.setWordWrapHeader(true);
		
		// Column 0 is the tree column, so child rows indent under their parent here.
		GridColumn sortColumn = new GridColumn(checkItemGrid, SWT.NONE);//序号
		sortColumn.setTree(true);
		sortColumn.setText("序号");
		sortColumn.setWidth(50);
		sortColumn.setTreeIndent(10);
		
		GridColumn codeColumn = new GridColumn(checkItemGrid, SWT.NONE);//清单编码
		codeColumn.setText("清单编码");
		codeColumn.setWidth(80);

		GridColumn nameColumn = new GridColumn(checkItemGrid, SWT.NONE);//清单名称
		nameColumn.setText("清单名称");
		nameColumn.setWidth(150);
		nameColumn.setWordWrap(true);
		
		GridColumn resultColumn = new GridColumn(checkItemGrid, SWT.CENTER);//检查结果
		resultColumn.setText("检查\r\n结果");
		resultColumn.setWidth(40);
		resultColumn.setHeaderWordWrap(true);
		
		GridColumn unitColumn = new GridColumn(checkItemGrid, SWT.CENTER);//单位
		unitColumn.setText("单位");
		unitColumn.setWidth(40);
		
		GridColumn quantityColumn = new GridColumn(checkItemGrid, SWT.RIGHT);//工程量
		quantityColumn.setText("数量");
		quantityColumn.setWidth(60);
		
		GridColumn quotaPriceColumn = new GridColumn(checkItemGrid, SWT.RIGHT);//单价（元）
		quotaPriceColumn.setText("单价(元)");
		quotaPriceColumn.setWidth(80);
		
		GridColumn priceViewColumn = new GridColumn(checkItemGrid, SWT.RIGHT);//对比单价
		priceViewColumn.setText("定额单价（元）");
		priceViewColumn.setWidth(80);
		priceViewColumn.setHeaderWordWrap(true);
		
		GridColumn priceDiffColumn = new GridColumn(checkItemGrid, SWT.RIGHT);//差价
		priceDiffColumn.setText("比定额单价差额");
		priceDiffColumn.setWidth(50);
		priceDiffColumn.setHeaderWordWrap(true);
		
		GridColumn priceDiffRateColumn = new GridColumn(checkItemGrid, SWT.RIGHT);//差价率
		priceDiffRateColumn.setText("比定额单价差额率(%)");
		priceDiffRateColumn.setWidth(40);
		priceDiffRateColumn.setHeaderWordWrap(true);

		// Placeholder row only; the init call below removes it again through removeAll.
		GridItem newRowItem = new GridItem(checkItemGrid, SWT.NONE);
		newRowItem.setText("New Row");
		
		init();
	}
	/** 
	 * @Description: 初始化视图
	 */
	private void init() {
		//清除表格已有数据
		checkItemGrid.removeAll();
		//设置行高
		checkItemGrid.setItemHeight(Constants.ROW_HIGHT);
		// Auto height lets rows with wrapped long names grow beyond ROW_HIGHT.
		checkItemGrid.setAutoHeight(true);
	}
	
	/** 
	 * @Description: 列出仅错误的检查结果
	 * @param check
	 */
	@Override
	public void listErrorOnlyCheckDetail(IChecker check) {
		//清除表格已有数据
		checkItemGrid.removeAll();
		// Stored before any row is built because setCheckResult reads it for every row.
		evaluationStep = check.getEvaluationStep();
		List<InventoryPriceCheckResult> checkResultList = check.getCheckResultErrorList();
		// A null or empty list leaves the grid blank, since removeAll has already run.
		if (checkResultList == null || checkResultList.size() <= 0) return;//防止报空指针
		
		int i = 1;
		for (InventoryPriceCheckResult checkResult : checkResultList) {
			GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
			setCheckResult(constructItem, checkResult);
			// The number is set after setCheckResult and counts 1..n in list order, because error
			// rows are flat.
			constructItem.setText(0, i++ + "");
		}
	}
	
	/** 
	 * @Description: 列出检查结果详情树形表格
	 * @param check
	 */
	@Override
	public void listCheckDetail(IChecker check) {
		//清除表格已有数据
		checkItemGrid.removeAll();
		evaluationStep = check.getEvaluationStep();
		List<InventoryPriceCheckResult> checkResultList = check.getCheckResultDetailTreeList();
		if (checkResultList == null || checkResultList.size() <= 0) return;//防止报空指针
		
		int i = 1;//第一层序号
		for (InventoryPriceCheckResult checkResult : checkResultList) {
			GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
			// Top-level rows get the Chinese numeral for i. Their children do not include it as a
			// prefix, because the first recursive call passes false.
			constructItem.setText(0, NumericChineseUtils.getChinese(i) + "");//序号
			constructItem.setBackground(SWTResourceManager.getColor(70, 180, 180));
			// Group rows show only the name in column 1. They bypass setCheckResult, so they get
			// no result text or colour.
			constructItem.setText(1, checkResult.getName());
			// With ten columns the span is 10 - 2 = 8 further columns, so the name cell covers
			// columns 1 through 9.
			constructItem.setColumnSpan(1, checkItemGrid.getColumnCount() - 2);//合并序号列之外的所有列
			//递归列出子行
			initSubCheckResult(checkResult, constructItem, false);
			i++;
		}
	}
	/** 
	 * @Description: 初始化子行数据
	 * @param checkResult
	 * @param parentItem
	 */
	private void initSubCheckResult(InventoryPriceCheckResult checkResult, GridItem parentItem, boolean getParentNo) {
		// Recursion stops at a null or empty child list, and such a parent is left unexpanded.
		List<InventoryPriceCheckResult> checkResultList = checkResult.getChildList();
		if (checkResultList == null || checkResultList.size() <= 0) return;
		parentItem.setExpanded(true);
		
		int index = 1;//第二层序号
		for (InventoryPriceCheckResult childCheckResult : checkResultList) {
			GridItem constructItem = new GridItem(parentItem, SWT.NONE);
			// Trace: children of a group row are numbered "1", "2". The recursion passes true, so
			// children of row "2" become "2.1", "2.2", and below those "2.1.1".
			if (getParentNo) {//获取序号级联
				constructItem.setText(0, parentItem.getText(0) + "." + index++);//获取序号  
			} else {//不获取序号级联
				constructItem.setText(0, index++ + "");//单纯获取第一层序号
			}
			setCheckResult(constructItem, childCheckResult);
			initSubCheckResult(childCheckResult, constructItem, true);
		}
	}
	/** 
	 * @Description: 设置检查的结果
	 * @param gridItem
	 * @param result
	 */
	private void setCheckResult(GridItem gridItem, InventoryPriceCheckResult result) {
		// ObjectUtils.getObjString converts each value to cell text, including code and name.
		gridItem.setText(1, ObjectUtils.getObjString(result.getCode())); //编码
		gridItem.setText(2, ObjectUtils.getObjString(result.getName())); //名称
		// The sign of the flag picks the text: positive is too high, negative is too low, zero is
		// normal. A nonzero flag paints columns 3, 8 and 9 red and skips the gradient logic.
		if (result.getFlag()!= 0) {
			if (result.getFlag() > 0) {
				gridItem.setText(3, "过高");
			} else {
				gridItem.setText(3, "过低");
			}
			gridItem.setForeground(3, SWTResourceManager.getColor(SWT.COLOR_RED));
			gridItem.setForeground(8, SWTResourceManager.getColor(SWT.COLOR_RED));
			gridItem.setForeground(9, SWTResourceManager.getColor(SWT.COLOR_RED));
		} else {
			gridItem.setText(3, "正常");
			gridItem.setForeground(3, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
			gridItem.setForeground(8, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));//单价差额默认颜色
			gridItem.setForeground(9, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));//单价差率默认颜色
			// Gradients replace the dark green only when a step is present and the value is
			// non-null and nonzero. A zero rate or difference keeps green.
			if (evaluationStep != null) {
				if (result.getDifferenceRate() != null && result.getDifferenceRate().compareTo(BigDecimal.ZERO) != 0) {
					if (result.getDifferenceRate().compareTo(BigDecimal.ZERO) > 0) {//当比局价高时
						// A positive rate is measured against maxDifferenceRate. A missing or
						// non-positive limit becomes 25, so a rate of 10 is graded against 25 in
						// 10 steps before being mapped to a green-to-red colour.
						BigDecimal priceRateMaxRate = (BigDecimal) evaluationStep.getEvaluationParamByKey("maxDifferenceRate", BigDecimal.class);
						if (priceRateMaxRate == null || priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {//未设置定额单价允许最大差率
							priceRateMaxRate = BigDecimal.valueOf(25);//则设置默认值
						}
						int gradient = BigDecimalUtils.getGradient(result.getDifferenceRate(), priceRateMaxRate, 10);
						int[] rgb = ColorUtils.greenToRedColorOf(gradient);
						gridItem.setForeground(9, SWTResourceManager.getColor(rgb[0], rgb[1], rgb[2]));
					} else {//当比局价低时
						// A negative rate uses minDifferenceRate. A missing or non-negative limit
						// becomes -25, which keeps the limit on the same side of zero as the rate.
						BigDecimal priceRateMinRate = (BigDecimal) evaluationStep.getEvaluationParamByKey("minDifferenceRate", BigDecimal.class);
						if (priceRateMinRate == null || priceRateMinRate.compareTo(BigDecimal.ZERO) >= 0) {//未设置定额单价允许最小差率
							priceRateMinRate = BigDecimal.valueOf(-25);//则设置默认值
						}
						int gradient = BigDecimalUtils.getGradient(result.getDifferenceRate(), priceRateMinRate, 10);
						int[] rgb = ColorUtils.greenToRedColorOf(gradient);
						gridItem.setForeground(9, SWTResourceManager.getColor(rgb[0], rgb[1], rgb[2]));
					}
				}
				if (result.getDifference() != null && result.getDifference().compareTo(BigDecimal.ZERO) != 0) {
					// Unlike the rate limits, calculationErrorValue gets no default here and is
					// passed to getGradient as returned.
					BigDecimal rate = (BigDecimal) evaluationStep.getEvaluationParamByKey("calculationErrorValue", BigDecimal.class);
					//10为梯度值
					int gradient = BigDecimalUtils.getGradient(result.getDifference(), rate, 10);
					int[] rgb = ColorUtils.greenToRedColorOf(gradient);
					gridItem.setForeground(8, SWTResourceManager.getColor(rgb[0], rgb[1], rgb[2]));
				}
			}
		}
		// These cells are written for every row whatever the flag. Columns 8 and 9 receive their
		// text after their colours are already set.
		gridItem.setText(4, ObjectUtils.getObjString(result.getUnit())); //单位
		gridItem.setText(5, ObjectUtils.getObjString(result.getQuantity())); //数量
		gridItem.setText(6, ObjectUtils.getObjString(result.getPrice())); //单价
		gridItem.setText(7, ObjectUtils.getObjString(result.getComparePrice())); //定额单价
		gridItem.setText(8, ObjectUtils.getObjString(result.getDifference())); //单价差额
		gridItem.setText(9, ObjectUtils.getObjString(result.getDifferenceRate())); //单价差率
	}
	
	/** 
	 * @Description: 允许子类化SWT组件
	 */
	@Override
	protected void checkSubclass() {
		
	}
}
