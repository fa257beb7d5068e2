/*
 * Builds a form for creating or editing a business-veto evaluation step, with a step name, a memo
 * and an explanatory tip worded for the project's tender type. It follows the same flow as the
 * business dialog: createDialogArea builds the widgets and calls init, and the save button runs
 * saveAction, which inserts or updates, reports, calls the callback and closes. There is no role
 * choice here. A new step is fixed to role 00 and pass type 01, and an update writes only name and
 * memo. tenderProject must be non-null in both modes because init reads its tender type.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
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
 * <p>商务否决评审步骤配置Dialog</p>
 * 
 */
public class BusinessVetoEvaluationStepDialog extends EDialog {

	/**
	 * 功能:评标步骤业务接口类
	 */
	private final EvaluationStepService evaluationStepService = new EvaluationStepService();
	
	/**
	 * 功能:合格
	 */
	private final String EVAL_ACCESSMENT_YES = "合格";
	
	/**
	 * 功能:不合格
	 */
	private final String EVAL_ACCESSMENT_NO = "不合格";
	
	/**
	 * 功能:标段项目
	 */
	private TenderProjectEntity tenderProject;
	
	/**
	 * 功能:商务否决评审步骤定义
	 */
	private EvaluationStep evaluationStep;

	/**
	 * 功能:商务否决评审步骤定义名称
	 */
	private Text stepNameText;

	/**
	 * 功能:商务否决评审步骤定义备注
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
	 * 功能:评标提示
	 */
	private Tips messageTips;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public BusinessVetoEvaluationStepDialog(Shell parentShell,TenderProjectEntity tenderProject, EvaluationStep evaluationStep) {
		// A null evaluationStep means create mode. A non-null one is modified in place by a
		// successful save.
		super(parentShell);
		LogUtils.logClass(BusinessVetoEvaluationStepDialog.class);
		setOperator(SWT.CLOSE | SWT.MAX);
		this.tenderProject=tenderProject;
		this.evaluationStep=evaluationStep;
	}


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
		messageTips = new Tips(container, SWT.WRAP);
		messageTips.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		messageTips.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons",EvaluationStepEnum.getEvaluationStepIco("11")));
		messageTips.setSurroundColor(ColorConstants.SKIN_BG);

		// 填写区域
		Composite composite = new Composite(container, SWT.NONE);
		// Two columns: right-aligned labels on the left, inputs on the right.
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
		// The field paints a hint while empty and has a required-value verify listener. It is
		// limited to 20 characters.
		stepNameText.addPaintListener(new TextHintListener("请输入评标步骤名称"));
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText,new String[] {"评标步骤名称不能为空！"}));
		stepNameText.setTextLimit(20);
		ESepator stepNameSeparator = new ESepator(stepNameContainer, SWT.NONE);
		stepNameSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		stepNameSeparator.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		// 备注
		Label memoLabel = new Label(composite, SWT.NONE);
		// The label grabs vertical space, so extra height goes to the memo row.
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
		// Save takes the spare width and aligns right, so both 90-pixel buttons end up at the
		// right edge.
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
		// init comes last because it fills messageTips, the text fields and save_btn created
		// above.
		init();
		return container;
	}

	private void init() {
		// The bidder term is looked up per tender type, so the tip uses the wording that fits this
		// project.
		String supplierName=I18N.getString("supplierName", tenderProject.getTenderType());
		// With a looked-up term X, the tip reads 评标时针对X选择“合格”或“不合格”，不合格的X将否决其投标，不能入围下一评标环节！ This
		// puts X twice, and the two assessment constants in their fixed order.
		messageTips.setText(new StringBuilder("评标时针对").append(supplierName).append("选择“").append(EVAL_ACCESSMENT_YES).append("”或“").append(EVAL_ACCESSMENT_NO).append("”，")
				.append(EVAL_ACCESSMENT_NO).append("的").append(supplierName).append("将否决其投标，不能入围下一评标环节！").toString());
		// Create mode only sets the default name 商务否决评审. The memo starts empty.
		if(evaluationStep == null) {
			setTitle("新增评标步骤");
			stepNameText.setText("商务否决评审");
		} else {
			setTitle("修改评标步骤");
			stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
			stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
			String stepStatus=evaluationStep.getStepStatus();
			boolean enabled=true;
			// Status 01 or 02 disables name, memo and save, so the step can be viewed but not
			// saved. Any other status, null included, keeps it editable.
			if("01".equals(stepStatus)){
				enabled=false;//禁用
			}else if("02".equals(stepStatus)){
				enabled=false;//已使用
			}
			stepNameText.setEnabled(enabled);
			stepMemoText.setEnabled(enabled);
			save_btn.setEnabled(enabled);
		}
	}


	/**
	 * 保存评标步骤
	 */
	private void saveAction() {
		// These fixed values are set only when the step is new. An existing step keeps its stored
		// type, filter, pass type, status and role.
		if(evaluationStep == null) {
			// 添加
			evaluationStep = new EvaluationStep();
			evaluationStep.setTenderId(tenderProject.getId());
			evaluationStep.setStepType("18");//商务否决环节
			evaluationStep.setFilterType("01");//固定环节
			evaluationStep.setPassType("01");//直接下一步
			evaluationStep.setStepStatus("00");//未使用
			evaluationStep.setRoleType("00");//全体专家
		}
		evaluationStep.setStepName(stepNameText.getText().trim());
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		boolean isSuccess;
		// No id means insert with a fresh UUID. Otherwise only stepName and stepMemo are passed
		// for update, since nothing else on this form can change.
		if(evaluationStep.getId()==null){
			evaluationStep.setId(UuidUtils.getUUID());
			isSuccess = evaluationStepService.insert(evaluationStep);
		}else{
			isSuccess = evaluationStepService.updateAssignProperty(evaluationStep,new String[] {"stepName","stepMemo"});	
		}
		// 判断操作结果
		if(!isSuccess) {
			// 操作失败
			MessageDialog.openError(getShell(), "保存评标步骤失败！");
			// The dialog remains open after a failed save, with the user's input intact.
			return;
		}
		// 操作成功
		MessageDialog.openShortMessage("保存评标步骤成功！");
		// The callback must have been registered through setCallBack first, because it is called
		// here unconditionally.
		callBack.callBackObject(evaluationStep);
		close();
	}
	
	public CallBack getCallBack() {
		return callBack;
	}
	
	/**
	 * Set this before opening the dialog. It receives the step object after a successful save.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	
	@Override
	protected Point getInitialSize() {
		// Same fixed starting size as the business dialog: 550 by 400 pixels.
		return new Point(550, 400);
	}
}
