/*
 * A dialog for creating or editing a price-score evaluation step of a tender project. It sets the
 * step name, the role type radio, the finalist count, the price-correction flags, a memo and which
 * price factors belong to the step, chosen in a checkable tree grid. createDialogArea builds the
 * widgets and then calls init. init creates a default step when none was passed, locks controls
 * when the step is already in evaluation, fills the factor tree through refreshFactorTree and
 * copies the step's values into the form. Checking factors recomputes the shown score and weight
 * and writes them onto the step. Saving validates input, stores the project rule flags and the
 * step, notifies the callback and closes the shell.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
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
import org.eclipse.swt.core.listener.IntegerInputListener;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.GridUtils;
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
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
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
 * 价格评分评审步骤
 * <ul>
 * <li>
 * 创建步骤的 各种属性设置
 * </li>
 * </ul>
 */
public class PriceScoreEvaluationStepDialog extends EDialog {
	private Text stepNameText;
	private Composite roleTypeComposite;
	private Composite composite;
	private Composite finalistRuleCompose;
	private Grid factorGrid;
	private EButton save_btn; 
	
	/**
	 * The single checkable column of factorGrid; init turns it into the tree column that holds
	 * every factor row.
	 */
	private GridColumn gridColumn;
	
	/**
	 * Owns the item icons loaded in init; the dispose listener in createDialogArea releases them
	 * with the dialog area.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	
	/**
	 * Icon for rows that have child rows; menuImage below is used for leaf rows.
	 */
	private Image menuOpenImage;
	private Image menuImage;
	
	//评审指标Service
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
		//步骤下的指标
	private EvaluationStepFactorService evaluationStepFactorService;
		//项目的评审规则Service
	private ProjectRuleService projectRuleService;
	
		//招标项目实体
	private TenderProjectEntity tenderProjectEntity;
		//项目的流程规则配置
	private TenderProjectRuleEntity tenderProjectRuleEntity;
		//评审步骤
	private EvaluationStep evaluationStep;
	
	/**
	 * Ids of the factors already linked to a saved step, loaded in refreshFactorTree only when the
	 * step has an id, and null for a new step; initChildGridItem pre-checks every row whose factor
	 * id is in it.
	 */
	private List<Object> factorList;
	private Text stepMemoText;
	
	/**
	 * Receives the saved step; without it, the normal save path shows the failure warning and the
	 * in-evaluation path just closes.
	 */
	private CallBack callBack;
	private Text finalistNumText;
	/**
	 * True when the step status is "02" or the step service reports the step as in evaluation; it
	 * locks the factor checkboxes and role radios and limits saving to name, finalist number, memo
	 * and params.
	 */
	private boolean isInEvaluation = false;
	private Button all_expert;
	private Button operator_expert;
	private Button correctEvaluationPrice_btn;
	private Button confirmEvaluationPrice_btn;
	private Label scoreAndWeight;
	/**
	 * Root row of the factor tree, whose direct children are the top-level factors used for
	 * scoring and saving; it stays null when no factors load.
	 */
	private GridItem topGridItem;
	private Composite evaluationSetComposite;
	private Button changePriceScoreBtn;
	private Button changeBasePriceBtn;
	private Label finalistBySortNoTips;
	/**
	 * Only ever set to true by getCheckedEvaluationFactorList, so each caller resets it to false
	 * before walking the tree.
	 */
	private boolean hasNoCheckedFactor = false;
	private Tips tips;

