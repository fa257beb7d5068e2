/*
 * Builds a dialog that looks up and shows the court enforcement record of one supplier, as a table
 * of twelve label and value cells above a scrollable grid. The constructor only stores the
 * supplier and the caller's list of credit entities. When the dialog area is built,
 * createDialogArea first creates every cell and then calls init. init fetches the record over HTTP
 * with Gson parsing and then copies the first returned record into the value labels. This order
 * matters, because the labels must exist before they are filled. The dialog is sized to the full
 * screen reported by ScreenUtils.
 */
package com.gx.obe.evaluation.step.dialog;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.entity.CreditChinaData;
import com.gx.obe.evaluation.step.entity.SupplierCreditEntity;
import com.gx.obe.http.HttpUtil;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.Supplier;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 失信被执行人查询详情
 * @className CreditChinaDetailDialog
 * @packageName com.gx.obe.evaluation.step.dialog
 */
public class CreditChinaDetailDialog extends EDialog{
	/**
	 * Its supplier name is compared with each credit entity's name to decide which credit codes
	 * are queried.
	 */
	private Supplier supplier;
	/**
	 * Scrollable grid placed under the detail table; it is created and configured at the end of
	 * createDialogArea.
	 */
	private Grid supplier_gird;
	private GridColumn gridColumn;
	private GridColumn gridColumn1;
	private GridColumn gridColumn2;
	private GridColumn gridColumn3;
	/**
	 * Caller's list, stored by reference. When it is null or empty, no request is sent and every
	 * value label keeps empty text.
	 */
	private List<SupplierCreditEntity> supplierCreditEntityList;
	/**
	 * Holds the list parsed from the most recent successful response. If several entities match
	 * the supplier name, each success overwrites it, so the last match wins. A failed request
	 * leaves the earlier list in place.
	 */
	private List<CreditChinaData> supplierCreditChinaList;
	/**
	 * Each value label below gets its text from the matching getter of the first parsed record in
	 * constructDetailData.
	 */
	private Label nameValue;
	private Label orgCodeValue;
	private Label courtValue;
	private Label provinceValue;
	private Label documentNoValue;
	private Label filingTimeValue;
	private Label caseNoValue;
	private Label judgmentValue;
	private Label executeBasisUnitValue;
	private Label executeStatusValue;
	private Label dishonestActValue;
	private Label publicDateValue;
	/**
	 * The credit code is appended directly after this prefix (setting creditChinaDetailUrl), so it
	 * must keep ending with the creditNo parameter and its equals sign.
	 */
	private final String URL = PropertiesUtils.getProperty("creditChinaDetailUrl", "https://credit-service.example/jndzzb/creditChinaController.do?getZhixingDetail&creditNo=");
    /**
     * 构造
     * @param parentShell
     * @param supplier
     * @param upplierCreditEntityList
     */
    public CreditChinaDetailDialog(Shell parentShell,Supplier supplier,List<SupplierCreditEntity> upplierCreditEntityList) {
        // The parent shell is handed to EDialog first; the title and fields are set after it.
        super(parentShell);
        setTitle("失信执行人查询详情");
        this.supplier = supplier;
        this.supplierCreditEntityList = upplierCreditEntityList;
    }

