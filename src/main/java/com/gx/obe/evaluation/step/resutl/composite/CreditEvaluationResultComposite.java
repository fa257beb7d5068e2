/*
 * Builds an SWT panel that shows, for one evaluation step, each supplier's credit score and rank
 * as recorded for the step's expert, in a three-column KTable above which a status line is shown.
 * The constructor reads the project, rule, step and operator id, builds a message row and an empty
 * table host, then calls init. init loads services, suppliers and the expert, and hands off to
 * drawEvaluationTable. That method writes the status text, calls initEvaluationResult to refill
 * the lookup maps, then builds a table whose render callbacks read supplierList and
 * expertEvaluationResultMap each time a cell is drawn. The re-evaluation link survives only when
 * the operator is the signed-in user, and it opens a dialog with the step record stored on it.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * 信用标评审结果显示
 */
public class CreditEvaluationResultComposite extends Composite {

    private TenderProjectEntity tenderProjectEntity;

    private TenderProjectRuleEntity tenderProjectRuleEntity;

    private EvaluationStep evaluationStep;

    /**
     * Expert found for this step in init; its user id keys the result and step-status queries, so
     * it must be set before drawEvaluationTable runs.
     */
    private Expert CURRENT_EXPERT;

    /**
     * Read from the parent's data and compared with Constants.USER in init to decide whether the
     * re-evaluation link is kept or disposed.
     */
    private String OPERATOR_USER_ID;

    private SupplierService supplierService = new SupplierService();

    private ExpertEvaluationResultService expertEvaluationResultService;

    private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();

    private SupplierEvaluationResultService supplierEvaluationResultService;

    private ExpertService expertService;

    /**
     * After init this list is never null or empty, and row index minus the fixed row count indexes
     * into it.
     */
    private List<Supplier> supplierList;

    private boolean isShowObjectiveDialog = false;

    private String supplierName;

    private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>();

    private Composite load_composite;

    private Label message_label;

    private ELink applyReEvaluation_link;

    private Composite message_composite;

    private HashMap<Integer, Supplier> supplierMap;

    /**
     * Keyed by supplier id, holding the first expert result found for that supplier; suppliers
     * without a result have no entry and get blank score and rank cells.
     */
    private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;

    /**
     * First top-level factor of the step, whose name titles column 1; it keeps its earlier value
     * if a later query returns no factors.
     */
    private EvaluationFactor creditEvaluationFactor;

    //成绩精度
    private int scoreRound = 2;

    /**
     * Looked up afresh in every drawEvaluationTable call to get the expert's start time, end time
     * and status for this step.
     */
    private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();

    /**
     * Create the composite.
     * @param parent
     * @param action
     * @param style
     */
    public CreditEvaluationResultComposite(final Composite parent, Action action, int style) {
        // The caller must set "evaluationStep" and "operatorUserId" on the parent before
        // construction, because both are read here and init depends on them.
        super(parent, style);
        LogUtils.logClass(CreditEvaluationResultComposite.class);
        this.tenderProjectEntity = action.getTenderProject();
        this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
        this.tenderProjectRuleEntity = action.getTenderProjectRule();
        this.OPERATOR_USER_ID = (String) parent.getData("operatorUserId");
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.marginHeight = 1;
        gridLayout.marginWidth = 1;
        this.setLayout(gridLayout);

        // Two-column row: the status label on the left and the re-evaluation link, which takes the
        // spare width, on the right.
        message_composite = new Composite(this, SWT.NONE);
        GridLayout gl_composite_6 = new GridLayout(2, false);
        message_composite.setLayout(gl_composite_6);
        message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        message_label = new Label(message_composite, SWT.NONE);
        message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);

        applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
        applyReEvaluation_link.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
        applyReEvaluation_link.setText(Messages.Button_appllyForBack);
        applyReEvaluation_link.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseUp(MouseEvent e) {
                applyReEvaluationAction();
            }
        });
        // The border-colored background with a one-pixel margin around load_composite draws a thin
        // frame around the table.
        Composite composite_2 = new Composite(this, SWT.NONE);
        composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
        GridLayout gl_composite_2 = new GridLayout(1, false);
        gl_composite_2.marginHeight = 1;
        gl_composite_2.marginWidth = 1;
        composite_2.setLayout(gl_composite_2);

        load_composite = new Composite(composite_2, SWT.NONE);
        // INHERIT_FORCE makes the table and any other child draw on this white background.
        load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
        load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_load_composite = new GridLayout(1, false);
        gl_load_composite.verticalSpacing = 0;
        gl_load_composite.horizontalSpacing = 0;
        gl_load_composite.marginHeight = 0;
        gl_load_composite.marginWidth = 0;
        load_composite.setLayout(gl_load_composite);
        load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Runs last because it sets the link text and draws the table, so every widget must
        // already exist.
        init();
    }

    private void init() {
        expertEvaluationResultService = new ExpertEvaluationResultService();
        supplierEvaluationResultService = new SupplierEvaluationResultService();
        expertService = new ExpertService();
        supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
        supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);

        // Only when the operator id matches the signed-in user does the link get step-specific
        // text; otherwise it is disposed, which is why later code checks isDisposed before
        // touching it.
        if (OPERATOR_USER_ID != null && OPERATOR_USER_ID.equals(Constants.USER.getId())) {
            applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));
        } else {
            applyReEvaluation_link.dispose();
        }

        // Replaces the default of 2 with the project rule's precision, used for every score shown
        // in column 1.
        scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();
        CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
        // A null or empty list is replaced with one supplier whose name is blank spaces, so the
        // table still has one body row and receiveContent always finds a supplier.
        if (supplierList == null || supplierList.size() == 0) {
            supplierList = new ArrayList<Supplier>();
            Supplier tempSupplier = new Supplier();
            tempSupplier.setSupplierName("                    ");
            supplierList.add(tempSupplier);
        }
        drawEvaluationTable();
    }

    /**
     * Rebuilds every lookup the table reads; CURRENT_EXPERT must be non-null here since its user
     * id is passed to the service.
     */
    private void initEvaluationResult() {
        List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(
                tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
        contentBackgroundMap.clear();

        List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(
                tenderProjectEntity.getId(), evaluationStep);
        if (evaluationTopFactorList != null && evaluationTopFactorList.size() > 0) {
            creditEvaluationFactor = evaluationTopFactorList.get(0);
        }

        // The maps are reused, not replaced, so each refresh starts from empty and results from a
        // previous draw do not linger.
        if (supplierMap != null) {
            supplierMap.clear();
        } else {
            supplierMap = new HashMap<Integer, Supplier>();
        }
        if (expertEvaluationResultMap != null) {
            expertEvaluationResultMap.clear();
        } else {
            expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
        }

        List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity
                .getId());
        // For each supplier, the first matching expert result wins because of the break; with two
        // results for supplier S in the query list, only the earlier one is kept.
        for (Supplier supplier : supplierList) {
            if (queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size() > 0) {
                for (ExpertEvaluationResult expertEvaluationResult : queryExpertEvaluationResultList) {
                    if (StringUtils.equals(expertEvaluationResult.getSupplierId(), supplier.getId())) {
                        expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
                        break;
                    }
                }
            }
            SupplierEvaluationResult supplierEvaluationResult = null;
            if (supplierEvaluationResultList != null && supplierEvaluationResultList.size() > 0) {
                for (SupplierEvaluationResult evalResult : supplierEvaluationResultList) {
                    if (ObjectUtils.equals(evalResult.getSupplierId(), supplier.getId())) {
                        supplierEvaluationResult = evalResult;
                        break;
                    }
                }
            }
            // Set even when null, so a supplier with no stored result loses any result attached
            // earlier.
            supplier.setSupplierEvaluationResult(supplierEvaluationResult);
        }
    }

    //信用成绩及排名表单
    private void drawEvaluationTable() {
        // Disposes the previous table so a redraw does not stack a second KTable under the first.
        for (Control control : load_composite.getChildren()) {
            control.dispose();
        }
        // The link starts hidden on every draw and becomes visible again only when the step status
        // equals "02".
        if (!applyReEvaluation_link.isDisposed()) {
            applyReEvaluation_link.setVisible(false);
        }
        StringBuilder msg = new StringBuilder();
        final ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(),
                CURRENT_EXPERT.getUserId());
        // Example text: "[StepName]" then the start-time label and time, "---", then either the
        // end-time label and time or the in-progress tip; with no step record only the not-started
        // tip is shown.
        if (expertEvaluationStep != null) {
            msg.append("[");
            msg.append(evaluationStep.getStepName());
            msg.append("]");
            msg.append(Messages.EvalStartTime).append("：").append(
                    expertEvaluationStep.getStartTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()) : "");
            msg.append("---");
            if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {
                msg.append(Messages.EvalEndTime).append("：").append(
                        expertEvaluationStep.getEndTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()) : "");
                if (!applyReEvaluation_link.isDisposed()) {
                    applyReEvaluation_link.setVisible(true);
                    // The step record is stored on the link so applyReEvaluationAction can pass it
                    // to the dialog without querying again.
                    applyReEvaluation_link.setData("expertEvaluationStep", expertEvaluationStep);
                }
            } else {
                msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
            }
        } else {
            msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
        }

        // Must run before drawRankEvaluationTable, because the column title and cell contents come
        // from the maps and factor filled here.
        initEvaluationResult();

        drawRankEvaluationTable();

        // The text is set after the table is built, and both composites are laid out so the label
        // and the new table get their sizes.
        message_label.setText(msg.toString());
        message_composite.layout();
        load_composite.layout();

    }

    /**
     * 信用得分及排名表格
     */
    private void drawRankEvaluationTable() {
        // The style constant is passed to KTable as given.
        final KTable resultKTable = new KTable(load_composite, 1073809152);
        resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // One fixed header row and one fixed name column; the model gets one body row per supplier
        // and sorts on column 2.
        final int firstRow = 1;
        final int nameCol = 1;
        final int evaluationScoreCol = 1;
        final int sortCol = 2;
        final CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, firstRow, nameCol, supplierList.size(), sortCol);

        // nameCol is 1 and evaluationScoreCol + 1 is 2, so column 1 gets a minimum width of 200
        // and column 2 a maximum of 1000.
        commKTableModel.setColumnMinWidth(nameCol, 200);
        commKTableModel.setColumnMaxWidth(evaluationScoreCol + 1, 1000);

        // Titles are sized from the model's column count but indices 0 to 2 are written, so the
        // model must report at least three columns.
        final String tableTitles[] = new String[commKTableModel.getColCount()];
        tableTitles[0] = supplierName;
        // Falls back to a fixed title when the step has no top-level factor.
        tableTitles[1] = creditEvaluationFactor != null ? creditEvaluationFactor.getFactorName() : "信用得分";
        tableTitles[2] = Messages.SortNo;

        //供应商信用得分及排名
        CellContentRender contentRender = new CellContentRender() {

            @Override
            public Object receiveContent(int row, int col) {
                // Header row cells return the title for their column.
                if (row < commKTableModel.getFixedRowCount()) {
                    return tableTitles[col];
                }
                // With one fixed row, table row 3 maps to supplierList index 2.
                final int supplierIndex = row - commKTableModel.getFixedRowCount();
                final Supplier supplier = supplierList.get(supplierIndex);

                if (col == 0) {
                    return supplier.getSupplierName();
                }
                final ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
                if (expertEvaluationResult != null) {
                    // A null score, or a supplier with no result entry, falls through to an empty
                    // string.
                    if (col == 1) {
                        if (expertEvaluationResult.getEvaluationScore() != null) {
                            return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(), scoreRound);
                        }
                    } else if (col == 2) {
                        // Only a rank above zero is shown; zero or negative ranks show as blank.
                        if (expertEvaluationResult.getSortNoIntValue() > 0) {
                            return expertEvaluationResult.getSortNoIntValue() + "";
                        }
                    }
                }
                return "";
            }
        };

        //设置数据
        commKTableModel.setCellContentRender(contentRender);
        /**
         * @description 设置单元对齐方式
         *              说明：第一列为左对齐
         *                   其余为居中对齐
         */
        CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
            // Body cells in column 0 get one alignment value; every other cell, including all
            // header cells, gets the other.
            public int receiveCellAlignment(int row, int col) {
                if (row >= commKTableModel.getFixedRowCount() && col == 0) {
                    return 49;
                }
                return 55;
            }
        };
        commKTableModel.setCellAlignmentRender(cellAlignmentRender);
        commKTableModel.setCellRender(new CellRender() {
            public Object receiveCellRender(final int row, final int col) {
                // isFixedCell takes column first, then row, the reverse of the callback's
                // parameters; a new renderer is built on each call.
                if (commKTableModel.isFixedCell(col, row)) {
                    return new FixedWrapCellRenderer();
                } else {
                    return new TextWrapCellRenderer();
                }
            }
        });

        // The model is attached last, after all render callbacks are set on it.
        resultKTable.setModel(commKTableModel);
    }

    //申请后端评审
    private void applyReEvaluationAction() {
        // The stored record exists only if the last draw saw status "02" with the link still
        // alive; without it, a click does nothing.
        if (applyReEvaluation_link.getEnabled() && applyReEvaluation_link.getData("expertEvaluationStep") != null) {
            ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep) applyReEvaluation_link.getData("expertEvaluationStep");
            if (expertEvaluationStep != null) {
                ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);
                applyReEvaluationDialog.open();
            }
        }
    }

    /**
     * Left empty so SWT does not reject this Composite subclass at construction.
     */
    @Override
    protected void checkSubclass() {
    }

    /**
     * Returns the flag, which starts false.
     */
    public boolean isShowObjectiveDialog() {
        return isShowObjectiveDialog;
    }

}
