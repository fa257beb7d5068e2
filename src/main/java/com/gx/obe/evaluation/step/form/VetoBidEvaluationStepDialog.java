/*
 * Dialog for creating or editing one veto-bid evaluation step of a tender project. The constructor
 * stores the project and the step, where a null step means a new one is being created.
 * createDialogArea builds the form and then calls init, which either fills in defaults or reads
 * the existing step's status, and then copies the step into the widgets. The save button runs
 * saveNodeAction: it validates the form, checks that the name is unique within the project, writes
 * the fields back, saves through EvaluationStepService and passes the saved step to the callback
 * before the shell closes.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.I18N;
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
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
 * （Veto Bid：否决投标）
 * @ClassName: VetoBidEvaluationStepDialog
*/
public class VetoBidEvaluationStepDialog extends EDialog {

	private Text stepNameText;
	private Composite roleTypeComposite;
	/**
	 * Kept as a field so init can disable it for a step with status "02" and saveNodeAction can
	 * check that state.
	 */
	private EButton save_btn;
	private ImageResolver imageResolver = new ImageResolver();
	
	/**
	 * Used for the next sort number when creating a step, the duplicate-name check and the save.
	 */
	private EvaluationStepService evaluationStepService = new EvaluationStepService(); // 评标步骤服务
	
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * Null until init runs when the dialog creates a step; after a save it holds whatever the
	 * service returned, which can be null.
	 */
	private EvaluationStep evaluationStep;
	private Text stepMemoText;
	private Composite composite;
	/**
	 * Read only when saving succeeds, so it can be set any time before the save button is pressed.
	 */
	private CallBack callBack;  // 回调对象
	private List<String> stepExpertUserIdList;
	private Button button_2;
	private Button button_3;
	/**
	 * Set in init when the step status is "01"; setEnabledStatus then locks both role radios so
	 * the role cannot be changed.
	 */
	private boolean isInProgress = false;
	private Tips messageRabel;
	private String EVAL_ACCESSMENT_YES = Messages.Qualified;
	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;
	/**
	 * Pass null as evaluationStep to create a step; init replaces the title set here with a create
	 * or edit title.
	 */
	public VetoBidEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(VetoBidEvaluationStepDialog.class);
		setTitle(Messages.Step_step);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		
		// Releases the images held by imageResolver and clears the expert id list, if one exists,
		// when the dialog area is disposed.
		topContainer.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if(stepExpertUserIdList != null){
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
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);

		setOperator(1088);

