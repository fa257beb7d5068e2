/*
 * Collects a free-text score-correction reason and stores it as the evaluation opinion of the
 * evaluation step given to the constructor. createDialogArea builds a bordered multi-line text
 * area and a bar with save and close buttons. Save runs saveEvaluationAction: an empty reason
 * shows a message and keeps the dialog open; otherwise the text is written into the step, only its
 * evaluationOpinion property is persisted, isSave is set and the dialog closes. The overridden
 * close sets isNull on every close, so callers should use isSave to tell whether a reason was
 * stored.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 填写得分修正原因的对话框
 */
public class ReReasonDialog extends EDialog {

    /** 专家评审结果VO */
    private ExpertEvaluationResult expertEvaluationResult;
    /** 供应商评审结果service */
    private SupplierEvaluationResultService supplierEvaluationResultService;
    /** 评审区域 */
    private Composite evaluateGroup;
    /** 招投标项目 */
    private TenderProjectEntity tenderProject;
    /** 供应商信息 */
    private Supplier supplier;
    /** 登录用户 */
    private AuthUser curUser;
    /** 得分修正原因 */
    private Text requirementText;

    /** 专家评审标识 */
    private boolean applyFlag;
    /** 判断是否符合*/
    private boolean isUnqualified = false;

    /** 供应商评审结果实体 */
    private SupplierEvaluationResult supplierEvaluationResult;
    /** 提交按钮 */
    private EButton submitBtn;
    /** 评审步骤VO */
    private EvaluationStep evaluationStep;
    /** 评审步骤业务逻辑 */
    private EvaluationStepService evaluationStepService = new EvaluationStepService();

    /**
     * 未填写原因或对话框关闭时置为true
     */
    private boolean isNull = false;
    /** 是否进行了保存操作*/
    private boolean isSave = false;

    /**
     * This is true after any close through close(), including a successful save, and also after an
     * empty-reason save attempt.
     */
    public boolean isNull() {
        return isNull;
    }

    /**
     * This is true only after the reason has been written to the evaluation step and persisted.
     */
    public boolean isSave() {
        return isSave;
    }

    /**
     * Create the dialog.
     *
     * @param parentShell 父窗口
     * @param tenderProject  招投标项目
     * @param evaluationStep 评审步骤
     */
    public ReReasonDialog(Shell parentShell, TenderProjectEntity tenderProject, EvaluationStep evaluationStep) {
        super(parentShell);
        LogUtils.logClass(ReReasonDialog.class);
        setTitle("请填写得分修正原因");
        this.tenderProject = tenderProject;
        this.evaluationStep = evaluationStep;
        supplierEvaluationResultService = new SupplierEvaluationResultService();
    }

