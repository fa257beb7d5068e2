/*
 * Builds a dialog that shows bidders' prices, price scores, or both for a tender project. When the
 * dialog area is created, init loads the suppliers of the given evaluation step and attaches each
 * one's opening result. It then looks up the first step of type "06", flattens that step's factor
 * tree into a list of leaf factors, and finds that step's expert. The project rule flags and the
 * expert lookup pick one of three table composites, which is filled through refreshTable. If none
 * applies, a notice label is shown instead.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.evaluation.step.composite.ShowPriceResultComposite;
import com.gx.obe.evaluation.step.composite.ShowPriceResultWithOutPriceComposite;
import com.gx.obe.evaluation.step.composite.ShowPriceResultWithOutScoreComposite;
import com.gx.obe.evaluation.step.inter.IPriceShowTable;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * 查看报价及价格得分
 */
public class ViewBidPriceResultDialog extends EDialog{
	/**供应商服务**/
	private SupplierService supplierService;
	/**评标步骤service**/
	private EvaluationStepService evaluationStepService;
	/**供应商开标结果service**/
	private SupplierOpeningResultService supplierOpeningResultService;
	/**评标因素service**/
	private EvaluationFactorService evaluationFactorService;
	/**专家service**/
	private ExpertService expertService;
	/**基础数据对象**/
	private TenderProjectEntity tenderProjectEntity;
	/**基础数据对象**/
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	/**当前专家**/
	private Expert CURRENT_EXPERT;
	/**
	 * Area returned by the parent dialog and given a zero-margin one-column grid; init re-lays it
	 * out once a table is added.
	 */
	private Composite container;
	/**当前评标步骤**/
	private EvaluationStep evaluationStep;
	/**供应商列表**/
	private List<Supplier> supplierList;
	/**
	 * Fill-layout host that takes either the chosen table composite or the notice label.
	 */
	private Composite composite_2;
	/**
	 * Stays null when the rule flags allow no view, which makes init show the label instead of a
	 * table.
	 */
	private IPriceShowTable composite;
	/**报价评标步骤评分因素列表**/
	private List<EvaluationFactor> priceEvaluationFactorList;
	/** 当前步骤中的评分因素是否设置权重 */
	private boolean isFactorScoreType;
	/**
	 * @wbp.parser.constructor
	 */
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public ViewBidPriceResultDialog(Shell parentShell,TenderProjectEntity tenderProjectEntity,TenderProjectRuleEntity tenderProjectRuleEntity,EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(ViewBidPriceResultDialog.class);
		this.supplierService = new SupplierService();
		this.evaluationStepService = new EvaluationStepService();
		this.evaluationFactorService = new EvaluationFactorService();
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.evaluationStep = evaluationStep;
		this.supplierOpeningResultService = new SupplierOpeningResultService();
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// Spacing and margins are zeroed so the single host composite fills the whole dialog area.
		container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		container.setLayout(gl_container);
		composite_2 = new Composite(container, SWT.NONE);
		composite_2.setLayout(new FillLayout(SWT.HORIZONTAL));
		composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Runs last because init puts its children into composite_2, which must already exist.
		init();
		return container;
	}
	private void init() {
		this.expertService = new ExpertService();
		// With no evaluation step, supplierList stays null and null is what reaches refreshTable.
		if (evaluationStep != null) {
			//供应商/投标人
			supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		}
		if (supplierList != null && supplierList.size() > 0) {
			//获取供应商开标结果信息列表
			List<SupplierOpeningResult> supplierOpeningResultList =supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),"01");
			//供应商开标结果信息
			SupplierOpeningResult supplierOpeningResult = null;
			for (Supplier supplier : supplierList) {
				// Reset for each supplier so a match from the previous supplier is not carried
				// over.
				supplierOpeningResult = null;
				if (supplierOpeningResultList != null && supplierOpeningResultList.size() > 0) {
					for (SupplierOpeningResult supplierOpeningResult_temp : supplierOpeningResultList) {
						if (ObjectUtils.equals(supplierOpeningResult_temp.getSupplierId(), supplier.getId())) {
							// The missing evaluation price is filled from the bid price on the
							// loaded object itself. Only the first result whose supplier id
							// matches is used.
							if (supplierOpeningResult_temp.getEvaluationPrice()== null) {
								supplierOpeningResult_temp.setEvaluationPrice(supplierOpeningResult_temp.getBidPrice());
							}
							supplierOpeningResult = supplierOpeningResult_temp;
							break;
						}
					}
				}
				//供应商开标结果为空的时候，为其设置新对象，避免为null
				if (supplierOpeningResult == null) {
					// A supplier with no opening result gets an empty one holding only the tender
					// and supplier ids, so no supplier is left with a null result.
					supplierOpeningResult = new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				supplier.setSupplierOpeningResult(supplierOpeningResult);
			}
		}
		if (priceEvaluationFactorList == null) {
			priceEvaluationFactorList = new ArrayList<EvaluationFactor>(); 
		}
		// Emptied before initEvaluationStepFactor appends to it, so a repeated init does not add
		// the same leaves twice.
		priceEvaluationFactorList.clear();
		//当前报价评标步骤
		EvaluationStep priceEvaluationStep = initEvaluationStepFactor();
		// With no price step, CURRENT_EXPERT keeps its earlier value, which is null on a first
		// run.
		if (priceEvaluationStep != null) {
			//当前所属专家
			CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), priceEvaluationStep);
		}
		//判断报价评标步骤时候有评标专家，并且可以查看报价
		if (CURRENT_EXPERT!= null && "01".equals(tenderProjectRuleEntity.getViewBidPrice())
				&& "01".equals(tenderProjectRuleEntity.getViewPriceScore())) {
			//加载报价评分显示页面
			composite = new ShowPriceResultComposite(composite_2, SWT.NONE);
			this.setTitle("查看价格得分");
		}else if (CURRENT_EXPERT!= null && "01".equals(tenderProjectRuleEntity.getViewPriceScore())) {
			//加载价格得分显示页面（不含报价）
			composite = new ShowPriceResultWithOutPriceComposite(composite_2, SWT.NONE);
			this.setTitle("查看价格得分");
		}else if (tenderProjectRuleEntity.getViewBidPrice()==null || "01".equals(tenderProjectRuleEntity.getViewBidPrice())) {
		//加载报价显示页面（不含得分）
		composite = new ShowPriceResultWithOutScoreComposite(composite_2, SWT.NONE);
		this.setTitle("查看报价");
		}
		// Layout is redone after the new table exists so it gets sized inside the already built
		// dialog.
		if (composite != null) {
			//重新加载报价评分表
			composite.refreshTable(tenderProjectEntity, tenderProjectRuleEntity,
					priceEvaluationStep, CURRENT_EXPERT, supplierList, priceEvaluationFactorList, isFactorScoreType);
			composite_2.layout();
			container.layout();
		}else {
			// Reached when no branch matched, for example when the price flag holds a value other
			// than null or "01" and the score branches did not apply.
			Label label = new Label(composite_2, SWT.NONE);
			label.setText("    评标规则设置不允许查看！");
		}
	}
	/**
	 * 
	 * 初始化
	 * 报价评标步骤评分因素
	 */
	private EvaluationStep initEvaluationStepFactor() {
		// Reset first, so the flag reflects only the factors read in this call.
		isFactorScoreType = false;
		//当前步骤报价评标步骤
		List<EvaluationStep> priceEvaluationStepList_temp = evaluationStepService.getEvaluationStepListByType(tenderProjectEntity.getId(), "06");
		if (priceEvaluationStepList_temp != null && priceEvaluationStepList_temp.size() > 0) {
			// Only the first step returned for type "06" is used, and that step is returned even
			// if it has no factors.
			EvaluationStep priceEvaluationStep = priceEvaluationStepList_temp.get(0);
			//评标因素树形列表
			List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(tenderProjectEntity.getId(), priceEvaluationStep);
			if (evaluationTopFactorList != null && evaluationTopFactorList.size() > 0) {
				for (EvaluationFactor evaluationFactor : evaluationTopFactorList) {
					//若评分因素的权重不为空并且在0-100之间，则认为当前评标步骤中的评分因素设置了权重
					if (evaluationFactor.getFactorWeight() != null && evaluationFactor.getFactorWeight().compareTo(BigDecimal.ZERO)>0 && evaluationFactor.getFactorWeight().compareTo(new BigDecimal(100))<0)
					{
						isFactorScoreType = true;
					}
					//添加评标因素到初始化评标因素列表
					initAddChildEvaluationFactor(priceEvaluationFactorList, evaluationFactor);
				}
			}
			return priceEvaluationStep;
		}
		return null;
	}
	/**
	 * 
	 * 添加末级评分因素到评分因素列表
	 * @param evaluationFactorList
	 * @param evalFactor
	 */
	private void initAddChildEvaluationFactor(
			List<EvaluationFactor> evaluationFactorList, EvaluationFactor evalFactor) {
		// Recursive depth-first walk. Factors with children are not added; only leaves are added,
		// in tree order.
		if (evalFactor.getChildFactorList()!= null && evalFactor.getChildFactorList().size() > 0) {
			for (EvaluationFactor evaluationFactor : evalFactor.getChildFactorList()) {
				// Each child's level is set to its parent's level plus one before descending. For
				// example, a top factor at level 1 gives its children level 2 and its
				// grandchildren level 3.
				evaluationFactor.setLevel(evalFactor.getLevel()+1);
				initAddChildEvaluationFactor(evaluationFactorList, evaluationFactor);
			}
		}else {
			evaluationFactorList.add(evalFactor);
		}
	}
	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Fixed starting width and height in pixels.
		return new Point(1121, 496);
	}
}
