/*
 * Builds a form for creating or editing one business-review evaluation step of a tender project,
 * with a step name, the expert role that runs it and a memo. The constructor stores the project
 * and an optional existing step. createDialogArea lays out the widgets and then calls init, which
 * fills them from the step or from defaults and locks the form when the step's status forbids
 * edits. Clicking save runs saveAction, which copies the fields into the step, inserts it when it
 * has no id or else updates only name, memo and role, reports the outcome, passes the step to the
 * registered callback and closes.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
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
 * <p>
 * Title: 商务评审步骤配置Dialog
 * </p>
 * 
 */
public class BusinessEvaluationStepDialog extends EDialog {
	/**
	 * 功能:角色类型单选按钮的数据键
	 */
	private final String ROLE_TYPE = "roleType";

	/**
	 * 功能:评标步骤业务接口类
	 */
	private final EvaluationStepService evaluationStepService = new EvaluationStepService();

	/**
	 * 功能:商务评审步骤定义名称
	 */
	private Text stepNameText;

	/**
	 * 功能:标段项目
	 */
	private TenderProjectEntity tenderProject;

	/**
	 * 功能:商务评审步骤定义
	 */
	private EvaluationStep evaluationStep;

	/**
	 * 功能:角色类型
	 */
	private Composite roleTypeCpe;

	/**
	 * 功能:商务评审步骤定义备注
	 */
	private Text stepMemoText;

	/**
	 * 功能:保存按钮
	 */
	private EButton save_btn;

	/**
	 * 功能:回调方法
	 */
	private CallBack callBack;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public BusinessEvaluationStepDialog(Shell parentShell,TenderProjectEntity tenderProject, EvaluationStep evaluationStep) {
		// A null evaluationStep puts the dialog in create mode. A non-null one is edited in place,
		// so the caller's object is changed by a save.
		super(parentShell);
		LogUtils.logClass(BusinessEvaluationStepDialog.class);
		setOperator(SWT.CLOSE | SWT.MAX);
		this.tenderProject=tenderProject;
		this.evaluationStep=evaluationStep;
	}


