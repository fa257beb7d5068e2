/*
 * Shows one expert's price-evaluation results for a tender step as a KTable. Each supplier gets a
 * row, each evaluation factor gets a run of adjacent columns, and summary score and rank columns
 * come last. refreshTable stores the project, rule, step, expert, suppliers and factors in fields,
 * then calls drawTable. drawTable first rebuilds the lookup maps through initEvaluationResult,
 * then replaces any earlier table. The anonymous renderers read those maps and
 * priceEvaluationFactorList on every cell request, so they must stay in step until the next
 * refresh.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.business.vo.PriceEvaluationFactor;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.inter.IPriceShowTable;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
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
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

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

public class ShowPriceResultComposite extends Composite implements IPriceShowTable{
	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	/**
	 * Expert whose user ID filters the factor-result and step-result queries; it is set only by
	 * refreshTable, so drawTable cannot run before that call.
	 */
	private Expert CURRENT_EXPERT;
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	private EvaluationFactorResultService evaluationFactorResultService = new EvaluationFactorResultService();
	private ExpertEvaluationResultService expertEvaluationResultService;
	private BidPriceService bidPriceService;
	private BidPriceResultService bidPriceResultService;
	private List<EvaluationFactor> evaluationFactorList = new ArrayList<>();
	/**
	 * One entry per data column after the supplier-name column, in display order; the content
	 * renderer indexes it as col minus the fixed column count.
	 */
	private List<PriceEvaluationFactor> priceEvaluationFactorList;
	private List<Supplier> supplierList;
	private KTable resultKTable;
	private CommonKtableCModel commKTableModel;
	private String supplierName;
	private Map<String,BidPriceResult> supplierBidPriceResultMap;//供应商+价格项的报价记录map，key：供应商ID+"_"+价格项ID
	/**
	 * The inner map is keyed by factor ID and holds whatever CollectionUtils.get found for that
	 * supplier and factor, which the renderer null-checks.
	 */
	private Map<String,Map<String,EvaluationFactorResult>> supplierEvaluationFactorResultMap;//供应商+价格项的评标结果，key：供应商ID
	private Map<String,ExpertEvaluationResult> expertEvaluationResultMap;//供应商得分情况,key:供应商ID
	/**
	 * When true, drawTable adds a total-score column and titles the last score column as the final
	 * score instead of the total score.
	 */
	private boolean hasFactorWeight =  false;
	/**
	 * When true, bid prices are never fetched, so bidPriceList stays null while the factor columns
	 * are built.
	 */
	private boolean hasBidPriceTotal = false;
	/**
	 * Decimal places for every formatted score; each refresh replaces this default with the rule's
	 * value.
	 */
	private int scoreRound = 2;
	/**
	 * FillLayout host for the table; drawTable creates a new KTable inside it on every redraw.
	 */
	private Composite composite;
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public ShowPriceResultComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		// The host fills the single GridLayout cell with no margins, so the table gets the whole
		// composite.
		composite = new Composite(this, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The factor services are created as field initializers, while bidPriceService is created
		// lazily in initEvaluationResult.
		bidPriceResultService = new BidPriceResultService();
		expertEvaluationResultService = new ExpertEvaluationResultService();

	}

	/**
	 * Every call queries the services again and rebuilds the whole table. tenderProjectEntity and
	 * tenderProjectRuleEntity are dereferenced here without checks, so both must be non-null.
	 */
	@Override
	public void refreshTable(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity, EvaluationStep evaluationStep,
							 Expert curExpert, List<Supplier> supplierList, List<EvaluationFactor> evaluationFactorList, boolean hasFactorWeight ) {
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.evaluationStep = evaluationStep;
		this.CURRENT_EXPERT = curExpert;
		this.supplierList = supplierList;
		this.supplierName = I18N.getString("supplierName",tenderProjectEntity.getTenderType());
		this.scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();
		// The answer fixes whether per-item bid prices are loaded later in initEvaluationResult.
		this.hasBidPriceTotal = evaluationFactorService.hasTotalBidPriceFactor(tenderProjectEntity.getId(), null);
		this.evaluationFactorList = evaluationFactorList;
		this.hasFactorWeight = hasFactorWeight;

		drawTable();

	}

	/**
	 * Builds the per-supplier result maps and the column list from the current fields. A null
	 * factor list becomes empty, which yields no factor columns.
	 */
	private void initEvaluationResult(){
		//评标因素或报价都需要先来一下
		if(evaluationFactorList == null)
			evaluationFactorList = new ArrayList<EvaluationFactor>();

		// New collections are made on each call, so a refresh with fewer suppliers or factors
		// leaves no stale entries behind.
		priceEvaluationFactorList= new ArrayList<PriceEvaluationFactor>();
		supplierEvaluationFactorResultMap = new HashMap<String,Map<String,EvaluationFactorResult>>();
		expertEvaluationResultMap = new HashMap<String,ExpertEvaluationResult>();
		//读取专家评标结果表信息
		List<EvaluationFactorResult> expertEvaluateFactorResultList = evaluationFactorResultService.getExpertEvaluationFactorResult(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId(), null);
		final List<ExpertEvaluationResult> queryExpertEvaluationResultList =  expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			//查询专家评标结果记录
		//构建成Map，key：供应商ID
		for(Supplier supplier : supplierList){
			// The result is stored even when no record matches; the renderer then leaves that
			// supplier's summary cells blank.
			ExpertEvaluationResult expertEvaluationResult = CollectionUtils.get(queryExpertEvaluationResultList, item-> ObjectUtils.equals(item.getSupplierId(), supplier.getId()));
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
			Map<String,EvaluationFactorResult> evaluationFactorResultMap = new HashMap<String,EvaluationFactorResult>();
			for(EvaluationFactor evaluationFactor : evaluationFactorList){
				evaluationFactorResultMap.put(evaluationFactor.getId(), CollectionUtils.get(expertEvaluateFactorResultList,item ->
						ObjectUtils.equals(supplier.getId(), item.getSupplierId()) &&
								ObjectUtils.equals(evaluationFactor.getId(), item.getFactorId())));

			}
			// The renderer calls get(supplier ID).get(factor ID) without checking the outer
			// lookup, so every supplier in supplierList must get an entry here.
			supplierEvaluationFactorResultMap.put(supplier.getId(),evaluationFactorResultMap);

		}

		List<BidPrice> bidPriceList = null;
		if(!hasBidPriceTotal){
			if(bidPriceService == null)
				bidPriceService = new BidPriceService();

			bidPriceList = bidPriceService.getTenderBidPriceList(tenderProjectEntity.getId());
		}
		supplierBidPriceResultMap = new HashMap<String,BidPriceResult>();
		for(EvaluationFactor evaluationFactor : evaluationFactorList){
			final EvaluationFactor factor = evaluationFactor;
			// Bid prices are matched by code, so a factor with a null code never gets one.
			BidPrice factorBidPrice = CollectionUtils.get(bidPriceList, item->
					factor.getBidPriceCode() != null && factor.getBidPriceCode().equals(item.getBidPriceCode()));
			PriceEvaluationFactor priceEvaluationFactorFinalScore = new PriceEvaluationFactor(evaluationFactor);
			priceEvaluationFactorFinalScore.setBidPrice(factorBidPrice);
			if (factorBidPrice != null) {
				List<BidPriceResult> bidPriceResultList = bidPriceResultService
						.getBidPriceResultList(this.tenderProjectEntity.getId(), factorBidPrice.getId());
				// Only results belonging to listed suppliers are kept. Each key joins supplier ID
				// and bid price ID, so supplier S1 and bid price P1 give "S1_P1", the same key the
				// renderer builds.
				if (bidPriceResultList != null && bidPriceResultList.size() > 0) {
					for (Supplier supplier : supplierList) {
						for (BidPriceResult bidPriceResult : bidPriceResultList) {
							if (bidPriceResult.getSupplierId() != null
									&& supplier.getId().equals(bidPriceResult.getSupplierId())) {
								this.supplierBidPriceResultMap.put(
										bidPriceResult.getSupplierId() + "_" + bidPriceResult.getBidPriceId(),
										bidPriceResult);

							}
						}
					}
				}
				// The order of the adds is the column order: the price column (clone 2), then the
				// factor itself, then a weighted column (clone 5) only when a weight is set.
				priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(2));
				priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
				if(evaluationFactor.getFactorWeight() != null)
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));
			}else{
				// A total-price factor gets a clone-7 column, which shows the supplier's opening
				// evaluation price instead of a bid-price result.
				if(evaluationFactor.getBidPriceCode() != null && evaluationFactor.getBidPriceCode().equals("BID_PRICE_TOTAL_CODE")){
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(7));
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
					if(evaluationFactor.getFactorWeight() != null)
						priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));
				}else{
					// A factor with no matching bid price and not the total code gets only its own
					// column, plus the weighted one when weighted.
					priceEvaluationFactorList.add(priceEvaluationFactorFinalScore);
					if(evaluationFactor.getFactorWeight() != null)
						priceEvaluationFactorList.add(priceEvaluationFactorFinalScore.clone(5));
				}
			}

		}

	}

	/**
	 * Rebuilds the maps, then lays out a fresh model. Header titles go into tableTitleMap, column
	 * spans are set on the model, and cell content, renderers and alignment are attached as
	 * callbacks.
	 */
	private void drawTable(){
		initEvaluationResult();
		// The old table is disposed before the new one is created, so the FillLayout host never
		// holds two tables.
		if(resultKTable != null && !resultKTable.isDisposed())
			resultKTable.dispose();

		resultKTable = new KTable(composite, 1073940224);

		int priceColSpanStart = 4;
		boolean hasFinalSumScore = false;
		boolean hasSumScore = false;
		// With more than one factor, the model gets 2 where the single-factor case uses 1, and
		// space for a final-score column plus a total-score column when weighted. The later loop
		// groups columns under factor names only when getFixedRowCount() is above 1.
		if(evaluationFactorList.size() > 1){
			hasFinalSumScore = true;
			commKTableModel = new CommonKtableCModel(resultKTable, 2, 1, supplierList.size(),
					priceEvaluationFactorList.size() + (hasFactorWeight?3:2));
			priceColSpanStart ++;
			if(hasFactorWeight){
				priceColSpanStart ++;
				hasSumScore = true;
			}

		}else{
			// With a single factor, the only extra column is the rank, and finalScoreSumCol and
			// scoreSumCol both stay -1.
			commKTableModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(),
					priceEvaluationFactorList.size() + 1);
			priceColSpanStart = 3;
		}
		// The supplier-name column spans every header row.
		commKTableModel .addRowSpan(0, 0, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnMinWidth(0, 150);
		// Keys are "row_col", so the cell in header row 1, column 3 is looked up as "1_3".
		final Map<String,String> tableTitleMap = new HashMap<String,String>();
		// The rank column is always the last one.
		int sortCol = commKTableModel.getColCount() - 1;
		commKTableModel .addRowSpan(0, sortCol, commKTableModel.getFixedRowCount());
		commKTableModel.setColumnWidth(sortCol, 40);
		commKTableModel.setColumnMaxWidth(sortCol, 80);
		tableTitleMap.put("0_" + sortCol, Messages.SortNo);

		// The final or total score sits just before the rank column and exists only with several
		// factors; -1 marks it absent, so the renderer never matches it.
		final int finalScoreSumCol = hasFinalSumScore?commKTableModel.getColCount()-2:-1;
		if(finalScoreSumCol > 0 ){
			commKTableModel.setColumnWidth(finalScoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(finalScoreSumCol, 80);
			commKTableModel .addRowSpan(0, finalScoreSumCol, commKTableModel.getFixedRowCount());
			if(hasFactorWeight){
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.FinalScore);
			}else{
				tableTitleMap.put("0_" + finalScoreSumCol, Messages.TotalScore);
			}
		}
		// The unweighted total sits third from the end and exists only when several factors are
		// weighted.
		final int scoreSumCol = hasSumScore?commKTableModel.getColCount()-3:-1;
		if(scoreSumCol > 0 ){
			priceColSpanStart ++;
			commKTableModel .addRowSpan(0, scoreSumCol, commKTableModel.getFixedRowCount());
			commKTableModel.setColumnWidth(scoreSumCol, 40);
			commKTableModel.setColumnMaxWidth(scoreSumCol, 80);
			tableTitleMap.put("0_" + scoreSumCol, Messages.TotalScore);
		}
		tableTitleMap.put("0_0", MessageFormat.format(Messages.Supplier,Messages.Name));
		commKTableModel .addRowSpan(0, 0, commKTableModel.getFixedRowCount());

		int col = commKTableModel.getFixedColumnCount();
		int margerColCount = 0;
		String preFactorId= null;
		// Consecutive columns of the same factor merge under one title. For factor A with columns
		// price, A and weighted, followed by factor B with columns B and weighted, the run count
		// reaches 3 and A's span is set when B's first column appears; the count restarts at 1,
		// and B's span of 2 is set after the loop.
		for(PriceEvaluationFactor priceEvaluationFactor : priceEvaluationFactorList){
			EvaluationFactor evaluationFactor = priceEvaluationFactor.getEvaluationFactor();
			if(commKTableModel.getFixedRowCount() > 1){
				if(preFactorId == null){
					preFactorId = evaluationFactor.getId();
				}
				// Every column in the run writes the same top title, and the span makes only one
				// cell visible.
				tableTitleMap.put("0_" + col,evaluationFactor.getFactorName()+"("+evaluationFactor.getFactorScore()+"分)");
				// A new factor ID closes the previous run, which started margerColCount columns
				// back.
				if(preFactorId != null && !evaluationFactor.getId().equals(preFactorId)){
					commKTableModel.addColSpan(0, col - margerColCount, margerColCount);
					margerColCount = 0;
					preFactorId = evaluationFactor.getId();
				}

				margerColCount++;
			}

			// Per-column labels go on the last header row, which is row 0 in the single-factor
			// case, so there they stand alone without factor names.
			if(priceEvaluationFactor.getFactorType() == 2
					||priceEvaluationFactor.getFactorType() == 7){
				tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col,
						Messages.EvaluationPrice + (tenderProjectRuleEntity!= null?"\r\n（" + tenderProjectRuleEntity.getEvalPriceUnit() + "）":""));
			}else if(priceEvaluationFactor.getFactorType() == 4){
				tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col,Messages.PriceScore);
			}else if(priceEvaluationFactor.getFactorType() == 5){
				// The weighted label shows the final weight as a locale-formatted percentage.
				if(evaluationFactor.getFactorFinalWeight() != null){
					tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col,Messages.WeightScore+"\r\n("+ NumberFormat.getInstance().format(evaluationFactor.getFactorFinalWeight())+ "%)");
				}else{
					tableTitleMap.put((commKTableModel.getFixedRowCount() - 1) + "_" + col, Messages.PriceScore);
					// A weighted column without a final weight that is the only column of its run
					// so far spans both header rows, like a plain score column.
					if( margerColCount == 1 && commKTableModel.getFixedRowCount() > 1){
						commKTableModel.addRowSpan(0, col, commKTableModel.getFixedRowCount());
					}
				}

			}
			commKTableModel.setColumnWidth(col, 80);
			col++;
		}
		// Closes the last run, which no later factor ID change ends.
		if(margerColCount > 0){
			commKTableModel.addColSpan(0, col - margerColCount, margerColCount);
		}

		CellContentRender contentRender = new CellContentRender(){

			@Override
			public Object receiveContent(int row, int col) {
				// Rows above the head row show titles from the map; any unset header cell is
				// blank.
				if(row < commKTableModel.getHeadRow()){
					if(tableTitleMap.get(row + "_" + col) != null){
						return tableTitleMap.get(row + "_" + col);
					}else{
						return "";
					}
				}else{
					// Data rows map to suppliers in list order after the fixed header rows.
					Supplier supplier = supplierList.get(row-commKTableModel.getFixedRowCount());
					if(col < commKTableModel.getFixedColumnCount()){
						return  supplier.getSupplierName();
					}else if(col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
						PriceEvaluationFactor priceEvaluationFactor = priceEvaluationFactorList.get(col
								-commKTableModel.getFixedColumnCount());
						EvaluationFactor evaluationFactor =  priceEvaluationFactor.getEvaluationFactor();
						// Clone-7 columns read the supplier's opening evaluation price and need
						// the rule for its unit.
						if(priceEvaluationFactor.getFactorType() == 7){
							SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
							if(supplierOpeningResult != null && supplierOpeningResult.getEvaluationPrice() != null){
								return supplierOpeningResult.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity.getEvalPriceUnit());
						}
						}else if(priceEvaluationFactor.getFactorType() == 2){
							BidPrice bidPrice = priceEvaluationFactor.getBidPrice();
							if(bidPrice != null){
								BidPriceResult bidPriceResult = supplierBidPriceResultMap.get(supplier.getId()+"_"+bidPrice.getId());
								if(bidPriceResult != null){
									return bidPriceResult.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity.getEvalPriceUnit());
								}
							}

						}else{
							// Any other column reads the expert's factor result for this supplier:
							// type 4 shows the raw score and type 5 the final score.
							EvaluationFactorResult evalFactorResult = supplierEvaluationFactorResultMap.get(supplier.getId()).get(evaluationFactor.getId());
							if(evalFactorResult != null){
								if(priceEvaluationFactor.getFactorType() == 4){
									if(evalFactorResult.getEvaluationScore()!= null){
										return NumberFormatUtils.format(evalFactorResult.getEvaluationScore(), scoreRound);
									}



								}else if(priceEvaluationFactor.getFactorType() == 5){
									if(evalFactorResult.getEvaluationFinalScore() != null){
										return NumberFormatUtils.format(evalFactorResult.getEvaluationFinalScore(), scoreRound);
									}
								}
							}
						}
					}else{
						// Columns past the factor columns are summary columns, chosen by comparing
						// col with the indices computed above.
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if(expertEvaluationResult != null){
							if(col == scoreSumCol){
								if(expertEvaluationResult.getEvaluationScore() != null)
								return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(), scoreRound);
							}else if(col == finalScoreSumCol){
								if(expertEvaluationResult.getEvaluationFinalScore() != null)
								return NumberFormatUtils.format(expertEvaluationResult.getEvaluationFinalScore(), scoreRound);
							}else if(col == sortCol){
								// A rank of zero or below is treated as unranked and shown blank.
								if(expertEvaluationResult.getSortNoIntValue() > 0)
								return expertEvaluationResult.getSortNoIntValue();
							}
						}
					}


				}

				// Every missing value falls through to an empty cell.
				return "";
			}

		};
		commKTableModel.setCellContentRender(contentRender);
		final TextWrapCellRenderer textCellRenderer = new TextWrapCellRenderer();
		textCellRenderer.setAlignment(SWT.CENTER);

		// Fixed cells get a new FixedWrapCellRenderer on each call; every other branch returns the
		// one shared centered wrapping renderer.
		CellRender cellRender = new CellRender() {

			public Object receiveCellRender(int row, int col) {
				// isFixedCell takes the column first and the row second.
				if(commKTableModel.isFixedCell(col, row)){
					return new FixedWrapCellRenderer();
				}else if(row < commKTableModel.getFixedRowCount()){//处理标题行
					return textCellRenderer;
				}else if(col < commKTableModel.getFixedColumnCount()){//处理名称
					return textCellRenderer;
				}else if(col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
					return textCellRenderer;
				}else{//总得分列和最终得分列
					return textCellRenderer;
				}
			}
		};

		commKTableModel.setCellRender(cellRender);

		// Header, price and summary cells share one alignment constant, and the supplier-name
		// column uses another.
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				if(row < commKTableModel.getFixedRowCount()){//处理标题行
					return 55;
				}else if(col < commKTableModel.getFixedColumnCount()){//处理名称
					return 49;
				}else if(col < commKTableModel.getFixedColumnCount() + priceEvaluationFactorList.size()){
					return 55;
				}else{//总得分列和最终得分列
					return 55;
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		// The model is attached only after all spans and callbacks are set, so the first paint
		// already uses them.
		resultKTable.setModel(commKTableModel);
	}

}
