/*
 * Shows per-supplier price corrections in a KTable during an evaluation step and derives each
 * supplier's evaluation price from them. refreshTenderInfo loads suppliers, correction items,
 * saved correction results and bid price results into fields, then refreshTable rebuilds the
 * table. Cell text goes into contentMap and clickable operate cells go into eventActionRenderMap;
 * the model's render callbacks read both maps by (row, col). The per-supplier result maps and
 * BidPriceResult objects are shared with the edit dialog and changed in place, so
 * saveEditPriceResult persists what the table shows. Saving and submitting both go through
 * saveEditPriceResult, and submit stops at the first failure.
 */
package com.gx.obe.evaluation.step.review.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.business.entity.EditPriceItem;
import com.gx.obe.business.entity.EditPriceItemResult;
import com.gx.obe.common.widget.composite.TitleComposite;
import com.gx.obe.common.widget.dialog.SetEditPriceItemDialog;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.composite.SingleEvaluationComposite;
import com.gx.obe.evaluation.step.dialog.EditPriceResultDialog;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.BigDecimalUtils;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.EditPriceItemResultService;
import com.gx.obe.web.service.EditPriceItemService;
import com.gx.obe.web.service.SupplierService;
import com.swtdesigner.ResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.editors.KTableCellEditorLink;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellEditorRender;
import de.kupzog.ktable.renderers.CellEventActionRender;
import de.kupzog.ktable.renderers.CellImageRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedWrapCellRenderer;
import de.kupzog.ktable.renderers.LinkCellRenderer;
import de.kupzog.ktable.renderers.TextWrapCellRenderer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.core.MessageDialog;
import org.eclipse.swt.core.widgets.ELink;
import org.eclipse.swt.core.widgets.ESepator;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 价格修正组件<br>
 * 
 */
public class EditPriceComposite extends SingleEvaluationComposite {

	/********************************** service **********************************/

	/**
	 * 供应商服务
	 */
	private SupplierService supplierService = new SupplierService();

	/**
	 * 修正报价项服务
	 */
	private EditPriceItemService editPriceItemService;

	/**
	 * 修正报价结果服务
	 */
	private EditPriceItemResultService editPriceItemResultService;

	/**
	 * 报价服务
	 */
	private BidPriceService bidPriceService;

	/**
	 * 报价结果服务
	 */
	private BidPriceResultService bidPriceResultService;

	/********************************** 界面控件 **********************************/

	/**
	 * 设置修正报价项
	 */
	private ELink setEditPriceItemLink;

	/**
	 * 表格区域
	 */
	private Composite resultTableComposite;

	/**
	 * 表格
	 */
	private KTable resultTable;

	/********************************** 变量及方法 **********************************/

	/**
	 * 表头行
	 */
	private int headRow = 2;

	/**
	 * 表头列
	 */
	private int headCol = 1;

	/**
	 * 评标价列下表
	 */
	private int evaluationPriceCol;

	/**
	 * 操作列下标
	 */
	private int operateCol;

	/**
	 * 供应商列表
	 */
	private List<Supplier> supplierList;

	/**
	 * 修正报价项目列表
	 */
	private List<EditPriceItem> editPriceItemList;

	/**
	 * 修正报价结果列表<br>
	 * 第一层key：supplierId<br>
	 * 第二层key：EditPriceItemId
	 */
	private Map<String, Map<String, EditPriceItemResult>> editPriceItemResultMapMap = new HashMap<String, Map<String, EditPriceItemResult>>();

	/**
	 * 报价结果列表<br>
	 * key为供应商ID
	 */
	private Map<String, BidPriceResult> bidPriceResultMap = new HashMap<String, BidPriceResult>();

	/**
	 * 内容映射<br>
	 * key：Point(row,col)<br>
	 * value：显示内容
	 */
	private Map<Point, String> contentMap = new HashMap<Point, String>();

	/**
	 * 事件映射<br>
	 * key：Point(row,col)<br>
	 * value：操作事件
	 */
	private Map<Point, CellEventActionRender> eventActionRenderMap = new HashMap<Point, CellEventActionRender>();