	@Override
	protected Control createDialogArea(Composite parent) {
		// The container comes from EDialog; the detail table and the grid are both added to it.
		final Composite container = (Composite) super.createDialogArea(parent);
		
		// One column with zero spacing and margins, so the detail table and the grid stack edge to
		// edge from top to bottom.
		GridLayout layout_container = new GridLayout(1, false);
		layout_container.verticalSpacing = 0;
		layout_container.horizontalSpacing = 0;
		layout_container.marginHeight = 0;
		layout_container.marginWidth = 0;
		container.setLayout(layout_container);
		
		// Two columns, so each row is a label cell followed by its value cell. The grey 220
		// background, one-pixel margins and one-pixel spacing let the grey show between the
		// lighter cells, which draws thin lines around them.
		Composite tenderProjectComposite = new Composite(container, SWT.NONE);
		tenderProjectComposite.setBackground(SWTResourceManager.getColor(220, 220, 220));
		tenderProjectComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout tenderProjectCompositeLayout = new GridLayout(2, false);
		tenderProjectCompositeLayout.marginHeight = 1;
		tenderProjectCompositeLayout.horizontalSpacing = 1;
		tenderProjectCompositeLayout.verticalSpacing = 1;
		tenderProjectCompositeLayout.marginWidth = 1;
		tenderProjectComposite.setLayout(tenderProjectCompositeLayout);

		//企业名称
		Composite nameLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		// Label cells are grey 240, do not grab horizontal space and use widthHint 100. GridLayout
		// gives a column the widest preferred width of its cells, so the largest hint in this
		// column (180, further down) sets the width of every label cell.
		nameLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData nameLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		nameLabelCompositeData.widthHint = 100;
		nameLabelComposite.setLayoutData(nameLabelCompositeData);
		nameLabelComposite.setLayout(new GridLayout(1,false));
			
		Label nameLabel = new Label(nameLabelComposite,SWT.CENTER);
		nameLabel.setText("企业名称:");
		nameLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		nameLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		//名称
		Composite nameValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		nameValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		// Value cells grab horizontal space, so any extra dialog width goes to the value column
		// and not to the label column.
		GridData nameValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		nameValueCompositeData.widthHint = 150;
		nameValueComposite.setLayoutData(nameValueCompositeData);
		GridLayout nameValueCompositeLayout = new GridLayout(1, false);
		// Zero vertical margin keeps the value text close to the top and bottom of its white cell.
		// Label cells keep the default margin.
		nameValueCompositeLayout.marginHeight = 0;
		nameValueComposite.setLayout(nameValueCompositeLayout);
		// Text stays empty until constructDetailData runs, and stays empty for good if no record
		// was parsed.
		nameValue = new Label(nameValueComposite,SWT.READ_ONLY);
		nameValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//组织机构代码
		Composite orgCodeLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		orgCodeLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData orgCodeLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		// A wider hint for this longer caption. It still has no effect on its own, because the 180
		// hint below is larger and sets the column.
		orgCodeLabelCompositeData.widthHint = 120;
		orgCodeLabelComposite.setLayoutData(orgCodeLabelCompositeData);
		orgCodeLabelComposite.setLayout(new GridLayout(1,false));
			
		Label orgCodeLabel = new Label(orgCodeLabelComposite,SWT.CENTER);
		orgCodeLabel.setText("组织机构代码:");
		orgCodeLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		orgCodeLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		//组织机构
		Composite orgCodeValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		orgCodeValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData orgCodeValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		orgCodeValueCompositeData.widthHint = 150;
		orgCodeValueComposite.setLayoutData(orgCodeValueCompositeData);
		GridLayout orgCodeValueCompositeLayout = new GridLayout(1, false);
		orgCodeValueCompositeLayout.marginHeight = 0;
		orgCodeValueComposite.setLayout(orgCodeValueCompositeLayout);
		orgCodeValue = new Label(orgCodeValueComposite,SWT.READ_ONLY);
		orgCodeValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//执行法院
		Composite courtLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		courtLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData courtLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		courtLabelCompositeData.widthHint = 100;
		courtLabelComposite.setLayoutData(courtLabelCompositeData);
		courtLabelComposite.setLayout(new GridLayout(1,false));
			
		Label courtLabel = new Label(courtLabelComposite,SWT.CENTER);
		courtLabel.setText("执行法院:");
		courtLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		courtLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite courtValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		courtValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData courtValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		courtValueCompositeData.widthHint = 150;
		courtValueComposite.setLayoutData(courtValueCompositeData);
		GridLayout courtValueCompositeLayout = new GridLayout(1, false);
		courtValueCompositeLayout.marginHeight = 0;
		courtValueComposite.setLayout(courtValueCompositeLayout);
		courtValue= new Label(courtValueComposite,SWT.READ_ONLY);
		courtValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//省份
		Composite provinceLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		provinceLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData provinceLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		provinceLabelCompositeData.widthHint = 100;
		provinceLabelComposite.setLayoutData(provinceLabelCompositeData);
		provinceLabelComposite.setLayout(new GridLayout(1,false));
			
		Label provinceLabel = new Label(provinceLabelComposite,SWT.CENTER);
		provinceLabel.setText("省份:");
		provinceLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		provinceLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite provinceValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		provinceValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData provinceValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		provinceValueCompositeData.widthHint = 150;
		provinceValueComposite.setLayoutData(provinceValueCompositeData);
		GridLayout provinceValueCompositeLayout = new GridLayout(1, false);
		provinceValueCompositeLayout.marginHeight = 0;
		provinceValueComposite.setLayout(provinceValueCompositeLayout);
		provinceValue= new Label(provinceValueComposite,SWT.READ_ONLY);
		provinceValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//依据文案号
		Composite documentNoLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		documentNoLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData documentNoLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		documentNoLabelCompositeData.widthHint = 100;
		documentNoLabelComposite.setLayoutData(documentNoLabelCompositeData);
		documentNoLabelComposite.setLayout(new GridLayout(1,false));
			
		Label documentNoLabel = new Label(documentNoLabelComposite,SWT.CENTER);
		documentNoLabel.setText("依据文案号:");
		documentNoLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		documentNoLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite documentNoValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		documentNoValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData documentNoValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		documentNoValueCompositeData.widthHint = 150;
		documentNoValueComposite.setLayoutData(documentNoValueCompositeData);
		GridLayout documentNoValueCompositeLayout = new GridLayout(1, false);
		documentNoValueCompositeLayout.marginHeight = 0;
		documentNoValueComposite.setLayout(documentNoValueCompositeLayout);
		documentNoValue= new Label(documentNoValueComposite,SWT.READ_ONLY);
		documentNoValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//立案时间
		Composite filingTimeLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		filingTimeLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData filingTimeLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		filingTimeLabelCompositeData.widthHint = 100;
		filingTimeLabelComposite.setLayoutData(filingTimeLabelCompositeData);
		filingTimeLabelComposite.setLayout(new GridLayout(1,false));
			
		Label filingTimeLabel = new Label(filingTimeLabelComposite,SWT.CENTER);
		filingTimeLabel.setText("立案时间:");
		filingTimeLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		filingTimeLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite filingTimeValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		filingTimeValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData filingTimeValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		filingTimeValueCompositeData.widthHint = 150;
		filingTimeValueComposite.setLayoutData(filingTimeValueCompositeData);
		GridLayout filingTimeValueCompositeLayout = new GridLayout(1, false);
		filingTimeValueCompositeLayout.marginHeight = 0;
		filingTimeValueComposite.setLayout(filingTimeValueCompositeLayout);
		filingTimeValue= new Label(filingTimeValueComposite,SWT.READ_ONLY);
		filingTimeValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//案号
		Composite caseNoLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		caseNoLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData caseNoLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		caseNoLabelCompositeData.widthHint = 100;
		caseNoLabelComposite.setLayoutData(caseNoLabelCompositeData);
		caseNoLabelComposite.setLayout(new GridLayout(1,false));
			
		Label caseNoLabel = new Label(caseNoLabelComposite,SWT.CENTER);
		caseNoLabel.setText("案号:");
		caseNoLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		caseNoLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite caseNoValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		caseNoValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData caseNoValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		caseNoValueCompositeData.widthHint = 150;
		caseNoValueComposite.setLayoutData(caseNoValueCompositeData);
		GridLayout caseNoValueCompositeLayout = new GridLayout(1, false);
		caseNoValueCompositeLayout.marginHeight = 0;
		caseNoValueComposite.setLayout(caseNoValueCompositeLayout);
		caseNoValue= new Label(caseNoValueComposite,SWT.READ_ONLY);
		caseNoValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//判罚义务
		Composite judgmentLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		judgmentLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData judgmentLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		judgmentLabelCompositeData.widthHint = 100;
		judgmentLabelComposite.setLayoutData(judgmentLabelCompositeData);
		judgmentLabelComposite.setLayout(new GridLayout(1,false));
			
		Label judgmentLabel = new Label(judgmentLabelComposite,SWT.CENTER);
		judgmentLabel.setText("判罚义务:");
		judgmentLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		judgmentLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite judgmentValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		judgmentValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData judgmentValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		judgmentValueCompositeData.widthHint = 150;
		judgmentValueComposite.setLayoutData(judgmentValueCompositeData);
		GridLayout judgmentValueCompositeLayout = new GridLayout(1, false);
		judgmentValueCompositeLayout.marginHeight = 0;
		judgmentValueComposite.setLayout(judgmentValueCompositeLayout);
		judgmentValue= new Label(judgmentValueComposite,SWT.READ_ONLY);
		judgmentValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//执行依据单位
		Composite executeBasisUnitLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		executeBasisUnitLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData executeBasisUnitLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		executeBasisUnitLabelCompositeData.widthHint = 100;
		executeBasisUnitLabelComposite.setLayoutData(executeBasisUnitLabelCompositeData);
		executeBasisUnitLabelComposite.setLayout(new GridLayout(1,false));
			
		Label executeBasisUnitLabel = new Label(executeBasisUnitLabelComposite,SWT.CENTER);
		executeBasisUnitLabel.setText("执行依据单位:");
		executeBasisUnitLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		executeBasisUnitLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		
		Composite executeBasisUnitValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		executeBasisUnitValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData executeBasisUnitValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		executeBasisUnitValueCompositeData.widthHint = 150;
		executeBasisUnitValueComposite.setLayoutData(executeBasisUnitValueCompositeData);
		GridLayout executeBasisUnitValueCompositeLayout = new GridLayout(1, false);
		executeBasisUnitValueCompositeLayout.marginHeight = 0;
		executeBasisUnitValueComposite.setLayout(executeBasisUnitValueCompositeLayout);
		executeBasisUnitValue= new Label(executeBasisUnitValueComposite,SWT.READ_ONLY);
		executeBasisUnitValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//执行情况
		Composite executeStatusLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		executeStatusLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData executeStatusLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		executeStatusLabelCompositeData.widthHint = 100;
		executeStatusLabelComposite.setLayoutData(executeStatusLabelCompositeData);
		executeStatusLabelComposite.setLayout(new GridLayout(1,false));
			
		Label executeStatusLabel = new Label(executeStatusLabelComposite,SWT.CENTER);
		executeStatusLabel.setText("执行情况:");
		executeStatusLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		executeStatusLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite executeStatusValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		executeStatusValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData executeStatusValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		executeStatusValueCompositeData.widthHint = 150;
		executeStatusValueComposite.setLayoutData(executeStatusValueCompositeData);
		GridLayout executeStatusValueCompositeLayout = new GridLayout(1, false);
		executeStatusValueCompositeLayout.marginHeight = 0;
		executeStatusValueComposite.setLayout(executeStatusValueCompositeLayout);
		executeStatusValue= new Label(executeStatusValueComposite,SWT.READ_ONLY);
		executeStatusValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//失信被执行人行为
		Composite dishonestActLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		dishonestActLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData dishonestActLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		// The widest label hint, so the whole label column is laid out at least this wide.
		dishonestActLabelCompositeData.widthHint = 180;
		dishonestActLabelComposite.setLayoutData(dishonestActLabelCompositeData);
		dishonestActLabelComposite.setLayout(new GridLayout(1,false));
			
		Label dishonestActLabel = new Label(dishonestActLabelComposite,SWT.CENTER);
		dishonestActLabel.setText("失信被执行人行为:");
		dishonestActLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		dishonestActLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite dishonestActValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		dishonestActValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData dishonestActValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		dishonestActValueCompositeData.widthHint = 150;
		dishonestActValueComposite.setLayoutData(dishonestActValueCompositeData);
		GridLayout dishonestActValueCompositeLayout = new GridLayout(1, false);
		dishonestActValueCompositeLayout.marginHeight = 0;
		dishonestActValueComposite.setLayout(dishonestActValueCompositeLayout);
		dishonestActValue= new Label(dishonestActValueComposite,SWT.READ_ONLY);
		dishonestActValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		//发布时间
		Composite publicDateLabelComposite = new Composite(tenderProjectComposite, SWT.NONE);
		publicDateLabelComposite.setBackground(SWTResourceManager.getColor(240, 240, 240));
		GridData publicDateLabelCompositeData = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		publicDateLabelCompositeData.widthHint = 100;
		publicDateLabelComposite.setLayoutData(publicDateLabelCompositeData);
		publicDateLabelComposite.setLayout(new GridLayout(1,false));
			
		Label publicDateLabel = new Label(publicDateLabelComposite,SWT.CENTER);
		publicDateLabel.setText("发布时间:");
		publicDateLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,true,true, 1, 1));
		publicDateLabel.setFont(SWTResourceManager.getFont("默认", 12, SWT.BOLD));
		
		Composite publicDateValueComposite = new Composite(tenderProjectComposite, SWT.NONE);
		publicDateValueComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData publicDateValueCompositeData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		publicDateValueCompositeData.widthHint = 150;
		publicDateValueComposite.setLayoutData(publicDateValueCompositeData);
		GridLayout publicDateValueCompositeLayout = new GridLayout(1, false);
		publicDateValueCompositeLayout.marginHeight = 0;
		publicDateValueComposite.setLayout(publicDateValueCompositeLayout);
		publicDateValue= new Label(publicDateValueComposite,SWT.READ_ONLY);
		publicDateValue.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,true, 1, 1));
		
		// Created after the detail composite, so the single-column container places it below the
		// table.
		supplier_gird = new Grid(container, SWT.H_SCROLL|SWT.V_SCROLL);
		supplier_gird.setHeaderVisible(true);
		// Item header width 1800 and row height 35 are set before init, ahead of any data loading.
		supplier_gird.setItemHeaderWidth(1800);
		supplier_gird.setItemHeight(35);
		supplier_gird.setAutoWidth(true);
		supplier_gird.setColumnScrolling(true);
		// Must run last. constructDetailData writes into the value label fields created above, and
		// those fields are still null before this point.
		init();
		return container;
	}
	
	private void init(){
		// Fetching comes first, so constructDetailData reads the list this call leaves behind.
		getsupplierCreditDetail();
		constructDetailData();
	}
	
	//填充详细数据
	private void constructDetailData(){
		// Runs only when at least one record was parsed. Otherwise the labels and their default
		// fonts are left unchanged.
		if(supplierCreditChinaList != null && supplierCreditChinaList.size() > 0){
			// Only the first record is shown; any later records in the list are not displayed
			// anywhere in this dialog.
			nameValue.setText(supplierCreditChinaList.get(0).getName());
			orgCodeValue.setText(supplierCreditChinaList.get(0).getOrgno());
			courtValue.setText(supplierCreditChinaList.get(0).getExecutegov());
			provinceValue.setText(supplierCreditChinaList.get(0).getProvince());
			documentNoValue.setText(supplierCreditChinaList.get(0).getExecuteno());
			filingTimeValue.setText(supplierCreditChinaList.get(0).getLiandate());
			caseNoValue.setText(supplierCreditChinaList.get(0).getAnno());
			judgmentValue.setText(supplierCreditChinaList.get(0).getYiwu());
			executeBasisUnitValue.setText(supplierCreditChinaList.get(0).getExecuteunite());
			executeStatusValue.setText(supplierCreditChinaList.get(0).getExecutestatus());
			dishonestActValue.setText(supplierCreditChinaList.get(0).getActionremark());
			publicDateValue.setText(supplierCreditChinaList.get(0).getPublicdate());
			
			// The 12-point normal font is applied only when data was loaded, to match the bold
			// 12-point captions.
			nameValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			orgCodeValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			courtValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			provinceValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			documentNoValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			filingTimeValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			caseNoValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			judgmentValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			executeBasisUnitValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			executeStatusValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			dishonestActValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
			publicDateValue.setFont(SWTResourceManager.getFont("默认", 12, SWT.NORMAL));
		}
	}
	
	private void getsupplierCreditDetail(){
		// Empty or null input skips the whole lookup, so no request is made and
		// supplierCreditChinaList stays null.
		if(supplierCreditEntityList != null && supplierCreditEntityList.size() > 0){
			for (SupplierCreditEntity supplierCreditEntity : supplierCreditEntityList) {
				// String.equals is an exact, case-sensitive match of the entity name with the
				// supplier name. Entities for other suppliers are skipped without a request, and
				// every matching entity triggers its own request.
				if(!supplierCreditEntity.getName().equals(supplier.getSupplierName())){
					continue;
				}
				// This code is the only value from the entity that goes into the request.
				String creditCode = supplierCreditEntity.getCode();
				// Plain concatenation: with a code of "X1", the request goes to the configured
				// prefix directly followed by "X1".
				String url = URL + creditCode;
				String result = HttpUtil.get(url);
				// A new Gson instance is created on each matching iteration. Gson maps JSON fields
				// to CreditChinaData fields by name.
				Gson gson = new Gson();
				// The response must be a JSON object with a "data" object that holds a
				// "zhiXingDetailList" array. A failed request (null) or a different shape is
				// reported, and the dialog still opens.
				try {
					// Every step in this chain fails with a RuntimeException subtype, so the catch
					// below handles them all. Malformed text raises a syntax exception, a missing
					// "data" key makes the next call throw NullPointerException, and a value of
					// the wrong JSON type raises IllegalStateException.
					JsonObject meetJsonObject = new JsonParser().parse(result).getAsJsonObject();
					JsonObject datJsonObject = meetJsonObject.get("data").getAsJsonObject();
					JsonArray zhiXingDetailListArray = datJsonObject.get("zhiXingDetailList").getAsJsonArray();
					// The anonymous TypeToken subclass keeps the full generic type
					// List<CreditChinaData> at runtime. Without it, erasure would leave Gson only
					// a raw List, and it would not build CreditChinaData elements.
					supplierCreditChinaList = gson.fromJson(zhiXingDetailListArray, new TypeToken<List<CreditChinaData>>(){}.getType());
				} catch (RuntimeException e) {
					// Opens an error box inside createDialogArea, once for each matching entity
					// that fails. The loop then goes on, and an earlier successful list is kept.
					MessageDialog.openError(getShell(), "调用失信执行人查询错误！");
				}
			}
		}
	}
    /**
     * 设置弹窗初始大小
     */
    protected Point getInitialSize() {
        // Width and height come from ScreenUtils, so the dialog opens at the full reported screen
        // size, whatever the content needs.
        ScreenUtils screenUtils = new ScreenUtils();
        int screenHight = screenUtils.getScreenHight();
        int screenweigh = screenUtils.getScreenWight();
        //设置弹窗大小
        return new Point(screenweigh, screenHight);
    }
}
