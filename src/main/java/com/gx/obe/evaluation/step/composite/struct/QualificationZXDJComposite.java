/*
 * Shows a credit-grade qualification from a Struct as read-only labels, plus a read-only combo for
 * the grade, in a two-column grid. refresh loads the Struct's Qualification into the widgets,
 * setEdit controls whether the grade can be changed, and refreshEditData writes the selected grade
 * back into that Qualification and the Struct. refresh has to run before refreshEditData or
 * getTopName, because both read the fields it sets.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.vo.Qualification;
import com.gx.obe.evaluation.step.inter.IStruct;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Struct;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** 
* @ClassName: QualificationZXDJComposite 
* @Description: 资质荣誉_行业诚信等级
*/
public class QualificationZXDJComposite extends Composite implements IStruct {
	
	//控件
	private Label 					certificateNamelabel;
	private Combo 					awardLevelCombo;
	private Label 					companyNameLabel;
	private Label 					issueAuthorityLabel;
	private Label 					issueDateLabel;
	private Label 					periodValidityLabel;
	/**
	 * Loaded in refresh; refreshEditData changes only its award level.
	 */
	private Qualification    		qualification;
	private Struct					struct;//结构化实体
	

	/**
	 * Left empty so that SWT's subclass check does not reject this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Each row pairs a right-aligned title with a value widget; only the grade row uses a
	 * 100-pixel-wide combo in place of a label.
	 */
	public QualificationZXDJComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		
		Label certificateNameTitleLabel = new Label(this, SWT.NONE);
		certificateNameTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		certificateNameTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		certificateNameTitleLabel.setText("证书名称：");
		
		certificateNamelabel = new Label(this, SWT.NONE);
		certificateNamelabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label awardLevelTitleLabel = new Label(this, SWT.NONE);
		awardLevelTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		awardLevelTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		awardLevelTitleLabel.setText("证书等级：");
		
		awardLevelCombo = new Combo(this, SWT.READ_ONLY);
		GridData gd_combo = new GridData(SWT.LEFT, SWT.CENTER, false, false,1, 1);
		gd_combo.widthHint = 100;
		awardLevelCombo.setLayoutData(gd_combo);
		
		Label companyNameTitleLabel = new Label(this, SWT.NONE);
		companyNameTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		companyNameTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		companyNameTitleLabel.setText("企业名称：");
		
		companyNameLabel = new Label(this, SWT.NONE);
		companyNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label issueAuthorityTitleLabel = new Label(this, SWT.NONE);
		issueAuthorityTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		issueAuthorityTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		issueAuthorityTitleLabel.setText("颁发机构：");
		
		issueAuthorityLabel = new Label(this, SWT.NONE);
		issueAuthorityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label issueDateTitleLabel = new Label(this, SWT.NONE);
		issueDateTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		issueDateTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		issueDateTitleLabel.setText("发证日期：");
		
		issueDateLabel = new Label(this, SWT.NONE);
		issueDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label periodValidityTitleLabel = new Label(this, SWT.NONE);
		periodValidityTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		periodValidityTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		periodValidityTitleLabel.setText("有效期至：");
		
		periodValidityLabel = new Label(this, SWT.NONE);
		periodValidityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}
	
	/** 
	 * @param struct
	 * @see com.gx.obe.evaluation.step.inter.IStruct#refresh(com.gx.obe.web.entity.Struct)
	 */
	@Override
	public void refresh(Struct struct) {
		this.struct = struct;
		this.qualification = struct.getQualification();
		certificateNamelabel.setText(ObjectUtils.getObjString(qualification.getCertificateName()));
		// The three fixed grades are added at indexes 0 to 2 and stored under keys "0" to "2", so
		// key "1" holds "AA".
		String[] awardLevels = new String[] {"AAA","AA","A"};
		for (int i = 0; i < awardLevels.length; i++) {
			awardLevelCombo.add(awardLevels[i], i);
			awardLevelCombo.setData(i+"", awardLevels[i]);
		}
		// Selects the combo item equal to the stored award level.
		WidgetUtils.setComboSelection(awardLevelCombo, ObjectUtils.getObjString(qualification.getAwardLevel()));
		companyNameLabel.setText(ObjectUtils.getObjString(qualification.getCompanyName()));
		issueAuthorityLabel.setText(ObjectUtils.getObjString(qualification.getIssueAuthority()));
		issueDateLabel.setText(ObjectUtils.getObjString(qualification.getIssueDate()));
		// The expiry date is formatted as year, month and day with Chinese unit characters before
		// display, while the issue date above is shown without formatting.
		periodValidityLabel.setText(ObjectUtils.getObjString(DateUtils.getFormat(qualification.getPeriodValidity(),"yyyy年MM月dd日")));
	}

	/** 
	 * @param isEdit
	 * @see com.gx.obe.evaluation.step.inter.IStruct#setEdit(boolean)
	 */
	@Override
	public void setEdit(boolean isEdit) {
		// Only the grade combo responds to edit mode; the other values are plain labels.
		awardLevelCombo.setEnabled(isEdit);
	}

	/** 
	 * 
	 * @see com.gx.obe.evaluation.step.inter.IStruct#refreshEditData()
	 */
	@Override
	public void refreshEditData() {
		// The combo text is stored as it is, so a combo with nothing selected saves an empty
		// level.
		qualification.setAwardLevel(awardLevelCombo.getText());
		struct.setQualification(qualification);
	}	

	/**
	 * @return 
	 * @see com.gx.obe.evaluation.step.inter.IStruct#getTopName()
	 */
	@Override
	public String getTopName() {
		// Uses the certificate name, which this form never edits, so the title stays as it was
		// loaded.
		return ObjectUtils.getObjString(qualification.getCertificateName());
	}
	
	
}
