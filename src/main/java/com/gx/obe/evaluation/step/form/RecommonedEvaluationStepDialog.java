/*
 * Builds and runs the dialog that creates or edits the recommend-shortlist evaluation step of a
 * tender project, editing both an EvaluationStep and the project's TenderProjectRuleEntity.
 * createDialogArea lays out the widgets and then calls init, which loads the project rule,
 * prepares a new step or sets up edit mode, attaches listeners and fills the form. The three
 * priority combos cascade: a first-combo selection rebuilds the second, and a second-combo
 * selection rebuilds the third, each from the shared orderLevelList minus the values already
 * chosen. Saving writes the recommend count and priorities to the project rule first, then saves
 * the step, hands the result to the optional callback and closes the shell.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.FloatInputListener;
import org.eclipse.swt.core.listener.IntegerInputListener;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 评标步骤-推荐入围
 */
public class RecommonedEvaluationStepDialog extends EDialog {
    private Text stepNameText;
    private Composite roleTypeComposite;
    private EButton save_btn;
    /**
     * Holds images for the dialog; they are released when the top container is disposed, as set up
     * in createDialogArea.
     */
    private ImageResolver imageResolver = new ImageResolver();
    private EvaluationStepService evaluationStepService = new EvaluationStepService();
    /**
     * Created in init rather than at construction; used both to load the project rule and, on
     * save, to write a named subset of its properties.
     */
    private ProjectRuleService projectRuleService;
    private TenderProjectEntity tenderProjectEntity;
    /**
     * Loaded once in init and shared: getOrderLevelList may null its second and third orders, the
     * combos restore their selections from it, and saving copies the form values back into it
     * before writing.
     */
    private TenderProjectRuleEntity tenderProjectRuleEntity;
    /**
     * Null at construction means create mode, and init then replaces it with a new step; after
     * saving it is replaced by the object the service returns, which may be null.
     */
    private EvaluationStep evaluationStep;
    private Text stepMemoText;
    /**
     * Optional; when set it receives the saved step after a save that returns a non-null step.
     */
    private CallBack callBack;
    private Button expertLeaderButton;
    private Button projectManagerButton;
    private Text recommonedCountText;
    private Combo first_sort_order;
    private Combo second_sort_order;
    private Combo third_sort_order;
    /**
     * Master list of priority options, each a map whose "title" is shown as the combo item text
     * and whose "value" is stored as item data; built in initOrderLevelAction and read by both
     * cascade handlers.
     */
    private List<Map<String, String>> orderLevelList = null;
    private Button removeMaxAndMin_btn;
    private Composite composite;
    private Text evalMinScoreText;
    private Label finalistByScoreTips;
    private Label defaultRecommonedTips;

