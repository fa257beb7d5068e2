/*
 * Shows the project's bid prices for the given suppliers by handing the work to one of two bid
 * price table composites. refreshTable loads the project's bid price list and picks
 * ShowSubBidPriceTableComposite when the list is non-empty, otherwise ShowBidPriceTableComposite.
 * It then passes the same list on to the chosen table.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.evaluation.step.inter.IBidPriceShowTable;
import com.gx.obe.evaluation.step.inter.IPriceShowTable;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceService;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 显示投标报价表格（含子报价或唯一报价）。
 */
public class ShowPriceResultWithOutScoreComposite extends Composite implements
		IPriceShowTable {
	private BidPriceService bidPriceService;
	private Expert CURRENT_EXPERT;// 当前登录专家
	private Composite composite;
	/**
	 * 投标报价（含子报价）
	 */
	List<BidPrice> bidPriceList;
	
	private IBidPriceShowTable bidPriceShowTable;

	public ShowPriceResultWithOutScoreComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		// Child tables are created inside this white FillLayout composite so they fill the whole
		// area.
		composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		composite.setLayoutData(gd_composite);

	}

	@Override
	public void refreshTable(TenderProjectEntity tenderProjectEntity,
			TenderProjectRuleEntity tenderProjectRuleEntity,
			EvaluationStep evaluationStep, Expert curExpert,
			List<Supplier> supplierList,
			List<EvaluationFactor> evaluationFactorList, boolean hasFactorWeight) {
		// The service is created on the first refresh and reused after that.
		if (bidPriceService == null) {
			bidPriceService = new BidPriceService();
		}
		List<BidPrice> bidPriceList = bidPriceService.getTenderBidPriceList(tenderProjectEntity.getId());
		// The list is still passed on to the chosen table even when it is null or empty.
		if (bidPriceList != null && bidPriceList.size() > 0) {// 存在报价含子报价的
			bidPriceShowTable = new ShowSubBidPriceTableComposite(composite,SWT.NONE);
		} else {// 只存在唯一报价
			bidPriceShowTable = new ShowBidPriceTableComposite(composite,SWT.NONE);
		}
		bidPriceShowTable.refreshBidPriceResult(tenderProjectEntity, tenderProjectRuleEntity, supplierList, bidPriceList);
	}
}
