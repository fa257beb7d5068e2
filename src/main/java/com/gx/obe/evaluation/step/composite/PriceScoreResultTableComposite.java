/*
 * Builds a read-only KTable that shows, for one expert and one evaluation step, each supplier's
 * price evaluation: bid or total prices, base prices, factor scores, weighted scores, the totals
 * and a rank. refresh stores the context and calls drawLeftSupplierEvaluationTable. That method
 * first runs initEvaluationResult, which flattens the factor tree into leaf factors, loads the
 * expert's saved results into maps keyed by supplier id and factor id, and expands each leaf into
 * one or more typed display columns in priceEvaluationFactorList. It then disposes the old table
 * and builds a new model whose anonymous renderers read those fields when cells are painted. The
 * renderers therefore always show whatever the latest refresh loaded.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.vo.PriceEvaluationFactor;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.UuidUtils;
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
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.CellTooltipRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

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
 * 价格得分结果表格
 */
public class PriceScoreResultTableComposite extends Composite {

	// 招标项目对象
	private TenderProjectEntity tenderProjectEntity;
	// 本次评审阶段
	private EvaluationStep evaluationStep;
	// 招标文件中定义的规则参数
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	// 当前专家对象
	private Expert CURRENT_EXPERT;

	/**
	 * Created once per instance; both the factor tree and the factor results come from these two
	 * services.
	 */
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
	/**
	 * Created in the constructor. The bid price services below are created lazily in
	 * initEvaluationResult.
	 */
	private ExpertEvaluationResultService expertEvaluationResultService;
	/**
	 * Only created and used when the project has no total-bid-price factor (see hasBidPriceTotal).
	 */
	private BidPriceService bidPriceService;
	private BidPriceResultService bidPriceResultService;
	/**
	 * Outer container whose background is the border colour; its 1-pixel margin lets that colour
	 * show as a frame around evaluationTableComposite.
	 */
	private Composite evaluationComposite;
	private Composite evaluationTableComposite;

	// 当前阶段当前专家需要评分的项目评审指标（指标评审结果按此指标排序）
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<EvaluationFactor>();
	// 当前阶段当前专家需要评分的价格分项指标
	private List<PriceEvaluationFactor> priceEvaluationFactorList;
	// 子节点最大级数值
	private int maxLevel = 1;

	// 当前招标项目的供应商对象
	private List<Supplier> supplierList;

	/**
	 * Recreated on every draw; the previous instance is disposed first so only one table sits in
	 * evaluationTableComposite.
	 */
	private KTable resultKTable;
	/**
	 * Replaced on every draw. The anonymous renderers read this field, not a local copy, so they
	 * always query the current model.
	 */
	private CommonKtableCModel commKTableModel;

	// 供应商名称
	private String supplierName;
	// 报价评审结果数据
	private Map<String, BidPriceResult> supplierBidPriceResultMap;
	// 指标评审结果数据
	private Map<String, Map<String, EvaluationFactorResult>> supplierEvaluationFactorResultMap;
	// 专家评审结果数据
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	// 是否有指标权重
	private boolean hasFactorWeight = false;
	// 是否有报价总价
	private boolean hasBidPriceTotal = false;
	// 分值保留位数
	private int scoreRound = 2;