	/**
	 * 构造函数
	 * 
	 * @param parent
	 * @param style
	 */
	public EditPriceComposite(Composite parent, int style) {
		// The widgets below use price_evaluation_table from the base class as their parent, so it
		// has to exist once super returns.
		super(parent, style);

		// 基本设置区域
		TitleComposite titleComposite = new TitleComposite(price_evaluation_table, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		ESepator titleSep = new ESepator(price_evaluation_table, SWT.HORIZONTAL);
		titleSep.setBackground(ColorConstants.SEP_LIGHT_COLOR);
		titleSep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		// The link reacts on mouseUp, and setEditPriceItemAction ignores the click while the link
		// is disabled.
		setEditPriceItemLink = titleComposite.addELink("SET_CHANGE");
		setEditPriceItemLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				setEditPriceItemAction();
			}
		});
		setEditPriceItemLink.setText("设置修正报价项");

		// resultTableComposite holds only the KTable, which refreshTable disposes and recreates
		// here on every reload. Zero margins let the table fill the area.
		resultTableComposite = new Composite(price_evaluation_table, SWT.NONE);
		GridLayout gl_resultTableComposite = new GridLayout(1, false);
		gl_resultTableComposite.marginHeight = 0;
		gl_resultTableComposite.marginWidth = 0;
		resultTableComposite.setLayout(gl_resultTableComposite);
		resultTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

	}

	/**
	 * Reloads all data for the current tender and rebuilds the table; it also runs after the
	 * item-setting dialog closes. Services are created on the first call, and null lists are
	 * replaced by empty ones so the column layout never reads a size from null.
	 */
	@Override
	protected void refreshTenderInfo() {
		super.refreshTenderInfo();

		if (bidPriceResultService == null) {
			bidPriceResultService = new BidPriceResultService();
		}

		if (editPriceItemService == null) {
			editPriceItemService = new EditPriceItemService();
		}

		if (editPriceItemResultService == null) {
			editPriceItemResultService = new EditPriceItemResultService();
		}

		// 查询供应商列表
		supplierList = supplierService
				.getEvaluationStepSupplierList(tenderProjectEntity.getId(), evaluationStep);
		if (supplierList == null) {
			supplierList = new ArrayList<Supplier>();
		}

		// 查询修正报价项列表
		editPriceItemList = editPriceItemService.getEditPriceItemList(tenderProjectEntity.getId());
		if (editPriceItemList == null) {
			editPriceItemList = new ArrayList<EditPriceItem>();
		}

		// 查询修正报价结果列表
		editPriceItemResultMapMap.clear();
		// Results are grouped by supplier id, then by item id, and a later duplicate for the same
		// pair replaces the earlier one. The clear above drops maps that open rows still held,
		// which is why the table is rebuilt at the end.
		List<EditPriceItemResult> editPriceItemResultList = editPriceItemResultService
				.getEditPriceItemResultList(tenderProjectEntity.getId());
		if (CollectionUtils.isNotNull(editPriceItemResultList)) {
			for (EditPriceItemResult editPriceItemResult : editPriceItemResultList) {
				Map<String, EditPriceItemResult> editPriceItemResultMap = editPriceItemResultMapMap
						.get(editPriceItemResult.getSupplierId());
				if (editPriceItemResultMap == null) {
					editPriceItemResultMap = new HashMap<String, EditPriceItemResult>();
					editPriceItemResultMapMap.put(editPriceItemResult.getSupplierId(),
							editPriceItemResultMap);
				}
				editPriceItemResultMap.put(editPriceItemResult.getEditPriceItemId(),
						editPriceItemResult);
			}
		}

		if (bidPriceService == null) {
			bidPriceService = new BidPriceService();
		}
		// The bid price record from getBidPriceByJoinTotal supplies the id whose results give each
		// supplier's original price and receive the evaluation price computed here.
		BidPrice bidPrice = bidPriceService.getBidPriceByJoinTotal(tenderProjectEntity.getId());

		// 查询报价结果列表
		bidPriceResultMap.clear();
		List<BidPriceResult> bidPriceResultList = bidPriceResultService.getBidPriceResultList(
				tenderProjectEntity.getId(), bidPrice.getId());
		if (CollectionUtils.isNotNull(bidPriceResultList)) {
			// Keyed by supplier id, so if one supplier has several results only the last is kept.
			for (BidPriceResult bidPriceResult : bidPriceResultList) {
				bidPriceResultMap.put(bidPriceResult.getSupplierId(), bidPriceResult);
			}
		}

		refreshTable();
	}

	/**
	 * 刷新表格
	 */
	private void refreshTable() {

		if (resultTable != null) {
			resultTable.dispose();
		}
		// The previous table is disposed and a new one is built so that column count and spans
		// follow the current item list. The style value is passed as is.
		resultTable = new KTable(resultTableComposite, 1073940224);
		resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Content columns are two per correction item (amount and reason) plus evaluation price
		// and operate. Rows are one per supplier, including suppliers that refreshTableContent
		// leaves blank.
		CommonKtableCModel model = new CommonKtableCModel(resultTable, headRow, headCol,
				supplierList.size(), editPriceItemList.size() * 2 + 2);

		model.setContentRowHeight(Constants.ROW_HIGHT);
		resultTable.setModel(model);

		// Example with 3 items: the pairs take columns 1-2, 3-4 and 5-6, so evaluationPriceCol is
		// 7 and operateCol is 8. Both must be set before refreshTableTitle and refreshTableContent
		// write into those columns.
		evaluationPriceCol = editPriceItemList.size() * 2 + headCol;
		operateCol = evaluationPriceCol + 1;

		// Both maps start empty so that cells or actions from a previous, larger table do not
		// linger.
		contentMap.clear();
		eventActionRenderMap.clear();

		refreshTableTitle(model);
		refreshTableContent();

		setCellRender(model);

		resultTableComposite.layout();

	}

	/**
	 * 刷新表格标题内容
	 * 
	 * @param model
	 */
	private void refreshTableTitle(CommonKtableCModel model) {

		// i18n说明：“供应商名称”
		String supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		// Row 0 holds group titles and row 1 holds sub-titles. Cells spanning both rows, like the
		// supplier name, are written only at row 0.
		contentMap.put(new Point(0, 0), MessageFormat.format(Messages.NameFormat, supplierName));
		model.addRowSpan(0, 0, 2);
		model.setColumnWidth(0, 300);

		String editPriceTitle = "修正报价";
		String editReasonTitle = "修正原因";
		// Each item name spans its two columns in row 0, with the amount and reason sub-titles
		// below it in row 1.
		for (int i = 0; i < editPriceItemList.size(); i++) {
			contentMap.put(new Point(0, i * 2 + headCol), editPriceItemList.get(i).getItemName());
			model.addColSpan(0, i * 2 + headCol, 2);
			contentMap.put(new Point(1, i * 2 + headCol), editPriceTitle);
			model.setColumnWidth(i * 2 + headCol, 100);

			contentMap.put(new Point(1, i * 2 + headCol + 1), editReasonTitle);
			model.setColumnWidth(i * 2 + headCol + 1, 200);
		}

		contentMap.put(new Point(0, evaluationPriceCol),
				"评标价（" + tenderProjectRuleEntity.getPriceUnitUseDefault() + "）");
		model.addRowSpan(0, evaluationPriceCol, 2);
		model.setColumnWidth(evaluationPriceCol, 100);

		contentMap.put(new Point(0, operateCol), "操作");
		model.addRowSpan(0, operateCol, 2);
		model.setColumnWidth(operateCol, 100);

	}

	/**
	 * 刷新表格内容
	 */
	private void refreshTableContent() {
		String operate = "修正";
		// The row is i + headRow, so rows keep supplierList order even when a supplier is skipped
		// and its row stays blank.
		for (int i = 0; i < supplierList.size(); i++) {
			Supplier supplier = supplierList.get(i);

			// 从报价结果列表中获取报价结果
			BidPriceResult bidPriceResult = bidPriceResultMap.get(supplier.getId());
			// Suppliers without a bid price result, or with a null or zero original price, get no
			// cells and no operate action. Zero is also excluded because moneyToFloat divides by
			// the original price.
			if (bidPriceResult == null) {
				continue;
			}

			// 原报价
			BigDecimal priceOriginal = bidPriceResult.getEvaluationPriceOriginal();
			// The stored original evaluation price is preferred, and the bid price is used when it
			// is null.
			if (priceOriginal == null) {
				priceOriginal = bidPriceResult.getBidPrice();
			}
			if (priceOriginal == null || priceOriginal.compareTo(BigDecimal.ZERO) == 0) {
				continue;
			}

			Map<String, EditPriceItemResult> editPriceItemResultMap = editPriceItemResultMapMap
					.get(supplier.getId());
			// A missing map is created and stored in editPriceItemResultMapMap, so edits made in
			// the dialog land in the same map that saveEditPriceResult sends.
			if (editPriceItemResultMap == null) {
				editPriceItemResultMap = new HashMap<String, EditPriceItemResult>();
				editPriceItemResultMapMap.put(supplier.getId(), editPriceItemResultMap);
			}

			contentMap.put(new Point(i + headRow, 0), supplier.getSupplierName());

			refreshSupplierEditPriceResult(i + headRow, supplier.getId(), editPriceItemResultMap,
					bidPriceResult, priceOriginal);

			contentMap.put(new Point(i + headRow, operateCol), operate);
			// The action captures this supplier's map, bid result and original price, so each
			// operate cell edits only its own row's data.
			eventActionRenderMap.put(new Point(i + headRow, operateCol), getCellEventActionRender(
					supplier, editPriceItemResultMap, bidPriceResult, priceOriginal));

		}
	}

	/**
	 * 获取评标价
	 * 
	 * @param priceOriginal
	 * @param editPriceItemResultMap
	 * @return
	 */
	private BigDecimal getEvaluationPrice(BigDecimal priceOriginal,
			Map<String, EditPriceItemResult> editPriceItemResultMap) {

		// Adds every stored edit amount in the map to the original, including entries for item ids
		// no longer in editPriceItemList. Example: an original of 1000 with edits of -50 and 20
		// gives 970.
		BigDecimal evaluationPrice = priceOriginal;

		for (String editPriceItemId : editPriceItemResultMap.keySet()) {
			evaluationPrice = BigDecimalUtils.add(evaluationPrice,
					editPriceItemResultMap.get(editPriceItemId).getEditPrice());
		}

		return evaluationPrice;
	}

	/**
	 * 获取修正报价结果对象
	 * 
	 * @param supplierId
	 * @param editPriceItemId
	 * @param editPriceItemResultMap
	 * @return
	 */
	private EditPriceItemResult getEditPriceItemResult(String supplierId, String editPriceItemId,
			Map<String, EditPriceItemResult> editPriceItemResultMap) {
		// A missing result is created with tender, supplier and item ids and put into the map.
		// After a refresh, every shown supplier therefore has one result per item, and blank ones
		// are saved too.
		EditPriceItemResult editPriceItemResult = editPriceItemResultMap.get(editPriceItemId);
		if (editPriceItemResult == null) {
			editPriceItemResult = new EditPriceItemResult();
			editPriceItemResult.setTenderId(tenderProjectEntity.getId());
			editPriceItemResult.setSupplierId(supplierId);
			editPriceItemResult.setEditPriceItemId(editPriceItemId);
			editPriceItemResultMap.put(editPriceItemId, editPriceItemResult);
		}
		return editPriceItemResult;
	}

	/**
	 * Builds the operate-cell action. It opens EditPriceResultDialog on the supplier's shared
	 * result map, and after the dialog returns it recomputes that row from the map, using the row
	 * KTable passes for the clicked cell.
	 */
	private CellEventActionRender getCellEventActionRender(final Supplier supplier,
			final Map<String, EditPriceItemResult> editPriceItemResultMap,
			final BidPriceResult bidPriceResult, final BigDecimal priceOriginal) {

		return new CellEventActionRender() {
			public void receiveAction(int row, int col) {

				EditPriceResultDialog dialog = new EditPriceResultDialog(getShell(),
						editPriceItemList, editPriceItemResultMap, tenderProjectRuleEntity,
						priceOriginal);
				dialog.setSupplierName(supplier.getSupplierName());
				dialog.open();

				refreshSupplierEditPriceResult(row, supplier.getId(), editPriceItemResultMap,
						bidPriceResult, priceOriginal);
			}
		};
	}

	/**
	 * 刷新供应商修正报价结果
	 * 
	 * @param row
	 * @param supplierId
	 * @param editPriceItemResultMap
	 * @param bidPriceResult
	 * @param priceOriginal
	 */
	private void refreshSupplierEditPriceResult(int row, String supplierId,
			Map<String, EditPriceItemResult> editPriceItemResultMap, BidPriceResult bidPriceResult,
			BigDecimal priceOriginal) {

		// Column j*2+headCol gets the formatted amount and the next column gets the reason,
		// matching the titles set in refreshTableTitle.
		for (int j = 0; j < editPriceItemList.size(); j++) {
			EditPriceItem editPriceItem = editPriceItemList.get(j);
			EditPriceItemResult editPriceItemResult = getEditPriceItemResult(supplierId,
					editPriceItem.getId(), editPriceItemResultMap);
			contentMap.put(new Point(row, j * 2 + headCol), getEditPriceString(
					editPriceItemResult.getEditPrice(), editPriceItem.getEditType(), priceOriginal));
			contentMap.put(new Point(row, j * 2 + headCol + 1), editPriceItemResult.getEditReason());

		}

		// The computed evaluation price is written into the shared BidPriceResult, which is what
		// saveEditPriceResult sends. The cell shows it formatted in the rule's evaluation price
		// unit.
		bidPriceResult.setEvaluationPrice(getEvaluationPrice(priceOriginal, editPriceItemResultMap));
		contentMap.put(new Point(row, evaluationPriceCol),
				bidPriceResult.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity
						.getEvalPriceUnit()));

	}

	/**
	 * 获取修正报价展示值
	 * 
	 * @param editPrice
	 * @return
	 */
	private String getEditPriceString(BigDecimal editPrice, String editType, BigDecimal priceOriginal) {
		// Type 02 shows a money amount and type 01 a percentage of the original price. A negative
		// value is labelled as a decrease and shown by its absolute value, while zero counts as an
		// increase. A null amount or any other type gives an empty string.
		StringBuilder editPriceString = new StringBuilder();
		if (editPrice != null) {
			if ("02".equals(editType)) {
				if (editPrice.compareTo(BigDecimal.ZERO) < 0) {
					editPriceString.append("减少");
					editPrice = editPrice.multiply(BigDecimal.valueOf(-1));
				} else {
					editPriceString.append("增加");
				}
				editPriceString.append(MoneyUtils.getMoneyWidthUnit(editPrice,
						tenderProjectRuleEntity.getPriceUnitUseDefault()));
			} else if ("01".equals(editType)) {
				if (editPrice.compareTo(BigDecimal.ZERO) < 0) {
					editPriceString.append("下浮");
					editPrice = editPrice.multiply(BigDecimal.valueOf(-1));
				} else {
					editPriceString.append("上浮");
				}
				// moneyToFloat computes amount x 100 / original to two decimals, rounding half up.
				// Example: -50 on an original of 1000 becomes 50 after negation, giving 下浮5.00%.
				editPriceString.append(moneyToFloat(editPrice, priceOriginal));
			}
		}

		return editPriceString.toString();
	}

	/**
	 * 金钱换转为浮动百分比
	 * 
	 * @param editPrice
	 * @param priceOriginal
	 * @return
	 */
	private String moneyToFloat(BigDecimal editPrice, BigDecimal priceOriginal) {
		// 比例=浮动值/原报价x100%
		return editPrice.multiply(BigDecimal.valueOf(100)).divide(priceOriginal, 2,
				RoundingMode.HALF_UP).toPlainString().concat("%");
	}

	/**
	 * 设置单元格显示
	 * 
	 * @guicomposition
	 */
	private void setCellRender(final CommonKtableCModel model) {
		// Cell text is read from contentMap at render time, so updating the map changes what a
		// cell shows when it is next drawn.
		model.setCellContentRender(new CellContentRender() {

			public Object receiveContent(int row, int col) {
				return ObjectUtils.getObjString(contentMap.get(new Point(row, col)));
			}
		});

		// Each renderer is created once and shared by all cells.
		final FixedWrapCellRenderer fixedWrapCellRenderer = new FixedWrapCellRenderer();
		final LinkCellRenderer linkCellRenderer = new LinkCellRenderer();
		final TextWrapCellRenderer textWrapCellRenderer = new TextWrapCellRenderer();
		model.setCellRender(new CellRender() {

			public Object receiveCellRender(int row, int col) {
				// Fixed cells use the wrapping fixed renderer, non-fixed cells in the operate
				// column use the link renderer, and all others wrap text. isFixedCell takes the
				// column first.
				if (model.isFixedCell(col, row)) {
					return fixedWrapCellRenderer;
				} else {
					if (col == operateCol) {
						return linkCellRenderer;
					}
				}
				return textWrapCellRenderer;
			}
		});

		model.setCellEditorRender(new CellEditorRender() {
			public Object receiveCellEditor(int row, int col) {
				CellEventActionRender eventActionRender = eventActionRenderMap.get(new Point(row,
						col));
				// Only cells registered in eventActionRenderMap get a link editor, so skipped
				// supplier rows and all non-operate cells are not actionable.
				if (eventActionRender == null) {
					return null;
				}
				return new KTableCellEditorLink(resultTable, eventActionRender);
			}
		});

		final Image editImage = ResourceManager.getPluginImage("com.gx.obe.common.icons",
				"icons/btn/blue/edit.png");
		model.setCellImageRender(new CellImageRender() {
			public Image receiveCellImage(int row, int col) {
				// The edit icon appears on every body row of the operate column, including rows
				// that refreshTableContent left blank.
				if (row >= headRow && col == operateCol) {
					return editImage;
				}
				return null;
			}
		});

		model.setCellAlignmentRender(new CellAlignmentRender() {
			public int receiveCellAlignment(int row, int col) {
				// Header rows, the evaluation price column and all other body cells each get their
				// own alignment value, passed as is.
				if (row < headRow) {
					return 55;
				} else if (col == evaluationPriceCol) {
					return 52;
				} else {
					return 49;
				}
			}
		});

	}

	/**
	 * 设置修正报价项
	 * 
	 * @guicomposition
	 */
	private void setEditPriceItemAction() {
		// Clicks are ignored while the link is disabled.
		if (!setEditPriceItemLink.getEnabled()) {
			return;
		}

		// After the dialog closes, data is reloaded before saving, so new items get blank results
		// and evaluation prices are recomputed first. The save result is not checked here.
		new SetEditPriceItemDialog(getShell(), tenderProjectEntity).open();

		// 更新页面、保存数据
		refreshTenderInfo();
		saveEditPriceResult();
	}

	/**
	 * 保存评审结果
	 * 
	 * @guicomposition
	 */
	@Override
	protected void saveEvaluationResultAction() {
		// The base-class save runs first, and the message shown reflects only the correction-price
		// save.
		super.saveEvaluationResultAction();

		if (saveEditPriceResult()) {
			MessageDialog.openShortMessage(Messages.Tips_saveEvalResultSuccess);
		} else {
			MessageDialog.openInformation(getShell(), Messages.Dialog_warmTips,
					Messages.Tips_saveEvalResultFailed);
		}
	}

	/**
	 * 提交评审结果
	 * 
	 * @guicomposition
	 */
	@Override
	protected boolean submitEvaluationResultAction() {

		// 保存评审结果成功才进行提交
		if (!saveEditPriceResult()) {
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,
					Messages.Tips_saveEvalResultFailed);
			return false;
		}

		// After the local save, the base-class submit runs and then the correction results are
		// submitted. Any failure returns false without going back.
		if (!super.submitEvaluationResultAction()) {
			return false;
		}

		if (!expertEvaluationStepService.submitEditPriceResult(tenderProjectEntity.getId(),
				evaluationStep, curExpert.getUserId())) {
			MessageDialog.openWarning(getShell(), Messages.Dialog_warmTips,
					Messages.Tips_submitEvalResultFailed);
			return false;
		}

		// 提交成功后返回
		goBackAction();
		return true;
	}

	/**
	 * 保存修正报价结果
	 * 
	 * @return
	 */
	private boolean saveEditPriceResult() {
		// Sends the shared result maps, which the dialog and row refreshes change in place, so the
		// saved correction results and evaluation prices match the table.
		List<EditPriceItemResult> editPriceItemResultList = CollectionUtils
				.mapToArrayList(editPriceItemResultMapMap);
		List<BidPriceResult> bidPriceResultList = CollectionUtils.mapToArrayList(bidPriceResultMap);
		return expertEvaluationStepService.saveEditPriceResult(tenderProjectEntity.getId(),
				evaluationStep, editPriceItemResultList, bidPriceResultList);
	}

	/**
	 * 重写类中检查方法校验
	 */
	@Override
	protected void checkSubclass() {
	}

}