    /**
     * Create contents of the dialog.
     *
     * @param parent
     *
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Zero spacing and margins on the outer composite let the separator and the button bar
        // reach the dialog edges.
        Composite top = (Composite) super.createDialogArea(parent);
        GridLayout gl_top = new GridLayout(1, false);
        gl_top.verticalSpacing = 0;
        gl_top.horizontalSpacing = 0;
        gl_top.marginHeight = 0;
        gl_top.marginWidth = 0;
        top.setLayout(gl_top);

        Composite container = new Composite(top, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        GridLayout gl_container = new GridLayout(1, false);
        container.setLayout(gl_container);

        // --------------------得分修正原因------------------------------
        evaluateGroup = new Composite(container, SWT.NONE);
        evaluateGroup.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
        GridLayout gl_evaluateGroup = new GridLayout(1, false);
        evaluateGroup.setLayout(gl_evaluateGroup);
        evaluateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Composite composite_3 = new Composite(evaluateGroup, SWT.NONE);
        // A height hint of 50 pixels sets the area's preferred height, while the fill/grab
        // settings let it grow with the dialog.
        GridData gd_composite_3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_composite_3.heightHint = 50;
        composite_3.setLayoutData(gd_composite_3);
        GridLayout gl_composite_3 = new GridLayout(1, false);
        // The 1-pixel margins and spacing let the border colour behind this composite show around
        // the white header and text area, which draws a thin frame.
        gl_composite_3.verticalSpacing = 1;
        gl_composite_3.horizontalSpacing = 1;
        gl_composite_3.marginHeight = 1;
        gl_composite_3.marginWidth = 1;
        composite_3.setLayout(gl_composite_3);
        composite_3.setBackground(ColorConstants.BORDER_LINE_COLOR);

        Composite composite_1 = new Composite(composite_3, SWT.NONE);
        composite_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        composite_1.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        composite_1.setLayout(new GridLayout(1, false));

        Label label_2 = new Label(composite_1, SWT.NONE);
        label_2.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        label_2.setForeground(ColorConstants.FONT_BLACK_COLOR);
        label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        label_2.setText("得分修正原因");

        // The text area sits directly in the framed composite under the header, wraps lines,
        // scrolls vertically and accepts at most 500 characters.
        requirementText = new Text(composite_3, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        requirementText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        requirementText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        requirementText.setTextLimit(500);

        // The separator is added to the outer composite, so it spans the full width between the
        // form and the button bar.
        ESepator label_7 = new ESepator(top, SWT.HORIZONTAL | SWT.SEPARATOR);
        GridData gd_label_7 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        label_7.setLayoutData(gd_label_7);
        label_7.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        Composite composite = new Composite(top, SWT.NONE);
        composite.setBackgroundMode(SWT.INHERIT_FORCE);
        composite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
                "icons/fill_bg.png"));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // There are three columns: save, close, and an empty label that fills the last cell.
        GridLayout gl_composite = new GridLayout(3, false);
        composite.setLayout(gl_composite);
        
        submitBtn = new EButton(composite, SWT.NONE);
        submitBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
                "icons/btn/blue/submit.png"));
        submitBtn.setMinWidth(90);
        submitBtn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Saving runs on mouse release.
                saveEvaluationAction(true);

            }
        });
        GridData gd_submitBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        submitBtn.setLayoutData(gd_submitBtn);
        submitBtn.setText(Messages.Button_save);

        EButton cancel_btn = new EButton(composite, SWT.NONE);
        cancel_btn.setMinWidth(90);
        cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
                "icons/btn/blue/close.png"));
        cancel_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // This path never calls saveEvaluationAction, so nothing is persisted and isSave
                // stays false.
                getShell().close();

            }
        });
        cancel_btn.setText(Messages.Button_close);
        
        // This empty label only occupies the third grid column of the button bar.
        new Label(composite, SWT.NONE);
        return container;
    }

    /**
     * 保存数据
     */
    private void saveEvaluationAction(boolean isSubmit) {

        // When the reason is empty, the user gets a prompt and the dialog stays open, but isNull
        // is already set to true.
        if (StringUtils.isEmpty(requirementText.getText())) {
            MessageDialog.openShortMessage("请先填写原因再保存！");
            isNull = true;
            return;
        }

        // The reason is stored exactly as typed, without trimming.
        evaluationStep.setEvaluationOpinion(requirementText.getText());
        // Only the evaluationOpinion property of the step is passed to the update, so the call
        // needs a non-null evaluationStep.
        evaluationStepService.updateAssignProperty(evaluationStep, new String[]{"evaluationOpinion"});
        // isSave is set before close so that it is already true when the caller regains control.
        isSave = true;
        close();
    }

    @Override
    public boolean close() {
        // Because every call to close passes through here, isNull becomes true even right after a
        // successful save.
        isNull = true;
        return super.close();
    }

    /**
     * Return the initial size of the dialog.
     */
    @Override
    protected Point getInitialSize() {
        // The dialog opens at 700 by 500 pixels.
        return new Point(700, 500);
    }
}
