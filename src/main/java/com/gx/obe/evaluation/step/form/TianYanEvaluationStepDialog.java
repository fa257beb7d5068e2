/*
 * Shows a dialog for creating or editing one evaluation step of a tender project, covering its
 * name, which experts take part, its pass rule and a memo, and saves it through
 * EvaluationStepService. createDialogArea builds every widget and only then calls init, which
 * creates the services and either fills a new step with defaults or locks parts of the form for an
 * existing one. init then runs refreshEvaltionNodeForm to copy the step into the widgets. The role
 * radios and the expert picker both end in selectRoleTypeAction, which shows the expert-name row
 * only for role "03". Saving validates the form, writes the widget values back into the step,
 * saves it with stepExpertUserIdList, hands the result to callBack and closes the shell.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.common.widget.dialog.SelectStepExpertDialog;
import com.gx.obe.common.widget.listener.SelectExpertListener;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationStepExpertService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 天眼关联评审步骤窗体
 */
public class TianYanEvaluationStepDialog extends EDialog {

	/**
	 * Required and limited to 20 characters; the trimmed text is checked for uniqueness within the
	 * project before saving.
	 */
	private Text stepNameText;
	/**
	 * Holds the role radios, each tagged with a "roleType" data value; WidgetUtils selects and
	 * reads the checked radio by that key.
	 */
	private Composite roleTypeComposite;
	/**
	 * Expert-name row: its children are hidden and its height hint is set to 0 unless role "03" is
	 * active.
	 */
	private Composite customComposite;
	/**
	 * Holds the pass-rule radios, tagged with "passType" data values and read through WidgetUtils
	 * in the same way as the role radios.
	 */
	private Composite passTypeComposite;
	private EButton save_btn;// 保存按钮

	/**
	 * Disposed by the dispose listener on the dialog area, so it lives exactly as long as the
	 * widgets.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	
	private EvaluationStepService evaluationStepService;// 评标步骤service

	private ExpertService expertService;// 专家Service

	private EvaluationStepExpertService evaluationStepExpertService;
	
	private TenderProjectEntity tenderProject;// 招标项目

	private EvaluationStep evaluationStep;// 评标步骤节点

	private Text stepMemoText;
	
	private ELabel expertNamesLabel;

	private Composite formComposite;

	private CallBack callBack;// 回调函数 
	
	/**
	 * User ids of the designated experts. It stays null until it is loaded for a saved step with
	 * role "03" or filled by the expert picker, which replaces the whole list. It is cleared on
	 * dispose and passed unchanged to saveTianYanEvaluationStep.
	 */
	private List<String> stepExpertUserIdList;// 评标节点专家用户Id列表
	
	/**
	 * Resolved once from I18N using the project's tender type and reused several times in the
	 * pass-rule help text.
	 */
	private String supplierName;// 供应商名称
	
	/** 通过 帮助信息 */
	private ELabel passTypeHelpLabel;

	private Button roleAllButton;

	private Button roleLeaderButton;

	private Button roleDesignatedButton;

	private Button passOneVetoButton;

	private Button passMajorityButton;
	
	/**
	 * 流程步骤是否执行过专家分配
	 */
	private boolean isInEvaluation = false;
	private Label footerLabel;
	private Button buttonManag;

	/**
	 * A null evaluationStep puts the dialog in create mode; init builds the new step, and the
	 * title set here is later overwritten there.
	 */
	public TianYanEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProject, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(TianYanEvaluationStepDialog.class);
		
		setTitle("评标步骤");

		this.tenderProject = tenderProject;
		this.evaluationStep = evaluationStep;
		
		supplierName = I18N.getString("supplierName", tenderProject.getTenderType());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// 创建父组件
		Composite topContainer = (Composite) super.createDialogArea(parent);
		
