/*
 * Shows the business-license fields of a Struct as read-only labels and lets the user set one
 * editable flag, whether the company is an in-area enterprise, through a pair of radio buttons.
 * The constructor builds a two-column grid of title and value label rows. refresh copies the
 * license from the given Struct into those labels and sets the radios and a status label. setEdit
 * enables or disables only the radios, and refreshEditData writes the radio choice back into the
 * license and the Struct. refresh must run first, because it sets the struct and businessLicense
 * fields that refreshEditData and getTopName dereference.
 */
package com.gx.obe.evaluation.step.composite.struct;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.vo.BusinessLicense;
import com.gx.obe.evaluation.step.inter.IStruct;
import com.gx.obe.util.utils.DateUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Struct;
import com.gx.obe.web.service.AreaSupplierService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.utils.WidgetUtils;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class BusinessLicenseComposite extends Composite implements IStruct {
	
	/**
	 * Value labels filled by refresh; each sits in the right-hand column beside its title label.
	 */
	private Label registerNumberLabel;
	private Label companyNameLabel;
	private Label companyAddressLabel;
	private Label legalRepresentativeLabel;
	
	private Label registerCapitalLabel;
	private Label registerInstitutionLabel;
	private Label businessScopeLabel;
	private Label busnissTermLabel;
	private Label establishDateLabel;
	
	/**
	 * Holds the yes/no radio buttons and the lookup status label; setEdit and the radio helpers
	 * search its children.
	 */
	private Composite isInAreaEnterprisesComposite;
	private Label isInAreaEnterprisesLabel;
	/**
	 * License and Struct last passed to refresh; both are null until then, so refreshEditData and
	 * getTopName throw NullPointerException if called earlier.
	 */
	private BusinessLicense businessLicense;
	/**
	 * Created lazily on the first refresh and reused by later calls.
	 */
	private AreaSupplierService areaSupplierService;
	private Struct struct;
	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public BusinessLicenseComposite(Composite parent, int style) {
		super(parent, style);
		// Two columns: every title label is followed by its value label, so adding a row means
		// adding both widgets in this order.
		setLayout(new GridLayout(2, false));
		
		Label registerNumberTitleLabel = new Label(this, SWT.WRAP);
		registerNumberTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		// Titles are right-aligned and top-aligned so they line up with the first line of a
		// wrapped value.
		registerNumberTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		registerNumberTitleLabel.setText("统一社会信用代码：");
		
		registerNumberLabel = new Label(this, SWT.WRAP);
		// Value labels take the spare width and use SWT.WRAP, so long text such as the business
		// scope wraps instead of widening the window.
		registerNumberLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label companyNameTitleLabel = new Label(this, SWT.NONE);
		companyNameTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		companyNameTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		companyNameTitleLabel.setText("公司名称：");
		
		companyNameLabel = new Label(this, SWT.WRAP);
		companyNameLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label companyAddressTitleLabel = new Label(this, SWT.NONE);
		companyAddressTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		companyAddressTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		companyAddressTitleLabel.setText("住所：");
		
		companyAddressLabel = new Label(this, SWT.WRAP);
		companyAddressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label legalRepresentativeTitleLabel = new Label(this, SWT.NONE);
		legalRepresentativeTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		legalRepresentativeTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		legalRepresentativeTitleLabel.setText("法定代表人：");
		
		legalRepresentativeLabel = new Label(this, SWT.WRAP);
		legalRepresentativeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label registerCapitalTitleLabel = new Label(this, SWT.NONE);
		registerCapitalTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		registerCapitalTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		registerCapitalTitleLabel.setText("注册资本（万元）：");
		
		registerCapitalLabel = new Label(this, SWT.WRAP);
		registerCapitalLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		
		Label establishDateTitleLabel = new Label(this, SWT.NONE);
		establishDateTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		establishDateTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		establishDateTitleLabel.setText("成立日期：");
		
		establishDateLabel = new Label(this, SWT.WRAP);
		establishDateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label busnissTermTitleLabel = new Label(this, SWT.NONE);
		busnissTermTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		busnissTermTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		busnissTermTitleLabel.setText("营业期限：");
		
		busnissTermLabel = new Label(this, SWT.WRAP);
		busnissTermLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label registerInstitutionTitleLabel = new Label(this, SWT.NONE);
		registerInstitutionTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		registerInstitutionTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		registerInstitutionTitleLabel.setText("登记机关：");
		
		registerInstitutionLabel = new Label(this, SWT.WRAP);
		registerInstitutionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label businessScopeTitleLabel = new Label(this, SWT.NONE);
		businessScopeTitleLabel.setForeground(ColorConstants.FONT_BLACK_COLOR);
		businessScopeTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		businessScopeTitleLabel.setText("经营范围：");
		
		businessScopeLabel = new Label(this, SWT.WRAP);
		businessScopeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		
		Label isInAreaEnterprisesTitleLabel = new Label(this, SWT.NONE);
		isInAreaEnterprisesTitleLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		isInAreaEnterprisesTitleLabel.setText("是否区内企业：");
		
		isInAreaEnterprisesComposite = new Composite(this, SWT.NONE);
		// Three columns hold the yes button, the no button and the status label; zero margins keep
		// this row flush with the other value labels.
		GridLayout gl_composite = new GridLayout(3, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		isInAreaEnterprisesComposite.setLayout(gl_composite);
		isInAreaEnterprisesComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Button yesButton = new Button(isInAreaEnterprisesComposite, SWT.RADIO);
		yesButton.setText("是");
		// The data key and the strings true and false are what refresh and refreshEditData pass to
		// WidgetUtils to find the matching radio, so changing them here requires changing both
		// methods.
		yesButton.setData("isInAreaEnterprises", "true");
		
		Button noButton = new Button(isInAreaEnterprisesComposite, SWT.RADIO);
		noButton.setText("否");
		noButton.setData("isInAreaEnterprises", "false");
		
		// Filled by refresh from the area supplier lookup, independent of which radio is checked.
		isInAreaEnterprisesLabel = new Label(isInAreaEnterprisesComposite, SWT.NONE);
	}

	/**
	 * Empty override, so SWT's subclass check does nothing for this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	@Override
	public void refresh(Struct struct) {
		this.struct = struct;
		this.businessLicense = struct.getBusinessLicense();
		
		// Each value is passed through ObjectUtils.getObjString before setText.
		registerNumberLabel.setText(ObjectUtils.getObjString(businessLicense.getRegisterNumber()));
		companyNameLabel.setText(ObjectUtils.getObjString(businessLicense.getCompanyName()));
		companyAddressLabel.setText(ObjectUtils.getObjString(businessLicense.getCompanyAddress()));
		legalRepresentativeLabel.setText(ObjectUtils.getObjString(businessLicense.getLegalRepresentative()));
		
		// Dates are formatted with the Chinese year-month-day pattern.
		establishDateLabel.setText(ObjectUtils.getObjString(DateUtils.getFormat(businessLicense.getEstablishDate(), "yyyy年MM月dd日")));
		String busnissTermStartDate = DateUtils.getFormat(businessLicense.getBusnissTermStartDate(), "yyyy年MM月dd日");
		String busnissTermEndDate = DateUtils.getFormat(businessLicense.getBusnissTermEndDate(), "yyyy年MM月dd日");
		// The term is shown only when both ends format to non-empty text, for example start S and
		// end E give S至E; otherwise setText is skipped and the label keeps whatever text it held
		// before.
		if(StringUtils.isNotEmpty(busnissTermStartDate) && StringUtils.isNotEmpty(busnissTermEndDate)){
			busnissTermLabel.setText(busnissTermStartDate + "至" + busnissTermEndDate);
		}
		
		registerCapitalLabel.setText(ObjectUtils.getObjString(businessLicense.getRegisterCapital()));
		
		registerInstitutionLabel.setText(ObjectUtils.getObjString(businessLicense.getRegisterInstitution()));
		businessScopeLabel.setText(ObjectUtils.getObjString(businessLicense.getBusinessScope()));
		
		// The stored flag selects the radio whose data value is true or false.
		WidgetUtils.setRadioChecked(isInAreaEnterprisesComposite, businessLicense.isInAreaEnterprises() ? "true" : "false", "isInAreaEnterprises");
		
		if(areaSupplierService == null){
			areaSupplierService = new AreaSupplierService();
		}
		// Looks up the company name with a null second argument; the result drives only the status
		// text, not the radio selection or the stored flag.
		boolean isInAreaEnterprises = areaSupplierService.hasSupplier(ObjectUtils.getObjString(businessLicense.getCompanyName()), null);
		if(isInAreaEnterprises){
			isInAreaEnterprisesLabel.setText("（在区内企业名单中）");
		} else {
			isInAreaEnterprisesLabel.setText("（不在区内企业名单中）");
		}
	}

	@Override
	public void setEdit(boolean isEdit) {
		// Only Button children are toggled; the status label is left as it is.
		for(Control control : isInAreaEnterprisesComposite.getChildren()){
			if(control instanceof Button){
				control.setEnabled(isEdit);
			}
		}
	}

	@Override
	public void refreshEditData() {
		// The flag becomes true only when the checked radio's value equals true, ignoring case;
		// any other value gives false.
		businessLicense.setInAreaEnterprises("true".equalsIgnoreCase(ObjectUtils.getObjString(WidgetUtils.getRadioVal(isInAreaEnterprisesComposite, "isInAreaEnterprises"))));
		
		// Stores the same license object back on the Struct saved by refresh.
		struct.setBusinessLicense(businessLicense);
	}

	@Override
	public String getTopName() {
		// Uses the company name as this page's heading text.
		return ObjectUtils.getObjString(businessLicense.getCompanyName());
	}

}
