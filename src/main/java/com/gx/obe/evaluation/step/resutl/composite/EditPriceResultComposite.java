/*
 * Builds a KTable grid that shows, for each supplier in the current evaluation step, the price
 * adjustment and reason for every editable price item, followed by the supplier's evaluation
 * price. refresh runs the superclass refresh and then rebuilds the table. The rebuild disposes the
 * old table, loads suppliers and items, and sizes a model with two header rows and one header
 * column. It writes titles and then cell texts into contentMap, keyed by (row, col), and the
 * renderers later read that map. Percentage-type adjustments are shown as a share of the
 * supplier's original price.
 */
package com.gx.obe.evaluation.step.resutl.composite;

import com.gx.obe.business.entity.EditPriceItem;
import com.gx.obe.business.entity.EditPriceItemResult;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.composite.EvaluationResultComposite;
import com.gx.obe.message.Messages;
import com.gx.obe.util.utils.CollectionUtils;
import com.gx.obe.util.utils.ObjectUtils;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.evaluation.EvaluationStep;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.price.BidPriceResult;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.gx.obe.web.service.BidPriceResultService;
import com.gx.obe.web.service.BidPriceService;
import com.gx.obe.web.service.EditPriceItemResultService;
import com.gx.obe.web.service.EditPriceItemService;
import com.gx.obe.web.service.SupplierService;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * 修正报价结果合成器，显示评标步骤中供应商的修正报价
 */
public class EditPriceResultComposite extends EvaluationResultComposite {

	/**
	 * Created eagerly, while the other three services are created on first use inside the refresh
	 * methods.
	 */
	private SupplierService supplierService = new SupplierService();//评标步骤供应商
	private EditPriceItemService editPriceItemService;//可修正报价项
	private EditPriceItemResultService editPriceItemResultService;//供应商的修正报价
	private BidPriceResultService bidPriceResultService;//最终评审价

	private Composite composite;//表格容器
	private KTable resultTable;//结果列表

	/**
	 * Row 0 holds item names, each spanning two columns, and row 1 holds the price and reason
	 * sub-titles.
	 */
	private int headRow = 2;//列表表头行数
	/**
	 * Column 0 holds the supplier name.
	 */
	private int headCol = 1;//列表表头列数

	/**
	 * With 3 items this is 3*2+1 = 7: item columns are 1 to 6, and column 7 is the last model
	 * column.
	 */
	private int evaluationPriceCol;//评标价列所在的列,修正报价项数量确定后该列也就固定

	/**
	 * Point.x is the row and Point.y the column. It is filled by the title and content methods and
	 * read later by the content renderer at paint time.
	 */
	private Map<Point, String> contentMap = new HashMap<Point, String>();//单元格内容

	/**
	 * Adds a white, zero-margin inner composite inside the inherited tableComposite, so each
	 * refresh can drop and recreate the KTable in the same place.
	 */
	public EditPriceResultComposite(Composite parent, int style) {
		super(parent, style);

		this.composite = new Composite(this.tableComposite, SWT.NONE);
		this.composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		this.composite.setLayout(gl_composite);
		this.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

	}

	/**
	 * The superclass call comes first because the table code reads the inherited project, step and
	 * rule fields.
	 */
	@Override
	public void refresh(TenderProjectEntity tenderProjectEntity, EvaluationStep evaluationStep,
			TenderProjectRuleEntity tenderProjectRuleEntity) {
		super.refresh(tenderProjectEntity, evaluationStep, tenderProjectRuleEntity);

		this.refreshResultTable();

	}

