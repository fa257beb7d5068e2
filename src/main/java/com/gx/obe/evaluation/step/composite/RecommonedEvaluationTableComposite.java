/*
 * Builds the recommendation step of a bid evaluation: a table of the suppliers that reach the
 * minimum score, with their per-step and per-expert scores, rank and a recommend editor, above an
 * evaluation-opinion text box. refresh is the entry point and must run before
 * submitRecommonedEvaluationResult. It loads step lists and stored results through the services
 * and writes each supplier's price, step and total scores into its SupplierEvaluationResult. It
 * also builds one RecommonedFactor column list per supplier, then calls refreshSupplierList,
 * sortSupplier, drawEvaluationTable and refreshDefaultEvalOpinionCombo in that order. The nested
 * SupplierSort ranks suppliers by up to three configured keys. Edits in the last table column
 * change recommend and choice flags and regenerate the opinion text, and submission checks the
 * recommended count before handing every result to the service.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.business.vo.RecommonedFactor;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.inter.IRecommonedTable;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ListSortUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.NumericChineseUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorCheckbox2;
import de.kupzog.ktable.editors.KTableCellEditorGCombo;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CheckableCellRenderer;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The fields below are filled by refresh and read later by the table's render callbacks and by
 * submit, so the callbacks see whatever state the last refresh left.
 */
public class RecommonedEvaluationTableComposite extends Composite implements IRecommonedTable {
	/**
	 * Compares suppliers on the first key and falls back to the second and then the third key only
	 * on a tie. A key whose values are missing for either supplier also returns 0, so the next key
	 * decides instead. Each key has its own direction: descending for scores and for
	 * "evaluation_price_dec", ascending for "evaluation_price".
	 */
	class SupplierSort implements Comparator<Supplier> {
		private String firstOrder;
		private String secondOrder;
		private String thirdOrder;

		public SupplierSort(String firstOrder, String secondOrder, String thirdOrder) {
			this.firstOrder = firstOrder;
			this.secondOrder = secondOrder;
			this.thirdOrder = thirdOrder;
		}

		/**
		 * Example: with keys eval_total_score then evaluation_price, two suppliers both at 80
		 * points give 0 on the first key; prices of 100 and 120 then put the 100 bidder first.
		 */
		public int compare(Supplier a, Supplier b) {
			int compType = 0;
			compType = comparScore(a, b, firstOrder);
			if (compType == 0) {
				compType = comparScore(a, b, secondOrder);
				if (compType == 0) {
					compType = comparScore(a, b, thirdOrder);
				}
			}
			return compType;
		}

