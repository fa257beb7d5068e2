/*
 * A dialog where the current user records, for one supplier of a tender project, the
 * tender-document requirement text, an evaluation or veto opinion and a veto category, then saves
 * them through SupplierEvaluationResultService. createDialogArea builds the widgets and ends by
 * calling init, which fills the category combo, wires the length counters, prefills the opinion
 * and calls refreshAction. refreshAction first asks the service to apply for editing, whose
 * boolean result (applyFlag) switches the inputs and buttons on or off, then reloads the stored
 * result and relabels the dialog. Saving validates the three inputs before calling the service,
 * and close calls the service's release method when the reloaded result names the current user as
 * applicant.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.evaluation.step.listener.BidRegulationsListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 评审意见录入和投标废止录入
 */
public class EvaluationOpinionDialog extends EDialog {
    /**
     * Source of the prefilled opinion; its accessment code "02" also marks the supplier
     * unqualified, and save writes the typed opinion back into it.
     */
    private ExpertEvaluationResult expertEvaluationResult;
	private SupplierEvaluationResultService supplierEvaluationResultService;
	private Composite evaluateGroup;
	private Text supplierEvalOpinionText;
	private TenderProjectEntity tenderProject;
	private Supplier supplier;
    private AuthUser curUser;
	private Text requirementText;
	private Label requirementLength;
	private Label opinionLength;
	private ELink wasteBidItemLink;
	/**
	 * Shown and enabled only while the last apply call failed, so the user can retry; success
	 * hides it.
	 */
	private ELink refreshLink;
	private StyledText editorLabel;
	/**
	 * Result of the last apply call; it gates save, clause selection and editing, and decides the
	 * editor fallback in the header.
	 */
	private boolean applyFlag;
    /**
     * Recomputed on every refresh from the stored and expert results; true switches the wording to
     * the veto opinion.
     */
    private boolean isUnqualified=false;
	/**
	 * Null until the first refresh and whenever the service finds no stored result; close reads
	 * its applyUserId.
	 */
	private SupplierEvaluationResult supplierEvaluationResult;
	private EButton submitBtn;
	private Label openionTitleLabel;
	
	/**
	 * Index 0 is a placeholder; indices 1 to 10 map to veto codes "01" to "10" both when loading
	 * and when saving.
	 */
	private Combo combo;

	protected Point getInitialSize() {
		return new Point(700, 500);
	}

	/**
	 * The window title is the supplier name, and each dialog creates its own service instance.
	 */
	public EvaluationOpinionDialog(Shell parentShell, TenderProjectEntity tenderProject,Supplier supplier,AuthUser curUser,ExpertEvaluationResult expertEvaluationResult) {
		super(parentShell);
		LogUtils.logClass(EvaluationOpinionDialog.class);
		super.setTitle(supplier.getSupplierName());
		this.tenderProject = tenderProject;
		this.supplier = supplier;
		this.curUser = curUser;
		this.expertEvaluationResult = expertEvaluationResult;
		supplierEvaluationResultService = new SupplierEvaluationResultService();
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		// Zero spacing and margins on the top composite let the separator and button bar span the
		// full width.
		Composite top = (Composite) super.createDialogArea(parent);
		GridLayout gl_top = new GridLayout(1, false);
		gl_top.verticalSpacing = 0;
		gl_top.horizontalSpacing = 0;
		gl_top.marginHeight = 0;
		gl_top.marginWidth = 0;
		top.setLayout(gl_top);

		Composite container = new Composite(top, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);

		evaluateGroup = new Composite(container, SWT.NONE);
		evaluateGroup.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		GridLayout gl_evaluateGroup = new GridLayout(1, false);
		evaluateGroup.setLayout(gl_evaluateGroup);
		evaluateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite composite_5 = new Composite(evaluateGroup, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		composite_5.setLayout(new GridLayout(3, false));
		
		editorLabel = new StyledText(composite_5, SWT.WRAP);
		editorLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		editorLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		editorLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		// Placeholder header; refreshSupplierEvaluationResult replaces it with a formatted line
		// that includes the editor name.
		editorLabel.setText("您正在对["+supplier.getSupplierName()+"]录入评（废）标意见");
		
		
		refreshLink = new ELink(composite_5, SWT.NONE);
		refreshLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
		refreshLink.setText(Messages.Button_ApplyInput);
		
		// Empty label fills the third column of the header row.
		new Label(composite_5, SWT.NONE);
		
		refreshLink.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseUp(MouseEvent e) {				
				// Lets the user retry the apply call after a failure.
				refreshAction();
			}
		});
		
		
		
