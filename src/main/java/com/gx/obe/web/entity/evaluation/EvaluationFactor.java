/*
 * Holds one evaluation factor as a serializable node of a factor tree, with scoring settings and
 * two byte payloads. Only parentId is persisted for the tree; the parent, containing factor and
 * child list are transient links that loading code fills in. Equality and hashing use id alone, so
 * two separately loaded copies of one factor are equal, while a factor with no id equals only
 * itself. Changing id after the object is in a hash-based collection changes its hash and makes it
 * unfindable there.
 */
package com.gx.obe.web.entity.evaluation;

import com.gx.obe.components.core.AIDataParams;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 评审因素（树形，level 为层级）。保存时只保存 parentId，parentFactor、childFactorList 和 containFactor
 * 由加载时按 parentId 建立。相等性按 id 判断。
 * computerParams 为 Java 序列化的价格参数（PriceParam）或商务参数，objectiveItem 为 Java 序列化的 List&lt;ScoreItem&gt;。
 * scoreType：-1 综合指标，02 从列表选分；objective 01 为客观分（各专家须一致）；clauseType 02 为偏离条款。
 */
public class EvaluationFactor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String factorCode;
	private String factorName;
	private String factorType;
	private Integer level;
	private String parentId;
	/**
	 * Being transient, these three links are skipped by Java serialization and come back null
	 * after deserialization; this also stops serializing one node from pulling in its whole tree.
	 */
	private transient EvaluationFactor parentFactor;
	private transient EvaluationFactor containFactor;
	private transient List<EvaluationFactor> childFactorList;
	private String evalBidType;
	private String evalContent;
	private String scoreType;
	private String objective;
	/**
	 * objectiveItem and computerParams are handed in and out as the same array without copying, so
	 * writing into a returned array changes the stored payload.
	 */
	private byte[] objectiveItem;
	private String clauseType;
	private String bidPriceCode;
	private byte[] computerParams;
	private String dataType;
	/**
	 * Not transient, so Java-serializing a factor with a non-null value needs AIDataParams to be
	 * Serializable.
	 */
	private AIDataParams aiDataParams;
	private BigDecimal factorScore;
	private BigDecimal factorMaxScore;
	private BigDecimal factorMinScore;
	private BigDecimal factorWeight;
	private BigDecimal factorFinalWeight;
	private String memo;

	public EvaluationFactor() {
	}

	/**
	 * instanceof lets a subclass instance with the same id be equal too; when this factor's id is
	 * null only the very same object is equal, even against another factor with a null id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof EvaluationFactor) || id == null) {
			return false;
		}
		return id.equals(((EvaluationFactor) obj).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id falls back to the identity hash, so two new factors without
		// ids can both be added to a HashSet.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTenderId() {
		return tenderId;
	}

	public void setTenderId(String tenderId) {
		this.tenderId = tenderId;
	}

	public String getFactorCode() {
		return factorCode;
	}

	public void setFactorCode(String factorCode) {
		this.factorCode = factorCode;
	}

	public String getFactorName() {
		return factorName;
	}

	public void setFactorName(String factorName) {
		this.factorName = factorName;
	}

	public String getFactorType() {
		return factorType;
	}

	public void setFactorType(String factorType) {
		this.factorType = factorType;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public EvaluationFactor getParentFactor() {
		return parentFactor;
	}

	public void setParentFactor(EvaluationFactor parentFactor) {
		this.parentFactor = parentFactor;
	}

	public EvaluationFactor getContainFactor() {
		return containFactor;
	}

	public void setContainFactor(EvaluationFactor containFactor) {
		this.containFactor = containFactor;
	}

	public List<EvaluationFactor> getChildFactorList() {
		return childFactorList;
	}

	public void setChildFactorList(List<EvaluationFactor> childFactorList) {
		this.childFactorList = childFactorList;
	}

	public String getEvalBidType() {
		return evalBidType;
	}

	public void setEvalBidType(String evalBidType) {
		this.evalBidType = evalBidType;
	}

	public String getEvalContent() {
		return evalContent;
	}

	public void setEvalContent(String evalContent) {
		this.evalContent = evalContent;
	}

	public String getScoreType() {
		return scoreType;
	}

	public void setScoreType(String scoreType) {
		this.scoreType = scoreType;
	}

	public String getObjective() {
		return objective;
	}

	public void setObjective(String objective) {
		this.objective = objective;
	}

	public byte[] getObjectiveItem() {
		return objectiveItem;
	}

	public void setObjectiveItem(byte[] objectiveItem) {
		this.objectiveItem = objectiveItem;
	}

	public String getClauseType() {
		return clauseType;
	}

	public void setClauseType(String clauseType) {
		this.clauseType = clauseType;
	}

	public String getBidPriceCode() {
		return bidPriceCode;
	}

	public void setBidPriceCode(String bidPriceCode) {
		this.bidPriceCode = bidPriceCode;
	}

	public byte[] getComputerParams() {
		return computerParams;
	}

	public void setComputerParams(byte[] computerParams) {
		this.computerParams = computerParams;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * Because the accessor names hold "AIDataParams", JavaBeans introspection reports the property
	 * as AIDataParams, not aiDataParams, which matters to tools that bind by property name.
	 */
	public AIDataParams getAIDataParams() {
		return aiDataParams;
	}

	public void setAIDataParams(AIDataParams aiDataParams) {
		this.aiDataParams = aiDataParams;
	}

	public BigDecimal getFactorScore() {
		return factorScore;
	}

	public void setFactorScore(BigDecimal factorScore) {
		this.factorScore = factorScore;
	}

	public BigDecimal getFactorMaxScore() {
		return factorMaxScore;
	}

	public void setFactorMaxScore(BigDecimal factorMaxScore) {
		this.factorMaxScore = factorMaxScore;
	}

	public BigDecimal getFactorMinScore() {
		return factorMinScore;
	}

	public void setFactorMinScore(BigDecimal factorMinScore) {
		this.factorMinScore = factorMinScore;
	}

	public BigDecimal getFactorWeight() {
		return factorWeight;
	}

	public void setFactorWeight(BigDecimal factorWeight) {
		this.factorWeight = factorWeight;
	}

	public BigDecimal getFactorFinalWeight() {
		return factorFinalWeight;
	}

	public void setFactorFinalWeight(BigDecimal factorFinalWeight) {
		this.factorFinalWeight = factorFinalWeight;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
