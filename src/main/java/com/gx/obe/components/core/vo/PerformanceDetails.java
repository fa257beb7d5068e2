/*
 * Groups goods lines under one memo; Detail is a static nested bean, so newDetail creates one that
 * holds no reference back to the group.
 */
package com.gx.obe.components.core.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 业绩的一组货物明细，memo 为该组的说明。
 */
public class PerformanceDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String memo;
	/**
	 * Starts empty and is returned directly, so adding to getDetailList changes this group.
	 */
	private List<Detail> detailList = new ArrayList<Detail>();

	public PerformanceDetails() {
	}

	/**
	 * 货物明细
	 */
	public static class Detail implements Serializable {

		/**
		 * Detail carries its own serialization id because it is serialized as part of the group's
		 * list.
		 */
		private static final long serialVersionUID = 1L;

		private String goodsName;
		/**
		 * Quantity is a BigDecimal so fractional amounts are kept; its unit is the separate
		 * free-text goodsUnit.
		 */
		private BigDecimal goodsQuantity;
		private String goodsUnit;

		public String getGoodsName() {
			return goodsName;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public BigDecimal getGoodsQuantity() {
			return goodsQuantity;
		}

		public void setGoodsQuantity(BigDecimal goodsQuantity) {
			this.goodsQuantity = goodsQuantity;
		}

		public String getGoodsUnit() {
			return goodsUnit;
		}

		public void setGoodsUnit(String goodsUnit) {
			this.goodsUnit = goodsUnit;
		}
	}

	/**
	 * 新建一条明细（不加入列表，确认后由调用方加入 getDetailList()）
	 */
	public Detail newDetail() {
		return new Detail();
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public List<Detail> getDetailList() {
		return detailList;
	}

	public void setDetailList(List<Detail> detailList) {
		this.detailList = detailList;
	}
}