		Composite composite_3 = new Composite(evaluateGroup, SWT.NONE);
		GridData gd_composite_3 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite_3.heightHint = 50;
		composite_3.setLayoutData(gd_composite_3);
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.verticalSpacing = 1;
		gl_composite_3.horizontalSpacing = 1;
		gl_composite_3.marginHeight = 1;
		gl_composite_3.marginWidth = 1;
		composite_3.setLayout(gl_composite_3);
		// The one-pixel margins over a border-coloured background draw a thin frame around the
		// white content inside.
		composite_3.setBackground(ColorConstants.BORDER_LINE_COLOR);

		Composite composite_1 = new Composite(composite_3, SWT.NONE);
		composite_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		composite_1.setLayout(new GridLayout(3, false));
		
		Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		label_2.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label_2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_2.setText(Messages.Title_biddingFileRequir+ "(" + Messages.Required + ")");
		
		requirementLength = new Label(composite_1, SWT.NONE);
		requirementLength.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		requirementLength.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		requirementLength.setText("");		
		
		wasteBidItemLink = new ELink(composite_1, SWT.NONE);
		wasteBidItemLink.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				// Does nothing unless the apply call succeeded.
				selectionWasteOpinion();
			}
		});
		wasteBidItemLink.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Button_votoClause));
		wasteBidItemLink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/query.png"));
		

		requirementText = new Text(composite_3, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		requirementText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		requirementText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Matches the 500 shown in the length counter.
		requirementText.setTextLimit(500);
		

		Composite composite_2 = new Composite(evaluateGroup, SWT.NONE);
		GridData gd_composite_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite_2.heightHint = 50;
		composite_2.setLayoutData(gd_composite_2);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.verticalSpacing = 1;
		gl_composite_2.horizontalSpacing = 1;
		gl_composite_2.marginHeight = 1;
		gl_composite_2.marginWidth = 1;
		composite_2.setLayout(gl_composite_2);
		composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);

		Composite composite_4 = new Composite(composite_2, SWT.NONE);
		composite_4.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_composite_4 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gd_composite_4.heightHint = 35;
		composite_4.setLayoutData(gd_composite_4);
		composite_4.setLayout(new GridLayout(3, false));
		
		openionTitleLabel = new Label(composite_4, SWT.NONE);
		openionTitleLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		openionTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		openionTitleLabel.setText("评（废）标意见");
		
		opinionLength = new Label(composite_4, SWT.NONE);
		GridData gd_opinionLength = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_opinionLength.widthHint = 305;
		opinionLength.setLayoutData(gd_opinionLength);
		opinionLength.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		opinionLength.setText("");
		
		new Label(composite_4, SWT.NONE);
		

		// Same 500 limit as the requirement text, matching its counter.
		supplierEvalOpinionText = new Text(composite_2, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		supplierEvalOpinionText.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		supplierEvalOpinionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		supplierEvalOpinionText.setTextLimit(500);
		

		Composite composite_6 = new Composite(evaluateGroup, SWT.NONE);
		composite_6.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		GridLayout gl_composite_6 = new GridLayout(2, false);
		composite_6.setLayout(gl_composite_6);

		Label label = new Label(composite_6, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.BOLD));
		label.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label.setText("否决投标类别(必填)");

		combo = new Combo(composite_6, SWT.READ_ONLY);
		// READ_ONLY keeps the choice to the listed categories.
		combo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));


		ESepator label_7 = new ESepator(top, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		label_7.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite composite = new Composite(top, SWT.NONE);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite = new GridLayout(3, false);
		composite.setLayout(gl_composite);


		submitBtn = new EButton(composite, SWT.NONE);
		submitBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/submit.png"));
		submitBtn.setMinWidth(90);
		submitBtn.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				// Passing true makes a successful save close the dialog instead of showing a
				// success message.
				saveEvaluationAction(true);
			}
		});
		submitBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		submitBtn.setText(Messages.Button_save);
		
		EButton cancel_btn = new EButton(composite, SWT.NONE);
		cancel_btn.setMinWidth(90);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				getShell().close();
			}
		});
		cancel_btn.setText(Messages.Button_close);
		
		new Label(composite, SWT.NONE);
		// Runs last because init touches the combo, the text fields and the links created above.
		init();
		return container;
	}	
	
	private void init() {
		// The insertion order fixes the index-to-code mapping used in init and
		// saveEvaluationAction.
		combo.add("----请选择----", 0);
		combo.add("企业资质", 1);
		combo.add("业绩要求", 2);
		combo.add("人员资质", 3);
        combo.add("服务器/工期/供货期", 4);
		combo.add("实质性响应", 5);
		combo.add("信誉要求", 6);
		combo.add("投标有效期", 7);
		combo.add("投标保证金", 8);
		combo.add("财务要求", 9);
		combo.add("其他原因", 10);
		combo.select(0);
		
		editorLabel.setEditable(false);
		
		requirementText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// The counter shows the trimmed length, so "  ab " displays (2/500) although the
				// text limit counts every character.
				requirementLength.setText("   ("+requirementText.getText().trim().length() +"/500)");
			}
		});
		requirementText.setText("");		
		
		supplierEvalOpinionText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				opinionLength.setText("   ("+supplierEvalOpinionText.getText().trim().length() +"/500)");
			}
		});
		
		// The listener is added first so the counter reflects this prefilled opinion; a non-empty
		// stored opinion loaded by refresh overwrites it.
		supplierEvalOpinionText.setText(ObjectUtils.getObjString(expertEvaluationResult.getSupplierOpinion()));		
		
		supplierEvalOpinionText.forceFocus();
		
		// Must precede the veto mapping below, since it loads supplierEvaluationResult; the
		// refresh link starts enabled, so this first call always applies.
		refreshAction();
        String vetoType = null;
        // A missing stored result, a null code or an unknown code leaves the placeholder at index
        // 0 selected.
        if (supplierEvaluationResult != null && supplierEvaluationResult.getVetoType() != null) {
            vetoType = supplierEvaluationResult.getVetoType();
        }
        if ("01".equals(vetoType)) {
            combo.select(1);
        } else if ("02".equals(vetoType)) {
            combo.select(2);
        } else if ("03".equals(vetoType)) {
            combo.select(3);
        } else if ("04".equals(vetoType)) {
            combo.select(4);
        } else if ("05".equals(vetoType)) {
            combo.select(5);
        } else if ("06".equals(vetoType)) {
            combo.select(6);
        } else if ("07".equals(vetoType)) {
            combo.select(7);
        } else if ("08".equals(vetoType)) {
            combo.select(8);
        } else if ("09".equals(vetoType)) {
            combo.select(9);
        } else if ("10".equals(vetoType)) {
            combo.select(10);
        }
    }
	
	
	private void refreshSupplierEvaluationResult(){
		// Looks up the stored result by tender id and supplier id; the reload runs whether or not
		// the apply call succeeded.
		supplierEvaluationResult = supplierEvaluationResultService.getSupplierEvaluationResultByTenderIdAndSupplierId(tenderProject.getId(), supplier.getId());
		isUnqualified=false;
		String editor = null;
		if(supplierEvaluationResult != null)
		{
			// Only non-empty stored values replace the field contents, so an empty stored opinion
			// keeps the prefilled one.
			if(supplierEvaluationResult.getEvaluationOpinion()!=null && supplierEvaluationResult.getEvaluationOpinion().length()>0)
				supplierEvalOpinionText.setText(supplierEvaluationResult.getEvaluationOpinion());
			if(supplierEvaluationResult.getBiddingRequest() != null && supplierEvaluationResult.getBiddingRequest().length()>0)
				requirementText.setText(supplierEvaluationResult.getBiddingRequest());
			editor = supplierEvaluationResult.getOpinionEditor();
            // Code "02" on the stored result, or failing that on the expert result, sets
            // isUnqualified.
            if (supplierEvaluationResult.getAccessment() != null
                    && supplierEvaluationResult.getAccessment().equals("02")) {
                isUnqualified = true;
            }
        }
        // When applying failed, a blank or missing editor is shown as Messages.Others; when it
        // succeeded the stored editor value is used as is.
        if (!applyFlag) {
			editor = (editor != null && editor.length()>0) ? editor : Messages.Others;
        }
        if (!isUnqualified && expertEvaluationResult.getAccessment() != null
                && expertEvaluationResult.getAccessment().equals("02")) {
            isUnqualified = true;
        }
        String opinionStr = isUnqualified ? Messages.Title_bidCancelledOpinion : Messages.Title_evaluationOpinion;
		// Format arguments are, in order, the editor, the supplier name and the opinion kind
		// chosen from isUnqualified.
		editorLabel.setText(MessageFormat.format(Messages.Title_supplierEvaluationOpinion, editor,supplier.getSupplierName(),opinionStr));        
		if(isUnqualified){
			openionTitleLabel.setText(Messages.Title_bidCancelledOpinion + "(" + Messages.Required + ")");
		}else{
			openionTitleLabel.setText(Messages.Title_evaluationOpinion + "(" + Messages.Required + ")");
		}
		// The title text changes length between the two wordings, so the row is laid out again.
		openionTitleLabel.getParent().layout();
	}	
	
	private void refreshAction(){
		// After a successful apply the link is disabled, which turns further calls into no-ops
		// until the dialog is reopened.
		if(refreshLink.getEnabled()){
			applyEditSupplierEvaluationResult();
			refreshSupplierEvaluationResult();
		}
	}
	
	private void applyEditSupplierEvaluationResult(){
		// The boolean returned here drives every control below: on success the inputs and submit
		// become usable and the retry link is hidden.
		applyFlag = supplierEvaluationResultService.applyEditSupplierEvaluationResult(tenderProject.getId(), supplier.getId(), curUser.getId(),curUser.getUserName());
        if (!applyFlag) {
			MessageDialog.openShortMessage("申请失败，请稍后再试！");
        }
        refreshLink.setEnabled(!applyFlag);
        refreshLink.setVisible(!applyFlag);
		wasteBidItemLink.setEnabled(applyFlag);
		requirementText.setEditable(applyFlag);
		supplierEvalOpinionText.setEditable(applyFlag);
		submitBtn.setEnabled(applyFlag);
	}
	
	private void selectionWasteOpinion(){
		if(applyFlag){
			// The callback appends the selected clause text to the requirement field, separated by
			// CRLF, or sets it directly when the field is empty.
			SelectBidRegulationsDialog dialog = new SelectBidRegulationsDialog(super.getParentShell(), tenderProject, new BidRegulationsListener() {				
				@Override
				public void selectBidRegulations(String bidRegulationsContents) {
					
					if(requirementText.getText().length() == 0)
					{
						requirementText.setText(bidRegulationsContents);
					}else{
						requirementText.setText(requirementText.getText() + "\r\n" + bidRegulationsContents);
					}
				}
			});
			dialog.open();
		}		
	}
	
	
	/**
	 * Checks run in order (opinion, requirement text, veto category), and the first empty one
	 * shows a message and returns without saving.
	 */
	private void saveEvaluationAction(boolean isSubmit){
		if(applyFlag){
			if(supplierEvalOpinionText.getText().trim().length() == 0)
			{
                MessageDialog.openShortMessage("请输入" + (isUnqualified ? "否决" : "评审") + "意见！");
				return;
			}
            if (requirementText.getText().trim().length() == 0) {
                MessageDialog.openShortMessage("请输入招标文件要求！");
                return;
            }
            String vetoType = null;
            // Maps the combo index to its two-digit code, e.g. index 4 gives "04"; the placeholder
            // index 0, or -1 when nothing is selected, aborts with a prompt.
            switch (combo.getSelectionIndex()) {
                case 1:
                    vetoType = "01";
                    break;
                case 2:
                    vetoType = "02";
                    break;
                case 3:
                    vetoType = "03";
                    break;
                case 4:
                    vetoType = "04";
                    break;
                case 5:
                    vetoType = "05";
                    break;
                case 6:
                    vetoType = "06";
                    break;
                case 7:
                    vetoType = "07";
                    break;
                case 8:
                    vetoType = "08";
                    break;
                case 9:
                    vetoType = "09";
                    break;
                case 10:
                    vetoType = "10";
                    break;
                default:
                    vetoType = "";
                    MessageDialog.openShortMessage("请选择否决类别！");
                    return;
            }
            // The expert result is updated before the service call, so it holds the new opinion
            // even if saving fails.
            expertEvaluationResult.setSupplierOpinion(supplierEvalOpinionText.getText());
            if (supplierEvaluationResultService.saveSupplierEvaluationOpinion(isSubmit, tenderProject.getId(),
                    supplier.getId(), requirementText.getText(), supplierEvalOpinionText.getText(), vetoType)) {
				if(isSubmit){
					// Clearing the applicant id here makes close skip the release call after a
					// successful submit.
					supplierEvaluationResult.setApplyUserId(null);
					getShell().close();
				}else{
					MessageDialog.openShortMessage(Messages.Tips_saveSuccess);
				}
			}else{
				// Failure keeps the dialog open with an error whose text depends on isSubmit.
				MessageDialog.openError(getShell(), isSubmit ? Messages.Tips_submitFail : Messages.Tips_saveFail);
			}
		}
	}
	
	
	
	@Override
	public boolean close() {
		// Release happens only when the result loaded during refresh records the current user's id
		// as applicant, so a failed apply or another user's entry is left alone.
		if(supplierEvaluationResult!=null && supplierEvaluationResult.getApplyUserId() != null && supplierEvaluationResult.getApplyUserId().equals(curUser.getId()) )
		{
			supplierEvaluationResultService.releaseEditSupplierEvaluationResult(tenderProject.getId(), supplier.getId(), curUser.getId());
		}
		return super.close();
	}
}
