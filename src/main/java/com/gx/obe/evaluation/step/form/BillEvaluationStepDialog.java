/*
 * Creates or edits a bill-type evaluation step for one tender project: its name, memo, which
 * experts evaluate it, optional itemize and measure filter conditions, and the bill factors it
 * covers. createDialogArea builds the widgets and then calls init. init fills the shared
 * evaluationStep (with defaults when none was passed), decides isInEvaluation, fills the form and
 * factor tree, and disposes the filter rows unless the project rule's evaluation method is "03".
 * Filter conditions live as BillFilter objects in the data slot of two read-only texts, and chosen
 * experts live in stepExpertUserIdList. saveEvaluationStepAction reads these back with the tree
 * checks and passes the result to the step service and the optional callback.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.vo.BillFilter;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.common.widget.dialog.SelectStepExpertDialog;
import com.gx.obe.common.widget.listener.SelectExpertListener;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.dialog.BillFilterDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepExpertService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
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
import org.eclipse.swt.core.listener.IntegerInputListener;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BillEvaluationStepDialog extends EDialog {
	private Text stepNameText;
	private Composite composite;
	private Grid grid;
	private EButton save_btn;
	private GridColumn gridColumn;
	/**
	 * Owns the two tree-node images loaded in init and is disposed together with the dialog area,
	 * so images loaded through it must not be used after the dialog closes.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private Image menuOpenImage;
	private Image menuImage;
	private ProjectRuleService projectRuleService;

	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private EvaluationStepFactorService evaluationStepFactorService;
	private EvaluationStepExpertService evaluationStepExpertService;
	private ExpertService expertService;
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * The step being edited; null from the constructor means create mode, and init then replaces
	 * it with a new step filled with defaults. After a successful save it is replaced by the
	 * object the service returns.
	 */
	private EvaluationStep evaluationStep;
	/**
	 * Ids of the factors already linked to a saved step, loaded in refreshFactorTree and matched
	 * against each factor's id to pre-check tree rows; it stays null for a new step.
	 */
	private List<Object> factorList;
	private Text stepMemoText;
	/**
	 * Holds Expert objects, not plain ids, for the specify-expert role. It is filled from the
	 * expert service for a saved step with role "03" or from the expert picker, and is mapped to
	 * user ids only at save time.
	 */
	private List<Expert> stepExpertUserIdList;
	private CallBack callBack;// 回调函数
	/**
	 * True when the step status is "02" or the service reports the step as in evaluation; it hides
	 * tree checkboxes, locks the role radios, disables expert picking and limits saving to a
	 * property update.
	 */
	private boolean isInEvaluation = false;// 是否进入评审
	private CLabel addItemizeFilterLabel;
	private CLabel addMeasureFilterLabel;
	/**
	 * Both texts only display a description; the BillFilter behind each one is kept in the
	 * widget's data, and that object is what gets saved.
	 */
	private Text messageItemizeText;
	private Text messageMeasureText;
	/**
	 * Evaluation method type from the project rule, defaulted to "01" when absent; only "03" keeps
	 * the filter rows and saves their filters.
	 */
	private String evalMethod;
	private Label itemizeLabel;
	private Label measureLabel;
	private Composite itemizeComposite;
	private Composite measureComposite;
	private Composite roleTypeComposite;
	private Button allExpertsBtn;
	private Button expertLeaderBtn;
	private Button specifyExpertBtn;
	private Button expertRoleNameBtn;
	private Label customExpertLabel;
	private Composite customComposite;
	private Label expertNamesLabel;

	/**
	 * Passing a null step opens the dialog in create mode; the title set here is replaced in init
	 * by a create or edit title.
	 */
	public BillEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity,
			EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(BillEvaluationStepDialog.class);
		setTitle(Messages.Step_step);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.expertService = new ExpertService();
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		// When the dialog area goes away, this releases the images loaded through imageResolver
		// and empties the expert list; toggle images loaded through the shared RESOLVER_INSTANCE
		// are not released here.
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
		GridLayout gl_container = new GridLayout(3, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		setOperator(SWT.MAX | SWT.CLOSE);

		Tips tipsLabel = new Tips(container, SWT.WRAP);
		tipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		tipsLabel.setText("");
		tipsLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",
				EvaluationStepEnum.getEvaluationStepIco("11")));
		tipsLabel.setText(MessageFormat.format(Messages.Tips_factorStep, Messages.Factor_bill));
		tipsLabel.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);

		Label stepNameLabel = new Label(composite, SWT.NONE);
		stepNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNameLabel.setAlignment(SWT.RIGHT);
		stepNameLabel.setLayoutData(new GridData(SWT.RIGHT, 16777216, false, false, 1, 1));
		stepNameLabel.setText(Messages.StepName + ": ");

		Composite stepNameComposite = new Composite(composite, SWT.NONE);
		stepNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.verticalSpacing = 1;
		gl_composite_2.marginHeight = 0;
		stepNameComposite.setLayout(gl_composite_2);
		stepNameText = new Text(stepNameComposite, SWT.NONE);
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNameText.setLayoutData(new GridData(SWT.FILL, 1024, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText,
				new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
		// The step name is limited to twenty characters; on save, ValidateUtils.checkInput is run
		// on this text's parent composite, which carries the required-input verify listener.
		stepNameText.setTextLimit(20);
		// 默认显示计算规则配置的清单名称
		stepNameText.setText(PropertiesUtils.getEnum("billFactor", "清单") + "评审");
		ESepator stepNameSep = new ESepator(stepNameComposite, SWT.NONE);
		stepNameSep.setLayoutData(new GridData(SWT.FILL, 16777216, true, false, 1, 1));
		stepNameSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		CLabel evalExpertLabel = new CLabel(composite, SWT.NONE);
		evalExpertLabel.setLayoutData(new GridData(SWT.RIGHT, 128, false, false, 1, 1));
		evalExpertLabel.setText(Messages.EvalExpert + "：");
		roleTypeComposite = new Composite(composite, SWT.NONE);
		roleTypeComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Each role radio stores its code under the "roleType" data key: "00" here, "01" for the
		// leader, "04" for the business expert button and "03" for specify expert. WidgetUtils
		// uses that key to select the radio from the step and to read the chosen role back when
		// saving.
		allExpertsBtn = new Button(roleTypeComposite, SWT.RADIO);
		allExpertsBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("00");
			}
		});
		// The all-experts preselection lasts only until refreshEvaluationStepForm checks the radio
		// matching the step's role; a new step starts with role "01".
		allExpertsBtn.setSelection(true);
		allExpertsBtn.setText(Messages.AllExperts);
		allExpertsBtn.setData("roleType", "00");
		expertLeaderBtn = new Button(roleTypeComposite, SWT.RADIO);
		expertLeaderBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("01");
			}
		});
		expertLeaderBtn.setText(Messages.ExpertLeader);
		expertLeaderBtn.setData("roleType", "01");
		expertRoleNameBtn = new Button(roleTypeComposite, SWT.RADIO);
		expertRoleNameBtn.setData("roleType", "04");
		expertRoleNameBtn.setText("商务专家");
		expertRoleNameBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("04");
			}
		});
		specifyExpertBtn = new Button(roleTypeComposite, SWT.RADIO);
		specifyExpertBtn.setData("roleType", "03");
		specifyExpertBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("03");
			}
		});
		specifyExpertBtn.setText(Messages.SpecifyExpert);

		// This label and the composite after it form the expert-names row; selectRoleTypeAction
		// shows them only for role "03" and otherwise excludes them from the layout.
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

		expertNamesLabel = new Label(customComposite, SWT.WRAP);
		expertNamesLabel.setLayoutData(new GridData(SWT.CENTER, 1024, true, true, 1, 1));
		// This text is replaced with the joined expert names before the row can be seen, because
		// the row is only made visible in the role "03" branch, which sets the text first.
		expertNamesLabel.setText("张三");
		ELink selectExpertLabel = new ELink(customComposite, SWT.NONE);
		selectExpertLabel.setImage(
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/search.png"));
		// Clicking does nothing while the step is in evaluation, because selectStepExpert checks
		// isInEvaluation.
		selectExpertLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectStepExpert();
			}
		});
		selectExpertLabel.setLayoutData(new GridData(SWT.LEFT, 1024, false, true, 1, 2));
		selectExpertLabel.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Expert));

		ESepator exp_sep = new ESepator(customComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
		exp_sep.setLayoutData(new GridData(SWT.FILL, 16777216, true, false, 1, 1));
		exp_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		// 分部分项
		itemizeLabel = new Label(composite, SWT.NONE);
		itemizeLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		itemizeLabel.setLayoutData(new GridData(SWT.RIGHT, 16777216, false, false, 1, 1));
		itemizeLabel.setText("分部分项\r\n筛选条件：");
		// The itemize and measure rows are built for every step but are disposed at the end of
		// init unless the evaluation method is "03".
		itemizeComposite = new Composite(composite, SWT.NONE);
		GridLayout gl_composite_3 = new GridLayout(2, false);
		gl_composite_3.marginHeight = 0;
		gl_composite_3.marginWidth = 0;
		itemizeComposite.setLayout(gl_composite_3);
		itemizeComposite.setLayoutData(new GridData(SWT.FILL, 16777216, true, false, 1, 1));
		messageItemizeText = new Text(itemizeComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData gd_messageItemizeText = new GridData(SWT.FILL, 16777216, true, false, 1, 1);
		gd_messageItemizeText.heightHint = 35;
		messageItemizeText.setLayoutData(gd_messageItemizeText);
		// The text is disabled so the description can only change through the filter dialog opened
		// by the query icon beside it.
		messageItemizeText.setEnabled(false);

		addItemizeFilterLabel = new CLabel(itemizeComposite, SWT.NONE);
		addItemizeFilterLabel.setImage(
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/query.png"));
		// 措施项
		measureLabel = new Label(composite, SWT.NONE);
		measureLabel.setLayoutData(new GridData(SWT.RIGHT, 16777216, false, false, 1, 1));
		measureLabel.setText("措施项目\r\n筛选条件：");
		measureComposite = new Composite(composite, SWT.NONE);
		measureComposite.setLayoutData(new GridData(SWT.FILL, 16777216, true, false, 1, 1));
		GridLayout gl_composite_4 = new GridLayout(2, false);
		gl_composite_4.marginHeight = 0;
		gl_composite_4.marginWidth = 0;
		measureComposite.setLayout(gl_composite_4);
		messageMeasureText = new Text(measureComposite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		GridData gd_messageMeasureText = new GridData(SWT.FILL, 16777216, true, false, 1, 1);
		gd_messageMeasureText.heightHint = 35;
		messageMeasureText.setLayoutData(gd_messageMeasureText);
		messageMeasureText.setEnabled(false);

		addMeasureFilterLabel = new CLabel(measureComposite, SWT.NONE);
		addMeasureFilterLabel.setImage(
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/query.png"));
		// 备注
		Label stepNoteLabel = new Label(composite, SWT.NONE);
		stepNoteLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNoteLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		stepNoteLabel.setText(Messages.Note + ": ");

		stepMemoText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The memo is limited to 100 characters and is trimmed when saved.
		stepMemoText.setTextLimit(100);

		Composite table_border_composite = new Composite(container, SWT.NONE);
		table_border_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_table = new GridLayout(1, false);
		gl_composite_table.marginHeight = 1;
		gl_composite_table.marginWidth = 1;
		table_border_composite.setLayout(gl_composite_table);
		table_border_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);

		// 装载多选复选框和树形
		Composite table_composite = new Composite(table_border_composite, SWT.NONE);
		table_composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_table_composite = new GridLayout(1, false);
		gl_table_composite.marginWidth = 0;
		gl_table_composite.marginBottom = 5;
		gl_table_composite.marginHeight = 0;
		gl_table_composite.verticalSpacing = 0;
		table_composite.setLayout(gl_table_composite);

		// Single-column tree grid: a root row, first-level factors beneath it that can be checked,
		// and nested child factors without checkboxes.
		grid = new Grid(table_composite, SWT.V_SCROLL | SWT.H_SCROLL);
		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grid.widthHint = 200;
		grid.setLayoutData(gd_grid);

		gridColumn = new GridColumn(grid, SWT.CHECK);
		gridColumn.setText("New Column");
		gridColumn.setWidth(150);

		// Initial root row; refreshFactorTree, called from init, clears the grid with removeAll
		// and builds the real root, so this row is not kept.
		GridItem topGridItem = new GridItem(grid, SWT.NONE);
		topGridItem.setText("清单指标");
		topGridItem.setImage(0, menuOpenImage);
		topGridItem.setExpanded(true);

		ESepator but_sep = new ESepator(topContainer, SWT.HORIZONTAL | SWT.SEPARATOR);
		but_sep.setLayoutData(new GridData(SWT.FILL, 16777216, false, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite buttonComposite = new Composite(topContainer, SWT.NONE);
		buttonComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonComposite.setBackgroundImage(
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, 16777216, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		buttonComposite.setLayout(gl_composite_1);

		save_btn = new EButton(buttonComposite, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, 16777216, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);
		// The save handler acts only while the button is enabled, which is not the case for a step
		// with status "02" or when no bill factors were found.
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationStepAction();
			}
		});
		EButton cancel_btn = new EButton(buttonComposite, SWT.NONE);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		GridData gd_button = new GridData(SWT.FILL, 16777216, false, false, 1, 1);
		gd_button.widthHint = 90;
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setText(Messages.Button_close);
		// The rule service must exist before init runs, because init reads the project rule at its
		// end.
		this.projectRuleService = new ProjectRuleService();
		// init runs last because it fills widgets created above and may dispose some of them.
		init();
		return container;
	}

	/**
	 * 初始化
	 */
	private void init() {
		evaluationStepFactorService = new EvaluationStepFactorService();
		evaluationStepExpertService = new EvaluationStepExpertService();

		IntegerInputListener integerInputListener = new IntegerInputListener();
		integerInputListener.addMinEqCheck(0, null);
		// In create mode a fresh step gets default filter, pass, role ("01") and status codes and
		// is sorted after every existing step of the tender; for example, a current maximum sort
		// number of 3 gives 4.
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			// 默认显示计算规则配置的清单指标名称
			evaluationStep.setStepName(PropertiesUtils.getEnum("billFactor", "清单") + "评审");
			evaluationStep.setFilterType("00");
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("01");
			evaluationStep.setStepStatus("00");
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo + 1);
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		} else {
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			// Status "02" locks the whole form composite and the save button and counts as in
			// evaluation without asking the service; any other status asks the service whether
			// this step is in evaluation.
			if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
				composite.setEnabled(false);
				save_btn.setEnabled(false);
				isInEvaluation = true;
			} else {
				isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(),
						evaluationStep.getId());
			}
			// A step in evaluation keeps its role: the radios are disabled, and selectStepExpert
			// refuses to open the picker.
			if (isInEvaluation) {
				roleTypeComposite.setEnabled(false);
			}
		}
		// This fills the form from evaluationStep before the tree is built, including filter
		// descriptions on texts that may be disposed a few steps later in this method.
		refreshEvaluationStepForm();

		grid.setAutoHeight(true);
		gridColumn.setWordWrap(true);
		gridColumn.setShowTreeTogglePic(true);
		gridColumn.setTreeTogglePic(ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons",
				"icons/tree_expend.png"), ImageResolver.RESOLVER_INSTANCE.loadImage("com.gx.obe.common.icons",
						"icons/tree_close.png"));
		gridColumn.setTree(true);

		// Node images must be loaded before refreshFactorTree, which assigns them to parent and
		// leaf rows.
		menuOpenImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_parent.png");
		menuImage = imageResolver.loadImage("com.gx.obe.common.icons", "icons/tree_item.png");
		refreshFactorTree();

		// Check handling is attached only after the rows and their initial checks exist.
		grid.addListener(SWT.Selection, new GridCheckedListener(false));
		GridUtils.refreshGridCheckedStatus(grid, 0);
		// 添加筛选条件
		addItemizeFilterLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				addFilterAction(messageItemizeText);
			}
		});
		addMeasureFilterLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				addFilterAction(messageMeasureText);
			}
		});

		// The project rule decides whether the filter rows stay; a missing evaluation method is
		// treated as "01", so those rows are removed.
		TenderProjectRuleEntity tenderProjectRuleEntity = projectRuleService
				.getProjectRule(tenderProjectEntity.getId());
		this.evalMethod = tenderProjectRuleEntity.getEvalMethodType();
		if (evalMethod == null) {
			evalMethod = "01";
		}
		// The rows are disposed rather than hidden, so the filter texts are gone for the rest of
		// the dialog; this is why saving checks both evalMethod and isDisposed.
		if (!(evalMethod.equals("03"))) {
			this.itemizeLabel.dispose();
			this.itemizeComposite.dispose();
			this.measureLabel.dispose();
			this.measureComposite.dispose();
		}
	}

	/**
	 * 添加筛选条件
	 */
	private void addFilterAction(Text messageText) {
		// The filter currently attached to the text, possibly null, is handed to the dialog so
		// that it opens with the previous choice.
		BillFilter billFilter = (BillFilter) messageText.getData();
		BillFilterDialog dialog = new BillFilterDialog(getShell(), billFilter);// 清单筛选信息
		dialog.open();
		billFilter = dialog.getBillFilter();
		// A filter with no type, or none (the dialog closed without confirming), means nothing was
		// chosen, so the previous text and data are kept.
		if (billFilter == null || billFilter.getFilterType() == null) {
			return;// 筛选类型为空，则不处理
		}
		setFilterLabel(messageText, billFilter);

	}

	/**
	 * 根据筛选条件生成描述文本并显示
	 * 
	 * @param messageText
	 * @param billFilter
	 */
	private void setFilterLabel(Text messageText, BillFilter billFilter) {
		// Builds a description from the filter type plus an optional weight range; an unrecognized
		// type adds no base text. Percentages are fractions multiplied by 100 and passed to
		// BigDecimalUtils.round with 2; for example, a minimum deviation of 0.05 becomes 5 before
		// rounding.
		StringBuffer name = new StringBuffer();
		if (billFilter.getFilterType().equals("all")) {
			name.append("所有清单");
		} else if (billFilter.getFilterType().equals("underControlLine")) {
			name.append("低于控制线的清单");
		} else if (billFilter.getFilterType().equals("exceedDoubleControlLine")) {
			name.append("超过评标控制线200%的清单");
		} else if (billFilter.getFilterType().equals("amongDeviationPercentage")) {
			// Missing deviation bounds are written back into the filter as zero, so the stored
			// filter carries the zeros from then on.
			if (billFilter.getMinDeviationPercentage() == null) {
				billFilter.setMinDeviationPercentage(BigDecimal.ZERO);// 为空时默认0
			}
			if (billFilter.getMaxDeviationPercentage() == null) {
				billFilter.setMaxDeviationPercentage(BigDecimal.ZERO);// 为空时默认0
			}
			name.append("偏差在");
			name.append(
					BigDecimalUtils.round(billFilter.getMinDeviationPercentage().multiply(BigDecimal.valueOf(100)), 2)
							+ "%");
			name.append("到 ");
			name.append(
					BigDecimalUtils.round(billFilter.getMaxDeviationPercentage().multiply(BigDecimal.valueOf(100)), 2)
							+ "%");
			name.append("之间");
		}
		// 若有工料机权重百分比
		if (billFilter.isWeightAmong() && (billFilter.getMinWeight() != null || billFilter.getMaxWeight() != null)) {
			if ((billFilter.getMinWeight() != null && billFilter.getMinWeight().compareTo(BigDecimal.ZERO) != 0)
					|| (billFilter.getMaxWeight() != null
							&& billFilter.getMaxWeight().compareTo(BigDecimal.valueOf(1)) != 0)) {// 权重在-到
				if (billFilter.getMinWeight() == null || billFilter.getMinWeight().compareTo(BigDecimal.ZERO) == 0) {
					name.append("，权重小于等于");
					name.append(BigDecimalUtils
							.round(billFilter.getMaxWeight().multiply(BigDecimal.valueOf(100)), 2) + "%");
				} else if (billFilter.getMaxWeight() == null
						|| billFilter.getMaxWeight().compareTo(BigDecimal.valueOf(1)) == 0) {
					name.append("，权重大于等于");
					name.append(BigDecimalUtils
							.round(billFilter.getMinWeight().multiply(BigDecimal.valueOf(100)), 2) + "%");
				} else {
					name.append("，权重在");
					name.append(
							BigDecimalUtils.round(billFilter.getMinWeight().multiply(BigDecimal.valueOf(100)), 2)
									+ "%");
					name.append("到 ");
					name.append(
							BigDecimalUtils.round(billFilter.getMaxWeight().multiply(BigDecimal.valueOf(100)), 2)
									+ "%");
					name.append("之间");
				}

			}
			// The closing 的清单 is appended only for the deviation type and only inside this weight
			// block, even when the inner range text was skipped.
			if (billFilter.getFilterType().equals("amongDeviationPercentage")) {
				name.append("的清单");
			}
		}
		// The text shows the description, while setData keeps the filter object that saving reads;
		// pack and the parent layout resize the field to fit the new text.
		messageText.setText(name.toString());
		messageText.setData(billFilter);
		messageText.pack();
		messageText.getParent().layout();
	}

	/**
	 * 刷新评审指标树形
	 * 
	 */
	public void refreshFactorTree() {
		// Rebuilds the tree from scratch, which also removes the root row created in
		// createDialogArea.
		grid.removeAll();
		// Factors come from the service using the fixed argument "03" and the step id, which is
		// still empty for a new step.
		List<EvaluationFactor> evaluationFactorList = evaluationFactorService
				.getFactorListOfEvaluationStep(tenderProjectEntity.getId(), "03", evaluationStep.getId());
		if (evaluationFactorList != null && evaluationFactorList.size() > 0) {
			// Linked factor ids are needed only for a saved step; a new step leaves factorList
			// null and gets every row checked below.
			if (StringUtils.isNotEmpty(evaluationStep.getId())) {
				factorList = evaluationStepFactorService.getFactorIdLsitByStepId(evaluationStep.getId());
			}

			GridItem topGridItem = new GridItem(grid, SWT.NONE);
			topGridItem.setText(PropertiesUtils.getEnum("billFactor", "清单") + "指标");
			topGridItem.setImage(0, menuOpenImage);
			topGridItem.setExpanded(true);
			// While the step is in evaluation, the root and first-level rows show no checkboxes,
			// so the factor selection cannot change.
			if (isInEvaluation) {
				topGridItem.setCheckable(0, false);
				topGridItem.setCheckVisible(0, false);
			}
			for (EvaluationFactor factor : evaluationFactorList) {
				GridItem gridItem = new GridItem(topGridItem, SWT.NONE);
				gridItem.setText(0, factor.getFactorName());
				gridItem.setData("evaluationFactor", factor);
				if (isInEvaluation) {
					gridItem.setCheckable(0, false);
					gridItem.setCheckVisible(0, false);
				}
				initChildGridItem(factor, gridItem);
			}
		} else {// 没有指标时不允许保存
			this.save_btn.setEnabled(false);
		}
		// Saved steps keep the checks applied from factorList and have the grid's check status
		// refreshed; new steps get column 0 checked throughout.
		if (StringUtils.isNotEmpty(evaluationStep.getId())) {
			GridUtils.refreshGridCheckedStatus(grid, 0);
		} else {
			GridUtils.checkAll(grid, 0, true);
		}
	}

	/**
	 * 初始化子节点
	 * 
	 * @param factor
	 * @param parentGridItem
	 */
	private void initChildGridItem(EvaluationFactor factor, GridItem parentGridItem) {
		// Recursively adds child factors below a row. Children of factor type "02" are skipped
		// along with their whole subtree, and every added child has its checkbox hidden, so only
		// first-level rows can be selected. A parent with a non-empty child list is expanded with
		// the open image even if every child was skipped, while a leaf gets the item image.
		if (factor.getChildFactorList() != null && factor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : factor.getChildFactorList()) {
				if (ObjectUtils.equals(childFactor.getFactorType(), "02")) {
					continue;
				}
				GridItem gridItem = new GridItem(parentGridItem, SWT.NONE);
				gridItem.setText(0, childFactor.getFactorName());
				gridItem.setData("evaluationFactor", childFactor);
				gridItem.setCheckVisible(0, false);
				initChildGridItem(childFactor, gridItem);
			}
			parentGridItem.setExpanded(true);
			parentGridItem.setImage(0, menuOpenImage);
		} else {
			parentGridItem.setImage(0, menuImage);
		}
		// A row is pre-checked when its factor id is among the step's linked ids; with factorList
		// null, nothing is checked here.
		if (factorList != null && factorList.contains(factor.getId())) {
			parentGridItem.setChecked(0, true);
		}
		// The tooltip repeats the row text so that wrapped or clipped names can be read in full.
		parentGridItem.setToolTipText(0, parentGridItem.getText());
	}

	/**
	 * Copies evaluationStep into the widgets. Filters are read from parameter keys "12" (itemize)
	 * and "13" (measure), the same keys saveEvaluationStepAction writes, and are only shown when
	 * present.
	 */
	private void refreshEvaluationStepForm() {
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));// 设置评审步骤名称
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));// 步骤备注

		BillFilter itemizeBillFilterItemize = (BillFilter) evaluationStep.getEvaluationParamByKey("12");
		BillFilter measureBillFilterItemize = (BillFilter) evaluationStep.getEvaluationParamByKey("13");
		if (itemizeBillFilterItemize != null) {
			setFilterLabel(messageItemizeText, itemizeBillFilterItemize);
		}
		if (measureBillFilterItemize != null) {
			setFilterLabel(messageMeasureText, measureBillFilterItemize);
		}
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()),
				"roleType");

		// Experts are fetched only for a saved step with role "03"; otherwise the list is left as
		// it is.
		if (StringUtils.isNotEmpty(evaluationStep.getId())
				&& ObjectUtils.equals(evaluationStep.getRoleType(), "03")) {
			stepExpertUserIdList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(),
					evaluationStep);
		}

		// Shows or hides the expert-names row to match the loaded role.
		selectRoleTypeAction(evaluationStep.getRoleType());
	}

	/**
	 * 保存评审步骤
	 * 
	 */
	private void saveEvaluationStepAction() {
		if (save_btn.getEnabled()) {
			// The required-field check runs on the step-name composite. A duplicate name shows a
			// warning, puts the caret at the end of the name, and stops before anything on the
			// step is changed.
			if (!ValidateUtils.checkInput(stepNameText.getParent())) {
				return;
			}
			if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(),
					stepNameText.getText().trim())) {
				MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]"
						+ Messages.Tips_AlreadyExistsPleaseRetype);
				stepNameText.setFocus();
				stepNameText.setSelection(stepNameText.getText().length());
				return;
			}
			// This dialog always writes step type "11", filter type "00" and bid type "01"; the
			// role comes from whichever radio is selected.
			evaluationStep.setStepName(stepNameText.getText().trim());
			evaluationStep.setStepType("11");
			evaluationStep.setStepMemo(stepMemoText.getText().trim());
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			evaluationStep.setFilterType("00");
			evaluationStep.setEvalBidType("01");
			evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));

			// 工程量清单
			if (this.evalMethod.equals("03")) {
				if (messageItemizeText != null && !messageItemizeText.isDisposed()) {
					evaluationStep.setEvaluationParam("12", messageItemizeText.getData());
				}
				if (messageMeasureText != null && !messageMeasureText.isDisposed()) {
					evaluationStep.setEvaluationParam("13", messageMeasureText.getData());
				}
			}

			// A step in evaluation saves only the listed properties, so factor and expert choices
			// are not written, and the callback receives the same step object.
			if (isInEvaluation) {
				// 修改投标入围数量及步骤名称
				evaluationStepService.updateAssignProperty(evaluationStep, new String[] { "stepName",
						"finalistNumber", "importType", "darkEvaluation", "stepMemo" });

				if (callBack != null) {
					callBack.callBackObject(evaluationStep);
				}
				getShell().close();
			} else {
				// 有复选框的评审指标
				List<EvaluationFactor> checkedEvaluationFactorList = GridUtils.getRealCheckedValues(grid, 0,
						"evaluationFactor");
				// 需要配置的一级指标
				List<EvaluationFactor> checkedTopFactorList = GridUtils.getCheckedValues(grid, 0, "evaluationFactor",
						true);
				List<String> factorWeightList = new ArrayList<String>();
				for (EvaluationFactor factor : checkedTopFactorList) {
					if (factor != null && factor.getFactorWeight() != null) {
						factorWeightList.add(factor.getId());
					}
				}
				// Validation checks first for at least one factor, then for at least one expert
				// when role "03" is selected; each failure shows a warning and keeps the dialog
				// open.
				if (checkedEvaluationFactorList == null || checkedEvaluationFactorList.size() == 0) {
					MessageDialog.openWarning(getShell(),
							Messages.Tips_select + stepNameText.getText().trim() + "的评审指标！");
					return;
				}

				if (ObjectUtils.equals(evaluationStep.getRoleType(), "03")
						&& (stepExpertUserIdList == null || stepExpertUserIdList.size() == 0)) {
					MessageDialog.openWarning(getShell(), Messages.Tips_SelcetExpert);
					return;
				}
				// Expert ids are taken from the list whenever it is non-empty, so experts picked
				// earlier are still sent if the role was later switched away from "03".
				List<String> expertIdList = new ArrayList<String>();
				if (CollectionUtils.isNotNull(stepExpertUserIdList)) {
					for (Expert expert : stepExpertUserIdList) {
						expertIdList.add(expert.getUserId());
					}
				}

				// The service returns the saved step or null. On null a warning is shown, and the
				// dialog closes in both cases.
				evaluationStep = evaluationStepService.saveEvaluationStepAndFactors(evaluationStep,
						checkedEvaluationFactorList, factorWeightList, expertIdList);// 保存评审步骤
				if (evaluationStep != null) {
					if (callBack != null) {
						callBack.callBackObject(evaluationStep);
					}
				} else {
					MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
				}
				getShell().close();
			}
		}
	}

	/**
	 * 关闭窗口
	 */
	private void cancelAction() {
		// Closes without saving; the dispose listener then releases the images and clears the
		// expert list.
		getShell().close();
	}

	/**
	 * 类型切换时处理
	 * 
	 * @param roleType
	 */
	private void selectRoleTypeAction(String roleType) {
		// For role "03" the row shows the selected experts' user names joined by a full-width
		// semicolon, skipping null experts and experts without a user. For example, two valid
		// experts named A and B give A；B, and an empty list gives an empty label.
		if (ObjectUtils.equals(roleType, "03")) {// 自定义类型
			StringBuilder memberName = new StringBuilder("");
			if (stepExpertUserIdList != null && stepExpertUserIdList.size() > 0) {
				int memberCount = 0;
				for (Expert expert : stepExpertUserIdList) {
					if (expert != null && expert.getUser() != null) {
						if (memberCount > 0)// 名称前添加分号
							memberName.append("；");
						memberName.append(ObjectUtils.getObjString(expert.getUser().getUserName()));
						memberCount++;
					}
				}
			}

			this.expertNamesLabel.setText(memberName.toString());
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
	 * 选择评审步骤专家
	 */
	private void selectStepExpert() {
		// The picker never opens while the step is in evaluation. It starts from the current list,
		// and its listener replaces the list only with a non-null result and then redraws the
		// names, so a null result keeps the earlier selection.
		if (!isInEvaluation) {
			SelectStepExpertDialog dialog = new SelectStepExpertDialog(getShell(), tenderProjectEntity.getId(),
					stepExpertUserIdList, new SelectExpertListener() {
						@Override
						public void setExpertList(List<Expert> expertList) {
							if (expertList != null) {
								stepExpertUserIdList = expertList;
								selectRoleTypeAction("03");
							}
						}

					});
			dialog.open();
		}
	}

	/**
	 * If set, the callback receives the saved step after a successful save or after a property
	 * update.
	 */
	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial dialog size in pixels.
		return new Point(650, 500);
	}

}