	/**
	 * Create the dialog.
	 * @wbp.parser.constructor
	 * @param parentShell
	 */
	public PriceScoreEvaluationStepDialog(Shell parentShell,TenderProjectEntity tenderProjectEntity,TenderProjectRuleEntity tenderProjectRuleEntity,
			EvaluationStep evaluationStep) {
		// evaluationStep may be null here; init then builds a default step and replaces the title
		// set below with the create or edit title.
		super(parentShell);
		LogUtils.logClass(PriceScoreEvaluationStepDialog.class);
		setTitle(Messages.Step_step);
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.evaluationStep = evaluationStep;
	}
	

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		// Frees the icons loaded through this dialog's own imageResolver; the tree toggle icons
		// come from the shared RESOLVER_INSTANCE and are not released here.
		topContainer.addDisposeListener(new DisposeListener() {
			
			public void widgetDisposed(DisposeEvent e) {
				PriceScoreEvaluationStepDialog.this.imageResolver.disposite();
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
		
		setOperator(SWT.CLOSE | SWT.MAX);	
		
		tips = new Tips(container, SWT.WRAP);
		tips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		tips.setText(MessageFormat.format(Messages.Tips_factorStep,Messages.Factor_price));
		// The icon is looked up with the same step type code "06" that saveEvaluationStepAction
		// writes into the step.
		tips.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("06")));
		tips.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		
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
		step_name.setText(Messages.StepName+": ");
		
		Composite composite_2 = new Composite(composite, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(2, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.verticalSpacing = 1;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);
		
		stepNameText = new Text(composite_2, SWT.NONE);
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[]{MessageFormat.format(Messages.Tips_required, Messages.StepName)}));
		// Step names are capped at 20 characters; the default text below is overwritten by
		// refreshEvaluationStepForm with the step's own name.
		stepNameText.setTextLimit(20);
		stepNameText.setText(Messages.Step_price);
		
		// Filled only by showScoreAndWeight, both at load time and after each factor check change.
		scoreAndWeight = new Label(composite_2, SWT.NONE);
		scoreAndWeight.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		scoreAndWeight.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		scoreAndWeight.setText("");
		
		ESepator label = new ESepator(composite_2, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		label.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_1.setText(Messages.EvalExpert+"：");
		
		Composite composite_7 = new Composite(composite, SWT.NONE);
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_7 = new GridLayout(1, false);
		gl_composite_7.marginHeight = 0;
		gl_composite_7.marginWidth = 0;
		gl_composite_7.verticalSpacing = 0;
		composite_7.setLayout(gl_composite_7);
		
		roleTypeComposite = new Composite(composite_7, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_roleTypeComposite = new GridLayout(3, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeComposite.setLayout(gl_roleTypeComposite);
		
		all_expert = new Button(roleTypeComposite, SWT.RADIO);
		all_expert.setSelection(true);
		all_expert.setText(Messages.ExpertLeader);
		// The "roleType" data key is what WidgetUtils reads when selecting the radio on load and
		// when reading it on save; "01" is also the role type given to new steps.
		all_expert.setData("roleType", "01");	
		
		operator_expert = new Button(roleTypeComposite, SWT.RADIO);
		operator_expert.setData("roleType", "02");
		operator_expert.setText(Messages.ProjectManager);
		
		Label label_2 = new Label(composite, SWT.NONE);
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_2.setText(Messages.ShortlistedRules+"：");
		
		finalistRuleCompose = new Composite(composite, SWT.NONE);
		finalistRuleCompose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_finalistRuleCompose = new GridLayout(2, false);
		gl_finalistRuleCompose.verticalSpacing = 1;
		gl_finalistRuleCompose.marginHeight = 0;
		gl_finalistRuleCompose.horizontalSpacing = 0;
		gl_finalistRuleCompose.marginWidth = 0;
		finalistRuleCompose.setLayout(gl_finalistRuleCompose);
		
		// Integer entry for the finalist count, at most three digits; an empty field is saved as
		// 0.
		finalistNumText = new Text(finalistRuleCompose,SWT.CENTER);
		finalistNumText.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		finalistNumText.setFont(SWTResourceManager.getFont("微软雅黑",11,SWT.BOLD));
		GridData gd_finalistNumText = new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1);
		gd_finalistNumText.widthHint = 30;
		finalistNumText.setLayoutData(gd_finalistNumText);
		finalistNumText.setTextLimit(3);
		
		finalistBySortNoTips = new Label(finalistRuleCompose, SWT.WRAP);
		finalistBySortNoTips.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		// Placeholder only; the modify listener from addShortListRuleListener replaces it every
		// time the finalist text changes.
		finalistBySortNoTips.setText("最终排名前3名入围！");
		
		ESepator num_sub_line = new ESepator(finalistRuleCompose, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gd_label_3.widthHint = 30;
		num_sub_line.setLayoutData(gd_label_3);
		num_sub_line.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Label label_4 = new Label(finalistRuleCompose, SWT.WRAP);
		label_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		label_4.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_4.setText(Messages.Tips_shortlistEmpty);
		label_4.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		Label label_3 = new Label(composite, SWT.NONE);
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_3.setText(Messages.EvaluationSet+"：");
		
		evaluationSetComposite = new Composite(composite, SWT.NONE);
		RowLayout rl_evaluationSetComposite = new RowLayout(SWT.HORIZONTAL);
		rl_evaluationSetComposite.marginRight = 0;
		rl_evaluationSetComposite.marginBottom = 0;
		rl_evaluationSetComposite.marginTop = 0;
		rl_evaluationSetComposite.marginLeft = 0;
		evaluationSetComposite.setLayout(rl_evaluationSetComposite);
		evaluationSetComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		correctEvaluationPrice_btn = new Button(evaluationSetComposite, SWT.CHECK);
		correctEvaluationPrice_btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectCorrectEvalPriceAction();
			}
		});
		correctEvaluationPrice_btn.setText(Messages.AllowChangePrice);
		
