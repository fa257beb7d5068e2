/*
 * Plain serializable name-and-score pair. Lists of these are stored through Java serialization, so
 * renaming or retyping its fields or changing serialVersionUID would affect reading stored data.
 */
package com.gx.obe.business.entity;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 客观评分项：评审因素可选的一个分值（名称与分数）。以 Java 序列化的 List 保存在评审因素的 objectiveItem 中。
 */
public class ScoreItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private BigDecimal score;

	public ScoreItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getScore() {
		return score;
	}

	public void setScore(BigDecimal score) {
		this.score = score;
	}
}
