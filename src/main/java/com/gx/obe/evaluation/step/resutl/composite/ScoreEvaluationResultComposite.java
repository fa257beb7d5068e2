/*
 * Shows the scoring results of one evaluation step in a KTable, either for one expert or as a
 * summary across all experts. The parent composite's data supplies the project, rule, step,
 * current expert and menu. The constructor builds a strip of expert buttons, a message bar with
 * action links and an empty body. init then loads suppliers and experts and clicks the first
 * expert button. Each click runs slectExpertAction, which rebuilds the body from shared result and
 * colour maps that the cell renderers read while painting.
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
import com.gx.obe.evaluation.step.dialog.SupplierExpertScoreDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.http.json.JsonUtil;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.Keys;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.SortUtils;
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
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.obe.web.vo.FixedFactorItemVo;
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

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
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
 * 评分评审结果.
 */
public class ScoreEvaluationResultComposite extends Composite {

	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;// 当前评审环节
	private ImageResolver imageResolver = new ImageResolver();

	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private SupplierService supplierService = new SupplierService();
	private ExpertService expertService;
	private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
	private ExpertEvaluationResultService expertEvaluationResultService;
	private SupplierEvaluationStepService supplierEvaluationStepService;
	public EvaluationStepService evaluationStepService = new EvaluationStepService();
	/**
	 * Experts of this step as loaded by init; when none are found it holds one Expert with a
	 * generated user id, so one button still appears.
	 */
	private List<Expert> expertList;
	/**
	 * Flattened leaf factors in the order they become table columns or rows; rebuilt by
	 * initEvaluationStepFactor and indexed by every per-expert renderer.
	 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
	/**
	 * Deepest leaf level in the factor tree, which sets how many header rows, or header columns in
	 * the transposed layout, the per-expert tables get.
	 */
	private int maxLevel = 1;
	/**
	 * One table row or column per supplier; holds one Supplier with a blank name when the step has
	 * none.
	 */
	private List<Supplier> supplierList;
	/**
	 * Current per-expert table; the summary table is built in locals, so this field keeps pointing
	 * at the last per-expert table.
	 */
	private KTable resultKTable;
	private CommonKtableCModel commKTableModel;
	private Expert CURRENT_EXPERT;// 当前登录用户的专家信息
	private boolean isShowObjectiveDialog = false;

	// 正确背景色
	private Color rightBgColor = SWTResourceManager.getColor(194, 236, 150);
	// 错误背景色
	private Color errorBgColor = SWTResourceManager.getColor(255, 153, 153);

	/**
	 * Supplier id to the error colour when the selected expert's total deviates from the step
	 * average by at least the warning range, or to null; painted on total and final-score cells.
	 */
	private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>();
	// 客观项背景色
	private final Map<Keys, Color> objectiveBackgroundMap = new HashMap<Keys, Color>();
	/**
	 * Foreground colours looked up by factor-result id for factor cells and by supplier id for
	 * total and final-score cells; cleared each time an expert's results load.
	 */
	private Map<String, Color> contentForegroundMap = new HashMap<String, Color>();

	/**
	 * Supplier id to a map from factor id to the selected expert's result, with an empty result
	 * for every missing pair, so renderers find an entry for every listed supplier and factor.
	 */
	private Map<String, Map<String, EvaluationFactorResult>> supplierEvaluationFactorResultMap;
	/**
	 * Supplier id to the selected expert's step result for that supplier, again filled with an
	 * empty result where none exists.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	private String supplierName;
	/**
	 * Any non-null value read from the parent keeps the summary button from being built.
	 */
	private String hiddenResultTable;
	private String EVAL_UNQUALIFIED = Messages.Unqualified;
	/**
	 * Button of the view now shown; its data is the expert id for a per-expert view and null for
	 * the summary, which switchCoordinateAction checks.
	 */
	private RectangleRadioButton curExpertBtn;
	private AuthUser selectUser;// 当前选中的用户
	private Composite expert_list_composite;
	private Composite load_composite;// 评审结果明细数据面板
	/**
	 * Step weight; when non-null every table gets an extra total-score column or row ahead of the
	 * final score.
	 */
	private BigDecimal evaluationStepWeight;
	private Composite composite;
	private Label message_label;
	private ELink switchCoordinateBtn;// 切换坐标
	/**
	 * scoreRound formats totals and final scores, while expertScoreRound formats per-factor and
	 * per-expert scores.
	 */
	private int scoreRound = 2;
	private int expertScoreRound = 2;
	/**
	 * User id to that expert's button, plus the key totalExpert for the summary button;
	 * refreshExpertEvaluationStatus sets completion icons through it.
	 */
	private Map<String, RectangleRadioButton> expertEvaluationBtnMap;
	private ExpertEvaluationListener expertEvaluationListener;
	private ELink applyReEvaluation_link;
	private BigDecimal warningRange = null;// 参数：预警范围（已换算为比例），为空则不做预警
	private ELink evaluationOpintion_link;
	private Supplier curSupplier;// 当前选中的供应商(操作列用)
	private Composite message_composite;
	private ELink viewScoreChart;
	private String emptyScoreContent = null;// 空白评分显示内容
	/**
	 * Set from PARAM_EVAL_BY_GROUP; when true each expert's factor tree is loaded with that
	 * expert's user id, and the summary computes neither averages nor warnings.
	 */
	private boolean isByExpertEvaluationGroup = false;
	/**
	 * Set while flattening factors when any leaf is objective; gates
	 * refreshObjectiveBackgroundMap.
	 */
	boolean hasObjectiveFactor = false;
	private Menu menu;
	private MenuFunctionUtils menuFunctionUtils = new MenuFunctionUtils();// 功能权限
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private ELink viewFactorOpinion_link;// 因素意见

	public ScoreEvaluationResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(ScoreEvaluationResultComposite.class);
		// The parent must carry its data entries before construction, because init runs at the end
		// of this constructor and reads them; tenderProjectEntity and evaluationStep are
		// dereferenced directly.
		menu = (Menu) parent.getData("menu");

