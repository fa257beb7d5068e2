/*
 * Shows one expert's price evaluation of every supplier as an editable KTable, with a memo area
 * above it for the selected factor and its calculation steps. `refresh` stores the project, rule,
 * step, expert and suppliers, then calls `drawLeftSupplierEvaluationTable`. That method runs
 * `initEvaluationResult`, which loads the leaf factors and the expert's saved results, builds one
 * column descriptor per price figure and runs `refreshCalculator` for each factor; it then
 * rebuilds the table with anonymous renderers that read the shared result maps. Cell edits write
 * into those maps, recompute ranks through `reSetSortNo` and set `resultChanged`, and
 * `savePriceEvaluationResult` or `submitPriceEvaluationResult` later hand the maps to the
 * services. `refresh` must run before any other public call, because every other method reads the
 * fields it sets.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.vo.PriceEvaluationFactor;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.calculator.PriceScoreCalculator;
import com.gx.obe.evaluation.step.entity.CalculationResult;
import com.gx.obe.evaluation.step.inter.IPriceEvaluationTable;
import com.gx.obe.evaluation.step.listener.PriceReviewEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.SortUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellImageRender;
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
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 *	价格在评审页签单个专家价格评审
 *
 */
public class PriceEvaluationTableComposite extends Composite implements IPriceEvaluationTable {
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;			//当前评审步骤
	/**
	 * Supplies the user id that every query, save and submit in this class is scoped to, together
	 * with the tender id and step id.
	 */
	private Expert CURRENT_EXPERT;					//当前登录专家
	private ImageResolver imageResolver = new ImageResolver();
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private ExpertEvaluationStepService expertEvaluationStepService;
	private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
	private ExpertEvaluationResultService expertEvaluationResultService;
	private BidPriceService bidPriceService;
	
	private Composite evaluationComposite;
	private Composite composite_5;
	private Composite evaluationTableComposite;
	private StyledText evaluation_factor_memo;
	private StyledText computerDetailText;
	/**
	 * Holds only the leaf factors of the step's factor tree, in depth-first order.
	 * `initEvaluationStepFactor` refills it on every redraw, and `dispose` sets it to null.
	 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
	/**
	 * One entry per table column after the supplier-name column. A single factor can contribute up
	 * to four entries: price, base price, price score and weighted score.
	 */
	private List<PriceEvaluationFactor> priceEvaluationFactorList;
	/**
	 * Recomputed on each factor load as the deepest level among the leaf factors. Child levels are
	 * the parent's level plus one.
	 */
	private int maxLevel = 1;
	private List<Supplier> supplierList;
	private KTable resultKTable;
	private CommonKtableCModel commKTableModel;
	/**
	 * Last selected cell, used to ignore repeated selection of the same cell and to pick where the
	 * cursor goes when a fixed cell is clicked. `refresh` resets both to 0.
	 */
	private int curRow = 0;
	private int curCol = 0;
	/**
	 * Starts true after each `refresh` or recalculation, so the first save always writes. It is
	 * set again by every edit and cleared only by a successful save.
	 */
	private boolean resultChanged = true;
	private String supplierName;
	
	private BidPriceResultService bidPriceResultService;		//为计算价格得分，由相关方法进行初始化
	private Map<String,BidPriceResult> supplierBidPriceResultMap; 		//供应商投标报价结果							map<supplierId + "_"+ bidPriceId,BidPriceResult>
	/**
	 * Maps supplier id to factor id to that supplier's result object. Table edits change these
	 * objects in place, and the same map is handed to the save service.
	 */
	private Map<String,Map<String,EvaluationFactorResult>> supplierEvaluationFactorResultMap;
	/**
	 * Maps factor id to the calculator built for it. A factor has an entry only when at least one
	 * supplier had an evaluation price when `refreshCalculator` ran.
	 */
	private Map<String, PriceScoreCalculator> priceScoreCalculatorMap;
	private Map<String,ExpertEvaluationResult> expertEvaluationResultMap; 	//专家对供应商总评审分结果 map<supplierId,ExpertEvaluationResult>
	
