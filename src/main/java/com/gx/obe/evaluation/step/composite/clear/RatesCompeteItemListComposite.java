/*
 * Shows fee-rate clearing results from an IChecker in a seven-column Nebula Grid: number/tree,
 * name, hint, fee base, rate, calculated amount and rate remark. listCheckDetail builds an
 * expanded tree from getCheckResultDetailTreeList, with one 单项工程 root per top-level result and its
 * children added recursively beneath it. listErrorOnlyCheckDetail builds a flat numbered list from
 * getCheckResultErrorList instead. Both clear the grid and retitle the columns through
 * refreshColumnName before any rows are added, and setCheckResult fills each row's cells according
 * to its check type.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.business.vo.RatesCheckResult;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.NumberFormatUtils;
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
 * 计费科目清标组件
 *
 */
public class RatesCompeteItemListComposite extends Composite  implements IBoqChecker{
	/**
	 * Single grid shared by both listing modes; each listing call empties it first, so rows never
	 * pile up across checks.
	 */
	private Grid checkItemGrid;
	private GridColumn nameColumn;//名称/计价依据
	private GridColumn ratesPriceColumn;//费用基数
	private GridColumn remarkColumn;//费率说明

	public RatesCompeteItemListComposite(Composite parent, int style)  {
		super(parent, style);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
			
		checkItemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
		checkItemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		checkItemGrid.setHeaderVisible(true);
		checkItemGrid.setWordWrapHeader(true);

		// Column 0 is the tree column, so child GridItems appear indented under their parent with
		// expand toggles.
		GridColumn gridColumn_num = new GridColumn(checkItemGrid,SWT.NONE);
		gridColumn_num.setTree(true);
		gridColumn_num.setText("序号");
		gridColumn_num.setWidth(100);
		gridColumn_num.setMaxmumWidth(120);
		gridColumn_num.setTreeIndent(10);
		
		nameColumn = new GridColumn(checkItemGrid, SWT.NONE);
		nameColumn.setText("名称");
		nameColumn.setWidth(150);
		nameColumn.setWordWrap(true);
		
		GridColumn gridColumn_opinion = new GridColumn(checkItemGrid,SWT.CENTER);
		gridColumn_opinion.setText("     提示信息     ");
		gridColumn_opinion.setWidth(150);
		gridColumn_opinion.setWordWrap(true);
		
		ratesPriceColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		ratesPriceColumn.setText("规费/取费基数");
		ratesPriceColumn.setWidth(80);
		
		GridColumn rateColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		rateColumn.setText("费率%");
		rateColumn.setWidth(30);
		rateColumn.setMaxmumWidth(100);
		
		GridColumn calculateColumn = new GridColumn(checkItemGrid, SWT.RIGHT);
		calculateColumn.setText("计算金额");
		calculateColumn.setWidth(50);
		
		//费率说明
		remarkColumn = new GridColumn(checkItemGrid, SWT.NONE);
		remarkColumn.setText("费率说明");
		remarkColumn.setWidth(80);
		remarkColumn.setWordWrap(true);
		
		init();
	}
	
	/**
	 * Runs once from the constructor; auto height lets rows grow to fit the word-wrapped name,
	 * hint and remark cells.
	 */
	private void init() {
		checkItemGrid.removeAll();
		checkItemGrid.setItemHeight(Constants.ROW_HIGHT);
		checkItemGrid.setAutoHeight(true);
	}
	
	
	/**
	 * Dictionary code "05" gets a 专业名称 name column 200 wide, the 规费 base header and a hidden
	 * remark column; any other code gets 计价依据 at 250 wide and the 安全文明施工费 base header.
	 */
	private void refreshColumnName(IChecker check) {
		if("05".equals(check.getDictionaryValue().getDictValueCode())) {
			nameColumn.setText("专业名称");
			nameColumn.setWidth(200);
			ratesPriceColumn.setText("规费/取费基数");
			
			remarkColumn.setVisible(false);
		} else {
			nameColumn.setText("计价依据");
			nameColumn.setWidth(250);
			ratesPriceColumn.setText("安全文明施工费/取费基数");
		}
	}

	@Override
	public void listErrorOnlyCheckDetail(IChecker check) {
		checkItemGrid.removeAll();
		checkItemGrid.resizeColumnWidth();
		
		refreshColumnName(check);
		
		List<RatesCheckResult> checkResultList = check.getCheckResultErrorList();
		// A null or empty list leaves the grid empty, but the headers have already been retitled.
		if(null == checkResultList || checkResultList.size() <= 0) {
			return;
		}
		int index = 1;
		for(RatesCheckResult checkResult: checkResultList) {
			GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
			setCheckResult(constructItem,checkResult);
			// Written after setCheckResult so the running number replaces any type label it put in
			// column 0; the third error row shows 3 even when its type is 01, 02 or 03.
			constructItem.setText(0, String.valueOf(index++));
		}
	}
	
