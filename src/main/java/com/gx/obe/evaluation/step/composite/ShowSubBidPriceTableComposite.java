/*
 * Shows opening bid prices as a grid with one row per supplier, one column per bid price item, and
 * a total column when there are several items. refreshBidPriceResult loads the stored price
 * results, keys them by supplier and price id, and installs the renderers that fill the grid.
 * Clicking a body cell starts a background thread that reads that supplier's price-detail XML for
 * the chosen item. Back on the UI thread, it builds a second table below the grid from the XML's
 * tr/td rows. refreshBidPriceResult must run before any cell is selected, because the selection
 * listener reads the model and lists it stores.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.common.file.entity.BidFile;
import com.gx.obe.common.file.enumeration.FileConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.evaluation.step.inter.IBidPriceShowTable;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.XmlUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.KTableCellSelectionAdapter;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 *     
 * 描述: 开标报价展示画面 <br>
 */
public class ShowSubBidPriceTableComposite extends Composite implements
		IBidPriceShowTable {

	/** 报价结果服务 */
	private BidPriceResultService bidPriceResultService;

	/** 报价表格 */
	private KTable bidPriceTable;

	/** 通用表模型 */
	private CommonKtableCModel commKTableModel;

	/** 供应商报价结果Map */
	private Map<String, BidPriceResult> supplierBidPriceResultMap;

	/** 报价 */
	private List<BidPrice> bidPriceList;

	/** 供应商列表 */
	private List<Supplier> supplierList;

	/** 报价明细区域 */
	private Composite bidPriceDetailComposite;

	/** 明细请求序号,仅在UI线程读写 */
	private int detailRequestId;

	/**
	 * @param parent
	 * @param style
	 */
	public ShowSubBidPriceTableComposite(Composite parent, int style) {
		super(parent, style);
		setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		setLayout(gridLayout);

		// Holds the main price table; the 100-pixel height hint is the same one the detail area
		// gets, so the two can share the vertical space once the detail is shown.
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1);
		gd_composite.heightHint = 100;
		composite.setLayoutData(gd_composite);

		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		bidPriceTable = new KTable(composite, 1073940224);
		bidPriceTable
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
						1));

		// The detail area starts hidden and excluded from the grid layout, so the price table
		// takes the whole height until a detail table is built.
		bidPriceDetailComposite = new Composite(this, SWT.NONE);
		bidPriceDetailComposite.setBackground(SWTResourceManager
				.getColor(SWT.COLOR_WHITE));
		bidPriceDetailComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		bidPriceDetailComposite.setVisible(false);
		GridData gd_bidPriceDetailComposite = new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1);
		gd_bidPriceDetailComposite.heightHint = 100;
		gd_bidPriceDetailComposite.exclude = true;
		bidPriceDetailComposite.setLayoutData(gd_bidPriceDetailComposite);
		GridLayout gl_bidPriceDetailComposite = new GridLayout(1, false);
		gl_bidPriceDetailComposite.verticalSpacing = 0;
		gl_bidPriceDetailComposite.horizontalSpacing = 0;
		gl_bidPriceDetailComposite.marginHeight = 0;
		gl_bidPriceDetailComposite.marginWidth = 0;
		bidPriceDetailComposite.setLayout(gl_bidPriceDetailComposite);

		// init attaches the selection listener only; the table has no model until
		// refreshBidPriceResult supplies one.
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		bidPriceResultService = new BidPriceResultService();

		// Price columns start after the serial-number column (0) and the supplier-name column (1);
		// this must match the same constant in refreshBidPriceResult.
		final int bidPriceStartIndex = 2;

		bidPriceTable.addCellSelectionListener(new KTableCellSelectionAdapter() {
			@Override
			public void cellSelected(int col, int row, int statemask) {
				// Each click first collapses any previous detail, so the grid returns to full
				// height while the new detail loads or when nothing matches.
				bidPriceDetailComposite.setVisible(false);
				((GridData) bidPriceDetailComposite.getLayoutData()).exclude = true;
				layout();
				// The counter is bumped before the header-row check, so a click on a header also
				// cancels any detail still loading from an earlier click.
				final int requestId = ++detailRequestId;
				if (row < commKTableModel.getFixedRowCount()) {
					return;
				}
				BidPrice selectedBidPrice = null;
				// With a single price item, any column of a body row selects it. Otherwise the
				// column is mapped to an item: with two items, column 3 gives index 1, and column
				// 4 gives index 2, which is out of range, so nothing is shown.
				if (bidPriceList.size() == 1) {
					selectedBidPrice = bidPriceList.get(0);
				} else if (col >= bidPriceStartIndex
						&& bidPriceList.size() > col - bidPriceStartIndex) {
					selectedBidPrice = bidPriceList.get(col
							- bidPriceStartIndex);
				}
				if (selectedBidPrice == null) {
					return;
				}
				final Supplier supplier = supplierList.get(row
						- commKTableModel.getFixedRowCount());
				final BidPrice bidPrice = selectedBidPrice;
				// The file lookup and XML parsing run off the UI thread. Each early return leaves
				// the detail area collapsed as it was set above.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// The detail file is looked up by zero-based position, so an item whose
						// sortNo is 1 uses position 0.
						final String bidPriceDetailFileName = BidFile
								.getBidPriceDetailFileName(supplier
										.getTenderId(), supplier.getId(),
										bidPrice.getSortNo() - 1);
						if (bidPriceDetailFileName == null
								|| bidPriceDetailFileName.isEmpty()) {
							return;
						}
						File xmlFile = new File(FileConstants
								.getBidFilePath(supplier.getTenderId(),
										supplier.getId())
								+ bidPriceDetailFileName);
						if (xmlFile == null || !xmlFile.exists()) {
							return;
						}
						final Document document = XmlUtils.getXmlDocument(xmlFile.getAbsolutePath());
						if(document == null){
							return;
						}
						@SuppressWarnings("unchecked")
						final List<Element> trElementList = document
								.getRootElement().elements("tr");
						if (trElementList == null || trElementList.isEmpty()) {
							return;
						} else {
							@SuppressWarnings("unchecked")
							final List<Element> tdElementList = trElementList
									.get(0).elements("td");
							if (tdElementList == null || tdElementList.isEmpty()) {
								return;
							}
							// syncExec moves widget building to the UI thread. The id check drops
							// a result when a later click has already bumped detailRequestId, so
							// only the latest selection is drawn.
							Display.getDefault().syncExec(new Runnable() {

								public void run() {
									if (requestId == detailRequestId) {
										showBidPriceDetailTable(supplier, bidPrice,
												trElementList, tdElementList);
									}
								}
							});
						}
					}
				});
				thread.start();
			}

		});
	}

	/**
	 * @param supplier
	 * @param bidPrice
	 * @param trElementList
	 * @param tdElementList
	 */
	private void showBidPriceDetailTable(Supplier supplier, BidPrice bidPrice,
			final List<Element> trElementList, final List<Element> tdElementList) {
		// The composite can be disposed while the background thread is still reading, so the
		// UI-thread callback checks before touching it.
		if (bidPriceDetailComposite == null
				|| bidPriceDetailComposite.isDisposed()) {
			return;
		}
		bidPriceDetailComposite.setVisible(true);
		((GridData) bidPriceDetailComposite.getLayoutData()).exclude = false;
		// Earlier detail widgets are disposed before rebuilding, so repeated selections replace
		// the detail table instead of stacking copies.
		for (Control control : bidPriceDetailComposite.getChildren()) {
			control.dispose();
		}
		Composite labelComposite = new Composite(bidPriceDetailComposite, SWT.NONE);
		labelComposite.setBackground(ColorConstants.SKIN_BG);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		labelComposite.setLayout(new GridLayout(1, false));
		Label label = new Label(labelComposite, SWT.NONE);
		label.setFont(SWTResourceManager.getFont("微软雅黑", 10, SWT.NORMAL));
		label.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The heading reads as supplier name, a dash, then the price item name followed by the
		// detail suffix.
		label.setText(supplier.getSupplierName().concat("-").concat(bidPrice.getBidPriceName().concat("明细")));
		
		Composite composite = new Composite(bidPriceDetailComposite, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);

		final KTable bidPriceDetailTable = new KTable(composite, 1073940224);
		bidPriceDetailTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		
		// The body row count is the tr count less one, because the first tr is used as the header.
		// The column count comes from the first tr's td count.
		final CommonKtableCModel bidPriceDetailTableModel = new CommonKtableCModel(
				bidPriceDetailTable, 1, 0, trElementList.size() - 1,
				tdElementList.size());

		bidPriceDetailTableModel.setContentRowHeight(Constants.ROW_HIGHT);
		CellContentRender contentRender = new CellContentRender() {

			// Header cells read from the first tr's td list. Body rows use the table row index
			// directly as the tr index, so each body row shows the tr at that same position. A row
			// with fewer td cells than the header shows blank cells.
			public Object receiveContent(int row, int col) {
				if (row < bidPriceDetailTableModel.getFixedRowCount()) {
					if (tdElementList.size() > col) {
						Element tdElement = tdElementList.get(col);
						return tdElement.getTextTrim();
					}
				} else {
					Element trElement = trElementList.get(row);
					@SuppressWarnings("unchecked")
					List<Element> rowTdElementList = trElement.elements("td");
					if (rowTdElementList.size() > col) {
						Element tdElement = rowTdElementList.get(col);
						return tdElement.getTextTrim();
					}
				}
				return "";
			}

		};
		bidPriceDetailTableModel.setCellContentRender(contentRender);

		CellRender cellRender = new CellRender() {
			public Object receiveCellRender(int row, int col) {
				if (bidPriceDetailTableModel.isFixedCell(col, row)) {
					return new FixedCellRenderer();
				} else {
					return new TextCellRenderer();
				}
			}
		};
		bidPriceDetailTableModel.setCellRender(cellRender);

		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				// 居中
				return 55;
			}
		};
		bidPriceDetailTableModel.setCellAlignmentRender(cellAlignmentRender);

		// Setting the model and laying out both the detail area and this composite makes the grid
		// give the now-included detail area its space.
		bidPriceDetailTable.setModel(bidPriceDetailTableModel);
		bidPriceDetailComposite.layout();
		layout();
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * 刷新招标结果
	 * 
	 * @param tenderProjectEntity
	 * @param tenderProjectRuleEntity
	 * @param supplierList
	 * @param bidPriceList
	 */
	@Override
	public void refreshBidPriceResult(
			final TenderProjectEntity tenderProjectEntity,
			final TenderProjectRuleEntity tenderProjectRuleEntity,
			final List<Supplier> supplierList, final List<BidPrice> bidPriceList) {
		// The lists are kept in fields because the selection listener created in init reads them
		// on every click.
		this.supplierList = supplierList;
		this.bidPriceList = bidPriceList;
		// Column count is 3 plus the item count, plus 1 when there are several items. With 2 items
		// that gives 6 columns: 0 serial, 1 name, 2–3 prices, 4 total, and column 5, which has no
		// content branch and so renders blank.
		commKTableModel = new CommonKtableCModel(bidPriceTable, 1, 0,
				supplierList.size(), 3 + bidPriceList.size()
						+ (bidPriceList.size() > 1 ? 1 : 0));
		commKTableModel.setContentRowHeight(Constants.ROW_HIGHT);
		// init column
		commKTableModel.setColumnWidth(0, 50);
		commKTableModel.setColumnMaxWidth(0, 50);
		// 供应商名称|招标项名称
		commKTableModel.setColumnWidth(1, 200);
		final int bidPriceStartIndex = 2;
		// More than three items gets narrower 100-pixel price columns with the table's
		// surplus-width setting on. Three or fewer get 150-pixel columns with it off.
		if (bidPriceList.size() > 3) {
			for (int col = 0; col < bidPriceList.size(); col++) {
				// 动态根据列数重设列宽
				commKTableModel.setColumnWidth(col + 2, 100);
			}
			bidPriceTable.setAutoComputerSurplusWidth(true);
		} else {
			for (int col = 0; col < bidPriceList.size(); col++) {
				// 动态根据列数重设列宽
				commKTableModel.setColumnWidth(col + 2, 150);
			}
			bidPriceTable.setAutoComputerSurplusWidth(false);
		}
		// 投标报价列列宽
		final int totalBidPriceCol = bidPriceList.size() > 1 ? commKTableModel
				.getColCount() - 2 : -1;
		if (totalBidPriceCol > 0) {
			commKTableModel.setColumnWidth(totalBidPriceCol, 200);
		}

		// Both maps use "supplierId_priceId" keys. The second map gets an entry for every
		// supplier/item pair, with a null value where the service returned no result.
		supplierBidPriceResultMap = new HashMap<String, BidPriceResult>();
		Map<String, BidPriceResult> queryBidPriceResultMap = new HashMap<String, BidPriceResult>();
		List<BidPriceResult> bidPriceResultList = bidPriceResultService
				.getBidPriceResultList(tenderProjectEntity.getId(), null);
		if (bidPriceResultList != null) {
			for (BidPriceResult bidPriceResult : bidPriceResultList) {
				queryBidPriceResultMap.put(bidPriceResult.getSupplierId() + "_"
						+ bidPriceResult.getBidPriceId(), bidPriceResult);
			}
		}
		for (Supplier supplier : supplierList) {
			for (BidPrice bidPrice : bidPriceList) {
				BidPriceResult bidPriceResult = queryBidPriceResultMap
						.get(supplier.getId() + "_" + bidPrice.getId());
				supplierBidPriceResultMap.put(
						supplier.getId() + "_" + bidPrice.getId(),
						bidPriceResult);
			}
		}
		// The renderer is queried per cell and reads the maps and lists captured here. A later
		// refresh replaces the model rather than mutating these.
		commKTableModel.setCellContentRender(new CellContentRender() {
			public Object receiveContent(int row, int col) {
				if (row < commKTableModel.getFixedRowCount()) {
					if (col == 0) {
						return Messages.Num;//"序号";
					} else if (col == 1) {
						return MessageFormat.format(Messages.NameFormat, I18N
								.getString("supplierName",tenderProjectEntity.getTenderType()));// "供应商名称/投标报价项";
					} else if (col >= bidPriceStartIndex
							&& col < bidPriceStartIndex + bidPriceList.size()) {
						BidPrice bidPrice = bidPriceList.get(col
								- bidPriceStartIndex);
						if (bidPrice != null) {
							return bidPrice.getBidPriceName();
						}
					} else if (col == totalBidPriceCol) {
						return "投标报价合计(" + tenderProjectRuleEntity.getPriceUnitUseDefault() + ")";
					}
					return "";
				}
				if (col == 0) {
					// The serial number is the raw table row index, so it counts on from the
					// number of header rows rather than from zero.
					return row + "";
				}
				// Body rows map to suppliers by subtracting the header rows, in the order of the
				// list passed in.
				Supplier supplier = supplierList.get(row
						- commKTableModel.getFixedRowCount());
				if (col == 1) {
					return supplier.getSupplierName();
				} else if (col >= bidPriceStartIndex
						&& col < bidPriceStartIndex + bidPriceList.size()) {
					BidPrice bidPrice = bidPriceList.get(col
							- bidPriceStartIndex);
					if (bidPrice != null) {
						BidPriceResult bidPriceResult = supplierBidPriceResultMap
								.get(supplier.getId() + "_" + bidPrice.getId());
						// A price cell stays blank unless a stored result exists for that pair and
						// it carries a price.
						if (bidPriceResult != null && bidPriceResult.getBidPrice() != null) {
							return bidPriceResult.getBidPriceWithUnit(tenderProjectRuleEntity.getPriceUnitUseDefault());
						}
					}
				} else if (col == totalBidPriceCol) {
					// The total column shows the supplier's opening-result price, not a sum of the
					// per-item cells. It is blank when that result or its price is missing.
					SupplierOpeningResult supplierOpeningResult = supplier
							.getSupplierOpeningResult();
					if (supplierOpeningResult != null && supplierOpeningResult.getBidPrice() != null) {
						BidPriceResult bidPriceResult = null;
						if (bidPriceList != null && bidPriceList.size() != 0) {
							bidPriceResult = supplierBidPriceResultMap.get(supplier.getId() +"_" + bidPriceList.get(0).getId());
						}
						if(bidPriceResult == null){
							return supplierOpeningResult.getBidPriceWithUnit(tenderProjectRuleEntity.getPriceUnitUseDefault());
						}
						return supplierOpeningResult.getBidPriceWithUnit(tenderProjectRuleEntity.getPriceUnitUseDefault());
					}
				}
				return "";
			}
		});
		commKTableModel.setCellRender(new CellRender() {
			public Object receiveCellRender(int row, int col) {
				if (commKTableModel.isFixedCell(col, row)) {
					return new FixedCellRenderer();
				} else {
					return new TextCellRenderer();
				}
			}
		});
		// Header cells and price cells share one alignment value; only the supplier-name column in
		// body rows uses a different one.
		commKTableModel.setCellAlignmentRender(new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				if (row < commKTableModel.getFixedRowCount()) {
					return 55;
				} else {
					// 供应商名称列靠左
					if (col == 1) {
						return 49;
					}
					return 55;
				}
			}
		});

		// Installing the model last means the table first renders with the widths and renderers
		// all set.
		bidPriceTable.setModel(commKTableModel);
	}
}
