/*
 * Shows one expert's pre-evaluation step as an SWT panel and carries it through submission and
 * review. Construction builds a left toolbar and a right content column. `init` then loads or
 * creates the user's step record, derives edit and review modes from its status, and calls
 * `refreshAction`. That call gathers factors and rebuilds one stacked view per type key found for
 * the user, with a radio button for each. The shared field `evalBidType` tracks the visible view
 * and decides which supplier and factor lists export, import and fetch work on. Submitting
 * branches on the record's status, writes new statuses, may queue a review task and notify its
 * executor, then leaves through the registered listeners.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.task.TaskListener;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationFactor;
import com.gx.obe.business.enumeration.TaskEnum;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.button.EvalLeftButton;
import com.gx.obe.common.widget.button.EvaluationButton;
import com.gx.obe.common.widget.dialog.MessageViewDialog;
import com.gx.obe.common.widget.dialog.ProgressDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.FactorOpinionComposite;
import com.gx.obe.evaluation.step.composite.PriceEditAndResultComposite;
import com.gx.obe.evaluation.step.dataset.ClearCommentsDataSet;
import com.gx.obe.evaluation.step.dialog.AuditDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.thread.ImportSupplierFactorOpinionThread;
import com.gx.obe.evaluation.step.thread.ParsingSupplierSelfOpinionThread;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.Task;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierEvaluationFactorService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.TaskService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationGroupService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
import com.gx.utils.NowTimeUtils;
import com.report.excel.ExcelGenerateAdapter;
import com.report.excel.ExcelReportUtil;
import com.report.excel.ReportDataSet;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import im.IMClientAdapter;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.FileDialogUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Implements `OpinionListener` so the business and technology opinion views can call
 * `editOpinionAction` back when their content changes, which toggles the submit button.
 */
