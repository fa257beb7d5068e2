/*
 * Shows an SWT dialog that creates or edits one recommend-and-rank evaluation step of a tender
 * project. The constructor stores the project and an optional existing step. createDialogArea
 * builds the form and then calls init, which either seeds a new step with the next sort number or
 * fills the fields from the given step. Saving checks the name and the count and rejects a name
 * already used in the project. It then saves the project and persists the step. The saved step
 * goes to the callback registered through setCallBack, so the caller must set it before the user
 * saves.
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
import com.gx.obe.web.service.TenderProjectService;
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
 * The project, the step and the three text fields are shared between init, which fills them, and
 * saveEvaluationStepAction, which reads them back into the step.
 */
public class RecommendRankEvaluationStepDialog extends EDialog {
	private Text stepNameText;
	private Composite composite;
	private EButton save_btn;

	private Text stepMemoText;
	private CallBack callBack;
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * A null value means create mode, resolved in init; after saving, this holds whatever the
	 * service returned.
	 */
	private EvaluationStep evaluationStep;
	private Text recommonedCountText;

	private TenderProjectService tenderProjectServices;

	/**
	 * evaluationStep may be null to open the dialog for a new step; the title set here is replaced
	 * in init by a create or edit title.
	 */
	public RecommendRankEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(RecommendRankEvaluationStepDialog.class);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		setTitle(Messages.Step_step); // 评审环节
		tenderProjectServices = new TenderProjectService();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Zero spacing and margins on the outer grid let the separator and button bar added below
		// span the full dialog width, while the padded inner container holds the form.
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
		setOperator(SWT.CLOSE | SWT.MAX);
		Tips label_6 = new Tips(container, SWT.WRAP);
		label_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		label_6.setText(Messages.Tips_RankBaseOfVotes);
		label_6.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("06")));
		label_6.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));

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
		step_name.setText(Messages.StepName +": ");

		// A one-column grid stacks the name text over a thin separator so the borderless text
		// appears underlined.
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

		// The required message is built from the field label; on save, ValidateUtils.checkInput is
		// run on this text's parent composite.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[] { MessageFormat.format(Messages.Tips_required, Messages.StepName) }));
		stepNameText.setTextLimit(20);
		// The default name is shown only until init; in edit mode it is overwritten with the
		// stored step name.
		stepNameText.setText(Messages.Step_recommonedSort);

		ESepator label = new ESepator(composite_2, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Label label_2 = new Label(composite, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_2.setText(Messages.RecommendedNum +"：");

		Composite composite_4 = new Composite(composite, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_4 = new GridLayout(2, false);
		gl_composite_4.verticalSpacing = 1;
		gl_composite_4.marginWidth = 0;
		gl_composite_4.marginHeight = 0;
		composite_4.setLayout(gl_composite_4);
		// The count defaults to 3 and accepts at most three characters; text that does not parse
		// is turned into 0 at save time and rejected there.
		recommonedCountText = new Text(composite_4, SWT.CENTER);
		recommonedCountText.setForeground(SWTResourceManager.getColor(0, 0, 255));
		recommonedCountText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		GridData gd_recommonedCountText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_recommonedCountText.widthHint = 30;
		recommonedCountText.setLayoutData(gd_recommonedCountText);
		recommonedCountText.setText("3");
		recommonedCountText.setTextLimit(3);
		Label label_4 = new Label(composite_4, SWT.NONE);
		// Spanning two rows lets the separator created next fall into column one of the second
		// row, directly under the count text.
		label_4.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 2));
		label_4.setText(Messages.SupplierCouns);
		ESepator num_sub_line = new ESepator(composite_4, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 30;
		num_sub_line.setLayoutData(gd_label_3);
		num_sub_line.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Label label_5 = new Label(composite, SWT.NONE);
		label_5.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		label_5.setText(Messages.NodeNote + "：");

		stepMemoText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepMemoText.setTextLimit(100);

		// Added to topContainer rather than the padded container, so the line runs edge to edge
		// above the buttons.
		ESepator but_sep = new ESepator(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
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
		// init writes into the text fields, so it must run after all of them are created.
		init();
		return container;
	}

	/**
	 * Chooses create or edit mode from whether a step was passed to the constructor.
	 */
	private void init() {
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			evaluationStep.setFilterType("01");
			evaluationStep.setRoleType("00");
			evaluationStep.setStepStatus("00");
			// The new step is ordered after all existing ones; for example, a maximum sort number
			// of 4 gives the new step 5.
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo + 1);
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step)); // 创建评审环节
		} else {
			stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
			stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
			// The stored RECOMMEND_COUNT parameter replaces the default of 3 shown in the count
			// field.
			recommonedCountText.setText(ObjectUtils.getObjString(evaluationStep.getEvaluationParamByKey("RECOMMEND_COUNT")));
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step)); // 编辑评审环节
			setEnabledStatus();
		}
	}

	/**
	 * Status "02" only disables the count field, leaving name and note editable; nothing here
	 * enables it again.
	 */
	private void setEnabledStatus() {
		if ("02".equals(evaluationStep.getStepStatus())) { // 锁定
			recommonedCountText.setEnabled(false);
		}
	}

	/* 保存评审环节 */
	private void saveEvaluationStepAction() {
		// Each check below returns early and leaves the dialog open so the user can correct the
		// input.
		if (save_btn.getEnabled()) {
			if (!ValidateUtils.checkInput(stepNameText.getParent())) {
				return;
			}
			if (!ValidateUtils.checkInput(recommonedCountText.getParent())) {
				return;
			}

			// The step's own id is passed along so that, when editing, the step's current name is
			// not counted as a duplicate of itself.
			if (evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())) {
				MessageDialog.openWarning(getShell(), Messages.Step_step +"["+ stepNameText.getText().trim() +"]" + Messages.Tips_AlreadyExistsPleaseRetype); // 评审环节已存在，请重新输入
				stepNameText.setFocus();
				stepNameText.setSelection(stepNameText.getText().length());
				return;
			}
			// A value such as "abc" or "0" yields 0, which shows an error, clears the field and
			// keeps the dialog open.
			int recommonedCount = ObjectUtils.getIntValue(recommonedCountText.getText().trim(), 0);
			if (recommonedCount == 0) {
				MessageDialog.openError(getShell(), Messages.Tips_DefaultIsWrongAndAgain);
				recommonedCountText.setFocus();
				recommonedCountText.setText("");
				return;
			}

			// The project is persisted before the step, which then takes the project id as its
			// tenderId.
			tenderProjectServices.saveOrUpdate(tenderProjectEntity);
			// -----------------开始保存评审环节------------------
			evaluationStep.setStepName(stepNameText.getText().trim());
			// Type "09" is written on every save, and filter type "00" replaces the "01" that init
			// sets for a new step.
			evaluationStep.setStepType("09");
			evaluationStep.setStepMemo(stepMemoText.getText().trim());
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			evaluationStep.setFilterType("00");
			evaluationStep.setEvaluationParam("RECOMMEND_COUNT", recommonedCount);
			// The field is replaced by the service result, so a null return decides the branch
			// below.
			evaluationStep = evaluationStepService.saveEvaluationStep(evaluationStep);

			// -----------------回调父级方法，相当父级调用方法------------------
			if (evaluationStep != null && callBack != null) {
				callBack.callBackObject(evaluationStep);
			} else {
				MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail); // 保存失败
			}
			// Once validation has passed, the shell closes whether the save succeeded or not.
			getShell().close();
		}
	}

	/**
	 * Closes without touching evaluationStep, so nothing typed is saved and the callback is not
	 * called.
	 */
	private void cancelAction() {
		getShell().close();
	}

	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * Must be set before the user saves; saveEvaluationStepAction reads it when the step has been
	 * persisted.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Fixed starting size of 600 by 400 pixels for the dialog shell.
	 */
	protected Point getInitialSize() {
		return new Point(600, 400);
	}
}