	@Override
	public void listCheckDetail(IChecker check) {
		checkItemGrid.removeAll();
		checkItemGrid.resizeColumnWidth();
		refreshColumnName(check);
		
		List<RatesCheckResult> checkResultList = check.getCheckResultDetailTreeList();
		if(null == checkResultList || checkResultList.size() <= 0) {
			return;
		}
		for(RatesCheckResult checkResult: checkResultList) {
			//单项工程
			GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
			constructItem.setText(0,"单项工程");
			constructItem.setBackground(SWTResourceManager.getColor(70, 180, 180));
			// The name cell spans the four following columns (hint through amount), which leaves
			// column 6 free for the remark.
			constructItem.setColumnSpan(1, 4);
			constructItem.setText(1,checkResult.getName());
			constructItem.setText(6,ObjectUtils.getObjString(checkResult.getCalculateRemark()));
			// Passing false gives the children plain 1, 2, 3 numbers rather than numbers prefixed
			// with the parent's.
			initSubCheckResult(checkResult, constructItem, false);
		}
	}
	
	/**
	 * Adds each child as a GridItem under parentItem and recurses, so the whole child tree is
	 * built depth first. A parent is expanded only when it has children, and numbering restarts at
	 * 1 under every parent.
	 */
	private void initSubCheckResult(RatesCheckResult checkResult, GridItem parentItem, boolean getParentNo) {
		List<RatesCheckResult> checkResultList = checkResult.getChildList();
		if(null == checkResultList || checkResultList.size() <= 0) {
			return;
		}
		parentItem.setExpanded(true);
		int index = 1;
		for(RatesCheckResult childCheckResult: checkResultList) {
			GridItem constructItem = new GridItem(parentItem, SWT.NONE);
			if (getParentNo) {
				constructItem.setText(0,parentItem.getText(0)+ "." + index++);
			} else {
				constructItem.setText(0,String.valueOf(index++));
			}
			// Runs after the number is set, so for check types 01, 02 and 03 the type label
			// overwrites the number in column 0.
			setCheckResult(constructItem,childCheckResult);
			initSubCheckResult(childCheckResult, constructItem, false);
		}
		
	}

	
	/**
	 * Fills one row by check type: 01 only labels the row; 02 adds the group colour and remark; 03
	 * shows the opinion (dark green if reasonable, red otherwise), base and amount; any other type
	 * shows base, rate, amount and remark and leaves column 0 alone.
	 */
	private void setCheckResult(GridItem gridItem, RatesCheckResult result) {
		gridItem.setText(1, ObjectUtils.getObjString(result.getName()));
		//总工程
		if("01".equals(result.getCheckType())) {
			gridItem.setText(0,"总工程");
		} else if("02".equals(result.getCheckType())) {
			gridItem.setBackground(SWTResourceManager.getColor(70, 180, 180));
			gridItem.setText(0,"单项工程");
			gridItem.setText(6,ObjectUtils.getObjString(result.getCalculateRemark()));
		} else if("03".equals(result.getCheckType())) {
			gridItem.setBackground(SWTResourceManager.getColor(234,230,250));
			gridItem.setText(0,"单位工程");
			if (result.isReasonable()) {
				gridItem.setText(2,result.getOpinion());
				gridItem.setForeground(2,SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
			} else {
				gridItem.setText(2,ObjectUtils.getObjString(result.getOpinion()));
				gridItem.setForeground(2,SWTResourceManager.getColor(SWT.COLOR_RED));
			}
			gridItem.setText(3, NumberFormatUtils.format(result.getPrice()));
			gridItem.setText(5, NumberFormatUtils.format(result.getCalculate()));
		} else {
			gridItem.setText(3, NumberFormatUtils.format(result.getPrice()));
			gridItem.setText(4, NumberFormatUtils.format(result.getRate()));
			gridItem.setText(5, NumberFormatUtils.format(result.getCalculate()));
			gridItem.setText(6, ObjectUtils.getObjString(result.getCalculateRemark()));
		}
	}

	/**
	 * Empty override, so SWT's subclass check does nothing for this widget.
	 */
	protected void checkSubclass() {
	}
}
