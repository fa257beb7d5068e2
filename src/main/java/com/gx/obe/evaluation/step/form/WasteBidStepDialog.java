/*
 * Dialog that hosts WasteBidProjectStepComposite to create or edit a waste-bid step for a tender
 * project. The project and the step are attached to the top container under the keys
 * "tenderProject" and "evaluationStep" before the composite is built, so they are already present
 * during its construction. The callback is handed on to the composite once, in init.
 */
package com.gx.obe.evaluation.step.form;

import com.gx.obe.evaluation.step.composite.WasteBidProjectStepComposite;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.CallBack;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * （WasteBid：废标）
 * @ClassName: WasteBidStepDialog
*/
public class WasteBidStepDialog extends EDialog {
	private TenderProjectEntity tenderProjectEntity;
	private EvaluationStep evaluationStep;
	private WasteBidProjectStepComposite wasteProjectStepComposite;
	private CallBack callBack;  // 回调对象
	
	public WasteBidStepDialog(Shell parentShell,
			TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep) {
		super(parentShell);
		LogUtils.logClass(WasteBidStepDialog.class);
		setTitle(Messages.Step_wasteBidding);
		
		this.tenderProjectEntity = tenderProjectEntity;
		this.evaluationStep = evaluationStep;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite topContainer = (Composite) super.createDialogArea(parent);
		// A light grey background that SWT.INHERIT_FORCE pushes down to every child, including the
		// hosted composite.
		topContainer.setBackground(SWTResourceManager.getColor(247, 247, 247));
		topContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		
		GridLayout gl_topContainer = new GridLayout(1,false);
		gl_topContainer.verticalSpacing = 0;
		gl_topContainer.horizontalSpacing = 0;
		gl_topContainer.marginHeight = 0;
		gl_topContainer.marginWidth = 0;
		topContainer.setLayout(gl_topContainer);
		
		// These keys are set before the composite below is constructed, so they are readable from
		// its parent while it is being built.
		topContainer.setData("tenderProject", tenderProjectEntity);
		topContainer.setData("evaluationStep", evaluationStep);
		wasteProjectStepComposite = new WasteBidProjectStepComposite(topContainer, SWT.NONE);
		wasteProjectStepComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		init();
		
		return topContainer;
	}
	
	/**
	 * Copies the callback only once, while the dialog area is being created, so setCallBack has to
	 * be called before the dialog opens or the composite gets null.
	 */
	private void init(){
		wasteProjectStepComposite.setCallBack(callBack);
	}
	
	/**
	 * Stores the callback only in this dialog; it reaches the composite through init.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels: 800 wide by 600 high.
		return new Point(800, 600);
	}
}
