/*
 * Computes one column's display text in the AI review table from a supplier's list of Struct
 * records. getValue switches on titleNo and reads the part of each Struct that the column needs:
 * business license, finance, performance or qualification. Shared helpers pick the first Struct
 * that carries finance data, total the goods quantities per performance, parse registered-capital
 * text and format ratios as percentages. Missing input yields an empty string through the method's
 * own checks.
 */
package com.gx.obe.web.entity;

import com.gx.obe.components.core.vo.BusinessLicense;
import com.gx.obe.components.core.vo.Finance;
import com.gx.obe.components.core.vo.Performance;
import com.gx.obe.components.core.vo.PerformanceDetails;
import com.gx.obe.components.core.vo.Qualification;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * AI 评审表格的一列：列名、宽度和取值方式（titleNo）。
 */
public class TableTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

	private String name;
	/**
	 * Column width defaults to 120 until setWidth changes it.
	 */
	private int width = 120;
	private TitleNo titleNo;

	public TableTitle() {
	}

	/**
	 * 列的取值方式
	 */
	public enum TitleNo {
		/** 证书（奖项）名称 */
		name,
		/** 实收资本超额率 */
		capitalStock,
		/** 信用等级 */
		creditRating,
		/** 资产负债率 */
		debtRatio,
		/** 业绩数量 */
		goodsQuantity,
		/** 是否区内企业 */
		isInAreaEnterprises,
		/** 主营业务利润率 */
		profitRate,
		/** 超基础业绩百分比 */
		ratio
	}

	/**
	 * 从供应商的结构化数据中取本列的显示值。
	 * <ul>
	 * <li>isInAreaEnterprises：营业执照的“是否区内企业”（是/否）</li>
	 * <li>capitalStock：(实收资本 − 注册资本) / 注册资本 × 100%</li>
	 * <li>profitRate：主营业务利润 / 主营业务收入 × 100%</li>
	 * <li>debtRatio：负债总额 / 资产总额 × 100%</li>
	 * <li>goodsQuantity：各业绩明细的数量之和</li>
	 * <li>ratio：第一条业绩为基础业绩，(业绩数量合计 − 基础业绩数量) / 基础业绩数量 × 100%</li>
	 * <li>name：各证书名称，creditRating：信用等级，多条以“、”连接</li>
	 * </ul>
	 * 没有相应数据或无法计算时为空串。
	 */
	public String getValue(List<Struct> structs) {
		// A null or empty list, or an unset titleNo, returns an empty string before any case runs.
		if (structs == null || structs.isEmpty() || titleNo == null) {
			return "";
		}
		switch (titleNo) {
		case isInAreaEnterprises:
			// Only the first Struct with a business license decides the answer; later licenses are
			// not consulted.
			for (Struct struct : structs) {
				BusinessLicense license = struct.getBusinessLicense();
				if (license != null) {
					return license.isInAreaEnterprises() ? "是" : "否";
				}
			}
			return "";
		case capitalStock: {
			Finance finance = getFinance(structs);
			BigDecimal registerCapital = null;
			for (Struct struct : structs) {
				if (struct.getBusinessLicense() != null) {
					// Registered capital comes from the first license only and is parsed from
					// text; e.g. "500万元" becomes 5000000.
					registerCapital = parseNumber(struct.getBusinessLicense().getRegisterCapital());
					break;
				}
			}
			if (finance == null || finance.getPaidUpCapital() == null || registerCapital == null) {
				return "";
			}
			// Example: paid-up capital 6000000 and registered capital 5000000 give (1000000 × 100)
			// / 5000000 = 20.00%; a registered capital of zero yields an empty string through
			// percent.
			return percent(finance.getPaidUpCapital().subtract(registerCapital), registerCapital);
		}
		case profitRate: {
			Finance finance = getFinance(structs);
			return finance == null ? "" : percent(finance.getMainIncomeProfits(), finance.getMainIncome());
		}
		case debtRatio: {
			Finance finance = getFinance(structs);
			return finance == null ? "" : percent(finance.getLiabilities(), finance.getTotal());
		}
		case goodsQuantity: {
			BigDecimal sum = null;
			for (BigDecimal quantity : getPerformanceQuantities(structs)) {
				sum = sum == null ? quantity : sum.add(quantity);
			}
			// stripTrailingZeros drops trailing decimal zeros and toPlainString keeps the result
			// out of exponent form; e.g. 12.50 shows as 12.5 and 100 stays 100.
			return sum == null ? "" : sum.stripTrailingZeros().toPlainString();
		}
		case ratio: {
			List<BigDecimal> quantities = getPerformanceQuantities(structs);
			if (quantities.isEmpty()) {
				return "";
			}
			// The base is the first performance that has any quantity, since
			// getPerformanceQuantities skips the others; e.g. [10, 15, 5] gives a sum of 30 and
			// (30 − 10) × 100 / 10 = 200.00%.
			BigDecimal base = quantities.get(0);
			BigDecimal sum = BigDecimal.ZERO;
			for (BigDecimal quantity : quantities) {
				sum = sum.add(quantity);
			}
			return percent(sum.subtract(base), base);
		}
		case name:
		case creditRating: {
			StringBuilder text = new StringBuilder();
			for (Struct struct : structs) {
				Qualification qualification = struct.getQualification();
				if (qualification == null) {
					continue;
				}
				// Blank values are skipped and the separator is added only between kept values, so
				// no leading or doubled 、 appears.
				String value = titleNo == TitleNo.name ? qualification.getCertificateName() : qualification.getAwardLevel();
				if (value != null && !value.trim().isEmpty()) {
					if (text.length() > 0) {
						text.append("、");
					}
					text.append(value.trim());
				}
			}
			return text.toString();
		}
		default:
			return "";
		}
	}

	/**
	 * Returns the first non-null finance record, so when several Structs carry finance data only
	 * the earliest in list order is used.
	 */
	private static Finance getFinance(List<Struct> structs) {
		for (Struct struct : structs) {
			if (struct.getFinance() != null) {
				return struct.getFinance();
			}
		}
		return null;
	}

	/** 每条业绩的明细数量之和（没有明细数量的业绩不计） */
	private static List<BigDecimal> getPerformanceQuantities(List<Struct> structs) {
		List<BigDecimal> quantities = new ArrayList<BigDecimal>();
		for (Struct struct : structs) {
			Performance performance = struct.getPerformance();
			if (performance == null || performance.getDetailsList() == null) {
				continue;
			}
			BigDecimal quantity = null;
			for (PerformanceDetails details : performance.getDetailsList()) {
				for (PerformanceDetails.Detail detail : details.getDetailList()) {
					if (detail.getGoodsQuantity() != null) {
						quantity = quantity == null ? detail.getGoodsQuantity() : quantity.add(detail.getGoodsQuantity());
					}
				}
			}
			// A performance is added only when at least one of its details had a quantity, so the
			// list can be shorter than the number of performances.
			if (quantity != null) {
				quantities.add(quantity);
			}
		}
		return quantities;
	}

	/** a / b × 100，保留两位小数并带 %；无法计算时为空串 */
	private static String percent(BigDecimal a, BigDecimal b) {
		if (a == null || b == null || b.signum() == 0) {
			return "";
		}
		// The division keeps two decimals with HALF_UP; e.g. a = 1 and b = 3 give 33.33%.
		return a.multiply(HUNDRED).divide(b, 2, RoundingMode.HALF_UP).toPlainString() + "%";
	}

	/** 从“500万元”之类的文本中取出数值（万元换算为元）；没有数值时为 null */
	private static BigDecimal parseNumber(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder digits = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Only digits and dots are kept, so separators and units are dropped; e.g. "1,200.5万"
			// becomes "1200.5".
			if (Character.isDigit(c) || c == '.') {
				digits.append(c);
			}
		}
		try {
			// Text without digits leaves an empty buffer, and text with two dots keeps both;
			// either case makes BigDecimal throw, which becomes null.
			BigDecimal value = new BigDecimal(digits.toString());
			// Any 万 anywhere in the text scales the value by 10000, whatever its position.
			return text.contains("万") ? value.multiply(BigDecimal.valueOf(10000)) : value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public TitleNo getTitleNo() {
		return titleNo;
	}

	public void setTitleNo(TitleNo titleNo) {
		this.titleNo = titleNo;
	}
}
