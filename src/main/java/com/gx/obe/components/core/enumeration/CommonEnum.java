/*
 * Maps money unit codes and names to a decimal scale and a yuan multiplier, and resolves a unit
 * from free text.
 */
package com.gx.obe.components.core.enumeration;

import java.math.BigDecimal;

/**
 * 公共编码
 */
public class CommonEnum {

	/**
	 * 金额单位：编码、名称、允许的小数位数、相对元的倍数
	 */
	public enum PriceUnit {
		/** 元 */
		YUAN("00", "元", 2, BigDecimal.ONE),
		/** 万元 */
		WAN_YUAN("01", "万元", 6, BigDecimal.valueOf(10000));

		private final String code;
		private final String name;
		private final int scale;
		/**
		 * Dividing a yuan amount by this value gives the amount in the unit, as MoneyUtils does.
		 */
		private final BigDecimal multiple;

		private PriceUnit(String code, String name, int scale, BigDecimal multiple) {
			this.code = code;
			this.name = name;
			this.scale = scale;
			this.multiple = multiple;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		/** 该单位下允许的小数位数 */
		public int getScale() {
			return scale;
		}

		/** 1 个该单位等于多少元 */
		public BigDecimal getMultiple() {
			return multiple;
		}

		/** 按编码或名称查找（忽略首尾空白）；null 或 "" 视为元；其他单位（如 "%"）返回 null */
		public static PriceUnit of(String unit) {
			// Blank input counts as yuan, while text matching no code or name gives null, so
			// callers must treat null apart from blank.
			if (unit == null || unit.trim().isEmpty()) {
				return YUAN;
			}
			String u = unit.trim();
			for (PriceUnit priceUnit : values()) {
				if (priceUnit.code.equals(u) || priceUnit.name.equals(u)) {
					return priceUnit;
				}
			}
			return null;
		}
	}

	/** 金额单位（编码或名称）对应的编码："00" 元，"01" 万元；null 或 "" 为 "00"；其他单位返回 null */
	public static String getPriceUnitType(String unit) {
		// Example: "万元" and "01" both give "01"; " " gives "00".
		PriceUnit priceUnit = PriceUnit.of(unit);
		return priceUnit == null ? null : priceUnit.getCode();
	}
}
