/*
 * Shows the limit-price preliminary review: a tips header and a KTable with one data row per
 * supplier, showing its name, evaluation price, whether that price exceeds the tender's bid price
 * limit, and the expert's conclusion. refresh stores the project, rule, step, expert and
 * suppliers, and reads two display flags from the step parameters. It then rebuilds the tips and
 * titles and calls drawEvaluationTable. That method loads or creates one result per supplier in
 * expertEvaluationResultMap and rebuilds the table. Its render callbacks read that shared map, and
 * its edit callback writes changes back to it. savePriceEvaluationResult and
 * submitPriceEvaluationResult use fields that only refresh sets, so refresh must run first.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.composite.TipsComposite;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.dialog.EvaluationOpinionDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.UuidUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.expert.ExpertEvaluationResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.expert.ExpertEvaluationResultService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorGRadio;
import de.kupzog.ktable.editors.KTableCellEditorMultilineWrapText;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellForegroundRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 限价初审
 */
public class LimitPriceEvaluationTableComposite extends Composite {


	/**
	 * Display text for accessment code "01"; used in the conclusion column and as the first radio
	 * choice.
	 */
	private String EVAL_ACCESSMENT_YES = Messages.Qualified;

	/**
	 * Display text for accessment code "02"; used in the conclusion column and as the second radio
	 * choice.
	 */
	private String EVAL_ACCESSMENT_NO = Messages.Unqualified;

	/**
	 * Released in dispose before the composite itself is disposed.
	 */
	private ImageResolver imageResolver = new ImageResolver();

	/**
	 * The table composite is the parent of the KTable recreated on every draw. The body
	 * composite's one-pixel margins over a border-coloured background draw a frame around it.
	 */
	private Composite evaluationTableComposite, bodyComposite;

	/**
	 * Read from the step parameters on every refresh; when false, the limit in the tips or the
	 * price column shows "***" instead of the amount.
	 */
	private boolean isShowLimitPrice, isShowBidPrice;

	/**
	 * Header texts indexed by column, rebuilt on each refresh because they embed the tender-type
	 * supplier label and the price unit.
	 */
	private String[] title;

	/**
	 * Defines row order: table row r below the header maps to supplierList.get(r minus the header
	 * row count).
	 */
	private List<Supplier> supplierList;

	/**
	 * Replaced on each draw; the previous instance is disposed first.
	 */
	private KTable resultKTable;

	private CommonKtableCModel commonKtableCModel;

	//get project info
	private TenderProjectEntity tenderProjectEntity;

	//get rule info
	private TenderProjectRuleEntity tenderProjectRuleEntity;

	//this step
	private EvaluationStep evaluationStep;

	//current expert
	private Expert CURRENT_EXPERT;

	
	//current result changed
	private boolean resultChanged;

	//service
	private ExpertEvaluationStepService expertEvaluationStepService;

	//service
	private ExpertEvaluationResultService expertEvaluationResultService;

	/**
	 * Keyed by supplier id and filled for every supplier in supplierList by initEvaluationResult,
	 * so the renderers call get on it without a null check.
	 */
	private Map<String, ExpertEvaluationResult> expertEvaluationResultMap;

	private Composite headComposite;

	/**
	 * The empty override lets this class extend Composite without SWT's subclass check raising an
	 * error.
	 */
	protected void checkSubclass() {}


	/**
	 * Tips area in the header; cleared and refilled on each refresh.
	 */
	private TipsComposite noteMessageLabel;
	
