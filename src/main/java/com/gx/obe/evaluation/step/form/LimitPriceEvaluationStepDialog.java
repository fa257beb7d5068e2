/*
 * A modal dialog that creates or edits one evaluation step of the bid-limit-price kind for a
 * tender project, and also writes the project's bid price limit. The constructor stores the
 * project and an optional existing step. createDialogArea builds the form and ends by calling
 * init, which loads the project rule for the price unit, fills the fields, and either seeds a new
 * step or loads the existing one and locks controls by its status. Saving validates the input,
 * writes the limit onto the project, fills and saves the step, hands the result to the registered
 * callback and closes the shell.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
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
 * 投标限价步骤设置界面
 */
public class LimitPriceEvaluationStepDialog extends EDialog {

	/**
	 * Required field, limited to 20 characters; the trimmed text becomes the step name and is
	 * checked for uniqueness within the tender on save.
	 */
	private Text stepNameText;
	/**
	 * Holds radio buttons tagged with "roleType" data; WidgetUtils reads and writes the selection
	 * through that key, and setEnabledStatus disables it for step status "01" or "02".
	 */
	private Composite roleTypeComposite;
	private Composite composite;
	private Composite finalistRuleCompose;
	private EButton save_btn;
	private Text stepMemoText;

	/**
	 * Receives the saved step after saving; must be set through setCallBack before the user
	 * presses save.
	 */
	private CallBack callBack;

	/**
	 * Shows the project's stored limit formatted in the rule's price unit, and is parsed back with
	 * that same unit on save.
	 */
	private Text bidPriceLimitText;

	/**
	 * Used for the max sort number in create mode, the duplicate-name check and the final save.
	 */
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * Created in init rather than the constructor, so it stays null until createDialogArea has
	 * run.
	 */
	private ProjectRuleService projectRuleService;
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * Null means create mode; init replaces it with a freshly seeded step, and save replaces it
	 * with the object the service returns.
	 */
	private EvaluationStep evaluationStep; // 评审步骤
	private Button isShowLimitPriceBut;
	private Button isShowBidPriceBut;
	private Label unitLabel;
	/**
	 * Never null after init, because a blank entity is used when the project has no stored rule;
	 * its default price unit drives the unit label, the formatting and the parsing.
	 */
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	/**
	 * Its text is set first in createDialogArea and then replaced in init with the
	 * supplier-specific message.
	 */
	private Tips tips;
	private TenderProjectService tenderProjectServices;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public LimitPriceEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(LimitPriceEvaluationStepDialog.class);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		// Used only on save, to write the bid limit field back to the project.
		this.tenderProjectServices=new TenderProjectService();
		
		// Provisional title; init overwrites it with either the create or the edit title.
		setTitle(Messages.Step_step);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Zero margins and spacing on the outer grid let the separator and button bar span the
		// full dialog width, while the form sits in an inner container with 10-pixel margins.
		Composite topContainer = (Composite) super.createDialogArea(parent);
		GridLayout gl_topContainer = new GridLayout(1, false);
		gl_topContainer.verticalSpacing = 0;
		gl_topContainer.horizontalSpacing = 0;
		gl_topContainer.marginHeight = 0;
		gl_topContainer.marginWidth = 0;
		topContainer.setLayout(gl_topContainer);

