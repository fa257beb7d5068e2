/*
 * Builds a dialog that creates or edits one evaluation step of type "02" for a tender project. The
 * step holds a name, the experts who take part, shortlisting and pass rules, a memo and a
 * checklist of items from the "FEATURE" dictionary. createDialogArea lays out the widgets and then
 * calls init, which either seeds a new EvaluationStep with defaults or loads the given one, locks
 * parts of the form when the step is already in evaluation, and fills the form and the checklist.
 * Radio buttons carry their codes as widget data under "roleType", "filterType" and "passType", so
 * WidgetUtils can check them from the step and read them back on save. saveNodeAction validates
 * the form, copies it onto the step, saves it through EvaluationStepService, passes the result to
 * the optional CallBack and closes the dialog.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.Dictionary;
import com.gx.obe.common.widget.button.Tips;
import com.gx.obe.common.widget.dialog.SelectStepExpertDialog;
import com.gx.obe.common.widget.listener.SelectExpertListener;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationStepEnum;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.DictionaryValue;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.DictionaryService;
import com.gx.obe.web.service.evaluation.EvaluationStepExpertService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridCheckedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 功能符合性检查    评标步骤对话框
 */
public class FeatureEvaluationStepDialog extends EDialog {
	private Text stepNameText;
	private Composite roleTypeComposite;
	private Composite customComposite;
	private Composite filterComposite;
	private Composite passTypeComposite;
	private Grid grid;
	private EButton save_btn;
	private GridColumn gridColumn;
	/**
	 * Holds images for this dialog and is disposed by the dispose listener registered in
	 * createDialogArea.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * These services are created in init, so they are null until createDialogArea has run;
	 * refreshFeatureParams and refreshEvaltionNodeForm depend on them.
	 */
	private DictionaryService dictionaryService;									                            //业务-系统关系数据字典及字典值业务类
	private BaseDictionaryValueService dictionaryValueService;					                                
	private ExpertService expertService;										                                
	private TenderProjectEntity tenderProjectEntity;	                                                        //标段信息
	/**
	 * The step being edited. Null from the constructor means create mode, and init then replaces
	 * it with a new step. After a save it holds whatever the service returned.
	 */
	private EvaluationStep evaluationStep;								                   
	private Text stepMemoText;
	private ELabel expertNamesLabel;
	private Composite composite;
	/**
	 * Optional; when set, it receives the saved step after a successful save.
	 */
	private CallBack callBack;															                        //回调函数
	/**
	 * Expert objects chosen for role "03". They are loaded in refreshEvaltionNodeForm for a saved
	 * step or replaced by the expert picker, and their user ids are what saveNodeAction sends. The
	 * list is emptied when the dialog area is disposed.
	 */
	private List<Expert> stepExpertUserIdList;																	        //评标专家	
	/**
	 * Localized bidder word, looked up by tender type in the constructor and inserted into both
	 * help texts.
	 */
	private String supplierName;
	private ELabel filterHelpLabel;               //过滤拐点帮助按钮
	private ELabel passTypeHelpLabel;            //拐点判定规则帮助按钮
	private Button button_2;                  //全部专家
	private Button button_3;                 //专家组长
	private Button button_4;               //指定专家
	