	/**
	 * Stacks three regions in a zero-margin topContainer: the padded form container, a separator
	 * line and the button bar. It returns the padded container rather than topContainer.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		topContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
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
		// 消息提示
		Tips tipsLabel = new Tips(container, SWT.WRAP);
		tipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		tipsLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",EvaluationStepEnum.getEvaluationStepIco("11")));
		tipsLabel.setText("评标时根据评标办法对商务指标进行评审并自动计算得分！");
		tipsLabel.setSurroundColor(ColorConstants.SKIN_BG);
		// 填写区域
		Composite composite = new Composite(container, SWT.NONE);
		// Two columns: right-aligned labels on the left, input controls filling the right.
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		Label step_name = new Label(composite, SWT.NONE);
		step_name.setAlignment(SWT.RIGHT);
		step_name.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		step_name.setText("步骤名称：");
		Composite stepNameContainer = new Composite(composite, SWT.NONE);
		stepNameContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_stepNameContainer = new GridLayout(1, false);
		gl_stepNameContainer.marginWidth = 0;
		gl_stepNameContainer.verticalSpacing=1;
		gl_stepNameContainer.marginHeight = 0;
		stepNameContainer.setLayout(gl_stepNameContainer);
		// 步骤名称
		stepNameText = new Text(stepNameContainer, SWT.NONE);
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener("请输入评标步骤名称"));
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText,new String[] {"评标步骤名称不能为空！"}));
		stepNameText.setTextLimit(20);
		ESepator stepNameSeparator = new ESepator(stepNameContainer, SWT.NONE);
		stepNameSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stepNameSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Label roleTypeLabel = new Label(composite, SWT.NONE);
		roleTypeLabel.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		roleTypeLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		roleTypeLabel.setText("评标专家：");

		roleTypeCpe = new Composite(composite, SWT.NONE);
		roleTypeCpe.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Two columns, so both role radio buttons sit side by side in one row.
		GridLayout gl_roleTypeComposite = new GridLayout(2, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeCpe.setLayout(gl_roleTypeComposite);
		//专家组长
		Button expertLeaderBtn = new Button(roleTypeCpe, SWT.RADIO);
		expertLeaderBtn.setText("专家组长");
		expertLeaderBtn.setData(ROLE_TYPE, "01");
		
		Button operatorBtn = new Button(roleTypeCpe, SWT.RADIO);
		operatorBtn.setData(ROLE_TYPE, "02");
		operatorBtn.setText("项目经理");
		// 备注
		Label memoLabel = new Label(composite, SWT.NONE);
		// The label also grabs spare vertical space, so the memo row absorbs the extra height when
		// the dialog is resized or maximised.
		memoLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		memoLabel.setText("备      注：");
		stepMemoText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		stepMemoText.setTextLimit(100);
		// 划线
		ESepator but_sep = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		// 按钮区域
		Composite buttonContainer = new Composite(topContainer, SWT.NONE);
		buttonContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonContainer.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/fill_bg.png"));
		buttonContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_buttonContainer = new GridLayout(2, false);
		buttonContainer.setLayout(gl_buttonContainer);

		// 保存修改按钮
		save_btn = new EButton(buttonContainer, SWT.NONE);
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveAction();
			}
		});
		// The save button is right-aligned and takes the spare width, which pushes both 90-pixel
		// buttons to the right edge with close after save.
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/blue/save.png"));
		save_btn.setText(Messages.Button_save);

		// 关闭按钮
		EButton cancel_btn = new EButton(buttonContainer, SWT.NONE);
		cancel_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		GridData gd_button = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_button.widthHint = 90;
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons","icons/btn/blue/close.png"));
		cancel_btn.setText(Messages.Button_close);
		// init must run last because it writes into stepNameText, roleTypeCpe, stepMemoText and
		// save_btn, which are created above.
		init();
		return container;
	}

	/**
	 * In create mode the name defaults to 商务评审, the expert-leader radio (code 01) is checked and
	 * the memo stays empty. In edit mode the stored name, role and memo are loaded.
	 */
	private void init() {
		if(evaluationStep == null) {
			setTitle("新增评标步骤");
			stepNameText.setText("商务评审");
			WidgetUtils.setRadioChecked(roleTypeCpe, "01", ROLE_TYPE);
		} else {
			setTitle("修改评标步骤");
			stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
			WidgetUtils.setRadioChecked(roleTypeCpe, evaluationStep.getRoleType(), ROLE_TYPE);
			stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
			String stepStatus=evaluationStep.getStepStatus();
			//启用且未使用的评标步骤才可修改
			boolean enabled = true;
			// Status 01 or 02 disables name, memo and save, so the step is shown read-only. Any
			// other status, including null, leaves the form editable. The role radios are not
			// disabled, but without save a change to them cannot be stored.
			if("01".equals(stepStatus)){
				//禁用
				enabled = false;
			}else if("02".equals(stepStatus)){
				//已使用
				enabled = false;
			}
			stepNameText.setEnabled(enabled);
			stepMemoText.setEnabled(enabled);
			save_btn.setEnabled(enabled);
		}
	}


	/**
	 * 保存操作
	 */
	private void saveAction() {
		// Only a brand-new step gets its tender id, step type, filter type and initial status
		// here. An existing step keeps whatever values it already had.
		if(evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			evaluationStep.setTenderId(tenderProject.getId());
			evaluationStep.setStepType("11");//商务评审类型
			evaluationStep.setFilterType("01");//固定环节
			evaluationStep.setStepStatus("00");//未使用
		}
		evaluationStep.setStepName(stepNameText.getText().trim());
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		// The role comes from the checked radio's ROLE_TYPE data, so it is 01 or 02 depending on
		// the button chosen.
		evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeCpe, ROLE_TYPE)));
		boolean successCount;
		// A null id selects insert with a fresh UUID. Otherwise only stepName, stepMemo and
		// roleType are passed for update, leaving type, filter and status as stored.
		if(evaluationStep.getId()==null){
			evaluationStep.setId(UuidUtils.getUUID());
			successCount = evaluationStepService.insert(evaluationStep);
		}else{
			successCount = evaluationStepService.updateAssignProperty(evaluationStep,new String[] {"stepName","stepMemo","roleType"});	
		}
		// 判断操作结果
		if(!successCount) {
			// 操作失败
			MessageDialog.openError(getShell(), "保存评标步骤失败！");
			// On failure the dialog stays open with the entered values so the user can save again.
			return;
		}
		// 操作成功
		MessageDialog.openShortMessage("保存评标步骤成功！");
		// setCallBack must have been called before this point, since the success path invokes the
		// callback without a check.
		callBack.callBackObject(evaluationStep);
		close();
	}
	
	public CallBack getCallBack() {
		return callBack;
	}
	
	/**
	 * Register this before opening the dialog. It receives the saved step after a successful save.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	
	@Override
	protected Point getInitialSize() {
		// The dialog opens at 550 by 400 pixels.
		return new Point(550, 400);
	}
}
