/*
 * Shows one expert's pass-or-fail business veto review of a list of suppliers and hands saving and
 * submission to the expert step service. refresh stores the tender, step, expert and supplier
 * list. It loads that expert's stored results for the step into a map keyed by supplier id, writes
 * the instruction text, adds an empty result for each supplier without one, and gives the map to
 * the embedded result table. check, saveEvaluationResult and submitEvaluationResult read these
 * fields, so refresh must run before any of them.
 */
package com.gx.obe.evaluation.step.composite.business;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 商务废标评审_表格界面
 */
public class BusinessVetoEvaluationTableComposite extends Composite {
    /**
     * 专家评标环节service
     */
    private final ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
    /**
     * 专家评标环节评审结果service
     */
    private final ExpertEvaluationResultService expertEvaluationResultService = new ExpertEvaluationResultService();
    /**
     * The two outcome labels are used only to build the instruction text in refreshForm; nothing
     * in this class compares stored results against them.
     */
    private final String EVAL_ACCESSMENT_YES = "合格";
    private final String EVAL_ACCESSMENT_NO = "不合格";

    /**
     * 评审因素说明文本
     */
    private CLabel evalFactorMemoText;
    /**
     * 废标评审_表格列表界面
     */
    private BusinessVetoEvalResultComposite businessEvalResultComposite;

    /**
     * 招标项目实体bean
     */
    private TenderProjectEntity tenderProject;
    /**
     * 评标环节实体bean
     */
    private EvaluationStep evaluationStep;
    /**
     * 专家实体bean
     */
    private Expert expert;
    /**
     * 供应商列表
     */
    private List<Supplier> supplierList;
    /**
     * 专家评审结果Map
     */
    private Map<String, ExpertEvaluationResult> evalResultMap;

    /**
     * Create the composite.
     * @param parent
     * @param style
     */
    public BusinessVetoEvaluationTableComposite(Composite parent, int style) {
        // The outer layout has no margins, so the white evaluation area reaches the edges of this
        // composite.
        super(parent, style);
        final GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        this.setLayout(gridLayout);

        // 评审表格界面
        final Composite evaluationComposite = new Composite(this, SWT.NONE);
        final GridLayout gl_evaluationComposite = new GridLayout(1, false);
        gl_evaluationComposite.verticalSpacing = 0;
        gl_evaluationComposite.horizontalSpacing = 0;
        gl_evaluationComposite.marginHeight = 0;
        gl_evaluationComposite.marginWidth = 0;
        evaluationComposite.setLayout(gl_evaluationComposite);
        evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

        // 评标表格说明界面
        final Composite memoComposite = new Composite(evaluationComposite, SWT.NONE);
        // The memo row fills the width but not the height; widthHint only sets a preferred width
        // of 500 pixels for layout computation.
        final GridData gdMemoComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdMemoComposite.widthHint = 500;
        memoComposite.setLayoutData(gdMemoComposite);
        final GridLayout glMemoComposite = new GridLayout(1, false);
        glMemoComposite.marginHeight = 1;
        glMemoComposite.marginWidth = 1;
        glMemoComposite.verticalSpacing = 0;
        glMemoComposite.horizontalSpacing = 0;
        memoComposite.setLayout(glMemoComposite);
        // INHERIT_FORCE makes the label and any other children paint with this composite's
        // background instead of their own default.
        memoComposite.setBackgroundMode(SWT.INHERIT_FORCE);

        // 评审因素说明文本
        evalFactorMemoText = new CLabel(memoComposite, SWT.NONE);
        evalFactorMemoText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
        evalFactorMemoText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        // The tip icon is loaded from the shared icons plugin by bundle id and relative path.
        evalFactorMemoText.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_blue.png"));
        // 评审结果参数界面
        final Composite resultComposite = new Composite(evaluationComposite, SWT.NONE);
        final GridLayout glResultComposite = new GridLayout(1, false);
        glResultComposite.marginHeight = 1;
        glResultComposite.marginWidth = 1;
        // The 1-pixel margins over a BORDER_LINE_COLOR background leave a thin coloured edge
        // visible around whatever the child table occupies.
        resultComposite.setLayout(glResultComposite);
        resultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        resultComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);

