/*
 * Shows a table for one tender project with one row per supplier returned by
 * getOpenBidSuccessSupplier and one column per named price factor. Two title links reorder the
 * rows by bid price. The constructor builds the widgets and calls init, which loads the project
 * rule and suppliers and then runs refreshBidPriceTable before refreshPriceTableGrid. That order
 * matters: refreshBidPriceTable fills bidPriceTableTotalColumnMap, which maps each factor id to
 * its column, and the row pass reads that map to place every value. Sorting reorders supplierList
 * in place and repeats the same two calls.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.widget.composite.TitleComposite;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.ColumnAlignmentUtils;
import com.gx.obe.util.utils.ListSortUtils;
import com.gx.obe.util.utils.LogUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.ProjectRuleService;
import com.gx.obe.web.service.SupplierService;
import com.gx.tools.utils.BidPriceUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 唱标环节 ---查看投标报价Composite
 *
 */
public class ViewBidPriceSingComposite extends Composite{
	/*************************************变量定义区域******************************************/
	 /** 供应商服务*/
	 private SupplierService supplierService = new SupplierService();
	/** 价格因素的Service*/
	 private BidPriceService bidPriceService = new BidPriceService();
	/** 报价值 */
	private BidPriceResultService bidPriceResultService = new BidPriceResultService();
	/** 项目规则service */
	private ProjectRuleService projectRuleService = new ProjectRuleService();

	/**当前招标项目*/
	private TenderProjectEntity tenderProject;

	/**当前招标项目规则设置*/
	private TenderProjectRuleEntity projectRule ;

	/**供应商数据*/
	private List<Supplier> supplierList;

	/**商务标报价Composite*/
	private Composite singBidPriceContentComposite;

	/**商务标报价表Grid*/
	private Grid bidPriceTableTotalGrid ;

	/**价格因素数据List*/
	private List<BidPrice> bidPriceList ;

	/**当前报表的价格因素列的index信息,Key:price_id,Value:column Index*/
	private Map<String,Integer> bidPriceTableTotalColumnMap;

	/**供应商**/
	private String SUPPLIER_NAME;

	/**
	 * Header bar holding the two sort links; init lays it out again once both links exist.
	 */
	private TitleComposite titleComposite;

	/**
	 * Ascending link: sorts rows by bid price from low to high, with suppliers that have no price
	 * last.
	 */
	private ELink priceSortElink;
	/**
	 * Descending link: sorts from high to low, with suppliers that have no price still last.
	 */
	private ELink priceSortDescElink;

