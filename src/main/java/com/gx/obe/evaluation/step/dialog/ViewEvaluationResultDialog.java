/*
 * Shows the result summary of an evaluation step by running an Action chosen from the step type:
 * "04" uses the compliance result action, and "05" or "21" use the score action. The dialog
 * registers itself as the action's listener and offers its container as the parent composite. Its
 * callbacks clear the container's children or lay it out again.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.action.utils.ActionUtil;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.resutl.action.ComplianceEvaluationResultAction;
import com.gx.obe.evaluation.step.resutl.action.ScoreEvaluationResultAction;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.ProjectRuleService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看评标结果，只能查看评标后的结果汇总表
 */
public class ViewEvaluationResultDialog extends EDialog implements
        ActionListener {

    private TenderProjectEntity tenderProjectEntity;
    private EvaluationStep evaluationStep;
    private Expert CURRENT_EXPERT;

    private Composite container;

    public ViewEvaluationResultDialog(Shell parentShell,
            TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep, Expert CURRENT_EXPERT) {
        super(parentShell);
        this.tenderProjectEntity = tenderProjectEntity;
        this.evaluationStep = evaluationStep;
        this.CURRENT_EXPERT = CURRENT_EXPERT;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        container = (Composite) super.createDialogArea(parent);
        container.setLayout(new FillLayout(SWT.HORIZONTAL));
        init();
        return container;
    }

    /**
     * 初始化评标结果，这里简单的显示评标结果汇总表
     */
    private void init() {
        Action action = null;
        if (evaluationStep.getStepType().equals("04")) {
        	action = ActionUtil.getAction(ComplianceEvaluationResultAction.class
        			.getName());
        } else if ("05".equals(evaluationStep.getStepType()) || "21".equals(evaluationStep.getStepType())) {
        	action = ActionUtil.getAction(ScoreEvaluationResultAction.class
        			.getName());
        }
        // The flag is written into the same step object that is then handed to the action, so the
        // action sees it when it runs, and the caller's step is changed too.
        evaluationStep.setEvaluationParam("SHOW_SUMMARY_RESULT", "00");
        action.setTenderProject(tenderProjectEntity);
        // The project rule is fetched again by project id each time the dialog builds its area.
        action.setTenderProjectRule(new ProjectRuleService().getProjectRule(tenderProjectEntity.getId()));
        action.setData("evaluationStep", evaluationStep);
        action.setData("expert", CURRENT_EXPERT);
        action.setData("operatorUserId", Constants.USER.getId());
        // The listener is registered before run, so callbacks made during the run reach this
        // dialog.
        action.addActionListener(this);
        action.run();
    }

    @Override
    public void onLoad(Action action) {
        // Disposes every child of the container, which clears anything earlier loads left there.
        for (Control control : container.getChildren()) {
            control.dispose();
        }
    }

    @Override
    public void loadComposite(Action action, Composite composite) {
        // Lays out the whole container; the composite argument itself is not used here.
        container.layout();
    }

    @Override
    public Composite getParentComposite() {
        return container;
    }

    protected Point getInitialSize() {
        // 80% of the screen width and 70% of its height, truncated: a 1920x1080 screen gives
        // 1536x756.
        ScreenUtils util = new ScreenUtils();
        return new Point((int) (util.getScreenWight() * 0.8),
                (int) (util.getScreenHight() * 0.7));
    }

}
