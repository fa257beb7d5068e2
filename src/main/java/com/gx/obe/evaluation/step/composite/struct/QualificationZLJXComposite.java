/*
 * Shows an award-type qualification from a Struct in a two-column form, with the award name picked
 * from a read-only combo whose choices depend on the struct type. refresh fills the labels and the
 * combo from the Struct's Qualification, loads the current supplier and runs the roster check;
 * every later combo selection runs the same check. The check runs the award-list lookup in
 * AwardCertificateListThread, and its listener then shows or hides a coloured roster hint on the
 * UI thread. refreshEditData copies the chosen name back into the Qualification, so refresh must
 * run before refreshEditData or getTopName.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.thread.MyRunnable;
import com.gx.obe.components.core.vo.Qualification;
import com.gx.obe.evaluation.step.inter.IStruct;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Struct;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.listener.WebBoolearListener;
import com.gx.obe.web.service.SupplierService;
import com.gx.obe.web.service.award.AwardCertificateService;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/** 
* @ClassName: QualificationZLJXComposite 
* @Description: 资质荣誉_品质卓越
*/
public class QualificationZLJXComposite extends Composite implements IStruct {
	
	private Label 					certificateNumberLabel;
	private Label 					issueAuthorityLabel;
	private Label 					issueDateLabel;
	private Label 					companyNameLabel;
	/**
	 * Set by refresh; refreshEditData writes the combo text into this same object and passes it
	 * back to struct.
	 */
	private Qualification    		qualification;			//实体
	private Combo 					certificateNameCombo;
	private CLabel 					isRosterAmongLabel;
	private Struct 					struct;
	
	/**
	 * Looked up by id in refresh; its name is what the roster check searches for.
	 */
	private Supplier 				curSupplier;//当前供应商
	private SupplierService    		supplierService 			= new SupplierService();//供应商服务
	/**
	 * Created lazily on the first roster check and then read by AwardCertificateListThread, which
	 * is only built after this field is set.
	 */
	private AwardCertificateService awardCertificateService;