	private boolean isShowError = false;
	/**
	 * True when any top-level factor weight is strictly between 0 and 100. For example, 30 sets
	 * it, while 0 and 100 do not. It adds the plain total column beside the weighted total.
	 */
	private boolean hasFactorWeight = false;
	private boolean hasBidPriceTotal = false;				//是否有投标报价总价
	/**
	 * Number of decimal places for every displayed and stored score. It is replaced by the rule's
	 * value on `refresh`.
	 */
	private int scoreRound = 2;
	private PriceReviewEvaluationListener listener;
	private boolean changeBasePrice = false;		// 基准价是否可调整
	private boolean changePriceScore = false;		// 价格得分是否可调整
	private ELink goReviewButton;
	/**
	 * Set by `refreshCalculator` whenever any factor got a calculator. It decides whether the
	 * recalculate link is shown.
	 */
	private boolean hasCalculator = false;
	private Composite tipsComposite;
	private ELink recalculation;
	private Label priceScoreTips;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public PriceEvaluationTableComposite(Composite parent, int style) {
		// Builds the static layout: a top area with the factor memo and calculation detail, a row
		// with the tip label and two links, and a bordered container that each redraw fills with a
		// new KTable.
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		
		evaluationComposite = new Composite(this, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);
		
		// Holds the two StyledText areas stacked vertically. `resultClickEventAction` sets the
		// memo height hint and hides or shows the detail area inside it.
		composite_5 = new Composite(evaluationComposite, SWT.NONE);
		GridData gd_composite_5 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_composite_5.widthHint = 500;
		composite_5.setLayoutData(gd_composite_5);
		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.marginHeight = 1;
		gl_composite_5.marginWidth = 1;
		gl_composite_5.verticalSpacing = 0;
		gl_composite_5.horizontalSpacing = 0;
		composite_5.setLayout(gl_composite_5);
		composite_5.setBackgroundMode(SWT.INHERIT_FORCE);
		
		evaluation_factor_memo = new StyledText(composite_5, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		evaluation_factor_memo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluation_factor_memo.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		evaluation_factor_memo.setText("");
		
		computerDetailText = new StyledText(composite_5, SWT.MULTI | SWT.WRAP);
		computerDetailText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		computerDetailText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		computerDetailText.setText("");
		
		tipsComposite = new Composite(evaluationComposite, SWT.NONE);
		// Four columns are reserved for the tip label, the correction link and the recalculate
		// link. `refresh` hides the correction link, and `initEvaluationResult` hides the
		// recalculate link when no calculator exists.
		GridLayout gl_tipsComposite = new GridLayout(4, false);
		gl_tipsComposite.marginWidth = 0;
		gl_tipsComposite.marginHeight = 0;
		gl_tipsComposite.horizontalSpacing = 0;
		tipsComposite.setLayout(gl_tipsComposite);
		tipsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		priceScoreTips = new Label(tipsComposite, SWT.WRAP);
		priceScoreTips.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		priceScoreTips.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		GridData gd_tips = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_tips.widthHint = 500;
		priceScoreTips.setLayoutData(gd_tips);
		priceScoreTips.setText(Messages.Tips_checkScoreBeforeSavePriceEvaluation);
		
		goReviewButton = new ELink(tipsComposite, SWT.NONE);
		goReviewButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png"));
		// Forwards the click to the listener. `addPriceReviewEvaluationListener` must have been
		// called first, because the field is read here without a check.
		goReviewButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				listener.priceReviewEvaluation();
			}
		});
		goReviewButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, true, 1, 1));
		goReviewButton.setText(Messages.Button_correctionBidPrice);
		
		recalculation = new ELink(tipsComposite, SWT.NONE);
		recalculation.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/refresh.png"));
		recalculation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		recalculation.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		recalculation.setText(Messages.Button_recalculatePriceScore);
		recalculation.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				recalculationAction();
			}
		});
		
		evaluationTableComposite = new Composite(evaluationComposite, SWT.NONE);
		evaluationTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		evaluationTableComposite.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 1;
		gl_evaluationTableComposite.marginWidth = 1;
		evaluationTableComposite.setLayout(gl_evaluationTableComposite);
		GridData gd_evaluationTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Keeps the table area at least 200 pixels high even when the memo and tips take most of
		// the space.
		gd_evaluationTableComposite.minimumHeight = 200;
		evaluationTableComposite.setLayoutData(gd_evaluationTableComposite);
		
		expertEvaluationStepService = new ExpertEvaluationStepService();
		bidPriceService = new BidPriceService();
		expertEvaluationResultService = new ExpertEvaluationResultService();
	}
	
	/**
	 * Asks for confirmation, then deletes the expert's stored step and factor results. After a
	 * successful delete, the redraw finds no saved factor results, so `refreshCalculator` runs
	 * with overwrite on and every price score is recomputed from the formula.
	 */
	private void recalculationAction(){
		if(!MessageDialog.openConfirm(getShell(), Messages.Button_recalculatePriceScore, MessageFormat.format(Messages.Tips_confirmOperate, Messages.Button_recalculatePriceScore), new String[]{Messages.Button_confirm,Messages.Button_cancel})){
			return;
		}
		// When the delete fails, nothing is redrawn and the table keeps its current in-memory
		// scores.
		if(expertEvaluationResultService.deleteExpertEvaluationAndFactorResult(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId())){
			//重新计算时，默认显示第一个供应商
			drawLeftSupplierEvaluationTable();
			resultChanged = true;
		}
	}
	
	/**
	 *	刷新表格（包括评审表格和评审因素说明）
	 */
	@Override
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity, Expert curExpert,EvaluationStep evaluationStep, List<Supplier> supplierList) {
		// Stores the context first, because `drawLeftSupplierEvaluationTable` and all renderers
		// read these fields.
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.evaluationStep = evaluationStep;
		this.CURRENT_EXPERT = curExpert;
		this.supplierList = supplierList;
		// The correction link stays visible only when the rule's correct-price code equals "01".
		if(!ObjectUtils.equals(tenderProjectRuleEntity.getCorrectPrice(), "01")){
			//不需要修正报价时隐藏修正按钮
			WidgetUtils.setControlVisible(goReviewButton, false);
		}
		this.supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		curRow = 0;
		curCol = 0;
		// These values must be set before drawing, because `initEvaluationResult` and the
		// renderers read them. For example, with `hasBidPriceTotal` true, no per-bid-price list is
		// loaded at all.
		this.scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();
		this.hasBidPriceTotal = evaluationFactorService.hasTotalBidPriceFactor(tenderProjectEntity.getId(),null);
		this.changeBasePrice = evaluationStep.getEvaluationParamByKey("PARAM_CHANGMARKPRICE", Boolean.class);	//基准价是否可更改
		this.changePriceScore = evaluationStep.getEvaluationParamByKey("PARAM_CHANGEPRICESCORE", Boolean.class);	//价格得分是否可更改
		drawLeftSupplierEvaluationTable();
		resultChanged = true;
	}
	
	/**
	 * Rebuilds `evaluationFactorList` and `maxLevel` from the step's factor tree, and computes
	 * `hasFactorWeight` from top-level weights only. An empty or null tree leaves the list empty
	 * and the flag false.
	 */
	private void initEvaluationStepFactor() {
		evaluationFactorList.clear();
		maxLevel = 1;
		List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(tenderProjectEntity.getId(),evaluationStep);
		hasFactorWeight = false;		
		if(evaluationTopFactorList == null || evaluationTopFactorList.size() <= 0) return;
		for (EvaluationFactor tfParent: evaluationTopFactorList){
			if(tfParent.getFactorWeight() != null && tfParent.getFactorWeight().compareTo(BigDecimal.ZERO) > 0 && tfParent.getFactorWeight().compareTo(new BigDecimal(100)) < 0){
				hasFactorWeight = true;
			}
			initAddChildEvaluationFactor(tfParent);
		}
	}
	
	/**
	 * Recurses depth-first. A node with children is never added itself, and only childless nodes
	 * reach the list. For example, a root at level 1 with two children puts both children in at
	 * level 2 and sets `maxLevel` to 2.
	 */
	private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
		if(evalFactor.getChildFactorList() != null && evalFactor.getChildFactorList().size() > 0){
			for (EvaluationFactor tfChild: evalFactor.getChildFactorList()){
				tfChild.setLevel(evalFactor.getLevel() + 1);
				initAddChildEvaluationFactor(tfChild);
			}
		}else{
			this.maxLevel = Math.max(maxLevel, evalFactor.getLevel());		//最大评审因素等级
			evaluationFactorList.add(evalFactor);
		}
	}

	/**
	 * Fills the memo with the factor's score range, weight, name and explanation. It then shows
	 * the saved calculation text below, or collapses that area when there is none.
	 */
	private void resultClickEventAction(Supplier supplier,EvaluationFactor evaluationFactor,EvaluationFactorResult evalFactorResult) {
		//显示评审因素备注明细
		evaluation_factor_memo.setText("");
		if(evaluationFactor != null){
			StringBuilder evaluationFactorMemo = new StringBuilder();
			evaluationFactorMemo.append(Messages.ScoreRange + "：[" );
			// A missing minimum prints a single space and a missing maximum prints nothing, so the
			// range still reads as "[ -…]" instead of failing.
			evaluationFactorMemo.append(evaluationFactor.getFactorMinScore() != null ? NumberFormat.getInstance().format(evaluationFactor.getFactorMinScore()):" ").append("-");
			evaluationFactorMemo.append(evaluationFactor.getFactorMaxScore() != null ? NumberFormat.getInstance().format(evaluationFactor.getFactorMaxScore()):"").append(Messages.Points + "]");
			if(evaluationFactor.getFactorWeight() != null){
				evaluationFactorMemo.append("(" + Messages.Weight).append(BigDecimalUtils.round(evaluationFactor.getFactorWeight(), 2).toString()).append("%)");
			}
			StyleRange styleScoreRange = new StyleRange();
			// Style offsets are character counts in the built string, and the "：" separator after
			// each title adds one. The range-value style therefore starts right after
			// "ScoreRange：" and, being measured here, ends before the three spaces appended next.
			styleScoreRange.start = Messages.ScoreRange.length() + 1;
			styleScoreRange.length = evaluationFactorMemo.length() - (Messages.ScoreRange.length() + 1);
			styleScoreRange.foreground = SWTResourceManager.getColor(77, 163, 19);
			styleScoreRange.fontStyle= SWT.BOLD;
			
			evaluationFactorMemo.append("   ");
			int start = evaluationFactorMemo.length();
			evaluationFactorMemo.append(Messages.EvalFactor + "：");
			// The factor-name title starts where the spaces end. Its value style begins one
			// character after the title text for the same reason.
			StyleRange factorNameTitleStyleRange = getTitleStyleRange(start, Messages.EvalFactor.length() + 1);
			
			StyleRange styleFactorNameRange = new StyleRange();
			styleFactorNameRange.start = start + Messages.EvalFactor.length() + 1;
			styleFactorNameRange.length = evaluationFactor.getFactorName().length();
			styleFactorNameRange.foreground = SWTResourceManager.getColor(20, 20, 20);
			styleFactorNameRange.fontStyle= SWT.NORMAL;
			
			evaluationFactorMemo.append(evaluationFactor.getFactorName());
			StyleRange factorMemoTitleStyleRange = null;
			StyleRange styleFactorMemoRange = null;
			if(evaluationFactor.getMemo() != null && evaluationFactor.getMemo().length() > 0){
				evaluationFactorMemo.append("\r\n");
				
				start = evaluationFactorMemo.length();
				factorMemoTitleStyleRange = getTitleStyleRange(start, Messages.EvalExplain.length() + 1);
				evaluationFactorMemo.append(Messages.EvalExplain + "：").append(evaluationFactor.getMemo());
				styleFactorMemoRange = new StyleRange();
				styleFactorMemoRange.start = start + Messages.EvalExplain.length() + 1;
				styleFactorMemoRange.length = evaluationFactor.getMemo().length();
				styleFactorMemoRange.foreground = SWTResourceManager.getColor(100, 100, 100);
				styleFactorMemoRange.fontStyle= SWT.NORMAL;
			}
			// All style ranges are applied only after `setText`, since a StyleRange must lie
			// inside the current text.
			evaluation_factor_memo.setText(evaluationFactorMemo.toString());
			evaluation_factor_memo.setStyleRange(getTitleStyleRange(0, Messages.ScoreRange.length() + 1));
			evaluation_factor_memo.setStyleRange(styleScoreRange);
			evaluation_factor_memo.setStyleRange(factorNameTitleStyleRange);
			evaluation_factor_memo.setStyleRange(styleFactorNameRange);
			GridData gridData = (GridData)evaluation_factor_memo.getLayoutData();
			// Caps the memo at 58 pixels when its natural height is larger. The V_SCROLL style
			// then lets long explanations scroll instead of pushing the table down.
			if(evaluation_factor_memo.computeSize(-1, -1).y > 58){
				gridData.heightHint = 58;
			}
			if(factorMemoTitleStyleRange != null){
				evaluation_factor_memo.setStyleRange(factorMemoTitleStyleRange);
				evaluation_factor_memo.setStyleRange(styleFactorMemoRange);
			}
		}
		//显示得分明细
		if(evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null && evalFactorResult.getEvaluationOpinion().length() > 0){
			// The whole opinion text after "ComputationalProcess：" gets the title style with its
			// colour changed to green. Toggling `exclude` together with visibility makes the grid
			// layout drop the hidden area's space.
			computerDetailText.setText(new StringBuilder(Messages.ComputationalProcess + "：").append(evalFactorResult.getEvaluationOpinion()).toString());
			StyleRange computerDetailStyleRange = getTitleStyleRange(Messages.ComputationalProcess.length() + 1, evalFactorResult.getEvaluationOpinion().length());
			computerDetailStyleRange.foreground = SWTResourceManager.getColor(77, 163, 19);
			computerDetailText.setStyleRange(getTitleStyleRange(0, Messages.ComputationalProcess.length() + 1));
			computerDetailText.setStyleRange(computerDetailStyleRange);
			((GridData)computerDetailText.getLayoutData()).exclude = false;
			computerDetailText.setVisible(true);
		}else{
			((GridData)computerDetailText.getLayoutData()).exclude = true;
			computerDetailText.setVisible(false);
		}
		// Both parents are re-laid out, because the memo height hint and the detail area's
		// exclusion change the size of the top area.
		computerDetailText.getParent().layout();
		evaluationComposite.layout();
	}
	
	/**
	 * Builds the bold dark-blue style used for every "Title：" label. Callers may then change the
	 * colour, as the calculation-detail range does.
	 */
	private StyleRange getTitleStyleRange(int start,int length){
		StyleRange styleRange = new StyleRange();
		styleRange.start = start;
		styleRange.length = length;
		styleRange.foreground = SWTResourceManager.getColor(SWT.COLOR_DARK_BLUE);
		styleRange.fontStyle= SWT.BOLD;
		return styleRange;
	}
	
	/**
	 * 	初始化评审结果（包括表头）
	 */
	private void initEvaluationResult() {
		//评审因素列表
		initEvaluationStepFactor();		
		// Rebuilds every per-supplier structure from the services, replacing the maps the
		// renderers and the save read. The order matters: factor results must exist before
		// `refreshCalculator` writes into them and before `reSetSortNo` sums them.
		if(evaluationFactorList == null){
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}
		priceEvaluationFactorList = new ArrayList<PriceEvaluationFactor>();
		this.supplierEvaluationFactorResultMap = new HashMap<String,Map<String,EvaluationFactorResult>>();
		this.priceScoreCalculatorMap = new HashMap<String, PriceScoreCalculator>();
		hasCalculator = false;
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		//专家在当前步骤所有供应商评审结果
		List<EvaluationFactorResult> expertEvaluateFactorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId(),null);
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		// This map is used only to test whether the expert has any saved factor result for the
		// step. When none exist it stays null, and `refreshCalculator` is told to overwrite scores
		// with calculated ones.
		Map<String,EvaluationFactorResult> priceFactorResultMap = null;
		if(expertEvaluateFactorResultList != null && expertEvaluateFactorResultList.size() > 0){
			priceFactorResultMap = new HashMap<String, EvaluationFactorResult>();
			for(EvaluationFactorResult factorResult:expertEvaluateFactorResultList){
				priceFactorResultMap.put(factorResult.getSupplierId() + factorResult.getFactorId(), factorResult);
			}
		}
		Supplier firstSupplier = null;
		EvaluationFactor firstEvaluationFactor = null;
		EvaluationFactorResult firstEvaluationFactorResult = null;
		List<Double> sortList = new ArrayList<Double>();
		for(Supplier supplier:supplierList){
			//专家评审结果（专家对供应商的总评分）
			ExpertEvaluationResult expertEvaluationResult = null;
			if(queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size() > 0){
				for(ExpertEvaluationResult queryExpertEvaluationResult:queryExpertEvaluationResultList){
					if(ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(), supplier.getId())){
						expertEvaluationResult = queryExpertEvaluationResult;
					}
				}
			}
			if(expertEvaluationResult == null){
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
				expertEvaluationResult.setSupplierId(supplier.getId());
			}
			//专家对供应商每个评审因素评审结果
			Map<String,EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String, EvaluationFactorResult>();
			// Totals start as null and are added to only for non-null scores, so a supplier with
			// no scored factor keeps a null total and later gets rank 0.
			BigDecimal totalEvaluationScore = null;
			BigDecimal totalEvaluationFinalScore = null;
			for(EvaluationFactor evaluationFactor:evaluationFactorList){
				EvaluationFactorResult evaluationFactorResult = null;
				if(expertEvaluateFactorResultList != null && expertEvaluateFactorResultList.size() > 0){
					// Takes the first saved result for this supplier and factor. Otherwise a new
					// result with a fresh UUID is created, so every supplier ends up with one
					// result per leaf factor.
					for(EvaluationFactorResult factorResult : expertEvaluateFactorResultList){
						if(ObjectUtils.equals(supplier.getId(), factorResult.getSupplierId()) 
								&& ObjectUtils.equals(evaluationFactor.getId(), factorResult.getFactorId())){
							evaluationFactorResult = factorResult;
							break;
						}
					}
				}
				if(evaluationFactorResult == null){
					evaluationFactorResult = new EvaluationFactorResult();
					evaluationFactorResult.setTenderId(tenderProjectEntity.getId());
					evaluationFactorResult.setStepId(evaluationStep.getId());
					evaluationFactorResult.setUserId(CURRENT_EXPERT.getUserId());
					evaluationFactorResult.setSupplierId(supplier.getId());
					evaluationFactorResult.setFactorId(evaluationFactor.getId());
					evaluationFactorResult.setFactorName(evaluationFactor.getFactorName());
					evaluationFactorResult.setId(UuidUtils.getUUID());
				}
				if(evaluationFactorResult.getEvaluationScore() != null){
					totalEvaluationScore = BigDecimalUtils.add(totalEvaluationScore, evaluationFactorResult.getEvaluationScore());
				}
				// The final score is recomputed from the stored score and the factor's final
				// weight instead of being taken from storage. For example, a score of 80 with
				// weight 30 becomes 24 at the configured rounding.
				evaluationFactorResult.setEvaluationFinalScore(getEvaluationFinalScore(evaluationFactor, evaluationFactorResult.getEvaluationScore()));
				if(evaluationFactorResult.getEvaluationFinalScore() != null){
					totalEvaluationFinalScore = BigDecimalUtils.add(totalEvaluationFinalScore, evaluationFactorResult.getEvaluationFinalScore());
				}
				evaluationFactorResultMap.put(evaluationFactor.getId(), evaluationFactorResult);
				
				if(firstEvaluationFactor == null){
					firstEvaluationFactor = evaluationFactor;
				}
				if(firstEvaluationFactorResult == null){
					firstEvaluationFactorResult = evaluationFactorResult;
				}
			}
			expertEvaluationResult.setAccessment("01");
			expertEvaluationResult.setEvaluationScore(totalEvaluationScore);
			expertEvaluationResult.setEvaluationFinalScore(totalEvaluationFinalScore);
			this.expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
			if(totalEvaluationFinalScore != null){
				sortList.add(totalEvaluationFinalScore.doubleValue());
			}
			if(firstSupplier == null){
				firstSupplier = supplier;
			}
			this.supplierEvaluationFactorResultMap.put(supplier.getId(), evaluationFactorResultMap);
		}
		//价格因素
		List<BidPrice> bidPriceList = null;
		// When the project has a total bid price factor, per-item bid prices are not loaded. No
		// factor then gets a `BidPrice`, and each one falls to the total-price or fixed-score
		// branch below.
		if(!hasBidPriceTotal){
			bidPriceList = bidPriceService.getTenderBidPriceList(tenderProjectEntity.getId());
		}
		this.supplierBidPriceResultMap = new HashMap<String, BidPriceResult>();
		int index = 0;
		for(EvaluationFactor evaluationFactor:evaluationFactorList){
			index ++;
			//评审因素列：报价/总评标价、基准价、价格得分、加权价格得分
			BidPrice factorBidPrice = null;
			// The un-cloned descriptor is the one the renderers treat as the price score column.
			// The clone calls derive the price (2), base price (3), weighted (5) and total
			// evaluation price (7) columns from it.
			PriceEvaluationFactor priceEvaluationFactorFinalScore = new PriceEvaluationFactor(evaluationFactor);
			if(bidPriceList != null && bidPriceList.size() > 0){
				for(BidPrice bidPrice: bidPriceList){
					// A factor gets a bid price only when its code matches and it has computation
					// parameters. A code match without parameters leaves it with the fixed-score
					// layout.
					if((evaluationFactor.getBidPriceCode() != null && evaluationFactor.getBidPriceCode().equals(bidPrice.getBidPriceCode()))&& (evaluationFactor.getComputerParams() != null)){
						factorBidPrice = bidPrice;
						break;
					}
				}
			}
			priceEvaluationFactorFinalScore.setBidPrice(factorBidPrice);
			if(factorBidPrice != null){
				//投标报价 #2
				priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(2));
				//基准价
				priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(3));
				//价格得分
				priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
				//加权价格得分
				if(evaluationFactor.getFactorWeight() != null){
					// A weighted column is added whenever a weight exists, whether or not a bid
					// price was matched.
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));
				}
			}else{
				// Total-price factors show the supplier's opening-result evaluation price (type 7)
				// in place of an item bid price. They otherwise get the same base price, score and
				// weighted columns.
				if(evaluationFactor.getBidPriceCode() != null && evaluationFactor.getBidPriceCode().equals("BID_PRICE_TOTAL_CODE")){
					//总评标价（开标一览表评标价） #7
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(7));
					
					//基准价
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(3));
					
					//价格得分
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
					//加权价格得分
					if(evaluationFactor.getFactorWeight() != null){
						priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));
					}
				}else{
					//价格得分 #4
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
					//加权价格得分
					if(evaluationFactor.getFactorWeight() != null){
						// Factors with no price source get only a score column and, if weighted, a
						// weighted column. The score is then entered by hand, since the editor
						// allows type 4 edits when the factor has no bid-price code.
						priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));
					}
				}
			}
			// The calculator overwrites stored scores only when the expert had no saved factor
			// results at all. Otherwise saved scores stay and a mismatch only changes the tip
			// text.
			refreshCalculator(priceEvaluationFactorFinalScore,null,priceFactorResultMap == null);
		}
		// Ranks are recomputed after the calculators may have replaced scores, so the totals and
		// ranks reflect calculated values.
		reSetSortNo();
		resultClickEventAction(firstSupplier,firstEvaluationFactor,firstEvaluationFactorResult);
		
		// The recalculate link is offered only when some factor has a calculator.
		WidgetUtils.setControlVisible(recalculation, hasCalculator);
		this.tipsComposite.layout();
	}
	
	/**
	 * Re-sums each supplier's factor results into its total and ranks all suppliers by final
	 * total. For example, final scores of 24 and 10 give a final total of 34, which `SortUtils`
	 * ranks against the other suppliers' totals.
	 */
	private void reSetSortNo(){
		List<Double> sortList = new ArrayList<Double>();
		for(Supplier supplier:supplierList){
			BigDecimal evaluationFinalScoreSum = null;
			BigDecimal evaluationScoreSum = null;
			//专家对供应商每个评审因素评审结果
			Map<String,EvaluationFactorResult> evaluationFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
			for(Map.Entry<String, EvaluationFactorResult> evaluationFactorResultEntry : evaluationFactorResultMap.entrySet()){
				EvaluationFactorResult evaluationFactorResult = evaluationFactorResultEntry.getValue();
				evaluationFinalScoreSum = BigDecimalUtils.add(evaluationFinalScoreSum, evaluationFactorResult.getEvaluationFinalScore());
				evaluationScoreSum = BigDecimalUtils.add(evaluationScoreSum, evaluationFactorResult.getEvaluationScore());
			}
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
			if(expertEvaluationResult != null){
				// When every factor's final score is null, the existing total is kept for ranking,
				// and the stored sums are not overwritten with null.
				if(evaluationFinalScoreSum != null){
					expertEvaluationResult.setEvaluationScore(evaluationScoreSum);
					expertEvaluationResult.setEvaluationFinalScore(evaluationFinalScoreSum);
					sortList.add(evaluationFinalScoreSum.doubleValue());
				}else if(expertEvaluationResult.getEvaluationFinalScore() != null){
					sortList.add(expertEvaluationResult.getEvaluationFinalScore().doubleValue());
				}
			}
		}
		SortUtils sortUtil = new SortUtils(sortList);
		for (Map.Entry<String, ExpertEvaluationResult> expertEvaluationResultEntry : expertEvaluationResultMap.entrySet()){
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultEntry.getValue();
			// Suppliers with no final total get rank 0, which the content renderer leaves blank,
			// since it shows only positive ranks.
			if(expertEvaluationResult.getEvaluationFinalScore() != null){
				expertEvaluationResultEntry.getValue().setSortNo(sortUtil.getSortNo(expertEvaluationResult.getEvaluationFinalScore().doubleValue()));
			}else{
				expertEvaluationResultEntry.getValue().setSortNo(0);
			}
		}
	}


	/**
	 *	绘制供应商评审表格
	 */
	private void drawLeftSupplierEvaluationTable() {
		// Resets the tip to its default before `initEvaluationResult` runs, because
		// `refreshCalculator` may replace it with the mismatch warning during that call.
		priceScoreTips.setText(Messages.Tips_checkScoreBeforeSavePriceEvaluation);
		initEvaluationResult();
		// The old table is disposed and a new one is created each time, so every renderer captures
		// the current maps and column indexes.
		if(resultKTable != null && ! resultKTable.isDisposed()) resultKTable.dispose();
		resultKTable = new KTable(evaluationTableComposite, 1073874688);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		resultKTable.setLayout(new GridLayout(1, false));
		boolean hasFinalSumScore  = false;
		boolean hasSumScore = false;
		// With several leaf factors, the table gets two header rows, one for factor names and one
		// for sub-columns, plus trailing total columns. With one factor, there is one header row
		// and only a rank column after the factor columns.
		if(evaluationFactorList.size() > 1){
			//多个评审因素时显示两行表头和总分列（只有一个评审因素时不显示总分列）
			hasFinalSumScore  = true;
			commKTableModel = new CommonKtableCModel(resultKTable, 2, 1, supplierList.size() , priceEvaluationFactorList.size() + (hasFactorWeight ? 3 : 2));
			if(hasFactorWeight){
				//存在权重--同时显示总分和权重总分
				hasSumScore  = true;
			}
		}else{
			commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), priceEvaluationFactorList.size() + 1);
		}
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnMinWidth(0, 100);
		//表格标题
		Map<String,String> tableTitleMap = new HashMap<String, String>();
		//排名
		int sortCol = commKTableModel.getColCount()-1;
		commKTableModel.addRowSpan(0, sortCol, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnWidth(sortCol,40);
		commKTableModel.setColumnMaxWidth(sortCol,80);
		tableTitleMap.put("0_"+ sortCol, Messages.SortNo);
		//总分或权重总分
		int finalScoreSumCol = hasFinalSumScore ? commKTableModel.getColCount()-2 : -1;
		if(finalScoreSumCol > 0){
			commKTableModel.setColumnWidth(finalScoreSumCol,40);
			commKTableModel.setColumnMaxWidth(finalScoreSumCol,80);
			commKTableModel.addRowSpan(0, finalScoreSumCol, commKTableModel.getFixedRowCount());
			if(hasFactorWeight){
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.FinalScore);
			}else{
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.TotalScore);
			}
		}
		//总分
		int scoreSumCol = hasSumScore ? commKTableModel.getColCount()-3 : -1;
		if(scoreSumCol > 0){
			commKTableModel.addRowSpan(0, scoreSumCol, commKTableModel.getFixedRowCount());
			commKTableModel.setColumnWidth(scoreSumCol,40);
			commKTableModel.setColumnMaxWidth(scoreSumCol,80);
			tableTitleMap.put("0_" + scoreSumCol, Messages.TotalScore);
		}
		//融合标题行
		tableTitleMap.put("0_0", MessageFormat.format(Messages.Supplier, Messages.Name));
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		// Walks the factor columns left to right. `maxLevelLeftCount` counts how many consecutive
		// columns belong to the current factor, so the name in header row 0 can be merged across
		// them.
		int col = commKTableModel.getFixedColumnCount();
		int maxLevelLeftCount = 0;
		String preFactorId = null;
		for(PriceEvaluationFactor priceEvaluationFactor : priceEvaluationFactorList){
			EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
			if(commKTableModel.getFixedRowCount() > 1){
				//存在两行表头
				if(preFactorId == null){
					preFactorId = evaluationFactor.getId();
				}
				tableTitleMap.put("0_"+ col, evaluationFactor.getFactorName());
				// When the factor changes, the previous group's name cell is spanned. For example,
				// factor A filling columns 1 to 4 and factor B starting at 5 gives a span at
				// column 1 over 4 columns. The counter then restarts for B.
				if(preFactorId != null && !evaluationFactor.getId().equals(preFactorId)){
					//因素变化时合并因素名称
					commKTableModel.addColSpan(0, col - maxLevelLeftCount, maxLevelLeftCount);
					maxLevelLeftCount = 0;
					preFactorId = evaluationFactor.getId();
				}
				maxLevelLeftCount++;
			}
			if(priceEvaluationFactor.getFactorType() == 2
					|| priceEvaluationFactor.getFactorType() == 7){
				BidPrice bidPrice = priceEvaluationFactor.getBidPrice();
				// Price headers show the rule's price unit on a second line. A bid price of type
				// "00" instead shows its own unit text with the "%" argument.
				String priceUnit = tenderProjectRuleEntity != null ? "\r\n(" + tenderProjectRuleEntity.getEvalPriceUnit() + ")":"";
				if(bidPrice != null && "00".equals(bidPrice.getPriceType())){
					//百分比
					priceUnit = "(" + bidPrice.getPriceUnitCN("%") + ")";
				}
				// Sub-column titles always go to the last header row: row 1 with two header rows,
				// row 0 with one.
				tableTitleMap.put(String.valueOf(commKTableModel.getFixedRowCount() -1) + "_" + col, Messages.EvaluationPrice + priceUnit);
			}else if(priceEvaluationFactor.getFactorType() == 3){
				BidPrice bidPrice = priceEvaluationFactor.getBidPrice();
				String priceUnit = tenderProjectRuleEntity != null ? "\r\n(" + tenderProjectRuleEntity.getEvalPriceUnit() + ")":"";
				if(bidPrice != null && "00".equals(bidPrice.getPriceType())){
					//百分比
					priceUnit = "(" + bidPrice.getPriceUnitCN("%") + ")";
				}
				tableTitleMap.put(String.valueOf(commKTableModel.getFixedRowCount() -1) + "_" + col, Messages.BasePrice + priceUnit);
				//合并各供应商的基准价单元格
				commKTableModel.addRowSpan(commKTableModel.getFixedRowCount(), col, this.supplierList.size());
			}else if(priceEvaluationFactor.getFactorType() == 4){
				tableTitleMap.put(String.valueOf(commKTableModel.getFixedRowCount() -1) + "_" + col, Messages.PriceScore);
			}else if(priceEvaluationFactor.getFactorType() == 5){
				if(evaluationFactor.getFactorFinalWeight() != null){
					tableTitleMap.put(String.valueOf(commKTableModel.getFixedRowCount() -1) + "_" + col, Messages.WeightScore + "\r\n(" + NumberFormat.getInstance().format(evaluationFactor.getFactorFinalWeight()) + "%)");
				}else{
					tableTitleMap.put(String.valueOf(commKTableModel.getFixedRowCount() -1) + "_" + col, Messages.PriceScore);
					if(maxLevelLeftCount == 1 && commKTableModel.getFixedRowCount() > 1){
						commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());
					}
				}
			}
			commKTableModel.setColumnWidth(col, 80);
			col++;
		}
		// Closes the span for the last factor group, which the change check inside the loop never
		// reaches.
		if(maxLevelLeftCount > 0){
			commKTableModel.addColSpan(0, col-maxLevelLeftCount, maxLevelLeftCount);
		}
		CellContentRender contentRender = new CellContentRender() {
			public Object receiveContent(int row, int col) {
				if(row < commKTableModel.getHeadRow()){
					if(tableTitleMap.get(row + "_" + col) != null){
						return tableTitleMap.get(row + "_" + col);
					}else{
						return "";
					}
				}else{
					// Data rows map to suppliers by subtracting the header rows. For example, with
					// two header rows, table row 2 is the first supplier.
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					if(col < commKTableModel.getFixedColumnCount()){
						return supplier.getSupplierName();
					}else {
						if(col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
							// Factor columns map to `priceEvaluationFactorList` by subtracting the
							// fixed column, so column 1 is the first descriptor.
							PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col- commKTableModel.getFixedColumnCount());
							EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
							BidPrice bidPrice = priceEvaluationFactor.getBidPrice();
							if(priceEvaluationFactor.getFactorType() == 7){
								SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
								if(supplierOpeningResult != null && supplierOpeningResult.getEvaluationPrice() != null){
									//评标价
									if(bidPrice != null && "00".equals(bidPrice.getPriceType())){
										//百分比
										return NumberFormatUtils.format(supplierOpeningResult.getEvaluationPrice());
									}else{
										return MoneyUtils.getMoneyFormatByUnit(supplierOpeningResult.getEvaluationPrice(), tenderProjectRuleEntity.getEvalPriceUnit());
									}
								}
							}else if(priceEvaluationFactor.getFactorType() == 2){
								if(bidPrice != null){
									// Reads the price cached by `refreshCalculator` under
									// "supplierId_bidPriceId". A supplier without a matching bid
									// price result shows an empty cell.
									BidPriceResult bidPriceResult = supplierBidPriceResultMap.get(supplier.getId() + "_" + bidPrice.getId());
									if(bidPriceResult != null){
										if(bidPrice != null && "00".equals(bidPrice.getPriceType())){
											//百分比
											return NumberFormatUtils.format(bidPriceResult.getEvaluationPrice());
										}else{
											return MoneyUtils.getMoneyFormatByUnit(bidPriceResult.getEvaluationPrice(), tenderProjectRuleEntity.getEvalPriceUnit());
										}
									}
								}
							}else{
								// Types 3, 4 and 5 all read the same per-factor result object.
								// Only the field shown differs: base price, score or final score.
								EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
								if(priceEvaluationFactor.getFactorType() == 3){
									//显示基准价
									if(evalFactorResult.getBasePrice() != null ){
										if(bidPrice != null && "00".equals(bidPrice.getPriceType())){
											//百分比
											return NumberFormatUtils.format(evalFactorResult.getBasePrice());
										}else{
											return MoneyUtils.getMoneyFormatByUnit(evalFactorResult.getBasePrice(),tenderProjectRuleEntity.getEvalPriceUnit());
										}
									}
								}else if(priceEvaluationFactor.getFactorType() == 4){
									// 价格得分
									if(evalFactorResult.getEvaluationScore() != null){
										return NumberFormatUtils.format(evalFactorResult.getEvaluationScore(), scoreRound);
									}
								}else if(priceEvaluationFactor.getFactorType() == 5){
									// 加权价格得分
									if(evalFactorResult.getEvaluationFinalScore() != null){
										return NumberFormatUtils.format(evalFactorResult.getEvaluationFinalScore(), scoreRound);
									}
								}
							}
						}else{
							// Columns past the factor columns are matched against the trailing
							// column indexes computed above.
							ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
							if(expertEvaluationResult != null){
								if(col == scoreSumCol){
									if(expertEvaluationResult.getEvaluationScore() != null){
										return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(), scoreRound);
									}
								}else if(col == finalScoreSumCol){
									if(expertEvaluationResult.getEvaluationFinalScore() != null){
										return NumberFormatUtils.format(expertEvaluationResult.getEvaluationFinalScore(), scoreRound);
									}
								}else if(col == sortCol){
									if(expertEvaluationResult.getSortNoIntValue() > 0){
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
		
		TextWrapCellRenderer textCellRenderer = new TextWrapCellRenderer();
		textCellRenderer.setAlignment(SWT.CENTER);
		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				// Fixed header and name cells use the wrapping fixed renderer. Every data cell
				// shares one centred wrapping text renderer.
				if(commKTableModel.isFixedCell(col, row)){
					return new FixedWrapCellRenderer();
				}else{
					if(row >= commKTableModel.getFixedRowCount() 
							&& col >= commKTableModel.getFixedColumnCount() 
							&& col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
						return textCellRenderer;
					}else{
						return textCellRenderer;
					}
				}
			}
		};
		commKTableModel.setCellRender(cellRender);
		
		KTableCellEditorText text = new KTableCellEditorText();
		text.setSingleClickEdit(true);
		CellEditorRender cellEditorRender = new CellEditorRender() {
			
			@Override
			public Object receiveCellEditor(int row, int col) {
				// Only factor columns can be edited. Base price needs the step's base-price flag,
				// the price score needs the score flag or a factor with no bid-price code, and the
				// weighted score needs a factor with no final weight.
				if(row >= commKTableModel.getFixedRowCount() 
						&& col >= commKTableModel.getFixedColumnCount() 
						&& col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
					PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col- commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
					if(priceEvaluationFactor.getFactorType() == 3){
						//基准价允许编辑
						if(changeBasePrice){
							//可修改
							return text;
						}
					}else if(priceEvaluationFactor.getFactorType() == 4){
						//价格得分允许编辑
						if(changePriceScore || evaluationFactor.getBidPriceCode() == null){
							//可修改 or 固定价格得分
							return text;
						}
					}else if(priceEvaluationFactor.getFactorType() == 5){
						//固定加权得分时允许编辑
						if(evaluationFactor.getFactorFinalWeight() == null){
							return text;
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);
		final Image editImage = ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png");
		CellImageRender cellImageRender = new CellImageRender() {
			public Image receiveCellImage(int row, int col) {
				// Mirrors the editor rules exactly, so the edit icon appears on precisely the
				// cells that open an editor. Both renderers must be changed together.
				if(row >= commKTableModel.getFixedRowCount() 
						&& col >= commKTableModel.getFixedColumnCount() 
						&& col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
					PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col- commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
					if(priceEvaluationFactor.getFactorType() == 3){
						//基准价允许编辑
						if(changeBasePrice){
							return editImage;
						}
					}else if(priceEvaluationFactor.getFactorType() == 4){
						//价格得分允许编辑  || 固定价格得分
						if(changePriceScore || evaluationFactor.getBidPriceCode() == null){
							return editImage;
						}
					}else if(priceEvaluationFactor.getFactorType() == 5){
						//固定加权得分时允许编辑
						if(evaluationFactor.getFactorFinalWeight() == null){
							return editImage;
						}
					}
				}
				return null;
			}
		};
		commKTableModel.setCellImageRender(cellImageRender);
		CellEditContentRender editContentRender = new CellEditContentRender() {
			public void receiveContent(int row, int col,Object content) {
				// Blank input skips the update, but the code after the checks still marks the
				// result changed and re-ranks.
				if(content != null && !"".equals(content.toString())){
					if(row >= commKTableModel.getFixedRowCount() 
							&& col >= commKTableModel.getFixedColumnCount() 
							&& col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
						Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
						PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
						EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						if(priceEvaluationFactor.getFactorType() == 3){
							//基准价允许编辑
							
							BigDecimal basePrice = MoneyUtils.getMoneyFromText(content.toString(),tenderProjectRuleEntity.getEvalPriceUnit());
							// A base price that cannot be parsed, is not positive, or equals the
							// current one is ignored. Otherwise the descriptor one column to the
							// left is passed to `refreshCalculator`; in the layout built above,
							// that is always the same factor's price column. Overwrite is on, so
							// every supplier's score is recomputed from the new base price.
							if(!(basePrice == null || basePrice.doubleValue() <= 0 || (evalFactorResult.getBasePrice() != null && basePrice .compareTo(evalFactorResult.getBasePrice()) == 0))){
								//需要重新计算
								PriceEvaluationFactor bidPriceEvaluationFactor = priceEvaluationFactorList.get(col - commKTableModel.getFixedColumnCount() -1 );
								refreshCalculator(bidPriceEvaluationFactor, basePrice,true);
							}
						}else{
							BigDecimal evaluationScore = ObjectUtils.getObjBigDecimal(content);
							if(evaluationScore != null){
								// Scores below 0 or above the factor's full score are rejected.
								// The method returns before the changed flag, the re-rank and the
								// redraw.
								if(evaluationScore.doubleValue() < 0 || evaluationScore.doubleValue() > evaluationFactor.getFactorScore().doubleValue()){
									if(!isShowError){
										isShowError = true;
										isShowError = false;
									}
									return;
								}
								Map<String,EvaluationFactorResult> evaluationFactorResultMap = supplierEvaluationFactorResultMap.get(supplier.getId());
								EvaluationFactorResult evaluationFactorResult = evaluationFactorResultMap.get(evaluationFactor.getId());
								PriceScoreCalculator priceScoreCalculator = priceScoreCalculatorMap.get(evaluationFactor.getId());
								// With a calculator, the calculator rounds the typed score and
								// weights it. Without one, the score is rounded to `scoreRound`
								// and weighted by `getEvaluationFinalScore`. A type-5 edit is only
								// possible with no final weight, so its final score equals the
								// rounded score.
								if(priceScoreCalculator != null){
									//调整价格得分
									evaluationScore = priceScoreCalculator.getPriceScoreRound(evaluationScore);
									evaluationFactorResult.setEvaluationScore(evaluationScore);
									evaluationFactorResult.setEvaluationFinalScore(priceScoreCalculator.getScoreByWeight(evaluationFactorResult.getEvaluationScore()));
								}else{
									evaluationScore = BigDecimalUtils.round(evaluationScore, scoreRound);
									evaluationFactorResult.setEvaluationScore(evaluationScore);
									evaluationFactorResult.setEvaluationFinalScore(getEvaluationFinalScore(evaluationFactor, evaluationFactorResult.getEvaluationScore()));
								}
								// Clearing the opinion hides the calculation detail and the
								// tooltip for a hand-entered score, since the formula text no
								// longer matches it.
								evaluationFactorResult.setEvaluationOpinion(null);
							}
						}
					}
				}
				//资料变化标识
				resultChanged = true;
				//重新计算排名
				reSetSortNo();
				//重新绘制
				resultKTable.redraw();
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				if(row < commKTableModel.getFixedRowCount()){
					return 55;
				}else{
					if(col < commKTableModel.getFixedColumnCount()){
						return 49;
					}else{
						if(col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
							PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
							if(priceEvaluationFactor.getFactorType() == 7){
								return 52;
							}else if(priceEvaluationFactor.getFactorType() == 2){
								return 52;
							}else if(priceEvaluationFactor.getFactorType() == 3){
								return 52;
							}
						}
					}
				}
				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		CellTooltipRender cellTooltipRender = new CellTooltipRender() {
			@Override
			public String receiveCellTooltip(int row, int col) {
				if(row >= commKTableModel.getFixedRowCount() 
						&& col >= commKTableModel.getFixedColumnCount() 
						&& col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
					EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
					if(evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null){
						return evalFactorResult.getEvaluationOpinion();
					}
				}
				return "";
			}
		};
		commKTableModel.setCellTooltipRender(cellTooltipRender);
		resultKTable.addCellSelectionListener(new KTableCellSelectionAdapter(){
			public void cellSelected(int col, int row, int statemask) {
				// Repeated selection of the same cell is ignored, so the memo is rebuilt only when
				// the selected cell actually changes.
				if(curCol == col && curRow == row){
					return;
				}
				curCol = col;
				curRow = row;
				if(row >= commKTableModel.getFixedRowCount() 
						&& col >= commKTableModel.getFixedColumnCount() 
						&& col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
					EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
					resultClickEventAction(supplier,evaluationFactor,evalFactorResult);
				}
			}
			
			public void fixedCellSelected(int col, int row, int statemask) {
				// Clicking a header or supplier-name cell moves the selection to that row. The
				// column is the last selected one if it lies beyond the fixed column, otherwise
				// the first factor column, so a factor cell stays selected.
				resultKTable.setSelection((curCol > commKTableModel.getFixedColumnCount()) ? curCol : commKTableModel.getFixedColumnCount(), row, true);
			}
		});
		resultKTable.setModel(commKTableModel);
		evaluationTableComposite.layout();
	}
	
	/**
	 * 刷新价格评标因素的计算结果
	 * 
	 * @param bidPriceEvaluationFactor 价格评标因素（取其评审因素和投标报价）
	 * @param refreshBasePrice 已经调整的基准价（不为null时，直接更新基准价，并重新计算价格得分）
	 * @param isUseCalculator 是否用计算结果覆盖评审结果：
	 * 	<ul>
	 * 		<li>true：写入计算出的基准价和价格得分</li>
	 * 		<li>false：保留已有得分，仅提示重新计算</li>
	 * 	</ul>
	 */
	private void refreshCalculator(PriceEvaluationFactor bidPriceEvaluationFactor,BigDecimal refreshBasePrice,boolean isUseCalculator){
		// Calculates the base price and price scores for one factor from all suppliers' evaluation
		// prices. It also caches each supplier's bid price result for display. Factors without
		// computation parameters are left untouched.
		if(bidPriceResultService == null){
			bidPriceResultService = new BidPriceResultService();
		}
		EvaluationFactor evaluationFactor = bidPriceEvaluationFactor.getEvaluationFactor();
		if(evaluationFactor == null || evaluationFactor.getComputerParams() == null){
			//不需要计算
		}else{
			BidPrice factorBidPrice = bidPriceEvaluationFactor.getBidPrice();
			List<BigDecimal> evalPriceList = new ArrayList<BigDecimal>();
			if(factorBidPrice != null){
				//按投标报价计算
				List<BidPriceResult> bidPriceResultList = this.bidPriceResultService.getBidPriceResultList(tenderProjectEntity.getId(), factorBidPrice.getId());
				if(bidPriceResultList != null && bidPriceResultList.size() > 0){
					// Walks suppliers in list order and keeps each one's first bid price result.
					// Prices come only from suppliers in the current list, and null prices are
					// left out of the calculator input.
					for(Supplier supplier:supplierList){
						for(BidPriceResult bidPriceResult:bidPriceResultList){
							if(bidPriceResult.getSupplierId() != null && supplier.getId().equals(bidPriceResult.getSupplierId())){
								supplierBidPriceResultMap.put(bidPriceResult.getSupplierId() + "_" + bidPriceResult.getBidPriceId(), bidPriceResult);
								if(bidPriceResult.getEvaluationPrice() != null){
									evalPriceList.add(bidPriceResult.getEvaluationPrice());
								}
								break;
							}
						}
					}
				}
			}else{
				if(evaluationFactor.getBidPriceCode() != null && evaluationFactor.getBidPriceCode().equals("BID_PRICE_TOTAL_CODE")){
					//按总报价计算
					for(Supplier supplier:supplierList){
						SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
						if(supplierOpeningResult != null && supplierOpeningResult.getEvaluationPrice() != null){
							evalPriceList.add(supplierOpeningResult.getEvaluationPrice());
						}
					}
				}
			}
			PriceScoreCalculator priceScoreCalculator = null;
			// No calculator is created or used when no supplier has a price. The factor then has
			// no map entry, and manual score edits fall back to plain rounding.
			if(evalPriceList.size() > 0){
				priceScoreCalculator = priceScoreCalculatorMap.get(evaluationFactor.getId());
				if(priceScoreCalculator == null){
					priceScoreCalculator = new PriceScoreCalculator();
					priceScoreCalculatorMap.put(evaluationFactor.getId(),priceScoreCalculator);
					priceScoreCalculator.init(tenderProjectEntity,tenderProjectRuleEntity,null,evaluationFactor,evalPriceList);
				}
				// An edited base price replaces the calculator's base. Otherwise `init` runs again
				// on the current prices, so each call recalculates the base price from the data.
				if(refreshBasePrice != null){
					//刷新基准价
					priceScoreCalculator.setBasePrice(refreshBasePrice);
				}else{
					//重新计算基准价格
					priceScoreCalculator.init(tenderProjectEntity,tenderProjectRuleEntity,null,evaluationFactor,evalPriceList);
				}
			}
			if(priceScoreCalculator != null){
				hasCalculator = true;
				if(factorBidPrice != null){
					//按投标报价计算
					for(Supplier supplier:supplierList){
						BidPriceResult bidPriceResult = supplierBidPriceResultMap.get(supplier.getId() + "_" + factorBidPrice.getId());
						EvaluationFactorResult evaluationFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						if(evaluationFactorResult != null && bidPriceResult != null && bidPriceResult.getEvaluationPrice() != null){
							CalculationResult calculationResult = priceScoreCalculator.calculation(bidPriceResult.getEvaluationPrice());
							// In overwrite mode, the base price, deviation rate, formula text and
							// both scores all come from the calculator. Otherwise only the score
							// is compared, and any difference switches the tip to the recalculate
							// warning.
							if(isUseCalculator){
								evaluationFactorResult.setBasePrice(priceScoreCalculator.getBasePrice());
								evaluationFactorResult.setDeviationRate(calculationResult.getDeviationRate());
								evaluationFactorResult.setEvaluationOpinion(calculationResult.getFormual());
								evaluationFactorResult.setEvaluationScore(calculationResult.getPriceScore());
								evaluationFactorResult.setEvaluationFinalScore(calculationResult.getPriceFinalScore());
							}else if(!isSameScore(calculationResult.getPriceScore(), evaluationFactorResult.getEvaluationScore())){
								priceScoreTips.setText(MessageFormat.format(Messages.Tips_notSameWidthFormulaScore, Messages.Button_recalculatePriceScore));
							}
						}
					}
				}else if(evaluationFactor.getBidPriceCode() != null && evaluationFactor.getBidPriceCode().equals("BID_PRICE_TOTAL_CODE")){
					//按总报价计算
					for(Supplier supplier:supplierList){
						SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
						EvaluationFactorResult evaluationFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
						if(evaluationFactorResult != null && supplierOpeningResult != null && supplierOpeningResult.getEvaluationPrice() != null){
							CalculationResult calculationResult = priceScoreCalculator.calculation(supplierOpeningResult.getEvaluationPrice());
							if(isUseCalculator){
								evaluationFactorResult.setBasePrice(priceScoreCalculator.getBasePrice());
								evaluationFactorResult.setDeviationRate(calculationResult.getDeviationRate());
								evaluationFactorResult.setEvaluationOpinion(calculationResult.getFormual());
								evaluationFactorResult.setEvaluationScore(calculationResult.getPriceScore());
								evaluationFactorResult.setEvaluationFinalScore(calculationResult.getPriceFinalScore());
							}else if(!isSameScore(calculationResult.getPriceScore(), evaluationFactorResult.getEvaluationScore())){
								priceScoreTips.setText(MessageFormat.format(Messages.Tips_notSameWidthFormulaScore, Messages.Button_recalculatePriceScore));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Stores a single listener, and a later call replaces it. It is invoked by the correction
	 * link.
	 */
	public void addPriceReviewEvaluationListener(PriceReviewEvaluationListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Two nulls count as equal and one null as different. Non-null values are compared by
	 * `compareTo`, so 80.0 and 80.00 match despite their different scales.
	 */
	private boolean isSameScore(BigDecimal calculatedScore, BigDecimal savedScore){
		if(calculatedScore == null || savedScore == null){
			return calculatedScore == savedScore;
		}
		return calculatedScore.compareTo(savedScore) == 0;
	}
	
	/**
	 * Applies the factor's final weight as a percentage, then rounds to `scoreRound`. For example,
	 * a weight of 30 and a score of 80 give 30 × 80 / 100 = 24. A factor with no weight keeps the
	 * score itself, rounded.
	 */
	private BigDecimal getEvaluationFinalScore(EvaluationFactor evaluationFactor,BigDecimal evaluationScore){
		BigDecimal evaluationFinalScore = evaluationScore;
		if(evaluationScore != null && evaluationFactor.getFactorFinalWeight() != null){
			evaluationFinalScore = BigDecimalUtils.div(BigDecimalUtils.mul(evaluationFactor.getFactorFinalWeight(), evaluationScore),new BigDecimal(100));
		}
		return BigDecimalUtils.round(evaluationFinalScore,scoreRound);
	}
	/**
	 * Updates the expert's step status with code "01" on every call, and writes results only when
	 * `resultChanged` is set. With no pending change, it returns true without calling the save
	 * service.
	 */
	@Override
	public boolean savePriceEvaluationResult() {
		expertEvaluationStepService.updateExpertEvaluationStatus("01", tenderProjectEntity.getId(), evaluationStep, CURRENT_EXPERT.getUserId());
		boolean saveSuccess = true;
		if(resultChanged){
			saveSuccess = expertEvaluationStepService.saveEvaluationResult(tenderProjectEntity.getId(),CURRENT_EXPERT.getUserId(), evaluationStep, this.expertEvaluationResultMap, this.supplierEvaluationFactorResultMap);
			if(saveSuccess){
				resultChanged = false;
			}else{
				resultChanged = true;
			}
		}
		return saveSuccess;
	}

	/**
	 * Blocks submission while any factor result has no final score, then asks for confirmation
	 * before handing the step and suppliers to the service.
	 */
	@Override
	public boolean submitPriceEvaluationResult() {
		//检验专家是否对所有评审因素完全评分（即最终得分不为空）
		String errorMessage = null;
		for(Supplier supplier : supplierList){
			Map<String,EvaluationFactorResult> supplierFactorResultMap = this.supplierEvaluationFactorResultMap.get(supplier.getId());
			// The break leaves only this supplier's loop and the outer loop continues, so the
			// warning names the last supplier in list order that still has an unscored factor.
			for(Map.Entry<String, EvaluationFactorResult> factorResultEntry : supplierFactorResultMap.entrySet()){
				EvaluationFactorResult evaluationFactorResult = factorResultEntry.getValue();
				if(evaluationFactorResult.getEvaluationFinalScore() == null){
					errorMessage = MessageFormat.format(Messages.Tips_existNoScoreFactor, supplier.getSupplierName());
					break;
				}
			}
		}
		if(errorMessage != null){
			MessageDialog.openWarning(getShell(),errorMessage);
			return false;
		}
		
		String message = MessageFormat.format(Messages.Tips_submitEvaluationResult, evaluationStep.getStepName());
		if(!MessageDialog.openConfirm(getShell(),Messages.Button_submitEvaluationResult,message,new String[]{Messages.Button_confirmComplate,Messages.Button_continueEvaluation})){
			return false;
		}
		// 对评审进行校验
		return expertEvaluationStepService.submitEvaluationResult(tenderProjectEntity.getId(),tenderProjectRuleEntity, CURRENT_EXPERT.getUserId(), evaluationStep, supplierList);
	}
	
	
	/**
	 * Releases the images held by the resolver and drops the factor list before the widget itself
	 * is disposed. After this, the composite must not be refreshed again.
	 */
	@Override
	public void dispose() {
		this.imageResolver.disposite();
		this.evaluationFactorList.clear();
		this.evaluationFactorList = null;
		super.dispose();
	}
	/**
	 * The empty override removes SWT's subclass check, which allows this Composite subclass to be
	 * created.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
