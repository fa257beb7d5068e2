/*
 * Shows one performance record from a Struct as a two-column form of captioned fields (purchasing
 * unit, partner, signing date, contract total, purchaser, phone), followed by one
 * PerDetailsComposite for each details group. refresh has to run before the other IStruct methods,
 * because they use the struct and performance it stores. setEdit passes the edit state on to the
 * detail panels, refreshEditData sets the stored performance back on the struct, and getTopName
 * returns the purchasing unit.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.vo.Performance;
import com.gx.obe.components.core.vo.PerformanceDetails;
import com.gx.obe.evaluation.step.inter.IStruct;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Struct;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 业绩布局
 */
public class PerformanceComposite extends Composite implements IStruct {
	private Label purchasingUnitLabel;
	private Label partnerLabel;
	private Label singningDateLabel;
	private Label singningTotalLabel;
	private Label purchaserLabel;
	private Label purchaserPhoneLabel;
	
	/**
	 * Set by refresh; setEdit, refreshEditData and getTopName read these, and composites holds the
	 * detail panels created by refresh.
	 */
	private Performance performance;
	private List<PerDetailsComposite> composites = new ArrayList<>();
	private Struct struct;
	
	public PerformanceComposite(Composite parent, int style) {
		super(parent, style);
		// Two columns: each right-aligned caption sits to the left of a value label that fills the
		// rest of the row.
		this.setLayout(new GridLayout(2, false));
		
		Label purchasingUnitTitle = new Label(this, SWT.NONE);
		purchasingUnitTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		purchasingUnitTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		purchasingUnitTitle.setText("采购单位：");
		// Value labels wrap, so long names grow the form taller instead of being cut off.
		purchasingUnitLabel = new Label(this, SWT.WRAP);
		purchasingUnitLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label partnerTitle = new Label(this, SWT.NONE);
		partnerTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		partnerTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		partnerTitle.setText("供货单位：");
		partnerLabel = new Label(this, SWT.WRAP);
		partnerLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label singningDateTitle = new Label(this, SWT.NONE);
		singningDateTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		singningDateTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		singningDateTitle.setText("签订日期：");
		singningDateLabel = new Label(this, SWT.WRAP);
		singningDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label singningTotalTitle = new Label(this, SWT.NONE);
		singningTotalTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		singningTotalTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		singningTotalTitle.setText("合同金额（万元）：");
		singningTotalLabel = new Label(this, SWT.WRAP);
		singningTotalLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label purchaserTitle = new Label(this, SWT.NONE);
		purchaserTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		purchaserTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		purchaserTitle.setText("买方业务代表：");
		purchaserLabel = new Label(this, SWT.WRAP);
		purchaserLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label purchaserPhoneTitle = new Label(this, SWT.NONE);
		purchaserPhoneTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		purchaserPhoneTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		purchaserPhoneTitle.setText("代表联系电话：");
		purchaserPhoneLabel = new Label(this, SWT.WRAP);
		purchaserPhoneLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
	}

	/**
	 * Stores the struct and its performance, fills the six value labels, then adds the detail
	 * panels under them.
	 */
	@Override
	public void refresh(Struct struct) {
		this.struct = struct;
		this.performance = struct.getPerformance();
		
		purchasingUnitLabel.setText(ObjectUtils.getObjString(performance.getPurchasingUnit()));
		partnerLabel.setText(ObjectUtils.getObjString(performance.getPartner()));
		// The signing date goes through DateUtils.getFormat with a year-month-day pattern that
		// uses Chinese unit characters.
		singningDateLabel.setText(ObjectUtils.getObjString(DateUtils.getFormat(performance.getSingningDate(), "yyyy年MM月dd日")));
		singningTotalLabel.setText(ObjectUtils.getObjString(performance.getSingningTotal()));
		purchaserLabel.setText(ObjectUtils.getObjString(performance.getPurchaser()));
		purchaserPhoneLabel.setText(ObjectUtils.getObjString(performance.getPurchaserPhone()));
		
		// One panel per PerformanceDetails, in list order; each spans both columns, has a fixed
		// 140-pixel height hint, and is recorded in composites so setEdit can reach it.
		for (PerformanceDetails performanceDetails : performance.getDetailsList()) {
			PerDetailsComposite composite = new PerDetailsComposite(this, SWT.NONE);
			GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gd_composite.heightHint = 140;
			composite.setLayoutData(gd_composite);
			composite.refresh(performanceDetails);
			
			composites.add(composite);
		}
	}
	
	/**
	 * Reaches only panels already in composites, so it has no effect before refresh.
	 */
	@Override
	public void setEdit(boolean isEdit) {
		for (PerDetailsComposite composite : composites) {
			composite.setEdit(isEdit);
		}
	}

	/**
	 * Sets back on the struct the same performance instance that refresh read from it and whose
	 * details groups were passed to the child panels.
	 */
	@Override
	public void refreshEditData() {
		struct.setPerformance(performance);
	}

	/**
	 * Uses the purchasing unit as this record's name.
	 */
	@Override
	public String getTopName() {
		return ObjectUtils.getObjString(performance.getPurchasingUnit());
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
