package com.gx.obe.common.widget.listener;

import com.gx.obe.business.entity.BidPriceRound;

/**
 * 报价轮次变更后的刷新回调
 */
public interface IRefreshListener {
	/**
	 * @param bidPriceRound 发生变化的报价轮次
	 */
	void refresh(BidPriceRound bidPriceRound);
}
