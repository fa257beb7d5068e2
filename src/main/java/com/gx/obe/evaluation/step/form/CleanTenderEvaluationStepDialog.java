/*
 * Builds and runs a dialog that creates or edits one "clean tender" evaluation step of a tender
 * project and saves it through EvaluationStepService. The constructor stores the project and an
 * optional step; createDialogArea lays out the form and then calls init, which fills in defaults
 * for a new step or locks parts of the form for a step already in evaluation.
 * refreshEvaltionNodeForm copies the step's fields and stored parameters into the widgets, and
 * refreshFeatureParams fills a check grid with the values of the CLEAN_TENDER dictionary.
 * saveNodeAction reverses that flow: it validates the widgets, writes them back into the step with
 * the checked dictionary value ids and the chosen experts' user ids, saves, hands the result to
 * the callback and closes the shell. Radio groups are read and set through a per-button data key
 * ("roleType", "filterType", "passType", "calculationError").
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
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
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
import org.eclipse.swt.core.listener.VerifyMaxListener;
import org.eclipse.swt.core.listener.VerifyMinListener;
import org.eclipse.swt.core.listener.VerifyRequiredListener;
import org.eclipse.swt.core.utils.GridUtils;
import org.eclipse.swt.core.utils.ValidateUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.EButton;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * @description 清标
 */
public class CleanTenderEvaluationStepDialog extends EDialog {
	/**
	 * Text of the step name; its parent composite is also the scope passed to
	 * ValidateUtils.checkInput on save and relaid out by filterAction.
	 */
	private Text stepNameText;
	/**
	 * Holds the four role-type radios; disabled by init when the step is already in evaluation.
	 */
	private Composite roleTypeComposite;
	/**
	 * Row showing the names of specified experts and the select link; shown only for role type
	 * "03" by selectRoleTypeAction.
	 */
	private Composite customComposite;
	private Composite filterComposite;
	/**
	 * Pass-type radios; filterAction collapses this row to height 0 unless filter type "01" is
	 * selected.
	 */
	private Composite passTypeComposite;
	private Composite calculationErrorComposite;// 算术错误
	/**
	 * Single check column grid, one row per CLEAN_TENDER dictionary value, each row carrying that
	 * value's id under the "dictionaryValueId" data key.
	 */
	private Grid grid;
	private EButton save_btn;
	private GridColumn gridColumn;
	private ImageResolver imageResolver = new ImageResolver();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private DictionaryService dictionaryService;
	private BaseDictionaryValueService dictionaryValueService;
	private TenderProjectEntity tenderProjectEntity;// 招标项目
	private EvaluationStep evaluationStep;
	private Text stepMemoText;
	private Label expertNamesLabel;
	/**
	 * Alias of the right-hand form composite; init disables it for a step with status "02", and
	 * selectRoleTypeAction relays it out after showing or hiding the expert row.
	 */
	private Composite composite;
	/**
	 * Receives the saved step after a successful save; may be null, in which case nothing is
	 * notified.
	 */
	private CallBack callBack;
	/**
	 * Experts picked for role type "03": loaded in refreshEvaltionNodeForm when editing such a
	 * step, replaced by the selection dialog, cleared on dispose, and turned into user ids on
	 * save.
	 */
	private List<Expert> stepExpertUserIdList;
	private Text calculationErrorRateText;// 算术错误差额率
	private Text calculationErrorValueText;// 算术错误差额值
	private Text priceRateMaxText;// 报价检查最高差额率
	private Text priceRateMinText;// 报价检查最低差额率
	private ExpertService expertService;
	private Button button_2;
	private Button button_3;
	private Button button_4;
	private Button filterYesBtn;
	private Button filterNoBtn;
	/**
	 * True when the step has status "02" or the service reports it is in evaluation; then
	 * role-type radios are disabled and grid rows cannot be checked or unchecked.
	 */
	private boolean isInEvaluation = false;
	private Button expertRoleNameBtn;
	/**
	 * Empty label that fills the label column of the specified-expert row, so it is hidden and
	 * excluded together with customComposite.
	 */
	private Label customExpertLabel;