		/**
		 * A null key or an unrecognised key string falls through to the final return 0 and adds no
		 * ordering.
		 */
		private int comparScore(Supplier a, Supplier b, String order) {
			if (order == null) {
				return 0;
			}
			// Compares b against a so that higher scores sort first: a=90, b=80 gives
			// 80.compareTo(90) = -1, placing a ahead. If either final score is null the suppliers
			// tie on this key.
			if (order.equals("eval_total_score")) {
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				if (a.getSupplierEvaluationResult() != null
						&& a.getSupplierEvaluationResult().getEvaluationFinalScore() != null) {
					aScore = a.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				if (b.getSupplierEvaluationResult() != null
						&& b.getSupplierEvaluationResult().getEvaluationFinalScore() != null) {
					bScore = b.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				if (aScore != null && bScore != null) {
					return bScore.compareTo(aScore);
				}
			} else if (order.equals("detail_score")) {
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				if (a.getSupplierEvaluationResult() != null
						&& a.getSupplierEvaluationResult().getPriceFinalScore() != null) {
					aScore = BigDecimalUtils.sub(a.getSupplierEvaluationResult()
							.getEvaluationFinalScore(), a.getSupplierEvaluationResult().getPriceFinalScore());
				}
				if (b.getSupplierEvaluationResult() != null
						&& b.getSupplierEvaluationResult().getPriceFinalScore() != null) {
					bScore = BigDecimalUtils.sub(b.getSupplierEvaluationResult()
							.getEvaluationFinalScore(), b.getSupplierEvaluationResult().getPriceFinalScore());
				}
				if (aScore != null && bScore != null) {
					return bScore.compareTo(aScore);
				}
			} else if (order.equals("price_score")) {
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				if (a.getSupplierEvaluationResult() != null
						&& a.getSupplierEvaluationResult().getPriceFinalScore() != null) {
					aScore = a.getSupplierEvaluationResult().getPriceFinalScore();
				}
				if (b.getSupplierEvaluationResult() != null
						&& b.getSupplierEvaluationResult().getPriceFinalScore() != null) {
					bScore = b.getSupplierEvaluationResult().getPriceFinalScore();
				}
				if (aScore != null && bScore != null) {
					return bScore.compareTo(aScore);
				}
				else if (aScore != null && bScore == null) {
					return -1;
				}
				else if (aScore == null && bScore != null) {
					return 1;
				}
			} else if (order.equals("evaluation_price_dec")) {
				BigDecimal aPrice = null;
				BigDecimal bPrice = null;
				if (a.getSupplierOpeningResult() != null && a.getSupplierOpeningResult().getEvaluationPrice() != null) {
					aPrice = a.getSupplierOpeningResult().getEvaluationPrice();
				}
				if (b.getSupplierOpeningResult() != null && b.getSupplierOpeningResult().getEvaluationPrice() != null) {
					bPrice = b.getSupplierOpeningResult().getEvaluationPrice();
				}
				if (aPrice != null && bPrice != null) {
					return bPrice.compareTo(aPrice);
				}
			} else if (order.equals("evaluation_price")) {
				BigDecimal aPrice = null;
				BigDecimal bPrice = null;
				if (a.getSupplierOpeningResult() != null && a.getSupplierOpeningResult().getEvaluationPrice() != null) {
					aPrice = a.getSupplierOpeningResult().getEvaluationPrice();
				}
				if (b.getSupplierOpeningResult() != null && b.getSupplierOpeningResult().getEvaluationPrice() != null) {
					bPrice = b.getSupplierOpeningResult().getEvaluationPrice();
				}
				if (aPrice != null && bPrice != null) {
					return aPrice.compareTo(bPrice);
				}
			} else if (order.equals("cost_performance")) {
				BigDecimal aScore = null;
				BigDecimal bScore = null;
				if (a.getSupplierEvaluationResult() != null
						&& a.getSupplierEvaluationResult().getEvaluationFinalScore() != null) {
					aScore = a.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				if (b.getSupplierEvaluationResult() != null
						&& b.getSupplierEvaluationResult().getEvaluationFinalScore() != null) {
					bScore = b.getSupplierEvaluationResult().getEvaluationFinalScore();
				}
				BigDecimal aPrice = null;
				BigDecimal bPrice = null;
				if (a.getSupplierOpeningResult() != null && a.getSupplierOpeningResult().getEvaluationPrice() != null) {
					aPrice = a.getSupplierOpeningResult().getEvaluationPrice();
				}
				if (b.getSupplierOpeningResult() != null && b.getSupplierOpeningResult().getEvaluationPrice() != null) {
					bPrice = b.getSupplierOpeningResult().getEvaluationPrice();
				}
				// A zero price on either side skips the division and leaves the key tied, so no
				// division by zero reaches BigDecimalUtils.div.
				if (aScore != null && bScore != null && aPrice != null && bPrice != null && aPrice.doubleValue() != 0
						&& bPrice.doubleValue() != 0) {
					return BigDecimalUtils.div(bScore, bPrice).compareTo(BigDecimalUtils.div(aScore, aPrice));
				}
			}
			return 0;
		}
	}

	/**
	 * Results passed to the service on submit. refreshSupplierList adds suppliers that fall below
	 * the minimum score (assessment "02"), and submit appends the listed suppliers' results, using
	 * contains to avoid adding one twice.
	 */
	private List<SupplierEvaluationResult> supplierEvaluationResultList = new ArrayList<SupplierEvaluationResult>();

	/**
	 * Keyed by supplier id. The first listed supplier's list also supplies the header titles, so
	 * every list is built in the same step and expert order by the loop in refresh.
	 */
	private Map<String, List<RecommonedFactor>> supplierRecommonedFactorListMap;

	/**
	 * Created only when bill-type steps exist. Keyed by supplier id and read by the bill score
	 * column renderer.
	 */
	private Map<String, SupplierEvaluationStep> supplierEvaluationStepBillResultMap;

	/**
	 * Created only when credit-type steps exist. Keyed by supplier id and read by the credit score
	 * column renderer.
	 */
	private Map<String, SupplierEvaluationStep> supplierEvaluationStepCreditResultMap;

	/**
	 * 0 by default, 1 for enter type "01" and 2 for "02". It selects a three-way combo editor (1)
	 * or a checkbox (otherwise), and it changes header text, tips and the counting rules used on
	 * edit.
	 */
	private int entryType = 0;

	private ExpertService expertService;
	private ProjectRuleService projectRuleService;
	/**
	 * Created at field initialisation, while the other services are created in the constructor and
	 * projectRuleService lazily in refresh.
	 */
	private EvaluationStepService evaluationStepService = new EvaluationStepService();
	private ExpertEvaluationStepService expertEvaluationStepService;
	private ExpertEvaluationResultService expertEvaluationResultService;
	private SupplierEvaluationStepService supplierEvaluationStepService;

	private Label notLabel;
	private Composite recommonedContentComposite;
	private Combo defaultEvalOpinionCombo;
	private StyledText evaluationOpinion_text;

	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;
	/**
	 * Used only at submit, as the id of the submitting user.
	 */
	private AuthUser CURRENT_USER;

	private List<Supplier> supplierList1; // 达到最低分要求、参与推荐的供应商列表
	private String supplierName; // 表头中供应商的称谓

	private String billStepName; // 清单评审步骤名称
	private String creditStepName; // 信用评审步骤名称

	private boolean hasScoreEvalNode; // 是否有打分节点
	private boolean hasPriceEvalNode; // 是否有价格打分节点
	private boolean hasBillEvalNode; // 是否有清单节点
	private boolean hasCreditEvalNode; // 是否有信用节点
	private boolean isCostPerformance; // 是否显示性价比列

	/**
	 * Set when the first sort key is cost_performance; the table then has no rank column.
	 */
	private boolean isQualifiedMethod = false; // 是否是合格制

	private boolean isPreEvaluation; // 是否是资格预审
	/**
	 * When true, each multi-expert scoring step gets an extra column summarising how many experts
	 * gave each rank, and its header group widens by one.
	 */
	private boolean hasRankExpertCountCal = false; // 是否统计专家排名

	/**
	 * Either 1 or 2. The value 2 gives a two-row header with step names above expert names, used
	 * when some scoring step has more than one expert.
	 */
	private int fixRowCount; // 表头固定行数
	/**
	 * Decimal places taken from the project rule; used for every average, rounding and score
	 * display.
	 */
	private int scoreRound;// 小数精确位数

	/**
	 * Create the composite.
	 * 
	 * @param parentShell
	 * @param style
	 */
	public RecommonedEvaluationTableComposite(Composite parentShell, int style) {
		// Lays out, top to bottom: the tip label, a bordered container holding the table area
		// (filled later by drawEvaluationTable), a separator, a title bar with the common-opinion
		// combo, and the opinion text box.
		super(parentShell, style);
		LogUtils.logClass(RecommonedEvaluationTableComposite.class);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite notLabelComposite = new Composite(this, SWT.NONE);
		notLabelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		notLabelComposite.setLayout(new GridLayout(1, false));
		notLabel = new Label(notLabelComposite, SWT.WRAP);
		notLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		notLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		notLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		// Placeholder tip; sortSupplier replaces it with text that depends on the sort key and the
		// entry type.
		notLabel.setText("请在最右侧选择要推荐的供应商！");

		Composite container = new Composite(this, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 1;
		gl_container.marginWidth = 1;
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		container.setLayout(gl_container);
		container.setBackground(ColorConstants.BORDER_LINE_COLOR);

		Composite supplierComposite = new Composite(container, SWT.NONE);
		supplierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_supplierComposite = new GridLayout(1, false);
		gl_supplierComposite.horizontalSpacing = 0;
		gl_supplierComposite.marginHeight = 0;
		gl_supplierComposite.verticalSpacing = 0;
		gl_supplierComposite.marginWidth = 0;
		supplierComposite.setLayout(gl_supplierComposite);
		supplierComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// The KTable is created inside this composite by drawEvaluationTable; FillLayout makes it
		// take the whole area.
		recommonedContentComposite = new Composite(supplierComposite, SWT.NONE);
		FillLayout fl_composite_2 = new FillLayout(SWT.HORIZONTAL);
		fl_composite_2.marginWidth = 1;
		recommonedContentComposite.setLayout(fl_composite_2);
		recommonedContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		ESepator tableSplabel = new ESepator(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		tableSplabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		tableSplabel.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		Composite composite_1 = new Composite(container, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginHeight = 2;
		gl_composite_1.marginWidth = 1;
		composite_1.setLayout(gl_composite_1);
		composite_1.setBackgroundImage(
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/title_bg.png"));

		CLabel label_1 = new CLabel(composite_1, SWT.NONE);
		label_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		label_1.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		label_1.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_1.setText(Messages.Title_evaluationOpinion);

		Label label_2 = new Label(composite_1, SWT.NONE);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_2.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		label_2.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		label_2.setText(Messages.Title_commonOpinions + "：");

		defaultEvalOpinionCombo = new Combo(composite_1, SWT.READ_ONLY);
		defaultEvalOpinionCombo.setFont(SWTResourceManager.getFont("微软雅黑", 9, SWT.NORMAL));
		defaultEvalOpinionCombo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Choosing a template in the combo rebuilds the opinion text from the current
		// recommendations.
		defaultEvalOpinionCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				evaluationOpinionCreater();
			}
		});
		GridData gd_defaultEvalOpinionCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_defaultEvalOpinionCombo.widthHint = 100;
		defaultEvalOpinionCombo.setLayoutData(gd_defaultEvalOpinionCombo);

		evaluationOpinion_text = new StyledText(container,
				SWT.WRAP | SWT.V_SCROLL);
		evaluationOpinion_text.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_evaluationOpinion_text = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_evaluationOpinion_text.minimumHeight = 100;
		gd_evaluationOpinion_text.heightHint = 100;
		evaluationOpinion_text.setLayoutData(gd_evaluationOpinion_text);
		evaluationOpinion_text.setFont(SWTResourceManager.getFont("宋体", 10, SWT.NORMAL));
		// Caps the opinion at 1000 characters. This also bounds the text that submit stores in the
		// project and sends to the service.
		evaluationOpinion_text.setTextLimit(1000);
		evaluationOpinion_text.setIndent(25);

		supplierEvaluationStepService = new SupplierEvaluationStepService();
		expertService = new ExpertService();
		expertEvaluationStepService = new ExpertEvaluationStepService();
		expertEvaluationResultService = new ExpertEvaluationResultService();
	}

	/**
	 * The passed rule is stored, read once by refreshData for scoreRound, and then replaced by the
	 * rule loaded from ProjectRuleService, so it must be non-null on entry. _supplierList and its
	 * suppliers' result objects are modified in place.
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity _projectRule,
			EvaluationStep evaluationStep, AuthUser curUser, List<Supplier> _supplierList) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = _projectRule;
		this.evaluationStep = evaluationStep;
		this.CURRENT_USER = curUser;
		if (projectRuleService == null) {
			projectRuleService = new ProjectRuleService();
		}

		// Must run before the rule is reloaded: it resets the per-refresh flags and takes
		// scoreRound from the rule that was passed in.
		refreshData();

		tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());
		// An empty rule stands in when none is stored, so the getters below do not run on null.
		if (tenderProjectRuleEntity == null) {
			tenderProjectRuleEntity = new TenderProjectRuleEntity();
		}

		// Fills the first sort key only when the rule leaves it empty. For method type "01" the
		// key is evaluation_price, or eval_total_score if any type "11" (bill) step exists. For
		// method type "05" the key is cost_performance.
		if ("01".equals(tenderProjectRuleEntity.getEvalMethodType())) {
			if (tenderProjectRuleEntity.getOrderFirst() == null
					|| tenderProjectRuleEntity.getOrderFirst().length() == 0) {
				tenderProjectRuleEntity.setOrderFirst("evaluation_price");
				List<EvaluationStep> billStepList = evaluationStepService
						.getEvaluationStepListByType(tenderProjectEntity.getId(), "11");
				if (billStepList != null && billStepList.size() > 0) {
					tenderProjectRuleEntity.setOrderFirst("eval_total_score");
				}
			}
		}
		else if ("05".equals(tenderProjectRuleEntity.getEvalMethodType())) {
			if (tenderProjectRuleEntity.getOrderFirst() == null
					|| tenderProjectRuleEntity.getOrderFirst().length() == 0) {
				tenderProjectRuleEntity.setOrderFirst("cost_performance");
			}
		}

		// A cost-performance first key, whether configured or defaulted above, switches the table
		// to the layout without a rank column.
		if ("cost_performance".equals(tenderProjectRuleEntity.getOrderFirst())) {
			isQualifiedMethod = true;
		}

		// 资格预审
		if ("00".equals(tenderProjectEntity.getPhaseType())) {
			isPreEvaluation = true;
		}

		// Any other enter type leaves entryType at its previous value, which starts at 0.
		if ("01".equals(tenderProjectEntity.getEnterType())) {
			entryType = 1;
		}
		else if ("02".equals(tenderProjectEntity.getEnterType())) {
			entryType = 2;
		}

		boolean isRemoveTotalMaxAndMinScore = false;
		boolean stepHasMoreExpert = false;

		List<EvaluationStep> scoreEvaluationStepList = null;
		List<EvaluationStep> billEvaluationStepList = null;
		List<EvaluationStep> creditEvaluationStepList = null;
		List<EvaluationStep> priceEvaluationStepList = null;

		supplierRecommonedFactorListMap = new HashMap<String, List<RecommonedFactor>>();

		// Step lists are fetched by type: "05" sets hasScoreEvalNode, "11" the bill flag, "06" the
		// price flag and "12" the credit flag. An empty or null list leaves the flag false.
		scoreEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),
				"05");
		if (scoreEvaluationStepList != null && scoreEvaluationStepList.size() > 0) {
			hasScoreEvalNode = true;
		}

		// Summary type "01" on the current step turns on trimming of each expert's highest and
		// lowest overall totals, but only when scoring steps exist.
		if (hasScoreEvalNode) {
			if (evaluationStep.getSummaryType() != null && evaluationStep.getSummaryType().equals("01")) {
				isRemoveTotalMaxAndMinScore = true;
			}
		}

		billEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),
				"11");
		if (billEvaluationStepList != null && billEvaluationStepList.size() > 0) {
			supplierEvaluationStepBillResultMap = new HashMap<String, SupplierEvaluationStep>();
			hasBillEvalNode = true;
			// The bill column header uses the step's own name when there is exactly one bill step.
			// With several, it uses the configured label plus "得分".
			if (billEvaluationStepList.size() == 1) {
				billStepName = billEvaluationStepList.get(0).getStepName();
			}
			else {
				billStepName = PropertiesUtils.getEnum("billFactor", "清单") + "得分";
			}
		}

		priceEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),
				"06");
		if (priceEvaluationStepList != null && priceEvaluationStepList.size() > 0) {
			hasPriceEvalNode = true;
		}

		creditEvaluationStepList = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(),
				"12");
		if (creditEvaluationStepList != null && creditEvaluationStepList.size() > 0) {
			supplierEvaluationStepCreditResultMap = new HashMap<String, SupplierEvaluationStep>();
			hasCreditEvalNode = true;
			// The credit column header is named the same way as the bill column: one step gives
			// its name, several give a configured label plus "得分".
			if (creditEvaluationStepList.size() == 1) {
				creditStepName = creditEvaluationStepList.get(0).getStepName();
			}
			else {
				creditStepName = PropertiesUtils.getEnum("creditFactor", "综合信用") + "得分";
			}
		}

		// Per supplier, the loop sums price steps, then scoring steps (adding factor columns as it
		// goes), then bill and credit steps, and finally rounds and stores the totals.
		for (int i = 0; i < _supplierList.size(); i++) {
			Supplier supplier = _supplierList.get(i);
			List<RecommonedFactor> recommonedFactorList = new ArrayList<RecommonedFactor>();
			List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService
					.getSupplierEvaluationStepByTenderIdAndSupplierId(tenderProjectEntity.getId(),
							supplier.getId());

			BigDecimal supplierEvaluationFinalScoreSum = null; // 供应商评审最终得分合计
			BigDecimal supplierEvaluationScoreSum = null; // 供应商评审得分合计

			BigDecimal priceEvaluationScore = null; // 价格得分
			BigDecimal priceEvaluationFinalScore = null; // 价格最终得分

			// For each price step, the stored supplier step result is used when the step status is
			// "02" and a matching result exists. Otherwise the averaged result comes from the
			// expert results service. Step values are then summed across price steps.
			if (priceEvaluationStepList != null && priceEvaluationStepList.size() > 0) {
				for (EvaluationStep priceEvaluationStep : priceEvaluationStepList) {
					BigDecimal stepAvgFinalScore = null;
					BigDecimal stepAvgScore = null;

					SupplierEvaluationStep supplierEvaluationStep = null;
					if (supplierEvaluationStepList != null && priceEvaluationStep.getStepStatus() != null
							&& priceEvaluationStep.getStepStatus()
									.equals("02")) {
						for (SupplierEvaluationStep stepResult : supplierEvaluationStepList) {
							if (stepResult.getStepId().equals(priceEvaluationStep.getId())) {
								supplierEvaluationStep = stepResult;
								break;
							}
						}
					}

					if (supplierEvaluationStep != null) {
						stepAvgScore = supplierEvaluationStep.getEvaluationScore();
						stepAvgFinalScore = supplierEvaluationStep.getEvaluationFinalScore();
					}
					else {
						BigDecimal[] stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(
								tenderProjectEntity.getId(), priceEvaluationStep.getId(), supplier.getId(),
								false);
						if (stepAvgResult != null) {
							stepAvgScore = stepAvgResult[0];
							stepAvgFinalScore = stepAvgResult[1];
						}
					}

					priceEvaluationScore = BigDecimalUtils.add(priceEvaluationScore, stepAvgScore);
					priceEvaluationFinalScore = BigDecimalUtils.add(priceEvaluationFinalScore, stepAvgFinalScore);
				}
			}

			// The result object is reused or created and set back on the supplier. Later code
			// (filtering, sorting, renderers, submit) therefore reads it without a null check.
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			if (supplierEvaluationResult == null) {
				supplierEvaluationResult = new SupplierEvaluationResult();
			}
			supplierEvaluationResult.setPriceScore(priceEvaluationScore);
			supplierEvaluationResult.setPriceFinalScore(priceEvaluationFinalScore);
			supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
			supplierEvaluationResult.setSupplierId(supplier.getId());

			supplier.setSupplierEvaluationResult(supplierEvaluationResult);

			// Per-expert totals are collected only when highest and lowest trimming is active.
			Map<String, BigDecimal> expertEvaluationFinalScoreMap = null;
			List<String> expertIdList = null;
			if (isRemoveTotalMaxAndMinScore) {
				expertIdList = new ArrayList<String>();
				expertEvaluationFinalScoreMap = new HashMap<String, BigDecimal>();
			}

			if (scoreEvaluationStepList != null && scoreEvaluationStepList.size() > 0) {
				for (EvaluationStep scoreEvaluationStep : scoreEvaluationStepList) {
					// A stored supplier result is only looked up for steps in status "02"; in any
					// other status it stays null, and the score comes from expert results below.
					SupplierEvaluationStep supplierEvaluationStep = null;
					if (supplierEvaluationStepList != null && scoreEvaluationStep.getStepStatus() != null
							&& scoreEvaluationStep.getStepStatus().equals("02")) {
						for (SupplierEvaluationStep stepResult : supplierEvaluationStepList) {
							if (stepResult.getStepId().equals(scoreEvaluationStep.getId())) {
								supplierEvaluationStep = stepResult;
								break;
							}
						}
					}

					BigDecimal stepAvgEvaluationFinalScoreSum = null;
					BigDecimal stepAvgEvaluationScoreSum = null;

					// Summary type "04" adds one column showing the stored step result and no
					// per-expert columns. Its step average comes only from that stored result and
					// stays null when there is none.
					if (scoreEvaluationStep.getSummaryType() != null
							&& scoreEvaluationStep.getSummaryType().equals("04")) {
						if (supplierEvaluationStep != null) {
							stepAvgEvaluationScoreSum = supplierEvaluationStep.getEvaluationScore();
							stepAvgEvaluationFinalScoreSum = supplierEvaluationStep.getEvaluationFinalScore();
						}
						RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null,
								scoreEvaluationStep.getStepName());
						recommonedFactor.setSupplierEvaluationStep(supplierEvaluationStep);
						recommonedFactorList.add(recommonedFactor);
					}
					else {
						// When PARAM_EVAL_BY_GROUP is true, the step's summary type is rewritten
						// in memory to "05". Later branches therefore label its summary column
						// Messages.TotalScore and use the factor-based sum.
						boolean evalByGroup = (Boolean) scoreEvaluationStep.getEvaluationParamByKey("PARAM_EVAL_BY_GROUP", Boolean.class);
						if (evalByGroup) {
							scoreEvaluationStep.setSummaryType("05");
						}

						// One factor column is added per assigned expert. A step with a single
						// expert titles the column with the step name; otherwise each column
						// carries the expert's name.
						List<AuthUser> userList = expertService.getEvaluationStepUserList(tenderProjectEntity.getId(),
								scoreEvaluationStep);
						int expertCount = 0;
						if (userList != null && userList.size() > 0) {
							BigDecimal expertEvaluationFinalScoreSum = null;
							BigDecimal expertEvaluationScoreSum = null;
							List<ExpertEvaluationResult> expertEvaluationResultList = expertEvaluationResultService.getSupplierStepAllExpertEvaluationResultList(
									tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId());

							for (int u = 0; u < userList.size(); u++) {
								AuthUser user = userList.get(u);
								if (isRemoveTotalMaxAndMinScore) {
									if (!expertIdList.contains(user.getId())) {
										expertIdList.add(user.getId());
									}
								}
								RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, user,
										userList.size() == 1 ? scoreEvaluationStep.getStepName() : user.getUserName());
								// Only the first expert's factor carries the header merge width:
								// the number of experts, plus 1 when a summary column follows,
								// plus 1 for a rank column. Example: 3 experts with two scoring
								// steps gives 4, spanning the three expert columns and the summary
								// column.
								if (u == 0 && userList.size() > 1) {
									stepHasMoreExpert = true;
									int mergerCount = userList.size();
									if (scoreEvaluationStepList.size() > 1 || hasPriceEvalNode) {
										mergerCount += 1;
									}
									if (hasRankExpertCountCal) {
										mergerCount += 1;
									}
									recommonedFactor.setMergerCount(mergerCount);
								}

								// An expert without a result, or without a score, still gets a
								// column that renders blank, but is left out of expertCount and
								// out of the sums.
								ExpertEvaluationResult expertEvaluationResult = null;
								for (ExpertEvaluationResult result : expertEvaluationResultList) {
									if (result.getUserId().equals(user.getId())) {
										expertEvaluationResult = result;
										break;
									}
								}
								if (expertEvaluationResult != null
										&& expertEvaluationResult.getEvaluationScore() != null) {
									expertEvaluationFinalScoreSum = BigDecimalUtils
											.add(expertEvaluationFinalScoreSum,
													expertEvaluationResult.getEvaluationFinalScore());
									expertEvaluationScoreSum = BigDecimalUtils.add(expertEvaluationScoreSum,
											expertEvaluationResult.getEvaluationScore());
									// Adds this step's final score to the expert's running total
									// across all scoring steps; the trimming after the loop uses
									// it.
									if (isRemoveTotalMaxAndMinScore) {
										BigDecimal expertFinalScoreSum = expertEvaluationFinalScoreMap
												.get(user.getId());
										expertFinalScoreSum = BigDecimalUtils.add(expertFinalScoreSum,
												expertEvaluationResult.getEvaluationFinalScore());
										expertEvaluationFinalScoreMap.put(user.getId(), expertFinalScoreSum);
									}
									expertCount++;
								}
								recommonedFactor.setExpertEvaluationResult(expertEvaluationResult);
								recommonedFactorList.add(recommonedFactor);
							}

							// Plain mean of the experts who scored: 80, 85 and 90 from 3 experts
							// give 255/3 = 85.00 at two decimals. Later branches may overwrite it.
							if (expertEvaluationScoreSum != null && expertCount > 0) {
								stepAvgEvaluationScoreSum = BigDecimalUtils.div(expertEvaluationScoreSum,
										new BigDecimal(expertCount), scoreRound);
								stepAvgEvaluationFinalScoreSum = BigDecimalUtils
										.div(expertEvaluationFinalScoreSum, new BigDecimal(expertCount), scoreRound);
							}

							String scoreSumName = "平均分";
							if (scoreEvaluationStep.getSummaryType() != null
									&& scoreEvaluationStep.getSummaryType().equals("05")) {
								scoreSumName = Messages.TotalScore;
							}
							// For a step in status "02" with a stored result, that result takes
							// priority. Otherwise a fresh SupplierEvaluationStep is built for
							// display and filled from the service values chosen below.
							if (supplierEvaluationStep != null && "02"
									.equals(scoreEvaluationStep.getStepStatus())) {
								stepAvgEvaluationScoreSum = supplierEvaluationStep.getEvaluationScore();
								stepAvgEvaluationFinalScoreSum = supplierEvaluationStep.getEvaluationFinalScore();
							}
							else {
								supplierEvaluationStep = new SupplierEvaluationStep();
								BigDecimal[] stepAvgResult = null;
								// Summary type "02" with more than one scoring expert starts from
								// the service average and then applies the warning range. When the
								// service returns nothing, the plain mean from above serves as the
								// baseline array.
								if (expertCount > 1 && scoreEvaluationStep.getSummaryType() != null
										&& scoreEvaluationStep.getSummaryType().equals("02")) {
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(
											tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),
											false);
									if (stepAvgResult != null) {
										stepAvgEvaluationScoreSum = stepAvgResult[0];
										stepAvgEvaluationFinalScoreSum = stepAvgResult[1];
									}
									else {
										stepAvgResult = new BigDecimal[] { stepAvgEvaluationScoreSum,
												stepAvgEvaluationFinalScoreSum };
									}
									// PARAM_WARNING_RANGE is a percentage and is divided by 100.
									// An expert is kept when their score deviates from the
									// baseline average by less than that fraction. Example:
									// average 80, range 10 (0.1): a score of 70 deviates by 0.125
									// and is dropped, while 78 deviates by 0.025 and is kept.
									BigDecimal warningRange = (BigDecimal) scoreEvaluationStep.getEvaluationParamByKey(
											"PARAM_WARNING_RANGE", BigDecimal.class);
									if (warningRange != null && warningRange.compareTo(BigDecimal.ZERO) != 0) {
										warningRange = BigDecimalUtils.div(warningRange, new BigDecimal(100));
										if (warningRange != null) {
											int noIgnoreCount = 0;
											BigDecimal supplierNoignoreEvaluationScoreSum = BigDecimal.ZERO;
											BigDecimal supplierNoignoreEvaluationFinalScoreSum = BigDecimal.ZERO;
											BigDecimal expertMinScore = null;
											BigDecimal expertMinFinalScore = null;
											for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
												if (expertEvaluationResult.getEvaluationScore() == null) {
													continue;
												}
												BigDecimal percentValue = BigDecimal.ZERO;
												// With a zero or missing baseline, the deviation
												// stays 0, so every scored expert passes the range
												// test.
												if (stepAvgEvaluationScoreSum != null
														&& stepAvgEvaluationScoreSum.compareTo(BigDecimal.ZERO) != 0) {
													percentValue = BigDecimalUtils.div(
															BigDecimalUtils.sub(
																	expertEvaluationResult.getEvaluationScore(),
																	stepAvgEvaluationScoreSum),
															stepAvgEvaluationScoreSum).abs();
												}
												if (percentValue.compareTo(warningRange) < 0) {
													supplierNoignoreEvaluationScoreSum = BigDecimalUtils.add(
															supplierNoignoreEvaluationScoreSum,
															expertEvaluationResult.getEvaluationScore());
													supplierNoignoreEvaluationFinalScoreSum = BigDecimalUtils
															.add(supplierNoignoreEvaluationFinalScoreSum,
																	expertEvaluationResult.getEvaluationFinalScore());
													noIgnoreCount += 1;
												}
												// Tracks the lowest-scoring expert over all scored
												// results, whether kept or not. It serves as the
												// fallback when nobody falls inside the range.
												if (expertMinScore == null || expertEvaluationResult
														.getEvaluationScore().compareTo(expertMinScore) < 0) {
													expertMinScore = expertEvaluationResult.getEvaluationScore();
													expertMinFinalScore = expertEvaluationResult
															.getEvaluationFinalScore();
												}
											}

											// The mean of the kept experts replaces the baseline
											// and is rounded to the rule's scoreRoundIntVal.
											if (noIgnoreCount > 0) {
												stepAvgResult[0] = BigDecimalUtils.div(
														supplierNoignoreEvaluationScoreSum,
														new BigDecimal(noIgnoreCount),
														tenderProjectRuleEntity.getScoreRoundIntVal());
												stepAvgResult[1] = BigDecimalUtils.div(
														supplierNoignoreEvaluationFinalScoreSum,
														new BigDecimal(noIgnoreCount),
														tenderProjectRuleEntity.getScoreRoundIntVal());
											}
											else {
												// If every expert is outside the range,
												// PARAM_IGNORE_OVER_WARNING_USE_MIN, read from the
												// current evaluationStep rather than the scoring
												// step, decides whether the lowest expert score is
												// used. Otherwise the baseline average stays.
												boolean useMinScore = (Boolean) evaluationStep.getEvaluationParamByKey(
														"PARAM_IGNORE_OVER_WARNING_USE_MIN",
														Boolean.class, false);
												if (useMinScore) {
													stepAvgResult[0] = expertMinScore != null ? expertMinScore
															: BigDecimal.ZERO;
													stepAvgResult[1] = expertMinFinalScore != null ? expertMinFinalScore
															: BigDecimal.ZERO;
												}
											}
										}
									}
								}
								else if (scoreEvaluationStep.getSummaryType() != null
										&& scoreEvaluationStep.getSummaryType().equals("03")) {
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResultByFactor(
											tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),
											expertCount > 2 ? true : false);
								}
								else if (scoreEvaluationStep.getSummaryType() != null
										&& scoreEvaluationStep.getSummaryType().equals("05")) {
									scoreSumName = Messages.TotalScore;
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResultByFactor(
											tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),
											false);
								}
								else {
									// Any other summary type uses the ordinary average. Highest
									// and lowest are removed only for type "01" with more than two
									// scoring experts, so two experts under "01" just give their
									// mean.
									boolean removeMaxAndMin = scoreEvaluationStep.getSummaryType() != null
											&& scoreEvaluationStep.getSummaryType().equals("01") ? true : false;
									stepAvgResult = expertEvaluationResultService.getSupplierStepAvgResult(
											tenderProjectEntity.getId(), scoreEvaluationStep.getId(), supplier.getId(),
											expertCount > 2 ? removeMaxAndMin : false);
								}
								// Both values are rounded to scoreRound and written into the
								// display step, which the summary column and the totals read.
								if (stepAvgResult != null) {
									stepAvgEvaluationScoreSum = BigDecimalUtils.round(stepAvgResult[0], scoreRound);
									stepAvgEvaluationFinalScoreSum = BigDecimalUtils.round(stepAvgResult[1],
											scoreRound);
								}

								supplierEvaluationStep.setEvaluationScore(stepAvgEvaluationScoreSum);
								supplierEvaluationStep.setEvaluationFinalScore(stepAvgEvaluationFinalScoreSum);
							}

							// The summary column is added only for a multi-expert step when
							// another scoring step or a price step exists. This matches the +1
							// added to the header merge width above.
							if (userList.size() > 1 && (scoreEvaluationStepList.size() > 1 || hasPriceEvalNode)) {
								RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null,
										scoreSumName);
								recommonedFactor.setSupplierEvaluationStep(supplierEvaluationStep);
								recommonedFactorList.add(recommonedFactor);
							}

							if (hasRankExpertCountCal) {
								RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null,
										"排名情况");
								recommonedFactor.setRankExpertCount(getRankExpertCount(expertEvaluationResultList));
								recommonedFactorList.add(recommonedFactor);
							}
						}
						else {
							RecommonedFactor recommonedFactor = new RecommonedFactor(scoreEvaluationStep, null,
									scoreEvaluationStep.getStepName());
							recommonedFactor.setSupplierEvaluationStep(supplierEvaluationStep);
							recommonedFactorList.add(recommonedFactor);
						}
					}
					// The step's chosen values, whichever branch set them, are added to the
					// supplier totals.
					supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum,
							stepAvgEvaluationScoreSum);
					supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum,
							stepAvgEvaluationFinalScoreSum);
				}
			}

			// Bill steps are combined by getSubScoreSupplierEvaluationStep. The result is kept for
			// the bill column and added to both totals.
			SupplierEvaluationStep billSupplierEvaluationStep = getSubScoreSupplierEvaluationStep(supplier,
					supplierEvaluationStepList, billEvaluationStepList);
			if (billSupplierEvaluationStep != null) {
				supplierEvaluationStepBillResultMap.put(supplier.getId(), billSupplierEvaluationStep);
				supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum,
						billSupplierEvaluationStep.getEvaluationScore());
				supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum,
						billSupplierEvaluationStep.getEvaluationFinalScore());
			}

			// Credit steps are combined the same way as bill steps, kept for the credit column and
			// added to both totals.
			SupplierEvaluationStep creditSupplierEvaluationStep = getSubScoreSupplierEvaluationStep(supplier,
					supplierEvaluationStepList, creditEvaluationStepList);
			if (creditSupplierEvaluationStep != null) {
				supplierEvaluationStepCreditResultMap.put(supplier.getId(), creditSupplierEvaluationStep);
				supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum,
						creditSupplierEvaluationStep.getEvaluationScore());
				supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum,
						creditSupplierEvaluationStep.getEvaluationFinalScore());
			}

			// The price score is added last, before both totals are rounded and stored on the
			// result object.
			supplierEvaluationScoreSum = BigDecimalUtils.add(supplierEvaluationScoreSum,
					supplierEvaluationResult.getPriceScore());
			supplierEvaluationFinalScoreSum = BigDecimalUtils.add(supplierEvaluationFinalScoreSum,
					supplierEvaluationResult.getPriceFinalScore());
			supplierEvaluationFinalScoreSum = BigDecimalUtils.round(supplierEvaluationFinalScoreSum,
					scoreRound);
			supplierEvaluationResult.setEvaluationFinalScore(supplierEvaluationFinalScoreSum);

			supplierEvaluationScoreSum = BigDecimalUtils.round(supplierEvaluationScoreSum, scoreRound);
			supplierEvaluationResult.setEvaluationScore(supplierEvaluationScoreSum);

			// Trimmed total: each expert's total is their summed scoring-step final scores plus
			// the supplier's price final score, and the highest and lowest are dropped. Example:
			// 70, 80, 90 and 100 give (340 - 100 - 70) / 2 = 85. Bill and credit scores are not
			// part of these per-expert totals.
			if (isRemoveTotalMaxAndMinScore) {
				if (expertIdList.size() > 2) {
					BigDecimal minScore = BigDecimal.ZERO;
					BigDecimal maxScore = BigDecimal.ZERO;
					BigDecimal finalScoreSum = null;
					boolean hasMin = false;
					int scoredCount = 0;
					for (Map.Entry<String, BigDecimal> expertFinalScoreEntry : expertEvaluationFinalScoreMap.entrySet()) {
						BigDecimal expertFinalScore = expertFinalScoreEntry.getValue();
						expertFinalScore = BigDecimalUtils.add(expertFinalScore,
								supplierEvaluationResult.getPriceFinalScore());
						if (expertFinalScore != null) {
							if (hasMin == false) {
								minScore = expertFinalScore;
								hasMin = true;
							}
							if (expertFinalScore.compareTo(minScore) < 0) {
								minScore = expertFinalScore;
							}
							if (expertFinalScore.compareTo(maxScore) > 0) {
								maxScore = expertFinalScore;
							}
							finalScoreSum = BigDecimalUtils.add(finalScoreSum, expertFinalScore);
							scoredCount++;
						}
					}
					// Trimming needs more than two experts who actually scored; otherwise the
					// untrimmed final score set above stays.
					if (finalScoreSum != null && scoredCount > 2) {
						finalScoreSum = BigDecimalUtils.sub(finalScoreSum, maxScore);
						finalScoreSum = BigDecimalUtils.sub(finalScoreSum, minScore);
						supplierEvaluationResult.setEvaluationFinalScore(BigDecimalUtils
								.div(finalScoreSum, new BigDecimal(scoredCount - 2), scoreRound));
					}
				}
			}
			supplierRecommonedFactorListMap.put(supplier.getId(), recommonedFactorList);
		}

		// A scoring step with several experts needs two header rows. A lone scoring step without a
		// price step keeps a single row, which shows the expert-name factors directly.
		if (stepHasMoreExpert) {
			fixRowCount = 2;
			if (scoreEvaluationStepList.size() == 1 && !hasPriceEvalNode) {
				fixRowCount = 1;
			}
		}

		// Filtering runs first so that ranks cover only eligible suppliers. Sorting sets the ranks
		// and the default recommendations that the table then displays.
		refreshSupplierList(_supplierList);

		sortSupplier();

		drawEvaluationTable();

		refreshDefaultEvalOpinionCombo();
	}

	/**
	 * Combines a supplier's stored results for a set of steps. With no steps it returns null. With
	 * one step it returns the stored result object itself, or null if the step is not in status
	 * "02" or has no result. With several steps it returns a new object holding the sums: bill
	 * steps of 20 and 15 give 35.
	 */
	private SupplierEvaluationStep getSubScoreSupplierEvaluationStep(Supplier supplier,
			List<SupplierEvaluationStep> supplierEvaluationStepList, List<EvaluationStep> evaluationStepList) {
		SupplierEvaluationStep supplierEvaluationStep = null;
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			if (evaluationStepList.size() > 1) {
				supplierEvaluationStep = new SupplierEvaluationStep();
				supplierEvaluationStep.setSupplierId(supplier.getId());
			}
			for (EvaluationStep evaluationStep : evaluationStepList) {
				if (evaluationStep.getStepStatus() != null
						&& evaluationStep.getStepStatus().equals("02")) {
					for (SupplierEvaluationStep stepResult : supplierEvaluationStepList) {
						if (stepResult.getStepId().equals(evaluationStep.getId())) {
							if (supplierEvaluationStep != null) {
								supplierEvaluationStep.setEvaluationScore(BigDecimalUtils.add(
										supplierEvaluationStep.getEvaluationScore(), stepResult.getEvaluationScore()));
								supplierEvaluationStep.setEvaluationFinalScore(BigDecimalUtils.add(
										supplierEvaluationStep.getEvaluationFinalScore(),
										stepResult.getEvaluationFinalScore()));
							}
							else {
								supplierEvaluationStep = stepResult;
							}
							break;
						}
					}
				}
			}
			return supplierEvaluationStep;
		}
		return supplierEvaluationStep;
	}

	/**
	 * Resets the node flags, the pre-evaluation flag and the header row count so that a repeated
	 * refresh starts from defaults. It also takes the supplier title and scoreRound from the
	 * project and the rule as they stand at this point.
	 */
	private void refreshData() {
		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		hasScoreEvalNode = false;
		hasPriceEvalNode = false;
		hasBillEvalNode = false;
		hasCreditEvalNode = false;
		isCostPerformance = false;

		isPreEvaluation = false;
		fixRowCount = 1;
		scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();
	}

	/**
	 * Index 0 is a blank entry, and 1 and 2 are the templates evaluationOpinionCreater checks for.
	 * With a saved opinion, the text box shows it while the blank entry stays selected, so no
	 * template overwrites it.
	 */
	private void refreshDefaultEvalOpinionCombo() {
		defaultEvalOpinionCombo.add("   ", 0);
		defaultEvalOpinionCombo.add(Messages.Template + "1", 1);
		defaultEvalOpinionCombo.add(Messages.Template + "2", 2);
		if (StringUtils.isEmpty(tenderProjectEntity.getEvaluationOpinion())) {
			defaultEvalOpinionCombo.select(0);
		}
		else {
			defaultEvalOpinionCombo.select(0);
			evaluationOpinion_text.setText(tenderProjectEntity.getEvaluationOpinion());
		}
	}

	/**
	 * Each supplier is first marked assessment "01". When EVALUATION_MIN_SCORE is set, a supplier
	 * with no final score, or one below it, is marked "02" and kept out of the table: with a
	 * minimum of 60, 59.5 is excluded. Excluded results go straight to the submit list.
	 */
	private void refreshSupplierList(List<Supplier> _supplierList) {
		// 低于最低分的供应商不参与推荐
		supplierList1 = new ArrayList<Supplier>();
		BigDecimal evalMinScore = (BigDecimal) evaluationStep.getEvaluationParamByKey(
				"EVALUATION_MIN_SCORE", BigDecimal.class);
		for (Supplier aSupplier : _supplierList) {
			SupplierEvaluationResult supplierEvaluationResult = aSupplier.getSupplierEvaluationResult();
			supplierEvaluationResult.setAccessment("01");
			BigDecimal evaluationFinalScore = aSupplier.getSupplierEvaluationResult() != null
					? aSupplier.getSupplierEvaluationResult().getEvaluationFinalScore() : null;
			if (evalMinScore != null && (evaluationFinalScore == null || evaluationFinalScore.compareTo(evalMinScore) < 0)) {
				supplierEvaluationResult.setAccessment("02");
				supplierEvaluationResultList.add(supplierEvaluationResult);
			}
			else {
				supplierList1.add(aSupplier);
			}
		}
	}

	/**
	 * Counts how many experts gave each rank, skipping rank 0. The TreeMap keeps ranks ascending,
	 * so ranks 1, 1, 2 produce "1×2、2×1".
	 */
	private String getRankExpertCount(List<ExpertEvaluationResult> expertEvaluationResultList) {
		Map<Integer, Integer> map = new TreeMap<Integer, Integer>();
		for (ExpertEvaluationResult expertEvaluationResult : expertEvaluationResultList) {
			int sortNo = expertEvaluationResult.getSortNoIntValue();
			if (sortNo != 0) {
				if (map.containsKey(sortNo)) {
					map.put(sortNo, map.get(sortNo) + 1);
				}
				else {
					map.put(sortNo, 1);
				}
			}
		}

		StringBuilder rankExpertCount = new StringBuilder();
		for (int sortNo : map.keySet()) {
			if (rankExpertCount.length() != 0) {
				rankExpertCount.append("、");
			}
			rankExpertCount.append(String.valueOf(sortNo));
			rankExpertCount.append("×");
			rankExpertCount.append(String.valueOf(map.get(sortNo)));
		}
		return rankExpertCount.toString();
	}

	private void drawEvaluationTable() {
		// With no eligible supplier, no table is created and the content area stays empty.
		if (supplierList1.isEmpty()) {
			return;
		}

		KTable resultKTable = new KTable(recommonedContentComposite, 1073940224);
		resultKTable.setColorLeftBorder(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		resultKTable.setColorTopBorder(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		resultKTable.setColorRightBorder(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Header titles come from the first supplier's factor list and are matched to the other
		// suppliers' lists by position.
		List<RecommonedFactor> recommonedFactorTitleList = supplierRecommonedFactorListMap
				.get(supplierList1.get(0).getId());
		// Counts the content columns. It starts at 2 for the rank and recommend columns (1 when
		// there is no rank column), then adds factor, bill, credit, price score, final score, cost
		// performance and evaluation price columns as each applies. Example: 4 factors, a price
		// step, not pre-evaluation: 2+4+1+1+1 = 9.
		int contentCol = 2;
		if (isQualifiedMethod) {
			contentCol -= 1;
		}
		if (hasScoreEvalNode) {
			contentCol += recommonedFactorTitleList.size();
		}
		if (hasBillEvalNode) {
			contentCol += 1;
		}
		if (hasCreditEvalNode) {
			contentCol += 1;
		}
		if (hasPriceEvalNode) {
			contentCol += 1;
		}

		boolean showFinalScore = false;
		if (hasScoreEvalNode || hasPriceEvalNode || hasBillEvalNode) {
			contentCol += 1;
			showFinalScore = true;
		}
		if (isCostPerformance) {
			contentCol += 1;
		}

		boolean showEvaluationPrice = false;
		if (!isPreEvaluation) {
			contentCol += 1;
			showEvaluationPrice = true;
			// When bill steps exist without price steps, the evaluation price column is dropped
			// again.
			if (hasBillEvalNode && !hasPriceEvalNode) {
				showEvaluationPrice = false;
				contentCol -= 1;
			}
		}

		final CommonKtableCModel commKTableModel = new CommonKtableCModel(resultKTable, fixRowCount, 1,
				supplierList1.size(), contentCol);
		commKTableModel.setColumnMaxWidth(0, 250);

		// 各列的列号，0表示不显示该列
		int scoreStartCol = hasScoreEvalNode ? recommonedFactorTitleList.size() : 0;

		final int evalBillFinalScoreCol = hasBillEvalNode ? ++scoreStartCol : 0;
		final int creditScoreCol = hasCreditEvalNode ? ++scoreStartCol : 0;
		final int evalPriceCol = showEvaluationPrice ? ++scoreStartCol : 0;
		final int evalPriceFinalScoreCol = hasPriceEvalNode ? ++scoreStartCol : 0;
		final int evaluationFinalScore = showFinalScore ? ++scoreStartCol : 0;
		final int costPerformance = isCostPerformance ? ++scoreStartCol : 0;

		// Rank and recommend are always the last two columns. Without a rank column sortNoCol is
		// 0, which matches no content column.
		int sortNoCol = isQualifiedMethod ? 0 : commKTableModel.getColCount() - 2;
		int recommonedCol = commKTableModel.getColCount() - 1;

		// In a two-row header, every single-column title spans both rows; only expert groups use
		// row 1 for sub-titles.
		if (fixRowCount > 1) {
			commKTableModel.addRowSpan(0, 0, fixRowCount);
			if (evalBillFinalScoreCol > 0) {
				commKTableModel.addRowSpan(0, evalBillFinalScoreCol, fixRowCount);
			}
			if (creditScoreCol > 0) {
				commKTableModel.addRowSpan(0, creditScoreCol, fixRowCount);
			}
			if (evalPriceCol > 0) {
				commKTableModel.addRowSpan(0, evalPriceCol, fixRowCount);
			}
			if (evalPriceFinalScoreCol > 0) {
				commKTableModel.addRowSpan(0, evalPriceFinalScoreCol, fixRowCount);
			}
			if (evaluationFinalScore > 0) {
				commKTableModel.addRowSpan(0, evaluationFinalScore, fixRowCount);
			}
			if (costPerformance > 0) {
				commKTableModel.addRowSpan(0, costPerformance, fixRowCount);
			}
			if (sortNoCol > 0) {
				commKTableModel.addRowSpan(0, sortNoCol, fixRowCount);
			}
			if (recommonedCol > 0) {
				commKTableModel.addRowSpan(0, recommonedCol, fixRowCount);
			}

			// Walks the header factors. A factor with a merge width over 1 opens a group spanning
			// its step's columns in row 0. A factor from a different step with no merge width (a
			// single-column step) spans both rows. Factors inside the open group get no span and
			// show expert names in row 1.
			int col = commKTableModel.getFixedColumnCount();
			String curStepId = null;
			for (RecommonedFactor recommonedFactor : recommonedFactorTitleList) {
				if (recommonedFactor.getMergerCount() > 1) {
					curStepId = recommonedFactor.getEvaluationStep().getId();
					commKTableModel.addColSpan(0, col, recommonedFactor.getMergerCount());
				}
				else if (recommonedFactor.getEvaluationStep() != null
						&& (curStepId == null
								|| (curStepId != null
										&& !curStepId
												.equals(recommonedFactor.getEvaluationStep().getId())
										&& recommonedFactor.getMergerCount() == 0))) {
					commKTableModel.addRowSpan(0, col, 2);
				}
				col++;
			}
		}

		// Header cells return titles. Data rows map row minus the header row count to an index
		// into the sorted supplierList1.
		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				if (row < commKTableModel.getFixedHeaderRowCount()) {
					if (col < commKTableModel.getFixedColumnCount()) {
						return supplierName;
					}
					else {
						if (col >= commKTableModel.getFixedColumnCount()
								&& col < commKTableModel.getFixedColumnCount() + recommonedFactorTitleList.size()) {
							RecommonedFactor recommonedFactor = recommonedFactorTitleList
									.get(col - commKTableModel.getFixedColumnCount());
							if (recommonedFactor != null) {
								// Row 0 of a two-row header shows the step name and row 1 the
								// factor name; the column spans set above hide the duplicates.
								if (fixRowCount > 1 && row == 0) {
									return recommonedFactor.getEvaluationStep().getStepName();
								}
								return recommonedFactor.getFactorName();
							}
						}
						else {
							// Every column number tested here is at least 1, so absent columns,
							// numbered 0, never match.
							if (col == evalPriceCol) {
								return Messages.EvaluationPrice + "（" + tenderProjectRuleEntity.getPriceUnitUseDefault()
										+ "）";
							}
							else if (col == evalBillFinalScoreCol) {
								return billStepName;
							}
							else if (col == creditScoreCol) {
								return creditStepName;
							}
							else if (col == evalPriceFinalScoreCol) {
								return Messages.PriceScore;
							}
							else if (col == evaluationFinalScore) {
								return Messages.FinalScore;
							}
							else if (col == costPerformance) {
								return Messages.CostPerformance;
							}
							else if (col == sortNoCol && sortNoCol > 0) {
								return Messages.SortNo;
							}
							else if (col == recommonedCol) {
								// The recommend column's title depends on entryType: choose for 1,
								// shortlist for 2, recommend otherwise.
								if (entryType == 1) {
									return Messages.Recommoned_chose;
								}
								else if (entryType == 2) {
									return Messages.Recommoned_shortlisted;
								}
								else {
									return Messages.Recommoned_recommoned;
								}
							}
						}
					}
					return "";
				}

				Supplier supplier = supplierList1.get(row - commKTableModel.getFixedHeaderRowCount());
				SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
				SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
				if (col < commKTableModel.getFixedColumnCount()) {
					return supplier.getSupplierName();
				}
				else {
					if (col >= commKTableModel.getFixedColumnCount()
							&& col < commKTableModel.getFixedColumnCount() + recommonedFactorTitleList.size()) {
						// A factor cell shows, in order of preference, the expert's final score,
						// then the step result's final score, then the rank-count text, and is
						// blank when none is present.
						List<RecommonedFactor> recommonedFactorList = supplierRecommonedFactorListMap
								.get(supplier.getId());
						RecommonedFactor recommonedFactor = recommonedFactorList
								.get(col - commKTableModel.getFixedColumnCount());
						if (recommonedFactor != null) {
							if (recommonedFactor.getExpertEvaluationResult() != null
									&& recommonedFactor.getExpertEvaluationResult().getEvaluationFinalScore() != null) {
								return NumberFormatUtils.format(
										recommonedFactor.getExpertEvaluationResult().getEvaluationFinalScore(), scoreRound);
							}
							else if (recommonedFactor.getSupplierEvaluationStep() != null
									&& recommonedFactor.getSupplierEvaluationStep().getEvaluationFinalScore() != null) {
								return NumberFormatUtils.format(
										recommonedFactor.getSupplierEvaluationStep().getEvaluationFinalScore(), scoreRound);
							}
							else if (recommonedFactor.getRankExpertCount() != null) {
								return recommonedFactor.getRankExpertCount();
							}
						}
					}
					else {
						if (col == evalBillFinalScoreCol) {
							SupplierEvaluationStep supplierEvaluationStep = supplierEvaluationStepBillResultMap
									.get(supplier.getId());
							if (supplierEvaluationStep != null) {
								return NumberFormatUtils.format(supplierEvaluationStep.getEvaluationFinalScore(), scoreRound);
							}

						}
						else if (col == creditScoreCol) {
							SupplierEvaluationStep supplierEvaluationStep = supplierEvaluationStepCreditResultMap
									.get(supplier.getId());
							if (supplierEvaluationStep != null) {
								return NumberFormatUtils.format(supplierEvaluationStep.getEvaluationFinalScore(), scoreRound);
							}
						}
						else if (col == evalPriceCol) {
							if (supplierOpeningResult != null && supplierOpeningResult.getEvaluationPrice() != null) {
								return supplierOpeningResult
										.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity.getEvalPriceUnit());
							}
						}
						else if (col == evalPriceFinalScoreCol) {
							if (supplierEvaluationResult.getPriceFinalScore() != null) {
								return NumberFormatUtils.format(supplierEvaluationResult.getPriceFinalScore(), scoreRound);
							}
						}
						else if (col == evaluationFinalScore) {
							if (supplierEvaluationResult.getEvaluationFinalScore() != null) {
								return NumberFormatUtils.format(supplierEvaluationResult.getEvaluationFinalScore(), scoreRound);
							}
						}
						else if (col == costPerformance) {
							// Cost performance is the final score divided by the price converted
							// to the rule's price unit, shown to 6 decimals, and blank for a zero
							// or missing price.
							BigDecimal score = supplierEvaluationResult.getEvaluationFinalScore();
							BigDecimal price = supplierOpeningResult.getEvaluationPrice();
							price = MoneyUtils.getMoneyByUnit(price, tenderProjectRuleEntity.getEvalPriceUnit());
							if (score != null && price != null && price.compareTo(BigDecimal.ZERO) != 0) {
								return NumberFormatUtils.format(BigDecimalUtils.div(score, price), 6);
							}
						}
						else if (col == sortNoCol && sortNoCol > 0) {
							// Rank 0 or below shows blank.
							if (supplierEvaluationResult.getSortNo() > 0) {
								return supplierEvaluationResult.getSortNo();
							}
						}
						else if (col == recommonedCol) {
							// With entryType 1 the cell shows the recommendation text; otherwise
							// it returns a Boolean for the checkbox renderer, true only for
							// recommend "01".
							if (entryType == 1) {
								return supplierEvaluationResult.getRecommendCn(tenderProjectEntity.getEnterType());
							}
							else {
								if (supplierEvaluationResult.getRecommend() != null
										&& supplierEvaluationResult.getRecommend().equals("01")) {
									return true;
								}
								return false;
							}
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		// Handles edits in the last column of data rows only. isShowError keeps a second error
		// dialog from opening while one is showing.
		CellEditContentRender editContentRender = new CellEditContentRender() {
			private boolean isShowError = false;

			@Override
			public void receiveContent(int row, int col, Object content) {
				if (row >= commKTableModel.getFixedRowCount()) {
					if (col == commKTableModel.getColumnCount() - 1) {
						if (content == null) {
							return;
						}
						Supplier supplier = supplierList1.get(row - commKTableModel.getFixedHeaderRowCount());
						SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();

						// Limits apply only with a positive recommend count, outside
						// pre-evaluation and not for entryType 2; the checkbox branch uses this
						// flag.
						boolean checkCount = true;
						if (tenderProjectRuleEntity.getRecommendCountNotNull() == 0 || isPreEvaluation
								|| entryType == 2) {
							checkCount = false;
						}

						// Counts the other suppliers' choices, "01" (preferred) and "02"
						// (alternate), stopping early once a limit is passed, and then adds the
						// new value. Example: with a limit of 3 and others holding one "01" and
						// two "02", choosing "02" makes 4 > 3 and is rejected.
						if (entryType == 1) {
							if (content.toString().length() > 0) {
								int choseCount = 0;
								int firstCount = 0;
								for (Supplier _supplier : supplierList1) {
									if (supplier.getId().equals(_supplier.getId())) {
										continue;
									}
									if (_supplier.getSupplierEvaluationResult().getChoiceType() != null
											&& _supplier.getSupplierEvaluationResult().getChoiceType()
													.equals("01")) {
										choseCount += 1;
										firstCount += 1;
										if (firstCount > 1
												|| (tenderProjectRuleEntity.getRecommendCountNotNull() > 0
														&& choseCount > tenderProjectRuleEntity
																.getRecommendCountNotNull())) {
											break;
										}
									}
									else if (_supplier.getSupplierEvaluationResult().getChoiceType() != null
											&& _supplier.getSupplierEvaluationResult().getChoiceType()
													.equals("02")) {
										choseCount += 1;
										if (tenderProjectRuleEntity.getRecommendCountNotNull() > 0
												&& choseCount > tenderProjectRuleEntity
														.getRecommendCountNotNull()) {
											break;
										}
									}
								}
								if (content.toString().equals("01")) {
									firstCount += 1;
									choseCount += 1;
								}
								else if (content.toString().equals("02")) {
									choseCount += 1;
								}
								if (firstCount > 1
										|| (tenderProjectRuleEntity.getRecommendCountNotNull() > 0
												&& choseCount > tenderProjectRuleEntity.getRecommendCountNotNull())) {
									// On rejection, the edited supplier is reset to choice "00"
									// with no recommend value, and the opinion text is not
									// regenerated because of the early return.
									if (!isShowError) {
										isShowError = true;
										if (firstCount > 1) {
											MessageDialog.openError(getShell(), MessageFormat
													.format(Messages.Tips_recommonedPreferredLimit, 1));
										}
										else if (choseCount + 1 > tenderProjectRuleEntity
												.getRecommendCountNotNull()) {
											MessageDialog.openError(getShell(), MessageFormat.format(
													Messages.Tips_recommonedAlternativeLimit, tenderProjectRuleEntity
															.getRecommendCountNotNull() - 1));
										}
										isShowError = false;
										supplierEvaluationResult.setChoiceType("00");
										supplierEvaluationResult.setRecommend(null);
									}
									return;
								}
								// An accepted choice is stored, and recommend becomes "01" for
								// anything other than "00".
								supplierEvaluationResult.setChoiceType(content.toString());
								if ("00".equals(content.toString())) {
									supplierEvaluationResult.setRecommend("00");
								}
								else {
									supplierEvaluationResult.setRecommend("01");
								}
							}
							else {
								supplierEvaluationResult.setChoiceType("00");
								supplierEvaluationResult.setRecommend("00");
							}
						}
						else {
							// A checked box recommends. With a limit, it is refused when the other
							// recommended suppliers plus this one exceed the count: a limit of 2
							// with 2 already recommended gives 3 > 2, and the supplier stays as it
							// was.
							if (content.toString().equals("true")) {
								if (checkCount) {
									int recommonedCount = 0;
									for (Supplier _supplier : supplierList1) {
										if (supplier.getId().equals(_supplier.getId())) {
											continue;
										}
										if (_supplier.getSupplierEvaluationResult().getRecommend() != null
												&& _supplier.getSupplierEvaluationResult().getRecommend()
														.equals("01")) {
											recommonedCount++;
											if (recommonedCount > tenderProjectRuleEntity
													.getRecommendCountNotNull()) {
												break;
											}
										}
									}
									if (recommonedCount + 1 > tenderProjectRuleEntity.getRecommendCountNotNull()) {
										if (!isShowError) {
											isShowError = true;
											if (entryType == 2) {
												MessageDialog.openError(getShell(),
														MessageFormat.format(Messages.Tips_recommonedEntryLimit,
																tenderProjectRuleEntity
																.getRecommendCountNotNull()));
											}
											else {
												MessageDialog.openError(getShell(),
														MessageFormat.format(Messages.Tips_recommonedLimit,
																tenderProjectRuleEntity
																		.getRecommendCountNotNull()));
											}
											isShowError = false;
										}
										return;
									}
								}
								supplierEvaluationResult.setRecommend("01");
							}
							else {
								supplierEvaluationResult.setRecommend("00");
							}
						}
						// 根据推荐结果重新生成评审意见
						evaluationOpinionCreater();
					}
				}
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);

		// The recommend column edits with a combo of preferred "01", alternate "02" and not
		// recommended "00" when entryType is 1, and with a checkbox otherwise. Other cells get no
		// editor.
		CellEditorRender cellEditorRender = new CellEditorRender() {
			@Override
			public Object receiveCellEditor(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()) {
					if (col == commKTableModel.getColumnCount() - 1) {
						if (entryType == 1) {
							KTableCellEditorGCombo combo = new KTableCellEditorGCombo();
							combo.setSingleClickEdit(true);
							combo.addItem(Messages.Recommoned_preferred,
									"01");
							combo.addItem(Messages.Recommoned_alternative,
									"02");
							combo.addItem("不推荐", "00");
							return combo;
						}
						else {
							return new KTableCellEditorCheckbox2();
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);

		// Fixed cells wrap their text. The recommend column uses a wrapping text renderer when
		// entryType is 1 and a checkbox renderer otherwise. Returning null leaves other cells to
		// the model's own renderer.
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				}
				else if (row >= commKTableModel.getFixedRowCount()) {
					if (col == commKTableModel.getColumnCount() - 1) {
						if (entryType == 1) {
							return new TextWrapCellRenderer();
						}
						else {
							return new CheckableCellRenderer();
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellRender(cellRender);

		// Supplier-name cells in data rows are left aligned, the evaluation price column is right
		// aligned, and everything else is centered.
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					if (row >= commKTableModel.getFixedRowCount()) {
						if (col < commKTableModel.getFixedColumnCount()) {
							return 49; // 左对齐、垂直居中
						}
					}
				}
				else if (col == evalPriceCol) {
					return 52; // 右对齐、垂直居中
				}
				return 55; // 水平居中、垂直居中
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		// Called after all render callbacks are set, so the table paints with them from the start.
		resultKTable.setModel(commKTableModel);
	}

	/** 按排序方案排名并设置默认推荐结果 **/
	private void sortSupplier() {
		// 排序方案
		String firstOrder = tenderProjectRuleEntity.getOrderFirst();
		String secondOrder = tenderProjectRuleEntity.getOrderSecond();
		String thirdOrder = tenderProjectRuleEntity.getOrderThird();

		if (!hasScoreEvalNode && !hasBillEvalNode && !hasCreditEvalNode) {
			if (hasPriceEvalNode) {
				if (firstOrder == null || "".equals(firstOrder)) {
					firstOrder = "price_score";
				}
				if (secondOrder == null || "".equals(secondOrder)) {
					secondOrder = "evaluation_price";
				}
			}
			else {
				if (firstOrder == null || "".equals(firstOrder)) {
					firstOrder = "evaluation_price";
				}
			}
		}
		else {
			if (firstOrder == null || "".equals(firstOrder)) {
				firstOrder = "eval_total_score";
			}
			if (secondOrder == null || "".equals(secondOrder)) {
				secondOrder = "evaluation_price";
			}
			if (thirdOrder == null || "".equals(thirdOrder)) {
				thirdOrder = "detail_score";
			}
		}

		// The tip describes only the first key; the second and third keys are not mentioned to the
		// user.
		StringBuilder msg = new StringBuilder();
		if (entryType == 1) {
			if (firstOrder.equals("eval_total_score")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedChoseFormat, Messages.FinalScore,
						Messages.Tips_recommonedHighest));
			}
			else if (firstOrder.equals("price_score")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedChoseFormat, Messages.PriceScore,
						Messages.Tips_recommonedHighest));
			}
			else if (firstOrder.equals("evaluation_price_dec")) {
				msg.append(Messages.EvaluationPrice);
				msg.append(MessageFormat.format(Messages.Tips_recommonedChoseFormat, Messages.EvaluationPrice,
						Messages.Tips_recommonedHighest));
			}
			else if (firstOrder.equals("evaluation_price")) {
				msg.append(Messages.EvaluationPrice);
				msg.append(MessageFormat.format(Messages.Tips_recommonedChoseFormat, Messages.EvaluationPrice,
						Messages.Tips_recommonedLowest));
			}
			else if (firstOrder.equals("cost_performance")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedChoseFormat,
						Messages.CostPerformance + "（" + Messages.FinalScore + "/" + Messages.EvaluationPrice + "）", Messages.Tips_recommonedHighest));
			}
		}
		else if (entryType == 2) {
			msg.append(Messages.Tips_recommonedTypeOfEntry);
		}
		else {
			if (firstOrder.equals("eval_total_score")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedFormat, Messages.FinalScore,
						Messages.Tips_recommonedHighest));
			}
			else if (firstOrder.equals("price_score")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedFormat, Messages.PriceScore,
						Messages.Tips_recommonedHighest));
			}
			else if (firstOrder.equals("evaluation_price_dec")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedFormat, Messages.EvaluationPrice,
						Messages.Tips_recommonedHighest));
			}
			else if (firstOrder.equals("evaluation_price")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedFormat, Messages.EvaluationPrice,
						Messages.Tips_recommonedLowest));
			}
			else if (firstOrder.equals("cost_performance")) {
				msg.append(MessageFormat.format(Messages.Tips_recommonedFormat,
						Messages.CostPerformance + "（" + Messages.FinalScore + "/" + Messages.EvaluationPrice + "）", Messages.Tips_recommonedHighest));
			}
			msg.append(Messages.Tips_recommonedTypeOfRecommoned);
		}
		notLabel.setText(msg.toString());

