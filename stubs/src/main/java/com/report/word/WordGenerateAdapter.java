// Stand-in for the outside report library's Word generation callbacks.
package com.report.word;

/**
 * Word 报表生成回调：提供数据，并在生成后得到结果。
 */
public abstract class WordGenerateAdapter {

	/** 为模板提供数据 */
	public abstract WordDataSet initDataSet(WordTemplate wordTemplate);

	/** 报表文件已写出 */
	public void onGenerate(String reportPath) {
	}

	/** 生成结束（成功或失败都会调用） */
	public void afterGenerate(boolean generate, String reportPath) {
	}
}