	/**
	 * A null evaluationStep means create mode; init then builds a new step with defaults,
	 * otherwise the given step is edited in place.
	 */
	public CleanTenderEvaluationStepDialog(Shell parentShell,
			TenderProjectEntity tenderProjectEntity,
			EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(CleanTenderEvaluationStepDialog.class);
		// Provisional title; init replaces it with the create or edit title once it knows which
		// mode applies.
		this.setTitle(Messages.Step_step);
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		// Releases images held by imageResolver and empties the expert list when the dialog area
		// goes away.
		topContainer.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if (stepExpertUserIdList!=null) {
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
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));
		// Two columns: the tips banner spans both, then the form column and the item grid sit side
		// by side.
		GridLayout gl_container = new GridLayout(2, false);
		gl_container.marginHeight = 10;
		gl_container.marginWidth = 10;
		container.setLayout(gl_container);
		setOperator(1088);
		Tips label_6 = new Tips(container, SWT.WRAP);
		label_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1));
		label_6.setText(Messages.Tips_SelectClearItem);
		label_6.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", EvaluationStepEnum
						.getEvaluationStepIco("03")));
		label_6.setSurroundColor(SWTResourceManager.getColor(60, 138, 226));
		// Form column with label/field pairs, two columns wide; every row below adds one label and
		// one field to it in that order.
		Composite rightComposite = new Composite(container, SWT.NONE);
		composite = rightComposite;
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginWidth = 0;
		rightComposite.setLayout(gl_composite);
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		gd_composite.widthHint = 414;
		rightComposite.setLayoutData(gd_composite);
		CLabel label = new CLabel(rightComposite, SWT.NONE);
		label.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false,
				1, 1));
		label.setText(Messages.NodeName + "：");
		stepNameText = new Text(rightComposite, SWT.BORDER);
		GridData gd_stepNameText = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gd_stepNameText.widthHint = 150;
		stepNameText.setLayoutData(gd_stepNameText);
		stepNameText.addVerifyListener(new VerifyRequiredListener(
				stepNameText, new String[] {MessageFormat.format(Messages.Tips_required, Messages.StepName)}));
		// The initial text set next is overwritten by refreshEvaltionNodeForm with the step's name
		// during init.
		stepNameText.setTextLimit(20);
		stepNameText.setText(I18N
				.getString("complianceEvaluation"));
		CLabel label_1 = new CLabel(rightComposite, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.TRAIL, SWT.TOP, false, false, 1,
				1));
		label_1.setText(Messages.EvalExpert + "：");
		roleTypeComposite = new Composite(rightComposite, SWT.NONE);
		roleTypeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		GridLayout gl_roleTypeComposite = new GridLayout(5, false);
		gl_roleTypeComposite.marginHeight = 0;
		gl_roleTypeComposite.marginWidth = 0;
		roleTypeComposite.setLayout(gl_roleTypeComposite);
		// Each role-type radio stores its code under "roleType", which WidgetUtils uses to select
		// the radio from the step and to read the choice back on save.
		button_2 = new Button(roleTypeComposite, SWT.RADIO);
		button_2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("00");
			}
		});
		button_2.setSelection(true);
		button_2.setText(Messages.AllExperts);
		button_2.setData("roleType", "00");
		button_3 = new Button(roleTypeComposite, SWT.RADIO);
		button_3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("01");
			}
		});
		button_3.setText(Messages.ExpertLeader);
		button_3.setData("roleType", "01");
		expertRoleNameBtn = new Button(roleTypeComposite, SWT.RADIO);
		expertRoleNameBtn.setData("roleType", "04");
		expertRoleNameBtn.setText(Messages.Business + Messages.Expert);
		expertRoleNameBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("04");
			}
		});
		button_4 = new Button(roleTypeComposite, SWT.RADIO);
		button_4.setData("roleType", "03");
		button_4.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectRoleTypeAction("03");
			}
		});
		button_4.setText(Messages.SpecifyExpert);
		// Left cell of the specified-expert row; hidden with the row so the label column stays
		// aligned.
		customExpertLabel = new Label(rightComposite, SWT.NONE);
		customExpertLabel
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
						1, 1));
		customComposite = new Composite(rightComposite, SWT.NONE);
		GridData gd_customComposite = new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1);
		customComposite.setLayoutData(gd_customComposite);
		GridLayout gl_customComposite = new GridLayout(2, false);
		gl_customComposite.verticalSpacing = 0;
		gl_customComposite.horizontalSpacing = 0;
		gl_customComposite.marginHeight = 0;
		gl_customComposite.marginWidth = 0;
		customComposite.setLayout(gl_customComposite);
		expertNamesLabel = new Label(customComposite, SWT.WRAP);
		GridData gd_expertNamesLabel = new GridData(SWT.CENTER, SWT.BOTTOM, true,
				true, 1, 1);
		expertNamesLabel.setLayoutData(gd_expertNamesLabel);
		expertNamesLabel.setText("张三");
		ELink selectExpertLabel = new ELink(customComposite, SWT.NONE);
		selectExpertLabel.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/search.png"));
		selectExpertLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				selectStepExpert();
			}
		});
		// Spans two rows so the link sits beside both the names label and the separator line under
		// it.
		selectExpertLabel.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 2));
		selectExpertLabel.setText(MessageFormat.format(Messages.Button_selectFormat, Messages.Expert));
		Label label_4 = new Label(customComposite,SWT.SEPARATOR | SWT.HORIZONTAL);
		label_4.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		CLabel label_2 = new CLabel(rightComposite, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false,
				1, 1));
		label_2.setText(Messages.ShortlistedRules + "：");
		Composite composite_5 = new Composite(rightComposite, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));
		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.verticalSpacing = 0;
		gl_composite_5.marginHeight = 0;
		gl_composite_5.marginWidth = 0;
		composite_5.setLayout(gl_composite_5);
		filterComposite = new Composite(composite_5, SWT.NONE);
		filterComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));
		GridLayout gl_filterComposite = new GridLayout(2, false);
		gl_filterComposite.marginHeight = 0;
		gl_filterComposite.marginWidth = 0;
		filterComposite.setLayout(gl_filterComposite);
		filterYesBtn = new Button(filterComposite, SWT.RADIO);
		filterYesBtn.setData("filterType", "01");
		// Both filter radios call filterAction so the pass-type row is shown or collapsed to match
		// the chosen filter type.
		filterYesBtn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				filterAction();
			}
		});
		filterYesBtn.setSelection(true);
		filterYesBtn.setText(Messages.FilterFinalists);
		filterNoBtn = new Button(filterComposite, SWT.RADIO);
		filterNoBtn.setData("filterType", "00");
		filterNoBtn.setText(Messages.AllFinalists);
		filterNoBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				filterAction();
			}
		});
		passTypeComposite = new Composite(composite_5, SWT.NONE);
		GridData gd_passTypeComposite = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		// Starting height of the pass-type row; filterAction later replaces it with the computed
		// height or 0.
		gd_passTypeComposite.heightHint = 22;
		passTypeComposite.setLayoutData(gd_passTypeComposite);
		GridLayout gl_passTypeComposite = new GridLayout(2, false);
		gl_passTypeComposite.marginHeight = 0;
		gl_passTypeComposite.marginWidth = 0;
		passTypeComposite.setLayout(gl_passTypeComposite);
		Button button_1 = new Button(passTypeComposite, SWT.RADIO);
		button_1.setData("passType", "00");
		button_1.setSelection(true);
		button_1.setText(Messages.OneTicketVeto);
		Button button_5 = new Button(passTypeComposite, SWT.RADIO);
		button_5.setData("passType", "01");
		button_5.setText(Messages.MinorityObeyMajority);
		CLabel label_7 = new CLabel(rightComposite, SWT.NONE);
		label_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false,
				1, 1));
		label_7.setText("算术错误：");
		calculationErrorComposite = new Composite(rightComposite, SWT.NONE);
		GridLayout gl_calculationErrorComposite = new GridLayout(3, false);
		gl_calculationErrorComposite.horizontalSpacing = 0;
		gl_calculationErrorComposite.marginHeight = 0;
		gl_calculationErrorComposite.marginWidth = 0;
		calculationErrorComposite.setLayout(gl_calculationErrorComposite);
		calculationErrorComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The two calculation-error radios store the parameter key of the field they refer to, and
		// that key is saved as the "calculationError" parameter.
		Button button_6 = new Button(calculationErrorComposite, SWT.RADIO);
		button_6.setText("差额率超过±");
		button_6.setData("calculationError", "calculationErrorRate");
		Composite composite_2 = new Composite(calculationErrorComposite, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.verticalSpacing = 0;
		gl_composite_2.marginWidth = 0;
		gl_composite_2.marginHeight = 0;
		composite_2.setLayout(gl_composite_2);
		// Borderless text with an ESepator under it, 30 pixels wide, which serves as its
		// underline; the other numeric fields below repeat this pattern.
		calculationErrorRateText = new Text(composite_2, SWT.CENTER);
		calculationErrorRateText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		// Verify listener with a minimum of 0 whose message asks for a difference rate above 0.
		calculationErrorRateText.addVerifyListener(new VerifyMinListener(0, "请输入大于0的差额率！"));
		ESepator errorRate_sub_line = new ESepator(composite_2, SWT.NONE);
		GridData gd_label_3 = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_label_3.widthHint = 30;
		errorRate_sub_line.setLayoutData(gd_label_3);
		errorRate_sub_line.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		CLabel label_8 = new CLabel(calculationErrorComposite, SWT.NONE);
		label_8.setText("%为算术错误！");
		Button button_7 = new Button(calculationErrorComposite, SWT.RADIO);
		button_7.setText("差额值超过±");
		button_7.setData("calculationError", "calculationErrorValue");
		Composite composite_3 = new Composite(calculationErrorComposite, SWT.NONE);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.verticalSpacing = 0;
		gl_composite_3.marginWidth = 0;
		gl_composite_3.marginHeight = 0;
		composite_3.setLayout(gl_composite_3);
		calculationErrorValueText = new Text(composite_3, SWT.CENTER);
		calculationErrorValueText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		calculationErrorValueText.addVerifyListener(new VerifyMinListener(0, "请输入大于0的差额！"));
		ESepator errorValue_sub_line = new ESepator(composite_3, SWT.NONE);
		GridData gd_errorvalue = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_errorvalue.widthHint = 30;
		errorValue_sub_line.setLayoutData(gd_errorvalue);
		errorValue_sub_line.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		CLabel label_9 = new CLabel(calculationErrorComposite, SWT.NONE);
		label_9.setText("元为算术错误！");
		Label label_13 = new Label(rightComposite, SWT.NONE);
		label_13.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_13.setText("报价检查：");
		Composite composite_7 = new Composite(rightComposite, SWT.NONE);
		GridLayout gl_composite_7 = new GridLayout(5, false);
		gl_composite_7.horizontalSpacing = 0;
		gl_composite_7.marginHeight = 0;
		gl_composite_7.marginWidth = 0;
		composite_7.setLayout(gl_composite_7);
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		Label label_10 = new Label(composite_7, SWT.NONE);
		label_10.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_10.setText("差额率大于");
		Composite composite_4 = new Composite(composite_7, SWT.NONE);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				1, 1));
		GridLayout gl_composite_4 = new GridLayout(1, false);
		gl_composite_4.verticalSpacing = 0;
		gl_composite_4.marginHeight = 0;
		gl_composite_4.marginWidth = 0;
		composite_4.setLayout(gl_composite_4);
		priceRateMaxText = new Text(composite_4, SWT.CENTER);
		priceRateMaxText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Initial value; refreshEvaltionNodeForm overwrites it with the stored maximum or the
		// default of 25.
		priceRateMaxText.setText("25");
		priceRateMaxText.addVerifyListener(new VerifyMinListener(0, "请输正确的最高差额率（大于0）！"));
		ESepator priceRagetMax_sub_line = new ESepator(composite_4, SWT.NONE);
		GridData gd_priceRateMax = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_priceRateMax.widthHint = 30;
		priceRagetMax_sub_line.setLayoutData(gd_priceRateMax);
		priceRagetMax_sub_line.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		Label label_11 = new Label(composite_7,SWT.NONE);
		label_11.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_11.setText("为过高，小于");
		Composite composite_8 = new Composite(composite_7, SWT.NONE);
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout gl_composite_8 = new GridLayout(1, false);
		gl_composite_8.verticalSpacing = 0;
		gl_composite_8.marginHeight = 0;
		gl_composite_8.marginWidth = 0;
		composite_8.setLayout(gl_composite_8);
		priceRateMinText = new Text(composite_8, 16777216);
		priceRateMinText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		priceRateMinText.setText("-25");
		// Maximum-0 verify listener, matching refreshEvaltionNodeForm, which only accepts a stored
		// minimum rate below zero.
		priceRateMinText.addVerifyListener(new VerifyMaxListener(0, "请输正确的最低差额率（小于0）！"));
		ESepator priceRagetMin_sub_line = new ESepator(composite_8,SWT.NONE);
		GridData gd_priceRateMin = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_priceRateMin.widthHint = 30;
		priceRagetMin_sub_line.setLayoutData(gd_priceRateMin);
		priceRagetMin_sub_line.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		Label label_12 = new Label(composite_7,SWT.NONE);
		label_12.setText("为过低！");
		CLabel label_5 = new CLabel(rightComposite, SWT.NONE);
		label_5.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, true,
				1, 1));
		label_5.setText(Messages.NodeNote + "：");
		stepMemoText = new Text(rightComposite, SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);
		stepMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				1, 1));
		stepMemoText.setTextLimit(100);
		// Its 1-pixel margins with the border-line background leave a thin frame visible around
		// the white table composite inside it.
		Composite table_border_composite = new Composite(container, SWT.NONE);
		table_border_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				false, true, 1, 1));
		GridLayout gl_border_composite_3 = new GridLayout(1, false);
		gl_border_composite_3.marginHeight = 1;
		gl_border_composite_3.marginWidth = 1;
		table_border_composite.setLayout(gl_border_composite_3);
		table_border_composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		Composite table_composite = new Composite(table_border_composite,
				SWT.NONE);
		table_composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		table_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		GridLayout gl_table_composite_4 = new GridLayout(2, false);
		gl_table_composite_4.marginWidth = 0;
		gl_table_composite_4.marginBottom = 0;
		gl_table_composite_4.marginHeight = 0;
		gl_table_composite_4.verticalSpacing = 0;
		table_composite.setLayout(gl_table_composite_4);
	    grid = new Grid(table_composite, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd_grid = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_grid.widthHint = 245;
		grid.setLayoutData(gd_grid);
		gridColumn = new GridColumn(grid, SWT.CHECK);
		gridColumn.setText("New Column");
		gridColumn.setWidth(150);
		ESepator but_sep = new ESepator(topContainer,SWT.SEPARATOR | SWT.HORIZONTAL);
		but_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		but_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		Composite buttonComposite = new Composite(topContainer, SWT.NONE);
		buttonComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		buttonComposite.setBackgroundImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/fill_bg.png"));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		GridLayout gl_buttonComposite = new GridLayout(2, false);
		buttonComposite.setLayout(gl_buttonComposite);
		save_btn = new EButton(buttonComposite, SWT.NONE);
		save_btn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/save.png"));
		GridData gd_confirmBtn = new GridData(SWT.TRAIL, SWT.CENTER, true, false, 1, 1);
		gd_confirmBtn.widthHint = 90;
		save_btn.setLayoutData(gd_confirmBtn);
		save_btn.setText(Messages.Button_save);
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveNodeAction();
			}
		});
		EButton cancel_btn = new EButton(buttonComposite, SWT.NONE);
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
		// Runs last because init reads and changes the widgets created above, including composite,
		// save_btn and grid.
		init();
		return container;
	}
	/**
	 * Creates the services, then either builds a new step with default codes or switches to edit
	 * mode and decides isInEvaluation; only after that does it fill the form and the grid, because
	 * refreshFeatureParams reads isInEvaluation.
	 */
	private void init() {
		expertService = new ExpertService();
		dictionaryValueService = new BaseDictionaryValueService();
		dictionaryService = new DictionaryService();
		if (evaluationStep == null) {
			evaluationStep = new EvaluationStep();
			evaluationStep.setStepName(Messages.Step_billCheck);
			evaluationStep.setFilterType("01");
			evaluationStep.setPassType("00");
			evaluationStep.setRoleType("01");
			evaluationStep.setStepStatus("00");
			evaluationStep.setEvalBidType("01");
			// New steps are appended after the project's existing steps: if the largest sort
			// number is 4, the new step gets 5.
			int maxSortNo = evaluationStepService.getMaxEvaluationStepSortNo(tenderProjectEntity.getId());
			evaluationStep.setSortNo(maxSortNo + 1);
			this.setTitle(MessageFormat.format(Messages.Title_create, Messages.Step_step));
		} else {
			this.setTitle(MessageFormat.format(Messages.Title_edit, Messages.Step_step));
			// Status "02" locks the whole form and the save button without asking the service; any
			// other status asks the service whether the step is in evaluation.
			if (ObjectUtils.equals(evaluationStep.getStepStatus(), "02")) {
				composite.setEnabled(false);
				save_btn.setEnabled(false);
				isInEvaluation = true;
			} else {
				isInEvaluation = evaluationStepService .isInEvaluationStep(tenderProjectEntity.getId(),evaluationStep.getId());
			}
			if (isInEvaluation) {
				roleTypeComposite.setEnabled(false);
			}
		}
		refreshEvaltionNodeForm();
		grid.setItemHeight(Constants.ROW_HIGHT);
		grid.setAutoHeight(true);
		gridColumn.setWordWrap(true);
		refreshFeatureParams();
		// Attached after the rows are built; the false argument is passed to GridCheckedListener
		// as is.
		grid.addListener(SWT.Selection, new GridCheckedListener(false));
	}
	/**
	 * Rebuilds the grid from the CLEAN_TENDER dictionary and checks the rows whose ids appear in
	 * the project's saved clean-tender items; for dictionary values A, B, C and saved B, only B is
	 * checked when editing, while a new step gets all three checked.
	 */
	public void refreshFeatureParams() {
		// Clears the old rows first so repeated calls do not duplicate them.
		grid.removeAll();
		Dictionary dictionary = dictionaryService.getDictionaryAndValuesByCode("CLEAN_TENDER");
		List<DictionaryValue> clearTenderItemList = dictionary.getDictValueList();
		if (clearTenderItemList != null && clearTenderItemList.size() > 0) {
			List<DictionaryValue> checkedItem = dictionaryValueService.getCleanTenderItemList(tenderProjectEntity.getId());
			for (DictionaryValue dictionaryValue : clearTenderItemList) {
				GridItem gridItem = new GridItem(grid, SWT.NONE);
				gridItem.setText(0, dictionaryValue.getDictValueName());
				gridItem.setData("dictionaryValueId", dictionaryValue.getId());
				if (checkedItem != null) {
					// Linear search per row with a break at the first match, so duplicates in the
					// saved list check a row only once.
					for (DictionaryValue checked : checkedItem) {
						if (dictionaryValue.getId().equals(checked.getId())) {
							gridItem.setChecked(0, true);
							break;
						}
					}
				}
				if (isInEvaluation) {
					gridItem.setCheckable(0,false);
				}
			}
		} else {
			// Without any dictionary values there is nothing to select, so saving is turned off.
			save_btn.setEnabled(false);
		}
		// A step without an id has never been saved, so every item is checked by default,
		// overriding any matches above.
		if (StringUtils.isEmpty(evaluationStep.getId())) {
			GridUtils.checkAll(grid, 0, true);
		}
	}
	/**
	 * Copies the step into the widgets, applying defaults for missing parameters, then sets the
	 * visibility of the pass-type and expert rows to match.
	 */
	private void refreshEvaltionNodeForm() {
		stepNameText.setText(ObjectUtils.getObjString(evaluationStep.getStepName()));
		stepMemoText.setText(ObjectUtils.getObjString(evaluationStep.getStepMemo()));
		WidgetUtils.setRadioChecked(roleTypeComposite, 
				ObjectUtils.getObjString(evaluationStep.getRoleType()),
				"roleType");
		WidgetUtils.setRadioChecked(filterComposite, 
				ObjectUtils.getObjString(evaluationStep.getFilterType()),
				"filterType");
		WidgetUtils.setRadioChecked(passTypeComposite, 
				ObjectUtils.getObjString(evaluationStep.getPassType()),
				"passType");
		BigDecimal rate = evaluationStep.getEvaluationParamByKey("calculationErrorRate",
				BigDecimal.class);
		BigDecimal value = evaluationStep.getEvaluationParamByKey("calculationErrorValue", BigDecimal.class);
		// Missing parameters fall back to 5 for the rate and 20 for the value.
		calculationErrorRateText.setText(rate==null?"5":rate.toString());
		calculationErrorValueText.setText(value==null?"20":value.toString());
		String calculationError = (String) evaluationStep.getEvaluationParamByKey("calculationError");//算术错误！
		// With no stored choice, the value-based radio is selected.
		if (StringUtils.isEmpty(calculationError)) {
			calculationError = "calculationErrorValue";
		}
		WidgetUtils.setRadioChecked(calculationErrorComposite, calculationError, "calculationError");
		BigDecimal priceRateMaxRate = evaluationStep.getEvaluationParamByKey("maxDifferenceRate", BigDecimal.class);
		// Only a positive maximum rate is kept: a stored 0 or -3 is shown as 25, a stored 30 stays
		// 30.
		if (priceRateMaxRate == null || priceRateMaxRate.compareTo(BigDecimal.ZERO) <= 0) {
			priceRateMaxRate = BigDecimal.valueOf(25);
		}
		priceRateMaxText.setText(priceRateMaxRate.toString());
		BigDecimal priceRateMinRate = evaluationStep.getEvaluationParamByKey("minDifferenceRate", BigDecimal.class);
		// Only a negative minimum rate is kept: a stored 0 or 10 is shown as -25, a stored -15
		// stays -15.
		if (priceRateMinRate == null || priceRateMinRate.compareTo(BigDecimal.ZERO)>=0) {
			priceRateMinRate = BigDecimal.valueOf(-25);
		}
		priceRateMinText.setText(priceRateMinRate.toString());
		// Called after the filter radios are set so the pass-type row height follows the loaded
		// filter type.
		this.filterAction();
		// The expert list is loaded only for a saved step with role type "03"; new steps start
		// with no experts.
		if (StringUtils.isNotEmpty(evaluationStep.getId())
				&& ObjectUtils.equals(evaluationStep.getRoleType(),
						"03")) {
			stepExpertUserIdList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);
		}
		// Shows or hides the expert row for the loaded role type and fills in the names from the
		// list just loaded.
		selectRoleTypeAction(evaluationStep.getRoleType());
	}
	/**
	 * Stops at the first failed check (disabled save, invalid input, duplicate name, no checked
	 * item, missing experts for role "03"); otherwise it copies the widgets into the step, saves
	 * it and closes the dialog.
	 */
	private void saveNodeAction() {
		// Returns at once when the save button is disabled, which init and refreshFeatureParams do
		// for status "02" steps or an empty item dictionary.
		if(!save_btn.getEnabled()){
			return;
		}
		if (!ValidateUtils.checkInput(stepNameText.getParent()))
			return;
		// Passes the step's own id together with the trimmed name to the duplicate-name check; on
		// a clash the name is focused with the caret at its end.
		if (evaluationStepService.valEvaluationStepNameExist(
				tenderProjectEntity.getId(), evaluationStep.getId(),
				stepNameText.getText().trim())) {
			MessageDialog.openWarning(getShell(),
					Messages.Step_step + "[" + stepNameText.getText().trim()
					+ "]" + Messages.Tips_AlreadyExistsPleaseRetype);
			stepNameText.setFocus();
			stepNameText.setSelection(stepNameText.getText().length());
			return;
		}
		// Ids come from the "dictionaryValueId" data of checked rows in column 0; at least one is
		// required.
		List<String> dictionaryValueList = GridUtils.getCheckedValues(grid, 0,"dictionaryValueId");
		if (dictionaryValueList == null || dictionaryValueList.size()<1) {
			MessageDialog.openWarning(getShell(),"请至少选择一项"
					+ stepNameText.getText().trim() + "项！");
			return;
		}
		// The calculation-error texts and the chosen radio key are stored as step parameters under
		// the same keys refreshEvaltionNodeForm reads.
		BigDecimal rate = ObjectUtils.getObjBigDecimal(calculationErrorRateText.getText().trim());
		BigDecimal value = ObjectUtils.getObjBigDecimal(calculationErrorValueText.getText().trim());
		String calculationError = (String) WidgetUtils.getRadioVal(calculationErrorComposite, "calculationError");
		evaluationStep.setEvaluationParam("calculationErrorRate", rate);
		evaluationStep.setEvaluationParam("calculationErrorValue", value);
		evaluationStep.setEvaluationParam("calculationError",calculationError);
		BigDecimal priceRateMaxRate = ObjectUtils.getObjBigDecimal(priceRateMaxText.getText().trim());
		BigDecimal priceRateMinRate = ObjectUtils.getObjBigDecimal(priceRateMinText.getText().trim());
		evaluationStep.setEvaluationParam("maxDifferenceRate", priceRateMaxRate);
		evaluationStep.setEvaluationParam("minDifferenceRate", priceRateMinRate);
		evaluationStep.setStepName(stepNameText.getText().trim());
		// Step type is always "03" for steps saved from this dialog.
		evaluationStep.setStepType("03");
		evaluationStep.setStepMemo(stepMemoText.getText().trim());
		evaluationStep.setTenderId(tenderProjectEntity.getId());
		evaluationStep.setRoleType(ObjectUtils.getObjString(WidgetUtils
				.getRadioVal(roleTypeComposite, "roleType")));
		evaluationStep.setFilterType(ObjectUtils.getObjString(WidgetUtils
				.getRadioVal(filterComposite, "filterType")));
		evaluationStep.setPassType(ObjectUtils.getObjString(WidgetUtils
				.getRadioVal(passTypeComposite, "passType")));
		// Role type "03" requires a non-empty expert list; other role types skip this check.
		if (ObjectUtils.equals(evaluationStep.getRoleType(),
				"03")
				&& (stepExpertUserIdList == null || stepExpertUserIdList.size() == 0)) {
			MessageDialog.openWarning(getShell(), Messages.Tips_SelcetExpert);
			return;
		}
		// Only the experts' user ids are sent to the service; for other role types the list from
		// an earlier "03" choice is still sent if present.
		List<String> expertIdList = new ArrayList<String>();
		if (CollectionUtils.isNotNull(stepExpertUserIdList)) {
			for (Expert expert : stepExpertUserIdList) {
				expertIdList.add(expert.getUserId());
			}
		}
		// The field is replaced by the service result, so a null result also leaves the dialog
		// without a step.
		evaluationStep = evaluationStepService.saveCleanTenderEvaluationStep(
				evaluationStep, expertIdList, dictionaryValueList);
		if (evaluationStep != null) {
			if (callBack != null) {
				callBack.callBackObject(evaluationStep);
			}
		} else {
			MessageDialog.openWarning(getShell(), stepNameText.getText()
					+ Messages.Tips_saveFail);
		}
		// Reached after both success and the save-failure warning, so the dialog closes either
		// way.
		getShell().close();
	}
	private void cancelAction() {
		this.getShell().close();
	}

	/**
	 * Shows the pass-type row only for filter type "01": there the height hint becomes the row's
	 * computed height, otherwise 0 collapses it; both parents are then relaid out so the space is
	 * taken or freed.
	 */
	private void filterAction() {
		String filterType = ObjectUtils.getObjString(WidgetUtils.getRadioVal(filterComposite,"filterType"));
		if (filterType.equals("01")) {
			passTypeComposite.layout();
			((GridData) passTypeComposite.getLayoutData()).heightHint = passTypeComposite.computeSize(-1, -1).y;
		} else {
			((GridData) passTypeComposite.getLayoutData()).heightHint = 0;
		}
		passTypeComposite.getParent().layout();
		stepNameText.getParent().layout();
	}

	/**
	 * For role type "03" it joins the names of experts that have a user with "；", skipping null
	 * entries, so [A, no user, B] becomes "A；B", then shows the expert row; any other code hides
	 * it.
	 */
	private void selectRoleTypeAction(String roleType) {
		if (ObjectUtils.equals(roleType, "03")) {
			StringBuilder memberName = new StringBuilder("");
			if (stepExpertUserIdList != null && stepExpertUserIdList.size()> 0) {
				int memberCount = 0;
				for (Expert expert : stepExpertUserIdList) {
					if (expert != null && expert.getUser() != null) {
						if (memberCount > 0) {
							memberName.append("；");
						}
						memberName.append(ObjectUtils.getObjString(expert.getUser().getUserName()));
						memberCount++;
					}
				}
			}
			expertNamesLabel.setText(memberName.toString());
			// Relays out the row first so the new name text wraps before the outer layout runs.
			customComposite.layout();
			((GridData) customExpertLabel.getLayoutData()).exclude = false;
			customExpertLabel.setVisible(true);
			((GridData) customComposite.getLayoutData()).exclude = false;
			customComposite.setVisible(true);
		} else {
			((GridData) customComposite.getLayoutData()).exclude = true;
			customComposite.setVisible(false);

			((GridData) customExpertLabel.getLayoutData()).exclude = true;
			customExpertLabel.setVisible(false);
		}
		// Recomputes the form column after the row was shown or hidden.
		composite.layout();
	}

	/**
	 * Opens the expert picker with the project id and the current list; a non-null result replaces
	 * the list and refreshes the names shown, while a null result leaves both unchanged.
	 */
	private void selectStepExpert() {
		SelectStepExpertDialog dialog = new SelectStepExpertDialog(getShell(),
				tenderProjectEntity.getId(), stepExpertUserIdList,
				new SelectExpertListener() {
					public void setExpertList(List<Expert> expertList) {
						if (expertList != null) {
							stepExpertUserIdList = expertList;
							selectRoleTypeAction("03");
						}
					}
				});
		dialog.open();
	}
	public CallBack getCallBack() {
		return callBack;
	}
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	@Override
	protected Point getInitialSize() {
		// Fixed initial size of the dialog, in pixels.
		return new Point(702, 493);
	}
	
}
