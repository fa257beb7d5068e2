/*
 * Shows a price-correction screen for one evaluation step. A header strip shows the step name and
 * a link back to the review screen, and below it a TotalEvaluationPriceTableComposite lists
 * suppliers with their bid and evaluation prices. The project, project rule, step and current
 * expert are read from the parent's data under fixed keys during construction, so the parent must
 * hold them before this composite is created. The constructor builds the widgets, then init
 * decides whether prices may be edited and draws the table once. The back link hands control to
 * the registered PriceEvaluationListener.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.common.widget.composite.TotalEvaluationPriceTableComposite;
import com.gx.obe.evaluation.step.listener.PriceEvaluationListener;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CorrectPriceComposite extends Composite {

	private Composite ktableComposite;
	private TenderProjectEntity tenderProjectEntity;
	private TenderProjectRuleEntity tenderProjectRuleEntity;
    private EvaluationStep evaluationStep;
    /**
     * This is the expert whose step record decides whether prices are already confirmed; it is
     * taken from the parent's "expert" data.
     */
    private Expert CURRENT_EXPERT;
    private SupplierService supplierService = new SupplierService();
    private SupplierOpeningResultService supplierOpeningResultService;
    private CLabel evalNodeNameLabel;
    private ImageResolver imageResolver = new ImageResolver();
    private PriceEvaluationListener listener;
    private List<Supplier> supplierList;
    List<Expert> expertList;
    private CLabel correctPriceLink;
    private Composite composite;
    private ExpertEvaluationStepService expertEvaluationStepService = new ExpertEvaluationStepService();

    
	public CorrectPriceComposite(Composite parent, int style) {
		super(parent, style);
		 // Releases the image resolver together with this composite.
		 this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				imageResolver.disposite();
			}
		});
	    GridLayout gridLayout = new GridLayout(1, false);
	    gridLayout.marginBottom = 0;
	    gridLayout.verticalSpacing = 0;
	    gridLayout.horizontalSpacing = 0;
	    gridLayout.marginWidth = 0;
	    this.setLayout(gridLayout);
	    
	    // Each cast throws ClassCastException if the parent stores another type under that key. A
	    // missing key gives null, which then fails at evaluationStep.getStepName() or in init.
	    tenderProjectEntity = (TenderProjectEntity) parent.getData("tenderProjectEntity");
	    tenderProjectRuleEntity = (TenderProjectRuleEntity) parent.getData("tenderProjectRuleEntity");
        evaluationStep = (EvaluationStep) parent.getData("evaluationStep");
        CURRENT_EXPERT = (Expert) parent.getData("expert");
	    
	    Composite priceComposite = new Composite(this, SWT.NONE);
	    priceComposite.setLayout(new GridLayout(7,false));
	    priceComposite.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false,1,1));
	    
	    correctPriceLink = new CLabel(priceComposite, SWT.NONE);
	    correctPriceLink.setForeground(ColorConstants.NOTE_TIPS_COLOR);
	    correctPriceLink.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,false,false,1,1));
	    correctPriceLink.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NONE));
	    correctPriceLink.setText("修正"+ Messages.EvaluationPrice);
	    CLabel label_2 = new CLabel(priceComposite, SWT.NONE);
	    label_2.setFont(SWTResourceManager.getFont("宋体", 18, SWT.NONE));
	    label_2.setForeground(ColorConstants.NOTE_TIPS_COLOR);
	    label_2.setText(">>");
	    label_2.setLayoutData(new GridData(SWT.CENTER,SWT.CENTER,false,false,1,1));
	    
	    evalNodeNameLabel = new CLabel(priceComposite, SWT.NONE);
	    evalNodeNameLabel.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,false,false,1,1));
	    evalNodeNameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 15, SWT.NONE));
	    evalNodeNameLabel.setForeground(ColorConstants.NOTE_TIPS_COLOR);
	    evalNodeNameLabel.setText(evaluationStep.getStepName());
	    
	    // Clicking calls listener.priceEvaluation(), so addCorrectEvalPriceListener must be called
	    // before the user can click this link.
	    ELink goEvaluationButton = new ELink(priceComposite, SWT.NONE);
	    goEvaluationButton.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/back.png"));
	    goEvaluationButton.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER,true,true,1,1));
	    goEvaluationButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				listener.priceEvaluation();
			}
		});
	    goEvaluationButton.setText("返回评审界面");
	    
		// A border-coloured holder with zero margins surrounds the white table area;
		// ktableComposite uses a FillLayout so the single price table fills it.
		composite = new Composite(this, SWT.NONE);
	    composite.setBackground(ColorConstants.BORDER_LINE_COLOR);
	    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	    GridLayout gl_composite = new GridLayout(1, false);
	    gl_composite.marginHeight = 0;
	    gl_composite.marginWidth = 0;
	    composite.setLayout(gl_composite);
		
		ktableComposite = new Composite(composite, SWT.NONE);
		ktableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		ktableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		FillLayout fl_ktableComposite = new FillLayout(SWT.HORIZONTAL);
		ktableComposite.setLayout(fl_ktableComposite);

		init();
	}
	
	/**
	 * The opening-result service is created here, before drawEvaluationTable uses it through
	 * getSupplierList.
	 */
	private void init() {
		supplierOpeningResultService = new SupplierOpeningResultService();
		boolean canEdit = true;
		boolean isSaved = false;
		
		// Editing is blocked only when both checks hold: the rule's confirmPrice is "01" and this
		// expert's step record has priceConfirmStatus "01". A missing record counts as not saved,
		// so the table stays editable.
		ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
		if (expertEvaluationStep != null && ObjectUtils.equals(expertEvaluationStep.getPriceConfirmStatus(),"01")) {
			isSaved = true;
		}
		if (ObjectUtils.equals(tenderProjectRuleEntity.getConfirmPrice(), "01") && isSaved) {
			canEdit = false;
		} 
		
		drawEvaluationTable(canEdit);
	}
	
	public void addCorrectEvalPriceListener(PriceEvaluationListener listener ) {
		this.listener = listener;
	}

	/**
	 * The supplierList field is rebuilt first; then any earlier table is disposed, so repeated
	 * draws leave only one table.
	 */
	private void drawEvaluationTable(boolean canEdit) {
		getSupplierList();
		
		for (Control control : ktableComposite.getChildren()) {
			control.dispose();
		}
		
		// This local shadows the composite field; it is the price table placed inside
		// ktableComposite.
		TotalEvaluationPriceTableComposite composite = new TotalEvaluationPriceTableComposite(ktableComposite, SWT.NONE);
		composite.refresh(tenderProjectEntity, tenderProjectRuleEntity, supplierList, canEdit);
		
		ktableComposite.layout();
	}

	/**
	 * The same list instance is kept across calls by clearing it. It is returned, but
	 * drawEvaluationTable reads the field instead.
	 */
	private List<Supplier> getSupplierList(){
		if(supplierList != null){
			supplierList.clear();
		}else{
			supplierList = new ArrayList<Supplier>();
		}
		//已参与本标段的供应商列表
		List<Supplier> _supplierList =  supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		// A supplier of this step is kept only if the list with bid-opening status "01" holds a
		// result with its id. The first match wins, and suppliers without a match are dropped.
		if(_supplierList != null && _supplierList.size() > 0){
			//符合评审条件的供应商
			List<SupplierOpeningResult> supplierOpeningResultList =  supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),"01");
			for(Supplier supplier:_supplierList){
				SupplierOpeningResult supplierOpeningResult = null;
				if(supplierOpeningResultList != null && supplierOpeningResultList.size() > 0){
					for(SupplierOpeningResult openingResult:supplierOpeningResultList){
						if(ObjectUtils.equals(openingResult.getSupplierId(), supplier.getId()) ){
							supplierOpeningResult = openingResult;
							break;
						}
					}
				}
				
				// Missing prices are filled in on the opening result object itself. For example, a
				// null bid and a null evaluation price become 0 and 0, while a bid of 120 with a
				// null evaluation price gives an evaluation price of 120.
				if(supplierOpeningResult != null){
					if(supplierOpeningResult.getBidPrice() == null){
						supplierOpeningResult.setBidPrice(BigDecimal.ZERO);
					}
					if(supplierOpeningResult.getEvaluationPrice() == null){
						supplierOpeningResult.setEvaluationPrice(supplierOpeningResult.getBidPrice());
					}
					supplier.setSupplierOpeningResult(supplierOpeningResult);
					supplierList.add(supplier);
				}
			}
		}
		
		return supplierList;
	}
	
	
	@Override
	protected void checkSubclass() {
	}
}