	/**
	 * Filter radios: code "01" shows the pass-type row and "00" hides it, as decided in
	 * filterAction.
	 */
	private Button filterYesBtn;
	private Button filterNoBtn;
	/**
	 * Pass-type radios with codes "00" (button_1) and "01" (button_5), read back on save from the
	 * "passType" data key.
	 */
	private Button button_1;
	private Button button_5;
	/**
	 * Set in init: true when the step's status is "02" or the service reports it is in evaluation.
	 * It disables the role radios and makes the checklist boxes uncheckable.
	 */
	private boolean isInEvaluation=false;
	private Label label_8;


	
	/**
	 * Only stores the inputs, because no widgets exist yet; anything that touches widgets waits
	 * for createDialogArea and init. tenderProjectEntity is read here for its tender type, so it
	 * cannot be null.
	 */
	public FeatureEvaluationStepDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(FeatureEvaluationStepDialog.class);
		setTitle(Messages.Step_step);                          //评标步骤
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		// When the dialog area goes away, the images held by imageResolver are released and the
		// expert list is emptied.
		topContainer.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();		
				if(stepExpertUserIdList!=null){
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
		
		// Two-column body: the form on the left and the bordered checklist on the right, with the
		// tips label spanning both.
		Composite container = new Composite(topContainer, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		setOperator(SWT.CLOSE | SWT.MAX);
		
		Tips tipsLabel = new Tips(container, SWT.WRAP);
		tipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		tipsLabel.setText(Messages.Tips_featureCheckStep);
		// Icon for step type "02", the same type code that saveNodeAction stamps on the step.
		tipsLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", EvaluationStepEnum.getEvaluationStepIco("02")));
		tipsLabel.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		
		composite = new Composite(container, SWT.NONE);
		
		GridLayout gl_composite = new GridLayout(2, false);
		composite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_composite.widthHint = 414;
		composite.setLayoutData(gd_composite);
		
		CLabel nodeNameLabel = new CLabel(composite, SWT.NONE);
		nodeNameLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		nodeNameLabel.setText(Messages.NodeName + "：");     //节点名称
		
		stepNameText = new Text(composite, SWT.NONE | SWT.BORDER);
		GridData gd_stepNameText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_stepNameText.widthHint = 150;
		stepNameText.setLayoutData(gd_stepNameText);
		// ValidateUtils.checkInput checks this required-field listener on save. The name is capped
		// at 20 characters.
		stepNameText.addVerifyListener(new VerifyRequiredListener(stepNameText, new String[]{MessageFormat.format(Messages.Tips_required, Messages.StepName)}));
		stepNameText.setTextLimit(20);
		// Default name, which refreshEvaltionNodeForm overwrites with the step's own name.
		stepNameText.setText(Messages.Step_feature);
		
		CLabel evalExpertLabel = new CLabel(composite, SWT.NONE);
		evalExpertLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		evalExpertLabel.setText(Messages.EvalExpert + "：");  //评标成员
		
		Composite roleOuterComposite = new Composite(composite, SWT.NONE);
		roleOuterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_roleOuterComposite = new GridLayout(1, false);
		gl_roleOuterComposite.marginHeight = 0;
		gl_roleOuterComposite.verticalSpacing = 1;
		gl_roleOuterComposite.marginWidth = 0;
		roleOuterComposite.setLayout(gl_roleOuterComposite);
		
		roleTypeComposite = new Composite(roleOuterComposite, SWT.NONE);
		RowLayout rl_roleTypeComposite = new RowLayout(SWT.HORIZONTAL);
		rl_roleTypeComposite.marginLeft = 0;
		roleTypeComposite.setLayout(rl_roleTypeComposite);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		// Each role radio writes its code onto the step at once and re-runs selectRoleTypeAction.
		// That way the expert row appears only for "03", and the picker callback sees the current
		// role.
		button_2 = new Button(roleTypeComposite, SWT.RADIO);
		button_2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				evaluationStep.setRoleType("00");
				selectRoleTypeAction("00");					
			}
		});
		// This default is overridden when refreshEvaltionNodeForm checks the radio that matches
		// the step's role.
		button_2.setSelection(true);
		button_2.setText(Messages.AllExperts);   //全部专家
		button_2.setData("roleType", "00");
		
		button_3 = new Button(roleTypeComposite, SWT.RADIO);
		button_3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				evaluationStep.setRoleType("01");
				selectRoleTypeAction("01");	
			}
		});
		button_3.setText(Messages.ExpertLeader);   //专家组长
		button_3.setData("roleType", "01");
		
		button_4 = new Button(roleTypeComposite, SWT.RADIO);
		button_4.setData("roleType", "03");
		button_4.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				evaluationStep.setRoleType("03");
				selectRoleTypeAction("03");								
			}
		});
		button_4.setText(Messages.SpecifyExpert);
		
		// Holds the expert names and the picker link. selectRoleTypeAction hides its children and
		// collapses it to zero height unless the role is "03".
		customComposite = new Composite(roleOuterComposite, SWT.NONE);
		GridData gd_customComposite = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		gd_customComposite.heightHint = 36;
		customComposite.setLayoutData(gd_customComposite);
		GridLayout gl_customComposite = new GridLayout(2, false);
		gl_customComposite.verticalSpacing = 0;
		gl_customComposite.horizontalSpacing = 0;
		gl_customComposite.marginHeight = 0;
		gl_customComposite.marginWidth = 0;
		customComposite.setLayout(gl_customComposite);
		
		expertNamesLabel = new ELabel(customComposite, SWT.WRAP);
		GridData gd_expertNamesLabel = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_expertNamesLabel.heightHint = 14;
		gd_expertNamesLabel.widthHint = 150;
		expertNamesLabel.setLayoutData(gd_expertNamesLabel);
		// This text is replaced or hidden by selectRoleTypeAction, which init always reaches
		// through refreshEvaltionNodeForm.
		expertNamesLabel.setText("张三");
		
		ELink selectExpertLabel = new ELink(customComposite, SWT.NONE);
		selectExpertLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/search.png"));
		selectExpertLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				selectStepExpert();
			}
		});
		// Spans two rows so the link sits to the right of both the names label and the separator.
		selectExpertLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 2));
		selectExpertLabel.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Expert));
		
		Label separatorLabel = new Label(customComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		CLabel rulesLabel = new CLabel(composite, SWT.NONE);
		rulesLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		rulesLabel.setText(Messages.ShortlistedRules + "：");       //入围规则
		
		Composite filterOuterComposite = new Composite(composite, SWT.NONE);
		filterOuterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_filterOuterComposite = new GridLayout(1, false);
		gl_filterOuterComposite.marginHeight = 0;
		gl_filterOuterComposite.marginWidth = 0;
		filterOuterComposite.setLayout(gl_filterOuterComposite);
		
		filterComposite = new Composite(filterOuterComposite, SWT.NONE);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_filterComposite = new GridLayout(3, false);
		gl_filterComposite.marginHeight = 0;
		gl_filterComposite.marginWidth = 0;
		filterComposite.setLayout(gl_filterComposite);
		// The filter radios react on mouse-up instead of selection. filterAction then reads
		// whichever radio is checked to show or hide the pass-type row.
		filterYesBtn = new Button(filterComposite, SWT.RADIO);
		filterYesBtn.setData("filterType","01");
		filterYesBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				filterAction();
			}
		});
		filterYesBtn.setSelection(true);
		filterYesBtn.setText(Messages.FilterFinalists);                      //过滤入围单位
		filterNoBtn = new Button(filterComposite, SWT.RADIO);
		filterNoBtn.setData("filterType","00");
		filterNoBtn.setText(Messages.AllFinalists);    //全部入围
		filterNoBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				filterAction();
			}
		});
		
		//帮助按钮
		filterHelpLabel = new ELabel(filterComposite, SWT.MULTI);
		filterHelpLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/help.png"));
		filterHelpLabel.setText("");
		
		// Pass-type row, shown only when the filter type is "01"; filterAction sets its height
		// hint.
		passTypeComposite = new Composite(filterOuterComposite, SWT.NONE);
		GridData gd_passTypeComposite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_passTypeComposite.heightHint = 22;
		passTypeComposite.setLayoutData(gd_passTypeComposite);
		GridLayout gl_passTypeComposite = new GridLayout(3, false);
		gl_passTypeComposite.marginHeight = 0;
		gl_passTypeComposite.marginWidth = 0;
		passTypeComposite.setLayout(gl_passTypeComposite);
		button_1 = new Button(passTypeComposite, SWT.RADIO);
		button_1.setData("passType","00");
		button_1.setSelection(true);
		button_1.setText(Messages.OneTicketVeto);             //一票否决
		button_5 = new Button(passTypeComposite, SWT.RADIO);
		button_5.setData("passType","01");
		button_5.setText(Messages.MinorityObeyMajority);  //少数服从多数
		//帮助按钮
		passTypeHelpLabel = new ELabel(passTypeComposite, SWT.MULTI);
		passTypeHelpLabel.setText("");
		passTypeHelpLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/help.png"));
		
		CLabel noteLabel = new CLabel(composite, SWT.NONE);
		noteLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		noteLabel.setText(Messages.Note + "：");                //备注
		
		// The memo is trimmed on save and capped at 100 characters.
		stepMemoText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		stepMemoText.setTextLimit(100);
		
		Composite borderComposite = new Composite(container, SWT.NONE);
		borderComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		borderComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_borderComposite = new GridLayout(1, false);
		gl_borderComposite.marginWidth = 1;
		gl_borderComposite.marginHeight = 1;
		borderComposite.setLayout(gl_borderComposite);
		
		Composite gridComposite = new Composite(borderComposite, SWT.NONE);
		gridComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		gridComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_gridComposite = new GridLayout(1, false);
		gl_gridComposite.marginHeight = 0;
		gl_gridComposite.marginWidth = 0;
		gridComposite.setLayout(gl_gridComposite);
		gridComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		// Checklist of FEATURE dictionary items in one check column. Each row keeps its dictionary
		// value id as data under "dictionaryValueId", and that id is what save collects.
		grid = new Grid(gridComposite, SWT.V_SCROLL);
		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_grid.widthHint = 245;
		grid.setLayoutData(gd_grid);
		
		gridColumn = new GridColumn(grid, SWT.CHECK);
		gridColumn.setText("New Column");
		gridColumn.setWidth(150);
		
		label_8 = new Label(topContainer, SWT.SEPARATOR | SWT.HORIZONTAL);
		label_8.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Composite buttonComposite = new Composite(topContainer, SWT.NONE);
		buttonComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GridLayout gl_buttonComposite = new GridLayout(2, false);
		buttonComposite.setLayout(gl_buttonComposite);
		
		save_btn = new EButton(buttonComposite, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);    //保存
		// Save runs on mouse-up. saveNodeAction checks the enabled state itself, so a disabled
		// save button does nothing.
		save_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				saveNodeAction();
			}
		});
		
		EButton cancel_btn = new EButton(buttonComposite, SWT.NONE);
		cancel_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		cancel_btn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				cancelAction();
			}
		});
		GridData gd_button = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_button.widthHint = 90;
		cancel_btn.setLayoutData(gd_button);
		cancel_btn.setText(Messages.Button_close);    //关闭
		
		// Must run last, because init reads and changes widgets created above such as save_btn,
		// roleTypeComposite and grid.
		init();
		
		return container;
	}

	/**
	 * 初始化
	 */
	private void init(){
		// The services are created here, before any lookup below uses them.
		expertService = new ExpertService();
		dictionaryValueService = new BaseDictionaryValueService();
		dictionaryService = new DictionaryService();
        new EvaluationStepExpertService();
        
        isInEvaluation = false;
		// Create mode gives the new step default codes: filter "01", pass "00", role "01" and
		// status "00". It is placed after the project's existing steps, so if the highest sort
		// number is 3 the new step gets 4.
		if(evaluationStep == null){
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepName(Messages.Step_feature);
			evaluationStep.setFilterType("01");
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("01");
			evaluationStep.setStepStatus("00");
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
		    evaluationStep.setSortNo(maxSortNo + 1);
		    setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		}else{
			setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			// Status "02" disables saving outright. For any other status the service decides
			// whether evaluation of this step has begun.
			if(ObjectUtils.equals(evaluationStep.getStepStatus(), "02")){
				save_btn.setEnabled(false);
				isInEvaluation = true;
			}else{
				isInEvaluation = evaluationStepService.isInEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId());
			}
			//不能修改
			if(isInEvaluation){
				// Only the role radios are disabled here; refreshFeatureParams uses the same flag
				// to make the checklist boxes uncheckable.
				for(Control control : roleTypeComposite.getChildren()){
					control.setEnabled(false);
				}
			}
		}
		// Order matters: the step and isInEvaluation are settled before refreshFeatureParams,
		// which reads both the flag and the step id.
		refreshEvaltionNodeForm();
		grid.setItemHeight(Constants.ROW_HIGHT);
		grid.setAutoHeight(true);
		gridColumn.setWordWrap(true);
		
		refreshFeatureParams();
		grid.addListener(SWT.Selection, new GridCheckedListener(false));
		
		// The help texts only combine localized strings with the bidder word in an information
		// box; nothing on the form changes.
		filterHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				StringBuilder helpSb = new StringBuilder();
				helpSb.append(Messages.ShortlistedRules + "：");
				helpSb.append(MessageFormat.format(Messages.Tips_stepFilterRule, Messages.OneTicketVeto, Messages.MinorityObeyMajority, supplierName));
				helpSb.append("\r\n");
				helpSb.append(Messages.AllFinalists + "：");
				helpSb.append(MessageFormat.format(Messages.Tips_evaluationRule_noFilter, supplierName));
				MessageDialog.openInformation(getShell(), helpSb.toString());
			}
		});
		
		passTypeHelpLabel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				StringBuilder helpSb = new StringBuilder();
				helpSb.append(Messages.OneTicketVeto + "：");
				helpSb.append(MessageFormat.format(Messages.Tips_oneTicketVeto, Messages.Unqualified, supplierName));
				helpSb.append("\r\n");
				helpSb.append(Messages.MinorityObeyMajority + "：");
				helpSb.append(MessageFormat.format(Messages.Tips_minorityObeyMajority, Messages.MinorityObeyMajority));
				MessageDialog.openInformation(getShell(),helpSb.toString());
			}
		});
	}

	/**
	 * 初始化符合性检查内容列表
	 */
	public void refreshFeatureParams() {
		// Clearing first lets this public method be called again without duplicating rows.
		grid.removeAll();
		
		Dictionary dictionary = dictionaryService.getDictionaryAndValuesByCode("FEATURE");
		List<DictionaryValue> clearTenderItemList = dictionary.getDictValueList();
		if(clearTenderItemList!=null&&clearTenderItemList.size()>0){
            // Items already chosen for this project. A linear scan, which stops at the first
            // match, starts each dictionary row as checked when its id matches one of them.
            List<DictionaryValue> checkedItem =dictionaryValueService.getFeatureCheckItemList(tenderProjectEntity.getId());
			for(DictionaryValue dictionaryValue : clearTenderItemList){
				GridItem gridItem = new GridItem(grid, SWT.NONE);
				gridItem.setText(0, dictionaryValue.getDictValueName());
				gridItem.setData("dictionaryValueId", dictionaryValue.getId());
				if(checkedItem != null){
					for(DictionaryValue checked : checkedItem){
						if(dictionaryValue.getId().equals(checked.getId())){
							gridItem.setChecked(0, true);
							 break;
						}
					}
				}
	            // Once the step is in evaluation, rows stay visible but cannot be toggled.
	            if(isInEvaluation){
	            	gridItem.setCheckable(0, false);
	            }
			}
		}else{
			// With no dictionary items nothing could be checked, so saving is disabled instead of
			// failing later on the at-least-one check.
			save_btn.setEnabled(false);
		}
		//默认全选
		if(StringUtils.isEmpty(evaluationStep.getId())){
			// A new step, which has no id yet, starts with every row checked, overriding any
			// stored selection applied above.
			GridUtils.checkAll(grid, 0, true);
		}		
	}

	/**
	 * 刷新步骤表单数据
	 */
	private void refreshEvaltionNodeForm(){
		//基本信息
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		// Name, memo and the three radio groups are all taken from the step, so create and edit
		// modes share one path.
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
        //评标角色
        WidgetUtils.setRadioChecked(roleTypeComposite, ObjectUtils.getObjString(evaluationStep.getRoleType()), "roleType");
        //入围规则
        WidgetUtils.setRadioChecked(filterComposite, ObjectUtils.getObjString(evaluationStep.getFilterType()), "filterType");
        //拐点规则
		WidgetUtils.setRadioChecked(passTypeComposite, ObjectUtils.getObjString(evaluationStep.getPassType()), "passType");
        // Runs after the filter radio is set so the pass-type row matches the loaded filter type.
        filterAction();

        //评标专家
		if(StringUtils.isNotEmpty(evaluationStep.getId()) && ObjectUtils.equals(evaluationStep.getRoleType(), "03")){
			// Experts are fetched only for a saved step with role "03"; otherwise the list keeps
			// its current value.
			stepExpertUserIdList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);
		}
		// Shows or hides the expert row for the loaded role.
		selectRoleTypeAction(evaluationStep.getRoleType());
	}
	
	/**
	 * 保存功能符合性检查评标步骤
	 */
	private void saveNodeAction() {
		if(save_btn.getEnabled()){
			// Checks the required-field listeners under the name field's parent, the form
			// composite; on failure the dialog stays open.
			if(!ValidateUtils.checkInput(stepNameText.getParent())){
				return;
			}
			
			//校验节点名称不能重复
			if(evaluationStepService.valEvaluationStepNameExist(tenderProjectEntity.getId(), evaluationStep.getId()
					, stepNameText.getText().trim())){
				// When the trimmed name clashes within the project, the warning shows it and focus
				// returns to the field with the cursor at the end.
				MessageDialog.openWarning(getShell(), Messages.Step_step + "[" + stepNameText.getText().trim() + "]" + Messages.Tips_AlreadyExistsPleaseRetype);    // 评标步骤[xxxx]已存在，请重新输入！
				stepNameText.setFocus();
				stepNameText.setSelection(stepNameText.getText().length());
				return;
			}
			
			//符合性检查内容信息
			List<String> dictionaryValueList = GridUtils.getCheckedValues(grid, 0, "dictionaryValueId");
			// Ids of the checked rows; at least one is required before anything is written to the
			// step.
			if(dictionaryValueList==null || dictionaryValueList.size()<1){
				MessageDialog.openWarning(getShell(),MessageFormat.format(Messages.Tips_pleaseSelectLeastOne, Messages.FeatureCode));
				return;
			}
			
			evaluationStep.setStepName(stepNameText.getText().trim());
			// Type "02" matches the icon at the top. The role, filter and pass codes below are
			// read back from the checked radios' data.
			evaluationStep.setStepType("02");
			evaluationStep.setStepMemo(stepMemoText.getText().trim());
			evaluationStep.setTenderId(tenderProjectEntity.getId());
			//评标角色
			evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(roleTypeComposite, "roleType")));
			//入围规则
			evaluationStep.setFilterType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(filterComposite, "filterType")));
			//拐点规则
			evaluationStep.setPassType(ObjectUtils.getObjString(WidgetUtils.getRadioVal(passTypeComposite, "passType")));
            // Role "03" needs at least one chosen expert. Other roles are saved with whatever list
            // is held, which may be empty.
            if(ObjectUtils.equals(evaluationStep.getRoleType(), "03")){
                if(stepExpertUserIdList==null || stepExpertUserIdList.size() == 0){
                	MessageDialog.openWarning(getShell(), Messages.Tips_SelcetExpert);   //评标角色类型为指定专家,请选择专家！
                	return;			
                }
            }
			// Only user ids are sent, taken from each Expert in the list.
			List<String> expertIdList = new ArrayList<String>();
			if(CollectionUtils.isNotNull(stepExpertUserIdList)){
				for(Expert expert : stepExpertUserIdList){
					expertIdList.add(expert.getUserId());
				}
		    }
			
			//保存评标步骤及步骤专家
			evaluationStep = evaluationStepService.saveFeatureEvaluationStep(evaluationStep, expertIdList, dictionaryValueList);
			if(evaluationStep!=null){
				if(callBack!=null){
					callBack.callBackObject(evaluationStep);
				}
						
			}else{
				MessageDialog.openWarning(getShell(), stepNameText.getText() + Messages.Tips_saveFail);    // xxxx保存失败!
			}
			// The dialog closes after a successful save and after a failed one.
			this.getShell().close();
		}
	}
	
	/**
	 * 关闭
	 */
	private void cancelAction(){
		this.getShell().close();
	}
	
	/**
	 * 判断入围是否为过滤入围单位
	 */
	private void filterAction(){
		// Filter "01" lays out the pass-type row and sets its height hint to its computed
		// preferred height. Filter "00" sets the hint to 0, so the row takes no space.
		String filterType = ObjectUtils.getObjString(WidgetUtils.getRadioVal(filterComposite, "filterType"));
        if(filterType.equals("01")){
        	passTypeComposite.layout();
        	((GridData)passTypeComposite.getLayoutData()).heightHint = passTypeComposite.computeSize(-1, -1).y;
        }else{
        	((GridData)passTypeComposite.getLayoutData()).heightHint = 0;
        }
		// Both the filter column and the form are laid out again so the new height hint shows.
		passTypeComposite.getParent().layout();
		stepNameText.getParent().layout();
	}
	

	/**
	 * 选择评标角色类型
	 * @param roleType
	 */
	private void selectRoleTypeAction(String roleType){
        // For "03", names are joined with full-width semicolons and entries without a user are
        // skipped. For example, experts A and B give "A；B", and an empty or null list gives an
        // empty label.
        if(ObjectUtils.equals(roleType,"03")){
        	StringBuilder memberName = new StringBuilder("");
            if(stepExpertUserIdList != null && stepExpertUserIdList.size()>0){
            	int memberCount = 0;
            	for(Expert expert : stepExpertUserIdList){
            		if(expert != null && expert.getUser() != null){
	            		// memberCount counts only appended names, so skipped entries never produce
	            		// a leading separator.
	            		if(memberCount > 0) {
	            			memberName.append("；");
	            		}
	           			memberName.append(ObjectUtils.getObjString(expert.getUser().getUserName()));
	           			memberCount ++;
            		}
            	}
            }
            expertNamesLabel.setText(memberName.toString());
            
            customComposite.layout();
			// Children are made visible and the height hint is set to the preferred size. For
			// other roles the children are hidden and a height of 0 collapses the row.
			for(Control control : customComposite.getChildren()){
				control.setVisible(true);
			}
            ((GridData)customComposite.getLayoutData()).heightHint = customComposite.computeSize(-1, -1).y;
        }else{
			for(Control control : customComposite.getChildren()){
				control.setVisible(false);
			}
            ((GridData)customComposite.getLayoutData()).heightHint = 0;
        }
        // Lays out the form again so the changed height hint takes effect.
        composite.layout();
	}
	
	/**
	 * 选择评议专家
	 */
	private void selectStepExpert(){
		// Opens the picker with the current list. A non-null result replaces the list and
		// refreshes the names for the step's current role; a null result leaves both unchanged.
		SelectStepExpertDialog dialog = new SelectStepExpertDialog(getShell(), tenderProjectEntity.getId(), stepExpertUserIdList, new SelectExpertListener(){
			public void setExpertList(List<Expert> expertList) {
				if(expertList != null){
					stepExpertUserIdList = expertList;
					selectRoleTypeAction(evaluationStep.getRoleType());
				}
			}
		});
		dialog.open();
	}

	public CallBack getCallBack() {
		return callBack;
	}

	/**
	 * Needs to be set before the user saves, or the saved step is not passed on.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Starting size of 700 by 450 pixels.
	 */
	protected Point getInitialSize() {
		return new Point(700, 450);
	}
	
}
