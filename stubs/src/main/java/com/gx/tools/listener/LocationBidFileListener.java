// Stand-in for the outside bid-file viewer library's listener: one supplier's file panel that follows the main window.
package com.gx.tools.listener;

import java.io.File;

import com.gx.obe.web.entity.evaluation.EvaluationFactor;

/**
 * 投标文件定位：对比窗口中每家供应商的文件面板跟随主窗口打开文件、定位评审因素。
 */
public interface LocationBidFileListener {

	/** 打开文件并定位到书签或页（书签优先，页码大于 0 时有效） */
	void openAndLocationBidFile(File bidFile, String bookmark, int pageNumber);

	/** 主窗口选中了评审因素：自动定位开启时打开该因素的第一个响应点 */
	void selectSupplierAndFactorAction(EvaluationFactor evaluationFactor);

	/** 开关自动定位 */
	void setAutoLocation(boolean autoLocation);
}
