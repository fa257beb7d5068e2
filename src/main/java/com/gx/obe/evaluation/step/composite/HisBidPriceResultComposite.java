/*
 * Shows and submits one supplier's bid prices for a bidding round. The constructor builds a
 * currency row, a scrolled list and a submit button, and init creates the services and disables
 * the button. refresh stores the context, fills the currency combo, loads the saved history
 * results for the round, locks the combo to their currency, and then loadBidPriceTable rebuilds
 * one BidPriceHisResultComposite per result and sets the button from the round's completion state.
 * Submitting asks for confirmation, checks the currency, saves inside a SyncThread, notifies the
 * listener and reloads the table.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.widget.listener.IRefreshListener;
import com.gx.obe.common.widget.thread.SyncThread;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ModelMapper;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.price.Currency;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BaseDictionaryValueService;
import com.gx.obe.web.service.BidPriceHisResultService;
import com.gx.obe.web.service.BidPriceRoundStatusService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.utils.NowTimeUtils;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.BigButton;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class HisBidPriceResultComposite extends Composite{
	/**
	 * Each item carries two data entries: key index holds the currency code, and key
	 * index+"currency" holds the Currency object read on submit.
	 */
	private Combo currencyCombo;
	
	private BaseDictionaryValueService dictionaryValueService;
	private SupplierOpeningResultService supplierOpeningResultService;
	
	private List<BidPriceHisResult> bidPriceResultList;
	/**
	 * Taken from the first named result of type "01", with "CNY" as the fallback; the field is not
	 * cleared between refreshes, so a round with no such result keeps the earlier value.
	 */
	private String currencyCode;
	/**
	 * Filled by loadBidPriceTable, which disposes old rows but does not remove them here, so
	 * saveBidPriceRsult skips disposed entries; emptied after a successful save.
	 */
	private List<BidPriceHisResultComposite>  bidPriceResultCompositeList  = new ArrayList<BidPriceHisResultComposite>();
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	private Supplier supplier;
	private BidPriceRound curbidPriceRound;
	private BidPriceHisResultService bidPriceHisResultService;
	private ScrolledComposite scrolledComposite;
	private Composite bidpriceContent_composite;
	private SupplierOpeningResult supplierOpeningResult;
	private BigButton save_btn;
	
	private IRefreshListener listener;
	/**
	 * Read by refreshBidprice to decide whether round 1 maps to stored round 0.
	 */
	private int maxRound = 1;
	private BidPriceRoundStatusService bidPriceRoundStatusService;
	
	public HisBidPriceResultComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		
		Composite composite_2 = new Composite(this, SWT.NONE);
		composite_2.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_2 = new GridLayout(2, false);
		composite_2.setLayout(gl_composite_2);
		
		CLabel currencyLabel = new CLabel(composite_2, SWT.NONE);
		currencyLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		currencyLabel.setFont(SWTResourceManager.getFont("微软雅黑", 11, SWT.NORMAL));
		currencyLabel.setText(Messages.Currency+"：");
		
		currencyCombo = new Combo(composite_2, SWT.READ_ONLY);
		GridData gd_currencyCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_currencyCombo.widthHint = 60;
		currencyCombo.setLayoutData(gd_currencyCombo);
		
		// These two empty labels fill the second row of the two-column grid as spacers.
		new Label(composite_2, SWT.NONE);
		
		new Label(composite_2, SWT.NONE);
		
		scrolledComposite = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolledComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, true, 1, 1));
		scrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		
		bidpriceContent_composite = new Composite(scrolledComposite, SWT.NONE);
		GridLayout gl_composite_12 = new GridLayout(1, false);
		gl_composite_12.verticalSpacing = 10;
		gl_composite_12.marginWidth = 10;
		bidpriceContent_composite.setLayout(gl_composite_12);
		bidpriceContent_composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		scrolledComposite.setContent(bidpriceContent_composite);
		// Sets the scroll size for the still-empty content; loadBidPriceTable recomputes it after
		// adding rows.
		scrolledComposite.setMinSize(bidpriceContent_composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		save_btn = new BigButton(this, SWT.NONE);
		save_btn.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false, 1, 1));
		save_btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				saveBidPriceRsultAction();
			}
		});
		save_btn.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
		save_btn.setText(Messages.Button_submit);
		
		// Runs after save_btn is created because init disables it.
		init();
	}
	
	private void init(){
		// Stays disabled until loadBidPriceTable finds the round incomplete for this supplier.
		save_btn.setEnabled(false);
		bidPriceRoundStatusService = new BidPriceRoundStatusService();
		dictionaryValueService = new BaseDictionaryValueService();
		bidPriceHisResultService = new BidPriceHisResultService();
		supplierOpeningResultService = new SupplierOpeningResultService();
	}
	
	/**
	 * @createParam
	 * @param tenderProjectEntity
	 * @param supplier
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity,TenderProjectRuleEntity tenderProjectRuleEntity,Supplier supplier,BidPriceRound curbidPriceRound,int maxRound,IRefreshListener listener){
		this.tenderProjectEntity = tenderProjectEntity;
		this.tenderProjectRuleEntity = tenderProjectRuleEntity;
		this.supplier = supplier;
		this.curbidPriceRound = curbidPriceRound;
		this.listener = listener;
		this.maxRound = maxRound;
		
		/*初始化币种下拉框，默认为人民币*/
		initCurrencyCombo();
		
		/*加载报价列表*/
		refreshBidprice();
	}
	
	/**
	 * @createParam 初始化币种下拉框，默认为人民币
	 */
	private void initCurrencyCombo(){
		List<Currency> currencyList = dictionaryValueService.getCurrencyDictionaryList();
		int index = 0;
		for(Currency currency:currencyList){
			currencyCombo.setData(index + "",currency.getCurrencyCode());
			currencyCombo.add(currency.getCurrencyName(),index);
			currencyCombo.setData(index + "currency",currency);
			// Matches by code or by name; if several items match, each later select replaces the
			// earlier one, so the last match wins.
			if(currency.getCurrencyCode().equals(tenderProjectRuleEntity.getCurrencyCode()) 
					|| currency.getCurrencyName().equals(tenderProjectRuleEntity.getCurrencyName())){
				currencyCombo.select(index);
			}
			
			index++;
		}
		
		/*如果当前项目没有设置币种，默认为人民币*/
		if(currencyCombo.getSelectionIndex() < 0){
			WidgetUtils.setComboSelection(currencyCombo, "CNY");
		}
	}
	
	/**
	 * @createParam 刷新报价列表
	 */
	private void refreshBidprice(){
		// Worked examples: roundNo 0 loads round 0; roundNo 1 with maxRound 1 also loads round 0;
		// roundNo 1 with maxRound 2 loads round 1; roundNo 3 loads round 3.
		int roundNumber = 0;
		if(curbidPriceRound.getRoundNo() >= 1){
			roundNumber = curbidPriceRound.getRoundNo();
			if(maxRound == 1){
				if(curbidPriceRound.getRoundNo() == 1){
					roundNumber = 0;
				}
			}
		}
		bidPriceResultList = bidPriceHisResultService.getSupplierBidPriceHisResultListByRound(tenderProjectEntity.getId(), supplier.getId(), roundNumber);
		if(bidPriceResultList != null && bidPriceResultList.size() > 0){
			for(BidPriceHisResult bidPriceResult:bidPriceResultList){
				// Results with an empty name are skipped, and the first named "01" result decides
				// the currency.
				if(StringUtils.isEmpty(bidPriceResult.getBidPriceName())) continue;
				if("01".equals(bidPriceResult.getBidPriceType())){
					currencyCode = bidPriceResult.getCurrencyCode();
					break;
				}
			}
		}
		if(StringUtils.isEmpty(currencyCode)) currencyCode = "CNY";
		
		if(StringUtils.hasLength(currencyCode)){
			// The combo is forced to the results' currency and disabled, so the user cannot change
			// it before submitting.
			WidgetUtils.setComboSelection(currencyCombo, currencyCode);
			currencyCombo.setEnabled(false);
		}
		
		/*加载报价列表*/
		loadBidPriceTable();
	}
	
	private void loadBidPriceTable(){
		// Old rows are disposed before rebuilding so repeated refreshes and saves do not stack
		// duplicate rows.
		for (Control control : bidpriceContent_composite.getChildren()) {
			control.dispose();
		}
		
		// When the supplier has completed this round, every row is made read-only and the button
		// shows Opening_complated, disabled; otherwise the button is enabled for submitting.
		boolean complate = bidPriceRoundStatusService.isCompletePriceBySupplier(curbidPriceRound.getId(), supplier.getId());
		if(bidPriceResultList != null && bidPriceResultList.size() > 0){
			for(BidPriceHisResult bidPriceHisResult:bidPriceResultList){
				// Tender and supplier ids are stamped on each result before its composite reads
				// it.
				bidPriceHisResult.setTenderId(tenderProjectEntity.getId());
				bidPriceHisResult.setSupplierId(supplier.getId());
				BidPriceHisResultComposite bidPriceResultComposite = new BidPriceHisResultComposite(bidpriceContent_composite, SWT.NONE);
				bidPriceResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				bidPriceResultComposite.refreshBidPriceHisResult(bidPriceHisResult,tenderProjectRuleEntity.getPriceUnitUseDefault());
				bidPriceResultCompositeList.add(bidPriceResultComposite);
				if(complate){
					complate = true;
					bidPriceResultComposite.setEditable(false);
				}
				if("01".equals(bidPriceHisResult.getBidPriceType())){
					bidPriceResultComposite.setPriceItem();
				}
			}
		}
		
		bidpriceContent_composite.layout();
		// Min size and min height (content height plus 20 pixels) are recomputed so the scrollbars
		// cover the new rows.
		scrolledComposite.setMinSize(bidpriceContent_composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setMinHeight(bidpriceContent_composite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + 20);
		
		if(complate){
			save_btn.setText(Messages.Opening_complated);
			save_btn.setEnabled(false);
		}else{
			save_btn.setEnabled(true);
			save_btn.setText(Messages.Button_submit);
		}
		
		layout();
	}
	
	private void saveBidPriceRsultAction(){
		// Returns at once when the button is disabled, for example after the round is complete.
		if(!save_btn.getEnabled()) return;
		if(!MessageDialog.openConfirm(getShell(), Messages.Dialog_warmTips, "确认提交报价结果吗？", new String[]{Messages.Button_confirm, Messages.Button_cancel})){
			return;
		}
		
		// With no selection the index is -1, the key "-1currency" holds no data, and the user is
		// asked to pick a currency.
		final Currency currency = (Currency) currencyCombo.getData(currencyCombo.getSelectionIndex() + "currency");
		if(currency == null){
			MessageDialog.openShortMessage(MessageFormat.format(Messages.Tips_pleaseSelect, Messages.Currency));
			return;
		}
		
		SyncThread syncThread = new SyncThread(new SyncThread.Runnable() {
			@Override
			public void run() {
				// Display.syncExec runs the save on the UI thread, where the row composites can be
				// read and dialogs opened.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// On success the listener is told about the current round and the rows are
						// rebuilt, which also refreshes the button state; on failure a save-failed
						// warning is shown.
						if(saveBidPriceRsult(currency)){
							listener.refresh(curbidPriceRound);
							loadBidPriceTable();
						}else{
							MessageDialog.openWarning(getShell(), Messages.Tips_saveFail);
						}
					}
				});
				
			}
		});
		syncThread.setMessage(Messages.Tips_requesting);
		syncThread.start();
		
	}
	
	/**
	 * @createParam 保存报价结果
	 */
	private boolean saveBidPriceRsult(Currency currency){
		List<BidPriceHisResult> bidPriceResultList = new ArrayList<BidPriceHisResult>();
		for(BidPriceHisResultComposite bidPriceResultComposite : bidPriceResultCompositeList){
			if(bidPriceResultComposite.isDisposed()) continue;
			BidPriceResult bidPriceResult = bidPriceResultComposite.getBidPriceResult();
			// ModelMapper copies each row's result into the history type, which is then stamped
			// with the round number and name, the currencyCode field, the current time, and the
			// bid price as both final and evaluation price.
			BidPriceHisResult bidPriceHisResult = (BidPriceHisResult) ModelMapper.map(bidPriceResult, BidPriceHisResult.class, null);
			bidPriceHisResult.setBidPriceRound(curbidPriceRound.getRoundNo());
			bidPriceHisResult.setRoundName(curbidPriceRound.getRoundName());
			bidPriceHisResult.setCurrencyCode(currencyCode);
			bidPriceHisResult.setCreateTime(NowTimeUtils.getNowDate());
			bidPriceHisResult.setFinalBidPrice(bidPriceResult.getBidPrice());
			bidPriceHisResult.setEvaluationPrice(bidPriceResult.getBidPrice());
			// Stops at the first "01" row with no price and saves nothing; returning false also
			// makes the caller show its save-failed warning.
			if("01".equals(bidPriceResult.getBidPriceType()) && bidPriceResult.getBidPrice() == null){
				MessageDialog.openWarning(getShell(), MessageFormat.format(Messages.Tips_pleaseEnter,bidPriceResult.getBidPriceName()));
				return false;
			}
			bidPriceResultList.add(bidPriceHisResult);
		}
		
		if(bidPriceHisResultService.saveUpateSupplierReBidPriceHisResult(tenderProjectEntity.getId(),supplier.getId(), bidPriceResultList,curbidPriceRound.getId())){
			// Cleared only after a successful save, so a failed save can be submitted again;
			// loadBidPriceTable refills it.
			bidPriceResultCompositeList.clear();
			// After saving, the supplier's opening result is reloaded and attached to the
			// supplier, and the round status is updated.
			supplierOpeningResult = supplierOpeningResultService.getSupplierOpeningResult(tenderProjectEntity.getId(), supplier.getId());
			bidPriceRoundStatusService.updatRoundStatus(curbidPriceRound);
			supplier.setSupplierOpeningResult(supplierOpeningResult);
			return true;
		}
		return false;
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
