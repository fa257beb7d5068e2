/*
 * Lists the bidders of a tender project in a Nebula grid, with one row per bidder and one column
 * per bid price item, filled with each bidder's recorded prices for a given round.
 * refreshBidPriceResultTable stores the project, bidder list and round, then rebuilds the item
 * columns and afterwards the rows. The rows depend on the id-to-column map built along with the
 * columns, so that order matters. Row selection is kept by supplier id across refreshes. It is
 * reported through the registered SelectSupplierListener: left clicks as selections, right clicks
 * as menu requests.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.BidPriceRound;
import com.gx.obe.common.widget.listener.SelectSupplierListener;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ColumnAlignmentUtils;
import com.gx.obe.util.utils.StringUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceHisResult;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.service.BidPriceHisResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.SupplierService;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.nebula.widgets.grid.listener.GridSelectionListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.core.listener.RoundBorderLineListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 报价信息表
 */
public class BidPriceResutlTableComposite extends Composite {
    //投标人报价表格容器
    private Grid supplierGird;
    /**
     * Created in init; fetches the bid price items that become the table's columns.
     */
    private BidPriceService bidPriceService;
    /**
     * Created in init; fetches all bidders' recorded prices for a round in one call.
     */
    private BidPriceHisResultService bidPriceHisResultService;

    //报价项信息
    private List<BidPrice> bidPriceList;
    //各个报价项对应的表格列
    private Map<String, Integer> bidPriceTableTotalColumnMap;
    //项目信息
    private TenderProjectEntity tenderProject;
    //投标供应商列表
    private List<Supplier> supplierList;

    /**
     * Optional. When it is null, clicks are ignored and refreshes do not select a default row.
     */
    private SelectSupplierListener selectSupplierListener;

    /**
     * Round passed to the price lookup; replaced on each refresh.
     */
    private int round = 0;//轮次

    /**
     * Last reported supplier. A row whose supplier id matches it is reselected after a rebuild,
     * and it is reported again when nothing is selected.
     */
    private Supplier selectSupplier;

    /**
     * Kept so its header can follow the tender type on refresh and its width can be fitted to the
     * loaded names.
     */
    private GridColumn supplierNameColumn;

    private SupplierService supplierService = new SupplierService();

    /**
     * 构造方法 初始化公共的容器以及组件
     *
     * @param parent
     * @param style
     */
    public BidPriceResutlTableComposite(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 1;
        gridLayout.marginHeight = 1;
        setLayout(gridLayout);
        //==========>供应商序号及名称
        supplierGird = new Grid(this, SWT.V_SCROLL | SWT.H_SCROLL);
        supplierGird.setHeaderVisible(true);
        supplierGird.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        // Columns 0 and 1 are fixed; every column from index 2 on is a bid price item built by
        // refreshBidPriceTableTitle.
        GridColumn numberColumn = new GridColumn(supplierGird, SWT.CENTER);
        numberColumn.setText(Messages.Num);
        numberColumn.setWidth(50);
        numberColumn.setMaxmumWidth(50);

        supplierNameColumn = new GridColumn(supplierGird, SWT.NONE);
        supplierNameColumn.setText("投标人名称");
        supplierNameColumn.setWidth(100);
        supplierNameColumn.setWordWrap(true);

        init();
    }


    /**
     * 初始化页面组件监听
     */
    private void init() {
        bidPriceService = new BidPriceService();
        bidPriceHisResultService = new BidPriceHisResultService();
        //-----------------------------页面背景监听----------------------------------------------//
        this.addPaintListener(new RoundBorderLineListener(ColorConstants.BORDER_LINE_COLOR));
        //-------------投标人名称列表grid单击投标人获取其开标报价及投标报价---------------//
        this.supplierGird.setItemHeight(Constants.ROW_HIGHT);
        this.supplierGird.setAutoHeight(true);
        this.supplierGird.setAutoWidth(true);
        // Left clicks report the selected row's supplier. Right clicks only pass the clicked row's
        // supplier to the menu callback, leaving selectSupplier as it was.
        this.supplierGird.addListener(SWT.Selection, new GridSelectionListener() {
            public void rightMouseButtonDown(GridItem item) {
                if (selectSupplierListener != null) {
                    selectSupplierListener.menuDetectedSupplier((Supplier) item.getData("supplier"));
                }
            }

            public void leftMouseButtonDown(GridItem item) {
                selectSupplierAction();
            }
        });

    }

