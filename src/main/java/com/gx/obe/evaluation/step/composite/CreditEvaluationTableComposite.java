/*
 * Shows one KTable in which the current expert enters a credit score for each supplier, and keeps
 * those scores in per-supplier expert results. The constructor only builds the header label and
 * the bordered table area. refresh must run before anything else: it stores the tender, step,
 * expert and suppliers, reads the credit rate and source name from the step, loads the credit
 * factor and existing results, then draws the table. Cell edits validate the entry, convert it,
 * compute a weighted final score and rerank. saveVetoBidEvaluationResult and
 * submitCreditEvaluationResult hand the shared result map to ExpertEvaluationStepService.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.NumberFormatUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.SortUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierEvaluationResult;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierEvaluationResultService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CreditEvaluationTableComposite extends Composite {
	
	private ImageResolver imageResolver = new ImageResolver();
	
	private Composite evaluationTableComposite;
	
	private List<Supplier> supplierList;
	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;
	
	/**
	 * Set by refresh; its user id selects which stored results are loaded and is stamped on newly
	 * created results.
	 */
	private Expert CURRENT_EXPERT;
	
	private ExpertEvaluationStepService expertEvaluationStepService;
	private ExpertEvaluationResultService expertEvaluationResultService;
	private SupplierEvaluationResultService supplierEvaluationResultService;
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	/**
	 * Supplier id to this expert's result, rebuilt on every refresh with one entry per supplier;
	 * read by the renderers, rewritten by edits and ranking, and passed whole to save and submit.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	
	private String supplierName;
	
	private KTable resultKTable;
	private CLabel cleanTenderStepName;
	
	/**
	 * Decimal places for displayed and stored scores; stays 2 until refresh replaces it from the
	 * project rule.
	 */
	private int scoreRound = 2;
	
	/**
	 * Percentage read from the step parameter; when non-zero the table gains a source-score
	 * column, where a stored score of 75 with rate 20 shows as 75 × 20 / 100 = 15.00.
	 */
	private BigDecimal creditRate;
	
	//信用占比是否大于零
	private boolean hasCreditRate = false;
	//信用打分项
	private EvaluationFactor creditEvaluationFactor;
	//信用得分参数-信用分来源指标名称
	private String creditSourceName;

	
	
	
	/**
	 * Builds the layout only; no data is shown until refresh is called.
	 */
	public CreditEvaluationTableComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		
		Composite evaluationComposite = new Composite(this, SWT.NONE);
		evaluationComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationComposite = new GridLayout(1, false);
		gl_evaluationComposite.verticalSpacing = 0;
		gl_evaluationComposite.horizontalSpacing = 0;
		gl_evaluationComposite.marginHeight = 0;
		gl_evaluationComposite.marginWidth = 0;
		evaluationComposite.setLayout(gl_evaluationComposite);
		
		Composite headComposite = new Composite(evaluationComposite, SWT.NONE);
		headComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_composite_5 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_composite_5.widthHint = 500;
		headComposite.setLayoutData(gd_composite_5);
		GridLayout gl_composite_5 = new GridLayout(1, false);
		headComposite.setLayout(gl_composite_5);
		headComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		
		cleanTenderStepName = new CLabel(headComposite, SWT.NONE);
		cleanTenderStepName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		cleanTenderStepName.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		cleanTenderStepName.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_blue.png"));
		
		// The body has a one-pixel margin and the border colour as background, while its white
		// child fills the rest, so the colour shows as a frame around the table.
		Composite bodyComposite = new Composite(evaluationComposite, SWT.NONE);
		bodyComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.marginHeight = 1;
		gl_composite_1.marginWidth = 1;
		bodyComposite.setLayout(gl_composite_1);
		bodyComposite.setBackground(ColorConstants.BORDER_LINE_COLOR);
		
		evaluationTableComposite = new Composite(bodyComposite, SWT.NONE);
		evaluationTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 0;
		gl_evaluationTableComposite.marginWidth = 0;
		evaluationTableComposite.setLayout(gl_evaluationTableComposite);
		GridData gd_evaluationTableComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_evaluationTableComposite.minimumHeight = 200;
		evaluationTableComposite.setLayoutData(gd_evaluationTableComposite);
		
		//服务
		supplierEvaluationResultService = new SupplierEvaluationResultService();
		expertEvaluationStepService = new ExpertEvaluationStepService();
		expertEvaluationResultService = new ExpertEvaluationResultService();
	}
	
	
	
	/**
	 * Field assignment, then factor loading, then result loading, then drawing: the table titles
	 * need the factor and the content renderer needs the map. The rule entity is used only for the
	 * rounding scale.
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity,
				TenderProjectRuleEntity tenderProjectRuleEntity,
				EvaluationStep evaluationStep,
	  			Expert curExpert,
	  			List<Supplier> supplierList) {
		
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
		this.CURRENT_EXPERT = curExpert;
		this.supplierList = supplierList;
		
		this.scoreRound = tenderProjectRuleEntity.getScoreRoundIntVal();
		
		// A missing or zero rate puts the table in two-column mode, where the credit score is
		// typed directly.
		this.creditRate = (BigDecimal)evaluationStep.getEvaluationParamByKey("PARAM_CREDIT_RATE", BigDecimal.class);
		this.creditSourceName = (String)evaluationStep.getEvaluationParamByKey("PARAM_CREDIT_SOURCE_NAME");
		if (creditSourceName == null || creditSourceName.length()==0) {
			//默认值
			creditSourceName = "信息网查询得分";
		}
		
		// compareTo is used because BigDecimal.equals would treat 0.00 and 0 as different, leaving
		// a zero rate counted as present.
		if (creditRate == null || creditRate.compareTo(BigDecimal.ZERO) == 0) {
			hasCreditRate =false;
		} else {
			hasCreditRate =true;
		}
		
		//专家评审结果
		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();
		//初始化评审步骤指标
		initEvaluationStepFactor();
		//初始化专家评审结果
		initEvaluationResult();
		// 画评审表格
		drawEvaluationTable();
	}
	
	
	/**
	 * 初始化评审步骤指标
	 */
	private void initEvaluationStepFactor() {
		
		// Only the first top-level factor is used as the credit factor. If the list is null or
		// empty the field keeps whatever it held before.
		List<EvaluationFactor> evaluationTopFactorList = evaluationFactorService.getEvaluationStepFactorTreeList(
				tenderProjectEntity.getId(), evaluationStep);
		if (evaluationTopFactorList != null && evaluationTopFactorList.size()>0) {
			//指标根为信用
			creditEvaluationFactor = evaluationTopFactorList.get(0);
		}
		
		
	}
	

	
	
	

	
	/**
	 * 初始化专家评审结果信息
	 */
	private void initEvaluationResult() {
		
		supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		// The header hint uses the localized supplier term that also becomes the first column
		// title.
		cleanTenderStepName.setText(new StringBuilder("直接录入").append(supplierName).append("的综合信用得分！").toString());
		
		//查询出当前专家在此评审步骤下所有供应商评审结果
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(
				tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		//查询项目下所有供应商评审结果
		List<SupplierEvaluationResult> supplierEvaluationResultList = supplierEvaluationResultService.getSupplierEvaluationResultListByTenderId(tenderProjectEntity.getId());
		
		// For each supplier the first stored result with a matching supplier id is used. With
		// none, a new unsaved object is built for this tender and supplier.
		for (Supplier supplier:supplierList) {
			//供应商评审结果
			SupplierEvaluationResult supplierEvaluationResult = null;
			if (supplierEvaluationResultList != null && supplierEvaluationResultList.size()>0) {
				for (SupplierEvaluationResult evalResult:supplierEvaluationResultList) {
					if (ObjectUtils.equals(evalResult.getSupplierId(), supplier.getId())) {
						supplierEvaluationResult = evalResult;
						break;
					}
				}
			}
			if (supplierEvaluationResult == null) {
				supplierEvaluationResult = new SupplierEvaluationResult();
				supplierEvaluationResult.setTenderId(tenderProjectEntity.getId());
				supplierEvaluationResult.setSupplierId(supplier.getId());
			}
			supplier.setSupplierEvaluationResult(supplierEvaluationResult);
			
			
			//专家对供应商评审结果
			ExpertEvaluationResult expertEvaluationResult = null;
			if (queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size()>0) {
				for (ExpertEvaluationResult queryExpertEvaluationResult:queryExpertEvaluationResultList) {
					if (ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(), supplier.getId())) {
						expertEvaluationResult = queryExpertEvaluationResult;
						break;
					}
				}
	
			}
			// Suppliers this expert has not yet scored get a fresh result carrying tender, step,
			// user and supplier ids and the accessment value "01", so every supplier has a map
			// entry.
			if (expertEvaluationResult == null) {
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
				expertEvaluationResult.setSupplierId(supplier.getId());
				expertEvaluationResult.setAccessment("01");
			}
			// Keyed by supplier id, so two suppliers sharing an id would leave only the later
			// result in the map.
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
			
		}
	}
	
	
	private void drawEvaluationTable() {
		
		// Disposes the previous table so that repeated refreshes replace it rather than stacking
		// tables in the composite.
		if (null != resultKTable && !resultKTable.isDisposed()) {
			resultKTable.dispose();
		}
		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// With a rate the columns are name 0, source score 1, credit score 2, rank 3. Without one
		// they are name 0, credit score 1, rank 2, and the source column is -1 so it never matches
		// a real column.
		int creditSourceScoreCol = hasCreditRate ? 1 : -1;
		int evaluationScoreCol = hasCreditRate ? 2 : 1;
		int sortCol = hasCreditRate ? 3 : 2;
		
		// One body row per supplier; the column count, 3 or 2, matches the index layout above.
		final CommonKtableCModel commKTableModel = new CommonKtableCModel(
				resultKTable, 1, 1, supplierList.size(), (hasCreditRate ? 3 : 2));
		// Keeps the name column at least 200 wide and caps the last (rank) column at 100.
		commKTableModel.setColumnMinWidth(1, 200);
		commKTableModel.setColumnMaxWidth(commKTableModel.getColCount()-1, 100);
		
		
		
		final String[] tableTitles = new String[commKTableModel.getColCount()];
		tableTitles[0] = supplierName;
		// The > 0 test skips the -1 index used when there is no source column.
		if (creditSourceScoreCol > 0) {
			tableTitles[creditSourceScoreCol] = creditSourceName;
		}
		tableTitles[evaluationScoreCol] = (creditEvaluationFactor!=null) ? creditEvaluationFactor.getFactorName() : "信用得分";
		tableTitles[sortCol] = Messages.SortNo;
		
		// 表格内容
		final CellContentRender contentRender = new CellContentRender() {
			// Header cells return their title. Body row r maps to supplier index r minus the fixed
			// row count, so the first body row is supplier 0.
			public Object receiveContent(int row, int col) {

				if (row < commKTableModel.getFixedRowCount()) { // 标题行
					return tableTitles[col];
				}

				// 供应商
				int supplierIndex = row - commKTableModel.getFixedRowCount();
				Supplier supplier = supplierList.get(supplierIndex);
				if (col == 0) {
					return supplier.getSupplierName();
				} 
				
				//专家评审结果信息
				ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
						.get(supplier.getId()); 
				if (expertEvaluationResult != null) {
					// The source score is not stored; it is derived back from the stored credit
					// score. This is the inverse of the edit conversion: typing 15 at rate 20
					// stores 75, which shows here as 15.00.
					if (col == creditSourceScoreCol) { // 信用分来源指标得分
						if (expertEvaluationResult.getEvaluationScore() != null
								&& creditRate!=null && creditEvaluationFactor != null
								&& creditEvaluationFactor.getFactorScore() != null) {
							
							//计算得分
							return BigDecimalUtils.round(
									BigDecimalUtils.div(
											BigDecimalUtils.mul(expertEvaluationResult.getEvaluationScore(), creditRate),
											new BigDecimal(100), scoreRound), scoreRound);
						}
					} else if (col == evaluationScoreCol) { //信用评审得分
						if (expertEvaluationResult.getEvaluationScore() != null) {
							return NumberFormatUtils.format(expertEvaluationResult.getEvaluationScore(), scoreRound);
						}
					} else if (col == sortCol) { //排名
						// Rank 0 marks an unscored supplier (see reSetSortNo) and is shown as an
						// empty cell.
						if (expertEvaluationResult.getSortNoIntValue() > 0) {
							return new StringBuilder().append(expertEvaluationResult.getSortNoIntValue()).toString();
						}
					}
				} 

				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		
		
		// 编辑框
		final KTableCellEditorText text = new KTableCellEditorText();
		text.setSingleClickEdit(true);
		// Only body cells are editable, and only when a credit factor exists. With a rate the
		// source column is editable, otherwise the credit score column; every other cell returns
		// null and stays read-only.
		final CellEditorRender cellEditorRender = new CellEditorRender() {
			public Object receiveCellEditor(int row, int col) {
				
				if (creditEvaluationFactor != null) {
					if (row >= commKTableModel.getFixedRowCount()) {
						//有信用占比时录入信用分来源指标得分，否则直接录入信用评审得分
						if (hasCreditRate) {
							if (col == creditSourceScoreCol) {
								return text;
							}
						} else {
							if (col == evaluationScoreCol) {
								return text;
							}
						}
					}
				}
				
				return null;
			}
		};
		commKTableModel.setCellEditorRender(cellEditorRender);
		
		
		//设置编辑表格可编辑内容
		final CellEditContentRender editContentRender = new CellEditContentRender() {
			// Any call made while the error dialog is open skips the dialog, so at most one such
			// dialog shows at a time.
			private boolean isShowError;
			public void receiveContent(int row, int col, Object content) {
				
				// A null commit leaves the result unchanged.
				if (content == null) return;

				if (row >= commKTableModel.getFixedRowCount()) { 
					int supplierIndex = row - commKTableModel.getFixedRowCount(); 
					Supplier supplier = supplierList.get(supplierIndex); 
					ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap
							.get(supplier.getId());
					// When this conversion yields null, the range checks and the rate conversion
					// are skipped and null goes on to the final-score calculation and the result.
					BigDecimal score = ObjectUtils.getObjBigDecimal(content); //直接录入的得分
					
					// 供应商指标信息
					if (expertEvaluationResult != null && creditEvaluationFactor != null) {
						
						//（评审）得分录入
						BigDecimal evaluationScore = score;
						if (evaluationScore != null) {
							if (hasCreditRate) {
								if (col == creditSourceScoreCol) {
									//验证数值是否在范围内（框里填写信息的得分<=占比 且 >= 信用得分的最小值）
									if (evaluationScore.compareTo(creditRate) > 0
											|| (evaluationScore.compareTo(creditEvaluationFactor.getFactorMinScore()) < 0)) {
										if (!isShowError) {
											isShowError = true;
											MessageDialog.openError(getShell(), MessageFormat.format(Messages.Tips_entryScroeRange, creditEvaluationFactor.getFactorMinScore(), creditRate));
											isShowError = false;
										}
										return;
									}
									
									// 根据信用分来源指标得分，计算信用评审得分
									evaluationScore = BigDecimalUtils.div(score.multiply(BigDecimal.valueOf(100)), creditRate, scoreRound);
								} 
							}
							else if (col == evaluationScoreCol) {
								//验证数值是否在范围内（框里填写信息的cellValue的范围）
								if (evaluationScore.compareTo(creditEvaluationFactor.getFactorMaxScore()) > 0
										|| (evaluationScore.compareTo(creditEvaluationFactor.getFactorMinScore()) < 0)) {
									if (!isShowError) {
										isShowError = true;
										MessageDialog.openError(getShell(), MessageFormat.format(Messages.Tips_entryScroeRange, creditEvaluationFactor.getFactorMinScore(), creditEvaluationFactor.getFactorMaxScore()));
										isShowError = false;
									}
									return;
								}
							}
						}
						
						// Both scores are stored before ranking, because reSetSortNo ranks by
						// final score. The redraw then refreshes the rank and derived columns.
						BigDecimal evaluationFinalScore = getEvaluationFinalScore(evaluationScore);
						
						//评分
						expertEvaluationResult.setEvaluationScore(evaluationScore);
						//最终得分
						expertEvaluationResult.setEvaluationFinalScore(evaluationFinalScore);

						//重设评审结果排名
						reSetSortNo();
						//重绘
						resultKTable.redraw();
					}
				}
				
			}
		};
		commKTableModel.setCellEditContentRender(editContentRender);
		
		
		// 设置各个表格内容的对齐方式
		final CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			// Body cells in the name column get one alignment value; all other cells, headers
			// included, get another.
			public int receiveCellAlignment(int row, int col) {
				if (row >= commKTableModel.getFixedRowCount()) { // 内容行
					if (col == 0) {
						return 49;
					}
				}
				return 55;
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		
		// 单元格渲染器
		final CellRender cellRender = new CellRender() {
			// Fixed (header) cells and body cells get different wrapping renderers; a new renderer
			// object is created on each call.
			public Object receiveCellRender(int row, int col) {
				// 固定单元格使用固定行列渲染器
				if (commKTableModel.isFixedCell(col, row))
					return new FixedWrapCellRenderer();

				return new TextWrapCellRenderer();
			}
		};
		commKTableModel.setCellRender(cellRender);

		// The model is attached only after every render callback is set, and layout then sizes the
		// new table inside its composite.
		resultKTable.setModel(commKTableModel);

		evaluationTableComposite.layout();
	}
	

	/*
	 * 获取按权重换算后的得分
	 * @param evaluationScore
	 * @return
	 */
	private BigDecimal getEvaluationFinalScore(BigDecimal evaluationScore) {
		// With a positive factor weight the final score is weight × score / 100, so weight 30 and
		// score 75 give 22.50 at two places. Otherwise the score itself is used. Either way the
		// result is rounded to scoreRound.
		BigDecimal evaluationFinalScore = evaluationScore;
		
		BigDecimal weight = (creditEvaluationFactor != null ? creditEvaluationFactor.getFactorFinalWeight() : null);
		if (evaluationScore != null && weight != null
				&& weight.compareTo(BigDecimal.ZERO) > 0) {
			
			evaluationFinalScore = BigDecimalUtils.div(
					BigDecimalUtils.mul(weight, evaluationScore),
					new BigDecimal(100)
				);
		}
		evaluationFinalScore = BigDecimalUtils.round(evaluationFinalScore, scoreRound);
		
		return evaluationFinalScore;
	}
	
	
	/**
	 * 重设所有评审结果排名
	 */
	private void reSetSortNo() {
		// Only suppliers that have a final score take part in the ranking; their scores go to
		// SortUtils as doubles.
		List<Double> sortList = new ArrayList<Double>();
		for (Supplier supplier:supplierList) {
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
			if (expertEvaluationResult != null && expertEvaluationResult.getEvaluationFinalScore() != null) {
				sortList.add(expertEvaluationResult.getEvaluationFinalScore().doubleValue());
			}
		}
		//排名
		SortUtils sortUtil = new SortUtils(sortList);
		
		// Ranks are assigned by walking the map rather than the supplier list. Entries without a
		// final score get 0, which the content renderer shows as blank.
		for (Map.Entry<String, ExpertEvaluationResult> expertEvaluationResultEntry:expertEvaluationResultMap.entrySet()) {
			ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultEntry.getValue();
			if (expertEvaluationResult.getEvaluationFinalScore() != null) {
				expertEvaluationResultEntry.getValue().setSortNo(sortUtil.getSortNo(expertEvaluationResult.getEvaluationFinalScore().doubleValue()));
			} else {
				expertEvaluationResultEntry.getValue().setSortNo(0);
			}
		}
		
	}
	
	/**
	 * 保存否决评审步骤评审结果
	 * @return
	 */
	public boolean saveVetoBidEvaluationResult() {
		// Passes every map entry, including results created in memory for suppliers the expert
		// never edited.
		return expertEvaluationStepService.saveVetoBidEvaluationResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(),
				evaluationStep, expertEvaluationResultMap);
	}
	
	/**
	 * 提交信用评审步骤评审结果
	 * @return
	 */
	public boolean submitCreditEvaluationResult() {
		// Unlike save, submit also passes the supplier list along with the result map.
		return expertEvaluationStepService.submitCreditEvaluationResult(tenderProjectEntity.getId(),
				CURRENT_EXPERT.getUserId(), evaluationStep,
				supplierList, expertEvaluationResultMap);
	}
	
	
	@Override
	public void dispose() {
		// Releases the image resolver before the widget tree is disposed.
		imageResolver.disposite();
		
		super.dispose();
	}


	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
