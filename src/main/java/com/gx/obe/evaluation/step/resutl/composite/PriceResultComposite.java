/*
 * Shows the result of a price evaluation step: a status line with an optional re-evaluation link,
 * above a white area that holds a price score table. The constructor builds the fixed widgets.
 * refresh must run before the link can do anything, because it stores the project, step and step
 * expert that getSupplierList and applyReEvaluationAction read. Each refresh reloads the project
 * rule and the step expert, writes the status and rule text, and then builds a
 * PriceScoreResultTableComposite. That table is fed suppliers that each carry an opening result.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.ExpertEvaluationStep;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.composite.PriceScoreResultTableComposite;
import com.gx.obe.evaluation.step.dialog.ApplyReEvaluationDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierOpeningResultService;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.expert.ExpertEvaluationStepService;
import com.gx.obe.web.service.expert.ExpertService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PriceResultComposite extends Composite {
	private Composite tableComposite;
	private TenderProjectEntity				tenderProjectEntity;

	private EvaluationStep evaluationStep;
	/** 当前步骤专家*/
	private Expert			CURRENT_EXPERT;

	private ProjectRuleService projectRuleService;
	private SupplierOpeningResultService supplierOpeningResultService;
	private SupplierService supplierService=new SupplierService();
	private ExpertService expertService;
	private ImageResolver imageResolver=new ImageResolver();
	private Composite composite_1;
	private Label messageLabe;
	private ELink applyReEvaluation_link;
	
	private ExpertEvaluationStepService	expertEvaluationStepService	= new ExpertEvaluationStepService();
	
	/**
	 * Create the composite.
	 */
	public PriceResultComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(PriceResultComposite.class);
		GridLayout gridLayout=new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);
		
		addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Releases whatever the image resolver holds once this composite is disposed,
				// since SWT widgets do not free such resources themselves.
				imageResolver.disposite();
				
			}
		});
		
		// Header row with two columns: the wrapping message label takes the spare width and the
		// link keeps its natural size on the right.
		composite_1 = new Composite(this, SWT.NONE);
		composite_1.setBackgroundMode(SWT.INHERIT_FORCE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);
		
		this.messageLabe = new Label(composite_1, SWT.WRAP );
		messageLabe.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		messageLabe.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		messageLabe.setForeground(ColorConstants.NOTE_TIPS_COLOR);
		
		 applyReEvaluation_link = new ELink(composite_1, SWT.NONE );
		 applyReEvaluation_link.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		 applyReEvaluation_link.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/hand.png"));
		 applyReEvaluation_link.setText(Messages.Button_appllyForBack);
		 // Acts on mouse release. The action re-checks the link's enabled state itself, so a
		 // disabled link does nothing.
		 applyReEvaluation_link.addMouseListener(new MouseAdapter() {
			 @Override
			 public void mouseUp(MouseEvent e) {
				 applyReEvaluationAction();
			 }
		 });
		
		
		// Container for the score table, which refresh creates and fills.
		tableComposite = new Composite(this, SWT.NONE);
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		tableComposite.setLayout(gl_composite);
		tableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		
		
		expertService=new ExpertService();
		
		supplierOpeningResultService=new SupplierOpeningResultService();
	}

	/**
	 * 刷新评分规则和评分方式
	 * @param tenderProjectEntity
	 * @param tenderProjectRuleEntity
	 */
	public void refresh(TenderProjectEntity tenderProjectEntity, TenderProjectRuleEntity tenderProjectRuleEntity, EvaluationStep evaluationStep, String OPERATOR_USER_ID) {
		this.tenderProjectEntity=tenderProjectEntity;
		this.evaluationStep=evaluationStep;
		if(this.projectRuleService==null){
			projectRuleService=new ProjectRuleService();
		}
		// The rule passed in is replaced by the one stored for the project. If none is found, an
		// empty rule object is used further down, so the table never receives null.
		tenderProjectRuleEntity=projectRuleService.getProjectRule(tenderProjectEntity.getId());
		this.CURRENT_EXPERT=expertService.getEvaluationStepExpert(tenderProjectEntity.getId(), evaluationStep);
		
		applyReEvaluation_link.setText(MessageFormat.format(Messages.Button_appllyForBackFormat, evaluationStep.getStepName()));
		// Hidden by default. Only the completed-step branch below can show it again.
		applyReEvaluation_link.setVisible(false);
		
		if(tenderProjectRuleEntity==null){
			tenderProjectRuleEntity=new TenderProjectRuleEntity();
		}
		
		String supplierName=I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		
		StringBuilder msg=new StringBuilder();
		// Status "02" selects the completion tip, "01" the in-progress tip, and null or any other
		// value the not-started tip.
		if(evaluationStep.getStepStatus()!=null&&evaluationStep.getStepStatus().equals("02")){
			msg.append(MessageFormat.format(Messages.Tips_progressComplate, evaluationStep.getStepName()));
			// The link is shown only when the operator id passed in equals the id of
			// Constants.USER. A null operator id always hides it.
			if(OPERATOR_USER_ID != null && OPERATOR_USER_ID.equals(Constants.USER.getId())){
				applyReEvaluation_link.setVisible(true);
			}else{
				((GridData)applyReEvaluation_link.getLayoutData()).exclude=true;
				applyReEvaluation_link.setVisible(false);
			}
		}else{
			if(evaluationStep.getStepStatus()!=null&&evaluationStep.getStepStatus().equals("01")){
				msg.append(MessageFormat.format(Messages.Tips_progressIn, evaluationStep.getStepName()));
			}else{
				msg.append(MessageFormat.format(Messages.Tips_progressNotStart, evaluationStep.getStepName()) );
			}
		}
		msg.append("  ").append(Messages.Title_bidEvaluationRules).append(":");
			// For example, a finalist number of 3 gives the sort-and-filter rule text with 3 and
			// the supplier term. Zero or a negative number gives the no-filter text.
			if(evaluationStep.getFinalistNumber().intValue()>0){
			msg.append(MessageFormat.format(Messages.Tips_evaluationRule_sortNoFilter, evaluationStep.getFinalistNumber(), supplierName));
		}else{
			msg.append(MessageFormat.format(Messages.Tips_evaluationRule_noFilter,supplierName));
		}

		messageLabe.setText(msg.toString());
		
		// A new table is created inside tableComposite on this call and filled from the current
		// project, rule, expert, step and suppliers.
		PriceScoreResultTableComposite priceScoreResultTableComposite=new PriceScoreResultTableComposite(tableComposite, SWT.NONE);
		priceScoreResultTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		priceScoreResultTableComposite.refresh(tenderProjectEntity, tenderProjectRuleEntity, CURRENT_EXPERT, evaluationStep, getSupplierList());
		
		// Re-lays out so the changed label text and the new table get sizes.
		layout();
		
	}
	
	/**
	 * 获取供应商列表（包含开标结果数据）
	 * @return
	 */
	private List<Supplier> getSupplierList(){
		// Suppliers for this step. Each one is given an opening result below before the list is
		// handed to the table.
		List<Supplier> supplierList=supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		if(supplierList!=null&&supplierList.size()>0){
			// Opening results with bid opening status "01" are fetched once and shared by every
			// supplier in the loop.
			List<SupplierOpeningResult> supplierOpeningResultList=supplierOpeningResultService.getSupplierOpeningResultListByTenderIdAndBidOpeningStatus(tenderProjectEntity.getId(),"01");
			for (Supplier supplier : supplierList) {
				SupplierOpeningResult supplierOpeningResult=null;
				if(supplierOpeningResultList!=null&&supplierOpeningResultList.size()>0){
					// Linear search by supplier id. The first matching result is taken and the
					// rest are ignored.
					for (SupplierOpeningResult supplierOpeningResultTemp : supplierOpeningResultList) {
						if(ObjectUtils.equals(supplierOpeningResultTemp.getSupplierId(), supplier.getId())){
							supplierOpeningResult=supplierOpeningResultTemp;
							// Falls back to the bid price when no evaluation price is set. For
							// example, a bid price of 100000 with a null evaluation price is shown
							// as 100000. The fetched object itself is changed.
							if(supplierOpeningResult.getEvaluationPrice()==null){
								supplierOpeningResult.setEvaluationPrice(supplierOpeningResult.getBidPrice());
							}
							break;
						}
					}
				}
				
				// When no result matches, a placeholder with only the tender and supplier ids is
				// attached, so every supplier carries a non-null result.
				if(supplierOpeningResult==null){
					supplierOpeningResult=new SupplierOpeningResult();
					supplierOpeningResult.setTenderId(tenderProjectEntity.getId());
					supplierOpeningResult.setSupplierId(supplier.getId());
				}
				
				supplier.setSupplierOpeningResult(supplierOpeningResult);
			}
		}
		// A null list from the service becomes an empty list, so callers never get null.
		if(supplierList==null){
			supplierList=new ArrayList<Supplier>();
		}
		return supplierList;
	}
	
	/**申请重新评审*/
	private void applyReEvaluationAction() {
		if(applyReEvaluation_link.getEnabled()){
			// Looks up this expert's record for the step, using the project id, the step id and
			// the step expert's user id.
			ExpertEvaluationStep expertEvaluationStep = expertEvaluationStepService.getExpertEvaluationStep(tenderProjectEntity.getId(), evaluationStep.getId(), CURRENT_EXPERT.getUserId());
			// The dialog opens only when that record exists. Otherwise the click has no visible
			// effect.
			if(expertEvaluationStep != null){
				ApplyReEvaluationDialog applyReEvaluationDialog = new ApplyReEvaluationDialog(getShell(), evaluationStep, expertEvaluationStep);// 申请重新评分
				applyReEvaluationDialog.open();
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