	private void refreshResultTable() {
		
		// Without disposing, each refresh would add another table to the same composite.
		if (resultTable != null) {
			resultTable.dispose();// 先释放原有的数据
		}

		if (editPriceItemService == null) {//获取可修正的报价项。
			editPriceItemService = new EditPriceItemService();
		}

		resultTable = new KTable(composite, 1073940224);
		resultTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		List<Supplier> supplierList = this.supplierService.getEvaluationStepSupplierList(tenderProjectEntity.getId(),
				evaluationStep);//获取评标步骤参与评审的供应商
		// Null lists become empty so the size-based column and row arithmetic still works; with no
		// items, the evaluation price sits at column 1.
		if (supplierList == null) {
			supplierList = new ArrayList<Supplier>();
		}

		List<EditPriceItem> editPriceItemList = this.editPriceItemService.getEditPriceItemList(tenderProjectEntity
				.getId());//获取该项目下，所有的修正报价项
		if (editPriceItemList == null) {
			editPriceItemList = new ArrayList<EditPriceItem>();
		}

		// Content rows equal the supplier count, including suppliers later skipped, whose rows
		// stay blank.
		CommonKtableCModel model = new CommonKtableCModel(resultTable, headRow, headCol, supplierList.size(),
				editPriceItemList.size() * 2 + 1);//供应商是行，每个可报价项占两列，评标价占一列
		model.setContentRowHeight(Constants.ROW_HIGHT);
		resultTable.setModel(model);

		// Must be set before refreshResultTableTitle, which places the evaluation price header at
		// this column.
		evaluationPriceCol = editPriceItemList.size() * 2 + headCol;//确定评标价列所在位置

		// 设置表头和列宽，再填充内容
		this.refreshResultTableTitle(model, editPriceItemList);
		this.refreshResultTableContent(supplierList, editPriceItemList);

		// Contents are looked up from contentMap each time a cell is drawn, not copied into the
		// model.
		model.setCellContentRender(new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {

				return ObjectUtils.getObjString(contentMap.get(new Point(row, col)));
			}
		});

