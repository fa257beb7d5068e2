/*
 * Shows the results of one evaluation step as a strip of tab buttons, one per expert plus an
 * optional summary tab for the whole step, with a table below that is rebuilt each time a tab is
 * picked. An expert tab loads that expert's factor results into supplierEvaluationFactorResultMap
 * and expertEvaluationResultMap, then draws a KTable with suppliers and leaf factors on either
 * axis. The summary tab draws a table of each user's conclusion per supplier, with counts and the
 * step's final conclusion. The table renderers read the shared lists and maps only when cells are
 * painted, so those must be filled before a model is set. A background thread colours
 * objective-factor cells by whether all experts gave the same result.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.dialog.BidFileOpinionDialog;
import com.gx.obe.evaluation.step.dialog.FactorOpinionDialog;
import com.gx.obe.evaluation.step.dialog.SupplierEvaluationOpinionDetailDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.Keys;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CellTooltipRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * 实质性评审结果汇总表
 */
public class ComplianceEvaluationResultComposite extends Composite {

	/**
	 * Read from the parent's data in the constructor; init dereferences tenderProjectEntity and
	 * evaluationStep without a null check, so the parent must supply both before this composite is
	 * built.
	 */
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;
	/**
	 * When non-null, the view is limited to this expert: init builds a button only for the
	 * matching user id, and refreshExpertEvaluationStatus returns at once.
	 */
	private Expert CURRENT_EXPERT;

	private ImageResolver imageResolver = new ImageResolver();

	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();

	private SupplierService supplierService = new SupplierService();

	private ExpertService expertService;

	private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();

	private ExpertEvaluationResultService expertEvaluationResultService;

	private SupplierEvaluationStepService supplierEvaluationStepService;

	/**
	 * Filled in init from the service; an empty or null result is replaced by a one-element list
	 * so the tab strip always gets at least one expert.
	 */
	private List<Expert> expertList;

	/**
	 * Holds only leaf factors, in depth-first order, so index i maps to data column (or row)
	 * getFixedColumnCount()+i (or getFixedRowCount()+i) in both expert tables.
	 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<>();

	/**
	 * Deepest leaf level seen; becomes the number of header rows in the supplier-row table and the
	 * number of fixed columns in the factor-row table.
	 */
	private int maxLevel = 1;     // 评分项最大级 默认1

	private List<Supplier> supplierList;

	/**
	 * Table of the selected expert tab; the summary table lives only in a local of
	 * drawEvaluationResultTable and is not stored here.
	 */
	private KTable resultKTable;

	private CommonKtableCModel commKTableModel;

	private boolean isShowObjectiveDialog = false;

	/**
	 * Any non-null value stops init from adding the summary tab.
	 */
	private String hiddenResultTable;

	/**
	 * Localised supplier term for the project's tender type, inserted into the evaluation-rule
	 * text on the summary tab.
	 */
	private String supplierName;

