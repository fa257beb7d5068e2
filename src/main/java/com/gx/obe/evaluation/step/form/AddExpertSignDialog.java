/*
 * Shows a dialog that creates or edits an expert sign-in evaluation step for one tender project.
 * createDialogArea builds the form and then calls init. In create mode, init makes a new step with
 * default values and the next sort number; in edit mode it keeps the step it was given. Either
 * way, init then copies the step into the widgets. Saving checks that the name is filled in and
 * not already used, copies the widget values back into the step, saves it through
 * EvaluationStepService, hands the result to the optional callback and closes the shell.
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
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.TextHintListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.ValidateUtils;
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

public class AddExpertSignDialog extends EDialog {
	private TenderProjectEntity tenderProjectEntity;
	/**
	 * Null means create mode, and init replaces it with a new step. After a save it holds whatever
	 * the service returned.
	 */
	private EvaluationStep evaluationStep;
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * Released by the dispose listener on the top container, so its images live exactly as long as
	 * the dialog area.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private Text stepNameText;
	private Text stepMemoText;
	/**
	 * Optional. When it is null, the saved step is not passed to anyone.
	 */
	private CallBack callBack;
	/**
	 * Disabled by init for steps whose status is "02". saveNodeAction checks this enabled state
	 * again before doing any work.
	 */
	private EButton save_btn;
	private Composite signNoteComposite;
	private Button noteYesBtn;

	/**
	 * The step may be null to ask for a new step. The title set here is replaced by init with a
	 * create or edit title.
	 */
	public AddExpertSignDialog(Shell parentShell,
			TenderProjectEntity tenderProjectEntity,
			EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(AddExpertSignDialog.class);
		setTitle(Messages.Step_step);
		this.tenderProjectEntity=tenderProjectEntity;
		this.evaluationStep=evaluationStep;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		topContainer.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();				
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
		Tips label_6 = new Tips(container, SWT.WRAP);
		GridData gd_label_6 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_label_6.widthHint = 254;
		label_6.setLayoutData(gd_label_6);
		label_6.setText(Messages.Tips_expertSignStep);
		// The icon is looked up through EvaluationStepEnum with code "01", the same code
		// saveNodeAction stores as the step type.
		label_6.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("01")));
		label_6.setSurroundColor(SWTResourceManager.getColor(60,138,226));
		
		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.verticalSpacing = 10;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 268;
		composite.setLayoutData(gd_composite);
		
		Label label = new Label(composite, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText(Messages.StepName+"：");
		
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
		// saveNodeAction validates this text's parent composite, composite_2, through
		// ValidateUtils.checkInput. The message here names the step name as the required field.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText,new String[]{MessageFormat.format(Messages.Tips_required, Messages.StepName)}));
		// Names are capped at 20 characters. The default text set next is overwritten when init
		// refreshes the form.
		stepNameText.setTextLimit(20);
		stepNameText.setText(Messages.Step_signIn);

		
		ESepator step_name_sep=new ESepator(composite_2, SWT.NONE);
		step_name_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		step_name_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Label label2 = new Label(composite, SWT.NONE);
		label2.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label2.setText(Messages.Button_evaluationCommitment);
		
		signNoteComposite = new Composite(composite, SWT.NONE);
		signNoteComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_filterComposite = new GridLayout(2, false);
		gl_filterComposite.marginHeight = 0;
		gl_filterComposite.marginWidth = 0;
		signNoteComposite.setLayout(gl_filterComposite);
		noteYesBtn = new Button(signNoteComposite, SWT.CHECK);
		noteYesBtn.setText(Messages.Tips_needSignCommitment);
				
	
		Label label_memo = new Label(composite, SWT.NONE);
		label_memo.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		label_memo.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, true, 1, 1));
		label_memo.setText(Messages.Note+"：");
		
		stepMemoText = new Text(composite, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		stepMemoText.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		GridData gd_stepMemoText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_stepMemoText.widthHint = 202;
		gd_stepMemoText.heightHint = 71;
		stepMemoText.setLayoutData(gd_stepMemoText);
		// The memo is capped at 100 characters and has a vertical scroll bar for wrapped text.
		stepMemoText.setTextLimit(100);

		
		// This separator is added to topContainer rather than the padded container, so it spans
		// the full width above the button bar.
		ESepator sep=new ESepator(topContainer, SWT.NONE);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		
		Composite composite_1 = new Composite(topContainer, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		save_btn = new EButton(composite_1, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_button_1 = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_button_1.widthHint = 90;
		save_btn.setLayoutData(gd_button_1);
		save_btn.setText(Messages.Button_save);
		// Saving runs on mouse release over the button.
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
		// init must run last because it reads save_btn, stepNameText, noteYesBtn and stepMemoText.
		// Calling it before they are created would dereference null fields.
		init();
		// The padded inner container is returned, not topContainer.
		return container;
	}
	/**
	 * Picks create or edit mode from whether a step was passed in, sets the matching title, and
	 * then fills the widgets from the step.
	 */
	private void init(){
		 if(evaluationStep==null){
			evaluationStep=new EvaluationStep();			
			evaluationStep.setStepName(Messages.Step_signIn);
			evaluationStep.setStepStatus("00");
			
			// The new step is placed after all existing steps of the tender. For example, if the
			// highest sort number is 3, the new step gets 4.
			int maxSortNo=evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo+1);		
			setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		 }else{
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			// a step with status "02" can no longer be saved
			if(evaluationStep.getStepStatus().equals("02")){
				save_btn.setEnabled(false);
			}
		 }
		 refreshEvaltionNodeForm();
	}
	
	/**
	 * The checkbox is ticked only when the step parameter "signatureSelftCommitment" equals "01".
	 * The memo call passes Tips_expertSignStep as the second argument of getObjString.
	 */
	private void refreshEvaltionNodeForm(){
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		noteYesBtn.setSelection("01".equals(evaluationStep.getEvaluationParamByKey("signatureSelftCommitment")));
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo(),Messages.Tips_expertSignStep));
	}
	/**
	 * The order is: enabled check, required-field check, duplicate-name check, copy of widget
	 * values into the step, service save, callback, close. Each early return leaves the dialog
	 * open so the user can correct the input.
	 */
	private void saveNodeAction(){
		if(!this.save_btn.getEnabled()) return;
		if (!ValidateUtils.checkInput(stepNameText.getParent())) {
			return;
		}
		// The tender id, the current step's id and the trimmed name are passed so the service can
		// look for another step with the same name.
		if(evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId(), stepNameText.getText().trim())){
			MessageDialog.openWarning(getShell(), Messages.Step_step+"["+stepNameText.getText().trim()+"]"+Messages.Tips_AlreadyExistsPleaseRetype);
			stepNameText.setFocus();
			// Puts the caret at the end of the name so the user can retype it straight away.
			stepNameText.setSelection(stepNameText.getText().length());
			return;
		}
		// Stores "01" when the checkbox is ticked and "00" otherwise. These are the same codes
		// refreshEvaltionNodeForm reads.
		evaluationStep.setEvaluationParam("signatureSelftCommitment", this.noteYesBtn.getSelection()?"01":"00");
		evaluationStep.setStepName(this.stepNameText.getText().trim());
		evaluationStep.setStepType("01");
		evaluationStep.setFilterType("00");
		// The status is reset to "00" on every save, whatever status the step had before.
		evaluationStep.setStepStatus("00");
		evaluationStep.setStepMemo(this.stepMemoText.getText().trim());
		evaluationStep.setTenderId(tenderProjectEntity.getId());
		// The field is overwritten by the service result. If the save returns null, the field
		// becomes null as well.
		evaluationStep=evaluationStepService.saveSignEvaluationStep(evaluationStep);
		if(evaluationStep!=null){
			if(callBack!=null){
				callBack.callBackObject(evaluationStep);
			}
		}else{
			// After this warning, the shell is still closed by the next statement, so a failed
			// save also ends the dialog.
			MessageDialog.openWarning(getShell(), stepNameText.getText()+Messages.Tips_saveFail);
		}
		getShell().close();
	}
	private void cancelAction(){
		getShell().close();
	}
	
	/**
	 * Fixed starting size of 500 by 300 pixels.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(500, 300);
	}

	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * This must be set before the user presses save; otherwise the saved step is not delivered.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
}
