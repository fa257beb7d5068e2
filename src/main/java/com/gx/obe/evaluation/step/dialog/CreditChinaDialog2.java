/*
 * Checks a project's suppliers against records from a credit service, laying out a KTable and a
 * Nebula Grid in a two-column container. createDialogArea fills a content array with header
 * titles, sizes a KTable model to the supplier count, and then creates the Grid. init fetches
 * records, requested by each supplier's orgCode, into a map keyed by name, and only then fills the
 * Grid rows, whose yes/no cell reads that map. Each Grid row's button opens
 * CreditChinaDetailDialog with that supplier and every fetched record.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.business.http.HttpResponse;
import com.gx.obe.business.http.HttpUrl;
import com.gx.obe.business.http.HttpUtils;
import com.gx.obe.evaluation.step.entity.SupplierCreditEntity;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.EDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class CreditChinaDialog2 extends EDialog{

	private TenderProjectEntity tenderProject;
	private Grid supplier_gird;
	private Table table;
	private List<Supplier> supplierList;
	private Composite composite_1;
	private GridEditor editor;
	private GridColumn gridColumn;
	private GridColumn gridColumn1;
	private GridColumn gridColumn2;
	private GridColumn gridColumn3;
	private Composite composite;
	/**
	 * Maps the service's returned name to its ifBreakLaw flag; a duplicate name keeps the last
	 * record's flag.
	 */
	private Map<String, String> supplierCreditMap = new HashMap<String, String>();
	
	/**
	 * Null until getSupplierCredit runs, then empty on failure or one entity per returned record.
	 */
	private ArrayList<SupplierCreditEntity> supplierCreditEntityList=null;
	
	/**
	 * A fixed request base; the comma-joined supplier codes are appended right after its trailing
	 * ids= parameter.
	 */
	private final static String URL = "https://test.tender-platform.example/jndzzb/creditChinaController.do?getZhixingList&ids=";
	
	/**
	 * Sized supplier count plus one rows by four columns, with row 0 holding the header titles.
	 */
	private Object contentArray[][];
	
	private KTable resultKTable;

	private CommonKtableCModel commKTableModel;
	
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public CreditChinaDialog2(Shell parentShell,TenderProjectEntity tenderProject,List<Supplier> supplierList) {
		super(parentShell);
		setTitle("失信执行人查询");
		this.tenderProject = tenderProject;
		this.supplierList = supplierList;
	}

	/**
	 * Create contents of the dialog.
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(1, false));
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		container.setData("tenderProject", tenderProject);
		
		composite=new Composite(container, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(255, 255, 255));
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// One extra row for the headers, so 3 suppliers give a 4 by 4 array.
		int rowCount = supplierList.size() + 1;
		int colcount = 4;
		contentArray = new Object[rowCount][colcount];
		
		contentArray[0][0] = "序号";
		contentArray[0][1] = "企业名称";
		contentArray[0][2] = "是否为失信被执行人";
		contentArray[0][3] = "查看详情";
		for(Supplier supplier : supplierList) {
		}
		// On the first build the field is null and nothing happens; if the area is built again,
		// the earlier KTable is disposed before a new one replaces it.
		if (resultKTable == null || resultKTable.isDisposed()) {
		} else {
			resultKTable.dispose();
		}
		resultKTable = new KTable(composite, 1073809152);
		commKTableModel = new CommonKtableCModel(resultKTable,1,1,supplierList.size(),4);
		commKTableModel.setContentRowHeight(40);
		// Widths are set relative to getColCount, so they target the last and second-to-last model
		// columns whatever the column count is.
		commKTableModel.setColumnWidth(commKTableModel.getColCount()-1, 70);
		commKTableModel.setColumnWidth(commKTableModel.getColCount()-2, 200);
		commKTableModel.setColumnMinWidth(commKTableModel.getColCount()-2, 250);
		commKTableModel.setColumnMinWidth(0, 150);
		// The Grid is made after the KTable. Its layout data spans both container columns, so it
		// takes a full row of its own; it fills horizontally but claims no extra vertical space.
		supplier_gird = new Grid(composite, SWT.BORDER);
		
		supplier_gird.setHeaderVisible(true);
		supplier_gird.setItemHeaderWidth(1600);
		supplier_gird.setItemHeight(35);
		supplier_gird.isAutoHeight();
		supplier_gird.setAutoHeight(false);
		supplier_gird.setAutoWidth(false);
		GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = 2;
		supplier_gird.setLayoutData(gridData);
		gridColumn = new GridColumn(supplier_gird, SWT.CENTER);
		gridColumn.setText("序号");
		gridColumn.setWidth(400);
		gridColumn1 = new GridColumn(supplier_gird, SWT.NONE);
		gridColumn1.setText("企业名称 ");
		gridColumn2 = new GridColumn(supplier_gird, SWT.CENTER);
		gridColumn2.setText("是否为失信被执行人");
		gridColumn2.setWidth(400);
		gridColumn3 = new GridColumn(supplier_gird, SWT.RIGHT);
		gridColumn3.setText("查看详情");
		// This width holds only until pack runs after init has filled the rows.
		gridColumn3.setWidth(4000);
		
		// Must follow column creation, because rows write columns 0 to 2 and place a button in
		// column 3.
		init();
		
		gridColumn.pack();
		gridColumn1.pack();
		gridColumn2.pack();
		gridColumn3.pack();
		
		supplier_gird.setFocus();
		
		supplier_gird.pack();
		supplier_gird.layout();

		container.pack();
		container.layout();
		return container;
	}

	private void init() {
		getSupplierCredit();
		refreshSupplierCredit();
	}
	
	private void getSupplierCredit() {
		// Uses orgCode rather than orgId, joined with commas, so codes X1 and Y2 give "X1,Y2".
		String ids = supplierList.stream().map(p -> {
			String orgCode = p.getOrgCode();
			return orgCode;
		}).collect(Collectors.joining(","));
		
		String url = new StringBuilder(URL)
				.append(ids)
				.toString();
		HttpUrl httpUrl = new HttpUrl(url);
		HttpResponse httpResponse = HttpUtils.doPost(httpUrl);
		// Created before the status check, so a failed call leaves an empty list rather than null.
		supplierCreditEntityList=new ArrayList<SupplierCreditEntity>();
		if (httpResponse != null && httpResponse.getStatus()) {
			JSONArray supplierCreditListArray = httpResponse.getDataJSONArray("zhiXingSupplierList");
			Object[] supplierCreditJsonList = supplierCreditListArray.toArray();
			if(supplierCreditJsonList!=null && supplierCreditJsonList.length>0) {
				for(Object object : supplierCreditJsonList) {
					SupplierCreditEntity supplierCreditEntity=new SupplierCreditEntity();
					JSONObject supplierCreditJson = (JSONObject) object;
					String creditCode=(String) supplierCreditJson.get("code");
					String ifBreakLaw=(String) supplierCreditJson.get("ifBreakLaw");
					String supplierName=(String) supplierCreditJson.get("name");
					supplierCreditMap.put(supplierName,ifBreakLaw);
					supplierCreditEntity.setCode(creditCode);
					supplierCreditEntity.setIfBreakLaw(ifBreakLaw);
					supplierCreditEntity.setName(supplierName);
					supplierCreditEntityList.add(supplierCreditEntity);
				}
			}
		}else {
			// Only reports the failure; rows are still drawn, and each shows "否".
			MessageDialog.openError(getShell(), "调用失信执行人查询错误！");
		}
	}

	/**
	 * 刷新供应商信用信息
	 */
	private void refreshSupplierCredit() {
		
        // Clears earlier rows first, so a repeated refresh does not duplicate them.
        supplier_gird.removeAll();
        if (supplierList == null || supplierList.size() <= 0){
            return;
        } else{
            int index = 1;
            for (Supplier supplier : supplierList) {
                GridItem gridItem = new GridItem(supplier_gird, SWT.CENTER);
                setSupplierInfo(gridItem, index, supplier);
                index++;
            }
        }
	}
	
	public void setSupplierInfo(GridItem gridItem, int index, Supplier supplier) {
		gridItem.setText(0, index + "");
		// The tab-padded text is for display only; column 2 looks up the map with the plain
		// supplier name, so the tabs do not affect matching.
		gridItem.setText(1, "\t" +ObjectUtils.getObjString(supplier.getSupplierName() + "\t"));
		gridItem.setExpanded(false);
			
		// Shows "是" only for an exact "1" flag; a missing name or any other value shows "否".
		gridItem.setText(2, "1".equals(supplierCreditMap.get(ObjectUtils.getObjString(supplier.getSupplierName()))) ? "是" : "否");
		gridItem.setData("supplier", supplier);

		// Every row gets its own button and GridEditor in column 3, and the editor field keeps
		// only the last one. The supplier stored on the button lets the listener find the clicked
		// row.
		Button button = new Button(supplier_gird, SWT.NONE);
		button.setText("查看详情 ");
		button.setData("supplier", supplier);
		editor = new GridEditor(supplier_gird);
		editor.grabHorizontal = true;
		editor.setEditor(button, gridItem, 3);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("Button  clicked");
				Button button = (Button) e.getSource();
				Supplier supplier = (Supplier) button.getData("supplier");
				LookupDetailAction(supplier);
			}
		});
	}

	protected void LookupDetailAction(Supplier supplier) {
		// Hands over the full entity list, not just the records for the clicked supplier.
		CreditChinaDetailDialog creditChinaDetailDialog = new CreditChinaDetailDialog(getShell(), supplier,supplierCreditEntityList);
		creditChinaDetailDialog.open();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// Returns a fixed 1144 by 820 starting size regardless of supplier count.
		ScreenUtils util = new ScreenUtils();
		util.getScreenHight();
		return new Point(1144, 820);
	}

}
