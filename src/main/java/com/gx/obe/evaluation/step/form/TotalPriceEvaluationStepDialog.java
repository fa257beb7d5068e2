/*
 * Provides a dialog that creates or edits one total-price evaluation step of a tender project.
 * createDialogArea builds the form and the save/close bar, then calls init, which either builds a
 * new EvaluationStep with defaults or loads the given one and locks controls based on its status.
 * saveNodeAction validates the name, rejects duplicates through EvaluationStepService, copies the
 * form back into the shared evaluationStep field, saves it, hands the result to the optional
 * callback and closes the shell. The evaluationStep field is the state that init and save share,
 * and save replaces it with the service's return value.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.config.utils.PropertiesUtils;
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
 *  总价评审
 */
public class TotalPriceEvaluationStepDialog extends EDialog {
	/**
	 * Required step name, capped at 20 characters; its parent composite is what
	 * ValidateUtils.checkInput validates on save.
	 */
	private Text stepNameText;
	private EButton save_btn;
	/**
	 * Backs every data access here: the next sort number, the in-evaluation check, the
	 * duplicate-name check and the save itself.
	 */
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private TenderProjectEntity tenderProjectEntity;// 当前招标
	/**
	 * Null means create mode; init then replaces it with a new step, and saveNodeAction replaces
	 * it again with whatever the service returns.
	 */
	private EvaluationStep evaluationStep;// 要编辑的评审步骤
	private Text stepMemoText;
	/**
	 * Grid of label/field pairs; init disables it when the step status is "02", which makes all of
	 * its child fields read-only together.
	 */
	private Composite composite;
	/**
	 * Optional; when set, it receives the saved step just before the dialog closes.
	 */
	private CallBack callBack;
	private Tips messageRabel;
	private Label scoreAndWeight;
	/**
	 * Holds the role radios; WidgetUtils reads and sets the selection through each radio's
	 * "roleType" data value.
	 */
	private Composite roleTypeComposite;
	private Button allowEditPriceBtn;