	/**
	 * Builds only the static layout: a white header holding the tips, then the framed body where
	 * the table goes. No data is shown until refresh is called.
	 */
	public LimitPriceEvaluationTableComposite(final Composite parent, int style) {                
		super(parent, style);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		headComposite = new Composite(this, SWT.NONE);
		headComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_composite_5 = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_composite_5.widthHint = 500;
		headComposite.setLayoutData(gd_composite_5);
		GridLayout gl_composite_5 = new GridLayout(3, false);
		headComposite.setLayout(gl_composite_5);
		headComposite.setBackgroundMode(SWT.INHERIT_FORCE);

		noteMessageLabel = new TipsComposite(headComposite, SWT.WRAP);
		noteMessageLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		noteMessageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		
		
		bodyComposite = new Composite(this, SWT.NONE);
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
		// Keeps the table area at least 200 pixels tall even with few suppliers.
		gd_evaluationTableComposite.minimumHeight = 200;
		evaluationTableComposite.setLayoutData(gd_evaluationTableComposite);

		// Starts dirty so the first save always writes.
		resultChanged = true;

		expertEvaluationStepService = new ExpertEvaluationStepService();
		expertEvaluationResultService = new ExpertEvaluationResultService();

	}

	/**
	 * Must be called before save or submit, since both read the project, expert and step set here.
	 * Each call discards unsaved edits, because the result map is rebuilt from stored and
	 * auto-judged values.
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity, EvaluationStep evaluationStep, Expert CURRENT_EXPERT, List<Supplier> supplierList) {
		this.tenderProjectEntity =tenderProjectEntity;
		this.tenderProjectRuleEntity =tenderProjectRuleEntity;
		this.evaluationStep =evaluationStep;
		this.CURRENT_EXPERT = CURRENT_EXPERT;
		this.supplierList = supplierList;

		expertEvaluationResultMap = new HashMap<String, ExpertEvaluationResult>();

		// The parameter must come back as a non-null Boolean; unboxing a null here would throw
		// NullPointerException.
		Object isShowLimitPriceObj = evaluationStep.getEvaluationParamByKey("IS_SHOW_LIMIT_PRICE", Boolean.class);
		if((Boolean) isShowLimitPriceObj){
			isShowLimitPrice = true;
		}else {
			isShowLimitPrice = false;
		}
		Object isShowBidPriceObj = evaluationStep.getEvaluationParamByKey("IS_SHOW_BID_PRICE", Boolean.class);
		if((Boolean) isShowBidPriceObj){
			isShowBidPrice = true;
		}else {
			isShowBidPrice = false;
		}

		// Clearing first stops repeated refreshes from stacking tips; the exceed-limit notice is
		// always the first tip.
		noteMessageLabel.clear();
		noteMessageLabel.addTips(Messages.Tips_exceedsBiddingLimit);
		title = new String[]{
				MessageFormat.format(Messages.NameFormat, I18N.getString("supplierName", tenderProjectEntity.getTenderType())),
				Messages.EvaluationPrice + "（"+tenderProjectRuleEntity.getEvalPriceUnit()+"）",
				Messages.CheckResult,
				Messages.Conclusion
		};


		// Three outcomes: the limit is shown with its unit, masked as "***", or reported in red as
		// not set.
		if(tenderProjectEntity.getBidPriceLimit()!= null){
			if(isShowLimitPrice){
				noteMessageLabel.addTips(Messages.TenderLimit +"："+ MoneyUtils.getMoneyWidthUnit(tenderProjectEntity.getBidPriceLimit(), tenderProjectRuleEntity.getEvalPriceUnit()));
			}else {
				noteMessageLabel.addTips(Messages.TenderLimit +"："+ "***");
			}
		}else {
			noteMessageLabel.addTips(MessageFormat.format(Messages.Tips_notSetFormat, Messages.TenderLimit), ColorConstants.FONT_RED_COLOR, null);
		}
		
		// The header is laid out again because the number and length of the tips may have changed.
		headComposite.layout();
		
		// Marks the freshly built map as unsaved, so the next save writes it even if the expert
		// edits nothing.
		resultChanged = true;
		drawEvaluationTable();
		layout();

	}

	//init evaluation result
	private void initEvaluationResult() {
		//query evaluation result
		List<ExpertEvaluationResult> queryExpertEvaluationResultList = expertEvaluationResultService.getExpertStepAllSupplierEvaluationResultList(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());

		// For each supplier, a linear scan of the stored results matches on supplier id; the first
		// match wins.
		for (Supplier supplier : supplierList) {

			ExpertEvaluationResult expertEvaluationResult = null;
			if(queryExpertEvaluationResultList != null && queryExpertEvaluationResultList.size() > 0){
				for (ExpertEvaluationResult queryExpertEvaluationResult : queryExpertEvaluationResultList) {
					if(ObjectUtils.equals(queryExpertEvaluationResult.getSupplierId(),supplier.getId())){
						expertEvaluationResult = queryExpertEvaluationResult ;
						break;
					}
				}
			}

			// Only new records are auto-judged. Stored results keep their saved accessment
			// whatever the price. A new record reads the supplier's opening result without a null
			// check, so one must exist.
			if(expertEvaluationResult == null ){
				expertEvaluationResult = new ExpertEvaluationResult();
				expertEvaluationResult.setId(UuidUtils.getUUID());
				expertEvaluationResult.setTenderId(tenderProjectEntity.getId());
				expertEvaluationResult.setStepId(evaluationStep.getId());
				expertEvaluationResult.setUserId(CURRENT_EXPERT.getUserId());
				expertEvaluationResult.setSupplierId(supplier.getId());

				//auto judge 
				SupplierOpeningResult openingResult = supplier.getSupplierOpeningResult();
				BigDecimal bidPrice = openingResult.getEvaluationPrice();
				BigDecimal bidPriceLimit = tenderProjectEntity.getBidPriceLimit();
				// Example: price 105 against limit 100 gives compareTo 1, so "02". A price of 100
				// gives 0, so "01". A missing limit or price also gives "01".
				if(bidPriceLimit != null && bidPrice != null && bidPrice.compareTo(bidPriceLimit) > 0){//exceed limit
					expertEvaluationResult.setAccessment("02");//default is unPass
				}else {
					expertEvaluationResult.setAccessment("01");//default is pass
				}
			}
			expertEvaluationResultMap.put(supplier.getId(), expertEvaluationResult);
		}

	}

	private void drawEvaluationTable(){
		initEvaluationResult();

		// Disposing the old table keeps only one table inside the table composite across redraws.
		if(resultKTable != null && !resultKTable.isDisposed()){
			resultKTable.dispose();
		}


		resultKTable = new KTable(evaluationTableComposite, 1073809152);
		resultKTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		commonKtableCModel = new CommonKtableCModel(resultKTable, 1, 1, supplierList.size(), title.length-1);
		// The supplier name column is kept between 150 and 200 pixels wide.
		commonKtableCModel.setColumnMaxWidth(0, 200);
		commonKtableCModel.setColumnMinWidth(0, 150);

		CellContentRender contentRender = new CellContentRender(){
			@Override
			public Object receiveContent(int row, int col) {
				// Header cells return the title for their column. With one header row, row 3 maps
				// to supplier index 2.
				if (row < commonKtableCModel.getFixedHeaderRowCount()) {
					return title[col];
				} else {
					int suplierListStart = row - commonKtableCModel.getFixedHeaderRowCount();//头部标题行数据
					if (suplierListStart < supplierList.size() ) {
						Supplier supplier = supplierList.get(suplierListStart);

						SupplierOpeningResult openingResult = supplier.getSupplierOpeningResult();
						if(col == 0){//名称
							return supplier.getSupplierName() != null ? supplier.getSupplierName() : "";
						}else if (col == 1) {//评标报价，单位
							if(openingResult != null){
								if(isShowBidPrice){
									return openingResult.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity.getEvalPriceUnit());
								}else {
									return "***";
								}
							}
						}else if (col == 2) {//评价结果
							// Uses the same comparison as the auto-judgement. It stays blank when
							// either the limit or the price is missing.
							if(openingResult != null){
								BigDecimal bidPriceLimit = tenderProjectEntity.getBidPriceLimit();
								BigDecimal bidPrice = openingResult.getEvaluationPrice();
								if(bidPriceLimit != null && bidPrice != null ){
									if(bidPrice.compareTo(bidPriceLimit)  > 0){//exceed limit
										return Messages.ExceedLimitPrice;
									}else {
										return Messages.NotExceedLimitPrice;
									}
								}
							}
						}else if (col == 3) {//结论
							// Reads the live map entry, so radio edits show after the table
							// repaints.
							String accessment = expertEvaluationResultMap.get(supplier.getId()).getAccessment();
							if(accessment != null){
								if(accessment.equals("01")){
									return EVAL_ACCESSMENT_YES;
								}else if (accessment.equals("02")) {
									return EVAL_ACCESSMENT_NO;
								}
							}
						}else if (col == 4) {//备注
							String supplierOpinion = expertEvaluationResultMap.get(supplier.getId()).getSupplierOpinion();
							if(supplierOpinion != null){
								return supplierOpinion;
							}

						}
					}
				}
				return "";
			}
		};
		commonKtableCModel.setCellContentRender(contentRender);

		//the listener
		CellEditContentRender editContentRender = new CellEditContentRender() {
			// Null content is ignored and leaves resultChanged unchanged. Any other edit marks the
			// result dirty, whichever column it came from.
			public void receiveContent(int row, int col, Object content) {
				if(content == null){
					return;
				}
				if(row >= commonKtableCModel.getFixedHeaderRowCount()){
					int suplierListStart = row - commonKtableCModel.getFixedHeaderRowCount();//头部标题行数据
					if (suplierListStart < supplierList.size() ) {
						Supplier supplier =supplierList.get(suplierListStart);
						ExpertEvaluationResult expertEvaluationResult = expertEvaluationResultMap.get(supplier.getId());
						// Content here is the radio value bound below, "01" or "02", not the
						// display text.
						if(col == 3){//改变结论：不合格时弹出意见输入框，合格时清空意见
							expertEvaluationResult.setAccessment(content.toString());

							if("02".equals(content.toString())){
								expertEvaluationResult.setAccessment("02");

								// The dialog is given the same result object stored in the map, so
								// anything it sets on that object is saved with the rest.
								EvaluationOpinionDialog dialog = new EvaluationOpinionDialog(getShell(), tenderProjectEntity, supplier, Constants.USER, expertEvaluationResult);
								dialog.open();
							}else {//pass
								//clear opinion
								expertEvaluationResult.setSupplierOpinion(null);
							}
						}else if (col == 4){//备注
							expertEvaluationResult.setSupplierOpinion(content.toString());
						}
					}
				}
				resultChanged = true;
			}
		};
		commonKtableCModel.setCellEditContentRender(editContentRender);

		// Remarks are edited on a single click and limited to 500 characters.
		final KTableCellEditorMultilineWrapText cellEditorText = new KTableCellEditorMultilineWrapText();
		cellEditorText.setTextLimit(500);
		cellEditorText.setSingleClickEdit(true);
		final KTableCellEditorGRadio radio = new KTableCellEditorGRadio();
		radio.setSingleClickEdit(true);

		radio.addItem(EVAL_ACCESSMENT_YES);
		radio.addItem(EVAL_ACCESSMENT_NO);
		// The conclusion radio is offered only when a bid price limit exists. Otherwise the
		// conclusion cannot be edited and keeps its stored or auto-judged value.
		CellEditorRender cellEditorRender = new CellEditorRender() {
			@Override
			public Object receiveCellEditor(int row, int col) {
				if(row< commonKtableCModel.getFixedHeaderRowCount()){//fixed header
					return null;
				}else {
					if (col == 3) {
						if(tenderProjectEntity.getBidPriceLimit() != null){
							// Binds the display texts to the codes "01" and "02" that the edit
							// callback receives.
							radio.setItem(0, EVAL_ACCESSMENT_YES, "01");
							radio.setItem(1, EVAL_ACCESSMENT_NO, "02");
							return radio;
						}
					} else if (col == 4) {
						return cellEditorText;
					}
				}
				return null;
			}
		};
		commonKtableCModel.setCellEditorRender(cellEditorRender);

		// Fixed cells get the wrapping fixed-cell renderer and every other cell the wrapping text
		// renderer; a new instance is created on each call.
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// set the RenderType: fixed or normal cell
				if (commonKtableCModel.isFixedCell(col, row)) {
					return new  FixedWrapCellRenderer();
				} else {
					return new TextWrapCellRenderer();
				}
			}
		};
		commonKtableCModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender(){
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header cells and columns other than 0, 1 and 4 share one alignment code; columns
				// 0 and 4 share another.
				if(row < commonKtableCModel.getFixedHeaderRowCount()){
					return 55;
				}
				switch (col) {
				case 0:{//名称-左对齐
					return 49;
				}
				case 1:{//报价-右对齐
					return 52;
				}
				case 4:{
					return 49;
				}
				default:
					return 55;
				}
			}

		};
		commonKtableCModel.setCellAlignmentRender(cellAlignmentRender);

		// Remark cells below the first row get the edit icon as a hint that they can be edited.
		final Image editImage =  ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/edit.png");
		commonKtableCModel.setCellImageRender(new CellImageRender() {
			@Override
			public Image receiveCellImage(int row, int col) {
				// Tests row > 0 directly rather than the header row count, which matches the
				// model's single header row.
				if(row > 0){
					switch (col) {
					case 4:{
						return editImage;
					}
					default:
						break;
					}
				}
				return null;
			}
		});

		CellForegroundRender cellForegroundRender = new CellForegroundRender() {
			@Override
			public Color receiveCellForeground(int row, int col) {
				if(row < commonKtableCModel.getFixedHeaderRowCount()){
					return null;
				}else {
					int suplierListStart = row - commonKtableCModel.getFixedHeaderRowCount();//头部标题行数据
					// Unlike the content renderer, this indexes the supplier list without a bounds
					// check, so it relies on the model having exactly one row per supplier.
					Supplier supplier =supplierList.get(suplierListStart);

					//投标报价，标记超标的为红色
					if(col > 0 && col < 3){
						SupplierOpeningResult openingResult = supplier.getSupplierOpeningResult();
						if(openingResult != null){
							BigDecimal bidPriceLimit = tenderProjectEntity.getBidPriceLimit();
							BigDecimal bidPrice = openingResult.getEvaluationPrice();
							if(bidPriceLimit != null && bidPrice != null ){
								if(bidPrice.compareTo(bidPriceLimit) > 0){//exceed limit
									return SWTResourceManager.getColor(SWT.COLOR_RED);
								}
							}
						}
					}
					//結論
					else if (col == 3) {
						// The conclusion is green for "01" and red for "02"; an empty code uses
						// the default colour.
						String accessment = expertEvaluationResultMap.get(supplier.getId()).getAccessment();
						if(StringUtils.isNotEmpty(accessment)){
							if(accessment.equals("01")){
								return SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN);
							}else if (accessment.equals("02")) {
								return SWTResourceManager.getColor(SWT.COLOR_RED);
							}
						}
					}
				}
				return null;
			}
		};
		commonKtableCModel.setCellForegroundRender(cellForegroundRender);

		// The model is attached only after all render callbacks are set on it.
		resultKTable.setModel(commonKtableCModel);

		evaluationTableComposite.layout();
	}


	/**
	 * Writes only when something changed. Success clears the flag. Failure leaves it set, so the
	 * next call tries again, and an unchanged state reports success without calling the service.
	 */
	public boolean savePriceEvaluationResult() {
		boolean saveSuccess = true;
		if(resultChanged){
			saveSuccess = expertEvaluationStepService.saveLimitPriceEvaluationResult(tenderProjectEntity.getId(), CURRENT_EXPERT.getUserId(), evaluationStep, expertEvaluationResultMap);
			if(saveSuccess){
				resultChanged = false;
			}else {
				resultChanged = true;
			}
		}
		return saveSuccess;
	}

	//submit step result
	public boolean submitPriceEvaluationResult() {
		// Passes the supplier list rather than the result map, and does not check or clear
		// resultChanged.
		return expertEvaluationStepService.submitLimitPriceEvaluationResult(tenderProjectEntity.getId(),CURRENT_EXPERT.getUserId(),evaluationStep,supplierList);
	}
	
	@Override
	public void dispose() {
		// The resolver is released before super.dispose tears down the child widgets.
		imageResolver.disposite();
		super.dispose();
	}
}
