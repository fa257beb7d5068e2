/*
 * An SWT dialog that creates or edits one bill-of-quantities evaluation step for a tender project,
 * showing a step name, a role radio group, a memo and a checkable tree of evaluation factors.
 * createDialogArea builds every widget and only then calls init, which decides create or edit
 * mode, locks controls according to the step's status and usage, loads the factor ids already
 * linked to the step and fills the form and tree. On save, the dialog validates the name, checks
 * it for uniqueness, copies the form values into the shared evaluationStep field and collects the
 * checked factors. It then saves through EvaluationStepService, hands the result to the callback
 * and closes the shell.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridCheckedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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

/**
 * @ClassName: EngineeringStepDialog
 * @Description: 工程量清单指标评审步骤添加/编辑对话框
 * 
 */
public class EngineeringStepDialog extends EDialog {

	/** 工程量指标服务接口 */
	private  EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	
	/** 评审步骤Service */
	private  EvaluationStepService evaluationStepService = new EvaluationStepService();
	
	/** 评审步骤指标Service */
	private  EvaluationStepFactorService evaluationStepFactorService ;
	
	/**
	 * Shared resolver for the four tree icons below, all loaded when the dialog object is
	 * constructed.
	 */
	private final ImageResolver imageResolver = ImageResolver.RESOLVER_INSTANCE;
	
	/** 展开图标  */
	private final Image tree_expend = imageResolver.loadImage("com.gx.obe.common.icons","icons/tree_expend.png");
	
	/** 收缩图标  */
	private final Image tree_close =imageResolver.loadImage("com.gx.obe.common.icons","icons/tree_close.png");
	/**
	 * The open-folder icon marks the top node and every node that has children, and menuImage
	 * marks leaves (see initChildGridItem).
	 */
	private final Image menuOpenImage = imageResolver.loadImage("com.gx.obe.common.icons","icons/tree_parent.png");
	private final Image menuImage =imageResolver.loadImage("com.gx.obe.common.icons","icons/tree_item.png");
	
	/**
	 * Data key under which each role radio button stores its role code; refreshEvaluationStepForm
	 * and saveEvaluationStepAction match and read radios through this key.
	 */
	private final String ROLE_TYPE = "roleType";
	
	/**
	 * Data key under which each tree item stores its EvaluationFactor, so that the save action can
	 * read the checked factors back with GridUtils.getRealCheckedValues.
	 */
	private final String EVALUATION_FACTOR = "evaluationFactor";
	
	/** 标段信息 */
	private TenderProjectEntity tenderProjectEntity;
	
	/** 评审步骤信息 */
	private EvaluationStep evaluationStep;
	
	/** 需要编辑或查看的评审步骤名称 */
	private Text stepNameText; 
	
	/** 需要编辑或查看的评审步骤备注 */
	private Text stepMemoText;
	
	/** 专家组成(角色/类型)  */
	private Composite roleTypeComposite;
	
	/** 评审指标树 */
	private Grid factorGrid;
	
	/** 保存按钮 */
	private EButton save_btn;
	
	/** 当前评审步骤中已选择的评审指标id列表 */
	private List<Object> selectionFactorIdList;
	
	/** 回调函数 */
	private CallBack callBack;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public EngineeringStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		// The constructor only stores its arguments; a null evaluationStep means create mode,
		// which init resolves after the widgets exist.
		super(parentShell);
		LogUtils.logClass(EngineeringStepDialog.class);
		// A provisional title; init replaces it with the create or the edit title.
		setTitle(Messages.Step_step);
		setOperator(SWT.CLOSE | SWT.MAX);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	@SuppressWarnings("unused")
	protected Control createDialogArea(Composite parent) {
		// Zero spacing and margins let the separator and button bar added later span the whole
		// dialog width.
		Composite topContainer = (Composite) super.createDialogArea(parent);
		GridLayout gl_topContainer = new GridLayout(1, false);
		gl_topContainer.verticalSpacing = 0;
		gl_topContainer.horizontalSpacing = 0;
		gl_topContainer.marginHeight = 0;
		gl_topContainer.marginWidth = 0;
		topContainer.setLayout(gl_topContainer);
		
		Composite container = new Composite(topContainer, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Three columns: the tips label spans all of them, and the form composite and the bordered
		// factor table sit side by side below it.
		GridLayout gl_container = new GridLayout(3, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		
		Tips tipsLabel = new Tips(container, SWT.WRAP);
		tipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		// "11" is the same step type code that init assigns to a newly created step.
		tipsLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("11")));
		tipsLabel.setText(MessageFormat.format(Messages.Tips_factorStep, Messages.Factor_bill));
		tipsLabel.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);
		
