/*
 * Shows a bidder's price tables from the bid files in two stacked grids split by a sash. The upper
 * grid holds the main price table, and the lower one the sub-table for the row picked above.
 * refresh stores the project and supplier and rebuilds the upper grid. Selecting one of its rows
 * rebuilds the lower grid from the sub-table whose subjectTableID that row carries. Each grid is
 * built from two parsed table files: a detail file giving header and rows, and a total file
 * appended as rows whose cells span the columns.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.common.file.utils.ParsingXmlUtils;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.vo.BidPriceTable;
import com.gx.obe.components.core.vo.TableXML;
import com.gx.obe.evaluation.step.utils.ParsingBidPriceUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.swtdesigner.SWTResourceManager;

import java.util.List;

import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.nebula.widgets.grid.GridColumn;
import org.eclipse.nebula.widgets.grid.GridItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class BidPriceTableDetailComposite extends Composite {
    private Composite bidPriceTableComposite;

    private Composite subBidPriceTableComposite;

    /**
     * Upper grid; replaced on each refresh, and it carries the selection listener that rebuilds
     * subBidPriceGrid.
     */
    private Grid bidPriceGrid;

    /**
     * Lower grid; disposed whenever the upper grid is rebuilt or its selection changes.
     */
    private Grid subBidPriceGrid;

    private TenderProjectEntity tenderProject;
    private Supplier supplier;

    /**
     * Create the composite.
     */
    public BidPriceTableDetailComposite(Composite parent, int style) {
        super(parent, style);
        setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        Composite composite = new Composite(this, SWT.NONE);
        GridLayout gl_composite = new GridLayout(1, false);
        gl_composite.marginHeight = 0;
        gl_composite.marginWidth = 0;
        composite.setLayout(gl_composite);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        SashForm sashForm = new SashForm(composite, SWT.VERTICAL);
        sashForm.setBackground(ColorConstants.SKIN_BG);
        sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        bidPriceTableComposite = new Composite(sashForm, SWT.NONE);
        bidPriceTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_bidPriceTableComposite = new GridLayout(1, false);
        gl_bidPriceTableComposite.marginHeight = 0;
        gl_bidPriceTableComposite.marginWidth = 0;
        bidPriceTableComposite.setLayout(gl_bidPriceTableComposite);


        subBidPriceTableComposite = new Composite(sashForm, SWT.NONE);
        subBidPriceTableComposite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        GridLayout gl_subBidPriceTableComposite = new GridLayout(1, false);
        gl_subBidPriceTableComposite.marginHeight = 0;
        gl_subBidPriceTableComposite.marginWidth = 0;
        subBidPriceTableComposite.setLayout(gl_subBidPriceTableComposite);
        // Gives both panes equal height.
        sashForm.setWeights(new int[]{1, 1});
    }

    /**
     * Must run before any selection, since project and supplier ids build every bid file path.
     */
    public void refresh(TenderProjectEntity tenderProject, Supplier supplier) {
        this.tenderProject = tenderProject;
        this.supplier = supplier;
        refreshBidPriceGrid();
    }

    private void refreshBidPriceGrid() {
        // Old grids are disposed first so new ones don't stack in the panes; layout then updates
        // the emptied panes.
        if (bidPriceGrid != null) {//先销毁控件
            bidPriceGrid.dispose();
        }
        if (subBidPriceGrid != null) {
            subBidPriceGrid.dispose();
        }
        //重新布局
        bidPriceTableComposite.layout();
        subBidPriceTableComposite.layout();

        // Parsed from the project and supplier ids; with no table both panes stay empty.
        BidPriceTable bidPriceTable = ParsingBidPriceUtils.parsintBidPriceTable(tenderProject.getId(), supplier.getId());
        if (bidPriceTable == null) {
            return;
        }

        bidPriceGrid = refreshBidPriceTableInfoList(bidPriceTable, bidPriceTableComposite);
        if (bidPriceGrid == null) {
            return;
        }

        bidPriceTableComposite.layout();

        // The listener captures this bidPriceTable, so sub-tables are looked up in the table
        // parsed at this refresh.
        bidPriceGrid.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                refreshSubBidPriceGrid(bidPriceTable);
            }
        });

    }

    private void refreshSubBidPriceGrid(BidPriceTable bidPriceTable) {
        if (subBidPriceGrid != null) {//先销毁控件
            subBidPriceGrid.dispose();
        }
        //重新布局
        subBidPriceTableComposite.layout();

        // Clearing the selection leaves the lower pane empty.
        if (bidPriceGrid.getSelectionCount() == 0) {
            return;
        }
        // Rows get subjectTableID in refreshBidPriceTableRow; total rows, blank rows and rows
        // without an id return here.
        String subjectTableID = (String) bidPriceGrid.getItem(bidPriceGrid.getSelectionIndex()).getData("subjectTableID");
        if (subjectTableID == null) {
            return;
        }

        // Uses the entry CollectionUtils.get finds in the main table's sub-table list with a
        // subjectTableID equal to the row's.
        subBidPriceGrid = refreshBidPriceTableInfoList(CollectionUtils.get(bidPriceTable.getBidPriceTableList(),subTable->subjectTableID.equals(subTable.getSubjectTableID())), subBidPriceTableComposite);
        if (subBidPriceGrid == null) {
            return;
        }
        subBidPriceTableComposite.layout();
    }

    /**
     * Creates the grid in the given container, then fills it from the detail and total files. A
     * file that parses to null adds nothing, and a grid is returned even when both do.
     */
    private Grid refreshBidPriceTableInfoList(BidPriceTable bidPriceTable, Composite composite) {

        Grid bidPriceGrid = new Grid(composite, SWT.V_SCROLL | SWT.H_SCROLL);
        bidPriceGrid.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        bidPriceGrid.setShowEvenBackground(false);
        bidPriceGrid.setLinesVisible(true);
        bidPriceGrid.setAutoHeight(true);
        bidPriceGrid.setHeaderVisible(true);
        bidPriceGrid.setItemHeight(Constants.ROW_HIGHT);


        // The file path is the bid file folder for this project and supplier, with the table's
        // file name appended.
        TableXML detailTable = ParsingXmlUtils.parsingTableXML(FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId()).concat(bidPriceTable.getDetailFileName()));
        if (detailTable != null) {
            refreshBidPriceTableCol(bidPriceGrid, detailTable.getHeadList());
            refreshBidPriceTableRow(bidPriceGrid, detailTable.getBodyList());
        }

        TableXML totalTable = ParsingXmlUtils.parsingTableXML(FileConstants.getBidFilePath(tenderProject.getId(), supplier.getId()).concat(bidPriceTable.getTotalFileName()));
        if (totalTable != null) {
            // Both the header and the body of the total file become spanning rows after the detail
            // rows.
            refreshTotalTable(bidPriceGrid, totalTable.getHeadList());
            refreshTotalTable(bidPriceGrid, totalTable.getBodyList());
        }

        return bidPriceGrid;
    }

    private void refreshBidPriceTableCol(Grid bidPriceGrid, List<TableXML.Tr> trList) {
        // Columns come only from a header of exactly one row; with none or several, no columns are
        // made and the total rows have nothing to span.
        if (trList == null || trList.size() != 1) {
            return;
        }
        TableXML.Tr.Td tds[] = trList.get(0).getTds();
        if (tds == null || tds.length == 0) {
            return;
        }
        for (int i = 0; i < tds.length; i++) {
            GridColumn gridColumn = new GridColumn(bidPriceGrid, SWT.NONE);
            gridColumn.setText(tds[i].getContent());
            gridColumn.setWidth(tds[i].getWidth());
            // Each column keeps its colType from the header cell as data.
            gridColumn.setData("colType", tds[i].getColType());
        }
    }

    private void refreshBidPriceTableRow(Grid bidPriceGrid, List<TableXML.Tr> trList) {
        if (trList == null || trList.isEmpty()) {
            return;
        }
        for (TableXML.Tr tr : trList) {
            // The item is added before the cell check, so a row without cells shows as a blank
            // line.
            GridItem gridItem = new GridItem(bidPriceGrid, SWT.NONE);
            TableXML.Tr.Td[] tds = tr.getTds();
            if (tds == null || tds.length == 0) {
                continue;
            }

            for (int i = 0; i < tds.length; i++) {
                gridItem.setText(i, tds[i].getContent());
            }
            // Read back by refreshSubBidPriceGrid; a null id means the row opens no sub-table.
            gridItem.setData("subjectTableID", tr.getSubjectTableID());
        }
    }

    private void refreshTotalTable(Grid bidPriceGrid, List<TableXML.Tr> trList) {
        if (trList == null || trList.isEmpty()) {
            return;
        }
        // Column count comes from the detail header built earlier.
        int columnCount = bidPriceGrid.getColumnCount();
        for (TableXML.Tr tr : trList) {
            GridItem gridItem = new GridItem(bidPriceGrid, SWT.NONE);
            TableXML.Tr.Td[] tds = tr.getTds();
            // A row with more cells than columns stays blank, since its item already exists.
            if (tds == null || tds.length == 0 || tds.length > columnCount) {
                continue;
            }

            // Spreads the cells over all columns; setColumnSpan takes the number of extra columns
            // beyond the first. Example: 7 columns and 3 cells give span 2 and remainder 1, so
            // cells at 0 and 2 cover two columns each and the last at 4 covers columns 4 to 6.
            int span = columnCount / tds.length;
            int remainder = columnCount % tds.length;

            for (int i = 0; i < tds.length - 1; i++) {
                gridItem.setColumnSpan(i * span, span - 1);
                gridItem.setText(i * span, tds[i].getContent());
            }
            // The last cell also takes the remainder, so the row always fills the full width.
            gridItem.setColumnSpan((tds.length - 1) * span, span - 1 + remainder);
            gridItem.setText((tds.length - 1) * span, tds[tds.length - 1].getContent());
        }
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }

}
