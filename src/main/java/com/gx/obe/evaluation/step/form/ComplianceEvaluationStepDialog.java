/*
 * Creates or edits one compliance evaluation step (step type "04") for a tender project. The user
 * names the step, ticks first-level compliance factors in a tree grid, chooses which experts
 * evaluate it, and sets rule options that are stored as step parameters. createDialogArea builds
 * every control and then calls init, which fills defaults for a new step, decides whether the step
 * is already in evaluation, loads the factor tree and copies the step's saved values into the
 * controls. Each factor tick runs checkFactorItemAction, which re-derives the bid-type boxes, the
 * wording of the expert-role radio and whether the veto-count row shows. saveEvaluationStepAction
 * writes the controls back into the same EvaluationStep object, validates, saves through
 * EvaluationStepService and passes the saved step to the optional CallBack before closing.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.enumeration.MenuEnum;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.common.widget.dialog.SelectStepExpertDialog;
import com.gx.obe.common.widget.listener.SelectExpertListener;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.MenuService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepExpertService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridCheckedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * 描述:符合性评估流程步骤编辑窗口
 */
public class ComplianceEvaluationStepDialog extends EDialog { //NOSONAR

    /**
     * Required step name, limited to 20 characters. When it is empty and factors get ticked,
     * checkFactorItemAction fills it from the ticked factors.
     */
    private Text stepNameText;

    /**
     * Holds the three expert-role radios. Each radio stores its code under the "roleType" data key
     * ("00", "04" or "03"), and WidgetUtils.setRadioChecked and getRadioVal find the radio by that
     * key.
     */
    private Composite roleTypeComposite;

    /**
     * Row with the specified-expert names and the link that opens the expert picker. It takes
     * layout space only while role "03" is selected.
     */
    private Composite customComposite;

    /**
     * Pass-rule radios keyed by "passType": "00" for the one-vote-veto option, which is
     * preselected, and "01" for the majority option.
     */
    private Composite passTypeComposite;

    /**
     * Single-column tree grid. Its one top item groups the first-level compliance factors, and
     * deeper factors hang beneath them.
     */
    private Grid grid;

    private EButton save_btn;

    /**
     * The grid's only column. It is created with SWT.CHECK, so every check read and write in this
     * class targets column 0.
     */
    private GridColumn gridColumn;
    /**
     * Owns the images loaded through it; the dispose listener on the dialog area releases them.
     */
    private ImageResolver imageResolver = new ImageResolver();
    /**
     * Icon for items that have children and for the top item. It is loaded in init, so it is still
     * null when createDialogArea builds its placeholder top item.
     */
    private Image menuOpenImage;
    /**
     * Icon given by initChildGridItem to factors without children.
     */
    private Image menuImage;

    private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();

    private EvaluationStepService evaluationStepService = new EvaluationStepService();

    /**
     * Created in init rather than at declaration, so it can only be used after createDialogArea
     * has reached init.
     */
    private EvaluationStepFactorService evaluationStepFactorService;

    private ExpertService expertService;
    private MenuService menuService;

    /**
     * Supplies the tender id for every service call, and the tender type used to word the supplier
     * name in the price-filter tip.
     */
    private TenderProjectEntity tenderProjectEntity;

    /**
     * The step being edited. A null from the caller means "create", and init then replaces it with
     * a new object carrying defaults. Save writes the form into this same object, so the caller's
     * instance is changed even when a later validation stops the save.
     */
    private EvaluationStep evaluationStep;

    /**
     * Ids of the factors already linked to the step, loaded only when editing. initChildGridItem
     * ticks each item whose factor id is in this list; for a new step it stays null.
     */
    private List<Object> factorList;

    private Text stepMemoText;

    private Label expertNamesLabel;
    private Composite composite;

    /**
     * Optional receiver of the saved step. It is invoked just before the shell closes after a
     * successful save.
     */
    private CallBack callBack;

    /**
     * Experts chosen for role "03". They are loaded from ExpertService when an existing step has
     * that role, replaced by the expert picker, and cleared when the dialog area is disposed.
     */
    private List<Expert> stepExpertUserIdList;

    private Button button_2;

    private Button button_4;

    /**
     * True when the step status is "02" or the service reports the step as in evaluation. It greys
     * out factor checks and makes save update only a fixed set of properties.
     */
    private boolean isInEvaluation = false;

    private Button importTypeBtn;

    private Button importHistoryBtn;

    private Button allowEditConclusionBtn;

    private Button showAggregateBtn;

    //密封报价
    private Button param_sealed_bid;

    /**
     * 密封报价按报价编码方式
     */
    private Button param_orderby_sealed_bid_code;

    //排序使用的标书序号
    private Composite sortNoComposite;

    //评标类型
    private Button evalBidBusBtn;
    /**
     * Both bid-type boxes are hidden by init. Their selection, set by checkFactorItemAction, still
     * decides evalBidType on save.
     */
    private Button evalBidTecBtn;

    /**
     * Top tree item built by refreshFactorTree; it is null when the project has no compliance
     * factors. Every pass over first-level factors starts from its children.
     */
    private GridItem topGridItem;

    //评标专家库角色
    private Button expertRoleNameBtn;
    //评标类型
    private Label evalBidTypeLabel;
    private Composite evalBidTypeComposite;

    private Label customExpertLabel;
    private Button evalBidPriceBtn;
    private Text deviateClauseCountText;
    private Label deviateClauseLabel;
    private Composite deviateClauseComposite;
    private Text filterPriceSortText;
    private Label priceFilterTips;
    private Label deviateClauseTips;
    /**
     * Ties labels and composites to function codes such as "FILTER_FINALISTS" and "DART_BID". init
     * applies the evaluation-step-rule menu's authority once all of them are registered.
     */
    private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();
    private Label filterLabel;

    private Button sameScoreCheckBtn;
    private Button sameScoreFilterBtn;
    /**
     * Written as a side effect of getCheckedEvaluationFactorList. Each caller resets it to false
     * before the scan and reads it afterwards.
     */
    private boolean hasNoCheckedFactor = false;
    /**
     * Header tip. refreshFactorTree appends a red warning to it when an edited step has child
     * factors left unticked.
     */
    private Tips tips;

    /**
     * Only stores the arguments and sets the title; no controls exist until createDialogArea runs,
     * and evaluationStep may still be null here.
     */
    public ComplianceEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
        super(parentShell);
        LogUtils.logClass(ComplianceEvaluationStepDialog.class);
        setTitle(Messages.Step_step);

