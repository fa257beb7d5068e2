/*
 * Bundles the three groups of price-scoring settings (sample filtering, base price and score
 * calculation) with two decimal-place counts. It also restores the bundle from its Java-serialized
 * bytes. Reading through deserializePriceParam yields either the restored object graph or null.
 */
package com.gx.obe.formula;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * 价格评分参数：样本筛选（specimenParam）、基准价（basePriceParam）和得分计算（calculationParam）。
 * 以 Java 序列化的形式保存在评审因素的 computerParams 中。basePricePoint、priceScorePoint 为基准价与得分的小数位数。
 */
public class PriceParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private BasePriceRangeParam specimenParam;
	private BenchmarkPriceParam basePriceParam;
	private CalculationParam calculationParam;
	/**
	 * Both decimal-place counts default to 0 when they are unset or absent from the stored bytes.
	 */
	private int basePricePoint;
	private int priceScorePoint;

	public PriceParam() {
	}

	/**
	 * 由 Java 序列化的字节还原价格评分参数；为空或不是 PriceParam 时为 null
	 */
	public static PriceParam deserializePriceParam(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		// Bytes that are not a serialization stream, or whose stored class version differs from
		// serialVersionUID, fail with an IOException subclass and end in null. Try-with-resources
		// closes the stream either way.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			Object object = in.readObject();
			// A stream that holds some other type yields null rather than a ClassCastException.
			return object instanceof PriceParam ? (PriceParam) object : null;
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}

	public BasePriceRangeParam getSpecimenParam() {
		return specimenParam;
	}

	public void setSpecimenParam(BasePriceRangeParam specimenParam) {
		this.specimenParam = specimenParam;
	}

	public BenchmarkPriceParam getBasePriceParam() {
		return basePriceParam;
	}

	public void setBasePriceParam(BenchmarkPriceParam basePriceParam) {
		this.basePriceParam = basePriceParam;
	}

	public CalculationParam getCalculationParam() {
		return calculationParam;
	}

	public void setCalculationParam(CalculationParam calculationParam) {
		this.calculationParam = calculationParam;
	}

	public int getBasePricePoint() {
		return basePricePoint;
	}

	public void setBasePricePoint(int basePricePoint) {
		this.basePricePoint = basePricePoint;
	}

	public int getPriceScorePoint() {
		return priceScorePoint;
	}

	public void setPriceScorePoint(int priceScorePoint) {
		this.priceScorePoint = priceScorePoint;
	}
}