		messageRabel = new Tips(container, SWT.WRAP);
		messageRabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		messageRabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("10")));
		messageRabel.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		
		composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);

		CLabel label = new CLabel(composite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.StepName + ":" + " ");

		stepNameText = new Text(composite, SWT.BORDER);
		GridData gd_stepNameText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_stepNameText.widthHint = 150;
		stepNameText.setLayoutData(gd_stepNameText);
		// The verify listener marks the name as required; ValidateUtils.checkInput in
		// saveNodeAction enforces this before saving.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
		// A name longer than 20 characters cannot be typed or pasted in.
		stepNameText.setTextLimit(20); 

		CLabel label_1 = new CLabel(composite, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_1.setText(Messages.EvalExpert + "：");

		Composite composite_6 = new Composite(composite, SWT.NONE);
		composite_6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_6 = new GridLayout(1, false);
		gl_composite_6.marginHeight = 0;
		gl_composite_6.verticalSpacing = 1;
		gl_composite_6.marginWidth = 0;
		composite_6.setLayout(gl_composite_6);

		roleTypeComposite = new Composite(composite_6, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_roleTypeComposite = new GridLayout(2, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeComposite.setLayout(gl_roleTypeComposite);

		button_3 = new Button(roleTypeComposite, SWT.RADIO);
		button_3.setText(Messages.ExpertLeader);
		// The "roleType" data value is the key that WidgetUtils.setRadioChecked and getRadioVal
		// match, so this radio stands for role type "01", the default for a new step.
		button_3.setData("roleType", "01");
		// Selected at first so one role is chosen even before refreshEvaltionNodeForm applies the
		// step's role type.
		button_3.setSelection(true);

		button_2 = new Button(roleTypeComposite, SWT.RADIO);
		button_2.setText(Messages.ProjectManager);
		// Maps this radio to role type "02".
		button_2.setData("roleType", "02");

		CLabel label_5 = new CLabel(composite, SWT.NONE);
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		label_5.setText(Messages.NodeNote + "：");

		stepMemoText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		stepMemoText.setTextLimit(1000);
		new Label(container, SWT.NONE);

		ESepator but_sep = new ESepator(topContainer, SWT.HORIZONTAL | SWT.SEPARATOR);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite composite_1 = new Composite(topContainer, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE); // 跟随父对象的背景进行更改
		composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);

		save_btn = new EButton(composite_1, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);

		// Saving is bound to mouse release rather than to a selection event, so saveNodeAction
		// itself checks whether the button is enabled.
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveNodeAction();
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

		// Must run after every widget above exists, because init sets the tip text, may disable
		// save_btn and the radios, and fills the text fields.
		init();
		
		return container;
	}

	/**
	 * For a new step it fills in fixed defaults and a sort number one past the project's current
	 * maximum; for example, a maximum of 3 gives sortNo 4. For an existing step it only reads the
	 * status to decide what to lock.
	 */
	private void init(){
		String supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		messageRabel.setText(MessageFormat.format(Messages.Tips_vetoTenderStep, supplierName));
		if(evaluationStep == null){
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepName(Messages.Step_reject);
			evaluationStep.setFilterType("01");
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("01");
			evaluationStep.setStepStatus("00");
			// 获取最大排序号
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			// Puts the new step after every existing step of the project in sort order.
			evaluationStep.setSortNo(maxSortNo + 1);
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		}else{
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			if(ObjectUtils.equals(evaluationStep.getStepStatus(), "01")){
				isInProgress = true;
			}
			else if(ObjectUtils.equals(evaluationStep.getStepStatus(), "02")){
				// Any status other than "01" or "02" leaves every control enabled.
				save_btn.setEnabled(false);
			}
			// 设置可用状态
			setEnabledStatus();
		}
		// 刷新表单数据
		refreshEvaltionNodeForm();
	}
	
	// 设置可用状态
	private void setEnabledStatus(){
		if(isInProgress){
			button_2.setEnabled(false);
			button_3.setEnabled(false);
		}
	}
	
	// 刷新评标节点表单数据
	private void refreshEvaltionNodeForm() {
		// getObjString turns null fields into text, so a step with no memo or role still fills the
		// form.
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
	}

	/**
	 * Does nothing while save_btn is disabled, which is the case for a loaded step with status
	 * "02".
	 */
	private void saveNodeAction() {
		if (save_btn.getEnabled()) {

			// Checks every required field in the form composite that holds the name field, not
			// only the name itself.
			if (!ValidateUtils.checkInput(stepNameText.getParent())) // 校验文本框必输验证
				return;

			// 校验评标节点名称
			if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
				MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);
				stepNameText.setFocus();
				// Puts the cursor at the end of the name so the user can correct it right away.
				stepNameText.setSelection(stepNameText.getText().length());
				return;
			}
			evaluationStep.setStepName(stepNameText.getText().trim());
			// The step type is always forced to "10", the same code init uses to pick the tip
			// icon.
			evaluationStep.setStepType("10");
			evaluationStep.setStepMemo(stepMemoText.getText().trim());
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			// Reads the role code from the "roleType" data of whichever radio is selected.
			evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
			// The returned object replaces the field, so the callback receives the saved step,
			// including anything the service set.
			evaluationStep = evaluationStepService.saveEvaluationStep(evaluationStep);
			if (evaluationStep != null) {
				if (callBack != null) {
					callBack.callBackObject(evaluationStep);
				}
			} else {
				// The failure message uses the untrimmed name text.
				MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
			}
			// The shell closes whether the save worked or failed, so the user sees the failure
			// warning before the dialog goes away.
			getShell().close();
			
		}

	}
	
	private void cancelAction() {
		getShell().close();
	}
	
	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels: 550 wide by 400 high.
		return new Point(550, 400);
	}
}