		// Releases the images and empties the expert id list when the dialog area is disposed.
		topContainer.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				
				if (stepExpertUserIdList != null) {
					stepExpertUserIdList.clear();
				}
			}
		});

		GridLayout topLayout = new GridLayout(1, false);
		topLayout.verticalSpacing = 0;
		topLayout.horizontalSpacing = 0;
		topLayout.marginHeight = 0;
		topLayout.marginWidth = 0;
		topContainer.setLayout(topLayout);

		// 创建容器
		Composite container = new Composite(topContainer, SWT.NONE);
		GridData containerData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		container.setLayoutData(containerData);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		container.setLayout(gridLayout);

		setOperator(1088);

		Tips tipsLabel = new Tips(container, SWT.WRAP);
		tipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		tipsLabel.setText( "请为当前评标步骤选择特征码检查项，评标时对所选的检查项进行特征码检查");
		tipsLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",EvaluationStepEnum.getEvaluationStepIco("02")));
		tipsLabel.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		
		formComposite = new Composite(container, SWT.NONE);
		GridLayout formLayout = new GridLayout(2, false);
		formComposite.setLayout(formLayout);
		GridData formData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		formData.widthHint = 414;
		formComposite.setLayoutData(formData);

		// 节点名称文本
		CLabel stepNameLabel = new CLabel(formComposite, SWT.NONE);
		GridData stepNameLabelData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		stepNameLabel.setLayoutData(stepNameLabelData);
		stepNameLabel.setText("节点名称：");

		stepNameText = new Text(formComposite, SWT.BORDER);
		GridData stepNameData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		stepNameData.widthHint = 150;
		stepNameText.setLayoutData(stepNameData);
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText,new String[]{"评标步骤名称不能为空！"}));
		stepNameText.setTextLimit(20);
		// This default is overwritten in init by refreshEvaltionNodeForm, so a new step actually
		// shows the name that init assigns to it.
		stepNameText.setText(I18N.getString("complianceEvaluation"));
		
		CLabel expertLabel = new CLabel(formComposite, SWT.NONE);
		expertLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		expertLabel.setText("评标专家员：");
		
		Composite expertContainer = new Composite(formComposite, SWT.NONE);
		expertContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout expertContainerLayout = new GridLayout(1, false);
		expertContainerLayout.marginHeight = 0;
		expertContainerLayout.verticalSpacing = 1;
		expertContainerLayout.marginWidth = 0;
		expertContainer.setLayout(expertContainerLayout);
		
		roleTypeComposite = new Composite(expertContainer, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout roleTypeLayout = new GridLayout(5, false);
		roleTypeLayout.marginHeight = 0;
		roleTypeLayout.marginWidth = 0;
		roleTypeComposite.setLayout(roleTypeLayout);

		roleAllButton = new Button(roleTypeComposite, SWT.RADIO);
		roleAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("00");
			}
		});
		// Initial choice only; refreshEvaltionNodeForm re-checks the radio that matches the step's
		// role, so a new step with role "01" ends up with the leader radio checked.
		roleAllButton.setSelection(true);
		roleAllButton.setText("所有专家");
		roleAllButton.setData("roleType", "00");

		roleLeaderButton = new Button(roleTypeComposite, SWT.RADIO);
		roleLeaderButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("01");
			}
		});
		roleLeaderButton.setText("专家组长");
		roleLeaderButton.setData("roleType", "01");

		roleDesignatedButton = new Button(roleTypeComposite, SWT.RADIO);
		roleDesignatedButton.setData("roleType", "03");
		roleDesignatedButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("03");
			}
		});
		roleDesignatedButton.setText("指定专家");

		new Label(roleTypeComposite, SWT.NONE);
		
		customComposite = new Composite(expertContainer, SWT.NONE);
		GridData customData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		customData.heightHint = 36;
		customComposite.setLayoutData(customData);
		GridLayout customLayout = new GridLayout(2, false);
		customLayout.verticalSpacing = 0;
		customLayout.horizontalSpacing = 0;
		customLayout.marginHeight = 0;
		customLayout.marginWidth = 0;
		customComposite.setLayout(customLayout);
		
		expertNamesLabel = new ELabel(customComposite, SWT.WRAP);
		GridData expertNamesData = new GridData(SWT.CENTER, SWT.BOTTOM, false, true, 1, 1);
		expertNamesData.widthHint = 150;
		expertNamesLabel.setLayoutData(expertNamesData);
		
		// Placeholder text; during init, selectRoleTypeAction replaces it with the chosen names or
		// an empty string.
		expertNamesLabel.setText("张明");
		
		ELink selectExpertLabel = new ELink(customComposite, SWT.NONE);
		selectExpertLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/blue/search.png"));
		selectExpertLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectStepExpert();
			}
		});
		// Spans two rows so the link sits beside both the names label and the separator below it.
		selectExpertLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 2));
		
		selectExpertLabel.setText("选择专家");
		
		Label expertSeparator = new Label(customComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		expertSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		
		CLabel ruleLabel = new CLabel(formComposite, SWT.NONE);
		ruleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		ruleLabel.setText("入围规则：");
		
		Composite ruleContainer = new Composite(formComposite, SWT.NONE);
		ruleContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout ruleContainerLayout = new GridLayout(1, false);
		ruleContainerLayout.marginHeight = 0;
		ruleContainerLayout.marginWidth = 0;
		ruleContainer.setLayout(ruleContainerLayout);
		
		passTypeComposite = new Composite(ruleContainer, SWT.NONE);
		GridData passTypeData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		passTypeData.heightHint = 22;
		passTypeComposite.setLayoutData(passTypeData);
		GridLayout passTypeLayout = new GridLayout(3, false);
		passTypeLayout.marginHeight = 0;
		passTypeLayout.marginWidth = 0;
		passTypeComposite.setLayout(passTypeLayout);

		// The pass-rule radios have no listeners; their value matters only when saveNodeAction
		// reads it.
		passOneVetoButton = new Button(passTypeComposite, SWT.RADIO);
		passOneVetoButton.setData("passType", "00");
		passOneVetoButton.setSelection(true);
		passOneVetoButton.setText("一票否决");

		passMajorityButton = new Button(passTypeComposite, SWT.RADIO);
		passMajorityButton.setData("passType", "01");
		passMajorityButton.setText("少数服从多数");
		
		// Its click handler is attached in init because the help text needs the step name captured
		// there.
		passTypeHelpLabel = new ELabel(passTypeComposite, SWT.MULTI);
		passTypeHelpLabel.setText("");
		passTypeHelpLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/help.png"));

		CLabel memoLabel = new CLabel(formComposite, SWT.NONE);
		memoLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		memoLabel.setText("节点备注：");

		stepMemoText = new Text(formComposite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepMemoText.setTextLimit(100);

		new Label(container, SWT.NONE);
		
		footerLabel = new Label(topContainer, SWT.SEPARATOR |SWT.HORIZONTAL);
		footerLabel.setLayoutData(new GridData(SWT.FILL , SWT.CENTER, true, false, 3, 1));
		
		Composite buttonBar = new Composite(topContainer, SWT.NONE);
		buttonBar.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonBar.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		GridData buttonGridData = new GridData(SWT.CENTER, SWT.CENTER, true, false, 3, 1);
		buttonBar.setLayoutData(buttonGridData);
		GridLayout buttonBarLayout = new GridLayout(2, false);
		buttonBar.setLayout(buttonBarLayout);
		
		save_btn = new EButton(buttonBar, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gdSave = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gdSave.widthHint = 90;
		save_btn.setLayoutData(gdSave);
		save_btn.setText("保存");

		// saveNodeAction checks save_btn.getEnabled() itself, so a locked step is not saved
		// through this mouse listener.
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveNodeAction();
			}
		});
		
		EButton cancel_btn = new EButton(buttonBar, SWT.NONE);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));

		cancel_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		
		GridData gcCancel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gcCancel.widthHint = 90;
		cancel_btn.setLayoutData(gcCancel);
		cancel_btn.setText(I18N.getString("close"));
		
		// Must run last: init and the refresh it triggers touch formComposite, save_btn, the
		// radios and the labels created above.
		init();
		
		// Returns the inner container rather than topContainer, which also holds the footer and
		// button bar.
		return container;
	}

	/**
	 * 1.面板初始化操作
	 */
	private void init() {
		
		// Services are created per dialog, before any lookup below uses them.
		evaluationStepExpertService = new EvaluationStepExpertService();
		evaluationStepService = new EvaluationStepService();
		expertService = new ExpertService();
		
		isInEvaluation = false;
		
		String featureCheckName = "关联关系评审";

		// Create mode. The sort number follows the project's current maximum, so a project whose
		// highest sortNo is 3 gets 4.
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			
			evaluationStep.setStepName(featureCheckName);
			
			evaluationStep.setFilterType("01");// 过滤类型
			evaluationStep.setPassType("00");// 入围规则为一票否决权制
			evaluationStep.setRoleType("01");// 角色类型为专家组长
			evaluationStep.setStepStatus("00");// 评标步骤状态
			
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProject.getId());
			
			evaluationStep.setSortNo(maxSortNo + 1);// 排序号
			
			setTitle("新增评标步骤");
		}else {
			setTitle("修改评标步骤");
			
			// Status "02" makes the step read-only: both the whole form and the save button are
			// disabled.
			if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
				formComposite.setEnabled(false);
				save_btn.setEnabled(false);
				isInEvaluation = true;
			}else {
				// For any other status, the service decides whether expert assignment has already
				// happened.
				isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProject.getId(), evaluationStep.getId());
			}

			// Once experts are assigned, the role can no longer change, but the pass rule and memo
			// stay editable unless the status was "02".
			if (isInEvaluation) {
				roleTypeComposite.setEnabled(false);
			}
		}
		
		refreshEvaltionNodeForm();
		
		// The help text combines the supplier name, featureCheckName and the localized
		// "unqualified" word, and is built fresh on each click.
		passTypeHelpLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				StringBuilder helpSb = new StringBuilder();
				helpSb.append("    一票否决：");
				helpSb.append("存在一个专家对");
				helpSb.append(supplierName);
				helpSb.append(featureCheckName);
				helpSb.append(I18N.getString("unqualified"));
				helpSb.append("，则该");
				helpSb.append(supplierName);
				helpSb.append("不能入围下一评审环节；\r\n");
				helpSb.append("    少数服从多数：当对");
				helpSb.append(supplierName);
				helpSb.append("的");
				helpSb.append(featureCheckName);
				helpSb.append("结果出现不一致时，采用少数服从多数的原则！");
				MessageDialog.openInformation(getShell(), helpSb.toString());
			}
		});

		
	}
	
	/**
	 * 将节点数据填充至界面表单
	 */
	private void refreshEvaltionNodeForm() {
		// getObjString converts each step field to a string before it goes into a widget.
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		
		// 角色类型
		WidgetUtils.setRadioChecked(roleTypeComposite,ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
		// 入围规则
		WidgetUtils.setRadioChecked(passTypeComposite,ObjectUtils.getObjString(evaluationStep.getPassType()), "passType");
		
		// 刷新入围规则区域布局
		filterAction();

		// Stored experts are loaded only for a saved step whose role is "03". The existing list
		// object is reused and cleared instead of being replaced.
		if (StringUtils.isNotEmpty(evaluationStep.getId()) && ObjectUtils.equals(evaluationStep.getRoleType(), "03")) {
			List<Expert> expertList = evaluationStepExpertService.findUserIdByTenderIdAndStepId(tenderProject.getId(), evaluationStep.getId());
			if (stepExpertUserIdList == null) {
				stepExpertUserIdList = new ArrayList<String>();
			}else {
				stepExpertUserIdList.clear();
			}
			if (expertList != null) {
				for (Expert expert : expertList) {
					stepExpertUserIdList.add(expert.getUserId());
				}
			}
		}
		
		// Uses the stored role, so any value other than "03" hides the expert-name row.
		selectRoleTypeAction(evaluationStep.getRoleType());
	}
	
	/**
	 * 保存评标节点操作
	 */
	private void saveNodeAction() {
		// Guards against saving when the button is disabled for a step with status "02".
		if (save_btn.getEnabled()) {
			// Runs the input checks registered on the form composite and stops when a required
			// field fails.
			if (!ValidateUtils.checkInput(stepNameText.getParent())) {
				return;
			}
			
			// The service receives the current step id together with the name, so a duplicate-name
			// warning returns focus to the name field with the caret at the end.
			if (evaluationStepService.valEvaluationStepNameExist(tenderProject.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
				MessageDialog.openWarning(getShell(), new StringBuilder("评标步骤[").append(stepNameText.getText().trim()).append("]已经存在，请重新输入！").toString());
				stepNameText.setFocus();
				stepNameText.setSelection(stepNameText.getText().length());
				return;
			}

			evaluationStep.setStepName(stepNameText.getText().trim());// 节点名称
			evaluationStep.setStepType("22");// 节点类型
			evaluationStep.setStepMemo(stepMemoText.getText().trim());
			evaluationStep.setTenderId(tenderProject.getId());// 招标项目Id

			// Role and pass rule are taken from the checked radios, not from the step's existing
			// fields.
			evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));// 角色类型
			evaluationStep.setPassType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(passTypeComposite, "passType")));// 入围类型

			// Role "03" needs at least one chosen expert; a null or empty list blocks the save.
			if (ObjectUtils.equals(evaluationStep.getRoleType(), "03") && (stepExpertUserIdList == null || stepExpertUserIdList.size() == 0)) {
				MessageDialog.openWarning(getShell(), "请选择要指定的专家！");
				return;
			}
			
			// The returned step replaces the field; null means the save failed, and the callback
			// is then skipped.
			evaluationStep = evaluationStepService.saveTianYanEvaluationStep(evaluationStep, stepExpertUserIdList);
			
			if (evaluationStep != null) {
				if(callBack != null){
					callBack.callBackObject(evaluationStep);// 返回保存后的评标节点
				}
			}else {
				MessageDialog.openWarning(getShell(), stepNameText.getText()+"保存失败！");
			}
			
			// The shell closes after both a successful and a failed save, but not after a
			// validation return above.
			getShell().close();
		}
	}
	
	/**
	 * 窗口关闭事件
	 */
	private void cancelAction() {
		getShell().close();
	}
	
	/**
	 * 刷新入围规则区域布局
	 */
	private void filterAction() {
		// Lays out the pass-rule row, fixes its height hint to the preferred height (replacing the
		// initial 22), then lays out the parent and the form.
		passTypeComposite.layout();
		((GridData)passTypeComposite.getLayoutData()).heightHint = passTypeComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		passTypeComposite.getParent().layout();
		
		stepNameText.getParent().layout();
		
	}

	/**
	 * Role "03" shows the name row; for example, with picked ids [u2, u1] and project experts
	 * A(u1) then B(u2), the label reads "A；B", following getExpertList order rather than pick
	 * order. Experts without a user object are skipped. Any other role hides the row and collapses
	 * it to height 0. Both branches finish by laying out the form.
	 */
	private void selectRoleTypeAction(String roleType) {
		if (ObjectUtils.equals(roleType, "03")) {
			StringBuilder memberName = new StringBuilder("");
			
			// Names are resolved only when experts are selected; otherwise the label is left empty.
			if (stepExpertUserIdList != null && stepExpertUserIdList.size() > 0) {
				List<Expert> expertList = expertService.getExpertList(tenderProject.getId(), null);
				
				if (expertList != null && expertList.size() > 0) {
					int memberCount = 0;
					for (Expert expert : expertList) {
						if (stepExpertUserIdList != null && expert.getUser() != null && stepExpertUserIdList.contains(expert.getUserId())) {
							if (memberCount > 0) {
								memberName.append("；");
							}
							memberName.append(ObjectUtils.getObjString(expert.getUser().getUserName()));
							memberCount++;
						}
					}
				}
			}
			
			expertNamesLabel.setText(memberName.toString());

			customComposite.layout();
			
			// Children are made visible and the height hint is set to the row's preferred size so
			// the wrapped names fit.
			for (Control control : customComposite.getChildren()) {
				control.setVisible(true);
			}
			
			((GridData)customComposite.getLayoutData()).heightHint = customComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		}else {
			for (Control control : customComposite.getChildren()) {
				control.setVisible(false);
			}
			
			((GridData)customComposite.getLayoutData()).heightHint = 0;
		}
		
		formComposite.layout();
	}
	
	/**
	 * 选择评标专家列表
	 */
	private void selectStepExpert() {
		// Each stored id is looked up to preselect experts in the picker, and ids with no matching
		// expert are dropped. The call does nothing while isInEvaluation is true.
		if (!isInEvaluation) {
			List<Expert> expertList = new ArrayList<Expert>();
			if (stepExpertUserIdList != null && stepExpertUserIdList.size() > 0) {
				for (String userId : stepExpertUserIdList) {
					Expert expert = expertService.getExpert(tenderProject.getId(), userId);
					if (expert != null) {
						expertList.add(expert);
					}
				}
			}
			SelectStepExpertDialog dialog = new SelectStepExpertDialog(getShell(), tenderProject.getId(), expertList, new SelectExpertListener() {
				@Override
				public void setExpertList(List<Expert> expertList) {
					// A null or empty pick leaves the earlier list and label unchanged.
					if (expertList != null && expertList.size() > 0) {
						List<String> userIdList = new ArrayList<String>();
						for (Expert expert : expertList) {
							userIdList.add(expert.getUserId());
						}
						// Replaces the id list and then redraws the name row in "03" mode; the
						// radio selection itself is not changed here.
						stepExpertUserIdList = userIdList;
						
						selectRoleTypeAction("03");
					} else {
						return;
					}
				}
			});
			dialog.open();
		}
	}

	/**
	 * Receives the saved step from saveNodeAction; it must be set before the user saves, or the
	 * result is not passed on.
	 */
	public CallBack getCallBack() {
		return callBack;
	}
	
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	/**
	 * Fixed initial size in pixels: 655 wide and 466 high.
	 */
	protected Point getInitialSize() {
		return new Point(655, 466);
	}
	
}
