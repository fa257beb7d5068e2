/*
 * Serializable bean for a supplier's final result, carrying scores, rank, veto and opinion data
 * plus two recommendation codes. Two display methods share getRecommendName. getRecommendCn passes
 * recommend and choiceType, while getWinBidRecommendCn derives the choice from winBidSortNo. The
 * label also depends on enterType, which the caller passes in rather than this object storing it.
 */
package com.gx.obe.web.entity;

import com.gx.obe.message.Messages;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 供应商在项目中的最终评标结果（每个供应商一条）。
 * recommend：00 不推荐，01 推荐；choiceType：01 首选，02 备选。
 */
public class SupplierEvaluationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String tenderId;
	private String supplierId;
	private String accessment;
	/**
	 * Score fields stay null until set, and nothing here sums or rounds them.
	 */
	private BigDecimal evaluationScore;
	private BigDecimal evaluationFinalScore;
	private BigDecimal priceScore;
	private BigDecimal priceFinalScore;
	/**
	 * sortNo and winBidSortNo are primitives, so unset ranks read as 0.
	 */
	private int sortNo;
	private String recommend;
	private String choiceType;
	/**
	 * winBidRecommend goes through the same 01 test as recommend in getRecommendName.
	 */
	private String winBidRecommend;
	private int winBidSortNo;
	private String vetoType;
	private String biddingRequest;
	private String evaluationOpinion;
	private String applyUserId;
	private String opinionEditor;

	public SupplierEvaluationResult() {
	}

	/**
	 * 推荐结果的显示名称。enterType 为 01（入围，首选/备选）时按 choiceType 区分首选与备选。
	 */
	public String getRecommendCn(String enterType) {
		// Example: recommend 01, choiceType 02 and enterType 01 give the alternative text from
		// Messages. The same codes with any other enterType give 推荐.
		return getRecommendName(recommend, choiceType, enterType);
	}

	/**
	 * 中标推荐结果的显示名称。enterType 为 01 时排名第一者为首选，其余为备选。
	 */
	public String getWinBidRecommendCn(String enterType) {
		// Only rank 1 maps to the preferred choice. Every other rank, including the unset 0,
		// counts as alternative.
		return getRecommendName(winBidRecommend, winBidSortNo == 1 ? "01" : "02", enterType);
	}

	private static String getRecommendName(String recommendCode, String choice, String enterType) {
		// Any code other than 01, including null and 00, is not recommended, whatever the choice
		// or enterType.
		if (!"01".equals(recommendCode)) {
			return "不推荐";
		}
		if ("01".equals(enterType)) {
			// Under enterType 01, only choice 02 gives the alternative text; 01, null or anything
			// else gives the preferred text.
			return "02".equals(choice) ? Messages.Recommoned_alternative : Messages.Recommoned_preferred;
		}
		// Outside enterType 01 the choice is ignored and a plain recommended label is returned.
		return "推荐";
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

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public String getAccessment() {
		return accessment;
	}

	public void setAccessment(String accessment) {
		this.accessment = accessment;
	}

	public BigDecimal getEvaluationScore() {
		return evaluationScore;
	}

	public void setEvaluationScore(BigDecimal evaluationScore) {
		this.evaluationScore = evaluationScore;
	}

	public BigDecimal getEvaluationFinalScore() {
		return evaluationFinalScore;
	}

	public void setEvaluationFinalScore(BigDecimal evaluationFinalScore) {
		this.evaluationFinalScore = evaluationFinalScore;
	}

	public BigDecimal getPriceScore() {
		return priceScore;
	}

	public void setPriceScore(BigDecimal priceScore) {
		this.priceScore = priceScore;
	}

	public BigDecimal getPriceFinalScore() {
		return priceFinalScore;
	}

	public void setPriceFinalScore(BigDecimal priceFinalScore) {
		this.priceFinalScore = priceFinalScore;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}

	public String getChoiceType() {
		return choiceType;
	}

	public void setChoiceType(String choiceType) {
		this.choiceType = choiceType;
	}

	public String getWinBidRecommend() {
		return winBidRecommend;
	}

	public void setWinBidRecommend(String winBidRecommend) {
		this.winBidRecommend = winBidRecommend;
	}

	public int getWinBidSortNo() {
		return winBidSortNo;
	}

	public void setWinBidSortNo(int winBidSortNo) {
		this.winBidSortNo = winBidSortNo;
	}

	public String getVetoType() {
		return vetoType;
	}

	public void setVetoType(String vetoType) {
		this.vetoType = vetoType;
	}

	public String getBiddingRequest() {
		return biddingRequest;
	}

	public void setBiddingRequest(String biddingRequest) {
		this.biddingRequest = biddingRequest;
	}

	public String getEvaluationOpinion() {
		return evaluationOpinion;
	}

	public void setEvaluationOpinion(String evaluationOpinion) {
		this.evaluationOpinion = evaluationOpinion;
	}

	public String getApplyUserId() {
		return applyUserId;
	}

	public void setApplyUserId(String applyUserId) {
		this.applyUserId = applyUserId;
	}

	public String getOpinionEditor() {
		return opinionEditor;
	}

	public void setOpinionEditor(String opinionEditor) {
		this.opinionEditor = opinionEditor;
	}
}
