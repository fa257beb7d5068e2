/*
 * Shows tax-and-fee clearing results from an IChecker in a thirteen-column Nebula Grid, with a
 * note panel below it that explains the two-line cells. listCheckDetail lays out
 * getCheckResultDetailTreeList, placing leaf results directly on the grid and results with
 * children under an expanded 单项工程 row. It then switches the number column between tree and flat
 * styling, depending on whether any such group appeared. listErrorOnlyCheckDetail lists
 * getCheckResultErrorList flat. setCheckResult fills every data row and colours cells red by
 * comparing reported and recomputed values against TaxFeesChecker's tolerances.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.vo.TaxFeesCheckResult;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.checker.TaxFeesChecker;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 相关税费 清标组件
 *
 */
public class TaxFeesListComposite extends Composite implements IBoqChecker{
	private Grid checkItemGrid;
	/**
	 * Kept as a field because both listing methods change its tree mode and alignment after the
	 * grid is filled.
	 */
	private GridColumn gridColumn_num;
	//说明信息区域
	private Composite checkContentComposite;

	
	public TaxFeesListComposite(Composite parent, int style) {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
			
		checkItemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
		checkItemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		checkItemGrid.setHeaderVisible(true);
		checkItemGrid.setWordWrapHeader(true);

		// Starts as a tree column; the listing methods may later turn tree mode off.
		gridColumn_num = new GridColumn(checkItemGrid,SWT.NONE);
		gridColumn_num.setTree(true);
		gridColumn_num.setText("序号");
		gridColumn_num.setWidth(100);
		gridColumn_num.setMaxmumWidth(120);
		gridColumn_num.setTreeIndent(10);
		
		GridColumn nameColumn = new GridColumn(checkItemGrid, SWT.NONE);
		nameColumn.setText("名称");
		nameColumn.setWidth(200);
		nameColumn.setWordWrap(true);
		
		//税前工程造价
		GridColumn preTaxCostColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		preTaxCostColumn.setText("税前工程造价");
		preTaxCostColumn.setWidth(60);
		
		GridColumn inputTaxColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		inputTaxColumn.setText("进项税额");
		inputTaxColumn.setWidth(60);
		
		GridColumn gridColumn_equipmentFee = new GridColumn(checkItemGrid, SWT.RIGHT);
		gridColumn_equipmentFee.setText("设备费");
		gridColumn_equipmentFee.setWidth(60);
		
		GridColumn gridColumn_selfSupplyFee = new GridColumn(checkItemGrid, SWT.RIGHT);
		gridColumn_selfSupplyFee.setText("甲供材料设备费");
		gridColumn_selfSupplyFee.setWidth(80);
		
		//销项税额
		GridColumn outputTaxColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		outputTaxColumn.setText("销项税额");
		outputTaxColumn.setWidth(60);
		
		//销项税额费率
		GridColumn outputTaxRateColumn = new GridColumn(checkItemGrid, SWT.CENTER);
		outputTaxRateColumn.setText("销项税额费率");
		outputTaxRateColumn.setWidth(60);
		outputTaxRateColumn.setWordWrap(true);
		
		GridColumn valueAddedTaxColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		valueAddedTaxColumn.setText("增值税应纳税额");
		valueAddedTaxColumn.setWidth(70);
		
		//附加税费费率
		GridColumn surchargeTaxRateColumn = new GridColumn(checkItemGrid, SWT.CENTER);
		surchargeTaxRateColumn.setText("附加税费费率");
		surchargeTaxRateColumn.setWidth(60);
		
		GridColumn surchargeTaxColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		surchargeTaxColumn.setText("附加税费");
		surchargeTaxColumn.setWidth(60);
		surchargeTaxColumn.setWordWrap(true);
		
		GridColumn taxesColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		taxesColumn.setText("税金");
		taxesColumn.setWidth(60);
		taxesColumn.setWordWrap(true);
		
		// Column 12 holds the opinion; setCheckResult can colour it red from either the rate check
		// or the tax check.
		GridColumn gridColumn_opinion = new GridColumn(checkItemGrid,SWT.CENTER);
		gridColumn_opinion.setText("提示信息");
		gridColumn_opinion.setWidth(100);
		gridColumn_opinion.setWordWrap(true);
		
		// The separator and the tinted note panel sit below the grid and do not grab vertical
		// space, so the grid takes all the extra height.
		ESepator top_sep = new ESepator(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		top_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		top_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		checkContentComposite = new Composite(this,SWT.NONE);
		checkContentComposite.setBackground(SWTResourceManager.getColor(252,252,238));
		checkContentComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		checkContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		checkContentComposite.setLayout(new GridLayout(1, false));
		
		// Header line of the note panel; addCheckItem appends bullet lines after it.
		CLabel label = new CLabel(checkContentComposite,SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/open.png"));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		label.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label.setText("说明");
		
		init();
	}
	
	/**
	 * Called only from the constructor, so the single explanatory note is added just once.
	 */
	private void init() {
		checkItemGrid.removeAll();
		checkItemGrid.setItemHeight(Constants.ROW_HIGHT);
		checkItemGrid.setAutoHeight(true);
		
		addCheckItem("其中“销项税额费率”、“附加税费”和“税金”第一行数值为投标人实际数值 、第二行数数值为系统校验计算值。");
	}

	@Override
	public void listErrorOnlyCheckDetail(IChecker check) {
		// Error view: rows are numbered from 1 in a flat list, then the number column is centred
		// and its tree mode turned off.
		checkItemGrid.removeAll();
		
		List<TaxFeesCheckResult> checkResultList = check.getCheckResultErrorList();
		if(null != checkResultList && checkResultList.size() > 0) {
			int index = 1;
			for(TaxFeesCheckResult checkResult: checkResultList) {
				GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
				setCheckResult(constructItem,checkResult);
				constructItem.setText(0, String.valueOf(index++));
			}
		}
		
		// Runs even when the list is null or empty, so the number column is flat after any error
		// listing.
		gridColumn_num.setAlignment(SWT.CENTER);
		gridColumn_num.setTree(false);
	}
	
	@Override
	public void listCheckDetail(IChecker check) {
		checkItemGrid.removeAll();
		List<TaxFeesCheckResult> checkResultList = check.getCheckResultDetailTreeList();
		// Set when any top-level result is shown as a group; it decides the number column's final
		// style.
		boolean hassTree = false;
		if(null != checkResultList && checkResultList.size() > 0) {
			int index = 1;
			for(TaxFeesCheckResult checkResult: checkResultList) {
				//末级
				if(null != checkResult.getChildList() && checkResult.getChildList().size() <= 0) {
					GridItem gridItem = new GridItem(checkItemGrid, SWT.NONE);
					gridItem.setText(0, String.valueOf(index));
					setCheckResult(gridItem, checkResult);
				} else {
					//单项工程
					hassTree = true;
					GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
					constructItem.setText(0,"单项工程");
					constructItem.setText(1,ObjectUtils.getObjString(checkResult.getName()));
					constructItem.setBackground(SWTResourceManager.getColor(70, 180, 180));
					setCheckResult(constructItem, checkResult);
					initSubCheckResult(checkResult, constructItem, false);
				}
				// Counts group rows too, even though they show 单项工程 instead of a number; a leaf, a
				// group and a leaf show 1, 单项工程 and 3.
				index++;
			}
		}
		
		//列表中不存在单项工程项时，不显示树结构
		if(!hassTree) {
			gridColumn_num.setAlignment(SWT.CENTER);
			// Narrows the number column to 60 when it holds only plain numbers.
			gridColumn_num.setWidth(60);
			gridColumn_num.setMaxmumWidth(60);
		}
		// Tree mode follows hassTree, so a detail listing that follows an error listing turns tree
		// mode back on only when a group exists.
		gridColumn_num.setTree(hassTree);
	}
	
	/**
	 * Adds one level of children under parentItem, numbered from 1 for each parent, and expands
	 * the parent; the children's own child lists are not read here.
	 */
	private void initSubCheckResult(TaxFeesCheckResult checkResult, GridItem parentItem, boolean getParentNo) {
		List<TaxFeesCheckResult> checkResultList = checkResult.getChildList();
		if(null == checkResultList || checkResultList.size() <= 0) {
			return;
		}
		parentItem.setExpanded(true);
		int index = 1;
		for(TaxFeesCheckResult result: checkResultList) {
			GridItem gridItem = new GridItem(parentItem, SWT.NONE);
			gridItem.setText(0, String.valueOf(index++));
			setCheckResult(gridItem,result);
		}
	}

	/**
	 * Writes columns 1 to 12 of every data row and leaves column 0 to the caller.
	 */
	private void setCheckResult(GridItem gridItem, TaxFeesCheckResult result) {
		gridItem.setText(1, ObjectUtils.getObjString(result.getName()));
		
		gridItem.setText(2, NumberFormatUtils.format(result.getPreTaxCost()));
		gridItem.setText(3, NumberFormatUtils.format(result.getInputTax()));
		gridItem.setText(4, NumberFormatUtils.format(result.getEquipmentFee()));
		gridItem.setText(5, NumberFormatUtils.format(result.getSelfSupplyFee()));
		gridItem.setText(6, NumberFormatUtils.format(result.getOutputTax()));
		BigDecimal outputTaxRate = result.getOutputTaxRate();
		// Only a positive rate is shown and checked; a null, zero or negative rate falls through
		// to the plain 9% cell with no colouring.
		if(null != outputTaxRate && outputTaxRate.compareTo(BigDecimal.ZERO) > 0) {
			// The first line is the fixed 9% and the second is the reported rate with a percent
			// sign, split by CRLF so the word-wrapped, auto-height row shows both.
			gridItem.setText(7, "9%\r\n" + NumberFormatUtils.format(result.getOutputTaxRate(),5) + "%");
			//与标准销项税率的差值达到误差范围时标红
			if(BigDecimalUtils.difference(outputTaxRate, TaxFeesChecker.OUTPUTTAX_RATE).compareTo(TaxFeesChecker.ERROR_RATE) >= 0) {
				// The test is inclusive: a difference exactly equal to ERROR_RATE already colours
				// the rate and opinion cells.
				gridItem.setForeground(7, SWTResourceManager.getColor(SWT.COLOR_RED));
				//提示信息列标红
				gridItem.setForeground(12, SWTResourceManager.getColor(SWT.COLOR_RED));
			}
		} else {
			gridItem.setText(7, "9%");
		}
		gridItem.setText(8, NumberFormatUtils.format(result.getValueAddedTax()));
		gridItem.setText(9, NumberFormatUtils.format(result.getSurchargeTaxRate())+"%");
		// Shows the reported surcharge over the recomputed one, following the note's
		// first-line/second-line rule; column 11 does the same for taxes.
		gridItem.setText(10, NumberFormatUtils.format(result.getSurchargeTax()) + "\r\n" +
				NumberFormatUtils.format(result.getCalculateSurchargeTax()));
		gridItem.setText(11, NumberFormatUtils.format(result.getTaxes()) + "\r\n" +
				NumberFormatUtils.format(result.getCalculateTaxes()));
		//税金与校验计算值差值超出误差时标红
		if(BigDecimalUtils.difference(result.getTaxes(),result.getCalculateTaxes()).compareTo(TaxFeesChecker.ERROR_PRICE) > 0) {
			// Unlike the rate check, this test is strict: a tax difference equal to ERROR_PRICE
			// stays black, and only a larger one colours the surcharge rate, surcharge, tax and
			// opinion cells.
			gridItem.setForeground(9, SWTResourceManager.getColor(SWT.COLOR_RED));
			gridItem.setForeground(10, SWTResourceManager.getColor(SWT.COLOR_RED));
			gridItem.setForeground(11, SWTResourceManager.getColor(SWT.COLOR_RED));
			gridItem.setForeground(12, SWTResourceManager.getColor(SWT.COLOR_RED));
		}
		//相关提示
		gridItem.setText(12, ObjectUtils.getObjString(result.getOpinion()));
	}
	
	/**
	 * Appends one wrapped, bulleted note line to the panel below the grid; each call adds another
	 * label and nothing here removes them.
	 */
	private void addCheckItem(String checkContent) {
		ELabel label = new ELabel(checkContentComposite,SWT.WRAP);
		label .setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NONE));
		label.setLeftMargin(30);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/point.png"));
		label.setText(checkContent);
	}

	/**
	 * Empty override, so SWT's subclass check does nothing for this widget.
	 */
	protected void checkSubclass() {
	}
}
