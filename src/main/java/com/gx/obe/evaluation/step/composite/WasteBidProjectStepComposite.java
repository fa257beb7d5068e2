/*
 * Form for recording a waste-bid evaluation step for one tender project. It shows the project name
 * and number, a reason box capped at 500 characters with a live counter, a vote or no-vote choice
 * and a confirm button. The constructor builds the widgets and then calls init, which fills the
 * labels, attaches the reason listener, reloads the project and calls refreshEvaltionNodeForm to
 * load or create the step. Confirming checks the reason, asks for confirmation, writes the reason
 * and vote into the project and step, saves both through EvaluationStepService and hands the saved
 * step to the callback.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.BigButton;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 流标评审环节
 *流标环节表单
 */
public class WasteBidProjectStepComposite extends Composite {

	/**
	 * Confirm button; its enabled state also serves as the guard against starting a second save.
	 */
	private BigButton save_btn;
	
	private ImageResolver imageResolver = new ImageResolver();

	private EvaluationStepService evaluationStepService= new EvaluationStepService();

	/**项目Entity*/
	private TenderProjectEntity tenderProjectEntity;
	/**评审环节Entity*/
	private EvaluationStep evaluationStep;
	/**废标理由*/
	private StyledText reasonText;
	/**备注Label*/
	private Label memoTips;
	/**指定废标项目Composite*/
	private Composite composite;
	/**
	 * Optional listener told of the saved step after a successful save.
	 */
	private CallBack callBack;


	private List<String> stepExpertUserIdList;
	private Composite voteComposite;
	private TenderProjectService tenderProjectService;
	private Button voteNoBtn;
	private Button voteYesBtn;

	private Composite nameComposite;
	private Label tenderNameLabel;

	private Label tenderNoLabel;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public WasteBidProjectStepComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(WasteBidProjectStepComposite.class);
		// Project and step come from the parent's data. The step may be absent or unsaved, in
		// which case refreshEvaltionNodeForm creates a new one.
		tenderProjectEntity=(TenderProjectEntity)parent.getData("tenderProject");
		evaluationStep=(EvaluationStep)parent.getData("evaluationStep");
		tenderProjectService = new TenderProjectService();