	/**
	 * Only stores the inputs, because no widgets exist until createDialogArea runs; a null step
	 * puts the dialog into create mode.
	 */
	public TotalPriceEvaluationStepDialog(final Shell parentShell, TenderProjectEntity tenderProjectEntity,
			EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(TotalPriceEvaluationStepDialog.class);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Zero-margin single column that stacks the padded form container, a separator and the
		// button bar vertically.
		Composite topContainer = (Composite) super.createDialogArea(parent);
		topContainer.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(final DisposeEvent e) {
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

		setOperator(SWT.CLOSE | SWT.MAX);

		messageRabel = new Tips(container, SWT.WRAP);
		messageRabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The step-type code "15" picks the icon here and is also the type init assigns to a new
		// step, so both must change together.
		messageRabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("15")));
		messageRabel.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));

		this.composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);

		Label stepNameLabel = new Label(composite, SWT.NONE);
		stepNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		stepNameLabel.setText(Messages.StepName + ": ");

		Composite stepNameComposite = new Composite(composite, SWT.NONE);
		stepNameComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_stepNameComposite = new GridLayout(2, false);
		gl_stepNameComposite.marginWidth = 0;
		gl_stepNameComposite.verticalSpacing = 1;
		gl_stepNameComposite.marginHeight = 0;
		stepNameComposite.setLayout(gl_stepNameComposite);

		stepNameText = new Text(stepNameComposite, SWT.NONE);
		stepNameText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		stepNameText.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 1, 1));
		stepNameText.addPaintListener(new TextHintListener(Messages.Tips_EnterEvaluationStepName));
		// The required-field message is Tips_required with the step-name label filled into its
		// placeholder.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(
				Messages.Tips_required, Messages.StepName) }));
		stepNameText.setTextLimit(20);

		// Sits in the second column beside the name field; this class never gives it any text
		// beyond the empty string.
		scoreAndWeight = new Label(stepNameComposite, SWT.NONE);
		scoreAndWeight.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		scoreAndWeight.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		scoreAndWeight.setText("");

		ESepator namSep = new ESepator(stepNameComposite, SWT.NONE);
		namSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		namSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Label membersLabel = new Label(composite, SWT.NONE);
		membersLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		membersLabel.setText(Messages.EvaluationMembers + "：");

		Composite membersComposite = new Composite(composite, SWT.NONE);
		membersComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_membersComposite = new GridLayout(1, false);
		gl_membersComposite.marginHeight = 0;
		gl_membersComposite.verticalSpacing = 1;
		gl_membersComposite.marginWidth = 0;
		membersComposite.setLayout(gl_membersComposite);

		this.roleTypeComposite = new Composite(membersComposite, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_roleTypeComposite = new GridLayout(2, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeComposite.setLayout(gl_roleTypeComposite);

		// The radio data values "01" and "02" are what saveNodeAction writes as roleType; this
		// default selection can be overridden by setRadioChecked in init.
		Button expertLeaderBtn = new Button(roleTypeComposite, SWT.RADIO);
		expertLeaderBtn.setText(Messages.ExpertLeader);// 专家
		expertLeaderBtn.setData("roleType", "01");
		expertLeaderBtn.setSelection(true);

		Button projectManagerBtn = new Button(roleTypeComposite, SWT.RADIO);
		projectManagerBtn.setText(Messages.ProjectManager);
		projectManagerBtn.setData("roleType", "02");

		Label evaluationSetLabel = new Label(composite, SWT.NONE);
		evaluationSetLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		evaluationSetLabel.setText(Messages.EvaluationSet + "：");

		// Its state is stored as the evaluation parameter ALLOW_EDIT_PRICE, written as the string
		// "true" or "false".
		allowEditPriceBtn = new Button(composite, SWT.CHECK);
		allowEditPriceBtn.setText(Messages.AllowChangePrice);// 评审过程中可修改报价

		Label memoLabel = new Label(composite, SWT.NONE);
		memoLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		memoLabel.setText(Messages.NodeNote + "：");

		stepMemoText = new Text(composite, SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Memo is limited to 100 characters and trimmed before it is stored.
		stepMemoText.setTextLimit(100);

		/*
		 * bottom 按钮区域
		 */
		ESepator but_sep = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		final Composite buttonComposite = new Composite(topContainer, SWT.NONE);
		buttonComposite.setBackgroundMode(SWT.INHERIT_FORCE); // 设置透明背景

		buttonComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png")); // 设置背景图片
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		GridLayout gl_buttonComposite = new GridLayout(2, false);
		buttonComposite.setLayout(gl_buttonComposite);

		save_btn = new EButton(buttonComposite, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);
		// saveNodeAction itself returns early when the button is disabled, so a click in read-only
		// mode does nothing.
		save_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				saveNodeAction();
			}
		});

		EButton cancel_btn = new EButton(buttonComposite, SWT.NONE);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				cancelAction();
			}
		});
		GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_button.widthHint = 90;
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setText(Messages.Button_close);

		// Must run after every widget exists, because init writes values into them and may disable
		// the form, the role radios and the save button.
		init();

		// Returns the padded inner container rather than topContainer.
		return container;
	}

	/**
	 * 初始化
	 */
	private void init() {

		// The supplier label depends on the tender type, so the hint reads For, the type-specific
		// supplier name, then ValidationQuotationLists.
		String supplierName = I18N.getString("supplierName",tenderProjectEntity.getTenderType());
		messageRabel.setText(Messages.For + " " + supplierName + " " +  Messages.ValidationQuotationLists);

		// Create mode: a new step gets type "15", filter "01", status "00", the current tender id
		// and a default name read through PropertiesUtils.
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepName(PropertiesUtils.getEnum("checkPriceEvaluation", "报价核量评审"));
			evaluationStep.setStepType("15");
			evaluationStep.setFilterType("01");
			evaluationStep.setStepStatus("00");
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			// Places the new step last, e.g. a current maximum sort number of 3 gives 4.
			evaluationStep.setSortNo(evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId()) + 1);

			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		} else {

			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));

			boolean isInEvaluation = false;

			// Status "02" locks the whole form and the save button; isInEvaluation is then also
			// set so the role radios get locked as well.
			if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) { // 当前评审步骤已结束，锁住当前评审步骤编辑框
				composite.setEnabled(false);
				save_btn.setEnabled(false);
				isInEvaluation = true;
			} else {
				// For any other status the service decides whether this step is already under
				// evaluation.
				isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
			}

			// Only the role radios are locked here; name, memo and the price checkbox stay
			// editable while the step is in evaluation.
			if (isInEvaluation) { // 当前评审步骤正进行评审或者已有评审结果时采取只读方式
				roleTypeComposite.setEnabled(false);
			}
		}

		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		// The parameter is read back as a Boolean and unboxed to drive the checkbox.
		allowEditPriceBtn.setSelection((Boolean)evaluationStep.getEvaluationParamByKey("ALLOW_EDIT_PRICE", Boolean.class));

		// Selects the radio whose "roleType" data equals the step's role type.
		WidgetUtils.setRadioChecked(roleTypeComposite, evaluationStep.getRoleType(), "roleType");
	}

	/**
	 * 保存步骤
	 */
	private void saveNodeAction() {
		if (!save_btn.getEnabled()) {
			return;
		}
		// 验证输入
		if (!ValidateUtils.checkInput(stepNameText.getParent())) {
			return;
		}
		// 同一个标段下不允许出现重复的步骤名称
		if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
			MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);
			stepNameText.setFocus();
			// Puts the caret at the end of the name so the user can retype it directly.
			stepNameText.setSelection(stepNameText.getText().length());
			return;
		}
		// Fields are copied into the step only after validation passes, so a rejected save leaves
		// the step as it was.
		evaluationStep.setStepName(stepNameText.getText().trim());
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
		evaluationStep.setEvaluationParam("ALLOW_EDIT_PRICE", allowEditPriceBtn.getSelection() ? "true" : "false");

		// Every save, create or edit, sets the bid type to "03".
		evaluationStep.setEvalBidType("03");
		// The field is replaced by the returned step, and a null return signals failure.
		evaluationStep = evaluationStepService.saveEvaluationStep(evaluationStep);

		// On failure the warning names the untrimmed text from the field, and the dialog stays
		// open.
		if (evaluationStep == null) {
			MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);
			return;
		}

		// Notifies the caller before closing so it can refresh with the saved step.
		if (callBack != null) {
			callBack.callBackObject(evaluationStep);
		}

		getShell().close();
	}

	/**
	 * 取消
	 */
	private void cancelAction() {
		getShell().close();
	}

	/**
	 * Must be set before a save for the caller to be notified; otherwise a successful save just
	 * closes.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(600, 400);
	}
}