		// The list is sorted, and each supplier's rank comes from ListSortUtils using the same
		// comparator.
		SupplierSort sortComparator = new SupplierSort(firstOrder, secondOrder, thirdOrder);
		Collections.sort(supplierList1, sortComparator);
		ListSortUtils<Supplier> listSortUtils = new ListSortUtils<Supplier>(supplierList1, sortComparator);
		for (Supplier supplier : supplierList1) {
			int sortNo = listSortUtils.getSortNo(supplier);
			supplier.getSupplierEvaluationResult().setSortNo(sortNo);
			// Every supplier is reset to not recommended, which overwrites earlier choices on each
			// refresh. For entryType 1, rank 1 becomes preferred even with a count of 0, and ranks
			// up to the count become alternates: with a count of 3, ranks 2 and 3 are alternates
			// and rank 4 gets nothing. Other entry types recommend ranks up to the count when it
			// is positive.
			supplier.getSupplierEvaluationResult().setRecommend("00");
			if (entryType == 1) {
				if (sortNo == 1) {
					supplier.getSupplierEvaluationResult().setRecommend("01");
					supplier.getSupplierEvaluationResult().setChoiceType("01");
				}
				else if (sortNo <= tenderProjectRuleEntity.getRecommendCountNotNull()) {
					supplier.getSupplierEvaluationResult().setRecommend("01");
					supplier.getSupplierEvaluationResult().setChoiceType("02");
				}
			}
			else if (entryType == 2) {
				if (tenderProjectRuleEntity.getRecommendCountNotNull() > 0
						&& sortNo <= tenderProjectRuleEntity.getRecommendCountNotNull()) {
					supplier.getSupplierEvaluationResult().setRecommend("01");
				}
			}
			else {
				if (tenderProjectRuleEntity.getRecommendCountNotNull() > 0
						&& sortNo <= tenderProjectRuleEntity.getRecommendCountNotNull()) {
					supplier.getSupplierEvaluationResult().setRecommend("01");
				}
			}
		}
	}

	/** 默认评审意见模版生成 **/
	private void evaluationOpinionCreater() {
		// Walks the suppliers in ranked order and writes a line for each one with recommend "01".
		// The candidate number comes from recommendCount and the rank from sortNo, both written in
		// Chinese numerals. Template 1 writes a list and template 2 a sentence. After the loop,
		// recommendCount - 1 is the number recommended: two recommended suppliers end with
		// "共计推荐2名中标候选人。".
		int recommendCount = 1;
		StringBuffer supplierNameSb = new StringBuffer("");
		for (Supplier supplier : supplierList1) {
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
			if ("01".equals(supplierEvaluationResult.getRecommend())) {
				if (defaultEvalOpinionCombo.getSelectionIndex() == 1) {// 模板一
					if (recommendCount == 1) {
						supplierNameSb.append("经评标委员会评审，推荐中标候选人如下：\r\n");
					}
					supplierNameSb.append("第");
					supplierNameSb.append(NumericChineseUtils.getChinese(recommendCount));
					supplierNameSb.append("中标候选人：");
					supplierNameSb.append(supplier.getSupplierName());
					supplierNameSb.append("，");
					// The amount part is written only when a bid price exists; it shows the
					// evaluation price in the rule's unit and in Chinese capital form.
					if (supplierOpeningResult.getBidPrice() != null) {
						supplierNameSb.append("中标金额为");
						supplierNameSb.append(
								supplierOpeningResult.getEvaluationPriceWithUnit(tenderProjectRuleEntity.getEvalPriceUnit()));
						supplierNameSb.append("（");
						supplierNameSb.append(MoneyUtils
								.amountToChinese(supplierOpeningResult.getEvaluationPrice().doubleValue()));
						supplierNameSb.append("），");
					}
					supplierNameSb.append("排名第");
					supplierNameSb.append(NumericChineseUtils.getChinese(supplierEvaluationResult.getSortNo()));
					supplierNameSb.append("；\r\n");
				}
				else if (defaultEvalOpinionCombo.getSelectionIndex() == 2) {// 模板二
					if (recommendCount == 1) {
						supplierNameSb.append("经评标委员会评审一致推荐");
					}
					supplierNameSb.append(supplier.getSupplierName());
					supplierNameSb.append("为第");
					supplierNameSb.append(NumericChineseUtils.getChinese(recommendCount));
					supplierNameSb.append("中标候选人，");
					if (supplierOpeningResult.getBidPrice() != null) {
						supplierNameSb.append("中标金额为");
						supplierNameSb.append(
								supplierOpeningResult.getEvaluationPriceWithUnit(tenderProjectRuleEntity.getEvalPriceUnit()));
						supplierNameSb.append("（");
						supplierNameSb.append(MoneyUtils
								.amountToChinese(supplierOpeningResult.getEvaluationPrice().doubleValue()));
						supplierNameSb.append("），");
					}

					supplierNameSb.append("排名第");
					supplierNameSb.append(NumericChineseUtils.getChinese(supplierEvaluationResult.getSortNo()));
					supplierNameSb.append("；\r\n");
				}
				recommendCount++;
			}
		}
		supplierNameSb.append("共计推荐");
		supplierNameSb.append((recommendCount - 1));
		supplierNameSb.append("名中标候选人。");
		// With the blank combo entry selected, the saved project opinion is shown instead of
		// generated text.
		if (defaultEvalOpinionCombo.getSelectionIndex() > 0 && recommendCount > 0) {
			evaluationOpinion_text.setText(supplierNameSb.toString());
		}
		else {
			evaluationOpinion_text.setText(ObjectUtils.getObjString(tenderProjectEntity.getEvaluationOpinion()));
		}
	}

	/** 提交推荐评审结果 **/
	public boolean submitRecommonedEvaluationResult() {
		// Counts recommended suppliers and adds every listed supplier's result to the submit list,
		// using contains so that a repeated submit does not add duplicates.
		int recommonedCount = 0;
		for (Supplier supplier : supplierList1) {
			SupplierEvaluationResult supplierEvaluationResult = supplier.getSupplierEvaluationResult();
			if (supplierEvaluationResult.getRecommend() != null
					&& supplierEvaluationResult.getRecommend().equals("01")) {
				recommonedCount += 1;
			}
			if (!supplierEvaluationResultList.contains(supplierEvaluationResult)) {
				supplierEvaluationResultList.add(supplierEvaluationResult);
			}
		}

		// With a positive recommend count at least one recommendation is required. With no count,
		// submitting none needs the user's confirmation.
		if (tenderProjectRuleEntity.getRecommendCountNotNull() > 0) {
			if (recommonedCount == 0) {
				MessageDialog.openInformation(getShell(), Messages.Tips_recommonedAtLeastOne);
				return false;
			}
		}
		else if (recommonedCount == 0) {
			if (!MessageDialog.openConfirm(getShell(), evaluationStep.getStepName(), Messages.Tips_recommonedEmpty,
					new String[] { Messages.Button_confirm, Messages.Button_cancel })) {
				return false;
			}
		}

		// The opinion is copied to the project entity before the service call. A failed call shows
		// a tip and returns false, so the caller can keep the screen open.
		tenderProjectEntity.setEvaluationOpinion(evaluationOpinion_text.getText());
		if (!expertEvaluationStepService.submitRecommonedEvaluationResult(tenderProjectEntity.getId(),
				CURRENT_USER.getId(), evaluationStep, evaluationOpinion_text.getText(), supplierEvaluationResultList)) {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips, Messages.Tips_submitFail);
			return false;
		}
		return true;
	}

	public static void main(String[] arges) {
		BigDecimal aa = new BigDecimal("34.3");
		BigDecimal bb = new BigDecimal("56.5");
		System.out.println(aa.compareTo(bb));
	}
}
