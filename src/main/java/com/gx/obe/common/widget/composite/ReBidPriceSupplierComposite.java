/*
 * One supplier card in the re-quote progress view: a wrapping name on the left and a status label
 * on the right, inside a one-pixel frame. The frame is green once the supplier has quoted and in
 * the border line colour before that. setReBidPriceStatues sets the flag, text and colour together
 * and repaints, and the constructor calls it with false.
 */
package com.gx.obe.common.widget.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.web.entity.Supplier;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 再次报价进度中的一个供应商：名称和“已报价/等待报价”状态
 */
public class ReBidPriceSupplierComposite extends Composite {
	private final Label statusLabel;
	/**
	 * The paint listener reads this flag, so any change must be followed by redraw, as
	 * setReBidPriceStatues does.
	 */
	private boolean completed;

	public ReBidPriceSupplierComposite(Composite parent, Supplier supplier, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 6;
		layout.marginWidth = 10;
		setLayout(layout);
		setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		setBackgroundMode(SWT.INHERIT_DEFAULT);

		Label nameLabel = new Label(this, SWT.WRAP);
		GridData nameData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
		// A small width hint with grabbing fill lets long names wrap instead of pushing the status
		// label out of the card.
		nameData.widthHint = 100;
		nameLabel.setLayoutData(nameData);
		nameLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		nameLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		// A null supplier or a null name shows an empty name.
		nameLabel.setText(supplier == null || supplier.getSupplierName() == null ? "" : supplier.getSupplierName());

		statusLabel = new Label(this, SWT.RIGHT);
		statusLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		statusLabel.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle area = getClientArea();
				e.gc.setForeground(completed ? SWTResourceManager.getColor(40, 167, 69) : ColorConstants.BORDER_LINE_COLOR);
				e.gc.drawRectangle(0, 0, area.width - 1, area.height - 1);
			}
		});
		setReBidPriceStatues(false);
	}

	/**
	 * 设置是否已完成报价
	 */
	public void setReBidPriceStatues(boolean completed) {
		this.completed = completed;
		statusLabel.setText(completed ? "已报价" : "等待报价");
		statusLabel.setForeground(completed ? SWTResourceManager.getColor(40, 167, 69) : ColorConstants.NOTE_TIPS_COLOR);
		layout();
		redraw();
	}

	@Override
	protected void checkSubclass() {
	}
}
