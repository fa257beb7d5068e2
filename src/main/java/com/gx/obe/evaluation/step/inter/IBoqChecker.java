package com.gx.obe.evaluation.step.inter;

/**
 * 复合型结构树接口
 */
public interface IBoqChecker {

	/**
	 * 显示校验明细
	 * @param checker 对应投标的标书检查器
	 */
	void listCheckDetail(IChecker checker);
	
	/**
	 * 显示错误校验明细
	 * @param checker 对应投标的标书检查器
	 */
	void listErrorOnlyCheckDetail(IChecker checker);
}