        this.tenderProjectEntity = tenderProjectEntity;
        this.evaluationStep = evaluationStep;
    }

    /**
     * Builds a two-column body (settings form on the left, factor grid on the right), a separator
     * and a save/close bar, then calls init to load data into them. The returned container is the
     * body row, not the top container.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite topContainer = (Composite) super.createDialogArea(parent);
        setOperator(SWT.MAX | SWT.CLOSE);
        // Disposing the dialog area releases the images loaded through imageResolver and empties
        // the expert list.
        topContainer.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                imageResolver.disposite();

                if (stepExpertUserIdList != null) stepExpertUserIdList.clear();
            }
        });
        // The top container stacks its rows with no margins or spacing, so the body, separator and
        // button bar touch edge to edge.
        GridLayout gl_topContainer = new GridLayout(1, false);
        gl_topContainer.marginHeight = 0;
        gl_topContainer.verticalSpacing = 0;
        gl_topContainer.horizontalSpacing = 0;
        gl_topContainer.marginWidth = 0;
        topContainer.setLayout(gl_topContainer);

        Composite container = new Composite(topContainer, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Two columns: the form composite with a width hint of 400, and the bordered grid
        // composite with a hint of 200; both grab extra space.
        GridLayout gl_container = new GridLayout(2, false);
        gl_container.marginHeight = 10;
        gl_container.marginWidth = 10;
        container.setLayout(gl_container);

        tips = new Tips(container, SWT.WRAP);
        tips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        tips.setText(MessageFormat.format(Messages.Tips_factorStep, Messages.Factor_compliance));
        tips.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("04")));
        tips.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));

        composite = new Composite(container, SWT.NONE);

        GridLayout gl_composite = new GridLayout(2, false);
        gl_composite.verticalSpacing = 10;
        composite.setLayout(gl_composite);

        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_composite.widthHint = 400;
        composite.setLayoutData(gd_composite);
        Label step_name = new Label(composite, SWT.NONE);
        step_name.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        step_name.setAlignment(SWT.RIGHT);
        step_name.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        step_name.setText(Messages.StepName + ": ");
        Composite composite_2 = new Composite(composite, SWT.NONE);
        composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        GridLayout gl_composite_2 = new GridLayout(1, false);
        gl_composite_2.marginWidth = 0;
        gl_composite_2.verticalSpacing = 1;
        gl_composite_2.marginHeight = 0;
        composite_2.setLayout(gl_composite_2);
        this.stepNameText = new Text(composite_2, SWT.NONE);
        stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
        this.stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));

        // Registers the required-name message that ValidateUtils.checkInput on the name's parent
        // composite checks at save time.
        stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[]{
                MessageFormat.format(Messages.Tips_required, Messages.StepName)}));
        stepNameText.setTextLimit(20);
        stepNameText.setText("");
        ESepator label = new ESepator(composite_2, SWT.NONE);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        label.setBackground(ColorConstants.SEP_LIGHT_COLOR);
        Label label_1 = new Label(composite, SWT.NONE);
        label_1.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        label_1.setText(Messages.EvalExpert + "：");
        roleTypeComposite = new Composite(composite, SWT.NONE);
        RowLayout rl_roleTypeComposite = new RowLayout(SWT.HORIZONTAL);
        rl_roleTypeComposite.marginLeft = 0;
        roleTypeComposite.setLayout(rl_roleTypeComposite);
        roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Role "00" is preselected for a fresh form. refreshEvaluationStepForm later selects
        // whichever radio matches the step's stored roleType.
        this.button_2 = new Button(roleTypeComposite, SWT.RADIO);
        button_2.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectRoleTypeAction("00");
            }
        });
        button_2.setSelection(true);
        button_2.setText(Messages.AllExperts);
        button_2.setData("roleType", "00");

        // refreshRoleType rewrites this label from the bid types of the ticked factors. For a new
        // step it selects this radio automatically once any typed factor is ticked.
        expertRoleNameBtn = new Button(roleTypeComposite, SWT.RADIO);
        expertRoleNameBtn.setData("roleType", "04");
        expertRoleNameBtn.setText(Messages.Business + "、" + Messages.Technology + Messages.Expert);
        expertRoleNameBtn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectRoleTypeAction("04");
            }
        });

        this.button_4 = new Button(roleTypeComposite, SWT.RADIO);
        button_4.setData("roleType", "03");
        button_4.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selectRoleTypeAction("03");
            }
        });
        button_4.setText(Messages.SpecifyExpert);
        // Empty label filling the left column next to customComposite. selectRoleTypeAction
        // excludes and shows both together so the two grid columns stay aligned.
        customExpertLabel = new Label(composite, SWT.NONE);
        customExpertLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

        this.customComposite = new Composite(composite, SWT.NONE);
        this.customComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_customComposite = new GridLayout(2, false);
        gl_customComposite.verticalSpacing = 0;
        gl_customComposite.horizontalSpacing = 0;
        gl_customComposite.marginHeight = 0;
        gl_customComposite.marginWidth = 0;
        customComposite.setLayout(gl_customComposite);
        this.expertNamesLabel = new Label(customComposite, SWT.WRAP);
        expertNamesLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 1, 1));
        // Placeholder text only. init's final call to selectRoleTypeAction either overwrites it
        // with the joined expert names or hides the row.
        expertNamesLabel.setText("张三");
        final ELink selectExpertLabel = new ELink(customComposite, SWT.NONE);
        selectExpertLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/search.png"));
        // Clicking the search link opens the expert picker; the picked list is shown only while
        // role "03" stays selected.
        selectExpertLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                selectStepExpert();
            }
        });
        selectExpertLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 2));
        selectExpertLabel.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Expert));
        ESepator expert_sep = new ESepator(customComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
        expert_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        expert_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        // This label and its composite are hidden in init, but the three checkboxes inside the
        // composite still carry state that save reads.
        evalBidTypeLabel = new Label(composite, SWT.NONE);
        evalBidTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        evalBidTypeLabel.setText(new StringBuilder(String.valueOf(Messages.EvalType)).append("：").toString());
        evalBidTypeLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, 0));

        evalBidTypeComposite = new Composite(composite, SWT.NONE);
        evalBidTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        GridLayout gl_evalBidTypeComposite = new GridLayout(3, false);
        gl_evalBidTypeComposite.marginHeight = 0;
        gl_evalBidTypeComposite.marginWidth = 0;
        evalBidTypeComposite.setLayout(gl_evalBidTypeComposite);

        evalBidBusBtn = new Button(evalBidTypeComposite, SWT.CHECK);
        evalBidBusBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        evalBidBusBtn.setText(Messages.BusinessBid);
        evalBidTecBtn = new Button(evalBidTypeComposite, SWT.CHECK);
        evalBidTecBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        evalBidTecBtn.setText(Messages.TechnologyBid);

        evalBidPriceBtn = new Button(evalBidTypeComposite, SWT.CHECK);
        evalBidPriceBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        evalBidPriceBtn.setText(Messages.EconomicBid);

        Label label_11 = new Label(composite, SWT.NONE);
        label_11.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        label_11.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        label_11.setText(Messages.EvaluationSet + "：");

        Composite composite_import = new Composite(composite, SWT.NONE);
        composite_import.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        RowLayout rl_composite_import = new RowLayout(256);
        rl_composite_import.marginRight = 0;
        rl_composite_import.marginBottom = 0;
        rl_composite_import.marginTop = 0;
        rl_composite_import.marginLeft = 0;
        composite_import.setLayout(rl_composite_import);

        importTypeBtn = new Button(composite_import, SWT.CHECK);
        importTypeBtn.setText(Messages.Tips_allowedImportOtherResult);
        importHistoryBtn = new Button(composite_import, SWT.CHECK);
        importHistoryBtn.setText(Messages.Tips_allowedImportHisResult);
        allowEditConclusionBtn = new Button(composite_import, SWT.CHECK);
        allowEditConclusionBtn.setText(Messages.Tips_allowEditConclusion);
        showAggregateBtn = new Button(composite_import, SWT.CHECK);
        showAggregateBtn.setText(Messages.Tips_allowedViewConclusion);

        sameScoreCheckBtn = new Button(composite_import, SWT.CHECK | SWT.WRAP);
        sameScoreCheckBtn.setText(Messages.Tips_inconsistentEarlyWarning);
        sameScoreFilterBtn = new Button(composite_import, SWT.CHECK | SWT.WRAP);
        sameScoreFilterBtn.setText(Messages.Tips_inconsistentNotAllowed);

        filterLabel = new Label(composite, SWT.NONE);
        filterLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        filterLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        filterLabel.setText(Messages.FilterFinalists + "：");
        // The label and its input composite share the "FILTER_FINALISTS" code, so the menu
        // authority applies to both halves of the row.
        menuFunctionUtils.addFunction(filterLabel, "FILTER_FINALISTS");

        Composite enterEvalPriceSortComposite = new Composite(composite, SWT.NONE);
        enterEvalPriceSortComposite.setLayoutData(new GridData(SWT.FILL, 16777216, true, false, 1, 1));
        GridLayout gl_enterEvalPriceSortComposite = new GridLayout(2, false);
        gl_enterEvalPriceSortComposite.verticalSpacing = 0;
        gl_enterEvalPriceSortComposite.marginHeight = 0;
        gl_enterEvalPriceSortComposite.marginWidth = 0;
        enterEvalPriceSortComposite.setLayout(gl_enterEvalPriceSortComposite);
        menuFunctionUtils.addFunction(enterEvalPriceSortComposite, "FILTER_FINALISTS");
        // Price-rank cut-off for shortlisting, at most three digits. The modify listener in init
        // clears any value below 1, and a blank field is saved as 0.
        filterPriceSortText = new Text(enterEvalPriceSortComposite, SWT.CENTER);
        GridData gd_filterPriceSortText = new GridData(SWT.FILL, SWT.BOTTOM, false, true, 1, 1);
        gd_filterPriceSortText.widthHint = 30;
        filterPriceSortText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
        filterPriceSortText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
        filterPriceSortText.setLayoutData(gd_filterPriceSortText);
        filterPriceSortText.setTextLimit(3);
        // Spans two rows so that the separator placed after it sits under the number field only,
        // acting as its underline.
        priceFilterTips = new Label(enterEvalPriceSortComposite, SWT.WRAP);
        priceFilterTips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
        priceFilterTips.setText("");
        ESepator subLine = new ESepator(enterEvalPriceSortComposite, SWT.NONE);
        subLine.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
        subLine.setBackground(ColorConstants.BORDER_LINE_COLOR);

        // This label and deviateClauseComposite show only when a ticked leaf factor has clause
        // type "02"; refreshEviateClause toggles both.
        deviateClauseLabel = new Label(composite, SWT.WRAP);
        deviateClauseLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        deviateClauseLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        deviateClauseLabel.setText(Messages.VetoBid + "：");

        deviateClauseComposite = new Composite(composite, SWT.NONE);
        GridLayout gl_deviateClauseComposite = new GridLayout(2, false);
        gl_deviateClauseComposite.verticalSpacing = 0;
        gl_deviateClauseComposite.marginHeight = 0;
        gl_deviateClauseComposite.marginWidth = 0;
        deviateClauseComposite.setLayout(gl_deviateClauseComposite);
        deviateClauseComposite.setLayoutData(new GridData(SWT.FILL, 16777216, true, false, 1, 1));

        // Count of failed deviation clauses. It is saved only while its row is visible; otherwise
        // save stores 1.
        deviateClauseCountText = new Text(deviateClauseComposite, SWT.CENTER);
        GridData gd_deviateClauseCountText = new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1);
        gd_deviateClauseCountText.widthHint = 30;
        deviateClauseCountText.setLayoutData(gd_deviateClauseCountText);
        deviateClauseCountText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
        deviateClauseCountText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
        deviateClauseCountText.setTextLimit(3);
        deviateClauseTips = new Label(deviateClauseComposite, SWT.WRAP);
        deviateClauseTips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
        deviateClauseTips.setText("");
        ESepator deviateClauseSubLine = new ESepator(deviateClauseComposite, SWT.NONE);
        deviateClauseSubLine.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
        deviateClauseSubLine.setBackground(ColorConstants.BORDER_LINE_COLOR);

        Label label_in = new Label(composite, SWT.NONE);
        label_in.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        label_in.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        label_in.setText(Messages.ShortlistedRules + "：");
        this.passTypeComposite = new Composite(composite, SWT.NONE);
        passTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        GridLayout gl_passTypeComposite = new GridLayout(2, false);
        gl_passTypeComposite.marginHeight = 0;
        gl_passTypeComposite.marginWidth = 0;
        passTypeComposite.setLayout(gl_passTypeComposite);
        // Each pass-rule radio keeps its code under "passType", and save reads the selected code
        // straight into the step's passType.
        Button button_1 = new Button(passTypeComposite, SWT.RADIO);
        button_1.setData("passType", "00");
        button_1.setSelection(true);
        button_1.setText(Messages.OneTicketVeto);
        Button button_5 = new Button(passTypeComposite, SWT.RADIO);
        button_5.setData("passType", "01");
        button_5.setText(Messages.MinorityObeyMajority);
        Label label_3 = new Label(composite, SWT.NONE);
        label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label_3.setText(Messages.DartBid + "：");
        menuFunctionUtils.addFunction(label_3, "DART_BID");

        Composite composite_3 = new Composite(composite, SWT.NONE);
        composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_sealedbidcomposite_3 = new GridLayout(2, false);
        gl_sealedbidcomposite_3.marginHeight = 0;
        gl_sealedbidcomposite_3.marginWidth = 0;
        composite_3.setLayout(gl_sealedbidcomposite_3);
        menuFunctionUtils.addFunction(composite_3, "DART_BID");

        // Ticking or unticking sealed bid shows or hides the order-by-code option at once.
        param_sealed_bid = new Button(composite_3, SWT.CHECK);
        param_sealed_bid.setText(Messages.DartBid);
        param_sealed_bid.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                checkSealedBidAction();
            }

        });
        param_orderby_sealed_bid_code = new Button(composite_3, SWT.CHECK);
        param_orderby_sealed_bid_code.setText(Messages.SortByDarkCode);

        Label label_4 = new Label(composite, SWT.NONE);
        label_4.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        label_4.setText(Messages.ListNum + "：");
        menuFunctionUtils.addFunction(label_4, "LIST_NUM");

        sortNoComposite = new Composite(composite, SWT.NONE);
        sortNoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout gl_compositea_4 = new GridLayout(2, false);
        gl_compositea_4.verticalSpacing = 0;
        gl_compositea_4.horizontalSpacing = 0;
        gl_compositea_4.marginHeight = 0;
        gl_compositea_4.marginWidth = 0;
        sortNoComposite.setLayout(gl_compositea_4);
        menuFunctionUtils.addFunction(sortNoComposite, "LIST_NUM");
        // Neither list-number radio is preselected here. refreshEvaluationStepForm selects "01"
        // only when the stored parameter equals "01", and "00" in every other case.
        Button button = new Button(sortNoComposite, SWT.RADIO);
        button.setData("indexIsBidNumber", "00");
        button.setText(Messages.Num);
        Button button_3 = new Button(sortNoComposite, SWT.RADIO);
        button_3.setData("indexIsBidNumber", "01");
        button_3.setText(Messages.TenderNumber);

        Label label_5 = new Label(composite, SWT.NONE);
        label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
        label_5.setText(Messages.Note + ": ");

        this.stepMemoText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
        stepMemoText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
        stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Memo is capped at 100 characters and trimmed on save.
        stepMemoText.setTextLimit(100);

        Composite table_composite = new Composite(container, SWT.NONE);
        table_composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
        table_composite.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
        GridData gd_table_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_table_composite.widthHint = 200;
        table_composite.setLayoutData(gd_table_composite);
        GridLayout gl_composite_table = new GridLayout(1, false);
        gl_composite_table.marginWidth = 1;
        gl_composite_table.marginBottom = 1;
        gl_composite_table.marginHeight = 1;
        gl_composite_table.verticalSpacing = 0;
        table_composite.setLayout(gl_composite_table);

        grid = new Grid(table_composite, SWT.H_SCROLL | SWT.V_SCROLL);
        grid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // A check column set up as a tree in init; its header text is never shown to the user as a
        // meaningful title here.
        gridColumn = new GridColumn(grid, SWT.CHECK);
        gridColumn.setText("New Column");
        //重新设置每列宽度
        gridColumn.setWidth(200);

        // Placeholder top item held only in a local that shadows the field. refreshFactorTree
        // clears the grid with removeAll before building the real one, so this item is gone once
        // init finishes.
        GridItem topGridItem = new GridItem(grid, SWT.NONE);
        topGridItem.setText(Messages.Factor_compliance);
        topGridItem.setImage(0, menuOpenImage);
        topGridItem.setExpanded(true);

        ESepator but_sep = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
        but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        Composite composite_1 = new Composite(topContainer, SWT.NONE);
        composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
        composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
        composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        GridLayout gl_composite_1 = new GridLayout(2, false);
        composite_1.setLayout(gl_composite_1);

        this.save_btn = new EButton(composite_1, SWT.NONE);
        save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
        GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
        gd_confirmBtn.widthHint = 90;
        save_btn.setLayoutData(gd_confirmBtn);
        save_btn.setText(Messages.Button_save);
        // Save is bound to mouse-up. saveEvaluationStepAction itself checks getEnabled, so a
        // disabled save button does nothing.
        save_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                saveEvaluationStepAction();
            }
        });

        EButton cancel_btn = new EButton(composite_1, SWT.NONE);
        cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
        cancel_btn.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                cancelAction();
            }
        });
        GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gd_button.widthHint = 90;
        cancel_btn.setLayoutData(gd_button);
        cancel_btn.setText(Messages.Button_close);

        // Must run last, because init attaches listeners to controls created above and fills them
        // with the step's values.
        init();

        return container;
    }

    /**
     * Sets up the services, default values or edit title, and in-evaluation state, then the input
     * listeners and tree settings. It then builds the factor tree, copies the step into the form
     * and finally applies menu authority. The tree must be built before the form is refreshed (see
     * below).
     */
    private void init() {
        // Resolved once and captured by the price-filter listener, which uses it in the tip
        // wording.
        String SUPPLIER_NAME = I18N.getString("supplierName", tenderProjectEntity.getTenderType());

        this.expertService = new ExpertService();
        this.menuService = new MenuService();
        evaluationStepFactorService = new EvaluationStepFactorService();
        new EvaluationStepExpertService();

        // A new step gets filter type "01", pass type "00", role "00", status "00", and a sort
        // number one past the project's current maximum. For example, a maximum of 3 gives 4.
        if (evaluationStep == null) {
            this.evaluationStep = new EvaluationStep();
            evaluationStep.setFilterType("01");
            evaluationStep.setPassType("00");
            evaluationStep.setRoleType("00");
            evaluationStep.setStepStatus("00");
            int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
            evaluationStep.setSortNo(maxSortNo + 1);
            this.setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
        } else {
            this.setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
            // Status "02" disables saving outright, so neither save path can run for such a step.
            if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
                save_btn.setEnabled(false); // 保存按钮失效

                isInEvaluation = true;
            } else {
                // The service decides for other statuses. When the step is in evaluation, the role
                // radios are disabled so the role cannot change, while saving stays possible
                // through the restricted update.
                isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
                if (isInEvaluation) {
                    for (Control control : roleTypeComposite.getChildren()) {
                        control.setEnabled(false);
                    }
                }
            }


        }

        // Reads the cut-off with a default of 0. Anything below 1 empties the field and the tip
        // shows "__". Typing "3" shows 3 in the tip together with the supplier name.
        ModifyListener filterListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                int value = ObjectUtils.getIntValue(filterPriceSortText.getText().trim(), 0);
                if (value < 1) {
                    // The listener is detached while the text is reset, because setText fires
                    // another modify event that would otherwise re-enter this handler.
                    filterPriceSortText.removeModifyListener(this);
                    filterPriceSortText.setText("");
                    filterPriceSortText.addModifyListener(this);
                }

                priceFilterTips.setText(MessageFormat.format(Messages.Tips_filterPriceSort, Messages.EvaluationPrice,
                        (value > 0) ? value : "__", SUPPLIER_NAME));
                // Relayout is needed because the wrapping tip label can change height as its text
                // changes.
                composite.layout();
            }
        };
        filterPriceSortText.addModifyListener(filterListener);

        // Same pattern as the price filter: values below 1 are blanked and the tip shows "__",
        // otherwise the tip shows the count.
        ModifyListener deviateClauseListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent arg0) {
                int value = ObjectUtils.getIntValue(deviateClauseCountText.getText().trim(), 0);
                if (value < 1) {
                    deviateClauseCountText.removeModifyListener(this);
                    deviateClauseCountText.setText("");
                    deviateClauseCountText.addModifyListener(this);
                }

                deviateClauseTips.setText(MessageFormat
                        .format(Messages.Tips_filterDeviateclause, (value > 0) ? value : "__"));
                composite.layout();
            }
        };
        deviateClauseCountText.addModifyListener(deviateClauseListener);
        WidgetUtils.setControlVisible(evalBidTypeLabel, false);
        WidgetUtils.setControlVisible(evalBidTypeComposite, false);
        // Tree toggle pictures and the two item icons are set before refreshFactorTree, because
        // items read menuOpenImage and menuImage when they are built.
        gridColumn.setShowTreeTogglePic(true);
        grid.setAutoHeight(true);
        gridColumn.setWordWrap(true); // 自动换行
        gridColumn.setTreeTogglePic(ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons",
                "icons/tree_expend.png"), ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons",
                "icons/tree_close.png"));
        gridColumn.setTree(true);
        // 设置图标
        menuOpenImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_parent.png");
        menuImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_item.png");
        // 刷新列表数据
        this.refreshFactorTree();
        // 表格多选监听
        grid.addListener(SWT.Selection, new GridCheckedListener(false));
        GridUtils.refreshGridCheckedStatus(grid, 0);

        // Reacts only to check-box clicks (event.detail SWT.CHECK); plain row selection does not
        // recompute anything.
        grid.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                if (event.detail == SWT.CHECK) {
                    checkFactorItemAction();
                }
            }
        });
        // Runs after the tree so that the name auto-filled for a new step by checkFactorItemAction
        // survives. The form overwrites the name only when the step already has one.
        this.refreshEvaluationStepForm();

        // Applied after createDialogArea has registered every function-coded control with
        // menuFunctionUtils.
        Menu menu = menuService.getMenutByMenuCode(MenuEnum.EVALUATION_STEP_RULE);
        menuFunctionUtils.initFunctionAuthority(menu);
    }

    /**
     * Clears the grid and rebuilds it from the service, so calling it again does not duplicate
     * rows. It then either restores an edited step's check state or ticks everything for a new
     * step.
     */
    public void refreshFactorTree() {
        grid.removeAll();
        List<EvaluationFactor> evaluationFactorList = evaluationFactorService.getFactorListOfEvaluationStep(tenderProjectEntity.getId(), "00", evaluationStep.getId());
        if (evaluationFactorList != null && evaluationFactorList.size() > 0) {
            // Loaded before any item is built, because initChildGridItem ticks items by looking up
            // their factor ids in this list.
            if (StringUtils.isNotEmpty(evaluationStep.getId())) { //编辑时更新选中的内容
                factorList = evaluationStepFactorService.getFactorIdLsitByStepId(evaluationStep.getId());
            }//新增时默认全选
            topGridItem = new GridItem(grid, SWT.NONE);
            topGridItem.setText(Messages.Factor_compliance);
            topGridItem.setImage(0, menuOpenImage);
            topGridItem.setExpanded(true);
            // While in evaluation, the top item and every first-level item are greyed and
            // uncheckable, so the factor set cannot change.
            if (isInEvaluation) {
                topGridItem.setCheckable(0, false);
                topGridItem.setGrayed(0, true);
            }
            for (EvaluationFactor factor : evaluationFactorList) {
                GridItem gridItem = new GridItem(topGridItem, SWT.NONE);
                gridItem.setText(0, factor.getFactorName());
                gridItem.setData("evaluationFactor", factor); // 将指标对象放到列表项上
                if (isInEvaluation) {
                    gridItem.setCheckable(0, false);
                    gridItem.setGrayed(0, true);
                }

                // Also called for the first-level item itself, so that item receives its icon, its
                // tick from factorList and its tooltip there as well.
                initChildGridItem(factor, gridItem);
            }
        } else {
            // With no compliance factors there is nothing to save. Disabling the button also
            // ensures save never reaches a null topGridItem.
            save_btn.setEnabled(false); //指标为空时，保存按钮失效
        }
        // Edit branch: re-sync the grid's check display, show or hide the veto row, then scan for
        // ticked parents whose children are partly unticked.
        if (StringUtils.isNotEmpty(evaluationStep.getId())) {
            GridUtils.refreshGridCheckedStatus(grid, 0);
            refreshEviateClause();
            // Reset before the scan because getCheckedEvaluationFactorList only ever sets the flag
            // to true.
            hasNoCheckedFactor = false;
            getCheckedEvaluationFactorList(topGridItem != null ? topGridItem.getItems() : null);
            if (hasNoCheckedFactor) {
                tips.setText(tips.getText() + "当前步骤存在部分未选择的子级指标！");
                tips.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
            }
        } else {
            //默认选择所有指标
            GridUtils.checkAll(grid, 0, true);
            checkFactorItemAction();
        }
    }


    /**
     * Recursively adds a factor's children under parentGridItem. Children are greyed, uncheckable
     * and have their box hidden, so the user can tick only first-level factors. For example, a
     * factor A with children A1 and A2 gets the open icon and expands, while A1 and A2 get the
     * leaf icon.
     */
    private void initChildGridItem(EvaluationFactor factor, GridItem parentGridItem) {
        if (factor.getChildFactorList() != null && factor.getChildFactorList().size() > 0) {
            for (EvaluationFactor childFactor : factor.getChildFactorList()) {
                GridItem gridItem = new GridItem(parentGridItem, SWT.NONE);
                gridItem.setText(0, childFactor.getFactorName());
                gridItem.setData("evaluationFactor", childFactor);
                gridItem.setGrayed(0, true);
                gridItem.setCheckable(0, false);
                gridItem.setCheckVisible(0, false);
                this.initChildGridItem(childFactor, gridItem);
            }

            parentGridItem.setExpanded(true);
            parentGridItem.setImage(0, menuOpenImage);
        } else {// 当前项图标
            parentGridItem.setImage(0, menuImage);
        }

        // Ticks the item only when editing and the step already links this factor's id; otherwise
        // the tick is left to the caller.
        if (factorList != null) {
            if (factorList.contains(factor.getId())) {
                parentGridItem.setChecked(0, true);
            }
        }

        // The tooltip repeats the name because the 200-pixel column wraps or cuts off long factor
        // names.
        parentGridItem.setToolTipText(0, parentGridItem.getText());
    }

    /**
     * Copies the step's fields and parameters into the controls. Missing boolean parameters
     * default to false, except the two same-score checks, which default to true. It ends by
     * showing or hiding the specified-expert row for the stored role.
     */
    private void refreshEvaluationStepForm() {
        if (StringUtils.isNotEmpty(evaluationStep.getStepName())) {
            this.stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
        }
        this.stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));

        WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
        WidgetUtils.setRadioChecked(passTypeComposite, ObjectUtils.getObjString(evaluationStep.getPassType()), "passType");

        Object indexIsBidNumber = evaluationStep.getEvaluationParamByKey("PARAM_INDEX_IS_BIDNUMBER");
        // Only an exact "01" selects the bid-number radio; null or any other value falls back to
        // "00".
        WidgetUtils.setRadioChecked(sortNoComposite, (indexIsBidNumber != null && indexIsBidNumber.equals("01")) ? "01" : "00", "indexIsBidNumber");

        // Maps the stored evalBidType back to the boxes: "00" ticks business and technology, "01"
        // business only, "02" technology only, "03" economic only, and null or other values tick
        // none.
        int evalBidBusCount = 0;
        int evalBidTecCount = 0;
        int evalBidPriceCount = 0;
        if (evaluationStep.getEvalBidType() != null && evaluationStep.getEvalBidType().equals("01")) {
            evalBidBusCount++;
        } else if (evaluationStep.getEvalBidType() != null && evaluationStep.getEvalBidType().equals("02")) {
            evalBidTecCount++;
        } else if (evaluationStep.getEvalBidType() != null && evaluationStep.getEvalBidType().equals("03")) {
            evalBidPriceCount++;
        } else if (evaluationStep.getEvalBidType() != null && evaluationStep.getEvalBidType().equals("00")) {
            evalBidBusCount++;
            evalBidTecCount++;
        }
        if (evalBidBusCount > 0) {
            evalBidBusBtn.setSelection(true);
        }
        if (evalBidTecCount > 0) {
            evalBidTecBtn.setSelection(true);
        }
        if (evalBidPriceCount > 0) {
            evalBidPriceBtn.setSelection(true);
        }
        // Passes false so that loading rewrites only the role label and default selection, leaving
        // the role button's enabled state untouched.
        refreshRoleType(evalBidBusCount, evalBidTecCount, evalBidPriceCount, false);


        // Specified experts are fetched only for an existing step whose role is "03"; a new step
        // starts with no list.
        if (StringUtils.isNotEmpty(evaluationStep.getId()) && ObjectUtils.equals(evaluationStep.getRoleType(), "03")) {
            stepExpertUserIdList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);
        }

        boolean importExpertResult = evaluationStep.getEvaluationParamByKey("PARAM_IMPORT_OTHERE_EXPERT_RESULT", Boolean.class, false);
        if (importExpertResult) {
            importTypeBtn.setSelection(true);
        } else {
            importTypeBtn.setSelection(false);
        }

        boolean importHistoryResult = evaluationStep.getEvaluationParamByKey("PARAM_IMPORT_HISTORY_RESULT", Boolean.class, false);
        if (importHistoryResult) {
            importHistoryBtn.setSelection(true);
        } else {
            importHistoryBtn.setSelection(false);
        }

        boolean allowEditConclusion = evaluationStep.getEvaluationParamByKey("PARAM_ALLOW_EDIT_CONCLUSION", Boolean.class, false);
        if (allowEditConclusion) {
            allowEditConclusionBtn.setSelection(true);
        } else {
            allowEditConclusionBtn.setSelection(false);
        }
        // Ticked only when the stored SHOW_SUMMARY_RESULT equals "01"; a missing value leaves it
        // unticked.
        showAggregateBtn.setSelection("01".equals(evaluationStep.getEvaluationParamByKey("SHOW_SUMMARY_RESULT")));//是否开放未浏览汇总

        // Both same-score checks default to true, so a new step starts with them ticked.
        boolean sameScoreCheck = (boolean) evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION", Boolean.class, true);
        sameScoreCheckBtn.setSelection(sameScoreCheck);

        boolean sameScoreFilter = (boolean) evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION_FILTER", Boolean.class, true);
        sameScoreFilterBtn.setSelection(sameScoreFilter);

        // A stored cut-off of 0 or less shows as an empty field. Setting the text fires the filter
        // listener, which updates the tip.
        int filterPriceSort = ObjectUtils.getIntValue(evaluationStep.getEvaluationParamByKey("PARAM_FILTER_PRICE_SORT"), 0);
        if (filterPriceSort > 0) {
            filterPriceSortText.setText(filterPriceSort + "");
        } else {
            filterPriceSortText.setText("");
        }
        boolean sealedBid = evaluationStep.getEvaluationParamByKey("PARAM_SEALED_BID", Boolean.class, false);
        if (sealedBid) {
            param_sealed_bid.setSelection(true);
        } else {
            param_sealed_bid.setSelection(false);
        }

        boolean orderbySealedBidCode = evaluationStep.getEvaluationParamByKey("PARAM_ORDERBY_SEALED_BID_CODE", Boolean.class, false);
        if (orderbySealedBidCode) {
            param_orderby_sealed_bid_code.setSelection(true);
        } else {
            param_orderby_sealed_bid_code.setSelection(false);
        }
        // Runs after both sealed-bid boxes are set, so a stored order-by-code flag is hidden and
        // cleared when sealed bid itself is off.
        checkSealedBidAction();
        // Defaults to 1. The setText call triggers the deviation listener, which fills in the tip
        // text.
        Integer unqualifiedDeviateClauseCountObj = evaluationStep.getEvaluationParamByKey("UNQUALIFIED_DEVIATE_CLAUSE_COUNT", Integer.class, 1);
        if (deviateClauseCountText != null && unqualifiedDeviateClauseCountObj != null) {
            deviateClauseCountText.setText(unqualifiedDeviateClauseCountObj.toString());
        }
        // Shows the specified-expert row and its names only when the stored role is "03"; any
        // other role removes the row from layout.
        this.selectRoleTypeAction(evaluationStep.getRoleType());
    }

    /**
     * 选择符合性评估指标
     */
    private void checkFactorItemAction() {
        // Collects first-level factors whose box is visible and ticked. It auto-names the step,
        // counts bid types, then refreshes the bid-type boxes, the role radio and the veto-count
        // row.
        List<EvaluationFactor> checkedTopFactorList = new ArrayList<EvaluationFactor>();
        if (topGridItem != null && !topGridItem.isDisposed())
        for (GridItem topItem : topGridItem.getItems()) {
            if (topItem.getCheckVisible(0) && topItem.getChecked(0)) {
                EvaluationFactor topFactor = (EvaluationFactor) topItem.getData("evaluationFactor");
                checkedTopFactorList.add(topFactor);
            }
        }

        int evalBidBusCount = 0;
        int evalBidTecCount = 0;
        int evalBidPriceCount = 0;
        if (checkedTopFactorList.size() > 0) {
            // Auto-naming happens only when the name is empty. One ticked factor supplies at most
            // its first 9 characters, so an 11-character name keeps 9; two or more ticked factors
            // use the localized "complianceEvaluation" text.
            if (this.stepNameText.getText().length() == 0) { //名称为空时自动填充
                if (checkedTopFactorList.size() == 1) {
                    String firstFactorName = checkedTopFactorList.get(0).getFactorName();
                    stepNameText.setText(firstFactorName.length() > 9 ? firstFactorName.substring(0, 9) : firstFactorName);
                } else {
                    stepNameText.setText(I18N.getString("complianceEvaluation"));
                }
            }

            // Factors with a null or empty evalBidType add to no count. "00" counts once for
            // business and once for technology.
            for (EvaluationFactor topFactor : checkedTopFactorList) {
                if (topFactor.getEvalBidType() != null && topFactor.getEvalBidType().length() > 0) {
                    if (topFactor.getEvalBidType().equals("00")) {
                        evalBidBusCount++;evalBidTecCount++;
                    }
                    else if (topFactor.getEvalBidType().equals("01")) {
                        evalBidBusCount++;
                    }else if (topFactor.getEvalBidType().equals("02")) {
                        evalBidTecCount++;
                    }else if (topFactor.getEvalBidType().equals("03")) {
                        evalBidPriceCount++;
                    }
                }
            }
        }

        // These boxes are hidden, but their state becomes evalBidType at save time.
        evalBidBusBtn.setSelection(evalBidBusCount > 0);
        evalBidTecBtn.setSelection(evalBidTecCount > 0);
        evalBidPriceBtn.setSelection(evalBidPriceCount > 0);
        // Passes true so that ticking factors also enables or disables the business/technology
        // role radio.
        this.refreshRoleType(evalBidBusCount, evalBidTecCount, evalBidPriceCount, true);
        this.refreshEviateClause();
        refreshEvalType();

    }

    /**
     * 刷新角色类型
     *
     * @param evalBidBusCount
     * @param evalBidTecCount
     */
    private void refreshRoleType(int evalBidBusCount, int evalBidTecCount, int evalBidPriceCount, boolean setEnable) {
        // A positive total enables the role radio when setEnable is true, forces role "04" for a
        // new step or when no role is selected, and builds its label. A zero total disables and
        // deselects it when setEnable is true.
        if ((evalBidBusCount + evalBidTecCount + evalBidPriceCount) > 0) {
            if (setEnable) {
                expertRoleNameBtn.setEnabled(true);
            }
            // An existing step with a selected role keeps that role; only a new step or an empty
            // selection is switched to "04".
            if (evaluationStep.getId() == null || "".equals(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")))) {
                evaluationStep.setRoleType("04");
                WidgetUtils.setRadioChecked(roleTypeComposite, "04", "roleType");
            }

            StringBuilder expertTypeName = new StringBuilder();
            // Economic-bid factors make the label name business experts too. For example, one "01"
            // factor and one "02" factor give business, "、", Messages.Concat, technology, then the
            // expert word.
            if (evalBidBusCount > 0 || evalBidPriceCount > 0) {
                expertTypeName.append(Messages.Business);
            }

            if (evalBidTecCount > 0) {
                if (expertTypeName.length() > 0) {
                    expertTypeName.append("、");
                }

                expertTypeName.append(Messages.Concat).append(Messages.Technology);
            }

            expertTypeName.append(Messages.Expert);
            expertRoleNameBtn.setText(expertTypeName.toString());
        } else {
            // With no typed factors, the radio gets a fixed combined label and is deselected. If
            // it was the selected role, no role radio remains selected, and the role read back on
            // save is whatever getRadioVal returns for that state.
            String expertTypeName = Messages.BusinessTechnology.concat(Messages.Concat).concat(Messages.Expert);
            if (setEnable) {
                expertRoleNameBtn.setEnabled(false);
            }
            expertRoleNameBtn.setText(expertTypeName);
            expertRoleNameBtn.setSelection(false);
        }

        roleTypeComposite.layout();
    }

    /**
     * 刷新废标条件输入框
     */
    private void refreshEviateClause() {
        // Shows the veto-count row when any ticked item without children has clause type "02".
        // Save relies on the row's visibility to decide whether the count is read.
        boolean existDeviateClause = false;
        for (GridItem topItem : grid.getItems()) {
            // Items with children, such as the top item, are skipped, so only leaf factors are
            // considered.
            if (topItem.getChecked(0) && topItem.getItemCount() == 0) {
                EvaluationFactor evaluationFactor = (EvaluationFactor) topItem.getData("evaluationFactor");
                // 如果存在一项废标条件指标，则显示
                if ("02".equals(evaluationFactor.getClauseType())) {
                    existDeviateClause = true;
                    break;
                }
            }
        }

        WidgetUtils.setControlVisible(deviateClauseComposite, existDeviateClause);
        WidgetUtils.setControlVisible(deviateClauseLabel, existDeviateClause);
        composite.layout();
    }

    /**
     * 刷新评标方式
     */
    private void refreshEvalType() {
        boolean existAIFactor = false;
        for (GridItem topItem : grid.getItems()) {
            if (topItem.getChecked(0) && topItem.getItemCount() == 0) {
                EvaluationFactor evaluationFactor = (EvaluationFactor) topItem.getData("evaluationFactor");
                // 查找是否存在评分类型为"04"的指标
                if ("04".equals(evaluationFactor.getScoreType())) {
                    existAIFactor = true;
                    break;
                }
            }
        }

    }

    /**
     * Returns the ticked items under gridItems and, recursively, their ticked descendants. Each
     * factor is a fresh copy holding only id, name and tender id. A null array gives an empty
     * list.
     */
    private List<EvaluationFactor> getCheckedEvaluationFactorList(GridItem[] gridItems) {
        List<EvaluationFactor> checkedValuesList = new ArrayList<EvaluationFactor>();
        if (gridItems != null) {
            for (GridItem item : gridItems) {
                if (item.getChecked(0)) {
                    EvaluationFactor evaluationFactor = (EvaluationFactor) item.getData("evaluationFactor");

                    EvaluationFactor checkFactor = new EvaluationFactor();
                    checkFactor.setId(evaluationFactor.getId());
                    checkFactor.setFactorName(evaluationFactor.getFactorName());
                    checkFactor.setTenderId(evaluationFactor.getTenderId());
                    checkedValuesList.add(checkFactor);

                    // For a ticked parent with children, the children are checked. If at least one
                    // child is ticked, every unticked sibling is flagged and marked red. For
                    // example, with parent P ticked, child A ticked and child B not, the result is
                    // P and A, B turns red, and hasNoCheckedFactor becomes true. If no child is
                    // ticked, nothing is flagged.
                    if (item.getItemCount() > 0) { //若包含子级指标
                        List<EvaluationFactor> subCheckedValuesList = getCheckedEvaluationFactorList(item.getItems());
                        if (subCheckedValuesList != null && subCheckedValuesList.size() > 0) //若有子级选中项
                        {
                            checkedValuesList.addAll(subCheckedValuesList);

                            for (GridItem subItem : item.getItems()) {
                                if (!subItem.getChecked(0)) {
                                    hasNoCheckedFactor = true;
                                    if (!isInEvaluation)
                                        subItem.setCheckable(0, true);
                                    subItem.setCheckVisible(0, true);
                                    subItem.setForeground(0, SWTResourceManager.getColor(SWT.COLOR_RED));
                                }
                            }
                        }
                    }
                }
            }
        }
        return checkedValuesList;
    }


    /**
     * Validates and saves the form into evaluationStep. It returns early, with the dialog still
     * open, on any failed check. In-evaluation steps take a short update path that skips the
     * expert, factor and name checks.
     */
    private void saveEvaluationStepAction() {
        // Guards against running while save is disabled, which happens when there are no factors
        // or the step status is "02".
        if (!save_btn.getEnabled()) {
            return;
        }

        // Runs the required-field check on the name's parent, which holds the name text and its
        // verify listener.
        if (!ValidateUtils.checkInput(stepNameText.getParent())) {
            return;
        }

        evaluationStep.setStepName(stepNameText.getText().trim());
        evaluationStep.setStepType("04");

        evaluationStep.setStepMemo(this.stepMemoText.getText().trim());

        evaluationStep.setTenderId(tenderProjectEntity.getId());
        evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));

        Object indexIsBidNumber = ObjectUtils.getObjString(WidgetUtils.getRadioVal(sortNoComposite, "indexIsBidNumber"));
        evaluationStep.setEvaluationParam("PARAM_INDEX_IS_BIDNUMBER", (indexIsBidNumber != null && indexIsBidNumber.equals("01")) ? "01" : "00");

        evaluationStep.setPassType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(passTypeComposite, "passType")));
        evaluationStep.setEvaluationParam("PARAM_IMPORT_OTHERE_EXPERT_RESULT", importTypeBtn.getSelection());

        evaluationStep.setEvaluationParam("PARAM_IMPORT_HISTORY_RESULT", importHistoryBtn.getSelection());

        evaluationStep.setEvaluationParam("PARAM_ALLOW_EDIT_CONCLUSION", allowEditConclusionBtn.getSelection());

        evaluationStep.setEvaluationParam("CHECK_SAME_EVALUATION", sameScoreCheckBtn.getSelection());
        evaluationStep.setEvaluationParam("CHECK_SAME_EVALUATION_FILTER", sameScoreFilterBtn.getSelection());
        evaluationStep.setEvaluationParam("PARAM_SEALED_BID", param_sealed_bid.getSelection());
        evaluationStep.setEvaluationParam("PARAM_ORDERBY_SEALED_BID_CODE", param_orderby_sealed_bid_code.getSelection());

        // Business plus technology gives "00"; otherwise the first ticked box in the order
        // business, technology, economic wins. For example, business plus economic gives "01".
        // With no box ticked, the step's previous evalBidType is kept.
        if (evalBidBusBtn.getSelection() && evalBidTecBtn.getSelection()) {
            evaluationStep.setEvalBidType("00");
        } else if (evalBidBusBtn.getSelection()) {
            evaluationStep.setEvalBidType("01");
        } else if (evalBidTecBtn.getSelection()) {
            evaluationStep.setEvalBidType("02");
        } else if (evalBidPriceBtn.getSelection()) {
            evaluationStep.setEvalBidType("03");
        }

        // The veto count is validated and read only while its row is visible; a hidden row always
        // stores 1.
        if (deviateClauseComposite.getVisible()) {
            if (!ValidateUtils.checkInput(deviateClauseComposite)) {
                return;
            }
            evaluationStep.setEvaluationParam("UNQUALIFIED_DEVIATE_CLAUSE_COUNT", ObjectUtils.getIntValue(deviateClauseCountText.getText(), 1));
        } else {
            evaluationStep.setEvaluationParam("UNQUALIFIED_DEVIATE_CLAUSE_COUNT", 1);
        }
        // An empty cut-off is stored as 0, which refreshEvaluationStepForm later shows as a blank
        // field.
        evaluationStep.setEvaluationParam("PARAM_FILTER_PRICE_SORT", ObjectUtils.getIntValue(filterPriceSortText.getText().trim(), 0));

        // An in-evaluation step only updates the listed properties; its linked factors and experts
        // are not saved again. Because SHOW_SUMMARY_RESULT is written further down, this path
        // keeps whatever value the step already carried.
        if (isInEvaluation) {

            evaluationStepService.updateAssignProperty(evaluationStep, new String[]{"stepName",
                    "importType", "darkEvaluation", "stepMemo", "roleType", "evalBidType", "params"});

            if (callBack != null) {
                callBack.callBackObject(evaluationStep);
            }
            this.getShell().close();
            return;
        }

        // 保存时还是需要验证
        if (ObjectUtils.equals(evaluationStep.getRoleType(), "03")
                && (stepExpertUserIdList == null || stepExpertUserIdList.size() == 0)) {
            MessageDialog.openWarning(getShell(), Messages.Tips_SelcetExpert);
            return;
        }

        // Reset before the scan, which only sets the flag. topGridItem exists here because save is
        // disabled when the tree has no factors.
        hasNoCheckedFactor = false;
        List<EvaluationFactor> checkedEvaluationFactorList = getCheckedEvaluationFactorList(topGridItem.getItems());
        if (hasNoCheckedFactor) {
            MessageDialog.openWarning(getShell(), "当前步骤存在部分未选择的子级指标！");
            return;
        }
        if (checkedEvaluationFactorList == null || checkedEvaluationFactorList.size() == 0) {
            MessageDialog.openWarning(getShell(), Messages.Tips_select + stepNameText.getText().trim() + "的评审指标！");
            return;
        }

        if (evaluationStep.getRoleType() == null || evaluationStep.getRoleType().length() == 0) {
            MessageDialog.openWarning(getShell(), "请选择评标专家！");
            return;
        }

        // Checks that the trimmed name is unique within the tender, passing the step's own id,
        // which is null for a new step. On a clash, focus goes back to the name with the caret at
        // its end.
        if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
            MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);
            stepNameText.setFocus();
            stepNameText.setSelection(stepNameText.getText().length());
            return;
        }

        evaluationStep.setEvaluationParam("SHOW_SUMMARY_RESULT", showAggregateBtn.getSelection() ? "01" : "00");
        // Experts are passed to the service as user ids. For roles other than "03" the list is
        // usually empty, since it is loaded only for that role.
        List<String> expertIdList = new ArrayList<String>();
        if (CollectionUtils.isNotNull(stepExpertUserIdList)) {
            for (Expert expert : stepExpertUserIdList) {
                expertIdList.add(expert.getUserId());
            }
        }

        // A null result counts as failure: a warning appears and the dialog stays open. Otherwise
        // the saved step, not the edited one, goes to the callback.
        EvaluationStep evalStep = evaluationStepService.saveEvaluationStepAndFactors(evaluationStep
                , checkedEvaluationFactorList, null, expertIdList);
        if (evalStep != null) {
            if (callBack != null) {
                callBack.callBackObject(evalStep);
            }
            this.getShell().close();
        } else {
            MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
        }
    }

    /**
     * 取消操作
     */
    private void cancelAction() {
        // Closes without writing to the service.
        getShell().close();
    }

    /**
     * For role "03", joins the names of picked experts that have a user attached with "；" and
     * shows the specified-expert row; for example, experts A, null and B give "A；B". Any other
     * role removes the row and its spacer label from layout.
     */
    private void selectRoleTypeAction(String roleType) {
        if (ObjectUtils.equals(roleType, "03")) {
            StringBuilder memberName = new StringBuilder("");
            if (stepExpertUserIdList != null && stepExpertUserIdList.size() > 0) {
                int memberCount = 0;
                for (Expert expert : stepExpertUserIdList) {
                    if (expert != null && expert.getUser() != null) {
                        if (memberCount > 0) {
                            memberName.append("；");
                        }

                        memberName.append(ObjectUtils.getObjString(expert.getUser().getUserName()));

                        memberCount += 1;
                    }
                }
            }
            expertNamesLabel.setText(memberName.toString());
            customComposite.layout();
            ((GridData) customExpertLabel.getLayoutData()).exclude = false;
            customExpertLabel.setVisible(true);
            ((GridData) customComposite.getLayoutData()).exclude = false;
            customComposite.setVisible(true);
        } else {
            ((GridData) customComposite.getLayoutData()).exclude = true;
            customComposite.setVisible(false);
            ((GridData) customExpertLabel.getLayoutData()).exclude = true;
            customExpertLabel.setVisible(false);
        }
        composite.layout();
    }

    /**
     * 选择专家信息
     */
    private void selectStepExpert() {
        // 弹出选择专家窗口
        SelectStepExpertDialog dialog = new SelectStepExpertDialog(getShell(),
                tenderProjectEntity.getId(), stepExpertUserIdList,
                new SelectExpertListener() {
                    @Override
                    public void setExpertList(List<Expert> expertList) {
                        // A null result from the picker leaves the current list untouched. A
                        // non-null list replaces it and refreshes the name row through
                        // selectRoleTypeAction with "03".
                        if (expertList != null) {
                            stepExpertUserIdList = expertList;
                            selectRoleTypeAction("03");
                        }
                    }
                });

        dialog.open();
    }

    /**
     * Unticking sealed bid hides the order-by-code option and clears it, so saving then stores
     * false for both flags.
     */
    private void checkSealedBidAction() {
        if (param_sealed_bid.getSelection()) {
            WidgetUtils.setControlVisible(param_orderby_sealed_bid_code, true);
        } else {
            param_sealed_bid.setSelection(false);
            WidgetUtils.setControlVisible(param_orderby_sealed_bid_code, false);
            param_orderby_sealed_bid_code.setSelection(false);
        }
        composite.layout();
    }

    public CallBack getCallBack() {
        return callBack;
    }

    /**
     * Consulted only after a successful save, so it can be set any time before the user saves.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected Point getInitialSize() {
        // The dialog opens at a fixed 800 by 600 size, regardless of what the layout computes.
        return new Point(800, 600);
    }
}
