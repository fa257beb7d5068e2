/*
 * Builds and shows, inside an SWT composite, a KTable of the current expert's price-evaluation
 * results, with one row per supplier. refreshTable stores the project, rule, step, expert,
 * suppliers and factor list it is given, then calls drawTable. drawTable first runs
 * initEvaluationResult, which loads the expert's per-factor and overall results from the services
 * and expands the factors into column entries; only then does it dispose any previous table and
 * build a new model. Header titles go into a map keyed "row_col" that the content renderer reads
 * back, and body cells are looked up per supplier in the maps that initEvaluationResult filled. No
 * table exists until refreshTable runs, since it is the only caller of drawTable.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.business.vo.PriceEvaluationFactor;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.inter.IPriceShowTable;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.EvaluationFactorResult;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.evaluation.EvaluationFactorResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 价格因素评审结果表格：因素多于1个时显示得分汇总/最终得分列，另显示排名列。
 */
public class ShowPriceResultWithOutPriceComposite extends Composite implements
		IPriceShowTable {
	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;

	private TenderProjectRuleEntity tenderProjectRuleEntity;
	/**
	 * Its user id selects whose factor results and overall results initEvaluationResult reads.
	 */
	private Expert CURRENT_EXPERT;// 当前登录专家
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
	/**
	 * Created in the constructor, while bidPriceService and bidPriceResultService are only created
	 * on first use in initEvaluationResult.
	 */
	private ExpertEvaluationResultService expertEvaluationResultService;
	private BidPriceService bidPriceService;
	private BidPriceResultService bidPriceResultService;
	private Composite composite;

	/**
	 * Replaced by the list passed to refreshTable; initEvaluationResult swaps a null one for an
	 * empty list so the later loops and size checks still work.
	 */
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
	/**
	 * Column entries in display order: each factor once, followed by a second entry built by
	 * clone(5) when that factor has a weight; rebuilt on every draw.
	 */
	private List<PriceEvaluationFactor> priceEvaluationFactorList;
	/**
	 * Row order of the table; the renderer maps a body row to supplierList by subtracting the
	 * header row count.
	 */
	private List<Supplier> supplierList;

	/**
	 * Disposed and recreated on every draw rather than updated in place.
	 */
	private KTable priceEvaluactionResult;
	private CommonKtableCModel commKTableModel;// k表格模型

	private String supplierName;// 供应商名称

	/**
	 * Keyed by supplier id, an underscore and the bid price id, so a supplier S1 on bid price P2
	 * is stored under "S1_P2".
	 */
	private Map<String, BidPriceResult> supplierBidPriceResultMap;// 供应商投标结果
	// 供应商-因素编号-专家打分得分结果
	private Map<String, Map<String, EvaluationFactorResult>> supplierEvaluationFactorResultMap;
	// 供应商编号-专家评审结果
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;

	private boolean hasBidPriceTotal = false;// 是否存在总价报价因素
	/**
	 * Overwritten from the project rule in refreshTable and then used as the decimal count for
	 * every score cell.
	 */
	private int scoreRound = 2;// 分数保留小数点后位数
	private boolean hasFactorWeight = false;// 是否启用自定义因素最终权重

	public ShowPriceResultWithOutPriceComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		this.setLayout(gridLayout);
		composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		composite.setLayoutData(gd_composite);
		expertEvaluationResultService = new ExpertEvaluationResultService();

	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * Stores the inputs and redraws. hasBidPriceTotal decides in initEvaluationResult whether the
	 * project's bid price list is loaded at all; when a total-price factor exists, no factor can
	 * be matched to a bid price.
	 */
	@Override
	public void refreshTable(TenderProjectEntity tenderProjectEntity,
			TenderProjectRuleEntity tenderProjectRuleEntity,
			EvaluationStep evaluationStep, Expert curExpert,
			List<Supplier> supplierList,
			List<EvaluationFactor> evaluationFactorList, boolean hasFactorWeight) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.evaluationStep = evaluationStep;
		this.CURRENT_EXPERT = curExpert;
		this.supplierList = supplierList;
		this.supplierName = I18N.getString("supplierName",
				tenderProjectEntity.getTenderType());
		this.scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();// 保留小数点位

		hasBidPriceTotal = evaluationFactorService.hasTotalBidPriceFactor(
				tenderProjectEntity.getId(), null);// 是否存在总价报价因素
		this.evaluationFactorList = evaluationFactorList;
		this.hasFactorWeight = hasFactorWeight;

		drawTable();
	}

	/**
	 * Rebuilds every lookup map and the column entry list from scratch on each call, so results
	 * from a previous refresh never survive. Each supplier gets an entry in both result maps even
	 * when its values are null, which the renderer relies on when it chains get calls.
	 */
	private void initEvaluationResult() {
		if (bidPriceResultService == null) {
			bidPriceResultService = new BidPriceResultService();
		}
		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}

		priceEvaluationFactorList = new ArrayList<PriceEvaluationFactor>();// 页面显示价格因素(一个或多个)
		supplierEvaluationFactorResultMap = new HashMap<String, Map<String, EvaluationFactorResult>>();
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		// 供应商-因素编号-专家打分得分结果
		List<EvaluationFactorResult> expertEvaluateFactorResultList = evaluationFactorResultService
				.getExpertEvaluationFactorResult(tenderProjectEntity.getId(),
						evaluationStep.getId(), CURRENT_EXPERT.getUserId(),
						null);

		// 专家对各供应商的评审结果
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(
						tenderProjectEntity.getId(), evaluationStep.getId(),
						CURRENT_EXPERT.getUserId());
		// 供应商-因素编号得分结果显示
		for (Supplier supplier : supplierList) {
			ExpertEvaluationResult expertEvaluationResult = null;
			//处理供应商评审结果
			if (queryExpertEvaluationResultList != null
					&& queryExpertEvaluationResultList.size() > 0) {
				// There is no break here, so if several results carry this supplier id, the last
				// one in the list is kept.
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {
					if (ObjectUtils.equals(
							queryExpertEvaluationResult.getSupplierId(),
							supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
					}
				}
			}

			// 因素编号-专家评审结果
			Map<String, EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String, EvaluationFactorResult>();

			//处理供应商单个因素评审结果
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactorResult evaluationFactorResult = null;
				if (expertEvaluateFactorResultList != null
						&& expertEvaluateFactorResultList.size() > 0) {
					// The first result matching both supplier and factor is kept; a factor with no
					// match maps to null and later renders as an empty cell.
					for (EvaluationFactorResult factorResult : expertEvaluateFactorResultList) {
						if (ObjectUtils.equals(supplier.getId(),
								factorResult.getSupplierId())
								&& ObjectUtils.equals(
										evaluationFactor.getId(),
										factorResult.getFactorId())) {
							evaluationFactorResult = factorResult;
							break;
						}
					}
				}
				evaluationFactorResultMap.put(evaluationFactor.getId(),
						evaluationFactorResult);
			}
			expertEvaluationResultMap.put(supplier.getId(),
					expertEvaluationResult);
			supplierEvaluationFactorResultMap.put(supplier.getId(),
					evaluationFactorResultMap);
		}

		// 自定义报价
		List<BidPrice> bidPriceList = null;
		// Bid prices are only loaded when no total-price factor exists; otherwise bidPriceList
		// stays null and the per-factor bid price match below is skipped.
		if (!hasBidPriceTotal) {
			if (bidPriceService == null) {
				bidPriceService = new BidPriceService();
			}
			bidPriceList = bidPriceService.getTenderBidPriceList(tenderProjectEntity.getId());
		}
		// Reset before the factor loop and filled only for factors that matched a bid price.
		supplierBidPriceResultMap = new HashMap<String, BidPriceResult>();
		for (EvaluationFactor evaluationFactor : evaluationFactorList) {
			BidPrice factorBidPrice = null;
			PriceEvaluationFactor priceEvaluationFactorFinalScore = new PriceEvaluationFactor(
					evaluationFactor);
			// 查找因素对应的报价
			if (bidPriceList != null && bidPriceList.size() > 0) {
				for(BidPrice bidPrice:bidPriceList){
					// A factor matches a bid price by an equal bid price code; a factor with a
					// null code never matches.
					if(evaluationFactor.getBidPriceCode() != null && evaluationFactor.getBidPriceCode().equals(bidPrice.getBidPriceCode())){
						factorBidPrice = bidPrice;
						break;
					}
				}
			}
			if (factorBidPrice != null) {
				// 供应商-报价结果编号-报价结果
				List<BidPriceResult> bidPriceResultList = bidPriceResultService
						.getBidPriceResultList(tenderProjectEntity.getId(),
								factorBidPrice.getId());
				List<BigDecimal> evalPriceList = new ArrayList<BigDecimal>();
				if (bidPriceResultList != null && bidPriceResultList.size() > 0) {
					// Suppliers are walked in table row order, and results without a supplier id
					// are ignored.
					for (Supplier supplier : supplierList) {
						// 按投标顺序-对应
						for (BidPriceResult bidPriceResult : bidPriceResultList) {
							if (bidPriceResult.getSupplierId() != null
									&& supplier.getId().equals(
											bidPriceResult.getSupplierId())) {
								supplierBidPriceResultMap.put(
										bidPriceResult.getSupplierId() + "_"
												+ bidPriceResult.getBidPriceId(),
										bidPriceResult);
								if (bidPriceResult.getEvaluationPrice() != null) {
									evalPriceList.add(bidPriceResult
											.getEvaluationPrice());
								}
							}
						}
					}
				}
				// All three branches add the same entries: the factor itself and, when it has a
				// weight, a second entry built by clone(5).
				priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
				if (evaluationFactor.getFactorWeight() != null) {// 显示加权汇总
					priceEvaluationFactorList
							.add(priceEvaluationFactorFinalScore.clone(5));// 价格因素最终权重得分
				}
				continue;
			}
			// 报价工作表(总价)
			if (evaluationFactor.getBidPriceCode() != null
					&& evaluationFactor.getBidPriceCode().equals(
							"BID_PRICE_TOTAL_CODE")) {
				if (evaluationFactor.getComputerParams() != null) {
					List<BigDecimal> evalPriceList = new ArrayList<BigDecimal>();
					for (Supplier supplier : supplierList) {
						SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
						if (supplierOpeningResult != null
								&& supplierOpeningResult.getEvaluationPrice() != null) {
							evalPriceList.add(supplierOpeningResult
									.getEvaluationPrice());
						}
					}
				}
				priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
				if (evaluationFactor.getFactorWeight() != null) {// 显示加权汇总
					priceEvaluationFactorList
							.add(priceEvaluationFactorFinalScore.clone(5));
				}
				continue;
			}
			priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
			if (evaluationFactor.getFactorWeight() != null) {// 显示加权汇总
				priceEvaluationFactorList
						.add(priceEvaluationFactorFinalScore.clone(5));// 价格因素最终权重得分
			}
		}
	}

	/**
	 * Works in three stages: the column layout chosen from the factor count, then the header
	 * titles and merges collected in tableTitleMap, then the content and alignment renderers that
	 * read the data prepared by initEvaluationResult.
	 */
	private void drawTable() {
		// 初始化打分结果
		initEvaluationResult();
		// The old table is disposed first so the FillLayout composite holds only the new one.
		if (priceEvaluactionResult != null && !priceEvaluactionResult.isDisposed()) {
			priceEvaluactionResult.dispose();
		}
		priceEvaluactionResult = new KTable(composite, 1073940224);
		boolean hasFinalSumScore = false;
		boolean hasSumScore = false;
		// With two or more factors, the model gets two header rows and, after the factor entries,
		// a total column, plus a separate sum column when hasFactorWeight, before the rank column.
		// With a single factor there is one header row and only the rank column follows.
		if (evaluationFactorList.size() > 1) {
			hasFinalSumScore = true;
			commKTableModel = new CommonKtableCModel(priceEvaluactionResult, 2, 1, supplierList.size(),
					priceEvaluationFactorList.size() + (hasFactorWeight ? 3 : 2));// 供应商列、因素列、得分汇总列及排名列
			if (hasFactorWeight) {// 存在最终得分-》显示得分汇总
				hasSumScore = true;
			}
		} else {
			commKTableModel = new CommonKtableCModel(priceEvaluactionResult, 1, 1, supplierList.size(),
					priceEvaluationFactorList.size() + 1);// 供应商列、因素列及排名列
		}
		// Column 0 spans all header rows, so the supplier title sits in one tall cell.
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnMinWidth(0, 100);
		commKTableModel.setRowHeight(0, 40);
		Map<String, String> tableTitleMap = new HashMap<String, String>();
		// 排名列
		int sortCol = commKTableModel.getColCount() - 1;
		commKTableModel.addRowSpan(0, sortCol, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnWidth(sortCol, 40);
		commKTableModel.setColumnMaxWidth(sortCol, 80);
		tableTitleMap.put("0_" + sortCol, Messages.SortNo);

		// 得分汇总
		int finalScoreSumCol = hasFinalSumScore ? commKTableModel.getColCount() - 2
				: -1;
		if (finalScoreSumCol > 0) {
			commKTableModel.setColumnWidth(finalScoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(finalScoreSumCol, 80);
			commKTableModel.addRowSpan(0, finalScoreSumCol, commKTableModel.getFixedRowCount());
			if (hasFactorWeight) {
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.FinalScore);
			} else {
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.TotalScore);
			}
		}
		int index = 3;
		// The separate sum column, third from the end, exists only with more than one factor and
		// hasFactorWeight.
		int scoreSumCol = hasSumScore ? commKTableModel.getColCount() - 3 : -1;
		if (scoreSumCol > 0) {
			index++;
			commKTableModel.addRowSpan(0, scoreSumCol, commKTableModel.getFixedRowCount());
			commKTableModel.setColumnWidth(scoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(scoreSumCol, 80);
			tableTitleMap.put("0_" + scoreSumCol, Messages.TotalScore);
		}
		tableTitleMap.put("0_0", MessageFormat.format(Messages.Supplier, Messages.Name));
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnWidth(0, 200);
		commKTableModel.setColumnMaxWidth(0, 280);

		// Factor entries start right after the fixed supplier column, in priceEvaluationFactorList
		// order; the renderer uses the same offset to find its entry.
		int col = commKTableModel.getFixedColumnCount();

		// 处理合并单元格
		int margerColCount = 0;
		// Consecutive entries of the same factor share one merged title cell in row 0. For entries
		// A, A, B in columns 1 to 3, B's differing id merges columns 1 and 2 and restarts the
		// count at 1; the call after the loop then covers column 3 alone.
		String preFactorId = null;// 表头合并单元格的当前因素
		for (PriceEvaluationFactor priceEvaluationFactor : priceEvaluationFactorList) {
			EvaluationFactor evaluationFactor = priceEvaluationFactor
					.getEvaluationFactor();
			// Merging only happens with two header rows; with one, row 0 is the only header row
			// and holds the sub-titles.
			if (commKTableModel.getFixedRowCount() > 1) {
				if (preFactorId == null) {
					preFactorId = evaluationFactor.getId();
				}
				tableTitleMap.put("0_" + col, evaluationFactor.getFactorName()
						+ "(" + evaluationFactor.getFactorScore() + "分)");
				if (preFactorId != null
						&& !evaluationFactor.getId().equals(preFactorId)) {
					commKTableModel.addColSpan(0,
							col - margerColCount, margerColCount);
					margerColCount = 0;
					preFactorId = evaluationFactor.getId();
				}
				margerColCount++;
			}

			// Sub-titles go in the last header row: type 4 shows the price score, and type 5 shows
			// the weighted score with its percentage, or the price score when the factor has no
			// final weight.
			if (priceEvaluationFactor.getFactorType() == 4) {
				tableTitleMap.put(
						(commKTableModel.getFixedRowCount() - 1) + "_" + col,
						Messages.PriceScore);
			} else if (priceEvaluationFactor.getFactorType() == 5) {
				if (evaluationFactor.getFactorFinalWeight() != null) {
					tableTitleMap.put((commKTableModel.getFixedRowCount() - 1)
							+ "_"
							+ col,
							Messages.WeightScore+"\r\n("
									+ NumberFormat.getInstance().format(
											evaluationFactor
													.getFactorFinalWeight())
									+ "%)");
				} else {// 评标价格 汇总
					tableTitleMap.put((commKTableModel.getFixedRowCount() - 1)
							+ "_"
							+ col,Messages.PriceScore);
					// margerColCount is 1 here only for the first entry of a factor run, so that
					// title cell is stretched over both header rows.
					if (margerColCount == 1 && commKTableModel.getFixedRowCount() > 1) {
						commKTableModel.addRowSpan(0, col,
								commKTableModel.getFixedRowCount());
					}
				}
			}
			commKTableModel.setColumnWidth(col, 80);
			col++;
		}
		// Closes the last factor run, which the loop itself never merges.
		if (margerColCount > 0) {
			commKTableModel.addColSpan(0, col - margerColCount, margerColCount);
		}

		// Copied into finals so the anonymous renderer can capture them.
		final int sortCol2 = sortCol;
		final int finalScoreSumCol2 = finalScoreSumCol;
		final int scoreSumCol2 = scoreSumCol;
		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// Header cells come from tableTitleMap; positions that were never filled, such as
				// the lower part of a spanned cell, render empty.
				if (row < commKTableModel.getHeadRow()) {
					if (tableTitleMap.get(row + "_" + col) != null) {
						return tableTitleMap.get(row + "_" + col);
					} else {
						return "";
					}
				}
				// Body rows are offset by the header rows to index supplierList.
				Supplier supplier = supplierList
						.get(row - commKTableModel.getFixedRowCount());
				if (col < commKTableModel.getFixedColumnCount()) {
					return supplier.getSupplierName();
				} else if (col < commKTableModel.getFixedColumnCount()
						+ priceEvaluationFactorList.size()) {
					PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col - commKTableModel.getFixedColumnCount());
					EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
					// Type 7 entries show the supplier's opening evaluation price in the project's
					// evaluation price unit instead of a score.
					if (priceEvaluationFactor.getFactorType() == 7) {
						SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
						if (supplierOpeningResult != null && supplierOpeningResult.getEvaluationPrice() != null) {
							return supplierOpeningResult.getFormatEvaluatoinPriceByUnit(
									tenderProjectRuleEntity.getEvalPriceUnit());
						}
					} else {
						// The inner map always exists for a listed supplier because
						// initEvaluationResult adds one per supplier, even when no results were
						// found.
						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId())
								.get(evaluationFactor.getId());
						if (evalFactorResult != null) {
							if (priceEvaluationFactor
									.getFactorType() == 4) {
								if (evalFactorResult.getEvaluationScore() != null) {
									return NumberFormatUtils.format(
											evalFactorResult.getEvaluationScore(), scoreRound);
								}
							} else if (priceEvaluationFactor.getFactorType() == 5) {
								if (evalFactorResult.getEvaluationFinalScore() != null) {
									return NumberFormatUtils.format(
											evalFactorResult.getEvaluationFinalScore(), scoreRound);
								}
							}
						}
					}
				} else {// 最终得分/相加汇总得分
					// Columns past the factor entries are the summary columns and read the
					// supplier's overall result; the value is chosen by comparing the column with
					// the captured indexes.
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
							.get(supplier.getId());
					if (expertEvaluationResult != null) {
						if (col == scoreSumCol2) {
							if (expertEvaluationResult.getEvaluationScore() != null) {
								return NumberFormatUtils.format(
										expertEvaluationResult.getEvaluationScore(),
										scoreRound);
							}
						} else if (col == finalScoreSumCol2) {
							if (expertEvaluationResult
									.getEvaluationFinalScore() != null) {
								return NumberFormatUtils.format(
										expertEvaluationResult
												.getEvaluationFinalScore(),
										scoreRound);
							}
						} else if (col == sortCol2) {
							// A rank of zero or less counts as not ranked and shows empty.
							if (expertEvaluationResult.getSortNoIntValue() > 0) {
								return expertEvaluationResult.getSortNoIntValue();
							}
						}
					}
				}
				// Any missing value falls through to an empty cell.
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		// 对齐方式
		final CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			// 返回水平对齐方式和垂直对齐方式
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Supplier-name body cells get their own alignment value, while headers and score
				// cells share the other.
				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				} else{
					if(col < commKTableModel.getFixedColumnCount()){
						return 49;
					}else{
						return 55;
					}
					
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		// The model is set last, so the table renders with both renderers already in place.
		priceEvaluactionResult.setModel(commKTableModel);
	}
}
