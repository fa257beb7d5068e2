/*
 * Shows one qualification certificate from a Struct as a read-only two-column form of captioned
 * fields: certificate name, number, company, issuing authority, issue date and validity date.
 * refresh stores the struct and its qualification and fills the labels; refreshEditData and
 * getTopName use what it stored, so it must be called first. setEdit does nothing, since the panel
 * has no editing controls.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.vo.Qualification;
import com.gx.obe.evaluation.step.inter.IStruct;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Struct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 资质布局
 */
public class QualificationComposite extends Composite implements IStruct {
	private Label certificateNameLabel;
	private Label certificateNumberLabel;
	private Label issueAuthorityLabel;
	private Label issueDateLabel;
	private Label companyNameLabel;
	private Label periodValidityLabel;
	
	/**
	 * Both are set by refresh and used by refreshEditData and getTopName.
	 */
	private Qualification qualification;
	private Struct struct;

	public QualificationComposite(Composite parent, int style) {
		super(parent, style);
		// Captions sit in the left column and values in the right; rows show in the order the
		// labels are created, not the order refresh fills them.
		this.setLayout(new GridLayout(2, false));
		
		Label certificateNameTitle = new Label(this, SWT.NONE);
		certificateNameTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		certificateNameTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		certificateNameTitle.setText("证书名称：");
		// Unlike the performance form, these value labels do not wrap.
		certificateNameLabel = new Label(this, SWT.NONE);
		certificateNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label certificateNumberTitle = new Label(this, SWT.NONE);
		certificateNumberTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		certificateNumberTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		certificateNumberTitle.setText("证书编号：");
		certificateNumberLabel = new Label(this, SWT.NONE);
		certificateNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label companyNameTitle = new Label(this, SWT.NONE);
		companyNameTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		companyNameTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		companyNameTitle.setText("单位名称：");
		companyNameLabel = new Label(this, SWT.NONE);
		companyNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label issueAuthorityTitle = new Label(this, SWT.NONE);
		issueAuthorityTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		issueAuthorityTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		issueAuthorityTitle.setText("发证机关：");
		issueAuthorityLabel = new Label(this, SWT.NONE);
		issueAuthorityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label issueDateTitle = new Label(this, SWT.NONE);
		issueDateTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		issueDateTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		issueDateTitle.setText("发证日期：");
		issueDateLabel = new Label(this, SWT.NONE);
		issueDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label periodValidityTitle = new Label(this, SWT.NONE);
		periodValidityTitle.setForeground(ColorConstants.FONT_BLACK_COLOR);
		periodValidityTitle.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		periodValidityTitle.setText("有效期至：");
		periodValidityLabel = new Label(this, SWT.NONE);
		periodValidityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

	}

	/**
	 * Stores the struct and qualification, then writes each field into its label.
	 */
	@Override
	public void refresh(Struct struct) {
		this.struct = struct;
		this.qualification = struct.getQualification();
		
		certificateNameLabel.setText(ObjectUtils.getObjString(qualification.getCertificateName()));
		companyNameLabel.setText(ObjectUtils.getObjString(qualification.getCompanyName()));
		certificateNumberLabel.setText(ObjectUtils.getObjString(qualification.getCertificateNumber()));
		issueAuthorityLabel.setText(ObjectUtils.getObjString(qualification.getIssueAuthority()));
		// The issue date is passed to getObjString directly, while the validity date below first
		// goes through DateUtils.getFormat with the year-month-day pattern.
		issueDateLabel.setText(ObjectUtils.getObjString(qualification.getIssueDate()));
		
		periodValidityLabel.setText(ObjectUtils.getObjString(DateUtils.getFormat(qualification.getPeriodValidity(), "yyyy年MM月dd日")));
	}
	
	/**
	 * No controls here depend on the edit state, so this is left empty.
	 */
	@Override
	public void setEdit(boolean isEdit) {
		
	}

	/**
	 * Sets back on the struct the qualification instance that refresh read from it.
	 */
	@Override
	public void refreshEditData() {
		struct.setQualification(qualification);
	}
	
	/**
	 * Uses the certificate name as this record's name.
	 */
	@Override
	public String getTopName() {
		return ObjectUtils.getObjString(qualification.getCertificateName());
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

}