	/*************************************变量定义区域******************************************/
	/** 构造器 */
	public ViewBidPriceSingComposite(final Composite parent, int style) {
		super(parent, style);
		LogUtils.logClass(ViewBidPriceSingComposite.class);

		// The project is read from the parent's data under the key "tenderProject", so the parent
		// must set it before this composite is constructed; init dereferences it without a null
		// check.
		tenderProject =(TenderProjectEntity)parent.getData("tenderProject");

		GridLayout gl_parent = new GridLayout(1,false);
		gl_parent.verticalSpacing=1;
		gl_parent.horizontalSpacing=1;
		gl_parent.marginHeight=0;
		gl_parent.marginWidth=0;
		this.setLayout(gl_parent);

		titleComposite = new TitleComposite(this, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		priceSortElink = titleComposite.addELink("SIGN");
		priceSortElink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				sortBybidPrice(false);
				MessageDialog.openShortMessage(Messages.Tips_operateSuccess);
			}
		});
		priceSortElink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/up.png"));
		priceSortElink.setText(MessageFormat.format(Messages.PriorityLowToHightFormat, Messages.BidPrice));
		
		priceSortDescElink = titleComposite.addELink("SIGNDESC");
		priceSortDescElink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				sortBybidPrice(true);
				MessageDialog.openShortMessage(Messages.Tips_operateSuccess);
			}
		});
		priceSortDescElink.setImage(ResourceManager.getPluginImage("com.gx.obe.common.icons", "icons/btn/blue/down.png"));
		priceSortDescElink.setText(MessageFormat.format(Messages.PriorityHighToLowFormat, Messages.BidPrice));

		singBidPriceContentComposite = new Composite(this, SWT.NONE);
		GridLayout gl_composite_10 = new GridLayout(1, false);
		gl_composite_10.marginWidth = 1;
		gl_composite_10.marginHeight = 1;
		gl_composite_10.verticalSpacing = 0;
		singBidPriceContentComposite.setLayout(gl_composite_10);
		singBidPriceContentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		singBidPriceContentComposite.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));

		bidPriceTableTotalGrid = new Grid(singBidPriceContentComposite, SWT.V_SCROLL
				| SWT.H_SCROLL);
		bidPriceTableTotalGrid.setHeaderVisible(true);

		bidPriceTableTotalGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Runs last because it fills the grid and title bar created above.
		init();
	}


	/*************************************私有方法区域******************************************/
	/**初始化表格*/
	private void init(){
		// The supplier column's header text comes from I18N and depends on the project's tender
		// type.
		SUPPLIER_NAME=I18N.getString("supplierName", tenderProject.getTenderType());

		// The rule supplies the price unit and currency settings used when formatting and building
		// quoted values.
		projectRule = projectRuleService.getProjectRule(tenderProject.getId());

		//开标成功的供应商

		supplierList =supplierService.getOpenBidSuccessSupplier(tenderProject.getId());


		//商务标报价--表格
		bidPriceTableTotalGrid.setItemHeight(Constants.ROW_HIGHT);

		titleComposite.layout();

		// Columns must be built first: the row pass reads bidPriceTableTotalColumnMap, which stays
		// null until refreshBidPriceTable has run.
		refreshBidPriceTable();

		refreshPriceTableGrid();

	}

	/**预览商务标报价表格*/
	private void refreshPriceTableGrid() {
		// Every row is rebuilt from supplierList, so row order follows the list's current order as
		// left by sortBybidPrice.
		bidPriceTableTotalGrid.removeAll();
		if(supplierList==null || supplierList.size()<1){
			return ;
		}

		for(int i=0;i<supplierList.size();i++){

			Supplier supplier =supplierList.get(i);

			GridItem gridItem = new GridItem(bidPriceTableTotalGrid, SWT.NONE);
			gridItem.setFont(SWTResourceManager.getFont("微软雅黑", 12, SWT.NORMAL));
			//供应商名称---第1列
			gridItem.setText(0,supplier.getSupplierName());

			refreshSupplierOpenBidResult(supplier,gridItem);

		}

	}

	/**填充供应商的报价*/
	private void refreshSupplierOpenBidResult(Supplier supplier,GridItem gridItem){
		SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
		// Saved factor results are loaded per supplier, one service call per row.
		List<BidPriceResult> bidPriceResultList = bidPriceResultService.getBidPriceResultTableList(tenderProject.getId(),supplier.getId());

		// With no saved results, a single result is built from the supplier's opening result using
		// the rule's price unit and currency. A supplier without an opening result then shows only
		// its name.
		if(bidPriceResultList==null || bidPriceResultList.size()==0){
			bidPriceResultList = new ArrayList<BidPriceResult>();
			if(supplierOpeningResult !=null){
				bidPriceResultList.add(supplierOpeningResult.getBidPriceResult(projectRule.getPriceUnitUseDefault(),projectRule.getCurrencyCode(),projectRule.getCurrencyName()));
			}
		}
		//报价值
		for(BidPriceResult bidPriceResult: bidPriceResultList){
			//因素名称为空，不属于价格因素
			if(StringUtils.isEmpty(bidPriceResult.getBidPriceName())){
				continue;
			}
			//默认列数为总价
			int columnCount = 2;

			// Only results whose factor id has a column are shown. For example, with factor
			// columns A at 1 and B at 2, a result for A goes to column 1 and a result for any
			// other id is dropped.
			if(bidPriceTableTotalColumnMap.get(bidPriceResult.getBidPriceId())!=null){
				columnCount = bidPriceTableTotalColumnMap.get(bidPriceResult.getBidPriceId());
				gridItem.setText(columnCount,bidPriceResult.getContentValue(projectRule.getPriceUnitUseDefault()));
			}
		}
	}

	/**刷新唱标报价表格*/
	private void refreshBidPriceTable(){
		// The map is reused across refreshes and emptied first, so ids from an earlier factor list
		// cannot point at disposed columns.
		if(bidPriceTableTotalColumnMap==null){
			bidPriceTableTotalColumnMap= new HashMap<String,Integer>();
		}else{
			bidPriceTableTotalColumnMap.clear();
		}

		bidPriceList = bidPriceService.getBidPriceFactorList(tenderProject.getId());

		// Without configured factors, the table falls back to the single factor from
		// BidPriceUtils.getTotalBidprice().
		if(bidPriceList==null || bidPriceList.size()==0){
			bidPriceList = new ArrayList<BidPrice>();
			bidPriceList.add(BidPriceUtils.getTotalBidprice());
		}

		//清空表格列
		for(GridColumn column : bidPriceTableTotalGrid.getColumns()){
			// Old columns are disposed before new ones are added, so indexes restart at 0 with the
			// supplier column.
			column.dispose();
		}

		//供应商名称---第1列
		GridColumn supplierNameColumn = new GridColumn(bidPriceTableTotalGrid, SWT.NONE);
		supplierNameColumn.setText(SUPPLIER_NAME);
		supplierNameColumn.setWidth(200);
		supplierNameColumn.setWordWrap(true);


		//价格因素名称---列
		for(BidPrice bidPrice : bidPriceList){
			//因素名称为空，不属于价格因素
			if(StringUtils.isEmpty(bidPrice.getBidPriceName())){
				continue;
			}

			GridColumn gridColumn =null;
			// Factors of type "01" are right aligned; any other factor's alignment is chosen by
			// ColumnAlignmentUtils from its name.
			if("01".equals(bidPrice.getBidPriceType())){
				gridColumn =new  GridColumn(bidPriceTableTotalGrid, SWT.RIGHT);
			}else{
				gridColumn = new GridColumn(bidPriceTableTotalGrid, ColumnAlignmentUtils.getAlignment(bidPrice.getBidPriceName()));
			}

			gridColumn.setWordWrap(true);
			gridColumn.setHeaderWordWrap(true);
			gridColumn.setHeaderFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.BOLD));
			gridColumn.setText(bidPrice.getBidPriceName());
			gridColumn.setMinimumWidth(100);
			gridColumn.setWidth(100);
			gridColumn.setMaxmumWidth(250);

			// The index is read from the grid after insertion. Since the supplier column is 0 and
			// nameless factors are skipped, factors [total, tax] map to 1 and 2.
			bidPriceTableTotalColumnMap.put(bidPrice.getId(), bidPriceTableTotalGrid.indexOf(gridColumn));

		}

	}

	/**
	 * 按照报价从小到大的顺序排列
	 * @param desc 是否按照报价从大到小 的顺序进行排列
	 */
	private void sortBybidPrice(final boolean desc){
		// Nulls sort last in both directions: a supplier with no opening result or no bid price
		// compares greater than one with a price, and two such suppliers compare equal. Only the
		// comparison of two priced suppliers is reversed when desc is true.
		final Comparator<Supplier> comparator = new Comparator<Supplier>() {
			@Override
			public int compare(Supplier supplier1, Supplier supplier2) {
				SupplierOpeningResult supplierOpeningResult = supplier1.getSupplierOpeningResult();
				BigDecimal bidPrice1=supplierOpeningResult!=null?supplierOpeningResult.getBidPrice():null;
				SupplierOpeningResult supplierOpeningResult2 = supplier2.getSupplierOpeningResult();
				BigDecimal bidPrice2=supplierOpeningResult2!=null?supplierOpeningResult2.getBidPrice():null;
				if(bidPrice1==null || bidPrice2==null){
					return bidPrice1==null ? (bidPrice2==null ? 0 : 1) : -1;
				}
				if(desc){
					return bidPrice2.compareTo(bidPrice1);
				}else{
					return bidPrice1.compareTo(bidPrice2);
				}
			}
		};
		// Each supplier's sort number comes from ListSortUtils built over the list with the same
		// comparator, and is assigned before the list itself is sorted.
		ListSortUtils<Supplier> listSortUtils = new ListSortUtils<Supplier>(supplierList, comparator);

		for(Supplier supplier : supplierList){
			supplier.setSortNo(listSortUtils.getSortNo(supplier));
		}
		// Sorting in place changes the order that refreshPriceTableGrid later uses for rows.
		Collections.sort(supplierList,comparator);

		// Columns are rebuilt before rows, as in init, because the rows depend on the refreshed
		// column map.
		refreshBidPriceTable();
		refreshPriceTableGrid();



	}


}
