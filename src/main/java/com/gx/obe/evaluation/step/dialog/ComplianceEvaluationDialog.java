/*
 * Shows one evaluation factor for one supplier and lets the expert choose a pass or fail result
 * and write two opinions. The constructor only stores the inputs. createDialogArea builds the
 * widgets and then calls init, which fills them from the factor, the factor result and the
 * optional expert result. The OK button runs confirmAction, which writes the edited values back
 * into the same result objects, closes the shell and then runs the callback. The Close button
 * leaves those objects unchanged.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.enumeration.EvaluationFactorEnum;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELabel;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 合规性初步评审-评标结果确认页面
 */
public class ComplianceEvaluationDialog extends EDialog {
	
	/**
	 * Read-only text holding the factor name and its detail rules; init builds the text and its
	 * styling.
	 */
	private StyledText factorMemoText;
	private EvaluationFactor evaluationFactor;
	private Supplier supplier;
	/**
	 * May be null; when it is, the supplier opinion box is neither filled nor saved.
	 */
	private ExpertEvaluationResult expertEvaluationResult;
	/**
	 * init reads it and confirmAction writes to it with no null check, so the caller must pass a
	 * non-null result.
	 */
	private EvaluationFactorResult evalFactorResult;
	/**
	 * Disposed in init unless the factor is objective.
	 */
	private ELabel objectiveLabel;
	private Group evaluateGroup;
	private Composite evalResultComposite;
	private Text evaluationOpinionText;
	private Text supplierEvalOpinionText;
	private EButton confirmBtn;
	private CallBack callBack;
	private TenderProjectEntity tenderProject;
	/**
	 * The two radios carry codes "01" and "02" as widget data, and init checks one of them from
	 * the stored result.
	 */
	private Button evalPassBtn;
	private Button evalPassNotBtn;
	
	/**
	 * @wbp.parser.constructor
	 */
	public ComplianceEvaluationDialog(Shell parentShell, TenderProjectEntity tenderProject, Supplier supplier,
			EvaluationFactor evaluationFactor, ExpertEvaluationResult expertEvaluationResult, EvaluationFactorResult evalFactorResult, CallBack callBack) {
		// setTitle reads the supplier name, so supplier must be non-null at construction.
		super(parentShell);
		LogUtils.logClass(ComplianceEvaluationDialog.class);
		setTitle(supplier.getSupplierName());
		this.tenderProject=tenderProject;
		this.supplier = supplier; 
		this.evaluationFactor = evaluationFactor;
		this.expertEvaluationResult = expertEvaluationResult;
		this.evalFactorResult = evalFactorResult;
		this.callBack = callBack;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top=(Composite) super.createDialogArea(parent);
		// Zero margins and spacing on the outer grid let the separator and button bar run edge to
		// edge, while the inner container adds its own 8-pixel side margin.
		GridLayout gl_top = new GridLayout(1, false);
		gl_top.marginHeight = 0;
		gl_top.verticalSpacing = 0;
		gl_top.horizontalSpacing = 0;
		gl_top.marginWidth = 0;
		top.setLayout(gl_top);
		
		Composite container = new Composite(top, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginWidth = 8;
		container.setLayout(gl_container);
		
		Group infoGroup = new Group(container, SWT.NONE);
		infoGroup.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		infoGroup.setText("指标信息");
		infoGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_infoGroup = new GridLayout(2, false);
		infoGroup.setLayout(gl_infoGroup);
		
		// Only the widget is created here; its content and style ranges are set in init once every
		// widget exists.
		factorMemoText = new StyledText(infoGroup, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		GridData gd_factorMemoText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_factorMemoText.heightHint = 100;
		factorMemoText.setLayoutData(gd_factorMemoText);
		//指标提示描述信息
		objectiveLabel = new ELabel(infoGroup, SWT.WRAP);
		objectiveLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GRAY));
		objectiveLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		objectiveLabel.setText("当前指标为“客观项指标”，所有专家对此项的评标结果须一致！");
		
		evaluateGroup = new Group(container, SWT.NONE);
		evaluateGroup.setFont(SWTResourceManager.getFont("宋体", 9, SWT.BOLD));
		GridLayout gl_evaluateGroup = new GridLayout(2, false);
		evaluateGroup.setLayout(gl_evaluateGroup);
		evaluateGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The group title is the supplier name followed by the suffix for evaluation results.
		evaluateGroup.setText(supplier.getSupplierName()+"评标结果");
		
		Label resultLabel = new Label(evaluateGroup, SWT.NONE);
		resultLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		resultLabel.setText("评标结果：");
		
		evalResultComposite = new Composite(evaluateGroup,SWT.NONE);
		evalResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		evalResultComposite.setLayout(new GridLayout(2,false));
		
		evalPassBtn = new Button(evalResultComposite, SWT.RADIO);
		evalPassBtn.setData("01");
		// The default radio labels come from the enum for codes "01" and "02", but init may
		// replace them with the factor's own evalContent.
		evalPassBtn.setText(EvaluationFactorEnum.getEvalPassTypeCN("01"));
		evalPassNotBtn = new Button(evalResultComposite, SWT.RADIO);
		evalPassNotBtn.setText(EvaluationFactorEnum.getEvalPassTypeCN("02"));
		evalPassNotBtn.setData("02");
		
		Label opinionLabel = new Label(evaluateGroup, SWT.NONE);
		opinionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		opinionLabel.setText("您对指标的 \r\n评审意见：");
		
		evaluationOpinionText = new Text(evaluateGroup, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridData gd_text_1 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_text_1.heightHint = 50;
		evaluationOpinionText.setLayoutData(gd_text_1);
		// Each opinion box accepts at most 500 characters, so confirmAction never copies a longer
		// string.
		evaluationOpinionText.setTextLimit(500);
		
		Label supplierOpinionLabel = new Label(evaluateGroup, SWT.NONE);
		supplierOpinionLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true, 1, 1));
		supplierOpinionLabel.setText("您对" + I18N.getString("supplierName", tenderProject.getTenderType()) + " \r\n的评审意见：");
		
