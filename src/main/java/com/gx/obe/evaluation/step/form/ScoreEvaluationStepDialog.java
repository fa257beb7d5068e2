/*
 * Builds and runs a dialog that creates or edits one scoring evaluation step of a tender project.
 * The left side holds the step name, expert selection, summary method, decimal digits, warning
 * range, shortlist rule and option switches; the right side is a checkable tree of the project's
 * evaluation factors. createDialogArea lays out the widgets and then calls init, which fills
 * defaults, wires listeners, builds the tree through refreshFactorTree and copies the stored step
 * into the form with refreshEvaluationStepForm. Checking factors runs checkFactorItemAction, which
 * recomputes the total score and weight, the bid-type boxes and the role-type button label. The
 * shared evaluationStep object is written while the form is open; saveEvaluationStepAction
 * validates the form, copies every setting into it and passes it to EvaluationStepService with the
 * checked factors and chosen experts.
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
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.dialog.FixedFactorDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.MenuService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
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
import org.eclipse.swt.core.listener.FloatInputListener;
import org.eclipse.swt.core.listener.IntegerInputListener;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyFloatListener;
import org.eclipse.swt.core.listener.VerifyMaxListener;
import org.eclipse.swt.core.listener.VerifyMinListener;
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
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 评分规则 
 */
public class ScoreEvaluationStepDialog extends EDialog {
	
	private Text stepNameText;//评审步骤名称
	private Composite roleTypeComposite;//专家组成类型
	private Composite composite;
	private Composite customComposite;
	private Composite finalistRuleCompose;
	private Grid grid;
	private EButton save_btn;
	private GridColumn gridColumn;
	