	/**
	 * Left empty so that SWT's subclass check does not reject this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * Builds rows of right-aligned titles and value labels in a two-column grid; the roster hint
	 * at the end spans both columns.
	 */
	public QualificationZLJXComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridLayout(2, false));
		
		Label certificateNameTitleLabel = new Label(this, SWT.NONE);
		certificateNameTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		certificateNameTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		certificateNameTitleLabel.setText("奖项名称：");
		
		certificateNameCombo = new Combo(this, SWT.READ_ONLY);
		// Each user selection re-runs the roster check for the newly chosen award name.
		certificateNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				certificateNameSelectionAction();
			}
		});
		GridData gd_certificateNameCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_certificateNameCombo.widthHint = 200;
		certificateNameCombo.setLayoutData(gd_certificateNameCombo);
		
		Label certificateNumberTitleLabel = new Label(this, SWT.NONE);
		certificateNumberTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		certificateNumberTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		certificateNumberTitleLabel.setText("证书编号：");
		
		certificateNumberLabel = new Label(this, SWT.NONE);
		certificateNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label companyNameTitleLabel = new Label(this, SWT.NONE);
		companyNameTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		companyNameTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		companyNameTitleLabel.setText("企业名称：");
		
		companyNameLabel = new Label(this, SWT.NONE);
		companyNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label issueAuthorityTitleLabel = new Label(this, SWT.NONE);
		issueAuthorityTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		issueAuthorityTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		issueAuthorityTitleLabel.setText("发证单位：");
		
		issueAuthorityLabel = new Label(this, SWT.NONE);
		issueAuthorityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label issueDateTitleLabel = new Label(this, SWT.NONE);
		issueDateTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		issueDateTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		issueDateTitleLabel.setText("发证日期：");
		
		issueDateLabel = new Label(this, SWT.NONE);
		issueDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// The hint's GridData is switched between included and excluded by
		// certificateNameSelectionAction, so its layout data must stay a GridData.
		isRosterAmongLabel = new CLabel(this, SWT.NONE);
		isRosterAmongLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_small.png"));
		isRosterAmongLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
		isRosterAmongLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		isRosterAmongLabel.setToolTipText("名单是指内蒙电力物资部收录的各奖项及区内企业名单；\r\n" + 
				"系统根据名单进行对比及给出提示，\r\n" + 
				"但最终仍需由专家根据投标文件的响应情况进行判断并作出结论。");
	}
	
	/** 
	 * @param struct
	 * @see com.gx.obe.evaluation.step.inter.IStruct#refresh(com.gx.obe.web.entity.Struct)
	 */
	@Override
	public void refresh(Struct struct) {
		this.struct = struct;
		this.qualification = struct.getQualification();
		companyNameLabel.setText(ObjectUtils.getObjString(qualification.getCompanyName()));
		certificateNumberLabel.setText(ObjectUtils.getObjString(qualification.getCertificateNumber()));
		issueAuthorityLabel.setText(ObjectUtils.getObjString(qualification.getIssueAuthority()));
		issueDateLabel.setText(ObjectUtils.getObjString(qualification.getIssueDate()));
		// Items are added at index i and also stored under the string key of i; for
		// EQ_Qualification_ZLJX_SJ, key "1" holds the second name.
		String[] comboContent = getComboContent(struct);
		for (int i = 0; i < comboContent.length; i++) {
			certificateNameCombo.add(comboContent[i], i);
			certificateNameCombo.setData(i+"", comboContent[i]);
		}
		// Selects the entry matching the saved award name; for an unknown struct type the combo
		// has no entries to match.
		WidgetUtils.setComboSelection(certificateNameCombo, ObjectUtils.getObjString(qualification.getCertificateName()));
		
		// The supplier must be loaded before the check below, which reads its name.
		curSupplier = supplierService.getById(struct.getSupplierId());
		certificateNameSelectionAction();
	}

	/**
	 * Chooses the award names by exact match on the struct type; any other type yields an empty
	 * array.
	 */
	private String[] getComboContent(Struct struct) {
		if(struct.getStructType().equals("EQ_Qualification_ZLJX")) {
			return new String[] {"中国质量奖", "中国质量奖提名奖"}; 
		}
		if(struct.getStructType().equals("EQ_Qualification_ZLJX_SJ")) { 
			return new String[] {"内蒙古自治区主席质量奖", "内蒙古名牌产品"}; 
		}
		return new String[0]; 
	}

	private void certificateNameSelectionAction() {
		// Created on first use so the worker thread below has a service to query.
		if(awardCertificateService==null) { 
			awardCertificateService = new AwardCertificateService(); 
		}
		// The supplier and award names are captured now, so the background result belongs to this
		// selection even if the combo changes again.
		final String strSupplierName = curSupplier.getSupplierName();
		final String strCertificateName = certificateNameCombo.getText();
		// The listener receives whether any roster exists for this award; only when one does is
		// the supplier checked against it.
		AwardCertificateListThread awardCertificateListThread = new AwardCertificateListThread(strCertificateName, new WebBoolearListener() {
			@Override
			public void run(boolean ishasAwardCertificateList) {
				if(ishasAwardCertificateList) {
					boolean hasSupplier = awardCertificateService.isHasSupplier(strSupplierName, strCertificateName);
					// Display.syncExec runs these widget updates on the UI thread and waits for
					// them to finish.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							((GridData)isRosterAmongLabel.getLayoutData()).exclude = false;
							isRosterAmongLabel.setVisible(true);
							// Green means the supplier name was found in the roster for this
							// award; amber (250, 207, 0) means it was not.
							isRosterAmongLabel.setText("该企业"+(hasSupplier ? "" : "未")+"在内蒙电力物资部收录的名单中");
							if(hasSupplier) {
								isRosterAmongLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
							}else {
								isRosterAmongLabel.setForeground(SWTResourceManager.getColor(250, 207, 0));
							}
						}
					});
				}else {
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							((GridData)isRosterAmongLabel.getLayoutData()).exclude = true;//没有该奖项名单时，提示标签不参与布局
							isRosterAmongLabel.setVisible(false);
						}
					});
				}
				// Runs in both branches so that the parent lays out again and the changed exclude
				// flag takes effect.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						isRosterAmongLabel.getParent().layout();
					}
				});
			}
		});
		awardCertificateListThread.start();
	}
	/**
	 * Worker that asks the outer awardCertificateService for the list for one award name and
	 * reports true when the list has at least one entry.
	 */
	class AwardCertificateListThread extends MyRunnable{
		private WebBoolearListener listener;
		private String strCertificateName;
		public AwardCertificateListThread(String strCertificateName, WebBoolearListener listener) {
			this.listener = listener;
			this.strCertificateName = strCertificateName;
		}
		@Override
		public void run() {
			boolean ishasAwardCertificateList = awardCertificateService.getAwardCertificateList(strCertificateName).size()>0;
			this.listener.run(ishasAwardCertificateList);
		}
	}

	/** 
	 * @param isEdit
	 * @see com.gx.obe.evaluation.step.inter.IStruct#setEdit(boolean)
	 */
	@Override
	public void setEdit(boolean isEdit) {
		// Only the award-name combo responds to edit mode; the other values are display-only
		// labels.
		certificateNameCombo.setEnabled(isEdit);
	}

	/** 
	 * 
	 * @see com.gx.obe.evaluation.step.inter.IStruct#refreshEditData()
	 */
	@Override
	public void refreshEditData() {
		// Copies the visible combo text into the same Qualification that refresh loaded, then
		// stores it on the struct.
		qualification.setCertificateName(certificateNameCombo.getText());
		struct.setQualification(qualification);
	}	

	/**
	 * @return 
	 * @see com.gx.obe.evaluation.step.inter.IStruct#getTopName()
	 */
	@Override
	public String getTopName() {
		// Reads the name from the entity, so a new combo choice appears here only after
		// refreshEditData.
		return ObjectUtils.getObjString(qualification.getCertificateName());
	}
	
	
}
