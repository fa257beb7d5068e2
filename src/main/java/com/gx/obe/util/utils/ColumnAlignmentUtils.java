/*
 * Picks an SWT column alignment from words in the header: text words give left, amount and score
 * words give right, anything else or null is centered.
 */
package com.gx.obe.util.utils;

import org.eclipse.swt.SWT;

/**
 * 按列名选择表格列的对齐方式
 */
public class ColumnAlignmentUtils {

	/** 金额、数量、比率类的列右对齐 */
	private static final String[] RIGHT_WORDS = { "价", "额", "费", "款", "率", "数量", "合计", "总计", "得分", "分值" };
	/** 文字类的列左对齐 */
	private static final String[] LEFT_WORDS = { "名称", "说明", "备注", "内容", "描述", "意见", "地址", "范围" };

	/** SWT.RIGHT、SWT.LEFT 或 SWT.CENTER */
	public static int getAlignment(String columnName) {
		if (columnName == null) {
			return SWT.CENTER;
		}
		// Left words are checked first, so a header like 报价说明 containing both kinds is
		// left-aligned.
		for (String word : LEFT_WORDS) {
			if (columnName.contains(word)) {
				return SWT.LEFT;
			}
		}
		for (String word : RIGHT_WORDS) {
			if (columnName.contains(word)) {
				return SWT.RIGHT;
			}
		}
		return SWT.CENTER;
	}
}
