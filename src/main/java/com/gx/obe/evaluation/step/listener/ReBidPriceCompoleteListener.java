package com.gx.obe.evaluation.step.listener;

/**
 * 重新报价环节结束监听器
 */
public interface ReBidPriceCompoleteListener {

	/**
	 * 重新报价环节结束事件
	 */
	void complete();
	
	/**
	 * 重新报价环节已经结束方法
	 */
	void hasComplete();
}
