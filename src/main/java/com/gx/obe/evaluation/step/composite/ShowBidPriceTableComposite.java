/*
 * Shows a bordered table that lists each supplier with a serial number, the supplier name and a
 * formatted bid price. The constructor builds the nested layout and the empty KTable once. Each
 * call to refreshBidPriceResult replaces the table model with a new one sized from the supplier
 * list. The model then uses three callbacks to supply cell text, renderer and alignment row by
 * row.
 */
package com.gx.obe.evaluation.step.composite;

import com.gx.obe.ColorConstants;
import com.gx.obe.components.core.Constants;
import com.gx.obe.components.core.I18N;
import com.gx.obe.components.core.util.MoneyUtils;
import com.gx.obe.evaluation.step.inter.IBidPriceShowTable;
import com.gx.obe.message.Messages;
import com.gx.obe.web.entity.Supplier;
import com.gx.obe.web.entity.SupplierOpeningResult;
import com.gx.obe.web.entity.price.BidPrice;
import com.gx.obe.web.entity.tender.TenderProjectEntity;
import com.gx.obe.web.entity.tender.TenderProjectRuleEntity;
import com.swtdesigner.SWTResourceManager;

import de.kupzog.ktable.KTable;
import de.kupzog.ktable.model.CommonKtableCModel;
import de.kupzog.ktable.renderers.CellAlignmentRender;
import de.kupzog.ktable.renderers.CellContentRender;
import de.kupzog.ktable.renderers.CellRender;
import de.kupzog.ktable.renderers.FixedCellRenderer;
import de.kupzog.ktable.renderers.TextCellRenderer;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ShowBidPriceTableComposite extends Composite implements IBidPriceShowTable{
	/*展示报价结果TABLE*/
	private KTable bidPriceTable;
	private CommonKtableCModel commKTableModel;
	public ShowBidPriceTableComposite(Composite parent, int style) {
		super(parent, style);
		/*详情布局*/
		setBackground(ColorConstants.BORDER_LINE_COLOR);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		// The outer composite keeps the border colour as its background, and its one-pixel margins
		// let that colour show around the white inner composite, so it looks like a thin frame.
		gridLayout.marginHeight = 1;
		gridLayout.marginWidth = 1;
		this.setLayout(gridLayout);
			
		Composite composite = new Composite(this, SWT.NONE);
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridLayout gl_composite = new GridLayout(1, false);
		gl_composite.marginHeight = 0;
		gl_composite.marginWidth = 0;
		composite.setLayout(gl_composite);
		
		/*报价结果TABLE*/
		bidPriceTable = new KTable(composite, 1073940224);
		bidPriceTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	@Override
	public void refreshBidPriceResult(final TenderProjectEntity tenderProjectEntity,final TenderProjectRuleEntity tenderProjectRuleEntity,final List<Supplier> supplierList, List<BidPrice> bidPriceList) {
		// A fresh model is built on every refresh, so the row count always follows the current
		// supplierList size.
		commKTableModel = new CommonKtableCModel(bidPriceTable, 1, 0, supplierList.size(), 3);
		bidPriceTable.setAutoComputerSurplusWidth(false);
		commKTableModel.setContentRowHeight(Constants.ROW_HIGHT);
		commKTableModel.setColumnWidth(0, 50);
		commKTableModel.setColumnMinWidth(1, 250);
		commKTableModel.setColumnWidth(2, 200);
		
		/*设置值*/
		CellContentRender contentRender = new CellContentRender() {
			@Override
			public Object receiveContent(int row, int col) {
				// This maps a table row to an index in supplierList by skipping the fixed header
				// rows; it is used only in the data branch.
				int currRow = row - commKTableModel.getFixedRowCount();
				if(row < commKTableModel.getFixedRowCount()){
					if(col == 0) return Messages.Num;
					else if(col == 1) return MessageFormat.format(Messages.NameFormat, I18N.getString("supplierName", tenderProjectEntity.getTenderType()));
					else if(col == 2) return "投标报价("+tenderProjectRuleEntity.getPriceUnitUseDefault()+")";
				}else{
					// The raw table row index is shown, so with one fixed header row the first
					// supplier is numbered 1.
					if(col == 0) return row+"";
					else{
						Supplier supplier = supplierList.get(currRow);
						if(col == 1) return supplier.getSupplierName();
						else if(col == 2){
							if(supplier.getSupplierOpeningResult() != null){
								SupplierOpeningResult supplierOpeningResult = supplier.getSupplierOpeningResult();
								if(supplierOpeningResult.getBidPrice() == null){
									// This writes the evaluation price into the supplier's opening
									// result itself. Later renders and any other reader of that
									// object then see it as the bid price.
									supplierOpeningResult.setBidPrice(supplierOpeningResult.getEvaluationPrice()); //投标报价为空时，使用评标报价
								}
								if(supplierOpeningResult.getBidPrice() != null){
									return MoneyUtils.getMoneyFormatByUnit(supplierOpeningResult.getBidPrice(),tenderProjectRuleEntity!=null?tenderProjectRuleEntity.getPriceUnit():"");
								}
							}
						}
					}
				}
				// Suppliers with no opening result, or with neither price set, get an empty price
				// cell.
				return "";
			}
		};
		commKTableModel.setCellContentRender(contentRender);
		
		CellRender cellRender = new CellRender() {
			@Override
			public Object receiveCellRender(int row, int col) {
				// Fixed header cells get the fixed-cell renderer and the price column gets a text
				// renderer. Every other cell returns null, and a new renderer object is created on
				// each call.
				if(commKTableModel.isFixedCell(col, row)){
					return new FixedCellRenderer();
				}else if(col == 2){
					return new TextCellRenderer();
				}
				return null;
			}
		};
		commKTableModel.setCellRender(cellRender);
		
		CellAlignmentRender cellAlignmentRender = new CellAlignmentRender() {
			@Override
			public int receiveCellAlignment(int row, int col) {
				// Header cells share one alignment value. Among data cells, only the name column
				// uses a different one.
				if(row < commKTableModel.getFixedRowCount()){
					return 55;
				}else{
					if(col == 1){
						return 49;
					}else{
						return 55;
					}
				}
			}
		};
		commKTableModel.setCellAlignmentRender(cellAlignmentRender);
		// The model is attached only after all three callbacks are set, so the table never draws
		// with a partly configured model.
		bidPriceTable.setModel(commKTableModel);
	}

	/**
	 * SWT's Composite.checkSubclass rejects subclasses outside SWT's own packages, so the empty
	 * override is what allows this class to extend Composite.
	 */
	@Override
	protected void checkSubclass() {
	}
}
