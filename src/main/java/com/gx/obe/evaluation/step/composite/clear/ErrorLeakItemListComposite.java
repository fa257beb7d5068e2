/*
 * Lists the results of an error-and-omission check in a Nebula Grid, either as a flat list of
 * faulty items or as a tree of groups and their items. Both listing methods clear the grid and
 * build rows from the checker's lists. Group rows in the tree show only a Chinese numeral and a
 * name. setCheckResult fills item rows with code, name, a verdict coloured green or red, and the
 * wrong and correct values.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.business.vo.ErrorLeakCheckResult;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.LogUtils;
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
 * 错漏检查详细差错列表界面
 */
public class ErrorLeakItemListComposite extends Composite implements IBoqChecker {

    /**
     * 检查差错列表
     */
    private Grid checkItemGrid;

    /**
     * Create the composite.
     * @param parent
     * @param style
     */
    public ErrorLeakItemListComposite(Composite parent, int style) {
        super(parent, style);
        LogUtils.logClass(ErrorLeakItemListComposite.class);

        final GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        // The grid scrolls both ways so that wide or wrapped content stays reachable.
        checkItemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
        checkItemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        checkItemGrid.setHeaderVisible(true);

        // 序号
        GridColumn gridColumn0 = new GridColumn(checkItemGrid, SWT.NONE);
        // Column 0 is the tree column, holding the expand controls and the hierarchical numbers.
        gridColumn0.setTree(true);
        gridColumn0.setText("序号");
        gridColumn0.setWidth(40);

        // 编码
        GridColumn gridColumn1 = new GridColumn(checkItemGrid, SWT.NONE);
        gridColumn1.setText("编码");
        gridColumn1.setWidth(80);

        // 项目名称
        GridColumn gridColumn2 = new GridColumn(checkItemGrid, SWT.NONE);
        gridColumn2.setText("项目名称");
        gridColumn2.setWidth(250);
        gridColumn2.setWordWrap(true);

        // 检查结果
        GridColumn gridColumn3 = new GridColumn(checkItemGrid, SWT.CENTER);
        gridColumn3.setText("检查结果");
        gridColumn3.setWidth(50);

        // 错误项
        GridColumn gridColumn4 = new GridColumn(checkItemGrid, SWT.NONE);
        gridColumn4.setText("错误项");
        gridColumn4.setWidth(100);

        // 正确项
        GridColumn gridColumn5 = new GridColumn(checkItemGrid, SWT.NONE);
        gridColumn5.setText("正确项");
        gridColumn5.setWidth(100);

        // This placeholder row is discarded by removeAll when either listing method first runs.
        GridItem gridItem = new GridItem(checkItemGrid, SWT.NONE);
        gridItem.setText("New Row");

        init();
    }

    /**
     * 默认初始操作
     */
    private void init() {
        // Auto height lets rows grow when the wrapped project name needs more than ROW_HIGHT.
        checkItemGrid.setItemHeight(Constants.ROW_HIGHT);
        checkItemGrid.setAutoHeight(true);
    }

    /**
     * 仅列出有差异的明细数据
     */
    public void listErrorOnlyCheckDetail(IChecker check) {
        checkItemGrid.removeAll();
        List<ErrorLeakCheckResult> checkResultList = check.getCheckResultErrorList();
        if (checkResultList != null && checkResultList.size() > 0) {
            // Faulty items are numbered 1, 2, 3 in a flat list; the number is written after the
            // other columns are filled.
            int i = 1;
            for (ErrorLeakCheckResult checkResult : checkResultList) {
                GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
                setCheckResult(constructItem, checkResult);
                constructItem.setText(0, i++ + "");
            }
        }
    }

    public void listCheckDetail(IChecker check) {
        checkItemGrid.removeAll();
        List<ErrorLeakCheckResult> checkResultList = check.getCheckResultDetailTreeList();
        if (checkResultList != null && checkResultList.size() > 0) {
            int i = 1;
            for (ErrorLeakCheckResult checkResult : checkResultList) {
                GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
                // Every top-level entry is a group row. Its number is the Chinese numeral of i,
                // starting at 1, on a teal background. setCheckResult is not called for it, so no
                // verdict is shown.
                constructItem.setText(0, NumericChineseUtils.getChinese(i) + "");
                constructItem.setBackground(SWTResourceManager.getColor(70, 180, 180));
                constructItem.setText(1, checkResult.getName());
                // The span is getColumnCount() - 2, which is 4 with the six columns built here.
                // This lets the group name in column 1 stretch across the columns to its right.
                constructItem.setColumnSpan(1, checkItemGrid.getColumnCount() - 2);
                // 初始化检查结果项
                initSubCheckResult(checkResult, constructItem, false);
                i++;
            }
        }
    }

    private void initSubCheckResult(ErrorLeakCheckResult checkResult, final GridItem parentItem, boolean getParentNo) {
        List<ErrorLeakCheckResult> checkResultList = checkResult.getChildList();

        if (checkResultList != null && checkResultList.size() > 0) {
            parentItem.setExpanded(true);
            int index = 1;
            for (ErrorLeakCheckResult childCheckResult : checkResultList) {
                GridItem constructItem = new GridItem(parentItem, SWT.NONE);

                if (getParentNo) {
                    // Nested items append to the parent's number: under item 3, the children
                    // become 3.1 and 3.2.
                    constructItem.setText(0, parentItem.getText(0) + "." + index++);
                } else {
                    constructItem.setText(0, index++ + "");
                }

                setCheckResult(constructItem, childCheckResult);
                // 子检查结果项
                initSubCheckResult(childCheckResult, constructItem, true);
            }
        }
    }

    /**
     * 设置检查结果相关信息
     * @param gridItem
     * @param result
     */
    private void setCheckResult(GridItem gridItem, ErrorLeakCheckResult result) {
        // 编码
        gridItem.setText(1, ObjectUtils.getObjString(result.getCode()));
        // 项目名称
        gridItem.setText(2, ObjectUtils.getObjString(result.getName()));
        // 检查结果
        if (result.isReasonable()) {
            // A reasonable item shows the no-error label in green; otherwise the checker's opinion
            // text is shown in red in the same column.
            gridItem.setText(3, "无错漏");
            gridItem.setForeground(3, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        } else {
            gridItem.setText(3, ObjectUtils.getObjString(result.getOpinion()));
            gridItem.setForeground(3, SWTResourceManager.getColor(SWT.COLOR_RED));
        }
        // 错误项
        gridItem.setText(4, ObjectUtils.getObjString(result.getErrorItem()));
        // 正确项
        gridItem.setText(5, ObjectUtils.getObjString(result.getCorrectItem()));
    }

    protected void checkSubclass() {}
}
