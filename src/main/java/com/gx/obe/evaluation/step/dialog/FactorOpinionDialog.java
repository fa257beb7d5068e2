/*
 * A maximizable viewer that wraps FactorEvaluationOpinionComposite for one tender project,
 * evaluation step and user. The constructor only stores its arguments. createDialogArea builds the
 * composite and then calls init. init loads the supplier list and the factor tree through the
 * services when the caller passed null for them, and then hands everything to the composite's
 * refresh. An ImageResolver is kept for the dialog's lifetime and released when the dialog area is
 * disposed.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.evaluation.step.composite.FactorEvaluationOpinionComposite;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.auth.AuthUser;
import com.gx.obe.web.entity.evaluation.EvaluationFactor;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.evaluation.EvaluationFactorService;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.ImageResolver;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 *factor意见
 */
public class FactorOpinionDialog extends EDialog {
	
	/**
	 * Released by the dispose listener registered in createDialogArea.
	 */
	private  ImageResolver imageResolver = new ImageResolver();
	private  CallBack callBack; // 回调
	private  Composite container;
	private  TenderProjectEntity tenderProjectEntity;
	/**
	 * Used only in init, and only when the caller passed a null supplier list.
	 */
	private  SupplierService supplierService = new SupplierService();
	/**
	 * Used only in init, and only when the caller passed a null factor tree list.
	 */
	private  EvaluationFactorService evaluationFactorService= new EvaluationFactorService();
	private  List<Supplier> supplierList;
	private List<EvaluationFactor> evaluationFactorTreeList;
	private EvaluationFactor curEvaluationFactor;
	private EvaluationStep evaluationStep;
	private AuthUser curUser;
	private FactorEvaluationOpinionComposite factorEvaluationOpinionComposite;
	
	/**
	 * supplierList and evaluationFactorTreeList may be null, in which case init loads them.
	 * curUser must not be null, because init always calls curUser.getId().
	 */
	public FactorOpinionDialog(Shell parentShell,TenderProjectEntity tenderProjectEntity,EvaluationStep evaluationStep,AuthUser curUser,
			  List<Supplier> supplierList, List<EvaluationFactor> evaluationFactorTreeList,EvaluationFactor curEvaluationFactor) {
		super(parentShell);
		LogUtils.logClass(FactorOpinionDialog.class);
		setShellTrim();
		setShellStyle(SWT.NONE);
		this.supplierList = supplierList;
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationFactorTreeList = evaluationFactorTreeList;
		this.curEvaluationFactor = curEvaluationFactor;
		this.curUser = curUser;
		this.evaluationStep = evaluationStep;
		setOperator(SWT.MAX);
		setTitle(MessageFormat.format(Messages.Title_view,Messages.Button_factorOpinion));
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		// Ties the release of the images to the disposal of the dialog area, so they live exactly
		// as long as the widgets that may show them.
		topContainer.addDisposeListener(new DisposeListener() {		
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});
		GridLayout gl_topContainer = new GridLayout(1, false);
		gl_topContainer.verticalSpacing = 0;
		gl_topContainer.horizontalSpacing = 0;
		gl_topContainer.marginHeight = 0;
		gl_topContainer.marginWidth = 0;
		topContainer.setLayout(gl_topContainer);
		
		container = new Composite(topContainer, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		container.setLayout(gl_container);
		// Called again here with SWT.CLOSE added to the SWT.MAX set in the constructor.
		setOperator(SWT.MAX | SWT.CLOSE);
		factorEvaluationOpinionComposite = new FactorEvaluationOpinionComposite(container, SWT.NONE);
		factorEvaluationOpinionComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Runs after the composite is created, because init ends by calling its refresh.
		init();
		return container;
	}
	
	private  void init(){
		// Lazy loading keyed on the project id and the step. A list supplied by the caller is used
		// as is, even when it is empty.
		if(supplierList==null){
			supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(),evaluationStep);
		}
		if(evaluationFactorTreeList==null){
			evaluationFactorTreeList = evaluationFactorService.getEvaluationStepFactorTreeList(tenderProjectEntity.getId(),evaluationStep);
		}
		// Only the user's id is passed on, not the AuthUser itself.
		factorEvaluationOpinionComposite.refresh(tenderProjectEntity,evaluationStep,curUser.getId(),supplierList,evaluationFactorTreeList,curEvaluationFactor);
	}
	
	public CallBack getCallBack() {
		return callBack;
	}
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	protected Point getInitialSize() {
		ScreenUtils util = new ScreenUtils();
		// Sized to 80% of the screen in each direction, with the cast truncating the result. For
		// example, 1920x1080 gives 1536x864.
		return new Point((int)(util.getScreenWight()*0.8),(int)(util.getScreenHight()*0.8));
	}
	
}
