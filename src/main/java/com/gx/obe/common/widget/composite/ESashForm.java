/*
 * A SashForm that differs from its base only by a background mode set in the constructor, so child
 * controls take this form's background.
 */
package com.gx.obe.common.widget.composite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * 分隔条取容器背景色的 SashForm
 */
public class ESashForm extends SashForm {

	public ESashForm(Composite parent, int style) {
		super(parent, style);
		// 分隔条继承本容器的背景色
		setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	@Override
	protected void checkSubclass() {
	}
}
