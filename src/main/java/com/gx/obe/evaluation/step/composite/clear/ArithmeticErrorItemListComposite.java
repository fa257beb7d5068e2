/*
 * Lists the outcome of an arithmetic check on bid prices in a Nebula Grid, either as a flat list
 * of error rows or as a numbered tree of a total row and grouped sub-items. Both listing methods
 * clear the grid, keep the checker's evaluation step and then create rows. setCheckResult fills
 * the name, bid price, calculated price, difference, rate, verdict and opinion columns and colours
 * them. For reasonable rows with a nonzero difference or rate, the colour is graded against
 * thresholds read from the stored step, so the step must be set before any row is filled.
 */
package com.gx.obe.evaluation.step.composite.clear;

import com.gx.obe.business.vo.ArithmeticErrorCheckResult;
import com.gx.obe.common.widget.utils.ColorUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.inter.IBoqChecker;
import com.gx.obe.evaluation.step.inter.IChecker;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.swtdesigner.ResourceManager;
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
 * 算术错误详细差错列表界面
 */
public class ArithmeticErrorItemListComposite extends Composite implements IBoqChecker {

    /**
     * 检查差错列表
     */
    private Grid checkItemGrid;
    /**
     * 评审环节
     */
    private EvaluationStep evaluationStep;

    /**
     * Create the composite
     * @param parent
     * @param style
     */
    public ArithmeticErrorItemListComposite(Composite parent, int style) {
        super(parent, style);
        LogUtils.logClass(ArithmeticErrorItemListComposite.class);

        final GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);

        // The grid scrolls both ways because eight fixed-width columns, some with wrapped text,
        // can exceed the visible area.
        checkItemGrid = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
        checkItemGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        checkItemGrid.setHeaderVisible(true);

        // 序号
        GridColumn gridColumn0 = new GridColumn(checkItemGrid, SWT.NONE);
        // Column 0 is the tree column, so it holds the expand controls and the row numbers; the
        // indent offsets child rows within it.
        gridColumn0.setTree(true);
        gridColumn0.setText("序号");
        gridColumn0.setWidth(65);
        // 树形时缩进
        gridColumn0.setTreeIndent(10);

        // 项目名称
        GridColumn gridColumn1 = new GridColumn(checkItemGrid, SWT.NONE);
        gridColumn1.setText("项目名称");
        gridColumn1.setWidth(150);
        gridColumn1.setWordWrap(true);

        // 投标报价
        GridColumn gridColumn2 = new GridColumn(checkItemGrid, SWT.RIGHT);
        gridColumn2.setText("投标报价");
        gridColumn2.setWidth(90);

        // 计算价格
        GridColumn gridColumn3 = new GridColumn(checkItemGrid, SWT.RIGHT);
        gridColumn3.setText("计算价格");
        gridColumn3.setWidth(90);

        // 差额
        GridColumn gridColumn4 = new GridColumn(checkItemGrid, SWT.RIGHT);
        gridColumn4.setText("差额");
        gridColumn4.setWidth(60);

        // 差额率%
        GridColumn gridColumn5 = new GridColumn(checkItemGrid, SWT.RIGHT);
        gridColumn5.setText("差额率%");
        gridColumn5.setWidth(60);

        // 是否合理
        GridColumn gridColumn6 = new GridColumn(checkItemGrid, SWT.CENTER);
        gridColumn6.setText("是否合理");
        gridColumn6.setWidth(50);

        // 检查结果
        GridColumn gridColumn7 = new GridColumn(checkItemGrid, SWT.NONE);
        gridColumn7.setText("检查结果");
        gridColumn7.setWidth(150);
        gridColumn7.setWordWrap(true); // 自动换行

        // This placeholder row is discarded by removeAll as soon as either listing method runs.
        GridItem gridItem = new GridItem(checkItemGrid, SWT.NONE);
        gridItem.setText("New Row");

