/*
 * A dialog hosting a BidBondComposite for one tender project, opened at a fixed 1200x700. The
 * project is attached to the dialog area under the key "tenderProject" before the composite is
 * created inside that area.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.evaluation.step.composite.BidBondComposite;
import com.gx.obe.web.entity.expert.Expert;
import com.gx.obe.web.entity.tender.TenderProjectEntity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ImportBidBondDialog extends EDialog {
	private  TenderProjectEntity tenderProject;
	private  Composite bidBondComposite;
	
	private  Composite container;
	private  Expert expert;
	
	public ImportBidBondDialog(Shell parentShell,TenderProjectEntity tenderProject) {
		super(parentShell);
		this.tenderProject = tenderProject;
		setTitle("保证金");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		container = (Composite) super.createDialogArea(parent);
		// Set before init, so the key is already present when BidBondComposite is constructed
		// inside this container.
		container.setData("tenderProject", tenderProject);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.verticalSpacing = 0;
		container.setLayout(gl_container);
		init();
		return container;
	}
	
	private  void init(){
		// Built with null as its second argument and placed to fill all the space in the grid.
		bidBondComposite = new BidBondComposite(container,null,SWT.NONE);
		bidBondComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}
	
	protected Point getInitialSize() {
		// A fixed size that does not depend on the screen.
		return new Point(1200,700);
	}
	
}