	private Color QUALIFIE_COLOR = SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);

	private Color UNQUALIFIED_COLOR = SWTResourceManager.getColor(SWT.COLOR_RED);

	/**
	 * Backgrounds for objective-factor cells: the first when every expert agreed, the second when
	 * they differed.
	 */
	private Color rightBgColor = SWTResourceManager.getColor(194, 236, 150);

	private Color errorBgColor = SWTResourceManager.getColor(255, 153, 153);

	/**
	 * Keyed by Keys(supplierId, factorId); written only inside syncExec on the UI thread and read
	 * by the background renderers, so painting and updates never overlap.
	 */
	private final Map<Keys, Color> objectiveBackgroundMap = new HashMap<>();

	/**
	 * supplierId to factorId to result for the selected expert; initEvaluationResult puts an entry
	 * for every supplier and factor pair, which lets renderers call get(...).get(...) without
	 * checks.
	 */
	private Map<String, Map<String, EvaluationFactorResult>> supplierEvaluationFactorResultMap;

	/**
	 * supplierId to the selected expert's overall result for that supplier.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;

	/**
	 * Labels for "01" and "02" codes; the two ACCESSMENT labels used in expert tables are swapped
	 * for 通过/不通过 when the step's summary type is "04", while these two stay as they are for the
	 * summary table.
	 */
	private String EVAL_QUALIFIED = Messages.Qualified;

	private String EVAL_UNQUALIFIED = Messages.Unqualified;

	private String EVAL_ACCESSMENT_YES = Messages.Qualified;

	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;

	private Composite expert_list_composite;

	private Composite load_composite;

	/**
	 * Currently selected tab button; init fires its MouseUp listener to show the first tab.
	 */
	private RectangleRadioButton curExpertBtn;

	/**
	 * User of the selected expert; null on the summary tab, which makes viewFactorOpinionAction do
	 * nothing.
	 */
	private AuthUser selectUser;

	private Label message_label;

	private ELink switchCoordinateBtn;

	private Composite tabItem_composite;

	/**
	 * Maps each expert's user id to its tab button, plus the key "totalExpert" for the summary
	 * tab, so refreshExpertEvaluationStatus can set completion icons.
	 */
	private Map<String, RectangleRadioButton> expertEvaluationBtnMap;

	private ExpertEvaluationListener expertEvaluationListener;

	private ELink applyReEvaluation_link;

	private ELink evaluationOpintion_link;

	/**
	 * Starts as the first real supplier and changes when a data row of the summary table is
	 * clicked; stays null when the step has no suppliers.
	 */
	private Supplier curSupplier;

	private Composite message_composite;

	/**
	 * Shown in a conclusion cell whose code is neither "01" nor "02": "/" once the selected
	 * expert's step status is "02", otherwise empty.
	 */
	private String emptyScoreContent = "";

	/**
	 * Set by initAddChildEvaluationFactor when any leaf factor has objective "01"; without it no
	 * agreement colouring runs.
	 */
	private boolean hasObjectiveFactor = false;

	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();

	/**
	 * Collects links under function codes; initFunctionAuthority at the end of init applies the
	 * menu's authority to all of them.
	 */
	private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();

	private Menu menu;     // 菜单

	private ELink viewFactorOpinion_link;     // 查看评审因素意见

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ComplianceEvaluationResultComposite(Composite parent, int style) {
		// Builds the tab strip, a separator, the message row with its links and a bordered host
		// for the table, then calls init last because init uses these widgets.
		super(parent, style);
		LogUtils.logClass(ComplianceEvaluationResultComposite.class);

		// Read before any link is registered so the same menu drives initFunctionAuthority later.
		menu = (Menu) parent.getData("menu");

		// Releases images held by imageResolver and empties the shared collections when the
		// composite goes away.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();

				if(expertList != null) {
					expertList.clear(); ;
				}

				objectiveBackgroundMap.clear();
			}
		});

		tenderProjectRuleEntity = (TenderProjectRuleEntity) parent.getData("tenderProjectRuleEntity");
		tenderProjectEntity = (TenderProjectEntity) parent.getData("tenderProjectEntity");
		evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		CURRENT_EXPERT = (Expert) parent.getData("expert");
		hiddenResultTable = (String) parent.getData("hiddenResultTable");

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);

		tabItem_composite = new Composite(this, SWT.NONE);
		tabItem_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_tabItem_composite = new GridLayout(1, false);
		gl_tabItem_composite.marginTop = 5;
		gl_tabItem_composite.verticalSpacing = 0;
		gl_tabItem_composite.marginWidth = 0;
		gl_tabItem_composite.marginHeight = 0;
		tabItem_composite.setLayout(gl_tabItem_composite);

		expert_list_composite = new Composite(tabItem_composite, SWT.NONE);
		expert_list_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
		rl_expert_list_composite.marginLeft = 0;
		rl_expert_list_composite.marginBottom = 0;
		rl_expert_list_composite.spacing = 5;
		expert_list_composite.setLayout(rl_expert_list_composite);

		// Disposed again when init clears expert_list_composite before building the real buttons.
		RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
		label.setText("张三");

		ESepator expert_tab = new ESepator(tabItem_composite, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expert_tab.setBackground(ColorConstants.SKIN_BG);
		expert_tab.setLineWidth(2);

		message_composite = new Composite(this, SWT.NONE);
		// Six columns hold the message label and five links; only the label grabs extra width, so
		// the links sit at the right.
		GridLayout gl_composite_6 = new GridLayout(6, false);
		message_composite.setLayout(gl_composite_6);
		message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		message_label = new Label(message_composite, SWT.WRAP);
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		// Hidden on every tab change and shown only for an expert whose step status is "02"; init
		// disposes it when the viewer is not the current expert, so later code checks isDisposed
		// first.
		applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		// Registered under a function code so the menu's authority can enable or disable it.
		menuFunctionUtils.addFunction(applyReEvaluation_link, "APPLLY_FOR_BACK");

		switchCoordinateBtn = new ELink(message_composite, SWT.NONE);
		switchCoordinateBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		switchCoordinateBtn.setText(Messages.Button_switchAxis);
		switchCoordinateBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/switch.png"));
		switchCoordinateBtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				switchCoordinateAction();
			}
		});

		evaluationOpintion_link = new ELink(message_composite, SWT.NONE);
		evaluationOpintion_link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		evaluationOpintion_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
		evaluationOpintion_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				evaluationOpinionAction();
			}
		});
		evaluationOpintion_link.setText(MessageFormat.format(Messages.Title_view, Messages.Button_evalOrWasteOpinion));
		menuFunctionUtils.addFunction(evaluationOpintion_link, "EVALUATION_OPINTION");

		viewFactorOpinion_link = new ELink(message_composite, SWT.NONE);
		viewFactorOpinion_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"));
		viewFactorOpinion_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewFactorOpinionAction();
			}
		});
		viewFactorOpinion_link.setText(MessageFormat.format(Messages.Title_view, Messages.Button_factorOpinion));
		menuFunctionUtils.addFunction(viewFactorOpinion_link, "FACTOR_COMMENTS");

		// Kept only as a local because, unlike the other links, its visibility never changes with
		// the selected tab.
		ELink viewBidFileOpinion_link = new ELink(message_composite, SWT.NONE);
		viewBidFileOpinion_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"));
		viewBidFileOpinion_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				viewBidFileOpinionAction();
			}
		});
		viewBidFileOpinion_link.setText(MessageFormat.format(Messages.Title_view, Messages.BidFileComments));
		menuFunctionUtils.addFunction(viewBidFileOpinion_link, "BIDFILE_COMMENTS");

		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginHeight = 1;
		gl_composite_2.marginWidth = 1;
		composite_2.setLayout(gl_composite_2);

		// Hosts whichever table the selected tab draws; slectExpertAction disposes its children
		// before each redraw.
		load_composite = new Composite(composite_2, SWT.NONE);
		load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_load_composite = new GridLayout(1, false);
		gl_load_composite.verticalSpacing = 0;
		gl_load_composite.horizontalSpacing = 0;
		gl_load_composite.marginHeight = 0;
		gl_load_composite.marginWidth = 0;
		load_composite.setLayout(gl_load_composite);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		init();
	}

	/**
	 * Loads suppliers, experts and leaf factors, fills empty lists, builds one tab button per
	 * visible expert plus the optional summary tab, then selects the first tab.
	 */
	private void init() {
		expertEvaluationResultService = new ExpertEvaluationResultService();
		expertService = new ExpertService();
		supplierEvaluationStepService = new SupplierEvaluationStepService();

		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());

		if (tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}

		supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		expertList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);

		boolean isAllowSeeSummary = true;

		// A logged-in user matching CURRENT_EXPERT gets the re-evaluation link with the step name,
		// and may see the summary tab only if the step parameter SHOW_SUMMARY_RESULT is exactly
		// "01"; a missing parameter hides it.
		if (CURRENT_EXPERT != null && Constants.USER.getId().equals(CURRENT_EXPERT.getUserId())) {
			applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));

			String showSummaryResult = (String) evaluationStep.getEvaluationParamByKey("SHOW_SUMMARY_RESULT");
			if(showSummaryResult == null || !showSummaryResult.equals("01")) {
				isAllowSeeSummary = false;
			}
		}
		else {
			// Other viewers lose the link entirely, not just its visibility.
			applyReEvaluation_link.dispose();
		}

		//初始化评标专家评审因素
		initEvaluationStepFactor();

		//未设置评审因素时使用空列表
		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}

		// One Expert with a random user id keeps the strip and tables non-empty; having no user,
		// its button falls back to Messages.Expert followed by 1.
		if (expertList == null || expertList.size() == 0) {
			expertList = new ArrayList<>();
			Expert expert = new Expert();
			expert.setUserId(UuidUtils.getUUID());
			expertList.add(expert);
		}

		// A supplier with a blank name gives the tables one data row; curSupplier stays null in
		// this case, so evaluationOpinionAction opens nothing.
		if (supplierList == null || supplierList.size() == 0) {
			supplierList = new ArrayList<Supplier>();

			Supplier tempSupplier = new Supplier();
			tempSupplier.setSupplierName("                    ");

			supplierList.add(tempSupplier);
		}
		else {
			curSupplier = supplierList.get(0);
		}

		// Only expert-table conclusion labels change; the summary table keeps EVAL_QUALIFIED and
		// EVAL_UNQUALIFIED.
		if(evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("04")) {
			EVAL_ACCESSMENT_YES = "通过";
			EVAL_ACCESSMENT_NO = "不通过";
		}

		for (Control control : expert_list_composite.getChildren()) {
			control.dispose();
		}

		// The fallback above leaves expertList non-empty, so this block runs on every call.
		if (expertList != null && expertList.size() > 0) {
			expertEvaluationBtnMap = new HashMap<String, RectangleRadioButton>();

			int count = 0;
			// count counts only buttons actually built, so numbering of unnamed experts skips
			// those filtered out by CURRENT_EXPERT; the third built button without a user reads
			// Messages.Expert followed by 3.
			for (final Expert _expert : expertList) {
				AuthUser user = _expert.getUser();
				if (CURRENT_EXPERT != null && !ObjectUtils.equals(CURRENT_EXPERT.getUserId(), _expert.getUserId())) {
					continue;
				}

				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseUp(MouseEvent e) {
						slectExpertAction(label, _expert);
					}
				});

				if (user != null && user.getUserName() != null) {
					// A leader also shows its expert type in full-width parentheses.
					if ("1".equals(_expert.getIsLeader())) {
						label.setText(user.getUserName() + "（" + _expert.getExpertTypeCN() + "）");
					} else {
						label.setText(user.getUserName());
					}
				} else {
					// 专家未知
					label.setText(Messages.Expert + (count + 1));     // 专家1+
				}

				expertEvaluationBtnMap.put(_expert.getUserId(), label);

				// Post-increment makes this true only for the first built button, which becomes
				// the initial selection.
				if (count++ == 0) {
					curExpertBtn = label;
				}
			}

			// Appended after the expert buttons so it is always the last tab.
			if (hiddenResultTable == null && isAllowSeeSummary) {
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener(new MouseAdapter() {

					@Override
					public void mouseUp(MouseEvent e) {
						slectExpertAction(label, null);
					}
				});

				label.setText(evaluationStep.getStepName());
				expertEvaluationBtnMap.put("totalExpert", label);
			}

			// Firing MouseUp runs the button's listener, which calls slectExpertAction; when
			// CURRENT_EXPERT matches no expert, no button is built, curExpertBtn stays null and
			// nothing is selected.
			if(curExpertBtn != null) {
				curExpertBtn.notifyListeners(SWT.MouseUp, null);
			}
		}

		// Applied after every link has been registered in the constructor.
		menuFunctionUtils.initFunctionAuthority(menu);
	}

	/**
	 * Recomputes agreement colours for objective factors on a worker thread, then swaps them into
	 * objectiveBackgroundMap and repaints on the UI thread.
	 */
	private void refreshObjectiveBackgroundMap() {

		// CHECK_SAME_EVALUATION defaults to true when the step has no such parameter.
		final boolean sameScoreCheck = (Boolean) evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION", Boolean.class, Boolean.valueOf(true));

		if(hasObjectiveFactor && sameScoreCheck){
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Colours are collected into a local map and copied on the UI thread, so cells
					// keep their previous agreement colour until this worker finishes.
					final Map<Keys, Color> backgroundMap = new HashMap<>();

					// A null user id asks for results of all experts, which is what the agreement
					// check compares.
					List<EvaluationFactorResult> evaluationFactorResultList = evaluationFactorResultService.getEvaluationFactorResultList(tenderProjectEntity.getId(), evaluationStep.getId(), null);

					// Groups results by supplier and factor, so each key holds every expert's
					// result for one cell.
					Map<Keys, List<EvaluationFactorResult>> evaluationFactorResultListMap = CollectionUtils.toArrayListHashMap(evaluationFactorResultList, new CollectionUtils.NewMap<Keys, EvaluationFactorResult>() {

						@Override
						public Keys getKey(EvaluationFactorResult t) {
							return new Keys(t.getSupplierId(), t.getFactorId());
						}

					}, new HashMap<>());

					for (Keys key : evaluationFactorResultListMap.keySet()) {
						List<EvaluationFactorResult> factorResultList = evaluationFactorResultListMap.get(key);

						// The first non-null result becomes the reference and any later non-null
						// result that differs marks disagreement; for null, "01", "02" the null is
						// passed over, "01" becomes the reference and "02" sets isEqual to false,
						// while "01", null, "01" stays equal.
						boolean isEqual = true;
						String evaluationResult = null;
						for (EvaluationFactorResult evaluationFactorResult : factorResultList) {
							String result = evaluationFactorResult.getEvaluationResult();
							if(evaluationResult == null) {
								evaluationResult = result;
								continue;
							}

							if(result != null && !evaluationResult.equals(result)) {
								isEqual = false;
							}
						}

						// Every grouped key gets a colour, including non-objective factors; the
						// background renderers apply it only to objective ones.
						backgroundMap.put(key, isEqual ? rightBgColor : errorBgColor);
					}

					// Skips the update when the display is already gone, so a late worker does not
					// touch disposed resources.
					if(!Display.getDefault().isDisposed()) {
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								// Clearing first drops keys from the previous run; the redraw
								// targets whatever table the field holds when the worker finishes.
								objectiveBackgroundMap.clear();
								objectiveBackgroundMap.putAll(backgroundMap);
								if(resultKTable != null && !resultKTable.isDisposed()) {
									resultKTable.redraw();
								}
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 刷新专家评审状态
	 */
	public void refreshExpertEvaluationStatus() {

		// In the single-expert view there are no other experts' icons to maintain.
		if(CURRENT_EXPERT != null) {
			return;

		}

		List<ExpertEvaluationStep> expertEvaluationStepList = expertEvaluationStepService.getEvaluationStepListByStepId(tenderProjectEntity.getId(), evaluationStep.getId());
		if (expertEvaluationStepList != null && expertEvaluationStepList.size() > 0 && expertEvaluationBtnMap != null) {
			// Starts true only when there is one step record per expert; for 3 experts with 3
			// records of which one has status other than "02", the loop below turns it false.
			boolean complate = (expertList.size() == expertEvaluationStepList.size());
			boolean refresh = false;

			for (ExpertEvaluationStep expertEvaluationStep : expertEvaluationStepList) {
				RectangleRadioButton expertStepBtn = expertEvaluationBtnMap.get(expertEvaluationStep.getUserId());
				if (expertStepBtn != null && !expertStepBtn.isDisposed()) {
					// Icons are set or cleared only when they change, and refresh records that a
					// change happened.
					if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {     // 已完成 显示绿色图标
						if (expertStepBtn.getImage() == null) {
							expertStepBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
							refresh = true;
						}
					} else {
						complate = false;
						if (expertStepBtn.getImage() != null) {
							expertStepBtn.setImage(null);
							refresh = true;
						}
					}
				}
			}

			// The summary tab gets the green icon exactly when complate survived the loop.
			RectangleRadioButton totalExpertBtn = expertEvaluationBtnMap.get("totalExpert");
			if (totalExpertBtn != null && !totalExpertBtn.isDisposed()) {
				if (complate) {
					if (totalExpertBtn.getImage() == null) {
						totalExpertBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/green/ok.png"));
						refresh = true;
					}
				} else {
					if (totalExpertBtn.getImage() != null) {
						totalExpertBtn.setImage(null);
						refresh = true;
					}
				}
			}

			// Layout and the listener run only on a change, and the listener only when the step is
			// complete, so it fires once as the last expert finishes rather than on every call.
			if (refresh) {
				if (expertEvaluationListener != null && complate) {
					expertEvaluationListener.refresh();
				}

				expert_list_composite.layout();
			}
		}
	}

	/**
	 * 初始化评标专家评审因素
	 */
	private void initEvaluationStepFactor() {
		// Resets all factor state first so repeated calls do not add leaves twice or keep an old
		// maxLevel.
		hasObjectiveFactor = false;
		evaluationFactorList.clear();
		maxLevel = 1;

		List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(tenderProjectEntity.getId(), evaluationStep);

		if (evaluationTopFactorList != null && evaluationTopFactorList.size() > 0) {
			for (EvaluationFactor topFactor : evaluationTopFactorList) {
				initAddChildEvaluationFactor(topFactor);
			}
		} else {
			// Leaves evaluationFactorList empty; init then keeps the empty list.
			return;
		}
	}

	/**
	 * 递归添加最末级评审因素
	 * @param evalFactor
	 */
	private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
		// Gives each child its parent's level plus one and recurses; only leaves are added, so
		// with A at level 1 having leaf A1 and A2 whose leaves are A2a and A2b, the list becomes
		// A1(2), A2a(3), A2b(3) and maxLevel becomes 3.
		if (evalFactor.getChildFactorList() != null && evalFactor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : evalFactor.getChildFactorList()) {
				childFactor.setLevel(evalFactor.getLevel() + 1);
				initAddChildEvaluationFactor(childFactor);
			}
		} else {
			maxLevel = Math.max(maxLevel, evalFactor.getLevel());
			evaluationFactorList.add(evalFactor);

			//判断是否存在客观项
			if(!hasObjectiveFactor && "01".equals(evalFactor.getObjective())) {
				hasObjectiveFactor = true;
			}
		}
	}

	/**
	 * 初始化评审因素评定结果
	 * @param userId 专家id
	 */
	private void initEvaluationResult(String userId) {
		// Rebuilt from scratch for each expert so no result of a previously selected expert
		// remains.
		supplierEvaluationFactorResultMap = new HashMap<>();

		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();

		List<EvaluationFactorResult> memberEvaluateFactorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(tenderProjectEntity.getId(), evaluationStep.getId(), userId, null);

		/* 专家评审结果 */
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), userId);

		/* 遍历供应商 拼接因素评审结果 */
		for (Supplier supplier : supplierList) {
			/* 计算供应商评审结果 */

			ExpertEvaluationResult expertEvaluationResult = null;
			// Linear search, first match wins; a supplier with no stored result gets a new empty
			// result carrying the tender, step, user and supplier ids.
			if (queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size() > 0) {
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {
					if (ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(), supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
						break;
					}
				}
			}

			if (expertEvaluationResult == null) {
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(userId);
				expertEvaluationResult.setSupplierId(supplier.getId());
			}

			Map<String, EvaluationFactorResult> evaluationFactorResultMap = new HashMap<>();

			for (EvaluationFactor evaluationFactor : evaluationFactorList) {

				EvaluationFactorResult evalFactorResult = null;

				if (memberEvaluateFactorResultList != null && memberEvaluateFactorResultList.size() > 0) {
					for (EvaluationFactorResult factorResult : memberEvaluateFactorResultList) {
						// Matches on both supplier and factor id; the created empty results keep
						// every pair present for the renderers.
						if (ObjectUtils.equals(supplier.getId(), factorResult.getSupplierId()) && ObjectUtils.equals(evaluationFactor.getId(), factorResult.getFactorId())) {
							evalFactorResult = factorResult;
							break;
						}
					}
				}

				if (evalFactorResult == null) {
					evalFactorResult = new EvaluationFactorResult();
					evalFactorResult.setTenderId(tenderProjectEntity.getId());
					evalFactorResult.setStepId(evaluationStep.getId());
					evalFactorResult.setUserId(userId);
					evalFactorResult.setSupplierId(supplier.getId());
					evalFactorResult.setFactorId(evaluationFactor.getId());
					evalFactorResult.setFactorName(evaluationFactor.getFactorName());
				}

				evaluationFactorResultMap.put(evaluationFactor.getId(), evalFactorResult);
			}

			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);

			supplierEvaluationFactorResultMap.put(supplier.getId(), evaluationFactorResultMap);
		}
	}

	/**
	 * 绘制供应商评标专家评审因素
	 */
	private void drawLeftSupplierEvaluationTable() {
		// Draws suppliers as rows and leaf factors as columns; callers dispose the previous table
		// before calling this.
		resultKTable = new KTable(load_composite, 1073940224);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// maxLevel header rows let nested factor groups appear as stacked header cells; the extra
		// column is the conclusion.
		commKTableModel = new CommonKtableCModel(resultKTable, maxLevel, 1, supplierList.size(), evaluationFactorList.size() + 1);
		// The supplier-name header and the conclusion header each span all header rows.
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		commKTableModel.addRowSpan(0, commKTableModel.getColCount() - 1, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnMinWidth(0, 100);
		commKTableModel.setColumnMinWidth(1, 80);

		final Map<String, String> tableTitleMap = new HashMap<>();

		// Each header row shows factors at level row+1: the first leaf of an ancestor group adds a
		// column span of the group's leaf count, and a leaf whose own level is row+1 spans down to
		// the bottom header row; with the leaves from initAddChildEvaluationFactor, row 0 spans A
		// over 3 columns, row 1 shows A1 spanning 2 rows and A2 spanning 2 columns, and row 2
		// shows A2a and A2b.
		for (int row = 0; row < maxLevel; row++) {

			int childCount = 0;
			String parentId = "";

			int col = commKTableModel.getFixedColumnCount();

			tableTitleMap.put(row + "_0", MessageFormat.format(Messages.Supplier, Messages.Name));

			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				if (col >= commKTableModel.getFixedColumnCount()) {
					EvaluationFactor parentFactor = getParentFactor(evaluationFactor, row + 1);

					if (parentFactor != null && StringUtils.isNotEmpty(parentFactor.getId())) {
						// Leaves of one ancestor are contiguous in depth-first order, so resetting
						// on a new ancestor id adds exactly one span per group.
						if (!parentId.equals(parentFactor.getId())) {
							childCount = 0;
						}

						if (childCount++ == 0) {
							commKTableModel.addColSpan(row, col, getChildCount(parentFactor));
						}
						tableTitleMap.put(row + "_" + col, parentFactor.getFactorName());
						parentId = parentFactor.getId();
					} else {
						childCount = 0;
						tableTitleMap.put(row + "_" + col, evaluationFactor.getFactorName());
					}

					if (row + 1 == evaluationFactor.getLevel()) {
						commKTableModel.addRowSpan(row, col, commKTableModel.getFixedRowCount() - row);
					}

					commKTableModel.setColumnWidth(col, 110);
					commKTableModel.setColumnMinWidth(col, 110);
				}

				col++;
			}

			tableTitleMap.put(row + "_" + (commKTableModel.getColCount() - 1), Messages.Conclusion);

		}

		CellContentRender contentRender = new CellContentRender() {

			@Override
			public Object receiveContent(int row, int col) {

				// Header cells take their text from tableTitleMap; keys are "row_col".
				if (row < commKTableModel.getHeadRow()) {

					if (tableTitleMap.get(row + "_" + col) != null) {
						return tableTitleMap.get(row + "_" + col);
					}
					return "";
				}

				// Data rows start after the header rows, so row getFixedRowCount() maps to the
				// first supplier.
				int supplierIndex = row - commKTableModel.getFixedRowCount();

				Supplier supplier = supplierList.get(supplierIndex);
				if (col < commKTableModel.getFixedColumnCount()) {

					if (col == 0) {
						return supplier.getSupplierName();
					}
				} else if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {

					EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());

					// No null check is needed here only because initEvaluationResult has already
					// filled an entry for every supplier and factor.
					EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());

					return evalFactorResult.getEvalPassTypeCN(evaluationFactor.getEvalContent());
				} else if (col == commKTableModel.getColCount() - 1) {

					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					// "01" and "02" give the two conclusion labels, any other non-null code gives
					// emptyScoreContent, and a null code or missing result gives an empty cell.
					if (expertEvaluationResult != null && expertEvaluationResult.getAccessment() != null) {
						//通过 或 不通过
						if (expertEvaluationResult.getAccessment().equals("01")) {
							return EVAL_ACCESSMENT_YES;
						} else if (expertEvaluationResult.getAccessment().equals("02")) {
							return EVAL_ACCESSMENT_NO;
						}
						return emptyScoreContent;
					}
				}

				return "";
			}
		};

		commKTableModel.setCellContentRender(contentRender);

		CellRender cellRender = new CellRender() {

			@Override
			public Object receiveCellRender(int row, int col) {
				// isFixedCell takes the column first, unlike the renderer's row-first arguments.
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				}

				return new TextWrapCellRenderer();
			}
		};

		commKTableModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {

			@Override
			public int receiveCellAlignment(int row, int col) {
				// Supplier-name cells get 49 and every other cell gets 55.
				if (col < commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					//供应商名称居左 其他居中
					if (col == 0) {
						return 49;
					} else {
						return 55;
					}
				}

				return 55;

			}
		};

		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {

			@Override
			public Color receiveCellForeground(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()) {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());

					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());

					if (col >= commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());

						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());

						// Result code "01" paints the cell with the qualified colour and "02" with
						// the unqualified colour; other codes keep the default.
						if (ObjectUtils.equals(evalFactorResult.getEvaluationResult(), "01")) {
							return QUALIFIE_COLOR;
						} else if (ObjectUtils.equals(evalFactorResult.getEvaluationResult(), "02")) {
							return UNQUALIFIED_COLOR;
						}
					} else if (col == commKTableModel.getColCount() - 1) {
						if (expertEvaluationResult != null && expertEvaluationResult.getAccessment() != null) {
							if (expertEvaluationResult.getAccessment().equals("01")) {
								return QUALIFIE_COLOR;
							} else if (expertEvaluationResult.getAccessment().equals("02")) {
								return UNQUALIFIED_COLOR;
							}
						}
					}
				}
				return null;
			}
		};

		commKTableModel.setCellForegroundRender(cellForegroundRender);

		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {

			@Override
			public Color receiveCellBackground(int row, int col) {
				// Only objective factor cells that already have an entry are coloured, so cells
				// stay plain until the first worker run completes.
				if(row >= commKTableModel.getFixedRowCount() && col >= commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()){
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());

					if("01".equals(evaluationFactor.getObjective())){
						Color bgColor = objectiveBackgroundMap.get(new Keys(supplier.getId(), evaluationFactor.getId()));
						if(bgColor != null) {
							return bgColor;
						}
					}
				}
				return null;
			}};
		commKTableModel.setCellBackgroundRender(cellBackgroundRender);

		/* 设置鼠标悬浮提示 */
		CellTooltipRender cellTooltipRender = new CellTooltipRender() {
			@Override
			public String receiveCellTooltip(int row, int col) {
				// Shows the expert's opinion for a factor cell; any other cell gets an empty
				// tooltip.
				if(row >= commKTableModel.getFixedRowCount() && col >= commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());

					if (evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null) {
						return evalFactorResult.getEvaluationOpinion();
					}
				}

				return "";
			}
		};

		commKTableModel.setCellTooltipRender(cellTooltipRender);

		resultKTable.setModel(commKTableModel);
	}


	/**
	 * 绘制评标专家评审因素
	 */
	private void drawLeftFactorEvaluationTable() {
		// Draws leaf factors as rows and suppliers as columns, the transpose of
		// drawLeftSupplierEvaluationTable, after disposing any table still alive.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}

		Map<String, String> tableTitleMap = new HashMap<String, String>();
		/* 绘制左侧评审因素表头 */
		resultKTable = new KTable(load_composite, 1073940224);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// maxLevel fixed columns hold the factor hierarchy; the extra row at the bottom is the
		// conclusion.
		commKTableModel = new CommonKtableCModel(resultKTable, 1, maxLevel, evaluationFactorList.size() + 1, supplierList.size());

		tableTitleMap.put("0_0", Messages.Factor_factor);
		tableTitleMap.put("0_" + (commKTableModel.getColCount() - 1), Messages.Conclusion);

		// The top-left header and the bottom conclusion label each span all fixed columns.
		commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount());
		commKTableModel.addColSpan(commKTableModel.getRowCount() - 1, 0, commKTableModel.getFixedColumnCount());

		int col = commKTableModel.getFixedColumnCount();
		for (Supplier supplier : supplierList) {
			tableTitleMap.put("0_" + col, supplier.getSupplierName());

			commKTableModel.setColumnWidth(col, 110);

			col++;
		}

		// 最后一列的宽度设置
		commKTableModel.setColumnWidth(commKTableModel.getColCount() - 1, 110);

		// Declared outside the column loop, so the counter carries across columns and is reset
		// whenever the ancestor id changes.
		String parentId = "";     // 父级评审因素id
		int childCount = 0;         // 子评审因素 数量

		// Each fixed column shows factors at level col+1, using the same span rules as the header
		// rows of the other table but with row spans for groups and column spans for leaves.
		for (col = 0; col < maxLevel; col++) {

			commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());

			// The deepest column, which holds leaf names, may grow wider than the group columns.
			if (col == maxLevel - 1) {
				commKTableModel.setColumnMaxWidth(col, 250);
			} else {
				commKTableModel.setColumnMaxWidth(col, 200);
			}

			int row = commKTableModel.getFixedRowCount();

			for (EvaluationFactor evaluationFactor : evaluationFactorList) {

				EvaluationFactor parentFactor = getParentFactor(evaluationFactor, col + 1);
				if (parentFactor != null && StringUtils.isNotEmpty(parentFactor.getId())) {
					if (!parentId.equals(parentFactor.getId())) {     // 上级评审因素不同 重置计数器
						childCount = 0;
					}

					if (childCount++ == 0) {
						commKTableModel.addRowSpan(row, col, getChildCount(parentFactor));
					}

					parentId = parentFactor.getId();

					tableTitleMap.put(row + "_" + col, parentFactor.getFactorName());
				} else {
					childCount = 0;
					tableTitleMap.put(row + "_" + col, evaluationFactor.getFactorName());
				}

				if (col + 1 == evaluationFactor.getLevel()) {
					commKTableModel.addColSpan(row, col, commKTableModel.getFixedColumnCount() - col);
				}

				if(parentFactor != null) {
					tableTitleMap.put(row + "_" + col, parentFactor.getFactorName());
				}

				// Stores the leaf name under the deepest fixed column for each factor row; the
				// content renderer reads the leaf name directly for that column anyway.
				if(col < commKTableModel.getFixedColumnCount() && evaluationFactor != null) {
					tableTitleMap.put(row + "_" + (maxLevel -1), evaluationFactor.getFactorName());
				}

				row++;
			}

		}

		CellContentRender contentRender = new CellContentRender() {

			@Override
			public Object receiveContent(int row, int col) {

				// Fixed columns show the header label, the factor hierarchy or the conclusion
				// label; other columns show one supplier each.
				if (col < commKTableModel.getFixedColumnCount()) {
					if (row < commKTableModel.getFixedRowCount()) {
						return Messages.Factor_factor;
					} else if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());

						// The deepest fixed column always shows the leaf's own name; shallower
						// ones use the group titles from tableTitleMap.
						if (col == commKTableModel.getFixedColumnCount() - 1) {
							return evaluationFactor.getFactorName();
						} else {

							if (tableTitleMap.get(row + "_" + col) != null) {
								return tableTitleMap.get(row + "_" + col);
							}
						}
					} else if (row == commKTableModel.getRowCount() - 1) {
						return Messages.Conclusion;
					}

				} else {
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());

					if (row < commKTableModel.getFixedRowCount()) {
						return supplier.getSupplierName();
					} else if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());

						if (evalFactorResult != null) {
							return evalFactorResult.getEvalPassTypeCN(evaluationFactor != null ? evaluationFactor.getEvalContent() : null);
						}
					} else if (row == commKTableModel.getRowCount() - 1) {
						/* 评审结论 */

						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if (expertEvaluationResult != null && expertEvaluationResult.getAccessment() != null) {
							if (expertEvaluationResult.getAccessment().equals("01")) {
								return EVAL_ACCESSMENT_YES;
							} else if (expertEvaluationResult.getAccessment().equals("02")) {
								return EVAL_ACCESSMENT_NO;
							}
							return emptyScoreContent;
						}
					}

				}

				return "";
			}
		};

		commKTableModel.setCellContentRender(contentRender);

		CellRender cellRender = new CellRender() {

			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				}

				return new TextWrapCellRenderer();
			}
		};

		commKTableModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {

			@Override
			public int receiveCellAlignment(int row, int col) {
				// Factor-name cells in the fixed columns get 49; the conclusion label and all
				// other cells get 55.
				if (col < commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					//评审因素居左 其他居中
					if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						return 49;
					} else {
						return 55;
					}
				}

				return 55;

			}
		};

		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {

			@Override
			public Color receiveCellForeground(int row, int col) {
				if (col >= commKTableModel.getFixedColumnCount()) {
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());

					if (row >= commKTableModel.getFixedRowCount() && row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());

						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());

						if (ObjectUtils.equals(evalFactorResult.getEvaluationResult(), "01")) {
							return QUALIFIE_COLOR;
						} else if (ObjectUtils.equals(evalFactorResult.getEvaluationResult(), "02")) {
							return UNQUALIFIED_COLOR;
						}
					} else if (row == commKTableModel.getRowCount() - 1) {
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if (expertEvaluationResult != null && expertEvaluationResult.getAccessment() != null) {
							if (expertEvaluationResult.getAccessment().equals("01")) {
								return QUALIFIE_COLOR;
							} else if (expertEvaluationResult.getAccessment().equals("02")) {
								return UNQUALIFIED_COLOR;
							}
						}
					}
				}
				return null;
			}
		};

		commKTableModel.setCellForegroundRender(cellForegroundRender);

		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {

			@Override
			public Color receiveCellBackground(int row, int col) {
				// Same objective-factor colouring as the other orientation, with row and column
				// roles swapped.
				if(col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount() && row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()){
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());

					if("01".equals(evaluationFactor.getObjective())){
						Color bgColor = objectiveBackgroundMap.get(new Keys(supplier.getId(), evaluationFactor.getId()));
						if(bgColor != null) {
							return bgColor;
						}
					}
				}

				return null;
			}};
		commKTableModel.setCellBackgroundRender(cellBackgroundRender);

		/* 设置鼠标悬浮提示 */
		CellTooltipRender cellTooltipRender = new CellTooltipRender() {
			@Override
			public String receiveCellTooltip(int row, int col) {
				if(col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount() && row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
					EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());

					if (evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null) {
						return evalFactorResult.getEvaluationOpinion();
					}
				}

				return "";
			}
		};

		commKTableModel.setCellTooltipRender(cellTooltipRender);

		resultKTable.setModel(commKTableModel);
	}

	/**
	 * 绘制 总结表
	 */
	private void drawEvaluationResultTable() {
		// Builds the summary table: one row per supplier, one column per user of the step, then a
		// count column and a final conclusion column.
		List<AuthUser> userList = expertService.getEvaluationStepUserList(tenderProjectEntity.getId(), evaluationStep);
		if (userList == null) {
			userList = new ArrayList<>();
		}

		// With no users, one AuthUser named 评标专家 still gives the table an expert column.
		if (userList.size() == 0) {
			AuthUser user = new AuthUser();
			user.setId("");
			user.setUserName("评标专家");
			userList.add(user);
		}

		// The renderers below use this local copy, not the expertList field of Expert objects.
		List<AuthUser> expertList = new ArrayList<>(userList);

		KTable resultKTable = new KTable(load_composite, 1073809152);
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		resultKTable.setLayoutData(gd_table);
		CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), expertList.size() + 2);

		// supplierId to that supplier's step record, which holds the final conclusion; a later
		// record for the same supplier replaces an earlier one.
		final Map<String, SupplierEvaluationStep> SupplierEvaluationStepMap = new HashMap<String, SupplierEvaluationStep>();

		List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProjectEntity.getId(), evaluationStep.getId());
		if (supplierEvaluationStepList != null) {
			for (SupplierEvaluationStep supplierEvaluationStep : supplierEvaluationStepList) {
				SupplierEvaluationStepMap.put(supplierEvaluationStep.getSupplierId(), supplierEvaluationStep);
			}
		}

		Map<String, Map<String, ExpertEvaluationResult>> supplierExpertEvaluationResultMap = new HashMap<>();

		for (Supplier supplier : supplierList) {

			Map<String, ExpertEvaluationResult> expertEvaluationResultMap = new HashMap<>();

			// One service call per supplier fetches every expert's result for that supplier.
			List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getSupplierStepAllExpertEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId());
			if (expertEvaluationResultList != null) {
				int accessYesCount = 0;
				int accessNoCount = 0;

				for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
					expertEvaluationResultMap.put(expertEvaluationResult.getUserId(), expertEvaluationResult);

					if (expertEvaluationResult.getAccessment() != null && expertEvaluationResult.getAccessment().equals("02")) {
						accessNoCount++;
					} else if (expertEvaluationResult.getAccessment() != null && expertEvaluationResult.getAccessment().equals("01")) {
						accessYesCount++;
					}
				}

				supplierExpertEvaluationResultMap.put(supplier.getId(), expertEvaluationResultMap);
				// Cleared on every draw so counts from an earlier draw do not remain; a supplier
				// with no "01" or "02" results keeps a null memo and an empty count cell.
				supplier.setMemo(null);
				if (accessYesCount > 0 || accessNoCount > 0) {
					// With two "01" and one "02" results the memo is 2位专家评审 + EVAL_QUALIFIED +
					// ；1位专家评审 + EVAL_UNQUALIFIED + 。, and the separator appears only when both
					// counts are non-zero.
					StringBuilder msg = new StringBuilder();

					if (accessYesCount > 0) {
						msg.append(accessYesCount);
						msg.append("位专家评审");
						msg.append(EVAL_QUALIFIED);
					}

					if (accessNoCount > 0) {
						if (accessYesCount > 0) {
							msg.append("；");
						}

						msg.append(accessNoCount);
						msg.append("位专家评审");
						msg.append(EVAL_UNQUALIFIED);
					}

					msg.append("。");

					supplier.setMemo(msg.toString());
				}
			}
		}

		// The last two columns; with 3 users, columns 1 to 3 are experts, column 4 holds counts
		// and column 5 the conclusion.
		final int memoCol = commKTableModel.getColCount() - 2;
		final int accessmentCol = commKTableModel.getColCount() - 1;

		CellContentRender contentRender = new CellContentRender() {

			@Override
			public Object receiveContent(int row, int col) {

				if (row < commKTableModel.getFixedRowCount()) {

					if (col == 0) {
						return MessageFormat.format(Messages.Supplier, Messages.Name);
					} else if (col < commKTableModel.getFixedColumnCount() + expertList.size()) {
						AuthUser user = expertList.get(col - commKTableModel.getFixedColumnCount());
						return user.getUserName();
					} else if (col == memoCol) {
						return Messages.Statistics;
					} else if (col == accessmentCol) {
						return Messages.Conclusion;
					}
				} else {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					if (col == 0) {
						return supplier.getSupplierName();
					} else if (col < commKTableModel.getFixedColumnCount() + expertList.size()) {
						AuthUser user = expertList.get(col - commKTableModel.getFixedColumnCount());
						Map<String, ExpertEvaluationResult> expertEvaluationResultMap = supplierExpertEvaluationResultMap.get(supplier.getId());
						// Cells are matched by user id, so a user without a result for this
						// supplier shows an empty cell.
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(user.getId());
						if (expertEvaluationResult != null) {
							if (expertEvaluationResult.getAccessment() != null && expertEvaluationResult.getAccessment().equals("01")) {
								return EVAL_QUALIFIED;
							} else if (expertEvaluationResult.getAccessment() != null && expertEvaluationResult.getAccessment().equals("02")) {
								return EVAL_UNQUALIFIED;
							}
						}
					} else if (col == memoCol) {
						if (supplier.getMemo() != null) {
							return supplier.getMemo();
						}
					} else if (col == accessmentCol) {
						// The conclusion comes from the stored step record, not from the counts in
						// the memo.
						SupplierEvaluationStep supplierEvaluationStep = SupplierEvaluationStepMap.get(supplier.getId());
						if (supplierEvaluationStep != null) {
							if (supplierEvaluationStep.getAccessment() != null && supplierEvaluationStep.getAccessment().equals("01")) {
								return EVAL_QUALIFIED;
							} else if (supplierEvaluationStep.getAccessment() != null && supplierEvaluationStep.getAccessment().equals("02")) {
								return EVAL_UNQUALIFIED;
							}
						}
						return "";
					}
				}

				return "";
			}
		};

		commKTableModel.setCellContentRender(contentRender);

		CellRender cellRender = new CellRender() {

			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				}
				return new TextWrapCellRenderer();
			}
		};

		commKTableModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {

			@Override
			public int receiveCellAlignment(int row, int col) {
				// Supplier names get 49 and all other cells 55.
				if (row >= commKTableModel.getFixedRowCount() && col == 0) {
					return 49;
				}
				return 55;

			}
		};

		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {

			@Override
			public Color receiveCellForeground(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()) {
					Supplier tempSupplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					if (col >= commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount() + expertList.size()) {
						AuthUser user = expertList.get(col - commKTableModel.getFixedColumnCount());
						Map<String, ExpertEvaluationResult> expertEvaluationResultMap = supplierExpertEvaluationResultMap.get(tempSupplier.getId());
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(user.getId());
						if (expertEvaluationResult != null) {
							if (expertEvaluationResult.getAccessment() != null && expertEvaluationResult.getAccessment().equals("01")) {
								return QUALIFIE_COLOR;
							} else if (expertEvaluationResult.getAccessment() != null && expertEvaluationResult.getAccessment().equals("02")) {
								return UNQUALIFIED_COLOR;
							}
						}
					} else if (col == accessmentCol) {
						SupplierEvaluationStep supplierEvaluationStep = SupplierEvaluationStepMap.get(tempSupplier.getId());
						if (supplierEvaluationStep != null) {
							if (supplierEvaluationStep.getAccessment() != null && supplierEvaluationStep.getAccessment().equals("01")) {
								return QUALIFIE_COLOR;
							} else if (supplierEvaluationStep.getAccessment() != null && supplierEvaluationStep.getAccessment().equals("02")) {
								return UNQUALIFIED_COLOR;
							}
						}
					}

				}
				return null;
			}
		};

		commKTableModel.setCellForegroundRender(cellForegroundRender);

		resultKTable.setModel(commKTableModel);

		// Selecting any data cell makes its supplier the target of evaluationOpinionAction.
		resultKTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void cellSelected(int col, int row, int statemask) {
				if (row >= commKTableModel.getFixedRowCount()) {
					curSupplier = supplierList.get(row - commKTableModel.getFixedRowCount());
				}
			}
		});
	}

	/**
	 * Walks up the parent chain to the ancestor at the given level; returns null for a factor
	 * without a parent, and returns the factor itself when its parent lies above that level, as
	 * for A1(2) asked for level 2 under A(1).
	 */
	private EvaluationFactor getParentFactor(EvaluationFactor evaluationFactor, final int level) {
		EvaluationFactor parent = evaluationFactor.getParentFactor();
		if (parent != null) {
			if (parent.getLevel() == level) {
				return parent;
			}

			if (parent.getLevel() > level) {
				return getParentFactor(parent, level);
			}

			return evaluationFactor;
		}

		return parent;
	}

	/**
	 * Counts the leaves under a factor by replacing each non-leaf child with its own leaf count;
	 * for A with children A1 and A2, where A2 has two leaves, it returns 2 - 1 + 2 = 3, and a leaf
	 * returns 0.
	 */
	private int getChildCount(EvaluationFactor evaluationFactor) {
		List<EvaluationFactor> childrenList = evaluationFactor.getChildFactorList();
		int childCount = childrenList != null ? childrenList.size() : 0;
		if (childCount > 0) {
			for (EvaluationFactor childrenFactor : childrenList) {
				List<EvaluationFactor> subChildrenList = childrenFactor.getChildFactorList();
				if (subChildrenList != null && subChildrenList.size() > 0) {
					childCount--;
					childCount += getChildCount(childrenFactor);
				}
			}

			return childCount;
		}
		return childCount;
	}

	/**
	 * 选择标签页
	 * @param expert
	 */
	private void slectExpertAction(RectangleRadioButton label, Expert expert) {
		// Disposing the host's children removes the current table before a new one is drawn.
		for (Control control : load_composite.getChildren()) {
			control.dispose();
		}
		// Reset before the status lookup, which sets "/" only for a finished expert.
		emptyScoreContent = "";     // 是否已完成 评审内容 默认空

		if (curExpertBtn != null && !curExpertBtn.isDisposed()) {
			curExpertBtn.setSelection(false);
		}

		curExpertBtn = label;
		curExpertBtn.setSelection(true);

		// Hidden first and shown again below only for an expert whose step status is "02".
		if(!applyReEvaluation_link.isDisposed()) {
			applyReEvaluation_link.setVisible(false);
		}

		StringBuilder msg = new StringBuilder();
		if (expert != null) {
			selectUser = expert.getUser();

			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), expert.getUserId());
			if (expertEvaluationStep != null) {
				msg.append("[").append(evaluationStep.getStepName()).append("]").append(Messages.EvalStartTime).append("：");
				msg.append(expertEvaluationStep.getStartTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()) : "");
				msg.append("---");

				if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {
					msg.append(Messages.EvalEndTime).append("：");
					msg.append(expertEvaluationStep.getEndTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()) : "");

					if(!applyReEvaluation_link.isDisposed()) {
						applyReEvaluation_link.setVisible(true);
						// The step record stored here is what applyReEvaluationAction reads back.
						applyReEvaluation_link.setData("expertEvaluationStep", expertEvaluationStep);
					}

					emptyScoreContent = "/";
				} else {
					msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
				}
			} else {
				msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
			}

			// Results must be loaded before drawing because the renderers read the maps when cells
			// are painted.
			this.initEvaluationResult(expert.getUserId());
			// The global orientation flag picks the layout, so a switch made on one expert tab
			// carries over to the next.
			if (Constants.FACTOR_IS_HORIZONTAL) {
				drawLeftFactorEvaluationTable();
			} else {
				drawLeftSupplierEvaluationTable();
			}

			// Runs after drawing so the worker's redraw reaches the new table.
			refreshObjectiveBackgroundMap();

			refreshExpertEvaluationStatus();		//刷新当前专家评审状态
		} else {
			selectUser = null;

			// Step status "02" and "01" pick the completed and in-progress messages; any other
			// value, including null, reads as not started.
			if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")) {
				msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
			} else if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("01")) {
				msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
			} else {
				msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
			}

			msg.append("  ").append(Messages.Title_bidEvaluationRules).append(":");
			// Filter type "01" describes the rule with either majority (pass type "01") or
			// one-vote veto (any other pass type); otherwise the no-filter rule text is used.
			if (ObjectUtils.equals(evaluationStep.getFilterType(), "01")) {     // 存在过滤因素
				if (ObjectUtils.equals(evaluationStep.getPassType(), "01")) {     // 简单多数
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.MinorityObeyMajority, EVAL_UNQUALIFIED, supplierName));
				} else {     // 一票否决
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.OneTicketVeto, EVAL_UNQUALIFIED, supplierName));
				}
			} else {
				msg.append(MessageFormat.format(Messages.Tips_evaluationRule_noFilter, supplierName));
			}

			this.drawEvaluationResultTable();
		}

		message_label.setText(msg.toString());

		// Factor opinions and axis switching apply only to expert tabs, and the evaluation opinion
		// link only to the summary tab.
		WidgetUtils.setControlVisible(viewFactorOpinion_link, expert != null);
		WidgetUtils.setControlVisible(evaluationOpintion_link, expert == null);
		WidgetUtils.setControlVisible(switchCoordinateBtn, expert != null);

		// Button data holds the expert only on expert tabs. switchCoordinateAction treats
		// non-null data as meaning an expert tab is selected.
		if (expert != null) {
			curExpertBtn.setData(expert);
		} else {
			curExpertBtn.setData(null);
		}

		// Relayout is needed because link visibility, message text and the table have all changed.
		message_composite.layout();
		load_composite.layout();
		layout();
	}

	/**
	 *     切换评审因素和供应商坐标
	 */
	private void switchCoordinateAction() {
		// On the summary tab the field refers to the earlier expert table, so the disposed check
		// avoids disposing it twice.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}

		if (curExpertBtn != null && curExpertBtn.getData() != null) {     // data有值表示选择专家
			// Flips the global flag and redraws from the maps already loaded, without querying
			// results again.
			Constants.FACTOR_IS_HORIZONTAL = !Constants.FACTOR_IS_HORIZONTAL;

			if (Constants.FACTOR_IS_HORIZONTAL) {
				drawLeftFactorEvaluationTable();
			} else {
				drawLeftSupplierEvaluationTable();
			}
		}

		load_composite.layout();
	}

	/**
	 * 申请重新评审
	 */
	private void applyReEvaluationAction() {
		// Does nothing until an expert tab with status "02" has stored its step record on the
		// link.
		if(applyReEvaluation_link.getEnabled() && applyReEvaluation_link.getData("expertEvaluationStep") != null) {
			ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep) applyReEvaluation_link.getData("expertEvaluationStep");
			if(expertEvaluationStep != null) {
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		}
	}

	/**
	 *     评判/废标意见
	 */
	private void evaluationOpinionAction() {
		// curSupplier is null when the step has no suppliers, and then no dialog opens.
		if (curSupplier != null) {
			SupplierEvaluationOpinionDetailDialog dialog = new SupplierEvaluationOpinionDetailDialog(getShell(), tenderProjectEntity, curSupplier);
			dialog.open();
		}
	}

	/**
	 * Nothing in this class changes the flag, so it returns its initial value.
	 */
	public boolean isShowObjectiveDialog() {
		return isShowObjectiveDialog;
	}

	/**
	 * Keeps a single listener; a later call replaces the earlier one.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		this.expertEvaluationListener = expertEvaluationListener;
	}

	/**
	 * 查看评审因素意见
	 */
	private void viewFactorOpinionAction() {
		// Only expert tabs set selectUser; the dialog gets the full supplier and leaf factor
		// lists.
		if (selectUser != null) {
			FactorOpinionDialog dialog = new FactorOpinionDialog(getShell(), tenderProjectEntity, evaluationStep, selectUser, supplierList, evaluationFactorList, null);
			dialog.open();
		}
	}

	/**
	 * 查看投标文件意见
	 */
	private void viewBidFileOpinionAction() {
		// Opens regardless of the selected tab, with the full supplier and leaf factor lists.
		BidFileOpinionDialog dialog = new BidFileOpinionDialog(getShell(), tenderProjectEntity, evaluationStep, supplierList, evaluationFactorList, null, true, false);
		dialog.open();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