	/**
	 * 价格得分表格轮廓
	 */
	public PriceScoreResultTableComposite(Composite parent, int style) {
		// Zero outer margins so the framed child fills the whole composite.
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		evaluationComposite = new Composite(this, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		// A 1-pixel margin on each side exposes BORDER_LINE_COLOR around the white inner
		// composite, drawing a thin border.
		gl_evaluationComposite.marginHeight = 1;
		gl_evaluationComposite.marginWidth = 1;
		evaluationComposite.setLayout(gl_evaluationComposite);

		evaluationTableComposite = new Composite(evaluationComposite, SWT.NONE);
		evaluationTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// FillLayout makes the single KTable child, added later, take the whole area.
		evaluationTableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));
		evaluationTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		this.expertEvaluationResultService = new ExpertEvaluationResultService();
	}

	/**
	 * 更新主要对象界面显示内容
	 * 
	 * @param tenderProjectEntity
	 *            招标项目对象
	 * @param tenderProjectRuleEntity
	 *            招标文件中定义的规则参数
	 * @param curExpert
	 *            当前专家对象
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity,
			Expert curExpert, EvaluationStep evaluationStep, List<Supplier> supplierList) {
		// tenderProjectEntity and tenderProjectRuleEntity must not be null here: both are
		// dereferenced below without checks.
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.CURRENT_EXPERT = curExpert;
		this.evaluationStep = evaluationStep;
		this.supplierList = supplierList;
		// The score rounding digits from the rule entity are used by every score cell the content
		// renderer formats.
		this.scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal(); // 四舍五入保留位数

		this.supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());

		// When the project has a total-bid-price factor, initEvaluationResult skips loading
		// per-item bid price tables. Factors then get supplier-price and base-price columns only
		// through the BID_PRICE_TOTAL_CODE branch.
		hasBidPriceTotal = evaluationFactorService.hasTotalBidPriceFactor(tenderProjectEntity.getId(), null);

		// 重绘整个界面
		this.drawLeftSupplierEvaluationTable();
	}

	/**
	 * 初始化当前阶段评审指标，将最底层指标平铺到评审指标集合中
	 * 
	 */
	private void initEvaluationStepFactor() {
		// Reset before every rebuild; without clearing, each refresh would append the same leaf
		// factors again.
		evaluationFactorList.clear();
		maxLevel = 1;

		// 该招标项目动静态评审阶段评审指标，
		List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(
				tenderProjectEntity.getId(), this.evaluationStep);

		// hasFactorWeight becomes true if any top-level factor has a weight strictly between 0 and
		// 100. For example, weights 30 and 70 set it, while a single factor weighted 100 or 0
		// leaves it false. It decides whether a pre-weighting total column is added.
		hasFactorWeight = false;
		if (evaluationTopFactorList != null && evaluationTopFactorList.size() > 0) {

			// 遍历组合各级父子关系
			for (EvaluationFactor topFactor : evaluationTopFactorList) {
				if (topFactor.getFactorWeight() != null
						&& topFactor.getFactorWeight().compareTo(BigDecimal.ZERO) > 0
						&& topFactor.getFactorWeight().compareTo(new BigDecimal(100)) < 0) {
					hasFactorWeight = true;
				}

				// Each top factor is walked depth-first, so leaves land in evaluationFactorList in
				// tree order and those of one parent stay together.
				initAddChildEvaluationFactor(topFactor);
			}
		}
	}

	/**
	 * 递归处理设置子级评审指标，一级指标包含下面所有最底层，不显示一级指标
	 * 
	 * @param evalFactor
	 *            当前递归指标对象
	 */
	private void initAddChildEvaluationFactor(EvaluationFactor evalFactor) {
		// Only leaves are collected; a factor with children contributes nothing itself except the
		// level it passes down.
		if (evalFactor.getChildFactorList() != null && evalFactor.getChildFactorList().size() > 0) {
			for (EvaluationFactor childFactor : evalFactor.getChildFactorList()) {
				// 因为从顶级查询的，而顶级为根节点集合，最低为1。所以此处子节点+1；
				childFactor.setLevel(evalFactor.getLevel() + 1);
				// Recursion assigns levels top-down. For example, top at 1, child at 2 and
				// grandchild leaf at 3 raise maxLevel to 3.
				this.initAddChildEvaluationFactor(childFactor);
			}
		} else {
			// 最大级数
			maxLevel = Math.max(maxLevel, evalFactor.getLevel());

			// 不区分级数直接放入评审指标集合中（递归过程中父节点已在子级之前处理，因此按树装型结构，该指标显示即按父子顺序排列循序显示）
			evaluationFactorList.add(evalFactor);
		}
	}

	/**
	 * 获取界面显示数据
	 */
	private void initEvaluationResult() {
		// Lazily created on the first data load and reused on later refreshes.
		if (this.bidPriceResultService == null) {
			this.bidPriceResultService = new BidPriceResultService();
		}

		// 获取当前阶段最底层评审指标
		this.initEvaluationStepFactor();

		if (evaluationFactorList == null) {
			evaluationFactorList = new ArrayList<EvaluationFactor>();
		}
		// Rebuilt from scratch on each load so the column list matches the current leaf factors.
		priceEvaluationFactorList = new ArrayList<PriceEvaluationFactor>();

		// 初始化当前专家对评审指标的评审结果
		supplierEvaluationFactorResultMap = new HashMap<String, Map<String, EvaluationFactorResult>>();
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();

		// All factor results this expert saved in this step; the null last argument leaves the
		// query unfiltered by supplier.
		List<EvaluationFactorResult> expertEvaluateFactorResultList = evaluationFactorResultService
				.getExpertEvaluationFactorResult(tenderProjectEntity.getId(), this.evaluationStep.getId(),
						CURRENT_EXPERT.getUserId(), null);
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = this.expertEvaluationResultService
				.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), this.evaluationStep.getId(),
						CURRENT_EXPERT.getUserId());
		// 供应商
		for (Supplier supplier : supplierList) {
			// 获取专家对供应商评审结果,如果没有则新建，提供修改使用
			ExpertEvaluationResult expertEvaluationResult = null;
			if (queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size() > 0) {
				// No break here: if several results match the same supplier, the last one in the
				// list wins.
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {
					if (ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(), supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
					}
				}
			}
			// A supplier without a saved result gets a new, unsaved result carrying only its keys,
			// so the trailing total and sort columns always find a map entry.
			if (expertEvaluationResult == null) {
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(this.evaluationStep.getId());
				expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
				expertEvaluationResult.setSupplierId(supplier.getId());
			}

			// 获取专家对供应商指标评审结果,如果没有则新建，提供创建使用
			Map<String, EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String, EvaluationFactorResult>();
			// Every leaf factor gets an entry for every supplier. The content and tooltip
			// renderers rely on this: they chain .get(supplierId).get(factorId) without a null
			// check.
			for (EvaluationFactor evaluationFactor : evaluationFactorList) {
				EvaluationFactorResult evaluationFactorResult = null;
				if (expertEvaluateFactorResultList != null && expertEvaluateFactorResultList.size() > 0) {
					// Unlike the supplier result loop above, this stops at the first matching
					// result for a supplier and factor pair.
					for (EvaluationFactorResult factorResult : expertEvaluateFactorResultList) {
						if (ObjectUtils.equals(supplier.getId(), factorResult.getSupplierId())
								&& ObjectUtils.equals(evaluationFactor.getId(), factorResult.getFactorId())) {
							evaluationFactorResult = factorResult;
							break;
						}
					}
				}
				// Placeholder results get a fresh UUID so each one is distinct from saved rows and
				// from the others.
				if (evaluationFactorResult == null) {
					evaluationFactorResult = new EvaluationFactorResult();
					evaluationFactorResult.setTenderId(tenderProjectEntity.getId());
					evaluationFactorResult.setStepId(this.evaluationStep.getId());
					evaluationFactorResult.setUserId(CURRENT_EXPERT.getUserId());
					evaluationFactorResult.setSupplierId(supplier.getId());
					evaluationFactorResult.setFactorId(evaluationFactor.getId());
					evaluationFactorResult.setFactorName(evaluationFactor.getFactorName());
					evaluationFactorResult.setId(UuidUtils.getUUID());
				}
				evaluationFactorResultMap.put(evaluationFactor.getId(), evaluationFactorResult);
			}
			// Both maps are keyed by supplier id; suppliers sharing an id would overwrite each
			// other's entries.
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
			supplierEvaluationFactorResultMap.put(supplier.getId(), evaluationFactorResultMap);
		}

		List<BidPrice> bidPriceList = null;
		// Per-item bid price tables are fetched only without a total-price factor. Otherwise
		// bidPriceList stays null and the loop below never links a factor to a BidPrice.
		if (!hasBidPriceTotal) {
			if (this.bidPriceService == null) {
				this.bidPriceService = new BidPriceService();
			}
			bidPriceList = this.bidPriceService.getTenderBidPriceList(tenderProjectEntity.getId());
		}
		// 报价评审结果
		supplierBidPriceResultMap = new HashMap<String, BidPriceResult>();

		int index = 0;
		// 需求显示指标
		for (EvaluationFactor evaluationFactor : evaluationFactorList) {
			index = index + 1;

			// 指标对应的报价表
			BidPrice factorBidPrice = null;

			// 按照评审指标顺序添加
			PriceEvaluationFactor priceEvaluationFactorFinalScore = new PriceEvaluationFactor(evaluationFactor);

			if (bidPriceList != null && bidPriceList.size() > 0) {
				for (BidPrice bidPrice : bidPriceList) {
					// A factor links to the first bid price table with the same code, and only if
					// it also has computer params; otherwise it falls through to the branches
					// below.
					if (evaluationFactor.getBidPriceCode() != null
							&& evaluationFactor.getBidPriceCode().equals(bidPrice.getBidPriceCode())
							&& evaluationFactor.getComputerParams() != null) {
						factorBidPrice = bidPrice;
						break;
					}
				}
			}
			if (factorBidPrice != null) {
				// This fills the map with every supplier's result for this table, keyed
				// "supplierId_bidPriceId". The unit-price renderer rebuilds the same key to read
				// it.
				List<BidPriceResult> bidPriceResultList = bidPriceResultService
						.getBidPriceResultList(tenderProjectEntity.getId(), factorBidPrice.getId());
				if (bidPriceResultList != null && bidPriceResultList.size() > 0) {
					for (BidPriceResult bidPriceResult : bidPriceResultList) {
						supplierBidPriceResultMap.put(
								bidPriceResult.getSupplierId() + "_" + bidPriceResult.getBidPriceId(), bidPriceResult);
					}
				}
				// Columns for one bid-price factor, in order: supplier price (2), base price (3),
				// the factor entry itself, and, when it has a weight, the weighted score (5). A
				// weighted factor thus yields four adjacent columns and an unweighted one three.
				priceEvaluationFactorFinalScore.setBidPrice(factorBidPrice);
				this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(2));// 供应商报价
				this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(3));// 基准价
				this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
				if (evaluationFactor.getFactorWeight() != null) {
					this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));// 加权后得分
				}
			} else if (evaluationFactor.getBidPriceCode() != null
					&& evaluationFactor.getBidPriceCode().equals("BID_PRICE_TOTAL_CODE")) {
				this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(7));// 报价总价
				this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(3));// 基准价
				this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
				if (evaluationFactor.getFactorWeight() != null) {
					this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));// 加权后得分
				}
			} else {
				// 按照评审指标顺序添加
				this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
				if (evaluationFactor.getFactorWeight() != null) {
					this.priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));// 加权后得分
				}
			}

		}
	}

	/**
	 * 绘制左侧供应商评审信息表
	 */
	private void drawLeftSupplierEvaluationTable() {
		// 获取数据
		this.initEvaluationResult();

		// 评分Table
		if (this.resultKTable != null && !this.resultKTable.isDisposed()) {
			this.resultKTable.dispose();
		}

		this.resultKTable = new KTable(this.evaluationTableComposite, 1073743616);

		boolean hasFinalSumScore = false;
		boolean hasSumScore = false;

		// The test is on leaf factors, not display columns. With two or more leaves the table gets
		// two header rows and a final total column, and a pre-weighting total column too when
		// hasFactorWeight is set. A single leaf gets one header row and only the sort column after
		// its price columns.
		if (this.evaluationFactorList.size() > 1) {
			// 水平方向动态合并
			hasFinalSumScore = true;
			// Column layout traced from the index maths below, for 4 price columns with weights: 0
			// supplier name, 1-4 price columns, 5 pre-weighting total, 6 final total, 7 sort
			// number.
			this.commKTableModel = new CommonKtableCModel(this.resultKTable, 2, 1, this.supplierList.size(),
					(this.priceEvaluationFactorList.size() + (hasFactorWeight ? 3 : 2)));

			if (hasFactorWeight) {
				hasSumScore = true;
			}
		} else {
			this.commKTableModel = new CommonKtableCModel(this.resultKTable, 1, 1, this.supplierList.size(),
					(this.priceEvaluationFactorList.size() + 1));
		}
		// 标题两行：第一行，设置供应商简称跨头两行
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());

		// 宽度
		commKTableModel.setColumnMinWidth(0, 100);

		Map<String, String> tableTitleMap = new HashMap<String, String>();

		// 序号
		int sortCol = commKTableModel.getColCount() - 1;
		// 设置序号跨头两行
		commKTableModel.addRowSpan(0, sortCol, commKTableModel.getFixedRowCount());
		// 宽度
		commKTableModel.setColumnWidth(sortCol, 40);
		commKTableModel.setColumnMaxWidth(sortCol, 80);
		tableTitleMap.put("0_" + sortCol, Messages.SortNo);

		// -1 marks the column as absent. The content renderer compares col against it, and no real
		// column ever equals -1.
		int finalScoreSumCol = hasFinalSumScore ? commKTableModel.getColCount() - 2 : -1;

		// 如果只有一列评审指标则没必要显示总分
		if (finalScoreSumCol > 0) {
			// 总得分
			// 宽度
			commKTableModel.setColumnWidth(finalScoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(finalScoreSumCol, 80);
			// 设置总得分跨头两行
			commKTableModel.addRowSpan(0, finalScoreSumCol, commKTableModel.getFixedRowCount());
			if (hasFactorWeight) {
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.FinalScore);
			} else {
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.TotalScore);
			}
		}

		// 有指标权重时才显示加权前总分
		int scoreSumCol = hasSumScore ? commKTableModel.getColCount() - 3 : -1;

		if (scoreSumCol > 0) {
			// 设置总得分跨头两行
			commKTableModel.addRowSpan(0, scoreSumCol, commKTableModel.getFixedRowCount());
			// 宽度
			commKTableModel.setColumnWidth(scoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(scoreSumCol, 80);
			tableTitleMap.put("0_" + scoreSumCol, Messages.TotalScore);
		}

		tableTitleMap.put("0_0", MessageFormat.format(Messages.Supplier, Messages.Name));
		commKTableModel.addRowSpan(0, 0, commKTableModel.getFixedRowCount());

		// 第二行：评审指标
		int col = commKTableModel.getFixedColumnCount();

		// This merges the top header cell over each run of consecutive columns from the same
		// factor. Example: factor A with 4 columns then B with 3. At B's first column (5), A's run
		// is spanned from 5-4=1 over 4 columns. After the loop, col is 8 and B's run is spanned
		// from 8-3=5 over 3.
		int margerColCount = 0;
		String preFactorId = null;
		for (PriceEvaluationFactor priceEvaluationFactor : this.priceEvaluationFactorList) {
			EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
			// Factor names and merging only apply with two header rows; with one, margerColCount
			// stays 0 and the closing span below is skipped.
			if (commKTableModel.getFixedRowCount() > 1) {
				if (preFactorId == null) {
					preFactorId = evaluationFactor.getId();
				}
				commKTableModel.setColumnWidth(col, 40);

				tableTitleMap.put("0_" + col, evaluationFactor.getFactorName());
				// 向上合并相同指标分项
				if (preFactorId != null && !evaluationFactor.getId().equals(preFactorId)) {
					// 向上合并上一个
					commKTableModel.addColSpan(0, col - margerColCount, margerColCount);
					margerColCount = 0;
					// 重新设置跨头上级
					preFactorId = evaluationFactor.getId();
				}
				margerColCount = margerColCount + 1;
			}

			// Labels go on the last header row (row 1 with two header rows, row 0 with one). The
			// unit comes from the rule entity on a new line, unless the bid price type is "00",
			// which uses getPriceUnitCN("%") instead.
			if (priceEvaluationFactor.getFactorType() == 7
					|| priceEvaluationFactor.getFactorType() == 2) {
				// 评标价
				BidPrice bidPrice = priceEvaluationFactor.getBidPrice();
				String priceUnit = tenderProjectRuleEntity != null
						? "\r\n(" + tenderProjectRuleEntity.getEvalPriceUnit() + ")" : "";
				if (bidPrice != null && "00".equals(bidPrice.getPriceType())) {
					priceUnit = "(" + bidPrice.getPriceUnitCN("%") + ")";
				}
				tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col,
						Messages.EvaluationPrice + priceUnit);
			} else if (priceEvaluationFactor.getFactorType() == 3) {
				// 基准价
				BidPrice bidPrice = priceEvaluationFactor.getBidPrice();
				String priceUnit = tenderProjectRuleEntity != null
						? "\r\n(" + tenderProjectRuleEntity.getEvalPriceUnit() + ")" : "";
				if (bidPrice != null && "00".equals(bidPrice.getPriceType())) {
					priceUnit = "(" + bidPrice.getPriceUnitCN("%") + ")";
				}
				tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col,
						Messages.BasePrice + priceUnit);
				// Merges the base-price column's body cells over all supplier rows, so it is drawn
				// as one cell spanning every supplier.
				commKTableModel.addRowSpan(commKTableModel.getFixedRowCount(), col, supplierList.size());

			} else if (priceEvaluationFactor.getFactorType() == 4) {
				// 得分
				tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col, Messages.PriceScore);
			} else if (priceEvaluationFactor.getFactorType() == 5) {
				// 最终得分
				if (evaluationFactor.getFactorFinalWeight() != null) {
					tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col,
							Messages.WeightScore + "\r\n("
									+ NumberFormat.getInstance().format(evaluationFactor.getFactorFinalWeight()) + "%)");
				} else {
					tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col, Messages.PriceScore);
					// Without a final weight, a weighted column that is the only column so far in
					// its factor's run is spanned down through both header rows.
					if (margerColCount == 1 && commKTableModel.getFixedRowCount() > 1) {
						commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());
					}
				}
			}
			col = col + 1;
		}

		// Closes the last factor run, which the loop cannot close because no following factor id
		// triggers it.
		if (margerColCount > 0) {
			commKTableModel.addColSpan(0, col - margerColCount, margerColCount);
		}

		// 字段太长换行
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// Header and name cells get the fixed wrapping renderer and body cells the plain
				// wrapping one, so long names and labels break onto several lines.
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedWrapCellRenderer();
				} else {
					return new TextWrapCellRenderer();
				}
			}
		};
		commKTableModel.setCellRender(cellRender);

		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// Header cells look up "row_col" in tableTitleMap; cells with no entry, such as
				// those covered by spans, render empty.
				if (row < commKTableModel.getHeadRow()) {
					// 表头
					if (tableTitleMap.get(row + "_" + col) != null) {
						return tableTitleMap.get(row + "_" + col);
					} else {
						return "";
					}
				} else {
					// 供应商
					Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());
					// 供应商名称
					if (col < commKTableModel.getFixedColumnCount()) {
						return supplier.getSupplierName();
					} else {
						// 中间部分
						if (col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()) {
							// 价格评审分项
							PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList
									.get(col - commKTableModel.getFixedColumnCount());
							// 评审指标
							EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
							// 报价表
							BidPrice bidPrice = priceEvaluationFactor.getBidPrice();
							if (priceEvaluationFactor.getFactorType() == 7) {
								// 报价总价
								SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
								if (supplierOpeningResult != null && supplierOpeningResult.getEvaluationPrice() != null) {
									// Type "00" prices are formatted as plain numbers; the others
									// go through the rule entity's evaluation price unit.
									if (bidPrice != null && "00".equals(bidPrice.getPriceType())) {
										return NumberFormatUtils.format(supplierOpeningResult.getEvaluationPrice());
									}
									return supplierOpeningResult.getFormatEvaluatoinPriceByUnit(
											tenderProjectRuleEntity.getEvalPriceUnit());
								}
							} else if (priceEvaluationFactor.getFactorType() == 2) {
								// 报价单价
								if (bidPrice != null) {
									// The key matches the "supplierId_bidPriceId" format used when
									// the map was filled in initEvaluationResult.
									BidPriceResult bidPriceResult = supplierBidPriceResultMap
											.get(supplier.getId() + "_" + bidPrice.getId());
									if (bidPriceResult != null && bidPriceResult.getEvaluationPrice() != null) {
										if (bidPrice != null && "00".equals(bidPrice.getPriceType())) {
											return NumberFormatUtils.format(bidPriceResult.getEvaluationPrice());
										}
										return MoneyUtils.getMoneyFormatByUnit(bidPriceResult.getEvaluationPrice(),
												tenderProjectRuleEntity.getEvalPriceUnit());
									}
								}
							} else {
								// The maps were filled for every supplier and leaf factor, so this
								// lookup finds an entry for suppliers in supplierList.
								EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
										.get(supplier.getId()).get(evaluationFactor.getId());
								if (priceEvaluationFactor.getFactorType() == 3) {
									// 基准价
									if (evalFactorResult.getBasePrice() != null) {
										if (bidPrice != null && "00".equals(bidPrice.getPriceType())) {
											return NumberFormatUtils.format(evalFactorResult.getBasePrice());
										}
										return MoneyUtils.getMoneyFormatByUnit(evalFactorResult.getBasePrice(),
												tenderProjectRuleEntity.getEvalPriceUnit());
									}
								} else if (priceEvaluationFactor.getFactorType() == 4) {
									// 得分
									if (evalFactorResult.getEvaluationScore() != null) {
										// Scores are formatted with scoreRound, the rounding
										// digits taken from the rule entity in refresh.
										return NumberFormatUtils.format(evalFactorResult.getEvaluationScore(),
												scoreRound);
									}
								} else if (priceEvaluationFactor.getFactorType() == 5) {
									// 最终得分
									if (evalFactorResult.getEvaluationFinalScore() != null) {
										return NumberFormatUtils.format(evalFactorResult.getEvaluationFinalScore(),
												scoreRound);
									}
								}
							}
						} else {
							// 专家评审
							ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
									.get(supplier.getId());
							if (expertEvaluationResult != null) {
								// Trailing columns are told apart by their computed indexes;
								// absent totals hold -1 and never match.
								if (col == scoreSumCol) {
									if (expertEvaluationResult.getEvaluationScore() != null) {
										return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(),
												scoreRound);
									}
								} else if (col == finalScoreSumCol) {
									if (expertEvaluationResult.getEvaluationFinalScore() != null) {
										return NumberFormatUtils.format(expertEvaluationResult.getEvaluationFinalScore(),
												scoreRound);
									}
								} else if (col == sortCol) {
									// The rank is shown only when positive; otherwise the cell
									// falls through to an empty string.
									if (expertEvaluationResult.getSortNoIntValue() > 0) {
										return expertEvaluationResult.getSortNoIntValue();
									}
								}
							}
						}
					}
				}
				// Any missing value (no price, no score, no result) renders as an empty cell
				// rather than throwing.
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);

		// 对齐
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header cells, trailing columns and score columns share one alignment; the name
				// column and the price and base-price columns each use another.
				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				}
				if (col < commKTableModel.getFixedColumnCount()) {
					return 49;
				}

				if (col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()) {
					// 价格评审分项
					PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList
							.get(col - commKTableModel.getFixedColumnCount());
					if (priceEvaluationFactor.getFactorType() == 7) {
						// 报价总价
						return 52;
					} else if (priceEvaluationFactor.getFactorType() == 2) {
						// 报价单价
						return 52;
					} else if (priceEvaluationFactor.getFactorType() == 3) {
						return 52;
					}
				}
				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);

		// 鼠标悬停事件
		CellTooltipRender cellTooltipRender = new CellTooltipRender() {
			@Override
			public String receiveCellTooltip(int row, int col) {
				// Tooltips appear only on body cells of price columns. All columns of one factor
				// show the same text, since they share that factor's result.
				if (row >= commKTableModel.getFixedRowCount()) {
					if (col >= commKTableModel.getFixedColumnCount() && col < commKTableModel.getFixedColumnCount()
							+ priceEvaluationFactorList.size()) {
						// 供应商
						Supplier supplier = supplierList.get(row - commKTableModel.getFixedRowCount());

						// 价格评审分项
						PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList
								.get(col - commKTableModel.getFixedColumnCount());
						// 评审指标
						EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();

						EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap
								.get(supplier.getId()).get(evaluationFactor.getId());
						// The tooltip text is the expert's evaluation opinion for that supplier
						// and factor; without one, no tooltip text is returned.
						if (evalFactorResult != null && evalFactorResult.getEvaluationOpinion() != null) {
							return evalFactorResult.getEvaluationOpinion();
						}
					}
				}
				return "";
			}
		};
		commKTableModel.setCellTooltipRender(cellTooltipRender);

		// The model is attached after all renderers are installed, so the first paint already has
		// content, alignment and tooltips.
		this.resultKTable.setModel(this.commKTableModel);
		// 刷新页面
		this.evaluationTableComposite.layout();
	}

	@Override
	public void dispose() {
		// The cached lists are released before the widget tree is disposed.
		evaluationFactorList.clear();
		evaluationFactorList = null;
		if (priceEvaluationFactorList != null) {
			this.priceEvaluationFactorList.clear();
			this.priceEvaluationFactorList = null;
		}
		super.dispose();
	}

	/**
	 * Empty override, so no subclass check runs for this class.
	 */
	@Override
	protected void checkSubclass() {
	}
}
