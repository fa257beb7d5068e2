/*
 * Computes and shows business-price scores for every supplier of a tender, then saves or submits
 * them for the current expert. refresh stores the tender context and reloads the business factor
 * and its parameters. It writes the score range and formula into a styled text header, derives one
 * base price from the suppliers' evaluation prices, scores each supplier against it and hands the
 * ranked list to BusinessEvalResultComposite. businessEvalResultList, basePrice and businessFactor
 * are shared between that refresh path and the save and submit paths, so saving and submitting
 * send whatever the last successful refresh produced. A failed base price calculation is reported
 * through the registered listener and an error dialog.
 */
package com.gx.obe.evaluation.step.composite.business;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.evaluation.step.calculator.BusinessBasePriceCalculator;
import com.gx.obe.evaluation.step.calculator.BusinessScoreCalculator;
import com.gx.obe.evaluation.step.entity.BusinessEvalResult;
import com.gx.obe.evaluation.step.entity.BusinessParam;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.ListSortUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.StyledTextUtils;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BusinessEvaluationTableComposite extends Composite {
	private final EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private final ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private StyledText evalFactorMemoText;
	private BusinessEvalResultComposite businessEvalResultComposite;

	private TenderProjectEntity tenderProject;
	private Expert CURRENT_EXPERT;
	private EvaluationStep evaluationStep;
	private TenderProjectRuleEntity projectRule;
	private List<Supplier> supplierList;

	//评审结果
	private List<BusinessEvalResult> businessEvalResultList = new ArrayList<BusinessEvalResult>();
	//基准价
	private BigDecimal basePrice;
	
	/**
	 * Factor and its parameters loaded by refreshEvaluationResult; the form, scoring and record
	 * builders all read them, and they are non-null whenever the form and table have been
	 * refreshed.
	 */
	private EvaluationFactor businessFactor;
	private BusinessParam businessParam;
	/**
	 * Set when the base price calculation throws; it is reset at the start of each table refresh
	 * and checked right after it.
	 */
	private boolean isError;

	public BusinessEvaluationTableComposite(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);

		Composite evaluationComposite = new Composite(this, SWT.NONE);
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite composite_5 = new Composite(evaluationComposite, SWT.NONE);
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

		evalFactorMemoText = new StyledText(composite_5, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		evalFactorMemoText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		evalFactorMemoText.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));

		Composite composite_1 = new Composite(evaluationComposite, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginHeight = 1;
		gl_composite_1.marginWidth = 1;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		composite_1.setBackground(ColorConstants.BORDER_LINE_COLOR);

		businessEvalResultComposite = new BusinessEvalResultComposite(composite_1, SWT.NONE);
	}

	/**
	 * The caller supplies the whole tender context on each call, and every call recomputes the
	 * base price and all scores from scratch instead of updating earlier results.
	 */
	public void refresh(TenderProjectEntity tenderProject, Expert CURRENT_EXPERT, EvaluationStep evaluationStep,
			TenderProjectRuleEntity projectRule, List<Supplier> supplierList) {
		this.tenderProject = tenderProject;
		this.CURRENT_EXPERT = CURRENT_EXPERT;
		this.evaluationStep = evaluationStep;
		this.projectRule = projectRule;
		this.supplierList = supplierList;

		this.refreshEvaluationResult();
	}

	private void refreshEvaluationResult() {
		// Loads the factor of type "10" for the tender; if none exists or no parameters come back,
		// the method returns quietly and leaves the header and table from any earlier refresh as
		// they were.
		businessFactor = evaluationFactorService.getBillFactoryByType(tenderProject.getId(),
				"10");
		if (businessFactor == null)
			return;

		businessParam = BusinessParam.setSerialize(businessFactor.getComputerParams());
		if (businessParam == null)
			return;

		this.refreshForm();
		this.refreshTableComposite();
		if (isError) {
			// listener is called without a null check, so addBusinessEvaluationListener must be
			// called before any refresh that can fail.
			listener.error();
			MessageDialog.openError(this.getShell(), "商务指标配置有误，无法完成评审！");
		}
	}

	/**
	 * Builds the header from title and content runs: the score range in brackets, the weight
	 * rounded to two places, then on a new line the rule text from the parameters.
	 */
	private void refreshForm() {
		StyledTextUtils styledTextUtils = new StyledTextUtils();
		styledTextUtils.addTitle("分值范围：");
		styledTextUtils.addContent("[");
		styledTextUtils.addContent(NumberFormat.getInstance().format(businessFactor.getFactorMinScore()));
		styledTextUtils.addContent("-");
		styledTextUtils.addContent(NumberFormat.getInstance().format(businessFactor.getFactorMaxScore()));
		styledTextUtils.addContent("]");
		styledTextUtils.addContent("(权重");
		styledTextUtils.addContent(BigDecimalUtils.round(businessFactor.getFactorWeight(), 2));
		styledTextUtils.addContent("%)");
		styledTextUtils.addContent("\r\n");
		styledTextUtils.addTitle("计算规则：");
		styledTextUtils.addContent(businessParam.getFormulaContent());

		// Text is set before the style ranges because the ranges index into that text and must
		// fall within its length.
		this.evalFactorMemoText.setText(styledTextUtils.getText());
		this.evalFactorMemoText.setStyleRanges(styledTextUtils.getStyleRanges());
	}

	private void refreshTableComposite() {
		// Cleared first so an error from an earlier refresh does not linger.
		isError = false;
		try {
			this.basePrice = getBasePrice();
		} catch (Exception e) {
			// On failure the method returns before businessEvalResultList is cleared, so the list
			// and the result table keep their previous contents.
			isError = true;
			return;
		}
		// Results are rebuilt, not merged, so each entry of supplierList yields exactly one result
		// per refresh.
		businessEvalResultList.clear();
		
		// One calculator is shared by all suppliers, so every score uses the same total score,
		// scoring rule and base price.
		BusinessScoreCalculator scoreCalculator = getBusinessScoreCalculator();
		scoreCalculator.setBasePrice(basePrice);

		for (Supplier supplier : supplierList) {
			businessEvalResultList.add(getBusinessEvalResult(supplier, scoreCalculator));
		}
		
		// Ranking runs only after every supplier is scored, because sort numbers are taken from
		// the whole list.
		refreshEvalResultSort();
		businessEvalResultComposite.refresh(tenderProject, projectRule, basePrice, businessEvalResultList);
	}

	/**
	 * 获取商务计算器
	 * 
	 * @return
	 */
	private BusinessScoreCalculator getBusinessScoreCalculator() {
		BusinessScoreCalculator scoreCalculator = new BusinessScoreCalculator();
		scoreCalculator.setTotalScore(businessFactor.getFactorScore());
		scoreCalculator.setScoreCalculation(businessParam.getScoreCalculation());

		return scoreCalculator;
	}

	/**
	 * 计算基准价
	 * 
	 * @return
	 * @throws Exception 
	 */
	private BigDecimal getBasePrice() throws Exception {
		BusinessBasePriceCalculator basePriceCalculator = new BusinessBasePriceCalculator();
		List<BigDecimal> briceList = new ArrayList<BigDecimal>();
		// Only suppliers with an opening result and a non-null evaluation price contribute, so the
		// list can be shorter than supplierList or even empty.
		for (Supplier supplier : supplierList) {
			BigDecimal evaluationPrice = null;
			
			SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
			if (supplierOpeningResult != null)
				evaluationPrice = supplierOpeningResult.getEvaluationPrice();
			if (evaluationPrice != null)
				briceList.add(evaluationPrice);
		}

		basePriceCalculator.setBriceList(briceList);

		// At most one branch can match since the codes are distinct; any other method type leaves
		// the base price null, and that null is still passed to the score calculator.
		String evalMethodType = projectRule.getEvalMethodType();
		BigDecimal basePrice = null;
		if ("03".equals(evalMethodType)) {
			basePrice = basePriceCalculator.calculateSubLow();
		}
		//随机平均法
		if ("06".equals(evalMethodType)) {
			basePrice = basePriceCalculator.calculateRandomAverage(businessParam.getBasePriceCalculation());
		}
		//合理平均极值法
		if ("07".equals(evalMethodType)) {
			// This method also takes the tender's bid price limit alongside the configured base
			// price calculation.
			basePrice = basePriceCalculator.calculateRationalAverage(businessParam.getBasePriceCalculation(),
					tenderProject.getBidPriceLimit());
		}

		return basePrice;
	}

	/**
	 * Suppliers without an opening result still get a row, with null bid and evaluation prices
	 * passed to the calculator; the deviation rate is computed first and the score is derived from
	 * it.
	 */
	private BusinessEvalResult getBusinessEvalResult(Supplier supplier, BusinessScoreCalculator scoreCalculator) {
		BusinessEvalResult businessEvalResult = new BusinessEvalResult();
		businessEvalResult.setSupplierId(supplier.getId());
		businessEvalResult.setSupplierName(supplier.getSupplierName());
		BigDecimal bidPrice = null;
		BigDecimal evaluationPrice = null;
		SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
		if (supplierOpeningResult != null) {
			bidPrice = supplierOpeningResult.getBidPrice();
			evaluationPrice = supplierOpeningResult.getEvaluationPrice();
		}
		businessEvalResult.setBidPrice(bidPrice);
		businessEvalResult.setEvaluationPrice(evaluationPrice);
		BigDecimal biasPercentage = scoreCalculator.calculateBiasPercentage(evaluationPrice);
		businessEvalResult.setDeviationRate(biasPercentage);
		businessEvalResult.setScore(scoreCalculator.calculateScore(biasPercentage));

		return businessEvalResult;
	}
	
	private void refreshEvalResultSort() {
		// Orders by score descending; a null score is treated as Integer.MAX_VALUE, so unscored
		// suppliers come first. For scores 80, null and 90 the order is null, 90, 80.
		Comparator<BusinessEvalResult> comparator = new Comparator<BusinessEvalResult>() {
			@Override
			public int compare(BusinessEvalResult result1, BusinessEvalResult result2) {
				BigDecimal score1 = result1.getScore();
				if (score1 == null)
					score1 = BigDecimal.valueOf(Integer.MAX_VALUE);
				BigDecimal score2 = result2.getScore();
				if (score2 == null)
					score2 = BigDecimal.valueOf(Integer.MAX_VALUE);

				return score2.compareTo(score1);
			}
		};

		// Sort numbers are assigned from the unsorted list with the same comparator, and only then
		// is the list itself sorted for display.
		ListSortUtils<BusinessEvalResult> listSortUtils = new ListSortUtils<BusinessEvalResult>(businessEvalResultList, comparator);
		for (BusinessEvalResult businessEvalResult : businessEvalResultList)
			businessEvalResult.setSortNo(listSortUtils.getSortNo(businessEvalResult));
		Collections.sort(businessEvalResultList, comparator);
	}

	/**
	 * Builds one factor result and one expert result per scored supplier, in ranked order, and
	 * saves both lists in a single service call with the current expert's user id; with no prior
	 * refresh both lists are empty.
	 */
	public boolean saveEvaluationResult() {
		List<EvaluationFactorResult> evaluationFactorResultList = new ArrayList<EvaluationFactorResult>();
		List<ExpertEvaluationResult> expertEvaluationResultList = new ArrayList<ExpertEvaluationResult>();

		for (BusinessEvalResult businessEvalResult : businessEvalResultList) {
			evaluationFactorResultList.add(this.initEvaluationFactorResult(businessEvalResult));
			expertEvaluationResultList.add(this.initExpertEvaluationResult(businessEvalResult));
		}

		return expertEvaluationStepService.saveBusinessEvaluationResult(tenderProject.getId(), CURRENT_EXPERT.getUserId(),
				evaluationStep, evaluationFactorResultList, expertEvaluationResultList);
	}

	private EvaluationFactorResult initEvaluationFactorResult(BusinessEvalResult businessEvalResult) {
		EvaluationFactorResult evaluationFactorResult = new EvaluationFactorResult();
		evaluationFactorResult.setTenderId(tenderProject.getId());
		evaluationFactorResult.setStepId(evaluationStep.getId());
		evaluationFactorResult.setSupplierId(businessEvalResult.getSupplierId());
		// The stored user id is the fixed value "COMMON_EXPERT" and not the current expert; the
		// expert's own id is passed separately to the service.
		evaluationFactorResult.setUserId("COMMON_EXPERT");
		evaluationFactorResult.setFactorId(businessFactor.getId());
		evaluationFactorResult.setFactorName(businessFactor.getFactorName());
		// The same base price is recorded on every supplier's row.
		evaluationFactorResult.setBasePrice(basePrice);
		evaluationFactorResult.setDeviationRate(businessEvalResult.getDeviationRate());
		evaluationFactorResult.setEvaluationScore(businessEvalResult.getScore());
		// Final score = score × weight / 100. For example, a score of 80 with weight 30 gives 80 ×
		// 0.30 = 24. A null score gives a null final score.
		evaluationFactorResult.setEvaluationFinalScore(businessEvalResult.getScore() == null ? null :
				businessEvalResult.getScore().multiply(BigDecimalUtils.div(businessFactor.getFactorWeight(), BigDecimal.valueOf(100))));
		
		return evaluationFactorResult;
	}

	private ExpertEvaluationResult initExpertEvaluationResult(BusinessEvalResult businessEvalResult) {
		ExpertEvaluationResult expertEvaluationResult = new ExpertEvaluationResult();
		expertEvaluationResult.setTenderId(tenderProject.getId());
		expertEvaluationResult.setStepId(evaluationStep.getId());
		expertEvaluationResult.setUserId("COMMON_EXPERT");
		expertEvaluationResult.setSupplierId(businessEvalResult.getSupplierId());
		expertEvaluationResult.setEvaluationScore(businessEvalResult.getScore());
		// Uses the same score × weight / 100 rule as the factor result, so both records carry
		// equal final scores.
		expertEvaluationResult.setEvaluationFinalScore(businessEvalResult.getScore() == null ? null : businessEvalResult.getScore().multiply(BigDecimalUtils.div(businessFactor.getFactorWeight(), BigDecimal.valueOf(100))));
		expertEvaluationResult.setSortNo(businessEvalResult.getSortNo());
		
		return expertEvaluationResult;
	}

	/**
	 * Builds the per-supplier step record used by submit, carrying score, weighted final score and
	 * rank.
	 */
	private SupplierEvaluationStep initSupplierEvaluationStep(BusinessEvalResult businessEvalResult) {
		SupplierEvaluationStep supplierEvaluationStep = new SupplierEvaluationStep();
		supplierEvaluationStep.setTenderId(tenderProject.getId());
		supplierEvaluationStep.setStepId(evaluationStep.getId());
		supplierEvaluationStep.setSupplierId(businessEvalResult.getSupplierId());
		supplierEvaluationStep.setEvaluationScore(businessEvalResult.getScore());
		supplierEvaluationStep.setEvaluationFinalScore(businessEvalResult.getScore() == null ? null : businessEvalResult.getScore().multiply(BigDecimalUtils.div(businessFactor.getFactorWeight(), BigDecimal.valueOf(100))));
		supplierEvaluationStep.setSortNo(businessEvalResult.getSortNo());
		
		return supplierEvaluationStep;
	}
	
	/**
	 * Submits step records from the last refresh; unlike save, it sends no per-factor detail such
	 * as base price or deviation rate.
	 */
	public boolean submitEvaluationResult() {
		List<SupplierEvaluationStep>  supplierEvaluationStepList = new ArrayList<SupplierEvaluationStep>();

		for (BusinessEvalResult businessEvalResult : businessEvalResultList)
			supplierEvaluationStepList.add(this.initSupplierEvaluationStep(businessEvalResult));

		return expertEvaluationStepService.submitBusinessEvaluationResult(tenderProject.getId(), CURRENT_EXPERT.getUserId(),
				evaluationStep, supplierEvaluationStepList);
	}

	/**
	 * Only one listener is held; a later registration replaces the earlier one.
	 */
	private BusinessEvaluationListener listener;

	public void addBusinessEvaluationListener(BusinessEvaluationListener listener) {
		this.listener = listener;
	}

	/**
	 * Empty override so SWT performs no subclass check on this widget.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Callback raised by refreshEvaluationResult when the base price cannot be computed.
	 */
	public interface BusinessEvaluationListener {
		void error();
	}
}
