/*
 * Drives the screen for remote multi-round bid pricing: a row of round buttons, links to start a
 * new round, end the current round, export round files and view results, and a button that submits
 * the step. The constructor builds the widgets and then calls init, which loads the project, rule,
 * step and current expert from the Action, filters suppliers, and calls refreshBidPriceRound. That
 * method rebuilds the round buttons and simulates a click on the last one, which runs
 * loadRoundBidPriceResult to show either the in-progress pricing composite or the result table.
 * curRoundButton, curbidPriceRound, maxRound, supplierList and result are shared by all of these,
 * and every action that changes rounds ends by calling refreshBidPriceRound again.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.action.bean.Action;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.business.entity.SupplierEvaluationStep;
import com.gx.obe.business.enumeration.MenuEnum;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.widget.dialog.MessageViewDialog;
import com.gx.obe.common.widget.listener.SelectSupplierListener;
import com.gx.obe.common.widget.utils.MenuFunctionUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.composite.BidPriceResutlTableComposite;
import com.gx.obe.evaluation.step.composite.MultiBidPriceResultDetailComposite;
import com.gx.obe.evaluation.step.composite.RemoteMultiBidPriceInProgressComposite;
import com.gx.obe.evaluation.step.dialog.ApplyReBidPriceDialog;
import com.gx.obe.evaluation.step.dialog.EndRoundPriceConfirmDialog;
import com.gx.obe.evaluation.step.dialog.ViewMultiRoundPriceDialog;
import com.gx.obe.evaluation.step.listener.ExpertEvaluationListener;
import com.gx.obe.evaluation.step.listener.ReBidPriceCompoleteListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.FileUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.RuntimeUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.Menu;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceHisResultService;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceRoundStatusService;
import com.gx.obe.web.service.MenuService;
import com.gx.obe.web.service.ReBidPriceRoundService;
import com.gx.obe.web.service.SupplierEvaluationStepService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationStepService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.gx.utils.ActionLogUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.utils.FileDialogUtils;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.core.widgets.BigButton;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.core.widgets.ImageButton;
import org.eclipse.swt.core.widgets.RectangleRadioButton;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**********************************************************
 * 描         述：远程多轮报价界面
 ***********************************************************/
public class RemoteMultiRoundsPriceComposite extends Composite {

	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;
	private ExpertEvaluationStepService expertEvaluationStepService;
	private SupplierService supplierService = new SupplierService();
	private EvaluationStepService evaluationStepService = new EvaluationStepService();

	private ExpertService expertService;
	private ReBidPriceRoundService reBidPriceRoundService;
	private BidPriceResultService bidPriceResultService;
	
