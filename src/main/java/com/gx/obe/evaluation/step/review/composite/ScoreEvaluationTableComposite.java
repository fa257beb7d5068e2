/*
 * Lets the logged-in expert score every supplier against every leaf evaluation factor of one
 * evaluation step, in a KTable whose layout puts either suppliers or factors down the rows.
 * refresh() reads the step parameters and the fixed-band score ranges. It then loads the factor
 * tree and the saved results into two in-memory maps keyed by supplier id, and draws the table.
 * The cell renderers read those maps, and the edit callbacks write into them, recompute totals and
 * ranks, and set resultChanged. Saving (manual or by the auto-save thread), the quick fill and
 * three import paths all work on the same maps. Consistency colours are computed on worker threads
 * and applied through Display.syncExec, and a static initializer checks a license certificate when
 * the class loads.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ScoreItem;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.dialog.InputDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.dialog.ImportHistoryScoreResultDialog;
import com.gx.obe.evaluation.step.dialog.ImportOtherExpertEvaluationResultDialog;
import com.gx.obe.evaluation.step.dialog.ScoreEvaluationDialog;
import com.gx.obe.evaluation.step.inter.IEvaluationTable;
import com.gx.obe.evaluation.step.listener.EvaluationSupplierFactorListener;
import com.gx.obe.evaluation.step.listener.ImportEvaluationResultListener;
import com.gx.obe.evaluation.step.thread.ImportEvaluationBySupplierScoreThread;
import com.gx.obe.http.json.JsonUtil;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.Keys;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.SerializeUtils;
import com.gx.obe.util.utils.SortUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.obe.web.vo.FixedFactorItemVo;
import com.gx.obe.web.vo.FixedFactorSupplierVo;
import com.gx.security.Cert;
import com.gx.security.CertEnum;
import com.gx.security.CertUtil;
import com.gx.security.CertValidator;
import com.gx.security.NowTimeUtils;
import com.gx.security.SecurityRuntimeException;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellMouseRightAdapter;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.editors.KTableCellEditorGCombo;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellBackgroundRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CellTooltipRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.math.BigDecimal;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EMenu;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * The overridden IEvaluationTable methods (refresh, save, checkSubmit, submit, imports, layout
 * switch, font and column sizing) are how outside code drives the panel. refresh must run before
 * any of the others, because they all dereference the maps, the services and the table that
 * refresh sets up.
 */
public class ScoreEvaluationTableComposite extends Composite implements IEvaluationTable {

	/**
	 * 招标项目
	 */
	private TenderProjectEntity tenderProject;
	/**
	 * 评审步骤
	 */
	private EvaluationStep evaluationStep;
	/**
	 * 投标规则
	 */
	private TenderProjectRuleEntity projectRule;

	/**
	 * Loads the icons for the right-click menu items and is released in dispose().
	 */
	private ImageResolver imageResolver = new ImageResolver();

	/**
	 * Supplies the factor tree for the step and, in initFixedFactorInfo, looks up fixed-band
	 * factors by code or by id.
	 */
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	/**
	 * Used to mark the expert's step status on entry, and to save and submit the results; it is
	 * recreated in the constructor.
	 */
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	/**
	 * Created in refresh() rather than here, so the worker threads that query it (consistency
	 * colours, supplier-oriented save) depend on refresh having run first.
	 */
	private EvaluationFactorResultService evaluationFactorResultService;
	/**
	 * Built in the constructor; initEvaluationResult and reSetSortNo read the expert-level totals
	 * and the other experts' sums through it.
	 */
	private ExpertEvaluationResultService expertEvaluationResultService;
	
	/**
	 * Used in this class by initFixedFactorInfo, to find the project's steps of type "21" that
	 * define fixed-band factors.
	 */
	public EvaluationStepService evaluationStepService =new EvaluationStepService();
	
	/**
	 * Created lazily by checkSubmit the first time the objective-factor check needs the number of
	 * experts on the step.
	 */
	private ExpertService expertService;

	public SupplierService supplierService = new SupplierService();

	/**
	 * 评标面板
	 */
	private Composite evaluationComposite;

	/**
	 * Bottom strip with a two-column grid: the factor memo on the left and the bordered opinion
	 * box on the right.
	 */
	private Composite composite_5;
	/**
	 * 评审项目表容器面板
	 */
	private Composite evaluationTableComposite;
	/**
	 * 评审意见文本内容
	 */
	private Composite composite_9;
	/**
	 * 评审意见文本框
	 */
	private Text factor_evaluation_opinion;
	/**
	 * 评标项内容备注
	 */
	private StyledText evaluation_factor_memo;

	/**
	 * Holds only the leaf factors, collected depth-first. The index of a factor in this list is
	 * its body column in the supplier layout, or its body row in the factor layout, offset by the
	 * fixed cells. It is rebuilt by initEvaluationStepFactor and set to null in dispose().
	 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
	/**
	 * The deepest leaf level seen, which becomes the count of header rows (supplier layout) or of
	 * fixed columns (factor layout). For example, if top factors are level 1 and one has leaf
	 * children, the children get level 2 and maxLevel becomes 2.
	 */
	private int maxLevel = 1;

	/**
	 * Supplied by refresh. Its order fixes each supplier's row or column and the "n、" index shown
	 * before the name when bid numbers are not used.
	 */
	private List<Supplier> supplierList;

	/**
	 * 评审结果表
	 */
	private KTable resultKTable;
	/**
	 * Replaced every time a draw method rebuilds the table. Cell coordinates from renderers and
	 * listeners are mapped to suppliers and factors through its fixed row and column counts.
	 */
	private CommonKtableCModel commKTableModel;
	/**
	 * Set by cell selection and right-click. The lock and unlock menu action works on this row,
	 * and header clicks reuse curCol to keep the selection in the current column.
	 */
	private int curRow = 0;
	/**
	 * 当前选择列
	 */
	private int curCol = 0;
	// 是否评标结果变更，true排序需要重新排序
	private boolean resultChanged = true;
	/**
	 * 自动保存分钟时间
	 */
	private int autoSaveMinTime = 0;
	/**
	 * Only one auto-save loop is started per panel; refresh starts a new one only when no previous
	 * thread is still alive.
	 */
	private Thread autoSaveThread;


	private Logger LOG = Logger.getLogger(ScoreEvaluationTableComposite.class);

	/**
	 * Localized bidder label chosen by the project's tender type in refresh().
	 */
	private String supplierName;
	/**
	 * reSetSortNo puts the warning colour here under each supplier id when the supplier's total
	 * drifts past warningRange; the total and final-score cells read it by supplier id.
	 * checkScoreFactorResult writes under factor-result ids instead.
	 */
	private Map<String, Color> contentBackgroundMap = new HashMap<String, Color>();
	/**
	 * Keyed by factor-result id. Imports and the quick fill put importColor here to mark values
	 * the expert did not type, and any later manual change sets the entry back to null so the
	 * default colour returns.
	 */
	private Map<String, Color> contentForegroundMap = new HashMap<String, Color>();

	/**
	 * 导入的内容字体颜色
	 */
	private Color importColor = SWTResourceManager.getColor(SWT.COLOR_BLUE);
	/**
	 * 一致性评审项打分一致时的背景色
	 */
	private Color rightBgColor = SWTResourceManager.getColor(194, 236, 150);

	/**
	 * Shown for objective-factor cells whose scores disagree between experts, and for total cells
	 * that fall outside the warning range.
	 */
	private Color errorBgColor = SWTResourceManager.getColor(255, 153, 153);

	/**
	 * 供应商评标项评分结果
	 * key:supplierId，value:{factorId:评分结果}
	 */
	private Map<String, Map<String, EvaluationFactorResult>> supplierEvaluationFactorResultMap;
	/**
	 * 专家评标結果
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	/**
	 * The expert whose scores are loaded and saved. Every result created here is stamped with this
	 * user's id, and the consistency check skips this user's stored rows.
	 */
	private AuthUser curUser;

	/**
	 * Receives cell clicks and menu actions such as opening local files, releasing cached bid
	 * files and changing the cache size. The right-click menu calls it without a null check.
	 */
	private EvaluationSupplierFactorListener evaluationSupplierFactorListener;
	/**
	 * 是否弹出错误数据对话框中
	 */
	private boolean isShowError = false;
	/**
	 * 单元格编辑是否处理完成
	 */
	private boolean finishEdit = true;
	/**
	 * 当前评审步骤权重
	 */
	private BigDecimal evaluationStepWeight;

	/**
	 * setTableFontSize stores it; the renderers use it for fixed cells and use one point larger
	 * for score cells.
	 */
	private int fontSize = 9;

	/**
	 * Decimal places for per-supplier totals and final totals, taken from the project rule; single
	 * entries are rounded with expertScoreRound instead.
	 */
	private int scoreRound = 2;
	/***
	 * 单位有效数字（四舍五入小数位数）
	 */
	private int expertScoreRound = 2;
	/**
	 * 序号是否为投标人序号，默认index为序号
	 */
	private boolean indexIsBidNumber = false;
	/**
	 * 是否从上级项目导入评审结果
	 */
	private boolean evaluationBySupplier = false;
	/**
	 * 后台导入线程
	 */
	private ImportEvaluationBySupplierScoreThread ImportEvaluationBySupplierScoreThread;
	/**
	 * Stored as a fraction. A PARAM_WARNING_RANGE of 20 becomes 0.2 in refresh, and null (from
	 * zero or a negative value) switches the deviation warning off and skips the extra service
	 * query in reSetSortNo.
	 */
	BigDecimal warningRange = null;

	/**
	 * Header and factor names are cut to this many characters. A value of -1 (set from the menu
	 * when the input is not a number) shows full names, and the menu never sets a value below 5.
	 */
	private int maxFactorNameLength = 10;

	/**
	 * 为null表示不允许空值录入，“\”表示以该符号录入并显示0分
	 */
	private String emptyScoreContent = null;

	/**
	 * 固定项的设置的供应商评标项评分范围,key:supplierId+factorId
	 */
	private Map<String, FixedFactorItemVo> supplierFactorScoreRangeMap = new HashMap<String, FixedFactorItemVo>();

	/**
	 * 固定项的Id,key:factorId
	 */
	private Map<String, String> fixedFactorMap = new HashMap<String, String>();

	/**
	 * From CHECK_SAME_EVALUATION; when false, refreshObjectiveBackgroundMap skips the cross-expert
	 * query, so no consistency colours are computed.
	 */
	private boolean sameScoreCheck = true;

	/**
	 * 一致性评审项背景色，key:[supplierId, factorId]
	 */
	private final Map<Keys, Color> objectiveBackgroundMap = new HashMap<Keys, Color>();

	/**
	 * Builds a fixed layout: the table container that fills the panel, a separator, then the memo
	 * and opinion strip. The table itself is created later by the draw methods, so table-dependent
	 * methods need refresh first.
	 */
	public ScoreEvaluationTableComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		// White, zero-spacing column that stacks the table area above the separator and the memo
		// strip.
		evaluationComposite = new Composite(this, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);

		// FillLayout makes the single KTable that the draw methods create here fill all the space;
		// switching layouts disposes that table and creates a new one in this same parent.
		evaluationTableComposite = new Composite(evaluationComposite, SWT.NONE);
		evaluationTableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		evaluationTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		ESepator factor_sep = new ESepator(evaluationComposite, SWT.NONE);
		factor_sep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		factor_sep.setBackground(ColorConstants.SEP_LIGHT_COLOR);

		composite_5 = new Composite(evaluationComposite, SWT.NONE);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_5 = new GridLayout(2, false);
		gl_composite_5.marginHeight = 1;
		gl_composite_5.marginWidth = 1;
		gl_composite_5.verticalSpacing = 0;
		gl_composite_5.horizontalSpacing = 0;
		composite_5.setLayout(gl_composite_5);
		composite_5.setBackgroundMode(SWT.INHERIT_FORCE);