        init();
    }

    /**
     * 默认初始操作
     */
    private void init() {
        // ROW_HIGHT sets the base row height, and auto height lets rows grow when the wrapped name
        // or result text needs more lines.
        checkItemGrid.setItemHeight(Constants.ROW_HIGHT);
        checkItemGrid.setAutoHeight(true);
    }

    @Override
    public void listErrorOnlyCheckDetail(IChecker check) {
        checkItemGrid.removeAll();
        // The step is stored before any row is filled because setCheckResult reads its error
        // thresholds for colouring.
        this.evaluationStep = check.getEvaluationStep();
        List<ArithmeticErrorCheckResult> checkResultList = check.getCheckResultErrorList();
        if (checkResultList != null && checkResultList.size() > 0) {
            // Error rows are numbered 1, 2, 3 in a flat list with no children, and the number is
            // written after the other columns are filled.
            int i = 1;
            for (ArithmeticErrorCheckResult checkResult : checkResultList) {
                GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);
                setCheckResult(constructItem, checkResult);
                constructItem.setText(0, i++ + "");
            }
        }
    }

    public void listCheckDetail(IChecker check) {
        checkItemGrid.removeAll();
        this.evaluationStep = check.getEvaluationStep();
        List<ArithmeticErrorCheckResult> checkResultList = check.getCheckResultDetailTreeList();
        if (checkResultList != null && checkResultList.size() > 0) {
            // The counter starts at 0 because the first top-level result is treated as the overall
            // total.
            int i = 0;
            for (ArithmeticErrorCheckResult checkResult : checkResultList) {
                GridItem constructItem = new GridItem(checkItemGrid, SWT.NONE);

                // Row 0 shows a sum icon and no number. Later top-level rows show i as a Chinese
                // numeral on a teal background, so the second row gets the numeral for 1.
                if (i == 0) {
                    constructItem.setImage(0, ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/sum.png"));
                } else {
                    constructItem.setText(0, NumericChineseUtils.getChinese(i) + "");
                    constructItem.setBackground(SWTResourceManager.getColor(70, 180, 180));
                }
                setCheckResult(constructItem, checkResult);
                // Passing false makes direct children of a top-level row restart plain numbering
                // at 1 instead of prefixing the Chinese numeral.
                initSubCheckResult(checkResult, constructItem, false);
                i++;
            }
        }
    }

    private void initSubCheckResult(ArithmeticErrorCheckResult checkResult, final GridItem parentItem, boolean getParentNo) {
        List<ArithmeticErrorCheckResult> checkResultList = checkResult.getChildList();

        if (checkResultList != null && checkResultList.size() > 0) {
            // Any row that has children is shown expanded, so the full tree is visible without
            // clicks.
            parentItem.setExpanded(true);
            int index = 1;
            for (ArithmeticErrorCheckResult childCheckResult : checkResultList) {
                GridItem constructItem = new GridItem(parentItem, SWT.NONE);

                // Deeper levels append to the parent's number: under a child numbered 2, the
                // grandchildren become 2.1 and 2.2, and their children become 2.1.1 and so on.
                if (getParentNo) {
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
    private void setCheckResult(GridItem gridItem, ArithmeticErrorCheckResult result) {
        // 项目名称
        gridItem.setText(1, ObjectUtils.getObjString(result.getName()));
        // 投标报价
        gridItem.setText(2, ObjectUtils.getObjString(result.getPrice()));
        // 计算价格
        gridItem.setText(3, ObjectUtils.getObjString(result.getCountPrice()));
        // 差额
        gridItem.setText(4, ObjectUtils.getObjString(result.getDifference()));
        // 差额率%
        gridItem.setText(5, ObjectUtils.getObjString(result.getDifferenceRate()));
        // 检查结果
        if (result.isReasonable()) {
            // Reasonable rows get green text for the verdict and the difference column, unless the
            // graded colour below overrides it.
            gridItem.setText(6, "合理");
            // 意见
            gridItem.setText(7, ObjectUtils.getObjString(result.getOpinion()));

            gridItem.setForeground(4, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
            // Without a step, no thresholds can be read; only columns 4 and 6 are set to dark
            // green, and column 5 keeps its default colour.
            if (evaluationStep != null) {
                final String DIFFERENCE = "calculationErrorValue";
                final String DIFFERENCE_RATE = "calculationErrorRate";
                if (result.getDifference() != null) {
                    // A zero difference keeps the dark green default; only nonzero values are
                    // graded.
                    if (result.getDifference().compareTo(BigDecimal.ZERO) != 0) {
                        // 差额
                        BigDecimal errorValue = (BigDecimal) evaluationStep.getEvaluationParamByKey(DIFFERENCE, BigDecimal.class);
                        // getGradient turns the difference and the threshold, with 10 as its last
                        // argument, into a level. greenToRedColorOf maps that level to an RGB
                        // triple used for the column's text.
                        int gradient = BigDecimalUtils.getGradient(result.getDifference(), errorValue, 10);
                        int[] rgb = ColorUtils.greenToRedColorOf(gradient);
                        gridItem.setForeground(4, SWTResourceManager.getColor(rgb[0], rgb[1], rgb[2]));
                    }
                }
                gridItem.setForeground(5, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
                if (result.getDifferenceRate() != null) {
                    if (result.getDifferenceRate().compareTo(BigDecimal.ZERO) != 0) {
                        // 差额率
                        BigDecimal errorRate = (BigDecimal) evaluationStep.getEvaluationParamByKey(DIFFERENCE_RATE, BigDecimal.class);
                        int gradient = BigDecimalUtils.getGradient(result.getDifferenceRate(), errorRate, 10);
                        int[] rgb = ColorUtils.greenToRedColorOf(gradient);
                        gridItem.setForeground(5, SWTResourceManager.getColor(rgb[0], rgb[1], rgb[2]));
                    }
                }
            }
            gridItem.setForeground(6, SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
        } else {
            gridItem.setText(6, "不合理");
            // 意见，替换意见中的 数学符号
            gridItem.setText(7, ObjectUtils.getObjString(result.getOpinion()).replace("=", "≠"));

            // Unreasonable rows mark the difference, rate and verdict columns red, without
            // threshold grading.
            gridItem.setForeground(4, SWTResourceManager.getColor(SWT.COLOR_RED));
            gridItem.setForeground(5, SWTResourceManager.getColor(SWT.COLOR_RED));
            gridItem.setForeground(6, SWTResourceManager.getColor(SWT.COLOR_RED));
        }
    }

    public static void main(String[] arges) {
        BigDecimal je = BigDecimal.ZERO;
        je = BigDecimalUtils.add(je, mul("1.22", "59.267742965911"));
        je = BigDecimalUtils.add(je, mul("0.3", "3.15094302837765"));
        je = BigDecimalUtils.add(je, mul("306", "0.428654549891124"));
        System.out.println(je);
    }

    public static BigDecimal add(BigDecimal b1, String b2) {
        BigDecimal sum = BigDecimalUtils.add(b1, new BigDecimal(b2));
        return sum;
    }

    public static BigDecimal mul(String b1, String b2) {
        BigDecimal sum = BigDecimalUtils.mul(new BigDecimal(b1), new BigDecimal(b2));
        return sum;
    }

    /**
     * Left empty so SWT's subclass check does nothing for this class.
     */
    protected void checkSubclass() {}
}