public class PreEvaluationComposite extends Composite implements
		FactorOpinionComposite.OpinionListener {

	/**
	 * Each panel creates its own service objects, and every data read and status write below goes
	 * through them.
	 */
	private SupplierService supplierService = new SupplierService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private EvaluationGroupService evaluationGroupService = new EvaluationGroupService();
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private SupplierEvaluationFactorService supplierEvaluationFactorService = new SupplierEvaluationFactorService();
	private TaskService taskService = new TaskService();
	private ExpertService expertService = new ExpertService();

	/**
	 * These three values are read from the parent's data in the constructor, and `init`
	 * dereferences all of them, so the parent must carry them before this panel is built.
	 */
	private TenderProjectEntity curTender;
	private EvaluationStep curStep;
	private AuthUser curUser;

	private ExpertEvaluationListener expertEvaluationListener;

	private Composite buttonComposite;
	private EvaluationButton submit_result_btn;
	private Composite opinionResultLink;

	/**
	 * Maps the type keys "01", "02" and "03" to supplier id lists for the current user. It is
	 * reloaded on every refresh, and only the keys present get a view and a switch button.
	 */
	private Map<String, List<String>> supplierIdListEvalBidTypeMap;
	private Composite switchComposite;
	/**
	 * Holds the switch button now selected. The click handler deselects it first, so it is
	 * assigned before the first simulated click in `refreshEvaluationAction`.
	 */
	private ImageButton curButton;

	/**
	 * Shows only its `topControl` child inside `evaluationTableComposite`; the switch buttons
	 * change that control.
	 */
	private StackLayout stackLayout = new StackLayout();

	private FactorOpinionComposite busOpinionComposite;
	private FactorOpinionComposite tesOpinionComposite;
	private PriceEditAndResultComposite priceEditAndResultComposite;
	private Composite evaluationTableComposite;
	private Composite left_tool_composite;
	/**
	 * True when the parent carries any value under "hideLeft"; `createTask` puts the same key into
	 * the leader's task parameters.
	 */
	private boolean ishideLeft;
	private ExpertEvaluationStep expertEvaluationStep;
	private Composite tipsComposite;
	private StyledText evaluationTipsText;
	private Composite topComposite;
	/**
	 * Holds the type key of the visible view. Only the switch button handler sets it, and export,
	 * import, supplier-opinion fetching and the visibility of the links row all read it.
	 */
	private String evalBidType;
	/**
	 * False only when the stored status is "12"; it is passed to every view's `refresh` call.
	 */
	private boolean isEdit;
	private ESepator switchSep;
	private List<EvaluationFactor> factorList;
	/**
	 * Replaced by a new map on every fetch and shared with all parsing tasks of that fetch.
	 */
	private HashMap<String, Map<String, String>> allSupplierOpinionMap;
	private ELink supplierSelfOpinionLink;
	private ExecutorService httpExecutorService;
	private CallBack callBack;
	/**
	 * True for status "01" or "03"; it picks the submit button text and decides whether edits gate
	 * the button.
	 */
	private boolean isReview;
	private TaskListener taskListener;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public PreEvaluationComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// `INHERIT_FORCE` makes child controls take this white background.
		setBackgroundMode(SWT.INHERIT_FORCE);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		curTender = (TenderProjectEntity) parent
				.getData("tenderProjectEntity");
		curStep = (EvaluationStep) parent
				.getData("evaluationStep");
		curUser = (AuthUser) parent.getData("curUser");
		// Only whether the key exists matters, not its value.
		ishideLeft = parent.getData("hideLeft") != null;
		left_tool_composite = new Composite(this, SWT.NONE);
		left_tool_composite.setBackground(EvalLeftButton.BG);
		GridData gd_left_tool_composite = new GridData(SWT.LEFT, SWT.FILL,
				false, true, 1, 1);
		// The column is both excluded from layout and hidden, because `exclude` alone only stops
		// the grid from sizing and placing it.
		gd_left_tool_composite.exclude = ishideLeft;
		left_tool_composite.setLayoutData(gd_left_tool_composite);
		GridLayout gl_left_tool_composite = new GridLayout(1, false);
		gl_left_tool_composite.verticalSpacing = 2;
		left_tool_composite.setLayout(gl_left_tool_composite);
		left_tool_composite.setVisible(!ishideLeft);

		EvalLeftButton goto_back = new EvalLeftButton(left_tool_composite,
				SWT.NONE);
		goto_back.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));
		goto_back
				.setImage(ResourceManager.getPluginImage("com.gx.obe.evaluation",
						"icons/back.png")); //$NON-NLS-1$
		goto_back.setToolTipText(Messages.Button_return);
		goto_back.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				goBackAction();
			}
		});

		EvalLeftButton refresh_evaluation = new EvalLeftButton(
				left_tool_composite, SWT.NONE);
		refresh_evaluation.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.evaluation", "icons/refresh.png")); //$NON-NLS-1$
		refresh_evaluation.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1));
		refresh_evaluation.setToolTipText(Messages.Button_refresh);
		refresh_evaluation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Saves first because `refreshAction` disposes the opinion views, which would
				// otherwise drop unsaved edits.
				saveOpinionAction();
				refreshAction();
			}
		});

		ESepator sep = new ESepator(left_tool_composite, SWT.NONE);
		sep.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false, 1, 1));

		// The right column takes all remaining width and height next to the fixed left toolbar.
		Composite right_composite = new Composite(this, SWT.NONE);
		GridLayout gl_right_composite = new GridLayout(1, false);
		gl_right_composite.marginHeight = 0;
		gl_right_composite.marginWidth = 0;
		gl_right_composite.verticalSpacing = 0;
		gl_right_composite.horizontalSpacing = 0;
		right_composite.setLayout(gl_right_composite);
		right_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));

		Composite contentComposite = new Composite(right_composite, SWT.NONE);
		contentComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.verticalSpacing = 0;
		gl_composite_5.marginHeight = 0;
		gl_composite_5.marginWidth = 0;
		contentComposite.setLayout(gl_composite_5);

		tipsComposite = new Composite(contentComposite, SWT.NONE);
		GridLayout gl_tipsComposite = new GridLayout(1, false);
		gl_tipsComposite.marginHeight = 0;
		gl_tipsComposite.marginWidth = 0;
		tipsComposite.setLayout(gl_tipsComposite);
		tipsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false, 1, 1));
		// A read-only text that shows the return reason. `init` disposes its parent when there is
		// no reason to show, which also removes the row from the layout.
		evaluationTipsText = new StyledText(tipsComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData gd_evaluation_factor_memo = new GridData(SWT.FILL,
				SWT.FILL, true, true, 1, 1);
		// Gives the tips area a fixed initial height of 77 pixels; the vertical scroll bar covers
		// longer text.
		gd_evaluation_factor_memo.heightHint = 77;
		evaluationTipsText.setLayoutData(gd_evaluation_factor_memo);
		evaluationTipsText.setFont(SWTResourceManager.getFont("微软雅黑", 10,
				SWT.NORMAL));
		evaluationTipsText.setLeftMargin(10);
		evaluationTipsText.setTopMargin(5);

		ESepator tipsSep = new ESepator(contentComposite, SWT.HORIZONTAL);
		tipsSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		tipsSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));

		// No layout is set here: `refreshEvaluationAction` installs a GridLayout whose column
		// count depends on which of the two children are excluded.
		topComposite = new Composite(contentComposite, SWT.NONE);
		topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		switchComposite = new Composite(topComposite, SWT.NONE);
		switchComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));

		// Three columns, one for each link: export, import and fetching supplier opinions.
		opinionResultLink = new Composite(topComposite, SWT.NONE);
		opinionResultLink.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				true, false, 1, 1));
		opinionResultLink.setLayout(new GridLayout(3, false));

		ELink exportOpinionResultLink = new ELink(opinionResultLink, SWT.NONE);
		exportOpinionResultLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				exportOpinionResultAction();
			}
		});
		exportOpinionResultLink.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/export.png"));
		exportOpinionResultLink.setText(MessageFormat.format(
				Messages.Button_exportFormat, Messages.BidFileComments));

		ELink importOpinionResultLink = new ELink(opinionResultLink, SWT.NONE);
		importOpinionResultLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				importOpinionResultAction();
			}
		});
		importOpinionResultLink.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/import.png"));
		importOpinionResultLink.setText(MessageFormat.format(
				Messages.Button_importFormat, Messages.BidFileComments));

		supplierSelfOpinionLink = new ELink(opinionResultLink, SWT.NONE);
		supplierSelfOpinionLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				getOpinionAction();
			}
		});
		supplierSelfOpinionLink.setImage(ResourceManager.getPluginImage(
				"com.gx.obe.common.icons", "icons/btn/blue/download.png"));
		supplierSelfOpinionLink.setText(Messages.Button_getSupplierSelfOpinion);

		switchSep = new ESepator(contentComposite, SWT.HORIZONTAL);
		switchSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		switchSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));

		// Every view built by `refreshEvaluationAction` is a child here, and the stack layout
		// shows only one at a time.
		evaluationTableComposite = new Composite(contentComposite, SWT.NONE);
		evaluationTableComposite.setLayout(stackLayout);
		evaluationTableComposite.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, true, true, 1, 1));

		ESepator buttonSep = new ESepator(right_composite, SWT.HORIZONTAL);
		buttonSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		buttonSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1));

		buttonComposite = new Composite(right_composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
				false, false, 1, 1));
		GridLayout gl_button_composite = new GridLayout(1, false);
		buttonComposite.setLayout(gl_button_composite);

		// The submit handler runs in status order, through `submitEvaluationResultAction`.
		submit_result_btn = new EvaluationButton(buttonComposite, SWT.CHECK);
		submit_result_btn.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				true, false, 1, 1));
		submit_result_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10,
				SWT.BOLD));
		submit_result_btn.setText(Messages.Button_submitEvaluationResult);
		submit_result_btn
				.setImage(ResourceManager.getPluginImage(
						"com.gx.obe.common.icons", "icons/btn/white/submit.png"));
		submit_result_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				submitEvaluationResultAction();
			}
		});

		// Must run last, because `init` changes the submit text, the tips area and the link
		// visibility, and so needs every widget to exist already.
		init();

	}

	private void init() {
		// Loads this user's record for the tender and step. When none exists, or its status is
		// null or "00", the code logs entry, stores status "01" and reads the record again, so the
		// fields below come from the stored row.
		expertEvaluationStep = expertEvaluationStepService
				.getExpertEvaluationStep(curTender.getId(), curStep.getId(),
						curUser.getId());
		// 如果没有专家评审步骤，则增加评审步骤
		if (expertEvaluationStep == null
				|| expertEvaluationStep.getStepStatus() == null
				|| expertEvaluationStep.getStepStatus().equals("00")) {
			ActionLogUtils.addServerLog(curTender.getId(),
					"进入" + curStep.getStepName(), Constants.USER.getUserName());
			expertEvaluationStepService.updateExpertEvaluationStatus(
					"01", curTender.getId(), curStep,
					curUser.getId());
			expertEvaluationStep = expertEvaluationStepService
					.getExpertEvaluationStep(curTender.getId(), curStep.getId(),
							curUser.getId());
		}
		// Example: status "12" makes the views read-only; "01", "03" or "11" keeps them editable.
		isEdit = !"12".equals(expertEvaluationStep
				.getStepStatus());
		isReview = expertEvaluationStep.getStepStatus().equals(
				"01")
				|| expertEvaluationStep.getStepStatus().equals(
						"03");
		// The supplier-opinion link stays visible only when the tender's remote status is "02".
		if (!"02".equals(curTender
				.getRemoteStatus())) {
			WidgetUtils.setControlVisible(supplierSelfOpinionLink, false);
		}
		if (isReview) {
			submit_result_btn.setText(Messages.Button_submitAndApproval);
			String applyReason = expertEvaluationStep.getApplyReason();
			if (StringUtils.isEmpty(applyReason)) {
				tipsComposite.dispose();
			} else {
				evaluationTipsText.setText(Messages.Title_reBackReason + "："
						+ applyReason);
				StyleRange styleRange = new StyleRange();
				styleRange.start = 0;
				// The bold blue range covers the label plus the one colon character added after
				// it. A label of four characters styles five characters.
				styleRange.length = Messages.Title_reBackReason.length() + 1;
				styleRange.foreground = SWTResourceManager
						.getColor(SWT.COLOR_BLUE);
				styleRange.fontStyle = SWT.BOLD;
				evaluationTipsText.setStyleRange(styleRange);
			}
		} else {
			submit_result_btn.setText(MessageFormat.format(
					Messages.Button_approvalFormat, curStep.getStepName()));
			tipsComposite.dispose();
		}
		// Builds the views only after the modes above are known, because they are passed into each
		// view.
		refreshAction();
	}

	private void refreshAction() {
		// Removes the old switch buttons and views. The view fields are cleared next so that later
		// checks and saves never reach disposed widgets when a key is absent.
		for (Control control : switchComposite.getChildren()) {
			control.dispose();
		}
		for (Control control : evaluationTableComposite.getChildren()) {
			control.dispose();
		}
		busOpinionComposite = null;
		tesOpinionComposite = null;
		priceEditAndResultComposite = null;
		factorList = new ArrayList<EvaluationFactor>();
		// FACTOR_TYPE is a bit mask that defaults to 6. With 6, both bit 2 (steps of type "04")
		// and bit 4 (steps of type "05") are set. A value of 2 loads only "04" factors, 4 loads
		// only "05", and 0 leaves the list empty.
		Integer factorType = (Integer) curStep.getEvaluationParamByKey(
				"FACTOR_TYPE", Integer.class);
		if (factorType == null)
			factorType = 6;
		if ((factorType & 2) != 0) {
			List<EvaluationStep> complianceEvaluationStepList = evaluationStepService
					.getEvaluationStepListByType(curTender.getId(),
							"04");
			for (EvaluationStep evaluationStep : complianceEvaluationStepList) {
				List<EvaluationFactor> evaluationStepFactorTreeList = evaluationFactorService
						.getEvaluationStepFactorTreeList(curTender.getId(),
								evaluationStep);
				// Factor trees are appended in step order, "04" before "05", and the single
				// resulting list is shared by both opinion views.
				factorList.addAll(evaluationStepFactorTreeList);
			}
		}
		if ((factorType & 4) != 0) {
			List<EvaluationStep> detailEvaluationStepList = evaluationStepService
					.getEvaluationStepListByType(curTender.getId(),
							"05");
			for (EvaluationStep evaluationStep : detailEvaluationStepList) {
				List<EvaluationFactor> evaluationStepFactorTreeList = evaluationFactorService
						.getEvaluationStepFactorTreeList(curTender.getId(),
								evaluationStep);
				factorList.addAll(evaluationStepFactorTreeList);
			}
		}
		refreshEvaluationAction();
		// Lays the switch row out again so the newly created buttons get positions.
		switchComposite.layout();
	}

	private void refreshEvaluationAction() {
		// Which keys come back decides which views exist; a user assigned only "02" sees just the
		// technology view.
		supplierIdListEvalBidTypeMap = evaluationGroupService
				.getSupplierIdListEvalBidTypeMapByUserId(curTender.getId(),
						curUser.getId(), curStep.getId());

		// Views and buttons are created in the order "01", "02", "03", so the first switch child
		// is always the first type present.
		if (supplierIdListEvalBidTypeMap
				.containsKey("01")) {
			busOpinionComposite = new FactorOpinionComposite(
					evaluationTableComposite, SWT.NONE);
			busOpinionComposite.addOpinionListener(this);
			List<String> supplierIdList = supplierIdListEvalBidTypeMap
					.get("01");
			busOpinionComposite.refresh(curTender, curStep,
					"01", supplierIdList,
					factorList, isEdit);
			createImageButton(Messages.Business,
					"01");
		}
		if (supplierIdListEvalBidTypeMap
				.containsKey("02")) {
			tesOpinionComposite = new FactorOpinionComposite(
					evaluationTableComposite, SWT.NONE);
			tesOpinionComposite.addOpinionListener(this);
			List<String> supplierIdList = supplierIdListEvalBidTypeMap
					.get("02");
			tesOpinionComposite.refresh(curTender, curStep,
					"02", supplierIdList,
					factorList, isEdit);
			createImageButton(Messages.Technology,
					"02");
		}
		if (supplierIdListEvalBidTypeMap
				.containsKey("03")) {
			priceEditAndResultComposite = new PriceEditAndResultComposite(
					evaluationTableComposite, SWT.NONE);
			// The price view gets the step's full supplier list instead of the ids from the map.
			// It is not registered as an opinion listener and is never saved by
			// `saveOpinionAction`.
			priceEditAndResultComposite.refresh(curTender, supplierService
					.getEvaluationStepSupplierList(curTender.getId(), curStep),
					isEdit);
			createImageButton(Messages.QuotedPrice,
					"03");
		}

		// With zero or one button there is nothing to switch between, so the row is excluded. With
		// two or three, the row gets one column per button.
		Control[] children = switchComposite.getChildren();
		//自适应设置
		if (children.length == 0) {
			((GridData) switchComposite.getLayoutData()).exclude = true;
		} else if (children.length == 1) {
			((GridData) switchComposite.getLayoutData()).exclude = true;
		} else {
			GridLayout gl_switchComposite = new GridLayout(children.length,
					false);
			gl_switchComposite.marginHeight = 0;
			gl_switchComposite.marginWidth = 0;
			switchComposite.setLayout(gl_switchComposite);
		}

		if (children.length != 0) {
			// Simulates a click on the first button. This sets `evalBidType`, marks the button
			// selected and puts its view on top of the stack.
			curButton = (ImageButton) children[0];
			curButton.notifyListeners(SWT.MouseUp, null);
		}
		((GridData) opinionResultLink.getLayoutData()).exclude = "03"
				.equals(evalBidType);
		// The links row is excluded while the price view is current. The top row and its separator
		// are excluded only when both parts are. The top grid then gets one column per part left:
		// two buttons with an opinion view give 2, a single opinion view gives 1, and a single
		// price view gives 0 with the row excluded.
		boolean switchExclude = ((GridData) switchComposite.getLayoutData()).exclude;
		boolean importExclude = ((GridData) opinionResultLink.getLayoutData()).exclude;
		((GridData) topComposite.getLayoutData()).exclude = switchExclude
				& importExclude;
		((GridData) switchSep.getLayoutData()).exclude = switchExclude
				& importExclude;
		//自适应设置
		GridLayout gl_topComposite = new GridLayout((switchExclude ? 0 : 1)+(importExclude ? 0 : 1), false);
		gl_topComposite.marginHeight = 0;
		gl_topComposite.marginWidth = 0;
		topComposite.setLayout(gl_topComposite);
	}

	/**
	 * 导出澄清内容
	 */
	private void exportOpinionResultAction() {
		// Returns silently when the bundled report template is missing.
		final File templateFile = FileConstants
				.getResourceFile("ClearBidCommentContent.xlsx");
		if (!templateFile.exists()) {
			return;
		}
		// An empty path means the user cancelled the directory chooser. The suggested name is the
		// tender number in brackets followed by the tender name.
		String directorySavePath = FileDialogUtils
				.getDirectorySavePath(Messages.Tips_selectExportDic,
						"[" + curTender.getTenderNo() + "]"
								+ curTender.getTenderName());
		if (StringUtils.isEmpty(directorySavePath)) {
			return;
		}
		// Only keys "01" and "02" produce a name, labelled business or technology. The full path
		// is the chosen directory, a separator, then that name.
		String fileName = "";

		if (evalBidType.equals("01")) {
			fileName = Messages.BidFileComments + "-" + Messages.Business
					+ ".xlsx";
		} else if (evalBidType.equals("02")) {
			fileName = Messages.BidFileComments + "-" + Messages.Technology
					+ ".xlsx";
		}
		directorySavePath = directorySavePath.concat(File.separator).concat(
				fileName);

		// Persists the view edits before the report is built from the view's lists.
		saveOpinionAction();

		final ProgressDialog synchShell = new ProgressDialog(getShell(),
				MessageFormat.format(Messages.Button_exportFormat,
						Messages.BidFileComments));
		// The report thread starts before the progress dialog opens, and its `afterGenerate`
		// callback closes the dialog.
		getExcelReportThread(templateFile, directorySavePath, synchShell)
				.start();
		synchShell.open();
	}

	private Thread getExcelReportThread(final File templateFile,
			final String directorySavePath, final ProgressDialog synchShell) {
		return new Thread(new Runnable() { // 开启新线程
			@Override
			public void run() {
				// Generation runs off the UI thread. The adapter builds the dataset from the
				// tender and from the supplier and factor lists of the view chosen by
				// `evalBidType`.
				ExcelReportUtil.generate(templateFile.getAbsolutePath(),
						directorySavePath, new ExcelGenerateAdapter() {
							public List<ReportDataSet> initReportDataSetList(
									String dataSetName,
									Map<String, String> paramMap,
									Map<String, String> enumMap) {
								ClearCommentsDataSet dataSet = new ClearCommentsDataSet();
								dataSet.init(curTender);
								List<Supplier> supplierList = null;
								List<EvaluationFactor> factorList = null;
								if (evalBidType
										.equals("01")) {
									supplierList = busOpinionComposite
											.getSupplierList();
									factorList = busOpinionComposite
											.getEvaluationFactorList();
								} else if (evalBidType
										.equals("02")) {
									supplierList = tesOpinionComposite
											.getSupplierList();
									factorList = tesOpinionComposite
											.getEvaluationFactorList();
								}
								dataSet.setSupplierList(supplierList);
								dataSet.setEvaluationFactorList(factorList);
								return dataSet
										.getDateSetList(paramMap, enumMap);
							}

							public void afterGenerate(String reportPath) {
								// `syncExec` moves closing the dialog and showing the success
								// message onto the display thread, which SWT requires for widget
								// access.
								Display.getDefault().syncExec(new Runnable() {
									@Override
									public void run() {
										if (synchShell != null)
											synchShell.close();
										MessageDialog
												.openShortMessage(Messages.Tips_exportSuccess);
									}
								});

							}
						});
			}
		});
	}

	/**
	 * 导入澄清内容
	 */
	protected void importOpinionResultAction() {
		// Offers *.xls and *.xlsx files; an empty result means the chooser was cancelled.
		String excelFilePath = FileDialogUtils
				.getFileNames(
						2,
						MessageFormat.format(Messages.Button_importFormat,
								Messages.BidFileComments), new String[] { "*.xls;*.xlsx" }, //$NON-NLS-1$
						new String[][] { { "excel" } }); //$NON-NLS-1$
		if (StringUtils.isEmpty(excelFilePath)) {
			return;
		}
		// Saves current edits before the import thread writes opinions, so the later refresh works
		// from stored data.
		saveOpinionAction();
		MessageViewDialog dialog = new MessageViewDialog(getShell(), -1);
		dialog.setTitle(MessageFormat.format(Messages.Button_importFormat,
				Messages.BidFileComments));
		// The thread reports progress through the dialog's callback. It receives the visible
		// view's suppliers and factors, so only that type's opinions are matched.
		ImportSupplierFactorOpinionThread thread = new ImportSupplierFactorOpinionThread(
				curTender.getId(), excelFilePath, dialog.getCallBack());
		List<Supplier> supplierList = null;
		List<EvaluationFactor> factorList = null;
		if (evalBidType.equals("01")) {
			supplierList = busOpinionComposite.getSupplierList();
			factorList = busOpinionComposite.getEvaluationFactorList();
		} else if (evalBidType.equals("02")) {
			supplierList = tesOpinionComposite.getSupplierList();
			factorList = tesOpinionComposite.getEvaluationFactorList();
		}
		thread.setSupplierList(supplierList);
		thread.setEvaluationFactorList(factorList);
		thread.start();
		dialog.open();
		// Runs once the dialog's `open` returns, rebuilding the views so they show the imported
		// opinions.
		refreshAction();

	}

	/**
	 * 获取供应商自评意见
	 */
	private void getOpinionAction() {
		List<Supplier> supplierList = null;
		List<EvaluationFactor> factorList = null;
		if (evalBidType.equals("01")) {
			supplierList = busOpinionComposite.getSupplierList();
			factorList = busOpinionComposite.getEvaluationFactorList();
		} else if (evalBidType.equals("02")) {
			supplierList = tesOpinionComposite.getSupplierList();
			factorList = tesOpinionComposite.getEvaluationFactorList();
		}
		allSupplierOpinionMap = new HashMap<String, Map<String, String>>();

		// Indexes stored supplier factors by supplier id joined directly to factor code. For
		// example, supplier "S1" and factor "F01" give the key "S1F01".
		List<SupplierEvaluationFactor> supplierEvaluationFactorList = supplierEvaluationFactorService
				.getEntityListByTenderId(curTender.getId());
		final Map<String, SupplierEvaluationFactor> supplierEvaluationFactorMap = new HashMap<String, SupplierEvaluationFactor>();
		if (supplierEvaluationFactorList != null
				&& supplierEvaluationFactorList.size() > 0) {
			for (SupplierEvaluationFactor supplierEvaluationFactor : supplierEvaluationFactorList) {
				supplierEvaluationFactorMap.put(supplierEvaluationFactor
						.getSupplierId().concat(
								supplierEvaluationFactor.getFactorCode()),
						supplierEvaluationFactor);
			}
		}

		// Stops when the visible view has no suppliers or no factors, so no pool or dialog is
		// created.
		if (supplierList == null || factorList == null
				|| supplierList.size() == 0 || factorList.size() == 0)
			return;

		final MessageViewDialog dialog = new MessageViewDialog(getShell(), -1);

		// The pool size is the supplier count capped at 5: eight suppliers get five threads, three
		// suppliers get three. It is at least one because of the check above.
		httpExecutorService = Executors.newFixedThreadPool(supplierList.size() > 5 ? 5
				: supplierList.size());

		dialog.setTitle(Messages.Button_getSupplierSelfOpinion);
		callBack = dialog.getCallBack();
		// Sized to the supplier count, and handed to every task so the waiter below can tell when
		// all of them have finished.
		final CountDownLatch cdl = new CountDownLatch(supplierList.size());
		for (Supplier supplier : supplierList) {
			ParsingSupplierSelfOpinionThread task = new ParsingSupplierSelfOpinionThread(
					curTender, supplierEvaluationFactorMap,
					allSupplierOpinionMap, supplier, factorList, cdl, callBack);
			httpExecutorService.submit(task);
		}
		// Stops new submissions while the queued tasks still run to completion.
		httpExecutorService.shutdown();
		// Waiting happens on a separate thread so the UI thread stays free to run the dialog
		// opened below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					cdl.await();
				} catch (InterruptedException e) {
				}
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// The panel may have been disposed while the tasks ran; the check on the
						// link skips the success report and the refresh in that case.
						if (supplierSelfOpinionLink.isDisposed()) {
							return;
						}
						callBack.callBackString(Messages.Tips_operateSuccess);
						refreshAction();
					}
				});

			}
		}).start();
		dialog.open();
	}

	/**
	 * Each button switches the stacked view to the type key captured at creation time.
	 */
	private ImageButton createImageButton(String name, final String _evalBidType) {
		final RectangleRadioButton button = new RectangleRadioButton(
				switchComposite, SWT.NONE);
		button.setText(name);
		button.setLeftMargin(20);
		button.setRightMargin(20);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Deselects the previous button before selecting this one, so only one shows as
				// selected.
				curButton.setSelection(false);
				curButton = button;
				curButton.setSelection(true);
				evalBidType = _evalBidType;
				if (evalBidType.equals("01")) {
					stackLayout.topControl = busOpinionComposite;
				} else if (evalBidType.equals("02")) {
					stackLayout.topControl = tesOpinionComposite;
				}
				else if (evalBidType.equals("03")) {
					stackLayout.topControl = priceEditAndResultComposite;
				}
				// Lays the stack out again so the new `topControl` is shown.
				evaluationTableComposite.layout();
			}
		});
		return button;
	}

	/**
	 * Outside review mode, any edit simply enables the submit button. In review mode the button is
	 * enabled only when neither opinion view reports a missing opinion; an absent or disposed view
	 * counts as complete.
	 */
	@Override
	public void editOpinionAction() {
		if (!isReview) {
			setButtonStatus(true);
			return;
		}
		boolean isNullBusOpinion = false;
		if (busOpinionComposite != null && !busOpinionComposite.isDisposed()) {
			isNullBusOpinion = busOpinionComposite.isNullFactorOpinion();
		}
		boolean isNullTesOpinion = false;
		if (tesOpinionComposite != null && !tesOpinionComposite.isDisposed()) {
			isNullTesOpinion = tesOpinionComposite.isNullFactorOpinion();
		}
		setButtonStatus(!isNullBusOpinion && !isNullTesOpinion);
	}

	/**
	 * 提交评审结果
	 */
	private void submitEvaluationResultAction() {
		// Ignores clicks while the button is disabled.
		if (!submit_result_btn.getEnabled()) {
			return;
		}
		// Stops without a message while either opinion view reports a missing opinion.
		if (busOpinionComposite != null && !busOpinionComposite.isDisposed()) {
			if (busOpinionComposite.isNullFactorOpinion()) {
				return;
			}
		}
		if (tesOpinionComposite != null && !tesOpinionComposite.isDisposed()) {
			if (tesOpinionComposite.isNullFactorOpinion()) {
				return;
			}
		}
		// Disables the button for the whole submission, so a second click cannot start another
		// one.
		setButtonStatus(false);
		boolean isSuccess = false;
		// Status "01" or "03" goes to the confirm path: with audit when USE_AUDIT_PRE_EVAL is
		// "01", without it otherwise. Status "11" goes to the expert audit and "12" to the manager
		// audit. Any other status leaves `isSuccess` false and re-enables the button.
		if (expertEvaluationStep.getStepStatus().equals("01")
				|| expertEvaluationStep.getStepStatus().equals("03")) {
			if("01".equals(curStep.getEvaluationParamByKey("USE_AUDIT_PRE_EVAL"))){
				isSuccess = isSubmitSuccess();
			}else{
				isSuccess = isNotAuditSubmitSuccess();
			}
		} else if (expertEvaluationStep.getStepStatus().equals("11")) {
			isSuccess = isExpertReviewSuccess();
		} else if (expertEvaluationStep.getStepStatus().equals("12")) {
			isSuccess = isManagerReviewSuccess();
		}
		// On success, the task listener is told the task is complete before the panel goes back.
		if (isSuccess) {
			if (taskListener != null) {
				taskListener.completeTask();
			}
			goBackAction();
		} else {
			setButtonStatus(true);
		}
	}

	/**
	 * 提交审核
	 * 
	 * @return
	 */
	private boolean isSubmitSuccess() {
		String message = MessageFormat.format(
				Messages.Tips_submitEvaluationResult, curStep.getStepName());
		// Returns false unless the user picks the first option, confirm complete.
		if (!MessageDialog.openConfirm(getShell(),
				Messages.Button_submitEvaluationResult, message,
				new String[] { Messages.Button_confirmComplate, Messages.Button_continueEvaluation })) {
			return false;
		}
		// Clears the stored return reason, so the tips area is not shown when the step is next
		// opened.
		expertEvaluationStep.setApplyReason(null);
		expertEvaluationStepService.updateAssignProperty(expertEvaluationStep,
				new String[] { "applyReason" });
		// Moves the expert record to status "11" and the step itself to "01", then queues a review
		// task for the expert leader.
		expertEvaluationStepService.updateExpertEvaluationStatus(
				"11", curTender.getId(), curStep,
				curUser.getId());
		curStep.setStepStatus("01");
		evaluationStepService.updateAssignProperty(curStep, new String[] { "stepStatus" });
		createTask(TaskEnum.PreEvaluation.EXPERT_EEVIEW);
		return true;
	}

	/**
	 * 专家审核
	 * 
	 * @return
	 */
	private boolean isExpertReviewSuccess() {
		// Success means the dialog called `audit` before `open` returned; closing it any other way
		// returns false.
		AuditDialog auditDialog = new AuditDialog(getShell());
		auditDialog.setTitle(submit_result_btn.getText());
		AuditDialog.AuditListener listener = new AuditDialog.AuditListener() {
			private boolean isSuccess = false;

			@Override
			public void audit(boolean isAdopt, String message) {
				// Approval moves the record to "12" and queues a manager task. Rejection resets
				// the status to "01" and stores the message as the reason, which `init` later
				// shows in the tips area.
				if (isAdopt) {
					expertEvaluationStepService.updateExpertEvaluationStatus(
							"12", curTender.getId(),
							curStep, curUser.getId());
					createTask(TaskEnum.PreEvaluation.MANAGER_REVIEW);
				} else {
					expertEvaluationStep
							.setStepStatus("01");
					expertEvaluationStep.setApplyReason(message);
					expertEvaluationStepService.updateAssignProperty(
							expertEvaluationStep, new String[] { "stepStatus", "applyReason" });
				}
				isSuccess = true;
			}

			@Override
			public boolean isSuccess() {
				return isSuccess;
			}
		};
		auditDialog.addAuditListener(listener);
		auditDialog.open();
		return listener.isSuccess();
	}

	/**
	 * 生成审核任务
	 * 
	 * @param preEvaluation
	 */
	private void createTask(TaskEnum.PreEvaluation preEvaluation) {
		// Fields shared by both task kinds: a new id, tender, initiator, type, the tender, step
		// and user parameters, a not-started state and the current time.
		Task task = new Task();
		task.setId(UuidUtils.getUUID());
		task.setTenderId(curTender.getId());
		task.setInitiatorUserId(Constants.USER.getId());
		task.setTaskType(TaskEnum.PRE_EVALUATION.getKey());
		task.addParam("tenderId", curTender.getId());
		task.addParam("stepId", curStep.getId());
		task.addParam("userId", curUser.getId());
		task.setState(TaskEnum.STATE.NOT_STARTED.getKey());
		task.setInitiationTime(NowTimeUtils.getNowDate());

		switch (preEvaluation) {
		case EXPERT_EEVIEW: {
			Expert expertLeader = expertService.getExpertLeader(curTender
					.getId());
			// Without an expert leader, the method returns before inserting a task or sending a
			// notice.
			if (expertLeader == null) {
				return;
			}
			task.setExecutorUserId(expertLeader.getUserId());
			task.setModeType(TaskEnum.PreEvaluation.EXPERT_EEVIEW.getKey());
			// Uses the same key the constructor reads from its parent to hide the left toolbar.
			task.addParam("hideLeft", "true");
			taskService.insert(task);
			// Sends a "MY_TASK" notice to the task's executor after the task is inserted.
			IMClientAdapter.getInstance().sendNoticeAction("MY_TASK", "",
					expertLeader.getUserId());
			break;
		}
		case MANAGER_REVIEW: {
			// The manager task goes to the tender's own user id.
			task.setExecutorUserId(curTender.getUserId());
			task.setModeType(TaskEnum.PreEvaluation.MANAGER_REVIEW.getKey());
			taskService.insert(task);
			IMClientAdapter.getInstance().sendNoticeAction("MY_TASK", "",
					curTender.getUserId());
			break;
		}
		default:
			break;
		}

	}

	/**
	 * 直接确认完成
	 * 
	 * @return
	 */
	private boolean isNotAuditSubmitSuccess() {
		String message = MessageFormat.format(
				Messages.Tips_submitEvaluationResult, curStep.getStepName());
		if (!MessageDialog.openConfirm(getShell(),
				Messages.Button_submitEvaluationResult, message,
				new String[] { Messages.Button_confirmComplate, Messages.Button_continueEvaluation })) {
			return false;
		}
		// Moves the record straight to "02" and reads it again. When the number of completed
		// experts reaches the group size, it submits the step's result and returns that outcome;
		// otherwise it returns true. Example: 3 of 5 done returns true without submitting, while 5
		// of 5 submits.
		expertEvaluationStepService.updateExpertEvaluationStatus(
				"02", curTender.getId(), curStep,
				curUser.getId());
		expertEvaluationStep = expertEvaluationStepService
				.getExpertEvaluationStep(curTender.getId(), curStep.getId(),
						curUser.getId());
		//提交预评
		int evaluationComplateCount = expertEvaluationStepService
				.getExpertEvaluationComplateCount(curTender.getId(),
						curStep.getId());
		int evaluationGroupUserCount = evaluationGroupService
				.getEvaluationGroupUserCount(curTender.getId(), curStep.getId());
		if (evaluationComplateCount >= evaluationGroupUserCount) {
			return expertEvaluationStepService.submitPreEvaluationResult(
					curTender.getId(), curStep);
		}
		return true;
	}

	/**
	 * 项目经理审核
	 * 
	 * @return
	 */
	private boolean isManagerReviewSuccess() {
		AuditDialog auditDialog = new AuditDialog(getShell());
		auditDialog.setTitle(submit_result_btn.getText());
		AuditDialog.AuditListener listener = new AuditDialog.AuditListener() {
			private boolean isSuccess = false;

			@Override
			public void audit(boolean isAdopt, String message) {
				if (isAdopt) {
					// Approval stores "02" and submits the step's result once the completed count
					// reaches the group size; that submission's outcome does not affect the return
					// value. Rejection resets the record to "01" with the message as reason.
					expertEvaluationStepService.updateExpertEvaluationStatus(
							"02", curTender.getId(),
							curStep, curUser.getId());
					expertEvaluationStep = expertEvaluationStepService
							.getExpertEvaluationStep(curTender.getId(),
									curStep.getId(), curUser.getId());
					// 评审组成员全部完成时提交预评结果
					int evaluationComplateCount = expertEvaluationStepService
							.getExpertEvaluationComplateCount(
									curTender.getId(), curStep.getId());
					int evaluationGroupUserCount = evaluationGroupService
							.getEvaluationGroupUserCount(curTender.getId(),
									curStep.getId());
					if (evaluationComplateCount >= evaluationGroupUserCount) {
						expertEvaluationStepService
								.submitPreEvaluationResult(curTender.getId(),
										curStep);
					}
				} else {
					expertEvaluationStep
							.setStepStatus("01");
					expertEvaluationStep.setApplyReason(message);
					expertEvaluationStepService.updateAssignProperty(
							expertEvaluationStep, new String[] { "stepStatus", "applyReason" });
				}
				isSuccess = true;
			}

			@Override
			public boolean isSuccess() {
				return isSuccess;
			}
		};
		auditDialog.addAuditListener(listener);
		auditDialog.open();
		return listener.isSuccess();
	}

	/**
	 * Only ImageButton children are toggled, and disposed controls are skipped, so calls after
	 * disposal do nothing.
	 */
	private void setButtonStatus(boolean enable) {
		if (buttonComposite.isDisposed())
			return;
		for (Control control : buttonComposite.getChildren()) {
			if (control.isDisposed())
				continue;
			if (control instanceof ImageButton)
				((ImageButton) control).setEnabled(enable);
		}
	}

	private void goBackAction() {
		// Saves opinions before the listeners leave the panel.
		saveOpinionAction();
		if (expertEvaluationListener != null) {
			expertEvaluationListener.complete();
		}
		if (taskListener != null) {
			taskListener.returnMyTask();
		}
	}

	/**
	 * Saves only the two opinion views that exist; the price view is not saved here.
	 */
	private void saveOpinionAction() {
		if (busOpinionComposite != null) {
			busOpinionComposite.saveOpinionAction(false);
		}
		if (tesOpinionComposite != null) {
			tesOpinionComposite.saveOpinionAction(false);
		}
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener listener) {
		expertEvaluationListener = listener;
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addTaskListener(TaskListener listener) {
		taskListener = listener;
	}

	/**
	 * Overriding `checkSubclass` with an empty body lets this class extend `Composite`; SWT would
	 * otherwise reject the subclass at construction.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
