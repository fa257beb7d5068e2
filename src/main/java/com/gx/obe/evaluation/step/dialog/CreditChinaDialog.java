/*
 * Shows a dialog that checks a project's suppliers against records from a credit service and lists
 * one row per supplier. createDialogArea builds a four-column Nebula Grid. init then fetches the
 * records over HTTP into a map keyed by name and into an entity list, and only after that fills
 * the rows, because each row's yes/no cell reads that map. Every row carries a button; clicking it
 * opens CreditChinaDetailDialog with that supplier and the full fetched list. The supplier list
 * given to the constructor drives both the request and the rows.
 */
package com.gx.obe.evaluation.step.dialog;

import com.gx.obe.business.http.HttpResponse;
import com.gx.obe.business.http.HttpUrl;
import com.gx.obe.business.http.HttpUtils;
import com.gx.obe.config.utils.PropertiesUtils;
import com.gx.obe.evaluation.step.entity.SupplierCreditEntity;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.util.utils.ScreenUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class CreditChinaDialog extends EDialog{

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
	 * Maps the name returned by the service to its ifBreakLaw flag. A later record with the same
	 * name overwrites an earlier one, and rows look it up by the supplier's own name, so a name
	 * that differs in any character shows "否".
	 */
	private Map<String, String> supplierCreditMap = new HashMap<String, String>();
	
	/**
	 * Stays null until getSupplierCredit runs, then holds one entity per returned record, or none
	 * when the call fails. The whole list is handed to the detail dialog.
	 */
	private ArrayList<SupplierCreditEntity> supplierCreditEntityList=null;
	
	/**
	 * Read from the creditChinaListUrl property, with a built-in default. getSupplierCredit
	 * appends the comma-joined ids directly to it, so the value must end where the id list
	 * belongs.
	 */
	private final String URL = PropertiesUtils.getProperty("creditChinaListUrl", "https://test.tender-platform.example/jndzzb/creditChinaController.do?getZhixingList&ids=");
	/**
	 * Create the dialog.
	 * @param parentShell
	 */
	public CreditChinaDialog(Shell parentShell,TenderProjectEntity tenderProject,List<Supplier> supplierList) {
		super(parentShell);
		setTitle("失信被执行人查询（数据来源于信用中国）");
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
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		container.setData("tenderProject", this.tenderProject);
		
		composite=new Composite(container, SWT.NONE);
		composite.setBackground(SWTResourceManager.getColor(211, 211, 211));
		composite.setLayout(new FillLayout());
		
		composite_1 = new Composite(composite, SWT.NONE);
		composite_1.setBackground(SWTResourceManager.getColor(255, 255, 255));
		composite_1.setLayout(new FillLayout());
		
		supplier_gird = new Grid(composite_1, SWT.MULTI|SWT.V_SCROLL);
		
		supplier_gird.setHeaderVisible(true);
		supplier_gird.setItemHeaderWidth(1400);
		supplier_gird.setItemHeight(35);
		supplier_gird.setAutoWidth(false);
		gridColumn = new GridColumn(supplier_gird, SWT.CENTER);
		gridColumn.setText("序号");
		gridColumn.setWidth(400);
		gridColumn.setMaxmumWidth(400);

		gridColumn1 = new GridColumn(supplier_gird, SWT.NONE);
		gridColumn1.setText("企业名称");
		gridColumn1.setWidth(400);
		gridColumn1.setMaxmumWidth(400);

		gridColumn2 = new GridColumn(supplier_gird, SWT.CENTER);
		gridColumn2.setText("是否为失信被执行人");
		gridColumn2.setWidth(400);
		gridColumn2.setMaxmumWidth(400);

		gridColumn3 = new GridColumn(supplier_gird, SWT.CENTER);
		gridColumn3.setText("查看详情");
		gridColumn3.setWidth(400);
		gridColumn3.setMaxmumWidth(400);
		
		// Runs only after all four columns exist, because setSupplierInfo writes text into columns
		// 0 to 2 and attaches its button to column 3. The packing below follows so that widths fit
		// the filled rows.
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
		// Joins each supplier's orgId with commas, so ids A1 and B2 give "A1,B2". An empty
		// supplier list appends nothing to the URL.
		String ids = supplierList.stream().map(p -> {
			String orgId = p.getOrgId();
			return orgId;
		}).collect(Collectors.joining(","));
		
		String url = new StringBuilder(URL)
				.append(ids)
				.toString();
		HttpUrl httpUrl = new HttpUrl(url);
		HttpResponse httpResponse = HttpUtils.doPost(httpUrl);
		// A fresh list is made before the status check, so a failed call leaves it empty rather
		// than null, and every row then shows "否".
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
			// A failed call only reports the error; init still goes on to draw the rows.
			MessageDialog.openError(getShell(), "调用失信执行人查询错误！");
		}
	}

	/**
	 * 刷新供应商信用信息
	 */
	private void refreshSupplierCredit() {
        // Clears old rows so repeated refreshes do not stack up; with no suppliers the grid stays
        // empty.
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
	
	/**
	 * Fills one row with its number, its name, and "是" only when the map holds exactly "1" for
	 * that name; anything else shows "否", so a flag of "0", a null flag or a name missing from the
	 * map all give "否".
	 */
	public void setSupplierInfo(GridItem gridItem, int index, Supplier supplier) {
		gridItem.setText(0, index + "");
		gridItem.setText(1, ObjectUtils.getObjString(supplier.getSupplierName()));
		gridItem.setText(2, "1".equals(supplierCreditMap.get(ObjectUtils.getObjString(supplier.getSupplierName()))) ? "是" : "否");
		gridItem.setData("supplier", supplier);

		// Each row gets its own Button, placed in column 3 by its own GridEditor, and the editor
		// field keeps only the last one made. The supplier is stored on the button so the listener
		// can tell which row was clicked.
		Button button = new Button(supplier_gird, SWT.NONE);
		button.setBackground(SWTResourceManager.getColor(255, 255, 255));
		button.setText(" 查看详情 ");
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
		// Passes the whole entity list, not a subset for this supplier, so the detail dialog
		// receives every fetched record.
		CreditChinaDetailDialog creditChinaDetailDialog = new CreditChinaDetailDialog(getShell(), supplier,supplierCreditEntityList);
		creditChinaDetailDialog.open();
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		// The starting size is a fixed 650 by 500 whatever the number of rows; longer lists rely
		// on the grid's vertical scroll bar.
		ScreenUtils util = new ScreenUtils();
		util.getScreenHight();
		return new Point(650, 500);
	}

}