		// On dispose the image resolver is released and the expert list and background map are
		// emptied.
		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
				if (expertList != null) {
					expertList.clear();
				}
				contentBackgroundMap.clear();
			}
		});
		this.tenderProjectRuleEntity = (TenderProjectRuleEntity) parent.getData("tenderProjectRuleEntity");
		this.tenderProjectEntity = (TenderProjectEntity) parent.getData("tenderProjectEntity");
		this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		this.CURRENT_EXPERT = (Expert) parent.getData("expert");
		this.hiddenResultTable = (String) parent.getData("hiddenResultTable");
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);

		// Top strip: a row of expert buttons above a separator line.
		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginTop = 5;
		gl_composite.verticalSpacing = 0;
		gl_composite.marginWidth = 0;
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		expert_list_composite = new Composite(composite, SWT.NONE);
		expert_list_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		RowLayout rl_expert_list_composite = new RowLayout(SWT.HORIZONTAL);
		rl_expert_list_composite.marginLeft = 0;
		rl_expert_list_composite.marginBottom = 0;
		rl_expert_list_composite.spacing = 5;
		expert_list_composite.setLayout(rl_expert_list_composite);

		// init disposes every child of expert_list_composite, this button included, before adding
		// the buttons built from expertList.
		final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
		label.setText("王小明");
		ESepator expert_tab = new ESepator(composite, SWT.NONE);
		expert_tab.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		expert_tab.setBackground(ColorConstants.SKIN_BG);
		expert_tab.setLineWidth(2);

		// Message bar: a wrapping label and six links, one per grid column.
		message_composite = new Composite(this, SWT.NONE);
		GridLayout gl_composite_6 = new GridLayout(7, false);
		gl_composite_6.horizontalSpacing = 2;
		gl_composite_6.marginWidth = 0;
		message_composite.setLayout(gl_composite_6);
		message_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		message_label = new Label(message_composite, SWT.WRAP);
		message_label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		message_label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		message_label.setForeground(ColorConstants.NOTE_TIPS_COLOR);

		applyReEvaluation_link = new ELink(message_composite, SWT.NONE);
		applyReEvaluation_link.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		// Links registered here get the menu's function authority applied at the end of init,
		// under the given function key.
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

		viewScoreChart = new ELink(message_composite, SWT.NONE);
		viewScoreChart.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		viewScoreChart.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				openViewScoreChartAction();
			}
		});
		viewScoreChart.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"));
		// This second layout data replaces the one set above and aligns the link to the right.
		viewScoreChart.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		viewScoreChart.setText(Messages.Button_analysisScoreDispersion);
		menuFunctionUtils.addFunction(viewScoreChart, "SCORE_CHART");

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

		// Body: the border colour of composite_2 shows as a one-pixel frame around load_composite,
		// whose children are disposed and rebuilt on every view change.
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_2.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_composite_2 = new GridLayout(1, false);
		gl_composite_2.marginHeight = 1;
		gl_composite_2.marginWidth = 1;
		composite_2.setLayout(gl_composite_2);

		load_composite = new Composite(composite_2, SWT.NONE);
		// INHERIT_FORCE makes child controls, the tables included, take load_composite's white
		// background.
		load_composite.setBackgroundMode(SWT.INHERIT_FORCE);
		load_composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_load_composite = new GridLayout(1, false);// 设置列数
		gl_load_composite.verticalSpacing = 0;
		gl_load_composite.horizontalSpacing = 0;
		gl_load_composite.marginHeight = 0;
		gl_load_composite.marginWidth = 0;
		load_composite.setLayout(gl_load_composite);
		load_composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// init needs every widget above, since it sets link text, may dispose the re-evaluation
		// link and adds expert buttons.
		init();
	}

	private void init() {
		// 初始化服务
		this.expertEvaluationResultService = new ExpertEvaluationResultService();
		this.expertService = new ExpertService();
		this.supplierEvaluationStepService = new SupplierEvaluationStepService();

		this.supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());// 供应商
		// A missing rule falls back to a default entity, so scoreRound can still be read.
		if (tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}
		this.scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();// 评分精确位数

		this.expertScoreRound = (Integer) evaluationStep.getEvaluationParamByKey("EXPERT_SCORE_ROUND", Integer.class, 2);// 默认2位
		// 参数：预警范围（百分比），大于0时换算为比例，否则不做预警
		this.warningRange = (BigDecimal) evaluationStep.getEvaluationParamByKey("PARAM_WARNING_RANGE", BigDecimal.class);
		// Example: a parameter of 10 becomes 0.1 here; zero, negative or absent leaves
		// warningRange null, which turns warnings off.
		if (this.warningRange != null && this.warningRange.compareTo(BigDecimal.ZERO) > 0) {
			this.warningRange = BigDecimalUtils.div(warningRange, new BigDecimal(100));
		} else {
			this.warningRange = null;
		}

		supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		expertList = expertService.getEvaluationStepExpertList(tenderProjectEntity.getId(), evaluationStep);
		boolean isAllowSeeSummary = true;// 允许查看汇总
		// When the shown expert is the logged-in user, the re-evaluation link stays and the
		// summary is allowed only if SHOW_SUMMARY_RESULT is 01; for any other viewer the link is
		// disposed and the summary stays allowed.
		if (CURRENT_EXPERT != null && Constants.USER.getId().equals(CURRENT_EXPERT.getUserId())) {
			this.applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));// 申请打回环节
			String showSummaryResult = (String) evaluationStep.getEvaluationParamByKey("SHOW_SUMMARY_RESULT");
			if (showSummaryResult == null || !showSummaryResult.equals("01")) {
				isAllowSeeSummary = false;
			}
		} else {
			this.applyReEvaluation_link.dispose();
		}
		// 允许空白评分参数
		boolean allowEmptyObj = (Boolean) evaluationStep.getEvaluationParamByKey("PARAM_EVALUATION_EMPTY", Boolean.class);
		// When set, a zero score renders as a backslash in the per-expert tables.
		if (allowEmptyObj) {
			this.emptyScoreContent = "\\";
		}

		this.evaluationStepWeight = evaluationStep.getWeight();

		// 按专家评审分组评审参数
		boolean evalByGroup = (Boolean) evaluationStep.getEvaluationParamByKey("PARAM_EVAL_BY_GROUP", Boolean.class);
		if (evalByGroup) {
			this.isByExpertEvaluationGroup = true;
		}

		// Without grouping the factor tree is loaded once here for all experts; grouped steps load
		// it per expert in slectExpertAction.
		if (!isByExpertEvaluationGroup) {// 所有分组
			initEvaluationStepFactor(null);
		}

		// With no experts, one Expert with a random user id is added, so one button appears and
		// its results load empty.
		if (expertList == null || expertList.size() == 0) {
			expertList = new ArrayList<Expert>();
			Expert expert = new Expert();
			expert.setUserId(UuidUtils.getUUID());
			expertList.add(expert);
		}

		// A supplier with a blank name keeps the tables at one row; curSupplier then stays null,
		// and the opinion dialog does not open.
		if (supplierList == null || supplierList.size() == 0) {
			supplierList = new ArrayList<Supplier>();
			Supplier tempSupplier = new Supplier();
			tempSupplier.setSupplierName("                    ");
			supplierList.add(tempSupplier);
		} else {
			curSupplier = supplierList.get(0);// 默认获取第一个供应商
		}

		// 清除专家列表标签
		for (Control control : expert_list_composite.getChildren()) {
			// Removes the button created in the constructor.
			control.dispose();
		}

		if (expertList != null && expertList.size() > 0) {
			// 专家评审环节tab---------------
			this.expertEvaluationBtnMap = new HashMap<String, RectangleRadioButton>();
			int count = 0;// 专家显示顺序
			for (final Expert _expert : expertList) {
				// With a current expert set, only that expert's button is built; otherwise every
				// expert gets one, and count advances only for built buttons.
				if (CURRENT_EXPERT == null || ObjectUtils.equals(CURRENT_EXPERT.getUserId(), _expert.getUserId())) {// 专家过滤
					final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
					label.addMouseListener(new MouseAdapter() {
						@Override
						public void mouseUp(MouseEvent e) {
							slectExpertAction(label, _expert);
						}
					});
					AuthUser user = _expert.getUser();
					if (user != null && user.getUserName() != null) {
						// Group leaders get their expert type appended in full-width parentheses;
						// experts without a user name are labelled by their 1-based position among
						// the built buttons.
						if ("1".equals(_expert.getIsLeader())) {// 组长
							label.setText(user.getUserName() + "（" + _expert.getExpertTypeCN() + "）");
						} else {
							label.setText(user.getUserName());
						}
					} else {
						label.setText(Messages.Expert + (count + 1));
					}
					this.expertEvaluationBtnMap.put(_expert.getUserId(), label);
					// The first button built becomes the default selection.
					if (count++ == 0) {
						this.curExpertBtn = label;
					}
				}
			}
			// 合计汇总评标
			if (hiddenResultTable == null && isAllowSeeSummary) {
				// The summary button passes a null expert, which slectExpertAction treats as the
				// step-wide view.
				final RectangleRadioButton label = new RectangleRadioButton(expert_list_composite, SWT.NONE);
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseUp(MouseEvent e) {
						slectExpertAction(label, null);
					}
				});
				label.setText(evaluationStep.getStepName());
				this.expertEvaluationBtnMap.put("totalExpert", label);
			}

			// Firing MouseUp on the default button runs slectExpertAction, so a table appears at
			// once; if no expert button was built, the body stays empty until the summary button
			// is clicked.
			if (curExpertBtn != null) {
				curExpertBtn.notifyListeners(SWT.MouseUp, null);
			}
		}
		// Function permissions are applied last, after every registered link exists.
		if (menu != null) {
			this.menuFunctionUtils.initFunctionAuthority(menu);
		}
	}

	/**
	 * 刷新客观项背景色.
	 */
	private void refreshObjectiveBackgroundMap() {
		// Colours are painted only when the step has an objective leaf factor and the same-score
		// check parameter is on, which it is by default. The colours are computed on a
		// background thread. The map is then refilled and the table redrawn on the display thread.
		boolean sameScoreCheck = (Boolean) evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION", Boolean.class, true);
		// CHECK_SAME_EVALUATION defaults to true when the parameter is absent.
		if (hasObjectiveFactor && sameScoreCheck) {
			// 另启动一个线程刷新
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Built off the display thread and swapped in whole, so renderers never read a
					// half-filled map.
					final Map<Keys, Color> newBackgroundMap = new HashMap<Keys, Color>();
					// A null user id loads the results of all experts for the step; they are then
					// grouped by supplier and factor pair.
					List<EvaluationFactorResult> evaluationFactorResultList = evaluationFactorResultService.getEvaluationFactorResultList(tenderProjectEntity.getId(),
							evaluationStep.getId(), null);
					Map<Keys, List<EvaluationFactorResult>> evaluationFactorResultListMap = CollectionUtils.toArrayListHashMap(evaluationFactorResultList,
							new CollectionUtils.NewMap<Keys, EvaluationFactorResult>() {
								@Override
								public Keys getKey(EvaluationFactorResult t) {
									return new Keys(t.getSupplierId(), t.getFactorId());
								}
							}, new HashMap<Keys, List<EvaluationFactorResult>>());

					// 同一供应商同一因素各专家评分一致则标为正确色，否则标为错误色
					for (Keys key : evaluationFactorResultListMap.keySet()) {
						List<EvaluationFactorResult> factorResultList = evaluationFactorResultListMap.get(key);
						boolean isEqual = true;
						BigDecimal evaluationScore = null;
						// Null scores are skipped, because the first non-null score becomes the
						// reference. Example: 5, null, 5 gives the right colour; 5 then 4 gives
						// the error colour.
						for (EvaluationFactorResult evaluationFactorResult : factorResultList) {
							BigDecimal score = evaluationFactorResult.getEvaluationScore();
							if (evaluationScore == null) {
								evaluationScore = score;
							} else {
								if (score != null && evaluationScore.compareTo(score) != 0) {
									isEqual = false;
								}
							}
						}
						newBackgroundMap.put(key, isEqual ? rightBgColor : errorBgColor);
					}

					// The UI update is skipped once the display is disposed; syncExec blocks this
					// worker until the map is replaced and the table redrawn.
					if (!Display.getDefault().isDisposed()) {
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								objectiveBackgroundMap.clear();
								objectiveBackgroundMap.putAll(newBackgroundMap);
								// The field may refer to a table that a later view change already
								// disposed, hence the check.
								if (resultKTable != null && !resultKTable.isDisposed()) {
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
	 * 初始化评审环节因素.
	 */
	private void initEvaluationStepFactor(final String userId) {
		// All derived state is reset before rebuilding, since this runs again for each expert in
		// grouped steps.
		hasObjectiveFactor = false;
		evaluationFactorList.clear();
		this.maxLevel = 1;
		this.evaluationStepWeight = evaluationStep.getWeight();
		// 根据评审环节信息初始化评审因素
		List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService.getExpertEvaluationStepFactorTreeList(tenderProjectEntity.getId(),
				evaluationStep, userId);
		// A null userId loads the tree shared by all experts, and a user id loads that expert's
		// tree. Each top factor is walked depth first, so leaves come out in display order.
		if (evaluationTopFactorList != null && evaluationTopFactorList.size() > 0) {
			for (EvaluationFactor topFactor : evaluationTopFactorList) {
				initAddChildEvaluationFactor(topFactor);
			}
		}
	}

	/**
	 * 生成子因素.
	 */
	private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
		// Children get their parent's level plus one, so top factors keep the level the service
		// gave them. Leaves update maxLevel before the title check, so title leaves still deepen
		// the header. Example: level 1, then level 2, then a leaf gives maxLevel 3.
		if (evalFactor.getChildFactorList() != null && evalFactor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : evalFactor.getChildFactorList()) {
				childFactor.setLevel(evalFactor.getLevel() + 1);
				initAddChildEvaluationFactor(childFactor);
			}
		} else {
			maxLevel = Math.max(maxLevel, evalFactor.getLevel());
			// 标题不显示
			if (ObjectUtils.equals(evalFactor.getFactorType(), "02")) {
				return;
			}
			evaluationFactorList.add(evalFactor);// 添加因素子项

			// A type 01 leaf with a contained factor gets that factor as the very next column or
			// row.
			if (ObjectUtils.equals(evalFactor.getFactorType(), "01") && evalFactor.getContainFactor() != null) {
				evaluationFactorList.add(evalFactor.getContainFactor());// 包含因素
			}

			if (!hasObjectiveFactor && "01".equals(evalFactor.getObjective())) {
				hasObjectiveFactor = true;
			}
		}
	}

	/**
	 * 初始化评审结果.
	 */
	private void initEvaluationResult(String userId) {
		// Both maps are reused across calls and cleared, so nothing from the previously selected
		// expert remains.
		if (supplierEvaluationFactorResultMap == null) {
			supplierEvaluationFactorResultMap = new HashMap<String, Map<String, EvaluationFactorResult>>();
		} else {
			supplierEvaluationFactorResultMap.clear();
		}

		if (expertEvaluationResultMap == null) {
			expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		} else {
			expertEvaluationResultMap.clear();
		}

		// 初始化评审内容
		List<EvaluationFactorResult> memberEvaluateFactorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(tenderProjectEntity.getId(), evaluationStep.getId(),
				userId, null);
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(),
				evaluationStep.getId(), userId);

		// The colour maps are cleared here because their entries belong to one expert view.
		contentBackgroundMap.clear();
		contentForegroundMap.clear();

		List<Map<String, Object>> supplierSumEvaluationScoreList = null;
		// Step-wide sums per supplier are fetched only when a warning range is set; each row
		// carries SUPPLIER_ID, COUNT and SUM_EVALUATION_SCORE.
		if (warningRange != null) {// 设置了预警范围时查询供应商对应的评分
			supplierSumEvaluationScoreList = expertEvaluationResultService.getSupplierSumEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), null);
		}

		for (Supplier supplier : supplierList) {
			ExpertEvaluationResult expertEvaluationResult = null;
			// Scans for the first result with this supplier's id; if there is none, an empty
			// result carrying the ids is used, so every supplier gets an entry.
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

			// 判断专家评分与平均分的偏差是否超出预警范围
			boolean overRange = false;
			// Example with range 0.1: SUM 255 over COUNT 3 gives an average of 85, and this
			// expert's 95 is 10 above it. 10/85 is about 0.118, which is at least 0.1, so the
			// total and final cells turn red. COUNT 1, or a COUNT that does not parse, never
			// triggers a warning.
			if (supplierSumEvaluationScoreList != null && expertEvaluationResult.getEvaluationScore() != null) {
				int expertCount = 0;
				BigDecimal sumResult = BigDecimal.ZERO;
				for (Map<String, Object> supplierSumEvaluationScore : supplierSumEvaluationScoreList) {
					String _supId = (String) supplierSumEvaluationScore.get("SUPPLIER_ID");
					if (_supId != null && _supId.equals(supplier.getId())) {
						try {
							expertCount = Integer.parseInt(supplierSumEvaluationScore.get("COUNT").toString());
						} catch (NumberFormatException e) {
						}
						sumResult = ObjectUtils.getObjBigDecimal(supplierSumEvaluationScore.get("SUM_EVALUATION_SCORE"));
						if (expertCount > 1) {
							BigDecimal avgValue = BigDecimalUtils.div(sumResult, new BigDecimal(expertCount));
							BigDecimal percentValue = BigDecimalUtils.sub(expertEvaluationResult.getEvaluationScore(), avgValue);
							// With an average of zero, the raw difference is compared instead of a
							// ratio.
							if (avgValue.compareTo(BigDecimal.ZERO) != 0) {
								percentValue = BigDecimalUtils.div(percentValue, avgValue).abs();
							}
							if (warningRange != null && percentValue.compareTo(warningRange) >= 0) {
								overRange = true;
							}
						}
						break;
					}
				}
			}
			// A null value means the default background.
			this.contentBackgroundMap.put(supplier.getId(), overRange ? errorBgColor : null);

			Map<String, EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String, EvaluationFactorResult>();
			// Every flattened factor gets an entry, found by scanning this expert's factor results
			// or built empty, so the renderers' nested lookups find a result.
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactorResult evalFactorResult = null;
				if (memberEvaluateFactorResultList != null && memberEvaluateFactorResultList.size() > 0) {
					for (EvaluationFactorResult factorResult : memberEvaluateFactorResultList) {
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
	 * 画左供应商右评审因素评审结果表格.
	 */
	private void drawLeftSupplierEvaluationTable() {
		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}
		// The previous per-expert table is disposed before a new one is created in the same
		// parent.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}

		this.resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Suppliers are rows and factors are columns: maxLevel header rows, one fixed name column,
		// then factor columns, final score and rank, plus total score when a weight exists.
		// Example with three factors and a weight: column 0 is the name, 1 to 3 the factors, 4 the
		// total, 5 the final score, 6 the rank.
		this.commKTableModel = new CommonKtableCModel(resultKTable, this.maxLevel, 1, supplierList.size(), evaluationFactorList.size() + 2 + (evaluationStepWeight != null ? 1 : 0));
		// The name header spans all header rows, as do the rank, final and total headers below.
		commKTableModel.addRowSpan(0, 0, this.commKTableModel.getFixedRowCount());

		commKTableModel.setColumnMinWidth(0, 80);

		final int sortCol = commKTableModel.getColCount() - 1;// 排名
		commKTableModel.addRowSpan(0, sortCol, this.commKTableModel.getFixedRowCount());
		commKTableModel.setColumnWidth(sortCol, 40);
		commKTableModel.setColumnMaxWidth(sortCol, 80);

		int finalScoreSumCol = commKTableModel.getColCount() - 2;
		commKTableModel.setColumnWidth(finalScoreSumCol, 40);
		commKTableModel.setColumnMaxWidth(finalScoreSumCol, 80);
		commKTableModel.addRowSpan(0, finalScoreSumCol, this.commKTableModel.getFixedRowCount());

		// -1 matches no real column, so without a weight the total-score branches in the renderers
		// never run.
		int scoreSumCol = evaluationStepWeight != null ? commKTableModel.getColCount() - 3 : -1;
		if (scoreSumCol > 0) {
			commKTableModel.addRowSpan(0, scoreSumCol, this.commKTableModel.getFixedRowCount());
			commKTableModel.setColumnWidth(scoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(scoreSumCol, 80);
		}

		Map<String, String> tableTitleMap = new HashMap<String, String>();
		// Each header row is one factor level, and a factor column shows its ancestor at level row
		// + 1, or its own name when it has no such ancestor. The first column under an ancestor
		// spans that ancestor's leaf count, and a factor spans down to the last header row from
		// the row of its own level. Example: parent P at level 1 with leaves A and B gives P
		// across two columns in row 0, then A and B in row 1.
		for (int row = 0; row < maxLevel; row++) {
			int childCount = 0;
			String parentId = "";
			int col = commKTableModel.getFixedColumnCount();
			tableTitleMap.put(row + "_0", MessageFormat.format(Messages.Supplier, Messages.Name));// 属性列
			tableTitleMap.put(row + "_" + sortCol, Messages.SortNo);// 实际排名

			if (scoreSumCol > 0) {
				tableTitleMap.put(row + "_" + scoreSumCol, Messages.TotalScore);// 总分
				tableTitleMap.put(row + "_" + finalScoreSumCol, Messages.FinalScore);// 最终得分
			} else {
				tableTitleMap.put(row + "_" + finalScoreSumCol, Messages.FinalScore);// 最终得分
			}
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				if (col >= commKTableModel.getFixedColumnCount()) {
					EvaluationFactor parentFactor = getParentFactor(evaluationFactor, row + 1);
					if (parentFactor != null && StringUtils.isNotEmpty(parentFactor.getId())) {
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
						commKTableModel.addRowSpan(row, col, this.commKTableModel.getFixedRowCount() - row);
					}
					commKTableModel.setColumnWidth(col, 60);
					commKTableModel.setColumnMinWidth(col, 80);
				}
				col++;
			}
		}

		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// Header cells read the title map; positions covered by a span get an empty
				// string.
				if (row < commKTableModel.getHeadRow()) {// 表头
					if (tableTitleMap.get(row + "_" + col) != null) {
						return tableTitleMap.get(row + "_" + col);
					} else {
						return "";
					}
				} else {
					// Body rows map to suppliers by subtracting the header row count; columns past
					// the factors hold the summary values.
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					if (col < commKTableModel.getFixedColumnCount()) {
						return supplier.getSupplierName();// 供应商名称
					} else if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						// 评审内容
						if (evalFactorResult != null && evalFactorResult.getEvaluationScore() != null) {
							// 判断是否允许空白评分
							if (emptyScoreContent != null && evalFactorResult.getEvaluationScore().compareTo(BigDecimal.ZERO) == 0) {
								// With blank scoring allowed, a score of exactly zero shows the
								// blank marker instead of a number.
								return emptyScoreContent;
							}
							// Scores use expertScoreRound digits; a null score leaves the cell
							// empty.
							return NumberFormatUtils.format(evalFactorResult.getEvaluationScore(), expertScoreRound);
						}
					} else {
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						// 评审结果
						if (expertEvaluationResult != null) {
							if (col == scoreSumCol) {
								// 总分
								if (expertEvaluationResult.getEvaluationScore() != null) {
									return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(), scoreRound);
								}
							} else if (col == finalScoreSumCol) {
								// 最终得分
								if (expertEvaluationResult.getEvaluationFinalScore() != null) {
									return NumberFormatUtils.format(expertEvaluationResult.getEvaluationFinalScore(), scoreRound);
								}
							} else if (col == sortCol) {// 排名
								// A rank of zero or below shows an empty cell.
								if (expertEvaluationResult.getSortNoIntValue() > 0) {
									return expertEvaluationResult.getSortNoIntValue();
								}
							}
						}
					}
				}
				return "";
			}

		};
		commKTableModel.setCellContentRender(contentRender);

		// One instance of each renderer is shared by all cells of this table.
		final FixedWrapCellRenderer fixeCellRender = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textCellRender = new TextWrapCellRenderer();
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					return fixeCellRender;
				} else {
					return textCellRender;
				}
			}
		};
		commKTableModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Body cells of the name column get one alignment value and every other cell gets
				// another.
				if (col < commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					if (row < commKTableModel.getFixedRowCount() + supplierList.size()) {
						// 首列居左
						return 49;
					} else {
						return 55;
					}
				} else {
					return 55;
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				// Only body cells get a foreground: factor cells look it up by result id, and
				// total and final cells by supplier id.
				if (col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount() && row < commKTableModel.getFixedRowCount() + supplierList.size()) {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						return contentForegroundMap.get(evalFactorResult.getId());
					} else {
						if (col == scoreSumCol || col == finalScoreSumCol) {
							return contentForegroundMap.get(supplier.getId());
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		// 背景色
		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {
			@Override
			public Color receiveCellBackground(int row, int col) {
				// Objective factor cells take the agreement colour once the background worker
				// fills objectiveBackgroundMap; total and final cells take the warning colour from
				// contentBackgroundMap.
				if (row >= commKTableModel.getFixedRowCount() && row < commKTableModel.getFixedRowCount() + supplierList.size()) {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					if (col >= commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
						if ("01".equals(evaluationFactor.getObjective())) {
							Color bgColor = objectiveBackgroundMap.get(new Keys(supplier.getId(), evaluationFactor.getId()));
							if (bgColor != null) {
								return bgColor;
							}
						}
					} else if (col == scoreSumCol || col == finalScoreSumCol) {
						return contentBackgroundMap.get(supplier.getId());
					}
				}
				return null;
			}
		};
		commKTableModel.setCellBackgroundRender(cellBackgroundRender);

		CellTooltipRender cellTooltipRender = new CellTooltipRender() {

			@Override
			public String receiveCellTooltip(int row, int col) {
				// The tooltip shows the expert's opinion for a factor cell and is empty elsewhere.
				if (col >= commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size() && row >= commKTableModel.getFixedRowCount()
						&& row < commKTableModel.getFixedRowCount() + supplierList.size()) {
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
	 * 画左评审因素右供应商评审结果表格.
	 */
	private void drawLeftFactorEvaluationTable() {
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		this.resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Transposed layout: one header row of supplier names, maxLevel hierarchy columns, then
		// rows for the factors, total when weighted, final score and rank. Example with three
		// factors and a weight: rows 1 to 3 are factors, 4 the total, 5 the final score, 6 the
		// rank.
		int row = evaluationFactorList.size() + 2 + (evaluationStepWeight != null ? 1 : 0);
		this.commKTableModel = new CommonKtableCModel(resultKTable, 1, this.maxLevel, row, supplierList.size());
		Map<String, String> tableTitleMap = new HashMap<String, String>();
		// 评审因素
		tableTitleMap.put("0_0", Messages.EvalFactor);
		// The top-left header spans all hierarchy columns.
		commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount());
		int col = commKTableModel.getFixedColumnCount();
		// Each supplier gets one 80-pixel column.
		for (Supplier supplier : supplierList) {
			// 供应商
			tableTitleMap.put("0_" + col, supplier.getSupplierName());
			commKTableModel.setColumnWidth(col, 80);
			col++;
		}
		// Summary row labels span all hierarchy columns, as the header spans do in the other
		// layout.
		final int sortRow = commKTableModel.getRowCount() - 1;
		commKTableModel.addColSpan(sortRow, 0, commKTableModel.getFixedColumnCount());
		// 实际排名
		tableTitleMap.put(sortRow + "_0", Messages.SortNo);
		final int finalScoreSumRow = commKTableModel.getRowCount() - 2;
		tableTitleMap.put(finalScoreSumRow + "_0", Messages.EvalFactor);
		commKTableModel.addColSpan(finalScoreSumRow, 0, commKTableModel.getFixedColumnCount());

		int scoreSumRow = evaluationStepWeight != null ? commKTableModel.getRowCount() - 3 : -1;
		// 判断是否有设置权重
		if (scoreSumRow > 0) {
			commKTableModel.addColSpan(scoreSumRow, 0, commKTableModel.getFixedColumnCount());
			// 总分
			tableTitleMap.put(scoreSumRow + "_0", Messages.TotalScore);
			// 最终得分
			tableTitleMap.put(finalScoreSumRow + "_0", Messages.FinalScore);
		} else {
			// 最终得分
			tableTitleMap.put(finalScoreSumRow + "_0", Messages.FinalScore);
		}

		String parentId = "";
		int childCount = 0;
		// Each hierarchy column is one factor level, with the last one wider for leaf names. Rows
		// under one ancestor merge by a row span of its leaf count, and a factor whose level
		// equals col + 1 spans the remaining hierarchy columns. The last hierarchy column is then
		// set to the factor's own name.
		for (col = 0; col < this.maxLevel; col++) {
			commKTableModel.addRowSpan(0, col, this.commKTableModel.getFixedRowCount());
			if (col == this.maxLevel - 1) {
				commKTableModel.setColumnMaxWidth(col, 250);
			} else {
				commKTableModel.setColumnMaxWidth(col, 200);
			}
			row = this.commKTableModel.getFixedRowCount();
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactor parentFactor = getParentFactor(evaluationFactor, col + 1);
				if (parentFactor != null && StringUtils.isNotEmpty(parentFactor.getId())) {
					if (!parentId.equals(parentFactor.getId())) {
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
				// 末级因素合并列
				if (col + 1 == evaluationFactor.getLevel()) {
					commKTableModel.addColSpan(row, col, commKTableModel.getFixedColumnCount() - col);
				}

				if (parentFactor != null) {
					tableTitleMap.put(row + "_" + col, parentFactor.getFactorName());
				}
				if (col < commKTableModel.getFixedColumnCount()) {
					if (evaluationFactor != null) {
						tableTitleMap.put(row + "_" + (maxLevel - 1), evaluationFactor.getFactorName());
					}
				}
				row++;
			}
		}

		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// In hierarchy columns the header shows the factor caption, the last column shows
				// the leaf name straight from the list, and other cells read the title map.
				if (col < commKTableModel.getFixedColumnCount()) {
					if (row < commKTableModel.getFixedRowCount()) {// 表头
						return Messages.EvalFactor;
					} else if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size() && col == commKTableModel.getFixedColumnCount() - 1) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
						return evaluationFactor.getFactorName();
					} else {
						if (tableTitleMap.get(row + "_" + col) != null) {
							return tableTitleMap.get(row + "_" + col);
						}
					}
				}

				else if (col < commKTableModel.getFixedColumnCount() + supplierList.size()) {
					// Columns map to suppliers; rows below the factors hold the summary values
					// picked by the row indexes computed above.
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
					if (row < commKTableModel.getFixedRowCount()) {
						return supplier.getSupplierName();// 供应商名称
					} else if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						// 评审内容
						if (evalFactorResult != null && evalFactorResult.getEvaluationScore() != null) {
							// 判断是否允许空白评分
							if (emptyScoreContent != null && evalFactorResult.getEvaluationScore().compareTo(BigDecimal.ZERO) == 0) {
								return emptyScoreContent;
							}
							return NumberFormatUtils.format(evalFactorResult.getEvaluationScore(), expertScoreRound);
						}
					} else {
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						// 评审结果
						if (expertEvaluationResult != null) {
							if (row == scoreSumRow) {
								// 总分
								if (expertEvaluationResult.getEvaluationScore() != null) {
									return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(), scoreRound);
								}
							} else if (row == finalScoreSumRow) {
								// 最终得分
								if (expertEvaluationResult.getEvaluationFinalScore() != null) {
									return NumberFormatUtils.format(expertEvaluationResult.getEvaluationFinalScore(), scoreRound);
								}
							} else if (row == sortRow) {// 排名
								if (expertEvaluationResult.getSortNoIntValue() > 0) {
									return expertEvaluationResult.getSortNoIntValue();
								}
							}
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
					// A new renderer is created on every call here, unlike the shared pair in the
					// other layout.
					return new FixedWrapCellRenderer();
				} else {
					return new TextWrapCellRenderer();
				}
			}
		};
		commKTableModel.setCellRender(cellRender);
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						// 首列居左
						return 49;
					} else {
						return 55;
					}
				} else {
					return 55;
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if (col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount() && row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
					EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
					Color foreColor = contentForegroundMap.get(evalFactorResult.getId());
					return foreColor;
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);

		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {
			@Override
			public Color receiveCellBackground(int row, int col) {
				// Objective factor cells take the agreement colour; among the summary rows, only
				// the total and final rows take the warning colour.
				if (col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
					if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
						if ("01".equals(evaluationFactor.getObjective())) {
							Color bgColor = objectiveBackgroundMap.get(new Keys(supplier.getId(), evaluationFactor.getId()));
							if (bgColor != null) {
								return bgColor;
							}
						}
					} else {
						if (row == scoreSumRow || row == finalScoreSumRow) {
							return contentBackgroundMap.get(supplier.getId());
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellBackgroundRender(cellBackgroundRender);

		CellTooltipRender cellTooltipRender = new CellTooltipRender() {

			@Override
			public String receiveCellTooltip(int row, int col) {
				if (col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount() && row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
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
	 * 绘制评审结果表格.
	 */
	private void drawEvaluationResultTable() {
		boolean isFixedFactor = false;// 是否定档评标
		List<FixedFactorItemVo> fixedFactorItemVoList = null;
		Map<String, String> supplierGradeMap = null;
		// Step type 21 adds a grade column.
		if (ObjectUtils.equals("21", evaluationStep.getStepType())) {
			isFixedFactor = true;
			supplierGradeMap = new HashMap<String, String>();
			// The grade bands come from a JSON list parameter; without it no grade is assigned,
			// though the grade column is still built.
			String PARAM_FIXED_FACTOR_LIST = (String) evaluationStep.getEvaluationParamByKey("PARAM_FIXED_FACTOR_LIST");// 参数值
			if (StringUtils.hasLength(PARAM_FIXED_FACTOR_LIST)) {
				fixedFactorItemVoList = JsonUtil.strToList(PARAM_FIXED_FACTOR_LIST, FixedFactorItemVo.class);
			}
		}
		// Columns follow the step's users; with none, one user with an empty id is added, so the
		// header shows one expert column that matches no result.
		List<AuthUser> userList = expertService.getEvaluationStepUserList(tenderProjectEntity.getId(), evaluationStep);
		if (userList == null) {
			userList = new ArrayList<AuthUser>();
		}
		if (userList.size() == 0) {
			AuthUser user = new AuthUser();
			user.setId("");
			user.setUserName("评标专家");
			userList.add(user);
		}

		List<AuthUser> expertList = new ArrayList<AuthUser>();
		expertList.addAll(userList);
		// Table and model are locals here, so the resultKTable and commKTableModel fields stay on
		// the last per-expert table.
		final KTable resultKTable = new KTable(load_composite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Columns are the supplier name, one per user, total score when weighted, final score,
		// rank and, for graded steps, the grade. Example with three users, a weight and grading: 0
		// name, 1 to 3 users, 4 total, 5 final score, 6 rank, 7 grade.
		final CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), expertList.size() + (evaluationStepWeight != null ? 3 : 2)
				+ (isFixedFactor ? 1 : 0));
		// Supplier id to a map from user id to that user's step result, read by the content and
		// background renderers.
		final Map<String, Map<String, ExpertEvaluationResult>> supplierExpertEvaluationResultMap = new HashMap<String, Map<String, ExpertEvaluationResult>>();
		List<Double> sortList = null;
		boolean hasSupplierStepResult = false;
		Map<String, SupplierEvaluationStep> supplierEvaluationStepMap = new HashMap<String, SupplierEvaluationStep>();// 供应商评审阶段结果
		// 如果已经结束则使用评审阶段结果中信息，否则则使用专家评审结果中信息
		if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")) {
			// 供应商评标结果
			List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndStepId(tenderProjectEntity.getId(),
					evaluationStep.getId());
			// Stored step results are read only for an ended step; when any exist they supply
			// totals, final scores and rank directly, and local ranking is skipped.
			if (supplierEvaluationStepList != null && supplierEvaluationStepList.size() > 0) {
				for (SupplierEvaluationStep supplierEvaluationStep : supplierEvaluationStepList) {
					supplierEvaluationStepMap.put(supplierEvaluationStep.getSupplierId(), supplierEvaluationStep);
				}
				hasSupplierStepResult = true;
			} else {
				hasSupplierStepResult = false;
			}
		}
		if (!hasSupplierStepResult) {
			// 无环节结果时需自行计算排名
			sortList = new ArrayList<Double>();
		}

		// Result id to the error colour for expert scores excluded by the warning range.
		final Map<String, Color> resultBackgroundMap = new HashMap<String, Color>();
		for (Supplier supplier : supplierList) {
			final Map<String, ExpertEvaluationResult> expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
			List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getSupplierStepAllExpertEvaluationResultList(tenderProjectEntity.getId(),
					evaluationStep.getId(), supplier.getId());
			if (expertEvaluationResultList != null) {
				BigDecimal stepAvgEvaluationFinalScoreSum = null;
				BigDecimal stepAvgEvaluationScoreSum = null;
				int expertCount = 0;
				// The sums cover only experts with a score; expertCount counts them for the
				// averages and for the thresholds below.
				for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
					expertEvaluationResultMap.put(expertEvaluationResult.getUserId(), expertEvaluationResult);
					if (expertEvaluationResult.getEvaluationScore() != null) {
						stepAvgEvaluationScoreSum = BigDecimalUtils.add(stepAvgEvaluationScoreSum, expertEvaluationResult.getEvaluationScore());
						stepAvgEvaluationFinalScoreSum = BigDecimalUtils.add(stepAvgEvaluationFinalScoreSum, expertEvaluationResult.getEvaluationFinalScore());
						expertCount++;
					}
				}
				supplierExpertEvaluationResultMap.put(supplier.getId(), expertEvaluationResultMap);
				// 按专家分组的或者为空则不需要计算平均值
				if (!isByExpertEvaluationGroup && stepAvgEvaluationFinalScoreSum != null && expertCount > 0) {
					// Example: scores 80, 90 and 100 average to 90 at scoreRound digits. Grouped
					// steps keep the plain sums.
					stepAvgEvaluationScoreSum = BigDecimalUtils.div(stepAvgEvaluationScoreSum, new BigDecimal(expertCount), scoreRound);
					stepAvgEvaluationFinalScoreSum = BigDecimalUtils.div(stepAvgEvaluationFinalScoreSum, new BigDecimal(expertCount), scoreRound);
				}

				// 是否按预警范围忽略超出范围的评分
				boolean ignoreOverWarningCore = false;
				if (!isByExpertEvaluationGroup) {// 按专家分组的不存在预警
					if (expertCount > 1) {
						// Exclusion by warning range applies only to ungrouped steps with more
						// than one scoring expert, a warning range and summary type 02.
						if (warningRange != null && evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("02")) {// 按预警范围计算平均值
							ignoreOverWarningCore = true;
						}
					}
					if (ignoreOverWarningCore) {
						// The reference average comes from the service without dropping highest
						// and lowest; if it returns null, the local averages stay.
						BigDecimal[] stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId(), false);
						if (stepAvgResult != null) {
							stepAvgEvaluationScoreSum = stepAvgResult[0];
							stepAvgEvaluationFinalScoreSum = stepAvgResult[1];
						}
						int noIgnoreCount = 0;// 非忽略分数值
						BigDecimal supplierNoignoreEvaluationFinalScoreSum = BigDecimal.ZERO;// 未超出预警范围的最终得分合计
						BigDecimal supplierNoignoreEvaluationScoreSum = BigDecimal.ZERO;// 未超出预警范围的评分合计
						BigDecimal expertMinFinalScore = null;// 最低分
						BigDecimal expertMinScore = null;// 最低分

						// 比较是否超出预警范围值，超出的在分数的背景色上标出红色
						for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
							// Example with range 0.1 and average 90: 80 and 100 deviate by about
							// 0.111 and are marked red, while 90 stays and alone forms the new
							// average of 90. A zero or missing average makes every deviation 0, so
							// nothing is excluded.
							if (expertEvaluationResult.getEvaluationScore() != null) {
								BigDecimal percentValue = BigDecimal.ZERO;// 计算预警范围的值
								if (stepAvgEvaluationScoreSum != null && stepAvgEvaluationScoreSum.compareTo(BigDecimal.ZERO) != 0) {
									percentValue = BigDecimalUtils.div(BigDecimalUtils.sub(expertEvaluationResult.getEvaluationScore(), stepAvgEvaluationScoreSum),
											stepAvgEvaluationScoreSum).abs();
								}
								if (percentValue.compareTo(warningRange) >= 0) {// 超出预警范围
									resultBackgroundMap.put(expertEvaluationResult.getId(), errorBgColor);
								} else {// 在预警范围内
									supplierNoignoreEvaluationFinalScoreSum = BigDecimalUtils.add(supplierNoignoreEvaluationFinalScoreSum, expertEvaluationResult.getEvaluationFinalScore());
									supplierNoignoreEvaluationScoreSum = BigDecimalUtils.add(supplierNoignoreEvaluationScoreSum, expertEvaluationResult.getEvaluationScore());
									noIgnoreCount++;
								}

								// Tracks the lowest score and the same expert's final score, for
								// use when every score is excluded.
								if (expertMinScore == null || expertEvaluationResult.getEvaluationScore().compareTo(expertMinScore) < 0) {
									expertMinScore = expertEvaluationResult.getEvaluationScore();
									expertMinFinalScore = expertEvaluationResult.getEvaluationFinalScore();
								}
							}
						}

						// The remaining scores are re-averaged at the rule's rounding digits.
						if (noIgnoreCount > 0) {
							// 剩下的重新获取平均分值
							stepAvgEvaluationScoreSum = BigDecimalUtils.div(supplierNoignoreEvaluationScoreSum, new BigDecimal(noIgnoreCount),
									tenderProjectRuleEntity.getScoreRoundIntVal());
							stepAvgEvaluationFinalScoreSum = BigDecimalUtils.div(supplierNoignoreEvaluationFinalScoreSum, new BigDecimal(noIgnoreCount),
									tenderProjectRuleEntity.getScoreRoundIntVal());
						} else {// 全部超出预警范围的按参数进行处理
							// 是否采用最低分 否则按平均分
							boolean useMinScore = (Boolean) evaluationStep.getEvaluationParamByKey("PARAM_IGNORE_OVER_WARNING_USE_MIN", Boolean.class, false);
							// If every score is excluded and this parameter is off, the service
							// average read above stays in use.
							if (useMinScore) {
								stepAvgEvaluationScoreSum = expertMinScore != null ? expertMinScore : BigDecimal.ZERO;
								stepAvgEvaluationFinalScoreSum = expertMinFinalScore != null ? expertMinFinalScore : BigDecimal.ZERO;
							}
						}
					}
				}

				// With no stored result for this supplier, one is built from averages; a stored
				// result is shown unchanged.
				SupplierEvaluationStep supplierEvaluationStep = supplierEvaluationStepMap.get(supplier.getId());
				if (supplierEvaluationStep == null) {
					supplierEvaluationStep = new SupplierEvaluationStep();
					// Summary type 02 reuses the exclusion result computed above. Type 03 averages
					// per factor participant and passes expertCount > 2 as the service flag, while
					// type 05 passes false.
					BigDecimal[] stepAvgResult = null;
					// 汇总方式：01 去除最高最低 02 按预警范围 03 按关键因素参与人员计算平均值后汇总 05 按因素平均值汇总
					if (ignoreOverWarningCore) {
						if (stepAvgResult == null) {
							stepAvgResult = new BigDecimal[] { stepAvgEvaluationScoreSum, stepAvgEvaluationFinalScoreSum };
						}
					} else if (evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("03")) {
						// 根据关键因素，分别按因素参与人员计算平均值后汇总
						stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResultByFactor(tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId(), expertCount > 2);
					} else if (evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("05")) {
						// 根据因素平均值，按因素参与人员计算平均值后汇总
						stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResultByFactor(tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId(), false);
					} else {
						// 计算平均分值 01 去除最高最低
						boolean removeMaxAndMin = evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("01");
						// Type 01 drops highest and lowest only with more than two scoring
						// experts, because with two nothing would remain; other types take a plain
						// average.
						stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(tenderProjectEntity.getId(), evaluationStep.getId(), supplier.getId(),
								expertCount > 2 ? removeMaxAndMin : false);
					}
					// Service averages are rounded to scoreRound and replace the local values,
					// which also feed the grade check below.
					if (stepAvgResult != null) {// 平均分值
						stepAvgEvaluationScoreSum = BigDecimalUtils.round(stepAvgResult[0], scoreRound);
						stepAvgEvaluationFinalScoreSum = BigDecimalUtils.round(stepAvgResult[1], scoreRound);
					}
					supplierEvaluationStep.setEvaluationScore(stepAvgEvaluationScoreSum);
					supplierEvaluationStep.setEvaluationFinalScore(stepAvgEvaluationFinalScoreSum);
					supplierEvaluationStepMap.put(supplier.getId(), supplierEvaluationStep);
				}

				// Final scores are collected only when ranking locally, that is, when no stored
				// step results exist.
				if (supplierEvaluationStep.getEvaluationFinalScore() != null) {
					if (sortList != null) {
						sortList.add(supplierEvaluationStep.getEvaluationFinalScore().doubleValue());
					}
				}

				// 定档处理
				if (fixedFactorItemVoList != null && stepAvgEvaluationScoreSum != null) {
					// A band matches only when both bounds are present and met, each inclusive or
					// exclusive by its flag, and the first match wins. The value checked is the
					// locally averaged total, even when stored results are shown. Example: min 80
					// inclusive, max 90 exclusive takes 85, while 90 falls through to the next
					// band.
					for (FixedFactorItemVo vo : fixedFactorItemVoList) {
						int mathCount = 0;
						if (vo.getItemMinScore() != null) {
							if (vo.isIncludeMin()) {
								if (stepAvgEvaluationScoreSum.compareTo(vo.getItemMinScore()) >= 0) {
									mathCount++;
								}
							} else {
								if (stepAvgEvaluationScoreSum.compareTo(vo.getItemMinScore()) > 0) {
									mathCount++;
								}
							}
						}
						if (vo.getItemMaxScore() != null) {
							if (vo.isIncludeMax()) {
								if (stepAvgEvaluationScoreSum.compareTo(vo.getItemMaxScore()) <= 0) {
									mathCount++;
								}
							} else {
								if (stepAvgEvaluationScoreSum.compareTo(vo.getItemMaxScore()) < 0) {
									mathCount++;
								}
							}
						}

						if (mathCount == 2) {
							supplierGradeMap.put(supplier.getId(), vo.getName());
							break;
						}
					}
				}
			}
		}
		// Each supplier's rank comes from a SortUtils built over all collected final scores;
		// suppliers without a final score get no rank and show an empty cell.
		if (!hasSupplierStepResult && sortList != null) {
			// 实际排名
			SortUtils sortUtil = new SortUtils(sortList);
			for (Map.Entry<String, SupplierEvaluationStep> supplierEvaluationStepEntry : supplierEvaluationStepMap.entrySet()) {
				SupplierEvaluationStep supplierEvaluationStep = supplierEvaluationStepEntry.getValue();
				if (supplierEvaluationStep.getEvaluationFinalScore() != null) {
					supplierEvaluationStep.setSortNo(sortUtil.getSortNo(supplierEvaluationStepEntry.getValue().getEvaluationFinalScore().doubleValue()));
				}
			}
		}
		// Graded steps shift total, final score and rank one column left so the grade takes the
		// last column; without a weight the total index is negative and never matches.
		final int reduceFixedFactorCol = isFixedFactor ? 1 : 0;
		final int evaluationSoreCol = (evaluationStepWeight != null ? commKTableModel.getColCount() - 3 : -1) - reduceFixedFactorCol;// 减少定档评标
		final int evaluationFinalSoreCol = commKTableModel.getColCount() - 2 - reduceFixedFactorCol;

		final int sortNo = commKTableModel.getColCount() - 1 - reduceFixedFactorCol;
		final int fixedFactorCol = isFixedFactor ? commKTableModel.getColCount() - 1 : -1;// 定档

		final Map<String, String> _supplierGradeMap = supplierGradeMap;
		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				if (row < commKTableModel.getFixedRowCount()) {// 表头
					if (col == 0) {
						return MessageFormat.format(Messages.Supplier, Messages.Name);
					} else if (col < commKTableModel.getFixedColumnCount() + expertList.size()) {
						AuthUser user = expertList.get(col - commKTableModel.getFixedColumnCount());
						return user.getUserName();
					} else if (col == evaluationSoreCol) {
						return Messages.TotalScore;// 总分
					} else if (col == evaluationFinalSoreCol) {
						return Messages.FinalScore;// 最终得分
					} else if (col == sortNo) {
						return Messages.SortNo;// 实际排名
					} else if (col == fixedFactorCol) {
						return "定档";
					}
				} else {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					if (col == 0) {
						return supplier.getSupplierName();// 投标供应商
					} else if (col < commKTableModel.getFixedColumnCount() + expertList.size()) {
						AuthUser user = expertList.get(col - commKTableModel.getFixedColumnCount());
						Map<String, ExpertEvaluationResult> expertEvaluationResultMap = supplierExpertEvaluationResultMap.get(supplier.getId());
						// Scores are looked up by user id, so the empty-id user and experts with
						// no result show nothing.
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(user.getId());
						if (expertEvaluationResult != null && expertEvaluationResult.getEvaluationScore() != null) {
							return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(), expertScoreRound);// 评分结果
						}
					} else {
						SupplierEvaluationStep supplierEvaluationStep = supplierEvaluationStepMap.get(supplier.getId());
						// 评审供应商结果
						if (supplierEvaluationStep != null) {
							if (col == evaluationSoreCol) {
								// 总分
								if (supplierEvaluationStep.getEvaluationScore() != null) {
									return NumberFormatUtils.format(supplierEvaluationStep.getEvaluationScore(), scoreRound);
								}
							} else if (col == evaluationFinalSoreCol) {
								// 最终得分
								if (supplierEvaluationStep.getEvaluationFinalScore() != null) {
									return NumberFormatUtils.format(supplierEvaluationStep.getEvaluationFinalScore(), scoreRound);
								}
							} else if (col == sortNo) {
								// 排名
								Integer stepSortNo = supplierEvaluationStep.getSortNo();
								if (stepSortNo != null && stepSortNo > 0) {
									return supplierEvaluationStep.getSortNo();
								}
							} else if (col == fixedFactorCol) {
								return ObjectUtils.getObjString(_supplierGradeMap.get(supplier.getId()));
							}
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
				} else {
					return new TextWrapCellRenderer();
				}
			}
		};
		commKTableModel.setCellRender(cellRender);
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount() && col == 0) {
					return 49;
				} else {
					return 55;
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {
			@Override
			public Color receiveCellBackground(int row, int col) {
				// Only expert-score cells get a colour: red when that result was excluded by the
				// warning range.
				if (row >= commKTableModel.getFixedRowCount() && col < commKTableModel.getFixedColumnCount() + expertList.size()) {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					AuthUser user = expertList.get(col - commKTableModel.getFixedColumnCount());
					Map<String, ExpertEvaluationResult> expertEvaluationResultMap = supplierExpertEvaluationResultMap.get(supplier.getId());
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(user.getId());
					if (expertEvaluationResult != null && expertEvaluationResult.getEvaluationScore() != null) {
						return resultBackgroundMap.get(expertEvaluationResult.getId());
					}
				}
				return null;
			}
		};
		commKTableModel.setCellBackgroundRender(cellBackgroundRender);
		resultKTable.setModel(commKTableModel);
		// Clicking a body cell makes its supplier the target of the evaluation-opinion dialog.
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
	 * 客观项判断专家评分是否一致，不一致时标记错误背景色.
	 */
	private void checklObjectiveFactorResult(EvaluationFactorResult evaluationFactorResult, String supplierId, String factorId) {
		// Compares this result's score with every recorded score for the same supplier and factor,
		// and stores the right or error colour under the result id. A null current score counts as
		// equal, null scores in the list are skipped, and the first difference ends the scan.
		boolean equalsResult = true;
		BigDecimal curEvaluationScore = evaluationFactorResult.getEvaluationScore();// 当前评审结果得分
		if (curEvaluationScore != null) {
			List<BigDecimal> evaluationResultList = evaluationFactorResultService.getEvaluationScoreList(tenderProjectEntity.getId(), evaluationStep.getId(), supplierId, factorId);
			if (evaluationResultList != null) {
				for (BigDecimal evaluationResult : evaluationResultList) {
					if (evaluationResult != null && curEvaluationScore.compareTo(evaluationResult) != 0) {
						equalsResult = false;
						break;
					}
				}
			}
		}
		contentBackgroundMap.put(evaluationFactorResult.getId(), equalsResult ? rightBgColor : errorBgColor);
	}

	/**
	 * 获取父级. level非同级
	 */
	private EvaluationFactor getParentFactor(EvaluationFactor evaluationFactor, int level) {
		// Walks up to the ancestor at the given level. Example for a level 3 factor under parents
		// at levels 2 and 1: level 1 recurses once to the top ancestor, level 2 returns the direct
		// parent, and level 3 returns the factor itself because its parent is shallower. A factor
		// without a parent gives null, and callers then show its own name.
		EvaluationFactor parent = evaluationFactor.getParentFactor();
		if (parent != null) {
			if (parent.getLevel() == level) {
				return parent;
			} else if (parent.getLevel() > level) {
				return getParentFactor(parent, level);
			} else {
				return evaluationFactor;
			}
		}
		return parent;
	}

	/**
	 * 递归获取下级总数.
	 */
	private int getChildCount(EvaluationFactor evaluationFactor) {
		// Counts leaf descendants: each child that has children is replaced by its own leaf count.
		// Example: child A is a leaf and child B has leaves B1 and B2, giving 2 - 1 + 2 = 3. A
		// factor without children returns 0.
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
		}
		return childCount;
	}

	/**
	 * 选择专家响应事件.
	 */
	private void slectExpertAction(final RectangleRadioButton label, Expert expert) {
		// 清除专家评标表格标签
		for (Control control : load_composite.getChildren()) {
			// The previous table is disposed before a new one is drawn into load_composite.
			control.dispose();
		}

		// Selection moves to the clicked button; the old one may already be disposed.
		if (curExpertBtn != null && !curExpertBtn.isDisposed()) {
			curExpertBtn.setSelection(false);
		}
		curExpertBtn = label;
		curExpertBtn.setSelection(true);
		// The re-evaluation link stays hidden unless the chosen expert turns out to have finished.
		if (!applyReEvaluation_link.isDisposed()) {
			WidgetUtils.setControlVisible(applyReEvaluation_link, false);
		}
		// 专家评标结果
		StringBuilder msg = new StringBuilder();
		if (expert != null) {// 选择专家评标结果 否则是汇总结果
			selectUser = expert.getUser();
			// Grouped steps reload the factor tree for this expert before the results, because
			// initEvaluationResult builds one entry per flattened factor.
			if (isByExpertEvaluationGroup) {
				initEvaluationStepFactor(expert.getUserId());
			}
			if (evaluationFactorList == null) {
				evaluationFactorList = new ArrayList<EvaluationFactor>();
			}
			// The message shows the expert's start time, and once that expert's status is 02 also
			// the end time; that status also reveals the re-evaluation link with this step
			// attached for applyReEvaluationAction.
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), expert.getUserId());
			if (expertEvaluationStep != null) {
				msg.append("[");
				msg.append(evaluationStep.getStepName());
				msg.append("]");
				msg.append(Messages.EvalStartTime);
				msg.append("：");
				msg.append(expertEvaluationStep.getStartTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getStartTime()) : "");
				msg.append("---");
				if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {
					msg.append(Messages.EvalEndTime);
					msg.append("：");

					msg.append(expertEvaluationStep.getEndTime() != null ? DateUtils.getTimestampFormat(expertEvaluationStep.getEndTime()) : "");
					if (!applyReEvaluation_link.isDisposed()) {
						WidgetUtils.setControlVisible(applyReEvaluation_link, true);
						applyReEvaluation_link.setData("expertEvaluationStep", expertEvaluationStep);
					}
				} else {
					msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
				}
			} else {
				msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
			}
			// Order matters here. Results load before drawing because the renderers read the
			// result maps, and drawing comes before refreshObjectiveBackgroundMap because its
			// worker redraws the resultKTable field. The layout follows the shared
			// Constants.FACTOR_IS_HORIZONTAL flag.
			initEvaluationResult(expert.getUserId());
			if (Constants.FACTOR_IS_HORIZONTAL) {
				drawLeftFactorEvaluationTable();
			} else {
				drawLeftSupplierEvaluationTable();
			}

			// 刷新客观项背景色
			refreshObjectiveBackgroundMap();
			refreshExpertEvaluationStatus();
		} else {
			selectUser = null;
			// The summary message states progress (status 02 ended, 01 or 03 in progress, anything
			// else not started), followed by the rule text.
			if (evaluationStep.getStepStatus() != null && evaluationStep.getStepStatus().equals("02")) {
				msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
			} else if (evaluationStep.getStepStatus() != null && (evaluationStep.getStepStatus().equals("01") || evaluationStep.getStepStatus().equals("03"))) {
				msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
			} else {
				msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()));
			}
			// Filter type 01 states a pass or fail rule, majority or single veto by passType.
			// Otherwise a finalist count takes precedence over a score threshold, and with
			// neither, no filtering is stated.
			msg.append("  ").append(Messages.Title_bidEvaluationRules).append(":");
			// 评审规则
			if (StringUtils.equals(evaluationStep.getFilterType(), "01")) {
				if (ObjectUtils.equals(evaluationStep.getPassType(), "01")) {// 少数服从多数
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.MinorityObeyMajority, EVAL_UNQUALIFIED, supplierName));
				} else {
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_filter, Messages.OneTicketVeto, EVAL_UNQUALIFIED, supplierName));
				}
			} else {
				double filterScore = (Double) evaluationStep.getEvaluationParamByKey("PARAM_FILTER_SCORE", Double.class, 0.0);
				if (evaluationStep.getFinalistNumber() > 0) {
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_sortNoFilter, evaluationStep.getFinalistNumber(), supplierName));
				} else if (filterScore > 0) {// 最终得分
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_scoreFilter, filterScore, supplierName));
				} else {// 不过滤
					msg.append(MessageFormat.format(Messages.Tips_evaluationRule_noFilter, supplierName));
				}
			}
			// A weight adds a clause showing the weight in the default locale's number format.
			if (evaluationStepWeight != null) {
				msg.append(MessageFormat.format(Messages.Tips_evaluationRule_weight, NumberFormat.getInstance().format(evaluationStepWeight)));
			}
			drawEvaluationResultTable();
		}
		message_label.setText(msg.toString());
		// The chart and evaluation-opinion links show only in the summary; factor opinion and axis
		// switching show only for a single expert.
		WidgetUtils.setControlVisible(viewScoreChart, expert == null);
		WidgetUtils.setControlVisible(viewFactorOpinion_link, expert != null);
		WidgetUtils.setControlVisible(evaluationOpintion_link, expert == null);
		WidgetUtils.setControlVisible(switchCoordinateBtn, expert != null);

		// The button's data marks a per-expert view with the expert's id; switchCoordinateAction
		// does nothing while it is null.
		if (expert != null) {
			curExpertBtn.setData(expert.getId());
		} else {
			curExpertBtn.setData(null);
		}
		// Layouts are redone because controls were shown, hidden or replaced.
		message_composite.layout();
		load_composite.layout();
		layout();
	}

	/**
	 * 刷新专家评标信息事件.
	 */
	public void refreshExpertEvaluationStatus() {
		// Runs only when all experts are listed, that is, when no current expert is set.
		if (CURRENT_EXPERT != null) {
			return;
		}
		List<ExpertEvaluationStep> expertEvaluationStepList = expertEvaluationStepService.getEvaluationStepListByStepId(tenderProjectEntity.getId(), evaluationStep.getId());
		if (expertEvaluationStepList == null || expertEvaluationStepList.size() <= 0 || expertEvaluationBtnMap == null) {
			return;
		}
		// 通过评审阶段评标数据判读当前评审环节是否完成
		boolean refresh = false;
		// The step counts as complete only if every expert has a step record and each record has
		// status 02.
		boolean complate = expertList.size() == expertEvaluationStepList.size();
		for (ExpertEvaluationStep expertEvaluationStep : expertEvaluationStepList) {
			RectangleRadioButton expertStepBtn = expertEvaluationBtnMap.get(expertEvaluationStep.getUserId());

			// A button gets the ok icon when its expert's status is 02 and loses it otherwise;
			// refresh records whether any icon changed.
			if (expertStepBtn != null && !expertStepBtn.isDisposed()) {
				if (ObjectUtils.equals(expertEvaluationStep.getStepStatus(), "02")) {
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

		// The listener fires only when an icon changed and the step is complete, so repeated calls
		// in the same state do not fire it again.
		if (refresh) {
			// 触发专家评审结束动作事件
			if (expertEvaluationListener != null && complate) {
				expertEvaluationListener.refresh();
			}
			expert_list_composite.layout();
		}
	}

	/**
	 * 切换坐标轴.
	 */
	private void switchCoordinateAction() {
		// The shared orientation flag is flipped and a table redrawn only in a per-expert view,
		// reusing the result maps already loaded. Because the flag lives in Constants, later
		// expert selections keep the chosen orientation.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		if (curExpertBtn != null && curExpertBtn.getData() != null) {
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
	 * 申请打回专家评审结果.
	 */
	private void applyReEvaluationAction() {
		// Works only after slectExpertAction has attached a finished expert's step to the link;
		// otherwise nothing opens.
		if (!applyReEvaluation_link.getEnabled() || applyReEvaluation_link.getData("expertEvaluationStep") == null) {
			return;
		}
		ExpertEvaluationStep expertEvaluationStep = (ExpertEvaluationStep) applyReEvaluation_link.getData("expertEvaluationStep");
		if (expertEvaluationStep != null) {
			ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);
			applyReEvaluationDialog.open();
		}
	}

	/**
	 * 弹出查看供应商评分分布图界面.
	 */
	private void openViewScoreChartAction() {
		// Opens the score distribution dialog for the whole step.
		SupplierExpertScoreDialog dialog = new SupplierExpertScoreDialog(getShell(), tenderProjectEntity, evaluationStep);
		dialog.open();
	}

	/**
	 * 弹出当前供应商评审废标意见界面.
	 */
	private void evaluationOpinionAction() {
		// curSupplier starts as the first supplier and follows clicks in the summary table; it
		// stays null when the step has no suppliers.
		if (curSupplier != null) {
			SupplierEvaluationOpinionDetailDialog dialog = new SupplierEvaluationOpinionDetailDialog(getShell(), tenderProjectEntity, curSupplier);
			dialog.open();
		}
	}

	/**
	 * Left empty, so no subclass check runs for this class.
	 */
	@Override
	protected void checkSubclass() {
	}

	public boolean isShowObjectiveDialog() {
		return isShowObjectiveDialog;
	}

	/**
	 * 专家评审状态的监听.
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener) {
		// Only one listener is kept, and a later call replaces it; refreshExpertEvaluationStatus
		// calls it once every expert has finished.
		this.expertEvaluationListener = expertEvaluationListener;
	}

	/**
	 * 查看所选专家的因素意见.
	 */
	private void viewFactorOpinionAction() {
		// selectUser is null in the summary view, where this link is hidden.
		if (selectUser != null) {
			FactorOpinionDialog dialog = new FactorOpinionDialog(getShell(), tenderProjectEntity, evaluationStep, selectUser, supplierList, evaluationFactorList, null);
			dialog.open();
		}
	}

	/**
	 * 查看投标文件意见.
	 */
	private void viewBidFileOpinionAction() {
		// Passes the supplier list and the flattened factor list of the view now shown.
		BidFileOpinionDialog dialog = new BidFileOpinionDialog(getShell(), tenderProjectEntity, evaluationStep, supplierList, evaluationFactorList, null, true, false);
		dialog.open();
	}
}
