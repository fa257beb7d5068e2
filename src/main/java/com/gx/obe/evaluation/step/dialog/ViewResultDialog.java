/*
 * Shows a closable, maximizable dialog with a tender project's bid opening and evaluation results.
 * The constructor stores the project, the two view values (kept as strings) and the expert's user
 * id. createDialogArea adds one child composite that fills the dialog. viewFinalResultAction then
 * attaches the four values to that child under string keys and builds the result composite inside
 * it.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.evaluation.step.composite.BidOpenAndEvaluationResultComposite;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * 查看当前评标流程结果
 *
 */
public class ViewResultDialog extends EDialog {

	private final TenderProjectEntity tenderProject;
	private final String viewOpenResult;
	private final String viewEvalResult;
	private final String expertSelfUserId;

	private Composite composite;
	
	public ViewResultDialog(Shell parentShell, TenderProjectEntity tenderProject, String viewOpenResult, String viewEvalResult, String expertSelfUserId) {
		super(parentShell);
		this.setTitle(Messages.Button_viewBidEvaluationResults);
		setOperator(SWT.CLOSE | SWT.MAX);
		this.tenderProject = tenderProject;
		this.viewOpenResult = viewOpenResult;
		this.viewEvalResult = viewEvalResult;
		this.expertSelfUserId = expertSelfUserId;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		
		this.composite = new Composite(container, SWT.NONE);
		// FillLayout makes the single result composite created later take all of this child's
		// space.
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		viewFinalResultAction();
		
		return container;
	}
	
	private void viewFinalResultAction() {
		// 设置展示组件数据
		composite.setData("tenderProject", tenderProject);
		composite.setData("expertSelfUserId", expertSelfUserId);
		composite.setData("viewOpenResult", viewOpenResult);
		composite.setData("viewEvalResult", viewEvalResult);
		// 创建并初始化
		new BidOpenAndEvaluationResultComposite(composite, SWT.NONE);
	}
	
	@Override
	protected Point getInitialSize() {
		// Opening size in pixels, larger than the multi-round price dialog because it hosts the
		// full results view.
		return new Point(900, 600);
	}

}
