/*
 * Shows a dialog that creates or edits one evaluation step of a tender project, with a name, a
 * role-type radio choice and a memo. The constructor only stores the project and the step.
 * createDialogArea builds the widgets and then calls init, which either fills a new step with
 * defaults or works out whether the existing step is already in evaluation.
 * refreshEvaluationStepForm copies the step into the widgets and locks them when it is in
 * evaluation. The save button validates the name, checks it is unique through
 * EvaluationStepService, saves, hands the result to the optional callback and closes.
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
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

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

public class EditPriceStepDialog extends EDialog {
	/**
	 * Each dialog builds its own service instance, used for the in-evaluation check, the
	 * name-uniqueness check and the save.
	 */
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private Text stepNameText;
	private Composite roleTypeComposite;
	private Text stepMemoText;
	private EButton save_btn;
	/**********************基本参数******************************/
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * Null from the caller means create mode; init then replaces it with a new step, and a
	 * successful save replaces it with the object the service returns.
	 */
	private EvaluationStep evaluationStep;
	private CallBack callBack;// 回调
	/**
	 * Decides whether the name, role, memo and save button are enabled; it is only set in edit
	 * mode.
	 */
	private boolean isInEvaluation = false;// 跟随的评标步骤是否在评标中
	/**********************基本参数******************************/

	/**
	 * 初始化EditPriceStepDialog
	 * 
	 * @param parentShell
	 */
	public EditPriceStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(EditPriceStepDialog.class);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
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
		// Limits the window's title-bar operations to close and maximize.
		setOperator(SWT.CLOSE|SWT.MAX);

		Tips label_6 = new Tips(container, SWT.WRAP);
		label_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		label_6.setText("");
		label_6.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("06")));
		label_6.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));

		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Fixes the preferred width of the two-column form so labels and inputs keep a stable
		// width when the dialog opens.
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);

		Label step_name = new Label(composite, SWT.NONE);
		step_name.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		step_name.setAlignment(SWT.RIGHT);
		step_name.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		step_name.setText(Messages.StepName+": ");

		Composite composite_2 = new Composite(composite, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginWidth = 0;
		gl_composite_2.verticalSpacing = 1;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);

		stepNameText = new Text(composite_2, SWT.NONE);
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		// Marks the name as required so the ValidateUtils.checkInput call in
		// saveEvaluationStepAction can reject an empty name.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
		// Names are capped at 20 characters here; the memo below is capped at 100.
		stepNameText.setTextLimit(20);
		stepNameText.setText(Messages.Step_price);

		ESepator label = new ESepator(composite_2, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_1.setText(Messages.EvaluationMembers+"：");

		Composite composite_7 = new Composite(composite, SWT.NONE);
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_7 = new GridLayout(1, false);
		gl_composite_7.marginHeight = 0;
		gl_composite_7.marginWidth = 0;
		gl_composite_7.verticalSpacing = 0;
		composite_7.setLayout(gl_composite_7);

		roleTypeComposite = new Composite(composite_7, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_roleTypeComposite = new GridLayout(2, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeComposite.setLayout(gl_roleTypeComposite);

		Button all_expert = new Button(roleTypeComposite, SWT.RADIO);
		all_expert.setSelection(true);
		all_expert.setText(Messages.ExpertLeader);
		// The "roleType" data value on each radio is what WidgetUtils matches when selecting a
		// radio from the step and reads back when saving, so these codes must match the step's
		// role-type values.
		all_expert.setData("roleType", "01");

		Button operator_expert = new Button(roleTypeComposite, SWT.RADIO);
		operator_expert.setData("roleType", "02");
		operator_expert.setText(Messages.ProjectManager);

		Label label_5 = new Label(composite, SWT.NONE);
		label_5.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		label_5.setText(Messages.Note+": ");

		stepMemoText = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepMemoText.setTextLimit(100);

		// Added to topContainer, not container, so the separator and button bar sit outside the
		// 10-pixel form margins.
		ESepator but_sep = new ESepator(topContainer, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite composite_1 = new Composite(topContainer, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);

		save_btn = new EButton(composite_1, SWT.NONE);
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveEvaluationStepAction();
			}
		});
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));

		EButton cancel_btn = new EButton(composite_1, SWT.NONE);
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
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		// Must run after every widget above exists, because init ends in
		// refreshEvaluationStepForm, which writes to the texts, the radios and save_btn.
		init();
		return container;
	}

	/**
	 * 初始化
	 */
	private void init() {
		if (evaluationStep == null) {
			// Create mode: the defaults below fill the new step, and refreshEvaluationStepForm
			// then copies them into the form.
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepType("17");
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			evaluationStep.setStepName("修正报价");
			evaluationStep.setStepStatus("00");
			// Role type "01" matches the data on the first radio, which is also the one
			// preselected when the widgets are built.
			evaluationStep.setRoleType("01");
			evaluationStep.setFilterType("00");
		} else {
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			// A status of "02" counts as in evaluation without asking the service; any other
			// status is checked through isInEvaluationStep using the project and step ids.
			if ("02".equals(evaluationStep.getStepStatus())) {
				isInEvaluation = true;
			} else {
				isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
			}
		}
		refreshEvaluationStepForm();
	}

	/**
	 * 刷新评审步骤面板
	 */
	private void refreshEvaluationStepForm() {
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		stepNameText.setEnabled(!isInEvaluation);
		// Selects the radio whose "roleType" data equals the step's role type; null becomes a
		// string through ObjectUtils.getObjString before matching.
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
		// Locking the whole composite disables both radios together.
		roleTypeComposite.setEnabled(!isInEvaluation);
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		stepMemoText.setEnabled(!isInEvaluation);
		save_btn.setEnabled(!isInEvaluation);
	} 

	/**
	 * 保存评审步骤
	 */
	private void saveEvaluationStepAction() {
		// Stops the save when the button is disabled, which happens when the step is in
		// evaluation.
		if (!save_btn.getEnabled()) {// 禁用保存
			return;
		}
		// Validation covers the name's parent composite, where the required listener was
		// registered.
		if (!ValidateUtils.checkInput(stepNameText.getParent())) {
			return;
		}
		String stepName = stepNameText.getText().trim();
		// Uniqueness is checked with the project id, the step's own id and the trimmed name; if
		// the name already exists, the warning shows it and the step object is left unchanged.
		if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepName)) {
			MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepName + "]" + Messages.Tips_AlreadyExistsPleaseRetype);
			stepNameText.setFocus();
			// Puts the caret at the end of the name so the user can retype it straight away.
			stepNameText.setSelection(stepNameText.getText().length());
			return;
		}
		// Form values reach the step only after both checks pass, so a rejected name never changes
		// the object the caller passed in.
		evaluationStep.setStepName(stepName);
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		// The role type is read back from the selected radio's "roleType" data, e.g. "02" when the
		// second radio is chosen.
		evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
		// keep the edited step when saving fails so a retry still has it
		EvaluationStep savedStep = evaluationStepService.saveEvaluationStep(evaluationStep);
		// A null result counts as failure: the dialog stays open and evaluationStep keeps the
		// edited values.
		if (savedStep == null) {
			MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
			return;
		}
		// The step returned by the service replaces the local one, so the callback receives the
		// saved object.
		evaluationStep = savedStep;
		// The callback is optional; setCallBack has to be called before the user saves for the
		// caller to be notified.
		if (callBack != null) {
			callBack.callBackObject(evaluationStep);
		}
		getShell().close();
	}

	/**
	 * 取消操作
	 */
	private void cancelAction() {
		// Closes without saving; nothing edited in the form reaches evaluationStep.
		getShell().close();
	}

	public void setCallBack(CallBack callBack){
		this.callBack = callBack;
	}
	

	@Override
	protected Point getInitialSize() {
		// The dialog always opens at 650 by 500 pixels, whatever the form's preferred size.
		return new Point(650, 500);
	}
}
