/*
 * Loads the quotation sign-off view: the action notifies its listener, copies the tenderProject
 * data onto the listener's parent composite, then builds the composite there and hands it back to
 * the listener.
 */
package com.gx.obe.evaluation.step.action;

import com.gx.obe.action.bean.Action;
import com.gx.obe.action.listener.ActionListener;
import com.gx.obe.evaluation.step.composite.ViewBidPriceSingComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 报价签报
 */
public class LoadBidPriceSingAction extends Action {
	@Override
	public void run() {
		ActionListener listener = getListener();
		listener.onLoad(this);
		Composite parent = listener.getParentComposite();
		// Set before the composite is constructed, so the value is already on the parent when the
		// composite is created.
		parent.setData("tenderProject",this.getData("tenderProject"));
		ViewBidPriceSingComposite composite = new ViewBidPriceSingComposite(parent, SWT.NULL);  
		listener.loadComposite(this, composite);
	}
	
}