		supplierEvalOpinionText = new Text(evaluateGroup, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
		GridData gd_text_2 = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_text_2.heightHint = 50;
		supplierEvalOpinionText.setLayoutData(gd_text_2);
		supplierEvalOpinionText.setTextLimit(500);
		
		//分割条
		ESepator separator = new ESepator(top, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.NONE);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		separator.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite buttonComposite = new Composite(top, SWT.NONE);
		buttonComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_buttonComposite = new GridLayout(2, false);
		buttonComposite.setLayout(gl_buttonComposite);

		confirmBtn = new EButton(buttonComposite, SWT.NONE);
		confirmBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/yes.png"));
		// Confirmation fires on mouse release over the button.
		confirmBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				confirmAction();
			}
		});
		GridData gd_confirmBtn = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);
		confirmBtn.setLayoutData(gd_confirmBtn);
		confirmBtn.setText(Messages.Button_ok);

		EButton closeButton = new EButton(buttonComposite, SWT.NONE);
		closeButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/close.png"));
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Closing here skips confirmAction, so nothing is written back and the callback
				// does not run.
				getShell().close();
			}
		});
		GridData gd_button = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		closeButton.setLayoutData(gd_button);
		closeButton.setText(Messages.Button_close);
		
		// init must run after every widget is built, because it writes into them and may dispose
		// objectiveLabel before the first layout.
		init();
		return top;
	}

	private void init() {
		// A missing factor is replaced by an empty one with a blank memo, so the steps below have
		// an object to read.
		if(evaluationFactor == null){
			evaluationFactor = new EvaluationFactor();
			evaluationFactor.setMemo("                        ");
		}
		
		if(evaluationFactor.getEvalContent() != null){
			// evalContent such as "Yes,No" renames the pass and fail radios. Any other number of
			// comma-separated parts keeps the enum labels. The composite is laid out again because
			// the label widths change.
			String [] evalContent = evaluationFactor.getEvalContent().split(",");
			if(evalContent.length == 2){
				evalPassBtn.setText(evalContent[0]);
				evalPassNotBtn.setText(evalContent[1]);
				evalResultComposite.layout();
			}
		}
		
		StringBuilder evaluationFactorMemo = new StringBuilder();
		// Each title is exactly five characters, so the factor name starts at offset 5. For a name
		// "Price", the title covers 0–4, the name covers 5–9, and the text so far is 10 long.
		StyleRange factorNameTitleStyleRange = getTitleStyleRange(0,5);
		StyleRange styleFactorNameRange = new StyleRange();
		styleFactorNameRange.start = 5;
		styleFactorNameRange.length = evaluationFactor.getFactorName().length();
		styleFactorNameRange.foreground = SWTResourceManager.getColor(20, 20, 20);
		styleFactorNameRange.fontStyle = SWT.NORMAL;
		evaluationFactorMemo.append("评审指标：").append(evaluationFactor.getFactorName());
		
		StyleRange factorMemoTitleStyleRange = null;
		StyleRange styleFactorMemoRange = null;
		// The rules section is added only for a non-empty memo.
		if(evaluationFactor.getMemo() != null && evaluationFactor.getMemo().length() >0){
			evaluationFactorMemo.append("\r\n");
			// Continuing the "Price" example, the "\r\n" makes the length 12. The memo title then
			// covers 12–16, and the memo text starts at 17 with the memo's length.
			int startIndex = evaluationFactorMemo.length();
			factorMemoTitleStyleRange = getTitleStyleRange(startIndex,5);
			evaluationFactorMemo.append("评审细则：").append(evaluationFactor.getMemo());
			
			styleFactorMemoRange = new StyleRange();
			styleFactorMemoRange.start = startIndex+5;
			styleFactorMemoRange.length = evaluationFactor.getMemo().length();
			styleFactorMemoRange.foreground = SWTResourceManager.getColor(100, 100, 100);
			styleFactorMemoRange.fontStyle = SWT.NORMAL;
		}
		
		// The text is set before any style range is applied, because each range must fall inside
		// the current content.
		factorMemoText.setText(evaluationFactorMemo.toString());
		factorMemoText.setStyleRange(getTitleStyleRange(0,5));
		factorMemoText.setStyleRange(factorNameTitleStyleRange);
		factorMemoText.setStyleRange(styleFactorNameRange);
		
		if(factorMemoTitleStyleRange != null){
			factorMemoText.setStyleRange(factorMemoTitleStyleRange);
			factorMemoText.setStyleRange(styleFactorMemoRange);
		}
		
		//只有指标类型为客观项，才显示指标的客观项提示描述
		if(!ObjectUtils.equals(evaluationFactor.getObjective(), "01")){
			// Disposing the label, rather than hiding it, takes it out of the grid so it leaves no
			// empty row.
			objectiveLabel.dispose();
		}
		
		evaluationOpinionText.setText(ObjectUtils.getObjString(evalFactorResult.getEvaluationOpinion()));
		
		if(expertEvaluationResult != null){
			supplierEvalOpinionText.setText(ObjectUtils.getObjString(expertEvaluationResult.getSupplierOpinion()));
		}
		
		// Checks whichever radio matches the stored result code; if none matches, both stay
		// unchecked.
		WidgetUtils.setRadioChecked(evalResultComposite, evalFactorResult.getEvaluationResult());
	}
	
	/**
	 * Builds the blue, bold style used for the five-character section titles.
	 */
	private StyleRange getTitleStyleRange(int start, int length){
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.foreground = SWTResourceManager.getColor(SWT.COLOR_BLUE);
		styleRange.fontStyle = SWT.BOLD;
		return styleRange;
	}

	private void confirmAction() {
		// The text values are read before the shell closes, since closing disposes the widgets.
		evalFactorResult.setEvaluationOpinion(evaluationOpinionText.getText());
		if(expertEvaluationResult != null){
			expertEvaluationResult.setSupplierOpinion(supplierEvalOpinionText.getText());
		}
		// If no radio is checked, the result keeps its previous value instead of being cleared.
		if(WidgetUtils.getRadioVal(evalResultComposite) != null){
			evalFactorResult.setEvaluationResult(WidgetUtils.getRadioVal(evalResultComposite).toString());
		}
		
		// The shell closes first, so the callback runs after the dialog is gone and sees the
		// updated result objects.
		getShell().close();
		callBack.callBack(); 
	}

	protected Point getInitialSize() {
		// Fixed starting size of 694 by 467 pixels, used instead of a computed preferred size.
		return new Point(694, 467);
	}

}
