/*
 * A fixed set of sidebar entries, each pairing a display title with an icon. Most titles come from
 * Messages strings, some filled in with MessageFormat. Two credit entries use literal titles and
 * share one icon. Icons are loaded through ResourceManager when the enum is initialised. Each
 * constant is a single shared instance, so an image changed with setImage is seen by every button
 * and popup that reads it afterwards.
 */
package com.gx.obe.evaluation.step.widgets;

import com.gx.obe.message.Messages;
import com.swtdesigner.ResourceManager;

import java.text.MessageFormat;

import org.eclipse.swt.graphics.Image;

/**
 * 左侧菜单枚举
 * 
 */
public enum LeftMenuEnum {
	/**
	 * Every constant's icon is fetched during class initialisation, so the first use of any entry
	 * loads them all.
	 */
	BID_FILE_ONLY(Messages.Tips_viewBidFiles, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bid_file.png")),
	BIDDING_BID_FILE_BOTH_HOR(Messages.Tips_viewFilesBothHor, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bidding_bid_hor.png")),
	BIDDING_BID_FILE_BOTH_VER(Messages.Tips_viewFilesBothVer, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bidding_bid.png")),
	BIDDING_FILE_ONLY(Messages.Tips_viewBiddingFiles, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/bidding.png")),
	/** 查看投标文件意见 */
	VIEW_BID_FILE_OPINION(MessageFormat.format(Messages.Title_view, Messages.Button_bidFileOpinion), ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/file_search.png")),
	/** 查看因素评审意见 */
	VIEW_FACTOR_EVAL_OPINION(MessageFormat.format(Messages.Title_view, Messages.Button_factorOpinion), ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/eval_opinion.png")), VIEW_CREDIT_TYC("天眼查", ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/credit.png")),
	/**
	 * This entry uses the same icon file as the entry before it.
	 */
	VIEW_CREDIT_ZSZH("中数智汇", ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/credit.png")),
	SHOW_FILE_ONLY(Messages.Tips_viewFullFiles, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/file_panel.png")),
	FILE_EVAL_VER(Messages.Tips_viewFileEvaluationVer, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/file_eval.png")),
	FILE_EVAL_HOR(Messages.Tips_viewFileEvaluationHor, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/file_eval_hor.png")),
	SHOW_EVALUATION_ONLY(Messages.Tips_viewFullEvaluationPanel, ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/eval_panel.png")),
	// 澄清答疑
	CLARIFY_ANSWER_CONTENT(MessageFormat.format(Messages.Button_addToFormat, Messages.ClarificationAnswerContent), ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/clarification.png")),
	CLARIFY_ANSWER_DOCUMENTS(MessageFormat.format(Messages.Button_sendFormat, Messages.ClarificationAnswerDocuments), ResourceManager.getPluginImage("com.gx.obe.evaluation", "icons/clairfy_queswer.png"));

	/**
	 * The fields are package-private, so classes in this package can also read or write them
	 * directly.
	 */
	String title;
	Image image;

	LeftMenuEnum(String title, Image image) {
		this.title = title;
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public Image getImage() {
		return image;
	}

	/**
	 * The change applies to the shared constant for the rest of the run, not to one button.
	 */
	public void setImage(Image image) {
		this.image = image;
	}
}