	private TenderProjectRuleEntity tenderProjectRuleEntity;
	/**
	 * Expert assigned to this step for the project; when set, its user id is compared with
	 * Constants.USER to decide whether the logged-in user may start rounds, submit, or have their
	 * evaluation status written.
	 */
	private Expert CURRENT_EXPERT;
	private ExpertEvaluationListener expertEvaluationListener;
	private Composite showComposite;
	private Composite roundComposite;
	private ELink addRoundElink;
	private ELink endRoundElink;
	private ELink exportFilesBtn;
	private MenuFunctionUtils menuFunctionUtils= new MenuFunctionUtils();//菜单权限
	/**
	 * Suppliers shown in every round view and export; filled once by refreshSuppliers during init.
	 */
	private List<Supplier> supplierList;
	private Composite savecomposite;
	private BigButton finishButton;
	private ReBidPriceCompoleteListener compoleteLisener;
	/**
	 * Starts from the parent's "result" data and is forced to true when the step's expert is a
	 * different user; while true, refreshBidPriceRound never enables the add-round link or finish
	 * button, and init writes no entry log or status.
	 */
	private boolean result = false;
	private BidPriceHisResultService bidPriceHisResultService;
	/**
	 * Highest round number a new round may reach, read from the step parameter "maxRound" with 3
	 * as the default.
	 */
	private Integer allowMaxRound;
	private Label tips;
	/**
	 * Minimum total score a supplier needs to be listed; only applied when greater than zero.
	 */
	private BigDecimal minScore; //最低分线
	private Action projectAction;
	private SupplierEvaluationStepService supplierEvaluationStepService;
	private Composite roundListComposite;
	/**
	 * Number of rounds found by the last refreshBidPriceRound, or the service's maximum round
	 * after addRoundAction runs; loadRoundBidPriceResult compares round numbers against it.
	 */
	private int maxRound = 1;
	/**
	 * Button of the round being displayed; after each rebuild it points at the last round button
	 * created.
	 */
	private ImageButton curRoundButton;
	private String SUPPLIER_NAME;
	private MultiBidPriceResultDetailComposite showDetailComposite;
	private BidPriceResutlTableComposite bidPriceResutlTableComposite;
	private SelectSupplierListener selectSupplierListener;
	/**
	 * Round bound to curRoundButton, refreshed whenever a round is loaded; endRoundAction and
	 * viewResultAction act on it.
	 */
	private BidPriceRound curbidPriceRound;
	private ELink viewResultElink;
	private BidPriceRoundStatusService bidPriceRoundStatusService;
	/**
	 * Lays out four stacked rows: the round bar, the result area, the supplier detail area and the
	 * save area holding the finish button.
	 */
	public RemoteMultiRoundsPriceComposite(Composite parent,Action projectAction, int style) {
		super(parent, style);
		final GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 5;
		setLayout(gridLayout);
		
		this.projectAction = projectAction;
		
		roundComposite = new Composite(this, SWT.NONE);
		// Six columns for the round list, the add and end links, the tips label, the export link
		// and the view-result link; the separator below spans five of them.
		final GridLayout gl_roundComposite = new GridLayout(6, false);
		gl_roundComposite.verticalSpacing = 0;
		gl_roundComposite.marginHeight = 0;
		gl_roundComposite.marginWidth = 0;
		roundComposite.setLayout(gl_roundComposite);
		roundComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		roundListComposite = new Composite(roundComposite, SWT.NONE);
		roundListComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		final RowLayout rl_roundListComposite = new RowLayout(SWT.HORIZONTAL);
		rl_roundListComposite.marginBottom = 0;
		roundListComposite.setLayout(rl_roundListComposite);

		addRoundElink = new ELink(roundComposite, SWT.RIGHT);
		addRoundElink.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				addRoundAction();
			}
		});
		addRoundElink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		addRoundElink.setText(Messages.Button_startReBidPrice);
		addRoundElink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/copy.png"));
		// Ties the link to the function code ADD_REBIDPRICE for the menu authority handled by
		// menuFunctionUtils; the other links get their own codes the same way.
		menuFunctionUtils.addFunction(addRoundElink, "ADD_REBIDPRICE");
		
		endRoundElink = new ELink(roundComposite, SWT.RIGHT);
		endRoundElink.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				endRoundAction();
			}
		});
		endRoundElink.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		endRoundElink.setText(Messages.Button_endCurRound);
		endRoundElink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/copy.png"));
		menuFunctionUtils.addFunction(endRoundElink, "ALLOW_END_ROUND");
		
		tips = new Label(roundComposite, SWT.RIGHT);
		tips.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		tips.setText(""); //$NON-NLS-1$
		
		exportFilesBtn = new ELink(roundComposite, SWT.NONE);
		exportFilesBtn.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		exportFilesBtn.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				 exportReBidPriceFilesAction();
			}
		});
		exportFilesBtn.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/export.png"));
		exportFilesBtn.setText("一键导出多轮报价文件");
		menuFunctionUtils.addFunction(exportFilesBtn, "EXPORT_ROUND_FILES");

		viewResultElink = new ELink(roundComposite, SWT.RIGHT);
		viewResultElink.addMouseListener(new MouseAdapter() {
			public void mouseUp(final MouseEvent e) {
				viewResultAction();
			}
		});
		viewResultElink.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		viewResultElink.setText(Messages.Button_viewResult);
        viewResultElink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/view.png"));
        menuFunctionUtils.addFunction(viewResultElink, "VIEW_RESULT");
		
		ESepator subLine = new ESepator (roundComposite,SWT.NONE);
		subLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		subLine.setBackground(ColorConstants.SKIN_BG);
		subLine.setLineWidth(2);
		
		showComposite = new Composite(this, SWT.NONE);
		final GridLayout gl_showComposite = new GridLayout(1, false);
		gl_showComposite.marginHeight = 0;
		gl_showComposite.marginWidth = 0;
		gl_showComposite.verticalSpacing = 1;
		gl_showComposite.horizontalSpacing = 1;
		showComposite.setLayout(gl_showComposite);
		GridData gd_showComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// showComposite and showDetailComposite both grab extra space, and the small height hints
		// let them share it instead of one forcing a large minimum.
		gd_showComposite.heightHint = 50;
		showComposite.setLayoutData(gd_showComposite);
		
		showDetailComposite = new MultiBidPriceResultDetailComposite(this,SWT.NONE);
		GridData gd_showDetailComposite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_showDetailComposite.heightHint = 50;
		showDetailComposite.setLayoutData(gd_showDetailComposite);
		
		savecomposite = new Composite(this, SWT.NONE);
		savecomposite.setBackgroundMode(SWT.INHERIT_FORCE);
		savecomposite.setLayout(new GridLayout(1,false));
		savecomposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		
		finishButton = new BigButton(savecomposite, SWT.NONE);
		finishButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true,false, 1, 1));
		finishButton.setText(Messages.Button_submitEvaluationResult);
        finishButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				completeMultiRoundAction();
			}
        });
        
		// Must run last because init writes to tips, finishButton, endRoundElink and the other
		// widgets created above.
		init();
	}

	/**
	 * Creates the services, then reads project data and permissions before the first refresh,
	 * since refreshBidPriceRound and loadRoundBidPriceResult use every one of these values.
	 */
	private void init() {
		bidPriceHisResultService = new BidPriceHisResultService();
		expertEvaluationStepService = new ExpertEvaluationStepService();
		expertService = new ExpertService();
		reBidPriceRoundService = new ReBidPriceRoundService();
		bidPriceResultService = new BidPriceResultService();
		bidPriceRoundStatusService = new BidPriceRoundStatusService();
		supplierEvaluationStepService = new SupplierEvaluationStepService();
		tenderProjectEntity = projectAction.getTenderProject();
		tenderProjectRuleEntity = projectAction.getTenderProjectRule();
		evaluationStep = projectAction.getEvaluationStep();
		CURRENT_EXPERT = expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		this.SUPPLIER_NAME = I18N.getString("supplierName",tenderProjectEntity.getTenderType());
		result = ObjectUtils.getObjBoolean(getParent().getData("result"));
		// Viewing another expert's step makes the screen act as read-only.
		if(CURRENT_EXPERT != null && (!Constants.USER.getId().equals(CURRENT_EXPERT.getUserId()))){
			result = true;
		}
		allowMaxRound = (Integer)evaluationStep.getEvaluationParamByKey("maxRound",Integer.class,3);
		
		// With a value of 0 or less no limit tip is shown.
		if(allowMaxRound.intValue() > 0){
			tips.setText(MessageFormat.format(Messages.Tips_exceedMaxBidPriceRound, allowMaxRound));
		}
		
		finishButton.setText(MessageFormat.format(Messages.CompleteFormat,evaluationStep.getStepName()));
		
		// Passed to each in-progress composite: complete rebuilds the round bar, and hasComplete
		// is the only place that enables the end-round link.
		compoleteLisener = new ReBidPriceCompoleteListener(){
			@Override
			public void complete() {
				refreshBidPriceRound();
			}
			
			@Override
			public void hasComplete() {
				endRoundElink.setEnabled(true);
			}
		};
		
		// Clicking a supplier in the result table shows its detail for the current round; nothing
		// is shown until a round is loaded.
		selectSupplierListener = new SelectSupplierListener() {
			@Override
			public void selectSupplier(Supplier supplier) {
				if(supplier != null && curbidPriceRound != null){
					WidgetUtils.setControlVisible(showDetailComposite, true);
					showDetailComposite.refresh(tenderProjectEntity, supplier,maxRound,curbidPriceRound,true);
				}
				layout();
			}
		};
		
		// Stays disabled until the in-progress composite reports through hasComplete.
		endRoundElink.setEnabled(false);
		
		// Authority for the round-bid-price menu has to be loaded before refreshBidPriceRound,
		// because loadRoundBidPriceResult reads it to decide whether the view-result link is
		// shown.
		Menu menu =  new MenuService().getMenutByMenuCode(MenuEnum.ROUND_BID_PIRCE);
		menuFunctionUtils.initFunctionAuthority(menu);
		boolean allowUseOldBidPrice = "01".equals(menuFunctionUtils.getAuthority("USE_OLD_ROUND"));
		
		refreshSuppliers();
		refreshBidPriceRound();
		// Only the step's own expert, with the step status other than "02", gets the save area;
		// everyone else has the save area and view-result link hidden.
		if(CURRENT_EXPERT != null && (Constants.USER.getId().equals(CURRENT_EXPERT.getUserId()) )
				&& !"02".equals(evaluationStep.getStepStatus())){
			// For a fresh entry the visit is logged and the expert's status set to "01"; otherwise
			// the user may look but not start a round.
			if( !"02".equals(evaluationStep.getStepStatus()) && !result){
	    		ActionLogUtils.addServerLog(tenderProjectEntity.getId(),new StringBuilder("进入").append(evaluationStep.getStepName()).toString(),Constants.USER.getUserName());
				expertEvaluationStepService.updateExpertEvaluationStatus("01",
						tenderProjectEntity.getId(), evaluationStep,CURRENT_EXPERT.getUserId());
	    	}else{
	    		addRoundElink.setEnabled(false);
	    	}
		}else{
			WidgetUtils.setControlVisible(savecomposite, false);
			WidgetUtils.setControlVisible(viewResultElink, false);
		}
	}
	
	
	/**
	 * Reads the minimum score parameter and the step's suppliers; a null supplier list from the
	 * service becomes an empty list.
	 */
	private void refreshSuppliers(){
		minScore =	(BigDecimal)evaluationStep.getEvaluationParamByKey("EVALUATION_MIN_SCORE", BigDecimal.class);
		List<Supplier> tempSupplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(),evaluationStep);
		if(tempSupplierList == null){
			tempSupplierList = new ArrayList<Supplier>();
		}
		
		if(supplierList == null){
			supplierList = new ArrayList<Supplier>();
		}
		
		// Each supplier's scores over all its evaluation steps for this project are summed from
		// zero; with minScore 60, steps scoring 30 and 35 give 65 and the supplier is kept, while
		// 30 and 20 give 50 and it is dropped.
		if(minScore != null && minScore.compareTo(BigDecimal.ZERO)>0){
			//强制截取符合条件的报价
			for (int i = 0; i < tempSupplierList.size(); i++) {
				BigDecimal score = BigDecimal.ZERO;
				Supplier supplier = tempSupplierList.get(i);
				List<SupplierEvaluationStep> supplierEvaluationStepList = supplierEvaluationStepService.getSupplierEvaluationStepByTenderIdAndSupplierId(tenderProjectEntity.getId(), supplier.getId());
				if(supplierEvaluationStepList != null && supplierEvaluationStepList.size() >0){
					for(SupplierEvaluationStep supplierEvaluationStep:supplierEvaluationStepList){
						score = BigDecimalUtils.add(score, supplierEvaluationStep.getEvaluationScore());
					}
				}
				if(score.compareTo(minScore)>=0){
					supplierList.add(supplier);
				}
			}
		}else{
			// Without a positive minimum, the service's list is used as it is.
			supplierList = tempSupplierList;
		}
	}
	
	/**
	 * Builds a radio-style button that carries its round under the "bidPriceRound" key; a click
	 * moves the selection to it and loads that round.
	 */
	private ImageButton createRoundButton(final BidPriceRound bidPriceRound){
		final ImageButton roundButton = new RectangleRadioButton(roundListComposite, SWT.NONE);
		// Round number 1 is labelled as the original bid price; every other round shows its stored
		// name.
		if(bidPriceRound.getRoundNo() == 1){
			roundButton.setText(Messages.OriginalBidPrice);
		}else{
			roundButton.setText(ObjectUtils.getObjString(bidPriceRound.getRoundName()));
		}
		roundButton.setData("bidPriceRound", bidPriceRound);
		roundButton.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		roundButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if(curRoundButton != null && !curRoundButton.isDisposed()){
					curRoundButton.setSelection(false);
				}
				curRoundButton = roundButton;
				curRoundButton.setSelection(true);
				loadRoundBidPriceResult();
				
			}
		});
		return roundButton;
	}
	
	/**
	 * Disables the add, finish and end controls and hides the save area first, so they come back
	 * only if the last round qualifies below.
	 */
	private void refreshBidPriceRound(){
		addRoundElink.setEnabled(false);
		finishButton.setEnabled(false);
		endRoundElink.setEnabled(false);
		
		WidgetUtils.setControlVisible(savecomposite, false);
		
		// Old round buttons are disposed so the bar is rebuilt from current service data.
		for(Control control :roundListComposite.getChildren()){
			control.dispose();
		}
		
		List<BidPriceRound> bidPriceRoundList = reBidPriceRoundService.getBidPriceRoundList(tenderProjectEntity.getId());
		// With no stored rounds a placeholder round numbered 0 with no id is added; its label is
		// its name, it gives maxRound 1, its null id counts as complete, and loading it shows the
		// result table.
		if(bidPriceRoundList == null || bidPriceRoundList.size() == 0){
			if(bidPriceRoundList == null){
				bidPriceRoundList = new ArrayList<BidPriceRound>();
			}
			BidPriceRound lastBidPriceRound = new BidPriceRound();
			lastBidPriceRound.setRoundName(Messages.OriginalBidPrice);
			lastBidPriceRound.setRoundNo(0);
			bidPriceRoundList.add(lastBidPriceRound);
		}
		if(bidPriceRoundList != null && bidPriceRoundList.size() >0){
			maxRound = bidPriceRoundList.size();
			// After the loop curRoundButton is the last button created, so the last round in the
			// service order becomes the current one.
			for(BidPriceRound bidPriceRound:bidPriceRoundList){
				 curRoundButton = createRoundButton(bidPriceRound);
			}
			
			curbidPriceRound = (BidPriceRound)curRoundButton.getData("bidPriceRound");
			
			// The add-round link and finish button are offered only to the step's own expert
			// outside read-only mode, and only once the last round counts as complete.
			if(CURRENT_EXPERT != null && (Constants.USER.getId().equals(CURRENT_EXPERT.getUserId()))
					&& !result && valComplateBidPrice(curbidPriceRound.getId())){
				addRoundElink.setEnabled(true);
				finishButton.setEnabled(true);
				WidgetUtils.setControlVisible(savecomposite, true);
				savecomposite.layout();
			}
		}
		// Fires the button's MouseUp listener as a click would, which selects it and loads its
		// results.
		curRoundButton.notifyListeners(SWT.MouseUp, null);
		roundListComposite.layout();
		roundComposite.layout();
		this.layout();
	}
	
	/**
	 * A null id, as on the placeholder round, counts as complete; otherwise the round status
	 * service decides.
	 */
	private boolean valComplateBidPrice(String roundId){
		if(roundId == null){
			return true;
		}
		return bidPriceRoundStatusService.isCompletePrice(roundId);
	}
	
	/**
	 * Swaps the content of showComposite to match the round held by curRoundButton.
	 */
	private void loadRoundBidPriceResult(){
		if(curRoundButton == null || curRoundButton.isDisposed()){
			return;
		}
		curbidPriceRound = (BidPriceRound)curRoundButton.getData("bidPriceRound");
		int round = curbidPriceRound.getRoundNo();
		WidgetUtils.setControlVisible(viewResultElink, false);
		// If the service returned three rounds, maxRound is 3 and only a round numbered 3 that is
		// not yet complete opens the in-progress view; any other round shows the result table.
		if(curbidPriceRound.getRoundNo() == maxRound && !valComplateBidPrice(curbidPriceRound.getId())){
			WidgetUtils.setControlVisible(showDetailComposite,false);
			for(Control control : showComposite.getChildren()){
				control.dispose();
			}
			
			// Stored on showComposite, the parent of the in-progress composite made next, the same
			// way init reads this flag from its own parent.
			showComposite.setData("result", result);
			RemoteMultiBidPriceInProgressComposite reBidPriceComposite = new RemoteMultiBidPriceInProgressComposite(showComposite,SWT.NONE);
			reBidPriceComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			reBidPriceComposite.addCompletelisener(compoleteLisener);
			reBidPriceComposite.refresh(tenderProjectEntity, tenderProjectRuleEntity,supplierList, 
					curbidPriceRound,CURRENT_EXPERT.getUserId());
			// The view-result link is shown unless the authority for the function code the link
			// carries under "FUNCTION" is "01".
			if(!"01".equals(menuFunctionUtils.getAuthority((String)viewResultElink.getData("FUNCTION")))){
				WidgetUtils.setControlVisible(viewResultElink, true);
			}
		}else{
			WidgetUtils.setControlVisible(showDetailComposite,true);
			// The table is reused while it is alive; otherwise all children, including any
			// in-progress composite, are disposed before a new table is built.
			if(bidPriceResutlTableComposite == null || bidPriceResutlTableComposite.isDisposed()){
				for(Control control : showComposite.getChildren()){
					control.dispose();
				}
				bidPriceResutlTableComposite = new BidPriceResutlTableComposite(showComposite, SWT.NONE);
				bidPriceResutlTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				bidPriceResutlTableComposite.addSelectSupplierListener(selectSupplierListener);
			}
			bidPriceResutlTableComposite.refreshBidPriceResultTable(tenderProjectEntity, supplierList, round,curbidPriceRound);
		}
		roundComposite.layout();
		showComposite.layout();
		showComposite.getParent().layout();
		this.layout();
	}
	
	/**
	 * 新增轮次
	 */
	private void addRoundAction() {
		// The mouse listener fires even on a disabled link, so the enabled state is checked here.
		if(!addRoundElink.isEnabled()){
			return;
		}
		// New rounds may only be started when the project's remote status is "02".
		if(!"02".equals(tenderProjectEntity.getRemoteStatus())){
			MessageDialog.openInformation(this.getShell(), Messages.Tips_localTenderReBidPrice);
	        return;
		}
		
		// Reads the highest round from the service rather than the button count; with the default
		// limit 3, a stored maximum of 2 opens the dialog for round 3, while a maximum of 3 gives
		// 4 and is refused.
		maxRound = reBidPriceRoundService.getMaxRound(tenderProjectEntity.getId());
		if((maxRound + 1) > allowMaxRound.intValue()){
			MessageDialog.openInformation(this.getShell(), MessageFormat.format(Messages.Tips_exceedMaxBidPriceRound, allowMaxRound));
			return;
		}
		
		ApplyReBidPriceDialog reBidPriceEvaluationStepDialog = new ApplyReBidPriceDialog(this.getShell(),
				tenderProjectEntity,tenderProjectRuleEntity,maxRound + 1,menuFunctionUtils, evaluationStep,new CallBack() {
					@Override
					public void callBack(boolean bool, Object object) {
						if(bool){
							// The dialog reports back through a callback, so the rebuild is run on
							// the UI thread and skipped if the round bar has been disposed.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									if(!roundListComposite.isDisposed()){
										refreshBidPriceRound();
									}
								}
							});
						}
					}
		});
		reBidPriceEvaluationStepDialog.setTitle(addRoundElink.getText());
		reBidPriceEvaluationStepDialog.open();
	}
	
   /**
    * 结束轮次
    */
	private void endRoundAction() {
		// Same enabled check as addRoundAction, since the link is enabled only after the
		// in-progress composite calls hasComplete.
		if(!endRoundElink.isEnabled()){
			return;
		}
		// A maximum round below 1 makes this negative, meaning no further round exists to end.
		int secendMaxRound =  reBidPriceRoundService.getMaxRound(tenderProjectEntity.getId()) - 1;
        if(secendMaxRound < 0 ){
        	MessageDialog.openInformation(this.getShell(), "没有进行二次报价！");
        	return;
        }
        EndRoundPriceConfirmDialog reEvaluationConfirmDialog = new EndRoundPriceConfirmDialog(this.getShell(),curbidPriceRound);
		reEvaluationConfirmDialog.open();
		
		// Nothing is changed if the user cancels the confirmation dialog.
		if(!reEvaluationConfirmDialog.isConfirm()){
			return;
		}
		
		curbidPriceRound.setRoundOpinion(reEvaluationConfirmDialog.getOpinion());
		boolean allowUseOldBidPrice = "01".equals(menuFunctionUtils.getAuthority("USE_OLD_ROUND"));
		// Only when results come back here is the user asked about reusing previous prices; with
		// an empty list no status is written, but the save area is still hidden and the bar
		// rebuilt.
		List<BidPriceResult> bidPriceResultList = bidPriceResultService.getBidPriceResultList(tenderProjectEntity.getId(), null);
		if(bidPriceResultList != null && bidPriceResultList.size() >0){
			if(MessageDialog.openConfirm(this.getShell(), "确认采用上一轮报价", "还有供应商未完成当前轮次报价，是否对该供应商采用上一轮报价？",  
					new String[] { Messages.Button_confirm, "不采用"})){
				// With USE_OLD_ROUND authority "01" unrecorded prices are filled in through the
				// service and the round status is not written here; without it the round is marked
				// "01" and completed.
				if(allowUseOldBidPrice){
					bidPriceResultService.updateSupplierIdNotRecordedBidPrice(tenderProjectEntity.getId(), curbidPriceRound.getId());
				}else{
					bidPriceRoundStatusService.updateCompletePriceStatus(curbidPriceRound.getId(), "01");
					curbidPriceRound.setRoundStatus("01");
					reBidPriceRoundService.completeCurrentRound(curbidPriceRound);					
				}
				
			}else{
				
				bidPriceRoundStatusService.updateCompletePriceStatus(curbidPriceRound.getId(), "01");
				curbidPriceRound.setRoundStatus("01");
				reBidPriceRoundService.completeCurrentRound(curbidPriceRound);
				
			}
		}
		WidgetUtils.setControlVisible(savecomposite, false);
		// Runs the same listener the in-progress composite uses, which rebuilds the round bar from
		// the service.
		compoleteLisener.complete();
	}

	/**
	 * 查看结果
	 */
	private void viewResultAction() {
		// Acts only when the link is visible and enabled and a round is loaded; visibility is set
		// in loadRoundBidPriceResult for in-progress rounds.
		if(!viewResultElink.getVisible() || !viewResultElink.getEnabled() ||curbidPriceRound == null){
			return;
		}
        final ViewMultiRoundPriceDialog viewMultiRoundPriceDialog = new ViewMultiRoundPriceDialog(this.getShell(),tenderProjectEntity,
        		supplierList, curbidPriceRound.getRoundNo(),curbidPriceRound);
        viewMultiRoundPriceDialog.setTitle(curbidPriceRound.getRoundName());
        viewMultiRoundPriceDialog.open();
	}

	/**
	 * 完成环节
	 */
	private void completeMultiRoundAction() {
		// secendMaxRound is the round just before the highest one and is later used to look up
		// each supplier's earlier price.
		int secendMaxRound =  reBidPriceRoundService.getMaxRound(tenderProjectEntity.getId()) - 1;
        if(secendMaxRound < 0 ){
        	MessageDialog.openInformation(this.getShell(), "没有进行二次报价！");
        	return;
        }
        // This check follows the round check, so the no-second-price message can appear even while
        // the button is disabled.
        if(finishButton == null || finishButton.isDisposed() || !finishButton.isEnabled()){
        	return;
        }
        // When the rule's order review is "04", submission is blocked while the step service still
        // returns unfinished steps for this project and sort number, naming the first one.
        boolean isFreeProgress = ObjectUtils.equals(tenderProjectRuleEntity.getOrderReview(),"04");
        if(isFreeProgress){
        	List<EvaluationStep> evaluationStepList = evaluationStepService.getNotComplateStepList(tenderProjectEntity.getId(),evaluationStep.getSortNo());
    		if(evaluationStepList != null && evaluationStepList.size() > 0 ){
    			MessageDialog.openWarning(this.getShell(), Messages.Dialog_warmTips,MessageFormat.format(Messages.Tips_saveAllComplate,evaluationStepList.get(0).getStepName()));
    			return;
    		}
        }
		

		String message = MessageFormat.format(Messages.Tips_submitEvaluationResult,evaluationStep.getStepName());
		
		if(!MessageDialog.openConfirm(this.getShell(), "确认是否完成", message,  
				new String[] { Messages.Button_confirmComplate, Messages.Button_continueEvaluation})){
			return;
		}
		
		// On confirmation and with USE_OLD_ROUND authority "01", each returned result takes the
		// bid price stored for its supplier in round secendMaxRound, and only the id and bidPrice
		// columns are saved.
		boolean allowUseOldBidPrice = "01".equals(menuFunctionUtils.getAuthority("USE_OLD_ROUND"));
		List<BidPriceResult> bidPriceResultList = bidPriceResultService.getTenderIdAndBidPrice(tenderProjectEntity.getId(),null);
		if(bidPriceResultList != null && bidPriceResultList.size() >0){
			if(MessageDialog.openConfirm(this.getShell(), "确认采用上一轮报价", "还有供应商未完成当前轮次报价，是否对该供应商采用上一轮报价？",  
					new String[] { Messages.Button_confirm, "不采用"})){
				if(allowUseOldBidPrice){
					for (BidPriceResult bidPriceResult : bidPriceResultList) {
						BidPriceHisResult bidPriceHisResult = bidPriceHisResultService.getBidPriceHisResultByTenderId(tenderProjectEntity.getId(), bidPriceResult.getSupplierId(), secendMaxRound);
						bidPriceResult.setBidPrice(bidPriceHisResult.getBidPrice());
					}
					bidPriceResultService.batchSaveOrUpdate(bidPriceResultList,new String[]{"id","bidPrice"});
				}
			}
		}
		//保存结果
		boolean isover = false;
		boolean leaderOver = false;//组长标识
		// Role type "02" only submits; role type "01" also sets the expert status to "02" and
		// marks the leader path; any other role type leaves isover false and ends in the failure
		// message.
		if(evaluationStep.getRoleType().equals("02")){
			isover = expertEvaluationStepService.submitMultiPriceResult(tenderProjectEntity.getId(),CURRENT_EXPERT.getUserId(), this.evaluationStep);
		}else if(evaluationStep.getRoleType().equals("01")){
			leaderOver =true;
			isover = expertEvaluationStepService.submitMultiPriceResult(tenderProjectEntity.getId(),CURRENT_EXPERT.getUserId(), this.evaluationStep);
			expertEvaluationStepService.updateExpertEvaluationStatus("02", tenderProjectEntity.getId(), evaluationStep,CURRENT_EXPERT.getUserId());
		}
		// A successful submission marks the step status "02", hides the save area and excludes it
		// from layout so no empty gap remains.
		if(isover){
			evaluationStep.setStepStatus("02");
			evaluationStepService.updateAssignProperty(evaluationStep, new String[]{"stepStatus"});
			savecomposite.setVisible(false);
			((GridData)savecomposite.getLayoutData()).exclude = true;
			addRoundElink.setEnabled(false);
			// Only the leader path notifies the evaluation listener.
			if(leaderOver){
				goBackAction();
			}
		}else{
			MessageDialog.openInformation(this.getShell(),"结果保存失败！");
		}
	}
	
	/**
	 * 导出二次报价文件
	 */
	private void exportReBidPriceFilesAction() {
		
		// Expects filesPath to contain one directory per round, each with one directory per
		// supplier named by org code, holding the price files and an index XML.
		final String filesPath = FileConstants.getReBidPriceFilePath(tenderProjectEntity.getId());
		final File file = new File(filesPath);
		
		// Export stops with an error when the directory is missing or empty.
		if(!(file.exists() && file.listFiles().length > 0)){
			MessageDialog.openError(getShell(), "当前没有多轮报价文件！");
			return;
		}
		
		final String selectDir = FileDialogUtils.getDirectorySavePath("请选择导出目录","["+ tenderProjectEntity.getTenderNo()+"]" +tenderProjectEntity.getTenderName());
		if (!StringUtils.isNotEmpty(selectDir)) return;
			
		final MessageViewDialog dialog = new MessageViewDialog(this.getShell(),SWT.NONE);
		// Maps org code to supplier name so supplier directories are exported under readable
		// names.
		final Map<String,String> supplierMap = new HashMap<String,String>();
		if(supplierList != null && supplierList.size() > 0){
			for(Supplier supplier : supplierList){
				supplierMap.put(supplier.getOrgCode(), supplier.getSupplierName());
			}
			
		}
		
		// Copying runs on a background thread while the modal dialog opened at the end shows
		// progress; the final dialog work runs on the UI thread through syncExec.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// Target root is the chosen directory followed by the filtered tender number in
				// brackets and the filtered tender name.
				String saveDir = selectDir 
						+ FileUtils.filterFileName("["+ tenderProjectEntity.getTenderNo()+"]")
						+ StringUtils.filenameFilter(tenderProjectEntity.getTenderName());
				dialog.showMessage("正在导出，请稍后。。。。。。");
				String[] filelist = file.list();
				String roundfileName = null;
				String supplierFileName = null;
				if(filelist != null && filelist.length > 0){
					for (int i = 0; i < filelist.length; i++) {
						File roundfile = new File(filesPath.concat(File.separator) + filelist[i]);
						if(roundfile.isDirectory()){
							String[] supplierFileList = roundfile.list();
							 roundfileName = roundfile.getName();
							 // Keeps only the text after the last backslash; names without one
							 // stay unchanged.
							 String[] roundfileNametemp = roundfileName.split("\\\\");
							 roundfileName = roundfileNametemp[roundfileNametemp.length-1];
							if(supplierFileList != null && supplierFileList.length > 0){
								for (int j = 0; j < supplierFileList.length; j++)  {
									File supplierfile = new File(roundfile.getAbsolutePath().concat(File.separator) + supplierFileList[j] );
									if(supplierfile.isDirectory()){
										String[] reBidPriceFfileList = supplierfile.list();
										supplierFileName = supplierfile.getName();
										String[] supplierNametemp = supplierFileName.split("\\\\");
										supplierFileName = supplierNametemp[supplierNametemp.length-1];
										// A supplier whose org code is not in supplierList maps to
										// null, and its files are skipped below.
										supplierFileName = supplierMap.get(supplierFileName); 
										if(reBidPriceFfileList != null && reBidPriceFfileList.length > 0){
											File indexFile = new File(supplierfile.getAbsolutePath().concat(File.separator).concat(FileConstants.BID_FILE_INDEX_XML));
											// Maps each file id listed in the supplier's index XML
											// to its display file name.
											Map<String,String> fileMap = parsingReBidPriceXml(indexFile);
											for (int k = 0; k < reBidPriceFfileList.length; k++) {
												File reBidPriceFile = new File(supplierfile.getAbsolutePath().concat(File.separator) + reBidPriceFfileList[k]);
												String fileName = reBidPriceFile.getName();
												// The index XML and the price XML are not exported;
												// every other file is looked up by its name without
												// the final extension.
												if(!FileConstants.BID_FILE_INDEX_XML.equals(fileName)
														&& !FileConstants.BID_PRICE_XML.equals(fileName)){
													String[] temp = fileName.split("\\\\");
													fileName = temp[temp.length-1];
													// E.g. a stored file "abc.pdf" becomes "abc", and
													// the exported name is whatever the index lists for
													// id "abc".
													fileName = fileName.substring(0, fileName.lastIndexOf("."));
													fileName = fileMap.get(fileName);
													if(fileName != null && supplierFileName != null){
														String targetPath = saveDir.concat(File.separator).concat(roundfileName).concat(File.separator).concat(supplierFileName)
															.concat(File.separator).concat(fileName);
														// The copy happens only when the resolved path stays
														// inside saveDir, so a listed name containing
														// parent-directory steps cannot write elsewhere.
														if(isInsideDirectory(saveDir, targetPath)
																&& FileUtils.copy(reBidPriceFile.getAbsolutePath(), targetPath)){
															dialog.showMessage(fileName+"导出完成");
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// Success is judged by whether saveDir exists on disk after copying, not by a
				// count of copied files.
				final File file1 = new File(saveDir);
				if(file1.exists()){
	        		Display.getDefault().syncExec(new Runnable() {
						public void run() {
							dialog.showMessage("导出完毕！");
							dialog.close();
							if(MessageDialog.openConfirm(getShell(), "导出成功，是否打开目录？")){
								RuntimeUtils.openDirector(saveDir);
							}
						}
					});
	        	}else{
	        		Display.getDefault().syncExec(new Runnable() {
						public void run() {
		        			MessageDialog.openError(getShell(), "没有可以导出的多轮报价文件！");
		        			dialog.close();
						}
					});
	        	}
			}
		}).start();
		 // Opened after the thread starts; the thread closes it in either outcome.
		 dialog.open();
	}

	/**
	 * 解析多轮二次报价xml文件
	 */
	private Map<String,String> parsingReBidPriceXml(File xmlFile) {
		// Returns fileId to fileName pairs from the root's fileItem children; a missing or
		// non-file path, an unreadable document or no items all give an empty map.
		Map<String,String> fileMap = new HashMap<String,String>();
		if(xmlFile.exists() && xmlFile.isFile()){
			Document document = XmlUtils.getXmlDocument(xmlFile.getAbsolutePath());
			if(document != null){
				Element rootElement = document.getRootElement();
				List<?> objectList = rootElement.elements("fileItem");
				if(objectList != null && objectList.size() > 0){
					for(Object object : objectList){
						Element fileItem = (Element)object;
						String fileId = fileItem.elementTextTrim("fileId");
						String fileName = fileItem.elementTextTrim("fileName");
						fileName.substring(fileName.lastIndexOf(".")+1);
						fileMap.put(fileId, fileName);
					}
					return fileMap;
				}
			}
		}
		return fileMap;
	}
	
	
	/**
	 * Compares canonical paths so ".." steps and links are resolved before the check.
	 */
	private boolean isInsideDirectory(String baseDir, String targetPath) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(targetPath).getCanonicalPath();
			// A separator is appended to the base so that for base /out/A, /out/A/r1/x.pdf passes
			// while /out/AB/x.pdf fails; any IOException during canonicalisation counts as
			// outside.
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 有组长节点返回上一节点
	 */
	private void goBackAction(){
		
		// Does nothing until addExpertEvaluationListener has been called.
		if(expertEvaluationListener != null){
			expertEvaluationListener.complete();
		}	
	}
	
	
	
	/**
	 * Empty override so SWT accepts this subclass of Composite.
	 */
	@Override
	protected void checkSubclass() {}
	
	/**
	 * 添加评审监听
	 */
	public void addExpertEvaluationListener(ExpertEvaluationListener expertEvaluationListener){
		// Holds a single listener; a later call replaces the earlier one.
		this.expertEvaluationListener = expertEvaluationListener;
	}
}
