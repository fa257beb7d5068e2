/*
 * Shows one evaluation factor as a supplier table: a name column, an evaluation-score column and
 * extra columns chosen by the factor's data type. initTableTitleList extends the inherited column
 * titles by calling dataParams.addTableTitle once per extra column. drawTable then replaces the
 * inherited table-model renderers with this panel's text, wrapping, editor, icon, edit-commit,
 * alignment and colour callbacks. The callbacks read the same inherited state: supplierList for
 * rows, tableTitleList for extra columns, structListMap for each supplier's detail entries and
 * factorResultMap for each supplier's score. refreshSupplierResult recalculates a supplier's score
 * from its detail entries, stores it and redraws that cell.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.business.entity.ScoreItem;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.SerializeUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.TableTitle;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.editors.KTableCellEditorGCombo;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * 供应商AI评分面板<br>
 * 以表格图的形式展现评审内容项的数据
 */
public class AiEvaluationScoreComposite extends EvaluationSupplierComposite {
    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public AiEvaluationScoreComposite(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * 标题初始化
     */
    @Override
    protected void initTableTitleList() {
        // The inherited titles are set up first, and the extra columns are then appended after
        // them. A null data type keeps only the inherited titles, and several known types add no
        // extra column.
        super.initTableTitleList();// 执行默认的初始化
        String dataType = curFactor.getDataType();
        if (dataType == null) {
            return;
        } else if (dataType.equals("EQ_EnterpriseInfo")) { // 企业基础信息
                                                            // 无默认扩展项表
        } else if (dataType.equals("EQ_BusinessLicense")) { // 营业执照
            initBusinessLicenseTableTitleList();
        } else if (dataType.equals("EQ_FinancialReport")) { // 财务信息
            initFinancialReportTableTitleList();
        } else if (dataType.equals("EQ_Achievements")) { // 近三年年分年业绩
            initAchievementsTableTitleList();
        } else if (dataType.equals("EQ_Qualification")) { // 相关资质证书
            initQualificationTableTitleList();
        } else if (dataType.equals("EQ_Qualification_ZXDJ")) { // 银行信用等级
            initQualificationZXDJTableTitleList();
        } else if (dataType.equals("EQ_Qualification_ZLJX")) { // 质量奖项
            initQualificationZLJXTableTitleList();
        } else if (dataType.equals("EQ_Qualification_KJYF")) { // 科技奖项
            initQualificationKJYFTableTitleList();
        } else if (dataType.equals("EQ_Qualification_HYPM")) { // 行业排名
            initQualificationHYPMTableTitleList();
        } else if (dataType.equals("EQ_Qualification_KJYF_SJ")) { // 自治区质量奖
            initZZQZLJTableTitleList();
        } else if (dataType.equals("EQ_Qualification_ZLJX_SJ")) { // 自治区科技奖
            initJZQKJJTableTitleList();
        } else if (dataType.equals("EQ_Qualification_XJS")) { // 相关荣誉奖项
                                                               // 无默认扩展项表
        } else if (dataType.equals("EQ_Qualification_SCXK")) { // 生产许可证
                                                                // 无默认扩展项表
        } else if (dataType.equals("EQ_Qualification_CPRZ")) { // 生产认证
                                                                // 无默认扩展项表
        } else if (dataType.equals("EQ_Qualification_HBTX")) { // 环保体系
                                                                // 无默认扩展项表
        }
    }

    /**
     * The empty override turns off SWT's subclass check, so this composite can be subclassed
     * without that check throwing.
     */
    @Override
    protected void checkSubclass() {
    }

    /**
     * 表格数据加载
     */
    @Override
    protected void drawTable() {
        // The parent builds the table model first; every renderer set below replaces the one the
        // parent installed.
        super.drawTable(); // 执行默认的初始化

        // 文本
        tableCModel.setCellContentRender(new CellContentRender() {
            // Header rows hold column captions. Body rows map to supplierList by subtracting the
            // fixed row count, and an extra column's list index is the column minus
            // tableTitleStactCol.
            public Object receiveContent(int row, int col) {
                if (row < tableCModel.getFixedRowCount()) {// 标题栏
                    if (col == supplierNameCol) {
                        // The supplier-column header carries the supplier name, formatted through
                        // the NameFormat message pattern.
                        return MessageFormat.format(Messages.NameFormat, listener.getSupplierName());
                    } else if (col == evaluationResultCol) {
                        return "评审得分";
                    } else {
                        TableTitle tableTitle = tableTitleList.get(col - tableTitleStactCol);
                        if (tableTitle != null) {
                            return tableTitle.getName();
                        }
                    }
                } else {
                    Supplier supplier = supplierList.get(row - tableCModel.getFixedRowCount());// 内容
                    if (col == supplierNameCol) {
                        return supplier.getSupplierName();
                    } else if (col == evaluationResultCol) {
                        // The score comes from this supplier's EvaluationFactorResult and is
                        // formatted to the listener's rounding setting. This assumes
                        // factorResultMap holds an entry for every listed supplier.
                        return NumberFormatUtils.format(factorResultMap.get(supplier.getId())
                                .getEvaluationScore(), listener.getScoreRound());
                    } else {
                        TableTitle tableTitle = tableTitleList.get(col - tableTitleStactCol);
                        if (tableTitle != null) {
                            // Each title object pulls its own cell value out of the supplier's
                            // detail-entry list.
                            return tableTitle.getValue(structListMap.get(supplier.getId()));
                        }
                    }
                }
                // Used when no title object exists at the computed index.
                return "";
            }
        });

        // 允许自动换行
        final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
        // Header cells and body cells get separate wrapping renderers, created once and reused for
        // every cell.
        final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
        tableCModel.setCellRender(new CellRender() {
            public Object receiveCellRender(int row, int col) {
                if (tableCModel.isFixedCell(col, row)) {
                    return fixedWrapCellRenderer;
                } else {
                    return textWrapCellRenderer;
                }
            }
        });

        // 单元格编辑器
        final KTableCellEditorText text = new KTableCellEditorText();
        text.setSingleClickEdit(true);
        // The editor choice runs in order: no editor for header rows or for columns other than the
        // score column, then a text field when direct editing is on. After that, no editor when
        // the supplier has detail entries, a text field when the factor has no objective items,
        // and otherwise a drop-down of those items.
        tableCModel.setCellEditorRender(new CellEditorRender() {
            public Object receiveCellEditor(int row, int col) {
                if (row < tableCModel.getFixedRowCount()) {// 标题栏
                    return null;
                }
                if (col != evaluationResultCol) { // 评审得分列
                    return null;
                }
                if (isEditEvaluationResult) { // 可直接编辑评审得分
                    return text;
                }
                if (CollectionUtils.isNotNull(structListMap.get(supplierList.get(row
                        - tableCModel.getFixedRowCount()).getId()))) { // 有扩展说明，不能编辑得分
                    return null;
                }
                // The factor's objective items are deserialized again on every call; an empty or
                // missing list means free text entry.
                List<ScoreItem> itemList = (List<ScoreItem>) SerializeUtils
                        .deserializeObject(curFactor.getObjectiveItem());
                if (CollectionUtils.isNull(itemList)) { // 没有选项
                    return text;
                }
                return getKTableCellEditorGCombo(itemList);
            }
        });

        final Image editImage = ResourceManager.getPluginImage("com.gx.obe.common.icons",
                "icons/btn/blue/edit.png");
        // The edit icon follows the editor rules above: it shows only where a text field would be
        // the editor. It is left off where a drop-down is used or where no editor exists.
        tableCModel.setCellImageRender(new CellImageRender() {
            public Image receiveCellImage(int row, int col) {
                if (row < tableCModel.getFixedRowCount()) {// 标题栏
                    return null;
                }
                if (col != evaluationResultCol) { // 评审得分列
                    return null;
                }
                if (isEditEvaluationResult) { // 可直接编辑评审得分
                    return editImage;
                }
                if (CollectionUtils.isNotNull(structListMap.get(supplierList.get(row
                        - tableCModel.getFixedRowCount()).getId()))) { // 有扩展说明，不能编辑得分
                    return null;
                }
                List<ScoreItem> itemList = (List<ScoreItem>) SerializeUtils
                        .deserializeObject(curFactor.getObjectiveItem());
                if (CollectionUtils.isNotNull(itemList)) { // 有选项，不需要编辑图标
                    return null;
                }
                return editImage;
            }
        });

        tableCModel.setCellEditContentRender(new CellEditContentRender() {
            // The flag is cleared while the modal error dialog is open. This keeps a further
            // out-of-range commit that arrives during the dialog from opening a second one; the
            // flag is set again once the dialog closes.
            private boolean isShowError = true;

            public void receiveContent(int row, int col, Object content) {
                if (row < tableCModel.getFixedRowCount()) {// 标题栏
                    return;
                }
                if (col != evaluationResultCol) { // 评审得分列
                    return;
                }
                // Edits that getObjBigDecimal cannot turn into a number are dropped without
                // touching the stored score.
                BigDecimal evaluationScore = ObjectUtils.getObjBigDecimal(content);
                if (evaluationScore == null) { // 评审分数为空
                    return;
                }
                // Both bounds are inclusive: with a range of 0 to 10, a score of 10 is stored and
                // 10.5 is rejected.
                if (evaluationScore.compareTo(curFactor.getFactorMinScore()) < 0
                        || evaluationScore.compareTo(curFactor.getFactorMaxScore()) > 0) {
                    if (isShowError) {
                        isShowError = false;
                        MessageDialog.openError(
                                getShell(),
                                MessageFormat.format(Messages.Tips_entryScroeRange,
                                        curFactor.getFactorMinScore(), curFactor.getFactorMaxScore()));
                        isShowError = true;
                    }
                    return;// 范围之外
                }
                // The raw score and the weighted final score are both updated, so the two always
                // move together.
                EvaluationFactorResult evaluationFactorResult = factorResultMap.get(supplierList.get(row
                        - tableCModel.getFixedRowCount()).getId());
                evaluationFactorResult.setEvaluationScore(evaluationScore);
                evaluationFactorResult.setEvaluationFinalScore(getEvaluationFinalScore(curFactor,
                        evaluationScore));
                // Lets the listener update the factor grid's scored state after the change.
                listener.refreshFactorGridImage();// 刷新表格打分态
            }
        });

        // 内容对齐方式
        tableCModel.setCellAlignmentRender(new CellAlignmentRender() {
            // The supplier-name body column gets one alignment constant, and headers and all other
            // columns share the other.
            public int receiveCellAlignment(int row, int col) {
                if (row < tableCModel.getFixedRowCount()) {// 标题栏
                    return 55;
                }
                if (col == supplierNameCol) {// 供应商名称
                    return 49;
                } else {
                    return 55;
                }
            }
        });

        // 字体颜色
        tableCModel.setCellForegroundRender(new CellForegroundRender() {
            // Returning null leaves the foreground colour to the table's default.
            public Color receiveCellForeground(int row, int col) {
                return null;
            }
        });

        // 背景色
        tableCModel.setCellBackgroundRender(new CellBackgroundRender() {
            public Color receiveCellBackground(int row, int col) {
                return SWTResourceManager.getColor(SWT.COLOR_WHITE);// 白色底
            }
        });
        // Re-lays out the container so the table picks up the new renderers.
        tablcComposite.layout();
    }

    /**
     * 刷新供应商因子结果
     */
    @Override
    public void refreshSupplierResult(String supplierId) {
        // The inherited refresh runs first; the score is recalculated only for data types not
        // marked as directly edited.
        super.refreshSupplierResult(supplierId);
        if (dataParams.isEditEvaluationResult(curFactor.getDataType())) { // 是否直接编辑评审结果
            return;
        }
        // 重新计算评审得分
        BigDecimal evaluationScore = dataParams.getScore(curFactor.getDataType(),
                structListMap.get(supplierId));
        // 评审结果保存
        EvaluationFactorResult evalFactorResult = factorResultMap.get(supplierId);
        // The score from dataParams.getScore, which is computed from the supplier's detail
        // entries, replaces any earlier score, and the final score is derived from it.
        evalFactorResult.setEvaluationScore(evaluationScore);
        evalFactorResult.setEvaluationFinalScore(getEvaluationFinalScore(curFactor, evaluationScore));
        for (int i = 0; i < supplierList.size(); i++) {
            if (supplierList.get(i).getId().equals(supplierId)) {
                // Only the score cell of each matching row is redrawn. The row index is the list
                // position plus one, to step past the header row.
                table.redraw(evaluationResultCol, i + 1, 1, 1);
            }
        }
    }

    /**
     * 获取下拉对象
     * 
     * @param itemList
     * @return
     */
    private KTableCellEditorGCombo getKTableCellEditorGCombo(List<ScoreItem> itemList) {
        // A new drop-down is built on each call, with one entry per objective item in list order.
        KTableCellEditorGCombo cellEditorCombo = new KTableCellEditorGCombo(); // 选择
        cellEditorCombo.setSingleClickEdit(true);
        // 数据加载
        for (ScoreItem item : itemList) {
            BigDecimal score = item.getScore();
            String name = item.getName();
            // The label is the score followed by "分", plus a space and the item name when the name
            // is non-empty; for example, score 5 named A shows "5分 A". The selected value is the
            // BigDecimal score itself.
            cellEditorCombo.addItem(score + "分"
                    + (StringUtils.isNotEmpty(name) ? " " + name : ""), score);
        }
        return cellEditorCombo;
    }

    private BigDecimal getEvaluationFinalScore(EvaluationFactor evaluationFactor,
            BigDecimal evaluationScore) {
        // The weight is read as a percentage. A weight of 20 and a score of 85 give 20 × 85 / 100
        // = 17, rounded to the listener's scale. With no weight or no score, the raw score is only
        // rounded.
        BigDecimal evaluationFinalScore = evaluationScore;
        if (evaluationScore != null && evaluationFactor.getFactorFinalWeight() != null) {
            evaluationFinalScore = BigDecimalUtils.div(
                    BigDecimalUtils.mul(evaluationFactor.getFactorFinalWeight(), evaluationScore),
                    new BigDecimal(100));
        }
        return BigDecimalUtils.round(evaluationFinalScore, listener.getScoreRound());
    }

    /**
     * 营业执照标题
     */
    private void initBusinessLicenseTableTitleList() {
        // Adds one flag column; unlike the other titles, no width is set, so the TableTitle
        // default applies.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("是否区内企业");
        tableTitle.setTitleNo(TableTitle.TitleNo.isInAreaEnterprises);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 财务报表标题
     */
    private void initFinancialReportTableTitleList() {
        // Adds three financial-ratio columns in display order; the last is set wider than the
        // first two.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("实收资本超额率");
        tableTitle.setTitleNo(TableTitle.TitleNo.capitalStock);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);

        tableTitle = new TableTitle();
        tableTitle.setName("主营业务利润率");
        tableTitle.setTitleNo(TableTitle.TitleNo.profitRate);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);

        tableTitle = new TableTitle();
        tableTitle.setName("资产负债率");
        tableTitle.setTitleNo(TableTitle.TitleNo.debtRatio);
        tableTitle.setWidth(150);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 业绩标题
     */
    private void initAchievementsTableTitleList() {
        // Adds two columns: a count of achievements and a percentage above the base achievement.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("业绩数量");
        tableTitle.setTitleNo(TableTitle.TitleNo.goodsQuantity);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);

        tableTitle = new TableTitle();
        tableTitle.setName("超基础业绩百分比");
        tableTitle.setTitleNo(TableTitle.TitleNo.ratio);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 相关资质证书 标题
     */
    private void initQualificationTableTitleList() {
        // Shows the certificate's name by reading the name field from the detail entries.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("证书名称");
        tableTitle.setTitleNo(TableTitle.TitleNo.name);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 银行信用等级 标题
     */
    private void initQualificationZXDJTableTitleList() {
        // Adds a single credit-rating column.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("信用等级");
        tableTitle.setTitleNo(TableTitle.TitleNo.creditRating);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 质量奖项 标题
     */
    private void initQualificationZLJXTableTitleList() {
        // This title and the award titles below all read the same name field and differ only in
        // caption text.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("质量奖项");
        tableTitle.setTitleNo(TableTitle.TitleNo.name);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 科技研发奖项 标题
     */
    private void initQualificationKJYFTableTitleList() {
        // Same name-field column, captioned for technology R&D awards.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("科技研发奖项");
        tableTitle.setTitleNo(TableTitle.TitleNo.name);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 自治区质量奖 标题
     */
    private void initZZQZLJTableTitleList() {
        // Same name-field column, captioned for the regional quality award.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("自治区质量奖");
        tableTitle.setTitleNo(TableTitle.TitleNo.name);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 自治区科技奖 标题
     */
    private void initJZQKJJTableTitleList() {
        // Same name-field column, captioned for the regional technology award.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("自治区科技奖");
        tableTitle.setTitleNo(TableTitle.TitleNo.name);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

    /**
     * 行业排名 标题
     */
    private void initQualificationHYPMTableTitleList() {
        // Same name-field column, captioned for the industry ranking.
        TableTitle tableTitle = new TableTitle();
        tableTitle.setName("行业排名");
        tableTitle.setTitleNo(TableTitle.TitleNo.name);
        tableTitle.setWidth(100);
        dataParams.addTableTitle(tableTitle);
    }

}