		confirmEvaluationPrice_btn = new Button(evaluationSetComposite, SWT.CHECK);
		// The RowData is needed because selectCorrectEvalPriceAction casts this button's layout
		// data to RowData to set exclude; with no layout data that access would fail.
		confirmEvaluationPrice_btn.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
		confirmEvaluationPrice_btn.setText(Messages.ExpertConfirmationResult);
		
		changeBasePriceBtn = new Button(evaluationSetComposite, SWT.CHECK);
		changeBasePriceBtn.setText(Messages.AllowChangeBasePrice);
		changeBasePriceBtn.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
		
		changePriceScoreBtn = new Button(evaluationSetComposite, SWT.CHECK);
		changePriceScoreBtn.setText(Messages.AllowChangePriceScore);
		changePriceScoreBtn.setLayoutData(new RowData(SWT.DEFAULT, SWT.DEFAULT));
		
		Label label_5 = new Label(composite, SWT.NONE);
		label_5.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		label_5.setText(Messages.Note+": ");
		
		// The memo is capped at 100 characters and is trimmed before saving.
		stepMemoText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepMemoText.setTextLimit(100);
		Composite table_border_composite = new Composite(container, SWT.NONE);
		table_border_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_table = new GridLayout(1, false);
		gl_composite_table.marginHeight = 1;
		gl_composite_table.marginWidth = 1;
		table_border_composite.setLayout(gl_composite_table);
		table_border_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Composite table_composite = new Composite(table_border_composite, SWT.NONE);
		table_composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_4 = new GridLayout(1, false);
		gl_composite_4.marginWidth = 0;
		gl_composite_4.marginBottom = 5;
		gl_composite_4.marginHeight = 0;
		gl_composite_4.verticalSpacing = 0;
		table_composite.setLayout(gl_composite_4);
		
		
		//价格评分
		factorGrid = new Grid(table_composite, SWT.V_SCROLL | SWT.H_SCROLL);

		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grid.widthHint = 250;
		factorGrid.setLayoutData(gd_grid);
		
		// SWT.CHECK gives every row a checkbox in column 0, which all the check reads and writes
		// in this dialog address by index 0.
		gridColumn = new GridColumn(factorGrid, SWT.CHECK);
		gridColumn.setText("New Column");
		gridColumn.setWidth(150);
		
		ESepator but_sep  = new ESepator(topContainer, SWT.HORIZONTAL|SWT.SEPARATOR);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite composite_1 = new Composite(topContainer, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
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
		// saveEvaluationStepAction first checks save_btn.getEnabled(), so a disabled save button
		// cannot save through this listener.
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
		
		// init must run after every widget above exists, because it reads, fills and disables
		// them.
		init();
		
		// The inner container is returned, not topContainer, so the button bar below sits outside
		// the returned area.
		return container;
	}
	