		// Read-only-looking memo area filled by resultClickEventAction with the score range,
		// weight, factor name and explanation, styled with StyleRanges.
		evaluation_factor_memo = new StyledText(composite_5, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		evaluation_factor_memo.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		evaluation_factor_memo.setText("");
		GridData gd_evaluation_factor_memo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_evaluation_factor_memo.heightHint = 58;
		gd_evaluation_factor_memo.widthHint = 500;
		evaluation_factor_memo.setLayoutData(gd_evaluation_factor_memo);

		/* 右侧面板 */
		composite_9 = new Composite(composite_5, SWT.BORDER);
		composite_9.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
		GridLayout gl_composite_9 = new GridLayout(1, false);
		gl_composite_9.marginWidth = 0;
		gl_composite_9.verticalSpacing = 0;
		gl_composite_9.horizontalSpacing = 0;
		gl_composite_9.marginHeight = 0;
		composite_9.setLayout(gl_composite_9);

		// Opinion box for the selected cell. Its text goes back into the EvaluationFactorResult
		// stored in its data slot when focus leaves it, not on each keystroke.
		factor_evaluation_opinion = new Text(composite_9, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		factor_evaluation_opinion.addFocusListener(new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				// Writes the trimmed text to whichever result showFactorEvaluationOpinion last
				// attached; clicking another cell moves focus, so the previous cell's opinion is
				// stored first.
				setFactorEvaluationOpinion();
			}

			@Override
			public void focusGained(FocusEvent e) {

			}
		});
		factor_evaluation_opinion.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Opinions longer than 500 characters cannot be typed into the box.
		factor_evaluation_opinion.setTextLimit(500);
		factor_evaluation_opinion.setText("");
		GridData gd_evaluationOpinionText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_evaluationOpinionText.heightHint = 24;
		gd_evaluationOpinionText.widthHint = 200;
		factor_evaluation_opinion.setLayoutData(gd_evaluationOpinionText);
		// When the box is empty, draws an icon and a prompt over it as a placeholder; typed text
		// hides it because the check runs on each paint.
		factor_evaluation_opinion.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (factor_evaluation_opinion.getText().trim().length() == 0) {
					Image image = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/edit_input.png");
					e.gc.setForeground(SWTResourceManager.getColor(80, 80, 80));

					e.gc.drawText(Messages.Tips_enterOpinioForCurFactor, image.getBounds().width + 3, 1);

					e.gc.drawImage(image, 1, 1);

				}
			}
		});

		expertEvaluationStepService = new ExpertEvaluationStepService();
		// Created here because refresh and initEvaluationResult call it before anything else
		// would.
		expertEvaluationResultService = new ExpertEvaluationResultService();

	}

	/**
	 * The order matters. Context and parameters are stored first. initFixedFactorInfo runs before
	 * initEvaluationResult, because loading validates saved scores against the band ranges. The
	 * table is drawn only after the maps exist, and the auto-save and import threads start last,
	 * so they see filled maps.
	 */
	@Override
	public void refresh(TenderProjectEntity tenderProject, TenderProjectRuleEntity projectRule, AuthUser user,
			EvaluationStep evaluationStep, List<Supplier> supplierList,
			EvaluationSupplierFactorListener evaluationSupplierFactorListener) {
		this.tenderProject = tenderProject;
		this.projectRule = projectRule;
		this.curUser = user;
		this.evaluationStep = evaluationStep;
		this.supplierList = supplierList;
		this.evaluationSupplierFactorListener = evaluationSupplierFactorListener;

		// A fresh service per refresh; the background consistency query and the supplier-oriented
		// save use it.
		this.evaluationFactorResultService = new EvaluationFactorResultService();
		// The parameter is a percentage. It is divided by 100 so reSetSortNo can compare it with a
		// relative deviation, e.g. 15 becomes 0.15.
		warningRange = evaluationStep.getEvaluationParamByKey("PARAM_WARNING_RANGE", BigDecimal.class,
				BigDecimal.ZERO);
		if (warningRange != null && warningRange.compareTo(BigDecimal.ZERO) > 0) {
			warningRange = BigDecimalUtils.div(warningRange, new BigDecimal(100));
		} else {
			warningRange = null;
		}
		// Picks the bidder wording that matches the tender type of the project.
		this.supplierName = I18N.getString("supplierName", tenderProject.getTenderType());// "投标人"
		// Forces the first save after entering the step to write, even if nothing is edited.
		this.resultChanged = true;
		this.curRow = 0;
		this.curCol = 0;
		// Records on the server log that the current user entered this step.
		ActionLogUtils.addServerLog(tenderProject.getId(), "进入" + evaluationStep.getStepName(), Constants.USER.getUserName());
		// 设置为评标中
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProject.getId(), evaluationStep,
				curUser.getId());

		// "01" asks for bid numbers before supplier names. initEvaluationResult turns this back
		// off if any supplier lacks a bid number.
		indexIsBidNumber = "01".equals(
				evaluationStep.getEvaluationParamByKey("PARAM_INDEX_IS_BIDNUMBER"));

		// Totals use the project rule's rounding, and single entries use the step's
		// EXPERT_SCORE_ROUND, which defaults to 2.
		scoreRound = projectRule.getScoreRoundIntVal();
		expertScoreRound = evaluationStep.getEvaluationParamByKey("EXPERT_SCORE_ROUND", Integer.class,
				2);
		// When empty entries are allowed, a single backslash is shown for zero scores and typing
		// it stores 0. The field is only set here, never reset within refresh.
		Boolean allowEmptyObj = evaluationStep.getEvaluationParamByKey("PARAM_EVALUATION_EMPTY",
				Boolean.class, false);
		if (allowEmptyObj) {
			this.emptyScoreContent = "\\";
		}
		// Must precede initEvaluationResult, which reads fixedFactorMap and
		// supplierFactorScoreRangeMap to clear saved scores that fall outside a band.
		initFixedFactorInfo();
		initEvaluationResult();
		// Constants.FACTOR_IS_HORIZONTAL is a static flag, so the chosen orientation is shared
		// through Constants rather than kept per panel.
		if (Constants.FACTOR_IS_HORIZONTAL) {
			drawLeftFactorEvaluationTable();
		} else {
			drawLeftSupplierEvaluationTable();
		}
		// 自动保存时间
		autoSaveMinTime = projectRule.getAutoSaveTimeNotNull();
		if (autoSaveMinTime > 0 && (autoSaveThread == null || !autoSaveThread.isAlive())) {
			autoSaveThread = new Thread(autoSave);
			autoSaveThread.start();
		}
		// Read after the table is drawn but before the consistency refresh at the end, which is
		// the first place it is used.
		sameScoreCheck = evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION", Boolean.class,
				true);
		Boolean evaluationBySupplierObj = evaluationStep
				.getEvaluationParamByKey("PARAM_EVALUATION_BY_SUPPLIER", Boolean.class, false);
		// Scores from a parent project are imported only when the project has a parent and the
		// step enables PARAM_EVALUATION_BY_SUPPLIER.
		if (tenderProject.getParentId() != null && evaluationBySupplierObj) {
			evaluationBySupplier = true;
		} else {
			evaluationBySupplier = false;
		}

		if (evaluationBySupplier) {
			// The listener is built with ignoreExist true, so this background import only fills
			// factors the expert has not scored yet.
			ImportEvaluationBySupplierScoreThread = new ImportEvaluationBySupplierScoreThread(tenderProject,
					supplierList, evaluationFactorList, curUser, createImportEvaluationResultListener(true));
			ImportEvaluationBySupplierScoreThread.start();

		}
		// Runs last, so the colour query sees the freshly loaded in-memory scores and objective
		// factor ids.
		refreshObjectiveBackgroundMap();
	}

	/**
	 * 一致性评审项背景色刷新
	 */
	private void refreshObjectiveBackgroundMap() {
		// Runs only if the step has objective factors and the same-score check is on. A worker
		// thread loads every expert's stored results for the step and groups them by [supplierId,
		// factorId]. For each group it compares the other experts' scores, skipping nulls, and
		// then this expert's in-memory score. Example: others 5 and 5 with mine 4 gives
		// errorBgColor; others 5 and 5 with mine empty, or with no other scores at all, gives
		// rightBgColor.
		if (objectiveFactorIdMap.size() > 0 && sameScoreCheck) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The null third argument asks for results of all users, which is why the
					// current user's rows are filtered out in the loop below.
					List<EvaluationFactorResult> evaluationFactorResultList = evaluationFactorResultService
							.getEvaluationFactorResultList(tenderProject.getId(), evaluationStep.getId(), null);
					Map<Keys, List<EvaluationFactorResult>> evaluationFactorResultListMap = CollectionUtils
							.toArrayListHashMap(evaluationFactorResultList,
									new CollectionUtils.NewMap<Keys, EvaluationFactorResult>() {
										@Override
										public Keys getKey(EvaluationFactorResult t) {
											return new Keys(new Object[] { t.getSupplierId(), t.getFactorId() });
										}
									}, new HashMap<Keys, List<EvaluationFactorResult>>());
					// The map is replaced on the UI thread only after the query has returned, so the
					// old colours stay visible while the service call is running.
					final Map<Keys, Color> newBackgroundMap = new HashMap<Keys, Color>();
					for (Keys key : evaluationFactorResultListMap.keySet()) {
						List<EvaluationFactorResult> factorResultList = evaluationFactorResultListMap.get(key);
						boolean isEqual = true;
						BigDecimal evaluationScore = null;
						for (EvaluationFactorResult evaluationFactorResult : factorResultList) {
							// The current expert's stored row is ignored because it may be older
							// than the in-memory value, which is compared separately afterwards.
							if (!curUser.getId().equals(evaluationFactorResult.getUserId())) {//忽略当前专家打分
								BigDecimal score = evaluationFactorResult.getEvaluationScore();
								if (evaluationScore == null) {
									evaluationScore = score;
								} else {
									// A null score from another expert neither sets nor breaks
									// agreement; only two differing non-null scores mark the group
									// unequal.
									if (score != null && evaluationScore.compareTo(score) != 0) {
										isEqual = false;
										break;
									}
								}
							}
						}
						// The in-memory comparison runs only when the other experts agree and at
						// least one of them has scored; an empty own score leaves the colour
						// green.
						if (isEqual && evaluationScore != null) {
							Map<String, EvaluationFactorResult> evaluationFactorResultMap = supplierEvaluationFactorResultMap
									.get(key.get(0));
							if (evaluationFactorResultMap != null) {
								EvaluationFactorResult supplierEvaluationFactorResult = evaluationFactorResultMap
										.get(key.get(1));
								if (supplierEvaluationFactorResult != null) {
									BigDecimal supplierEvaluationScore = supplierEvaluationFactorResult
											.getEvaluationScore();
									if (supplierEvaluationScore != null
											&& evaluationScore.compareTo(supplierEvaluationScore) != 0) {
										isEqual = false;
									}
								}
							}
						}
						// Groups for non-objective factors also get a colour here, but the
						// background renderers look the map up only for factors marked "01".
						newBackgroundMap.put(key, isEqual ? rightBgColor : errorBgColor);
					}
					// syncExec blocks this worker until the UI thread has swapped the map and
					// redrawn. The table is re-checked there because it may have been disposed
					// while the query ran.
					if (!Display.getDefault().isDisposed()) {
						Display.getDefault().syncExec(new Runnable() {

							@Override
							public void run() {
								objectiveBackgroundMap.clear();
								objectiveBackgroundMap.putAll(newBackgroundMap);
								if (resultKTable != null && !resultKTable.isDisposed()) {
									resultKTable.redraw();
								}

							}
						});
					}
				}
			}).start();
		}
		// Immediate redraw with whatever colours are current; the worker redraws again once the
		// new map is in place.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.redraw();
		}
	}

	/**
	 * Only shrinking resets every row to 25 px, because the renderers can grow rows but heights
	 * set for a larger font would otherwise remain; enlarging leaves heights to the renderers.
	 */
	@Override
	public void setTableFontSize(int fontSize) {
		if (this.fontSize > fontSize) {
			// 缩小时，调整表格行高
			for (int row = 0; row < commKTableModel.getRowCount(); row++) {
				commKTableModel.setRowHeight(row, 25);
			}
		}
		this.fontSize = fontSize;
		resultKTable.redraw();
	}

	/**
	 * 初始化评审项
	 */
	private void initEvaluationStepFactor() {
		// Clears the objective-factor ids and the leaf list before reloading, so repeated
		// refreshes never duplicate columns. maxLevel is also reset to 1 before the recursion
		// raises it.
		objectiveFactorIdMap.clear();
		evaluationFactorList.clear();
		maxLevel = 1;
		evaluationStepWeight = evaluationStep.getWeight();
		// Returns only the top-level factors for this expert; their children are walked by
		// initAddChildEvaluationFactor.
		List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService
				.getExpertEvaluationStepFactorTreeList(tenderProject.getId(), evaluationStep, curUser.getId());
		if (evaluationTopFactorList != null && evaluationTopFactorList.size() > 0) {
			for (EvaluationFactor topFactor : evaluationTopFactorList) {
				initAddChildEvaluationFactor(topFactor);
			}
		}
	}

	/**
	 * 递归收集末级评审项，并计算最大层级
	 * 
	 * @param evalFactor
	 */
	private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
		// Depth-first walk. Each child's level is set to its parent's level plus one before
		// descending, so levels are recomputed rather than trusted. Only leaves are added to
		// evaluationFactorList, in tree order, and leaves whose objective flag is "01" are also
		// recorded in objectiveFactorIdMap.
		if (evalFactor.getChildFactorList() != null && evalFactor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : evalFactor.getChildFactorList()) {
				childFactor.setLevel(evalFactor.getLevel() + 1);
				initAddChildEvaluationFactor(childFactor);
			}
		} else {
			maxLevel = Math.max(maxLevel, evalFactor.getLevel());
			evaluationFactorList.add(evalFactor);
			if ("01".equals(evalFactor.getObjective())) {
				objectiveFactorIdMap.put(evalFactor.getId(), "01");
			}
		}
	}

	@Override
	public void closeCellEditor() {
		// Null check only; unlike most methods, this one may be called before refresh has created
		// the table.
		if (resultKTable != null) {
			resultKTable.closeCellEditor();
		}
	}

	@Override
	public void switchCoordinateAction() {
		// Disposes the current table and flips the shared static orientation flag before
		// redrawing, so the next refresh on any panel also uses the new orientation.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		Constants.FACTOR_IS_HORIZONTAL = !Constants.FACTOR_IS_HORIZONTAL;

		if (Constants.FACTOR_IS_HORIZONTAL) {
			drawLeftFactorEvaluationTable();
		} else {
			drawLeftSupplierEvaluationTable();
		}
		// Relayout is needed because the new KTable is a new child of the container.
		evaluationTableComposite.layout();

	}

	/**
	 * 评审表某个格触发单击事件
	 * 
	 * @param supplier
	 * @param evaluationFactor
	 * @param evalFactorResult
	 */
	private void resultClickEventAction(final Supplier supplier, final EvaluationFactor evaluationFactor,
			EvaluationFactorResult evalFactorResult) {
		// 设置备注及更新右侧面板备注
		if (evaluationFactor != null) {
			// Builds one text whose character offsets drive the StyleRanges below. The text is the
			// score range (fixed band or factor min-max), an optional weight, three spaces, the
			// factor name, and then on a new line the explanation if there is one.
			StringBuilder evaluationFactorMemo = new StringBuilder();

			// For fixed-band factors the range comes from this supplier's assigned band, e.g. a
			// band named A with min 60 inclusive and max 80 exclusive reads "…：A[60-80)…".
			if (fixedFactorMap.get(evaluationFactor.getId()) != null) {
				FixedFactorItemVo fixedFactorItemVo = supplierFactorScoreRangeMap
						.get(String.valueOf(supplier.getId()) + evaluationFactor.getId());
				if (fixedFactorItemVo == null) {
					//模板加载到项目未将供应商与评审项的关联的情况下自动重新加载
					initFixedFactorInfo();
					fixedFactorItemVo = supplierFactorScoreRangeMap
							.get(String.valueOf(supplier.getId()) + evaluationFactor.getId());
				}
				if (fixedFactorItemVo != null && fixedFactorItemVo.getFactorMinScore() != null
						&& fixedFactorItemVo.getFactorMaxScore() != null) {
					//设置了定档的评审项
					evaluationFactorMemo.append(Messages.ScoreRange)
							.append("：")
							.append(fixedFactorItemVo.getName())
							.append(fixedFactorItemVo.isIncludeFactorMinScore() ? "[" : "(")
							.append(NumberFormatUtils.format(fixedFactorItemVo.getFactorMinScore()))
							.append("-")
							.append(NumberFormatUtils.format(fixedFactorItemVo.getFactorMaxScore()))
							.append(fixedFactorItemVo.isIncludeFactorMaxScore() ? "]" : ")").append(Messages.Points);

				} else {
					//当前评审项已设置为设置为定档评审项但未定档
					evaluationFactorMemo.append(Messages.ScoreRange).append("：[未定档]");
				}

			} else {
				// Plain factors always show inclusive brackets, matching the inclusive min/max
				// check used when scores are entered.
				evaluationFactorMemo.append(Messages.ScoreRange).append("：[")
						.append(NumberFormatUtils.format(evaluationFactor.getFactorMinScore())).append("-")
						.append(NumberFormatUtils.format(evaluationFactor.getFactorMaxScore()))
						.append(Messages.Points + "]");
			}
			// The weight is rounded to 2 places and shown as a percentage after the range, so it
			// falls inside the green sr0 span computed next.
			if (evaluationFactor.getFactorWeight() != null) {
				evaluationFactorMemo.append("(").append(Messages.Weight)//权重
					.append(BigDecimalUtils.round(evaluationFactor.getFactorWeight(), 2).toString())
				.append("%)");
			}
			StyleRange sr0 = new StyleRange();
			// The +1 skips the full-width colon appended after the ScoreRange title, so the green
			// bold span starts at the range value and runs to the end of the text built so far.
			sr0.start = Messages.ScoreRange.length() + 1;
			sr0.length = evaluationFactorMemo.length() - (Messages.ScoreRange.length() + 1);
			sr0.foreground = SWTResourceManager.getColor(77, 163, 19);//green
			sr0.fontStyle = SWT.BOLD;
			evaluationFactorMemo.append("   ");//3个空格
			// The offset is taken before the factor title is appended, so the blue title range and
			// the dark name range line up with the text appended on the next lines.
			int startCol=evaluationFactorMemo.length();
			StyleRange sr = getTitleStyleRange(startCol,Messages.EvalFactor.length()+1);//评审项
			StyleRange sr00 = new StyleRange();
			sr00.start = startCol + Messages.EvalFactor.length() + 1;
			sr00.length = evaluationFactor.getFactorName().length();
			sr00.foreground = SWTResourceManager.getColor(20, 20, 20);
			sr00.fontStyle = SWT.NORMAL;
			evaluationFactorMemo.append(Messages.EvalFactor + "：")
					.append(evaluationFactor.getFactorName());
			StyleRange sr2 = null;
			StyleRange sr3 = null;
			if (evaluationFactor.getMemo() != null && evaluationFactor.getMemo().length() > 0) {
				// The CRLF adds two characters, which is why startCol is read again afterwards
				// rather than computed from the earlier offset.
				evaluationFactorMemo.append("\r\n");
				startCol=evaluationFactorMemo.length();
				//评审说明
				sr2 = getTitleStyleRange(startCol,Messages.EvalExplain.length()+1);
				evaluationFactorMemo.append(Messages.EvalExplain + "：")
						.append(evaluationFactor.getMemo());
				sr3 = new StyleRange();
				sr3.start = startCol + Messages.EvalExplain.length() + 1;
				sr3.length = evaluationFactor.getMemo().length();
				sr3.foreground = SWTResourceManager.getColor(100, 100, 100);
				sr3.fontStyle = SWT.NORMAL;
			}

			// setText must come before the setStyleRange calls, because StyledText ranges must lie
			// inside the current text; later calls recolour any part they overlap.
			evaluation_factor_memo.setText(evaluationFactorMemo.toString());
			evaluation_factor_memo.setStyleRange(getTitleStyleRange(0,Messages.EvalExplain.length()+1));
			evaluation_factor_memo.setStyleRange(sr0);
			evaluation_factor_memo.setStyleRange(sr);
			evaluation_factor_memo.setStyleRange(sr00);
			if (sr2 != null) {
				evaluation_factor_memo.setStyleRange(sr2);
				evaluation_factor_memo.setStyleRange(sr3);
			}

		}
		/* 显示评标意见、情况说明 */

		if (evalFactorResult != null) {
			showFactorEvaluationOpinion(evalFactorResult);
			factor_evaluation_opinion.setEnabled(true);
		} else {
			factor_evaluation_opinion.setEnabled(false);
		}

		// 通知外部监听当前选中的投标人及评审项
		if (evaluationSupplierFactorListener != null && supplier != null) {

			// The expert's result for the supplier is looked up by id; in header-only clicks where
			// supplier is null the listener is not called.
			evaluationSupplierFactorListener.clickSupplierFactor(supplier, evaluationFactor,
					expertEvaluationResultMap.get(supplier.getId()));

		}

	}

	/**
	 * 返回标题样式（标题字体为蓝色，加粗）
	 * 
	 * @return
	 */
	private StyleRange getTitleStyleRange(int start, int length) {
		// Blue bold range used for the "title：" labels in the memo; the length passed in includes
		// the colon.
		StyleRange sr = new StyleRange();
		sr.start = start;
		sr.length = length;
		sr.foreground = SWTResourceManager.getColor(SWT.COLOR_BLUE);
		sr.fontStyle = SWT.BOLD;
		return sr;
	}

	/**
	 * 评审表某个格触发右键事件
	 * 
	 * @param supplier
	 * @param evaluationFactor
	 * @param expertEvaluationResult
	 * @param evalFactorResult
	 */
	private void resultMouseRightClickEventAction(final Supplier supplier, final EvaluationFactor evaluationFactor,
			final ExpertEvaluationResult expertEvaluationResult, final EvaluationFactorResult evalFactorResult) {
		/* 评标项条数较多时，可方便查看 */
		EMenu gmenu = new EMenu(getShell());
		// 锁定选中的这条数据
		if (curRow >= commKTableModel.getFixedRowCount()) {
			// Offered only on body rows, and enabled only when a supplier is known. The click
			// toggles the lock on curRow and then resizes that row; locked rows are shown with a
			// marker by the content renderer.
			gmenu.addMenuItem(resultKTable.isLockedRow(curRow) ? Messages.Button_unlockRow : Messages.Button_lockRow,
					imageResolver.loadImage("com.gx.obe.common.icons", "icons/my-account.png"), supplier != null,
					new EMenu.ClickListener() {
						@Override
						public void click() {
							if (resultKTable.isLockedRow(curRow)) {
								resultKTable.releaseLockRow(curRow);
							} else {
								resultKTable.addLockedRow(curRow);
							}

							resultKTable.refreshRowResize(curRow);

						}

					});
		}
		if (supplier != null) {
			// Enabled only when the clicked cell maps to a supplier; the call is handed to the
			// outside listener.
			gmenu.addMenuItem(Messages.Button_viewLocalFiles,//查看本地文件夹内容
					imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/location.png"), supplier != null,
					new EMenu.ClickListener() {
						@Override
						public void click() {
							evaluationSupplierFactorListener.openLocalFile(tenderProject, supplier);

						}

					});
			gmenu.addMenuItem(Messages.Button_releaseBidFileCache,//释放投标文件缓存
					imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/clear.png"), true,
					new EMenu.ClickListener() {
						@Override
						public void click() {
							evaluationSupplierFactorListener.releaseResource(supplier);

						}

					});

		}
		gmenu.addMenuItem(Messages.Button_setBidFileLoadCache,//设置投标文件缓存数量
				imageResolver.loadImage("com.gx.obe.common.icons", "icons/btn/blue/config.png"), true,
				new EMenu.ClickListener() {
					@Override
					public void click() {
						evaluationSupplierFactorListener.configLoadFileCacheCount();

					}

				});
		if (evalFactorResult != null) {
			// Shown only for a concrete result cell and enabled when a factor is known. The
			// dialog's callback refreshes the opinion box and the clicked cell. After open()
			// returns, the supplier totals and ranks are recomputed from whatever the dialog left
			// in the result.
			gmenu.addMenuItem(Messages.Button_enterDetailedEvaluationPanel,//进入详细评审面板
					imageResolver.loadImage("com.gx.obe.common.icons", "icons/edit_input.png"), evaluationFactor != null,
					new EMenu.ClickListener() {
						@Override
						public void click() {
							ScoreEvaluationDialog dialog = new ScoreEvaluationDialog(getShell(), tenderProject, supplier,
									evaluationFactor, expertEvaluationResult, evalFactorResult, new CallBack() {
										@Override
										public void callBack() {
											showFactorEvaluationOpinion(evalFactorResult);
											resultKTable.redraw(curCol, curRow, 1, 1);
										}
									});
							// Any open cell editor is closed first, before the dialog opens over
							// the table.
							resultKTable.closeCellEditor();// 关闭已编辑的单元格内容
							dialog.open();

							reSetTotalScoreAndSore(evaluationFactor, evalFactorResult, expertEvaluationResult, supplier);
						}

					});
		}
		gmenu.addSeparator();
		gmenu.addMenuItem(Messages.Button_setMaxFactorNameLength,null, true,//设置最大评审项名称长度
				new EMenu.ClickListener() {
					@Override
					public void click() {
						// The input is parsed as an int. Values below 5 become 5 (e.g. "3" gives
						// 5), and any non-number, including an empty or cancelled input, sets -1,
						// which shows full names. Either way the finally block redraws the table
						// in the current orientation so the headers are cut again.
						InputDialog dialog = new InputDialog(getShell(),//请输入最大评审项名称长度
								Messages.Button_setMaxFactorNameLength,
								maxFactorNameLength > 0 ? String.valueOf(maxFactorNameLength) : "");
						dialog.open();
						String pageSizeStr = dialog.getInputValue();
						try {
							int length = Integer.parseInt(pageSizeStr);
							maxFactorNameLength = Math.max(5, length);
						} catch (NumberFormatException e) {
							//取消自动调整大小
							maxFactorNameLength = -1;
						} finally {
							if (Constants.FACTOR_IS_HORIZONTAL) {
								drawLeftFactorEvaluationTable();
							} else {
								drawLeftSupplierEvaluationTable();
							}

						}

					}

				});
		gmenu.addMenuItem(Messages.Button_enlargeColumnWidth,//增大列宽
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/enlarge_width.png"), true,
				new EMenu.ClickListener() {
					@Override
					public void click() {
						// Header rows go back to 25 px before fillColumnWidth spreads the columns,
						// so the heights of wrapped headers start from the same base.
						for (int i = 0; i < commKTableModel.getFixedRowCount(); i++) {
							commKTableModel.setRowHeight(i, 25);
						}
						resultKTable.fillColumnWidth();

					}

				});
		gmenu.addMenuItem(Messages.Button_reducedColumnWidth,//缩小列宽
				ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/reduce_width.png"), true,
				new EMenu.ClickListener() {
					@Override
					public void click() {
						// Sets every body column to 110 px and then lets the table recompute
						// widths.
						resizeColumn(110);

					}
				});

		gmenu.open();
	}

	/**
	 * 重新设置评审总分和排序号
	 * 
	 * @param evaluationFactor
	 * @param evalFactorResult
	 * @param expertEvaluationResult
	 * @param supplier
	 * 
	 */
	private void reSetTotalScoreAndSore(final EvaluationFactor evaluationFactor,
			final EvaluationFactorResult evalFactorResult, final ExpertEvaluationResult expertEvaluationResult,
			final Supplier supplier) {
		// Called after the detailed-score dialog. It sums all factor results of the supplier,
		// skipping nulls, into the raw and final totals and rounds them to scoreRound. It then
		// rebuilds the ranking from the whole expert map and refreshes the consistency colours,
		// since the dialog may have changed an objective factor.
		Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap
				.get(supplier.getId());
		resultChanged = true;

		// Clearing the entry removes any import highlight from the cell the dialog edited.
		contentForegroundMap.put(evalFactorResult.getId(), null);
		BigDecimal totalEvaluationScore = null;
		BigDecimal totalEvaluationFinalScore = null;
		for (Map.Entry<String, EvaluationFactorResult> factorResultEntry : supplierFactorResultMap.entrySet()) {
			EvaluationFactorResult evaluationFactorResult = factorResultEntry.getValue();
			if (evaluationFactorResult.getEvaluationScore() != null) {
				totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore,
						evaluationFactorResult.getEvaluationScore());

			}
			if (evaluationFactorResult.getEvaluationFinalScore() != null) {
				totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore,
						evaluationFactorResult.getEvaluationFinalScore());

			}
		}

		expertEvaluationResult.setEvaluationScore(BigDecimalUtils.round(totalEvaluationScore, scoreRound));
		expertEvaluationResult.setEvaluationFinalScore(BigDecimalUtils.round(totalEvaluationFinalScore, scoreRound));
		reSetSortNo(null);
		refreshObjectiveBackgroundMap();
	}

	/**
	 * 通过父级获取不同层级的评审项
	 * 
	 * @param evaluationFactor
	 * @param level
	 * @return
	 */
	private EvaluationFactor getParentFactor(EvaluationFactor evaluationFactor, int level) {
		// Climbs the parent chain to the ancestor at the given level. It returns null for a factor
		// with no parent, and returns the factor itself when the direct parent is already
		// shallower than the level asked for. Example chain leaf(3)→P(2)→G(1): level 1 gives G,
		// level 2 gives P, and level 3 gives the leaf itself.
		EvaluationFactor parent = evaluationFactor.getParentFactor();
		if (parent != null) {
			// 直接父级
			if (parent.getLevel().intValue() == level) {
				return parent;
			} else if (parent.getLevel().intValue() > level) {
				return getParentFactor(parent, level);
			} else {
				return evaluationFactor;
			}
		}
		return parent;
	}

	/**
	 * 获取评标项合并列数
	 * 
	 * @param evaluationFactor
	 * @return
	 */
	private int getChildCount(EvaluationFactor evaluationFactor) {
		// Counts the leaves under a factor, which the draw methods use as its span. Direct
		// children are counted, and each child that has children is replaced by its own leaf
		// count. Example: children B (leaf) and C with 3 leaves gives 2 - 1 + 3 = 4. A leaf gives
		// 0.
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
	 * init EvaluationFactorResult
	 */
	private void initEvaluationResult() {
		// For each supplier, finds the saved expert-level result or creates an empty one. For each
		// leaf factor, finds the saved factor result or creates one with a new UUID. Saved scores
		// outside the allowed range are cleared and resultChanged is set, so the next save writes
		// the cleared value. Totals, ranks and the first cell to select are prepared at the end.
		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}
		initEvaluationStepFactor();
		supplierEvaluationFactorResultMap = new HashMap<String, Map<String, EvaluationFactorResult>>();
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		// Both queries load every saved row for this expert and step once; the loops below search
		// them linearly per supplier and factor instead of querying per cell.
		List<EvaluationFactorResult> expertEvaluateFactorResultList = (List<EvaluationFactorResult>) evaluationFactorResultService
				.getExpertEvaluationFactorResult(tenderProject.getId(), evaluationStep.getId(), curUser.getId(),
						null);
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(tenderProject.getId(), evaluationStep.getId(),
						curUser.getId());
		contentBackgroundMap.clear();
		contentForegroundMap.clear();
		EvaluationFactor firstEvaluationFactor = null;
		EvaluationFactorResult firstEvaluationFactorResult = null;

		Supplier firstSupplier = null;
		List<Double> sortList = new ArrayList<Double>();
		for (Supplier supplier : supplierList) {
			// 初始化专家评审结果
			ExpertEvaluationResult expertEvaluationResult = null;
			if (queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size() > 0) {
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {

					if (ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(), supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
						break;
					}
				}
			}

			// A new expert result carries the ids needed by the save service and has no scores
			// until the totals are set below.
			if (expertEvaluationResult == null) {
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProject.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(curUser.getId());
				expertEvaluationResult.setSupplierId(supplier.getId());
			}
			Map<String, EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String, EvaluationFactorResult>();
			BigDecimal totalEvaluationScore = null;
			BigDecimal totalEvaluationFinalScore = null;
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactorResult evalFactorResult = null;
				if (expertEvaluateFactorResultList != null && expertEvaluateFactorResultList.size() > 0) {
					for (EvaluationFactorResult factorResult : expertEvaluateFactorResultList) {
						if (ObjectUtils.equals(supplier.getId(), factorResult.getSupplierId())
								&& ObjectUtils.equals(evaluationFactor.getId(), factorResult.getFactorId())) {
							evalFactorResult = factorResult;
							break;
						}
					}
				}

				if (evalFactorResult == null) {
					// 添加新的评标项评审结果
					evalFactorResult = new EvaluationFactorResult();
					evalFactorResult.setTenderId(tenderProject.getId());
					evalFactorResult.setStepId(evaluationStep.getId());
					evalFactorResult.setUserId(curUser.getId());
					evalFactorResult.setSupplierId(supplier.getId());
					evalFactorResult.setFactorId(evaluationFactor.getId());
					evalFactorResult.setFactorName(evaluationFactor.getFactorName());
					// The UUID gives the new result an id before it is stored, so
					// contentForegroundMap can key on it right away.
					evalFactorResult.setId(UuidUtils.getUUID());
				} else if (evalFactorResult.getEvaluationScore() != null) {
					/*
					 * 验证分数最小最大值的范围
					 */
					boolean errorScore = false;
					// Fixed-band check with open or closed ends, e.g. a min of 60 with
					// isIncludeFactorMinScore false clears a saved 60. A banded factor with no
					// band assigned to this supplier keeps its saved score here.
					if (fixedFactorMap.get(evaluationFactor.getId()) != null) {
						FixedFactorItemVo fixedFactorItemVo = supplierFactorScoreRangeMap
								.get(String.valueOf(supplier.getId()) + evaluationFactor.getId());
						if (fixedFactorItemVo != null && fixedFactorItemVo.getFactorMinScore() != null
								&& fixedFactorItemVo.getFactorMaxScore() != null) {
							//设置了定档的评审项
							BigDecimal minScore = fixedFactorItemVo.getFactorMinScore();
							BigDecimal maxScore = fixedFactorItemVo.getFactorMaxScore();
							if (fixedFactorItemVo.isIncludeFactorMinScore()) {
								if (evalFactorResult.getEvaluationScore().compareTo(minScore) < 0) {
									errorScore = true;
								}
							} else {
								if (evalFactorResult.getEvaluationScore().compareTo(minScore) <= 0) {
									errorScore = true;
								}
							}

							if (fixedFactorItemVo.isIncludeFactorMaxScore()) {
								if (evalFactorResult.getEvaluationScore().compareTo(maxScore) > 0) {
									errorScore = true;
								}
							} else {
								if (evalFactorResult.getEvaluationScore().compareTo(maxScore) >= 0) {
									errorScore = true;
								}
							}

						}
					} else {
						// Plain factors use the factor's min and max, both inclusive.
						if (evalFactorResult.getEvaluationScore()
								.compareTo(evaluationFactor.getFactorMaxScore()) > 0
								|| evalFactorResult.getEvaluationScore()
										.compareTo(evaluationFactor.getFactorMinScore()) < 0) {
							errorScore = true;
						}
					}
					if (errorScore) {
						evalFactorResult.setEvaluationScore(null);
						evalFactorResult.setEvaluationFinalScore(null);
						resultChanged = true;
					}
				}

				if (evalFactorResult.getEvaluationScore() != null) {
					totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore,
							evalFactorResult.getEvaluationScore());
				}
				// The final score is derived from the factor's final weight on every load, so
				// stored final scores are never trusted.
				evalFactorResult
						.setEvaluationFinalScore(getEvaluationFinalScore(evaluationFactor, evalFactorResult.getEvaluationScore()));
				if (evalFactorResult.getEvaluationFinalScore() != null) {
					totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore,
							evalFactorResult.getEvaluationFinalScore());
				}
				evaluationFactorResultMap.put(evaluationFactor.getId(), evalFactorResult);
				//默认选择第一个评标项
				if (firstEvaluationFactor == null) {
					firstEvaluationFactor = evaluationFactor;
				}
				if (firstEvaluationFactorResult == null) {
					firstEvaluationFactorResult = evalFactorResult;
				}

			}

			// Each supplier's expert result is marked "01" and given totals rounded to scoreRound.
			expertEvaluationResult.setAccessment("01");
			expertEvaluationResult.setEvaluationScore(BigDecimalUtils.round(totalEvaluationScore, scoreRound));
			expertEvaluationResult
					.setEvaluationFinalScore(BigDecimalUtils.round(totalEvaluationFinalScore, scoreRound));
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);

			// Only suppliers with at least one weighted score take part in ranking; the rest get
			// rank 0 in reSetSortNo.
			if (totalEvaluationFinalScore != null) {
				sortList.add(totalEvaluationFinalScore.doubleValue());
			}

			if (firstSupplier == null) {
				firstSupplier = supplier;
			}

			supplierEvaluationFactorResultMap.put(supplier.getId(), evaluationFactorResultMap);

			// One supplier without a bid number switches the whole table back to position numbers,
			// so the index column stays uniform.
			if (indexIsBidNumber && (supplier.getBidNumber() == null || "".equals(supplier.getBidNumber()))) {
				indexIsBidNumber = false;
			}
		}
		reSetSortNo(sortList);

		// 默认选择第一个评标项设置备注内容
		final Supplier _firstSupplier = firstSupplier;
		final EvaluationFactor _firstEvaluationFactor = firstEvaluationFactor;
		final EvaluationFactorResult _firstEvaluationFactorResult = firstEvaluationFactorResult;
		// refresh draws the table only after this method returns. So the first supplier and factor
		// are selected from a worker after 500 ms through syncExec, which fills the memo and
		// opinion box on the UI thread. The disposed check covers a panel closed within that
		// delay.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

				}

				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (!evaluation_factor_memo.isDisposed()) {
							resultClickEventAction(_firstSupplier, _firstEvaluationFactor, _firstEvaluationFactorResult);
						}
					}
				});
			}
		}).start();

	}

	/**
	 * 计算排序号
	 * 
	 * @param sortList
	 */
	private void reSetSortNo(List<Double> sortList) {
		// With null input, the list of final totals is rebuilt from every expert result. In both
		// cases SortUtils assigns each supplier's final total a rank, and suppliers without a
		// final total get 0, which the table shows blank.
		if (sortList == null) {
			sortList = new ArrayList<Double>();
			for (Map.Entry<String, ExpertEvaluationResult> expertEvaluationResultEntry : expertEvaluationResultMap
					.entrySet()) {
				ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultEntry.getValue();
				if (expertEvaluationResult.getEvaluationFinalScore() != null) {
					sortList.add(expertEvaluationResult.getEvaluationFinalScore().doubleValue());
				}
			}
		}
		SortUtils sortUtil = new SortUtils(sortList);
		List<Map<String, Object>> supplierSumEvaluationScoreList = null;
		// The other experts' per-supplier sums are fetched only when a warning range is set.
		if (warningRange != null) {
			supplierSumEvaluationScoreList = expertEvaluationResultService
					.getSupplierSumEvaluationResultList(tenderProject.getId(), evaluationStep.getId(), curUser.getId());
		}
		for (Map.Entry<String, ExpertEvaluationResult> expertEvaluationResultEntry : expertEvaluationResultMap.entrySet()) {
			String supplierId = expertEvaluationResultEntry.getKey();
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultEntry.getValue();
			boolean overRange = false;
			if (supplierSumEvaluationScoreList != null && expertEvaluationResult.getEvaluationScore() != null) {

				// 预警
				int expertCount = 0;
				// The supplier average includes this expert: the count is the stored COUNT plus
				// one, and the sum adds this expert's raw total. Example: own 90, others COUNT 2
				// with sum 150 gives an average of 240 / 3 = 80 and a deviation of |90 - 80| / 80
				// = 0.125. With warningRange 0.1 the totals turn red.
				BigDecimal sumResult = expertEvaluationResult.getEvaluationScore();
				for (Map<String, Object> supplierSumEvaluationScore : supplierSumEvaluationScoreList) {
					String _supId = (String) supplierSumEvaluationScore.get("SUPPLIER_ID");
					if (_supId != null && _supId.equals(supplierId)) {
						try {
							expertCount = Integer.parseInt(supplierSumEvaluationScore.get("COUNT").toString());
							expertCount++;
						} catch (NumberFormatException e) {
							expertCount++;
						}
						sumResult = BigDecimalUtils.add(sumResult,
								ObjectUtils.getObjBigDecimal(supplierSumEvaluationScore.get("SUM_EVALUATION_SCORE")));
						break;
					}
				}
				if (expertCount > 1) {
					BigDecimal avgValue = BigDecimalUtils.div(sumResult, new BigDecimal(expertCount));
					// 得分与平均值的变动百分比＝｜（得分-专家平均值）/专家平均值 ｜
					BigDecimal percentValue = BigDecimalUtils
							.sub(expertEvaluationResult.getEvaluationScore(), avgValue);
					// If the average is zero, no division happens and the raw difference is
					// compared with the range instead.
					if (avgValue.compareTo(BigDecimal.ZERO) != 0) {
						percentValue = BigDecimalUtils.div(percentValue, avgValue).abs();
					}
					if (percentValue.compareTo(warningRange) >= 0) {
						overRange = true;
					}
				}

			}
			// The entry is reset to null when the supplier is within range, so earlier warnings
			// disappear after edits.
			contentBackgroundMap.put(supplierId, overRange ? errorBgColor : null);

			if (expertEvaluationResult.getEvaluationFinalScore() != null) {
				expertEvaluationResultEntry.getValue()
						.setSortNo(sortUtil.getSortNo(expertEvaluationResult.getEvaluationFinalScore().doubleValue()));
			} else {
				expertEvaluationResultEntry.getValue().setSortNo(0);

			}
		}
	}

	/**
	 * 绘制评审表
	 */
	private void drawLeftSupplierEvaluationTable() {

		// Supplier-per-row layout. It has maxLevel header rows and one fixed name column, one body
		// row per supplier, and body columns for each leaf factor, then final score and rank, with
		// a total-score column first when the step has a weight. Example: 5 factors with a weight
		// gives 9 columns: factors at 1–5, total at 6, final at 7 and rank at 8.
		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		commKTableModel = new CommonKtableCModel(resultKTable, maxLevel, 1, supplierList.size(),
				evaluationFactorList.size() + 2 + (evaluationStepWeight != null ? 1 : 0));

		// The name, rank and score-total headers span all header rows, since only factor titles
		// are split by level.
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnMinWidth(0, 100);

		int sortCol = commKTableModel.getColCount() - 1;
		commKTableModel.addRowSpan(0, sortCol, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnWidth(sortCol, 40);
		commKTableModel.setColumnMaxWidth(sortCol, 80);

		int finalScoreSumCol = commKTableModel.getColCount() - 2;
		commKTableModel.setColumnWidth(finalScoreSumCol, 40);
		commKTableModel.setColumnMaxWidth(finalScoreSumCol, 80);
		commKTableModel.addRowSpan(0, finalScoreSumCol, commKTableModel.getFixedRowCount());
		// 评标步骤权重
		int scoreSumCol;
		if (evaluationStepWeight != null) {
			scoreSumCol = commKTableModel.getColCount() - 3;
		} else {
			scoreSumCol = -1;
		}

		// A value of -1 marks that the step has no weight and so no raw-total column.
		if (scoreSumCol > 0) {
			commKTableModel.addRowSpan(0, scoreSumCol, commKTableModel.getFixedRowCount());
			commKTableModel.setColumnWidth(scoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(scoreSumCol, 80);
		}

		final Map<String, String> tableTitleMap = new HashMap<String, String>();
		int col = commKTableModel.getFixedColumnCount();
		int row = 0;
		String parentId = "";
		int childCount = 0;
		// 设置评标项栏位合并
		for (row = 0; row < maxLevel; row++) {
			parentId = "";
			childCount = 0;
			col = commKTableModel.getFixedColumnCount();
			tableTitleMap.put(row + "_0", MessageFormat.format(Messages.Supplier, Messages.Name));//"投标人名称"
			tableTitleMap.put(row + "_" + sortCol, Messages.SortNo);//排序号
			if (scoreSumCol > 0) {
				tableTitleMap.put(row + "_" + scoreSumCol, Messages.TotalScore);//总得分
				tableTitleMap.put(row + "_" + finalScoreSumCol, Messages.FinalScore);//最终得分
			} else {
				tableTitleMap.put(row + "_" + finalScoreSumCol, Messages.FinalScore);//最终得分
			}
			// 评审项目标题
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

						// The title is cut to maxFactorNameLength characters, e.g. limit 10 on a
						// 14-character name keeps the first 10; -1 keeps the full name.
						tableTitleMap.put(row + "_" + col, maxFactorNameLength > 0
								? parentFactor.getFactorName().substring(0,
										Math.min(maxFactorNameLength, parentFactor.getFactorName().length()))
								: parentFactor.getFactorName());
						parentId = parentFactor.getId();
					} else {
						childCount = 0;
						tableTitleMap.put(row + "_" + col, maxFactorNameLength > 0
								? evaluationFactor.getFactorName().substring(0,
										Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length()))
								: evaluationFactor.getFactorName());
					}

					if (row + 1 == evaluationFactor.getLevel()) {
						commKTableModel.addRowSpan(row, col, commKTableModel.getFixedRowCount() - row);
					}
					// Each factor column starts 60 px wide with an 80 px minimum.
					commKTableModel.setColumnWidth(col, 60);
					commKTableModel.setColumnMinWidth(col, 80);
				}
				col++;
			}
		}

		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// 返回数据
				if (row < commKTableModel.getHeadRow()) {
					return tableTitleMap.get(row + "_" + col) != null ? tableTitleMap.get(row + "_" + col) : "";
				} else {
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					// 固定列
					if (col < commKTableModel.getFixedColumnCount()) {

						// Locked rows append a marker to the supplier label; the lock itself is
						// held by the KTable.
						if (resultKTable.isLockedRow(row)) {
							return (indexIsBidNumber ? supplier.getBidNumber()
									: row - commKTableModel.getFixedRowCount() + 1) + "、" + supplier.getSupplierName()
									+ "[已锁定]";
						} else {
							return (indexIsBidNumber ? supplier.getBidNumber()
									: row - commKTableModel.getFixedRowCount() + 1) + "、" + supplier.getSupplierName();
						}

					}
					// 专家评审项目分数
					else if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(col - commKTableModel.getFixedColumnCount());

						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(evaluationFactor.getId());
						if (evalFactorResult != null && evalFactorResult.getEvaluationScore() != null) {
							// With empty entries allowed, a stored zero is shown as the backslash,
							// so an empty entry and a scored 0 look the same.
							if (emptyScoreContent != null
									&& evalFactorResult.getEvaluationScore().compareTo(BigDecimal.ZERO) == 0) {
								return emptyScoreContent;
							} else {
								return NumberFormatUtils.format(evalFactorResult.getEvaluationScore(),
										expertScoreRound);
							}
						}
					} else {
						// Cells after the factors show the rounded totals and the rank; a rank of
						// 0 or a null total stays blank.
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if (expertEvaluationResult != null) {
							// 总得分
							if (col == scoreSumCol) {
								if (expertEvaluationResult.getEvaluationScore() != null) {
									return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(),
											scoreRound);
								}
							} else if (col == finalScoreSumCol) {
								// 最终得分
								if (expertEvaluationResult.getEvaluationFinalScore() != null) {
									return NumberFormatUtils.format(expertEvaluationResult.getEvaluationFinalScore(),
											scoreRound);
								}
							} else if (col == sortCol) {
								// 排序号
								if (expertEvaluationResult.getSortNoIntValue() > 0) {
									return expertEvaluationResult.getSortNoIntValue();
								}
							}
						}
					}
					return "";
				}
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		/*
		 * 固定单元格与内容单元格分别使用不同的渲染器
		 */
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		// Fixed cells and body cells use separate wrap renderers. The font is set on each call, so
		// setTableFontSize takes effect on the next redraw without rebuilding the table.
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					// 固定栏位
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NORMAL));
					return fixedWrapCellRenderer;
				} else {
					textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize + 1, SWT.NORMAL));
					return textWrapCellRenderer;
				}
			}
		};
		commKTableModel.setCellRender(cellRender);

		// 单击即可编辑的文本编辑器
		final KTableCellEditorText text = new KTableCellEditorText();
		text.setSingleClickEdit(true);
		// No editor for fixed cells or for the total and rank columns. Option-type factors ("02")
		// get a combo, rebuilt on each request from the deserialized ScoreItem list, whose labels
		// read "score分 name" and whose value is the score. All other factor cells share one
		// single-click text editor.
		CellEditorRender cellEditorRender = new CellEditorRender() {

			@Override
			public Object receiveCellEditor(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount() || row < commKTableModel.getFixedRowCount()) {
					return null;
				} else {
					if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(col - commKTableModel.getFixedColumnCount());
						// 选项类型打分
						if (evaluationFactor != null && StringUtils.equals("02",
								evaluationFactor.getScoreType())) {
							@SuppressWarnings("unchecked")
							List<ScoreItem> itemList = (List<ScoreItem>) SerializeUtils
									.deserializeObject(evaluationFactor.getObjectiveItem());
							if (itemList != null && itemList.size() > 0) {
								KTableCellEditorGCombo combo = new KTableCellEditorGCombo();
								combo.setSingleClickEdit(true);
								for (ScoreItem item : itemList) {
									BigDecimal score = item.getScore();
									String name = item.getName();
									combo.addItem(score + "分"
											+ (StringUtils.isNotEmpty(name) ? (" " + name) : ""), score);
								}
								return combo;
							}
						}
						return text;
					}
					return null;
				}
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);

		// The entry is parsed and rounded to expertScoreRound before the range check, e.g.
		// "10.456" with max 10 rounds to 10.46 and is rejected. A rejected entry shows one error
		// and returns without changing the stored score. An accepted one updates the score, the
		// weighted final score, the totals and the ranks, and refreshes the consistency colours
		// only for objective factors.
		CellEditContentRender editContentRender = new CellEditContentRender() {
			@Override
			public void receiveContent(int row, int col, Object content) {
				if (col < commKTableModel.getFixedColumnCount()
						|| row < commKTableModel.getFixedRowCount()) {
					return;
				} else {
					if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()
							&& row < commKTableModel.getFixedRowCount() + supplierList.size()) {
						BigDecimal evaluationScore = null;
						// An empty entry, or one that does not convert to a number, clears the
						// score, and the range check below is skipped.
						if (content == null || "".equals(content.toString())) {
							evaluationScore = null;
						} else {
							if (emptyScoreContent != null && content.toString().equals(emptyScoreContent)) {
								content = "0";
							}
							evaluationScore = ObjectUtils.getObjBigDecimal(content);
							if (evaluationScore != null) {
								// 结果需要四舍五入
								evaluationScore = BigDecimalUtils.round(evaluationScore, expertScoreRound);
							}
						}
						Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(col - commKTableModel.getFixedColumnCount());
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
								.get(supplier.getId());
						Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap
								.get(supplier.getId());

						EvaluationFactorResult evalFactorResult = supplierFactorResultMap
								.get(evaluationFactor.getId());
						// 验证录入分值是否在评审项打分范围内
						if (evaluationScore != null) {
							String errorMsg = null;
							if (fixedFactorMap.get(evaluationFactor.getId()) != null) {
								FixedFactorItemVo fixedFactorItemVo = supplierFactorScoreRangeMap
										.get(String.valueOf(supplier.getId()) + evaluationFactor.getId());
								if (fixedFactorItemVo != null && fixedFactorItemVo.getFactorMinScore() != null
										&& fixedFactorItemVo.getFactorMaxScore() != null) {
									boolean errorScore = false;
									BigDecimal minScore = fixedFactorItemVo.getFactorMinScore();
									BigDecimal maxScore = fixedFactorItemVo.getFactorMaxScore();
									if (fixedFactorItemVo.isIncludeFactorMinScore()) {
										if (evaluationScore.compareTo(minScore) < 0) {
											errorScore = true;
										}
									} else {
										if (evaluationScore.compareTo(minScore) <= 0) {
											errorScore = true;
										}
									}

									if (fixedFactorItemVo.isIncludeFactorMaxScore()) {
										if (evaluationScore.compareTo(maxScore) > 0) {
											errorScore = true;
										}
									} else {
										if (evaluationScore.compareTo(maxScore) >= 0) {
											errorScore = true;
										}
									}
									if (errorScore) {
										errorMsg = MessageFormat.format(Messages.Tips_entryScroeRange,//录入分数超出评审规则分数范围（含最小值、含最大值）
												(fixedFactorItemVo.isIncludeFactorMinScore()?"≥":">")
														+ NumberFormatUtils.format(minScore),
												(fixedFactorItemVo.isIncludeFactorMaxScore()?"≤":"<")
														+ NumberFormatUtils.format(maxScore));
									}
								} else {
									// A banded factor without a band for this supplier refuses
									// every numeric entry until banding is completed and the data
									// reloaded.
									errorMsg = "当前评审项需要定档后才能评审，请确认完成定档后刷新重试！";
								}

							} else {
								if (evaluationScore.compareTo(evaluationFactor.getFactorMinScore()) < 0
										|| evaluationScore.compareTo(evaluationFactor.getFactorMaxScore()) > 0) {
									errorMsg = MessageFormat.format(Messages.Tips_entryScroeRange,//录入分数超出评审规则分数范围（含最小值、含最大值）
											evaluationFactor.getFactorMinScore(),
											evaluationFactor.getFactorMaxScore());
								}
							}
							if (errorMsg != null) {
								// isShowError stops a second error dialog from opening while one
								// is already shown for the same table.
								if (!isShowError) {
									isShowError = true;
									MessageDialog.openError(getShell(), errorMsg);
									isShowError = false;
								}

								return;
							}
						}
						evalFactorResult.setEvaluationScore(evaluationScore);
						evalFactorResult
								.setEvaluationFinalScore(getEvaluationFinalScore(evaluationFactor, evalFactorResult.getEvaluationScore()));

						resultChanged = true;
						// A manual entry removes the import or quick-fill highlight from the cell.
						contentForegroundMap.put(evalFactorResult.getId(), null);
						BigDecimal totalEvaluationScore = null;
						BigDecimal totalEvaluationFinalScore = null;
						// Totals are summed over every factor result of the supplier, skipping
						// nulls, and then rounded to scoreRound.
						for (Map.Entry<String, EvaluationFactorResult> factorResultEntry : supplierFactorResultMap
								.entrySet()) {
							EvaluationFactorResult evaluationFactorResult = factorResultEntry.getValue();
							if (evaluationFactorResult.getEvaluationScore() != null) {
								totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore,
										evaluationFactorResult.getEvaluationScore());

							}
							if (evaluationFactorResult.getEvaluationFinalScore() != null) {
								totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore,
										evaluationFactorResult.getEvaluationFinalScore());

							}
						}

						expertEvaluationResult
								.setEvaluationScore(BigDecimalUtils.round(totalEvaluationScore, scoreRound));
						expertEvaluationResult
								.setEvaluationFinalScore(BigDecimalUtils.round(totalEvaluationFinalScore, scoreRound));


						if ("01".equals(evaluationFactor.getObjective())) {
							refreshObjectiveBackgroundMap();
						}
						reSetSortNo(null);
						resultKTable.redraw();
					}
				}
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Body cells in the first column get a different alignment constant from every
				// other cell.
				if (col < commKTableModel.getFixedColumnCount()
						&& row >= commKTableModel.getFixedRowCount()) {
					if (row < commKTableModel.getFixedRowCount() + supplierList.size()) {
						return 49;
					}
				}
				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				// Only factor cells have a foreground; the colour is looked up by result id, and
				// null means the renderer's default.
				if (col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					if (row < commKTableModel.getFixedRowCount() + supplierList.size()) {
						Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
						if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
							EvaluationFactor evaluationFactor = evaluationFactorList
									.get(col - commKTableModel.getFixedColumnCount());
							EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
									.get(supplier.getId()).get(evaluationFactor.getId());
							Color foreColor = contentForegroundMap.get(evalFactorResult.getId());
							return foreColor;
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
				// Objective factor cells use the consistency colour for their [supplier, factor]
				// key. The total and final-score columns use the supplier's warning colour, and
				// the rank column is never tinted.
				if (col >= commKTableModel.getFixedColumnCount()
						&& row >= commKTableModel.getFixedRowCount()) {
					if (row < commKTableModel.getFixedRowCount() + supplierList.size()) {
						Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
						if (col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
							EvaluationFactor evaluationFactor = evaluationFactorList
									.get(col - commKTableModel.getFixedColumnCount());
							if ("01".equals(evaluationFactor.getObjective())) {
								Color bgColor = objectiveBackgroundMap
										.get(new Keys(new Object[] { supplier.getId(), evaluationFactor.getId() }));
								if (bgColor != null) {
									return bgColor;
								}
							}
						} else if (col == scoreSumCol || col == finalScoreSumCol) {
							Color bgColor = contentBackgroundMap.get(supplier.getId());
							return bgColor;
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
				// Priority order: the cell's own opinion, then the factor explanation, then a
				// generic hint for any other cell.
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				// 投标人
				if (row >= commKTableModel.getFixedRowCount()) {
					supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
				}
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
					if (supplier != null) {
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(evaluationFactor.getId());
						if (evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null
								&& evalFactorResult.getEvaluationOpinion().length() > 0) {
							return evalFactorResult.getEvaluationOpinion();
						}
					}
					if (evaluationFactor != null && evaluationFactor.getMemo() != null
							&& evaluationFactor.getMemo().length() > 0) {
						return Messages.EvalExplain + "：\r\n" + evaluationFactor.getMemo();
					}
					//请选择以执行更多操作
					return Messages.Tips_selectMoreActions;
				} else {
					//请选择以执行更多操作
					return Messages.Tips_selectMoreActions;
				}

			}
		};
		commKTableModel.setCellTooltipRender(cellTooltipRender);

		// 添加单击事件
		resultKTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void cellSelected(int col, int row, int statemask) {
				// A repeated selection of the same cell is ignored, so the memo and opinion box
				// are not rebuilt on every click.
				if (curCol == col && curRow == row) {
					return;
				}
				curCol = col;
				curRow = row;
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				EvaluationFactorResult evalFactorResult = null;
				// 投标人
				if (row >= commKTableModel.getFixedRowCount()) {
					supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
				}
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
				}
				if (supplier != null && evaluationFactor != null) {
					evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId())
							.get(evaluationFactor.getId());
				}

				resultClickEventAction(supplier, evaluationFactor, evalFactorResult);

			}

			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// Header clicks move the selection to the current column (or the first body
				// column) on the clicked row, and a factor header shows that factor's memo with no
				// supplier or result.
				resultKTable.setSelection(curCol > commKTableModel.getFixedColumnCount() ? curCol : commKTableModel.getFixedColumnCount(), row, true);
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
					EvaluationFactor evaluationFactor = evaluationFactorList
							.get(col - commKTableModel.getFixedColumnCount());
					resultClickEventAction(null, evaluationFactor, null);
				}
			}
		});

		// 监听鼠标右键
		resultKTable.addCellMouseRightListener(new KTableCellMouseRightAdapter() {
			@Override
			public void cellMouseRightClick(int col, int row, Rectangle rectangle) {
				// curRow and curCol are updated before the menu opens, because the lock action
				// reads curRow when clicked.
				curCol = col;
				curRow = row;
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				EvaluationFactorResult evalFactorResult = null;
				ExpertEvaluationResult expertEvaluationResult = null;
				// 投标人
				if (row >= commKTableModel.getFixedRowCount()) {
					supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
				}
				if (col >= commKTableModel.getFixedColumnCount()
						&& col < commKTableModel.getFixedColumnCount() + evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
				}
				if (supplier != null && evaluationFactor != null) {
					evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId())
							.get(evaluationFactor.getId());
				}
				resultMouseRightClickEventAction(supplier, evaluationFactor, expertEvaluationResult,
						evalFactorResult);

			}
		});
		resultKTable.setModel(commKTableModel);
		evaluationTableComposite.layout();

	}

	/**
	 * 绘制评审表(绘制评标项)
	 */
	private void drawLeftFactorEvaluationTable() {

		// Factor-per-row layout, the transpose of the supplier layout. It has one header row and
		// maxLevel fixed columns, and one body column per supplier. Body rows hold each leaf
		// factor, then final score and rank, with a total-score row first when the step has a
		// weight. Example: 4 factors with a weight gives 8 rows: factors at 1–4, total at 5, final
		// at 6 and rank at 7.
		if (resultKTable != null && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		commKTableModel = new CommonKtableCModel(resultKTable, 1, maxLevel,
				evaluationFactorList.size() + 2 + (evaluationStepWeight != null ? 1 : 0), supplierList.size());
		final Map<String, String> tableTitleMap = new HashMap<String, String>();
		tableTitleMap.put("0_0", Messages.EvalFactor);
		commKTableModel.addColSpan(0, 0, commKTableModel.getFixedColumnCount());

		int col = commKTableModel.getFixedColumnCount();
		// 投标人标题
		for (Supplier supplier : supplierList) {
			tableTitleMap.put("0_" + col, supplier.getSupplierName());
			commKTableModel.setColumnWidth(col, 110);
			col++;
		}

		int sortRow = commKTableModel.getRowCount() - 1;
		commKTableModel.addColSpan(sortRow, 0, commKTableModel.getFixedColumnCount());
		tableTitleMap.put(sortRow + "_0", Messages.SortNo);
		// 最终得分
		int finalScoreSumRow = commKTableModel.getRowCount() - 2;
		tableTitleMap.put(finalScoreSumRow + "_0", Messages.EvalFactor);
		commKTableModel.addColSpan(finalScoreSumRow, 0, commKTableModel.getFixedColumnCount());
		final int scoreSumRow;

		// -1 marks that the step has no weight and so no raw-total row.
		if (evaluationStepWeight != null) {
			scoreSumRow = commKTableModel.getRowCount() - 3;
		} else {
			scoreSumRow = -1;
		}
		if (scoreSumRow > 0) {
			commKTableModel.addColSpan(scoreSumRow, 0, commKTableModel.getFixedColumnCount());
			tableTitleMap.put(scoreSumRow + "_0", Messages.TotalScore);//总得分
			tableTitleMap.put(finalScoreSumRow + "_0", Messages.FinalScore);//最终得分
		} else {
			tableTitleMap.put(finalScoreSumRow + "_0", Messages.FinalScore);//最终得分
		}

		// 设置评标项栏位合并
		String parentId = "";
		int childCount = 0;

		// Fixed column c shows ancestors at level c + 1. The first row of a run with the same
		// ancestor starts a row span as tall as its leaf count, and a leaf whose level equals c +
		// 1 spans right to the last fixed column. The last fixed column is capped at 250 px and
		// the others at 200 px.
		for (col = 0; col < maxLevel; col++) {
			commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());
			int fixedCol = commKTableModel.getFixedColumnCount();
			if (col == maxLevel - 1) {
				commKTableModel.setColumnMaxWidth(col, 250);
			} else {
				commKTableModel.setColumnMaxWidth(col, 200);
			}

			int row = commKTableModel.getFixedRowCount();
			// 评标项目标题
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
					tableTitleMap.put(row + "_" + col, maxFactorNameLength > 0
							? parentFactor.getFactorName().substring(0,
									Math.min(maxFactorNameLength, parentFactor.getFactorName().length()))
							: parentFactor.getFactorName());
				} else {
					childCount = 0;
					tableTitleMap.put(row + "_" + col, maxFactorNameLength > 0
							? evaluationFactor.getFactorName().substring(0,
									Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length()))
							: evaluationFactor.getFactorName());
				}
				if (col + 1 == evaluationFactor.getLevel()) {
					commKTableModel.addColSpan(row, col, commKTableModel.getFixedColumnCount() - col);
				}
				// The leaf's own name is also stored under the last fixed column of its row.
				if (col < fixedCol && evaluationFactor != null) {
					tableTitleMap.put(row + "_" + (maxLevel - 1),
							maxFactorNameLength > 0
									? evaluationFactor.getFactorName().substring(0,
											Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length()))
									: evaluationFactor.getFactorName());

				}
				row++;
			}

		}

		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// 返回数据
				if (col < commKTableModel.getFixedColumnCount()) {
					if (row < commKTableModel.getFixedRowCount()) {
						return Messages.EvalFactor;
					} else if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()
							&& col == commKTableModel.getFixedColumnCount() - 1) {

						EvaluationFactor evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
						if (col == commKTableModel.getFixedColumnCount() - 1 && resultKTable.isLockedRow(row)) {
							return (maxFactorNameLength > 0
									? evaluationFactor.getFactorName().substring(0,
											Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length()))
									: evaluationFactor.getFactorName()) + "\r\n[已锁定]";
						}
						return maxFactorNameLength > 0
								? evaluationFactor.getFactorName().substring(0,
										Math.min(maxFactorNameLength, evaluationFactor.getFactorName().length()))
								: evaluationFactor.getFactorName();
					}
					return tableTitleMap.get(row + "_" + col) != null ? tableTitleMap.get(row + "_" + col) : "";
				} else {

					if (col < commKTableModel.getFixedColumnCount() + supplierList.size()) {
						Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
						if (row < commKTableModel.getFixedRowCount()) {
							// Supplier headers use the bid number or the 1-based position; unlike
							// the supplier layout, locking adds no marker here.
							if (indexIsBidNumber) {
								return supplier.getBidNumber() + "、" + supplier.getSupplierName();
							}
							return (col - commKTableModel.getFixedColumnCount() + 1) + "、" + supplier.getSupplierName();
						}

						// 专家评审项目分数
						if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
							EvaluationFactor evaluationFactor = evaluationFactorList
									.get(row - commKTableModel.getFixedRowCount());

							EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
									.get(supplier.getId()).get(evaluationFactor.getId());
							// Backslash for a zero score when empty entries are allowed, otherwise
							// the score rounded to expertScoreRound.
							if (evalFactorResult != null && evalFactorResult.getEvaluationScore() != null) {
								if (emptyScoreContent != null
										&& evalFactorResult.getEvaluationScore().compareTo(BigDecimal.ZERO) == 0) {
									return emptyScoreContent;
								} else {
									return NumberFormatUtils.format(evalFactorResult.getEvaluationScore(),
											expertScoreRound);
								}
							}
						} else {
							ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
									.get(supplier.getId());
							if (expertEvaluationResult != null) {

								// 总得分
								if (row == scoreSumRow) {
									if (expertEvaluationResult.getEvaluationScore() != null) {
										return NumberFormatUtils
												.format(expertEvaluationResult.getEvaluationScore(), scoreRound);
									}
								} else if (row == finalScoreSumRow) {
									// 最终得分
									if (expertEvaluationResult.getEvaluationFinalScore() != null) {
										return NumberFormatUtils
												.format(expertEvaluationResult.getEvaluationFinalScore(), scoreRound);
									}
								} else if (row == sortRow) {
									// 排序号
									if (expertEvaluationResult.getSortNoIntValue() > 0) {
										return expertEvaluationResult.getSortNoIntValue();
									}
								}
							}
						}
					}
					return "";

				}
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		/*
		 * 固定单元格与内容单元格分别使用不同的渲染器
		 */
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					// 固定栏位
					fixedWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize, SWT.NORMAL));
					return fixedWrapCellRenderer;
				} else {
					textWrapCellRenderer.setFont(SWTResourceManager.getFont("微软雅黑", fontSize + 1, SWT.NORMAL));
					return textWrapCellRenderer;
				}
			}
		};
		commKTableModel.setCellRender(cellRender);

		// 单击即可编辑的文本编辑器
		final KTableCellEditorText text = new KTableCellEditorText();
		text.setSingleClickEdit(true);
		CellEditorRender cellEditorRender = new CellEditorRender() {

			@Override
			public Object receiveCellEditor(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount() || row < commKTableModel.getFixedRowCount()) {
					return null;
				} else {
					// An editor is offered only in supplier columns on leaf-factor rows; the total
					// and rank rows have none.
					if (col < commKTableModel.getFixedColumnCount() + supplierList.size()
							&& row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(row - commKTableModel.getFixedRowCount());
						// 如果是选项类型打分的评标项
						if (evaluationFactor != null && StringUtils.equals("02",
								evaluationFactor.getScoreType())) {
							@SuppressWarnings("unchecked")
							List<ScoreItem> itemList = (List<ScoreItem>) SerializeUtils
									.deserializeObject(evaluationFactor.getObjectiveItem());
							if (itemList != null && itemList.size() > 0) {
								KTableCellEditorGCombo combo = new KTableCellEditorGCombo();
								combo.setSingleClickEdit(true);
								for (ScoreItem item : itemList) {
									BigDecimal score = item.getScore();
									String name = item.getName();
									combo.addItem(score + "分"
											+ (StringUtils.isNotEmpty(name) ? (" " + name) : ""), score);
								}
								return combo;
							}
						}
						return text;
					}
					return null;
				}
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);

		CellEditContentRender editContentRender = new CellEditContentRender() {
			@Override
			public void receiveContent(int row, int col, Object content) {
				if (col < commKTableModel.getFixedColumnCount() || row < commKTableModel.getFixedRowCount()) {
					return;
				} else {
					if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						// finishEdit rejects a second commit while one is still being processed,
						// for example while the error dialog is open. It is set back to true on
						// both the error return and the normal end.
						if (!finishEdit) {
							return;
						}
						finishEdit = false;
						BigDecimal evaluationScore = null;
						if (content == null || "".equals(content.toString())) {
							evaluationScore = null;
						} else {
							if (emptyScoreContent != null && content.toString().equals(emptyScoreContent)) {
								content = "0";
							}
							evaluationScore = ObjectUtils.getObjBigDecimal(content);
							if (evaluationScore != null) {
								// 结果需要四舍五入
								evaluationScore = BigDecimalUtils.round(evaluationScore, expertScoreRound);
							}
						}
						// In this layout the column gives the supplier and the row gives the
						// factor, the reverse of the supplier layout.
						Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(row - commKTableModel.getFixedRowCount());
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
								.get(supplier.getId());
						Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap
								.get(supplier.getId());

						EvaluationFactorResult evalFactorResult = supplierFactorResultMap
								.get(evaluationFactor.getId());

						// 验证录入分值是否在评审项打分范围内
						if (evaluationScore != null) {
							String errorMsg = null;
							if (fixedFactorMap.get(evaluationFactor.getId()) != null) {
								FixedFactorItemVo fixedFactorItemVo = supplierFactorScoreRangeMap
										.get(String.valueOf(supplier.getId()) + evaluationFactor.getId());
								if (fixedFactorItemVo != null && fixedFactorItemVo.getFactorMinScore() != null
										&& fixedFactorItemVo.getFactorMaxScore() != null) {
									boolean errorScore = false;
									BigDecimal minScore = fixedFactorItemVo.getFactorMinScore();
									BigDecimal maxScore = fixedFactorItemVo.getFactorMaxScore();
									if (fixedFactorItemVo.isIncludeFactorMinScore()) {
										if (evaluationScore.compareTo(minScore) < 0) {
											errorScore = true;
										}
									} else {
										if (evaluationScore.compareTo(minScore) <= 0) {
											errorScore = true;
										}
									}

									if (fixedFactorItemVo.isIncludeFactorMaxScore()) {
										if (evaluationScore.compareTo(maxScore) > 0) {
											errorScore = true;
										}
									} else {
										if (evaluationScore.compareTo(maxScore) >= 0) {
											errorScore = true;
										}
									}
									if (errorScore) {
										errorMsg = MessageFormat.format(Messages.Tips_entryScroeRange,
												(fixedFactorItemVo.isIncludeFactorMinScore()?"≥":">")
														+ NumberFormatUtils.format(minScore),
												(fixedFactorItemVo.isIncludeFactorMaxScore()?"≤":"<")
														+ NumberFormatUtils.format(maxScore));
									}
								} else {
									errorMsg = "当前评审项需要定档后才能评审，请确认完成定档后刷新重试！";
								}

							} else {
								if (evaluationScore.compareTo(evaluationFactor.getFactorMinScore()) < 0
										|| evaluationScore.compareTo(evaluationFactor.getFactorMaxScore()) > 0) {
									errorMsg = MessageFormat.format(Messages.Tips_entryScroeRange,//录入分数超出评审规则分数范围（含最小值、含最大值）
											evaluationFactor.getFactorMinScore(),
											evaluationFactor.getFactorMaxScore());
								}
							}
							if (errorMsg != null) {
								if (!isShowError) {
									isShowError = true;
									MessageDialog.openError(getShell(), errorMsg);
									isShowError = false;
								}
								finishEdit = true;
								return;
							}
						}
						// The final score is derived from the newly entered value with the
						// factor's final weight.
						evalFactorResult.setEvaluationScore(evaluationScore);
						evalFactorResult
								.setEvaluationFinalScore(getEvaluationFinalScore(evaluationFactor, evaluationScore));
						contentForegroundMap.put(evalFactorResult.getId(), null);
						resultChanged = true;
						BigDecimal totalEvaluationScore = null;
						BigDecimal totalEvaluationFinalScore = null;
						for (Map.Entry<String, EvaluationFactorResult> factorResultEntry : supplierFactorResultMap
								.entrySet()) {
							EvaluationFactorResult evaluationFactorResult = factorResultEntry.getValue();
							if (evaluationFactorResult.getEvaluationScore() != null) {
								totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore,
										evaluationFactorResult.getEvaluationScore());

							}
							if (evaluationFactorResult.getEvaluationFinalScore() != null) {
								totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore,
										evaluationFactorResult.getEvaluationFinalScore());

							}
						}

						expertEvaluationResult
								.setEvaluationScore(BigDecimalUtils.round(totalEvaluationScore, scoreRound));
						expertEvaluationResult
								.setEvaluationFinalScore(BigDecimalUtils.round(totalEvaluationFinalScore, scoreRound));

						// Only objective factors change the consistency colours, so the
						// cross-expert query runs only for them.
						if ("01".equals(evaluationFactor.getObjective())) {
							refreshObjectiveBackgroundMap();
						}
						reSetSortNo(null);
						resultKTable.redraw();
						finishEdit = true;
					}
				}
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				if (col < commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						return 49;
					}
				}
				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if (col >= commKTableModel.getFixedColumnCount() && row >= commKTableModel.getFixedRowCount()) {
					if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(row - commKTableModel.getFixedRowCount());
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(evaluationFactor.getId());
						Color foreColor = contentForegroundMap.get(evalFactorResult.getId());
						return foreColor;
					}
				}
				return null;
			}
		};
		commKTableModel.setCellForegroundRender(cellForegroundRender);
		CellBackgroundRender cellBackgroundRender = new CellBackgroundRender() {
			@Override
			public Color receiveCellBackground(int row, int col) {
				if (col >= commKTableModel.getFixedColumnCount()
						&& row >= commKTableModel.getFixedRowCount()) {
					// Each body column maps to a supplier. Factor rows may get the consistency
					// colour, and the raw and final total rows get the supplier's warning colour.
					Supplier supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
					if (row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
						EvaluationFactor evaluationFactor = evaluationFactorList
								.get(row - commKTableModel.getFixedRowCount());
						if ("01".equals(evaluationFactor.getObjective())) {
							Color bgColor = objectiveBackgroundMap
									.get(new Keys(new Object[] { supplier.getId(), evaluationFactor.getId() }));
							if (bgColor != null) {
								return bgColor;
							}
						}
					} else if (row == scoreSumRow || row == finalScoreSumRow) {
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
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				// 投标人
				if (col >= commKTableModel.getFixedColumnCount()) {
					supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
				}
				// Same priority as the supplier layout: opinion, then explanation, then the
				// generic hint.
				if (row >= commKTableModel.getFixedRowCount()
						&& row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
					if (supplier != null) {
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(evaluationFactor.getId());
						if (evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null
								&& evalFactorResult.getEvaluationOpinion().length() > 0) {
							return evalFactorResult.getEvaluationOpinion();
						}
					}
					if (evaluationFactor != null && evaluationFactor.getMemo() != null
							&& evaluationFactor.getMemo().length() > 0) {
						return Messages.EvalExplain + "：\r\n" + evaluationFactor.getMemo();
					}
					return Messages.Tips_selectMoreActions;//请选择以执行更多操作
				} else {
					return Messages.Tips_selectMoreActions;//请选择以执行更多操作
				}

			}
		};
		commKTableModel.setCellTooltipRender(cellTooltipRender);

		// 添加单击事件
		resultKTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void cellSelected(int col, int row, int statemask) {
				// Unlike the supplier layout, repeated clicks on the same cell are not filtered
				// here.
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				EvaluationFactorResult evalFactorResult = null;
				// 投标人
				if (col >= commKTableModel.getFixedColumnCount()) {
					supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
				}
				if (row >= commKTableModel.getFixedRowCount()
						&& row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
				}
				if (supplier != null && evaluationFactor != null) {
					evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId())
							.get(evaluationFactor.getId());
				}

				resultClickEventAction(supplier, evaluationFactor, evalFactorResult);

			}

			@Override
			public void fixedCellSelected(int col, int row, int statemask) {
				// A click on a header keeps the current column and reports only the supplier,
				// which clears the factor part of the memo flow.
				resultKTable.setSelection(curCol > commKTableModel.getFixedColumnCount() ? curCol : commKTableModel.getFixedColumnCount(), row, true);
				Supplier supplier = null;
				if (col >= commKTableModel.getFixedColumnCount()) {
					supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
				}
				resultClickEventAction(supplier, null, null);
			}

		});

		// 监听鼠标右键
		resultKTable.addCellMouseRightListener(new KTableCellMouseRightAdapter() {
			@Override
			public void cellMouseRightClick(int col, int row, Rectangle rectangle) {
				// The expert result is looked up only when both a supplier and a factor are known,
				// so menus opened on the total and rank rows get a null expert result.
				curCol = col;
				curRow = row;
				Supplier supplier = null;
				EvaluationFactor evaluationFactor = null;
				EvaluationFactorResult evalFactorResult = null;
				ExpertEvaluationResult expertEvaluationResult = null;
				// 投标人
				if (col >= commKTableModel.getFixedColumnCount()) {
					supplier = supplierList.get(col - commKTableModel.getFixedColumnCount());
				}
				if (row >= commKTableModel.getFixedRowCount()
						&& row < commKTableModel.getFixedRowCount() + evaluationFactorList.size()) {
					evaluationFactor = evaluationFactorList.get(row - commKTableModel.getFixedRowCount());
				}
				if (supplier != null && evaluationFactor != null) {
					evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId())
							.get(evaluationFactor.getId());
					expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
				}
				resultMouseRightClickEventAction(supplier, evaluationFactor, expertEvaluationResult,
						evalFactorResult);

			}
		});
		resultKTable.setModel(commKTableModel);

		evaluationTableComposite.layout();
	}

	/**
	 * 设置列宽
	 * 
	 * @param width
	 */
	@Override
	public void resizeColumn(int width) {
		// Every body column is set to the same width, then the table recomputes its widths from
		// that starting point.
		for (int i = commKTableModel.getFixedColumnCount(); i < commKTableModel.getColCount(); i++) {
			commKTableModel.setColumnWidth(i, width);
		}
		resultKTable.autoComputerColumnWidth();

	}

	/**
	 * 显示评标意见
	 */
	private void showFactorEvaluationOpinion(EvaluationFactorResult evalFactorResult) {
		// The result is attached to the opinion box so focusLost writes back to this exact result,
		// and the tooltip mirrors the text shown.
		if (evalFactorResult != null) {
			System.out.println("第一处" + ObjectUtils.getObjString(evalFactorResult.getEvaluationOpinion()));
			factor_evaluation_opinion.setText(ObjectUtils.getObjString(evalFactorResult.getEvaluationOpinion()));
			factor_evaluation_opinion.setToolTipText(ObjectUtils.getObjString(factor_evaluation_opinion.getText()));
			factor_evaluation_opinion.setData("evalFactorResult", evalFactorResult);
		}
	}

	/**
	 * 评审意见保存
	 */
	private void setFactorEvaluationOpinion() {
		// Saves the trimmed text into the attached result. resultChanged is not set here, so the
		// opinion reaches storage with the next save that finds resultChanged set.
		EvaluationFactorResult evalFactorResult = (EvaluationFactorResult) factor_evaluation_opinion.getData("evalFactorResult");
		if (evalFactorResult != null) {
			System.out.println("第二处" + factor_evaluation_opinion.getText().trim());
			evalFactorResult.setEvaluationOpinion(factor_evaluation_opinion.getText().trim());
		}
	}

	/**
	 * 快速的专家打分，统一给每个供应商每个评审项的分值设置为当前分值的最大值
	 */
	@Override
	public void initDefaultFactorResult() {
		// After confirmation, empty plain factors are filled with their maximum and empty banded
		// factors are left empty. A plain score above the maximum is raised to the maximum field
		// (e.g. max 10, stored 12 gives 10, stored 7 is kept). Banded scores outside the band, or
		// with no band, are cleared. Filled cells get the import colour, and totals and ranks are
		// recomputed.
		if (!MessageDialog.openConfirm(getShell(), Messages.Tips_setQuickEvaluationScore)) {//是否一键快速给供应商的评标项分值设置为默认分值？
			return;
		}
		resultKTable.closeCellEditor();
		List<Double> sortList = new ArrayList<Double>();
		for (Supplier supplier : supplierList) {
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
			Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap
					.get(supplier.getId());
			BigDecimal totalEvaluationScore = null;
			BigDecimal totalEvaluationFinalScore = null;
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {

				EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap
						.get(evaluationFactor.getId());
				BigDecimal scoreResult = evaluationFactorResult.getEvaluationScore();
				boolean setFullScore = false;
				if (scoreResult == null) {
					if (fixedFactorMap.get(evaluationFactor.getId()) != null) {
						setFullScore = false;
					} else {
						setFullScore = true;
					}
				} else {
					// A missing maximum is taken from the factor score, but only on this branch,
					// where a score already exists.
					if (evaluationFactor.getFactorMaxScore() == null) {
						evaluationFactor.setFactorMaxScore(evaluationFactor.getFactorScore());
					}
					/*
					 * 验证分数最小最大值的范围
					 */
					if (fixedFactorMap.get(evaluationFactor.getId()) != null) {
						FixedFactorItemVo fixedFactorItemVo = supplierFactorScoreRangeMap
								.get(String.valueOf(supplier.getId()) + evaluationFactor.getId());
						boolean errorScore = false;
						if (fixedFactorItemVo != null && fixedFactorItemVo.getFactorMinScore() != null
								&& fixedFactorItemVo.getFactorMaxScore() != null) {
							BigDecimal minScore = fixedFactorItemVo.getFactorMinScore();
							BigDecimal maxScore = fixedFactorItemVo.getFactorMaxScore();
							if (fixedFactorItemVo.isIncludeFactorMinScore()) {
								if (scoreResult.compareTo(minScore) < 0) {
									errorScore = true;
								}
							} else {
								if (scoreResult.compareTo(minScore) <= 0) {
									errorScore = true;
								}
							}

							if (fixedFactorItemVo.isIncludeFactorMaxScore()) {
								if (scoreResult.compareTo(maxScore) > 0) {
									errorScore = true;
								}
							} else {
								if (scoreResult.compareTo(maxScore) >= 0) {
									errorScore = true;
								}
							}

						} else {
							errorScore = true;
						}
						if (errorScore) {
							setFullScore = false;
							resultChanged = true;
							LOG.error("未定档或分值超过定档得分");
							evaluationFactorResult.setEvaluationScore(null);
						}

					} else {
						if (scoreResult.compareTo(evaluationFactor.getFactorMaxScore()) > 0) {
							setFullScore = true;
						}
					}

				}
				if (setFullScore) {
					// 如果是选项类型打分的评标项
					if (StringUtils.equals("02", evaluationFactor.getScoreType())) {
						@SuppressWarnings("unchecked")
						List<ScoreItem> itemList = (List<ScoreItem>) SerializeUtils
								.deserializeObject(evaluationFactor.getObjectiveItem());
						if (itemList != null && itemList.size() > 0) {
							BigDecimal maxScore = null;
							for (ScoreItem item : itemList) {
								BigDecimal score = item.getScore();
								if (maxScore == null || score.compareTo(maxScore) > 0) {
									maxScore = score;
								}
							}
							evaluationFactorResult.setEvaluationScore(maxScore);
						}
					} else {
						evaluationFactorResult.setEvaluationScore(evaluationFactor.getFactorMaxScore());
					}
					contentForegroundMap.put(evaluationFactorResult.getId(), importColor);
					resultChanged = true;
				}

				if (evaluationFactorResult.getEvaluationScore() != null) {
					totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore,
							evaluationFactorResult.getEvaluationScore());
				}
				evaluationFactorResult
						.setEvaluationFinalScore(getEvaluationFinalScore(evaluationFactor, evaluationFactorResult.getEvaluationScore()));
				if (evaluationFactorResult.getEvaluationFinalScore() != null) {
					totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore,
							evaluationFactorResult.getEvaluationFinalScore());
				}
			}
			expertEvaluationResult.setEvaluationScore(BigDecimalUtils.round(totalEvaluationScore, scoreRound));
			expertEvaluationResult
					.setEvaluationFinalScore(BigDecimalUtils.round(totalEvaluationFinalScore, scoreRound));
			if (totalEvaluationFinalScore != null) {
				sortList.add(totalEvaluationFinalScore.doubleValue());
			}

		}
		// Ranks are rebuilt from the expert map, which by now holds every supplier's new totals.
		reSetSortNo(null);
		refreshObjectiveBackgroundMap();
	}

	/**
	 * 
	 * @param ignoreExist
	 *            是否忽略已有分数内容
	 * @return
	 */
	private ImportEvaluationResultListener createImportEvaluationResultListener(final boolean ignoreExist) {
		// Merges imported results shaped supplierId → factorId → result into the in-memory maps.
		// With ignoreExist true, factors that already have a score are kept; the dialogs pass
		// false to overwrite. Each import is checked against the same ranges as manual entry, and
		// a banded factor with no band rejects it. Accepted imports copy the score and opinion and
		// are highlighted, and totals and ranks are recomputed per supplier.
		return new ImportEvaluationResultListener() {
			@Override
			public void importEvalResult(Map<String, Map<String, EvaluationFactorResult>> importSupplierResult) {
				// A null map means nothing was imported; the in-memory results and totals stay
				// untouched.
				if (importSupplierResult == null) {
					return;
				}
				List<Double> sortList = new ArrayList<Double>();

				for (Supplier supplier : supplierList) {
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
					Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap
							.get(supplier.getId());
					Map<String, EvaluationFactorResult> importSupplierResultMap = importSupplierResult
							.get(supplier.getId());
					BigDecimal totalEvaluationScore = null;
					BigDecimal totalEvaluationFinalScore = null;
					for (EvaluationFactor evaluationFactor : evaluationFactorList) {
						EvaluationFactorResult evaluationFactorResult = supplierFactorResultMap
								.get(evaluationFactor.getId());
						if (evaluationFactorResult != null) {
							// 是否导入，忽略已有分值进行导入的覆盖
							if (ignoreExist && evaluationFactorResult.getEvaluationScore() != null) {

							} else {
								if (importSupplierResultMap != null) {
									EvaluationFactorResult importEvaluationResult = importSupplierResultMap
											.get(evaluationFactor.getId());
									if (importEvaluationResult != null
											&& importEvaluationResult.getEvaluationScore() != null) {
										//导入时验证分值是否超过评审项设置的范围
										boolean allowImport = true;
										if (fixedFactorMap.get(evaluationFactor.getId()) != null) {
											FixedFactorItemVo fixedFactorItemVo = supplierFactorScoreRangeMap
													.get(String.valueOf(supplier.getId()) + evaluationFactor.getId());
											if (fixedFactorItemVo != null
													&& fixedFactorItemVo.getFactorMinScore() != null
													&& fixedFactorItemVo.getFactorMaxScore() != null) {
												BigDecimal minScore = fixedFactorItemVo.getFactorMinScore();
												BigDecimal maxScore = fixedFactorItemVo.getFactorMaxScore();
												if (fixedFactorItemVo.isIncludeFactorMinScore()) {
													if (importEvaluationResult.getEvaluationScore()
															.compareTo(minScore) < 0) {
														allowImport = false;
													}
												} else {
													if (importEvaluationResult.getEvaluationScore()
															.compareTo(minScore) <= 0) {
														allowImport = false;
													}
												}

												if (fixedFactorItemVo.isIncludeFactorMaxScore()) {
													if (importEvaluationResult.getEvaluationScore()
															.compareTo(maxScore) > 0) {
														allowImport = false;
													}
												} else {
													if (importEvaluationResult.getEvaluationScore()
															.compareTo(maxScore) >= 0) {
														allowImport = false;
													}
												}

											} else {
												allowImport = false;
											}

										} else {
											if ((importEvaluationResult.getEvaluationScore()
													.compareTo(evaluationFactor.getFactorMinScore()) < 0
													|| importEvaluationResult.getEvaluationScore()
															.compareTo(evaluationFactor.getFactorMaxScore()) > 0)) {
												allowImport = false;
											}
										}
										if (allowImport) {
											evaluationFactorResult
													.setEvaluationScore(importEvaluationResult.getEvaluationScore());
											evaluationFactorResult
													.setEvaluationOpinion(importEvaluationResult.getEvaluationOpinion());
											contentForegroundMap.put(evaluationFactorResult.getId(), importColor);
											resultChanged = true;
										}

									}
								}
							}

							// The totals include every factor, whether its value was imported,
							// kept or rejected, so they always reflect the current in-memory
							// scores.
							if (evaluationFactorResult.getEvaluationScore() != null) {
								totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore,
										evaluationFactorResult.getEvaluationScore());
							}
							evaluationFactorResult
									.setEvaluationFinalScore(getEvaluationFinalScore(evaluationFactor, evaluationFactorResult.getEvaluationScore()));
							if (evaluationFactorResult.getEvaluationFinalScore() != null) {
								totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore,
										evaluationFactorResult.getEvaluationFinalScore());
							}
						}
					}
					if (expertEvaluationResult != null) {
						expertEvaluationResult.setEvaluationScore(BigDecimalUtils.round(totalEvaluationScore, scoreRound));
						expertEvaluationResult
								.setEvaluationFinalScore(BigDecimalUtils.round(totalEvaluationFinalScore, scoreRound));
					}
					if (totalEvaluationFinalScore != null) {
						sortList.add(totalEvaluationFinalScore.doubleValue());
					}
				}
				reSetSortNo(sortList);
				resultChanged = true;
				// The colour refresh is run through syncExec, so it happens on the UI thread
				// whichever thread invoked the listener, and it is skipped once the table is
				// disposed.
				if (!Display.getDefault().isDisposed()) {
					Display.getDefault().syncExec(new Runnable() {

						@Override
						public void run() {
							if (resultKTable != null && !resultKTable.isDisposed()) {
								// 刷新一致性背景色
								refreshObjectiveBackgroundMap();
							}

						}
					});
				}

			}
		};
	}

	/**
	 * 导入其他专家的打分结果
	 */
	@Override
	public void importOtherExpertResult() {
		// The open editor is closed before the dialog merges into the same maps the editor writes
		// to.
		resultKTable.closeCellEditor();
		ImportOtherExpertEvaluationResultDialog dialog = new ImportOtherExpertEvaluationResultDialog(getShell(),
				tenderProject, evaluationStep, supplierList, evaluationFactorList,
				createImportEvaluationResultListener(false));
		dialog.setTitle("导入其他专家的打分结果");
		dialog.open();
	}

	/**
	 * 导入历史项目打分结果
	 */
	@Override
	public void importHistoryResult() {
		// Historical scores overwrite existing ones (ignoreExist false) but still go through the
		// range checks in the listener.
		resultKTable.closeCellEditor();
		ImportHistoryScoreResultDialog dialog = new ImportHistoryScoreResultDialog(getShell(), tenderProject,
				evaluationStep, supplierList, evaluationFactorList, createImportEvaluationResultListener(false));
		dialog.setTitle("导入历史打分结果");
		dialog.open();
	}

	/**
	 * 计算当前得分中的评标项的最终得分
	 * 
	 * @param evaluationFactor
	 * @param evaluationScore
	 * @return
	 */
	private BigDecimal getEvaluationFinalScore(EvaluationFactor evaluationFactor,
			BigDecimal evaluationScore) {
		// The final score is the score multiplied by the factor's final weight percentage, e.g.
		// weight 40 and score 80 give 32. A null weight returns the score unchanged, and a null
		// score stays null.
		BigDecimal evaluationFinalScore = evaluationScore;
		if (evaluationScore != null && evaluationFactor.getFactorFinalWeight() != null) {
			evaluationFinalScore = BigDecimalUtils
					.div(BigDecimalUtils.mul(evaluationFactor.getFactorFinalWeight(), evaluationScore),
							new BigDecimal(100));
		}
		return evaluationFinalScore;
	}
	/* ------自动保存------ */
	Runnable autoSave = new Runnable() {
		@Override
		public void run() {
			while (autoSaveMinTime > 0) {
				try {
					Thread.sleep(60000 * autoSaveMinTime);
				} catch (InterruptedException e1) {
				}
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if (resultKTable == null || resultKTable.isDisposed()) {
							autoSaveMinTime = -1;
							return;
						}
						if (resultChanged) {
							LOG.debug(new Date() + "自动保存");
							saveEvaluationFactorResult();
						}

					}
				});
			}
		}
	};
	/**
	 * Hex text that the static block turns into X.509-encoded key bytes for checking the license
	 * signature.
	 */
	private final static String publicKey = "308201b83082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a0381850002818100def368b8757ce205e46b76640e4886cbd1604753a90cb07527b834a65e83b4f21b97ef443097e882e7c18dea3daea499e31201fa8e4df0f36b0cc00a64a01ccdd831f2856b7549f0eae5d7150fe5800e40bb3b25e3b2a38c51b3f07edd6c90b6f3db70ac12bc11d480cbcaa23a9f30f4db77c0928f3faf477f5e672f43a42a73";
	static {
		/*------授权证书校验：签名、有效期及设备信息------*/
		try {
			// Runs once when the class is first loaded, before any panel can be created. It reads
			// the first line of the product's .cer file, Base64-decodes it to XML, and verifies
			// its signature with the key above. It then checks the expiry date and, for non-trial
			// certificates, the board serial and MAC. Any failure is rethrown as
			// SecurityRuntimeException, which Java reports as a failed class initialization.
			byte[] pub = CertUtil.decodeHex(publicKey);
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pub);
			KeyFactory keyFactory = KeyFactory.getInstance(CertEnum.KEY_INIT_CODE);
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);

			Signature sig = Signature.getInstance(CertEnum.SIGN_RNG_NAME);
			sig.initVerify(pubKey);

			// The file name is the validator's sequence value plus ".cer" under the product root
			// directory.
			File licenseFile = new File(FileConstants.PRODUCT_ROOT + CertValidator.getInstance().getSequence() + ".cer");
			BufferedReader in = new BufferedReader(new FileReader(licenseFile));
			String certificateXml = CertUtil.decodeBase64(in.readLine());
			in.close();
			Cert certificate = CertUtil.fromXML(certificateXml);

			sig.update(certificate.getSignnatureData());

			boolean flag = sig.verify(CertUtil.decodeHex(certificate.getSignature()));

			if (!flag)
				throw new SecurityRuntimeException("您的授权证书无效 ，请与" + certificate.getIssuer() + "联系。");

			// The certificate expires when its expiry date is before the current date reported by
			// NowTimeUtils.
			if (certificate.getExpiresDate().before(NowTimeUtils.getNowDate()))
				throw new SecurityRuntimeException("您的授权证书已过期，请与" + certificate.getIssuer() + "联系。");

			// Trial certificates skip both device checks below.
			boolean valMac = true;
			if (certificate.getCertType().getType().equals(Cert.CertType.TRIAL.getType())) {
				valMac = false;
			}

			// A substring test: the certificate's serial text must contain this machine's value; a
			// null serial skips the check.
			if (valMac && certificate.getMotherBoardSN() != null
					&& !certificate.getMotherBoardSN().contains(CertValidator.getInstance().getMotherBoardSN()))
				throw new SecurityRuntimeException("不是当前设备SN的授权文件，请与" + certificate.getIssuer() + "联系。");

			if (valMac && certificate.getMac() != null
					&& !certificate.getMac().contains(CertValidator.getInstance().getMac()))
				throw new SecurityRuntimeException("不是当前设备的授权文件，请与" + certificate.getIssuer() + "联系。");

		} catch (Exception e) {
			throw new SecurityRuntimeException(e);
		}
	}

	/**
	 * 保存打分结果
	 */
	@Override
	public boolean saveEvaluationFactorResult() {

		// Closes any open editor and saves only when resultChanged is set. On success the flag is
		// cleared and, for parent-project scoring, a supplier-oriented copy is sent in the
		// background. On failure the flag stays set, so the next auto-save tries again.
		// Consistency colours are refreshed either way, since they are re-read from stored data.
		resultKTable.closeCellEditor();
		boolean saveSuccess = true;

		if (resultChanged) {
			saveSuccess = expertEvaluationStepService.saveEvaluationResult(tenderProject.getId(), curUser.getId(),
					evaluationStep, expertEvaluationResultMap, supplierEvaluationFactorResultMap);
			if (saveSuccess) {
				resultChanged = false;
				if (evaluationBySupplier) {
					// 保存供应商评标结果
					saveEvaluationFactorResultBySupplier();
				}
			} else {
				resultChanged = true;
			}
		}
		// 一致性评审项检查提示内容
		refreshObjectiveBackgroundMap();
		return saveSuccess;
	}

	/**
	 * 按供应商维度保存评审结果
	 */
	private void saveEvaluationFactorResultBySupplier() {
		// On a worker thread, flattens every non-null score into SUPPLIER_NAME, FACTOR_NAME and
		// EVALUATION_SCORE rows, then sends them under the parent project id, with the project's
		// category names as the group code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Map<String, Object>> supplierEvaluationFactorResultList = new ArrayList<Map<String, Object>>();
				// 工程类别
				String groupCode = tenderProject.getPurcategoryNames();
				for (Supplier supplier : supplierList) {
					Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap
							.get(supplier.getId());
					for (Map.Entry<String, EvaluationFactorResult> resultEntry : supplierFactorResultMap.entrySet()) {
						EvaluationFactorResult evaluationFactorResult = resultEntry.getValue();
						if (evaluationFactorResult.getEvaluationScore() != null) {
							Map<String, Object> resultMap = new HashMap<String, Object>();
							resultMap.put("SUPPLIER_NAME", supplier.getSupplierName());
							resultMap.put("FACTOR_NAME", evaluationFactorResult.getFactorName());
							resultMap.put("EVALUATION_SCORE", evaluationFactorResult.getEvaluationScore());

							supplierEvaluationFactorResultList.add(resultMap);
						}
					}
				}
				// 保存按供应商维度整理的评审结果
				evaluationFactorResultService.saveEvaluationResultBySupplier(tenderProject.getParentId(),
						groupCode, curUser.getId(), supplierEvaluationFactorResultList);
			}
		}).start();

	}

	/**
	 * 检查是否可以提交打分结果
	 */
	@Override
	public String checkSubmit() {
		// Returns null when submission may go ahead, otherwise the message to show. Every factor
		// result of every supplier needs both a score and a final score. When objective factors
		// exist and the filter parameter is on, stored results from all experts must be present
		// and must agree on every objective factor. Example: scores 5, 5 and 4 on one objective
		// factor block submission.
		resultKTable.closeCellEditor();
		for (Supplier supplier : supplierList) {
			Map<String, EvaluationFactorResult> supplierFactorResultMap = supplierEvaluationFactorResultMap
					.get(supplier.getId());
			for (Map.Entry<String, EvaluationFactorResult> factorResultEntry : supplierFactorResultMap
					.entrySet()) {
				EvaluationFactorResult evaluationFactorResult = factorResultEntry.getValue();
				if (evaluationFactorResult.getEvaluationFinalScore() == null
						|| evaluationFactorResult.getEvaluationScore() == null) {
					return MessageFormat.format(Messages.Tips_existNoScoreFactor, supplier.getSupplierName());
				}
			}

		}
		boolean sameScoreFilter = evaluationStep.getEvaluationParamByKey("CHECK_SAME_EVALUATION_FILTER",
				Boolean.class, true);
		if (objectiveFactorIdMap.size() > 0 && sameScoreFilter) {
			if (expertService == null) {
				expertService = new ExpertService();
			}
			//校验一致性评审项得分是否一致
			int expertCount = expertService.getEvaluationStepExpertCount(tenderProject.getId(), evaluationStep);
			List<EvaluationFactorResult> evaluationFactorResultList = evaluationFactorResultService
					.getEvaluationFactorResultList(tenderProject.getId(), evaluationStep.getId(), null);
			//先判断参与打分的专家数量是否相等
			Map<String, List<EvaluationFactorResult>> useridMap = CollectionUtils.toArrayListHashMap(
					evaluationFactorResultList, new CollectionUtils.NewMap<String, EvaluationFactorResult>() {
						@Override
						public String getKey(EvaluationFactorResult t) {
							return t.getUserId();
						}
					}, new HashMap<String, List<EvaluationFactorResult>>());
			if (expertCount > useridMap.size()) {
				return "还有专家未进行评审，请等待其他专家保存打分结果，并验证一致性评审项的打分结果一致时才能进行此操作！";
			}
			Map<Keys, List<EvaluationFactorResult>> evaluationFactorResultListMap = CollectionUtils
					.toArrayListHashMap(evaluationFactorResultList,
							new CollectionUtils.NewMap<Keys, EvaluationFactorResult>() {
						@Override
						public Keys getKey(EvaluationFactorResult t) {
									return new Keys(new Object[] { t.getSupplierId(), t.getFactorId() });
						}
					}, new HashMap<Keys, List<EvaluationFactorResult>>());
			for (Keys key : evaluationFactorResultListMap.keySet()) {
				List<EvaluationFactorResult> factorResultList = evaluationFactorResultListMap.get(key);
				BigDecimal evaluationScore = null;
				for (EvaluationFactorResult evaluationFactorResult : factorResultList) {
					// 仅校验一致性评审项
					if (objectiveFactorIdMap.containsKey(evaluationFactorResult.getFactorId())) {
						BigDecimal score = evaluationFactorResult.getEvaluationScore();
						if (score == null) {
							return "还有专家未对一致性评审项进行打分，请等待其他专家保存打分结果，并验证一致性评审项的打分结果一致时才能进行此操作！";
						}
						if (evaluationScore == null) {
							evaluationScore = score;
						} else {
							if (evaluationScore.compareTo(score) != 0) {
								return "您与其他专家存在一致性评审项的打分结果不一致，待所有专家对一致性评审项的打分结果一致时才能进行此操作！";
							}
						}
					}
				}
			}
		}

		return null;
	}

	@Override
	public boolean checkRefresh() {
		// The panel never asks for a refresh through this check.
		return false;
	}

	/**
	 * 提交评审结果
	 */
	@Override
	public boolean submitEvaluationFactorResult() {
		// Submission is delegated with the project rule and the supplier list; call checkSubmit
		// first.
		return expertEvaluationStepService.submitEvaluationResult(tenderProject.getId(), projectRule, curUser.getId(),
				evaluationStep, supplierList);
	}

	/**
	 * Empty override so SWT's subclass check does not reject this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {

	}

	@Override
	public void dispose() {
		// Releases the icons and nulls the factor list before the parent dispose, which also
		// disposes the KTable child. The auto-save loop detects that disposal on its next wake and
		// stops.
		imageResolver.disposite();
		evaluationFactorList.clear();
		evaluationFactorList = null;
		if (ImportEvaluationBySupplierScoreThread != null) {
			ImportEvaluationBySupplierScoreThread.stop();
		}
		super.dispose();
	}

	/**
	 * 一致性评审项的Id,key:factorId
	 */
	private Map<String, String> objectiveFactorIdMap = new HashMap<String, String>();

	/**
	 * 校验单项得分与其他专家平均分的偏差是否超出预警范围
	 * 
	 * @param evaluationFactorResult
	 * @param supplierId
	 * @param factorId
	 */
	private void checkScoreFactorResult(EvaluationFactorResult evaluationFactorResult, String supplierId,
			String factorId) {
		// Deviation of one factor score from the average of this score and the other experts'
		// non-null scores for the same supplier and factor. The count starts at 1 for this expert.
		// Example: own 8 with others 6 and 7 gives average 7 and deviation 1/7 ≈ 0.14. The colour
		// is stored under the result id, and a missing score or range resets it to null.
		boolean overRange = false;
		BigDecimal curEvaluationScore = evaluationFactorResult.getEvaluationScore();
		if (curEvaluationScore != null && warningRange != null) {
			List<BigDecimal> evaluationResultList = evaluationFactorResultService.getEvaluationScoreListNotUserId(
					tenderProject.getId(), evaluationStep.getId(), supplierId, factorId, curUser.getId());
			BigDecimal totalScore = curEvaluationScore;
			int count = 1;
			if (evaluationResultList != null && evaluationResultList.size() > 0) {
				for (BigDecimal evaluationResult : evaluationResultList) {
					if (evaluationResult != null) {
						count++;
						totalScore = BigDecimalUtils.add(totalScore, evaluationResult);
					}
				}
				BigDecimal avgValue = BigDecimalUtils.div(totalScore, new BigDecimal(count));
				// 得分与平均值的变动百分比＝｜（得分-专家平均值）/专家平均值 ｜
				BigDecimal percentValue = BigDecimalUtils.sub(curEvaluationScore, avgValue);
				if (avgValue.compareTo(BigDecimal.ZERO) != 0) {
					percentValue = BigDecimalUtils.div(percentValue, avgValue).abs();
				}
				if (percentValue.compareTo(warningRange) >= 0) {
					overRange = true;
				}
			}
		}
		contentBackgroundMap.put(evaluationFactorResult.getId(), overRange ? errorBgColor : null);
	}

	/**
	 * 初始化定档评审项及各投标人的定档分值范围
	 */
	private void initFixedFactorInfo() {
		// Rebuilds the fixed-band data from the project's type "21" steps. Each step names its
		// factor by code (tried first) or by id, and that factor is marked as banded. Only steps
		// with status "02" contribute ranges: each supplier assignment is matched to a band by
		// name and stored under supplierId followed by factorId, e.g. "S1" and "F9" give "S1F9".
		if (supplierFactorScoreRangeMap != null) {
			supplierFactorScoreRangeMap.clear();
		}
		if (fixedFactorMap != null) {
			fixedFactorMap.clear();
		}
		List<EvaluationStep> evaluationStepList = evaluationStepService
				.getEvaluationStepListByType(tenderProject.getId(), "21");
		if (evaluationStepList != null && evaluationStepList.size() > 0) {
			for (EvaluationStep step : evaluationStepList) {
				String fixedFactorId = (String) step.getEvaluationParamByKey("PARAM_FIXED_FACTOR_ID");
				String fixedFactorCode = (String) step.getEvaluationParamByKey("PARAM_FIXED_FACTOR_CODE");
				EvaluationFactor fixFactor = null;
				if (StringUtils.hasLength(fixedFactorCode)) {
					fixFactor = evaluationFactorService.getFactorByFactorCode(step.getTenderId(), fixedFactorCode);
				}
				if (fixFactor == null && StringUtils.hasLength(fixedFactorId)) {
					fixFactor = evaluationFactorService.findById(fixedFactorId);
				}
				if (fixFactor != null) {
					fixedFactorMap.put(fixFactor.getId(), "01");
					// 定档步骤已完成时加载各投标人的定档分值范围
					if ("02".equals(step.getStepStatus())) {
						String fixedFactorListJson = (String) step.getEvaluationParamByKey("PARAM_FIXED_FACTOR_LIST");
						List<FixedFactorItemVo> fixedFactorItemVoList = null;
						if (StringUtils.hasLength(fixedFactorListJson)) {
							// Bands without both a minimum and a maximum are not stored, so
							// suppliers assigned to them are treated as not yet banded.
							fixedFactorItemVoList = JsonUtil.strToList(fixedFactorListJson, FixedFactorItemVo.class);
						}
						if (fixedFactorItemVoList != null) {
							String fixedFactorSupplierListJson = (String) step
									.getEvaluationParamByKey("PARAM_FIXED_FACTOR_SUPPLIER_LIST");
							List<FixedFactorSupplierVo> fixedFactorSupplierVoList = JsonUtil
									.strToList(fixedFactorSupplierListJson, FixedFactorSupplierVo.class);
							if (fixedFactorSupplierVoList != null && fixedFactorSupplierVoList.size() > 0) {
								for (FixedFactorSupplierVo vo : fixedFactorSupplierVoList) {
									for (FixedFactorItemVo itemVo : fixedFactorItemVoList) {
										if (ObjectUtils.equals(vo.getName(), itemVo.getName())) {
											if (itemVo.getFactorMinScore() != null
													&& itemVo.getFactorMaxScore() != null) {
												supplierFactorScoreRangeMap.put(
														String.valueOf(vo.getSupplierId()) + fixFactor.getId(),
														itemVo);
											}
											// The first band with a matching name is used; later
											// bands with the same name are ignored.
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

}