    /**
     * Only stores the arguments, because no widgets exist yet; all form filling waits for init,
     * and the title set here is replaced there with the create or edit title.
     */
    public RecommonedEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
        super(parentShell);
        LogUtils.logClass(RecommonedEvaluationStepDialog.class);
        setTitle(Messages.Step_step);
        this.tenderProjectEntity = tenderProjectEntity;
        this.evaluationStep = evaluationStep;
    }

    /**
     * Lays out the name field, role radios, three priority combos, count and minimum-score inputs
     * and memo, then a save and a close button below a separator. init runs last because it
     * enables, disables and fills the widgets built above; calling it earlier would dereference
     * null fields.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite topContainer = (Composite) super.createDialogArea(parent);
        // Ties the image resolver's lifetime to the dialog area so its images are released
        // together with the dialog.
        topContainer.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                imageResolver.disposite();
            }
        });
        GridLayout gl_topContainer = new GridLayout(1, false);
        gl_topContainer.verticalSpacing = 0;
        gl_topContainer.horizontalSpacing = 0;
        gl_topContainer.marginHeight = 0;
        gl_topContainer.marginWidth = 0;
        topContainer.setLayout(gl_topContainer);
        Composite container = new Composite(topContainer, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        GridLayout gl_container = new GridLayout(3, false);
        gl_container.marginHeight = 10;
        gl_container.marginWidth = 10;
        container.setLayout(gl_container);

        setOperator(1088);

        Tips winnerRuleTips = new Tips(container, SWT.WRAP);
        winnerRuleTips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        winnerRuleTips.setText(Messages.Tips_winnerRule);
        // The icon is looked up with the same step code "07" that saving assigns as the step type.
        winnerRuleTips.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("07")));
        winnerRuleTips.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));

        composite = new Composite(container, SWT.NONE);
        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.verticalSpacing = 10;
        composite.setLayout(gl_composite);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_composite.widthHint = 414;
        composite.setLayoutData(gd_composite);

        Label step_name = new Label(composite, SWT.NONE);
        step_name.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        step_name.setAlignment(SWT.RIGHT);
        step_name.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        step_name.setText(Messages.StepName + ": ");
        Composite stepNameComposite = new Composite(composite, SWT.NONE);
        stepNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        GridLayout gl_stepNameComposite = new GridLayout(1, false);
        gl_stepNameComposite.marginWidth = 0;
        gl_stepNameComposite.verticalSpacing = 1;
        gl_stepNameComposite.marginHeight = 0;
        stepNameComposite.setLayout(gl_stepNameComposite);
        stepNameText = new Text(stepNameComposite, SWT.NONE);
        stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
        // Marks the name as required; the save action runs ValidateUtils.checkInput on this
        // field's parent composite, which holds only this field and its separator line.
        stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
        // The name is capped at 20 characters; further down the memo is capped at 100 and the
        // minimum score at 5, enough for a value like "99.50".
        stepNameText.setTextLimit(20);
        stepNameText.setText("");
        ESepator stepNameSeparator = new ESepator(stepNameComposite, SWT.NONE);
        stepNameSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        stepNameSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        Label expertLabel = new Label(composite, SWT.NONE);
        expertLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        expertLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        expertLabel.setText(Messages.EvalExpert+"：");
        roleTypeComposite = new Composite(composite, SWT.NONE);
        GridLayout gl_roleTypeComposite = new GridLayout(2, false);
        gl_roleTypeComposite.marginHeight = 0;
        gl_roleTypeComposite.marginWidth = 0;
        roleTypeComposite.setLayout(gl_roleTypeComposite);
        roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        expertLeaderButton = new Button(roleTypeComposite, SWT.RADIO);
        // The leader radio is checked by default; refreshEvaluationStepForm then checks whichever
        // radio matches the step's role type.
        expertLeaderButton.setSelection(true);
        expertLeaderButton.setText(Messages.ExpertLeader);
        // The "roleType" data "01" and "02" is what refreshEvaluationStepForm matches to check a
        // radio and what saving reads back as the step's role type; "01" is also the role a new
        // step starts with.
        expertLeaderButton.setData("roleType", "01");
        projectManagerButton = new Button(roleTypeComposite, SWT.RADIO);
        projectManagerButton.setData("roleType", "02");
        projectManagerButton.setText(Messages.ProjectManager);
        Label priorityLabel = new Label(composite, SWT.NONE);
        priorityLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        priorityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        priorityLabel.setText(Messages.RecommendedPriority+"：");
        Composite priorityComposite = new Composite(composite, SWT.NONE);
        GridLayout gl_priorityComposite = new GridLayout(4, false);
        gl_priorityComposite.marginWidth = 0;
        gl_priorityComposite.marginHeight = 0;
        priorityComposite.setLayout(gl_priorityComposite);
        Label firstPriorityLabel = new Label(priorityComposite, SWT.NONE);
        firstPriorityLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        firstPriorityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        firstPriorityLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        firstPriorityLabel.setText(Messages.FirstPriority);
        // The read-only combos are left empty here and are filled later by initOrderLevelAction
        // and the cascade handlers.
        first_sort_order = new Combo(priorityComposite, SWT.READ_ONLY);
        GridData gd_priorityOneCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_priorityOneCombo.widthHint = 120;
        first_sort_order.setLayoutData(gd_priorityOneCombo);
        Label secondPriorityLabel = new Label(priorityComposite, SWT.NONE);
        secondPriorityLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        secondPriorityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        secondPriorityLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        secondPriorityLabel.setText(Messages.SecondPriority);
        second_sort_order = new Combo(priorityComposite, SWT.READ_ONLY);
        GridData gd_priorityTwoCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_priorityTwoCombo.widthHint = 120;
        second_sort_order.setLayoutData(gd_priorityTwoCombo);
        Label thirdPriorityLabel = new Label(priorityComposite, SWT.NONE);
        thirdPriorityLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        thirdPriorityLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        thirdPriorityLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        thirdPriorityLabel.setText(Messages.ThirdPriority);
        third_sort_order = new Combo(priorityComposite, SWT.READ_ONLY);
        GridData gd_priorityThreeCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_priorityThreeCombo.widthHint = 120;
        third_sort_order.setLayoutData(gd_priorityThreeCombo);

        Label evaluationSetLabel = new Label(composite, SWT.NONE);
        evaluationSetLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        evaluationSetLabel.setText(Messages.EvaluationSet+"：");
        Composite evaluationSetComposite = new Composite(composite, SWT.NONE);
        evaluationSetComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        GridLayout gl_evaluationSetComposite = new GridLayout(2, false);
        gl_evaluationSetComposite.verticalSpacing = 1;
        gl_evaluationSetComposite.marginWidth = 0;
        gl_evaluationSetComposite.marginHeight = 0;
        evaluationSetComposite.setLayout(gl_evaluationSetComposite);

        removeMaxAndMin_btn = new Button(evaluationSetComposite, SWT.CHECK);
        removeMaxAndMin_btn.setText(Messages.RemoveHighestLowestScore);
        removeMaxAndMin_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        recommonedCountText = new Text(evaluationSetComposite, SWT.CENTER);
        recommonedCountText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
        recommonedCountText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
        GridData gd_recommonedCountText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gd_recommonedCountText.widthHint = 30;
        recommonedCountText.setLayoutData(gd_recommonedCountText);
        // A placeholder of 3 with a 3-character limit, so counts from 1 to 999 fit;
        // refreshEvaluationStepForm overwrites it with the project rule's count.
        recommonedCountText.setText("3");
        recommonedCountText.setTextLimit(3);
        defaultRecommonedTips = new Label(evaluationSetComposite, SWT.NONE);
        defaultRecommonedTips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
        // Formatted with the same placeholder 3; the count modify listener rewrites it whenever
        // the count text changes.
        defaultRecommonedTips.setText(MessageFormat.format(Messages.DefaultRecommendNum, 3));
        ESepator num_sub_line = new ESepator(evaluationSetComposite, SWT.NONE);
        GridData gd_label_3 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_label_3.widthHint = 30;
        num_sub_line.setLayoutData(gd_label_3);
        num_sub_line.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        Label shortlistRulesLabel = new Label(composite, SWT.NONE);
        shortlistRulesLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        shortlistRulesLabel.setText(Messages.ShortlistedRules+"：");
        // The rule label and the score composite are both passed to setControlVisible with false,
        // yet the minimum-score field inside is still filled on refresh and written on save.
        WidgetUtils.setControlVisible(shortlistRulesLabel, false);
        Composite filterScoreComposite = new Composite(composite, SWT.NONE);
        filterScoreComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        GridLayout gl_filterScoreCompose = new GridLayout(2, false);
        gl_filterScoreCompose.verticalSpacing = 1;
        gl_filterScoreCompose.marginHeight = 0;
        gl_filterScoreCompose.horizontalSpacing = 0;
        gl_filterScoreCompose.marginWidth = 0;
        filterScoreComposite.setLayout(gl_filterScoreCompose);
        WidgetUtils.setControlVisible(filterScoreComposite, false);
        evalMinScoreText = new Text(filterScoreComposite, SWT.CENTER);
        evalMinScoreText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
        evalMinScoreText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
        GridData gd_filterScoreText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_filterScoreText.widthHint = 30;
        evalMinScoreText.setLayoutData(gd_filterScoreText);
        evalMinScoreText.setTextLimit(5);
        finalistByScoreTips = new Label(filterScoreComposite, SWT.NONE);
        finalistByScoreTips.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
        // Fixed text that the minimum-score modify listener replaces with the formatted tip as
        // soon as refresh sets the field.
        finalistByScoreTips.setText("最终得分>=80 分入围！");
        ESepator score_sub_line = new ESepator(filterScoreComposite, SWT.NONE);
        GridData gd_label_score = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_label_score.widthHint = 30;
        score_sub_line.setLayoutData(gd_label_score);
        score_sub_line.setBackground(ColorConstants.BORDER_LINE_COLOR);
        Label filterTips = new Label(filterScoreComposite, SWT.WRAP);
        filterTips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        filterTips.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        filterTips.setText(Messages.Tips_shortlistEmpty);
        filterTips.setForeground(ColorConstants.NOTE_TIPS_COLOR);

        Label noteLabel = new Label(composite, SWT.NONE);
        noteLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        noteLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
        noteLabel.setText(Messages.Note + ": ");
        stepMemoText = new Text(composite, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
        stepMemoText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        stepMemoText.setTextLimit(100);

        ESepator buttonSeparator = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
        buttonSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        buttonSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        Composite bottomComposite = new Composite(topContainer, SWT.NONE);
        bottomComposite.setBackgroundMode(SWT.INHERIT_FORCE);
        bottomComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
        bottomComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        GridLayout gl_bottomComposite = new GridLayout(2, false);
        bottomComposite.setLayout(gl_bottomComposite);
        save_btn = new EButton(bottomComposite, SWT.NONE);
        save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
        GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        gd_confirmBtn.widthHint = 90;
        save_btn.setLayoutData(gd_confirmBtn);
        save_btn.setText(Messages.Button_save);
        // Saving is bound to mouse-up on the EButton; the action itself checks whether the button
        // is enabled before doing anything.
        save_btn.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                saveEvaluationStepAction();
            }
        });
        EButton cancel_btn = new EButton(bottomComposite, SWT.NONE);
        cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
        cancel_btn.addMouseListener(new MouseAdapter() {
            public void mouseUp(MouseEvent e) {
                cancelAction();
            }
        });
        GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_button.widthHint = 90;
        cancel_btn.setLayoutData(gd_button);
        cancel_btn.setText(Messages.Button_close);

        init();
        return container;
    }

    /**
     * Loads the project rule, then either prepares a fresh step or configures edit mode, and only
     * after attaching every listener fills the form and the combos, so the programmatic text and
     * selection changes run through those listeners.
     */
    private void init() {
        projectRuleService = new ProjectRuleService();
        tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());
        if (evaluationStep == null) {
            // 新增
            evaluationStep = new EvaluationStep();
            evaluationStep.setStepName(Messages.Step_recommoned);
            evaluationStep.setRoleType("01");
            evaluationStep.setStepStatus("00");
            // The new step is placed after the existing ones: with a current maximum sort number
            // of 3 it gets 4.
            int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
            evaluationStep.setSortNo(maxSortNo + 1);
            setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
        }else{
            // 编辑
            setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
            boolean isInEvaluation = false;
            if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")){
                // 步骤状态为02时只允许查看
                composite.setEnabled(false);
                save_btn.setEnabled(false);
                isInEvaluation = true;
            }else{
                // For any other status the service decides whether evaluation of this step is
                // under way; that result only gates the role radios, while the rest of the form
                // stays editable.
                isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
            }
            // Each radio is disabled on its own, which matters when composite itself is still
            // enabled.
            if (isInEvaluation){
                // 评标中不允许修改评标人
                for (Control control : roleTypeComposite.getChildren()) {
                    control.setEnabled(false);
                }
            }
        }

        // The modify listeners must exist before refreshEvaluationStepForm so the count and score
        // tips are recomputed from the loaded values, and the combo listeners before
        // initOrderLevelAction so its explicit selection event cascades to the second and third
        // combos.
        addRecommonedCountListener();
        addShortListRuleListener();
        addComboListener();


        refreshEvaluationStepForm();
        initOrderLevelAction();
    }

    /**
     * 设置推荐入围数量
     */
    private void addRecommonedCountListener() {
        // The key listener restricts typing to integers with a minimum of 1; the modify listener
        // below keeps the tip label in step with whatever text results.
        IntegerInputListener integerInputListener = new IntegerInputListener();
        integerInputListener.addMinEqCheck(1, null);
        recommonedCountText.addKeyListener(integerInputListener);
        ModifyListener modifyListener = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent arg0) {
                // Empty or unparsable text reads as 0. For "5" the tip is formatted with 5; for 0
                // the field is emptied and the tip shows "___" instead of a number.
                int value = ObjectUtils.getIntValue(recommonedCountText.getText().trim(), 0);
                if (value < 1) {
                    value = 0;
                    // The listener removes itself around setText("") so emptying the field does
                    // not fire it a second time.
                    recommonedCountText.removeModifyListener(this);
                    recommonedCountText.setText("");
                    recommonedCountText.addModifyListener(this);
                }
                defaultRecommonedTips.setText(MessageFormat.format(Messages.DefaultRecommendNum, value > 0 ? value : "___"));
                // Re-lays out the parent so the tip label resizes to its new text.
                recommonedCountText.getParent().layout();
            }
        };
        recommonedCountText.addModifyListener(modifyListener);
    }

    /**
     * 最低通过分数
     */
    private void addShortListRuleListener(){

        // The key checks allow decimals from 0 to 100 inclusive.
        FloatInputListener filterScoreInputListener = new FloatInputListener();
        filterScoreInputListener.addMinEqCheck(0d, null);
        filterScoreInputListener.addMaxEqCheck(100d, null);
        evalMinScoreText.addKeyListener(filterScoreInputListener);
        ModifyListener bySortListener = new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent arg0) {
                // The key listener admits 0 to 100, and here the text is read as a decimal with
                // default 0. Any value read below 1 empties the field, and the tip shows "___".
                double value = ObjectUtils.getDoubleValue(evalMinScoreText.getText().trim(), 0d);
                if (value < 1) {
                    value = 0;
                    // Same self-removal as in the count listener, so clearing the text does not
                    // trigger a nested modify event.
                    evalMinScoreText.removeModifyListener(this);
                    evalMinScoreText.setText("");
                    evalMinScoreText.addModifyListener(this);
                }
                // For "85.5" the tip is formatted with 85.5; the re-layout that follows resizes
                // the label to the new text.
                finalistByScoreTips.setText(MessageFormat.format(Messages.Tips_shortlistByMinScore, value > 0 ? value : "___"));
                evalMinScoreText.getParent().layout();
            }
        };
        evalMinScoreText.addModifyListener(bySortListener);
    }

    /**
     * Copies step and rule values into the widgets; each setText here fires the modify listeners
     * that init attached just before.
     */
    private void refreshEvaluationStepForm() {
        stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
        stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
        // 最小通过分数
        evalMinScoreText.setText(ObjectUtils.getObjString(evaluationStep.getEvaluationParamByKey("EVALUATION_MIN_SCORE", BigDecimal.class)));
        // 获取项目推荐入围数量
        Integer recommendCount = tenderProjectRuleEntity.getRecommendCountNotNull();
        // A null or non-positive count leaves the field empty, the same state saving maps back to
        // 0, so a stored 0 comes back as a blank field.
        if(recommendCount != null && recommendCount > 0){
            recommonedCountText.setText(recommendCount+"");
        }else{
            recommonedCountText.setText("");
        }
        // Checks the radio whose "roleType" data equals the step's role type.
        WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
        // Summary type "01" checks the box; any other value, including null, clears it, mirroring
        // the save action, which writes "01" or "00".
        if (evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("01")) {
            removeMaxAndMin_btn.setSelection(true);
        } else {
            removeMaxAndMin_btn.setSelection(false);
        }
    }

    /**
     * 获取推荐入围优先级顺序下拉项
     */
    private List<Map<String, String>> getOrderLevelList(){
        // The options depend on the rule's evaluation method type: for "01" and "05" the list has
        // four entries (empty, evaluation price ascending and descending, cost performance); for
        // any other value three score-based entries go before cost performance, giving seven.
        List<Map<String, String>> orderLevelList = new ArrayList<Map<String, String>>();
		// 空
		Map<String, String> orderEmptyMap = new HashMap<String, String>();
		// The empty value means no priority; both cascade handlers treat it as the end of the
		// chain and disable the combos below it.
		orderEmptyMap.put("value", "");
		orderEmptyMap.put("title", Messages.DefaultPriority);
		orderLevelList.add(orderEmptyMap);
		// 经评审的评标价低到高
		Map<String, String> orderFirstMap = new HashMap<String, String>();
		orderFirstMap.put("value", "evaluation_price");
		orderFirstMap.put("title", MessageFormat.format(Messages.PriorityLowToHightFormat, Messages.EvaluationPrice));
		orderLevelList.add(orderFirstMap);
        // 经评审的评标价高到低
        Map<String, String> orderFirstDescMap = new HashMap<String, String>();
        orderFirstDescMap.put("value", "evaluation_price_dec");
        orderFirstDescMap.put("title", MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.EvaluationPrice));
        orderLevelList.add(orderFirstDescMap);
		// 评标方法为01时清空第二、第三优先级
        if (ObjectUtils.equals(tenderProjectRuleEntity.getEvalMethodType(), "01")){
			// Mutates the shared rule entity in memory only, so the second and third combos find
			// no stored selection to restore; nothing reaches storage until save.
			tenderProjectRuleEntity.setOrderSecond(null);
			tenderProjectRuleEntity.setOrderThird(null);
		}else{
            if(!ObjectUtils.equals(tenderProjectRuleEntity.getEvalMethodType(), "05")){
                // 综合得分
                Map<String, String> orderSecondMap = new HashMap<String, String>();
                orderSecondMap.put("value", "eval_total_score");
                orderSecondMap.put("title", MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.FinalScore));
                orderLevelList.add(orderSecondMap);
                // 商务/技术分
                Map<String, String> orderThirdMap = new HashMap<String, String>();
                orderThirdMap.put("value", "detail_score");
                orderThirdMap.put("title", MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.BusAndTecScore));
                orderLevelList.add(orderThirdMap);
                // 报价得分
                Map<String, String> orderFourthMap = new HashMap<String, String>();
                orderFourthMap.put("value", "price_score");
                orderFourthMap.put("title", MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.PriceScore));
                orderLevelList.add(orderFourthMap);
            }
        }
        // 性价比
        Map<String, String> orderFourthMap = new HashMap<String, String>();
        orderFourthMap.put("value", "cost_performance");
        orderFourthMap.put("title", MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.CostPerformance));
        orderLevelList.add(orderFourthMap);
        return orderLevelList;
    }

    /**
     * 推荐入围优先级顺序下拉框
     */
    private void initOrderLevelAction() {
        // Fills the first combo from the master list; the second and third start disabled and are
        // only enabled through the cascade.
        orderLevelList = getOrderLevelList();
        first_sort_order.setEnabled(false);
        second_sort_order.setEnabled(false);
        third_sort_order.setEnabled(false);
        // The list built above always has at least four entries, so this branch is the one that
        // runs.
        if (orderLevelList != null && orderLevelList.size() > 0) {
            first_sort_order.setEnabled(true);
            int index = 0;
            for (Map<String, String> orderMap : orderLevelList) {
                String value = orderMap.get("value");
                first_sort_order.add(orderMap.get("title"), index);
                // Each item's value is stored as combo data under its index as a string, e.g. key
                // "1" holds "evaluation_price".
                first_sort_order.setData(ObjectUtils.getObjString(index), value);
                index++;
            }
            WidgetUtils.setComboSelection(first_sort_order, tenderProjectRuleEntity.getOrderFirst());
            // Sends a selection event explicitly so the listener from addComboListener runs
            // firstSortOrderSelection and the lower combos are built from the restored first
            // priority.
            first_sort_order.notifyListeners(SWT.Selection,null);
        }
    }

    /**
     * Only the first and second combos get listeners; a change to the third affects nothing else
     * until save reads it.
     */
    private void addComboListener() {
        first_sort_order.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                firstSortOrderSelection();
            }
        });

        second_sort_order.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                secondSortOrderSelection();
            }
        });
    }

    /**
     * Rebuilds the second combo from the master list without the first combo's value, renumbering
     * data keys from 0. With seven options and "evaluation_price" chosen first, the second combo
     * gets six items, the empty option at key "0" and "evaluation_price_dec" at key "1".
     */
    private void firstSortOrderSelection() {
        Object firstOrder = WidgetUtils.getComboSelection(first_sort_order);
        second_sort_order.removeAll();
        if (firstOrder != null && !"".equals(firstOrder.toString())) {
            second_sort_order.setEnabled(true);
            int index = 0;
            for (Map<String, String> orderMap : orderLevelList) {
                String value = orderMap.get("value");
                if (firstOrder.equals(value)) {
                    continue;
                }
                second_sort_order.add(orderMap.get("title"), index);
                second_sort_order.setData(ObjectUtils.getObjString(index), value);
                index++;
            }
            // The selection restored is the rule's saved second order, not what the user had
            // picked before changing the first combo; a saved value that is now excluded has no
            // item to match.
            WidgetUtils.setComboSelection(second_sort_order, tenderProjectRuleEntity.getOrderSecond());
            // Called directly so the third combo is rebuilt at once from the restored second
            // selection.
            secondSortOrderSelection();
        } else {
            // An empty first priority disables the second combo and both empties and disables the
            // third.
            second_sort_order.setEnabled(false);
            third_sort_order.removeAll();
            third_sort_order.setEnabled(false);
        }
    }

    /**
     * Rebuilds the third combo from the master list minus the first and second values, keeping the
     * empty option so no third priority can be chosen. With four options, first "evaluation_price"
     * and second "cost_performance", the third holds the empty option and "evaluation_price_dec".
     */
    private void secondSortOrderSelection() {
        Object secondOrder = WidgetUtils.getComboSelection(second_sort_order);
        // Emptied on every call so items left from an earlier first or second choice never remain.
        third_sort_order.removeAll();
        if (secondOrder != null && !"".equals(secondOrder.toString())) {
            String selectOrderFirst = ObjectUtils.getObjString(WidgetUtils.getComboSelection(first_sort_order));
            String selectOrderSecond = ObjectUtils.getObjString(WidgetUtils.getComboSelection(second_sort_order));
            int index = 0;
            for (Map<String, String> orderMap : orderLevelList) {
                String value = orderMap.get("value");
                if (selectOrderFirst.equals(value) || selectOrderSecond.equals(value)) {
                    continue;
                }
                third_sort_order.add(orderMap.get("title"), index);
                third_sort_order.setData(ObjectUtils.getObjString(index), value);
                index++;
            }
            WidgetUtils.setComboSelection(third_sort_order, tenderProjectRuleEntity.getOrderThird());
            third_sort_order.setEnabled(true);
        } else {
            third_sort_order.setEnabled(false);
        }
    }

    /**
     * 保存评标步骤
     */
    private void saveEvaluationStepAction() {
        // The guard keeps this mouse handler from saving a step whose status made init disable the
        // save button.
        if (save_btn.getEnabled()) {
            // Only the name field's composite is validated; the count and score fields rely on
            // their key listeners for valid input.
            if (!ValidateUtils.checkInput(stepNameText.getParent())) {
                return;
            }
            // 评标步骤名称是否重复
            if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(),
                    stepNameText.getText().trim())) {
                // A duplicate name aborts the save with a warning and returns focus to the name
                // field with the caret after its last character.
                MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]"
                        + Messages.Tips_AlreadyExistsPleaseRetype);
                stepNameText.setFocus();
                stepNameText.setSelection(stepNameText.getText().length());
                return;
            }
            // An empty count is stored as 0, which refreshEvaluationStepForm shows as an empty
            // field next time.
            if(!"".equals(recommonedCountText.getText().trim())){
                tenderProjectRuleEntity.setRecommendCount(Integer.parseInt(recommonedCountText.getText().trim()));
            }else{
                tenderProjectRuleEntity.setRecommendCount(0);
            }
            // Each priority is copied from its combo as a string, reflecting whatever the cascade
            // left selected there.
            tenderProjectRuleEntity.setOrderFirst(ObjectUtils.getObjString(WidgetUtils.getComboSelection(first_sort_order)));
            tenderProjectRuleEntity.setOrderSecond(ObjectUtils.getObjString(WidgetUtils.getComboSelection(second_sort_order)));
            tenderProjectRuleEntity.setOrderThird(ObjectUtils.getObjString(WidgetUtils.getComboSelection(third_sort_order)));
            // 去掉最高分和最低分
            if (removeMaxAndMin_btn.getSelection()) {
                evaluationStep.setSummaryType("01");
            } else {
                evaluationStep.setSummaryType("00");
            }
			// 保存推荐入围数量及推荐入围优先级
			projectRuleService.updateAssignProperty(tenderProjectRuleEntity, new String[] { "id",
					"recommendCount", "editRecommonedSort", "orderFirst", "orderSecond", "orderThird" });
            // 设置评标步骤数据
            evaluationStep.setStepName(stepNameText.getText().trim());
            // 评标步骤类型
            evaluationStep.setStepType("07");
            // The memo is trimmed like the name before it is stored on the step.
            evaluationStep.setStepMemo(stepMemoText.getText().trim());
            evaluationStep.setTenderId(tenderProjectEntity.getId());
            evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
            // The minimum score is stored as a BigDecimal evaluation parameter under the same key
            // and type that refreshEvaluationStepForm reads back.
            evaluationStep.setEvaluationParam("EVALUATION_MIN_SCORE", ObjectUtils.getObjBigDecimal(evalMinScoreText.getText().trim()));
            // 保存
            evaluationStep = evaluationStepService.saveEvaluationStep(evaluationStep);
            // The rule was written before the step save, so the new count and priorities stay
            // stored even when the step save returns null.
            if (evaluationStep != null) {
                if (callBack != null) {
                    callBack.callBackObject(evaluationStep);
                }
            } else {
                MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
            }
            // The shell closes after success and failure alike; on failure the warning is shown
            // first.
            getShell().close();
        }
    }

    /**
     * 关闭窗口
     */
    private void cancelAction() {
        // Closes without writing anything, so in-memory changes to the rule entity, such as the
        // orders cleared for method type "01", are not persisted.
        getShell().close();
    }

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 600 by 450 pixels.
        return new Point(600, 450);
    }
}
