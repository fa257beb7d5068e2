/*
 * An SWT panel that shows how each supplier fared in one evaluation step: a status line with an
 * optional link to apply for returning the step, above a bordered result table. Calling refresh
 * stores the project, step and rule, then sets the status text and link, loads the suppliers, and
 * builds one BusinessEvalResult row per supplier. Each row merges the supplier's opening prices,
 * factor results and expert ranking. The rows are sorted by rank and handed, with a base price, to
 * the nested BusinessEvalResultComposite. The link action reads the stored project and step, so it
 * needs refresh to have run first.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.evaluation.step.composite.business.BusinessEvalResultComposite;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.evaluation.step.entity.BusinessEvalResult;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 评标因素评分结果
 * @类名:	BusinessEvaluationResultComposite
 */
public class BusinessEvaluationResultComposite extends Composite {
	
	/**
	 * Each panel creates its own service instances; they are used only by the refresh helpers and
	 * the link action.
	 */
	private final SupplierService supplierService = new SupplierService();
	private final ExpertService expertService = new ExpertService();
	private final ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private final SupplierOpeningResultService supplierOpeningResultService = new SupplierOpeningResultService();
	private final EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
	private final ExpertEvaluationResultService expertEvaluationResultService = new ExpertEvaluationResultService();
	
	/**
	 * The message label and the return link share the first row of a two-column grid.
	 */
	private Label messageLabel;
	private ELink applyReEvaluation_link;
	private BusinessEvalResultComposite businessEvalResultComposite;
	
	/**
	 * These stay null until refresh sets them; every refresh helper and the link action
	 * dereferences them.
	 */
	private TenderProjectEntity tenderProject;
	private EvaluationStep evaluationStep;
	private TenderProjectRuleEntity projectRule;
	/**
	 * Built by refreshSupplierList and read by refreshTableComposite, so the supplier refresh must
	 * run before the table refresh.
	 */
	private List<Supplier> supplierList;
	
	/**
	 * @param parent
	 * @param style
	 */
	public BusinessEvaluationResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(BusinessEvaluationResultComposite.class);
		
		// A single column holds the header row on top and the table area, which takes the
		// remaining space, below it.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		
		Composite composite_1 = new Composite(this, SWT.NONE);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		composite_1.setLayout(gl_composite_1);
		// INHERIT_FORCE makes the label and link draw with this row's background.
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		messageLabel = new Label(composite_1, SWT.WRAP);
		messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		messageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		messageLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		applyReEvaluation_link = new ELink(composite_1, SWT.NONE);
		applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		// Not set to grab horizontal space, so the link sits right after the message at its own
		// width.
		applyReEvaluation_link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		
		Composite composite = new Composite(this, SWT.NONE);
		// The border-coloured background around a child with 1-pixel margins draws a thin frame
		// around the table.
		composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 1;
		gl_composite.marginWidth = 1;
		composite.setLayout(gl_composite);
		