	/**
	 * Sets up services and listeners, prepares the step, builds the tree and fills the form, in an
	 * order where each step needs the one before it.
	 */
	private void init(){
		evaluationStepFactorService = new EvaluationStepFactorService();
		projectRuleService = new ProjectRuleService();
		// The finalist listener is attached before refreshEvaluationStepForm sets the loaded
		// finalist number, so the tip label already reflects that value.
		addShortListRuleListener();
		// A new step gets fixed default codes and is placed after the project's existing steps;
		// for example a highest sort number of 3 gives this step 4.
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepName(Messages.Step_price);
			evaluationStep.setFilterType("00");
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("01");
			evaluationStep.setStepStatus("00");
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo+1);
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		} else {
			setTitle(MessageFormat.format(Messages.Title_edit,  Messages.Step_step));
			// Status "02" disables saving and the option checkboxes and marks the step as in
			// evaluation without asking the service.
			if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
				save_btn.setEnabled(false);
				correctEvaluationPrice_btn.setEnabled(false);
				confirmEvaluationPrice_btn.setEnabled(false);
				changeBasePriceBtn.setEnabled(false);
				changePriceScoreBtn.setEnabled(false);
				isInEvaluation = true;
			} else {
				isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
			}
			// Once in evaluation, the role type can no longer be changed.
			if (isInEvaluation) {
				for (Control control : roleTypeComposite.getChildren()) {
					control.setEnabled(false);
				}
			}
		}
		// Tree settings and icons must be in place before refreshFactorTree adds rows and assigns
		// menuOpenImage and menuImage to them.
		factorGrid.setAutoHeight(true);
		gridColumn.setWordWrap(true);
		gridColumn.setShowTreeTogglePic(true);
		gridColumn.setTreeTogglePic(ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons", "icons/tree_expend.png"), ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons", "icons/tree_close.png"));
		gridColumn.setTree(true);
		menuOpenImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_parent.png");
		menuImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_item.png");
		
		refreshFactorTree();
		
		factorGrid.addListener(SWT.Selection, new GridCheckedListener(false));	
		GridUtils.refreshGridCheckedStatus(factorGrid, 0);
		// Score and weight are recomputed only when a checkbox is toggled (detail SWT.CHECK), not
		// on a plain row selection.
		factorGrid.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.CHECK) {
					checkFactorItemAction();
				}
			}
		});
		// Runs last so the form shows the step's stored name, memo, finalist number and options,
		// and the score and weight already computed for new steps.
		refreshEvaluationStepForm();
	}
	
	/**
	 * The key listener accepts only integers with a minimum of 0, and the modify listener keeps
	 * the tip label in step with the value.
	 */
	private void addShortListRuleListener() {
		IntegerInputListener integerInputListener = new IntegerInputListener();
		integerInputListener.addMinEqCheck(0, null);
		finalistNumText.addKeyListener(integerInputListener);
		ModifyListener bySortNoListener = new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// Text that does not parse falls back to 0. Any value below 1 clears the field,
				// with this listener detached during setText so that clearing does not trigger it
				// again.
				int value = ObjectUtils.getIntValue(finalistNumText.getText().trim(),0);
				if(value < 1){
					value = 0;
					finalistNumText.removeModifyListener(this);
					finalistNumText.setText("");
					finalistNumText.addModifyListener(this);
				}
				// For example "5" puts 5 into the tip message, while "0" or an empty field puts
				// "___" in its place.
				finalistBySortNoTips.setText(MessageFormat.format(Messages.Tips_shortlistBySortNo, value>0 ? value : "___"));
				// The tip's text length changes, so the parent is laid out again to resize the
				// label.
				finalistNumText.getParent().layout();
			}
		};
		finalistNumText.addModifyListener(bySortNoListener);
	}
	
	/**
	 * 加载评审指标树
	 */
	public void refreshFactorTree(){
		// Rebuilds the tree from scratch: it loads the step's factors with code "02", puts them
		// under one root row and then sets the check states.
		factorGrid.removeAll();
		List<EvaluationFactor> evaluationFactorList = 
				evaluationFactorService.getFactorListOfEvaluationStep(tenderProjectEntity.getId(),"02",evaluationStep.getId());
		// When no factors come back there is nothing to save, so the save button is disabled and
		// topGridItem is not created.
		if(evaluationFactorList!=null&&evaluationFactorList.size()>0){
			if(StringUtils.isNotEmpty(evaluationStep.getId())){
				factorList = evaluationStepFactorService.getFactorIdLsitByStepId(evaluationStep.getId());
			}
			topGridItem = new GridItem(factorGrid, SWT.NONE);
			topGridItem.setText(Messages.Factor_price);
			topGridItem.setImage(0, menuOpenImage);
			topGridItem.setExpanded(true);
			// In evaluation, the root and top-level rows stay visible but grayed and cannot be
			// checked.
			if (isInEvaluation) {
				topGridItem.setCheckable(0, false);
				topGridItem.setGrayed(0, true);
			}
			// Each top-level factor becomes a child of the root, and initChildGridItem adds its
			// descendants recursively.
			for(EvaluationFactor factor:evaluationFactorList){
				GridItem gridItem = new GridItem(topGridItem, SWT.NONE);
				gridItem.setText(0,factor.getFactorName());
				gridItem.setData("evaluationFactor", factor);
				if (isInEvaluation) {
					gridItem.setCheckable(0, false);
					gridItem.setGrayed(0, true);
				}
				initChildGridItem(factor, gridItem);
			}
		}else{
			save_btn.setEnabled(false);
		}
		// For a saved step, the tree walk below only sets hasNoCheckedFactor, and a warning is
		// appended to the tips text when a checked factor has some unchecked children.
		if(StringUtils.isNotEmpty(evaluationStep.getId())){
			GridUtils.refreshGridCheckedStatus(factorGrid, 0);
			hasNoCheckedFactor = false;
			getCheckedEvaluationFactorList(topGridItem != null ? topGridItem.getItems() : null);
			if(hasNoCheckedFactor){
				tips.setText(tips.getText()+"当前步骤存在部分未选择的子级指标！");
				tips.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			}
		}else{
			// A new step starts with every row checked, and its score and weight are computed
			// right away.
			GridUtils.checkAll(factorGrid, 0, true);
			checkFactorItemAction();
		}
	}
	
	/**
	 * 递归加载指标的子级指标
	 *
	 * @param factor
	 * @param parentGridItem
	 */
	private void initChildGridItem(EvaluationFactor factor,GridItem parentGridItem) {
		// Descendant rows get hidden, grayed checkboxes, and child factors of type "02" are
		// skipped together with their subtrees.
		if(factor.getChildFactorList() != null && factor.getChildFactorList().size() >0){
			for(EvaluationFactor childFactor : factor.getChildFactorList()){
				if(ObjectUtils.equals(childFactor.getFactorType() , "02"))
					continue;
				GridItem gridItem = new GridItem(parentGridItem, SWT.NONE);
				gridItem.setText(0,childFactor.getFactorName());
				gridItem.setData("evaluationFactor", childFactor);
				gridItem.setCheckVisible(0, false);
				gridItem.setGrayed(0, true);
				initChildGridItem(childFactor, gridItem);
			}
			// Rows with children are expanded and get the open icon; leaves get the item icon.
			parentGridItem.setExpanded(true);
			parentGridItem.setImage(0, menuOpenImage);
		}else{
			parentGridItem.setImage(0, menuImage);
		}
		// The row for the factor itself is checked when its id belongs to the saved step, which
		// covers top-level and nested rows alike.
		if(factorList!=null && factorList.contains(factor.getId()))
			parentGridItem.setChecked(0, true);
		// The tooltip repeats the full name, since the 150-pixel wrapped column may not show it
		// comfortably.
		parentGridItem.setToolTipText(0, parentGridItem.getText());
	}
	
	/**
	 * Description 是否允许修正价格按钮点击事件实现
	 */
	private void  selectCorrectEvalPriceAction(){
		confirmEvaluationPrice_btn.setVisible(correctEvaluationPrice_btn.getSelection());
		confirmEvaluationPrice_btn.setVisible(false);
		confirmEvaluationPrice_btn.setSelection(false);
		((RowData)confirmEvaluationPrice_btn.getLayoutData()).exclude = true;
	};
	
	/**
	 * 方法: refreshEvaluationStepForm<br>
	 * 描述: 重新加载评审步骤表单控件内容<br>
	 */	
	private void refreshEvaluationStepForm(){
		// Copies the step's stored values into the controls, so it must run after a new step has
		// been given its defaults.
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		
		// A finalist number of 0 or less leaves the field empty, and the modify listener then
		// shows "___" in the tip.
		if(evaluationStep.getFinalistNumber().intValue()>0){
			finalistNumText.setText(evaluationStep.getFinalistNumber()+"");
		}else{
			finalistNumText.setText("");
		}
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
		// The price-correction and confirmation options come from the project rule entity, not
		// from the step.
		if(ObjectUtils.equals(tenderProjectRuleEntity.getCorrectPrice(),"01")){
			correctEvaluationPrice_btn.setSelection(true);
			confirmEvaluationPrice_btn.setVisible(true);
		}else{
			confirmEvaluationPrice_btn.setVisible(false);
			correctEvaluationPrice_btn.setSelection(false);
		}
		showScoreAndWeight(evaluationStep.getScore(),evaluationStep.getWeight());
		confirmEvaluationPrice_btn.setSelection(ObjectUtils.equals(tenderProjectRuleEntity.getConfirmPrice(),"01"));
		
		// These are the same parameter keys saveEvaluationStepAction writes, read back as
		// booleans.
		boolean changeBasePrice = (Boolean)evaluationStep.getEvaluationParamByKey("PARAM_CHANGMARKPRICE",boolean.class);
		boolean changePriceScore = (Boolean)evaluationStep.getEvaluationParamByKey("PARAM_CHANGEPRICESCORE",boolean.class);
		changeBasePriceBtn.setSelection(changeBasePrice);
		changePriceScoreBtn.setSelection(changePriceScore);
		confirmEvaluationPrice_btn.setSelection(false);
		WidgetUtils.setControlVisible(confirmEvaluationPrice_btn, false);
	}
	
	/**
	 * 显示权重和分数
	 * @param score
	 * @param weight
	 */
	private void showScoreAndWeight(BigDecimal score, BigDecimal weight){
		// A weight of exactly 0 or 100 is dropped, both from the label and from the step. For
		// example score 30 with weight 100 shows only the score, while weight 40 adds " （40%）". A
		// null score shows "0" but leaves the step score null.
		if(score!=null){
			if(weight!=null && (weight.compareTo(BigDecimal.ZERO) == 0 || weight.compareTo(new BigDecimal(100)) == 0))
				weight=null;
			scoreAndWeight.setText(NumberFormat.getInstance().format(score)+Messages.TextScore+
					(weight!=null?" （"+NumberFormat.getInstance().format(weight)+"%）":""));
		} else {
			scoreAndWeight.setText("0"+Messages.TextScore);
		}
		// Writing back onto the step is how the computed score and weight reach
		// saveEvaluationStepAction.
		evaluationStep.setScore(score);
		evaluationStep.setWeight(weight);
		scoreAndWeight.getParent().layout();
	}
	
	/**
	 * 根据选中的评审指标计算步骤权重
	 */
	private void checkFactorItemAction(){
		// Only the checked top-level factor rows count; their nested rows are not read here.
		BigDecimal score=null;
		BigDecimal weight=null;
		if(topGridItem!=null && !topGridItem.isDisposed()){
			List<EvaluationFactor> checkedTopFactorList = new ArrayList<EvaluationFactor>();
			for(GridItem topItem : topGridItem.getItems()){
				if(topItem.getCheckVisible(0)&&topItem.getChecked(0)){
					EvaluationFactor topFactor = (EvaluationFactor) topItem.getData("evaluationFactor");
					checkedTopFactorList.add(topFactor);
				}
			}
			if(checkedTopFactorList.size()>0){
				// An empty step name is filled with the first checked factor's name, cut to 9
				// characters.
				if(stepNameText.getText().length()==0){
					String firstFactorName = checkedTopFactorList.get(0).getFactorName();
					stepNameText.setText(firstFactorName.length()>9? firstFactorName.substring(0, 9) : firstFactorName);
				}
				for(EvaluationFactor topFactor:checkedTopFactorList){
					BigDecimal factorScore = topFactor.getFactorScore();
					BigDecimal factorWeight = topFactor.getFactorWeight();
					// Factors without a score are skipped entirely, weight included.
					if(factorScore!=null){
						score = (score!=null) ? BigDecimalUtils.add(score, factorScore) : factorScore;
						// One checked factor passes its weight through unchanged. Several give the
						// sum of score × weight / 100; for example A (20, 50%) and B (10, 100%)
						// give score 30 and weight 10 + 10 = 20.
						if(checkedTopFactorList.size()==1)
							weight = factorWeight;
						else {
							BigDecimal thisWeight =  BigDecimalUtils.div(BigDecimalUtils.mul(factorScore, factorWeight), new BigDecimal(100));
							weight = (weight!=null) ? BigDecimalUtils.add(thisWeight, weight) : thisWeight;
						}
					}
				} 
			}
		}
		showScoreAndWeight(score,weight);
	}

	/**
	 * 获取当前步骤已被选中的评审指标
	 * @param gridItems
	 * @return
	 */
	private List<EvaluationFactor> getCheckedEvaluationFactorList(GridItem[] gridItems){
		// Walks the rows depth first, copying id, name and tender id into new EvaluationFactor
		// objects. A parent comes before its descendants, and only checked rows are entered; a
		// null array gives an empty list.
		List<EvaluationFactor> checkedValuesList = new ArrayList<EvaluationFactor>();
		if(gridItems!=null){
			for(GridItem item : gridItems){
				if(item.getChecked(0)){
					EvaluationFactor evaluationFactor = (EvaluationFactor) item.getData("evaluationFactor");
					EvaluationFactor checkFactor = new EvaluationFactor();
					checkFactor.setId(evaluationFactor.getId());
					checkFactor.setFactorName(evaluationFactor.getFactorName());
					checkFactor.setTenderId(evaluationFactor.getTenderId());
					checkedValuesList.add(checkFactor);
					// A checked parent with some checked and some unchecked children sets the flag
					// and turns the unchecked ones red with visible checkboxes. For example,
					// parent P checked with child X checked and Y not gives [P, X] and a red Y.
					// When no child is checked, nothing is flagged.
					if(item.getItemCount() > 0){
						List<EvaluationFactor> subCheckedValuesList = getCheckedEvaluationFactorList(item.getItems());
						if(subCheckedValuesList!=null && subCheckedValuesList.size()>0){
							checkedValuesList.addAll(subCheckedValuesList);
							for(GridItem subItem : item.getItems()){
								if(!subItem.getChecked(0)){
									hasNoCheckedFactor = true;
									// In evaluation the revealed checkbox stays uncheckable, so it
									// only shows the problem.
									if(!isInEvaluation)subItem.setCheckable(0, true);
									subItem.setCheckVisible(0, true);
									subItem.setForeground(0, SWTResourceManager.getColor(SWT.COLOR_RED));//红色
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
	 * 方法: saveEvaluationStepAction<br>
	 * 描述: 保存评审步骤数据操作<br>
	 */
	private void saveEvaluationStepAction() {	
		// Guards the mouse listener: steps with status "02" and trees without factors never reach
		// the save code.
		if (!save_btn.getEnabled()) {
			return;
		}
		// 控件验证
		if(!ValidateUtils.checkInput(stepNameText.getParent())){
			return;
		}
		// 校验评审步骤名称是否已存在
		if(evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(),evaluationStep.getId(),stepNameText.getText().trim())){
			MessageDialog.openWarning(getShell(), Messages.Step_step+"["+stepNameText.getText().trim()+"]"+Messages.Tips_AlreadyExistsPleaseRetype);
			stepNameText.setFocus();
			stepNameText.setSelection(stepNameText.getText().length());
			return;
		}
		
		evaluationStep.setEvalBidType("03");
		evaluationStep.setStepName(stepNameText.getText().trim());
		evaluationStep.setStepType("06");
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		evaluationStep.setTenderId(tenderProjectEntity.getId());
		evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
		//不限制价格评分的入围比例
		evaluationStep.setFilterType("00");
		// An empty or non-numeric finalist field is saved as 0.
		try{
			evaluationStep.setFinalistNumber(Integer.parseInt(finalistNumText.getText().trim()));
		}catch(NumberFormatException e){
			evaluationStep.setFinalistNumber(0);
		}
		//基准价可修正 , 价格分可修正
		evaluationStep.setEvaluationParam("PARAM_CHANGMARKPRICE",changeBasePriceBtn.getSelection());
		evaluationStep.setEvaluationParam("PARAM_CHANGEPRICESCORE",changePriceScoreBtn.getSelection());

		// The project rule flags are stored before the checks below, so they persist even when a
		// later warning stops the step save.
		tenderProjectRuleEntity.setCorrectPrice((correctEvaluationPrice_btn.getSelection()) ? "01" : "00");
		tenderProjectRuleEntity.setConfirmPrice((confirmEvaluationPrice_btn.getSelection()) ? "01" : "00");
		projectRuleService.updateAssignProperty(tenderProjectRuleEntity, new String[]{"id","correctPrice","confirmPrice"});
		
		// In evaluation, only name, finalist number, memo and params are updated; factors, score
		// and weight are left as stored.
		if(isInEvaluation){
			evaluationStepService.updateAssignProperty(evaluationStep, new String[]{"stepName","finalistNumber","stepMemo","params"});
			if(callBack!=null)callBack.callBackObject(evaluationStep);
			getShell().close();
			return;
		}
		// topGridItem is non-null here because save is disabled whenever no factors loaded.
		hasNoCheckedFactor = false;
		List<EvaluationFactor> checkedEvaluationFactorList = getCheckedEvaluationFactorList(topGridItem.getItems());
		// Partially checked children abort the save, and the dialog stays open for correction.
		if(hasNoCheckedFactor){
			MessageDialog.openWarning(getShell(),"当前步骤存在部分未选择的子级指标！");
			return;
		}
		if(checkedEvaluationFactorList==null || checkedEvaluationFactorList.size()==0){
			MessageDialog.openWarning(getShell(), Messages.Tips_select+stepNameText.getText().trim()+"的评审指标！");
			return;
		}
		// The service result replaces evaluationStep and is what the callback receives.
		evaluationStep = evaluationStepService.saveEvaluationStepAndFactors(evaluationStep, checkedEvaluationFactorList, null, null);
		if (evaluationStep!=null && callBack!=null) {						
			if (callBack!=null)callBack.callBackObject(evaluationStep);
		} else {
			MessageDialog.openWarning(getShell(), stepNameText.getText()+Messages.Tips_saveFail);
		}
		// After the save attempt the shell closes, whether the service returned a step or not.
		getShell().close();
	}
	
	/**
	 * 方法: cancelAction<br>
	 * 描述: 关闭页面事件实现<br>
	 */
	private void cancelAction(){
		// Closes without writing anything; values already changed on the step object in memory
		// stay changed.
		getShell().close();
	}
	
	
	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * Set this before the user saves, because saveEvaluationStepAction reads the field at that
	 * moment.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}


	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 700 by 500 pixels.
		return new Point(700, 500);
	}
}