		setBackground(SWTResourceManager.getColor(247,247,247));
		// INHERIT_FORCE makes child widgets draw on this background unless they set their own.
		this.setBackgroundMode(SWT.INHERIT_FORCE);


		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if(stepExpertUserIdList!=null){
					stepExpertUserIdList.clear();
				}
			}
		});

		GridLayout gl_topContainer = new GridLayout(1, false);
		gl_topContainer.verticalSpacing=0;
		gl_topContainer.horizontalSpacing=0;
		gl_topContainer.marginHeight=0;
		gl_topContainer.marginWidth = 0;
		this.setLayout(gl_topContainer);
		
		Composite container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.marginHeight = 50;
		gl_container.marginWidth = 50;
		container.setLayout(gl_container);

		nameComposite = new Composite(container, SWT.NONE);
		nameComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_nameComposite = new GridLayout(1,false);
		
		gl_nameComposite.marginWidth=50;
		gl_nameComposite.marginHeight=10;
		nameComposite.setLayout(gl_nameComposite);
		nameComposite.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		
		tenderNameLabel=new Label(nameComposite, SWT.WRAP);
		tenderNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 14, SWT.NORMAL));
		tenderNameLabel.setLayoutData(new GridData(GridData.CENTER, SWT.BOTTOM, true, true, 1, 1));
		tenderNameLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		tenderNameLabel.setText("项目名称");
		tenderNoLabel= new Label(nameComposite, SWT.NONE);
		tenderNoLabel.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, true, true, 1, 1));
		tenderNoLabel.setText("项目编号：");

		tenderNoLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		tenderNoLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		composite = new Composite(container, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_composite = new GridLayout(1,false);
		gl_composite.marginHeight=0;
		gl_composite.marginWidth=50;
		gl_composite.verticalSpacing=5;
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		gd_composite.widthHint=600;
		gd_composite.minimumHeight=100;
		composite.setLayoutData(gd_composite);

		ESepator sep = new ESepator(composite, SWT.NONE);
		sep.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		sep.setLineWidth(3);
		sep.setBackground(SWTResourceManager.getColor(240, 240, 240));
		
		Label wasteReasonTitle = new Label(composite,SWT.NONE);
		wasteReasonTitle.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		wasteReasonTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		wasteReasonTitle.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
		wasteReasonTitle.setText(Messages.WasteReason+":");
		
		reasonText = new StyledText(composite, SWT.MULTI|SWT.WRAP);
		reasonText.setLineSpacing(10);
		reasonText.setIndent(30);
		reasonText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		reasonText.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
		reasonText.setForeground(ColorConstants.FONT_BLACK_COLOR);
		GridData gd_reasonText = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		gd_reasonText.heightHint=100;
		reasonText.setLayoutData(gd_reasonText);

		memoTips = new Label(composite, SWT.RIGHT);
		memoTips.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		// 投票区域

		ESepator voteSep = new ESepator(container, SWT.NONE);
		voteSep.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 1, 1));
		voteSep.setLineWidth(2);
		voteSep.setBackground(SWTResourceManager.getColor(240, 240, 240));
		voteSep.setLineStyle(SWT.LINE_DOT);
		
		Composite buttomComposite = new Composite(container, SWT.NONE);
		buttomComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		buttomComposite.setLayout(new GridLayout(1,false));
		buttomComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		voteComposite = new Composite(buttomComposite, SWT.NONE);
		voteComposite.setLayoutData(new GridData(GridData.CENTER, GridData.FILL, true, false, 1, 1));
		// Three columns hold the label and the two radio buttons; the confirm button spans all
		// three, so it takes its own row.
		GridLayout gl_composite_4 = new GridLayout(3,false);
		voteComposite.setLayout(gl_composite_4);
		Label label = new Label(voteComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, GridData.CENTER, false, false, 1, 1));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		label.setText(Messages.NeedVote+":");

		voteYesBtn = new Button(voteComposite, SWT.RADIO);
		voteYesBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		// Yes is only the initial choice; refreshEvaltionNodeForm overwrites both radios from the
		// step's saved parameter.
		voteYesBtn.setSelection(true);
		voteYesBtn.setText(Messages.Vote);
		voteYesBtn.setData("vote", "01");

		voteNoBtn = new Button(voteComposite, SWT.RADIO);
		voteNoBtn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		voteNoBtn.setText(Messages.NoVote);
		voteNoBtn.setData("vote", "00");

		save_btn = new BigButton(voteComposite, SWT.NONE);
		save_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_btn.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false, 3, 1));
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveNodeAction();
			}
		});
		save_btn.setText(Messages.Button_confirm);
		// Called last because it writes into the labels and text box created above.
		init();

	}

	private void init() {
		// The labels use the entity from the parent, read before the reload below.
		tenderNameLabel.setText(tenderProjectEntity.getTenderName());
		tenderNoLabel.setText(Messages.ProjectCode+"："+tenderProjectEntity.getTenderNo());

		// The listener is attached before refreshEvaltionNodeForm sets the saved reason, so the
		// counter shows from the start. Text over 500 characters is cut back to 500. That setText
		// raises this event again, which then finds 500 characters and only updates the counter,
		// for example to "(500/ 500)".
		reasonText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				if (reasonText.getText().length() > 500) {
					reasonText.setText(reasonText.getText().substring(0, 500));
				}
				memoTips.setText("(" + reasonText.getText().length() + "/ "
						+ 500 + ")");
			}
		});

		// The project is reloaded by id, so the stored reason read in refreshEvaltionNodeForm
		// comes from the service rather than from the entity held by the parent.
		tenderProjectEntity = tenderProjectService.getById(tenderProjectEntity.getId());

		refreshEvaltionNodeForm();
	}

	//刷新评审环节
	private void refreshEvaltionNodeForm(){
		// A missing or unsaved step is replaced by a new waste-bid step for this project with type
		// "14", pass type "00" and role type "00".
		if(evaluationStep==null || evaluationStep.getId()==null){
			evaluationStep=new EvaluationStep();
			evaluationStep.setStepType("14");
			evaluationStep.setStepName(Messages.Step_wasteBidding);
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("00");
			evaluationStep.setTenderId(tenderProjectEntity.getId());
		}else {
			// When the service reports the project is in this saved step, the form becomes
			// read-only: the button is hidden, the reason cannot be edited and the vote choice is
			// disabled.
			if (evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId())) {
				save_btn.setVisible(false);
				reasonText.setEditable(false);
				voteComposite.setEnabled(false);
			}
		}

        // Shows the reason stored on the project; setting it also updates the counter through the
        // modify listener.
        reasonText.setText(ObjectUtils.getObjString(tenderProjectEntity.getEffectiveMemo()));

		// A step without the vote parameter, such as a new one, defaults to requiring a vote.
		boolean needVote = evaluationStep.getEvaluationParamByKey("PARAM_WASTE_NEED_VOTE",Boolean.class,true);

		voteYesBtn.setSelection(needVote);
		voteNoBtn.setSelection(!needVote);

		composite.layout();
	}


	//保存已选数据
	private void saveNodeAction() {
		// The button is disabled at the start of a save and enabled again only when the save
		// fails, so a click during or after a successful save does nothing.
		if(save_btn.getEnabled()){

			// A reason made only of whitespace is rejected before any confirmation is asked.
			if(reasonText.getText().trim().length()<1){
				MessageDialog.openShortMessage(Messages.Tips_wasteReason);
				return ;
			}

			// The confirmation text depends on whether voting was chosen; cancelling returns
			// before anything is changed.
			boolean result = MessageDialog.openConfirm(getShell(),voteYesBtn.getSelection()?Messages.Tips_wasteStepConfirm:Messages.Tips_wasteStepConfirm1);
			if(!result){
				return ;
			}

			save_btn.setEnabled(false);

			evaluationStep.setFilterType(voteYesBtn.getSelection()?"00":"00");

			// The trimmed reason is stored on the project entity, which is saved together with the
			// step.
			tenderProjectEntity.setEffectiveMemo(reasonText.getText().trim());
			
			//保存
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			// Stored as a boolean so refreshEvaltionNodeForm can read it back with Boolean.class.
			evaluationStep.setEvaluationParam("PARAM_WASTE_NEED_VOTE",voteYesBtn.getSelection());
			EvaluationStep savedStep=evaluationStepService.saveWasteBidStep(tenderProjectEntity,evaluationStep);
			// A null return means the save failed: the error message starts with the step name,
			// and the button is enabled again so the user can retry.
			if(savedStep==null){
				MessageDialog.openError(getShell(), evaluationStep.getStepName()+Messages.Tips_wasteStepFail);
				save_btn.setEnabled(true);
				return;
			}
			// The returned step replaces the local one, so the callback receives the copy the
			// service gave back.
			evaluationStep=savedStep;
			if(callBack!=null){
				callBack.callBackObject(evaluationStep);
			}
		}

	}

	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * Must be set before the user confirms, or the host never receives the saved step.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