    /**
     * 刷新报价表格
     *
     * @param tenderProject
     * @param supplierList
     * @param round
     */
    public void refreshBidPriceResultTable(TenderProjectEntity tenderProject, List<Supplier> supplierList, int round, BidPriceRound curbidPriceRound) {
        this.tenderProject = tenderProject;
        this.supplierList = supplierList;
        this.round = round;

        // The header text depends on the project's tender type.
        supplierNameColumn.setText(I18N.getString("supplierName", tenderProject.getTenderType()));
        //当前轮次为第一轮或初始轮时使用传入的供应商列表，否则使用该轮次的供应商列表
        if (curbidPriceRound != null && curbidPriceRound.getRoundNo() != 1 && curbidPriceRound.getRoundNo() != 0) {
            List<Supplier> roundSupplierList = supplierService.getPrivceRoundSupplierList(curbidPriceRound.getId());
            if (roundSupplierList != null && roundSupplierList.size() > 0) {
                this.supplierList = roundSupplierList;
            }
        }
        // Columns come first because refreshPriceTableGrid places cells through the map this call
        // fills.
        refreshBidPriceTableTitle();
        refreshPriceTableGrid();
        // Fits the name column to the names just loaded.
        supplierGird.resizeColumnWidth(1);
    }

    /**
     * Reports the first selected row's supplier. With no selection it reports the previous
     * selectSupplier again, which may be null; without a listener nothing happens.
     */
    private void selectSupplierAction() {
        if (selectSupplierListener != null) {
            if (supplierGird.getSelectionCount() > 0) {
                selectSupplier = (Supplier) supplierGird.getSelection()[0].getData("supplier");
            }
            selectSupplierListener.selectSupplier(selectSupplier);
        }
    }

    /**
     * 刷新报价表标题栏
     */
    public void refreshBidPriceTableTitle() {
        //--------------清空报价项列------------------------//
        int i = 2;
        // Removes every item column while keeping columns 0 and 1. The index stays at 2 because
        // each dispose shifts the next column into that slot, so the loop ends when only two
        // columns remain.
        while (i < supplierGird.getColumnCount()) {
            GridColumn column = supplierGird.getColumn(i);
            column.dispose();
            i--;
            i++;
        }
        // With no project, the grid keeps only the number and name columns and the map is left as
        // it was.
        if (tenderProject == null) {
            return;
        }

        //获取报价项列表
        if (bidPriceList != null) {
            bidPriceList.clear();
        }
        // Replaced on each call; a null result becomes an empty list, so the column loop simply
        // adds nothing.
        bidPriceList = bidPriceService.getTenderBidPriceTableList(tenderProject.getId());
        if (bidPriceList == null) {
            bidPriceList = new ArrayList<BidPrice>();
        }

        if (bidPriceTableTotalColumnMap == null) {
            bidPriceTableTotalColumnMap = new HashMap<String, Integer>();
        }
        bidPriceTableTotalColumnMap.clear();

        //动态构建报价项列
        for (BidPrice bidPrice : bidPriceList) {
            // Items without a name get no column, so their prices never appear, and the indexes
            // stay contiguous: items A, unnamed B and C give column 2 to A and column 3 to C.
            if (StringUtils.isEmpty(bidPrice.getBidPriceName())) {
                continue;
            }
            GridColumn gridColumn = null;
            // "01" marks an amount item and is right-aligned; other items take the alignment
            // ColumnAlignmentUtils picks from the name.
            if ("01".equals(bidPrice.getBidPriceType())) { //01 -金额
                gridColumn = new GridColumn(supplierGird, SWT.RIGHT);
            } else {
                gridColumn = new GridColumn(supplierGird, ColumnAlignmentUtils.getAlignment(bidPrice.getBidPriceName()));
            }
            gridColumn.setWordWrap(true);
            gridColumn.setHeaderWordWrap(true);
            gridColumn.setText(bidPrice.getBidPriceName());
            gridColumn.setWidth(100);
            // Maps the item id to the new column's index, which is the only link
            // refreshSupplierOpenBidResult uses to place a price.
            bidPriceTableTotalColumnMap.put(bidPrice.getId(), supplierGird.indexOf(gridColumn));
        }

    }