        // 废标评审_表格列表界面
        this.businessEvalResultComposite = new BusinessVetoEvalResultComposite(resultComposite, SWT.NONE, true);
    }

    /**
     * 刷新界面
     * @param tenderProject
     * @param evaluationStep
     * @param expert
     * @param supplierList
     */
    public void refresh(TenderProjectEntity tenderProject, EvaluationStep evaluationStep, Expert expert, List<Supplier> supplierList) {
        // These four values are kept because check, save and submit rely on them after refresh
        // returns.
        this.tenderProject = tenderProject;
        this.evaluationStep = evaluationStep;
        this.expert = expert;
        this.supplierList = supplierList;
        // 刷新评审结果，并重新初始化界面
        refreshEvaluationResult();
    }

    /**
     * 刷新初始化评审结果
     */
    private void refreshEvaluationResult() {
        // 查询当前登入专家的所有供应商的评审结果
        List<ExpertEvaluationResult> evaluationResultList = this.expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(
                this.tenderProject.getId(),
                this.evaluationStep.getId(),
                this.expert.getUserId());
        // A null query result becomes an empty map, so the placeholder pass in
        // refreshTableComposite can still put an entry for every supplier.
        if (evaluationResultList == null) {
            this.evalResultMap = new HashMap<String, ExpertEvaluationResult>();
        } else {
            // 将专家评审结果集合转成Map
            this.evalResultMap = CollectionUtils.toHashMap(evaluationResultList, new CollectionUtils.NewMap<String, ExpertEvaluationResult>() {
                // Results are keyed by supplier id, which is the key refreshTableComposite and
                // check use for lookups.
                public String getKey(ExpertEvaluationResult t) {
                    return t.getSupplierId();
                }
            });
        }
        // 初始化界面表单数据
        refreshForm();
        // 更新列表组件
        refreshTableComposite();
    }

    /**
     * 初始化界面表单数据
     */
    private void refreshForm() {
        // The supplier label is chosen by tender type, so the same sentence adapts to the
        // project's wording; check builds its message the same way.
        String supplierName = I18N.getString("supplierName", this.tenderProject.getTenderType());
        this.evalFactorMemoText.setText(new StringBuilder("请对").append(supplierName).append("设置“").append(EVAL_ACCESSMENT_YES)
                .append("”或“").append(EVAL_ACCESSMENT_NO).append("”，").append(EVAL_ACCESSMENT_NO)
                .append("的").append(supplierName).append("将不能入围下一评标环节！").toString());
    }

    /**
     * 刷新表格数据
     */
    private void refreshTableComposite() {
        ExpertEvaluationResult evalResult;
        // Each supplier without a stored result gets a blank one, so that check finds an entry for
        // every supplier. For example, with three suppliers and stored results for two, the third
        // gets a result with a null accessment.
        for (Supplier supplier : this.supplierList) {
            // 当前供应商与工作评标环节是否有做评审记录
            evalResult = this.evalResultMap.get(supplier.getId());
            if (evalResult == null) {
                // 如果没有，初始化一个
                this.initExpertEvaluationResult(supplier.getId());
            }
        }
        // The table receives the same map instance that saveEvaluationResult later reads, not a
        // copy.
        this.businessEvalResultComposite.refresh(this.tenderProject, this.supplierList, this.evalResultMap);
    }

    /**
     * 初始化专家评标结果实体对象
     * @param supplierId 供应商Id
     */
    private void initExpertEvaluationResult(String supplierId) {
        // 初始化
        ExpertEvaluationResult expertEvaluationResult = new ExpertEvaluationResult();
        // The placeholder carries the tender, step, user and supplier ids, but no accessment, so
        // check treats it as unreviewed.
        expertEvaluationResult.setTenderId(this.tenderProject.getId());
        expertEvaluationResult.setStepId(this.evaluationStep.getId());
        expertEvaluationResult.setUserId(this.expert.getUserId());
        expertEvaluationResult.setSupplierId(supplierId);
        this.evalResultMap.put(supplierId, expertEvaluationResult);
    }

    /**
     * 验证是否存在未评审的供应商
     * @return 提示信息，全部已评审时为null
     */
    public String check() {
        for (Supplier supplier : this.supplierList) {
            // This lookup depends on refresh having created an entry for each supplier. A null
            // accessment counts as unreviewed, and the first such supplier stops the loop with the
            // warning.
            if (this.evalResultMap.get(supplier.getId()).getAccessment() == null) {
                String supplierName = I18N.getString("supplierName", this.tenderProject.getTenderType());
                return new StringBuilder("存在未评审的")
                        .append(supplierName)
                        .append("，请检查并对所有")
                        .append(supplierName)
                        .append("进行评审！").toString();
            }
        }
        // A null return means every listed supplier has an accessment.
        return null;
    }

    /**
     * 保存评审结果
     * @return
     */
    public boolean saveEvaluationResult() {
        // All map values are sent as a new list, including any stored result whose supplier is not
        // in supplierList.
        return this.expertEvaluationStepService.saveBusinessVetoEvaluationResult(
                this.tenderProject.getId(),
                this.evaluationStep,
                this.expert.getUserId(),
                new ArrayList<ExpertEvaluationResult>(this.evalResultMap.values()));
    }

    /**
     * 提交评审结果
     * @return
     */
    public boolean submitEvaluationResult() {
        // Unlike save, no in-memory results are passed here; only the tender id, step, user id and
        // supplier list go to the service.
        return this.expertEvaluationStepService.submitBusinessVetoEvaluationResult(
                this.tenderProject.getId(),
                this.evaluationStep,
                this.expert.getUserId(),
                this.supplierList);
    }

    /**
     * Left empty so SWT's subclass check does nothing for this class.
     */
    protected void checkSubclass() {}
}
