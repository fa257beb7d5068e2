package com.gx.obe.evaluation.step.listener;

/**
 * 远程多轮报价监听器
 */
public abstract class RemoteMultyRoundBidPriceListener {

	/**
	 * 刷新 投标结果
	 * @param supplierName 投标单位名称
	 * @param allowScore 是否允许报分
	 * @param scoreRound 报分轮次
	 */
	public abstract void refresh(String supplierName,boolean allowScore,int scoreRound);

	/**
	 * 执行消息
	 * @param message
	 */
	public abstract void showMessage(String message);
	
	/**
	 * 报价评分完成
	 */
	public abstract void complate();
}
