package com.gx.obe.evaluation.step.listener;

/**
 * 投标规则监听器接口
 */
public interface BidRegulationsListener {

	/**
	 * 投标规则选择动作
	 * @param deviceWs 控件端口
	 */
	void selectBidRegulations(String deviceWs);
}
