/*
 * Shows one expert's limit-price check for every supplier in an evaluation step, comparing each
 * supplier's evaluation price with the tender's bid price limit. The constructor builds the
 * widgets: a tips row with a re-evaluation link, and a bordered table area. It then calls init,
 * which loads the expert, the expert's results, the display flags, the suppliers and their opening
 * results, and joins them by supplier id. drawEvaluationTable then builds a KTable whose renderer
 * callbacks read supplierList, expertEvaluationResultMap and the tender on every paint. Clicking
 * the link opens ApplyReEvaluationDialog for the current expert's step record.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.common.widget.composite.TipsComposite;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class LimitPriceCheckResultComposite extends Composite {
	/**
	 * Labels for the accessment codes "01" and "02", used in column 3 of the table.
	 */
	private String EVAL_ACCESSMENT_YES = Messages.Qualified;
	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private EvaluationStep evaluationStep;
	/**
	 * Resolved in init for this step; its user id keys the result query and the step lookup in
	 * applyReEvaluationAction.
	 */
	private Expert CURRENT_EXPERT;
	/**
	 * Read from the parent's data; the re-evaluation link is shown only when it equals the
	 * logged-in user's id.
	 */
	private String OPERATOR_USER_ID;
	private ELink applyReEvaluation_link;
	private Composite tableComposite;
	/**
	 * Table rows in display order; after init each supplier also carries its matched opening
	 * result.
	 */
	private List<Supplier> supplierList;
	private KTable resultKTable;
	private CommonKtableCModel commonKtableCModel;
	private SupplierService supplierService = new SupplierService();
	private SupplierOpeningResultService supplierOpeningResultService;
	private ExpertEvaluationResultService expertEvaluationResultService;
	private ExpertService expertService;
	/**
	 * Header texts, indexed by column in the header row of the content renderer.
	 */
	private String[] title;
	private boolean isShowLimitPrice;
	private boolean isShowBidPrice;
	/**
	 * Keyed by supplier id and filled in init; the renderers null-check each value before use.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;
	private Composite evaluationTableComposite;
	private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();
	private TipsComposite noteMessageLabel;
	/**
	 * Takes the tender project and rule from the action, and the step and operator id from the
	 * parent under the keys "evaluationStep" and "operatorUserId".
	 */
	public LimitPriceCheckResultComposite(Composite parent, Action action, int style) {
		super(parent, style);
		this.tenderProjectEntity= action.getTenderProject();
		this.evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
		this.tenderProjectRuleEntity = action.getTenderProjectRule();
		this.OPERATOR_USER_ID = (String) parent.getData("operatorUserId");
		// Zero spacing and a one-pixel margin keep the tips row and the table flush together.
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Starts with the exceeds-limit tip; init appends a line for the bid price limit.
		noteMessageLabel = new TipsComposite(composite, SWT.WRAP);
		noteMessageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		noteMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		noteMessageLabel.addTips(Messages.Tips_exceedsBiddingLimit);
		// The text set here is replaced in init by a format that includes the step name.
		this.applyReEvaluation_link = new ELink(composite, SWT.NONE);
		this.applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		this.applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		this.applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				applyReEvaluationAction();
			}
		});
		// The grey outer composite with a one-pixel margin around the white inner one draws a
		// one-pixel grey border around the table.
		tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setBackground(SWTResourceManager.getColor(220, 220, 220));
		GridLayout gl_tableComposite = new GridLayout(1, false);
		gl_tableComposite.marginHeight = 1;
		gl_tableComposite.marginWidth = 1;
		tableComposite.setLayout(gl_tableComposite);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		evaluationTableComposite = new Composite(tableComposite, SWT.NONE);
		evaluationTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_evaluationTableComposite = new GridLayout(1, false);
		gl_evaluationTableComposite.marginHeight = 0;
		gl_evaluationTableComposite.marginWidth = 0;
		evaluationTableComposite.setLayout(gl_evaluationTableComposite);
		evaluationTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Must run last, because init writes into the tips label and the link and places the table
		// in evaluationTableComposite.
		init();
	}
	/**
	 * Loads every piece of data before drawing the table, because the renderers only read fields
	 * and never query services.
	 */
	private void init() {
		this.expertEvaluationResultService = new ExpertEvaluationResultService();
		this.supplierOpeningResultService = new SupplierOpeningResultService();
		this.expertService = new ExpertService();
		// The expert is found for this step and must exist before the result query below uses its
		// user id.
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(this.tenderProjectEntity.getId(),this.evaluationStep);
		expertEvaluationResultMap = new HashMap<>();
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(),
				evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		this.applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat,evaluationStep.getStepName()));
		// The link stays hidden when no operator id was passed in the parent's data.
		WidgetUtils.setControlVisible(this.applyReEvaluation_link, this.OPERATOR_USER_ID!=null && this.OPERATOR_USER_ID.equals(Constants.USER.getId()));
		// Decides whether the limit amount in the tips is printed or masked; IS_SHOW_BID_PRICE
		// below does the same for the price column.
		Boolean isShowLimitPriceObj = (Boolean) evaluationStep.getEvaluationParamByKey("IS_SHOW_LIMIT_PRICE", Boolean.class);
		if(isShowLimitPriceObj){
			isShowLimitPrice = true;
		}else{
			isShowLimitPrice = false;
		}
		Boolean isShowBidPriceObj = (Boolean) evaluationStep.getEvaluationParamByKey("IS_SHOW_BID_PRICE", Boolean.class);
		if(isShowBidPriceObj){
			isShowBidPrice = true;
		}else{
			isShowBidPrice = false;
		}
		// There are three cases: a limit that is set and shown prints the amount with the
		// evaluation price unit; a limit that is set but hidden prints "***"; no limit adds a red
		// "not set" tip.
		if (tenderProjectEntity.getBidPriceLimit() != null) {
			if(this.isShowLimitPrice){
				this.noteMessageLabel.addTips(Messages.TenderLimit+"："+MoneyUtils.getMoneyWidthUnit(tenderProjectEntity.getBidPriceLimit(),tenderProjectRuleEntity.getEvalPriceUnit()));
			}else{
				this.noteMessageLabel.addTips(Messages.TenderLimit+"：***");
			}
		}else{
			this.noteMessageLabel.addTips(MessageFormat.format(Messages.Tips_notSetFormat, Messages.TenderLimit), ColorConstants.FONT_RED_COLOR, null);
		}
		// The header has four texts: the supplier name label, which depends on the tender type,
		// the evaluation price with its unit in parentheses, the check result and the conclusion.
		this.title = new String[]{
				MessageFormat.format(Messages.NameFormat, I18N.getString("supplierName", tenderProjectEntity.getTenderType())),
				Messages.EvaluationPrice+"（"+tenderProjectRuleEntity.getEvalPriceUnit()+"）",
				Messages.CheckResult,Messages.Conclusion
			};
		supplierList = supplierService.getEvaluationStepSupplierList(this.tenderProjectEntity.getId(),this.evaluationStep);
		// Opening results are fetched once for the whole tender with status "01", then matched to
		// suppliers in the loop below.
		List<SupplierOpeningResult> supplierOpeningResultList = supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(this.tenderProjectEntity.getId(),"01");
		// Joins both lists by supplier id, and each supplier gets the element CollectionUtils.get
		// selects. A supplier with no match gets no result, which the renderers treat as blank
		// cells.
		for (Supplier supplier:supplierList) {
			expertEvaluationResultMap.put(supplier.getId(), CollectionUtils.get(queryExpertEvaluationResultList, item -> ObjectUtils.equals(item.getSupplierId(), supplier.getId())));
			supplier.setSupplierOpeningResult(CollectionUtils.get(supplierOpeningResultList, item -> ObjectUtils.equals(item.getSupplierId(), supplier.getId())));
		}
		// Runs only after the joins, so the first paint already sees the complete data.
		this.drawEvaluationTable();
	}
	private void drawEvaluationTable(){
		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The row count comes from supplierList, so the list must be loaded before the model is
		// built.
		commonKtableCModel = new CommonKtableCModel(this.resultKTable, 1, 1, supplierList.size(), title.length - 1);
		// The supplier name column is kept between 150 and 200 wide, and the opinion column is
		// given the largest width.
		commonKtableCModel.setColumnMaxWidth(0, 200);
		commonKtableCModel.setColumnMinWidth(0, 150);
		commonKtableCModel.setColumnWidth(1, 50);
		commonKtableCModel.setColumnWidth(2, 30);
		commonKtableCModel.setColumnWidth(3, 30);
		commonKtableCModel.setColumnWidth(4, 300);
		// 设置渲染
		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				if (row < commonKtableCModel.getFixedHeaderRowCount()) {
					return title[col];
				}else{
					int suplierListStart = row - commonKtableCModel.getFixedHeaderRowCount();
					if(suplierListStart< supplierList.size()){
						Supplier supplier = supplierList.get(suplierListStart);
						SupplierOpeningResult openingResult = supplier.getSupplierOpeningResult();
						if(col == 0){
							return supplier.getSupplierName() != null?supplier.getSupplierName():"";
						}else if(col == 1){
							// Column 1 shows the price in the evaluation unit, or "***" when the
							// bid price is hidden, and stays empty with no opening result.
							if(openingResult!=null){
								if(isShowBidPrice){
									return openingResult.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity.getEvalPriceUnit());
								}else{
									return "***";
								}
							}
						}else if(col == 2){
							// Only a strictly greater price counts as exceeding the limit: with a
							// limit of 100.00, a price of 100.00 is within it and 100.01 exceeds
							// it. compareTo ignores scale, so 100 and 100.00 are equal. If either
							// value is null, the cell is empty.
							if(openingResult!=null){
								BigDecimal bidPriceLimit = tenderProjectEntity.getBidPriceLimit();
								BigDecimal bidPrice = openingResult.getEvaluationPrice();
								if (bidPriceLimit != null && bidPrice != null) {
									if (bidPrice.compareTo(bidPriceLimit) > 0) {
										return Messages.ExceedLimitPrice;
									}else{
										return Messages.NotExceedLimitPrice;
									}
								}
							}
						}else{
							// Columns 3 and 4 stay empty until the expert's result has an
							// accessment, so an opinion alone is not shown.
							ExpertEvaluationResult evaluationResult = expertEvaluationResultMap.get(supplier.getId());
							if(Objects.nonNull(evaluationResult) && Objects.nonNull(evaluationResult.getAccessment())){
								if(col == 3){
									String accessment = evaluationResult.getAccessment();
									if(accessment != null){
										if(accessment.equals("01")){//合格
											return EVAL_ACCESSMENT_YES;
										}else if(accessment.equals("02")){//不合格
											return EVAL_ACCESSMENT_NO;
										}
									}
								}else if(col == 4){
									String supplierOpinion = evaluationResult.getSupplierOpinion();
									if(supplierOpinion!= null){
										return supplierOpinion;
									}
								}
							}
						}
					}
				}
				// Any case not handled above, including an unknown accessment code, renders as an
				// empty cell.
				return "";
			}
		};
		this.commonKtableCModel.setCellContentRender(contentRender);
		CellRender cellRender = new CellRender() {
			// A new renderer is created on every call. Fixed cells and body cells both wrap text,
			// but use different renderer classes.
			public Object receiveCellRender(int row, int col) {
				if(commonKtableCModel.isFixedCell(col, row)){
					return new FixedWrapCellRenderer();
				}else{
					return new TextWrapCellRenderer();
				}
			}
		};
		this.commonKtableCModel.setCellRender(cellRender);
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// The header row and columns 2 and 3 share one alignment value, columns 0 and 4
				// use another, and column 1 a third.
				if(row<commonKtableCModel.getFixedHeaderRowCount()){
					return 55;
				}
				if(col==0||col == 4){
					return 49;
				}
				if(col == 1){
					return 52;
				}
				return 55;
			}
		};
		this.commonKtableCModel.setCellAlignmentRender(cellAlignmentRender);
		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			public Color receiveCellForeground(int row, int col) {
				// Columns 1 and 2 turn red under the same strict comparison as the content of
				// column 2, even when the price is shown as "***". Column 3 turns green for "01"
				// and red for "02".
				if(row>=commonKtableCModel.getFixedHeaderRowCount()){
					int suplierListStart = row - commonKtableCModel.getFixedHeaderRowCount();
					Supplier supplier = supplierList.get(suplierListStart);
					if(col>0 && col<3){
						SupplierOpeningResult openingResult = supplier.getSupplierOpeningResult();
						if(Objects.nonNull(openingResult)){
							BigDecimal bidPriceLimit = tenderProjectEntity.getBidPriceLimit();
							BigDecimal bidPrice = openingResult.getEvaluationPrice();
							if (bidPriceLimit != null && bidPrice != null) {
								if (bidPrice.compareTo(bidPriceLimit) > 0) {
									return SWTResourceManager.getColor(SWT.COLOR_RED);
								}
							}
						}
					}else if(col == 3){
						ExpertEvaluationResult evaluationResult = expertEvaluationResultMap.get(supplier.getId());
						if(Objects.nonNull(evaluationResult)){
							String accessment = expertEvaluationResultMap.get(supplier.getId()).getAccessment();
							if(StringUtils.isNotEmpty(accessment)){
								if(accessment.equals("01")){
									return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
								}else if(accessment.equals("02")){
									return SWTResourceManager.getColor(SWT.COLOR_RED);
								}
							}
						}
					}
				}
				// Returning null leaves the cell in the table's default foreground color.
				return null;
			};
		};
		this.commonKtableCModel.setCellForegroundRender(cellForegroundRender);
		// The model is attached only after all four renderers are set on it.
		resultKTable.setModel(this.commonKtableCModel);
	}
	/**
	 * Does nothing while the link is disabled or when the current expert has no step record;
	 * otherwise it opens the re-evaluation dialog for that record.
	 */
	private void applyReEvaluationAction() {
		if(this.applyReEvaluation_link.getEnabled()){
			ExpertEvaluationStep expertEvaluationStep = this.expertEvaluationStepService.getExpertEvaluationStep(this.tenderProjectEntity.getId(), 
					this.evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			if(expertEvaluationStep!=null){
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(this.getShell(), this.evaluationStep,expertEvaluationStep);
				applyReEvaluationDialog.open();
			}
		}
	}
	@Override
	protected void checkSubclass() {
		//表示在SWT 控件中 我们继承其他的类
	}
}