		model.setCellAlignmentRender(new CellAlignmentRender() {

			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header rows, the evaluation price column and all other cells each get their own
				// alignment value.
				if (row < headRow) {// 表头
					return 55;
				}
				if (col == evaluationPriceCol) {//评标价列
					return 52;
				}
				return 49;
			}
		});

	}

	/**
	 * Item i takes columns 2i+1 (price, width 100) and 2i+2 (reason, width 300); for example, i=1
	 * uses columns 3 and 4.
	 */
	private void refreshResultTableTitle(CommonKtableCModel model, List<EditPriceItem> editPriceItemList) {

		// 供应商名称头部占两行
		String supplierName = I18N.getString("supplierName", tenderProjectEntity.getTenderType());
		contentMap.put(new Point(0, 0), MessageFormat.format(Messages.NameFormat, supplierName));
		model.addRowSpan(0, 0, 2);// 供应商名称
		model.setColumnWidth(0, 300);

		String editPriceTitle = "修正报价";
		String editReasonTitle = "修正原因";

		//设置标题
		for (int i = 0; i < editPriceItemList.size(); i++) {
			contentMap.put(new Point(0, i * 2 + headCol), editPriceItemList.get(i).getItemName());
			model.addColSpan(0, i * 2 + headCol, 2);
			contentMap.put(new Point(1, i * 2 + headCol), editPriceTitle); //修正报价
			model.setColumnWidth(i * 2 + headCol, 100);
			contentMap.put(new Point(1, i * 2 + headCol + 1), editReasonTitle); //修正原因
			model.setColumnWidth(i * 2 + headCol + 1, 300);
		}

		// Spans both header rows; the unit text comes from the rule's getPriceUnitUseDefault.
		contentMap.put(new Point(0, evaluationPriceCol), "评标价（" + tenderProjectRuleEntity.getPriceUnitUseDefault()
				+ "）");
		model.addRowSpan(0, evaluationPriceCol, 2);
		model.setColumnWidth(evaluationPriceCol, 100);

	}

	private void refreshResultTableContent(List<Supplier> supplierList, List<EditPriceItem> editPriceItemList) {

		if (bidPriceResultService == null) {
			bidPriceResultService = new BidPriceResultService();
		}

		if (editPriceItemResultService == null) {
			editPriceItemResultService = new EditPriceItemResultService();
		}

		// The key is the supplier id followed by the item id, so one lookup finds a supplier's
		// result for one item; a later duplicate key replaces the earlier entry.
		Map<String, EditPriceItemResult> editPriceItemResultMap = new HashMap<String, EditPriceItemResult>();
		List<EditPriceItemResult> editPriceItemResultList = editPriceItemResultService
				.getEditPriceItemResultList(tenderProjectEntity.getId());
		for (EditPriceItemResult editPriceItemResult : editPriceItemResultList) {
			editPriceItemResultMap.put(editPriceItemResult.getSupplierId() + editPriceItemResult.getEditPriceItemId(),
					editPriceItemResult);
		}

		Map<String, BidPriceResult> bidPriceResultMap = new HashMap<String, BidPriceResult>();
		BidPriceService bidPriceService = new BidPriceService();
		// Only results belonging to this bid price's id are loaded into bidPriceResultMap.
		BidPrice bidPrice = bidPriceService.getBidPriceByJoinTotal(tenderProjectEntity.getId());

		List<BidPriceResult> bidPriceResultList = bidPriceResultService.getBidPriceResultList(
				tenderProjectEntity.getId(), bidPrice.getId());
		if (CollectionUtils.isNotNull(bidPriceResultList)) {
			for (BidPriceResult bidPriceResult : bidPriceResultList) {
				bidPriceResultMap.put(bidPriceResult.getSupplierId(), bidPriceResult);
			}
		}

		// Supplier i is written to row i+headRow; for example, the third supplier (i=2) goes to
		// row 4.
		for (int i = 0; i < supplierList.size(); i++) {
			Supplier supplier = supplierList.get(i);

			BidPriceResult bidPriceResult = bidPriceResultMap.get(supplier.getId());//供应商的报价
			// Suppliers with no bid price result keep an empty row.
			if (bidPriceResult != null) {
				// The original evaluation price is preferred, with the bid price as a fallback;
				// this value is the base for percentage adjustments.
				BigDecimal priceOriginal = bidPriceResult.getEvaluationPriceOriginal();
				if (priceOriginal == null) {
					priceOriginal = bidPriceResult.getBidPrice();
				}

				// Skipping zero also keeps moneyToFloat from dividing by zero.
				if ((priceOriginal == null) || (priceOriginal.compareTo(BigDecimal.ZERO) == 0)) {
					continue;//如果报价不存在或为零，则不予显示
				}
				contentMap.put(new Point(i + headRow, 0), supplier.getSupplierName());

				for (int j = 0; j < editPriceItemList.size(); j++) {
					EditPriceItem editPriceItem = editPriceItemList.get(j);
					EditPriceItemResult editPriceItemResult = editPriceItemResultMap.get(supplier.getId()
							+ editPriceItem.getId());
					// An item with no result for this supplier leaves both of its cells empty.
					if (editPriceItemResult != null) {
						contentMap.put(new Point(i + headRow, j * 2 + headCol), getEditPriceString(
								editPriceItemResult.getEditPrice(), editPriceItem.getEditType(), priceOriginal));
						contentMap.put(new Point(i + headRow, j * 2 + headCol + 1),
								editPriceItemResult.getEditReason());

					}
				}

				// Formatted with getEvalPriceUnit, which is a different rule getter from the
				// header's unit.
				contentMap.put(
						new Point(i + headRow, evaluationPriceCol),
						bidPriceResult.getFormatEvaluatoinPriceByUnit(tenderProjectRuleEntity.getEvalPriceUnit()));
			}
		}

	}

	/**
	 * 格式化修正报价
	 */
	private String getEditPriceString(BigDecimal editPrice, String editType, BigDecimal priceOriginal) {

		// The result is empty when editPrice is null or editType is neither "02" nor "01".
		StringBuilder editPriceString = new StringBuilder();
		if (editPrice != null) {
			// The sign picks the word, and only the magnitude is formatted; for example, -500
			// gives "减少" followed by 500 formatted with the default price unit.
			if ("02".equals(editType)) {//直接修正
				if (editPrice.compareTo(BigDecimal.ZERO) < 0) {
					editPriceString.append("减少");//小于零，负负得正了
					editPrice = editPrice.multiply(BigDecimal.valueOf(-1));
				} else {
					editPriceString.append("增加");
				}
				editPriceString.append(MoneyUtils.getMoneyWidthUnit(editPrice,
						tenderProjectRuleEntity.getPriceUnitUseDefault()));
			} else if ("01".equals(editType)) {// 百分比
				if (editPrice.compareTo(BigDecimal.ZERO) < 0) {
					editPriceString.append("下浮");//小于零，负负得正了
					editPrice = editPrice.multiply(BigDecimal.valueOf(-1));
				} else {
					editPriceString.append("上浮");
				}
				//百分比
				editPriceString.append(moneyToFloat(editPrice, priceOriginal));
			}
		}

		return editPriceString.toString();
	}

	/**
	 * 获取修正金额占原报价的百分比
	 */
	private String moneyToFloat(BigDecimal editPrice, BigDecimal priceOriginal) {

		// Computes editPrice*100/priceOriginal, rounded half-up to 2 decimals; for example, 50
		// against 1000 gives "5.00%" and 1 against 3 gives "33.33%". The caller has already
		// excluded a zero or null priceOriginal.
		int SCALE = 2;

		return editPrice.multiply(BigDecimal.valueOf(100)).divide(priceOriginal, SCALE, BigDecimal.ROUND_HALF_UP)
				.toPlainString().concat("%");
	}

	/**
	 * SWT's default checkSubclass rejects subclasses of its widgets; this empty override allows
	 * extending the composite.
	 */
	@Override
	protected void checkSubclass() {
	}

}