	private ImageResolver imageResolver=new ImageResolver();
	private Image menuOpenImage;//文件父节点图片
	private Image menuImage;//文件子节点图片
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private EvaluationStepService evaluationStepService=new EvaluationStepService();
	/**
	 * Created in init rather than here, together with expertService and menuService, so they exist
	 * only once the widgets are built.
	 */
	private EvaluationStepFactorService evaluationStepFactorService;
	private ExpertService expertService;
	private MenuService menuService;
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * Null from the caller means "create a new step"; init then replaces it with a fresh object.
	 * After a successful save it is replaced by the object the service returns.
	 */
	private EvaluationStep evaluationStep;//评审步骤
	/**
	 * IDs of the factors already linked to an existing step, loaded in refreshFactorTree and
	 * matched against factor.getId() in initChildGridItem to pre-check rows. It stays null for a
	 * new step.
	 */
	private List<Object> factorList;//步骤指标
	private Text stepMemoText;//评审步骤备注
	private Label expertNamesLabel;
	/**
	 * Experts chosen through SelectStepExpertDialog. It only matters for role type "03", where the
	 * save requires it to be non-empty and sends each expert's user id.
	 */
	private List<Expert> stepExpertUserIdList;
	/**
	 * Receives the saved step after a successful save; set by the caller through setCallBack
	 * before the dialog is opened.
	 */
	private CallBack callBack;
	private Text finalistNumText;
	private Button button_2;
	private Button button_4;
	/**
	 * True when the step has status "02" or the service reports it as in evaluation. It greys the
	 * factor tree, locks the role radios, blocks expert selection and turns the save into a
	 * partial property update.
	 */
	private boolean isInEvaluation=false;
	private Label label_11;
	private Button importTypeBtn;
	private Button param_sealed_bid;
	private Button param_orderby_sealed_bid_code;
	private Button summaryByAllExpertAvg_btn;
	private Button removeMaxAndMin_btn;
	private Button removeFactorMaxAndMin_btn;
	private Button importHistoryBtn;
	private Button evaluationBySupplierBtn;
	private Button showAggregateBtn;
	private Composite sortNoComposite;
	private Text warningRangeText;
	private Label warningRangeLabel;
	private Button ignoreWarningRangeBtn;
	/**
	 * Root row of the factor tree; every factor row hangs under it, and the check, summing and
	 * saving code all walk its direct children.
	 */
	private GridItem topGridItem;
	private Button evalBidBusBtn;//商务标评审
	private Button evalBidTecBtn;// 技术标评审
	private Label scoreAndWeight;//分值权重
	private Button expertRoleNameBtn;
	private Label customExpertLabel;// 评审专家名称
	private Label evalBidTypeLabel;// 评审标识
	private Composite evalBidTypeComposite;
	private Button evalByGroupBtn;//分组评审
	private Text expertScoreRoundText;// 专家评分小数位数
	private Composite filterRuleCompose;// 入围规则
	private Composite filterScoreComposite;
	private Text filterScoreText;
	private Label expertScoreRoundTip;//专家评分小数说明
	private Label finalistBySortNoTips;
	private Label finalistByScoreTips;
	private Button fixedFactorBtn;//定档指标
	private ELink fixedFactorConfigLink;
	private Composite ignoreWarningRangeComposite;
	private Combo ignoreWarningRangeUseMinCombo;// 最低分为剔除分数
	private Button sameScoreCheckBtn;// 各专家相同分值预警
	private Button sameScoreFilterBtn;// 不允许有相同分值
	/**
	 * Collects controls under function codes; init later applies the authority of the menu for
	 * MenuEnum.EVALUATION_STEP_RULE to them.
	 */
	private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();// 权限
	/**
	 * Set by getCheckedEvaluationFactorList when a checked parent has some, but not all, children
	 * checked. Callers reset it to false before each scan.
	 */
	private boolean hasNoCheckedFactor = false;//存在部分未选彩的子级指标
	/**
	 * Banner at the top of the dialog; refreshFactorTree appends a red warning to it when an
	 * existing step has partly selected children.
	 */
	private Tips tips;
	private Button opinionBtn;// 评审意见

	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ScoreEvaluationStepDialog(Shell parentShell,TenderProjectEntity tenderProjectEntity,EvaluationStep evaluationStep) {
		// Only stores the arguments; no widgets exist yet, so everything that touches them waits
		// for createDialogArea and init.
		super(parentShell);
		LogUtils.logClass(ScoreEvaluationStepDialog.class);
		setTitle(Messages.Step_step);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Builds every widget of the form and the factor grid, then calls init at the end, which
		// needs all of these fields to be non-null.
		Composite topContainer = (Composite)super.createDialogArea(parent);
		
		// Frees the images loaded through imageResolver (the two tree icons) and empties the
		// expert list when the dialog area goes away.
		topContainer.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if (stepExpertUserIdList != null) {
					stepExpertUserIdList.clear();
				}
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
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		setOperator(SWT.MAX | SWT.CLOSE);
		
		// Spans both columns of container, so the form composite and the grid sit side by side on
		// the row below it.
		tips = new Tips(container, SWT.WRAP);
		tips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		tips.setText(MessageFormat.format(Messages.Tips_factorStep, Messages.Factor_score));
		tips.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("05")));
		tips.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		
		composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 5;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);
		
		Label step_name = new Label(composite, SWT.NONE);
		step_name.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		step_name.setAlignment(SWT.RIGHT);
		step_name.setLayoutData(new GridData(131072, SWT.CENTER, false, false, 1, 1));
		step_name.setText(Messages.StepName+": ");
		
		Composite composite_2 = new Composite(composite, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(2, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.verticalSpacing = 1;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);
		
		stepNameText = new Text(composite_2, SWT.NONE);
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText,
				new String[]{MessageFormat.format(Messages.Tips_required, Messages.StepName)}));
		// Names longer than 20 characters cannot be typed. The required-value listener is checked
		// when saveEvaluationStepAction runs ValidateUtils.checkInput over composite.
		stepNameText.setTextLimit(20);
		stepNameText.setText("");
		
		// Starts empty and is filled by showScoreAndWeight each time the checked factors change.
		scoreAndWeight = new Label(composite_2, SWT.NONE);
		scoreAndWeight.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		scoreAndWeight.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		scoreAndWeight.setText("");
		
		ESepator label = new ESepator(composite_2, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		label.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_1.setText(Messages.EvalExpert+"：");
		
		roleTypeComposite = new Composite(composite, SWT.NONE);
		RowLayout rl_roleTypeComposite = new RowLayout(SWT.HORIZONTAL);
		rl_roleTypeComposite.marginLeft = 0;
		roleTypeComposite.setLayout(rl_roleTypeComposite);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The "roleType" data on each radio is the value WidgetUtils.getRadioVal reads on save and
		// setRadioChecked matches on load, so these strings must match the stored role types.
		button_2 = new Button(roleTypeComposite, SWT.RADIO);
		button_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("00");
			}
		});
		// Default choice; refreshEvaluationStepForm later checks the radio that matches the step's
		// stored role type.
		button_2.setSelection(true);
		button_2.setText(Messages.AllExperts);
		button_2.setData("roleType","00");
		
		// Its label is rebuilt by refreshRoleType from the bid types of the checked factors. It is
		// disabled and cleared when no checked factor carries a bid type.
		expertRoleNameBtn = new Button(roleTypeComposite, SWT.RADIO);
		expertRoleNameBtn.setData("roleType","04");
		expertRoleNameBtn.setText(Messages.Business+"、"+Messages.Technology+Messages.Expert);
		expertRoleNameBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("04");
			}
		});
		
		button_4 = new Button(roleTypeComposite, SWT.RADIO);
		button_4.setText(Messages.SpecifyExpert);
		button_4.setData("roleType","03");
		button_4.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("03");
			}
		});
		
		// Besides setting the role type, selecting this radio runs evalByGroupSelectionAction to
		// lock the summary options. init hides the whole button.
		evalByGroupBtn = new Button(roleTypeComposite, SWT.RADIO);
		evalByGroupBtn.setText(Messages.UseEvalGroup);
		evalByGroupBtn.setData("roleType","05");
		evalByGroupBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("05");
				evalByGroupSelectionAction();//按专家组评审
			}
		});
		
		// This label and customComposite are shown only while role type "03" is selected;
		// selectRoleTypeAction toggles both their visibility and their layout exclusion.
		customExpertLabel = new Label(composite, SWT.NONE);
		customExpertLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		customComposite = new Composite(composite, SWT.NONE);
		customComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_customComposite = new GridLayout(2, false);
		gl_customComposite.verticalSpacing = 0;
		gl_customComposite.horizontalSpacing = 0;
		gl_customComposite.marginHeight = 0;
		gl_customComposite.marginWidth = 0;
		customComposite.setLayout(gl_customComposite);
		// Its text is overwritten by selectRoleTypeAction with the chosen experts' names joined by
		// "；".
		expertNamesLabel = new Label(customComposite, SWT.WRAP);
		expertNamesLabel.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, true, 1, 1));
		expertNamesLabel.setText("张三");
		
		ELink select_expert = new ELink(customComposite, SWT.NONE);
		select_expert.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/search.png"));
		select_expert.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Opens the expert picker; selectStepExpert does nothing while the step is in
				// evaluation.
				selectStepExpert();
			}
		});
		select_expert.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 1));
		select_expert.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Expert));
		ESepator exp_sep = new ESepator(customComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		exp_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		exp_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		// init hides this row, but the two checkboxes below are still set by checkFactorItemAction
		// and read by the save to derive evalBidType.
		evalBidTypeLabel = new Label(composite, SWT.NONE);
		evalBidTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		evalBidTypeLabel.setText(Messages.EvalType+"：");
		evalBidTypeLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		
		evalBidTypeComposite = new Composite(composite, SWT.NONE);
		evalBidTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_evalBidTypeComposite = new GridLayout(2, false);
		gl_evalBidTypeComposite.marginHeight = 0;
		gl_evalBidTypeComposite.marginWidth = 0;
		evalBidTypeComposite.setLayout(gl_evalBidTypeComposite);
		evalBidBusBtn = new Button(evalBidTypeComposite, SWT.CHECK);
		evalBidBusBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		evalBidBusBtn.setText(Messages.BusinessBid);
		evalBidTecBtn = new Button(evalBidTypeComposite, SWT.CHECK);
		evalBidTecBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		evalBidTecBtn.setText(Messages.TechnologyBid);
		
		label_11 = new Label(composite, SWT.NONE);
		label_11.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		label_11.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_11.setText(Messages.EvaluationSet+"：");
		
		Composite composite_import = new Composite(composite, SWT.NONE);
		RowLayout rl_composite_import = new RowLayout(SWT.HORIZONTAL);
		rl_composite_import.marginRight = 0;
		rl_composite_import.marginBottom = 0;
		rl_composite_import.marginTop = 0;
		rl_composite_import.marginLeft = 0;
		composite_import.setLayout(rl_composite_import);
		composite_import.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		importTypeBtn = new Button(composite_import, SWT.CHECK);
		importTypeBtn.setText(Messages.Tips_allowedImportOtherResult);
		importHistoryBtn = new Button(composite_import, SWT.CHECK);
		importHistoryBtn.setText(Messages.Tips_allowedImportHisResult);
		// Shown only for projects with a parent id. The RowData set here is what
		// refreshEvaluationStepForm casts to exclude the button from layout otherwise.
		evaluationBySupplierBtn = new Button(composite_import, SWT.CHECK);
		evaluationBySupplierBtn.setText("按"+I18N.getString("supplierName",tenderProjectEntity.getTenderType())+"打分");
		evaluationBySupplierBtn.setLayoutData(new RowData());
		showAggregateBtn = new Button(composite_import, SWT.CHECK | SWT.WRAP);
		showAggregateBtn.setText(Messages.Tips_allowedViewSummaryResults);
		sameScoreCheckBtn = new Button(composite_import, SWT.CHECK | SWT.WRAP);
		sameScoreCheckBtn.setText(Messages.Tips_inconsistentEarlyWarning);
		sameScoreFilterBtn = new Button(composite_import, SWT.CHECK | SWT.WRAP);
		sameScoreFilterBtn.setText(Messages.Tips_inconsistentNotAllowed);
		
		Label label_10 = new Label(composite, SWT.NONE);
		label_10.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_10.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		label_10.setText(Messages.ScoreDecimalDigits+"：");
		
		Composite scoreRoundComposite = new Composite(composite, SWT.NONE);
		scoreRoundComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_6 = new GridLayout(2, false);
		gl_composite_6.marginHeight = 0;
		gl_composite_6.marginWidth = 0;
		gl_composite_6.verticalSpacing = 0;
		scoreRoundComposite.setLayout(gl_composite_6);
		
		// Accepts 0 to 5 decimal places; addExpertSocreListener resets anything else to 2 and
		// rewrites the tip beside it.
		expertScoreRoundText = new Text(scoreRoundComposite, SWT.NONE|SWT.CENTER);
		GridData gd_text = new GridData(SWT.FILL, SWT.BOTTOM, false, true, 1, 1);
		gd_text.widthHint = 30;
		expertScoreRoundText.setLayoutData(gd_text);
		expertScoreRoundText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		expertScoreRoundText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		
		expertScoreRoundTip = new Label(scoreRoundComposite, SWT.WRAP);
		expertScoreRoundTip.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
		// Initial text only; the modify listener replaces it with the localized tip each time the
		// digit count changes.
		expertScoreRoundTip.setText("专家评审得分保留2位小数，之后一位四舍五入。");
		
		ESepator expertScoreRoundSubline = new ESepator(scoreRoundComposite, SWT.NONE);
		expertScoreRoundSubline.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		expertScoreRoundSubline.setBackground(ColorConstants.BORDER_LINE_COLOR);

		Label label_9 = new Label(composite, SWT.NONE);
		label_9.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_9.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		label_9.setText(Messages.EarlyWarningRange+"：");
		
		Composite composite_4 = new Composite(composite, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_4 = new GridLayout(2, false);
		gl_composite_4.marginHeight = 0;
		gl_composite_4.marginWidth = 0;
		gl_composite_4.horizontalSpacing = 0;
		gl_composite_4.verticalSpacing = 0;
		composite_4.setLayout(gl_composite_4);
		
		warningRangeText = new Text(composite_4, SWT.NONE|SWT.CENTER);
		warningRangeText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		warningRangeText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		GridData gd_warningRangeText = new GridData(SWT.FILL, SWT.BOTTOM, false, true, 1, 1);
		gd_warningRangeText.widthHint = 30;
		warningRangeText.setLayoutData(gd_warningRangeText);
		// At most 5 characters. The verify listeners added in addWarningRangeListener keep it to a
		// number between 0 and 100.
		warningRangeText.setTextLimit(5);
		
		warningRangeLabel = new Label(composite_4, SWT.WRAP);
		warningRangeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
		warningRangeLabel.setText("");
		
		ESepator warningRangeSubline = new ESepator(composite_4, SWT.NONE);
		warningRangeSubline.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		warningRangeSubline.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Label label_7 = new Label(composite, SWT.NONE);
		label_7.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_7.setText(Messages.FinalAverageScore+"：");
		
		Composite composite_5 = new Composite(composite, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.verticalSpacing = 0;
		gl_composite_5.horizontalSpacing = 5;
		gl_composite_5.marginHeight = 0;
		gl_composite_5.marginWidth = 0;
		composite_5.setLayout(gl_composite_5);
		
		// Each summary checkbox carries a "SUMMARY_TYPE" code. The shared adapter in init passes
		// it to refrehsSummaryType, which keeps at most one checked.
		summaryByAllExpertAvg_btn = new Button(composite_5, SWT.CHECK | SWT.WRAP);
		summaryByAllExpertAvg_btn.setData("SUMMARY_TYPE","00");
		summaryByAllExpertAvg_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		summaryByAllExpertAvg_btn.setText(Messages.Tips_takeAllAverageScore);
		
		removeMaxAndMin_btn = new Button(composite_5, SWT.CHECK | SWT.WRAP);
		removeMaxAndMin_btn.setData("SUMMARY_TYPE","01");
		removeMaxAndMin_btn.setText(Messages.Tips_removeHighestLowstByExpert);
		removeMaxAndMin_btn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		// Holds the "exclude scores beyond the warning range" option and its combo. The warning
		// range listener shows it only while a positive range is entered.
		ignoreWarningRangeComposite = new Composite(composite_5, SWT.NONE);
		RowLayout rl_ignoreWarningRange = new RowLayout(SWT.HORIZONTAL);
		rl_ignoreWarningRange.marginLeft = 0;
		ignoreWarningRangeComposite.setLayout(rl_ignoreWarningRange);
		ignoreWarningRangeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		ignoreWarningRangeBtn = new Button(ignoreWarningRangeComposite, SWT.CHECK | SWT.WRAP);
		ignoreWarningRangeBtn.setData("SUMMARY_TYPE","02");
		ignoreWarningRangeBtn.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
		ignoreWarningRangeBtn.setText(MessageFormat.format(Messages.Tips_excludeOverWarningScore, " "));
		// Read-only. Its two entries are added in init, and index 1 is saved as
		// PARAM_IGNORE_OVER_WARNING_USE_MIN = true.
		ignoreWarningRangeUseMinCombo = new Combo(ignoreWarningRangeComposite, SWT.READ_ONLY);
		ignoreWarningRangeUseMinCombo.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
		
		removeFactorMaxAndMin_btn = new Button(composite_5, SWT.CHECK|SWT.WRAP);
		removeFactorMaxAndMin_btn.setData("SUMMARY_TYPE","03");
		removeFactorMaxAndMin_btn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		removeFactorMaxAndMin_btn.setText(Messages.Tips_removeHighestLowstByFactor);
		
		Label label_2 = new Label(composite, SWT.NONE);
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_2.setText(Messages.ShortlistedRules + "：");
		// Registers the label under a function code; initFunctionAuthority, called at the end of
		// init, applies the menu's authority to every control registered this way.
		menuFunctionUtils.addFunction(label_2, "SCORE_STEP_FILTER_RULE");
		
		filterRuleCompose = new Composite(composite, SWT.NONE);
		filterRuleCompose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		filterRuleCompose.setLayout(new GridLayout(2, false));
		menuFunctionUtils.addFunction(filterRuleCompose, "SCORE_STEP_FILTER_RULE");

		finalistRuleCompose = new Composite(filterRuleCompose, SWT.NONE);
		finalistRuleCompose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_finalistRuleCompose = new GridLayout(2, false);
		gl_finalistRuleCompose.verticalSpacing = 1;
		gl_finalistRuleCompose.marginHeight = 0;
		gl_finalistRuleCompose.horizontalSpacing = 0;
		gl_finalistRuleCompose.marginWidth = 0;
		finalistRuleCompose.setLayout(gl_finalistRuleCompose);
		
		// At most 3 digits. addShortListRuleListener accepts only integers of 0 or more and clears
		// values below 1.
		finalistNumText = new Text(finalistRuleCompose, SWT.NONE|SWT.CENTER);
		finalistNumText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		finalistNumText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		GridData gd_finalistNumText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_finalistNumText.widthHint = 30;
		finalistNumText.setLayoutData(gd_finalistNumText);
		finalistNumText.setTextLimit(3);
		
		finalistBySortNoTips = new Label(finalistRuleCompose, SWT.WRAP);
		finalistBySortNoTips.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		// Placeholder text; the finalist-count listener rewrites it with the entered count, or
		// "___" when empty.
		finalistBySortNoTips.setText("最终排名前3名入围！");
		
		ESepator num_sub_line = new ESepator(finalistRuleCompose, SWT.NONE);
		num_sub_line.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		num_sub_line.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Label label_4 = new Label(filterRuleCompose, SWT.WRAP);
		label_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
		label_4.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		label_4.setText(Messages.Tips_shortlistRoles);
		label_4.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		filterScoreComposite = new Composite(filterRuleCompose, SWT.NONE);
		filterScoreComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		GridLayout gl_filterScoreCompose = new GridLayout(2, false);
		gl_filterScoreCompose.verticalSpacing = 1;
		gl_filterScoreCompose.marginHeight = 0;
		gl_filterScoreCompose.horizontalSpacing = 0;
		gl_filterScoreCompose.marginWidth = 0;
		filterScoreComposite.setLayout(gl_filterScoreCompose);
		
		filterScoreText = new Text(filterScoreComposite, SWT.NONE|SWT.CENTER);
		filterScoreText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		filterScoreText.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		GridData gd_filterScoreText = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_filterScoreText.widthHint = 30;
		filterScoreText.setLayoutData(gd_filterScoreText);
		// At most 6 characters. The float input listener keeps values between 0 and 100.
		filterScoreText.setTextLimit(6);
		
		finalistByScoreTips = new Label(filterScoreComposite, SWT.NONE);
		finalistByScoreTips.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		// Placeholder text; the score listener rewrites it with the entered score, or "___" when
		// empty.
		finalistByScoreTips.setText("最终得分>=80 分入围！");
		
		ESepator score_sub_line = new ESepator(filterScoreComposite, SWT.NONE);
		GridData gd_label_score = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_label_score.widthHint = 30;
		score_sub_line.setLayoutData(gd_label_score);
		score_sub_line.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Label faxFactor = new Label(composite, SWT.NONE);
		faxFactor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		faxFactor.setText(Messages.FixedFactor + "：");
		menuFunctionUtils.addFunction(faxFactor, "FIXED_FACTOR");
		
		Composite fixedFactorComposite = new Composite(composite, SWT.NONE);
		fixedFactorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_faxFactorComposite = new GridLayout(2, false);
		gl_faxFactorComposite.marginHeight = 0;
		gl_faxFactorComposite.marginWidth = 0;
		gl_faxFactorComposite.verticalSpacing = 0;
		fixedFactorComposite.setLayout(gl_faxFactorComposite);
		
		menuFunctionUtils.addFunction(fixedFactorComposite, "FIXED_FACTOR");
		fixedFactorBtn = new Button(fixedFactorComposite, SWT.CHECK);
		fixedFactorBtn.setText(Messages.FixedFactor);
		// Shows or hides the configuration link and updates its icon through faxFactorAction.
		fixedFactorBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				faxFactorAction();
			}
		});
		fixedFactorConfigLink = new ELink(fixedFactorComposite, SWT.NONE);
		fixedFactorConfigLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/warning.png"));
		fixedFactorConfigLink.setText(Messages.FixedGradeRangeRules);
		fixedFactorConfigLink.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Opens FixedFactorDialog on the step. The save refuses a fixed-factor step whose
		// PARAM_FIXED_FACTOR_LIST parameter is still empty.
		fixedFactorConfigLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				configFaxFactorAction();
			}
		});
		
		Label label_3 = new Label(composite, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_3.setText(Messages.DartBid + "：");
		menuFunctionUtils.addFunction(label_3, "DART_BID");

		Composite composite_3 = new Composite(composite, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_sealedbidcomposite_3 = new GridLayout(2, false);
		gl_sealedbidcomposite_3.marginHeight = 0;
		gl_sealedbidcomposite_3.marginWidth = 0;
		gl_sealedbidcomposite_3.verticalSpacing = 0;
		composite_3.setLayout(gl_sealedbidcomposite_3);
		menuFunctionUtils.addFunction(composite_3, "DART_BID");
		
		// Stored as PARAM_SEALED_BID and PARAM_ORDERBY_SEALED_BID_CODE on save.
		param_sealed_bid = new Button(composite_3, SWT.CHECK);
		param_sealed_bid.setText(Messages.DartBid);
		param_orderby_sealed_bid_code = new Button(composite_3, SWT.CHECK);
		param_orderby_sealed_bid_code.setText(Messages.SortByDarkCode);
		
		Label opinionLabel = new Label(composite, SWT.NONE);
		opinionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		opinionLabel.setText("评审意见：");
		menuFunctionUtils.addFunction(opinionLabel, "SCORE_STEP_OPINION");
		
		Composite opinionCOmposite = new Composite(composite, SWT.NONE);
		RowLayout rl_composite_opinion = new RowLayout(SWT.HORIZONTAL);
		rl_composite_opinion.marginRight = 0;
		rl_composite_opinion.marginBottom = 0;
		rl_composite_opinion.marginTop = 0;
		rl_composite_opinion.marginLeft = 0;
		opinionCOmposite.setLayout(rl_composite_opinion);
		opinionCOmposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		menuFunctionUtils.addFunction(opinionCOmposite, "SCORE_STEP_OPINION");
		opinionBtn = new Button(opinionCOmposite, SWT.CHECK);
		opinionBtn.setText("强制录入评审意见");
		// The initial true is overwritten in refreshEvaluationStepForm, which checks the box only
		// when the step's NEED_OPINION parameter equals "01".
		opinionBtn.setSelection(true);
		
		Label label_index4 = new Label(composite, SWT.NONE);
		label_index4.setLayoutData(new GridData(131072, SWT.CENTER, false, false, 1, 1));
		label_index4.setText(Messages.ListNum+"：");
		menuFunctionUtils.addFunction(label_index4, "LIST_NUM");
		
		sortNoComposite = new Composite(composite, SWT.NONE);
		sortNoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_compositea_4 = new GridLayout(2, false);
		gl_compositea_4.verticalSpacing = 0;
		gl_compositea_4.horizontalSpacing = 0;
		gl_compositea_4.marginHeight = 0;
		gl_compositea_4.marginWidth = 0;
		sortNoComposite.setLayout(gl_compositea_4);
		menuFunctionUtils.addFunction(sortNoComposite, "LIST_NUM");
		// 录入序号
		Button button_bidNo = new Button(sortNoComposite, SWT.RADIO);
		button_bidNo.setData("indexIsBidNumber","00");
		button_bidNo.setText(Messages.Num);
		// 录入投标序号
		Button button_bidyes = new Button(sortNoComposite, SWT.RADIO);
		button_bidyes.setData("indexIsBidNumber","01");
		button_bidyes.setText(Messages.TenderNumber);
		
		Label label_5 = new Label(composite, SWT.NONE);
		label_5.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NONE));
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		label_5.setText(Messages.Note+": ");
		
		stepMemoText = new Text(composite, SWT.BORDER| SWT.V_SCROLL | SWT.WRAP);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Memo is capped at 100 characters and saved trimmed.
		stepMemoText.setTextLimit(100);
		
		Composite table_border_composite = new Composite(container, SWT.NONE);
		table_border_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.marginHeight = 1;
		gl_composite_3.marginWidth = 1;
		table_border_composite.setLayout(gl_composite_3);
		table_border_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Composite table_composite = new Composite(table_border_composite, SWT.NONE);
		table_composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_tab_composite_4 = new GridLayout(1, false);
		gl_tab_composite_4.marginWidth = 0;
		gl_tab_composite_4.marginBottom = 5;
		gl_tab_composite_4.marginHeight = 0;
		gl_tab_composite_4.verticalSpacing = 0;
		table_composite.setLayout(gl_tab_composite_4);
		
		grid = new Grid(table_composite, SWT.V_SCROLL|SWT.H_SCROLL);
		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grid.widthHint = 280;
		grid.setLayoutData(gd_grid);
		
		// A single check column drawn as a tree; init sets its toggle icons, word wrap and tree
		// mode before the tree is filled.
		gridColumn = new GridColumn(grid, SWT.CHECK);
		gridColumn.setText("New Column");
		gridColumn.setWidth(150);
		
		// Temporary root row; refreshFactorTree clears the grid and creates a new root when
		// factors exist.
		topGridItem= new GridItem(grid,SWT.NONE);
		topGridItem.setText(Messages.Factor_score);
		topGridItem.setImage(0, menuOpenImage);
		topGridItem.setExpanded(true);
		
		ESepator but_sep = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite composite_1 = new Composite(topContainer, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_DEFAULT);
		composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);
	
		save_btn = new EButton(composite_1, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);
		// saveEvaluationStepAction acts only while save_btn is enabled, so disabling the button
		// also blocks saving.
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
		// Must run after every widget above exists, because it fills, hides and wires them.
		init();
		return container;
	}
	
	private void init(){
		expertService = new ExpertService();
		menuService = new MenuService();
		evaluationStepFactorService=new EvaluationStepFactorService();	
		// A new step starts with filter, pass, role and status codes "00", the project id and
		// PARAM_EXPER_SIGNATURE set to false.
		if(evaluationStep==null){
			evaluationStep=new EvaluationStep();
			evaluationStep.setFilterType("00");
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("00");
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			evaluationStep.setStepStatus("00");
			evaluationStep.setEvaluationParam("PARAM_EXPER_SIGNATURE", false);
			
			// The new step is placed after the existing ones: with a current maximum sort number
			// of 3 it gets 4.
			int maxSortNo=evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo+1);
			
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		}else{
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			// A step with status "02" opens read-only: save is disabled and isInEvaluation is set
			// without asking the service.
			if("02".equals(evaluationStep.getStepStatus())){
				save_btn.setEnabled(false);
				isInEvaluation=true;
				initComplateSaveAction();
			}else{
				// Otherwise the service decides; when the step is in evaluation only the role
				// radios are locked, and the save later takes the partial-update path.
				isInEvaluation=evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
				if(isInEvaluation){
					for (Control control : roleTypeComposite.getChildren()) {
						control.setEnabled(false);
					}
				}
			}
		}
		// 供应商名称
		evaluationBySupplierBtn.setText(MessageFormat.format(Messages.Tips_scoredForSupplier, I18N.getString("supplierName",tenderProjectEntity.getTenderType())));
		// Index 0 is the average and index 1 the minimum; the save stores "index == 1" as
		// PARAM_IGNORE_OVER_WARNING_USE_MIN.
		ignoreWarningRangeUseMinCombo.add(Messages.AvgScore, 0);
		ignoreWarningRangeUseMinCombo.add(Messages.MinScore, 1);
		ignoreWarningRangeUseMinCombo.select(0);
		// These listeners are attached before refreshEvaluationStepForm, so the setText calls
		// there fire them and the tips, warning-range row and shortlist labels show the loaded
		// values.
		addExpertSocreListener();
		addWarningRangeListener();
		addShortListRuleListener();
		// One adapter for all four summary checkboxes; it reads the clicked button's SUMMARY_TYPE
		// code and its new checked state.
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button summaryBtn = (Button) e.getSource();
				refrehsSummaryType((String) summaryBtn.getData("SUMMARY_TYPE"), summaryBtn.getSelection());
			}
		};
		removeMaxAndMin_btn.addSelectionListener(selectionAdapter);
		summaryByAllExpertAvg_btn.addSelectionListener(selectionAdapter);
		removeFactorMaxAndMin_btn.addSelectionListener(selectionAdapter);
		ignoreWarningRangeBtn.addSelectionListener(selectionAdapter);
		
		WidgetUtils.setControlVisible(evalBidTypeLabel, false);
		WidgetUtils.setControlVisible(evalBidTypeComposite, false);
		grid.setAutoHeight(true);
		gridColumn.setWordWrap(true);
		gridColumn.setShowTreeTogglePic(true);
		gridColumn.setTreeTogglePic(
		ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons","icons/tree_expend.png"),
		ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons","icons/tree_close.png"));
		gridColumn.setTree(true);
		// The tree icons must be loaded before refreshFactorTree, which assigns them to each row.
		menuOpenImage=imageResolver.loadImage("com.gx.obe.common.icons","icons/tree_parent.png");
		menuImage=imageResolver.loadImage("com.gx.obe.common.icons","icons/tree_item.png");
		refreshFactorTree();
		// SWT calls listeners in the order they were added, so GridCheckedListener handles a check
		// before the listener below recomputes the totals from the resulting states.
		grid.addListener(SWT.Selection,new GridCheckedListener(false));
		GridUtils.refreshGridCheckedStatus(grid, 0);
		grid.addListener(SWT.Selection,new Listener() {
			public void handleEvent(Event event) {
				// Only check-box clicks recompute totals; plain row selection does not.
				if(event.detail==SWT.CHECK)
				checkFactorItemAction();
			}
		});
		// Runs after the tree is built, so the stored settings overwrite what
		// checkFactorItemAction derived for a new step.
		refreshEvaluationStepForm();
		// Only for a read-only dialog: Ctrl plus the first character of the "keyCharacter"
		// property (default "g") toggles both the save button and the form's enabled state.
		if(!save_btn.getEnabled()){
			String keyCharacter = PropertiesUtils.getProperty("keyCharacter", "g"); // 开启编辑快捷键
			if (keyCharacter != null && keyCharacter.length() > 0) {
				final Listener keyListener = new Listener (){	
					public void handleEvent(Event e) {
						if (e.stateMask == SWT.CTRL && e.keyCode == keyCharacter.charAt(0)) { 
							save_btn.setEnabled(!save_btn.getEnabled());
							composite.setEnabled(!composite.getEnabled());
						}
					}
				};
				// The filter is display-wide, so the dispose listener removes it when the form
				// goes away; otherwise key presses would keep reaching it after the dialog closes.
				composite.getDisplay().addFilter(SWT.KeyDown, keyListener);
				composite.addDisposeListener(new DisposeListener() {
					public void widgetDisposed(DisposeEvent e) {
						composite.getDisplay().removeFilter(SWT.KeyDown, keyListener);
					}
				});
			}
		}
		WidgetUtils.setControlVisible(evalByGroupBtn, false);
		// Applies the menu's function authority to every control registered with
		// menuFunctionUtils.addFunction during layout.
		Menu menu = menuService.getMenutByMenuCode(MenuEnum.EVALUATION_STEP_RULE);
		menuFunctionUtils.initFunctionAuthority(menu);
	}
	
	private void initComplateSaveAction() {
	}
	
	private void addExpertSocreListener () {
		ModifyListener expertScoreRoundListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Any value outside 0 to 5 is replaced by 2. For example, typing "7" puts "2" back
				// in the field and the tip shows 2 digits.
				int value = ObjectUtils.getIntValue(expertScoreRoundText.getText().trim(), 0);
				if (value < 0 || value > 5) {
					value = 2;
					// The listener removes itself around setText so its own rewrite does not fire
					// it again.
					expertScoreRoundText.removeModifyListener(this);
					expertScoreRoundText.setText("2");
					expertScoreRoundText.addModifyListener(this);
				}
				expertScoreRoundTip.setText(
						MessageFormat.format(Messages.Tips_expertDecimalDigits,value)
						);
				composite.layout();
			}
		};
		expertScoreRoundText.addModifyListener(expertScoreRoundListener);
	}
	
	/**
	 * @Description：早起预警回显
	 */
	private void addWarningRangeListener() {
		warningRangeText.addVerifyListener(new VerifyFloatListener(
				MessageFormat.format(Messages.Tips_pleaseEnterTheValid, Messages.EarlyWarningRange)));
		// Together with the float and max checks, typed input must stay a number from 0 to 100.
		warningRangeText.addVerifyListener(new VerifyMinListener(0, 
				MessageFormat.format(Messages.Tips_pleaseEnterTheValid, Messages.EarlyWarningRange)));
		warningRangeText.addVerifyListener(new VerifyMaxListener(100, 
				MessageFormat.format(Messages.Tips_pleaseEnterTheValid, Messages.EarlyWarningRange)));
		ModifyListener warningRangeListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// A positive range updates the range tip and the exclusion checkbox text, and
				// shows the exclusion row. Zero, empty or unparsable text clears the field, shows
				// "__" and hides and unchecks the exclusion option.
				BigDecimal warningRange  = ObjectUtils.getObjBigDecimal(warningRangeText.getText().trim());
				if (warningRange != null && warningRange.compareTo(BigDecimal.ZERO) > 0) {
					warningRangeLabel.setText(MessageFormat.format(Messages.Tips_earlyWarningRange,
							NumberFormatUtils.format(warningRange)));//预警分值范围
					ignoreWarningRangeBtn.setText(MessageFormat.format(Messages.Tips_excludeOverWarningScore,
							NumberFormatUtils.format(warningRange)));//超出预警分值不计
					WidgetUtils.setControlVisible(ignoreWarningRangeComposite, true);
					ignoreWarningRangeComposite.layout();
					ignoreWarningRangeBtn.setEnabled(true);
				} else {
					// The listener detaches itself while clearing the field so the cleared text
					// does not run this branch again.
					warningRangeText.removeModifyListener(this);
					warningRangeText.setText("");
					warningRangeText.addModifyListener(this);
					warningRangeLabel.setText(MessageFormat.format(Messages.Tips_earlyWarningRange,"__"));
					WidgetUtils.setControlVisible(ignoreWarningRangeComposite, false);
					ignoreWarningRangeBtn.setSelection(false);
					ignoreWarningRangeBtn.setEnabled(false);
				}
				composite.layout();
			}
		};
		warningRangeText.addModifyListener(warningRangeListener);
	}
	
	private void addShortListRuleListener() {
		IntegerInputListener integerInputListener = new IntegerInputListener();
		// The finalist count accepts integers of 0 or more; the modify listener below then treats
		// 0 as no count at all.
		integerInputListener.addMinEqCheck(0, null);
		finalistNumText.addKeyListener(integerInputListener);
		ModifyListener bySortNoListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				int value = ObjectUtils.getIntValue(finalistNumText.getText().trim(), 0);
				// Anything below 1, including 0 or text that yields the 0 fallback, empties the
				// field and shows "___" in the tip.
				if (value < 1) {
					value = 0;
					finalistNumText.removeModifyListener(this);
					finalistNumText.setText("");
					finalistNumText.addModifyListener(this);
				}
				finalistBySortNoTips.setText(MessageFormat.format(Messages.Tips_shortlistBySortNo,value>0?value:"___"));
				finalistRuleCompose.layout();
			}
		};
		finalistNumText.addModifyListener(bySortNoListener);
		
		FloatInputListener filterScoreInputListener = new FloatInputListener();
		filterScoreInputListener.addMinEqCheck(0d, null);
		// The shortlist score accepts decimals from 0 to 100.
		filterScoreInputListener.addMaxEqCheck(100d, null);
		filterScoreText.addKeyListener(filterScoreInputListener);
		ModifyListener bySortListener = new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				double value = ObjectUtils.getDoubleValue(filterScoreText.getText().trim(), 0d);
				// Scores below 1 are treated as unset. For example, 0.5 is cleared, while 80 shows
				// "80.0" in the tip because the value is a double.
				if (value < 1) {
					value = 0d;
					filterScoreText.removeModifyListener(this);
					filterScoreText.setText("");
					filterScoreText.addModifyListener(this);
				}
				finalistByScoreTips.setText(MessageFormat.format(Messages.Tips_shortlistByMinScore,value>0?value:"___"));
				finalistRuleCompose.layout();
			}
		};
		filterScoreText.addModifyListener(bySortListener);
	}
	
	/**
	 * @Description：按专家组评审回显
	 */
	private void evalByGroupSelectionAction() {
		// While group evaluation is selected, the import-from-other-experts option and every
		// summary option are unchecked and disabled along with the warning range. Deselecting
		// re-enables them but does not restore earlier checks.
		boolean isEvalByGroup = evalByGroupBtn.getSelection();
		if (isEvalByGroup) {
			importTypeBtn.setSelection(false);
			removeMaxAndMin_btn.setSelection(false);
			summaryByAllExpertAvg_btn.setSelection(false);
			removeFactorMaxAndMin_btn.setSelection(false);
			ignoreWarningRangeBtn.setSelection(false);
		}
		importTypeBtn.setEnabled(!isEvalByGroup);
		removeMaxAndMin_btn.setEnabled(!isEvalByGroup);
		summaryByAllExpertAvg_btn.setEnabled(!isEvalByGroup);
		removeFactorMaxAndMin_btn.setEnabled(!isEvalByGroup);
		ignoreWarningRangeBtn.setEnabled(!isEvalByGroup);
		warningRangeText.setEnabled(!isEvalByGroup);
	}
	/**
	 * 刷新评审因素树
	 */
	public void refreshFactorTree() {
		// Rebuilds the whole tree from the service, so any row state not derived from factorList
		// or the step's id is lost on each call.
		grid.removeAll();
		// Asks for the project's factors of kind "01" for this step. The loop below flattens them
		// into the rows shown at the top level.
		List<EvaluationFactor> scoreFactorList = evaluationFactorService.getFactorListOfEvaluationStep(
				tenderProjectEntity.getId(), "01",evaluationStep.getId());
		List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
		if (scoreFactorList != null) {
			for (EvaluationFactor evaluationFactor : scoreFactorList) {
				// 通过性指标直接加入
				if (evaluationFactor.getScoreType() != null &&
						evaluationFactor.getScoreType().equals("03")) {
					// Factors with score type "03" (pass-type, per the comment above) are always
					// shown as their own top-level row.
					evaluationFactorList.add(evaluationFactor);
				} else {
					// 判断子级是否含有通过性指标
					boolean hasScoreTypePassFactor = false;
					// Looks for a pass-type child under a non-pass factor.
					if (evaluationFactor.getChildFactorList() != null
							&& evaluationFactor.getChildFactorList().size() > 0) {
						for (EvaluationFactor childFactor : evaluationFactor.getChildFactorList()) {
							if (childFactor.getScoreType() != null &&
									childFactor.getScoreType().equals("03")) {
								hasScoreTypePassFactor = true;
								break;
							}
						}
					}
					// A parent with a pass-type child is made an integrated factor: its score type
					// is set to "-1" and saved at once, and its children are shown in its place.
					// Example: parent A with children A1 ("03") and A2 yields rows A1 and A2.
					if (hasScoreTypePassFactor) {
						if (evaluationFactor.getChildFactorList() != null
								&& evaluationFactor.getChildFactorList().size() > 0) {
							if (evaluationFactor.getScoreType() == null || !evaluationFactor.getScoreType().equals("-1")) {
								evaluationFactor.setScoreType("-1");// 集成指标
								evaluationFactorService.updateAssignProperty(evaluationFactor, new String[]{"scoreType"});
							}
							evaluationFactorList.addAll(evaluationFactor.getChildFactorList());
						}
					} else {
						// A parent already marked "-1" is also replaced by its children; any other
						// factor becomes one row.
						if (evaluationFactor.getScoreType() != null
								&& evaluationFactor.getScoreType().equals("-1")) {
							// 集成指标的直接取下一级
							evaluationFactorList.addAll(evaluationFactor.getChildFactorList());
						} else {
							evaluationFactorList.add(evaluationFactor);
						}
					}
				}
			}
		}
		// With no factors at all the tree stays empty and the save button is disabled.
		if(evaluationFactorList!=null&&evaluationFactorList.size()>0){
			if(StringUtils.isNotEmpty(evaluationStep.getId())){
				// Only a stored step has an id and thus linked factors to pre-check.
				factorList=evaluationStepFactorService.getFactorIdLsitByStepId(evaluationStep.getId());
			}
			topGridItem= new GridItem(grid,SWT.NONE);
			topGridItem.setText(Messages.Factor_score);
			topGridItem.setImage(0, menuOpenImage);
			topGridItem.setExpanded(true);
			// While in evaluation the root and every top-level row are greyed and cannot be
			// checked.
			if(isInEvaluation){
				topGridItem.setCheckable(0,false);
				topGridItem.setGrayed(0,true);
			}
			for (EvaluationFactor factor : evaluationFactorList) {
				GridItem gridItem =new GridItem(topGridItem,SWT.NONE);
				gridItem.setText(0,factor.getFactorName());
				gridItem.setData("evaluationFactor", factor);
				if (isInEvaluation) {
					gridItem.setGrayed(0, true);// 禁用已复合指标
					gridItem.setCheckable(0, false);
				}
				// Adds the nested rows below this factor and applies its icon, check state, colour
				// and tooltip.
				initChildGridItem(factor, gridItem);
			}
		}else {
			save_btn.setEnabled(false);
		}
		// For a stored step, check states come from factorList. The partial-selection scan then
		// reveals unchecked children in red and adds a red warning to the banner.
		if (StringUtils.isNotEmpty(evaluationStep.getId())) {
			GridUtils.refreshGridCheckedStatus(grid, 0);
			hasNoCheckedFactor = false;
			getCheckedEvaluationFactorList(topGridItem.getItems());
			if (hasNoCheckedFactor) {
				tips.setText(tips.getText() + "当前步骤存在部分未选择的子级指标！");
				tips.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));// 红色
			}
		} else {
			// 新建评审步骤默认选择所有指标
			GridUtils.checkAll(grid, 0, true);
			// A new step starts with every factor checked, and the totals, bid types and role
			// label are computed from that.
			checkFactorItemAction();
		}
	}

	/**
	 * 初始化子级表格项
	 * @param factor 指标
	 * @param parentGridItem 父级表格项
	 */
	private void initChildGridItem(EvaluationFactor factor, GridItem parentGridItem) {
		// Recurses through all descendants. Nested rows never show a checkbox, so the user can
		// check or uncheck only top-level rows.
		if (factor.getChildFactorList() != null && factor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : factor.getChildFactorList()) {
				// 子集表头，不显示
				if (ObjectUtils.equals(childFactor.getFactorType(), "02")) {
					// Children with factor type "02" (a sub-header, per the comment above) are
					// skipped along with their whole subtree.
					continue;
				}
				GridItem gridItem = new GridItem(parentGridItem, SWT.NONE);
				gridItem.setText(0, childFactor.getFactorName());
				gridItem.setData("evaluationFactor", childFactor);
				// 关闭多选状态
				gridItem.setCheckVisible(0, false);
				// Nested rows are greyed and non-checkable; getCheckedEvaluationFactorList may
				// later make an unchecked one visible and checkable again.
				gridItem.setGrayed(0, true);
				gridItem.setCheckable(0, false);
				initChildGridItem(childFactor, gridItem);
			}
			// Rows with shown children get the open-folder icon and start expanded; leaves get the
			// item icon.
			parentGridItem.setExpanded(true);
			parentGridItem.setImage(0, menuOpenImage);
		} else {
			parentGridItem.setImage(0, menuImage);
		}
		// Pre-checks the row when the stored step already links this factor's id.
		if (factorList != null && factorList.contains(factor.getId())) {
			parentGridItem.setChecked(0, true);// 已经被选中指标
		}
		if (factor.getScoreType() != null &&
				factor.getScoreType().equals("03")) {
			// Pass-type factors are drawn in blue.
			parentGridItem.setForeground(0, SWTResourceManager.getColor(SWT.COLOR_BLUE));//蓝色
		}
		parentGridItem.setToolTipText(0, parentGridItem.getText());
	}
	
	private void refrehsSummaryType(String summaryType, boolean isSelection) {
		// Clears all four summary options first, so at most one stays checked. Unchecking a box
		// therefore leaves none checked, and the save then falls back to summary type "00".
		removeMaxAndMin_btn.setSelection(false);
		summaryByAllExpertAvg_btn.setSelection(false);
		ignoreWarningRangeBtn.setSelection(false);
		removeFactorMaxAndMin_btn.setSelection(false);
		if (summaryType != null && summaryType.equals("02")) {
			// "02" can be checked only while the warning-range row is visible, i.e. a positive
			// range is entered. The combo is reloaded from the stored
			// PARAM_IGNORE_OVER_WARNING_USE_MIN each time.
			if (ignoreWarningRangeComposite.getVisible()) {
				ignoreWarningRangeBtn.setSelection(isSelection);
			}
			boolean PARAM_IGNORE_OVER_WARNING_USE_MIN = (boolean) evaluationStep.getEvaluationParamByKey("PARAM_IGNORE_OVER_WARNING_USE_MIN", Boolean.class, false);
			ignoreWarningRangeUseMinCombo.select(PARAM_IGNORE_OVER_WARNING_USE_MIN ? 1 : 0);
		} else if (summaryType != null && summaryType.equals("03")) {
			removeFactorMaxAndMin_btn.setSelection(isSelection);
		} else if (summaryType != null && summaryType.equals("01")) {
			removeMaxAndMin_btn.setSelection(isSelection);
		} else {
			// Null, "00" or any unknown code checks the all-expert average, whatever isSelection
			// says.
			summaryByAllExpertAvg_btn.setSelection(true);
		}
	}
	/**
	 * 
	 * refreshEvaluationStepForm:刷新表单信息
	 */
	private void refreshEvaluationStepForm(){
		// Copies the stored step into the widgets. An empty name is left alone so
		// checkFactorItemAction's automatic name survives.
		if (StringUtils.isNotEmpty(evaluationStep.getStepName())) {
			stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));//评审步骤名称
		}
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));//评审步骤备注
		// Checks the role radio whose "roleType" data matches the stored value.
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
		Object indexIsBidNumber = evaluationStep.getEvaluationParamByKey("PARAM_INDEX_IS_BIDNUMBER");
		WidgetUtils.setRadioChecked(sortNoComposite, indexIsBidNumber != null && indexIsBidNumber.equals("01") ? "01" : "00", "indexIsBidNumber");
		// A finalist number of 0 or less shows an empty field; the value must not be null here
		// because intValue is called on it.
		if(evaluationStep.getFinalistNumber().intValue()>0){
			finalistNumText.setText(evaluationStep.getFinalistNumber() + "");//入围名单数量
		}else{
			finalistNumText.setText("");//入围名单数量
		}
		// A stored shortlist score of 0 (the default when absent) shows an empty field.
		double filterScore = (double) evaluationStep.getEvaluationParamByKey("PARAM_FILTER_SCORE", Double.class, 0d);
		if(filterScore>0){
			filterScoreText.setText(filterScore + "");//入围名单分数
		}else{
			filterScoreText.setText("");//入围名单分数
		}
		// Passes true, so the stored summary type is checked. A missing type checks the average
		// option.
		refrehsSummaryType(evaluationStep.getSummaryType(), true);
		showScoreAndWeight(evaluationStep.getScore(), evaluationStep.getWeight());
		
		int evalBidBusCount = 0;//商务标计数
		int evalBidTecCount = 0;//技术标计数
		// Evaluation bid type "01" counts as business, "02" as technology and "00" as both; any
		// other value checks neither box.
		if (evaluationStep.getEvalBidType() != null && evaluationStep.getEvalBidType().equals("01")) {//商务标
			evalBidBusCount++;
		} else if (evaluationStep.getEvalBidType() != null && evaluationStep.getEvalBidType().equals("02")) {//技术标
			evalBidTecCount++;
		} else if (evaluationStep.getEvalBidType() != null && evaluationStep.getEvalBidType().equals("00")) {//全部
			evalBidBusCount++;
			evalBidTecCount++;
		}
		StringBuilder expertTypeName = new StringBuilder();
		//选择默认评审标识
		if (evalBidBusCount > 0) {
			evalBidBusBtn.setSelection(true);
			expertTypeName.append(Messages.Business);	
		}
		// refreshRoleType is then called with enabling off, so loading never re-enables the
		// business/technology radio; it only relabels it and may select it.
		if (evalBidTecCount > 0) {
			evalBidTecBtn.setSelection(true);
		}
		//评标标识更改专家组成类型
		refreshRoleType(evalBidBusCount, evalBidTecCount,false);
		
		// Experts are loaded only for a stored step whose role type is "03"; others keep a null
		// list.
		if (ObjectUtils.equals(evaluationStep.getRoleType(), "03") 
				&& StringUtils.isNotEmpty(evaluationStep.getId())) {
			stepExpertUserIdList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);
		}
		
		// These two parameters are read without a default and cast to boolean, so they must
		// resolve to a non-null Boolean.
		boolean importExpertResult = (boolean) evaluationStep.getEvaluationParamByKey("PARAM_IMPORT_OTHERE_EXPERT_RESULT", Boolean.class);
		importTypeBtn.setSelection(importExpertResult);// 允许从其他专家导入结果
		
		boolean importHistoryResult = (boolean) evaluationStep.getEvaluationParamByKey("PARAM_IMPORT_HISTORY_RESULT", Boolean.class);
		importHistoryBtn.setSelection(importHistoryResult);// 允许从历史记录导入

		// 按供应商打分
		if (tenderProjectEntity.getParentId() != null && tenderProjectEntity.getParentId().length() > 0) {
			// The supplier option is read only for projects with a parent id; otherwise the button
			// is hidden and excluded from the row layout so it takes no space.
			boolean evaluationBySupplier = (boolean) evaluationStep.getEvaluationParamByKey("PARAM_EVALUATION_BY_SUPPLIER", Boolean.class);
			evaluationBySupplierBtn.setSelection(evaluationBySupplier);
		} else {
			evaluationBySupplierBtn.setVisible(false);
			((RowData)evaluationBySupplierBtn.getLayoutData()).exclude = true;
		}
		
		// SHOW_SUMMARY_RESULT and NEED_OPINION are stored as "01"/"00" strings, not booleans.
		showAggregateBtn.setSelection("01".equals(evaluationStep.getEvaluationParamByKey("SHOW_SUMMARY_RESULT")));// 允许专家查看汇总结果
		// Both same-score checks default to true when the step has no stored value.
		boolean sameScoreCheck = (boolean) evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION", Boolean.class, true);
		sameScoreCheckBtn.setSelection(sameScoreCheck);// 各专家相同分值预警
		boolean sameScoreFilter = (boolean) evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION_FILTER", Boolean.class, true);
		sameScoreFilterBtn.setSelection(sameScoreFilter);// 不允许有相同分值
		// Setting the text fires the warning-range listener, which shows or hides the exclusion
		// row. A stored 0 or missing range leaves it empty and hidden.
		BigDecimal warningRange = (BigDecimal) evaluationStep.getEvaluationParamByKey("PARAM_WARNING_RANGE", BigDecimal.class);
		if (warningRange != null && warningRange.compareTo(BigDecimal.ZERO) > 0) {
			warningRangeText.setText(warningRange.toString());// 预警范围
		} else {
			warningRangeText.setText("");// 预警范围
		}
		// 专家评分小数保留位数
		expertScoreRoundText.setText(ObjectUtils.getObjString(
				evaluationStep.getEvaluationParamByKey("EXPERT_SCORE_ROUND", Integer.class, 2),"2")
				);
		
		// Shows or hides the expert-name row for the stored role type, then applies the
		// group-evaluation locks.
		selectRoleTypeAction(evaluationStep.getRoleType());
		// 按专家组评审
		evalByGroupSelectionAction();
		boolean exper_signature = (boolean) evaluationStep.getEvaluationParamByKey("PARAM_EXPER_SIGNATURE", Boolean.class, false);
		// The fixed-factor link is visible only when the option is on, and its icon reflects
		// whether a factor list is configured.
		boolean fixedFactor = (boolean) evaluationStep.getEvaluationParamByKey("PARAM_FIXED_FACTOR", Boolean.class, false);// 允许定任选
		fixedFactorBtn.setSelection(fixedFactor);// 允许定任选
		WidgetUtils.setControlVisible(fixedFactorConfigLink, fixedFactor);
		if (fixedFactor) refreshFixedFactor();
		boolean sealedBid = (boolean) evaluationStep.getEvaluationParamByKey(
				"PARAM_SEALED_BID", Boolean.class, false);
		if (sealedBid) {
			param_sealed_bid.setSelection(true);
		} else {
			param_sealed_bid.setSelection(false);
		}
		// Read without a default, like the import parameters above.
		boolean orderbySealedBidCode = (boolean) evaluationStep.getEvaluationParamByKey(
				"PARAM_ORDERBY_SEALED_BID_CODE", Boolean.class);
		param_orderby_sealed_bid_code.setSelection(orderbySealedBidCode);
		opinionBtn.setSelection("01".equals(evaluationStep.getEvaluationParamByKey("NEED_OPINION")));// 评审意见
	}
	
	/**
	 * 显示分值和权重
	 */
	private void showScoreAndWeight(BigDecimal score,BigDecimal weight){
		// A weight of 0 or exactly 100 is dropped. For example, score 30 with weight 100 shows
		// "30" plus the points word, while weight 40 shows "30" plus the points word and "（40%）".
		if (score!=null) {
			if(weight!=null && (weight.compareTo(BigDecimal.ZERO)==0 || weight.compareTo(new BigDecimal(100))==0))
				weight=null;
			scoreAndWeight.setText(NumberFormat.getInstance().format(score)+Messages.Points+
					(weight!=null? (" （"+NumberFormat.getInstance().format(weight)+"%）"):""));
		} else {
			// No checked factor with a score gives "0" points.
			scoreAndWeight.setText("0"+Messages.Points);
		}
		// Writes the shown values back into the step; the save compares the shortlist score with
		// this score.
		evaluationStep.setScore(score);
		evaluationStep.setWeight(weight);
		scoreAndWeight.getParent().layout();
	}
	
	/**
	 * @Description 选择评审因素事件
	 */
	private void checkFactorItemAction(){
		// Recomputes totals from scratch each time; with no root or no checked row, score and
		// weight stay null and the role radio is reset.
		int evalBidBusCount = 0;//商务标计数
		int evalBidTecCount = 0;//技术标计数
		BigDecimal score = null;//指标分值总计
		BigDecimal weight = null;//指标权重总计
		if (topGridItem != null && !topGridItem.isDisposed()) {
			int evaluationScoreByPass = 0;
			List<EvaluationFactor> checkedTopFactorList = new ArrayList<EvaluationFactor>();
			for (GridItem topItem : topGridItem.getItems()) {
				// Only top-level rows with a visible, checked box count. Nested rows, whose boxes
				// are hidden, are ignored here.
				if (topItem.getCheckVisible(0) && topItem.getChecked(0)) {
					EvaluationFactor topFactor = (EvaluationFactor)topItem.getData("evaluationFactor");
					checkedTopFactorList.add(topFactor);
					if (topFactor.getScoreType() != null &&
							topFactor.getScoreType().equals("03")) {
						evaluationScoreByPass ++;
					}
				}
			}
			// 存在选择指标项
			if (checkedTopFactorList.size() > 0) {
				// 通过性评审指标不支持去除最高最低评标结果
				if (evaluationScoreByPass > 0) {
					// A pass-type factor among the checked ones clears the first checked option of
					// remove-max/min, per-factor remove-max/min or warning-range exclusion, in
					// that order of checking.
					if (removeMaxAndMin_btn.getSelection()) {
						removeMaxAndMin_btn.setSelection(false);// 取消去除最高最低评标价法
					} else if (removeFactorMaxAndMin_btn.getSelection()) {
						removeFactorMaxAndMin_btn.setSelection(false);// 取消单项去除最高最低评标价法
					} else if (ignoreWarningRangeBtn.getSelection()) {
						ignoreWarningRangeBtn.setSelection(false);// 取消忽略预警分数
					}
				}
				// An empty step name is filled in automatically: one checked factor gives its
				// first 9 characters (for example "Technical sc" becomes "Technical"), several
				// give the localized "scoreEvaluation" text.
				if (stepNameText.getText().length() == 0) {
					if (checkedTopFactorList.size() == 1) {
						String firstFactorName = checkedTopFactorList.get(0).getFactorName();
						stepNameText.setText(firstFactorName.length() > 9 ? firstFactorName.substring(0, 9) : firstFactorName);
					} else {
						stepNameText.setText(I18N.getString("scoreEvaluation"));
					}
				}
				// Tracks parents already counted. The first checked child of a parent takes the
				// parent's weight; later children of the same parent use their own weight.
				List<String> parentIds = new ArrayList<String>();
				for (EvaluationFactor topFactor : checkedTopFactorList) {
					BigDecimal factorScore = topFactor.getFactorScore();
					BigDecimal factorWeight = topFactor.getFactorWeight();
					// 累计父级权重
					if (topFactor.getParentFactor() != null && !parentIds.contains(topFactor.getParentFactor().getId())) {
						parentIds.add(topFactor.getParentFactor().getId());
						factorWeight = topFactor.getParentFactor().getFactorWeight();
					}
					if (factorScore != null) {
						// Scores simply add up. Factors without a score contribute neither score
						// nor weight.
						score = score == null ? factorScore : BigDecimalUtils.add(score, factorScore);
						if (factorWeight != null) {
							// 存在一个指标时不计算总权重
							if (checkedTopFactorList.size() > 1) {
								// With several factors the total weight is the sum of score ×
								// weight / 100. For example, scores 20 and 30 with weights 50 and
								// 40 give 10 + 12 = 22.
								BigDecimal thisWeight = BigDecimalUtils.div(
										BigDecimalUtils.mul(factorScore, factorWeight), new BigDecimal(100));// 获取权重
								weight = weight == null ? thisWeight : BigDecimalUtils.add(thisWeight, weight);
							} else {
								// With one factor its weight is shown as-is.
								weight = factorWeight;
							}
						}
					}
					// Bid type "00" counts as both business and technology, "01" as business and
					// "02" as technology.
					if (topFactor.getEvalBidType()  != null && topFactor.getEvalBidType().length() > 0) {
						if (topFactor.getEvalBidType().equals("00")) {
							// 商务标、技术标都计数
							evalBidBusCount++;
							evalBidTecCount++;
						} else if (topFactor.getEvalBidType().equals("01")) {
							evalBidBusCount++;// 商务标
						} else if (topFactor.getEvalBidType().equals("02")) {
							evalBidTecCount++;// 技术标
						} 
					}
				}
			}
		}
		// Pushes the totals to the label and the step, sets both bid-type boxes, and relabels and
		// enables the business/technology role radio.
		showScoreAndWeight(score,weight);
		evalBidBusBtn.setSelection(evalBidBusCount > 0);// 商务标评审
		evalBidTecBtn.setSelection(evalBidTecCount > 0);// 技术标评审
		refreshRoleType(evalBidBusCount,evalBidTecCount,true);
	}
	/**
	 * 
	 * refreshRoleType:刷新专家组成类型
	 *
	 * @param evalBidBusCount
	 * @param evalBidTecCount
	 */
	private void refreshRoleType(int evalBidBusCount,int evalBidTecCount,boolean setEnable){
		// Any business or technology count makes the business/technology radio usable. It is
		// selected automatically for a new step or when no role radio is selected.
		if (evalBidBusCount + evalBidTecCount > 0) {
			if (setEnable) {
				expertRoleNameBtn.setEnabled(true);
			}
			if(evaluationStep.getId()==null ||"".equals(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")))){
				evaluationStep.setRoleType("04");
				WidgetUtils.setRadioChecked(roleTypeComposite, "04", "roleType");
			}
			// Example: both counts positive gives the business text, "、", the concat text, the
			// technology text and the expert text; a technology count alone omits the business
			// part and the separator.
			StringBuilder expertTypeName = new StringBuilder();
			if (evalBidBusCount > 0) {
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
			// With no bid type the radio gets the generic label, is deselected and, when enabling
			// is allowed, disabled.
			expertRoleNameBtn.setText(Messages.BusinessTechnology.concat(Messages.Concat).concat(Messages.Expert));
			if (setEnable) {
				expertRoleNameBtn.setEnabled(false);//不可选
			}
			expertRoleNameBtn.setSelection(false);
		}
		roleTypeComposite.layout();// 更新布局
	}
	
	/**
	 * 获取选择评标因素
	 * @return
	 */
	private List<EvaluationFactor> getCheckedEvaluationFactorList(GridItem[] gridItems){
		// Returns new factor objects holding only id, name and tender id for every checked row,
		// walking into the children of checked rows.
		List<EvaluationFactor> checkedValuesList = new ArrayList<EvaluationFactor>();
		if (gridItems != null) {
			for (GridItem item : gridItems) {
				if (item.getChecked(0)) {
					EvaluationFactor evaluationFactor = (EvaluationFactor)item.getData("evaluationFactor");
					EvaluationFactor checkFactor = new EvaluationFactor();
					checkFactor.setId(evaluationFactor.getId());
					checkFactor.setFactorName(evaluationFactor.getFactorName());
					checkFactor.setTenderId(evaluationFactor.getTenderId());
					checkedValuesList.add(checkFactor);
					// Children are scanned only under a checked row, and partial selection is
					// flagged only when at least one child is checked.
					if(item.getItemCount()>0){
						List<EvaluationFactor> subCheckedValuesList = getCheckedEvaluationFactorList(item.getItems());
						if (subCheckedValuesList != null && subCheckedValuesList.size() > 0) {
							checkedValuesList.addAll(subCheckedValuesList);
							for (GridItem subItem : item.getItems()) {
								// Each unchecked sibling sets hasNoCheckedFactor, gets a visible
								// red checkbox, and becomes checkable unless the step is in
								// evaluation, so the user can complete the selection.
								if (!subItem.getChecked(0)) {
									hasNoCheckedFactor = true;//部分子级指标未选彩！
									// 关闭未选择子级指标的不可编辑状态
									if (!isInEvaluation) {
										subItem.setCheckable(0, true);
									}
									// 子级显示取消checkbox选择框
									subItem.setCheckVisible(0, true);
									subItem.setForeground(0, SWTResourceManager.getColor(SWT.COLOR_RED));// 红色
								}
							}
						}
					}
				}
			}
			return checkedValuesList;
		}
		return checkedValuesList;
	}
	
	/**
	 * 点击保存。
	 */
	private void saveEvaluationStepAction(){
		// Does nothing while save is disabled. The checks run in order, and each failure shows a
		// warning and returns with the dialog left open.
		if(save_btn.getEnabled()){	
			if (!ValidateUtils.checkInput(composite)) {
				return;
			}
			// A duplicate step name in the same project is rejected; the name field is cleared and
			// focused.
			if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
				MessageDialog.openWarning(getShell(), Messages.Step_step+ 
						"["+stepNameText.getText().trim()+"]"+Messages.Tips_AlreadyExistsPleaseRetype);
				stepNameText.setFocus();
				stepNameText.setText("");
				return;
			}
			
			evaluationStep.setStepName(stepNameText.getText().trim());
			evaluationStep.setStepType("05");
			evaluationStep.setStepMemo(stepMemoText.getText().trim());//评审步骤备注
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			// The role type comes from the selected radio; group evaluation overrides it with "05"
			// below.
			evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));//专家类型
			Object indexIsBidNumber = ObjectUtils.getObjString(WidgetUtils.getRadioVal(sortNoComposite, "indexIsBidNumber"));
			evaluationStep.setEvaluationParam("PARAM_INDEX_IS_BIDNUMBER", indexIsBidNumber != null && indexIsBidNumber.equals("01") ? "01" : "00");//录入排名
			evaluationStep.setFilterType("00");//无
			evaluationStep.setEvaluationParam("PARAM_IMPORT_OTHERE_EXPERT_RESULT", importTypeBtn.getSelection());
			evaluationStep.setEvaluationParam("PARAM_IMPORT_HISTORY_RESULT", importHistoryBtn.getSelection());// 允许从历史记录导入
			if (tenderProjectEntity.getParentId() != null && tenderProjectEntity.getParentId().length() > 0) {
				evaluationStep.setEvaluationParam("PARAM_EVALUATION_BY_SUPPLIER", evaluationBySupplierBtn.getSelection());// 按供应商打分
			}
			evaluationStep.setEvaluationParam("CHECK_SAME_EVALUATION", sameScoreCheckBtn.getSelection());// 各专家相同分值预警
			evaluationStep.setEvaluationParam("CHECK_SAME_EVALUATION_FILTER", sameScoreFilterBtn.getSelection());// 不允许有相同分值
			// Only a positive range is stored; zero or an empty field stores null.
			BigDecimal warningRange  = ObjectUtils.getObjBigDecimal(warningRangeText.getText().trim());
			if (warningRange != null && warningRange.compareTo(BigDecimal.ZERO) > 0) {
				evaluationStep.setEvaluationParam("PARAM_WARNING_RANGE", warningRange);// 预警范围
			} else {
				evaluationStep.setEvaluationParam("PARAM_WARNING_RANGE", null);// 预警范围
			}
			// Falls back to 2 digits when the text cannot be read as an integer.
			evaluationStep.setEvaluationParam("EXPERT_SCORE_ROUND", 
					ObjectUtils.getIntValue(expertScoreRoundText.getText(), 2));// 专家评分保留小数位
			evaluationStep.setEvaluationParam("PARAM_EVAL_BY_GROUP", evalByGroupBtn.getSelection());// 按专家组评审
			// 汇总方式
			if (evalByGroupBtn.getSelection()) {// 按专家组评审
				// Summary type is chosen in priority order: group evaluation "05", remove max/min
				// "01", per-factor "03", warning-range exclusion "02", otherwise "00". A pass-type
				// selection overrides it with "04" further down.
				evaluationStep.setSummaryType("05");// 按专家组
				evaluationStep.setRoleType("05");// 专家组成类型
			} else if (removeMaxAndMin_btn.getSelection()) {
				evaluationStep.setSummaryType("01");
			} else if (removeFactorMaxAndMin_btn.getSelection()) {
				evaluationStep.setSummaryType("03");
			} else if (ignoreWarningRangeBtn.getSelection()) {
				evaluationStep.setSummaryType("02");
				// The minimum-score choice is stored only when warning-range exclusion is the
				// summary type.
				evaluationStep.setEvaluationParam("PARAM_IGNORE_OVER_WARNING_USE_MIN", ignoreWarningRangeUseMinCombo.getSelectionIndex() == 1);
			} else {
				evaluationStep.setSummaryType("00");
			}
			
			evaluationStep.setEvaluationParam("PARAM_SEALED_BID", param_sealed_bid.getSelection());//暗标表格
			evaluationStep.setEvaluationParam("PARAM_ORDERBY_SEALED_BID_CODE", param_orderby_sealed_bid_code.getSelection());// 按暗标号默认排名
			
			// Empty or non-numeric text leaves the finalist number at 0; the shortlist score below
			// works the same way.
			int filterNort = 0;
			try {
				filterNort = Integer.parseInt(finalistNumText.getText().trim());
			} catch (NumberFormatException e) {}
			
			double filterScore = 0;
			try {
				filterScore = Double.parseDouble(filterScoreText.getText().trim());
			} catch (NumberFormatException e) {}
			
			// Only one shortlist rule may be set: a positive count together with a positive score
			// is rejected.
			if(filterNort > 0 && filterScore > 0) {
				MessageDialog.openWarning(getShell(), "入围规则只能设置一项！");
				return;
			} 
			
			// The shortlist score cannot exceed the step's total score. For example, a total of 60
			// with a shortlist score of 80 is rejected.
			if (evaluationStep.getScore() != null && filterScore > evaluationStep.getScore().doubleValue()) {
				MessageDialog.openWarning(getShell(), "入围规则中入围分值超出最大分值！");
				return;
			}
			evaluationStep.setFinalistNumber(filterNort);
			evaluationStep.setEvaluationParam("PARAM_FILTER_SCORE", filterScore);// 入围名单分数
			// Both boxes map to "00", business only to "01", technology only to "02", and neither
			// to null.
			if (evalBidBusBtn.getSelection() && evalBidTecBtn.getSelection()) {//全都选中
				evaluationStep.setEvalBidType("00");
			} else if (evalBidBusBtn.getSelection()) {//商务标
				evaluationStep.setEvalBidType("01");
			} else if (evalBidTecBtn.getSelection()) {//技术标
				evaluationStep.setEvalBidType("02");
			} else {
				evaluationStep.setEvalBidType(null);
			}
			// 允许定任选
			evaluationStep.setEvaluationParam("PARAM_FIXED_FACTOR",fixedFactorBtn.getSelection());
			// A fixed-factor step needs a PARAM_FIXED_FACTOR_LIST set through FixedFactorDialog;
			// it is saved with step type "21" instead of "05".
			if (fixedFactorBtn.getSelection()) {
				String PARAM_FIXED_FACTOR_LIST = (String) evaluationStep.getEvaluationParamByKey("PARAM_FIXED_FACTOR_LIST");
				if (StringUtils.isEmpty(PARAM_FIXED_FACTOR_LIST)) {
					MessageDialog.openWarning(getShell(), MessageFormat.format(Messages.Tips_notSetFormat,fixedFactorBtn.getText()));
					return;
				}
				evaluationStep.setStepType("21");
			} else {
				evaluationStep.setStepType("05");// 评分
			}
			// A step in evaluation only updates the listed properties and closes. The expert
			// check, the factor checks, the opinion and summary-result settings and the factor
			// links below are all skipped.
			if(isInEvaluation){
				evaluationStepService.updateAssignProperty(evaluationStep, new String[]{
						"stepName","finalistNumber","roleType","evalBidType","darkEvaluation","stepMemo","summaryType","params"
				});
				getShell().close();
				return;
			}
			// Role type "03" requires at least one selected expert.
			if (ObjectUtils.equals(evaluationStep.getRoleType(), "03") 
					&& (stepExpertUserIdList == null || stepExpertUserIdList.size() == 0)) {
				MessageDialog.openWarning(getShell(), Messages.Tips_SelcetExpert);
				return;
			}
			// Resets the flag before the scan, which sets it again if some checked parent still
			// has unchecked children.
			hasNoCheckedFactor = false;
			List<EvaluationFactor> checkedEvaluationFactorList= getCheckedEvaluationFactorList(topGridItem.getItems());
			if (hasNoCheckedFactor) {
				MessageDialog.openWarning(getShell(), "当前步骤存在部分未选择的子级指标！");
				return;
			}
			int checkTopCount = 0;// 选择指标个数
			List<String> factorWeightList = new ArrayList<String>();
			int evaluationScoreByPass = 0;// 通过性指标数量
			// Walks the checked top-level rows to add integrated parents, collect factor ids that
			// carry a weight and count pass-type factors.
			for(GridItem topItem:topGridItem.getItems()){
				if (topItem.getCheckVisible(0) && topItem.getChecked(0)) {
					EvaluationFactor topFactor = (EvaluationFactor)topItem.getData("evaluationFactor");
					// A row shown in place of its parent adds that parent to the saved list. If
					// the parent is not yet score type "-1", it is marked as such and saved
					// immediately.
					if (topFactor.getParentFactor() != null && !checkedEvaluationFactorList.contains(topFactor.getParentFactor())) {// 集成指标
						// 判断是否有子级
						if (topFactor.getParentFactor().getScoreType() == null
								|| !topFactor.getParentFactor().getScoreType().equals("-1")) {
							// 标记为集成指标
							topFactor.getParentFactor().setScoreType("-1");
							evaluationFactorService.updateAssignProperty(topFactor.getParentFactor(), new String[]{"scoreType"});
						}
						checkedEvaluationFactorList.add(topFactor.getParentFactor());// 添加父级指标
					}
					// checkTopCount counts checked top-level rows so it can be compared with the
					// number of pass-type ones.
					checkTopCount++;
					if (topFactor != null && topFactor.getFactorWeight() != null) {
						factorWeightList.add(topFactor.getId());
					}
					
					if(topFactor.getScoreType() != null && topFactor.getScoreType().equals("03")) {
						evaluationScoreByPass ++;
					}
				}
			}
			
			// 通过性评审指标限制,不能添加其他类型指标
			if (evaluationScoreByPass > 0) {
				// Pass-type factors cannot be mixed with others: 2 checked rows with 1 pass-type
				// are rejected, while all pass-type rows switch the step to summary "04", pass
				// type "01" and filter type "01".
				if(evaluationScoreByPass > 0 && checkTopCount != evaluationScoreByPass) {
					MessageDialog.openWarning(getShell(), "["+stepNameText.getText().trim()+"]"  + "已选择通过性评审指标，不能再选择其他类型指标！");
					return;
				} else {
					evaluationStep.setSummaryType("04");
					evaluationStep.setPassType("01");
					evaluationStep.setFilterType("01");
				}
			}
			
			// At least one factor must be checked.
			if(checkedEvaluationFactorList==null||checkedEvaluationFactorList.size()==0){
				MessageDialog.openWarning(getShell(), Messages.Tips_select+stepNameText.getText().trim()+"的评审指标！");
				return;
			}
			if (evaluationStep.getRoleType() == null || evaluationStep.getRoleType().length() == 0) {
				MessageDialog.openWarning(getShell(), "请选择评标专家！");
				return;
			}
			
			evaluationStep.setEvaluationParam("SHOW_SUMMARY_RESULT", showAggregateBtn.getSelection() ? "01" : "00");// 允许专家查看汇总结果
			// Only the user ids of the selected experts are passed to the service.
			List<String> expertIdList = new ArrayList<String>();
			if (CollectionUtils.isNotNull(stepExpertUserIdList)) {
				for (Expert expert : stepExpertUserIdList) {
					expertIdList.add(expert.getUserId());
				}
			}
			evaluationStep.setEvaluationParam("NEED_OPINION", opinionBtn.getSelection() ? "01" : "00");
			// Saves the step, its factor links, the weighted factor ids and the expert ids in one
			// service call, and keeps the returned object.
			evaluationStep=evaluationStepService.saveEvaluationStepAndFactors(evaluationStep, checkedEvaluationFactorList, factorWeightList, expertIdList);//保存评审
			// The callback and the stored "showSummaryScore" property are updated only when the
			// service returned a step and a callback is set; otherwise the save-failed warning
			// appears.
			if(evaluationStep!=null&&callBack!=null){
				PropertiesUtils.saveProperty("showSummaryScore", showAggregateBtn.getSelection() ? "01" : "00");// 允许专家查看汇总结果
				if(callBack!=null){
					callBack.callBackObject(evaluationStep);//回调
				}
			}else{
				MessageDialog.openWarning(getShell(), stepNameText.getText()+Messages.Tips_saveFail);
			}
			// The dialog closes after this point whether the save succeeded or not.
			getShell().close();
		}
	}
	
	/**
	 * 点击取消。
	 */
	private void cancelAction(){
		getShell().close();
	}
	/**
	 * 选择专家组成方式
	 * @param roleType
	 */
	private void selectRoleTypeAction(String roleType){
		// Role type "03" lists the chosen experts' user names separated by "；", skipping entries
		// without a user, and shows the expert row. Every other type hides it.
		if (ObjectUtils.equals(roleType, "03")) {
			StringBuilder memberName = new StringBuilder("");
			if (stepExpertUserIdList != null && stepExpertUserIdList.size() > 0) {
				int memberCount = 0;
				for (Expert expert: stepExpertUserIdList) {
					if (expert != null && expert.getUser() != null) {
						if (memberCount > 0) {
							memberName.append("；");
						}
						memberName.append(ObjectUtils.getObjString(expert.getUser().getUserName()));
						memberCount++;
					}
				}
			}
			expertNamesLabel.setText(memberName.toString());
			customComposite.layout();// 更新布局
			((GridData)customExpertLabel.getLayoutData()).exclude= false;
			// Clearing exclude as well as making the controls visible lets the GridLayout give the
			// row space again; the else branch sets both to collapse it.
			customExpertLabel.setVisible(true);
			((GridData)customComposite.getLayoutData()).exclude= false;
			customComposite.setVisible(true);
		} else {
			((GridData)customComposite.getLayoutData()).exclude= true;
			customComposite.setVisible(false);
			((GridData)customExpertLabel.getLayoutData()).exclude= true;
			customExpertLabel.setVisible(false);
		}
		// Re-lays out the form so the expert row appears or disappears.
		composite.layout();// 更新布局
	}
	
	/**
	 * 选择步骤专家
	 */
	private void selectStepExpert(){
		// Expert selection is ignored while the step is in evaluation.
		if (!isInEvaluation) {
			SelectStepExpertDialog dialog = new SelectStepExpertDialog(getShell(), tenderProjectEntity.getId(), stepExpertUserIdList, new SelectExpertListener() {
				@Override
				public void setExpertList(List<Expert> expertList) {
					if (expertList != null) {
						// A null result from the picker keeps the current list; otherwise the list
						// is replaced and the name row refreshed.
						stepExpertUserIdList = expertList;
						selectRoleTypeAction("03");
					}
				}
			});
			dialog.open();
		}
	}
	
	private void refreshFixedFactor() {
		// Shows the warning icon while no fixed-factor list is stored on the step, and the config
		// icon once one is.
		String PARAM_FIXED_FACTOR_LIST = (String) evaluationStep.getEvaluationParamByKey("PARAM_FIXED_FACTOR_LIST");
		if (StringUtils.isEmpty(PARAM_FIXED_FACTOR_LIST)) {
			fixedFactorConfigLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/warning.png"));
		} else {
			fixedFactorConfigLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/config.png"));
		}
	}
	
	private void faxFactorAction() {
		// Toggles the configuration link with the checkbox and re-lays out both its row and the
		// form.
		boolean fixedFactor = fixedFactorBtn.getSelection();
		WidgetUtils.setControlVisible(fixedFactorConfigLink, fixedFactor);
		fixedFactorConfigLink.getParent().layout();// 更新布局
		composite.layout();// 更新布局
		if (fixedFactor) refreshFixedFactor();
	}
	
	private void configFaxFactorAction() {
		// The dialog works on this dialog's evaluationStep, so refreshFixedFactor afterwards shows
		// whether a fixed-factor list is now stored on it.
		FixedFactorDialog fixedFactorDialog = new FixedFactorDialog(getShell(), evaluationStep);
		fixedFactorDialog.open();
		refreshFixedFactor();
	}
	
	/**
	 * @return the callBack
	 */
	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * @param callBack the callBack to set
	 */
	public void setCallBack(CallBack callBack) {
		// Must be set before saving; without it a successful save still shows the save-failed
		// warning.
		this.callBack = callBack;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 900 by 650 pixels.
		return new Point(900, 650);
	}
			
}