		Label stepNameLabel = new Label(composite, SWT.NONE);
		stepNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNameLabel.setAlignment(SWT.RIGHT);
		stepNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		stepNameLabel.setText(Messages.StepName + ": ");
		
		Composite stepNameComposite = new Composite(composite, SWT.NONE);
		stepNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_stepNameComposite = new GridLayout(1, false);
		gl_stepNameComposite.marginWidth = 0;
		gl_stepNameComposite.verticalSpacing = 1;
		gl_stepNameComposite.marginHeight = 0;
		stepNameComposite.setLayout(gl_stepNameComposite);
		
		stepNameText = new Text(stepNameComposite, SWT.NONE);
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		// Default name only; refreshEvaluationStepForm overwrites it with the step's own name
		// during init.
		stepNameText.setText(PropertiesUtils.getEnum("billFactor", "清单") +"评审"); //$NON-NLS-1$ //$NON-NLS-2$
		stepNameText.setTextLimit(20);
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		// Attaches the required-field message for the step name; ValidateUtils.checkInput on the
		// name's parent composite runs during save.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[]{MessageFormat.format(Messages.Tips_required, Messages.StepName)}));
		
		ESepator label = new ESepator(stepNameComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		CLabel roleTypeLabel = new CLabel(composite, SWT.NONE);
		roleTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		roleTypeLabel.setText(Messages.EvalExpert + "："); //$NON-NLS-1$ 专家组成
		
		// Holds a single radio with role code "01", the same code init gives new steps; disabling
		// this composite is how init locks the role choice.
		roleTypeComposite = new Composite(composite, SWT.NONE);
		roleTypeComposite.setLayout(new RowLayout(SWT.HORIZONTAL));
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Button roleLeaderButton = new Button(roleTypeComposite, SWT.RADIO);
		roleLeaderButton.setText(Messages.ExpertLeader);
		roleLeaderButton.setData(ROLE_TYPE, "01");
		
		Label noteLabel = new Label(composite, SWT.NONE);
		noteLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		noteLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		noteLabel.setText(Messages.Note + ": "); //$NON-NLS-1$
		// The memo is limited to 100 characters, and the save action trims it before storing.
		stepMemoText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepMemoText.setTextLimit(100);
		
		// One-pixel margins over a border-coloured background, with a white composite inside, draw
		// a thin frame around the factor tree.
		Composite table_border_composite = new Composite(container, SWT.NONE);
		table_border_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_table_border_composite = new GridLayout(1, false);
		gl_table_border_composite.marginHeight = 1;
		gl_table_border_composite.marginWidth = 1;
		table_border_composite.setLayout(gl_table_border_composite);
		table_border_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		Composite table_composite = new Composite(table_border_composite, SWT.NONE);
		table_composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_table_composite = new GridLayout(1, false);
		gl_table_composite.marginWidth = 0;
		gl_table_composite.marginBottom = 5;
		gl_table_composite.marginHeight = 0;
		gl_table_composite.verticalSpacing = 0;
		table_composite.setLayout(gl_table_composite);
		
		factorGrid = new Grid(table_composite, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_table.widthHint = 200;
		factorGrid.setLayoutData(gd_table);
		factorGrid.setAutoHeight(true);
		// Registered for selection events on the grid, so that clicks can update check states.
		GridCheckedListener gridCheckedListener = new GridCheckedListener(false);
		factorGrid.addListener(SWT.Selection, gridCheckedListener);
		
		// The single check column is also the tree column, so every node's check box and expand
		// toggle share it, with custom expand and collapse icons.
		GridColumn gridColumn = new GridColumn(factorGrid, SWT.CHECK);
		gridColumn.setWidth(150);// 设置第一列宽度
		gridColumn.setWordWrap(true); // 自动换行
		gridColumn.setShowTreeTogglePic(true);// 设置显示展开缩合图片
		gridColumn.setTreeTogglePic(tree_expend, tree_close);// 设置展开缩合图片
		gridColumn.setTree(true);// 设置树状

		ESepator buttonSeparator = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		buttonSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		buttonSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite buttonBar = new Composite(topContainer, SWT.NONE);
		buttonBar.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonBar.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_buttonBar = new GridLayout(2, false);
		buttonBar.setLayout(gl_buttonBar);
		
		// Save reacts to mouseUp, and saveEvaluationStepAction itself tests the button's enabled
		// flag because init may disable it for locked steps.
		save_btn = new EButton(buttonBar, SWT.NONE);
		save_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveEvaluationStepAction();
			}
		});
		GridData gd_save_btn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_save_btn.widthHint = 90;
		save_btn.setLayoutData(gd_save_btn);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		save_btn.setText(Messages.Button_save);
		
		EButton cancel_btn = new EButton(buttonBar, SWT.NONE);
		cancel_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		GridData gd_cancel_btn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cancel_btn.widthHint = 90;
		cancel_btn.setLayoutData(gd_cancel_btn);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.setText(Messages.Button_close);
		
		// Must run last, because init enables or disables the widgets created above and fills the
		// grid.
		init();
		
		// Returns the inner padded container rather than topContainer.
		return container;
	}

	/**
	 * 初始化评审步骤数据及指标树
	 */
	private void init() {
		evaluationStepFactorService = new EvaluationStepFactorService();
		
		// isCheckable controls whether tree nodes can be ticked; isCheckAll makes a new step start
		// with every factor checked, while an existing step restores its saved selection instead.
		boolean isCheckable=true;
		boolean isCheckAll=true;
		if(evaluationStep == null) {
			// Create mode: a fresh step with type "11", role "01" and status "00"; no id is set
			// here, so the tree loads with this step's unset id.
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepType("11"); 
			evaluationStep.setStepName(PropertiesUtils.getEnum("billFactor", "清单")+"评审"); //$NON-NLS-1$ //$NON-NLS-2$
			evaluationStep.setRoleType("01");
			evaluationStep.setStepStatus("00");
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		}else {
			//评审步骤状态为02时不可编辑
			if(ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
				stepNameText.setEnabled(false);
				stepMemoText.setEnabled(false);
				roleTypeComposite.setEnabled(false);
				save_btn.setEnabled(false);
				isCheckable = false;
			}else {
				//若当前评审步骤已在评审过程中使用则专家组成及指标选择不可修改
				if(evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId()))
				{
					roleTypeComposite.setEnabled(false);
					isCheckable = false;
				}
			}
			// Saved factor ids are loaded for every existing step, locked or not; in create mode
			// the list stays null, and checkAll ticks the items instead.
			selectionFactorIdList = evaluationStepFactorService.getFactorIdLsitByStepId(evaluationStep.getId());
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			isCheckAll=false;
		}
		refreshEvaluationStepForm();
		refreshFactorTree(isCheckable,isCheckAll);
	}
	
	/**
	 * 
	* @Title: refreshEvaluationStepForm 
	* @Description: 刷新评审步骤表单 
	* @return void
	 */
	private void refreshEvaluationStepForm() {
		// getObjString turns the step's fields into display strings before they fill the widgets.
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), ROLE_TYPE);
	}
	
	/**
	 * 
	* @Title: refreshFactorTree 
	* @Description: 刷新工程量评审指标树 
	* @param isCheckable 
	* @param isCheckAll 
	* @return void
	 */
	public void refreshFactorTree(boolean isCheckable,boolean isCheckAll) {
		// The grid is cleared first, so when the service returns no factors the tree stays empty
		// and a later save stops at the no-factor warning.
		factorGrid.removeAll();
		
		// Requests the factors of category "03" for this tender and step.
		List<EvaluationFactor> factorList = evaluationFactorService.getFactorListOfEvaluationStep(tenderProjectEntity.getId(),
				"03", evaluationStep.getId());
		if(CollectionUtils.isNull(factorList)) return;
		
		// Builds a single root node. Given [A], the root shows A's name, carries A as data and
		// lists A's children one level down; given [A, B], the root keeps the generic label,
		// carries no factor and has A and B as children.
		GridItem topGridItem = new GridItem(factorGrid, SWT.NONE);
		topGridItem.setText(PropertiesUtils.getEnum("billFactor", "工程量")+"指标");
		topGridItem.setImage(0,menuOpenImage);
		topGridItem.setExpanded(true);
		// Only the root and the second-level items receive the checkable flag; initChildGridItem
		// hides the check boxes of deeper levels.
		topGridItem.setCheckable(0, isCheckable);
		//只有一个根指标时，以该指标作为顶层节点
		if(factorList.size() == 1) {
			topGridItem.setText(factorList.get(0).getFactorName());
			topGridItem.setData(EVALUATION_FACTOR, factorList.get(0));
			factorList = factorList.get(0).getChildFactorList();
		}else {
			topGridItem.setText(PropertiesUtils.getEnum("billFactor", "工程量")+"指标");;			
		}
		// Each second-level factor gets its own item, and initChildGridItem fills in its text,
		// data, check state and subtree recursively.
		for(EvaluationFactor factor:factorList) {
			GridItem gridItem = new GridItem(topGridItem, SWT.NONE);
			gridItem.setCheckable(0, isCheckable);
			initChildGridItem(factor, gridItem);
		}
		
		// New steps tick every item; otherwise GridUtils updates the grid's check states after the
		// items ticked from selectionFactorIdList during the build.
		if(isCheckAll) {
			GridUtils.checkAll(factorGrid, 0, true);
		}else {
			GridUtils.refreshGridCheckedStatus(factorGrid, 0);
		}
	}

	/**
	 * 
	* @Title: initChildGridItem 
	* @Description: 递归生成树型结构 
	* @param factor
	* @param parentGridItem
	* @return void
	 */
	private void initChildGridItem(EvaluationFactor factor,GridItem parentGridItem) {
		// parentGridItem is the item that represents this factor itself; it becomes the parent
		// only for the recursive calls below.
		parentGridItem.setText(0, factor.getFactorName());
		parentGridItem.setToolTipText(0, parentGridItem.getText());
		parentGridItem.setData(EVALUATION_FACTOR, factor);
		//当评审指标在已选评审指标中时设置为选中状态
		if(selectionFactorIdList != null && selectionFactorIdList.contains(factor.getId())) {
			parentGridItem.setChecked(0, true);
		}
		List<EvaluationFactor> childFactorList = factor.getChildFactorList();
		if(!CollectionUtils.isNull(childFactorList))
		{
			for(EvaluationFactor childFactor : childFactorList)
			{
				//类型为02的评审指标不显示在树中
				if(ObjectUtils.equals(childFactor.getFactorType(), "02")) {
					continue;
				}
				GridItem gridItem = new GridItem(parentGridItem, SWT.NONE);
				// Check boxes are hidden from the third level down, so ticks are placed only on
				// the root and second-level factors.
				gridItem.setCheckVisible(0, false);
				initChildGridItem(childFactor,gridItem);
			}
			// A node whose child list is non-empty gets the folder icon and is expanded, even when
			// every child was skipped as type "02".
			parentGridItem.setExpanded(true);
			parentGridItem.setImage(0, menuOpenImage);

		}else
		{
			parentGridItem.setImage(0, menuImage);
		}
	}
	
	/**
	 * Save steps in order: enabled guard, required-field check, name uniqueness, copying form
	 * values into the step, collecting checked factors, saving, then the callback and closing.
	 */
	private void saveEvaluationStepAction() {
		// Returns at once for a step locked by status "02", the only case in which init disables
		// the save button.
		if(!save_btn.getEnabled()) return;
		//1. 表单校验
		if(!ValidateUtils.checkInput(stepNameText.getParent())) return;
		//2. 评审步骤名称的唯一性校验
		if(evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim()))
		{
			MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);//$NON-NLS-1$
			// On a duplicate name, focus and the caret go to the end of the name field, and the
			// dialog stays open for retyping.
			stepNameText.setFocus();
			stepNameText.setSelection(stepNameText.getText().length());
			return;
		}
		//3. 保存评审步骤信息
		evaluationStep.setTenderId(tenderProjectEntity.getId());
		evaluationStep.setStepName(stepNameText.getText().trim());
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite,ROLE_TYPE)));

    	//4. 保存当前评审步骤与评审指标之间的关联
		List<EvaluationFactor> checkedFactorList = GridUtils.getRealCheckedValues(factorGrid, 0, EVALUATION_FACTOR);
		
		if(CollectionUtils.isNull(checkedFactorList)) {
			MessageDialog.openWarning(getShell(), 
					Messages.Tips_select + stepNameText.getText().trim() + "的评审指标！");
			return;
		}
		// The two trailing arguments are passed as null; the returned step replaces the field, and
		// a null return takes the warning branch.
		evaluationStep = evaluationStepService.saveEvaluationStepAndFactors(evaluationStep, checkedFactorList, null, null);
		
		// The saved step goes to the callback when one is set; otherwise the save-fail warning is
		// shown.
		if(evaluationStep != null && callBack != null)
		{
			callBack.callBackObject(evaluationStep);
		}
		else
		{
			MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);//$NON-NLS-1$
		}
		// Reached after both outcomes above, so the dialog closes whether or not the save produced
		// a step.
		getShell().close();
	}
	
	/**
	 * Closes without touching the services; edits held only in the widgets are dropped.
	 */
	private void cancelAction() {
		getShell().close();
	}
	
	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * To receive the saved step, set this before the user presses save.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// The dialog opens at a fixed 650 by 500 pixels.
		return new Point(650, 500);
	}
}
