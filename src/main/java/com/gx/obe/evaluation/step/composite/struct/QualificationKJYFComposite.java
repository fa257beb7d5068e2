/*
 * Displays one award qualification as a two-column form: a read-only award-name combo, labels for
 * project name, certificate number, year, level, winner and issuing authority, and a full-width
 * roster hint. The combo's choices depend on the struct type. refresh fills the labels, loads
 * those choices, selects the saved name, looks up the supplier and starts the first roster check.
 * That check, which also runs on each combo selection, queries AwardCertificateService on a
 * background MyRunnable. It then updates the hint through synchronous UI-thread calls. refresh
 * must precede refreshEditData and getTopName, which use the stored Struct and Qualification.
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

public class QualificationKJYFComposite extends Composite implements IStruct{
	private Label certificateNumberLabel;
	private Label issueAuthorityLabel;
	private Label issueDateLabel;
	private Label awardProjectNameLabel;
	private Label companyNameLabel;
	private Qualification qualification;
	private Combo certificateNameCombo;
	private Label awardLevelLabel;
	private CLabel isRosterAmongLabel;
	private Struct struct;
	private Supplier curSupplier;
	/**
	 * Created with the widget, while awardCertificateService below is created on first use in
	 * certificateNameSelectionAction.
	 */
	private SupplierService supplierService=new SupplierService();
	private AwardCertificateService awardCertificateService;
	
	public QualificationKJYFComposite(Composite parent, int style) {
		super(parent, style);		
		setLayout(new GridLayout(2, false));
		
		Label label = new Label(this, SWT.NONE);
		label.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label.setText("奖项名称：");
		
		// Because the combo is READ_ONLY, getText returns either an item from getComboContent or
		// empty text.
		certificateNameCombo = new Combo(this, SWT.READ_ONLY);
		certificateNameCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				certificateNameSelectionAction();
			}
		});
		GridData gd_certificateNameCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_certificateNameCombo.widthHint = 200;
		certificateNameCombo.setLayoutData(gd_certificateNameCombo);
		
		Label label_4 = new Label(this, SWT.NONE);
		label_4.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label_4.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_4.setText("获奖项目名称：");
		
		awardProjectNameLabel = new Label(this, SWT.NONE);
		awardProjectNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label label_1 = new Label(this, SWT.NONE);
		label_1.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label_1.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_1.setText("证书编号：");
		
		certificateNumberLabel = new Label(this, SWT.NONE);
		certificateNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label label_3 = new Label(this, SWT.NONE);
		label_3.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label_3.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_3.setText("获奖年度：");
		
		issueDateLabel = new Label(this, SWT.NONE);
		issueDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label label_6 = new Label(this, SWT.NONE);
		label_6.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label_6.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		label_6.setText("获奖等级：");
		
		awardLevelLabel = new Label(this, SWT.NONE);
		awardLevelLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label label_5 = new Label(this, SWT.NONE);
		label_5.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label_5.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_5.setText("获奖者：");
		
		companyNameLabel = new Label(this, SWT.NONE);
		companyNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label label_2 = new Label(this, SWT.NONE);
		label_2.setForeground(ColorConstants.FONT_BLACK_COLOR);
		label_2.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		label_2.setText("发证机构：");
		
		issueAuthorityLabel = new Label(this, SWT.NONE);
		issueAuthorityLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// The hint spans both columns; each list check toggles its visibility and its GridData
		// exclude flag together.
		isRosterAmongLabel = new CLabel(this, SWT.NONE);
		isRosterAmongLabel.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/tips_small.png"));
		isRosterAmongLabel.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.BOLD));
		isRosterAmongLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));		
		isRosterAmongLabel.setToolTipText("名单是指示例单位收录的各奖项及区内企业名单；\r\n" + 
									"系统根据名单进行对比及给出提示，\r\n" + 
									"但最终仍需由专家根据投标文件的响应情况进行判断并作出结论。");

	}

	@Override
	public void refresh(Struct struct) {
		this.struct=struct;
		this.qualification =struct.getQualification();
		// Each value passes through ObjectUtils.getObjString before reaching the label, so raw
		// qualification fields are never set directly.
		awardLevelLabel.setText(ObjectUtils.getObjString(qualification.getAwardLevel()));
		awardProjectNameLabel.setText(ObjectUtils.getObjString(qualification.getAwardProjectName()));
		companyNameLabel.setText(ObjectUtils.getObjString(qualification.getCompanyName()));
		certificateNumberLabel.setText(ObjectUtils.getObjString(qualification.getCertificateNumber()));
		issueAuthorityLabel.setText(ObjectUtils.getObjString(qualification.getIssueAuthority()));
		issueDateLabel.setText(ObjectUtils.getObjString(qualification.getIssueDate()));
		
		
		// The item set comes from the struct type, so one composite class serves both award
		// structs.
		String[] comboContent= getComboContent(struct);
		for (int i = 0; i < comboContent.length; i++) {
			// Each item is added at index i and also stored as widget data under the key i as a
			// string, for example "0" for the first award.
			certificateNameCombo.add(comboContent[i],i);
			certificateNameCombo.setData(i+"", comboContent[i]);
		}
		// Selection happens after the items are added; with no items the combo stays empty and
		// getText returns empty text.
		WidgetUtils.setComboSelection(certificateNameCombo, ObjectUtils.getObjString(qualification.getCertificateName()));
		// curSupplier must be set before certificateNameSelectionAction, which reads the supplier
		// name.
		curSupplier = supplierService.getById(struct.getSupplierId());		
		certificateNameSelectionAction();		
	}
	
	/**
	 * Matches the struct type exactly: "EQ_Qualification_KJYF" yields two national-level awards,
	 * "EQ_Qualification_KJYF_SJ" yields one regional award, and any other type yields an empty
	 * array.
	 */
	private String[] getComboContent(Struct struct) {
		if (struct.getStructType().equals("EQ_Qualification_KJYF")) {
			return new String[] {"国家科学技术进步奖","中国电力科学技术奖"};
		}else if (struct.getStructType().equals("EQ_Qualification_KJYF_SJ")) {
			return new String[] {"内蒙古自治区科学技术奖"};
		}else {
			return new String[0];
		}	
	}

	/**
	 * <p>Description: 选择证书名称动作</p>
	 */
	private void certificateNameSelectionAction() {
		// Created before the task starts, because AwardCertificateListThread.run reads this field.
		if (awardCertificateService==null) {
			awardCertificateService=new AwardCertificateService();
		}
		// Read on the UI thread and captured as finals; the task's name is taken from getText in
		// the same call, so both hold the same title.
		final String strSupplierName=curSupplier.getSupplierName();
		final String strcertificateName=certificateNameCombo.getText();
		AwardCertificateListThread awardCertificateListThread=new AwardCertificateListThread(certificateNameCombo.getText(),new WebBoolearListener() {			
			@Override
			public void run(boolean ishasAwardCertificateList) {
				if (ishasAwardCertificateList) {
					// The supplier check runs on the worker thread, so only the widget changes
					// below block on the UI thread.
					final boolean hasSupplier = awardCertificateService.isHasSupplier(strSupplierName, strcertificateName);
					// Clearing exclude with setVisible lets the hint take back its grid row; the
					// later layout call applies it.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							((GridData)isRosterAmongLabel.getLayoutData()).exclude=false;
							isRosterAmongLabel.setVisible(true);
							// True gives a message that the company is on the list; false inserts
							// "未" to make it negative. The colour is green for on the list and a
							// fixed RGB colour otherwise.
							isRosterAmongLabel.setText("该企业"+(hasSupplier?"":"未")+"在示例单位收录的名单中");
							if (hasSupplier) {
								isRosterAmongLabel.setForeground(SWTResourceManager.getColor(SWT.COLOR_GREEN));
							}else {
								isRosterAmongLabel.setForeground(SWTResourceManager.getColor(250, 207, 0));
							}
						}
					});
				}else {
					// No list for this award name hides the hint and removes its row from the
					// layout.
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							((GridData)isRosterAmongLabel.getLayoutData()).exclude=true;
							isRosterAmongLabel.setVisible(false);
						}
					});
				}
				// Runs after both branches, because an exclude change takes effect only when the
				// parent is laid out again.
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
	 * An inner class that uses the outer instance's awardCertificateService and reports through
	 * the listener on its own thread.
	 */
	class AwardCertificateListThread extends MyRunnable{
		private WebBoolearListener listener;
		private String strCertificateName;
		
		public AwardCertificateListThread(String strCertificateName,WebBoolearListener listener) {
			this.listener = listener;
			this.strCertificateName=strCertificateName;
		}

		@Override
		public void run() {
			// A list with at least one entry gives true; an empty list gives false, which hides
			// the hint.
			boolean ishasAwardCertificateList = awardCertificateService.getAwardCertificateList(strCertificateName).size() > 0;
			listener.run(ishasAwardCertificateList);			
		}
	}	

	@Override
	@SuppressWarnings("restriction")
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void setEdit(boolean isEdit) {
		// Only the award name can be edited; the other fields are display-only labels.
		certificateNameCombo.setEnabled(isEdit);
	}

	@Override
	public void refreshEditData() {
		// Writes the selected award name into the qualification and puts it back on the struct;
		// this is the only field the composite saves.
		qualification.setCertificateName(certificateNameCombo.getText());
		struct.setQualification(qualification);
	}

	@Override
	public String getTopName() {
		// Taken from the qualification, so a new combo choice appears here only after
		// refreshEditData.
		return ObjectUtils.getObjString(qualification.getCertificateName());
	}
}
