package com.gx.obe.evaluation.step.inter;

import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;

import java.util.List;

/**
 * 播放竞标过程 报价情况表格接口
 */
public interface IBidPriceShowTable {

	/**
	 * 刷新 报价情况
	 * @param curTender 招标对象
	 * @param curRule  招标规则对象
	 * @param supplierList  投标集合
	 * @param bidPriceList  报价集合
	 */
	void refreshBidPriceResult(TenderProjectEntity curTender,TenderProjectRuleEntity curRule,
			                   List<Supplier> supplierList,List<BidPrice> bidPriceList);
}
