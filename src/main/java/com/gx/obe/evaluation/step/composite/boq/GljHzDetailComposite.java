/*
 * Hosts a single detail panel in a stacked area that fills this composite. Each refreshDetail
 * builds a new GljItemDetailComposite, loads it for the given project with the fixed argument
 * "ZC", and makes it the visible top of the stack.
 */
package com.gx.obe.evaluation.step.composite.boq;

import com.gx.obe.evaluation.step.inter.IDwgcDetail;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.web.entity.boq.ConstructProject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 工料机汇总
 * 
 * 
 */
public class GljHzDetailComposite extends Composite implements IDwgcDetail {

	private Composite composite;
	private StackLayout stackLayout;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public GljHzDetailComposite(Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(GljHzDetailComposite.class);
		stackLayout = new StackLayout();
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));
		composite.setLayout(stackLayout);

		init();
	}

	private void init() {
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void refreshDetail(ConstructProject unitConstructProject) {
		// A new panel is created on every call and placed in the stack over any built before.
		GljItemDetailComposite gljDetail = new GljItemDetailComposite(
				composite, SWT.NONE);

		gljDetail.refreshDetail(unitConstructProject, "ZC");

		stackLayout.topControl = gljDetail.getComposite();
		// layout() is needed for the stack to show the new top control.
		composite.layout();
	}

	@Override
	public Composite getComposite() {
		return this;
	}

}