		businessEvalResultComposite = new BusinessEvalResultComposite(composite, SWT.NONE);
		businessEvalResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}
	
	/**
	 * 
	 * 函数功能说明 : 允许子类化，不做检查
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * 函数功能说明 ：刷新
	 * @param tenderProject
	 * @param evaluationStep
	 */
	public void refresh(TenderProjectEntity tenderProject,EvaluationStep evaluationStep,TenderProjectRuleEntity projectRule) {
		this.tenderProject = tenderProject;
		this.evaluationStep = evaluationStep;
		this.projectRule = projectRule;
		
		// This order matters, because refreshTableComposite iterates the supplierList that
		// refreshSupplierList replaces.
		refreshForm();
		refreshSupplierList();
		refreshTableComposite();
	}
	
	private void refreshForm() {
		StringBuilder msg = new StringBuilder();
		String stepStatus = evaluationStep.getStepStatus();
		String stepName = evaluationStep.getStepName();
		boolean visible = false;
		// Status "02" gives the completed message and shows the link only to the step's operator,
		// and "01" gives the in-progress message. Any other value, including null, gives the
		// not-started message and keeps the link hidden.
		if ("02".equals(stepStatus)) {
			msg.append("已完成[").append(stepName).append("]！");
			if (isThisStepOperator()) visible = true;
		} else if ("01".equals(stepStatus)) {
			msg.append("[").append(stepName).append("]进行中...   ");
		} else {
			msg.append("未开始[").append(stepName).append("]！");
		}
		messageLabel.setText(msg.toString());
		
		applyReEvaluation_link.setVisible(visible);
		// The text is set even while the link is hidden, so it is current whenever the link
		// becomes visible.
		applyReEvaluation_link.setText(new StringBuilder("申请退回[").append(stepName).append("]").toString());
		// The parent is laid out again because the new message text and link visibility change the
		// widths in the row.
		applyReEvaluation_link.getParent().layout();
	}
	
	/**
	 * 函数功能说明 ：只有当前步骤的操作人才能申请退回
	 * @return
	 */
	private boolean isThisStepOperator() {
		// For role "01" the current user must be the project's expert leader, and for role "02"
		// the project's own user. Any other role returns false.
		String roleType = evaluationStep.getRoleType();
		if ("01".equals(roleType)) {
			Expert expertLeader = expertService.getExpertLeader(tenderProject.getId());
			if (Constants.USER.getId().equals(expertLeader.getUserId())) return true;
		} else if ("02".equals(roleType)) {
			if (Constants.USER.getId().equals(tenderProject.getUserId())) return true;
		}
		return false;
		
	}

	private void refreshSupplierList() {
		// Opening results with status "01", keyed by supplier id, are used only to fill suppliers
		// that arrive without an opening result.
		List<SupplierOpeningResult> resultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProject.getId(), "01");
		Map<String, SupplierOpeningResult> resultMap = CollectionUtils.toHashMap(resultList, r -> r.getSupplierId());
		
		supplierList = supplierService.getEvaluationStepSupplierList(tenderProject.getId(), evaluationStep);
		// A null list becomes empty, so the loop here and the row building later run zero times.
		if (supplierList == null) supplierList = new ArrayList<Supplier>();
		for (Supplier supplier : supplierList) {
			SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
			// An opening result already on the supplier is kept. Otherwise the map lookup may
			// leave it null when no matching result exists.
			if (supplierOpeningResult == null) supplier.setSupplierOpeningResult(resultMap.get(supplier.getId()));
		}
	}
	/**
	 * 函数功能说明 ：刷新
	 */
	private void refreshTableComposite() {
		// Both lists are read for the "COMMON_EXPERT" role of this project and step.
		List<EvaluationFactorResult> factorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(tenderProject.getId(),evaluationStep.getId(),"COMMON_EXPERT",null);
		List<ExpertEvaluationResult> evaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProject.getId(), evaluationStep.getId(), "COMMON_EXPERT");
		//从因子结果中取出基准价
		BigDecimal basePrice = null;
		// The base price is the first non-null basePrice in list order. For example, values null,
		// 100, 120 give 100, and an empty list or all-null values leave it null.
		if (CollectionUtils.isNotNull(factorResultList)) {
			for (EvaluationFactorResult evaluationFactorResult : factorResultList) {
				basePrice = evaluationFactorResult.getBasePrice();
				if (basePrice != null) break;
			}
		}
		
		List<BusinessEvalResult> businessEvalResultList = new ArrayList<>();
		// Keyed by supplier id so that each supplier's row can look up its own factor and ranking
		// results.
		Map<String, EvaluationFactorResult> factorResultMap = CollectionUtils.toHashMap(factorResultList, new CollectionUtils.NewMap<String, EvaluationFactorResult>() {
			@Override
			public String getKey(EvaluationFactorResult t) {
				return t.getSupplierId();
			}
		});
		
		Map<String, ExpertEvaluationResult> evalResultMap = CollectionUtils.toHashMap(evaluationResultList,new CollectionUtils.NewMap<String, ExpertEvaluationResult>() {
			@Override
			public String getKey(ExpertEvaluationResult t) {
				return t.getSupplierId();
			}
		});
		// Every supplier gets a row, in supplierList order, even one with no results at all.
		for (Supplier supplier : supplierList) {
			businessEvalResultList.add(getBusinessEvalResult(supplier, factorResultMap, evalResultMap));
		}
		
		// Ascending sortNo. The comparator uses < and > rather than subtraction, which avoids int
		// overflow against the Integer.MAX_VALUE default. Collections.sort is stable, so ties keep
		// supplier order.
		Collections.sort(businessEvalResultList,new Comparator<BusinessEvalResult>() {
			@Override
			public int compare(BusinessEvalResult evalResult1,BusinessEvalResult evalResult2) {
				if (evalResult1.getSortNo() > evalResult2.getSortNo()) {
					return 1;
				} else if (evalResult1.getSortNo() < evalResult2.getSortNo()){
					return -1;
				} 
				return 0;
			}
		});
		businessEvalResultComposite.refresh(tenderProject,projectRule, basePrice, businessEvalResultList);
	}

	private BusinessEvalResult getBusinessEvalResult(Supplier supplier, Map<String, EvaluationFactorResult> factorResultMap, Map<String, ExpertEvaluationResult> evalResultMap) {
		BusinessEvalResult businessEvalResult = new BusinessEvalResult();
		businessEvalResult.setSupplierName(supplier.getSupplierName());
		
		BigDecimal bidPrice = null, evaluationPrice = null;
		// Both prices stay null when the supplier has no opening result.
		SupplierOpeningResult  supplierOpeningResult = supplier.getSupplierOpeningResult();
		if (supplierOpeningResult != null) {
			bidPrice = supplierOpeningResult.getBidPrice();
			evaluationPrice = supplierOpeningResult.getEvaluationPrice();
		}
		businessEvalResult.setBidPrice(bidPrice);
		businessEvalResult.setEvaluationPrice(evaluationPrice);

		
		BigDecimal deviationRate = null, evaluationScore = null;
		// The deviation rate and score stay null when the supplier has no factor result.
		if (factorResultMap != null) {
			EvaluationFactorResult result = factorResultMap.get(supplier.getId());
			if (result != null) {
				deviationRate = result.getDeviationRate();
				evaluationScore = result.getEvaluationScore();
			}
		}
		businessEvalResult.setDeviationRate(deviationRate);
		businessEvalResult.setScore(evaluationScore);
	
		// An unranked supplier keeps Integer.MAX_VALUE and sorts last. For example, ranks 2, none,
		// 1 sort as 1, 2, unranked.
		int sortNo = Integer.MAX_VALUE;
		if (evalResultMap != null) {
			ExpertEvaluationResult evaluationResult = evalResultMap.get(supplier.getId());
			if (evaluationResult != null) {
				sortNo = evaluationResult.getSortNo();
			}
		}
		businessEvalResult.setSortNo(sortNo);
		return businessEvalResult;
	}
	
	private void applyReEvaluationAction() {
		// Clicks on a disabled link do nothing.
		if (!applyReEvaluation_link.getEnabled()) return;
		
		// The dialog needs the "COMMON_EXPERT" step record for this project and step, and without
		// one the click does nothing.
		ExpertEvaluationStep step = expertEvaluationStepService.getExpertEvaluationStep(tenderProject.getId(),evaluationStep.getId(),"COMMON_EXPERT");
		if (step == null) return;
		
		// The dialog's result is not used, and this panel is not refreshed afterwards.
		new ApplyReEvaluationDialog(getShell(), evaluationStep, step).open();
	}

}