    /**
     * 刷新开标报价表内容
     */
    private void refreshPriceTableGrid() {
        // Rows are cleared even when there is no project.
        supplierGird.removeAll();
        if (tenderProject == null) {
            return;
        }
        if (supplierList != null) {
            // One lookup for all bidders in the round, with a null second argument; each row then
            // filters it by supplier id.
            List<BidPriceHisResult> allBidPriceResultList = bidPriceHisResultService.getSupplierBidPriceHisResultListByRound(tenderProject.getId(), null, round);
            int resultFontSize = 10;

            for (int i = 0; i < supplierList.size(); i++) {
                Supplier supplier = supplierList.get(i);
                GridItem gridItem = new GridItem(supplierGird, SWT.NONE);
                gridItem.setFont(SWTResourceManager.getFont("微软雅黑", resultFontSize, SWT.NORMAL));
                // Column 0 shows the 1-based position in the list.
                gridItem.setText(0, i + 1 + "");
                gridItem.setText(1, supplier.getSupplierName());
                gridItem.setData("supplier", supplier);
                // Reselects the previously reported supplier by id, so the selection survives a
                // refresh even if its row moved.
                if (selectSupplier != null && supplier.getId().equals(selectSupplier.getId())) {
                    supplierGird.select(i);
                }
                List<BidPriceHisResult> bidPriceResultList = CollectionUtils.getFilterList(allBidPriceResultList, bidPriceHisResult -> supplier.getId().equals(bidPriceHisResult.getSupplierId()));

                this.refreshSupplierOpenBidResult(supplier, bidPriceResultList, gridItem);
            }
        }

        // With a listener, a non-empty table with no selection selects its first row and then
        // reports the selection, so each refresh ends with a notification.
        if (selectSupplierListener != null) {
            if (supplierGird.getItemCount() > 0 && supplierGird.getSelectionCount() < 1) {
                supplierGird.select(0);
            }
            selectSupplierAction();
        }

    }


    /**
     * 刷新报价表内容
     *
     * @param supplier
     * @param bidPriceResultList
     * @param gridItem
     */
    private void refreshSupplierOpenBidResult(Supplier supplier, List<BidPriceHisResult> bidPriceResultList, GridItem gridItem) {
        if (bidPriceResultList == null) {
            bidPriceResultList = new ArrayList<BidPriceHisResult>();
        }
        // Each result goes to the column mapped for its bid price id, and results whose item has
        // no column are dropped. A later result for the same item overwrites an earlier one in
        // that cell.
        for (BidPriceResult bidPriceResult : bidPriceResultList) {
            int columnCount = 1;
            if (bidPriceTableTotalColumnMap.get(bidPriceResult.getBidPriceId()) != null) {
                columnCount = bidPriceTableTotalColumnMap.get(bidPriceResult.getBidPriceId());
                gridItem.setText(columnCount, bidPriceResult.getContentValue(null));
            }
        }
    }


    /**
     * 添加供应商点击监听
     *
     * @param selectSupplierListener
     */
    public void addSelectSupplierListener(SelectSupplierListener selectSupplierListener) {
        // Replaces any previous listener; only one is kept.
        this.selectSupplierListener = selectSupplierListener;
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

}