		Composite container = new Composite(topContainer, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		setOperator(1088);

		tips = new Tips(container, SWT.WRAP);
		tips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		tips.setText(Messages.Tips_SetBidLimitPrice);
		// The icon is looked up by step type code "08", the same code save assigns as the step
		// type.
		tips.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("08")));
		tips.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));

		composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);

		// 评审步骤名称...................................................................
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
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		// The required-field message is built by inserting the field name into Tips_required.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
		stepNameText.setTextLimit(20);
		// Default name for create mode; in edit mode init overwrites it with the stored name.
		stepNameText.setText(Messages.Step_limitPrice);

		ESepator stepNameSeparator = new ESepator(stepNameComposite, SWT.NONE);
		stepNameSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stepNameSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		// 角色类型...................................................................
		Label evalExpertLabel = new Label(composite, SWT.NONE);
		evalExpertLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		evalExpertLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		evalExpertLabel.setText(Messages.EvalExpert + "：");

		Composite composite_5 = new Composite(composite, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.marginHeight = 0;
		gl_composite_5.marginWidth = 0;
		gl_composite_5.verticalSpacing = 0;
		composite_5.setLayout(gl_composite_5);

		roleTypeComposite = new Composite(composite_5, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_roleTypeComposite = new GridLayout(3, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeComposite.setLayout(gl_roleTypeComposite);

		Button allExpertButton = new Button(roleTypeComposite, SWT.RADIO);
		// WidgetUtils matches these "roleType" values; "01" is preselected, which agrees with the
		// role seeded for new steps.
		allExpertButton.setData("roleType", "01");
		allExpertButton.setText(Messages.ExpertLeader);
		allExpertButton.setSelection(true);

		Button operatorExpertButton = new Button(roleTypeComposite, SWT.RADIO);
		operatorExpertButton.setData("roleType", "02");
		operatorExpertButton.setText(Messages.ProjectManager);

		// 投标报价设置....................................................................
		Label evaluationSetLabel = new Label(composite, SWT.NONE);
		evaluationSetLabel.setText(Messages.EvaluationSet + "：");

		Composite showPriceComposite = new Composite(composite, SWT.NONE);
		showPriceComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_showPriceComposite = new GridLayout(2, false);
		gl_showPriceComposite.verticalSpacing = 0;
		gl_showPriceComposite.marginHeight = 0;
		gl_showPriceComposite.marginWidth = 0;
		showPriceComposite.setLayout(gl_showPriceComposite);
		
		// Both checkboxes start unchecked for a new step; in edit mode init sets them from the
		// step's stored parameters.
		isShowLimitPriceBut = new Button(showPriceComposite, SWT.CHECK);
		isShowLimitPriceBut.setText(Messages.ShowLimitPrice);

		isShowBidPriceBut = new Button(showPriceComposite, SWT.CHECK);
		isShowBidPriceBut.setText(Messages.ShowBidPrice);

		// 投标限价...................................................................
		Label tenderLimitLabel = new Label(composite, SWT.NONE);
		tenderLimitLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		tenderLimitLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		tenderLimitLabel.setText(Messages.TenderLimit + "：");

		finalistRuleCompose = new Composite(composite, SWT.NONE);
		finalistRuleCompose.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_finalistRuleCompose = new GridLayout(2, false);
		gl_finalistRuleCompose.verticalSpacing = 1;
		gl_finalistRuleCompose.marginHeight = 0;
		gl_finalistRuleCompose.horizontalSpacing = 0;
		gl_finalistRuleCompose.marginWidth = 0;
		finalistRuleCompose.setLayout(gl_finalistRuleCompose);

		bidPriceLimitText = new Text(finalistRuleCompose, SWT.BORDER);
		bidPriceLimitText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		GridData gd_bidPriceLimitText = new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1);
		gd_bidPriceLimitText.widthHint = 100;
		bidPriceLimitText.setLayoutData(gd_bidPriceLimitText);
		bidPriceLimitText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.BidPrice) }));
		bidPriceLimitText.setTextLimit(20);
		
		unitLabel = new Label(finalistRuleCompose, SWT.NONE);
		unitLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		unitLabel.setText(Messages.Money_yuan);

		// 备注...................................................................
		Label nodeNoteLabel = new Label(composite, SWT.NONE);
		nodeNoteLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		nodeNoteLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		nodeNoteLabel.setText(Messages.NodeNote + "：");

		// The memo is optional and capped at 100 characters; it is saved trimmed.
		stepMemoText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepMemoText.setTextLimit(100);

		// Added to topContainer rather than container, so the separator and buttons sit outside
		// the form's margins.
		ESepator buttonSeparator = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		buttonSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		buttonSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite buttonComposite = new Composite(topContainer, SWT.NONE);
		buttonComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_buttonComposite = new GridLayout(2, false);
		buttonComposite.setLayout(gl_buttonComposite);

		save_btn = new EButton(buttonComposite, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData saveGridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		saveGridData.widthHint = 90;
		save_btn.setLayoutData(saveGridData);
		save_btn.setText(Messages.Button_save);
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Runs on mouse release; saveEvaluationStepAction checks the button's enabled
				// state itself, so a locked dialog does nothing here.
				saveEvaluationStepAction();
			}
		});

		EButton cancelBtn = new EButton(buttonComposite, SWT.NONE);
		cancelBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancelBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		GridData cancelGridData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		cancelGridData.widthHint = 90;
		cancelBtn.setLayoutData(cancelGridData);
		cancelBtn.setText(Messages.Button_close);

		// Must run after every widget exists, because init writes into the text fields,
		// checkboxes, label and radio group.
		init();

		return container;
	}
	/**
	 * 数据初始化
	 */
	private void init() {
		projectRuleService = new ProjectRuleService();
		
		// The supplier wording depends on the project's tender type and is spliced between the two
		// message parts.
		String supplierName = I18N.getString("supplierName",tenderProjectEntity.getTenderType());
		tips.setText(Messages.Tips_ForExceedingLimitPrice + supplierName + Messages.Tips_RejectBid);
		
		// A missing rule is replaced by an empty entity so that getPriceUnitUseDefault can still
		// be called below.
		tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());
		if(tenderProjectRuleEntity==null){
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		unitLabel.setText(tenderProjectRuleEntity.getPriceUnitUseDefault());
		// The stored limit is formatted in the same unit as the label and save parsing before it is shown.
		bidPriceLimitText.setText(MoneyUtils.getMoneyFormatByUnit(tenderProjectEntity.getBidPriceLimit(),tenderProjectRuleEntity.getPriceUnitUseDefault()));
		// Create mode seeds filter type "01", pass type "00", role type "01" and status "00", and
		// appends the step after the existing ones: if the highest sort number is 3, the new step
		// gets 4.
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			evaluationStep.setFilterType("01");
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("01");
			evaluationStep.setStepStatus("00");
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo + 1);
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));

		} else {
			stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
			stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
			
			// Reads the parameters under the same keys that save writes them to, cast to Boolean
			// for the checkboxes.
			isShowLimitPriceBut.setSelection((Boolean) evaluationStep.getEvaluationParamByKey("IS_SHOW_LIMIT_PRICE",Boolean.class));//是否展示投标限价
			isShowBidPriceBut.setSelection((Boolean) evaluationStep.getEvaluationParamByKey("IS_SHOW_BID_PRICE",Boolean.class));//是否展示投标报价

			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			// Only called in edit mode, since a newly seeded step has status "00" and is never
			// locked.
			setEnabledStatus();
		}
		// Runs in both modes and checks the radio whose "roleType" data equals the step's role;
		// for example, role "02" selects the project-manager button.
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
	}

	/**
	 * 根据评审情况设置可用状态
	 */
	private void setEnabledStatus() {
		// Status "01" only locks the role choice; name, memo, checkboxes and limit stay editable
		// and savable.
		if ("01".equals(evaluationStep.getStepStatus())) { // 锁定专家类型

			roleTypeComposite.setEnabled(false);

		} else if ("02".equals(evaluationStep.getStepStatus())) { // 不能修改

			// Status "02" disables the role, both checkboxes, the limit field and the save button;
			// name and memo remain typeable, but the disabled save button stops them from being
			// saved.
			roleTypeComposite.setEnabled(false);
			isShowLimitPriceBut.setEnabled(false);
			isShowBidPriceBut.setEnabled(false);
			bidPriceLimitText.setEnabled(false);
			save_btn.setEnabled(false);
		}
	}
	/**
	 * 保存步骤动作
	 */
	private void saveEvaluationStepAction() {
		// The whole save is skipped while the button is disabled, which setEnabledStatus does for
		// status "02".
		if (save_btn.getEnabled()) {
			// The name's composite is validated first and then the limit's; the first failure
			// stops the save before any service call.
			if (!ValidateUtils.checkInput(stepNameText.getParent())) {
				return;
			}
			if (!ValidateUtils.checkInput(bidPriceLimitText.getParent())) {
				return;
			}

			// Checks the trimmed name against the tender's steps, passing this step's id; on a
			// match it warns, refocuses the name field and moves the caret to the end of the text.
			if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
				MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);
				stepNameText.setFocus();
				stepNameText.setSelection(stepNameText.getText().length());
				return;
			}

			// 合法性校验
			BigDecimal bidPriceLimit = MoneyUtils.getMoneyFromText(bidPriceLimitText.getText().trim(), tenderProjectRuleEntity.getPriceUnitUseDefault());
			if(bidPriceLimit==null){
				MessageDialog.openError(getShell(), Messages.Tips_ReWriteLimitPrice);
				bidPriceLimitText.setText("");
				bidPriceLimitText.setFocus();
				return;
			}
			
			// The project's limit is written before the step is saved, updating only the id and
			// bidPriceLimit properties.
			tenderProjectEntity.setBidPriceLimit(bidPriceLimit);
			tenderProjectServices.updateAssignProperty(tenderProjectEntity, new String[]{"id","bidPriceLimit"});
			
			evaluationStep.setStepName(stepNameText.getText().trim());
			// Type "08" is the same code used above to pick the tips icon.
			evaluationStep.setStepType("08"); //步骤类型见 EvaluationStepEnum
			evaluationStep.setStepMemo(stepMemoText.getText().trim());
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
			// Overrides the filter type "01" seeded in create mode with "00", and sets the
			// evaluation bid type to "03".
			evaluationStep.setFilterType("00");
			evaluationStep.setEvalBidType("03");
			
			// Stored under the keys that init reads back in edit mode.
			evaluationStep.setEvaluationParam("IS_SHOW_LIMIT_PRICE",isShowLimitPriceBut.getSelection());
			evaluationStep.setEvaluationParam("IS_SHOW_BID_PRICE",isShowBidPriceBut.getSelection());
			
			// The field is reassigned to the returned step, so later use of the dialog sees the
			// saved object.
			evaluationStep = evaluationStepService.saveEvaluationStep(evaluationStep);
			if (evaluationStep != null && callBack != null) {
				callBack.callBackObject(evaluationStep);
			} else {
				MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
			}
			// The shell closes once this point is reached, whether the callback ran or the failure
			// warning was shown.
			getShell().close();
		}
	}
	/**
	 * 取消动作
	 */
	private void cancelAction() {
		// Closes without writing anything to the project or the step.
		getShell().close();
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting size of 600 by 400 pixels, regardless of the form's content.
		return new Point(600, 400);
	}

}
