/*
 * Lets an expert file or withdraw a request to have one evaluation step sent back. The dialog
 * shows the step name, the reason history stored on the ExpertEvaluationStep, and a box for typing
 * a new reason. createDialogArea builds the widgets and then calls init, which reads applyStatus
 * to decide which sash pane is visible, what the main button says and whether it can be used. The
 * main button leads to saveAction, which rewrites applyStatus and the accumulated applyReason on
 * the ExpertEvaluationStep passed in, stores only those two properties and closes the shell.
 * Status "01" marks a pending request, and any other value, null included, is handled as no
 * request.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.TenderProjectService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.utils.NowTimeUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ApplyReEvaluationDialog extends EDialog {
    
    /**
     * Box for a new reason, capped at 500 characters, the same maximum the counter label reports.
     */
    private Text applyReasonText;
    /**
     * Read-only view of the stored applyReason, which builds up every earlier request and
     * withdrawal as timestamped entries.
     */
    private Text historyApplyReasonText;
    /**
     * Main action button. init sets its label and enabled state, and saveAction does nothing while
     * it is disabled.
     */
    private EButton applyReEvaluation_btn;
    
    private Label stepName;
    /**
     * Only the step name and the tender id are read from this step.
     */
    private EvaluationStep evaluationStep;
    /**
     * saveAction changes this object in place, so the caller's instance also ends up with the new
     * applyStatus and applyReason.
     */
    private ExpertEvaluationStep expertEvaluationStep;
    
    /**
     * 申请理由
     */
    private Composite applyReason_composite;
    
    /**
     * 申请
     */
    private Composite apply_composite;
    /**
     * Vertical split with the history pane above the input pane. init may maximize one pane, which
     * hides the other.
     */
    private SashForm sashForm;
    
    private TenderProjectService  tenderProjectService = null ;
    private ExpertEvaluationStepService expertEvaluationStepService ;
    private Label messageLabel;
    
    /**
     * Shows the trimmed length of the new reason against 500. It stays empty until the first edit,
     * because its listener is added only at the end of init.
     */
    private Label textCount;

    public ApplyReEvaluationDialog(Shell parentShell , EvaluationStep evaluationStep,ExpertEvaluationStep expertEvaluationStep) {
    	
    	
        super(parentShell);
        LogUtils.logClass(ApplyReEvaluationDialog.class);
        this.evaluationStep = evaluationStep;
        this.expertEvaluationStep = expertEvaluationStep;
        // The title reuses the request label that the main button shows when no request is
        // pending.
        this.setTitle(Messages.Button_appllyForBack);
        tenderProjectService = new TenderProjectService() ;
        expertEvaluationStepService = new ExpertEvaluationStepService() ;
        
    }
    
    @SuppressWarnings("unused")
	@Override
    protected Control createDialogArea(Composite parent) {
        // Zero margins and spacing on the top layout let the sash and the button bar reach the
        // dialog edges.
        Composite top = (Composite) super.createDialogArea(parent);
        GridLayout gl_top = new GridLayout(1 , false);
        gl_top.verticalSpacing = 0;
        gl_top.horizontalSpacing = 0;
        gl_top.marginHeight = 0;
        gl_top.marginWidth = 0;
        top.setLayout(gl_top);
        
        // Padded holder for the step-name heading only.
        Composite container = new Composite(top, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , false , 1 , 1 ));
        GridLayout gl_container = new GridLayout(1 , false );
        gl_container.marginHeight = 10;
        gl_container.marginWidth = 10;
        container.setLayout(gl_container);
        
        stepName = new Label(container , SWT.WRAP );
        stepName.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        stepName.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
        stepName.setLayoutData(new GridData(SWT.CENTER , SWT.CENTER , true , false , 1 , 1));
        stepName.setText(evaluationStep.getStepName());
        
        /**
         * 申请撤销
         */
        sashForm = new SashForm(top , SWT.NONE );
        // The sash background, with a sash width of 1, draws a one-pixel line between the two
        // panes.
        sashForm.setBackground(ColorConstants.BORDER_LINE_COLOR);
        sashForm.setSashWidth(1);
        sashForm.setOrientation(SWT.VERTICAL);
        sashForm.setLayoutData(new GridData(SWT.FILL , SWT.FILL , true , true , 1 , 1 ));
        
        applyReason_composite = new Composite(sashForm, SWT.NONE);
        applyReason_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_applyReason_composite = new GridLayout(1, false);
        gl_applyReason_composite.marginHeight = 0;
        gl_applyReason_composite.verticalSpacing = 0;
        gl_applyReason_composite.marginWidth = 0;
        applyReason_composite.setLayout(gl_applyReason_composite);
 
        CLabel label_2 = new CLabel(applyReason_composite ,SWT.NONE );
        label_2.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/tips.png"));
        label_2.setForeground(ColorConstants.FONT_BLACK_COLOR);
        label_2.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        label_2.setText(Messages.Title_hisReBackReason);
        
        ESepator label_1 = new ESepator(applyReason_composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        label_1.setBackground(ColorConstants.SEP_LIGHT_COLOR);
        
        historyApplyReasonText = new Text(applyReason_composite,  SWT.V_SCROLL| SWT.WRAP | SWT.READ_ONLY  );
        historyApplyReasonText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        historyApplyReasonText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        historyApplyReasonText.setTextLimit(Text.LIMIT) ;
        // The history text stays blank here and is filled by init from the stored reason.
        historyApplyReasonText.setText("");
        
        apply_composite = new Composite(sashForm, SWT.NONE);
        apply_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_apply_composite = new GridLayout(1, false);
        gl_apply_composite.marginHeight = 0;
        gl_apply_composite.verticalSpacing = 0;
        gl_apply_composite.marginWidth = 0;
        apply_composite.setLayout(gl_apply_composite);
      
        ELabel lblsbd = new ELabel(apply_composite, SWT.WRAP);
        lblsbd.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
        lblsbd.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
        lblsbd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        lblsbd.setForeground(ColorConstants.FONT_BLACK_COLOR);
        lblsbd.setText(Messages.Title_reBackReason);
        
        ESepator label_r2 = new ESepator(apply_composite , SWT.SEPARATOR | SWT.HORIZONTAL);
        label_r2.setLayoutData(new GridData(SWT.FILL , SWT.CENTER , false , false , 1 , 1 ));
        label_r2.setBackground(ColorConstants.SEP_LIGHT_COLOR);
        
        applyReasonText = new Text(apply_composite, SWT.WRAP | SWT.V_SCROLL);
        applyReasonText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        applyReasonText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        // Limit of 500 characters, matching the maximum passed to the counter message in init.
        applyReasonText.setTextLimit(500 ) ;
        
        // Equal weights only take effect when init maximizes neither pane, that is, when there is
        // history and no pending request.
        sashForm.setWeights(new int[] {1, 1});
        
        messageLabel = new Label( top , SWT.WRAP );
        messageLabel.setLayoutData(new GridData(SWT.FILL , SWT.CENTER , true , false , 3 , 1));
        messageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        messageLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);

        ESepator label = new ESepator(top, SWT.SEPARATOR | SWT.HORIZONTAL );
        label.setLayoutData(new GridData(SWT.FILL , SWT.CENTER , false , false , 1 , 1 ));
        label.setBackground(ColorConstants.SEP_LIGHT_COLOR);

        Composite composite_1 = new Composite(top, SWT.NONE);
        composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
        composite_1.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
        composite_1.setLayoutData(new GridData(SWT.FILL , SWT.CENTER , true , false , 1 , 1));
        // Three columns: the counter grabs the free width, which pushes the request and close
        // buttons to the right.
        GridLayout gl_composite_1 = new GridLayout(3 , false );
        composite_1.setLayout(gl_composite_1);
        
        textCount = new Label(composite_1, SWT.NONE);
        textCount.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
        textCount.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
        textCount.setForeground(ColorConstants.NOTE_TIPS_COLOR);
        textCount.setText("");
        
        applyReEvaluation_btn = new EButton(composite_1, SWT.NONE);
        // Reacts to mouseUp rather than a selection event, so saveAction checks the button's
        // enabled state itself.
        applyReEvaluation_btn.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseUp(MouseEvent e) {
        		saveAction() ;
        	}
		});
        GridData gd_revokeBtn = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
        applyReEvaluation_btn.setLayoutData(gd_revokeBtn);
        applyReEvaluation_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
        applyReEvaluation_btn.setText(Messages.Button_appllyForBack);
        
        EButton cancel_btn = new EButton(composite_1, SWT.NONE);
        cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
        cancel_btn.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseUp(MouseEvent e) {
        		// Closes without saving anything.
        		getShell().close();
        	}
		});
        GridData gd_cancleBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        cancel_btn.setLayoutData(gd_cancleBtn);
        cancel_btn.setText(Messages.Button_close);
        
        // Must run after every widget exists, because init reads and changes the history text,
        // sash, button, labels and input box.
        init() ;

        return container;
    }
    
    /**
     * 初始数据
     */
    private void init() {
    	
    	ProjectRuleService projectRuleService = new ProjectRuleService() ;
        
    	// Default hint. It is replaced below when a request is pending or the evaluation is
    	// finished.
    	messageLabel.setText(Messages.Tips_evaluationReturn);
        
        if(expertEvaluationStep.getApplyReason() != null )
        {
        	historyApplyReasonText.setText(expertEvaluationStep.getApplyReason());
        	// Moving the caret to the end of the text scrolls the history to its newest entry.
        	historyApplyReasonText.setSelection(historyApplyReasonText.getText().length());
        }
        
        // Pending request: the button becomes a withdraw action, and only the history pane is
        // shown, so no new reason can be typed.
        if( "01".equals(expertEvaluationStep.getApplyStatus()))     
    	{        
        	applyReEvaluation_btn.setText(Messages.Button_cancelApplication) ;
        	messageLabel.setText(Messages.Tips_evaluationReturning) ;
        	sashForm.setMaximizedControl(applyReason_composite) ;
        }
        else{
        	applyReEvaluation_btn.setText(Messages.Button_appllyForBack) ;
        	
        	// With no history, only the input pane is shown. Otherwise both panes share the height
        	// equally.
        	if( expertEvaluationStep.getApplyReason() == null || expertEvaluationStep.getApplyReason().length() == 0)
        		sashForm.setMaximizedControl(apply_composite) ;
        	
        	boolean canReBack = true ;
        	// Once the tender's evaluation counts as complete, a new request is blocked: the
        	// button is disabled and the input becomes read-only.
        	if( tenderProjectService.isEvaluationComplate(evaluationStep.getTenderId())) 
        	{
        		applyReEvaluation_btn.setEnabled(false);
        		applyReasonText.setEditable(false);
        		messageLabel.setText(Messages.Tips_evaluationFinishReturn);
        		canReBack = false ;
        	}
        	
        	if(!canReBack )
        	{
        		// The key comes from the property keyCharacter, with "g" as the default, and only
        		// its first character is compared.
        		final String  keyCharacter = PropertiesUtils.getProperty("keyCharacter", "g");
        		if( keyCharacter != null && keyCharacter.length() > 0)
        		{
        			final Listener keyListener = new Listener(){
        				public void handleEvent(Event e) {
        					// stateMask must equal SWT.CTRL exactly, so Ctrl plus Shift or Alt
        					// does not match. Each press flips both states, so pressing twice
        					// restores the blocked state.
        					if (e.stateMask == SWT.CTRL  && e.keyCode == keyCharacter.charAt(0)) {
        						applyReEvaluation_btn.setEnabled(!applyReEvaluation_btn.getEnabled()) ;
        						applyReasonText.setEditable(!applyReasonText.getEditable());
        					}
        				}
        			} ;
        			
        			// A Display filter sees KeyDown in every shell of the display. The dispose
        			// listener removes it so it does not outlast the dialog.
        			apply_composite.getDisplay().addFilter(SWT.KeyDown, keyListener);
        			apply_composite.addDisposeListener(new DisposeListener() {
        				@Override
        				public void widgetDisposed(DisposeEvent e) {
        					apply_composite.getDisplay().removeFilter(SWT.KeyDown, keyListener);
        				}
        			});
        		}
        		
        	}
        }
        
        applyReasonText.forceFocus();

        applyReasonText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Example: input "  ab c " trims to "ab c", so the count shown is 4 with a maximum
				// of 500.
				textCount.setText(MessageFormat.format(Messages.Tips_inputWordsCountWidthMax,applyReasonText.getText().trim().length(),500));
			}
		});
        
        

    }
    
    private void saveAction()
    {
    	// While the button is disabled, because evaluation is finished and not toggled back,
    	// nothing is saved and the dialog stays open.
    	if(!applyReEvaluation_btn.getEnabled()) return ;
    	
    	// Timestamp pattern used for each entry appended to the reason history.
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    	
    	// Withdrawal: the request text is kept and a line is appended. For example, stored "R"
    	// becomes "R\r\n<timestamp>－<withdraw label>", and the status is cleared so the next
    	// opening offers a new request.
    	if ( expertEvaluationStep.getApplyStatus() != null &&  expertEvaluationStep.getApplyStatus().equals("01"))    // 撤销申请
    	{
    		StringBuilder reason = new StringBuilder(expertEvaluationStep.getApplyReason()) ;
    		reason.append("\r\n") ;
    		reason.append(format.format(NowTimeUtils.getNowDate())) ;
    		reason.append("－")  ;
    		reason.append(Messages.Button_cancelApplication);
    		
    		expertEvaluationStep.setApplyStatus(null) ;
    		expertEvaluationStep.setApplyReason(reason.toString());
    		
    		// Only the two named properties are written, so other fields of the record are left as
    		// stored.
    		expertEvaluationStepService.updateAssignProperty(expertEvaluationStep   , new String[]{"applyStatus" ,"applyReason"});
    		getShell().close();
    	}
    	else {
    		// A new request needs non-blank input. The history is taken from the history widget,
    		// which init filled from the stored reason.
    		if( applyReasonText.getText().trim().length() > 0)        // 添加申请
    		{
    			expertEvaluationStep.setApplyStatus("01") ;
    			StringBuilder reason = new StringBuilder() ;
    			if( historyApplyReasonText.getText().length() > 0)
    			{
    				reason.append(historyApplyReasonText.getText()) ;
    				reason.append("\r\n") ;
    			}
    			reason.append(format.format(NowTimeUtils.getNowDate())) ;
    			reason.append("\r\n") ;
    			reason.append("      ") ;
    			// Example: history "H" and input " late " give "H\r\n<timestamp>\r\n      late".
    			// Without history the entry starts directly with the timestamp.
    			reason.append(applyReasonText.getText().trim()) ;
    			
    			expertEvaluationStep.setApplyReason(reason.toString());
    			expertEvaluationStepService.updateAssignProperty(expertEvaluationStep   , new String[]{"applyStatus" ,"applyReason"});
    			getShell().close();
    		}else
    		{
    			// Blank input only shows a prompt for the reason, and the dialog stays open.
    			MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_pleaseEnter,Messages.Title_reBackReason));
    		}
    	}
    }
        
    @Override
    protected Point getInitialSize() {
        // Fixed starting size of 650 by 400 pixels.
        return new Point(650, 400);
    }

    
}
