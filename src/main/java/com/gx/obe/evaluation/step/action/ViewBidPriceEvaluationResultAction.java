/*
 * Opens the quotation review result dialog for the current tender project after checking the
 * expert's sign-in state and viewing rights. An expert marked as recused or not yet signed in gets
 * a warning and nothing opens; with no expert, these two checks are skipped. Viewing rights come
 * from the expert's evaluation-type bit 8 or from the project rule, and at least one of price or
 * price score must be viewable. Nothing happens when no tender project is set.
 */
package com.gx.obe.evaluation.step.action;

import com.gx.obe.action.bean.EAction;
import com.gx.obe.evaluation.step.dialog.ViewBidPriceResultDialog;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;

import org.eclipse.swt.core.MessageDialog;

/**
 * 查看报价评审结果动作类
 */
public class ViewBidPriceEvaluationResultAction extends EAction {

	@Override
	public void run() {
		TenderProjectEntity tenderProjectEntity = getTenderProject();
		EvaluationStep evaluationStep = (EvaluationStep) getData("evaluationStep");
		Expert CURRENT_EXPERT = (Expert) getData("expert");
		if (tenderProjectEntity != null) {
			if (CURRENT_EXPERT != null) {
				// 02：回避
				if(ObjectUtils.equals(CURRENT_EXPERT.getSignType(), "02")){
					MessageDialog.openWarning(getParent().getShell(), "您已经回避！");
					return;
				}
				// 01：正常签到
				if (!ObjectUtils.equals(CURRENT_EXPERT.getSignType(), "01")) {
					MessageDialog.openWarning(getParent().getShell(), "请您先签到！");
					return;
				}
			}
			ProjectRuleService projectRuleService = new ProjectRuleService();
			TenderProjectRuleEntity tenderProjectRuleEntity = projectRuleService.getProjectRule(tenderProjectEntity.getId());
			// A missing rule is replaced by a new empty entity so the getter calls below are made
			// on an object rather than on null.
			if(tenderProjectRuleEntity==null){
				tenderProjectRuleEntity = new TenderProjectRuleEntity();
			}
			boolean viewBidPrice = false;
			boolean viewPriceScore= false;
			// 8：报价因子评审类型
			if ((CURRENT_EXPERT != null && (CURRENT_EXPERT.getEvalBidTypeNotNull() & 8) != 0)
					|| ObjectUtils.equals(tenderProjectRuleEntity.getViewBidPrice(), "01")){
				viewBidPrice = true;
			}
			if (ObjectUtils.equals(tenderProjectRuleEntity.getViewPriceScore(), "01")){
				viewPriceScore = true;
			}
			// Both flags false means neither the price nor its score may be shown, so the dialog
			// is not opened.
			if (!viewBidPrice && !viewPriceScore){
				MessageDialog.openWarning(getParent().getShell(), "您无查看报价（报价得分）的权限！");
				return;
			}

			ViewBidPriceResultDialog dialog = new ViewBidPriceResultDialog(getParent().getShell(),tenderProjectEntity,tenderProjectRuleEntity,evaluationStep);
			dialog.setOperator(1088);
			dialog.open();
		}
	}

}
