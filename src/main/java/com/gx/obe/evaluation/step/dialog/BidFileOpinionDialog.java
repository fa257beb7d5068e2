/*
 * Shows a CompareEvaluationTableComposite in a maximizable, borderless-trimmed window sized to 80%
 * of the screen. The constructor stores the project, step, supplier list, factor tree, current
 * factor and two flags, and the flags choose the title. createDialogArea builds a zero-margin
 * grid, creates the table composite with the same flags and then runs init. init loads any list
 * that was passed as null from the services, keyed by project id and step, and hands everything to
 * the composite's refresh. Images from the dialog's ImageResolver are released when the dialog
 * area is disposed.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.evaluation.step.composite.CompareEvaluationTableComposite;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.Supplier;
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
 * 标书意见对话框
 */
public class BidFileOpinionDialog extends EDialog {
	/**
	 * Owned by this dialog and disposed by the dispose listener registered in createDialogArea.
	 */
	private ImageResolver imageResolver = new ImageResolver();
	/**
	 * Held only for callers through getCallBack and setCallBack.
	 */
	private CallBack callBack;
	private Composite container;
	private TenderProjectEntity tenderProjectEntity;
	private SupplierService supplierService = new SupplierService();
	private EvaluationFactorService evaluationFactorService = new EvaluationFactorService();
	/**
	 * Passed to the table composite and used together with ediFlag to pick the title.
	 */
	private boolean isViewSupplierOpinion;
	/**
	 * May arrive null, in which case init loads it from SupplierService.
	 */
	private List<Supplier> supplierList;
	/**
	 * May arrive null, in which case init loads it from EvaluationFactorService.
	 */
	private List<EvaluationFactor> evaluationFactorTreeList;
	private EvaluationFactor curEvaluationFactor;
	private EvaluationStep evaluationStep;
	private boolean ediFlag;
	private CompareEvaluationTableComposite compareEvaluationTableComposite;

	/**
	 * supplierList and evaluationFactorTreeList may be null; tenderProjectEntity must not be,
	 * because init reads its id whenever a list has to be loaded.
	 */
	public BidFileOpinionDialog(Shell parentShell, TenderProjectEntity tenderProjectEntity,
			EvaluationStep evaluationStep, List<Supplier> supplierList, List<EvaluationFactor> evaluationFactorTreeList,
			EvaluationFactor curEvaluationFactor, boolean isViewSupplierOpinion, boolean ediFlag) {
		super(parentShell);
		LogUtils.logClass(BidFileOpinionDialog.class);
		setShellTrim();
		setShellStyle(SWT.NONE);
		this.supplierList = supplierList;
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationFactorTreeList = evaluationFactorTreeList;
		this.curEvaluationFactor = curEvaluationFactor;
		this.isViewSupplierOpinion = isViewSupplierOpinion;
		this.evaluationStep = evaluationStep;
		this.ediFlag = ediFlag;
		// createDialogArea calls setOperator again with SWT.CLOSE | SWT.MAX once the area is
		// built.
		setOperator(SWT.MAX);
		// Three titles: opinion view with edit gives the edit bid-file-comments title, opinion
		// view without edit gives the view title, and any non-opinion view gives the bid-response
		// title whatever ediFlag is.
		if (isViewSupplierOpinion)
			if (ediFlag)
				setTitle(MessageFormat.format(Messages.Title_edit, Messages.BidFileComments));
			else
				setTitle(MessageFormat.format(Messages.Title_view, Messages.BidFileComments));
		else
			setTitle(MessageFormat.format(Messages.Title_view, Messages.Title_bidResponse));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite top = (Composite) super.createDialogArea(parent);
		// Disposing the top area releases the resolver's images with it.
		top.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				imageResolver.disposite();
			}
		});
		// Zero spacing and margins so the container reaches the edges of the dialog area.
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		top.setLayout(gl_container);
		container = new Composite(top, SWT.NONE);
		GridData gd_container = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		container.setLayoutData(gd_container);

		GridLayout gl_contianer = new GridLayout(1, false);
		gl_contianer.verticalSpacing = 0;
		gl_contianer.horizontalSpacing = 0;
		gl_contianer.marginHeight = 0;
		gl_contianer.marginWidth = 0;
		container.setLayout(gl_contianer);
		setOperator(SWT.CLOSE | SWT.MAX);
		// The composite must exist before init, which calls refresh on it.
		compareEvaluationTableComposite = new CompareEvaluationTableComposite(container, SWT.NONE, isViewSupplierOpinion,
				ediFlag);
		compareEvaluationTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		init();
		// The inner container is returned, not the top composite from the superclass.
		return container;
	}

	/**
	 * For example, a caller that passes the supplier list but null for the factor tree triggers
	 * only the factor service call; the given list is used as is.
	 */
	private void init() {
		if (supplierList == null) {
			supplierList = supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		}
		if (evaluationFactorTreeList == null) {
			evaluationFactorTreeList = evaluationFactorService
					.getEvaluationStepFactorTreeList(tenderProjectEntity.getId(), evaluationStep);
		}
		compareEvaluationTableComposite.refresh(tenderProjectEntity, supplierList, evaluationFactorTreeList,
				curEvaluationFactor);
	}

	public CallBack getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Point getInitialSize() {
		ScreenUtils util = new ScreenUtils();
		// The int cast truncates, so a 1920×1080 screen gives 1536×864.
		return new Point((int) (util.getScreenWight() * 0.8), (int) (util.getScreenHight() * 0.8));
	}
}
