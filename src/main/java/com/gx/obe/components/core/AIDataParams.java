/*
 * Holds per-factor settings for structured data review: extra table titles, the data types whose
 * results experts enter by hand, and a per-item score with an optional cap. getScore counts the
 * non-null structs whose state is not "02", multiplies the count by itemScore and clips it to
 * maxScore.
 */
package com.gx.obe.components.core;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.gx.obe.web.entity.Struct;
import com.gx.obe.web.entity.TableTitle;

/**
 * 评审因素的结构化（AI）数据评审参数：表格的扩展标题、哪些数据类型由专家直接录入结果、按结构化数据计分的规则。
 * <p>
 * 计分：供应商的每条有效数据（状态不是作废 "02"）得 itemScore 分，合计不超过 maxScore（为 null 时不封顶）。
 */
public class AIDataParams implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 结构化数据的作废状态 */
	private static final String STRUCT_STATE_NULLIFY = "02";

	/** 表格的扩展标题（供应商名称列与评审结果列之间） */
	private List<TableTitle> tableTitleList = new ArrayList<TableTitle>();

	/** 由专家直接录入评审结果的数据类型 */
	private Set<String> editDataTypes = new HashSet<String>();

	/** 每条有效数据的得分 */
	private BigDecimal itemScore = BigDecimal.ONE;

	/** 最高得分，null 时不封顶 */
	private BigDecimal maxScore;

	/** 该数据类型的评审结果是否由专家直接录入（否则按结构化数据计算） */
	public boolean isEditEvaluationResult(String dataType) {
		// Null-safe on both the argument and the set, so a missing set means every type is scored
		// from data.
		return dataType != null && editDataTypes != null && editDataTypes.contains(dataType);
	}

	/** 扩展标题列表（可修改的同一个列表） */
	public List<TableTitle> getTableTitleList() {
		if (tableTitleList == null) {
			tableTitleList = new ArrayList<TableTitle>();
		}
		return tableTitleList;
	}

	/** 添加扩展标题；同名的标题已存在时不重复添加（界面每次刷新都会添加） */
	public void addTableTitle(TableTitle tableTitle) {
		if (tableTitle == null) {
			return;
		}
		List<TableTitle> list = getTableTitleList();
		for (TableTitle existing : list) {
			// Duplicates are judged by name, so two different objects with equal names, including
			// two null names, count as the same title.
			if (existing == tableTitle || Objects.equals(existing.getName(), tableTitle.getName())) {
				return;
			}
		}
		list.add(tableTitle);
	}

	/**
	 * 按供应商的结构化数据计分：有效数据条数 × itemScore，不超过 maxScore。没有数据时为 0。
	 *
	 * @param dataType 数据类型（如 EQ_Qualification）
	 * @param structList 供应商该因素的结构化数据
	 */
	public BigDecimal getScore(String dataType, List<Struct> structList) {
		if (structList == null || structList.isEmpty()) {
			return BigDecimal.ZERO;
		}
		int count = 0;
		for (Struct struct : structList) {
			if (struct != null && !STRUCT_STATE_NULLIFY.equals(struct.getStructState())) {
				count++;
			}
		}
		// Example: itemScore 2 with three valid structs gives 6, which maxScore 5 clips to 5; a
		// null itemScore counts as 1.
		BigDecimal score = (itemScore == null ? BigDecimal.ONE : itemScore).multiply(BigDecimal.valueOf(count));
		if (maxScore != null && score.compareTo(maxScore) > 0) {
			score = maxScore;
		}
		return score;
	}
}
